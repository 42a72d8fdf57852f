/*
 * Shows a web page inside a fragment. onCreateView inflates the layout, then onActivityCreated
 * updates the host activity's menu and calls loadWebView, which configures the WebView and loads
 * the "url" argument. Loading needs the inflated view, so it must run after onCreateView; reload
 * repeats the whole setup.
 */
package app.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.football.fragments.BaseFragment;

import com.melvibex.football.base.application.FootballActivity;

import callbacks.ErrorHandler;

import melvibex.soccer_gen.feature_webview.R;

public class WebViewFragment2 extends BaseFragment implements ErrorHandler
{
    LayoutInflater inflater;

    String url = null;


    public void loadWebView(Bundle savedInstanceState)
    {
        // Any exception, such as a null view after failed inflation or missing arguments, is
        // swallowed and leaves the page unloaded.
        try
        {
            WebView webView = (WebView)getView().findViewById(R.id.webview);
            if(webView != null)
            {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setBuiltInZoomControls(false);

                // The address comes from the fragment arguments under "url"; the client below
                // captures it so it can load the page again later.
                final String pageUrl  = getArguments().getString("url");
                webView.loadUrl(pageUrl);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onLoadResource(WebView view, String url) {
                        super.onLoadResource(view, url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // When a page at this login-success prefix finishes, the original page is
                        // loaded again so the user returns to it.
                        if(url.startsWith("https://m.facebook.com/plugins/login_success.php"))
                        {
                            view.loadUrl(pageUrl);
                        }
                        else
                        {
                            super.onPageFinished(view, url);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        // Every navigation stays inside this WebView; returning true tells the
                        // WebView the load has been handled.
                        view.loadUrl(url);
                        return true;
                    }
                });
            }
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // When the empty-state check fails, neither the menu nor the page is set up.
        if(!isEmptyStateEnabled())
        {
            return;
        }

        ((FootballActivity)getActivity()).menuType = 7;

        ((FootballActivity)getActivity()).supportInvalidateOptionsMenu();
        loadWebView(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            this.inflater = inflater;
            View view = inflater.inflate(R.layout.fragment_special, container, false);
            return view;
        }
        catch(Exception e)
        {
            // Returning null leaves getView null, so a later loadWebView hits its catch and loads
            // nothing.
            return null;
        }
    }

    @Override
    public void reload()
    {
        // Re-applies the settings and client and reloads from the arguments; no saved state is
        // used.
        loadWebView(null);
    }
}
