/*
 * Samples, buffers and sends log events as JSON over HTTP. createEvent filters by a minimum level
 * and a per-level random sampling rate. enqueue serializes an event through LogEventSerializer
 * into the shared pendingLogs buffer and flushes at once, and flush moves the whole buffer into
 * one POST to the endpoint. pendingLogs is guarded by its own monitor, while configure locks the
 * instance. configure overrides the defaults that applyDefaults sets in the constructor, and
 * calling applyDefaults later resets them.
 */
package logging;

import ads.AdConstants;
import ads.Utils;

import http.HttpBody;
import http.HttpCall;
import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import http.MediaTypes;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import logger.Logger;

import org.json.JSONObject;

/**
 * Base class that turns log events into JSON objects, keeps them in the
 * `pendingLogs` buffer and sends them to the configured endpoint.
 * <p>
 * This class can be configured using the `configure` method.
 */
public abstract class LogClient {

    /**
     * Delegates with a client built by Utils.createHttpClient.
     */
    public LogClient(String node, String url) {
        this(node, url, Utils.createHttpClient());
    }

    /**
     * The url argument becomes the hostName sent with each event, while node becomes the initial
     * endpoint through applyDefaults. The date format must exist before createEvent can stamp
     * events.
     */
    LogClient(String node, String url, HttpClient client) {
        this.hostName = url;
        this.httpClient = client;
        applyDefaults(node);
        initDateFormat();
    }


    private final static String tag = "e";
    /**
     * Holds serialized JSON objects waiting to be sent; its own monitor guards every access,
     * including the re-queue path in the HTTP callback.
     */
    private final List pendingLogs = new ArrayList();
    private SimpleDateFormat dateFormat;
    private String endpoint;
    private List customHeaders;
    /**
     * Stored in milliseconds; configure multiplies its value in seconds by 1000.
     */
    private long sendingInterval;
    /**
     * Sampling rates are one-in-N values: a rate of 100 keeps about one event in 100, and 0 drops
     * every event of that level.
     */
    private int debugSamplingRate;
    private int infoSamplingRate;
    private int warningSamplingRate;
    private int errorSamplingRate;
    private LogEvent.LogLevel minLevel;
    private HttpClient httpClient;
    private String hostName;

    private void initDateFormat() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String currentTimestamp() {
        return dateFormat.format(new Date());
    }

    /**
     * Builds one POST for the whole batch: the JSON content-type and accept headers come first,
     * then each custom header whose name and value are both non-empty.
     */
    private HttpRequest buildRequest(List list) {
        final HttpRequest.Builder2 builder2 = new HttpRequest.Builder2().url(endpoint);
        builder2.header("Content-Type", "application/json");
        builder2.header("Accept", "application/json");

        if (customHeaders != null) {
            Iterator customHeadersIterator = customHeaders.iterator();

            while (customHeadersIterator.hasNext()) {
                Map customHeader = (Map) customHeadersIterator.next();
                String name = (String) customHeader.get("name");
                String value = (String) customHeader.get("value");

                if (name != null && !name.isEmpty() && value != null && !value.isEmpty()) {
                    builder2.header(name, value);
                }
            }
        }

        // The body is the list's toString, which for a list of JSONObjects gives JSON array text
        // such as [{...}, {...}].
        builder2.method("POST", HttpBody.create(MediaTypes.parse("application/json; charset=utf-8"), list.toString()));
        return builder2.build();
    }


    // Returns the sampling rate for a given level of logging.
    private int samplingRateFor(LogEvent.LogLevel level) {
        switch (level) {
            case DEBUG:
                return this.debugSamplingRate;
            case INFO:
                return this.infoSamplingRate;
            case WARNING:
                return this.warningSamplingRate;
            case ERROR:
                return this.errorSamplingRate;

        }
        // Reached for NONE, so that level samples at 0 and is never logged.
        return 0;
    }

    boolean shouldLog(LogEvent.LogLevel level) {
        // Levels below the minimum are dropped before sampling; with NONE as the minimum, every
        // real level is below it and nothing is logged.
        if (level.getValue() < this.minLevel.getValue()) {
            return false;
        }

        int samplingRate = samplingRateFor(level);
        if (samplingRate == 0) {
            return false;
        } else {
            Random randomer = new Random();
            // Keeps the event when a random non-negative int is divisible by the rate; with a rate
            // of 1000, about one call in 1000 returns true.
            boolean shouldLog = randomer.nextInt(Integer.MAX_VALUE) % samplingRate == 0;
            return shouldLog;
        }

    }

