/*
 * Base activity for the app's football screens, with navigation hooks that subclasses fill in.
 * onCreate applies the theme, font size and locale before super.onCreate, then inflates the
 * layout, sets up the toolbar, loads host URLs from preferences into static fields and checks
 * connectivity. handleDeepLink parses a link's path and routes it to the show* hooks. EventBus
 * subscribers track the refreshable fragment, start and stop app indexing, and switch between
 * online and offline modes. onResume registers the bus and a connectivity receiver; onPause
 * unregisters both and destroys the banner ad.
 */
package com.melvibex.football.base.application;

import app.fixtures.MatchEvent;
import app.fixtures.MatchInfo;
import app.fixtures.MatchSummary;

import app.util.ConnectivityReceiver;
import app.util.IapUtil;
import app.util.IntBox;
import app.util.IntFlagBox;
import app.util.NetworkUtil;
import app.util.SessionTracker;
import app.util.SettingsHolder;
import app.util.TeamDbHelper;
import app.util.Toggle;

import indexing.AppIndexAction;
import indexing.AppIndexObject;

import startup.StartupHelper;

import appindex.AppIndexApi;
import appindex.IndexEntry;
import appindex.IndexAction;
import appindex.IndexingClient;

import org.greenrobot.eventbus.EventBus;

import callbacks.Refreshable;

import app.loader.JsonLoader;
import app.loader.JsonLoader2;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import android.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;

