/*
 * Shows one football match in a tabbed pager under a header of team logos, names, score and
 * status, placed in the activity's toolbar extra area. onResume first paints the header from the
 * fragment arguments, then requestMatchData either replays the cached JSON or fetches it, with a
 * 5000 ms throttle; the loader calls back onLoaded. onLoaded parses a MatchInfo, builds the tab
 * list, fills the header, publishes a share summary to the activity, and notifies child tabs
 * through two 50 ms posts. While the match is live, scheduleAutoRefresh keeps queuing forced
 * reloads. onPause and onDestroy stop that timer and hand the tab titles and match id to the
 * activity, so the next view of the same match can reuse them.
 */
package app.match2;

import app.fixtures.MatchInfo;
import app.fixtures.MatchSummary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.BaseViewPagerAdapter;
import app.football.fragments.IndexableViewPagerFragment;
import app.loader.JsonLoader;
import app.util.ApiUrls;
import app.util.IntFlagBox;
import callbacks.PermissionHandler;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.view.MelvibexCoordinator;

import session.SessionManager;
import callbacks.MatchFragmentListener;
import callbacks.FragmentCallback;
import callbacks.ListenerHost;
import callbacks.LoadError;
import callbacks.Refreshable;
import callbacks.ResponseListener;

import app.match.MatchAltBehavior;
import app.match.MatchDefaultBehavior;

