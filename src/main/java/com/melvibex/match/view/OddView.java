/*
 * Shows three-way betting odds for home, draw and away. The constructor inflates
 * match_odd_threeway into this layout, and setOdd fills its three name and three value text views
 * from a JSON object. Before they are shown, the decimal odds are reformatted according to the
 * bookmaker_format_preference shared preference.
 */
package com.melvibex.match.view;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import melvibex.soccer_gen.feature_match.R;

import odds.Fraction;

import org.json.JSONObject;

public class OddView extends LinearLayout {
    public OddView(Context context, AttributeSet attrs) {
        super(context, attrs);

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(infService);

        inflater.inflate(R.layout.match_odd_threeway, this, true);
    }

    /**
     * A missing key makes getString throw JSONException, which reaches the caller because only the
     * conversion step is guarded.
     */
    public void setOdd(JSONObject jsonObject) throws Exception {
        String bookmakerPreference = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("bookmaker_format_preference", null);

        String homeValue = jsonObject.getString("homeValue");
        String drawValue = jsonObject.getString("drawValue");
        String awayValue = jsonObject.getString("awayValue");

        // For fractional the values go through Fraction.fromDecimal, and for moneyline through
        // Fraction.toAmerican; any other preference keeps the strings as given. If the preference
        // is absent or a value is not a number, the exception is logged and the strings are shown
        // as they stand at that point, so values converted before the failure keep their new form.
        try
        {
            if (bookmakerPreference.equals("fractional")) {
                homeValue = Fraction.fromDecimal(Float.parseFloat(homeValue));
                drawValue = Fraction.fromDecimal(Float.parseFloat(drawValue));
                awayValue = Fraction.fromDecimal(Float.parseFloat(awayValue));
            } else if (bookmakerPreference.equals("moneyline")) {
                homeValue = Fraction.toAmerican(Float.parseFloat(homeValue));
                drawValue = Fraction.toAmerican(Float.parseFloat(drawValue));
                awayValue = Fraction.toAmerican(Float.parseFloat(awayValue));
            }
        } catch (Exception exception) {
            Log.e("oddviw", "error converting odds");
        }

        TextView homeTitle = (TextView) this.findViewById(R.id.odd_home_title);
        homeTitle.setText(jsonObject.getString("homeName"));

        TextView awayValueview = (TextView) this.findViewById(R.id.odd_home_value);
        awayValueview.setText(homeValue);

        TextView drawTitle = (TextView) this.findViewById(R.id.odd_draw_title);
        drawTitle.setText(jsonObject.getString("drawName"));

        TextView drawValueview = (TextView) this.findViewById(R.id.odd_draw_value);
        drawValueview.setText(drawValue);

        TextView awayTtitle = (TextView) this.findViewById(R.id.odd_away_title);
        awayTtitle.setText(jsonObject.getString("awayName"));

        TextView awaytValueview = (TextView) this.findViewById(R.id.odd_away_value);
        awaytValueview.setText(awayValue);
    }
}
