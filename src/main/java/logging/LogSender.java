/*
 * Contract for senders that flush logs and report through a LogCallback.
 */
package logging;

public interface LogSender
{
    void setCallback(LogCallback callback);

    void flush();

    public enum HttpMethod
    {
        POST,
        GET
    }
}
