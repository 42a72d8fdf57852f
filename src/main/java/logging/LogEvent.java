/*
 * Holds one log event's fields for serialization. The timestamp, message, host name, level,
 * sampling rate, type and extra data are kept as given. The url string is parsed into a URL, and
 * the host and https flag are derived from it. LogLevel orders severities by number so LogClient
 * can compare them with its minimum.
 */
package logging;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Represents an event which should be logged. Each LogEvent is transformed
 * into a JSON object which is then sent to the server.
 */
public class LogEvent {

    /**
     * The numeric values give the order LogClient.shouldLog uses: a level passes when its value is
     * at least the minimum's value.
     */
    public enum LogLevel {
        DEBUG(0),
        INFO(1),
        WARNING(2),
        ERROR(3),
        /**
         * NONE is above every real level, so as a minimum it blocks all of them.
         */
        NONE(4);

        private int value;

        LogLevel(int i) {
            this.value = i;
        }

        /**
         * Converts a string level in its corresponding LogLevel enum
         */
        public static LogLevel fromString(String logLevel) {
            // Matching is case-sensitive, so "ERROR" maps to NONE; a null argument throws
            // NullPointerException from the string switch.
            switch (logLevel) {
                case "error":
                    return ERROR;
                case "debug":
                    return DEBUG;
                case "info":
                    return INFO;
                case "warning":
                    return WARNING;
                default:
                    // Unknown log level
                    return NONE;

            }
        }

        public int getValue() {
            return this.value;
        }
    }

    private String timestamp;
    private String message;
    private String hostName;
    private LogEvent.LogLevel level;
    private String type;
    /**
     * Null when the given string is not a valid URL; getHost and isSecured then return null, and
     * the serializer omits those fields.
     */
    private URL url;
    private int samplingRate;
    private List additionalData;

    public LogEvent(String timestamp, String message, String hostName, LogLevel level, int samplingRate, String type, String url, List additionalData) {
        this.timestamp = timestamp;
        this.message = message;
        this.hostName = hostName;
        this.level = level;
        this.samplingRate = samplingRate;
        this.type = type;
        this.additionalData = additionalData;
        try {
            URL urlObject = new URL(url);
            this.url = urlObject;
        } catch (MalformedURLException e) {

        }
    }

    private String severityName(LogLevel level) {
        switch (level) {
            case DEBUG:
                return "debug";
            case INFO:
                return "info";
            case WARNING:
                return "warning";
            case ERROR:
                return "error";
        }
        // Only NONE reaches here, giving an empty severity name.
        return "";
    }

    public String getHost() {
        if (url != null)
            return url.getHost();
        return null;
    }

    public String getSeverity() {
        return severityName(level);
    }

    public String getMessage() {
        return this.message;
    }

    public List getAdditionalData() {
        return this.additionalData;
    }

    public int getSamplingRate() {
        return this.samplingRate;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return this.type;
    }

    public Boolean isSecured() {
        // True only for https, compared case-insensitively; http gives false.
        if (url != null)
            return url.getProtocol().toLowerCase().equals("https");
        return null;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof LogEvent)) {
            return false;
        }

        LogEvent logEvent = (LogEvent) object;
        // Compares every field except url, so events that differ only in url are equal; hashCode
        // uses the same fields, which keeps the two consistent.
        return samplingRate == logEvent.samplingRate &&
                (timestamp == null ? logEvent.timestamp == null : timestamp.equals(logEvent.timestamp)) &&
                (message == null ? logEvent.message == null : message.equals(logEvent.message)) &&
                (hostName == null ? logEvent.hostName == null : hostName.equals(logEvent.hostName)) &&
                (level == logEvent.level) &&
                (type == null ? logEvent.type == null : type.equals(logEvent.type)) &&
                (additionalData == null ? logEvent.additionalData == null : additionalData.equals(logEvent.additionalData));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{timestamp, message, hostName, level, samplingRate, type, additionalData});
    }
}
