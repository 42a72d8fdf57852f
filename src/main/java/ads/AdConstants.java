/*
 * Shared constants: a default log level of NONE and a null list.
 */
package ads;

import java.util.List;

public abstract class AdConstants
{
   public static final logging.LogEvent.LogLevel defaultLevel = logging.LogEvent.LogLevel.NONE;

   public static final List unsetList = null;
}
