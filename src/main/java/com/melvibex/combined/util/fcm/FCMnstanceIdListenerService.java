/*
 * Reacts to instance-id token refreshes by storing the new token in the default shared
 * preferences, keeping the previous token, marking whether that one predates FCM registration and
 * flagging a pending server registration. registerFcmToken reads those keys and sends them through
 * UserRegistrar. Its callback clears the pending flag and the old-token keys only on HTTP 200, so
 * after any other result the next call resends the same data. FootballApplication.fcmTokenChanged
 * is set both on refresh and on successful registration.
 */
package com.melvibex.combined.util.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.melvibex.football.base.application.FootballApplication;
import app.util.UserRegistrar;
import app.util.Analytics;
import app.util.ApiUrls;

public class FCMnstanceIdListenerService extends FirebaseInstanceIdService {
  /**
   * Last token handled by this service instance; it is held only in memory, so repeats are skipped
   * only within the instance's lifetime.
   */
  String lastToken;
  @Override
  public void onTokenRefresh() {
    // Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.getInstance().e();
    Log.d("FCM_instanceListener", "New refreshed token: " + refreshedToken);
    // A null token stores nothing and starts no registration.
    if (refreshedToken == null) {
      Log.e("FCM_instanceListener", "Error no token found in refresh");
      return;
    }
    if (refreshedToken.equals(lastToken)) {
      Log.d("FCM_instanceListener", "not storing FCM, already done. registrationservice 2 times registered?");
      return;
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    SharedPreferences.Editor editor = prefs.edit();
    String gcmId = prefs.getString("gcm_reg_id", null);
    // The stored token is kept as the old one only if it is non-empty and differs from the new
    // one; a repeat of the same value falls to the fresh-token branch.
    if (gcmId != null && !TextUtils.isEmpty(gcmId) && !gcmId.equals(refreshedToken)) {
      editor.putString("gcm_reg_id_old", gcmId);
      Log.d("FCM_instanceListener", "we have an old token " + gcmId);
      // The old token is marked as GCM whenever fcm_registered is false or absent.
      if (!prefs.getBoolean("fcm_registered", false)) {
        Log.d("FCM_instanceListener", "our old token is a gcm token. new one is fcm, we probably have to convert it serverside");
        editor.putBoolean("fcm_old_token_is_gcm", true);
      }
    } else {
      Log.d("FCM_instanceListener", "fresh new token. no previous token found");
    }
    // Set on every refresh that reaches this point, so registerFcmToken below gets past its first
    // check.
    editor.putBoolean("fcm_do_register", true);
    editor.putString("gcm_reg_id", refreshedToken);
    Log.d("FCM_instanceListener", "commit");
    // commit() writes synchronously, so the keys are in place before registerFcmToken reads them.
    editor.commit();
    FootballApplication.fcmTokenChanged=true;
    this.registerFcmToken(getApplicationContext());
    lastToken = refreshedToken;
  }

  public static void registerFcmToken(final Context context) {
    Log.d("FCM_instanceListener", "register FCM id if needed");
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Without the pending flag, which onTokenRefresh sets and a successful response clears,
    // nothing is sent.
    if (!prefs.getBoolean("fcm_do_register", false)) {
      Log.d("FCM_instanceListener", "no need to register FCM");
      return;
    }
    boolean oldTokenIsGcm = prefs.getBoolean("fcm_old_token_is_gcm", false);
    if (oldTokenIsGcm) {
      Log.d("FCM_instanceListener", "we have an old gcm token. this user is first time FCM");
    }
    String tokenOld = prefs.getString("gcm_reg_id_old", null);
    String token = prefs.getString("gcm_reg_id", null);
    if (token == null) {
      Log.e("FCM_instanceListener", "error cannot register FCM without stored token");
      return;
    }
    if (tokenOld != null) {
      Log.d("FCM_instanceListener", "register with old token");
    }
    Analytics.ChatCallback callback = new Analytics.ChatCallback() {
      @Override
      public void onResponse(boolean success, int statusCode, String response) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Log.d("FCM_instanceListener", "respnse " +response +"--" + statusCode);
        // Only status 200 counts; any other code leaves fcm_do_register and the old-token keys in
        // place for a later retry.
        if (statusCode == 200) {
          Log.d("FCM_instanceListener", "Succesfully registered FCM");
          editor.remove("fcm_do_register");
          editor.remove("gcm_reg_id_old");
          editor.remove("fcm_old_token_is_gcm");
          editor.commit();
          FootballApplication.fcmTokenChanged=true;
        } else {
          Log.d("FCM_instanceListener", "Error registering FCM "+statusCode + " "+response  + " try again later");
        }
      }

    };
    // tokenOld is null when no earlier token was stored.
    UserRegistrar.registerDeviceToken(context,token,tokenOld,oldTokenIsGcm, ApiUrls.registerUrl,callback);
  }
}
