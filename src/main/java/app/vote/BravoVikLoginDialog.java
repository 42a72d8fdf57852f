/*
 * A dialog fragment that shows either login buttons or a logged-in panel with a logout button,
 * depending on whether the social network saved in SessionManager is connected. A login button
 * calls loginWithNetwork, which chains three asynchronous steps: login, then a request for the
 * current person, then saving the account and registering the user. Half a second later it
 * refreshes the host activity and dismisses the dialog. Logout refreshes the host and dismisses on
 * success, and redraws the panels on error. The host activity is cast to FootballActivity for
 * these refreshes.
 */
package app.vote;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.SocialNetwork;

import app.util.NetworkUtil;
import app.util.ReloadDialog;
import app.util.UserRegistrar;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnLogoutCompleteListener;

import com.github.gorbin.asne.core.persons.SocialPerson;
import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

import session.SessionManager;

import callbacks.ErrorHandler;

public class BravoVikLoginDialog extends DialogFragment {

    /**
     * Log tag for every Log.e call in this class; it is public, static and not final.
     */
    public static String TAG = "Dialoguservote";

    /**
     * Returns a new instance with no arguments bundle, so there is nothing to restore or configure
     * before it is shown.
     */
    public static BravoVikLoginDialog newInstance() {
        return new BravoVikLoginDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout params are not resolved
        // against the dialog's container; getView() later finds the login and logout views in this
        // tree.
        return inflater.inflate(melvibex.soccer_gen.feature_bravovik.R.layout.dialog_user_votes_info, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            // The no-title feature has to be requested before the window gets its content, which
            // is why it is done here rather than after the view is created.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts the login chain for the given network id, or offers a retry when offline. It reports
     * failure through logs and toasts rather than return values.
     */
    private void loginWithNetwork(final int networkId) {
        if (!NetworkUtil.isOnline(getActivity().getApplicationContext())) {
            ReloadDialog dialog = new ReloadDialog();
            // Each retry calls this method again with the same id, so pressing reload while still
            // offline shows the reload dialog again.
            dialog.showReloadDialog(new ErrorHandler() {
                @Override
                public void reload() {
                    loginWithNetwork(networkId);
                }
            }, getActivity(), getResources().getString(R.string.nointernet), getResources().getString(R.string.tryagain));
        } else {

            final SocialNetwork socialNetwork = SessionManager.getInstance().getSocialNetwork(networkId);
            // Any requests still pending on this network are cancelled first, so callbacks from an
            // earlier attempt do not mix with this one.
            socialNetwork.cancelAll();
            try {
                socialNetwork.requestLogin(new OnLoginCompleteListener() {
                    @Override
                    public void onLoginSuccess(int loggedInNetworkId) {
                        // The login request is cancelled once it succeeds, before the person
                        // request that follows it.
                        socialNetwork.cancelLoginRequest();

                        socialNetwork.requestCurrentPerson(new OnRequestSocialPersonCompleteListener() {
                            @Override
                            public void onRequestSocialPersonSuccess(int networkId, SocialPerson socialPerson) {
                                new StringBuilder().append("on account receive success : ").append(socialPerson.toString());
                                final AccessToken token = socialNetwork.getAccessToken();
                                try {
                                    // a missing token ends up in the catch below
                                    new StringBuilder().append("on token received success").append(token.toString());
                                    // The account is saved under the id from the login callback,
                                    // while registration uses the id from the person callback.
                                    // Both callbacks belong to the same network object.
                                    SessionManager.saveAccount(getActivity(), socialPerson, loggedInNetworkId, token);
                                    UserRegistrar.registerSocialUser(getActivity(), socialPerson, networkId, token);
                                    // The refresh runs 500 ms later on the main thread, through
                                    // the dialog's own view. dismissAllowingStateLoss still
                                    // dismisses if the host's state has already been saved.
                                    getView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ((FootballActivity) getActivity()).refreshCurrentActiveFragment();
                                                ((FootballActivity) getActivity()).supportInvalidateOptionsMenu();
                                                dismissAllowingStateLoss();
                                            } catch (Exception e) {
                                                Log.e(TAG, "error logging in " + e.getMessage());
                                            }
                                        }
                                    }, 500);

                                } catch (Exception e) {
                                    Log.e(TAG, "error request token " + e.getMessage());
                                }
                            }

                            @Override
                            public void onError(int networkId, String s, String s2, Object o) {
                                try {
                                    // Null messages become empty strings, so the log line shows
                                    // nothing instead of the word "null".
                                    s = s == null ? "" : s;
                                    s2 = s2 == null ? "" : s2;
                                    Log.e(TAG, "error " + networkId + " - " + s + "-" + s2);
                                } catch (Exception e) {

                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int networkId, String s, String s2, Object o) {
                        try {
                            Log.e(TAG, " login error " + s + "---" + s2);
                            // If the fragment is detached when this callback arrives,
                            // getActivity() is null and the toast fails; the catch only logs.
                            Toast.makeText(getActivity(), "Login error: " + s, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Log.e(TAG, " error shoing loggin error");
                        }
                    }
                });
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e(TAG, "error logging in " + e.getMessage());
                } else {
                    Log.e(TAG, "error logging in");
                }
                // A requestLogin failure whose message contains "Already connected" redraws the
                // panels, which then show the logged-in state if the saved network reports itself
                // connected. The error toast below is still shown.
                if (e.getMessage() != null && e.getMessage().contains("Already connected")) {
                    showLoginState();
                }
                e.printStackTrace();
                Toast.makeText(getActivity(), "Login error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Logged in only when a network id is saved (-1 means none), that id resolves to a network,
     * and the network reports itself connected.
     */
    private boolean isSocialLoggedIn() {
        int socialId = SessionManager.getSavedNetwork(getActivity());
        if (socialId == -1) {
            return false;
        }
        SocialNetwork socialNetwork = SessionManager.getInstance().getSocialNetwork(socialId);
        return socialNetwork != null && socialNetwork.isConnected();
    }

    /**
     * Toggles between the two containers and attaches fresh click listeners each time it runs.
     * getView() must already exist, so it can only run after onCreateView.
     */
    private void showLoginState() {
        if (isSocialLoggedIn()) {
            getView().findViewById(melvibex.soccer_gen.feature_bravovik.R.id.login_buttons).setVisibility(View.GONE);
            getView().findViewById(melvibex.soccer_gen.feature_bravovik.R.id.logged_in_container).setVisibility(View.VISIBLE);
            getView().findViewById(melvibex.soccer_gen.feature_bravovik.R.id.logout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved network is read when the button is clicked, not when the listener
                    // is attached, so it reflects the latest login.
                    final int socialId = SessionManager.getSavedNetwork(getActivity());
                    SocialNetwork socialNetwork = SessionManager.getInstance().getSocialNetwork(socialId);
                    if (socialNetwork != null) {
                        socialNetwork.logout(new OnLogoutCompleteListener() {
                            @Override
                            public void onLogoutSuccess(int i) {
                                ((FootballActivity) getActivity()).supportInvalidateOptionsMenu();
                                ((FootballActivity) getActivity()).refreshCurrentActiveFragment();
                                // Unlike the login path, these casts and the dismiss are not
                                // wrapped in a try, so a host that is not a FootballActivity
                                // throws here.
                                dismissAllowingStateLoss();
                            }

                            @Override
                            public void onError(int i, String s, String s1, Object o) {
                                // On error the panels are redrawn from the current connection
                                // state, which may still show the logged-in panel.
                                showLoginState();
                            }
                        });
                    }else{
                        Log.e(TAG, "cannot logout. no social network found");
                    }
                }
            });
        } else {
            getView().findViewById(melvibex.soccer_gen.feature_bravovik.R.id.login_buttons).setVisibility(View.VISIBLE);
            getView().findViewById(melvibex.soccer_gen.feature_bravovik.R.id.logged_in_container).setVisibility(View.GONE);

            // If a button id is missing from the layout, findViewById returns null and the
            // NullPointerException is logged. The listeners set before that point stay attached.
            try {
                getView().findViewById(melvibex.soccer_gen.feature_bravovik.R.id.chat_login_twitter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button passes its own fixed network id to loginWithNetwork.
                        loginWithNetwork(1);
                    }
                });
                getView().findViewById(melvibex.soccer_gen.feature_bravovik.R.id.chat_login_vk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginWithNetwork(5);
                    }
                });
                getView().findViewById(melvibex.soccer_gen.feature_bravovik.R.id.chat_login_google_plus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginWithNetwork(3);
                    }
                });


            } catch (Exception e) {
                Log.e(TAG, "exception " + e.getMessage());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First render of the login state; here the view from onCreateView already exists.
        showLoginState();
    }
}
