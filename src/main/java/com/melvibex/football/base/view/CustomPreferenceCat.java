/*
 * Preference category whose title text is painted yellow each time its view is bound, with the
 * bound TextView kept in a public field for other code to reach.
 */
package com.melvibex.football.base.view;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CustomPreferenceCat extends PreferenceCategory {

    public TextView titleView;

    public CustomPreferenceCat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTextColor(Color.YELLOW);
        // Only the TextView from the most recent bind is held.
        this.titleView = titleView;
    }

}
