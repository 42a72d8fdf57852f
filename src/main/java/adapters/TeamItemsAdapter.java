/*
 * Binds a mixed list of team-page rows to a list view with sticky section headers and a
 * fast-scroll section index. The rows are team details, fixtures, season stats, venue,
 * competitions and a goal-timing chart. Each row's Java type chooses its view type, header id,
 * header title and layout. The same instanceof chains therefore run in getItemViewType,
 * getHeaderId, getHeaderView and the two section builders, and they must be changed together when
 * a row type is added. The constructor builds the section positions and titles once and reads
 * theme colours and a chart text size. getView reuses rows through per-type holders stored in view
 * tags, loads logos with Glide, and lets fixture rows register or unregister match notifications
 * through MatchRegistry.
 */
package adapters;

import app.fixtures.TeamInfo2;
import app.fixtures.GoalTimingStats;
import app.fixtures.TeamEntry;
import app.fixtures.StatsItem;
import app.fixtures.MatchInfo;
import app.fixtures.TeamProfile;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import app.util.Analytics;
import app.util.BooleanHolder;
import app.util.MatchRegistry;
import app.util.MatchUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.match.view.MatchShapeItem;

import org.greenrobot.eventbus.EventBus;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import melvibex.soccer_gen.R;

import java.text.Normalizer;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Serves three contracts over one list. BaseAdapter supplies the rows. StickyListHeadersAdapter
 * groups consecutive rows that share a getHeaderId value under one header. SectionIndexer backs
 * the fast-scroll index with the sectionPositions and sectionTitles arrays.
 */