import melvibex.soccer_gen.R;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class FootballActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every subclass instance. onResume sets it true and onPause sets
     * it false.
     */
    public static boolean isActivityIsVisible = false;
    public final static String lang = "general";
    // host defaults, overridden from the shared preferences in onCreate
    public static String dataHost = "https://static.sportsdata.example";
    public static String imageHost = "https://static.sportsdata.example";
    public static String searchHost = "https://static.sportsdata.example";
    public static String chatHost = "https://sportsdata.example";
    public static String posthost = "https://sportsdata.example";
    public static String indexHost = "https://matchcenter.example/";
    public static String configurationHost = "https://static.sportsdata.example";
    public static String configurationHostOld = "http://static.sportsdata.example";
    public static boolean firstTimeInstallOrLangChanged = false;
    /**
     * When true, a back press with no web view finishes the activity, and isAdAllowed skips its
     * first-session check.
     */
    public static boolean isInstantAppActivity = false;
    public static boolean enableRemoveAdsShortcut = false;
    /**
     * When true, a back press on a web view skips the page history and goes straight to the
     * press-twice-to-exit prompt.
     */
    public static boolean forceBackButtonQuite = false;
    public static boolean forceDefaultFavorites = false;
    /**
     * Resolved by applyPostSettings from preferences. It stays empty while no folder key is
     * stored.
     */
    public static String imagePreFolder = "";
    public static boolean preventInterstitialAds = false;// while true the app does not show an interstitial

    public static boolean interstitialShowing = false; // while true app indexing is not started

    public static boolean isAmazon = false;
    public static int imageVersion = 1;

    /**
     * With no web view showing, values 4 and 9 make back ask for a second press to exit instead of
     * popping the fragment back stack.
     */
    public int menuType = -1;
    /**
     * Set from IntFlagBox events. Only -1 makes refreshCurrentActiveFragment skip its lookup, and
     * the field starts at 0.
     */
    public int refreshableFragmentId;
    /**
     * Set from IntBox events; the last event received wins.
     */
    public int datePickableFragmentId;
    public int activeTeamIsgs = -1;
    public String matchId;
    public String activeLeagueKey;
    public String activeLeague;
    public String activeCountry;
    public MatchSummary shareMatch;
    public String activeTeamname;
    public String activeTeamId;
    public boolean isTransactionPending;
    public boolean isTransactionSafe;
    /**
     * Holds one of the TransactionType values.
     */
    public TransactionType transactionType; // the desired next transaction
    public String[] matchTabs;
    /**
     * While non-null, back presses are handled against this web view instead of the fragment back
     * stack.
     */
    public WebView webView;
    public WebView webViewFromPush;
    /**
     * While above zero, each back press drops webViewFromPush and decrements this count, and does
     * nothing else.
     */
    public int webViewFromPushOpenedCount = 0;
    /**
     * Registered in onCreate in offline mode, or in onResume when null. onPause unregisters it and
     * nulls it, so null means no receiver is registered.
     */
    ConnectivityReceiver networkReceiver;
    public static String SocialManagerFragmentTagName = "sociallogin";
    public static String classname;
    /**
     * handleDeepLink sets it to the routed screen name, and markAppIndexingStop clears it after a
     * successful stop.
     */
    public static String currentIndexableAction = ""; // the current screen we are in for indexing
    /**
     * Read in onCreate from this activity's private preferences, not the default shared
     * preferences.
     */
    public static boolean showOnlyFavorites;
    private Bundle tempSavedInstance = null;
    public boolean allowAds = true; // if false no ads are shown
    /**
     * Set by showBannerAd and hideBannerAd. While true, onConfigurationChanged does not recreate
     * the banner.
     */
    public boolean bannerHidden = false;
    public AdView adView;
    public long lastBannerAdShowTime = 0;
    public boolean bannerAdCreated = false;
    private static String TAG = "mainactivity";
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so posted
     * runnables run on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Posted 2000 ms after the first back press. It clears the flag, so a second press exits only
     * inside that window.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Set true once handleDeepLink routes a VIEW link. It is cleared in onPause and when an intent
     * carries no such link. While true, back finishes the activity instead of popping fragments.
     */
    private static boolean isFromDeeplink = false;

    /**
     * Gates the automatic banner creation in onConfigurationChanged and markOnline; experimental
     * mode turns it off.
     */
    public boolean allowAutomaticAdControl() {
        if (isExperimentalMode()) {
            return false;
        }
        return true;
    }

    public boolean isExperimentalMode() {
        // The preference is read on every call, so toggling experimental mode takes effect without
        // a restart.
        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
        boolean mode = prefs2.getBoolean("experimentalmode", false);
        return mode;
    }

    /**
     * Resolves imagePreFolder in up to three steps, and a later step overrides an earlier one: the
     * base folder, then the logo pack folder if the user owns a pack, then the logo pack folder
     * once the session count passes a threshold. For example, with the threshold set to 5 and a
     * session count of 6, 6 > 5 selects the logo pack folder even without a pack. It becomes "" if
     * that folder key is absent.
     */
    public void applyPostSettings() {
        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The contains check keeps the current value when the key is missing, instead of
        // overwriting it with the empty default.
        if (prefs2.contains("image_post_folder")) {
            imagePreFolder = prefs2.getString("image_post_folder", "");
        }
        boolean hasLogoPack = prefs2.getBoolean("user_has_logo_pack", false);
        if (hasLogoPack && prefs2.contains("logo_pack_image_post_folder")) {
            imagePreFolder = prefs2.getString("logo_pack_image_post_folder", "");
        }
        // forces the logo pack folder once the session count passes the configured value
        if (prefs2.contains("image_post_folder_force_after")) {
            long current = SessionTracker.getSessionCount(this);
            // The -1 default is never reached, because the enclosing contains check guarantees the
            // key exists.
            int after = prefs2.getInt("image_post_folder_force_after", -1);
            if (current > after) {
                imagePreFolder = prefs2.getString("logo_pack_image_post_folder", "");
            }
        }
    }

    /**
     * The kinds of screen transaction an activity can queue in transactionType.
     */
    public enum TransactionType {
        homeFirstTime,
        home,
        match,
        team,
        league
    }

    /**
     * Creates the interstitial ad. Should be overridden by subclasses.
     */
    public void createInterstitialAd() {
        Log.e(TAG, "no implementation for interstitial ad");
    }

    /**
     * This base version only logs; subclasses with ads override it.
     */
    public void loadInterstitialAd() {
        Log.e(TAG, "no implementatiokn for load interstitial ad");
    }

    /**
     * Looks up the fragment whose id came from the latest IntFlagBox event. It refreshes that
     * fragment only if it is attached, visible and implements Refreshable. Exceptions from refresh
     * are logged, so one failing fragment cannot break callers such as markOnline.
     */
    public void refreshCurrentActiveFragment() {
        if (refreshableFragmentId != -1) {
            androidx.fragment.app.Fragment active = getSupportFragmentManager().findFragmentById(refreshableFragmentId);
            if (active != null && active instanceof Refreshable) {
                if (!((androidx.fragment.app.Fragment) active).isDetached() && !((androidx.fragment.app.Fragment) active).isHidden()) {
                    try {
                        ((Refreshable) active).refresh();
                    } catch (Exception ss) {
                        Log.e(TAG, "error refreshing fragment");
                        ss.printStackTrace();
                    }
                }
            }

        } else {
            Log.e(TAG, "no active fragment found to fresh");
        }
    }

    /**
     * Passes cache as true to the two-argument overload, which has an empty body here for
     * subclasses to fill.
     */
    public void showSpecialItem(MatchEvent item) {
        showSpecialItem(item, true);
    }

    public void showSpecialItem(MatchEvent item, boolean cache) {

    }

    /**
     * Maps display text to a string resource by replacing spaces with underscores. For example,
     * "Home Team" looks up the resource "Home_Team". If no such resource exists (id 0), or the
     * lookup throws, the original text is returned unchanged.
     */
    public String getStringResourceByName(String aString) {
        try {
            String packageName = getPackageName();
            int resId = getResources().getIdentifier(aString.replace(" ", "_"), "string", packageName);
            if (resId == 0) {
                return aString;
            } else {
                return getString(resId);
            }
        } catch (Exception ee) {

        }
        return aString;
    }

    /**
     * Routes a link only when the intent extras hold both "deeplinkdata" and an "action" equal to
     * the VIEW action. It returns true after routing, even when the first path segment matches no
     * known screen. A path that is too short throws an index exception, which is logged, and the
     * method returns false.
     */
    public boolean handleDeepLink(Intent intent) {
        try {
            String deepLink = intent.getStringExtra("deeplinkdata");
            String action = intent.getStringExtra("action");
            if (action == null || deepLink == null || !action.equals("android.intent.action.VIEW")) {
                isFromDeeplink = false;
            } else { // this is a link opened with a VIEW action
                String lastPart = deepLink.substring(deepLink.lastIndexOf("/") + 1);
                URL url = new URL(deepLink);
                // The path starts with "/", so element 0 is empty and the screen name is at index
                // 1. For example, "/match/123" splits to ["", "match", "123"] and calls
                // showMatchInfo("123").
                String[] splitted = url.getPath().split("/");
                preventInterstitialAds = true; // prevent that an interstitial is shown while a deeplink is opened.
                if (splitted[1].equals("live")) {
                    currentIndexableAction = "live";
                    showLiveMatches();
                } else if (splitted[1].equals("home")) {
                    currentIndexableAction = "home";
                    showStartMenu();
                } else if (splitted[1].equals("today")) {
                    currentIndexableAction = "today";
                    showTodayMatches();
                } else if (splitted[1].equals("match")) {
                    currentIndexableAction = "match";
                    showMatchInfo(splitted[2]);
                } else if (splitted[1].equals("team")) {
                    currentIndexableAction = "team";
                    showTeamInfo(splitted[2], null);
                } else if (splitted[1].equals("player")) {
                    currentIndexableAction = "player";
                    showPlayerInfo(splitted[2], "");
                } else if (splitted[1].equals("agenda")) {
                    currentIndexableAction = "agenda";
                    showAgenda(splitted[2]);
                } else if (splitted[1].equals("ranking")) {
                    currentIndexableAction = "ranking";
                    showRanking(splitted[2]);
                } else if (splitted[1].equals("leagues")) {
                    currentIndexableAction = "leagues";
                    showLeagueOverview(splitted[2]);
                } else if (splitted[1].equals("league")) {

                    // An optional fourth element picks the league sub-screen. For example,
                    // "/league/55/Standings" gives length 4 and opens standings; "/league/55"
                    // falls through to fixtures.
                    if (splitted.length >= 4 && splitted[3] != null && splitted[3].equals("Standings")) {
                        currentIndexableAction = "league_standings";
                        showLeagueMenu("", "", splitted[2], true, null, null);
                    } else if (splitted.length >= 4 && splitted[3] != null && splitted[3].equals("Topscorers")) {
                        currentIndexableAction = "league_topscorers";
                        showLeagueTopscorers(splitted[2]);
                    } else {
                        currentIndexableAction = "league_fixtures";
                        showLeagueMenu("", "", splitted[2]);
                    }
                }

                preventInterstitialAds = false; // once the deep link is shown ads are allowed again

                isFromDeeplink = true;

                // pop the whole back stack
                FragmentManager manager = getSupportFragmentManager();
                int backStackEntryCount = manager.getBackStackEntryCount();
                if (backStackEntryCount > 0) {
                    // Popping by the first entry's id with POP_BACK_STACK_INCLUSIVE removes that
                    // entry and everything above it in a single call.
                    FragmentManager.BackStackEntry firstEntry = manager.getBackStackEntryAt(0);
                    manager.popBackStack(firstEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "error handling deeplink data " + e.getMessage());
            e.printStackTrace();
        }


        return false;
    }

    /**
     * Uses the same extras test as handleDeepLink but routes nothing and changes no state, so
     * callers can check an intent first.
     */
    public boolean intentIsFromDeeplink(Intent intent) {
        try {
            String deepLink = intent.getStringExtra("deeplinkdata");
            String action = intent.getStringExtra("action");
            if (action == null || deepLink == null || !action.equals("android.intent.action.VIEW")) {
                return false;

            } else {
                return true;
            }
        } catch (Exception ee) {

        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only delegates to the superclass; a new intent is not routed through handleDeepLink
        // here.
        super.onNewIntent(intent);
    }

    /**
     * Called by the back callback registered in onCreate. With a web view, pushed web views come
     * first, then page history, then the press-twice exit. Without one, deep-link and instant-app
     * screens finish the activity, tab root screens ask for a second press, and other screens pop
     * the back stack.
     */
    public void onrrrBackPressed() {
        // back press when a webview is active
        if (webView != null) {
            // Each press while a pushed web view is open only closes that layer; the main web view
            // does not navigate.
            if (webViewFromPushOpenedCount > 0) {
                webViewFromPush = null;
                webViewFromPushOpenedCount--;
            } else {
                if (webView.canGoBack() && !forceBackButtonQuite) {
                    webView.goBack();
                } else {
                    if (forceBackButtonQuite) {
                        // The first press sets the flag, shows a toast and schedules mRunnable.
                        // For example, presses at 0 s and 1.5 s finish the activity. A second
                        // press at 2.5 s finds the flag already cleared, so it shows the toast
                        // again.
                        if (doubleBackToExitPressedOnce) {
                            finish();
                            return;
                        }
                        this.doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                        mHandler.postDelayed(mRunnable, 2000);
                    } else {
                        if (doubleBackToExitPressedOnce) {
                            finish();
                            return;
                        }
                        this.doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                        mHandler.postDelayed(mRunnable, 2000);
                    }
                }
            }
        } else {

            // avoid popping fragments when opened from a deeplink
            if (!isFromDeeplink && !isInstantAppActivity) {

                // default pop the fragment manager
                if ((menuType == 4 || menuType == 9) && !isFromDeeplink) {
                    // first screen for tabs
                    if (doubleBackToExitPressedOnce) {
                        finish();
                        return;
                    }
                    this.doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                    mHandler.postDelayed(mRunnable, 2000);

                } else {
                    try {
                        FragmentManager manager = getSupportFragmentManager();
                        manager.beginTransaction();
                        // popBackStack queues the pop instead of running it at once; any exception
                        // is swallowed.
                        manager.popBackStack();
                    } catch (Exception ee) {

                    }
                }
            } else {
                // An activity opened from a deep link or as an instant app finishes instead of
                // stepping back through fragments.
                finish();
            }
        }
    }

    /**
     * MAIN thread mode delivers these events on the main thread, so handlers can touch views and
     * fragments. EventBus picks the handler by the event's class: IntFlagBox here and IntBox
     * below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntFlagBox refreshable) {
        this.refreshableFragmentId = refreshable.value;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntBox datePickable) {
        this.datePickableFragmentId = datePickable.value;
    }

    /**
     * firstFlag is checked first, so an event with both flags set only starts indexing. The stop
     * path passes only the primary action, whose cached IndexAction it ends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SettingsHolder indexing) {
        if (indexing.firstFlag) {
            markAppIndexingStart(indexing.primary, indexing.secondary);
        } else if (indexing.secondFlag) {
            markAppIndexingStop(indexing.primary);
        }
    }

    /**
     * A true flag restores online mode; anything else switches to offline cached mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Toggle update) {
        if (update.enabled == true) {
            markOnline();
        } else {
            markOffline();
        }
    }

    /**
     * Order matters here. The theme and locale are applied before super.onCreate and
     * setContentView so the inflated views use them, and the toolbar is set up only after the
     * content view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The callback is created enabled, so it intercepts every back press and the default back
        // handling never runs.
        this.getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onrrrBackPressed();
                    }
                });
        try {
            // permitAll disables StrictMode penalties on this thread, so network and disk work on
            // the main thread is not flagged.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        } catch (Exception ex) {

        }

        // This is a static field, so it holds the local class name of the most recently created
        // activity.
        this.classname = getLocalClassName();
        applyThemes();
        SharedPreferences tempPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        try {
            SessionTracker.onSessionStart(getApplicationContext());
            // Loading AsyncTask here runs its static initialization on the main thread.
            Class.forName("android.os.AsyncTask");
            // With readAgain set to false, the XML defaults are written only the first time, and
            // user changes are left alone.
            PreferenceManager.setDefaultValues(getApplicationContext(), R.layout.preferences, false);

            FootballApplication.offlineSupport = true;
            // getPreferences(0) opens a file private to this activity class, separate from the
            // default shared preferences used elsewhere.
            SharedPreferences prefs1 = getPreferences(0);
            boolean isOfflineModeOn = prefs1.getBoolean("offline_mode", false);

            // The receiver is registered here only in offline mode. onResume registers one
            // whenever none is held.
            if (isOfflineModeOn) {
                FootballApplication.offlineSupport = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                networkReceiver = new ConnectivityReceiver();
                registerReceiver(networkReceiver, filter);
            }

            StartupHelper.initialize(this);
            // onResume registers only after checking isRegistered, so this registration is not
            // duplicated; onPause removes it.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Log.e(TAG, "error on create" + e.getMessage());
        }
        try {
            if (FootballApplication.isDefaultLocaleRtl()) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        } catch (Exception e) {
            Log.e(TAG, "error setting RTL " + e.getMessage());
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FootballApplication.isMarshmallowOrHigher = true;
        }

        try {
            // A missing value or "auto" keeps the system locale. Any other value, for example
            // "de", becomes the default locale and the country code, and the base resources are
            // updated before the layout is inflated.
            String langOverride = tempPrefs.getString("language_preference", null);
            if (langOverride != null) {
                if (!langOverride.equals("auto")) {

                    FootballApplication.getInstance().countryCode = langOverride;
                    Locale locale = new Locale(langOverride);
                    Locale.setDefault(locale);

                    Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "error setting language preference " + ex.getMessage());
            ex.printStackTrace();
        }

        // Called only after the theme and locale work above, so the superclass sets up with the
        // chosen resources.
        super.onCreate(savedInstanceState);

        // Subclasses can override getContentView to swap the layout.
        setContentView(getContentView());

        // Needs the content view to be set already, because it finds the toolbar by id in the
        // inflated layout.
        setDefaultToolbar();

        SharedPreferences tmpPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        try {
            showOnlyFavorites = getPreferences(0).getBoolean("show_only_favorites", false);
            // Each stored host replaces the static default; a missing key falls back to the same
            // default URL.
            FootballActivity.imageHost = tmpPrefs.getString("imageHost", "https://static.sportsdata.example");
            FootballActivity.dataHost = tmpPrefs.getString("dataHost", "https://static.sportsdata.example");
            FootballActivity.posthost = tmpPrefs.getString("postHost", "https://sportsdata.example");
            FootballActivity.searchHost = tmpPrefs.getString("searchHost", "https://static.sportsdata.example");
            FootballActivity.chatHost = tmpPrefs.getString("chatHost", "https://sportsdata.example");
        } catch (Exception ee) {
            Log.e(TAG, "error applying url/ads settings " + ee);
        }

        try {
            // Starting without connectivity switches the loaders to cached data and shows the
            // offline indicator right away.
            if (!NetworkUtil.isOnline(getApplicationContext())) {
                markOffline();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (FootballApplication.isDefaultLocaleRtl()) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        } catch (Exception e) {

        }
        if (!bannerHidden && allowAutomaticAdControl()) {
            createBannerAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            TeamDbHelper.releaseInstance();
        } catch (Exception e) {

        }
        try {
            JsonLoader.resetQueue();
            JsonLoader2.reset();
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing in experimental mode. Otherwise it turns on cached reads in both loaders, sets
     * the application-wide offline flag that isAdAllowed checks, and shows the offline indicator.
     */
    public void markOffline() {
        try {
            boolean isExperimentalOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("experimentalmode", false);
            if (!isExperimentalOn) {
                JsonLoader.cacheReady = true;
                JsonLoader2.cacheEnabled = true;
                FootballApplication.offline = true;
                findViewById(R.id.offlineIndicator).setVisibility(View.VISIBLE);
            }
        } catch (Exception ee) {
            Log.e(TAG, "error markoffline " + ee.getMessage());
        }
    }

    /**
     * Reverses markOffline and then refreshes the visible fragment so it reloads live data. In
     * experimental mode nothing changes, because allowAutomaticAdControl also returns false then.
     */
    public void markOnline() {
        try {
            boolean isExperimentalOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("experimentalmode", false);
            if (!isExperimentalOn) {
                FootballApplication.offline = false;
                JsonLoader.cacheReady = false;
                JsonLoader2.cacheEnabled = false;
                findViewById(R.id.offlineIndicator).setVisibility(View.GONE);
                refreshCurrentActiveFragment();
            }
            if (allowAutomaticAdControl()) {
                createBannerAd();
            }
        } catch (Exception ee) {
            Log.e(TAG, "error markonline " + ee.getMessage());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        try {
            if (JsonLoader2.cache != null) {
                JsonLoader2.cache.invalidateRAM(); // clear in memory cache
            }
            if (JsonLoader.cache != null) {
                JsonLoader.cache.invalidateRAM(); // clear in memory cache
            }
            Glide.get(this).clearMemory();
        } catch (Exception ee) {

        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_RUNNING_LOW) {
            try {
                Glide.get(this).clearMemory();
            } catch (Exception ex) {
                Log.e(TAG, "error trimming memory" + ex.getMessage());
                ex.printStackTrace();
            }
        }
        if (level == TRIM_MEMORY_COMPLETE || level == TRIM_MEMORY_RUNNING_CRITICAL) {
            try {
                if (JsonLoader2.cache != null) {
                    JsonLoader2.cache.invalidateRAM();
                }
                if (JsonLoader.cache != null) {
                    JsonLoader.cache.invalidateRAM();
                }
                Glide.get(this).clearMemory();
            } catch (Exception ex) {
                Log.e(TAG, "error trimming memory" + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityIsVisible = true;

        createBannerAd();
        SessionTracker.markSessionStart(this);

        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            IapUtil.checkPremiumStatus(this, null, true);

        } catch (Exception ex) {
            Log.e(TAG, "error registering event bus " + ex.getMessage());
        }

        SharedPreferences prefs = getPreferences(0);
        boolean offlineon = prefs.getBoolean("offline_mode", false);
        if (offlineon) {
            FootballApplication.offlineSupport = true;
        }
        // onPause nulls networkReceiver, so each resume registers a fresh receiver.
        if (networkReceiver == null) {
            try {
                networkReceiver = new ConnectivityReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(networkReceiver, filter);
            } catch (Exception e) {
                Log.e(TAG, "error on resume connectivity broadcast " + e.getMessage());
            }
        }
    }

    /**
     * Guards against a theme that fails to apply. The marker is set to 0 before the styles are
     * applied and to 1 afterwards. If a start finds 0, the last attempt never finished, so theme
     * and font size are reset to "2", the marker is set to -1, and no style is applied on that
     * run. The next start then takes the normal path.
     */
    public void applyThemes() {
        try {
            SharedPreferences tmpPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            int previousApptheme = tmpPrefs.getInt("previous_theme_applied", -1);

            if (previousApptheme == 0) { // the previous theme was not applied completely: reset theme and font size to the defaults
                SharedPreferences.Editor editor = tmpPrefs.edit();
                editor.putInt("previous_theme_applied", -1);
                editor.putString("pref_theme", "2");
                editor.putString("font_size", "2");
                // commit writes synchronously, so the marker is stored before any style is
                // applied; apply would not guarantee this.
                editor.commit();
            } else {
                tmpPrefs.edit().putInt("previous_theme_applied", 0).commit();// marked as 1 again once the theme has been applied
                String tempThemeName = tmpPrefs.getString("pref_theme", "2");
                // Values "1" to "10" pick a color overlay. "2" keeps the base theme, and any
                // unknown value also applies nothing.
                if (tempThemeName.equals("1")) {
                    getTheme().applyStyle(R.style.AppDarkBlue, true);
                }
                // default, is already applied.
                else if (tempThemeName.equals("2")) {
                } else if (tempThemeName.equals("3")) {
                    getTheme().applyStyle(R.style.AppWhite, true);
                } else if (tempThemeName.equals("4")) {
                    getTheme().applyStyle(R.style.AppGreen, true);
                } else if (tempThemeName.equals("5")) {
                    getTheme().applyStyle(R.style.AppGreen2, true);
                } else if (tempThemeName.equals("6")) {
                    getTheme().applyStyle(R.style.AppRed, true);
                } else if (tempThemeName.equals("7")) {
                    getTheme().applyStyle(R.style.AppPurple, true);
                } else if (tempThemeName.equals("8")) {
                    getTheme().applyStyle(R.style.AppPink, true);
                } else if (tempThemeName.equals("9")) {
                    getTheme().applyStyle(R.style.AppOrange, true);
                } else if (tempThemeName.equals("10")) {
                    getTheme().applyStyle(R.style.AppBlue, true);

                }
                TypedValue value = new TypedValue();
                getTheme().resolveAttribute(R.attr.backgroundTertiary, value, true);

                // The font overlay is applied after the color overlay, with force set to true, so
                // its values win on any shared attribute. "2" keeps the default size.
                String fontsize = tmpPrefs.getString("font_size", "2");
                if (fontsize.equals("1")) {
                    getTheme().applyStyle(R.style.FontStyle_Small, true);
                } else if (fontsize.equals("2")) {

                } else if (fontsize.equals("3")) {
                    getTheme().applyStyle(R.style.FontStyle_Large, true);
                } else if (fontsize.equals("4")) {
                    getTheme().applyStyle(R.style.FontStyle_XLarge, true);
                }

                tmpPrefs.edit().putInt("previous_theme_applied", 1).commit();
            }
        } catch (Exception ex) {
            Log.e(TAG, "error applying theme" + ex.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // forward the result to all fragments
        try {
            super.onActivityResult(requestCode, resultCode, data);
            FragmentManager manager = getSupportFragmentManager();

            List fragments = manager.getFragments();

            if (fragments != null) {
                for (androidx.fragment.app.Fragment fragment : (List<androidx.fragment.app.Fragment>) fragments) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "error on activity result " + e.getMessage());
            e.printStackTrace();

        }
    }

    /**
     * If the layout has no view with the getToolbar id, the resulting exception is logged and no
     * action bar is set.
     */
    public void setDefaultToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(getToolbar());
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_navigation_menu);
        } catch (Exception ex) {
            Log.e(TAG, "error set default toolbar " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Returns false if ads are disabled, blocked by a deep link, or not allowed. Otherwise,
     * reaching the maximum view count returns true. Failing that, the session must last the
     * configured minutes and have the minimum number of views. With the defaults of 4 minutes
     * (240000 ms), 40 maximum and 4 minimum: 40 views returns true, and 5 minutes with 3 views
     * returns false.
     */
    public boolean shouldShowInterstitial() {
        try {
            // dont allow when ads are disabled
            FootballApplication.getInstance();
            if (!FootballApplication.adsEnabled) {
                return false;
            }

            if (preventInterstitialAds) {
                return false;
            }

            // when user has pro mode or removed ads etc.
            if (!isAdAllowed()) {
                return false;
            }

            SharedPreferences tmpPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            int showAfterFixedRate = tmpPrefs.getInt("interstitial_after_minutes", 4);// default, this is counted in minutes
            // Values up to 35791 minutes still fit in an int after conversion to milliseconds.
            showAfterFixedRate = showAfterFixedRate * 60000;// convert to milliseconds
            int maxScreensAllowedPerSession = tmpPrefs.getInt("interstitial_max_screens_per_view", 40);

            long currentViewsCount = SessionTracker.getAdViewCount(getApplicationContext());
            if (currentViewsCount >= maxScreensAllowedPerSession) {
                return true;
            }

            // A negative configured rate turns off the time-based path; only the maximum view
            // count can trigger it.
            if (showAfterFixedRate < 0) {
                // no rate found
                return false;
            }
            long currentSessionLength = SessionTracker.getAdSessionLength(getApplicationContext());

            // dont show when the session is shorter than the configured rate
            if (currentSessionLength < showAfterFixedRate || SessionTracker.getAdViewCount(getApplicationContext()) < tmpPrefs.getInt("interstitial_min_screens_per_view", 4)) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "cannot determine should show interstitial " + ex.getMessage());
        }
        return false;
    }

    /**
     * The base versions only log; subclasses with ads override them.
     */
    public void showInterstitialAd(Boolean isInBackground) {
        Log.e(TAG, "no implementatiokn for interstitial ad bypass");
    }

    public void showInterstitialAd() {
        Log.e(TAG, "no implementatiokn for interstitial ad");
    }

    /**
     * Live and today both use showStartMenu: live passes (true, false) and today passes (false,
     * true).
     */
    public void showLiveMatches() {
        showStartMenu(true, false);
    }

    public void showTodayMatches() {
        showStartMenu(false, true);
    }

    public void showStartMenu(boolean showLiveMatchesIfAvailable, boolean cacheActive) {
    }

    /**
     * The navigation hooks from here down have empty bodies. Subclasses supply the screens, and
     * handleDeepLink calls them.
     */
    public void showStartMenu() {
    }

    public void showStartMenuFirstTime() {

    }

    public void showSettings() {

    }

    public void showWatchList() {

    }

    public void showVideo(String url) {

    }

    public void showSearchResult(String query) {

    }

    public void showMatchInfo(String matchId) {

    }

    public void showMatchInfo(String matchId, String activeTab, String leagueName, String leagueKey,
                              String homeTeamName, String homeTeamID, String AwayTeamName, String awayTeamId) {

    }

    public void showH2H(MatchInfo match) {

    }

    public void showTeamInfo(String id, String activeTab) {

    }

    public void showPlayerInfo(String id, String activeTab) {

    }

    public void showRanking() {

    }

    public void showRanking(String id) {

    }

    public void showLeagueTopscorers(String id) {

    }


    @Override
    protected void onPause() {
        super.onPause();
        isActivityIsVisible = false;
        SessionTracker.onSessionPause(getApplicationContext());
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            Log.e(TAG, "error registering event bus " + ex.getMessage());
        }
        isFromDeeplink = false;

        destroyBannerAd();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            Log.e(TAG, "error registering event bus " + ex.getMessage());
        }
        if (networkReceiver != null) {
            try {
                unregisterReceiver(networkReceiver);
                // Nulling the receiver lets onResume tell that it must register a new one.
                networkReceiver = null;
            } catch (Exception ex) {
                Log.e(TAG, "error onpause unregister network receiver" + ex.getMessage());
            }
        }
    }

    public void showLeagueMenu(String venueID, String venuename, String season) {
    }

    public void showLeagueMenu(String venueID, String venuename, String season, boolean showStandings, String defaultStartFrag, String competitionType) {

    }


    /**
     * Clears the active league, team and shared match, then ends the session in the tracker.
     */
    public void updateSessionLength() {
        this.activeLeagueKey = null;
        this.activeTeamId = null;
        this.shareMatch = null;

        SessionTracker.onSessionEnd(getApplicationContext());
    }

    public void showLeagueOverview(String id) {

    }

    public void showForum(String id, String title) {

    }

    public void showForumIndex(boolean onBravoVikTab) {

    }

    public void showBravoVik(boolean refreshMembers) {

    }

    public void showAgenda(String agendaId) {

    }

    public void showAgenda() {

    }

    public void showNews(String gid) {

    }

    /**
     * Called from onResume, markOnline and onConfigurationChanged; this base version only logs.
     */
    public void createBannerAd() {
        Log.e(TAG, "no implementatiokn for banned ad");
    }

    public void enableTopBar() {
        findViewById(R.id.appbar).setVisibility(View.VISIBLE);
    }

    /**
     * Only makes the existing container visible; no ad is created. If the container is missing,
     * the method returns without changing bannerHidden.
     */
    public void showBannerAd() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.adViewContainer2);
        if (layout == null) {
            return;
        }
        bannerHidden = false;
        if (layout.getVisibility() != View.VISIBLE) {
            layout.setVisibility(View.VISIBLE);
        }
    }


    public void hideBannerAd() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.adViewContainer2);
        if (layout == null) {
            return;
        }
        bannerHidden = true;
        if (layout.getVisibility() != View.GONE) {
            layout.setVisibility(View.GONE);
        }
    }


    /**
     * Tears the ad down in order: detach the listener, pause, remove views, destroy, then drop the
     * reference. The container is cleared after that. If the container is missing, the exception
     * is logged and bannerAdCreated keeps its old value.
     */
    public void destroyBannerAd() {
        try {
            lastBannerAdShowTime = 0;
            LinearLayout layout = (LinearLayout) findViewById(R.id.adViewContainer2);

            if (adView != null) {
                adView.setAdListener(null);
                adView.pause();
                adView.removeAllViews();
                adView.destroy();
                adView = null;
            }
            layout.removeAllViews();
            bannerAdCreated = false;
        } catch (Exception ex) {
            Log.e(TAG, "ads error destroying banner ad " + ex.getMessage());
        }

    }

    /**
     * Subclasses override this and getToolbar to supply their own layout and toolbar ids.
     */
    public int getContentView() {
        return R.layout.activity_base_main;
    }

    public int getToolbar() {
        return R.id.app_toolbar;
    }

    /**
     * Skipped while an interstitial is showing. Otherwise it builds a "ViewAction" from the meta
     * url and title, plus an entry whose image is set only when present. It then starts both
     * indexing clients. A null indexObject throws, and the exception is logged.
     */
    public void markAppIndexingStart(AppIndexAction meta, AppIndexObject indexObject) {
        // the index object contains the name, description and image
        // meta contains the action title and its url
        try {
            if (interstitialShowing) {
                // an interstitial is showing; do not start indexing
                return;
            }

            if (meta != null) {
                IndexAction action = new IndexAction.Builder("ViewAction").setUrlAndTitle(meta.url, meta.title).build();
                IndexEntry object;

                if (indexObject.image != null) {
                    object = new IndexEntry.Builder()
                            .setName(indexObject.name)
                            .setUrl(indexObject.url)
                            .setDescription(indexObject.description)
                            .setImage(indexObject.image)
                            .build();
                } else {
                    object = new IndexEntry.Builder()
                            .setName(indexObject.name)
                            .setUrl(indexObject.url)
                            .setDescription(indexObject.description)
                            .build();
                }

                // The built action is stored on meta so markAppIndexingStop can end the same
                // action later.
                meta.action = action;

                AppIndexApi.getInstance(this).start(object);

                IndexingClient.getInstance(this).start(action);
            } else {
                Log.e(TAG, "no indexable action/indexable found.");
            }
        } catch (Exception ex) {
            Log.e(TAG, "error starting indexable " + ex.getMessage());
        }
    }

    /**
     * Ends the action cached by markAppIndexingStart. currentIndexableAction is cleared only on
     * success; a missing action or a failure returns early and keeps it.
     */
    public void markAppIndexingStop(AppIndexAction indexAction) {
        try {
            if (indexAction != null && indexAction.action != null) {
                IndexingClient.getInstance(this).end((IndexAction) indexAction.action);
            } else {
                Log.e(TAG, "cannot stop indexing. no firebase action cached in wrapper");
                return;
            }
        } catch (Exception ex) {
            Log.e(TAG, "error stopping indexing " + ex.getMessage());
            ex.printStackTrace();
            return;
        }
        // reset stored action data
        currentIndexableAction = "";
    }

    /**
     * Returns null if the current layout has no customViewContainer.
     */
    public FrameLayout getCustomFullScreenView() {
        return (FrameLayout) findViewById(R.id.customViewContainer);
    }

    /**
     * Clears the saved bundle and resolves the image folder. It then sets ViewConfiguration's
     * private sHasPermanentMenuKey to false through reflection. If that field is absent, the
     * exception is ignored.
     */
    protected void setupApp(Bundle savedInstanceState) {
        this.tempSavedInstance = null;

        applyPostSettings();

        try {
            // hide the permanent menu key flag so the overflow menu is always shown
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);

                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    // ads api
    public boolean isAdAllowed() {
        FootballApplication.getInstance();
        if (!FootballApplication.adsEnabled) {
            return false;
        }
        if (FootballApplication.isRtlOverride()) {
            return false;
        }
        if (FootballApplication.offline) {
            return false; // not online -> no ads
        }
        if (!allowAds) {
            return false; // settings in code
        }

        if (!isInstantAppActivity && SessionTracker.getSessionCount(this) <= 1) {
            return false;
        }

        SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (globalPrefs.getBoolean("forceDisableAds", false)) {
            return false;
        }

        // hide_ads is read from the separate "gcm_id" preferences file, not the default shared
        // preferences.
        SharedPreferences tmpPrefs = getSharedPreferences("gcm_id", 0);
        if (tmpPrefs.getBoolean("hide_ads", false)) {
            return false;
        }

        return true;
    }
}
