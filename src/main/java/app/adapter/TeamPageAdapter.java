/*
 * Backs a team page's sticky-header list of MatchInfo fixtures, grouped into sections by each
 * fixture's extraFlag value. The constructor computes sectionStarts, then sectionLabels from it,
 * and resolves a theme colour later used for aggregate scores. getHeaderId and the section starts
 * share the extraFlag key, and getHeaderView titles each group with the year from the given row's
 * date. getView binds a fixture row: team names, crests loaded with Glide, kickoff date, league,
 * score or time, a status line chosen by match state, and an optional aggregate line.
 */
package app.adapter;

import app.fixtures.MatchInfo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.util.MatchUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import com.melvibex.football.base.application.FootballActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import melvibex.soccer_gen.R;

import java.text.ParseException;
import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;

public class TeamPageAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    public enum TeamPageType {
        TEAM_INFO, TEAM_FIXTURE, TEAM_STATS, TEAM_STADIUM, TEAM_LEAGUES
    }

    private final FootballActivity app;
    /**
     * Colour resolved from the normalTextGreen theme attribute; it stays 0 if resolving throws,
     * and is passed to MatchUtil.buildScoreSpan for aggregate lines.
     */
    private int headerColor;

    private ArrayList fixtures;

    private LayoutInflater inflater;

    private int[] sectionStarts;

    private String[] sectionLabels;

    public TeamPageAdapter(FootballActivity app, ArrayList fixtures) {
        this.inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fixtures = fixtures;
        this.app = app;
        this.sectionStarts = buildSectionStarts();
        // Runs after buildSectionStarts because the label array is sized from sectionStarts.
        this.sectionLabels = buildSectionLabels();

        try {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = app.getTheme();
            // With resolveRefs true, a reference attribute is followed through to its final value,
            // so typedValue.data holds the resolved value rather than a reference.
            theme.resolveAttribute(R.attr.normalTextGreen, typedValue, true);
            headerColor = typedValue.data;
        } catch (Exception interimStage) {
        }
    }

    // Positions where a new run of fixtures with the same group key begins.
    private int[] buildSectionStarts() {
        ArrayList list = new ArrayList();

        int current = -1;

        for (int i = 0; i < fixtures.size(); i++) {
            if (fixtures.get(i) instanceof MatchInfo) {
                // -1 means no MatchInfo has been seen yet, so an extraFlag of -1 always opens a
                // new section; other item types are skipped without resetting current. Example:
                // extraFlag 3, 3, 7, 7 give starts [0, 2].
                if (current == -1 || ((MatchInfo) fixtures.get(i)).extraFlag != current) {
                    list.add(i);
                }
                current = ((MatchInfo) fixtures.get(i)).extraFlag;
            }
        }

        int[] items = new int[list.size()];

        for (int i = 0; i < list.size(); i++) {
            items[i] = (int) list.get(i);
        }

        return items;
    }

    private String[] buildSectionLabels() {

        String[] items = new String[sectionStarts.length];

        for (int i = 0; i < sectionStarts.length; i++) {
            // Checks the item at index i for each section slot; MatchInfo items get the
            // previous-matches string and any other slot stays null.
            if (fixtures.get(i) instanceof MatchInfo) {
                items[i] = app.getResources().getString(R.string.previous_matches);
            }
        }

        return items;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TeamHeaderViewHolder holder = new TeamHeaderViewHolder();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itemrender_leaguelistmenutitlenoicon, null);
            holder = new TeamHeaderViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (TeamHeaderViewHolder) convertView.getTag();
        }

        if (fixtures.get(position) instanceof MatchInfo) {
            MatchInfo matchInfo = (MatchInfo) fixtures.get(position);

            try {
                // The header shows getYear of the row's date; any exception is swallowed, leaving
                // a recycled header's old title in place.
                holder.titleText.setText(matchInfo.getYear(matchInfo.date));
            } catch (Exception ex) {
            }
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        if (fixtures.get(position) instanceof MatchInfo) {
            // Fixtures with the same extraFlag share one sticky header; all non-MatchInfo rows map
            // to -1.
            return ((MatchInfo) fixtures.get(position)).extraFlag;
        }
        return -1;
    }


    @Override
    public int getCount() {
        return fixtures.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the stored fixture.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (fixtures.get(position) instanceof MatchInfo) {
            // TEAM_FIXTURE has ordinal 1; every other row reports 0, which getView does not bind
            // and hands back the given convertView unchanged.
            return TeamPageType.TEAM_FIXTURE.ordinal();
        }
        return 0;
    }


    @Override
    public int getViewTypeCount() {
        // Reports all five enum constants as view types although only ordinals 0 and 1 are ever
        // returned.
        return TeamPageType.values().length;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped to the first or last one; with no sections the clamp
        // gives index -1, so at least one section is required.
        if (section >= sectionStarts.length) {
            section = sectionStarts.length - 1;
        } else if (section < 0) {
            section = 0;
        }

        return sectionStarts[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the index of the last start not after position. Example: starts [0, 4, 9] and
        // position 6 stop at 9 and return 1; a position before the first start returns -1.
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

        if (type == TeamPageType.TEAM_FIXTURE.ordinal()) {
            FixtureViewHolder holder = new FixtureViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.itemrender_league_fixtures_detail_extended_no_subcribe, null);
                holder = new FixtureViewHolder();
                holder.scoreTime = (TextView) convertView.findViewById(R.id.scoretime);
                holder.aggregateInfo = (TextView) convertView.findViewById(R.id.aggregate_info);
                holder.awayName = (TextView) convertView.findViewById(R.id.away);
                holder.homeName = (TextView) convertView.findViewById(R.id.home);
                holder.date = (TextView) convertView.findViewById(R.id.fixture_date);
                holder.league = (TextView) convertView.findViewById(R.id.fixture_league);
                holder.awayImage = (ImageView) convertView.findViewById(R.id.away_image);
                holder.homeImage = (ImageView) convertView.findViewById(R.id.home_image);
                holder.status = (TextView) convertView.findViewById(R.id.statusgreen2);
                holder.notifyView = convertView.findViewById(R.id.notify);
                holder.notifyIcon = (ImageView) convertView.findViewById(R.id.notifyicon);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.league_list_image_arrow);
                convertView.setTag(holder);
            } else {
                holder = (FixtureViewHolder) convertView.getTag();
            }

            MatchInfo matchInfo = (MatchInfo) fixtures.get(position);
            try {
                // Date and league share one try block, so a date formatting failure also skips the
                // league text and the recycled row keeps its old values.
                holder.date.setText(matchInfo.formatLocalDate(matchInfo.date, matchInfo.time));
                holder.league.setText(matchInfo.leagueName);
            } catch (Exception ex) {
            }

            // Centre-cropped, high-priority load that shows the small team placeholder until the
            // crest arrives; the same options serve both crests.
            RequestOptions layoutOptions = new RequestOptions().centerCrop().placeholder(R.drawable.placeholder_team_small).priority(Priority.HIGH);

            // Gs ids take precedence over team ids, and only the home id is tested before both
            // crests are loaded from the same folder. An id holding the literal text "null" counts
            // as missing; when neither home id is usable, no load starts for this row.
            if (!TextUtils.isEmpty(matchInfo.homeGsId) && !"null".equals(matchInfo.homeGsId)) {
                // The crest URL joins imageHost, the teams_gs path, imagePreFolder, the id and a
                // small_rnd PNG name, with imageVersion as the v query value.
                Glide.with(app).load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + matchInfo.homeGsId + "_small_rnd.png?v=" + FootballActivity.imageVersion).apply(layoutOptions).transition(new DrawableTransitionOptions().crossFade()).into(holder.homeImage);
                Glide.with(app).load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + matchInfo.awayGsId + "_small_rnd.png?v=" + FootballActivity.imageVersion).apply(layoutOptions).transition(new DrawableTransitionOptions().crossFade()).into(holder.awayImage);
            } else if (!TextUtils.isEmpty(matchInfo.homeTeamId) && !"null".equals(matchInfo.homeTeamId)) {
                Glide.with(app).load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + matchInfo.homeTeamId + "_small_rnd.png?v=" + FootballActivity.imageVersion).apply(layoutOptions).transition(new DrawableTransitionOptions().crossFade()).into(holder.homeImage);
                Glide.with(app).load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + matchInfo.awayTeamId + "_small_rnd.png?v=" + FootballActivity.imageVersion).apply(layoutOptions).transition(new DrawableTransitionOptions().crossFade()).into(holder.awayImage);
            }

            holder.homeName.setText(matchInfo.homeTeam);
            holder.awayName.setText(matchInfo.awayTeam);

            // Shows the formatted score once one exists, otherwise the kickoff time; an exception
            // while formatting the time leaves the recycled text unchanged.
            if (matchInfo.isScoreFormatted()) {
                holder.scoreTime.setText(matchInfo.getDisplayScore());
            } else {
                try {
                    holder.scoreTime.setText(matchInfo.formatTime(matchInfo.time, matchInfo.date));

                } catch (Exception e) {
                }
            }

            if (matchInfo.hasMatchFile) {
                // INVISIBLE rather than GONE keeps the arrow's space in the row when there is no
                // match file.
                holder.arrowIcon.setVisibility(View.VISIBLE);
            } else {
                holder.arrowIcon.setVisibility(View.INVISIBLE);
            }

            // Reset to 15sp on each bind because several branches below shrink it, and a recycled
            // view would otherwise keep the smaller size.
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // States are tested in order and the first match wins; an in-play match appends a
            // minute mark to its short status text.
            if (matchInfo.isInPlay()) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(matchInfo.getShortStatusText(app) + "'");

            } else if (matchInfo.isHalfTime()) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(matchInfo.getShortStatusText(app));

            } else if (matchInfo.isPostponed()) {
                // Postponed and abandoned matches hide the status line and put their status text
                // in the score slot instead.
                holder.status.setVisibility(View.GONE);
                holder.scoreTime.setText(matchInfo.getShortStatusText(app));
                holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else if (matchInfo.isInterrupted()) {
                holder.status.setVisibility(View.VISIBLE);
                // Interrupted and penalty states each set their own text colour on the status
                // line.
                holder.status.setTextColor(Color.parseColor("#F5D682"));
                holder.status.setText(app.getResources().getString(R.string.interrupted_short));
                holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else if (matchInfo.isAbandoned()) {
                holder.status.setVisibility(View.GONE);
                holder.scoreTime.setText(matchInfo.getShortStatusText(app));
                holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else if (matchInfo.isPenalties()) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setTextColor(Color.parseColor("#356565"));
                holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

                // A penalty match shows getScoreText in brackets at 11sp.
                holder.status.setText("(" + matchInfo.getScoreText() + ")");

            } else {
                holder.status.setVisibility(View.GONE);
                // Clearing the text as well as hiding it stops a recycled row from carrying a
                // stale status.
                holder.status.setText("");
            }

            // A non-null aggregateScore adds a span built with headerColor; otherwise the line is
            // cleared and set GONE so it takes no space.
            if (matchInfo.aggregateScore != null) {
                holder.aggregateInfo.setText(MatchUtil.buildScoreSpan(matchInfo, headerColor));
                holder.aggregateInfo.setVisibility(View.VISIBLE);
            } else {
                holder.aggregateInfo.setText("");
                holder.aggregateInfo.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Caches the fixture row's child views on its tag so recycled rows skip the findViewById
     * calls.
     */
    private static class FixtureViewHolder {
        public TextView scoreTime;
        public TextView aggregateInfo;
        public TextView awayName;
        public TextView homeName;
        public TextView date;
        public TextView league;
        public ImageView awayImage;
        public ImageView homeImage;
        public TextView status;
        public View notifyView;
        public ImageView arrowIcon;
        public ImageView notifyIcon;
    }

    /**
     * Holds the header's title view and is stored as the header view's tag for reuse.
     */
    public class TeamHeaderViewHolder {
        TextView titleText;
    }
}
