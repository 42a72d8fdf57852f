/*
 * Feeds a sticky-header list of football fixtures grouped by league, along with a fast-scroll
 * section index. The constructor scans the fixture list once to record where each league run
 * begins and a country name for each run. The section methods read only those two arrays, so
 * changes made to the list after construction do not reach the index. getView binds one fixture
 * row: team badges loaded through Glide, score, a status label, aggregate score, red cards and a
 * notify toggle that registers or unregisters the match with MatchRegistry. getHeaderView and
 * getHeaderId draw the league headers and decide which rows share one.
 */
package app.adapters;

import app.fixtures.Fixture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AdManager;
import app.util.Analytics;
import app.util.BooleanHolder;
import app.util.MatchRegistry;
import app.util.MatchUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FixtureCountryAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private final Context context;
    /**
     * Kept by reference from the constructor; every position passed to the adapter indexes into
     * it.
     */
    private ArrayList<Fixture> fixtures;
    private LayoutInflater inflater;
    private LayoutInflater headerInflater;
    /**
     * Ascending row positions where a league run begins. For a non-empty list the first entry is
     * 0; an empty list gives an empty array.
     */
    private int[] sectionStarts;
    /**
     * Parallel to sectionStarts: entry i names the country of the run that starts at
     * sectionStarts[i].
     */
    private String[] sectionNames;


    /**
     * Resolved from theme attributes in the constructor; both colors stay 0 if resolving throws.
     */
    private int normalTextColor;
    private int tertiaryTextColor;


    private static String TAG = "FixtureCountryAdapter";

    RequestOptions teamRequestOptions;
    RequestOptions flagRequestOptions;

    /**
     * Used only to turn a fixture's fileGroup into a country name for the section index.
     */
    private AdManager nameFormatter;
    /**
     * Set to the row being bound at the start of each getView; the rest of that call reads fixture
     * fields through it as well as through the local fixture.
     */
    Fixture currentFixture;

    public FixtureCountryAdapter(Context context, ArrayList<Fixture> fixtures) {
        // Built before the null check, so the Glide options exist even when the constructor
        // returns early.
        teamRequestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.placeholder_team_small).priority(Priority.HIGH);
        flagRequestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.noflag).priority(Priority.HIGH);
        this.context = context;
        // With a null context the constructor stops here, leaving the list, inflaters and section
        // arrays unset.
        if (context == null) {
            return;
        }
        nameFormatter = new AdManager();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fixtures = fixtures;
        headerInflater = LayoutInflater.from(context);
        // The order matters: buildSectionNames indexes the list through sectionStarts, so the
        // starts must be computed first.
        sectionStarts = buildSectionStarts();
        sectionNames = buildSectionNames();
        try {
            TypedValue value = new TypedValue();
            Resources.Theme theme = context.getTheme();
            // The same TypedValue is reused for both attributes, so each color is read right after
            // its own resolve call.
            theme.resolveAttribute(R.attr.normalTextGreen, value, true);
            normalTextColor = value.data;
            theme.resolveAttribute(R.attr.textColorTertiary, value, true);
            tertiaryTextColor = value.data;
        } catch (Exception e) {}
    }

    // a new section starts wherever the league changes
    private int[] buildSectionStarts() {
        // Only adjacent equality is checked. The leagueHash sequence 7, 7, 9, 9, 7 gives starts
        // [0, 2, 4], so a league that reappears later opens a second section.
        ArrayList<Integer> starts = new ArrayList<Integer>();
        long lastLeagueId = -1L;
        for (int i = 0; i < fixtures.size(); i++) {
            Fixture fixture = fixtures.get(i);
            // The -1 sentinel makes row 0 always a start. A row whose leagueHash is itself -1 also
            // always starts a new section, because the sentinel check is true again after it.
            if (lastLeagueId == -1L || fixture.leagueHash != lastLeagueId) {
                starts.add(i);
            }
            lastLeagueId = fixture.leagueHash;
        }
        int[] result = new int[starts.size()];
        for (int i = 0; i < starts.size(); i++) {
            result[i] = starts.get(i);
        }
        return result;
    }

    private String[] buildSectionNames() {
        String[] names = new String[sectionStarts.length];
        for (int i = 0; i < sectionStarts.length; i++) {
            // Each section takes the fileGroup of its first row, so later rows in the same run do
            // not affect the name.
            String country = fixtures.get(sectionStarts[i]).fileGroup;
            names[i] = nameFormatter.getCountryName(country);
        }
        return names;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Recycled header views carry their holder in the view tag, so child lookups happen only
        // once per inflated header.
        HeaderViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            view = headerInflater.inflate(R.layout.header_country_league_title, parent, false);
            holder.flag = (ImageView) view.findViewById(R.id.league_list_flag);
            holder.notify = view.findViewById(R.id.notify);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.league = (TextView) view.findViewById(R.id.league);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
            view = convertView;
        }
        Fixture fixture = null;
        try {
            // An out-of-range position is swallowed here and leads to a blank, untagged View being
            // returned below.
            fixture = fixtures.get(position);
        } catch (Exception e) {}
        if (fixture == null) {
            return new View(context);
        }
        // When fileGroup is null the view is returned unchanged, so a recycled header keeps the
        // previous header's flag and texts.
        if (fixture.fileGroup != null) {
            // The flag file name is fileGroup with spaces turned into hyphens and lower-cased; for
            // example, "South Korea" becomes "south-korea.png". It is followed by the image
            // version as a query value.
            Glide.with(context)
                    .load(FootballActivity.imageHost + "/footapi/images/flags/"
                    + fixture.fileGroup.replace(" ", "-").toLowerCase() + ".png?v="
                    + FootballActivity.imageVersion).apply(flagRequestOptions).transition(new DrawableTransitionOptions().crossFade()).into(holder.flag);
            // Both branches set the same title. They differ only in the league text: right-to-left
            // locales get no dash and two trailing spaces, while the others get a leading " - ".
            if (FootballApplication.isDefaultLocaleRtl()) {
                holder.title.setText(fixture.countryName);
                holder.league.setText(" " + fixture.leagueName + "  ");
            } else {
                holder.title.setText(fixture.countryName);
                holder.league.setText(" - " + fixture.leagueName);
            }
            // The header's notify view is hidden only for a sortIndex of -1.
            if (fixture.sortIndex == -1) {
                holder.notify.setVisibility(View.GONE);
            } else {
                holder.notify.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    // the header id is the league hash, shifted by one for favorite-team fixtures
    @Override
    public long getHeaderId(int position) {
        // When the next fixture continues the group (not a favorite team or league, same league),
        // the plain leagueHash is used. Otherwise a favorite-team fixture gets leagueHash + 1. For
        // example, league 40 with a favorite team gives 40 if the next row continues and 41 if the
        // next row starts a group. The last row uses the shift alone. Any exception, such as a
        // null leagueKey, gives header id 0.
        try {
            int size = fixtures.size();
            int next = position + 1;
            if (size > next && fixtures.get(next) != null) {
                Fixture fixture = fixtures.get(position);
                Fixture nextFixture = fixtures.get(next);
                if (!nextFixture.favorite && !nextFixture.favoriteLeague && nextFixture.leagueKey.equals(fixture.leagueKey)) {
                    return fixture.leagueHash;
                }
                return fixture.leagueHash + (fixture.favorite ? 1 : 0);
            }
            return fixtures.get(position).leagueHash + (fixtures.get(position).favorite ? 1 : 0);
        } catch (Exception e) {
            Log.e("fixture country adapter", "error get header id " + e.getMessage());
            return 0L;
        }
    }

    @Override
    public int getCount() {
        return fixtures.size();
    }

    @Override
    public Object getItem(int position) {
        return fixtures.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id identifies a slot rather than a fixture once
        // the list changes.
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped. With starts [0, 2, 4], section 7 maps to position 4
        // and section -3 maps to position 0.
        if (section >= sectionStarts.length) {
            section = sectionStarts.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        // On an empty array the clamp produces -1, the index throws, and position 0 is returned.
        try {
            return sectionStarts[section];
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // A linear scan for the first start beyond the position. With starts [0, 2, 4], position 3
        // stops at i = 2 and returns section 1. Position 5 never stops and gets the last section,
        // 2. An empty array or a negative position returns -1.
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                return i - 1;
            }
        }
        return sectionStarts.length - 1;
    }

    @Override
    public Object[] getSections() {
        // Returns the array field itself, in the same order as sectionStarts.
        return sectionNames;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same holder pattern as the headers: a row's child views are looked up once, when it is
        // first inflated.
        ItemViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ItemViewHolder();
            view = this.inflater.inflate(R.layout.itemrender_league_fixtures_detail, parent, false);
            holder.scoreTime = (TextView) view.findViewById(R.id.scoretime);
            holder.aggregateInfo = (TextView) view.findViewById(R.id.aggregate_info);
            holder.away = (TextView) view.findViewById(R.id.away);
            holder.home = (TextView) view.findViewById(R.id.home);
            holder.awayImage = (ImageView) view.findViewById(R.id.away_image);
            holder.homeImage = (ImageView) view.findViewById(R.id.home_image);
            holder.status = (TextView) view.findViewById(R.id.statusgreen2);
            holder.notify = view.findViewById(R.id.notify);
            holder.notifyIcon = (ImageView) view.findViewById(R.id.notifyicon);
            holder.homeRedCard = (ImageView) view.findViewById(R.id.home_red_card);
            holder.awayRedCard = (ImageView) view.findViewById(R.id.away_red_card);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
            view = convertView;
        }
        final Fixture fixture;
        // An out-of-range position returns null instead of a row view.
        try {
            fixture = fixtures.get(position);
            currentFixture = fixture;
        } catch (Exception e) {
            return null;
        }
        // Badge source is chosen by id set: the gs ids first, then the plain team ids, with the
        // literal text "null" treated as absent. Only the home id is tested in each case; the
        // visitor id is used as it is. When neither home id is usable, no load is started, so a
        // recycled row keeps its earlier badges.
        if (!TextUtils.isEmpty(fixture.gsLocalTeamId) && !"null".equals(currentFixture.gsLocalTeamId)) {
            Glide.with(this.context)
                    .load(FootballActivity.imageHost + "/footapi/images/teams_gs/"
                    + FootballActivity.imagePreFolder + currentFixture.gsLocalTeamId + "_small_rnd.png?v="
                    + FootballActivity.imageVersion).apply(teamRequestOptions).transition(new DrawableTransitionOptions().crossFade()).into(holder.homeImage);
            Glide.with(this.context)
                    .load(FootballActivity.imageHost + "/footapi/images/teams_gs/"
                    + FootballActivity.imagePreFolder + currentFixture.gsVisitorTeamId + "_small_rnd.png?v="
                    + FootballActivity.imageVersion).apply(teamRequestOptions).transition(new DrawableTransitionOptions().crossFade()).into(holder.awayImage);
        } else if (!TextUtils.isEmpty(currentFixture.localTeamId) && !"null".equals(currentFixture.localTeamId)) {
            Glide.with(this.context)
                    .load(FootballActivity.imageHost + "/footapi/images/teams_sw/"
                    + FootballActivity.imagePreFolder + currentFixture.localTeamId + "_small_rnd.png?v="
                    + FootballActivity.imageVersion).apply(teamRequestOptions).transition(new DrawableTransitionOptions().crossFade()).into(holder.homeImage);
            Glide.with(this.context)
                    .load(FootballActivity.imageHost + "/footapi/images/teams_sw/"
                    + FootballActivity.imagePreFolder + currentFixture.visitorTeamId + "_small_rnd.png?v="
                    + FootballActivity.imageVersion).apply(teamRequestOptions).transition(new DrawableTransitionOptions().crossFade()).into(holder.awayImage);
        }
        // The listener is replaced on every bind. Because fixture is final, the click always acts
        // on the row bound last.
        View notifyView = holder.notify;
        if (notifyView != null) {
            final ItemViewHolder clickHolder = holder;
            notifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on finished matches do nothing; the bind code below also greys their
                    // icon.
                    if (MatchUtil.isFinished(fixture)) {
                        return;
                    }
                    // Without a stored token the user gets a toast and no request is sent.
                    if (!FootballApplication.tokenStored) {
                        Toast.makeText(context, context.getResources().getString(R.string.error_no_gcm),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The "toggling" tag marks a pending request and blocks repeated taps. The
                    // bind code below always sets a tag before a click can arrive.
                    if (clickHolder.notifyIcon.getTag().equals("toggling")) {
                        Log.e(TAG, "don't click too fast");
                        return;
                    }
                    // The current registration state decides the direction of the toggle: a
                    // registered match is unsubscribed, any other match is subscribed.
                    if (MatchRegistry.isMatchRegistered(context, fixture.id)) {
                        Analytics.ChatCallback unsubscribeCallback = new Analytics.ChatCallback() {
                            @Override
                            public void onResponse(boolean success, int statusCode, String response) {
                                try {
                                    // A non-200 response restores the registered icon and the
                                    // "active" tag, since the unsubscribe failed. On success only
                                    // the tag changes, because the icon was already switched
                                    // before the request.
                                    if (statusCode != 200) {
                                        clickHolder.notifyIcon.setImageResource(R.drawable.partie_aanmelden_aan_36px);
                                        Toast.makeText(context,
                                                context.getString(R.string.noserverconnection), Toast.LENGTH_LONG).show();
                                        clickHolder.notifyIcon.setTag("active");
                                    } else {
                                        clickHolder.notifyIcon.setTag("inactive");
                                    }
                                    // Sent after every response, success or failure, and the icon
                                    // is enabled again in both cases.
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new BooleanHolder(true));
                                    clickHolder.notifyIcon.setEnabled(true);
                                } catch (Exception e) {}
                            }
                        };
                        // The icon is switched and disabled only when unregisterMatch returns
                        // true; otherwise the tap leaves the row untouched.
                        if (MatchRegistry.unregisterMatch(context, fixture.id, unsubscribeCallback)) {
                            clickHolder.notifyIcon.setImageResource(R.drawable.partie_afmelden_aan_36px);
                            clickHolder.notifyIcon.setTag("toggling");
                            clickHolder.notifyIcon.setEnabled(false);
                        }
                    } else {
                        Analytics.ChatCallback subscribeCallback = new Analytics.ChatCallback() {
                            @Override
                            public void onResponse(boolean success, int statusCode, String response) {
                                try {
                                    // Mirrors the unsubscribe case: a failed subscribe reverts the
                                    // icon to the unregistered image and the "inactive" tag.
                                    if (statusCode != 200) {
                                        clickHolder.notifyIcon.setImageResource(R.drawable.partie_afmelden_aan_36px);
                                        Toast.makeText(context,
                                                context.getString(R.string.noserverconnection), Toast.LENGTH_LONG).show();
                                        clickHolder.notifyIcon.setTag("inactive");
                                    } else {
                                        clickHolder.notifyIcon.setTag("active");
                                    }
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new BooleanHolder(true));
                                    clickHolder.notifyIcon.setEnabled(true);
                                } catch (Exception e) {}
                            }
                        };
                        // As with unsubscribing, the optimistic icon change and disabling happen
                        // only when registerMatch returns true.
                        if (MatchRegistry.registerMatch(context, fixture.id, subscribeCallback)) {
                            clickHolder.notifyIcon.setEnabled(false);
                            clickHolder.notifyIcon.setImageResource(R.drawable.partie_aanmelden_aan_36px);
                            clickHolder.notifyIcon.setTag("toggling");
                        }
                    }
                }
            });
        }
        // A finished match takes priority, so it shows the grey icon even when it is registered.
        if (MatchUtil.isFinished(fixture)) {
            holder.notifyIcon.setImageResource(R.drawable.partie_gewoon_grijs_36px);
            holder.notifyIcon.setTag("disabled");
        } else if (MatchRegistry.isMatchRegistered(this.context, "" + currentFixture.id)) {
            holder.notifyIcon.setImageResource(R.drawable.partie_aanmelden_aan_36px);
            holder.notifyIcon.setTag("active");
        } else {
            holder.notifyIcon.setImageResource(R.drawable.partie_afmelden_aan_36px);
            holder.notifyIcon.setTag("inactive");
        }
        holder.home.setText(currentFixture.localTeam);
        holder.scoreTime.setText(MatchUtil.formatScoreText(fixture));
        holder.away.setText(currentFixture.visitorTeam);
        // The color and size are reset on every bind because a recycled row may still carry
        // another status's color or a smaller size.
        holder.status.setTextColor(this.normalTextColor);
        holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        // The first matching state in this chain wins, so the order of the checks decides the
        // label for a fixture that matches several states. Pending and penalty rows show
        // formatTeams in parentheses; most other states use getStatusText or a short string
        // resource.
        if (MatchUtil.isPending(fixture)) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
            holder.status.setText("(" + MatchUtil.formatTeams(fixture) + ")");
        } else if (MatchUtil.isLive(fixture)) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(MatchUtil.getStatusText(fixture, this.context));
        } else if (MatchUtil.isHalfTime(fixture)) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(MatchUtil.getStatusText(fixture, this.context));
        } else if (MatchUtil.isPostponed(fixture)) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setTextColor(Color.parseColor("#F58282"));
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            holder.status.setText(this.context.getResources().getString(R.string.postponed_short));
        } else if (MatchUtil.isInterrupted(fixture)) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setTextColor(Color.parseColor("#F5D682"));
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            holder.status.setText(this.context.getResources().getString(R.string.interrupted_short));
        } else if (MatchUtil.isSuspended(fixture)) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setTextColor(Color.parseColor("#F5D682"));
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            holder.status.setText(MatchUtil.getStatusText(fixture, this.context));
        } else if (MatchUtil.isCancelled(fixture)) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setTextColor(Color.parseColor("#F5D682"));
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            holder.status.setText(MatchUtil.getStatusText(fixture, this.context));
        } else if (MatchUtil.isAbandoned(fixture)) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setTextColor(Color.parseColor("#F5D682"));
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
            holder.status.setText(MatchUtil.getStatusText(fixture, this.context));
        } else if (MatchUtil.isPenalties(fixture)) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setTextColor(this.tertiaryTextColor);
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
            holder.status.setText("(" + MatchUtil.formatTeams(fixture) + ")");
        } else {
            // For any other state the label is hidden and cleared, so no old text remains in a
            // recycled row.
            holder.status.setVisibility(View.GONE);
            holder.status.setText("");
        }
        // The aggregate line appears only when aggregateScore is set.
        if (fixture.aggregateScore != null) {
            holder.aggregateInfo.setText(MatchUtil.buildScoreSpanSwapped(fixture, this.normalTextColor));
            holder.aggregateInfo.setVisibility(View.VISIBLE);
        } else {
            holder.aggregateInfo.setText("");
            holder.aggregateInfo.setVisibility(View.GONE);
        }
        if (fixture.localTeamRedCards) {
            holder.homeRedCard.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the card's space, so team names stay in place
            // whether or not a card shows.
            holder.homeRedCard.setVisibility(View.INVISIBLE);
        }
        if (fixture.visitorTeamRedCards) {
            holder.awayRedCard.setVisibility(View.VISIBLE);
        } else {
            holder.awayRedCard.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Caches one row's child views; it is stored as the row view's tag in getView.
     */
    private static class ItemViewHolder {
        public TextView scoreTime;
        public TextView aggregateInfo;
        public TextView away;
        public TextView home;
        public TextView status;
        public ImageView homeImage;
        public ImageView awayImage;
        public View notify;
        public View homeRedCard;
        public View awayRedCard;
        public ImageView notifyIcon;
    }

    /**
     * The header counterpart of ItemViewHolder, stored as the header view's tag. As a non-static
     * inner class, each instance also refers to its adapter.
     */
    class HeaderViewHolder {
        ImageView flag;
        View notify;
        TextView title;
        TextView league;
    }

}
