/*
 * Builds the detail screen for one football match once its data arrives through onMatchLoaded.
 * That callback binds the header at once, then queues each remaining section (events, stats,
 * aggregate score, live commentary, voting, odds, form, head-to-head, standings, sharing and
 * native ads) on the view's message queue with small rising delays. While queuing it records which
 * sections have data. A final queued task hides the progress bar, reveals the scroller and the
 * sections that have data, restores the scroll offset and fills the inherited indexing fields
 * once. onViewCreated must run first because it sets the scroller and progressBar fields that
 * onMatchLoaded and the reveal task use.
 */
package app.match2;

import app.fixtures.AggregateData;
import fixtures.HeadToHeadData;
import app.fixtures.ItemHolder;
import app.fixtures.LinkedItem;
import app.fixtures.MatchHolder;
import app.fixtures.MatchInfo;
import app.fixtures.MatchJson;
import app.fixtures.MatchStatus;
import app.fixtures.NewsFeed;
import app.fixtures.ShapeBarCalculator;
import app.fixtures.TableRow;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.match.view.MatchEvents;
import com.melvibex.match.view.MatchShapeItem;
import com.melvibex.match.view.MatchStatisticsView;
import com.melvibex.match.view.OddView;
import com.melvibex.match.view.TeamStatsBar;
import com.melvibex.match.view.Voter;

import melvibex.soccer_gen.feature_match.R;

import app.football.fragments.IndexableBaseFragment;
import app.loader.JsonLoader;

import indexing.AppIndexAction;
import indexing.AppIndexObject;
import callbacks.MatchFragmentListener;
import app.dialogs.CommentaryDialog;
import app.dialogs.FormDialog;
import app.dialogs.VoteDialog;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import callbacks.CreativeLoadListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives match data through the MatchFragmentListener callback, binds it into the views of
 * fragment_matchinfo, and uses the inherited deepLinkAction, deepLinkData and indexingListener
 * fields for app indexing.
 */
public class StaticMatchFragment extends IndexableBaseFragment implements MatchFragmentListener {

    /**
     * Scrolling content root. onViewCreated hides it and the final reveal task in onMatchLoaded
     * shows it, and its offset is saved into lastScrollY.
     */
    View scroller;
    View progressBar;
    /**
     * Kept from onCreateView. bindCommentary gets its own inflater from the activity's system
     * service instead of reading this field.
     */
    LayoutInflater inflater;
    private String tag6 = "StaticMatchFragment";
    /**
     * Scroll offset saved in onPause and at the start of each onMatchLoaded, then put back 50 ms
     * after the reveal so a rebind does not jump to the top; a value of -1 skips the restore.
     */
    int lastScrollY = 0;
    /**
     * Set after the first successful indexing pass, so the deep-link action and data are built
     * only once per fragment instance even when onMatchLoaded runs again.
     */
    boolean indexed = false;
    private boolean addHorizontalPadding = false;

    /**
     * Section flags are set while onMatchLoaded queues the bindings and are read by the reveal
     * task to decide which containers become visible. Once set they stay true on this instance
     * across later loads; only hasCommentary is cleared again, when the commentary turns out to be
     * missing or empty.
     */
    boolean hasEvents = false;
    boolean hasStats = false;
    boolean hasAggregate = false;
    boolean hasShare = false;
    boolean hasShape = false;
    boolean hasH2h = false;
    boolean hasTable = false;
    boolean hasCommentary = false;

    /**
     * Native ad decision: -1 means undecided, 1 means shown and 0 means hidden. onPause resets it
     * to -1, so the match's adVisibility is asked again only after a pause; within one resume a 1
     * or 0 sticks across reloads.
     */
    int adState = -1;

    /**
     * Only makes the native ads container visible.
     */
    private void showNativeAds(final MatchInfo macth) {

        getView().findViewById(R.id.native_ads_container).setVisibility(View.VISIBLE);
    }

    /**
     * data.score can carry HTML font tags built in onMatchLoaded, so Html.fromHtml renders the
     * winner's number in green bold. Any failure is only logged and the section keeps its layout
     * text.
     */
    private void bindAggregate(AggregateData data, MatchInfo match) {

        try{
            ((TextView) getView().findViewById(R.id.aggregate_title)).setText(getResources().getString(melvibex.soccer_gen.R.string.aggregate));
            ((TextView) getView().findViewById(R.id.aggregate_score)).setText(Html.fromHtml(data.score));
        }catch (Exception e){
            Log.e(tag6, "error aggregate " + e.getMessage());
        }
    }

