/*
 * Starts the app in instant mode by fetching a remote JSON config and, at the same time, arming a
 * 7-second fallback timer. Whichever finishes first calls loadApp: the config path cancels the
 * timer, and if the timer fires first it sets abortRegularStart so that a late config response
 * does nothing. handleConfig stores the config values in default shared preferences and in static
 * FootballActivity fields. loadApp may first query IapUtil for premium status, then calls
 * onConfigurationLoaded, which creates the banner, sets up the app and handles any deep link.
 */
package com.melvibex.football.base.application;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.IapUtil;

import org.json.JSONObject;

import callbacks.CreativeLoadListener;

import app.loader.JsonLoader;

import app.loader.JsonLoader2;

public class InstantAppActivity extends FootballActivity {

    /**
     * Only unregistered in loadApp.
     */
    BroadcastReceiver mRegistrationBroadcastReceiver;
    private static String TAG = "instantAppActivity";
    /**
     * Set to null once the fallback fires, so code that cancels the timer wraps the call in try.
     */
    private Handler fallbackHandler;
    private Runnable fallbackRunnable;
    /**
     * Set by onDestroy so that a timer firing after destruction does not start the app.
     */
    boolean abortFallbackStart = false;
    /**
     * Set by the fallback runnable so that a config response arriving later does not call loadApp
     * a second time.
     */
    boolean abortRegularStart = false;
    /**
     * Guards the IapUtil setup callback so that the app continues only once.
     */
    boolean iapCallbackFired = false;

    /**
     * Each key is read in its own try, so a value of the wrong type is skipped while the others
     * are still written. Invalid JSON throws before any put, so nothing is committed. Flag keys
     * are read as ints, and only 1 means true.
     */
    protected void handleConfig(String config) {
        try {
            JSONObject stuff = new JSONObject(config);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor prefedit = pref.edit();

            if (stuff.has("calno")) {
                try {
                    prefedit.putInt("no_of_calendar_days", stuff.getInt("calno"));
                } catch (Exception e) {
                    Log.e(TAG, "TUTO error " + e.getMessage());
                }
            }

            if (stuff.has("ac")) {
                try {
                    prefedit.putString("start_action", stuff.getString("ac"));
                } catch (Exception e) {
                    Log.e(TAG, "TUTO error " + e.getMessage());
                }
            } else {
                // start_action, forceImagesDisabled, forceDisableAds and
                // force_disable_advanced_animations are removed when the config leaves them out,
                // while the other keys keep their stored values.
                prefedit.remove("start_action");
            }

            if (stuff.has("di")) {
                try {
                    prefedit.putBoolean("imagesDisabled", stuff.getInt("di") == 1);

                } catch (Exception e) {
                }
            }
            if (stuff.has("fdi")) {
                try {
                    prefedit.putBoolean("forceImagesDisabled", stuff.getInt("fdi") == 1);
                } catch (Exception e) {
                }
            } else {
                prefedit.remove("forceImagesDisabled");
            }
            if (stuff.has("dul")) {
                try {
                    prefedit.putBoolean("dul", stuff.getInt("dul") == 1);
                } catch (Exception e) {
                }
            }
            if (stuff.has("da")) {
                try {
                    prefedit.putBoolean("forceDisableAds", stuff.getInt("da") == 1);
                } catch (Exception e) {
                }
            } else {
                prefedit.remove("forceDisableAds");
            }

            if (stuff.has("data_host")) {
                try {
                    // Assigns the static host field, and so changes later requests in this
                    // process, as well as saving it for later launches.
                    prefedit.putString("dataHost", FootballActivity.dataHost = stuff.getString("data_host"));
                } catch (Exception e) {
                    Log.e(TAG, "data host set error " + e.getMessage());
                }
            }

            if (stuff.has("image_host")) {
                try {
                    prefedit.putString("imageHost", FootballActivity.imageHost = stuff.getString("image_host"));
                } catch (Exception e) {
                    Log.e(TAG, "image host set error " + e.getMessage());
                }
            }

            if (stuff.has("default_odd")) {
                try {
                    prefedit.putString("default_odd", stuff.getString("default_odd"));
                } catch (Exception e) {
                    Log.e(TAG, "default odd set error " + e.getMessage());
                }
            }

            if (stuff.has("interstitial_type")) {
                try {
                    prefedit.putInt("interstitial_type", stuff.getInt("interstitial_type"));
                } catch (Exception e) {
                    Log.e(TAG, "interstitial_type set error " + e.getMessage());
                }
            }

            else if (stuff.has("auto_refresh_start")) {
                try {
                    prefedit.putInt("auto_refresh_start", stuff.getInt("auto_refresh_start"));
                } catch (Exception e) {
                    Log.e(TAG, "auto_refresh_start set error " + e.getMessage());
                }
            }

            else if (stuff.has("auto_refresh_match")) {
                try {
                    prefedit.putInt("auto_refresh_match", stuff.getInt("auto_refresh_match"));
                } catch (Exception e) {
                    Log.e(TAG, "auto_refresh_match set error " + e.getMessage());
                }
            }

            if (stuff.has("force_image_version")) {
                try {
                    prefedit.putInt("image_version", stuff.getInt("force_image_version"));
                } catch (Exception e) {
                    Log.e(TAG, "image_version set error " + e.getMessage());
                }
            }

            if (stuff.has("force_disable_advanced_animations")) {
                try {
                    prefedit.putBoolean("force_disable_advanced_animations", stuff.getInt("force_disable_advanced_animations") == 1);
                } catch (Exception e) {
                    Log.e(TAG, "image_version set error " + e.getMessage());
                }
            } else {
                prefedit.remove("force_disable_advanced_animations");
            }

            // commit writes synchronously, so the image_version read just below sees the value
            // written here.
            prefedit.commit();
            // Falls back to 1 when neither this config nor an earlier one has set image_version.
            FootballActivity.imageVersion = pref.getInt("image_version", 1);

        } catch (Exception e) {
            Log.e(TAG, "error storing config " + e.getMessage());
        }
    }



