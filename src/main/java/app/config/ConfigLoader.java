/*
 * Builds a ConfigState for app startup by chaining three asynchronous steps: fetching the Firebase
 * Cloud Messaging token, downloading a JSON config and copying its values into default
 * SharedPreferences, then running the in-app-purchase setup and premium check. loadState starts
 * the chain, and each step's listener starts the next one. The same ConfigState object is filled
 * in along the way and handed to the caller's ResultCallback at the end. Parsing and storing the
 * config runs on its own background thread and posts back to the main looper before the chain
 * continues. A separate static fetchFcmToken path stores the token in preferences instead of
 * recording it in a state.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

import callbacks.CreativeLoadListener;
import app.loader.JsonLoader;
import app.util.IapUtil;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import java.util.Locale;

import org.json.JSONObject;

// Loads json config with in app purchase info (is the customer a premium customer) and app configuration
public class ConfigLoader {

    /**
     * Filled in step by step during loadState and passed to the final ResultCallback; all flags
     * start false, so a step that fails or never reports leaves its flag false.
     */
    public static class ConfigState {
        /**
         * True only after IapUtil.checkPremium reported a result; a failed IAP setup leaves it
         * false, so callers can tell a real non-premium answer from an unchecked one.
         */
        public boolean iapChecked = false;
        public boolean configLoaded = false;
        /**
         * Set only when the token task succeeded with a non-null result; the token itself is not
         * kept in the state.
         */
        public boolean fcmTokenReady = false;
        public boolean premium = false;
    }

    // fetches the fcm token and stores it in the preferences
    public static void fetchFcmToken(final Context context, final ResultCallback callback) {
        // The cancel listener is attached with the context cast to Activity, which removes it when
        // that activity stops; a non-Activity context makes the cast throw ClassCastException
        // after the complete and failure listeners are already registered.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> onTokenFetched(context, callback, task))
                .addOnFailureListener(e -> onTokenFailed(callback, e))
                .addOnCanceledListener((Activity) context, () -> onTokenCanceled(callback));
    }

    /**
     * Writes a successful non-null token to default preferences under gcm_reg_id and raises
     * FootballApplication.tokenStored; on failure it only logs. The callback receives null in
     * every case, since this path keeps no ConfigState.
     */
    private static void onTokenFetched(final Context context, final ResultCallback callback, Task task) {
        if (!task.isSuccessful()) {
            Log.w(LOG_TAG, "getInstanceId failed", task.getException());
        } else {
            final String token = (String) task.getResult();
            if (token != null) {
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("gcm_reg_id", token);
                editor.apply();
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // flag is set before the token is on disk.
                FootballApplication.tokenStored = true;
            }
        }

        // fire callback event
        callback.onStateReady(null);
    }

    /**
     * Failure path of fetchFcmToken; it also reports null so the caller continues without a token.
     */
    private static void onTokenFailed(ResultCallback callback, Exception e) {
        Log.e(LOG_TAG, "new fcm token not succesfull " + e.getMessage());
        callback.onStateReady(null);
    }

    private static void onTokenCanceled(ResultCallback callback) {
        Log.e(LOG_TAG, "new fcm token canceled");
        callback.onStateReady(null);
    }

    /**
     * Completion handler for loadState's token step: it records only whether a token arrived, then
     * hands the same state on, and loadState's callback goes to loadConfig whatever the outcome.
     */
    private static void onFcmTokenChecked(final ConfigState state, final ResultCallback callback, Task task) {
        if (!task.isSuccessful()) {
            Log.w(LOG_TAG, "new fcm token failed", task.getException());
        } else {
            final String token = (String) task.getResult();
            if (token != null) {
                Log.w(LOG_TAG, "new fcm token success " + token);
                state.fcmTokenReady = true;
            } else {
                Log.w(LOG_TAG, "new fcm token success, but empty");
            }
        }
        callback.onStateReady(state);
    }

    /**
     * Failure path of fetchFcmTokenState; reports the state unchanged, so fcmTokenReady stays
     * false.
     */
    private static void onFcmTokenFailed(ResultCallback callback, final ConfigState state, Exception e) {
        Log.e(LOG_TAG, "new fcm token failure " + e.getMessage());
        callback.onStateReady(state);
    }

    /**
     * Cancel path of fetchFcmTokenState; like the failure path it reports the state with
     * fcmTokenReady still false.
     */
    private static void onFcmTokenCanceled(ResultCallback callback, final ConfigState state) {
        Log.e(LOG_TAG, "new fcm token canceled");
        callback.onStateReady(state);
    }

    /**
     * Second step of loadState: whether the download succeeds or fails, the IAP check still runs,
     * with configLoaded recording which listener method fired.
     */
    private void loadConfig(final Context context, final ResultCallback callback, final ConfigState configState) {
        // download json config from server
        this.downloadConfig(context, new LoadListener() {
            @Override
            public void onConfigLoaded() {
                // Arrives on the main thread, because storeConfig posts this call to the main
                // looper.
                configState.configLoaded = true;
                checkIap(context, callback, configState);
            }

            @Override
            public void loadError() {
                configState.configLoaded = false;
                checkIap(context, callback, configState);
            }
        });
    }

    /**
     * Starts IAP setup; the listener carries the loader, state, callback and context so that its
     * completion can run the premium check and report to the original caller.
     */
    private void checkIap(final Context context, ResultCallback callback, ConfigState configState) {
        IapUtil.initialize(context, new IapCheckListener(this, configState, callback, context));
    }

    /**
     * Bridges IapUtil setup to the premium check and, through its nested IapResultListener, to the
     * caller's ResultCallback.
     */
    static class IapCheckListener extends IapUtil.SetupCallback {
        final ConfigLoader loader;
        final ConfigState state;
        final ResultCallback callback;
        final Context context;

        IapCheckListener(ConfigLoader loader, ConfigState state, ResultCallback callback, Context context) {
            this.loader = loader;
            this.state = state;
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void onComplete(boolean success) {
            // The flag lives on the ConfigLoader instance and is not reset anywhere in this class,
            // so only the first setup completion per loader proceeds; later ones, including those
            // from a second loadState on the same loader, return without calling the callback.
            if (loader.iapCheckStarted) return;
            loader.iapCheckStarted = true;

            // Setup failure ends the chain here: premium and iapChecked are set false and the
            // state is reported without running checkPremium.
            if (!success) {
                Log.e(LOG_TAG, "failed to load iap");
                state.premium = false;
                state.iapChecked = false;
                callback.onStateReady(state);
                return;
            }

            // check now if we are a premium user?
            IapUtil.checkPremium(context, new IapResultListener(this));
        }

        /**
         * Last link of the chain: copies the premium answer into the shared state, marks
         * iapChecked true, and delivers the state to the callback first given to loadState.
         */
        static class IapResultListener extends IapUtil.PremiumCallback {

            final IapCheckListener checkListener;

            IapResultListener(IapCheckListener checkListener) {
                this.checkListener = checkListener;
            }

            @Override
            public void onResult(boolean ispremium) {
                checkListener.state.premium = ispremium;
                checkListener.state.iapChecked = true;
                checkListener.callback.onStateReady(checkListener.state);
            }
        }
    }

    private static String LOG_TAG = "configloader";
    /**
     * Per-instance guard read and set by IapCheckListener.onComplete; it starts false and this
     * class only ever sets it to true.
     */
    private boolean iapCheckStarted = false;

    /**
     * Receives the filled ConfigState from loadState, or null from the static fetchFcmToken path;
     * loadState's internal token callback ignores its argument.
     */
    public static interface ResultCallback {
        public void onStateReady(ConfigState state);
    }

    /**
     * Outcome of downloadConfig: onConfigLoaded after storing has been attempted, loadError when
     * the download or the URL setup fails.
     */
    public static interface LoadListener {
        public void onConfigLoaded();

        public void loadError();
    }

    /**
     * Parses the downloaded JSON and copies selected fields into default SharedPreferences on a
     * new thread, then posts onConfigLoaded to the main thread. Fields fall into three kinds: some
     * are removed when absent so the server can switch them off, others such as the hosts,
     * interstitial counts and refresh intervals keep the value from a previous run when absent,
     * and 0/1 integer flags are stored as booleans.
     */
    private static void storeConfig(final String config, final Context context, final LoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Lowers this thread's priority so parsing and editing preferences do not compete
                // with UI work.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // store config into perfs in own thread
                try {
                    // A parse error, or a field that cannot be read as a number where getInt
                    // expects one, throws here or below and jumps to the catch before apply, so
                    // none of this run's changes are written.
                    JSONObject jsonConfig = new JSONObject(config);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    final SharedPreferences.Editor props = prefs.edit();

                    // Only written when present: forceexperimentalmode 1 sets experimentalmode
                    // true, any other number sets it false, and when absent the existing setting
                    // stays.
                    if (jsonConfig.has("forceexperimentalmode")) {
                        props.putBoolean("experimentalmode", jsonConfig.getInt("forceexperimentalmode") == 1);
                    }

                    if (jsonConfig.has("autoloadwebversionfirstinstall")) {
                        props.putInt("autoloadwebversionfirstinstall", jsonConfig.getInt("autoloadwebversionfirstinstall"));
                    } else {
                        props.remove("autoloadwebversionfirstinstall");
                    }

                    if (jsonConfig.has("showoddsintegration")) {
                        props.putInt("showoddsintegration", jsonConfig.getInt("showoddsintegration"));
                    } else {
                        props.remove("showoddsintegration");
                    }

                    if (jsonConfig.has("calno")) {
                        // The JSON field calno is stored under a different key,
                        // no_of_calendar_days, and is kept when absent.
                        props.putInt("no_of_calendar_days", jsonConfig.getInt("calno"));
                    }

                    if (jsonConfig.has("admob_banner_adunitid")) {
                        props.putString("admob_banner_adunitid", jsonConfig.getString("admob_banner_adunitid"));
                    } else props.remove("admob_banner_adunitid");

                    if (jsonConfig.has("admob_interstitial_adunitid")) {
                        props.putString("admob_interstitial_adunitid", jsonConfig.getString("admob_interstitial_adunitid"));
                    } else props.remove("admob_interstitial_adunitid");

                    if (jsonConfig.has("interstitial_min_screens_per_view")) {
                        props.putInt("interstitial_min_screens_per_view", jsonConfig.getInt("interstitial_min_screens_per_view"));
                    }

                    if (jsonConfig.has("interstitial_after_minutes")) {
                        props.putInt("interstitial_after_minutes", jsonConfig.getInt("interstitial_after_minutes"));
                    }

                    if (jsonConfig.has("interstitial_max_screens_per_view")) {
                        props.putInt("interstitial_max_screens_per_view", jsonConfig.getInt("interstitial_max_screens_per_view"));
                    }

                    if (jsonConfig.has("admob_usesmartbanner")) {
                        props.putBoolean("admob_usesmartbanner", jsonConfig.getInt("admob_usesmartbanner") == 1);
                    } else {
                        props.remove("admob_usesmartbanner");
                    }

                    if (jsonConfig.has("logo_pack_image_post_folder")) {
                        props.putString("logo_pack_image_post_folder", jsonConfig.getString("logo_pack_image_post_folder"));
                    } else props.remove("logo_pack_image_post_folder");

                    if (jsonConfig.has("image_post_folder")) {
                        props.putString("image_post_folder", jsonConfig.getString("image_post_folder"));
                    } else props.remove("image_post_folder");

                    if (jsonConfig.has("image_post_folder_force_after")) {
                        props.putInt("image_post_folder_force_after", jsonConfig.getInt("image_post_folder_force_after"));
                    } else props.remove("image_post_folder_force_after");

                    if (jsonConfig.has("disableVideos")) {
                        // The JSON field disableVideos is stored as forceDisableVideos; for
                        // example disableVideos 1 gives true, 0 gives false, and an absent field
                        // removes the key.
                        props.putBoolean("forceDisableVideos", jsonConfig.getInt("disableVideos") == 1);
                    } else props.remove("forceDisableVideos");

                    if (jsonConfig.has("data_host")) {
                        // Host fields are renamed to camelCase keys (data_host to dataHost and so
                        // on) and, unlike most toggles, keep their old value when the field is
                        // missing.
                        props.putString("dataHost", jsonConfig.getString("data_host"));
                    }

                    if (jsonConfig.has("post_host")) {
                        props.putString("postHost", jsonConfig.getString("post_host"));
                    }

                    if (jsonConfig.has("chat_host")) {
                        props.putString("chatHost", jsonConfig.getString("chat_host"));
                    }

                    if (jsonConfig.has("image_host")) {
                        props.putString("imageHost", jsonConfig.getString("image_host"));
                    }

                    if (jsonConfig.has("search_host")) {
                        props.putString("searchHost", jsonConfig.getString("search_host"));
                    }

                    if (jsonConfig.has("default_odd")) {
                        props.putString("default_odd", jsonConfig.getString("default_odd"));
                    }

                    if (jsonConfig.has("interstitial_type")) {
                        props.putInt("interstitial_type", jsonConfig.getInt("interstitial_type"));
                    }

                    if (jsonConfig.has("banner_type")) {
                        props.putInt("banner_type", jsonConfig.getInt("banner_type"));
                    }

                    if (jsonConfig.has("enable_news")) {
                        props.putInt("enable_news", jsonConfig.getInt("enable_news"));
                    } else props.remove("enable_news");


                    if (jsonConfig.has("auto_refresh_start")) {
                        props.putInt("auto_refresh_start", jsonConfig.getInt("auto_refresh_start"));
                    }
                    if (jsonConfig.has("auto_refresh_match")) {
                        props.putInt("auto_refresh_match", jsonConfig.getInt("auto_refresh_match"));
                    }
                    if (jsonConfig.has("force_image_version")) {
                        // force_image_version is stored as image_version, which is read back into
                        // FootballActivity.imageVersion after apply.
                        props.putInt("image_version", jsonConfig.getInt("force_image_version"));
                    }

                    if (jsonConfig.has("force_disable_advanced_animations")) {
                        props.putBoolean("force_disable_advanced_animations", jsonConfig.getInt("force_disable_advanced_animations") == 1);
                    } else props.remove("force_disable_advanced_animations");

                    // Only the presence of showGDPR matters; its value is never read, so even
                    // showGDPR 0 stores true. showDeniedGDPRAfter is written only while showGDPR
                    // is present and is not removed otherwise.
                    if (jsonConfig.has("showGDPR")) {
                        props.putBoolean("showGDPR", true);
                        if (jsonConfig.has("showDeniedGDPRAfter")) {
                            props.putInt("showDeniedGDPRAfter", jsonConfig.getInt("showDeniedGDPRAfter"));
                        }
                    } else props.remove("showGDPR");

                    if (jsonConfig.has("openNewsLinkInBrowser")) {
                        props.putBoolean("openNewsLinkInBrowser", jsonConfig.getInt("openNewsLinkInBrowser") == 1);
                    } else props.remove("openNewsLinkInBrowser");

                    if (jsonConfig.has("enable_entertainment")) {
                        props.putBoolean("enable_entertainment", jsonConfig.getInt("enable_entertainment") == 1);
                    } else props.remove("enable_entertainment");

                    if (jsonConfig.has("chat_disable_delete_after")) {
                        // Read as a long, unlike the other numeric fields, and kept when absent.
                        props.putLong("chat_disable_delete_after", jsonConfig.getLong("chat_disable_delete_after"));
                    }

                    if (jsonConfig.has("forum_enabled")) {
                        props.putBoolean("forum_enabled", jsonConfig.getInt("forum_enabled") == 1);
                    } else props.remove("forum_enabled");

                    if (jsonConfig.has("IAPEnabled")) {
                        props.putInt("IAPEnabled", jsonConfig.getInt("IAPEnabled"));
                    } else props.remove("IAPEnabled");

                    if (jsonConfig.has("enabledSkus")) {
                        props.putString("enabledSkus", jsonConfig.getString("enabledSkus"));
                    } else props.remove("enabledSkus");

                    if (jsonConfig.has("showPayIconAfterSessionTime")) {
                        props.putInt("showPayIconAfterSessionTime", jsonConfig.getInt("showPayIconAfterSessionTime"));
                    } else props.remove("showPayIconAfterSessionTime");

                    if (jsonConfig.has("showPayIconAfterSessionCount")) {
                        props.putInt("showPayIconAfterSessionCount", jsonConfig.getInt("showPayIconAfterSessionCount"));
                    } else props.remove("showPayIconAfterSessionCount");

                    // The notice fields are written only alongside showStartPopupNotice; when it
                    // is absent the flag, link and show-once setting are removed, but
                    // startPopupNoticeId is left as it was.
                    if (jsonConfig.has("showStartPopupNotice")) {
                        props.putInt("showStartPopupNotice", jsonConfig.getInt("showStartPopupNotice"));
                        if (jsonConfig.has("startPopupNoticeId")) {
                            props.putInt("startPopupNoticeId", jsonConfig.getInt("startPopupNoticeId"));
                        }
                        if (jsonConfig.has("startPopupNoticeLink")) {
                            props.putString("startPopupNoticeLink", jsonConfig.getString("startPopupNoticeLink"));
                        }
                        if (jsonConfig.has("startPopupNoticeShowOnlyOnce")) {
                            props.putInt("startPopupNoticeShowOnlyOnce", jsonConfig.getInt("startPopupNoticeShowOnlyOnce"));
                        }
                    } else {
                        props.remove("showStartPopupNotice");
                        props.remove("startPopupNoticeLink");
                        props.remove("startPopupNoticeShowOnlyOnce");
                    }

                    // Writes all the changes to SharedPreferences in the background
                    props.apply();
                    // apply updates the in-memory preferences immediately, so this read already
                    // sees a new image_version; with no stored value it falls back to 1.
                    FootballActivity.imageVersion = prefs.getInt("image_version", 1);

                } catch (Exception exc) {
                    // Errors are only logged; the completion post below still runs.
                    Log.e(LOG_TAG, "error storing config " + exc.getMessage());
                }

                // Posted after the try block, so the listener hears onConfigLoaded on the main
                // thread whether or not storing succeeded, and loadConfig then sets configLoaded
                // true in both cases.
                new Handler(context.getMainLooper()).post(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  listener.onConfigLoaded();
                                                              }
                                                          }
                );

            }
        })

                .

                        start();

    }


    /**
     * Builds the config URL from the current host, country code and device details, fetches it
     * with JsonLoader, and hands the body to storeConfig; download failures and exceptions during
     * setup go to listener.loadError.
     */
    public void downloadConfig(final Context context, final LoadListener listener) {
        try {
            String configUrl = FootballActivity.dataHost + "/footapi/config.json?lang=" + FootballApplication.getInstance().countryCode;
            // Devices below Android 8.0 (API 26) use configurationHostOld instead of dataHost; the
            // path and lang parameter stay the same.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                configUrl = FootballActivity.configurationHostOld + "/footapi/config.json?lang=" + FootballApplication.getInstance().countryCode;
            }

            // Device details are appended inside this inner try so that a failure partway, for
            // example a null TelephonyManager, keeps the parameters already added and the download
            // still goes ahead. A full URL looks like
            // <host>/footapi/config.json?lang=de&v=120&pn=<package>&sdk=30&locale=de_DE&simiso=de&networkiso=de.
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                configUrl = configUrl + "&v=" + info.versionCode;
                configUrl = configUrl + "&pn=" + info.packageName;
                configUrl = configUrl + "&sdk=" + Build.VERSION.SDK_INT;
                configUrl = configUrl + "&locale=" + Locale.getDefault().toString();

                TelephonyManager telMngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                configUrl = configUrl + "&simiso=" + telMngr.getSimCountryIso();
                configUrl = configUrl + "&networkiso=" + telMngr.getNetworkCountryIso();
            } catch (Exception exc) {
            }

            final JsonLoader configLoader = new JsonLoader();
            configLoader.loadString(configUrl, new CreativeLoadListener() {
                @Override
                public void onPreLoad() {

                }

                @Override
                public void loadComplete(String config) {
                    // Called with the raw response body; storeConfig parses it on its own thread
                    // and later calls listener.onConfigLoaded.
                    storeConfig(config, context, listener);
                }


                @Override
                public void loadError() {
                    listener.loadError();
                }
            }, context, false);
        } catch (Exception exc) {
            // Reached on the caller's thread when building the URL or starting the load throws, so
            // loadError can arrive before downloadConfig returns.
            listener.loadError();
        }
    }

    /**
     * Entry point of the full chain: token, then config, then IAP. One ConfigState is created here
     * and carried through every step; the caller's callback is invoked only from the IAP step.
     */
    public void loadState(final Context context, final ResultCallback callback) {
        // fetch the fcm token first, then load the config
        final ConfigState state = new ConfigState();
        this.fetchFcmTokenState(context, new ResultCallback() {
            @Override
            public void onStateReady(ConfigState noState) {
                // The argument is ignored because state is the same object the token step has
                // already updated.
                loadConfig(context, callback, state);
            }
        }, state);
    }

    /**
     * Fetches the token only to set state.fcmTokenReady; unlike fetchFcmToken it does not store
     * the token, and the same Activity cast on the context applies.
     */
    public void fetchFcmTokenState(final Context context, final ResultCallback callback, final ConfigState state) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> onFcmTokenChecked(state, callback, task))
                .addOnFailureListener(e -> onFcmTokenFailed(callback, state, e))
                .addOnCanceledListener((Activity) context, () -> onFcmTokenCanceled(callback, state));
    }
}