    /**
     * Renders up to the four commentary entries that onMatchLoaded collected, one inflated row per
     * MatchStatus, and makes the whole block open the full commentary dialog.
     */
    private void bindCommentary(final NewsFeed feed) {

        try {
            final TextView title = (TextView) getView().findViewById(R.id.title);
            LinearLayout placeHolder = (LinearLayout) getView().findViewById(R.id.commentplaceholder);
            // Clears earlier rows first, so binding again on a later load replaces the list
            // instead of appending to it.
            placeHolder.removeAllViews();

            title.setText(getActivity().getResources().getString(melvibex.soccer_gen.R.string.liveticker));


            // Rows are inflated with a null parent, so the root layout parameters in the item XML
            // are not applied when the row is added to the placeholder.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < feed.items.size(); i++) {
                // feed.items holds objects that onMatchLoaded created as MatchStatus, which makes
                // this cast hold.
                MatchStatus commentary = (MatchStatus) feed.items.get(i);
                View commentaryItem = inflater.inflate(R.layout.itemrender_matchinfo_commentary_item, null);

                ((TextView) commentaryItem.findViewById(R.id.comment)).setText(commentary.title);
                ((TextView) commentaryItem.findViewById(R.id.minute)).setText(commentary.subtitle);
                // finished carries the feed's "important" flag; important lines are bold. Normal
                // is set explicitly as well, so each row's style depends only on its own flag.
                if(commentary.finished){
                    ((TextView) commentaryItem.findViewById(R.id.comment)).setTypeface(null, Typeface.BOLD);
                }else{
                    ((TextView) commentaryItem.findViewById(R.id.comment)).setTypeface(null, Typeface.NORMAL);
                }

                placeHolder.addView(commentaryItem);
            }

            // The dialog receives feed.title, which onMatchLoaded sets to the match id. Any
            // failure while showing it is swallowed so a tap cannot crash the screen.
            placeHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FragmentManager fm = getActivity().getFragmentManager();
                        CommentaryDialog dialogFragment = CommentaryDialog.newInstance(feed.title);
                        FragmentTransaction ft = fm.beginTransaction();
                        dialogFragment.show(ft, "DialogFragment");
                    } catch (Exception ignored) {
                    }
                }
            });


        } catch (Exception e) {
            Log.e(tag6, "error commentaries " + e.getMessage());
        }
    }

    /**
     * Hands the raw events array to the MatchEvents view. The end marker switches to the active
     * drawable only while the match is in play or at half-time; otherwise it keeps whatever the
     * layout sets.
     */
    private void bindMatchEvents(MatchHolder item) {

        MatchInfo match = item.match;
        View matchEndCircle = getView().findViewById(R.id.match_event_end_circle);
        ((MatchEvents) getView().findViewById(R.id.match_events)).setEvents(match.events);

        if(match.isInPlay() || match.isHalfTime()){
            matchEndCircle.setBackgroundResource(R.drawable.matchinfo_event_circle_active);
        }
    }

    /**
     * Fills the two win and goal bars from the string counts in headToHead and builds a title with
     * the span of years covered. Any failure in the outer block is swallowed and leaves the
     * section as it is.
     */
    private void bindHeadToHead(final HeadToHeadData headToHead) {

        try {
            TeamStatsBar rateWins = (TeamStatsBar) getView().findViewById(R.id.wins);
            TeamStatsBar rateScore = (TeamStatsBar) getView().findViewById(R.id.goals);
            View h2h_container = getView().findViewById(R.id.h2h_container);
            final TextView headTitle = (TextView) getView().findViewById(R.id.h2htitle);

            // Local counts go first and visitor counts second, each paired with its full label
            // string.
            rateWins.setStats(headToHead.localWins, headToHead.visitorWins, getActivity().getResources().getString(melvibex.soccer_gen.R.string.table_wins_full), false);
            rateScore.setStats(headToHead.localGoals, headToHead.visitorGoals, getActivity().getResources().getString(melvibex.soccer_gen.R.string.table_goalsfor_full), false);

            String header = getActivity().getResources().getString(melvibex.soccer_gen.R.string.h2h);

            // Years are added only when firstDate is set. The title then reads the h2h label
            // followed by " (first year" and, when lastDate is also set, " - last year", closed by
            // ")".
            if (headToHead.firstDate != null) {
                try {
                    // Both dates are parsed as epoch milliseconds with Long.parseLong and
                    // formatted as a four-digit year in the default locale and time zone. A
                    // non-numeric value throws, is logged, and leaves the title view unchanged.
                    DateFormat df = new SimpleDateFormat("yyyy");
                    header = header + " (" + df.format(new Date(Long.parseLong(headToHead.firstDate)));
                    if (headToHead.lastDate != null) {
                        header = header + " - " + df.format(new Date(Long.parseLong(headToHead.lastDate)));
                    }

                    header = header + ")";
                    // The title view is written only on this path; without firstDate it keeps its
                    // layout text.
                    headTitle.setText(header);

                } catch (Exception e) {
                    Log.e("ERR", "error binding h2h " + e.getMessage());
                }
            }

            // Opens the full head-to-head screen for the match. The host activity must be a
            // FootballActivity for the cast to succeed.
            h2h_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FootballActivity) getActivity()).showH2H(headToHead.match);
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Sets up the inline WebView, then requests a creative for this match and shows the container
     * only when the response can be loaded. Setup failures return early without making a request.
     */
    private void bindInlineAd(MatchInfo match) {

        final WebView webView;

        try {
            webView = (WebView) getView().findViewById(R.id.match_inlinead_webview);
            webView.setBackgroundColor(0);
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Remote WebView debugging is turned on only when the app carries the debuggable flag.
            // This is a process-wide static switch, not a setting on this one view.
            WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            // JavaScript is enabled last, after the other settings and scroll options are applied.
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            Log.e(tag6, "error binding inline ads", e);
            return;
        }

        try {

            // Hidden before the request, so the container stays hidden unless loadComplete
            // succeeds.
            hideInlineAd();


            // Base request URL carrying the match id; the device details below are appended as
            // extra query parameters.
            String url = "https://ads.example/request_creative?type=odds&appid=YOUR_APP_ID&returntype=json&mid=" + match.matchId;


            try {

                // Appends app version code, package name, SDK level, default locale and the SIM
                // and network country ISO codes. If any lookup throws, the error is logged and the
                // request goes out with whatever was appended before the failure.
                final PackageInfo pInfo;
                pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);

                url += "&v=" + pInfo.versionCode;
                url += "&pn=" + pInfo.packageName;
                url += "&sdk=" + android.os.Build.VERSION.SDK_INT;
                url += "&locale=" + Locale.getDefault().toString();

                TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);


                url += "&simiso=" + manager.getSimCountryIso();
                url += "&networkiso=" + manager.getNetworkCountryIso();


            } catch (Exception e) {
                Log.e(tag6, "error getting url custom ad info", e);
            }

            // loadComplete expects a JSON object whose "tag" field holds the creative. A missing
            // field or bad JSON is logged and the container stays hidden.
            new JsonLoader().loadString(url, new CreativeLoadListener() {
                @Override
                public void loadComplete(String json) {

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String htmlBlob = jsonObject.getString("tag");
                        // The "base64" encoding argument makes the WebView decode the tag string
                        // as base64 before rendering it as HTML.
                        webView.loadData(htmlBlob, "text/html", "base64");
                        showInlineAd();
                    } catch (Exception e) {
                        Log.e(tag6, "error loading custom ad", e);
                    }
                }

                @Override
                public void loadError() {
                    // A failed request only logs and keeps the container hidden.
                    Log.e(tag6, "error loading custom ad #1");
                    hideInlineAd();
                }

                @Override
                public void onPreLoad() {

                }
            }, getContext(), false);

        } catch (Exception e) {
            // Covers failures while building or starting the request. hideInlineAd is wrapped
            // again because getView() may already be null.
            try {
                Log.e(tag6, "error loading custom ad #2", e);
                hideInlineAd();
            } catch (Exception e2) {
                Log.e(tag6, "error binding inline ads", e2);
            }
        }

    }

    /**
     * Fills the odds box for the chosen bookmaker entry and wires a tap to the vote dialog. Errors
     * propagate, and the caller in onMatchLoaded then hides the odds box.
     */
    private void bindOdd(final MatchInfo match, JSONObject odd) throws Exception {

        ((TextView) getView().findViewById(R.id.odd_title)).setText(getResources().getString(melvibex.soccer_gen.R.string.odd_title));
        ((TextView) getView().findViewById(R.id.odd_bookmaker)).setText("(" + odd.getString("name") + ")");
        ((OddView) getView().findViewById(R.id.oddview)).setOdd(odd);
        getView().findViewById(R.id.odd_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                try {
                    FragmentManager fm = getActivity().getFragmentManager();
                    VoteDialog dialogFragment = VoteDialog.newInstance(match);
                    FragmentTransaction ft = fm.beginTransaction();
                    dialogFragment.show(ft, "DialogOddFragment");
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Maps each character of the home and away form strings onto five result slots per side. Both
     * strings must be non-null, which onMatchLoaded checks before queuing this call.
     */
    private void bindTeamForm(final MatchInfo item) {
        try {

            ((TextView) getView().findViewById(R.id.shape_title)).setText(getResources().getString(melvibex.soccer_gen.R.string.team_form));


            char[] shapeLocal = item.homeShape.toCharArray();
            char[] shapeVisitor = item.awayShape.toCharArray();

            // Slot ids are in display order, five per team.
            int localIds[] = new int[]{R.id.shape_home1, R.id.shape_home2, R.id.shape_home3, R.id.shape_home4, R.id.shape_home5};
            int visitorIds[] = new int[]{R.id.shape_away1, R.id.shape_away2, R.id.shape_away3, R.id.shape_away4, R.id.shape_away5};

            int counter = 0;
            // Home results fill slots from the first onward: "WDL" sets slots 1 to 3 and leaves 4
            // and 5 untouched. More than five characters raise an index exception, which the outer
            // catch logs, keeping the slots already set.
            for (char c : shapeLocal) {
                MatchShapeItem shapeItemLocal = (MatchShapeItem) getView().findViewById(localIds[counter]);

                // Only 'D', 'W' and 'L' are recognized; any other character is logged and its slot
                // keeps its previous type.
                if (String.valueOf(c).equals("D")) {
                    shapeItemLocal.setType(MatchShapeItem.MatchResult.DRAW);
                } else if (String.valueOf(c).equals("W")) {
                    shapeItemLocal.setType(MatchShapeItem.MatchResult.WIN);
                } else if (String.valueOf(c).equals("L")) {
                    shapeItemLocal.setType(MatchShapeItem.MatchResult.LOSE);
                } else {
                    Log.e(tag6, "nothing found for this shape");
                }
                counter++;
            }

            counter = 0;
            // For a short visitor string the start slot becomes five minus the length. For example,
            // 3 characters give missed = 3 and counter = 2, filling slots 3 to 5 (indices 2 to 4).
            if (shapeVisitor.length < 5) {
                int missed = 6 - shapeVisitor.length;
                counter = missed - 1;
            }

            // Unlike the home side, the away string is aligned to the last slot, so its most
            // recent results end in slot 5 whatever the length.
            for (char c : shapeVisitor) {
                MatchShapeItem shapeItemVisitor = (MatchShapeItem) getView().findViewById(visitorIds[counter]);
                if (String.valueOf(c).equals("D")) {
                    shapeItemVisitor.setType(MatchShapeItem.MatchResult.DRAW);
                } else if (String.valueOf(c).equals("W")) {
                    shapeItemVisitor.setType(MatchShapeItem.MatchResult.WIN);
                } else if (String.valueOf(c).equals("L")) {
                    shapeItemVisitor.setType(MatchShapeItem.MatchResult.LOSE);
                } else {
                    Log.e(tag6, "error no shape typ found");
                }
                counter++;
            }

            // The tap handler for the form dialog is attached only when both teams have non-empty
            // fixture data; otherwise the section is display-only.
            if (item.awayShapeFixtures == null || item.awayShapeFixtures.length() <= 0) return;
            if (item.homeShapeFixtures == null || item.homeShapeFixtures.length() <= 0) return;


            getView().findViewById(R.id.shape_container).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    try {
                        FragmentManager fm = getActivity().getFragmentManager();
                        FormDialog dialogFragment = FormDialog.newInstance(item);
                        FragmentTransaction ft = fm.beginTransaction();
                        dialogFragment.show(ft, "DialogFragment");
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception e) {
            Log.e(tag6, "error bind shape " + e.getMessage());
        }
    }

    private void bindSharing(final MatchInfo match) {

    }

    /**
     * Reads the per-team statistics JSON into a ShapeBarCalculator and hands it to the statistics
     * view. Parsing errors are caught here and only logged, so the caller's hideStats runs only
     * for failures outside this method.
     */
    private void bindStats(MatchJson matchJson) {

        MatchStatisticsView matchStats = (MatchStatisticsView) getView().findViewById(R.id.matchstatistics);
        try {

            JSONObject local = null;
            JSONObject visitor = null;

            // Under a right-to-left default locale the visitor object feeds the home side and the
            // local object feeds the away side, mirroring the columns.
            if (FootballApplication.isDefaultLocaleRtl()) {
                local = matchJson.json.getJSONObject("visitorteam");
                visitor = matchJson.json.getJSONObject("localteam");
            } else {
                local = matchJson.json.getJSONObject("localteam");
                visitor = matchJson.json.getJSONObject("visitorteam");
            }


            // Each key is read for both teams with getString, so a missing key throws and stops
            // the binding. Values go through parseIntOrZero; the field names in the calculator do
            // not follow the JSON keys, so each key/field pair should be kept exactly as written.
            ShapeBarCalculator calculator = new ShapeBarCalculator();
            calculator.homeShotsB = calculator.parseIntOrZero(local.getString("shotsgoal"));
            calculator.awayShotsB = calculator.parseIntOrZero(visitor.getString("shotsgoal"));
            calculator.homeShotsA = calculator.parseIntOrZero(local.getString("shotstotal"));
            calculator.awayShotsA = calculator.parseIntOrZero(visitor.getString("shotstotal"));
            calculator.homePasses = calculator.parseIntOrZero(local.getString("shotsgoalblocked"));
            calculator.awayPasses = calculator.parseIntOrZero(visitor.getString("shotsgoalblocked"));
            calculator.homeTackles = calculator.parseIntOrZero(local.getString("shotsgoalmissed"));
            calculator.awayTackles = calculator.parseIntOrZero(visitor.getString("shotsgoalmissed"));
            calculator.homeGoalsA = calculator.parseIntOrZero(local.getString("fouls"));
            calculator.awayGoalsA = calculator.parseIntOrZero(visitor.getString("fouls"));
            calculator.homeYellows = calculator.parseIntOrZero(local.getString("corners"));
            calculator.awayYellows = calculator.parseIntOrZero(visitor.getString("corners"));
            calculator.homeCorners = calculator.parseIntOrZero(local.getString("offsides"));
            calculator.awayCorners = calculator.parseIntOrZero(visitor.getString("offsides"));
            // The "%" sign is removed before parsing, so "55%" becomes 55.
            calculator.homeFouls = calculator.parseIntOrZero(local.getString("possestiontime").replace("%", ""));
            calculator.awayFouls = calculator.parseIntOrZero(visitor.getString("possestiontime").replace("%", ""));
            calculator.homeGoalsB = calculator.parseIntOrZero(local.getString("yellowcards"));
            calculator.awayGoalsB = calculator.parseIntOrZero(visitor.getString("yellowcards"));
            calculator.totalScore = calculator.parseIntOrZero(local.getString("redcards"));
            calculator.totalScoreB = calculator.parseIntOrZero(visitor.getString("redcards"));
            calculator.homePossession = calculator.parseIntOrZero(local.getString("saves"));
            calculator.awayPossession = calculator.parseIntOrZero(visitor.getString("saves"));
            calculator.homeOffsides = calculator.parseIntOrZero(local.getString("passesaccurate"));
            calculator.awayOffsides = calculator.parseIntOrZero(visitor.getString("passesaccurate"));
            calculator.homeSaves = calculator.parseIntOrZero(local.getString("passestotal"));
            calculator.awaySaves = calculator.parseIntOrZero(visitor.getString("passestotal"));

            matchStats.setStats(calculator);

        } catch (Exception e) {
            Log.i("app", "error" + e.getMessage());
        }

    }

    /**
     * Writes two standings rows; the caller passes the better-ranked team first. It also wires the
     * tap to the league menu, sets rank-change arrows and picks the table title.
     */
    private void bindTable(TableRow local, TableRow visitor, final MatchInfo match) {
        try {

            ((TextView) getView().findViewById(R.id.rank_local)).setText(local.rank);
            ((TextView) getView().findViewById(R.id.name_local)).setText(local.teamName);
            ((TextView) getView().findViewById(R.id.matchpoints_local)).setText(local.matchPoints);
            ((TextView) getView().findViewById(R.id.totalwon_local)).setText(local.won);
            ((TextView) getView().findViewById(R.id.totaldraw_local)).setText(local.drawn);
            ((TextView) getView().findViewById(R.id.totallost_local)).setText(local.lost);
            ((TextView) getView().findViewById(R.id.goaldiff_local)).setText(local.goalDifference);
            ((TextView) getView().findViewById(R.id.points_local)).setText(local.points);

            ((TextView) getView().findViewById(R.id.rank_visitor)).setText(visitor.rank);
            ((TextView) getView().findViewById(R.id.name_visitor)).setText(visitor.teamName);
            ((TextView) getView().findViewById(R.id.matchpoints_visitor)).setText(visitor.matchPoints);
            ((TextView) getView().findViewById(R.id.totalwon_visitor)).setText(visitor.won);
            ((TextView) getView().findViewById(R.id.totaldraw_visitor)).setText(visitor.drawn);
            ((TextView) getView().findViewById(R.id.totallost_visitor)).setText(visitor.lost);
            ((TextView) getView().findViewById(R.id.goaldiff_visitor)).setText(visitor.goalDifference);
            ((TextView) getView().findViewById(R.id.points_visitor)).setText(visitor.points);


            // Opens the league menu for this competition, passing both team ids along with the
            // league details.
            getView().findViewById(R.id.table_container).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    ((FootballActivity) getActivity()).showLeagueMenu(match.fileGroup, match.leagueName, match.leagueKey, true, match.homeGsId, match.awayGsId);
                }
            });

            ImageView imgLocalChange = (ImageView) getView().findViewById(R.id.rank_change_image_local);
            ImageView imgVisitorChange = (ImageView) getView().findViewById(R.id.rank_change_image_visitor);

            // Arrow rule: a negative positionChange shows the down arrow, a positive one the up
            // arrow, and zero hides the image with INVISIBLE, which keeps its space so the columns
            // stay aligned.
            imgLocalChange.setVisibility(View.VISIBLE);

            if (local.positionChange < 0) {
                imgLocalChange.setImageResource(melvibex.soccer_gen.R.drawable.arrow_down);
            } else if (local.positionChange > 0) {
                imgLocalChange.setImageResource(melvibex.soccer_gen.R.drawable.arrow_up);
            } else {
                imgLocalChange.setVisibility(View.INVISIBLE);
            }

            imgVisitorChange.setVisibility(View.VISIBLE);
            if (visitor.positionChange < 0) {
                imgVisitorChange.setImageResource(melvibex.soccer_gen.R.drawable.arrow_down);
            } else if (visitor.positionChange > 0) {
                imgVisitorChange.setImageResource(melvibex.soccer_gen.R.drawable.arrow_up);
            } else {
                imgVisitorChange.setVisibility(View.INVISIBLE);
            }

            // The group name is appended only when it exists and differs from the league name, for
            // example a group stage inside a cup; otherwise only the standings label is shown.
            if (match.groupName != null && (match.leagueName == null || !match.leagueName.equals(match.groupName))) {
                ((TextView) getView().findViewById(R.id.table_title)).setText(getResources().getString(melvibex.soccer_gen.R.string.standen) + " : " + match.groupName);
            } else {
                ((TextView) getView().findViewById(R.id.table_title)).setText(getResources().getString(melvibex.soccer_gen.R.string.standen));
            }

        } catch (Exception e) {
            Log.e(tag6, "error table " + e.getMessage());
        }
    }

    /**
     * Fills the header: country flag, country name, league name and a stage line combining stage,
     * round, week and venue, and lets a tap open the league page. Any exception, such as a null
     * leagueName, is swallowed and leaves the rest of the header unbound.
     */
    private void bindMatchInfo(LinkedItem item) {

        try {

            TextView tvCountry = (TextView) getView().findViewById(R.id.matchinfo_country);
            TextView tvLeagueName = (TextView) getView().findViewById(R.id.matchinfo_league);
            ImageView ivCountryImage = (ImageView) getView().findViewById(R.id.matchinfo_countryimage);
            TextView tvStage = (TextView) getView().findViewById(R.id.matchinfo_stage);

            View groupbox = getView().findViewById(R.id.match_title_container);
            MatchInfo match = item.match;

            // The trimmed name is written back into the match, so later uses such as the indexing
            // description see it too.
            match.leagueName = match.leagueName.trim();

            RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH);

            // The flag image URL comes from onMatchLoaded; Glide loads it center-cropped at high
            // priority with a cross-fade.
            Glide.with(getContext()).load(item.imageUrl).apply(options).transition(new DrawableTransitionOptions().crossFade()).into(ivCountryImage);

            // RTL shows the name padded with spaces; otherwise it follows the country text after "
            // - ".
            if (FootballApplication.isDefaultLocaleRtl()) {
                tvLeagueName.setText(" " + match.leagueName + " ");
            } else {
                tvLeagueName.setText(" - " + match.leagueName);
            }

            // The ad manager's country list, when it knows this group, takes priority over the
            // activity's string resource looked up by the group name.
            if (FootballApplication.getInstance().adManager.containsCountry(match.fileGroup)) {
                tvCountry.setText(FootballApplication.getInstance().adManager.getCountryName(match.fileGroup));
            } else {
                tvCountry.setText(((FootballActivity) getActivity()).getStringResourceByName(match.fileGroup));
            }

            // A null venue is normalized to "", so the isEmpty checks below treat null and empty
            // alike.
            if (match.venue == null || TextUtils.isEmpty(match.venue)) {
                match.venue = "";
            }


            // Stage line priority: ids containing "sw" use stage name and round; otherwise the
            // week (shown with the round label), then the stage name, then the venue alone. The
            // venue is appended in the last three cases when present, and with nothing to show the
            // line is removed with GONE.
            if (match.matchId.contains("sw")) {
                // String.matches treats the lowercased round as a regular expression that must
                // match the whole lowercased stage name. When they are equal, for example both
                // "final", only the stage name is shown; otherwise it reads "stage - round".
                if (match.stageName.toLowerCase().matches(match.stageRound.toLowerCase())) {
                    tvStage.setText(match.stageName);
                } else {
                    tvStage.setText(match.stageName + " - " + match.stageRound);
                }
            } else if (match.week != null) {
                if (TextUtils.isEmpty(match.venue)) {
                    tvStage.setText(getResources().getString(melvibex.soccer_gen.R.string.round) + " " + match.week);
                } else {
                    tvStage.setText(getResources().getString(melvibex.soccer_gen.R.string.round) + " " + match.week + " - " + match.venue);
                }
            } else if (match.stageName != null && !TextUtils.isEmpty(match.stageName)) {
                if (TextUtils.isEmpty(match.venue)) {
                    tvStage.setText(match.stageName);
                } else {
                    tvStage.setText(match.stageName + " - " + match.venue);
                }
            } else {
                if (TextUtils.isEmpty(match.venue)) {
                    tvStage.setVisibility(View.GONE);
                } else {
                    tvStage.setText(match.venue);
                }
            }

            groupbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The tap does nothing unless the match reports a league page (hasLeaguePage
                    // == 1).
                    if (match.hasLeaguePage == 1) {
                        ((FootballActivity) getActivity()).showLeagueMenu(match.fileGroup, match.leagueName, match.leagueKey);

                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Prepares the voting widget. Voting is locked for finished matches, and the title reports a
     * vote already cast before anything else. Errors are ignored.
     */
    private void bindVoter(ItemHolder fbItem) {
        try {
            Voter voter = (Voter) getView().findViewById(R.id.voter);
            TextView title = (TextView) getView().findViewById(R.id.vote_title);

            final MatchInfo item = fbItem.match;

            if (item.isFinished()) {
                voter.lockVoting();
            }

            // Precedence: an earlier vote for this match id shows the already-voted text;
            // otherwise finished matches show the results title and others invite a vote.
            if (Voter.hasVoted(fbItem.match.matchId, getActivity())) {
                title.setText(getActivity().getResources().getString(melvibex.soccer_gen.R.string.already_voted));
            } else {
                if (item.isFinished()) {
                    title.setText(getActivity().getResources().getString(melvibex.soccer_gen.R.string.votes));
                } else {
                    title.setText(getActivity().getResources().getString(melvibex.soccer_gen.R.string.voteMatch));
                }
            }

            // The widget is given the match id and both team names last, after the lock and title
            // are set.
            voter.setMatch(item.matchId, item.homeTeam, item.awayTeam);
        } catch (Exception e) {
            // silently fail
        }

    }

    /**
     * Linear scan of the "bookmakers" array for the first entry whose "name" equals the requested
     * bookmaker exactly. It returns null when none matches; a missing array or name throws
     * JSONException.
     */
    private JSONObject extractOdd(JSONObject json, String bookmaker) throws JSONException {

        JSONArray array = json.getJSONArray("bookmakers");


        for (int i = 0; i < array.length(); i++) {
            JSONObject odd = array.getJSONObject(i);


            if (odd.getString("name").equals(bookmaker)) {

                return odd;
            }
        }


        return null;
    }

    /**
     * The only hide helper that checks the container for null before changing it.
     */
    private void hideNativeAds() {

        View view = getView().findViewById(R.id.native_ads_container);

        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The show and hide helpers each toggle one container by id through getView(), so they must
     * run while the view exists; the queued tasks in onMatchLoaded check getView() first for this
     * reason.
     */
    private void hideAggregate() {
        getView().findViewById(R.id.aggregate_container).setVisibility(View.GONE);
    }

    private void hideCommentary() {
        getView().findViewById(R.id.commentary_container).setVisibility(View.GONE);
    }

    private void hideEvents() {
        getView().findViewById(R.id.events_container).setVisibility(View.GONE);
    }

    private void hideHeadToHead() {
        getView().findViewById(R.id.h2h_container).setVisibility(View.GONE);
    }

    /**
     * Can run from the ad loader's callback after the view is gone; the catch logs instead of
     * letting the null view crash the callback.
     */
    private void hideInlineAd() {
        try {
            getView().findViewById(R.id.match_inlinead_container).setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(tag6, "error hiding inline ads", e);
        }
    }

    private void hideOdd() {
        getView().findViewById(R.id.odd_container).setVisibility(View.GONE);
    }

    private void hideShape() {
        getView().findViewById(R.id.shape_container).setVisibility(View.GONE);
    }

    private void hideShare() {
        getView().findViewById(R.id.share_container).setVisibility(View.GONE);
    }

    private void hideStats() {
        getView().findViewById(R.id.stats_container).setVisibility(View.GONE);
    }

    private void hideTable() {
        getView().findViewById(R.id.table_container).setVisibility(View.GONE);
    }

    private void resetAdState() {
    }

    private void showAggregate() {
        getView().findViewById(R.id.aggregate_container).setVisibility(View.VISIBLE);
    }

    private void showCommentary() {
        getView().findViewById(R.id.commentary_container).setVisibility(View.VISIBLE);
    }

    private void showEvents() {
        getView().findViewById(R.id.events_container).setVisibility(View.VISIBLE);
    }

    private void showHeadToHead() {
        getView().findViewById(R.id.h2h_container).setVisibility(View.VISIBLE);
    }

    /**
     * Same guard as hideInlineAd, since it is called from loadComplete.
     */
    private void showInlineAd() {
        try {
            getView().findViewById(R.id.match_inlinead_container).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(tag6, "error showing inline ads", e);
        }
    }

    private void showOdd() {
        getView().findViewById(R.id.odd_container).setVisibility(View.VISIBLE);
    }

    private void showShape() {
        getView().findViewById(R.id.shape_container).setVisibility(View.VISIBLE);
    }

    private void showShare() {
        getView().findViewById(R.id.share_container).setVisibility(View.VISIBLE);
    }

    private void showStats() {
        getView().findViewById(R.id.stats_container).setVisibility(View.VISIBLE);
    }

    private void showTable() {
        getView().findViewById(R.id.table_container).setVisibility(View.VISIBLE);
    }

    private void showMatchTitle() {
        getView().findViewById(R.id.match_title_container).setVisibility(View.VISIBLE);
    }

    private void showVoter() {
        getView().findViewById(R.id.voter_container).setVisibility(View.VISIBLE);
    }

    /**
     * Binds a loaded match. The header is bound synchronously; every other section is queued with
     * postDelayed at steadily rising delays and sets its has-flag now, and a final task at the
     * last delay reveals the scroller and the flagged sections. Each queued task rechecks
     * getView() because the fragment's view may be destroyed before it runs.
     */
    @Override
    public void onMatchLoaded(final MatchInfo match) {


        // Returns silently without a view, so loadError is reached only for a null match while the
        // view exists.
        if (getView() == null) {
            return;
        }

        // loadError is inherited; a null match skips all binding and leaves the scroller hidden.
        if (match == null || getView() == null) {
            loadError();
            return;
        }


        // Captures the current offset so the restore after the reveal returns the user to the same
        // position on a reload.
        lastScrollY = scroller.getScrollY();


        match.displayed = true;
        LinkedItem item = new LinkedItem();
        // Flag file name from the file group: spaces become hyphens and letters are lowercased, so
        // "Costa Rica" gives "costa-rica.png".
        item.imageUrl = FootballActivity.imageHost + "/footapi/images/flags/" + match.fileGroup.replace(" ", "-").toLowerCase() + ".png";
        item.match = match;
        bindMatchInfo(item);

        // Default shared preferences supply the odds, inline ad and bookmaker settings read below.
        final SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Shared delay counter. Each section posted with delay += 2 runs 2 ms after the previous
        // one, so with stats, aggregate and commentary present they run at 2, 4 and 6 ms and the
        // voter at 8.
        int delay = 0;


        try {
            // The inline odds creative needs the "showoddsintegration" preference set to 1. When
            // isRtlOverride() is true it also needs "odds_enabled_when_premium".
            if (preferences.getInt("showoddsintegration", -1) == 1) {
                if (!FootballApplication.isRtlOverride()) {
                    bindInlineAd(match);
                } else if (FootballApplication.isRtlOverride() && preferences.getBoolean("odds_enabled_when_premium", false)) {
                    bindInlineAd(match);
                }
            }

            if (match.events.length() > 0) {
                hasEvents = true;

                final MatchHolder holder = new MatchHolder();
                holder.match = match;

                // Events use a fixed 5 ms delay outside the shared counter.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            return;
                        }
                        bindMatchEvents(holder);
                    }
                }, 5);

            } else {
                hideEvents();
            }
        } catch (Exception e) {
            Log.e(tag6, "unknown error " + e);
            // A failure in this block returns before any later section or the reveal task is
            // queued, so the scroller stays hidden.
            return;
        }


        try {
            // Stats are queued only when both team objects exist and the local one is not the
            // literal string "{}". Otherwise the section is neither bound nor hidden here and
            // simply stays out of the reveal.
            if (match.teamStats != null && match.teamStats.has("localteam") && match.teamStats.has("visitorteam")) {
                if (!match.teamStats.getString("localteam").equals("{}")) {
                    hasStats = true;
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() == null) {
                                return;
                            }
                            try {
                                MatchJson json = new MatchJson();
                                json.json = match.teamStats;
                                bindStats(json);
                            } catch (Exception e) {
                                Log.e(tag6, "error bind stats " + e.getMessage());
                                hideStats();
                            }
                        }
                    }, delay += 2);

                }
            }
        } catch (Exception e) {
        }

        // Builds the aggregate score string, reordering it to home-first and marking the winner,
        // before handing it to bindAggregate; a parsing error hides the section.
        if (match.aggregate != null) {
            hasAggregate = true;
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }
                    try {


                        AggregateData data = new AggregateData();
                        data.score = match.aggregate.getString("score");


                        // The feed lists the score from the point of view of "firstteam_id". When
                        // that is not the home team the halves are reversed, so "2-1" becomes "1 -
                        // 2". In RTL the halves are swapped first, so the string keeps its
                        // original order.
                        if (!match.aggregate.getString("firstteam_id").equals(match.homeGsId)) {
                            String[] parts = data.score.split("-");

                            if (FootballApplication.isDefaultLocaleRtl()) {
                                String tmp = parts[0];
                                parts[0] = parts[1];
                                parts[1] = tmp;
                            }
                            data.score = parts[1] + " - " + parts[0];
                        }

                        // Winner "1" marks the first number and "2" the second in green bold; RTL
                        // mirrors which side is marked. The split keeps the spaces from the
                        // reformatted string, so "1 - 2" splits into "1 " and " 2". Other winner
                        // values leave the score plain.
                        if (match.aggregate.has("winner")) {
                            String[] parts = data.score.split("-");


                            if (FootballApplication.isDefaultLocaleRtl()) {
                                if (match.aggregate.getString("winner").equals("1")) {
                                    data.score = parts[1] + " - " + "<font color=#009933><b>" + parts[0] + "</b></font>";
                                } else if (match.aggregate.getString("winner").equals("2")) {
                                    data.score = "<font color=#009933><b>" + parts[1] + "</b></font>" + " - " + parts[0];
                                }
                            } else {
                                if (match.aggregate.getString("winner").equals("1")) {
                                    data.score = "<font color=#009933><b>" + parts[0] + "</b></font>" + " - " + parts[1];
                                } else if (match.aggregate.getString("winner").equals("2")) {
                                    data.score = parts[0] + " - " + "<font color=#009933><b>" + parts[1] + "</b></font>";
                                }
                            }
                        }

                        bindAggregate(data, match);
                    } catch (Exception e) {
                        Log.e(tag6, "error parsing aggragate" + e.getMessage());
                        hideAggregate();
                    }
                }
            }, delay += 2);
        } else {
            hideAggregate();
        }


        // Commentary is queued only for matches with a live ticker and a commentaries object. The
        // task reads at most four entries and hides the section when none of them has a comment
        // longer than four characters.
        if (match.hasLiveTicker && match.commentaries != null) {


            hasCommentary = true;

            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }
                    JSONArray jaCommentaries = null;
                    try {
                        jaCommentaries = match.commentaries.getJSONArray("commentaries");
                    } catch (Exception e) {
                        hasCommentary = false;
                        hideCommentary();
                        return;
                    }

                    // An empty array returns here without hiding, so an already visible section
                    // keeps its earlier content.
                    if (jaCommentaries == null || jaCommentaries.length() <= 0) {
                        return;
                    }

                    if (jaCommentaries.length() == 0) {
                        hideCommentary();
                        return;
                    }

                    if (getView() == null) {
                        return;
                    }

                    try {
                        JSONObject commentary;
                        final NewsFeed feed = new NewsFeed();

                        feed.title = match.matchId;

                        boolean isEmpty = true;

                        // i != 4 caps the preview at four entries even when the array is longer.
                        for (int i = 0; i < jaCommentaries.length() && i != 4; i++) {
                            MatchStatus status = new MatchStatus();
                            commentary = jaCommentaries.getJSONObject(i);
                            status.title = commentary.getString("comment");

                            // A comment counts as content only when it is longer than four
                            // characters; four empty or very short lines hide the whole section.
                            if (status.title.length() > 4) {
                                isEmpty = false;
                            }

                            status.subtitle = commentary.getString("minute");
                            // isgoal goes into live and important into finished; bindCommentary
                            // reads only finished, to choose bold.
                            status.live = commentary.getBoolean("isgoal");
                            status.finished = commentary.getBoolean("important");
                            feed.items.add(status);
                        }

                        if (isEmpty) {
                            hasCommentary = false;
                            hideCommentary();
                            return;
                        }

                        bindCommentary(feed);

                    } catch (Exception e) {
                    }
                }
            }, delay += 2);
        } else {
            hasCommentary = false;
            hideCommentary();
        }


        // The voter is queued on every call that gets this far and is always revealed, whatever
        // the match state.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                ItemHolder holder = new ItemHolder();
                holder.match = match;
                bindVoter(holder);
            }
        }, delay += 2);


        // Odds need match data and the "odds_enabled" preference, which defaults to true when
        // unset.
        if (match.odds != null && preferences.getBoolean("odds_enabled", true)) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (getView() == null) {
                        return;
                    }

                    try {

                        String bookmaker = preferences.getString("odds_preference", null);


                        // An unset or "auto" bookmaker preference falls back to "default_odd".
                        // When that is also unset the odds box is hidden.
                        if (bookmaker == null || bookmaker.equals("auto")) {
                            bookmaker = preferences.getString("default_odd", null);
                            if (bookmaker == null) {
                                hideOdd();
                                return;
                            }
                        }


                        // A chosen bookmaker missing from the match odds hides the box rather than
                        // falling back to another one.
                        JSONObject odd = extractOdd(match.odds, bookmaker);

                        if (odd != null) {
                            bindOdd(match, odd);
                            showOdd();
                        } else {

                            hideOdd();
                        }


                    } catch (Exception e) {
                        Log.e(tag6, "error showing odd " + e.getMessage());
                        hideOdd();
                    }

                }
            }, delay += 2);
        } else {
            hideOdd();
        }

        // Form is queued only when both form strings are present, which is what bindTeamForm needs
        // to avoid a null dereference.
        if (match.homeShape != null && match.awayShape != null) {
            hasShape = true;
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getView() == null) {
                            return;
                        }

                        bindTeamForm(match);
                    } catch (Exception e) {
                        hideShape();
                    }
                }
            }, delay += 2);
        } else {
            hideShape();
        }

        // The four totals are read as strings from the head-to-head object; a missing key throws
        // and hides the section.
        if (match.headToHead != null) {
            hasH2h = true;
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getView() == null) {
                            return;
                        }

                        HeadToHeadData h2h = new HeadToHeadData();
                        h2h.match = match;
                        h2h.localWins = match.headToHead.getString("total_localteam_won");
                        h2h.visitorWins = match.headToHead.getString("total_visitorteam_won");
                        h2h.localGoals = match.headToHead.getString("total_localteam_scored");
                        h2h.visitorGoals = match.headToHead.getString("total_visitorteam_scored");
                        // lastDate comes from extraNote and firstDate from h2hDate. Either may
                        // stay null, and bindHeadToHead only adds years when firstDate is set.
                        if (match.extraNote != null) {
                            h2h.lastDate = match.extraNote;
                        }

                        if (match.h2hDate != null) {
                            h2h.firstDate = match.h2hDate;
                        }


                        bindHeadToHead(h2h);
                    } catch (Exception e) {
                        hideHeadToHead();
                    }
                }
            }, delay += 2);
        } else {
            hideHeadToHead();
        }

        // Standings need both team entries. Here the counter is advanced before posting, which
        // gives the same delay as the delay += 2 argument used elsewhere.
        if (match.awayStanding != null && match.homeStanding != null) {
            delay += 2;
            hasTable = true;
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }
                    try {


                        TableRow local = new TableRow();
                        local.teamName = match.homeTeam;
                        local.points = match.homeStanding.getString("points");
                        local.matchPoints = match.homeStanding.getString("matchPoints");
                        local.goalDifference = match.homeStanding.getString("goalDifference");
                        local.goalsAgainst = match.homeStanding.getString("totalGoalsAgainst");
                        local.goalsFor = match.homeStanding.getString("totalGoalsFor");
                        local.rank = match.homeStanding.getString("position");
                        local.drawn = match.homeStanding.getString("totalDraw");
                        local.lost = match.homeStanding.getString("totalLost");
                        local.won = match.homeStanding.getString("totalWon");

                        // position_change is optional; without it the row keeps TableRow's
                        // default, which drives the arrow choice in bindTable.
                        if (match.homeStanding.has("position_change")) {
                            local.positionChange = match.homeStanding.getInt("position_change");
                        }


                        TableRow visitor = new TableRow();
                        visitor.teamName = match.awayTeam;
                        visitor.points = match.awayStanding.getString("points");
                        visitor.matchPoints = match.awayStanding.getString("matchPoints");
                        visitor.goalDifference = match.awayStanding.getString("goalDifference");
                        visitor.goalsAgainst = match.awayStanding.getString("totalGoalsAgainst");
                        visitor.goalsFor = match.awayStanding.getString("totalGoalsFor");
                        visitor.rank = match.awayStanding.getString("position");
                        visitor.drawn = match.awayStanding.getString("totalDraw");
                        visitor.lost = match.awayStanding.getString("totalLost");
                        visitor.won = match.awayStanding.getString("totalWon");

                        if (match.awayStanding.has("position_change")) {
                            visitor.positionChange = match.awayStanding.getInt("position_change");
                        }


                        // The team with the smaller position number goes on top: home 7 and away 3
                        // puts the visitor row first. A non-numeric position throws and hides the
                        // table.
                        if (Integer.parseInt(local.rank) > Integer.parseInt(visitor.rank)) {
                            bindTable(visitor, local, match);
                        } else {
                            bindTable(local, visitor, match);
                        }

                    } catch (Exception e) {
                        hideTable();
                    }
                }
            }, delay);
        } else {
            hideTable();
        }

        // Sharing needs a specific package to be installed, a non-Amazon build and the
        // activity-private "show_sharing_in_match" preference.
        boolean facbookInstalled = FootballApplication.getInstance().isPackageInstalled("com.facebook.katana");
        if (!FootballActivity.isAmazon && facbookInstalled && getActivity().getPreferences(Activity.MODE_PRIVATE).getBoolean("show_sharing_in_match", false)) {
            hasShare = true;

            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }
                    bindSharing(match);
                }
            }, delay += 2);
        } else {
            hideShare();
        }

        // Native ads are ruled out by the RTL override or a first run or language change.
        // Otherwise they show when undecided and the match allows it, or when already decided as
        // shown; each hide path records 0.
        if (!FootballApplication.isRtlOverride() && !FootballActivity.firstTimeInstallOrLangChanged) {
            if ((adState == -1 && match.adVisibility == 1) || adState == 1) {
                delay += 2;
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            return;
                        }
                        // Stores 1 so later reloads before the next pause keep showing ads without
                        // consulting adVisibility again.
                        adState = 1;
                        resetAdState();
                        showNativeAds(match);
                    }
                }, delay);
            } else {
                hideNativeAds();
                adState = 0;
            }
        } else {
            hideNativeAds();
            adState = 0;
        }

        // Posted last with the final delay. Messages due at the same time run in posting order, so
        // this runs after the section tasks queued through the counter, then reveals only the
        // sections whose flags were set.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
                scroller.setVisibility(View.VISIBLE);

                showMatchTitle();

                if (hasEvents) {
                    showEvents();
                }
                if (hasStats) {
                    showStats();
                }

                if (hasAggregate) {
                    showAggregate();
                }

                if (hasCommentary) {
                    showCommentary();
                }

                // The title and voter containers are shown unconditionally.
                showVoter();

                if (hasShape) {
                    showShape();
                }
                if (hasH2h) {
                    showHeadToHead();
                }
                if (hasTable) {
                    showTable();
                }
                if (hasShare) {
                    showShare();
                }


                // The extra 50 ms lets the newly visible sections lay out before the saved offset
                // is applied, so the scroll position lands where it was.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (getView() == null) {
                            return;
                        }

                        if (lastScrollY != -1) {
                            scroller.setScrollY(lastScrollY);
                        }


                        try {

                            // Builds the indexing title and description once. Finished matches
                            // include the display score, other matches their short date and time;
                            // the URL is the index host plus "/match/" plus the id.
                            if (!indexed) {


                                String url = FootballActivity.indexHost + "/match/" + match.matchId;

                                String title;
                                String desc;

                                if (match.isFinished()) {
                                    title = match.homeTeam + " - " + match.awayTeam + " " + match.getDisplayScore();
                                    desc = match.formatShortDate(match.date, match.time) + " - " + getResources().getString(melvibex.soccer_gen.R.string.matchinfo) + " - " + match.leagueName + " - " + match.homeTeam + " - " + match.awayTeam + " " + match.getDisplayScore();
                                } else {
                                    title = match.homeTeam + " - " + match.awayTeam + " " + match.formatShortDate(match.date, match.time);
                                    desc = match.formatShortDate(match.date, match.time) + " - " + getResources().getString(melvibex.soccer_gen.R.string.matchinfo) + " - " + match.leagueName + " - " + match.homeTeam + " - " + match.awayTeam;
                                }


                                deepLinkAction = new AppIndexAction();
                                deepLinkAction.title = title;
                                deepLinkAction.url = Uri.parse(url).toString();

                                deepLinkData = new AppIndexObject();
                                deepLinkData.description = desc;
                                deepLinkData.name = title;
                                deepLinkData.url = Uri.parse(url).toString();

                                // The listener is told only after both inherited deep-link fields
                                // are filled, and indexed is set even when no listener is
                                // registered.
                                if (indexingListener != null) {
                                    indexingListener.onComplete(StaticMatchFragment.this);
                                }


                                indexed = true;
                            }
                        } catch (Exception e) {
                            Log.e(tag6, "error indexing " + e.getMessage());
                        }
                    }
                }, 50);
            }
        }, delay);
    }

    /**
     * Keeps the inflater and inflates the match layout. An inflation failure is logged and returns
     * null, so the fragment gets no view and onMatchLoaded returns early.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        try {
            this.inflater = inflater;
            return inflater.inflate(R.layout.fragment_matchinfo, container, false);
        } catch (Exception e) {
            Log.e(tag6, "error infalting view " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves the scroll offset for the next load and resets adState so the next load decides ads
     * from the match's adVisibility again.
     */
    @Override
    public void onPause() {
        super.onPause();
        lastScrollY = scroller.getScrollY();
        adState = -1;
    }

    /**
     * Looks up the scroller and progress bar that onMatchLoaded and onPause rely on, then hides
     * both; they stay hidden until the reveal task shows the scroller.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scroller = getView().findViewById(R.id.scroller_baba);
        progressBar = getView().findViewById(R.id.progressbar);
        scroller.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
}
