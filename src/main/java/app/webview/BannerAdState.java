/*
 * A static check with no state. Any activity that is not a FootballActivity, null included, gives
 * false.
 */
package app.webview;

import android.app.Activity;

import com.melvibex.football.base.application.FootballActivity;

public abstract class BannerAdState
{
    /**
     * True when the activity is a FootballActivity whose banner ad has been created.
     */
    public static boolean check(Activity activity)
    {
        return activity instanceof FootballActivity && ((FootballActivity)activity).bannerAdCreated;
    }
}
