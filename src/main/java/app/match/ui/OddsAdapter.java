/*
 * Feeds a sticky-header list with TeamInfo rows grouped by their founded value. The constructor
 * scans the items once to record where each founded group starts, and uses the first teamName of
 * each group as that section's title. getPositionForSection, getSectionForPosition and getSections
 * rely on these arrays, while getHeaderId reads founded directly. Each row is built from the
 * three-way odds layout, read as a TeamInfo and cached in an OddsViewHolder. The section arrays
 * are built only in the constructor, so later changes to the list do not update them.
 */
package app.match.ui;

import app.fixtures.TeamInfo;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.feature_match.R;

import java.util.ArrayList;

public class OddsAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private final FootballActivity application;
    private ArrayList items;
    private LayoutInflater inflater;
    /**
     * Start index of each group in ascending order, built once in the constructor.
     */
    private int[] sectionPositions;
    private String[] sectionTitles;

    public OddsAdapter(FootballActivity application, ArrayList odds) {
        super();
        inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = odds;
        this.application = application;
        sectionPositions = buildSectionPositions();
        sectionTitles = buildSectionTitles();
    }

    /**
     * A new section starts at the first TeamInfo and wherever founded differs from the previous
     * TeamInfo's value. Other items are skipped without resetting the comparison. For example,
     * founded values 1900, 1900, 1920 give positions [0, 2].
     */
    private int[] buildSectionPositions() {
        ArrayList positions = new ArrayList();
        int lastFounded = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof TeamInfo) {
                if (lastFounded == -1 || ((TeamInfo) items.get(i)).founded != lastFounded) {
                    positions.add(i);
                }
                lastFounded = ((TeamInfo) items.get(i)).founded;
            }
        }

        int[] sections = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            sections[i] = (Integer) positions.get(i);
        }
        return sections;
    }

    /**
     * Titles line up index for index with sectionPositions. Every recorded position holds a
     * TeamInfo, so every title is filled.
     */
    private String[] buildSectionTitles() {
        String[] titles = new String[sectionPositions.length];

        for (int i = 0; i < sectionPositions.length; i++) {
            if (items.get(sectionPositions[i]) instanceof TeamInfo) {
                titles[i] = ((TeamInfo) items.get(sectionPositions[i])).teamName;
            }
        }
        return titles;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header_match_odd, null);
        }
        return convertView;
    }

    /**
     * Rows with the same founded value share a header id, which is what places them under one
     * sticky header. Non-TeamInfo rows get -1.
     */
    @Override
    public long getHeaderId(int position) {

        if (items.get(position) instanceof TeamInfo) {
            return ((TeamInfo) items.get(position)).founded;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof TeamInfo) {
            return OddsViewType.BOOKMAKER.ordinal();
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return OddsViewType.values().length;
    }

    /**
     * An out-of-range section is clamped to the first or last section. With no sections at all,
     * the index becomes -1 and the array access throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions[section];
    }

    /**
     * Returns the last section that starts at or before position, found by stopping at the first
     * start greater than position and stepping back one. With starts [0, 2, 5], position 3 stops
     * at i=2 and returns 1. A position before the first start returns -1, and a position past the
     * last start returns the last index.
     */
    @Override
    public int getSectionForPosition(int position) {
        int i = 0;
        for (;;) {
            if (i >= sectionPositions.length) {
                break;
            } else if (position < sectionPositions[i]) {
                return i - 1;
            }
            i++;
        }
        return sectionPositions.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // BOOKMAKER has ordinal 0, which is also what getItemViewType returns for non-TeamInfo
        // items, so this branch runs for every position.
        if (getItemViewType(position) == OddsViewType.BOOKMAKER.ordinal()) {
            OddsViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.itemrender_match_odd_threeway, null);
                holder = new OddsViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.home = (TextView) convertView.findViewById(R.id.home);
                holder.away = (TextView) convertView.findViewById(R.id.away);
                holder.draw = (TextView) convertView.findViewById(R.id.draw);
                convertView.setTag(holder);
            } else {
                holder = (OddsViewHolder) convertView.getTag();
            }

            // coach, country and stadium fill the home, draw and away cells, in that order.
            TeamInfo odd = (TeamInfo) items.get(position);
            holder.name.setText(odd.teamName);
            holder.home.setText(odd.coach);
            holder.draw.setText(odd.country);
            holder.away.setText(odd.stadium);
        }
        return convertView;
    }

    /**
     * With a single constant, getViewTypeCount reports one view type.
     */
    public enum OddsViewType {
        BOOKMAKER
    };


    private static class OddsViewHolder {
        public TextView name;
        public TextView home;
        public TextView away;
        public TextView draw;
    }

}
