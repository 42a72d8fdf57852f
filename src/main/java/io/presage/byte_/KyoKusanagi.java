/*
 * Bridges a WebView's page script to a single NewAd: each JavascriptInterface method either
 * forwards an event or action to the ad or returns one of its fields as a string. Two methods do
 * network work and answer with a JSON object holding "status" and "value": sendVideoTrack posts a
 * tracking body built from the ad's identifiers to the "videotracking" endpoint, and getUrl
 * fetches a URL's text on a separate thread under a time limit the caller gives. All calls share
 * the ad set in the constructor and the network client reached through ChangKoehan's singleton.
 */
package io.presage.byte_;

import a.m;
import a.z;

import android.webkit.JavascriptInterface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.presage.ads.NewAd;
import io.presage.char_.ChangKoehan;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class KyoKusanagi {
    /**
     * The ad every bridge call reads from or forwards to; the constructor sets it and no shown
     * code replaces it.
     */
    private NewAd ad;

    public KyoKusanagi(NewAd newAd) {
        this.ad = newAd;
    }

    @JavascriptInterface
    public void onFormatEvent(String event) {
        this.ad.onFormatEvent(event);
    }

    @JavascriptInterface
    public void onFormatError(String error, String detail) {
        this.ad.onFormatError(error, detail);
    }

    @JavascriptInterface
    public String getAd() {
        return this.ad.getJsonAd();
    }

    @JavascriptInterface
    public String getId() {
        return this.ad.getId();
    }

    @JavascriptInterface
    public String getLinkUrl() {
        return this.ad.getLinkUrl();
    }

    @JavascriptInterface
    public String getCampaignId() {
        return this.ad.getCampaignId();
    }

    @JavascriptInterface
    public String getClientTrackerPattern() {
        return this.ad.getClientTrackerPattern();
    }

    @JavascriptInterface
    public String getAdvertiserId() {
        return this.ad.getAdvertiser().getId();
    }

    @JavascriptInterface
    public String getAdvertiserName() {
        return this.ad.getAdvertiser().getName();
    }

    @JavascriptInterface
    public String get(String name) {
        // Serializes the override with Gson so the page always receives JSON text; a null override
        // comes back as the string "null".
        return new Gson().toJson(this.ad.getOverridedParameter(name));
    }

    @JavascriptInterface
    public void execute(String action) {
        this.ad.onExecuteAction(action);
    }

    @JavascriptInterface
    public String sendVideoTrack(String event) {
        JsonObject result = new JsonObject();
        JSONObject content = new JSONObject();
        // The base body from the request defaults gets a "content" object added below, and that
        // same body is what gets sent.
        JSONObject body = ChangKoehan.getInstance().getNetworkClient().getRequestDefaults().getBaseBody();
        try {
            content.put("event", event);
            content.put("campaign_id", this.ad.getCampaignId());
            content.put("advert_id", this.ad.getId());
            content.put("advertiser_id", this.ad.getAdvertiser().getId());
            content.put("id", this.ad.getAdUnitId());
            body.put("content", content);
        } catch (JSONException e) {
            // A failed put is only logged, and the body is still sent with whatever content was
            // filled in before the failure.
            ThrowableExtension.printStackTrace(e);
        }
        z headers = ChangKoehan.getInstance().getNetworkClient().getRequestDefaults().getHeaders();
        // The client is configured from the current configuration before every tracking send.
        ChangKoehan.getInstance().getNetworkClient().configure(ChangKoehan.getInstance().getConfiguration());
        ChangKoehan.getInstance().getNetworkClient().sendRequest(ChangKoehan.getInstance().getNetworkClient().getEndpointUrl("videotracking"), headers, 1, body.toString(), null, null);
        // The reply is "ok" with an empty value as soon as sendRequest returns; its result is not
        // inspected.
        result.addProperty("status", "ok");
        result.addProperty("value", "");
        return result.toString();
    }

    @JavascriptInterface
    public String getUrl(String url, long timeoutMillis) {
        JsonObject result = new JsonObject();
        try {
            // page script is not trusted with local files
            if (new URL(url).getProtocol().equals("file")) {
                result.addProperty("status", "error");
                result.addProperty("value", "file URLs are not allowed");
                return result.toString();
            }
        } catch (MalformedURLException e) {
            // the loader answers a malformed URL itself
        }
        // Loading runs on its own thread so the wait below can be bounded; with timeoutMillis 3000
        // the caller waits about three seconds at most before the value becomes the
        // TimeoutException's text.
        FutureTask futureTask = new FutureTask(new UrlContentLoader(url));
        new Thread(futureTask).start();
        try {
            // Status is set to "ok" first and each catch overwrites both properties, so an error
            // reply never keeps "ok". A malformed URL still yields "ok", with a null value,
            // because the loader returns null for it.
            result.addProperty("status", "ok");
            result.addProperty("value", (String) futureTask.get(timeoutMillis, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            result.addProperty("status", "error");
            result.addProperty("value", e.toString());
            ThrowableExtension.printStackTrace(e);
        } catch (ExecutionException e) {
            result.addProperty("status", "error");
            result.addProperty("value", e.toString());
            ThrowableExtension.printStackTrace(e);
        } catch (TimeoutException e) {
            result.addProperty("status", "error");
            result.addProperty("value", e.toString());
            ThrowableExtension.printStackTrace(e);
        }
        return result.toString();
    }

    /**
     * Reads a local file or a remote resource line by line. Returns null for a malformed URL
     * and whatever was read so far when reading fails.
     */
    private static class UrlContentLoader implements Callable {
        /**
         * Kept as the raw string so malformed input is detected inside load rather than in the
         * constructor.
         */
        private String urlString;

        @Override
        public Object call() {
            return load();
        }

        public UrlContentLoader(String urlString) {
            this.urlString = urlString;
        }

        public String load() {
            // Starts empty so a failure before anything is read returns an empty string, not null.
            String content = "";
            BufferedReader reader = null;
            URL url;
            try {
                url = new URL(urlString);
            } catch (MalformedURLException e) {
                return null;
            }
            try {
                // File URLs are read straight from their path; every other protocol goes through
                // the network client.
                if (url.getProtocol().equals("file")) {
                    reader = new BufferedReader(new FileReader(url.getPath()));
                } else {
                    z headers = new z.a_2().a("Content-Type", "text/xml").a();
                    m response = ChangKoehan.getInstance().getNetworkClient().executeRequest(urlString, headers, 0, "");
                    reader = new BufferedReader(new InputStreamReader(response.f().c()));
                }
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without their line breaks, so a body of "a\nb" comes back
                    // as "ab".
                    content = content.concat(line);
                }
            } catch (Exception e) {
                // the content read so far is returned
            } finally {
                // The reader stays null when opening failed, so only a reader that was actually
                // opened is closed.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        // closing errors are ignored
                    }
                }
            }
            return content;
        }
    }
}