public class TeamItemsAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private final Context context;

    /**
     * The ordinals of these constants are the view type ids given to the list. Reordering the
     * constants changes every id. getViewTypeCount counts all eight constants, including ADS_ITEM,
     * which getItemViewType never returns.
     */
    public enum ViewType {
        TEAM_INFO, TEAM_FIXTURE, TEAM_FIXTURE2, TEAM_STATS, TEAM_STADIUM, TEAM_LEAGUES, TEAM_SCORING_MINUTES, ADS_ITEM
    }

    /**
     * Cached ordinals that getView compares with getItemViewType's result to pick its binding
     * branch.
     */
    int fixtureViewType = ViewType.TEAM_FIXTURE.ordinal();
    int fixture2ViewType = ViewType.TEAM_FIXTURE2.ordinal();
    int teamInfoViewType = ViewType.TEAM_INFO.ordinal();
    int statsViewType = ViewType.TEAM_STATS.ordinal();
    int venueViewType = ViewType.TEAM_STADIUM.ordinal();
    int leaguesViewType = ViewType.TEAM_LEAGUES.ordinal();
    int scoringMinutesViewType = ViewType.TEAM_SCORING_MINUTES.ordinal();

    /**
     * Obtained from the context's system service in the constructor and used for every row and
     * header layout.
     */
    private LayoutInflater inflater;
    /**
     * Raw list of row objects. An adapter position is a direct index into it, and each element's
     * runtime type decides how that row is grouped, titled and drawn.
     */
    private ArrayList items;
    /**
     * Holds the TeamInfo2 row most recently bound in getView. Its website field is rewritten
     * during that bind.
     */
    private TeamInfo2 currentTeamInfo;
    /**
     * Theme colours resolved once in the constructor. A field stays 0 if the lookup throws before
     * it is assigned. normalTextColor colours the chart text, and greenTextColor is passed to the
     * aggregate score span.
     */
    int normalTextColor;
    int greenTextColor;
    /**
     * Chart text size in dp, derived in the constructor. It stays 0 if the lookup throws before it
     * is assigned.
     */
    int xAxisTextSize;

    private static String logTag = "teaminfoadapter";
    /**
     * Index in items where each section starts, in ascending order. Built once by
     * buildSectionPositions and only read afterwards.
     */
    private int[] sectionPositions;
    /**
     * One title per entry of sectionPositions, matched by array index.
     */
    private String[] sectionTitles;
    /**
     * Shared by every scoring-minutes row. Only the first chart bound during this adapter's
     * lifetime plays the entrance animation.
     */
    private boolean chartAnimated = false;

    /**
     * Holder for the scoring-minutes row, stored in the row view's tag.
     */
    public class ScoringMinutesHolder {
        LineChart chart;
    }

    /**
     * Holder for the full fixture layout. It has the FixtureHolder fields plus date, league and a
     * lower container.
     */
    private static class FixtureExtendedHolder {
        public TextView scoreTime;
        public TextView aggregateInfo;
        public TextView away;
        public TextView date;
        public TextView league;
        public TextView home;
        public TextView statusIndicator;
        public ImageView homeImage;
        public ImageView awayImage;
        public View notifyContainer;
        public ImageView notifyIcon;
        public View lowerContainer;
    }

    /**
     * Holder for the compact fixture layout, which is used for matches whose extraFlag is 99.
     */
    private static class FixtureHolder {
        public TextView scoreTime;
        public TextView aggregateInfo;
        public TextView away;
        public TextView home;
        public TextView statusIndicator;

        public ImageView homeImage;
        public ImageView awayImage;
        public View notifyContainer;
        public ImageView notifyIcon;
    }

    /**
     * Keeps the caller's list by reference. The section arrays are computed only here, so they
     * describe the list as it was at construction and are not rebuilt if the list changes later.
     */
    public TeamItemsAdapter(Context context, ArrayList items2) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = items2;
        this.context = context;

        // Order matters here: buildSectionTitles reads sectionPositions, so the positions must
        // exist before the titles are built.
        sectionPositions = buildSectionPositions();
        sectionTitles = buildSectionTitles();

        // A failure in any theme lookup is printed and logged. Every colour or size field not yet
        // assigned at that point stays 0.
        try {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            // resolveRefs is true, so references are followed and data holds the final colour
            // value rather than a reference id.
            theme.resolveAttribute(R.attr.normalTextGreen, typedValue, true);
            greenTextColor = typedValue.data;

            theme.resolveAttribute(R.attr.normalText, typedValue, true);
            normalTextColor = typedValue.data;

            // Reads font_xsmall (index 0 of attr) from the style whose resource id the last
            // resolveAttribute left in typedValue. The default is -1 when the attribute is absent.
            int[] attr = new int[]{R.attr.font_xsmall};
            int indexFontSize = 0;
            TypedArray a = context.obtainStyledAttributes(typedValue.resourceId, attr);

            // The pixel value stored here is overwritten further down with the dp value.
            xAxisTextSize = a.getDimensionPixelSize(indexFontSize, -1);

            float v2 = a.getDimensionPixelSize(indexFontSize, -1);

            // Converts pixels to dp by dividing by the display density, then truncates to int. For
            // example, 33 px at density 3.0 gives 11.0, which is stored as 11.
            float px = v2 / context.getResources().getDisplayMetrics().density;
            xAxisTextSize = (int)px;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "the is an error in the adapter " + e.getMessage());
        }
    }

    /**
     * Walks items once and records the index where each new group begins. The group key depends on
     * the type: headerId for TeamInfo2, StatsItem and GoalTimingStats, extraFlag for MatchInfo,
     * and rank for TeamEntry and TeamProfile. A new section starts whenever the key differs from
     * the key of the previous recognised row. Rows of other types are skipped and do not reset the
     * comparison. For example, keys 1, 2, 2, 3 at indices 0 to 3 give positions [0, 1, 3].
     */
    private int[] buildSectionPositions() {
        ArrayList<Integer> updatePositions = new ArrayList<>();
        // -1 doubles as "no previous row". The first recognised row always opens a section, and so
        // does any row that follows a row whose own key is -1.
        int lastValue = -1;
        for (int i = 0; i < items.size(); i++) {
            // Only the key value is compared, not the type. A row of one type followed by a row of
            // another type with an equal key therefore stays in the same section.
            if (items.get(i) instanceof TeamInfo2) {
                if (lastValue == -1 || ((TeamInfo2) items.get(i)).headerId != lastValue) {
                    updatePositions.add(i);
                }
                lastValue = ((TeamInfo2) items.get(i)).headerId;
            } else if (items.get(i) instanceof MatchInfo) {
                if (lastValue == -1 || ((MatchInfo) items.get(i)).extraFlag != lastValue) {
                    updatePositions.add(i);
                }
                lastValue = ((MatchInfo) items.get(i)).extraFlag;
            } else if (items.get(i) instanceof StatsItem) {
                if (lastValue == -1 || ((StatsItem) items.get(i)).headerId != lastValue) {
                    updatePositions.add(i);
                }
                lastValue = ((StatsItem) items.get(i)).headerId;
            } else if (items.get(i) instanceof TeamEntry) {
                if (lastValue == -1 || ((TeamEntry) items.get(i)).rank != lastValue) {
                    updatePositions.add(i);
                }
                lastValue = ((TeamEntry) items.get(i)).rank;
            } else if (items.get(i) instanceof TeamProfile) {
                if (lastValue == -1 || ((TeamProfile) items.get(i)).rank != lastValue) {
                    updatePositions.add(i);
                }

                lastValue = ((TeamProfile) items.get(i)).rank;
            } else if (items.get(i) instanceof GoalTimingStats) {
                if (lastValue == -1 || ((GoalTimingStats) items.get(i)).headerId != lastValue) {
                    updatePositions.add(i);
                }
                lastValue = ((GoalTimingStats) items.get(i)).headerId;
            }
        }

        // Unboxes the collected indices into a plain int array that the SectionIndexer methods
        // read.
        int[] positions = new int[updatePositions.size()];
        for (int i = 0; i < updatePositions.size(); i++) {
            positions[i] = updatePositions.get(i);
        }

        return positions;
    }

    /**
     * Takes each section's title from the type of the row at that section's start. The slots line
     * up with sectionPositions, and every start index holds one of the six recognised types, so
     * each slot gets a string.
     */
    private String[] buildSectionTitles() {
        String[] titles = new String[sectionPositions.length];

        for (int i = 0; i < sectionPositions.length; i++) {
            if (items.get(sectionPositions[i]) instanceof MatchInfo) {
                MatchInfo matchInfo = (MatchInfo) items.get(sectionPositions[i]);
                // MatchInfo sections whose extraFlag is 99 are titled with that first match's
                // homeName. Other fixture sections use the live string.
                if (matchInfo.extraFlag == 99) {
                    titles[i] = matchInfo.homeName;

                } else {
                    titles[i] = context.getResources().getString(R.string.live);
                }
            } else if (items.get(sectionPositions[i]) instanceof TeamInfo2) {
                titles[i] = context.getResources().getString(R.string.teaminfo);
            } else if (items.get(sectionPositions[i]) instanceof StatsItem) {
                titles[i] = context.getResources().getString(R.string.stats);
            } else if (items.get(sectionPositions[i]) instanceof TeamEntry) {
                titles[i] = context.getResources().getString(R.string.venue);
            } else if (items.get(sectionPositions[i]) instanceof TeamProfile) {
                titles[i] = context.getResources().getString(R.string.competition);
            } else if (items.get(sectionPositions[i]) instanceof GoalTimingStats) {
                titles[i] = context.getResources().getString(R.string.scoringminutes);
            }
        }

        return titles;
    }

    /**
     * Builds the sticky header for the group that the row at position belongs to, reusing a
     * recycled header through TitleHolder. The height is set back to 32 dp on every call before
     * the type check, because a recycled header may have been collapsed to 0 for an earlier group.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TitleHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout's params are not applied by inflate.
            // The title's own params are edited below.
            convertView = inflater.inflate(R.layout.itemrender_leaguelistmenutitlenoicon, null);
            holder = new TitleHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (TitleHolder) convertView.getTag();
        }

        // This is the title's live params object. Changes to it take effect when it is assigned
        // back at the end.
        ViewGroup.LayoutParams params = holder.title.getLayoutParams();
        params.height = (int) FootballApplication.dpToPx(32);

        if (items.get(position) instanceof MatchInfo) {
            MatchInfo matchInfo = (MatchInfo) items.get(position);
            // Fixture groups with extraFlag 99 show the match's homeName as header text. Other
            // fixture groups show the schedule string.
            if (matchInfo.extraFlag == 99) {
                holder.title.setText(matchInfo.homeName);
            } else {
                holder.title.setText(R.string.schedule);
            }
        } else if (items.get(position) instanceof TeamInfo2) {
            // TeamInfo2 and TeamEntry groups get a zero-height header. This hides the header while
            // keeping the rows grouped.
            params.height = 0;
        } else if (items.get(position) instanceof StatsItem) {
            holder.title.setText(R.string.stats);
        } else if (items.get(position) instanceof TeamEntry) {
            params.height = 0;
        } else if (items.get(position) instanceof TeamProfile) {
            holder.title.setText(R.string.competition);
        } else if (items.get(position) instanceof GoalTimingStats) {
            holder.title.setText(R.string.scoringminutes);
        }

        // Assigning the params back makes the view lay out again, so the height change is applied.
        holder.title.setLayoutParams(params);

        return convertView;
    }

    /**
     * The returned id must match for every row of one group, because the sticky list draws one
     * header per run of equal ids. The keys are the same as in buildSectionPositions for five
     * types. TeamEntry rows and any unrecognised type return -1.
     */
    @Override
    public long getHeaderId(int position) {
        if (items.get(position) instanceof MatchInfo) {
            return ((MatchInfo) items.get(position)).extraFlag;
        } else if (items.get(position) instanceof TeamInfo2) {
            return ((TeamInfo2) items.get(position)).headerId;
        } else if (items.get(position) instanceof StatsItem) {
            return ((StatsItem) items.get(position)).headerId;
        } else if (items.get(position) instanceof TeamProfile) {
            return ((TeamProfile) items.get(position)).rank;
        } else if (items.get(position) instanceof GoalTimingStats) {
            return ((GoalTimingStats) items.get(position)).headerId;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the boxed position, not the row object. Callers that need the row data must read
     * items themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * The id is the position, so ids shift whenever rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Unrecognised types fall through to 0, which is the TEAM_INFO ordinal, so getView would bind
     * them in the team info branch.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof TeamInfo2) {
            return ViewType.TEAM_INFO.ordinal();
        } else if (items.get(position) instanceof MatchInfo) {
            // fixtures of header 99 use the compact fixture layout
            if (((MatchInfo) items.get(position)).extraFlag == 99) {
                return ViewType.TEAM_FIXTURE2.ordinal();
            } else {
                return ViewType.TEAM_FIXTURE.ordinal();
            }
        } else if (items.get(position) instanceof StatsItem) {
            return ViewType.TEAM_STATS.ordinal();
        } else if (items.get(position) instanceof TeamEntry) {
            return ViewType.TEAM_STADIUM.ordinal();
        } else if (items.get(position) instanceof TeamProfile) {
            return ViewType.TEAM_LEAGUES.ordinal();
        } else if (items.get(position) instanceof GoalTimingStats) {
            return ViewType.TEAM_SCORING_MINUTES.ordinal();
        }
        return 0;
    }

    /**
     * Clamps the section index into range. An index past the end maps to the start of the last
     * section, and a negative index maps to the first. For example, with positions [0, 1, 4],
     * section 7 returns 4 and section -2 returns 0.
     */
    @Override
    public int getPositionForSection(int sectionId) {
        if (sectionId >= sectionPositions.length) {
            sectionId = sectionPositions.length - 1;
        } else if (sectionId < 0) {
            sectionId = 0;
        }
        return sectionPositions[sectionId];
    }

    /**
     * Finds the first section that starts after pos and returns the section before it. With
     * positions [0, 1, 4], pos 3 stops at i = 2 and returns 1. Pos 9 passes every start and
     * returns 2. A pos that lies before the first start returns -1.
     */
    @Override
    public int getSectionForPosition(int pos) {
        for (int i = 0; i < sectionPositions.length; i++) {
            if (pos < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }

    /**
     * Returns the stored array itself, so whoever receives it can modify the adapter's titles.
     */
    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    /**
     * Holds the fifteen stat cells: win, draw, lost, goals for and goals against, each split into
     * total, home and away.
     */
    public class StatsHolder {
        TextView winTotal;
        TextView winHome;
        TextView winAway;
        TextView drawTotal;
        TextView drawHome;
        TextView drawAway;
        TextView lostTotal;
        TextView lostHome;
        TextView lostAway;
        TextView goalsForTotal;
        TextView goalsForHome;
        TextView goalsForAway;
        TextView goalsAgainstTotal;
        TextView goalsAgainstHome;
        TextView goalsAgainstAway;
    }

    /**
     * Holder for the venue row. Which TeamEntry field feeds which view is decided in getView.
     */
    public class VenueHolder {
        ImageView image;
        TextView name;
        TextView type;
        TextView capacity;
    }

    /**
     * Holder for a competition row. The round and position containers are hidden as a whole when
     * their value is missing.
     */
    public class LeaguesHolder {
        ImageView flagImage;
        TextView name;
        TextView round;
        LinearLayout roundContainer;
        TextView position;
        LinearLayout positionContainer;
    }

    /**
     * Holder for the team info row. The five form indicators are not kept here; getView looks them
     * up from the row view on every bind.
     */
    public class TeamInfoHolder {
        ImageView teamImage;
        TextView coach;
        TextView founded;
        TextView country;
        TextView city;
        TextView website;
        TextView websiteLabel;
    }

    /**
     * Holder for the single title view of a sticky header.
     */
    public class TitleHolder {
        TextView title;
    }

    /**
     * Returns eight, one per enum constant, so the list keeps a separate pool of recycled views
     * for each ordinal.
     */
    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    /**
     * Dispatches on the view type to one binding branch. Each branch inflates its layout and fills
     * a holder only when convertView is null; otherwise it reads the holder from the tag. This
     * relies on the list passing back only views of the same type. If no branch matches, or the
     * chart branch throws, convertView is returned as received.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == fixture2ViewType) {
            FixtureHolder holder;
            View view = convertView;
            if (view == null) {
                // First use of this row view: inflate the compact fixture layout and cache each
                // child view in the holder so later binds skip the view lookups.
                holder = new FixtureHolder();
                view = inflater.inflate(R.layout.itemrender_league_fixtures_detail, null);
                holder.scoreTime = (TextView) view.findViewById(R.id.scoretime);
                holder.aggregateInfo = (TextView) view.findViewById(R.id.aggregate_info);
                holder.away = (TextView) view.findViewById(R.id.away);
                holder.home = (TextView) view.findViewById(R.id.home);
                holder.awayImage = (ImageView) view.findViewById(R.id.away_image);
                holder.homeImage = (ImageView) view.findViewById(R.id.home_image);
                holder.statusIndicator = (TextView) view.findViewById(R.id.statusgreen2);
                holder.notifyContainer = view.findViewById(R.id.notify);
                holder.notifyIcon = (ImageView) view.findViewById(R.id.notifyicon);
                view.setTag(holder);
            } else {
                holder = (FixtureHolder) view.getTag();
            }

            // The cast matches the view type check, since only MatchInfo rows with extraFlag 99
            // get this view type.
            final MatchInfo match = (MatchInfo) items.get(position);

            // Shared by both logos: crop to fill, show the small team placeholder while loading,
            // and load at high priority.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_team_small)
                    .priority(Priority.HIGH);

            // The logo source is chosen from the home ids alone. When homeGsId is set and is not
            // the literal text "null", both logos come from the teams_gs folder using the Gs ids.
            // Otherwise, if homeTeamId is usable, both come from teams_sw using the team ids. If
            // neither home id is usable, no logo is requested. Each URL joins imageHost, the
            // folder, imagePreFolder, the id and a suffix, and adds imageVersion as the v query
            // parameter.
            if (!TextUtils.isEmpty(match.homeGsId) && !"null".equals(match.homeGsId)) {
                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + match.homeGsId + "_small_rnd.png" + "?v=" + FootballActivity.imageVersion)
                        .apply(options)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(holder.homeImage);
                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + match.awayGsId + "_small_rnd.png" + "?v=" + FootballActivity.imageVersion)
                        .apply(options)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(holder.awayImage);
            } else if (!TextUtils.isEmpty(match.homeTeamId) && !"null".equals(match.homeTeamId)) {
                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + match.homeTeamId + "_small_rnd.png" + "?v=" + FootballActivity.imageVersion)
                        .apply(options)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(holder.homeImage);
                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + match.awayTeamId + "_small_rnd.png" + "?v=" + FootballActivity.imageVersion)
                        .apply(options)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(holder.awayImage);
            }


            // Final copy so the click listener and the server callbacks can reach this row's views
            // after getView has returned.
            final FixtureHolder holder2 = holder;
            // The listener is replaced on every bind, so a recycled row always acts on the match
            // it currently shows.
            if (holder.notifyContainer != null) {
                holder.notifyContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Without a stored push token, no registration is attempted and a toast
                        // explains why.
                        if (!FootballApplication.tokenStored) {
                            Toast.makeText(context, context.getResources().getString(R.string.error_no_gcm), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The icon tag works as a small state machine. "active" and "inactive"
                        // mirror the registration, "toggling" marks a request in flight, and
                        // "disabled" marks a finished match or a missing token. getView sets one
                        // of these tags on every bind, so the tag is not null when a click
                        // arrives. A click during "toggling" is dropped.
                        if (holder2.notifyIcon.getTag().equals("toggling")) {
                            Log.e(logTag, "don't click too fast");
                            return;
                        }

                        // A registered match is unregistered and an unregistered one is
                        // registered. The callback sets the final tag once the server replies.
                        if (MatchRegistry.isMatchRegistered(context, match.matchId)) {
                            // Handles the reply to an unregister request. Any status other than
                            // 200 puts the icon and tag back to the registered state and shows a
                            // toast. Status 200 sets the tag to "inactive" and keeps the icon
                            // chosen when the request was sent. In both cases the icon is
                            // re-enabled and a BooleanHolder(true) event is posted. Exceptions are
                            // swallowed.
                            Analytics.ChatCallback chatCallback = new Analytics.ChatCallback() {
                                @Override
                                public void onResponse(boolean success, int httpStatus, String responseBody) {
                                    try {
                                        if (httpStatus != 200) {
                                            holder2.notifyIcon.setImageResource(R.drawable.partie_aanmelden_aan_36px);
                                            Toast.makeText(context, context.getString(R.string.noserverconnection), Toast.LENGTH_LONG).show();
                                            holder2.notifyIcon.setTag("active");
                                        } else {
                                            holder2.notifyIcon.setTag("inactive");
                                        }
                                        EventBus.getDefault().post(new BooleanHolder(true));
                                        holder2.notifyIcon.setEnabled(true);
                                    } catch (Exception ex) {
                                    }

                                }
                            };
                            // The row changes only if unregisterMatch returns true: it shows the
                            // unregistered icon, marks "toggling" and disables the icon until the
                            // callback re-enables it.
                            if (MatchRegistry.unregisterMatch(context, match.matchId, chatCallback)) {
                                holder2.notifyIcon.setImageResource(R.drawable.partie_afmelden_aan_36px);
                                holder2.notifyIcon.setTag("toggling");
                                holder2.notifyIcon.setEnabled(false);
                            }
                        } else {
                            // Handles the reply to a register request, mirroring the unregister
                            // case. A non-200 status restores the unregistered icon and the
                            // "inactive" tag. Status 200 sets "active".
                            Analytics.ChatCallback chatCallback2 = new Analytics.ChatCallback() {
                                @Override
                                public void onResponse(boolean success, int httpStatus, String responseBody) {
                                    try {
                                        if (httpStatus != 200) {
                                            holder2.notifyIcon.setImageResource(R.drawable.partie_afmelden_aan_36px);
                                            Toast.makeText(context, context.getString(R.string.noserverconnection), Toast.LENGTH_LONG).show();
                                            holder2.notifyIcon.setTag("inactive");
                                        } else {
                                            holder2.notifyIcon.setTag("active");
                                        }
                                        EventBus.getDefault().post(new BooleanHolder(true));
                                        holder2.notifyIcon.setEnabled(true);
                                    } catch (Exception ex) {
                                    }
                                }
                            };

                            // An accepted register request disables the icon, shows the registered
                            // icon and marks "toggling" until the reply arrives.
                            if (MatchRegistry.registerMatch(context, match.matchId, chatCallback2)) {
                                holder2.notifyIcon.setEnabled(false);
                                holder2.notifyIcon.setImageResource(R.drawable.partie_aanmelden_aan_36px);
                                holder2.notifyIcon.setTag("toggling");
                            }
                        }


                    }
                });
            }

            // Sets the initial icon state. An unfinished match with a stored push token shows
            // registered or unregistered. Any other match gets the grey icon and the "disabled"
            // tag.
            if (!match.isFinished() && FootballApplication.tokenStored) {
                if (MatchRegistry.isMatchRegistered(this.context, new StringBuilder().append("").append(match.matchId).toString())) {
                    holder.notifyIcon.setImageResource(R.drawable.partie_aanmelden_aan_36px);
                    holder.notifyIcon.setTag("active");
                } else {
                    holder.notifyIcon.setImageResource(R.drawable.partie_afmelden_aan_36px);
                    holder.notifyIcon.setTag("inactive");
                }

            } else {
                holder.notifyIcon.setImageResource(R.drawable.partie_gewoon_grijs_36px);
                holder.notifyIcon.setTag("disabled");
            }

            holder.home.setText(match.homeTeam);
            holder.away.setText(match.awayTeam);
            // Shows the formatted score when the match has one, otherwise the kickoff time built
            // from time and date. A formatting exception is only logged.
            if (match.isScoreFormatted()) {
                holder.scoreTime.setText(match.getDisplayScore());
            } else {
                try {
                    holder.scoreTime.setText(match.formatTime(match.time, match.date));
                } catch (Exception e) {
                    Log.e(logTag, e.getMessage());
                }
            }

            //handle match status indicator
            if (match.isInPlay()) {
                holder.statusIndicator.setVisibility(View.VISIBLE);
                holder.statusIndicator.setText(match.getStatusText(this.context));
            } else if (match.isHalfTime()) {
                holder.statusIndicator.setVisibility(View.VISIBLE);
                holder.statusIndicator.setText(match.getStatusText(this.context));
            } else if (match.isPostponed()) {
                // Postponed and cancelled matches put the status text in place of the score or
                // time and hide the indicator.
                holder.statusIndicator.setVisibility(View.GONE);
                holder.scoreTime.setText(match.getStatusText(this.context));
            } else if (match.isCancelled()) {
                holder.statusIndicator.setVisibility(View.GONE);
                holder.scoreTime.setText(match.getStatusText(context));
            } else if (match.isPenalties()) {
                // Penalties show the score text in parentheses in a fixed colour at 11 sp. For
                // example, a score text of "4-3" is shown as "(4-3)".
                holder.statusIndicator.setVisibility(View.VISIBLE);
                holder.statusIndicator.setTextColor(Color.parseColor("#356565"));
                holder.statusIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 11);
                holder.statusIndicator.setText("" + "(" + match.getScoreText() + ")");
            } else {
                holder.statusIndicator.setVisibility(View.GONE);
                holder.statusIndicator.setText("");
            }

            // The aggregate line appears only when match.aggregate is set, and its span uses the
            // green theme colour. Otherwise it is cleared and hidden, so a recycled row does not
            // show an earlier match's aggregate.
            if (null != match.aggregate) {
                holder.aggregateInfo.setText(MatchUtil.buildScoreSpan(match, greenTextColor));
                holder.aggregateInfo.setVisibility(View.VISIBLE);
            } else {
                holder.aggregateInfo.setText("");
                holder.aggregateInfo.setVisibility(View.GONE);
            }
            return view;
        } else if (viewType == fixtureViewType) {
            // Full fixture row. It binds the same fields as the compact row plus date and league.
            // It uses the larger placeholder and a simpler notification toggle.
            FixtureExtendedHolder holder;
            if (convertView == null) {
                holder = new FixtureExtendedHolder();
                convertView = inflater.inflate(R.layout.itemrender_league_fixtures_detail_extended, null);
                holder.scoreTime = (TextView) convertView.findViewById(R.id.scoretime);
                holder.aggregateInfo = (TextView) convertView.findViewById(R.id.aggregate_info);
                holder.away = (TextView) convertView.findViewById(R.id.away);
                holder.home = (TextView) convertView.findViewById(R.id.home);
                holder.date = (TextView) convertView.findViewById(R.id.fixture_date);
                holder.league = (TextView) convertView.findViewById(R.id.fixture_league);
                holder.awayImage = (ImageView) convertView.findViewById(R.id.away_image);
                holder.homeImage = (ImageView) convertView.findViewById(R.id.home_image);
                holder.statusIndicator = (TextView) convertView.findViewById(R.id.statusgreen2);
                holder.notifyContainer = convertView.findViewById(R.id.notify);
                holder.notifyIcon = (ImageView) convertView.findViewById(R.id.notifyicon);
                holder.lowerContainer = convertView.findViewById(R.id.lowerContainer);
                convertView.setTag(holder);
            } else {
                holder = (FixtureExtendedHolder) convertView.getTag();
            }

            final MatchInfo match = (MatchInfo) items.get(position);

            // Date and league are set inside one try. If formatLocalDate throws, the league line
            // is skipped as well, and the exception is ignored.
            try {
                holder.date.setText(match.formatLocalDate(match.date, match.time));
                holder.league.setText(match.leagueName);
            } catch (Exception ex) {

            }

            // Same request options as the compact row except for the larger placeholder.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_team)
                    .priority(Priority.HIGH);

            // Same logo source choice as the compact row, driven by the home ids alone.
            if (!TextUtils.isEmpty(match.homeGsId) && !"null".equals(match.homeGsId)) {
                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + match.homeGsId + "_small_rnd.png" + "?v=" + FootballActivity.imageVersion)
                        .apply(options)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(holder.homeImage);
                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + match.awayGsId + "_small_rnd.png" + "?v=" + FootballActivity.imageVersion)
                        .apply(options)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(holder.awayImage);
            } else if (!TextUtils.isEmpty(match.homeTeamId) && !"null".equals(match.homeTeamId)) {
                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + match.homeTeamId + "_small_rnd.png" + "?v=" + FootballActivity.imageVersion)
                        .apply(options)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(holder.homeImage);
                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + match.awayTeamId + "_small_rnd.png" + "?v=" + FootballActivity.imageVersion)
                        .apply(options)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(holder.awayImage);
            }


            final FixtureExtendedHolder holder2 = holder;

            if (holder.notifyContainer != null) {
                holder.notifyContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // In this layout, clicks on a finished match are ignored before any other
                        // check.
                        if (match.isFinished()) {
                            return;
                        }

                        if (!FootballApplication.tokenStored) {
                            Toast.makeText(context, context.getResources().getString(R.string.error_no_gcm), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Here the icon and tag switch to the requested state at once. There is no
                        // "toggling" guard and the icon is not disabled. The callback only reverts
                        // the state when the status is not 200, and it posts a BooleanHolder(true)
                        // event in every case.
                        if (MatchRegistry.isMatchRegistered(context, match.matchId)) {
                            Analytics.ChatCallback chatCallback = new Analytics.ChatCallback() {
                                @Override
                                public void onResponse(boolean success, int httpStatus, String responseBody) {
                                    try {
                                        if (httpStatus != 200) {
                                            holder2.notifyIcon.setImageResource(R.drawable.partie_aanmelden_aan_36px);
                                            Toast.makeText(context, context.getString(R.string.noserverconnection), Toast.LENGTH_LONG).show();
                                            holder2.notifyIcon.setTag("active");
                                        }
                                        EventBus.getDefault().post(new BooleanHolder(true));
                                    } catch (Exception ex) {

                                    }
                                }
                            };
                            // The icon and tag change only if unregisterMatch returns true.
                            if (MatchRegistry.unregisterMatch(context, match.matchId, chatCallback)) {
                                holder2.notifyIcon.setImageResource(R.drawable.partie_afmelden_aan_36px);
                                holder2.notifyIcon.setTag("inactive");
                            }
                        } else {
                            Analytics.ChatCallback chatCallback2 = new Analytics.ChatCallback() {
                                @Override
                                public void onResponse(boolean success, int httpStatus, String responseBody) {
                                    try {
                                        if (httpStatus != 200) {
                                            holder2.notifyIcon.setImageResource(R.drawable.partie_afmelden_aan_36px);
                                            Toast.makeText(context, context.getString(R.string.noserverconnection), Toast.LENGTH_LONG).show();
                                            holder2.notifyIcon.setTag("inactive");
                                        }
                                        EventBus.getDefault().post(new BooleanHolder(true));
                                    } catch (Exception ex) {

                                    }
                                }
                            };
                            // The icon and tag change only if registerMatch returns true.
                            if (MatchRegistry.registerMatch(context, match.matchId, chatCallback2)) {
                                holder2.notifyIcon.setImageResource(R.drawable.partie_aanmelden_aan_36px);
                                holder2.notifyIcon.setTag("active");
                            }
                        }
                    }
                });
            }

            // Same initial icon logic as the compact row.
            if (!match.isFinished() && FootballApplication.tokenStored) {
                if (MatchRegistry.isMatchRegistered(this.context, new StringBuilder().append("").append(match.matchId).toString())) {
                    holder.notifyIcon.setImageResource(R.drawable.partie_aanmelden_aan_36px);
                    holder.notifyIcon.setTag("active");
                } else {
                    holder.notifyIcon.setImageResource(R.drawable.partie_afmelden_aan_36px);
                    holder.notifyIcon.setTag("inactive");
                }
            } else {
                holder.notifyIcon.setImageResource(R.drawable.partie_gewoon_grijs_36px);
                holder.notifyIcon.setTag("disabled");
            }

            holder.home.setText(match.homeTeam);
            holder.away.setText(match.awayTeam);
            // Same score-or-time choice as the compact row, but exceptions from formatTime are
            // ignored without logging.
            if (match.isScoreFormatted()) {
                holder.scoreTime.setText(match.getDisplayScore());
            } else {
                try {
                    holder.scoreTime.setText(match.formatTime(match.time, match.date));
                } catch (Exception e) {
                }
            }

            //handle match status indicator
            if (match.isInPlay()) {
                holder.statusIndicator.setVisibility(View.VISIBLE);
                holder.statusIndicator.setText(match.getStatusText(this.context));
            } else if (match.isHalfTime()) {
                holder.statusIndicator.setVisibility(View.VISIBLE);
                holder.statusIndicator.setText(match.getStatusText(this.context));
            } else if (match.isPostponed()) {
                holder.statusIndicator.setVisibility(View.GONE);
                holder.scoreTime.setText(match.getStatusText(this.context));
            } else if (match.isCancelled()) {
                holder.statusIndicator.setVisibility(View.GONE);
                holder.scoreTime.setText(match.getStatusText(context));
            } else if (match.isPenalties()) {
                holder.statusIndicator.setVisibility(View.VISIBLE);
                holder.statusIndicator.setTextColor(Color.parseColor("#356565"));
                holder.statusIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 11);
                holder.statusIndicator.setText("" + "(" + match.getScoreText() + ")");
            } else {
                holder.statusIndicator.setVisibility(View.GONE);
                holder.statusIndicator.setText("");
            }

            if (null != match.aggregate) {
                holder.aggregateInfo.setText(MatchUtil.buildScoreSpan(match, greenTextColor));
                holder.aggregateInfo.setVisibility(View.VISIBLE);
            } else {
                holder.aggregateInfo.setText("");
                holder.aggregateInfo.setVisibility(View.GONE);
            }

            return convertView;
        } else if (viewType == teamInfoViewType) {
            // Team info row. The logo, the form strip, the details and the website all come from
            // the TeamInfo2 at this position.
            TeamInfoHolder holder;
            if (convertView == null) {
                // The layout and ids come from the feature_team R class, not the app R class used
                // by the other branches.
                convertView = this.inflater.inflate(melvibex.soccer_gen.feature_team.R.layout.itemrender_teaminfo, null);
                holder = new TeamInfoHolder();
                holder.coach = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_coach);
                holder.teamImage = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_image);
                holder.founded = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_founded);
                holder.country = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_country);
                holder.city = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_city);
                holder.website = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_website);
                holder.websiteLabel = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_website_label);
                convertView.setTag(holder);
            } else {
                holder = (TeamInfoHolder) convertView.getTag();
            }

            currentTeamInfo = (TeamInfo2) items.get(position);

            // No placeholder is set for the team logo.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .priority(Priority.HIGH);

            // isGsId picks the teams_gs or the teams_sw folder. The plain ".png" image is loaded
            // here rather than the "_small_rnd" image used by fixture rows.
            if (currentTeamInfo.isGsId) {
                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + currentTeamInfo.id + ".png" + "?v=" + FootballActivity.imageVersion)
                        .apply(options)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(holder.teamImage);
            } else {
                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + currentTeamInfo.id + ".png" + "?v=" + FootballActivity.imageVersion)
                        .apply(options)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(holder.teamImage);
            }

            // shape holds one letter per recent result, filling shape_home1 to shape_home5 in
            // order. D, W and L set draw, win and lose. Any other character leaves that indicator
            // as it was but still uses up its slot. For example, "WWDLW" sets win, win, draw,
            // lose, win. A sixth character indexes past ids and throws; the catch logs it after
            // the first five were set.
            String shape = currentTeamInfo.shape;
            if (shape != null) {
                try {
                    char[] charArray = shape.toCharArray();
                    int nrOfCharsParsed = 0;
                    int[] ids = new int[]{melvibex.soccer_gen.feature_team.R.id.shape_home1,
                            melvibex.soccer_gen.feature_team.R.id.shape_home2,
                            melvibex.soccer_gen.feature_team.R.id.shape_home3,
                            melvibex.soccer_gen.feature_team.R.id.shape_home4,
                            melvibex.soccer_gen.feature_team.R.id.shape_home5};
                    for (char character : charArray) {
                        // The indicators are looked up from the row view on every bind because the
                        // holder does not keep them.
                        MatchShapeItem matchShapeItem = (MatchShapeItem) convertView.findViewById(ids[nrOfCharsParsed]);
                        String type = String.valueOf(character);
                        if (type.equals("D")) {
                            matchShapeItem.setType(MatchShapeItem.MatchResult.DRAW);
                        } else if (type.equals("W")) {
                            matchShapeItem.setType(MatchShapeItem.MatchResult.WIN);
                        } else if (type.equals("L")) {
                            matchShapeItem.setType(MatchShapeItem.MatchResult.LOSE);
                        }
                        nrOfCharsParsed++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(logTag, "error shape " + e.getMessage());
                }
            }

            // Each detail is written only when its source field is non-null.
            String founded = currentTeamInfo.founded;
            if (founded != null) {
                holder.founded.setText(founded);
            }

            String detail = currentTeamInfo.coach;
            if (detail != null) {
                holder.coach.setText(detail);
            }

            detail = currentTeamInfo.country;
            if (detail != null) {
                holder.country.setText(detail);
            }

            detail = currentTeamInfo.venueCity;
            if (detail != null) {
                holder.city.setText(detail);
            }

            // Cleans the website before display. NFD normalisation splits accented letters into a
            // base letter plus a combining mark, and the regex then removes every non-ASCII
            // character. For example, "münchen.de" becomes "munchen.de". The cleaned value is
            // written back into the TeamInfo2.
            detail = currentTeamInfo.website;
            if (detail != null) {
                currentTeamInfo.website = Normalizer.normalize(detail, Normalizer.Form.NFD);
                currentTeamInfo.website = currentTeamInfo.website.replaceAll("[^\\x00-\\x7F]", "");
                // The escaped text goes into both the href attribute and the link text, so quotes
                // and angle brackets in the site value cannot break the generated anchor tag.
                String escapedWebsite = TextUtils.htmlEncode(currentTeamInfo.website);

                // API 24 and later use the overload with flags, where 0 is FROM_HTML_MODE_LEGACY.
                // Earlier versions only have the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.website.setText(Html.fromHtml("<a href=" + "\"" + escapedWebsite + "\"" + ">" + escapedWebsite + "</a>", 0));
                } else {
                    holder.website.setText(Html.fromHtml("<a href=" + "\"" + escapedWebsite + "\"" + ">" + escapedWebsite + "</a>"));
                }
            } else {
                // 8 is View.GONE. Without a website, both the label and the value are removed from
                // the layout.
                holder.websiteLabel.setVisibility(8);
                holder.website.setVisibility(8);
            }

            return convertView;
        } else if (viewType == statsViewType) {
            // Season stats row. It copies the fifteen StatsItem fields into the cells with the
            // matching names, one to one.
            StatsHolder statsHolder;
            if (convertView == null) {
                statsHolder = new StatsHolder();
                convertView = this.inflater.inflate(melvibex.soccer_gen.feature_team.R.layout.itemrender_teamstats, null);

                statsHolder.winTotal = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_winTotal);
                statsHolder.winHome = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_winHome);
                statsHolder.winAway = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_winAway);

                statsHolder.drawTotal = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_drawTotal);
                statsHolder.drawHome = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_drawHome);
                statsHolder.drawAway = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_drawAway);

                statsHolder.lostTotal = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_lostTotal);
                statsHolder.lostHome = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_lostHome);
                statsHolder.lostAway = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_lostAway);

                statsHolder.goalsForTotal = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_goalsForTotal);
                statsHolder.goalsForHome = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_goalsForHome);
                statsHolder.goalsForAway = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_goalsForAway);

                statsHolder.goalsAgainstTotal = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_goalsAgainstTotal);
                statsHolder.goalsAgainstHome = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_goalsAgainstHome);
                statsHolder.goalsAgainstAway = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_stats_goalsAgainstAway);

                convertView.setTag(statsHolder);
            } else {
                statsHolder = (StatsHolder) convertView.getTag();
            }

            // The StatsItem values are passed to setText as they are, with no null checks or
            // formatting.
            StatsItem nf = (StatsItem) items.get(position);
            statsHolder.winTotal.setText(nf.winTotal);
            statsHolder.winAway.setText(nf.winAway);
            statsHolder.winHome.setText(nf.winHome);
            statsHolder.drawTotal.setText(nf.drawTotal);
            statsHolder.drawAway.setText(nf.drawAway);
            statsHolder.drawHome.setText(nf.drawHome);
            statsHolder.lostTotal.setText(nf.lostTotal);
            statsHolder.lostAway.setText(nf.lostAway);
            statsHolder.lostHome.setText(nf.lostHome);
            statsHolder.goalsForTotal.setText(nf.goalsForTotal);
            statsHolder.goalsForHome.setText(nf.goalsForHome);
            statsHolder.goalsForAway.setText(nf.goalsForAway);
            statsHolder.goalsAgainstTotal.setText(nf.goalsAgainstTotal);
            statsHolder.goalsAgainstHome.setText(nf.goalsAgainstHome);
            statsHolder.goalsAgainstAway.setText(nf.goalsAgainstAway);

            return convertView;
        } else if (viewType == venueViewType) {
            // Venue row, bound from a TeamEntry.
            VenueHolder venueHolder;
            if (convertView == null) {
                venueHolder = new VenueHolder();
                convertView = this.inflater.inflate(melvibex.soccer_gen.feature_team.R.layout.itemrender_teamvenue, null);
                venueHolder.image = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.venue_image);
                venueHolder.name = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.venue_name);
                venueHolder.type = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_venue_type);
                venueHolder.capacity = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_venue_capacity);

                convertView.setTag(venueHolder);

            } else {
                venueHolder = (VenueHolder) convertView.getTag();
            }

            // TeamEntry fields map to the views like this: code picks the venue image file, label
            // the name, shortName the capacity cell and logoUrl the type cell.
            TeamEntry venueEntry = (TeamEntry) items.get(position);
            // The image is requested only when both code and the image view exist. The holder
            // field can be null if the layout lacks venue_image.
            if (venueEntry.code != null && venueHolder.image != null) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.venueplaceholder)
                        .priority(Priority.HIGH);

                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/venue/" + FootballActivity.imagePreFolder + venueEntry.code + ".png" + "?v=" + FootballActivity.imageVersion)
                        .apply(options)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(venueHolder.image);
            }

            // The capacity and type cells are set only when their source is non-null.
            if (venueEntry.shortName != null) {
                venueHolder.capacity.setText(venueEntry.shortName);
            }

            if (venueEntry.logoUrl != null) {
                venueHolder.type.setText(venueEntry.logoUrl);
            }

            venueHolder.name.setText(venueEntry.label);
            return convertView;
        } else if (viewType == leaguesViewType) {
            // Competition row, bound from a TeamProfile.
            LeaguesHolder leaguesHolder;
            if (convertView == null) {
                leaguesHolder = new LeaguesHolder();
                convertView = this.inflater.inflate(melvibex.soccer_gen.feature_team.R.layout.itemrender_teamleagues, null);

                leaguesHolder.flagImage = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_league_image);
                leaguesHolder.name = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_league_name);
                leaguesHolder.position = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_league_position);
                leaguesHolder.round = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_league_round);
                leaguesHolder.roundContainer = (LinearLayout) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_league_round_container);
                leaguesHolder.positionContainer = (LinearLayout) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.team_league_position_container);

                convertView.setTag(leaguesHolder);
            } else {
                leaguesHolder = (LeaguesHolder) convertView.getTag();
            }

            TeamProfile leaguesEntry = (TeamProfile) items.get(position);

            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.noflag)
                    .priority(Priority.HIGH);

            // The flag file name is the competition name in lower case with spaces turned into
            // hyphens. For example, "South America" becomes "south-america.png". The noflag image
            // shows while loading.
            Glide.with(context)
                    .load(FootballActivity.imageHost + "/footapi/images/flags/" + leaguesEntry.name.toLowerCase().replace(" ", "-") + ".png" + "?v=" + FootballActivity.imageVersion)
                    .apply(options)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(leaguesHolder.flagImage);

            // shortName is the visible title, while name is used only to build the flag file name.
            leaguesHolder.name.setText(leaguesEntry.shortName);

            // INVISIBLE keeps the container's space, so rows without a round or a position keep
            // the same column layout as rows that have them.
            if (leaguesEntry.round != null) {
                leaguesHolder.round.setText(leaguesEntry.round);
                leaguesHolder.roundContainer.setVisibility(View.VISIBLE);
            } else {
                leaguesHolder.roundContainer.setVisibility(View.INVISIBLE);
            }

            if (leaguesEntry.position != null) {
                leaguesHolder.position.setText(leaguesEntry.position);
                leaguesHolder.positionContainer.setVisibility(View.VISIBLE);
            } else {
                leaguesHolder.positionContainer.setVisibility(View.INVISIBLE);
            }

            return convertView;
        } else if (viewType == scoringMinutesViewType) {
            // Goal-timing row, drawn as a six-point line chart.
            ScoringMinutesHolder scoringHolder;
            if (convertView == null) {
                convertView = this.inflater.inflate(melvibex.soccer_gen.feature_team.R.layout.itemrender_teamscoringminutes, null);
                scoringHolder = new ScoringMinutesHolder();
                scoringHolder.chart = (LineChart) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.chart);

                convertView.setTag(scoringHolder);
            } else {
                scoringHolder = (ScoringMinutesHolder) convertView.getTag();
            }

            // Configures the chart on every bind: no description, borders, touch input, y axes or
            // legend, and x labels in the theme colour at the derived dp size. Any exception is
            // logged, and the method then falls through to the final return without chart data.
            try {
                GoalTimingStats scoringMinute = (GoalTimingStats) items.get(position);
                LineChart chart = scoringHolder.chart;
                chart.getDescription().setEnabled(false);
                chart.setDrawBorders(false);
                chart.setTouchEnabled(false);
                chart.getXAxis().setAvoidFirstLastClipping(true);
                chart.getAxisLeft().setEnabled(false);
                chart.getAxisRight().setEnabled(false);
                chart.getLegend().setEnabled(false);
                chart.getXAxis().setTextColor(normalTextColor);
                chart.getXAxis().setTextSize(xAxisTextSize);

                // Because chartAnimated is shared by the whole adapter, only the first bind
                // animates, for 500 ms along the y axis. Later binds and recycled charts draw at
                // once.
                if (!this.chartAnimated) {
                    chart.animateY(500);
                    this.chartAnimated = true;
                }

                // Six points at x = 0 to 5, one per time interval. In right-to-left locales the
                // order is reversed, so interval 1 sits at x = 5 on the right. BarEntry is used
                // here as a plain Entry inside a line data set.
                ArrayList<Entry> yVals = new ArrayList<>();
                if (FootballApplication.isDefaultLocaleRtl()) {
                    yVals.add(new BarEntry(0.0f, scoringMinute.intervalGoals6));
                    yVals.add(new BarEntry(1.0f, scoringMinute.intervalGoals5));
                    yVals.add(new BarEntry(2.0f, scoringMinute.intervalGoals4));
                    yVals.add(new BarEntry(3.0f, scoringMinute.intervalGoals3));
                    yVals.add(new BarEntry(4.0f, scoringMinute.intervalGoals2));
                    yVals.add(new BarEntry(5.0f, scoringMinute.intervalGoals1));
                } else {
                    yVals.add(new BarEntry(0.0f, scoringMinute.intervalGoals1));
                    yVals.add(new BarEntry(1.0f, scoringMinute.intervalGoals2));
                    yVals.add(new BarEntry(2.0f, scoringMinute.intervalGoals3));
                    yVals.add(new BarEntry(3.0f, scoringMinute.intervalGoals4));
                    yVals.add(new BarEntry(4.0f, scoringMinute.intervalGoals5));
                    yVals.add(new BarEntry(5.0f, scoringMinute.intervalGoals6));
                }

                LineDataSet dataSet = new LineDataSet(yVals, "");
                // This overload resolves the colour resource id against the context.
                dataSet.setColors(new int[]{R.color.vote_chart_bar_user}, this.context);

                // Point labels are floored to whole numbers: 2.0 shows "2" and 2.7 also shows "2".
                dataSet.setValueFormatter(new DefaultValueFormatter(0) {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return String.valueOf((int) Math.floor(value));
                    }
                });

                // The labels follow the same order as the values, so each label sits under its own
                // point. Reversing one list without the other would put labels under the wrong
                // intervals.
                final ArrayList<String> xVals = new ArrayList<>();
                if (FootballApplication.isDefaultLocaleRtl()) {
                    xVals.add(scoringMinute.intervalLabel6);
                    xVals.add(scoringMinute.intervalLabel5);
                    xVals.add(scoringMinute.intervalLabel4);
                    xVals.add(scoringMinute.intervalLabel3);
                    xVals.add(scoringMinute.intervalLabel2);
                    xVals.add(scoringMinute.intervalLabel1);
                } else {
                    xVals.add(scoringMinute.intervalLabel1);
                    xVals.add(scoringMinute.intervalLabel2);
                    xVals.add(scoringMinute.intervalLabel3);
                    xVals.add(scoringMinute.intervalLabel4);
                    xVals.add(scoringMinute.intervalLabel5);
                    xVals.add(scoringMinute.intervalLabel6);
                }

                // Maps an x value to its label by truncating the value to a list index. A value
                // outside 0 to 5 throws inside the try, which logs the error and returns an empty
                // label.
                IAxisValueFormatter formatter = new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        try {
                            return (String) xVals.get((int) value);
                        } catch (Exception e) {
                            Log.e(logTag, "error get formatted value " + e.getMessage());
                            return "";
                        }
                    }
                };

                AxisBase xAxis = chart.getXAxis();
                // A granularity of 1 keeps the axis at whole steps, so every label index is an
                // integer that hits one entry of xVals.
                xAxis.setGranularity(1.0f);
                xAxis.setValueFormatter(formatter);

                // The value text colour and size are set after setData but before invalidate, so
                // the redraw uses them.
                chart.setData(new LineData(dataSet));
                dataSet.setValueTextColor(this.normalTextColor);
                dataSet.setValueTextSize(this.xAxisTextSize);
                chart.invalidate();
                return convertView;
            } catch (Exception ex) {
                Log.e(logTag, "exeption " + ex.getMessage());
            }

        }
        // Reached for view types without a branch, and after the chart branch has caught an
        // exception.
        return convertView;
    }
}
