/*
 * Builds request parameter maps for device and social-account registration and sends them through
 * Analytics.sendRequest. registerDeviceToken passes apiKey as the request target and leaves the
 * response to the caller's callback. registerSocialUser sends to ApiUrls.registerUserUrl and
 * ignores the response. Failures while building or sending are logged, not thrown, except that
 * registerSocialUser's field reads run outside any try.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.melvibex.football.base.application.FootballApplication;

import session.SessionManager;

import java.util.HashMap;
import java.util.Map;

public abstract class UserRegistrar {

    public static String logTag = "UserManager";

    /**
     * Sends version (the app's versionCode as a string, or "unknown"), regid from countryId,
     * oldregid only when addToCountryId is non-null, firsttimefcm as "1" or "0", package_name and
     * lang. If sendRequest throws, the exception is only logged, and callback hears nothing from
     * this method.
     */
    public static void registerDeviceToken(final Context applicationContext, String countryId, String addToCountryId, final boolean firstTimeRegisterFcm, final String apiKey, final Analytics.ChatCallback callback) {

        Map params = new HashMap<>();

        try {
            PackageInfo pInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            int verCode = pInfo.versionCode;
            params.put("version", (verCode + ""));
        } catch (Exception e) {
            params.put("version", "unknown");
        }

        params.put("regid", countryId);
        if (addToCountryId != null) {
            params.put("oldregid", addToCountryId);
        }
        if (firstTimeRegisterFcm) {
            params.put("firsttimefcm", "1");
        } else {
            params.put("firsttimefcm", "0");
        }

        // An exception here leaves out whichever of package_name and lang had not been put yet,
        // and the request is still sent.
        try {

            params.put("package_name", FootballApplication.getInstance().getPackageName());
            params.put("lang", FootballApplication.getInstance().countryCode);

        } catch (Exception e) {
            Log.e(logTag, "error getting package name " + e.getMessage());
        }

        try {

            Analytics.sendRequest(apiKey, params, callback);

        } catch (Exception e) {
            Log.e(logTag, "error registering user " + e.getMessage());
        }
    }

    /**
     * Fire-and-forget: the parameters are built outside the try, so a null person or token throws
     * to the caller. Only the send itself is guarded.
     */
    public static void registerSocialUser(final Activity activity, SocialPerson person, int socialNetwork, final AccessToken token) {
        androidx.collection.ArrayMap params = new androidx.collection.ArrayMap();

        params.put("social_username", person.name);
        params.put("social_pid", person.id);
        params.put("social_profile_image", person.avatarURL);
        params.put("social_network_type", socialNetwork + "");
        params.put("social_server_auth_code", person.serverAuthCode);
        params.put("social_token", token.token);
        params.put("social_secret", token.secret);
        params.put("maniatoken", SessionManager.getManiaToken(activity));
        // regid is the application's messaging registration id for this device, linking the social
        // account to it.
        params.put("regid", FootballApplication.getInstance().getGcmService().getRegistrationId(activity));

        try {
            Analytics.sendRequest(ApiUrls.registerUserUrl, params, new Analytics.ChatCallback() {
                @Override
                public void onResponse(boolean status, int statucCode, String response) {
                    // the response is not used
                }
            });
        } catch (Exception e) {
            Log.e(logTag, "error registering social user " + e.getMessage());
            e.printStackTrace();
        }
    }
}