import melvibex.soccer_gen.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MatchInfoFragment extends IndexableViewPagerFragment implements FragmentCallback, Refreshable, ResponseListener {

    /**
     * Log tag for most error messages in this class; the status-painting block in onLoaded logs
     * under a different tag.
     */
    private String tag7 = "ViewPagerMatchFragment";
    protected int tabIndex = 0;
    /**
     * Tab labels in left-to-right order. onViewCreated seeds them from the activity when the match
     * id matches, onLoaded rebuilds them, and onPause and onDestroy hand them back to the
     * activity. The RTL reversal is applied to a copy, so this field keeps the unreversed order.
     */
    private String[] tabTitles;
    /**
     * Match parsed by the last onLoaded. The auto-refresh code reads its status to decide whether
     * polling continues.
     */
    private MatchInfo match;
    /**
     * Wall-clock milliseconds of the last network request made by requestMatchData. The value -1
     * means none, which disables the throttle.
     */
    private long lastLoadTime = -1;
    /**
     * Guards one-time work on the first load: the RTL page selection and the header fade-in. A
     * throttled request also clears it.
     */
    private boolean firstLoad = true;
    private ShareActionProvider shareProvider;
    /**
     * Set only at the end of the second delayed post in onLoaded and cleared in onPause. While it
     * is false, refresh does nothing.
     */
    private boolean dataLoaded = false;
    /**
     * Makes requestMatchData skip the cache and go to the network. It also stops onLoaded from
     * rebuilding the options menu, and onLoaded clears it once parsing succeeds.
     */
    private boolean forceRefresh = false;
    /**
     * True while a forced reload is in flight. A null response then returns quietly instead of
     * showing the error screen, so the last good data stays visible.
     */
    private boolean awaitingReload = false;
    /**
     * Last non-null response, replayed by non-forced requests. It is cleared on resume, on
     * refresh, on each auto-refresh tick and on destroy.
     */
    private JSONObject cachedMatchJson;
    /**
     * Set by fillHeaderFromArguments once the header has been painted from the arguments. onLoaded
     * then skips the logo load and the fade-in.
     */
    private boolean headerShown = false;
    /**
     * Match id whose header layout was last inflated into the toolbar area. onCreateView inflates
     * again only when the id differs or the area is empty.
     */
    private String lastMatchId = "";
    /**
     * Resolved from a theme attribute in onViewCreated and used for live status text. If resolving
     * it throws, it stays 0.
     */
    private int liveTextColor;
    /**
     * Ensures the logos are requested from the network at most once per fragment instance.
     */
    private boolean imagesLoaded = false;
    /**
     * Recomputed from preferences in onCreateView. It selects between the collapsing-header and
     * fixed compact-header code paths in onCreateView, onPause, onResume and onLoaded.
     */
    public boolean collapsingHeaderEnabled = true;
    /**
     * Handler and runnable of the single pending auto-refresh tick. Both are null when no tick is
     * queued.
     */
    private Handler handler;
    private Runnable refreshRunnable;

    /**
     * Runs an endless fade on the status view: alpha goes from 0 to 1 over 500 ms, reverses, and
     * starts after a 20 ms offset. The blinking flag turns repeat calls on each live reload into
     * no-ops, so the animation is not restarted mid-cycle.
     */
    private void startBlink(View title_status) {
        if (blinking) {
            return;
        }
        blinking = true;
        blinkAnimation.reset();
        blinkAnimation.setDuration(500);
        blinkAnimation.setStartOffset(20);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        title_status.startAnimation(blinkAnimation);
    }

    /**
     * Cancels any queued tick first, so at most one is ever pending.
     */
    private void scheduleAutoRefresh() {
        cancelAutoRefresh();
        // Stops here for a known match that is not live. With match still null, a tick is queued
        // anyway, but it does nothing when it fires.
        if (match != null && !match.isPenalties() && !match.isInPlay() && !match.isHalfTime()) return;
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Live status is checked again when the tick fires, because the match may have
                // ended since it was queued. Clearing the cache and setting forceRefresh sends
                // requestMatchData to the network. That call runs scheduleAutoRefresh again, which
                // queues the next tick and forms the polling loop.
                if (match != null && (match.isPenalties() || match.isInPlay() || match.isHalfTime())) {
                    cachedMatchJson = null;
                    forceRefresh = true;
                    requestMatchData();
                }
            }
        };
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The delay is in milliseconds, with a default of 20000, so one tick every 20 s. A stored
        // value below 5000 would make each tick fall inside the requestMatchData throttle and
        // fetch nothing, while still re-arming the timer.
        int delay = settings.getInt("auto_refresh_match", 20000);
        handler.postDelayed(refreshRunnable, delay);
    }

    @Override
    public BaseViewPagerAdapter createPagerAdapter() {
        // The adapter builds each tab fragment by matching its title; see getItem.
        return new MatchPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void setupMenu(Menu menu) {
        // Attaches a share provider to the share menu item and fills a plain-text send intent from
        // the activity's shareMatch, which onLoaded writes.
        MenuItem item = menu.findItem(R.id.share);

        // When this static activity flag is set, the item is hidden, but the provider is still
        // attached and the intent still built.
        if (FootballActivity.isAmazon) {
            item.setVisible(false);
        }

        shareProvider = new ShareActionProvider(getActivity());
        MenuItemCompat.setActionProvider(item, shareProvider);
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");

        MatchSummary shareMatch = ((FootballActivity) getActivity()).shareMatch;
        // Before the first onLoaded there is no summary, so the provider is left with no intent.
        if (shareMatch == null) {
            Log.e(tag7, "no share match for sharing");
            return;
        }

        // The summary fields are reused by onLoaded: league holds the home team, season the away
        // team, and round the score. A finished match therefore gives the final-time string, a
        // newline, then home team, away team and score separated by spaces.
        if (shareMatch.info.isFinished()) {
            shareIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.finaltime) + "\n" + shareMatch.league + " " + shareMatch.round + " " + shareMatch.season);
        } else if (shareMatch.info.isInPlay() || shareMatch.info.isHalfTime()) {
            shareIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.nowlive) + "\n" + shareMatch.league + " " + shareMatch.round + " " + shareMatch.season);
        } else {
            // For a match that has not started, the subject is built from date and time. A
            // formatting exception is swallowed, leaving the intent with no subject.
            try {
                shareIntent.putExtra("android.intent.extra.SUBJECT", shareMatch.league + " - " + shareMatch.season + " \n\r " + shareMatch.info.formatShortDate(shareMatch.info.date, shareMatch.info.time) + " " + shareMatch.info.formatTime(shareMatch.info.time, shareMatch.info.date));
            } catch (Exception ex) {

            }
        }
        // The text extra is a fixed web address followed by the match id.
        shareIntent.putExtra("android.intent.extra.TEXT", "https://scoreboard.example/match/" + shareMatch.id);
        shareProvider.setShareIntent(shareIntent);
    }

    @Override
    public void onPageChanged(int position) {
        super.onPageChanged(position);
    }

    @Override
    public void setRetryAction(LoadError error) {
        super.setRetryAction(error);
    }

    @Override
    public void onLoaded(JSONObject jsObj) {
        // The loader can answer after the view is gone. Without this guard, the findViewById calls
        // below would act on a missing layout.
        if (getView() == null) {
            return;
        }

        // A forced reload that failed is dropped, so the screen keeps the previous match data.
        if (jsObj == null && awaitingReload) {
            awaitingReload = false;
            return;
        }

        // A null response from a normal request shows the error screen through loadError.
        if (jsObj == null) {
            loadError();
            return;
        }
        awaitingReload = false;

        // A fresh MatchInfo is built on every load. This local final copy, not the field, is what
        // the delayed runnables hand to the child tabs, so each notification carries the match
        // from its own load.
        final MatchInfo match = new MatchInfo();
        this.match = match;
        this.match.flagA = true;
        this.match.parseJson(jsObj);
        this.cachedMatchJson = jsObj;

        // Stored in the arguments so that fillHeaderFromArguments can repaint the score and status
        // on the next resume, before any fetch returns.
        getArguments().putString("fullstatus", match.getStatusText(getContext()));
        getArguments().putString("shortstatus", match.getShortStatusText(getContext()));
        getArguments().putString("scoretime", match.getDisplayScore());

        boolean showLineups = false;
        try {
            // With a frequency chance p, a draw from Math.random() in [0,1) that is at least p
            // skips the ad. For example, p = 0.3 keeps it for draws below 0.3, about 30% of loads.
            // Without the key the ad values are always copied, and the size and position are
            // copied only when present. Any parsing exception is logged and ignored.
            if (jsObj.has("inline_ad")) {

                predefinedInlineAd:
                {
                    if (jsObj.has("inline_ad_frequency_chance")) {
                        match.defaultWeight = jsObj.getDouble("inline_ad_frequency_chance");
                        double random = Math.random();
                        if (random >= match.defaultWeight) {
                            // ad skipped by its frequency chance
                            break predefinedInlineAd;
                        }
                    }

                    // inline ad item
                    match.unusedFlag = true;
                    if (jsObj.has("inline_ad_height_ratio")) {
                        match.homeWeight = jsObj.getDouble("inline_ad_height_ratio");
                    }
                    if (jsObj.has("inline_ad_width_ratio")) {
                        match.awayWeight = jsObj.getDouble("inline_ad_width_ratio");
                    }
                    if (jsObj.has("inline_ad_position")) {
                        match.maxSegments = jsObj.getInt("inline_ad_position");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(tag7, "error determining inline ads " + e.getMessage());
            //ignore
        }
        // check whether lineups are available
        if (match.commentaries != null) {
            try {
                if (match.commentaries.has("teams")) {
                    JSONObject teams = match.commentaries.getJSONObject("teams");
                    if (teams.has("localteam")) {
                        if (teams.getJSONArray("localteam").length() > 0) {
                            showLineups = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(tag7, e.getMessage());
            }
        }
        // if not we check the predicted lineups
        if (!showLineups && match.predictedCommentaries != null) {
            if (match.predictedCommentaries.has("teams")) {
                try {
                    JSONObject teams = match.predictedCommentaries.getJSONObject("teams");
                    if (teams.has("localteam")) {
                        if (teams.getJSONArray("localteam").length() > 0) {
                            showLineups = true;
                            match.commentaries = match.predictedCommentaries;
                            match.flagD = true;
                        }
                    }
                } catch (Exception e) {
                    Log.e(tag7, e.getMessage());
                }

            }
        }

        // Tab order is match info first, then lineups, then videos (not disabled, and the match is
        // live or finished), then comments (allowed by both the activity and the default
        // preferences). A finished match with lineups and chat on gives four tabs. An upcoming
        // match without lineups and with chat off gives only match info.
        List<String> tabList = new ArrayList<String>();

        try {
            tabList.add(getResources().getString(R.string.matchinfo));
            if (showLineups) {
                tabList.add(getResources().getString(R.string.lineups));
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

            if (!prefs.getBoolean("forceDisableVideos", false) && (match.isFinished() || match.isPenalties() || match.isInPlay() || match.isHalfTime())) {
                tabList.add(getResources().getString(R.string.videos));
            }

            if (getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("show_match_chat", true) && prefs.getBoolean("chat_enabled", true))
                tabList.add(getResources().getString(R.string.comments));

            tabTitles = tabList.toArray(new String[tabList.size()]);


            final String homeGsId = match.homeGsId;
            final String awayGsId = match.awayGsId;
            final String homeTeamId = match.homeTeamId;
            final String awayTeamId = match.awayTeamId;

            // Logos are requested only when the arguments have not already painted them. Only the
            // home team's gs id is checked: if it is non-empty, both logos use the gs-id path on
            // posthost; otherwise both use team ids on imageHost.
            if (!headerShown && !imagesLoaded) {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.placeholder_team)
                        .priority(com.bumptech.glide.Priority.HIGH);

                if (!TextUtils.isEmpty(match.homeGsId)) {
                    com.bumptech.glide.Glide.with(getContext())
                            .load(FootballActivity.posthost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + match.homeGsId + "_rnd.png?v=" + FootballActivity.imageVersion)
                            .apply(options)
                            .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                            .into((ImageView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagehome));

                    com.bumptech.glide.Glide.with(getContext())
                            .load(FootballActivity.posthost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + match.awayGsId + "_rnd.png?v=" + FootballActivity.imageVersion)
                            .apply(options)
                            .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                            .into((ImageView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagevisitor));
                } else {
                    com.bumptech.glide.Glide.with(getContext())
                            .load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + match.homeTeamId + "_rnd.png?v=" + FootballActivity.imageVersion)
                            .apply(options).transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                            .into((ImageView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagehome));

                    com.bumptech.glide.Glide.with(getContext())
                            .load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + match.awayTeamId + "_rnd.png?v=" + FootballActivity.imageVersion)
                            .apply(options).transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                            .into((ImageView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagevisitor));
                }

                imagesLoaded = true;
            }

            // Both logo views are made visible on every load, including loads that skip the image
            // requests.
            getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagehome).setVisibility(View.VISIBLE);
            getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagevisitor).setVisibility(View.VISIBLE);

            // This summary is read by setupMenu and kept by the activity. Its fields are reused:
            // league is the home team, season the away team, round the score, winner the date, and
            // status the kick-off time, or empty if formatting throws.
            MatchSummary matchSummary = new MatchSummary();
            matchSummary.info = match;
            matchSummary.id = match.matchId;
            matchSummary.league = match.homeTeam;
            matchSummary.season = match.awayTeam;
            matchSummary.round = match.scoreTime;

            matchSummary.winner = match.date;
            try {
                matchSummary.status = match.formatTime(match.time, match.date);
            } catch (Exception e) {
                matchSummary.status = "";
            }

            ((FootballActivity) getActivity()).shareMatch = matchSummary;

            // Menu type 3 is set, and the menu rebuilt, only on non-forced loads, so auto-refresh
            // ticks do not rebuild the options menu each cycle.
            if (!forceRefresh) {
                ((FootballActivity) getActivity()).menuType = 3;
                ((FootballActivity) getActivity()).supportInvalidateOptionsMenu();
            }


            ((TextView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_titlehome)).setText(match.homeTeam);
            ((TextView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_titlevisitor)).setText(match.awayTeam);

            // make team title clickable
            getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_titlehome).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FootballActivity) getActivity()).showTeamInfo(homeGsId, homeTeamId);
                }
            });

            getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_titlevisitor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FootballActivity) getActivity()).showTeamInfo(awayGsId, awayTeamId);
                }
            });

            getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagehome).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FootballActivity) getActivity()).showTeamInfo(homeGsId, homeTeamId);
                }
            });

            getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagevisitor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FootballActivity) getActivity()).showTeamInfo(awayGsId, awayTeamId);
                }
            });

            // The first matching state wins, so the order matters. A penalty result is tested
            // before in-play, and both start the blink in the live colour. Half time uses the live
            // colour without starting the blink. Finished and most terminal states clear the
            // animation. To-be-announced hides the score view. A match not yet started shows its
            // kick-off time in the score slot.
            TextView scoreTime = ((TextView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_scoretime));
            TextView statusTime = ((TextView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_status));
            TextView subtitle = ((TextView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_date));
            try {
                if (this.match.isPenaltyResult()) {
                    startBlink(statusTime);
                    scoreTime.setText(this.match.getDisplayScore());
                    statusTime.setText(this.match.getStatusText(getActivity()));
                    statusTime.setTextColor(liveTextColor);
                } else if (this.match.isInPlay()) {
                    startBlink(statusTime);
                    scoreTime.setText(this.match.getDisplayScore());
                    statusTime.setText(this.match.getShortStatusText(getActivity()));
                    statusTime.setTextColor(liveTextColor);
                } else if (this.match.isHalfTime()) {
                    scoreTime.setText(this.match.getDisplayScore());
                    statusTime.setText(this.match.getShortStatusText(getActivity()));
                    statusTime.setTextColor(liveTextColor);
                } else if (this.match.isFinished()) {
                    scoreTime.setText(this.match.getDisplayScore());
                    statusTime.clearAnimation();
                    statusTime.setText(this.match.getShortStatusText(getActivity()));
                } else if (this.match.isPenalties()) {
                    scoreTime.setText(this.match.getDisplayScore());
                    statusTime.setText(this.match.getStatusText(getActivity()));
                } else if (this.match.isPostponed()) {
                    scoreTime.setText(this.match.getDisplayScore());
                    statusTime.clearAnimation();
                    statusTime.setText(this.match.getStatusText(getActivity()));
                } else if (this.match.isAbandoned()) {
                    scoreTime.setText(this.match.getDisplayScore());
                    statusTime.clearAnimation();
                    statusTime.setText(this.match.getStatusText(getActivity()));
                } else if (this.match.isToBeAnnounced()) {
                    scoreTime.setVisibility(View.GONE);
                    statusTime.clearAnimation();
                    statusTime.setText(this.match.getStatusText(getActivity()));
                } else if (this.match.isCancelled()) {
                    scoreTime.setText(this.match.getDisplayScore());
                    statusTime.clearAnimation();
                    statusTime.setText(this.match.getStatusText(getActivity()));
                } else if (this.match.isInterrupted()) {
                    scoreTime.setText(this.match.getDisplayScore());
                    statusTime.clearAnimation();
                    statusTime.setText(this.match.getStatusText(getActivity()));
                } else if (this.match.isSuspended()) {
                    scoreTime.setText(this.match.getDisplayScore());
                    statusTime.clearAnimation();
                    statusTime.setText(this.match.getStatusText(getActivity()));

                } else {
                    scoreTime.setText(this.match.formatTime(this.match.time, this.match.date));
                    statusTime.clearAnimation();
                }

                if (this.match.venue != null) {
                    TextUtils.isEmpty(this.match.venue);
                }

                statusTime.requestLayout();
                // Any exception while painting the status is logged, and tab setup continues
                // below.
                subtitle.setText(this.match.formatShortDate(this.match.date, this.match.time));

            } catch (Exception e) {
                Log.e("app", "error in match info fragment " + e);
            }

            // For right-to-left locales the titles are reversed, so match info becomes the last
            // page. For example, [info, lineups, videos] becomes [videos, lineups, info]. On the
            // first load page 2 is selected, so match info still opens first.
            if (FootballApplication.isDefaultLocaleRtl()) {
                List<String> oldTitles = Arrays.asList(tabTitles);
                Collections.reverse(oldTitles);
                setTabTitles(oldTitles.toArray(new String[0]));
                if (firstLoad) {
                    getPager().setCurrentItem(adapter.getTitles().length - 1);
                }
                firstLoad = false;
            } else {
                setTabTitles(tabTitles);
            }

            final View v = getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.title_match_info_main);
            v.setVisibility(View.VISIBLE);
            // In RTL layouts the branch above has already cleared firstLoad, so the fade-in runs
            // only in left-to-right layouts, and only when the arguments did not paint the header.
            if (!headerShown && firstLoad) {
                v.startAnimation(AnimationUtils.loadAnimation(getContext(), melvibex.soccer_gen.feature_match.R.anim.fade_in));
                firstLoad = false;
            }


            // Cleared before the delayed work runs, so the next non-forced request may use the
            // cache again.
            forceRefresh = false;
            // Two 50 ms posts split the work. The first enables the collapsing coordinator,
            // notifies the selected tab, and swaps the progress bar for the pager and tabs. The
            // second notifies every other tab that listens for the match.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                if (getView() == null) {
                    return;
                }
                if (collapsingHeaderEnabled) {
                    MelvibexCoordinator coordinator = ((MelvibexCoordinator) getActivity().findViewById(R.id.holodukecoordinator));
                    coordinator.enable();
                    coordinator.initViews();
                }

                try {
                    final List<Integer> startedIds = new ArrayList<Integer>();

                    // The selected tab is notified first when it is a match listener. Otherwise,
                    // in RTL, the last fragment, which holds match info, is notified.
                    if (getSelectedIndex() != -1 && adapter.fragments.get(getSelectedIndex()) != null && (adapter.fragments.get(getSelectedIndex()) instanceof MatchFragmentListener)) {
                        ((MatchFragmentListener) adapter.fragments.get(getSelectedIndex())).onMatchLoaded(match);
                        // Records the index so the second pass does not notify that tab twice.
                        startedIds.add(getSelectedIndex());
                    } else if (FootballApplication.isDefaultLocaleRtl()) {
                        ((MatchFragmentListener) adapter.fragments.get(adapter.fragments.size() - 1)).onMatchLoaded(match);
                    }

                    getPager().setVisibility(View.VISIBLE);
                    getProgressBar().setVisibility(View.GONE);
                    tabLayout.setVisibility(View.VISIBLE);
                    getTitleContainer().setVisibility(View.VISIBLE);

                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (getView() == null) {
                                    return;
                                }
                                for (int i = 0; i < adapter.fragments.size(); i++) {
                                    if (!startedIds.contains(i) && (adapter.fragments.get(i) instanceof MatchFragmentListener)) {
                                        ((MatchFragmentListener) adapter.fragments.get(i)).onMatchLoaded(match);
                                    }
                                }
                            } catch (Exception e) {
                                // ignore
                            }
                            // Set even if notification threw. Until then refresh does
                            // nothing.
                            dataLoaded = true;
                        }
                    }, 50);
                } catch (Exception e) {
                    // ignore
                }
                }
            }, 50);

        } catch (Exception e) {
            Log.e(tag7, "error load complete " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when there is no view. Cached replays and throttled calls still return
     * true. The timer is re-armed on every call, including throttled ones.
     */
    protected boolean requestMatchData() {
        if (getView() == null) {
            return false;
        }
        scheduleAutoRefresh();

        // Throttle: within 5000 ms of the last request nothing is fetched, yet the call still
        // reports true. For example, a last load at 10000 and a call at 13000 give 3000 < 5000, so
        // it is skipped. Setting lastLoadTime to -1, as onPause and refresh do, bypasses
        // this.
        if (lastLoadTime != -1 && (System.currentTimeMillis() - lastLoadTime) < 5000) {
            // A throttled call also clears firstLoad, which suppresses a later RTL page selection
            // and fade-in.
            firstLoad = false;
            return true;
        }
        lastLoadTime = System.currentTimeMillis();

        // The URL is dataHost, then /footapi/matches/<matchid>.json?lang=<country code>, then
        // &v=<app versionCode>. The version part is left out if the package lookup throws.
        String url = FootballActivity.dataHost + "/footapi/matches/" + getArguments().getString("matchid") + ".json?lang=" + FootballApplication.getInstance().countryCode;
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            url += "&v=" + pInfo.versionCode;
        } catch (Exception e) {

        }

        // A new loader is created on every call, and it reports back through onLoaded.
        JsonLoader loader = new JsonLoader();

        // Without force, a cached response is replayed synchronously through onLoaded and
        // no request is made. With force, awaitingReload is set so that a null response is dropped
        // instead of showing the error screen.
        if (!forceRefresh && this.cachedMatchJson != null) {
            onLoaded(this.cachedMatchJson);
        } else if (!forceRefresh && this.cachedMatchJson == null) {
            loader.cancelled = false;
            loader.loadObjectWithTtl(url, this, getActivity(), true, ApiUrls.connectTimeoutMs);
        } else if (forceRefresh) {
            loader.cancelled = true;
            awaitingReload = true;
            loader.loadObjectWithTtl(url, this, getActivity(), true, ApiUrls.connectTimeoutMs);
        } else {
            // cancel old loader
            loader.cancelled = true;
            loader.loadObjectWithTtl(url, this, getActivity(), true, ApiUrls.connectTimeoutMs);
        }
        return true;
    }

    boolean headerAnimated = false;
    /**
     * Shared alpha animation used by startBlink. onDestroy cancels it and then sets it to null.
     */
    Animation blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
    /**
     * Set by startBlink and reset only in onViewCreated, so the blink starts at most once per
     * view.
     */
    boolean blinking = false;
    int pageCounter = 0;

    /**
     * Paints the header from the arguments alone and returns early unless all seven values are
     * present. Setting headerShown makes onLoaded skip the logo load and the fade-in.
     */
    public void fillHeaderFromArguments() {
        String localTeam = getArguments().getString("localteam");
        String localTeamId = getArguments().getString("localteamid");
        String visitorteam = getArguments().getString("visitorteam");
        String visitorTeamId = getArguments().getString("visitorteamid");
        String fullstatus = getArguments().getString("fullstatus");
        String shortstatus = getArguments().getString("shortstatus");
        String scoretime = getArguments().getString("scoretime");
        if (localTeam == null || visitorteam == null || localTeamId == null || visitorTeamId == null || fullstatus == null || shortstatus == null || scoretime == null) {
            return;
        }

        // These logos use the gs-id path on imageHost with the team ids from the arguments, at
        // normal priority and without a placeholder.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .centerCrop().priority(com.bumptech.glide.Priority.NORMAL);

        com.bumptech.glide.Glide.with(getContext())
                .load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + localTeamId + "_rnd.png?v=" + FootballActivity.imageVersion)
                .apply(options).transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                .into((ImageView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagehome));

        com.bumptech.glide.Glide.with(getContext())
                .load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + visitorTeamId + "_rnd.png?v=" + FootballActivity.imageVersion)
                .apply(options).transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                .into((ImageView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagevisitor));

        getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagehome).setVisibility(View.VISIBLE);
        // The team names become the logos' content descriptions for accessibility services.
        getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagehome).setContentDescription(localTeam);
        getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagevisitor).setVisibility(View.VISIBLE);
        getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagevisitor).setContentDescription(visitorteam);

        ((TextView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_titlehome)).setText(localTeam);
        ((TextView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_titlevisitor)).setText(visitorteam);

        getTitleContainer().setVisibility(View.VISIBLE);
        getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.title_match_info_main).setVisibility(View.VISIBLE);

        ((TextView) getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_scoretime)).setText(scoretime);
        headerShown = true;
    }

    @Override
    public void loadError() {
        if (getView() == null || getActivity() == null) return;
        ((FootballActivity) getActivity()).menuType = 0;
        ((FootballActivity) getActivity()).supportInvalidateOptionsMenu();
        super.loadError();
    }

    @Override
    public void onDestroy() {
        // After the base teardown, this hands the tab titles and match id to the activity, stops
        // the blink and the timer, and drops the cached data. The whole body sits in a try, so a
        // missing activity is logged instead of thrown.
        super.onDestroy();
        try {
            SessionManager.release();
            ((FootballActivity) getActivity()).matchTabs = tabTitles;
            ((FootballActivity) getActivity()).matchId = getArguments().getString("matchid");
            blinkAnimation.cancel();
            match = null;
            cachedMatchJson = null;
            tabTitles = null;
            cancelAutoRefresh();
            // Resets the throttle so the next request starts with no throttle.
            lastLoadTime = -1;
            blinkAnimation = null;

            if (shareProvider != null) {
                shareProvider.setOnShareTargetSelectedListener(null);
                shareProvider = null;
            }

            // Only the home title view's existence is checked before all four listeners are
            // cleared.
            if (getActivity() != null && getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_titlehome) != null) {
                getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_titlehome).setOnClickListener(null);
                getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_titlevisitor).setOnClickListener(null);
                getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagehome).setOnClickListener(null);
                getActivity().findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagevisitor).setOnClickListener(null);
            }

            MelvibexCoordinator coordinator = ((MelvibexCoordinator) getActivity().findViewById(R.id.holodukecoordinator));
            if (coordinator != null) {
                coordinator.setBehaviourChangeListener(null);
            }

        } catch (Exception e) {
            Log.e(tag7, "error on destroy " + e.getMessage());
        }
    }

    /**
     * With nothing queued, handler is null and removeCallbacks throws a NullPointerException,
     * which is caught. Calling this with no pending tick is therefore a no-op.
     */
    public void cancelAutoRefresh() {
        try {
            handler.removeCallbacks(refreshRunnable);
            handler = null;
            refreshRunnable = null;
        } catch (Exception e) {

        }
    }

    @Override
    public void refresh() {
        if (!dataLoaded) {
            return;
        }
        cachedMatchJson = null;
        if (getPager() == null) return;
        getPager().setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.GONE);
        getTitleContainer().setVisibility(View.GONE);
        getProgressBar().setVisibility(View.VISIBLE);

        lastLoadTime = -1;
        requestMatchData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The match header is inflated into the toolbar extra area only when that area is empty or
        // holds another match. Returning to the same match reuses the existing header views.
        LinearLayout root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        MelvibexCoordinator coordinator = ((MelvibexCoordinator) getActivity().findViewById(R.id.holodukecoordinator));
        ViewGroup layout = (ViewGroup) getActivity().findViewById(R.id.toolbar_extra_content);

        try {
            if (layout.getChildCount() <= 0 || !lastMatchId.equals(getArguments().getString("matchid"))) {
                coordinator.resetExtraContent();
                inflater.inflate(melvibex.soccer_gen.feature_match.R.layout.title_matchinfo, ((RelativeLayout) getActivity().findViewById(R.id.toolbar_extra_content)));
                lastMatchId = getArguments().getString("matchid");
            }
        } catch (Exception e) {
            Log.e(tag7, "error clearing coordinator " + e.getMessage());
        }


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // check if should show collapsing header or not
        collapsingHeaderEnabled = !prefs.getBoolean("force_disable_advanced_animations", false) && prefs.getBoolean("advanced_animations", false);
        // The coordinator is told which header mode is in effect.
        coordinator.expandedFlag = collapsingHeaderEnabled;


        if (!collapsingHeaderEnabled) {
            // In compact mode the toolbar area, the logo containers and the logos are shrunk to
            // the small header dimensions. Any missing view is ignored.
            try {
                RelativeLayout.LayoutParams params;
                RelativeLayout toolbarExtra = (RelativeLayout) getActivity().findViewById(R.id.toolbar_extra_content);
                params = (RelativeLayout.LayoutParams) toolbarExtra.getLayoutParams();
                params.height = getResources().getDimensionPixelSize(R.dimen.match_info_header_height_small);

                RelativeLayout leftImgContainer = toolbarExtra.findViewById(melvibex.soccer_gen.feature_match.R.id.image_holder_left);
                RelativeLayout.LayoutParams leftimgContainerParams = (RelativeLayout.LayoutParams) leftImgContainer.getLayoutParams();
                leftimgContainerParams.height = getResources().getDimensionPixelSize(R.dimen.match_info_header_image_container_height_small);
                leftimgContainerParams.width = getResources().getDimensionPixelSize(R.dimen.match_info_header_image_container_height_small);

                RelativeLayout rightImgContainer = toolbarExtra.findViewById(melvibex.soccer_gen.feature_match.R.id.image_holder_right);
                RelativeLayout.LayoutParams rightImgContainerParams = (RelativeLayout.LayoutParams) rightImgContainer.getLayoutParams();
                rightImgContainerParams.height = getResources().getDimensionPixelSize(R.dimen.match_info_header_image_container_height_small);

                params = (RelativeLayout.LayoutParams) ((ImageView) toolbarExtra.findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagehome)).getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.match_info_header_image_container_height_small);
                params.height = getResources().getDimensionPixelSize(R.dimen.match_info_header_image_container_height_small);

                params = (RelativeLayout.LayoutParams) ((ImageView) toolbarExtra.findViewById(melvibex.soccer_gen.feature_match.R.id.matchinfo_imagevisitor)).getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.match_info_header_image_container_height_small);
                params.height = getResources().getDimensionPixelSize(R.dimen.match_info_header_image_container_height_small);
            } catch (Exception e) {
                // ignore
            }
        } else {
            // In collapsing mode, the coordinator's behaviour listener is chosen by the activity's
            // instant-app flag.
            if (FootballActivity.isInstantAppActivity) {
                coordinator.setBehaviourChangeListener(new MatchAltBehavior());
            } else {
                coordinator.setBehaviourChangeListener(new MatchDefaultBehavior());
            }
        }

        return root;
    }

    @Override
    public void onPause() {
        // Saves the tab titles and match id to the activity, stops polling, and hides the header.
        // A collapsing header is reset; a compact one is detached from the toolbar.
        super.onPause();
        ((FootballActivity) getActivity()).matchTabs = tabTitles;
        ((FootballActivity) getActivity()).matchId = getArguments().getString("matchid");
        cancelAutoRefresh();
        try {
            MelvibexCoordinator coordinator = ((MelvibexCoordinator) getActivity().findViewById(R.id.holodukecoordinator));
            coordinator.hideExtraContent();
            if (collapsingHeaderEnabled) {
                coordinator.reset();
            } else {
                // remove the headerview
                coordinator.detachExtraContent();
            }
        } catch (Exception e) {
            Log.e(tag7, "error on pause " + e.getMessage());
        }


        // This lets the fetch on resume bypass the throttle. Resetting dataLoaded blocks
        // refresh until that load completes.
        lastLoadTime = -1;
        dataLoaded = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is forwarded to every child tab that handles permissions. Other codes go
        // only to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                for (int i = 0; i < adapter.fragments.size(); i++) {
                    if (adapter.fragments.get(i) instanceof PermissionHandler) {
                        ((PermissionHandler) adapter.fragments.get(i)).onPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        cachedMatchJson = null;
        super.onResume();

        MelvibexCoordinator coordinator = ((MelvibexCoordinator) getActivity().findViewById(R.id.holodukecoordinator));

        if (collapsingHeaderEnabled) {
            coordinator.initViews();
        } else {
            coordinator.findExtraContent();
        }

        coordinator.showExtraContent();
        fillHeaderFromArguments();
        requestMatchData();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            TypedValue a = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.normalTextGreenSecundary, a, true);
            this.liveTextColor = a.data;
        } catch (Exception e) {

        }

        ((FootballActivity) getActivity()).menuType = 7;
        ((FootballActivity) getActivity()).supportInvalidateOptionsMenu();

        // A new view has no running animation, so the blink may start again.
        blinking = false;
        // Titles saved by the activity are reused only for the same match id. Any other case
        // starts with the match info tab alone until onLoaded runs.
        if (((FootballActivity) getActivity()).matchTabs != null) {
            if (((FootballActivity) getActivity()).matchId != null && ((FootballActivity) getActivity()).matchId.equals(getArguments().getString("matchid"))) {
                this.tabTitles = (String[]) ((FootballActivity) getActivity()).matchTabs;
            } else {
                tabTitles = new String[]{getResources().getString(R.string.matchinfo)};
            }
        } else {
            tabTitles = new String[]{getResources().getString(R.string.matchinfo)};
        }

        try {
            // With at most four tabs, a limit of 3 keeps every tab's fragment alive from any
            // position. This lets the second onLoaded pass reach all of them.
            getPager().setOffscreenPageLimit(3);
        } catch (Exception ex) {
        }
        // The pager and tabs stay hidden behind the progress bar until onLoaded shows
        // them.
        if (getPager() != null) {
            getPager().setVisibility(View.INVISIBLE);
        }

        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }

        if (getTitleContainer() != null) {
            getTitleContainer().setVisibility(View.GONE);
        }

        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.VISIBLE);
        }

        // Posts an IntFlagBox carrying this fragment's id on the default EventBus.
        org.greenrobot.eventbus.EventBus.getDefault().post(new IntFlagBox(getId()));
    }

    /**
     * An inner class, so it reads the outer fragment's resources and arguments. Because each
     * position is mapped to a fragment by comparing its title text, the reversed RTL order works
     * without extra code.
     */
    public class MatchPagerAdapter extends BaseViewPagerAdapter {

        public MatchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public String[] getTitles() {
            // Returns the titles held by the base adapter, which setTabTitles updates.
            return titles;
        }

        /**
         * A title that matches none of the four strings gives a null fragment. Every tab receives
         * this fragment's own argument bundle.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            if (getResources().getString(R.string.matchinfo).equals(getTitles()[position])) {
                fragment = new StaticMatchFragment();
            } else if (getResources().getString(R.string.lineups).equals(getTitles()[position])) {
                fragment = new MatchLineupsFragment();
            } else if (getResources().getString(R.string.videos).equals(getTitles()[position])) {
                fragment = new ListMatchVideosFragment();
            } else if (getResources().getString(R.string.comments).equals(getTitles()[position])) {
                // The chat tab returns early, so it skips the initIndexable registration that the
                // other tabs get when they are listener hosts.
                fragment = new ChatFragment();
                Bundle bundle = getArguments();
                bundle.putString("matchid", getArguments().getString("matchid"));
                fragment.setArguments(bundle);
                return fragment;

            }
            if (fragment != null) {
                fragment.setArguments(getArguments());
            }

            if (fragment instanceof ListenerHost) {
                initIndexable((ListenerHost) fragment, position);
            }

            return fragment;
        }
    }
}