    /**
     * Applies the settings found in the given map: endpoint, custom HTTP headers,
     * minimum log level, sending interval and sampling rates.
     */
    public synchronized void configure(Map hashMap) {

        // 1) Configure the endpoint
        String newEndpoint = (String) hashMap.get("URL");
        // A missing or empty URL keeps the current endpoint.
        if (newEndpoint != null && !newEndpoint.isEmpty()) {
            this.endpoint = newEndpoint;
        }

        // 2) Configure the custom HTTP headers
        Object unsafePairs = hashMap.get("customHTTPHeaders");
        if (unsafePairs instanceof List) {
            // A present header list replaces the old one entirely. If no entry has a non-empty
            // string name and value, customHeaders stays null and no custom headers are sent.
            this.customHeaders = null; // Reset the list
            Iterator iterator = ((List) unsafePairs).iterator();

            while (iterator.hasNext()) {
                Object itIterator = iterator.next();
                if (itIterator instanceof Map) {
                    Map uncheckedPair = (Map) itIterator;
                    Object name = uncheckedPair.get("name");
                    Object value = uncheckedPair.get("value");

                    if (name instanceof String && !((String) name).isEmpty()
                            && value instanceof String && !((String) value).isEmpty()) {
                        // Init the customHeaders properly
                        if (this.customHeaders == null) {
                            this.customHeaders = new ArrayList();
                        }

                        Map pair = new HashMap();
                        pair.put("name", (String) name);
                        pair.put("value", (String) value);
                        this.customHeaders.add(pair);
                    }
                }
            }
        }

        // 3) Configure the minimum level for logging
        Object logLevel = hashMap.get("minLogLevel");
        if (logLevel instanceof String) {
            // Any unrecognised string becomes NONE, which turns logging off.
            this.minLevel = LogEvent.LogLevel.fromString((String) logLevel);
        }

        // 4) Configure the sending interval
        Object interval = hashMap.get("sendingLogsInterval");
        if (interval instanceof Number) {
            // Example: sendingLogsInterval 30 is stored as 30000.
            this.sendingInterval = 1000L * ((Number) interval).longValue();
        }

        // 5) Configure the sampling rate
        Object samplingRate = hashMap.get("samplingRate");
        // Only levels given as numbers change; the others keep their current rates.
        if (samplingRate instanceof Map) {
            Object debug = ((Map) samplingRate).get("debug");
            Object info = ((Map) samplingRate).get("info");
            Object warning = ((Map) samplingRate).get("warning");
            Object error = ((Map) samplingRate).get("error");

            if (debug instanceof Number) {
                this.debugSamplingRate = ((Number) debug).intValue();
            }

            if (info instanceof Number) {
                this.infoSamplingRate = ((Number) info).intValue();
            }

            if (warning instanceof Number) {
                this.warningSamplingRate = ((Number) warning).intValue();
            }

            if (error instanceof Number) {
                this.errorSamplingRate = ((Number) error).intValue();
            }
        }
    }

    /**
     * Returns null when the level is filtered out or the sample misses. A kept event records the
     * rate it was sampled at, and enqueue needs a non-null event because serialization reads its
     * fields.
     */
    public LogEvent createEvent(String message, LogEvent.LogLevel level, String type, String url, List additionalData) {
        if (this.shouldLog(level)) {
            LogEvent event = new LogEvent(
                    currentTimestamp(),
                    message,
                    hostName,
                    level,
                    samplingRateFor(level),
                    type,
                    url,
                    additionalData
            );
            return event;
        } else {
            return null;
        }
    }

    /**
     * Each successful enqueue flushes immediately, so an event normally goes in its own request
     * unless failed batches were put back.
     */
    public void enqueue(LogEvent event, List additionalData) {
        synchronized (this.pendingLogs) {
            JSONObject newLog = LogEventSerializer.toJson(event, additionalData);
            if (newLog != null) {
                this.pendingLogs.add(newLog);
                this.flush();
            } else {
                // Events that serialize to null are logged and dropped, never buffered.
                Logger.getInstance().log(tag, "Unable to create JSON for log " + event);
            }

        }

    }

    /**
     * Hook method to be used for reporting the success / failure of a log sending.
     */
    protected void onSendFinished(boolean wasSuccessful) {
        // No-op for default
    }

    /**
     * Overwrites every setting configure can change; the constructor relies on it, and a later
     * call discards what configure set.
     */
    public void applyDefaults(String node) {
        this.endpoint = node;
        this.customHeaders = AdConstants.unsetList;
        this.sendingInterval = 60000L;
        this.debugSamplingRate = 10000;
        this.infoSamplingRate = 1000;
        this.warningSamplingRate = 100;
        this.errorSamplingRate = 100;
        this.minLevel = AdConstants.defaultLevel;
    }

    void flush() {
        synchronized (this.pendingLogs) {
            // Nothing is sent for an empty buffer.
            if (this.pendingLogs.size() > 0) {

                // Copy the pending logs to a new list and clean the old one
                final List logs = new ArrayList(this.pendingLogs);
                // Clearing under the lock makes events enqueued during the request start a new
                // batch rather than be sent twice.
                this.pendingLogs.clear();
                HttpRequest request = buildRequest(logs);
                httpClient.newCall(request).enqueue(
                        new HttpCallback() {
                            @Override
                            public void onFailure(HttpCall call, IOException exception) {
                                Logger.getInstance().log(getTag(), "logs not sent, retrying...");
                                // Put back the logs to the pending buffer
                                synchronized (pendingLogs) {
                                    // Transport failures put the batch back so the next flush
                                    // retries it; onSendFinished runs while the buffer lock is
                                    // held.
                                    pendingLogs.addAll(logs);
                                    onSendFinished(false);
                                }
                            }

                            @Override
                            public void onResponse(HttpCall call, HttpResponse response) {
                                if (response.isSuccessful()) {
                                    Logger.getInstance().log(getTag(), "logs sent successfully");
                                    onSendFinished(true);
                                } else {
                                    // A non-successful HTTP status drops the batch with no retry.
                                    Logger.getInstance().log(getTag(), "logs not sent, discarding...");
                                    onSendFinished(false);

                                }
                                // Close the response, ignoring any error
                                try {
                                    response.close();
                                } catch (Exception e) {

                                }

                            }
                        });
            }
        }
    }

    static String getTag() {
        return LogClient.tag;
    }
}
