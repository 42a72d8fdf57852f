/*
 * Hosts the app's web interface in a WebView and links it to the native activity. loadWebPage
 * picks a start URL (a match page when a "matchid" argument is present, otherwise the home page),
 * resets the overlays, configures the view, installs the chrome and page clients plus a new
 * WebAppBridge, and loads the URL. The page client keeps navigation inside the scheme, host and
 * port of baseUrl and hands every other link to the bridge to open outside the app; pageIdle and
 * skipNextFinish are shared between the page callbacks and the request-based override to decide
 * when the progress bar is hidden. Page script calls the bridge as JSAndroidBridge on a WebView
 * background thread, so most bridge methods post their work to the fragment view's queue and
 * answer later by posting JSON web messages whose numeric "type" says which request is being
 * answered. loadWebPage needs the fragment's view and a FootballActivity host, so it runs from
 * onViewCreated or reload, after the view exists.
 */
package app.webview;

import app.fixtures.MatchEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.football.fragments.BaseFragment;

import app.util.Analytics;
import app.util.IapUtil;
import app.util.LeagueRegistry;
import app.util.MatchRegistry;
import app.util.TeamRegistry;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.SocialNetwork;

import com.github.gorbin.asne.core.listener.OnRequestAccessTokenCompleteListener;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnLogoutCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;

import com.github.gorbin.asne.core.persons.SocialPerson;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import indexing.AppIndexAction;
import indexing.AppIndexObject;

import melvibex.soccer_gen.R;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import session.ChatUser;
import session.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;

import callbacks.ErrorHandler;

/**
 * Fragment whose page is rebuilt from scratch by reload, which reruns loadWebPage with no saved
 * state instead of reloading the current page.
 */
public class WebViewFragment extends BaseFragment implements ErrorHandler {

    // member fields
    WebView webView;
    /**
     * Start URL chosen by the last loadWebPage; the no-internet retry button reloads this URL, not
     * the page that failed.
     */
    String url;
    String statusMessage = null;
    /**
     * Tag shared by the fragment's log calls and by every bridge log call.
     */
    String logTag = "WebviewFragment";
    LayoutInflater inflater;
    /**
     * True while no page load is running; onPageStarted and the in-app navigation override set it
     * false, and onPageFinished sets it true again unless that finish is being skipped.
     */
    boolean pageIdle = true;
    /**
     * Set when an in-app navigation starts while another load is still running, so the first
     * finish that follows is consumed without marking the page idle or hiding the progress bar.
     * Example: page A is loading, the user taps link B, the flag goes true; A's finish clears it,
     * and B's finish then hides the bar.
     */
    boolean skipNextFinish = false;
    /**
     * Origin of every app page: start URLs are built on it, isAppUrl compares links against it,
     * and every postWebMessage uses it as the target origin.
     */
    String baseUrl = "https://app.example";

