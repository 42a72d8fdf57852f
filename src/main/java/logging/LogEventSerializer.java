/*
 * Turns a LogEvent plus extra name/value pairs into the JSON object LogClient buffers, and
 * forwards described errors to an ErrorReporter. toJson builds a map of the event's fields, adds
 * the extra pairs and converts the map with Utils.toJson.
 */
package logging;

import ads.Utils;

import errors.ErrorType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import requests.NameValue;

/**
 * Generates a JSON object to report a certain event.
 */
public abstract class LogEventSerializer {

    private final static String tag = "d";

    public static JSONObject toJson(LogEvent event, List list) {

        HashMap params = buildParams(event);
        try {
            // Extra pairs are added after the event's own data, so a pair with the same name, even
            // timestamp or severity, overwrites the earlier value.
            if (list != null) {
                Iterator listit = list.iterator();
                while (listit.hasNext()) {
                    NameValue pair = (NameValue) listit.next();
                    params.put(pair.getName(), pair.getValue());
                }
            }

            JSONObject json = Utils.toJson(params);
            if (json.length() > 0) {
                return json;
            }

        } catch (JSONException e) {

        }
        // Null on a JSONException or an empty result; LogClient then logs and drops the event.
        return null;
    }

    private static HashMap buildParams(LogEvent event) {
        HashMap params = new HashMap();
        // Timestamp, samplingRate and severity are always present; message, host and type appear
        // only when non-empty, and secured only when the URL parsed.
        params.put("timestamp", event.getTimestamp());
        if (event.getMessage() != null && !event.getMessage().isEmpty()) {
            params.put("message", event.getMessage());
        }

        if (event.getHost() != null && !event.getHost().isEmpty()) {
            params.put("host", event.getHost());
        }

        if (event.isSecured() != null) {
            params.put("secured", event.isSecured());
        }

        params.put("samplingRate", new Integer(event.getSamplingRate()));

        if (event.getType() != null && !event.getType().isEmpty()) {
            params.put("type", event.getType());
        }

        params.put("severity", event.getSeverity());

        if (event.getAdditionalData() != null) {
            Iterator iterator = event.getAdditionalData().iterator();

            while (iterator.hasNext()) {
                NameValue pair = (NameValue) iterator.next();
                params.put(pair.getName(), pair.getValue());
            }
        }
        return params;
    }

    public static void notifyListener(ErrorReporter listener, ErrorType errorType, String msg, String uuid) {
        if (listener != null) {
            String errorDesc = errorType.getDescription();
            if (msg != null && msg.length() > 0) {
                // Example: description "Timeout" with msg "5s" becomes "Timeout (5s )".
                errorDesc += " (" + msg + " )";
            }
            Logger.getInstance().log(tag, errorDesc);
            // A null listener skips both the log line and the report; extras are always null here.
            listener.report(errorType.name(), errorDesc, errorType.getCode(), errorType.getLevel(), uuid, null);
        }
    }

}
