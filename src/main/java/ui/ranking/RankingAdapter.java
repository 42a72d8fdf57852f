/*
 * Feeds a sticky-header list of MatchDetails rows, grouping consecutive rows with equal attendance
 * into sections. The constructor computes section start positions once, then one title per section
 * from the venue of its first row. getHeaderView, getSectionForPosition, getPositionForSection and
 * getSections all read those two arrays, while getHeaderId returns attendance directly, so the
 * library's header runs and the section index follow the same key. getView binds each row's text
 * and loads a team image with Glide.
 */
package ui.ranking;

import app.fixtures.MatchDetails;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.util.AdManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.feature_fifaranking.R;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Items are grouped into sections by runs of equal attendance. The header id from getHeaderId()
 * uses the same key, so headers and the section index agree.
 */
public class RankingAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Caches the header's TextView in the view's tag so a recycled header view skips findViewById.
     */
    class HeaderHolder {
        public TextView teamName;
    }

    private ArrayList<MatchDetails> rankings;
    private LayoutInflater inflater;
    private final FootballActivity app;
    private int[] sectionPositions;
    private String[] sectionTitles;
    private LayoutInflater contextInflater;

    /**
     * Used only to turn a section's venue into its title.
     */
    private AdManager sectionNormalizer = new AdManager();

    public RankingAdapter(FootballActivity context, ArrayList<MatchDetails> rankings) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rankings = rankings;
        this.app = context;
        this.contextInflater = LayoutInflater.from(context);
        // Order matters: computeSectionTitles reads sectionPositions, so positions must be
        // computed first.
        this.sectionPositions = this.computeSectionPositions();
        this.sectionTitles = this.computeSectionTitles();
    }

    private int[] computeSectionPositions() {
        List<Integer> temp = new ArrayList<Integer>();
        // Starting at -1 makes the first item always open a section.
        int currentAttendence = -1;
        for (int i = 0; i < this.rankings.size(); i++) {
            final MatchDetails rankingDetail = this.rankings.get(i);
            // if first one or value differs from the previous one
            if (currentAttendence == -1 || rankingDetail.attendance
                    != currentAttendence) {
                // for each section the position of its first item in the
                // list is stored, so the list knows where to jump.
                temp.add(i);
            }
            // Sections are runs, not distinct values: attendances 5,5,7,5 give positions 0,2,3, so
            // 5 heads two sections.
            currentAttendence = rankingDetail.attendance;
        }
        // Copies the boxed list into a plain array; an empty rankings list yields an empty array.
        int[] output = new int[temp.size()];
        for (int i = 0; i < temp.size(); i++) {
            output[i] = temp.get(i);
        }
        return output;
    }

    private String[] computeSectionTitles() {
        // One title per section start, so titles and positions share indexes.
        String[] output = new String[this.sectionPositions.length];
        for (int i = 0; i < this.sectionPositions.length; i++) {
            // A section's title is the venue of its first item as a country name.
            final MatchDetails details = this.rankings.get(this.sectionPositions[i]);
            final String venue = details.venue;
            String venueTitle = this.sectionNormalizer.getCountryName(venue);
            output[i] = venueTitle;
        }
        return output;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = this.inflater.inflate(R.layout.itemrender_ranking_header, null);
            holder.teamName = (TextView) convertView.findViewById(R.id.teamname);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        final MatchDetails details = rankings.get(position);
        // The title comes from the section containing this row, so every row of a run shows the
        // same header text.
        holder.teamName.setText(this.sectionTitles[this.getSectionForPosition(position)]);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        final MatchDetails ranking = this.rankings.get(position);
        return ranking.attendance;
    }

    @Override
    public int getCount() {
        return this.rankings.size();
    }

    @Override
    public Object getItem(int position) {
        return this.rankings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Clamps the index into range: with positions 0,2,3, index 7 becomes 2 and -4 becomes 0.
        // With no sections, the clamp yields -1 and the array access throws.
        if (sectionIndex >= this.sectionPositions.length) {
            sectionIndex = this.sectionPositions.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return this.sectionPositions[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first section starting after the position and steps back one. With positions
        // 0,2,3, position 2 fails 2<0 and 2<2, matches 2<3 at i=2 and returns 1. Because the first
        // start is 0, a non-negative position never returns -1.
        for (int i = 0; i < this.sectionPositions.length; i++) {
            if (position < this.sectionPositions[i]) {
                // subtract one as this is where the section border falls.
                return i - 1;
            }
        }
        // No later section starts, so the position lies in the last section; with an empty list
        // this returns -1.
        return this.sectionPositions.length - 1;
    }

    @Override
    public Object[] getSections() {
        return this.sectionTitles;
    }


    private static class ViewHolder {
        public TextView teamName;
        public ImageView image;
        public TextView rank;
        public TextView points;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row to recycle, so a new one is inflated and its child views
        // are cached in a ViewHolder.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.itemrender_ranking, null);
            holder = new ViewHolder();
            holder.teamName = (TextView) convertView.findViewById(R.id.teamname);
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.points = (TextView) convertView.findViewById(R.id.points);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MatchDetails ranking = this.rankings.get(position);
        // Each row builds new options: center crop, the small team placeholder while loading, and
        // high load priority.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(melvibex.soccer_gen.R.drawable.placeholder_team_small)
                .priority(Priority.HIGH);
        // homeTeam is dereferenced before the emptiness check, so it must not be null. A literal
        // "null" string or an empty value falls back to the awayTeam image in the teams_sw folder
        // instead of teams_gs.
        if (!ranking.homeTeam.equals("null") && !TextUtils.isEmpty(ranking.homeTeam)) {
            // The imageVersion query parameter gives the URL a different string when the version
            // changes, so previously loaded images are not reused.
            Glide.with(app).
                    load(app.imageHost + "/footapi/images/teams_gs/" + app.imagePreFolder + ranking.homeTeam + "_small_rnd.png" + "?v=" + FootballActivity.imageVersion).
                    apply(options).
                    transition(new DrawableTransitionOptions().crossFade()).
                    into(holder.image);
        } else {
            Glide.with(app).load(app.imageHost + "/footapi/images/teams_sw/" + app.imagePreFolder + ranking.awayTeam + "_small_rnd.png" + "?v=" + FootballActivity.imageVersion).apply(options).transition(new DrawableTransitionOptions().crossFade()).into(holder.image);
        }
        // Binds referee to the rank view, venue to the name view and date to the points view.
        holder.rank.setText(ranking.referee);
        holder.teamName.setText(ranking.venue);
        holder.points.setText(ranking.date);
        return convertView;
    }
}