    /**
     * Same-origin test: scheme and host match ignoring case, and ports must be equal, with
     * Uri.getPort giving -1 when no port is written. Path and query are ignored. A link that
     * spells out a port while baseUrl does not (443 against -1) counts as foreign, and a URL with
     * no scheme or host never matches.
     */
    private boolean isAppUrl(Uri uri) {
        Uri base = Uri.parse(baseUrl);
        return uri != null
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    /**
     * Treats the device as online only when there is an active network that reports itself both
     * available and connected; the active network info is fetched anew for each check. Both
     * navigation overrides call this before any other rule.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager
                .getActiveNetworkInfo().isAvailable() && connectivityManager
                .getActiveNetworkInfo().isConnected();
    }

    /**
     * Sets up and starts the page. Every call builds a new chrome client, page client and bridge,
     * replacing the earlier ones on the same WebView. Any exception, such as a missing view or a
     * host that is not a FootballActivity, is logged and swallowed, and then nothing loads and the
     * progress bar stays as last set.
     */
    public void loadWebPage(Bundle savedInstanceState) {
        String matchId = null;
        // Without arguments, or without the key, matchId stays null and the home page is used.
        if (this.getArguments()!=null) {
            matchId = this.getArguments().getString("matchid");
        }
        try {
            // Shows the progress bar and hides the error overlay first, so a reload after a
            // failure starts from the loading state.
            this.getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.nointernet).setVisibility(View.GONE);
            this.webView = (WebView)this.getView().findViewById(R.id.webview);
            // Example: a matchid of "123" gives baseUrl + "/Match/mid/123/frompush/1", and the
            // activity keeps this view as webViewFromPush and raises webViewFromPushOpenedCount by
            // one. Otherwise the URL is baseUrl + "/Home" and the view is stored as the activity's
            // main webView.
            if (matchId != null) {
                this.url = baseUrl + "/Match/mid/" + matchId + "/frompush/1";
                ((FootballActivity)this.getActivity()).webViewFromPush = webView;
                ((FootballActivity)this.getActivity()).webViewFromPushOpenedCount++;
            } else {
                this.url = baseUrl + "/Home";
                ((FootballActivity)this.getActivity()).webView = webView;
            }
            // The configuration is skipped if the layout has no view with the webview id; the
            // activity has still been given the null reference.
            WebView webview = this.webView;
            if (webview != null) {
                // Full-screen content requested by the page, such as HTML video going full screen,
                // is placed in the activity's custom full-screen frame, and the banner ad is
                // hidden while it is shown and shown again when it closes.
                webview.setWebChromeClient(new WebChromeClient(){

                    @Override
                    public void onHideCustomView() {
                        // Hiding also removes all child views, so the next onShowCustomView adds
                        // its view to an empty frame instead of stacking on the old one.
                        FrameLayout frameLayout = ((FootballActivity)WebViewFragment.this.getActivity()).getCustomFullScreenView();
                        frameLayout.setVisibility(8);
                        frameLayout.removeAllViews();
                        ((FootballActivity)WebViewFragment.this.getActivity()).showBannerAd();
                    }

                    @Override
                    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                        ((FootballActivity)WebViewFragment.this.getActivity()).hideBannerAd();
                        // The callback passed with the view is not kept, so closing relies on the
                        // WebView calling onHideCustomView.
                        FrameLayout frameLayout = ((FootballActivity)WebViewFragment.this.getActivity()).getCustomFullScreenView();
                        frameLayout.setVisibility(0);
                        frameLayout.addView(view);
                    }
                });
                this.webView.setBackgroundColor(0);
                this.webView.setOverScrollMode(2);
                this.webView.getSettings().setJavaScriptEnabled(true);
                // The whole user-agent string becomes just the default locale's language code, for
                // example "en" on an English device, in place of the WebView's standard agent
                // string.
                this.webView.getSettings().setUserAgentString(Locale.getDefault().getLanguage());
                // DOM storage and the database API are turned on, so page scripts can use web
                // storage.
                this.webView.getSettings().setDomStorageEnabled(true);
                this.webView.getSettings().setDatabaseEnabled(true);
                this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                this.webView.getSettings().setBuiltInZoomControls(false);
                this.webView.getSettings().setLoadWithOverviewMode(true);
                this.webView.getSettings().setUseWideViewPort(true);
                this.webView.getSettings().setCacheMode(-1);
                WebView.setWebContentsDebuggingEnabled(false);
                this.webView.setVerticalScrollBarEnabled(false);
                this.webView.setHorizontalScrollBarEnabled(false);
                this.webView.setOverScrollMode(2);
                // One bridge is made per load and bound under the name JSAndroidBridge; the page
                // loaded at the end of this method is the first one that can reach it. Its
                // openWebPage method is also used by both navigation overrides for links that
                // leave the app.
                final WebAppBridge bridge = new WebAppBridge(getActivity());
                this.webView.addJavascriptInterface(bridge, "JSAndroidBridge");
                this.webView.setWebViewClient(new WebViewClient(){

                    @Override
                    public void onPageFinished(WebView webView, String pageUrl) {
                        // A finish that arrives while skipNextFinish is set only clears the flag
                        // and leaves pageIdle false. The progress-bar lookup is wrapped in a try
                        // because the callback can arrive after the fragment's view is gone.
                        if (!skipNextFinish) {
                            pageIdle = true;
                            try {
                                WebViewFragment.this.getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
                            }
                            catch (Exception e) {
                            }
                        } else {
                            skipNextFinish = false;
                        }
                    }

                    @Override
                    public void onPageStarted(WebView webView, String pageUrl, Bitmap favicon) {
                        // Marks the view busy at the start of every load, including loads the
                        // override started itself.
                        super.onPageStarted(webView, pageUrl, favicon);
                        WebViewFragment.this.pageIdle = false;
                    }

                    @Override
                    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(webView, errorCode, description, failingUrl);
                        try {
                            WebViewFragment.this.getView().findViewById(R.id.nointernet).setVisibility(View.VISIBLE);
                            WebViewFragment.this.getView().findViewById(R.id.nointernet).setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View view) {
                                    WebViewFragment.this.webView.loadUrl(WebViewFragment.this.url);
                                    WebViewFragment.this.getView().findViewById(R.id.nointernet).setVisibility(View.GONE);
                                    WebViewFragment.this.getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                                }

                            });
                        }
                        catch (Exception e) {
                            Log.e(WebViewFragment.this.logTag, "error webview onerror " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                        // HTTP error statuses are only logged; the overlay is not shown and the
                        // error page stays visible.
                        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                        Log.e(WebViewFragment.this.logTag, "on http error " + webResourceResponse);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String clickedUrl) {
                        boolean connected = WebViewFragment.this.isNetworkAvailable(WebViewFragment.this.getContext());
                        // Returning true cancels the navigation, so an offline tap only shows the
                        // toast and the current page stays.
                        if (!connected) {
                            Toast.makeText(WebViewFragment.this.getContext(), "No Internet!", 0).show();
                            return true;
                        }
                        // The marker wins over the origin check: a URL that has "externalLink=1"
                        // anywhere, even on the app's own host, is opened in an outside app.
                        if (clickedUrl.toString().contains("externalLink=1")) {
                            bridge.openWebPage(clickedUrl, true);
                            return true;
                        }
                        // Links to any other origin are opened through an ACTION_VIEW intent
                        // instead of inside this view.
                        if (!WebViewFragment.this.isAppUrl(Uri.parse(clickedUrl))) {
                            bridge.openWebPage(clickedUrl, true);
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(webView, clickedUrl);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                        boolean connected = WebViewFragment.this.isNetworkAvailable(WebViewFragment.this.getContext());
                        if (!connected) {
                            Toast.makeText(WebViewFragment.this.getContext(), "No Internet!", 0).show();
                            return true;
                        }
                        if (webResourceRequest.getUrl().toString().contains("externalLink=1")) {
                            bridge.openWebPage(webResourceRequest.getUrl().toString(), true);
                            return true;
                        }
                        if (!WebViewFragment.this.isAppUrl(webResourceRequest.getUrl())) {
                            bridge.openWebPage(webResourceRequest.getUrl().toString(), true);
                            return true;
                        }
                        // If a load is still running, its pending finish is marked to be skipped,
                        // so the progress bar is not hidden while the new page loads.
                        if (!WebViewFragment.this.pageIdle) {
                            WebViewFragment.this.skipNextFinish = true;
                        }
                        // Marking busy here, before onPageStarted runs, means a second tap that
                        // comes quickly also sees a load in progress.
                        WebViewFragment.this.pageIdle = false;
                        WebViewFragment.this.webView.loadUrl(webResourceRequest.getUrl().toString());
                        return true;
                    }
                });
                // Starts the first load; the error and retry handling above applies to it too.
                this.webView.loadUrl(this.url);
            }
        }
        catch (Exception e) {
            // Exceptions anywhere in setup end up here and only reach the log.
            Log.e("webview", "error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            this.inflater = layoutInflater;
            View view = layoutInflater.inflate(R.layout.webview_fragment, viewGroup, false);
            return view;
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pauses the WebView's own processing while the fragment is paused; this is skipped when
        // loadWebPage never assigned a WebView.
        super.onPause();
        WebView webView = this.webView;
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        // Sets the activity's menuType and then invalidates the options menu, so the menu is
        // rebuilt for that value each time this fragment comes to the front, before the WebView is
        // resumed.
        super.onResume();
        ((FootballActivity)this.getActivity()).menuType = 9;
        ((FootballActivity)this.getActivity()).supportInvalidateOptionsMenu();
        WebView webView = this.webView;
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The page loads only when isEmptyStateEnabled() returns true; otherwise the view is left
        // as inflated until reload is called.
        if (!this.isEmptyStateEnabled()) {
           return;
        }
        this.loadWebPage(bundle);
    }

    @Override
    public void reload() {
        this.loadWebPage(null);
    }

    /**
     * Methods the page script calls through JSAndroidBridge. They run on a WebView background
     * thread: the getters answer at once, while methods that touch the UI or the activity post a
     * Runnable to the fragment's root view so the work runs on the main thread. Replies to login,
     * logout, purchase and user requests are JSON web messages posted to baseUrl's origin, and
     * only on SDK 23 or later; the "type" field is 0 for login, 1 for logout, 2 for purchase and 3
     * for the stored user.
     */
    public class WebAppBridge {

        /**
         * Activity given at construction; some methods use it, while others call getActivity()
         * each time they run.
         */
        private Activity activity;
        /**
         * Set by markAppIndexingStart and passed back by markAppIndexingStop, so a stop only
         * refers to a start if one came first; before any start it is null.
         */
        private AppIndexAction indexingInfo;
        /**
         * Set true when a login or logout begins and false again only when a login's access token
         * arrives.
         */
        private boolean loginInProgress = false;

        public WebAppBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void markAppIndexingStart(final String title, final String url, final String description, final String str) {
            // Builds an index action holding the title and URL and an index object holding the
            // name (the title), the description, the image (str) and the URL, then passes both to
            // the activity on the main thread.
            WebViewFragment.this.getView().post(new Runnable() {
                @Override
                public void run() {
                    FootballActivity footballActivity = (FootballActivity)WebViewFragment.this.getActivity();
                    WebAppBridge.this.indexingInfo = new AppIndexAction();
                    WebAppBridge.this.indexingInfo.title = title;
                    WebAppBridge.this.indexingInfo.url = url;
                    AppIndexObject appIndexObject = new AppIndexObject();
                    appIndexObject.description = description;
                    appIndexObject.name = title;
                    appIndexObject.image = str;
                    appIndexObject.url = url;
                    footballActivity.markAppIndexingStart(WebAppBridge.this.indexingInfo, appIndexObject);
                }

            });
        }

        @JavascriptInterface
        public void markAppIndexingStop() {
            // Passes the action stored by the most recent start; a later start replaces it, so an
            // earlier action cannot be stopped afterwards.
            WebViewFragment.this.getView().post(new Runnable() {
                @Override
                public void run() {
                    ((FootballActivity)WebViewFragment.this.getActivity()).markAppIndexingStop(WebAppBridge.this.indexingInfo);
                }
            });
        }

        @JavascriptInterface
        public void requestLogin(final int networkId) {
            // Login runs as a chain of callbacks: the network is looked up by networkId,
            // requestLogin runs, then the current person is requested, then the access token. Only
            // when all three succeed are the user created, saved and posted as
            // {"user":{...},"type":0,"logged_in":1}. Every failure along the way, whether a
            // callback error or a thrown exception, posts {"type":0,"logged_in":0} to the page.
            WebViewFragment.this.getView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        loginInProgress = true;
                        // If the lookup yields null, the isConnected call throws and the outer
                        // catch sends the failure message.
                        final SocialNetwork socialNetwork = SessionManager.getInstance().getSocialNetwork(networkId);
                        socialNetwork.isConnected();
                        try {
                            // A synchronous throw from requestLogin goes to the inner catch, which
                            // shows a toast as well; a failure that comes back through onError
                            // goes to the listener's onError.
                            socialNetwork.requestLogin(new OnLoginCompleteListener(){
                                @Override
                                public void onLoginSuccess(final int loginNetworkId) {
                                    socialNetwork.getAccessToken();
                                    socialNetwork.requestCurrentPerson(new OnRequestSocialPersonCompleteListener(){
                                        @Override
                                        public void onError(int errorNetworkId, String error, String details, Object data) {
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                try {
                                                    JSONObject json = new JSONObject();
                                                    json.put("type", 0);
                                                    json.put("logged_in", 0);
                                                    WebMessage webMessage = WebMessages.createWebMessage(json.toString());
                                                    WebViewFragment.this.webView.postWebMessage(webMessage, Uri.parse(baseUrl));
                                                }
                                                catch (Exception e) {
                                                    Log.e(WebViewFragment.this.logTag, "error " + e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            }
                                            String errorText = error == null ? "" : error;
                                            String detailText = details == null ? "" : details;
                                            Log.e(WebViewFragment.this.logTag, "error " + errorNetworkId + " - " + errorText + "-" + detailText);
                                        }

                                        @Override
                                        public void onRequestSocialPersonSuccess(int profileNetworkId, final SocialPerson socialPerson) {
                                            new StringBuilder().append("on account receive success").append(socialPerson.toString());
                                            socialNetwork.requestAccessToken(new OnRequestAccessTokenCompleteListener(){
                                                @Override
                                                public void onError(int errorNetworkId, String error, String details, Object data) {
                                                    Log.e(WebViewFragment.this.logTag, "error receiving access token");
                                                    if (Build.VERSION.SDK_INT >= 23) {
                                                        try {
                                                            JSONObject json = new JSONObject();
                                                            json.put("type", 0);
                                                            json.put("logged_in", 0);
                                                            WebMessage webMessage = WebMessages.createWebMessage(json.toString());
                                                            WebViewFragment.this.webView.postWebMessage(webMessage, Uri.parse(baseUrl));
                                                        }
                                                        catch (Exception e) {
                                                            Log.e(WebViewFragment.this.logTag, "error " + e.getMessage());
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onRequestAccessTokenComplete(int tokenNetworkId, AccessToken accessToken) {
                                                    loginInProgress = false;
                                                    try {
                                                        ChatUser chatUser = SessionManager.createUser(socialPerson, loginNetworkId, accessToken);
                                                        SessionManager.saveAccount(WebViewFragment.this.getContext(), socialPerson, loginNetworkId, accessToken);
                                                        if (Build.VERSION.SDK_INT >= 23) {
                                                            JSONObject json = SessionManager.toJson(chatUser);
                                                            json.put("did", "android_id");
                                                            json.put("maniatoken", SessionManager.getManiaToken(WebViewFragment.this.getContext()));
                                                            JSONObject message = new JSONObject();
                                                            message.put("user", json);
                                                            message.put("type", 0);
                                                            message.put("logged_in", 1);
                                                            WebMessage webMessage = WebMessages.createWebMessage(message.toString());
                                                            WebViewFragment.this.webView.postWebMessage(webMessage, Uri.parse(baseUrl));
                                                        }
                                                    }
                                                    catch (Exception e) {
                                                        Log.e(WebViewFragment.this.logTag, "error request token " + e.getMessage());
                                                        if (Build.VERSION.SDK_INT >= 23) {
                                                            try {
                                                                JSONObject json = new JSONObject();
                                                                json.put("type", 0);
                                                                json.put("logged_in", 0);
                                                                WebMessage webMessage = WebMessages.createWebMessage(json.toString());
                                                                WebViewFragment.this.webView.postWebMessage(webMessage, Uri.parse(baseUrl));
                                                            }
                                                            catch (Exception postError) {
                                                                Log.e(WebViewFragment.this.logTag, "error " + postError.getMessage());
                                                                postError.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }

                                            });
                                        }

                                    });
                                }

                                @Override
                                public void onError(int errorNetworkId, String error, String details, Object data) {
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        try {
                                            JSONObject json = new JSONObject();
                                            json.put("type", 0);
                                            json.put("logged_in", 0);
                                            WebMessage webMessage = WebMessages.createWebMessage(json.toString());
                                            WebViewFragment.this.webView.postWebMessage(webMessage, Uri.parse(baseUrl));
                                        }
                                        catch (Exception e) {
                                            Log.e(WebViewFragment.this.logTag, "error " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        Log.e(WebViewFragment.this.logTag, " login error " + error + "---" + details);
                                        Toast.makeText(WebViewFragment.this.getActivity(), "Login error: " + error, 1).show();
                                        return;
                                    }
                                    catch (Exception e) {
                                        Log.e(WebViewFragment.this.logTag, " error shoing loggin error");
                                        return;
                                    }
                                }

                            });
                            return;
                        }
                        catch (Exception e) {
                            // Reached when requestLogin itself throws. Besides the failure message
                            // it logs the exception and shows a toast with its message, which
                            // reads "null" when the exception carries none.
                            if (Build.VERSION.SDK_INT >= 23) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("type", 0);
                                    json.put("logged_in", 0);
                                    WebMessage webMessage = WebMessages.createWebMessage(json.toString());
                                    WebViewFragment.this.webView.postWebMessage(webMessage, Uri.parse(baseUrl));
                                }
                                catch (Exception postError) {
                                    Log.e(WebViewFragment.this.logTag, "error " + postError.getMessage());
                                    postError.printStackTrace();
                                }
                            }
                            if (e.getMessage() != null) {
                                Log.e(WebViewFragment.this.logTag, "error logging in " + e.getMessage());
                                e.printStackTrace();
                            } else {
                                Log.e(WebViewFragment.this.logTag, "error logging in");
                            }
                            if (e.getMessage() != null) {
                                e.getMessage().contains("Already connected");
                            }
                            e.printStackTrace();
                            Toast.makeText(WebViewFragment.this.getActivity(), "Login error: " + e.getMessage(), 1).show();
                            return;
                        }
                    }
                    catch (Exception e) {
                        // Failures before requestLogin, such as the network lookup, post the
                        // failure message and are logged without a toast.
                        if (Build.VERSION.SDK_INT >= 23) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("type", 0);
                                json.put("logged_in", 0);
                                WebMessage webMessage = WebMessages.createWebMessage(json.toString());
                                WebViewFragment.this.webView.postWebMessage(webMessage, Uri.parse(baseUrl));
                            }
                            catch (Exception postError) {
                                Log.e(WebViewFragment.this.logTag, "error " + postError.getMessage());
                                postError.printStackTrace();
                            }
                        }
                        Log.e(WebViewFragment.this.logTag, "error " + e.getMessage());
                        return;
                    }
                }

            });
        }

        @JavascriptInterface
        public void requestLogout(final int networkId) {
            WebViewFragment.this.getView().post(new Runnable(){

                public void run() {
                    try {
                        WebAppBridge.this.loginInProgress = true;
                        SocialNetwork socialNetwork = SessionManager.getInstance().getSocialNetwork(networkId);
                        socialNetwork.logout(new OnLogoutCompleteListener(){

                            @Override
                            public void onError(int errorNetworkId, String error, String details, Object data) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("type", 1);
                                        json.put("logged_in", 0);
                                        WebMessage webMessage = WebMessages.createWebMessage(json.toString());
                                        WebViewFragment.this.webView.postWebMessage(webMessage, Uri.parse(baseUrl));
                                    }
                                    catch (Exception e) {
                                        Log.e(WebViewFragment.this.logTag, "error " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onLogoutSuccess(int logoutNetworkId) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("type", 1);
                                        json.put("logged_in", 1);
                                        WebMessage webMessage = WebMessages.createWebMessage(json.toString());
                                        WebViewFragment.this.webView.postWebMessage(webMessage, Uri.parse(baseUrl));
                                    }
                                    catch (Exception e) {
                                        Log.e(WebViewFragment.this.logTag, "error " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        return;
                    }
                    catch (Exception e) {
                        return;
                    }
                }
            });
        }

        @JavascriptInterface
        public void showMatchScreen(final String matchId) {
            WebViewFragment.this.getView().post(new Runnable() {
                @Override
                public void run() {
                    ((FootballActivity)WebAppBridge.this.activity).showMatchInfo(matchId);
                }
            });
        }

        @JavascriptInterface
        public void updateSessionLength() {
            WebViewFragment.this.getView().post(new Runnable() {
                @Override
                public void run() {
                    ((FootballActivity)WebAppBridge.this.activity).updateSessionLength();
                }
            });
        }

        @JavascriptInterface
        public String getDefaultHomeScreen() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(WebViewFragment.this.getContext());
            return sharedPreferences.getString("default_home_screen", "comp");
        }

        @JavascriptInterface
        public boolean isFirstTime() {
            return FootballActivity.firstTimeInstallOrLangChanged;
        }

        @JavascriptInterface
        public String getFontSizes() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(WebViewFragment.this.getContext());
            return sharedPreferences.getString("font_size", "1");
        }

        @JavascriptInterface
        public String getTheme() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(WebViewFragment.this.getContext());
            return sharedPreferences.getString("pref_theme", "2");
        }

        @JavascriptInterface
        public boolean isRTL() {
            return FootballApplication.isDefaultLocaleRtl();
        }

        @JavascriptInterface
        public boolean isPremium() {
            return FootballApplication.isRtlOverride();
        }

        @JavascriptInterface
        public void showSettings() {
            WebViewFragment.this.getView().post(new Runnable() {
                @Override
                public void run() {
                    ((FootballActivity)WebAppBridge.this.activity).showSettings();
                }
            });
        }

        @JavascriptInterface
        public void disableBackImmediateQuite() {
            FootballActivity.forceBackButtonQuite = false;
        }

        @JavascriptInterface
        public void enableBackImmediateQuite() {
            FootballActivity.forceBackButtonQuite = true;
        }

        @JavascriptInterface
        public void enableTopBar() {
            WebViewFragment.this.getView().post(new Runnable() {
                @Override
                public void run() {
                    ((FootballActivity)WebAppBridge.this.activity).enableTopBar();
                }
            });
        }

        @JavascriptInterface
        public void showBannerAd() {
            WebViewFragment.this.getView().post(new Runnable(){

                public void run() {
                    ((FootballActivity)WebAppBridge.this.activity).createBannerAd();
                }
            });
        }

        @JavascriptInterface
        public void hideBannerAd() {
            WebViewFragment.this.getView().post(new Runnable(){

                public void run() {
                    ((FootballActivity)WebAppBridge.this.activity).destroyBannerAd();
                }
            });
        }

        @JavascriptInterface
        public boolean isBannerAdCreated() {
            return BannerAdState.check(this.activity);
        }

        @JavascriptInterface
        public void loadInterstitialAd() {
            WebViewFragment.this.getView().post(new Runnable(){

                public void run() {
                    ((FootballActivity)WebAppBridge.this.activity).loadInterstitialAd();
                }
            });
        }

        @JavascriptInterface
        public void showInterstitialAd() {
            WebViewFragment.this.getView().post(new Runnable(){

                public void run() {
                    ((FootballActivity)WebAppBridge.this.activity).showInterstitialAd(Boolean.FALSE);
                }
            });
        }

        @JavascriptInterface
        public void purchasePremium() {
            WebViewFragment.this.getView().post(new Runnable(){

                public void run() {
                    final Context context = WebViewFragment.this.getContext();
                    IapUtil.initialize(context, new IapUtil.SetupCallback(){

                        @Override
                        public void onComplete(boolean success) {
                            // The purchase starts whatever success flag the setup reports.
                            IapUtil.startPurchase(WebViewFragment.this.getActivity(), new IapUtil.PurchaseCallback(){

                                @Override
                                public void onPurchaseResult(boolean purchased, boolean status) {
                                    new StringBuilder().append("iap purchase completed ").append(purchased).append(" -- ").append(status);
                                    if (purchased) {
                                        // Posting through a main-looper Handler makes the UI work
                                        // run on the main thread whichever thread the purchase
                                        // result arrives on. Each step has its own try, so a
                                        // failure to hide the banner does not stop the destroy,
                                        // the start menu or the message.
                                        new Handler(Looper.getMainLooper()).post(new Runnable(){

                                            public void run() {
                                                try {
                                                    ((FootballActivity)WebViewFragment.this.getActivity()).hideBannerAd();
                                                }
                                                catch (Exception e) {}
                                                try {
                                                    ((FootballActivity)WebViewFragment.this.getActivity()).destroyBannerAd();
                                                }
                                                catch (Exception e) {}
                                                try {
                                                    ((FootballActivity)WebViewFragment.this.getActivity()).showStartMenu();
                                                }
                                                catch (Exception e) {}
                                                if (Build.VERSION.SDK_INT >= 23) {
                                                    try {
                                                        JSONObject json = new JSONObject();
                                                        json.put("type", 2);
                                                        json.put("iap_purchased", 1);
                                                        WebMessage webMessage = WebMessages.createWebMessage(json.toString());
                                                        WebViewFragment.this.webView.postWebMessage(webMessage, Uri.parse(baseUrl));
                                                    }
                                                    catch (Exception e) {
                                                        Log.e(WebViewFragment.this.logTag, "error " + e.getMessage());
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                        });
                                        return;
                                    }
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        try {
                                            JSONObject json = new JSONObject();
                                            json.put("type", 2);
                                            json.put("iap_purchased", 0);
                                            WebMessage webMessage = WebMessages.createWebMessage(json.toString());
                                            WebViewFragment.this.webView.postWebMessage(webMessage, Uri.parse(baseUrl));
                                            return;
                                        }
                                        catch (Exception e) {
                                            Log.e(WebViewFragment.this.logTag, "error " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }

            });
        }

        @JavascriptInterface
        public void openWebPage(final String str, final boolean openExternal) {
            WebViewFragment.this.getView().post(new Runnable() {
                @Override
                public void run() {
                    FootballActivity footballActivity = (FootballActivity)WebViewFragment.this.getActivity();
                    if (openExternal) {
                        Intent openUrlIntent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                        WebViewFragment.this.startActivity(openUrlIntent);
                    } else {
                        MatchEvent matchEvent = new MatchEvent();
                        matchEvent.type = str;
                        footballActivity.showSpecialItem(matchEvent);
                    }
                }

            });
        }

        @JavascriptInterface
        public void requestReview() {
            ReviewManager reviewManager = ReviewManagerFactory.create(WebViewFragment.this.getActivity());
            Task reviewTask = reviewManager.requestReviewFlow();
            reviewTask.addOnCompleteListener(task -> this.startReviewFlow(reviewManager, task));
        }

        private void startReviewFlow(ReviewManager reviewManager, Task task) {
            // The launch result is handed to a listener that does nothing, so the page never
            // learns whether a review was shown.
            Task launchReviewTask;
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = (ReviewInfo)task.getResult();
                reviewInfo.toString();
                launchReviewTask = reviewManager.launchReviewFlow(getActivity(), reviewInfo);
                launchReviewTask.addOnCompleteListener(task2 -> ignoreTaskResult(task2));
            }
        }

        @JavascriptInterface
        public void requestShareIntent(String subject, String text, String title) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            intent.putExtra("android.intent.extra.TEXT", text);
            intent.putExtra("android.intent.extra.TITLE", title);
            WebViewFragment.this.startActivity(Intent.createChooser(intent, null));
        }

        /**
         * No-op listener used to take the review launch result.
         */
        private static void ignoreTaskResult(Task task) {
        }

        @JavascriptInterface
        public void initSocialNetworks() {
            SessionManager.init(WebViewFragment.this.getActivity(), WebViewFragment.this.getParentFragmentManager(), true);
        }

        @JavascriptInterface
        public void getSocialUser() {
            WebViewFragment.this.getView().post(new Runnable() {
                @Override
                public void run() {
                    SessionManager.loadUser(WebViewFragment.this.getContext(), new SessionManager.UserCallback(){

                        @Override
                        public void onUser(ChatUser chatUser) {
                            if (Build.VERSION.SDK_INT < 23) return;
                            try {
                                JSONObject json = new JSONObject();
                                json.put("type", 3);
                                if (chatUser == null) {
                                    json.put("user", JSONObject.NULL);
                                } else {
                                    json.put("user", SessionManager.toJson(chatUser));
                                }
                                WebMessage webMessage = WebMessages.createWebMessage(json.toString());
                                WebViewFragment.this.webView.postWebMessage(webMessage, Uri.parse(baseUrl));
                            }
                            catch (Exception e) {
                                Log.e(WebViewFragment.this.logTag, "error " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void voteMatch(final String matchId, final String side) {
            WebViewFragment.this.getView().post(new Runnable(){

                public void run() {
                    HashMap<String, String> lHashMap = new HashMap<String, String>();
                    lHashMap.put("matchid", matchId);
                    lHashMap.put("side", side);
                    Analytics.post(WebViewFragment.this.getContext(), lHashMap, FootballActivity.posthost + "/vote.php", null);
                }
            });
        }

        @JavascriptInterface
        public void subscribeLeague(final String league) {
            final WebAppBridge webAppBridge = this;
            WebViewFragment.this.getView().post(() -> {
                webAppBridge.registerLeague(league);
            });
        }

        /**
         * The int argument is ignored; only the flag and the returned name are used for the log
         * line.
         */
        private void onLeagueRegisterResult(boolean flag, int i, String league)
        {
            if (flag)
            {
                Log.e(logTag, (new StringBuilder()).append("Error registering league: ").append(league).toString());
            }
        }

        private void registerLeague(String league) {
            // The result lambda passes the callback's values straight on to
            // onLeagueRegisterResult.
            LeagueRegistry.registerLeague(WebViewFragment.this.getContext(), league, (flag, i, s) -> onLeagueRegisterResult(flag, i, s));
        }

        @JavascriptInterface
        public void unSubscribeLeague(String league) {
            final WebAppBridge webAppBridge = this;
            WebViewFragment.this.getView().post(() -> {
                webAppBridge.unregisterLeague(league);
            });
        }

        private void unregisterLeague(String league) {
            LeagueRegistry.unregisterLeague(WebViewFragment.this.getContext(), league, (flag, i, s) -> onLeagueUnregisterResult(flag, i, s));
        }

        private void onLeagueUnregisterResult(boolean flag, int i, String league)
        {
            if (flag)
            {
                Log.e(logTag, (new StringBuilder()).append("Error unregistering league: ").append(league).toString());
            }
        }

        @JavascriptInterface
        public void unSubscribeTeam(final String team) {
            final WebAppBridge webAppBridge = this;
            WebViewFragment.this.getView().post(() -> {
                webAppBridge.unregisterTeam(team);
            });
        }

        private void unregisterTeam(String team) {
            TeamRegistry.unregisterTeam(WebViewFragment.this.getContext(), team, "gs", (flag, i, s) -> onTeamUnregisterResult(flag, i, s));
        }

        private void onTeamUnregisterResult(boolean flag, int i, String league) {
            if (flag)
            {
                Log.e(logTag, (new StringBuilder()).append("Error unregistering team: ").append(league).toString());
            }
        }

        @JavascriptInterface
        public void subscribeMatch(final String match) {
            final WebAppBridge webAppBridge = this;
            WebViewFragment.this.getView().post(() -> {
                webAppBridge.registerMatch(match);
            });
        }

        private void registerMatch(String match) {
            MatchRegistry.registerMatch(WebViewFragment.this.getContext(), match, (flag, i, s) -> onMatchRegisterResult(flag, i, s));
        }

        private void onMatchRegisterResult(boolean flag, int i, String league)
        {
            if (flag)
            {
                Log.e(logTag, (new StringBuilder()).append("Error registering match: ").append(league).toString());
            }
        }

        @JavascriptInterface
        public void unSubscribeMatch(final String match) {
            final WebAppBridge webAppBridge = this;
            WebViewFragment.this.getView().post(() -> {
                webAppBridge.unregisterMatch(match);
            });
        }

        private void unregisterMatch(String match) {
            MatchRegistry.unregisterMatch(WebViewFragment.this.getContext(), match, (flag, i, s) -> onMatchUnregisterResult(flag, i, s));
        }

        private void onMatchUnregisterResult(boolean flag, int i, String league)
        {
            if (flag)
            {
                Log.e(logTag, (new StringBuilder()).append("Error unregistering match: ").append(league).toString());
            }
        }

        @JavascriptInterface
        public void subscribeTeam(final String team) {
            final WebAppBridge webAppBridge = this;
            WebViewFragment.this.getView().post(() -> {
                webAppBridge.registerTeam(team);
            });
        }

        private void registerTeam(String team) {
            TeamRegistry.registerTeam(WebViewFragment.this.getContext(), team, "gs", (flag, i, s) -> onTeamRegisterResult(flag, i, s));
        }

        private void onTeamRegisterResult(boolean flag, int i, String league) {
            if (flag)
            {
                Log.e(logTag, (new StringBuilder()).append("Error registering team: ").append(league).toString());
            }
        }

        @JavascriptInterface
        public String getTeamFavorites() {
            LinkedHashMap<String, Integer> favorites = new LinkedHashMap<>();
            try {
                FileInputStream fis = WebViewFragment.this.getContext().openFileInput("favorite_teams");
                ObjectInputStream ois = new ObjectInputStream(fis);
                favorites = (LinkedHashMap) ois.readObject();
                JSONObject object = new JSONObject(favorites);
                return object.toString();

            } catch (Exception e) {
                return "{}";
            }
        }

        @JavascriptInterface
        public String getLeagueFavorites() {
            LinkedHashMap<String, Integer> favorites = new LinkedHashMap<>();
            try {
                FileInputStream fis = WebViewFragment.this.getContext().openFileInput("favorite_leagues");
                ObjectInputStream ois = new ObjectInputStream(fis);
                favorites = (LinkedHashMap) ois.readObject();
                JSONObject object = new JSONObject(favorites);
                return object.toString();

            } catch (Exception e) {
                return "{}";
            }
        }

        @JavascriptInterface
        public String getAllVotedMatches() {
            LinkedHashMap<String, Integer> value = new LinkedHashMap<>();
            try {
                FileInputStream fis = FootballApplication.getInstance().getApplicationContext().openFileInput("votes_v2");
                ObjectInputStream ois = new ObjectInputStream(fis);
                value = (LinkedHashMap) ois.readObject();
                JSONObject object = new JSONObject(value);
                return object.toString();
            } catch (Exception e) {
                return "{}";
            }
        }

        @JavascriptInterface
        public int getAndroidVersion() {
            return Build.VERSION.SDK_INT;
        }

        @JavascriptInterface
        public String getFCMToken() {
            return FootballApplication.getInstance().getGcmService().getRegistrationId(WebViewFragment.this.getContext());
        }

        @JavascriptInterface
        public String getAppInfo() {
            JSONObject result = new JSONObject();
            try {
                PackageInfo packageInfo = WebViewFragment.this.getContext().getPackageManager().getPackageInfo(WebViewFragment.this.getContext().getPackageName(), 0);
                result.put("version", packageInfo.versionCode);
                result.put("packageName", packageInfo.packageName);
                result.put("sdk", Build.VERSION.SDK_INT);
                result.put("locale", Locale.getDefault().toString());
                TelephonyManager tm = (TelephonyManager) WebViewFragment.this.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                result.put("simiso", tm.getSimCountryIso());
                result.put("networkiso", tm.getNetworkCountryIso());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result.toString();
        }

        @JavascriptInterface
        public boolean isLoggedIn() {
            return SessionManager.isLoggedIn(WebViewFragment.this.getContext());
        }

        @JavascriptInterface
        public String getAllPreferences() {
            return PreferenceManager.getDefaultSharedPreferences(this.activity).getAll().toString();
        }

        @JavascriptInterface
        public String getPreferences(String key) {
            return PreferenceManager.getDefaultSharedPreferences(this.activity).getString(key, null);
        }

        @JavascriptInterface
        public String getSubscribedLeagues() {
            try {
                FileInputStream fis = WebViewFragment.this.getContext().openFileInput("registeredLeagues");
                ObjectInputStream ois = new ObjectInputStream(fis);
                ArrayList teamsList = (ArrayList) ois.readObject();
                new StringBuilder().append("registered leagues ---> ").append(teamsList.toString());
                return new JSONArray(teamsList).toString();
            } catch (Exception e) {
                Log.e(logTag, "error opening file. maybe not exist yet?");
            }
            return "[]";
        }

        @JavascriptInterface
        public String getSubscribedMatches() {
            try {
                FileInputStream fis = WebViewFragment.this.getContext().openFileInput("registeredMatches");
                ObjectInputStream ois = new ObjectInputStream(fis);
                ArrayList teamsList = (ArrayList) ois.readObject();
                new StringBuilder().append("registered matches ---> ").append(teamsList.toString());
                return new JSONArray(teamsList).toString();
            } catch (Exception e) {
                Log.e(logTag, "error opening file. maybe not exist yet?");
            }
            return "[]";
        }

        @JavascriptInterface
        public String getSubscribedTeams() {
            try {
                FileInputStream fis = WebViewFragment.this.getContext().openFileInput("registeredTeamsgs");
                ObjectInputStream ois = new ObjectInputStream(fis);
                ArrayList teamsList = (ArrayList) ois.readObject();
                new StringBuilder().append("registered teams ---> ").append(teamsList.toString());
                return new JSONArray(teamsList).toString();
            } catch (Exception e) {
                Log.e(logTag, "error opening file. maybe not exist yet?");
            }
            return "[]";
        }
    }
}
