/*
 * Contract for Play services checks, update prompts and reading a stored registration id.
 */
package app.billing.impl;

import android.app.Activity;
import android.content.Context;

public interface GcmService
{
    void promptUpdate(Activity activity);
    boolean register(Context context, boolean override);
    String getRegistrationId(Context context);
}
