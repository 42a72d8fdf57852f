/*
 * Robolectric tests that drive MainActivity and SettingsActivity end to end against a local data
 * server. They cover the web app shown in experimental mode and the JavaScript bridge it calls,
 * news items that open a second web view, settings that change stored preferences, the purchase
 * dialog, and the rules that decide when banner and interstitial ads are asked for. Most tests
 * start the app through launch or launchWebApp, find the fragment in the fragmenttarget container
 * with shown, and reach the object the WebView registered as JSAndroidBridge. Work the app posts
 * is run by idling the main looper or by polling with waitFor. Assertions read stored preferences,
 * requests the server recorded, logs, or Robolectric shadow state. Several tests change static
 * flags on FootballApplication and MainActivity, so resetStatics puts them back after each test.
 */
package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.IapUtil;
import app.util.SettingsHolder;
import appindex.AppIndexApi;
import appindex.IndexingClient;
import app.webview.WebViewFragment;
import app.webview.WebViewFragment2;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.melvibex.combined.activity.MainActivity;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.application.SettingsActivity;

import indexing.AppIndexAction;
import indexing.AppIndexObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import stubs.DataServer;

/**
 * The PlayServicesInstalled shadow applies to every test in the class, so any code that checks
 * Google Play services availability finds it present instead of taking its error path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebAppSettingsAdsTest.PlayServicesInstalled.class)
public class WebAppSettingsAdsTest extends AppTestBase {

    /** The host device has Play services (Robolectric has none): the check answers as a phone would. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesInstalled {
        /**
         * Always answers SUCCESS, whatever context is passed.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }

        /**
         * Completes at once with a null result, so code waiting on this task goes on without
         * delay.
         */
        @Implementation
        protected Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
            return Tasks.forResult(null);
        }
    }

    /**
     * Tests set these static fields directly. Restoring them here means a test that fails before
     * its own reset leaves none of them set for a later test. The values are the ones every test
     * assumes at its start.
     */
    @After
    public void resetStatics() {
        FootballApplication.setRtlOverride(false);
        FootballApplication.offline = false;
        FootballApplication.adsEnabled = true;
        MainActivity.preventInterstitialAds = false;
    }

    /**
     * Gives null while no fragment is attached; tests poll it with waitFor because the app swaps
     * this fragment after launch.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmenttarget);
    }

    /**
     * Callers must first wait until a WebViewFragment is shown, or getView and findViewById may
     * give null. The cast assumes the object registered under JSAndroidBridge is the fragment's
     * WebAppBridge.
     */
    private static WebViewFragment.WebAppBridge bridge(MainActivity activity) {
        WebView webView = shown(activity).getView().findViewById(R.id.webview);
        return (WebViewFragment.WebAppBridge) shadowOf(webView).getJavascriptInterface("JSAndroidBridge");
    }

    /** Taps the row of a list setting and then the choice in its dialog. */
    private static void choose(ListView settingsList, int row, int choice) {
        // row counts every row of the list, headings included, and choice is the zero-based
        // position in the dialog. Idling after the row click lets the dialog open so
        // getLatestDialog finds it. Idling after the item click lets the choice be saved before
        // the caller reads preferences.
        shadowOf(settingsList).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Example: requests("subscribematch") counts /footapi/registration/subscribematch. The count
     * includes requests made before the caller's action, so callers read it once as a baseline and
     * compare against that.
     */
    private static int requests(String op) {
        return server.requests("/footapi/registration/" + op).size();
    }

    /**
     * Returns only once a WebViewFragment is shown, and fails the test otherwise.
     */
    private static MainActivity launchWebApp() {
        // Set before launch, with commit rather than apply, so the value is already written when
        // MainActivity reads it on start.
        prefs().edit().putBoolean("experimentalmode", true).commit();
        MainActivity activity = launch().get();
        assertTrue(waitFor(() -> shown(activity) instanceof WebViewFragment));
        return activity;
    }

    /**
     * A second data server serves a config.json that forces experimental mode. The bridge is then
     * used for a match subscription, the token, theme and preference reads, app-indexing start and
     * stop, opening settings and a page, and finally a double back.
     */
    @Test
    public void experimentalModeOpensTheWebAppWhoseBridgeSubscribesReadsAndNavigates() throws Exception {
        // the config forces experimental mode: a data host whose config says so
        Path data = Files.createTempDirectory("forced");
        // Only top-level files are copied; subfolders are skipped.
        for (File f : new File("stubs/data").listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), data.resolve(f.getName()));
            }
        }
        // writeString truncates the copied config.json, so the forced host serves only these two
        // keys.
        Files.writeString(data.resolve("config.json"), "{\"forceexperimentalmode\": 1, \"calno\": 7}");
        DataServer forced = DataServer.start(0, data.toFile());
        useHost(server.url());
        prefs().edit().putString("dataHost", forced.url())
                .putString("gcm_reg_id", "token-7").commit(); // the token the push service handed over
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> shown(activity) instanceof WebViewFragment));
        // The forced server is stopped once the web app shows; the registration requests after
        // this are counted on server.
        forced.stop();
        // Nothing in this test sets experimentalmode, so true here shows the served
        // forceexperimentalmode flag was stored.
        assertTrue(prefs().getBoolean("experimentalmode", false));
        WebView webView = shown(activity).getView().findViewById(R.id.webview);
        assertEquals("https://app.example/Home", shadowOf(webView).getLastLoadedUrl());
        WebViewFragment.WebAppBridge bridge = bridge(activity);

        bridge.subscribeMatch("1001");
        // One recorded request must hold both the match id and the stored gcm_reg_id value.
        assertTrue(waitFor(() -> server.requests("/footapi/registration/subscribematch").stream().anyMatch(r -> r.contains("1001") && r.contains("token-7"))));
        assertEquals("token-7", bridge.getFCMToken());
        assertEquals("2", bridge.getTheme());
        assertEquals("comp", bridge.getPreferences("default_home_screen"));

        bridge.markAppIndexingStart("Home", "https://matchcenter.example/home", "Today's matches", null);
        waitFor(() -> IndexingClient.getInstance(activity).getCurrentActions().size() == 1);
        assertTrue(AppIndexApi.getInstance(activity).getEntries().stream().anyMatch(e -> e.url.equals("https://matchcenter.example/home")));
        // Stopping ends the action that markAppIndexingStart began, so the list of current actions
        // goes back to empty.
        bridge.markAppIndexingStop();
        assertTrue(waitFor(() -> IndexingClient.getInstance(activity).getCurrentActions().isEmpty()));
        AppIndexAction screen = new AppIndexAction(); // as an indexable tab posts it on the bus
        screen.title = "Live";
        screen.url = "https://matchcenter.example/live";
        // The two booleans pick the event: true, false starts indexing the screen, and false, true
        // ends it. The list growing to one and then emptying shows this.
        activity.onMessageEvent(new SettingsHolder(screen, new AppIndexObject(), true, false));
        assertTrue(waitFor(() -> IndexingClient.getInstance(activity).getCurrentActions().size() == 1));
        activity.onMessageEvent(new SettingsHolder(screen, new AppIndexObject(), false, true));
        assertTrue(waitFor(() -> IndexingClient.getInstance(activity).getCurrentActions().isEmpty()));

        bridge.showSettings();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can then
        // take it and check its class.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        bridge.openWebPage(server.url() + "/special/42", false);
        // The page opens inside the app, in a WebViewFragment2 that takes the web app's place in
        // the container.
        assertTrue(waitFor(() -> shown(activity) instanceof WebViewFragment2));
        WebView special = shown(activity).getView().findViewById(R.id.webview);
        assertEquals(server.url() + "/special/42", shadowOf(special).getLastLoadedUrl());

        // back on the web app's first page asks for a second back, which leaves the app
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSpecialItemFromTheNewsOpensItsPage() {
        MainActivity activity = launch().get();
        assertTrue(waitFor(() -> prefs().contains("openNewsLinkInBrowser"))); // the served config asks for special items
        activity.showNews("GB");
        // A one-element array lets the lambda store the list it finds, since a lambda can only
        // capture effectively final locals.
        StickyListHeadersListView[] list = new StickyListHeadersListView[1];
        assertTrue(waitFor(() -> {
            // The news screen holds its pages as child fragments. Only the page whose user-visible
            // hint is true is on screen, so its list is the one kept.
            for (Fragment page : shown(activity).getChildFragmentManager().getFragments()) {
                if (page.getView() != null && page.getUserVisibleHint()) {
                    list[0] = page.getView().findViewById(R.id.list);
                }
            }
            // Three rows mean the served news for GB has loaded. The null checks cover the moments
            // before the list or its adapter exists.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 3;
        }));
        list[0].getWrappedList().performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> shown(activity) instanceof WebViewFragment2));
        WebView page = shown(activity).getView().findViewById(R.id.webview);
        assertEquals("https://news.example/gb/2", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void bridgeKeepsTheSubscribedMatchesAndTeamsInStep() {
        MainActivity activity = launchWebApp();
        WebViewFragment.WebAppBridge bridge = bridge(activity);
        // A fresh start has no subscribed matches, shown as an empty JSON array.
        assertEquals("[]", bridge.getSubscribedMatches());
        // Baselines, so requests made while launching don't count toward the checks below.
        int matches = requests("subscribematch");
        int teams = requests("subscribeteam");

        // each change is written before the server hears of it: one at a time, as taps come
        bridge.subscribeMatch("1001");
        assertTrue(waitFor(() -> requests("subscribematch") == matches + 1));
        bridge.subscribeMatch("1002");
        assertTrue(waitFor(() -> requests("subscribematch") == matches + 2));
        bridge.subscribeTeam("55");
        assertTrue(waitFor(() -> requests("subscribeteam") == teams + 1));
        // Both lists come back as JSON arrays of id strings, in the order they were subscribed.
        assertEquals("[\"1001\",\"1002\"]", bridge.getSubscribedMatches());
        assertEquals("[\"55\"]", bridge.getSubscribedTeams());

        bridge.subscribeMatch("1001"); // a second subscription is kept once
        // The duplicate still reaches the server, raising the count to three, while the list at
        // the end holds 1001 once.
        assertTrue(waitFor(() -> requests("subscribematch") == matches + 3));
        bridge.unSubscribeMatch("1002");
        // No earlier step unsubscribes, so exactly one such request is expected.
        assertTrue(waitFor(() -> requests("unsubscribematch") == 1));
        assertEquals("[\"1001\"]", bridge.getSubscribedMatches());
    }

    @Test
    public void settingsChangeTheThemeClockAndSoundsTheAppThenUses() {
        MainActivity activity = launch().get();
        activity.showSettings();
        // Under Robolectric, showSettings only queues the intent. Building SettingsActivity from
        // that intent runs the screen the app asked for.
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        ListView list = settings.getListView();
        // Idling lets the preference list fill before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Row 0 is a category heading, and its title is drawn in yellow.
        View heading = list.getAdapter().getView(0, null, list);
        assertEquals(Color.YELLOW, ((TextView) heading.findViewById(android.R.id.title)).getCurrentTextColor());
        choose(list, 1, 5); // Display > Theme: Red
        choose(list, 3, 2); // Display > Clock: 24 hours
        // The stored values are entry values, not the positions picked: position 5 in the theme
        // dialog stores "6", and position 2 in the clock dialog stores "3".
        assertEquals("6", prefs().getString("pref_theme", null));
        assertEquals("3", prefs().getString("clock_mode", null));

        shadowOf(list).performItemClick(21); // Notification sounds > Goal
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sounds = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter choices = sounds.getListView().getAdapter();
        assertEquals("Whistle", choices.getItem(0)); // the bundled sounds come first
        assertEquals("Horn", choices.getItem(1));
        // Silent's position depends on how many sounds follow the two bundled ones, so the search
        // starts at index 2.
        int silent = 2;
        while (!"Silent".equals(choices.getItem(silent))) {
            silent++;
        }
        shadowOf(sounds).clickOnItem(silent); // the host plays no sound to preview: pick silence
        // Picking an item only selects it; the choice is saved when the positive button is
        // pressed.
        sounds.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Silence is stored as an empty string under sound_g.
        assertEquals("", prefs().getString("sound_g", null));

        // the theme applies when a screen is created, the clock when the app starts
        MainActivity next = launch().get();
        // The new activity resolves backgroundTertiary from the theme chosen above, and 0xFFFFCDD2
        // is the colour that theme gives it.
        TypedValue primary = new TypedValue();
        next.getTheme().resolveAttribute(R.attr.backgroundTertiary, primary, true);
        assertEquals(0xFFFFCDD2, primary.data);
        // Running onCreate again recomputes clockPattern from clock_mode "3", giving the 24-hour
        // pattern HH:mm.
        FootballApplication.getInstance().onCreate();
        assertEquals("HH:mm", FootballApplication.clockPattern);
    }

    @Test
    public void purchaseDialogListsTheSubscriptionsAndTheAppStaysUnpaid() throws Exception {
        MainActivity activity = launchWebApp();
        bridge(activity).purchasePremium(); // no store to reach: the attempt ends unpaid
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bridge(activity).isPremium());

        ArrayList<SkuDetails> offers = new ArrayList<>(); // the store's answer, as the billing library gives it
        // SkuDetails parses the JSON in its constructor and throws JSONException if it is
        // malformed, hence the test's throws clause.
        offers.add(new SkuDetails("{\"productId\":\"remove_advertising_one_month\",\"type\":\"subs\",\"price\":\"€1.99\",\"title\":\"1 month\"}"));
        offers.add(new SkuDetails("{\"productId\":\"remove_advertising\",\"type\":\"subs\",\"price\":\"€9.99\",\"title\":\"1 year\"}"));
        // result[0] records that the callback ran and result[1] whether it reported success; the
        // anonymous class can change the array's contents but not reassign a local.
        boolean[] result = new boolean[2];
        IapUtil.showPurchaseDialog(activity, offers, new IapUtil.PurchaseCallback() {
            @Override
            public void onPurchaseResult(boolean success, boolean cancelled) {
                result[0] = true;
                result[1] = success;
            }
        });
        // Waits for an AppCompat AlertDialog specifically; a framework android.app.AlertDialog
        // would not match.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        RadioButton option2 = dialog.findViewById(R.id.option2);
        // The option text is price, " - ", title, then " without ads". For the second offer, €9.99
        // and "1 year" give "€9.99 - 1 year without ads".
        assertEquals("€9.99 - 1 year without ads", option2.getText().toString());
        // The buy button stays disabled until an option is checked.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        option2.setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> result[0]));
        // The callback ran but reported no success, and setRtlOverride, the flag used for premium
        // elsewhere in these tests, stayed false.
        assertFalse(result[1]);
        assertFalse(FootballApplication.isRtlOverride());
    }

    @Test
    public void bannerIsAskedForOnlyWhenAdsAreAllowed() {
        MainActivity first = launch().get(); // the first session shows no ads
        assertNull(first.adView);
        assertEquals(0, ((LinearLayout) first.findViewById(R.id.adViewContainer2)).getChildCount());

        // A second launch counts as a second session, so the banner is created this time.
        MainActivity second = launch().get();
        assertTrue(second.bannerAdCreated);
        LinearLayout container = second.findViewById(R.id.adViewContainer2);
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals("ca-app-pub-4716203958164023/8052716394", second.adView.getAdUnitId()); // the served unit id
        shadowOf(Looper.getMainLooper()).idle(); // the stand-in never fills: the banner stays empty
        assertEquals(0, second.adView.getChildCount());
        // destroyBannerAd removes the AdView from the container and clears bannerAdCreated.
        second.destroyBannerAd();
        assertFalse(second.bannerAdCreated);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void adsAreAllowedFromTheSecondSessionUnlessSomethingForbidsThem() {
        // This first launch only makes the next one a second session. Each check below turns one
        // blocker on, asserts no ads, and turns it off again, so every assertion tests one blocker
        // alone.
        launch();
        MainActivity activity = launch().get();
        assertTrue(activity.isAdAllowed());

        FootballApplication.setRtlOverride(true); // premium
        assertFalse(activity.isAdAllowed());
        FootballApplication.setRtlOverride(false);
        FootballApplication.offline = true;
        assertFalse(activity.isAdAllowed());
        FootballApplication.offline = false;
        activity.allowAds = false;
        assertFalse(activity.isAdAllowed());
        activity.allowAds = true;
        prefs().edit().putBoolean("forceDisableAds", true).commit();
        assertFalse(activity.isAdAllowed());
        prefs().edit().remove("forceDisableAds").commit();
        // hide_ads is read from the gcm_id preferences file, so it is written there rather than
        // through prefs().
        activity.getSharedPreferences("gcm_id", 0).edit().putBoolean("hide_ads", true).commit();
        assertFalse(activity.isAdAllowed());
        activity.getSharedPreferences("gcm_id", 0).edit().remove("hide_ads").commit();
        FootballApplication.adsEnabled = false;
        assertFalse(activity.isAdAllowed());
    }

    @Test
    public void interstitialWaitsForTheSessionLengthAndViewsOrTheScreenCap() {
        launch();
        MainActivity activity = launch().get();
        // session_length_adv is in milliseconds against interstitial_after_minutes. Here 60000 is
        // one minute of the required two, with 5 views against a minimum of 4 and a cap of 10.
        prefs().edit().putInt("interstitial_after_minutes", 2).putInt("interstitial_min_screens_per_view", 4).putInt("interstitial_max_screens_per_view", 10)
                .putLong("session_length_adv", 60000).putLong("view_count_adv", 5).commit();
        assertFalse(activity.shouldShowInterstitial()); // one minute of two
        prefs().edit().putLong("session_length_adv", 180000).commit();
        assertTrue(activity.shouldShowInterstitial());
        prefs().edit().putLong("view_count_adv", 3).commit();
        assertFalse(activity.shouldShowInterstitial()); // fewer views than the minimum
        // With no session time, 10 views reach interstitial_max_screens_per_view alone.
        prefs().edit().putLong("session_length_adv", 0).putLong("view_count_adv", 10).commit();
        assertTrue(activity.shouldShowInterstitial()); // the screen cap wins over the rate

        MainActivity.preventInterstitialAds = true; // a deep link is opening
        assertFalse(activity.shouldShowInterstitial());
        MainActivity.preventInterstitialAds = false;
        prefs().edit().putBoolean("forceDisableAds", true).commit();
        assertFalse(activity.shouldShowInterstitial());
        // interstitial_after_minutes -1 turns the time rule off, and 3 views reach neither the
        // minimum of 4 nor the cap of 10.
        prefs().edit().remove("forceDisableAds").putInt("interstitial_after_minutes", -1).putLong("view_count_adv", 3).commit();
        assertFalse(activity.shouldShowInterstitial()); // no rate
    }

    @Test
    public void bridgeAsksForAnInterstitialOnlyWhenTheRulesAllow() {
        launch();
        MainActivity activity = launchWebApp();
        // Only the minutes, session length and view count are set here; the screen limits keep
        // whatever values are in effect.
        prefs().edit().putInt("interstitial_after_minutes", 2).putLong("session_length_adv", 60000).putLong("view_count_adv", 5).commit();
        bridge(activity).showInterstitialAd();
        // Idling runs the work the bridge call posted before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(interstitialAsked()); // one minute of two

        prefs().edit().putLong("session_length_adv", 180000).commit();
        bridge(activity).showInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(interstitialAsked()); // the stand-in never fills: the launcher hears of no fill
    }

    /**
     * The only sign that an interstitial was requested is the failure the app logs under the
     * mainactivity tag; matching code=3 as well keeps other failures from counting. Logs build up
     * within a test, so once this is true it stays true.
     */
    private static boolean interstitialAsked() {
        return ShadowLog.getLogsForTag("mainactivity").stream().anyMatch(l -> l.msg.startsWith("interstitial ad failed") && l.msg.contains("code=3"));
    }
}
