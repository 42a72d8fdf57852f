/*
 * Shows the home and away coach names in two text views inflated from the match coach layout;
 * setCoaches writes both, and any exception is logged rather than thrown.
 */
package com.melvibex.section.match.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvibex.match.MatchResources;

public class MatchCoach extends LinearLayout {

    private String tag = "MatchCoach";

    public MatchCoach(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(MatchResources.LayoutIds.match_coach, this, true);
    }

    /**
     * Home is written before away, so if the away lookup fails the home name is already shown.
     */
    public void setCoaches(String home, String away) {
        try {
            ((TextView) findViewById(MatchResources.ViewIds.coach_home)).setText(home);
            ((TextView) findViewById(MatchResources.ViewIds.coach_away)).setText(away);
        } catch (Exception e) {
            Log.e(tag, "error setting coach " + e.getMessage());
        }
    }

}
