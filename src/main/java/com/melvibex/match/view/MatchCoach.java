/*
 * Inflates match_coach into itself and shows the two coach names: setCoaches puts local into
 * coach_home and away into coach_away, and logs an error instead of throwing when either view is
 * missing.
 */
package com.melvibex.match.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import melvibex.soccer_gen.feature_match.R;

public class MatchCoach extends LinearLayout {

    private String tag = "MatchCoach";

    public MatchCoach(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.match_coach, this, true);
    }

    public void setCoaches(String local, String away) {
        try {
            ((TextView) findViewById(R.id.coach_home)).setText(local);
            ((TextView) findViewById(R.id.coach_away)).setText(away);
        } catch (Exception e) {
            Log.e(tag, "error setting coach " + e.getMessage());
        }
    }
}