    /**
     * Builds the Intent for FootballActivity, copying the launch intent's extras and, when a data
     * URI is present, its data string as "deeplinkdata" together with its action.
     */
    protected void loadApp(final Bundle savedInstanceState) {
        final Intent oldIntent = getIntent();
        Intent intentOrg = getIntent();
        final String data = intentOrg.getDataString();
        // Unregistered on every call because loadApp can run more than once, from the config path
        // and from the fallback.
        if (mRegistrationBroadcastReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
            } catch (Exception e) { }
        }
        Intent intent;

        // IapUtil is queried only when this activity is not flagged instant and no earlier run has
        // initialized IAP; otherwise the app continues at once.
        if (isInstantAppActivity == false && FootballApplication.iapInitialized == false) {
            iapCallbackFired = false;
            IapUtil.initialize(getApplicationContext(), new IapUtil.SetupCallback() {
                @Override
                public void onComplete(boolean success) {
                    incrementLoaderProgress(25);
                    // A repeated setup callback only releases IapUtil and returns, so the app is
                    // not started twice.
                    if (iapCallbackFired) {
                        IapUtil.destroy();
                        return;
                    }
                    iapCallbackFired = true;
                    // Failed setup still marks IAP as initialized and treats the user as
                    // non-premium, so later launches skip the setup.
                    if (!success) {
                        FootballApplication.iapInitialized = true;
                        FootballApplication.setRtlOverride(false);
                        FootballApplication.iapPremium = false;
                        Intent intent = new Intent(getApplicationContext(), FootballActivity.class);
                        if (oldIntent != null && oldIntent.getExtras() != null) {
                            intent.putExtras(oldIntent.getExtras());
                        }
                        if (data != null) {
                            intent.putExtra("deeplinkdata", data);
                            intent.putExtra("action", oldIntent.getAction());
                        }

                        setLoaderProgress(100);
                        onConfigurationLoaded(intent);
                        IapUtil.destroy();
                    } else {
                        IapUtil.checkPremium(getApplicationContext(), new IapUtil.PremiumCallback() {
                            @Override
                            public void onResult(boolean premium) {
                                FootballApplication.iapInitialized = true;
                                FootballApplication.iapPremium = premium;
                                // The RTL override follows the premium status, so it is true only
                                // for premium users.
                                FootballApplication.setRtlOverride(premium);

                                Intent intent = new Intent(getApplicationContext(), FootballActivity.class);
                                if (oldIntent != null && oldIntent.getExtras() != null) {
                                    intent.putExtras(oldIntent.getExtras());
                                }
                                if (data != null) {
                                    intent.putExtra("deeplinkdata", data);
                                    intent.putExtra("action", oldIntent.getAction());
                                }
                                setLoaderProgress(100);
                                IapUtil.destroy();
                                onConfigurationLoaded(intent);
                            }
                        });
                    }
                }
            });
        } else {
            intent = new Intent(getApplicationContext(), FootballActivity.class);
            if (intentOrg != null && intentOrg.getExtras() != null) {
                intent.putExtras(intentOrg.getExtras());
            }
            if (data != null) {
                intent.putExtra("deeplinkdata", data);
                intent.putExtra("action", oldIntent.getAction());
            }
            setLoaderProgress(100);
            onConfigurationLoaded(intent);
        }
    }

    /**
     * Example URL: dataHost + "/footapi/config.json?lang=de&v=42&pn=<package name>&instant=1" for
     * country "de" and versionCode 42. If reading the package info fails, the URL carries only
     * lang.
     */
    protected void loadConfig(final Bundle savedInstanceState) {
        try {
            String configUrl = dataHost + "/footapi/config.json?lang=" + FootballApplication.getInstance().countryCode;
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
                configUrl += "&v=" + packageInfo.versionCode;
                configUrl += "&pn=" + packageInfo.packageName;
                configUrl += "&instant=1";
            } catch (Exception e) {
                //ignore
            }

            JsonLoader loader = new JsonLoader();
            loader.loadString(configUrl, new CreativeLoadListener() {
                @Override
                public void onPreLoad() {

                }

                @Override
                public void loadComplete(String content) {
                    incrementLoaderProgress(25);
                    handleConfig(content);
                    incrementLoaderProgress(10);
                    try {
                        // Canceling the fallback here keeps the timer from starting the app a
                        // second time.
                        fallbackHandler.removeCallbacks(fallbackRunnable);
                    } catch (Exception e) {
                    }
                    // The fallback has already started the app, so this response is ignored apart
                    // from the stored config.
                    if (abortRegularStart)
                        return;

                    loadApp(savedInstanceState);
                }

                @Override
                public void loadError() {
                    // A failed download still starts the app, using whatever config was stored
                    // earlier.
                    incrementLoaderProgress(25);
                    try {
                        fallbackHandler.removeCallbacks(fallbackRunnable);
                    } catch (Exception e) {
                    }
                    if (abortRegularStart)
                        return;

                    loadApp(savedInstanceState);
                }
            }, this, false);
        } catch (Exception e) {
            // If building or issuing the request throws, the app starts at once instead of waiting
            // for the fallback.
            try {
                fallbackHandler.removeCallbacks(fallbackRunnable);
            } catch (Exception e2) {
            }
            if (abortRegularStart)
                return;

            loadApp(savedInstanceState);
        }
    }

    /**
     * Reads from getIntent(). Turning advanced_animations on and clearing
     * force_disable_advanced_animations overwrites the value handleConfig may have just stored.
     */
    public void onConfigurationLoaded(Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("advanced_animations", true);
        editor.putBoolean("force_disable_advanced_animations", false);
        editor.commit();

        // The deep-link data is copied onto the activity's own intent because intentIsFromDeeplink
        // and handleDeepLink read from it.
        String dataString = getIntent().getDataString();
        getIntent().putExtra("deeplinkdata", dataString);
        getIntent().putExtra("action", getIntent().getAction());

        createBannerAd();
        setupApp(null);
        if (intentIsFromDeeplink(getIntent())) {
            handleDeepLink(getIntent());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Must be set before super.onCreate so that the base class setup already sees instant
        // mode.
        isInstantAppActivity = true;

        super.onCreate(savedInstanceState);
        abortFallbackStart = false;
        abortRegularStart = false;

        fallbackHandler = new Handler();
        fallbackRunnable = new Runnable() {
            @Override
            public void run() {
                if (!abortFallbackStart) {
                    abortRegularStart = true;
                    fallbackRunnable = null;
                    fallbackHandler = null;
                    loadApp(savedInstanceState);
                }
            }
        };
        // The fallback fires after 7000 ms if the config request has not answered by then.
        fallbackHandler.postDelayed(fallbackRunnable, 7000);
        loadConfig(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item without calling super, so every selection is consumed and
        // nothing else handles it.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Set before canceling, so a runnable already queued to run sees the flag and does
        // nothing.
        abortFallbackStart = true;
        if (fallbackHandler != null) {
            fallbackHandler.removeCallbacks(fallbackRunnable);
        }
        try {
            // Clears any queued or running loads so that their callbacks do not reach a destroyed
            // activity.
            JsonLoader.resetQueue();
            JsonLoader2.reset();
        } catch (Exception e) { }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        createBannerAd();
        try {

            String dataString = intent.getDataString();
            // onNewIntent does not replace getIntent(), so the new intent's data and action are
            // copied onto the original intent that handleDeepLink reads.
            getIntent().putExtra("deeplinkdata", dataString);
            getIntent().putExtra("action", intent.getAction());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error converting intent " + e.getMessage());
        }
        if (intentIsFromDeeplink(getIntent())) {
            // Interstitials are blocked only while the deep link is handled and allowed again
            // right after.
            FootballActivity.preventInterstitialAds = true;
            handleDeepLink(getIntent());
        }
        FootballActivity.preventInterstitialAds = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is destroyed on every pause and is created again by onNewIntent or
        // onConfigurationLoaded.
        destroyBannerAd();
    }

    private void incrementLoaderProgress(int inc) {
        // no progress display in this activity
    }

    private void setLoaderProgress(int inc) {
        // no progress display in this activity
    }
}
