/*
 * One method that returns the user agent string.
 */
package app.useragent;

public interface UserAgent {
    String getUserAgent();
}
