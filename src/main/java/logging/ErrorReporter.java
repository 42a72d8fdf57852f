/*
 * Receiver for error reports carrying name, description, code, level, id and extra values.
 */
package logging;

import java.util.Map;

public interface ErrorReporter
{
    void report(String errorName, String description, int code, int level, String uuid, Map extras);
}
