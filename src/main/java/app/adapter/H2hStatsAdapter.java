/*
 * Feeds a sticky-header list of head-to-head MatchResult rows, each drawn as an H2HStatsBar, and
 * groups consecutive rows by their minutes value. The constructor scans items once to build
 * sectionStarts, then builds sectionLabels from it. Both arrays stay fixed afterwards, so later
 * changes to the items list are not reflected in section lookups. getHeaderId and the section
 * starts share the minutes key, so sticky headers and fast-scroll sections line up, while
 * getHeaderView titles each group with a row's date.
 */
package app.adapter;

import app.fixtures.MatchResult;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melvibex.football.base.application.FootballActivity;

import com.melvibex.h2h.view.H2HStatsBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

public class H2hStatsAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    public enum H2hViewType {
        STATS_INFO
    }

    private final FootballActivity app;

    private ArrayList items;

    private LayoutInflater inflater;

    /**
     * Ascending indexes into items where a new minutes group begins, computed once in the
     * constructor.
     */
    private int[] sectionStarts;

    private String[] sectionLabels;

    public H2hStatsAdapter(FootballActivity app, ArrayList items) {
        this.inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.app = app;
        this.sectionStarts = buildSectionStarts();
        // Must run after buildSectionStarts, because the label array is sized from sectionStarts.
        this.sectionLabels = buildSectionLabels();
    }

    // Positions where a new run of items with the same group key begins.
    private int[] buildSectionStarts() {
        ArrayList list = new ArrayList();

        int current = -1;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof MatchResult) {
                // -1 means no MatchResult has been seen yet, so a row with minutes -1 always opens
                // a new section; other item types neither open a group nor reset current. Example:
                // minutes 90, 90, 45 give starts [0, 2].
                if (current == -1 || ((MatchResult) items.get(i)).minutes != current) {
                    list.add(i);
                }
                current = ((MatchResult) items.get(i)).minutes;
            }
        }

        int[] forReturn = new int[list.size()];

        for (int i = 0; i < list.size(); i++) {
            forReturn[i] = (int) list.get(i);
        }

        return forReturn;
    }

    private String[] buildSectionLabels() {

        String[] forReturn = new String[sectionStarts.length];

        // Checks the item at index i for each section slot; MatchResult items get an empty label
        // and any other slot stays null.
        for (int i = 0; i < sectionStarts.length; i++) {
            if (items.get(i) instanceof MatchResult) {
                forReturn[i] = "";
            }
        }

        return forReturn;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        H2hHeaderViewHolder holder = new H2hHeaderViewHolder();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itemrender_leaguelistmenutitlenoicon, null);
            holder = new H2hHeaderViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (H2hHeaderViewHolder) convertView.getTag();
        }

        // Non-MatchResult rows keep whatever title a recycled header already had; an exception
        // from setText is logged under "h2h stats" rather than rethrown.
        if (items.get(position) instanceof MatchResult) {
            MatchResult matchInfo = (MatchResult) items.get(position);

            try {
                holder.titleText.setText(matchInfo.date);
            } catch (Exception ex) {
                Log.e("h2h stats", "error " + ex.getMessage());
            }
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        if (items.get(position) instanceof MatchResult) {
            // Rows with equal minutes share one sticky header; every non-MatchResult row falls
            // into header id -1.
            return ((MatchResult) items.get(position)).minutes;
        }
        return -1;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the stored item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // STATS_INFO has ordinal 0, the same as the fallback, so every row reports type 0 and
        // getViewTypeCount returns 1.
        if (items.get(position) instanceof MatchResult) {
            return H2hViewType.STATS_INFO.ordinal();
        }
        return 0;
    }


    @Override
    public int getViewTypeCount() {
        return H2hViewType.values().length;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped to the first or last one; this needs at least one
        // section, since with none the clamp gives index -1.
        if (section >= sectionStarts.length) {
            section = sectionStarts.length - 1;
        } else if (section < 0) {
            section = 0;
        }

        return sectionStarts[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the index of the last start not after position. Example: starts [0, 2, 5] and
        // position 3 stop at 5 and return 1; a position before the first start returns -1.
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                return i - 1;
            }
        }
        return sectionStarts.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // Every row reports this type, so each position is bound here and its item is read as a
        // MatchResult.
        if (type == H2hViewType.STATS_INFO.ordinal()) {
            StatsViewHolder holder = new StatsViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(melvibex.soccer_gen.feature_h2h.R.layout.itemrender_h2h_stats, null);
                holder.statsBar = (H2HStatsBar) convertView.findViewById(melvibex.soccer_gen.feature_h2h.R.id.stats);
                convertView.setTag(holder);
            } else {
                holder = (StatsViewHolder) convertView.getTag();
            }

            MatchResult statsInfo = (MatchResult) items.get(position);
            holder.statsBar.setStats(statsInfo.subtitle, statsInfo.author, statsInfo.title, statsInfo.finished);
        }

        return convertView;
    }

    /**
     * Caches the stats bar on the row's tag so recycled rows skip findViewById.
     */
    private static class StatsViewHolder {
        public H2HStatsBar statsBar;
    }

    public class H2hHeaderViewHolder {
        TextView titleText;
    }
}
