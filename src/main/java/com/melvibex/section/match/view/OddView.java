/*
 * Shows three-way match odds (home, draw, away) in a view that inflates a fixed layout into itself
 * when constructed. setOdd reads the odds-format preference and converts the three value strings
 * with OddFormatter when the format is fractional or moneyline. It then writes each outcome's name
 * and value into the inflated TextViews, which it looks up by id.
 */
package com.melvibex.section.match.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvibex.app.AppIds;
import com.melvibex.section.match.util.OddFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class OddView extends LinearLayout {

    public OddView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppIds.LayoutIds.match_odd_threeway, this, true);
    }

    public void setOdd(final JSONObject dto) throws JSONException {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The default is null when the preference was never stored. The equals calls below then
        // throw inside the try, so all three values stay as delivered.
        final String bookmakerFormat = prefs.getString("bookmaker_format_preference",null);
        // getString throws JSONException for a missing key, and setOdd passes that to its caller
        // before any text is set.
        String homeValue = dto.getString("homeValue");
        String drawValue = dto.getString("drawValue");
        String awayValue = dto.getString("awayValue");
        // convert values; on failure the values not yet converted are shown as delivered
        try {
            // Any format other than these two leaves the strings unchanged. A value that is not a
            // number makes parseFloat throw.
            if (bookmakerFormat.equals("fractional")) {
                homeValue = OddFormatter.formatFractional(Float.valueOf(Float.parseFloat(homeValue)));
                drawValue = OddFormatter.formatFractional(Float.valueOf(Float.parseFloat(drawValue)));
                awayValue = OddFormatter.formatFractional(Float.valueOf(Float.parseFloat(awayValue)));
            } else if (bookmakerFormat.equals("moneyline")) {
                homeValue = OddFormatter.formatMoneyline(Float.parseFloat(homeValue));
                drawValue = OddFormatter.formatMoneyline(Float.parseFloat(drawValue));
                awayValue = OddFormatter.formatMoneyline(Float.parseFloat(awayValue));
            }
        } catch (Exception e) {
            Log.e("oddviw","error converting odds");
        }
        ((TextView) findViewById(AppIds.ViewIds.odd_home_title)).setText(dto.getString("homeName"));
        ((TextView) findViewById(AppIds.ViewIds.odd_home_value)).setText(homeValue);

        ((TextView) findViewById(AppIds.ViewIds.odd_draw_title)).setText(dto.getString("drawName"));
        ((TextView) findViewById(AppIds.ViewIds.odd_draw_value)).setText(drawValue);


        ((TextView) findViewById(AppIds.ViewIds.odd_away_title)).setText(dto.getString("awayName"));
        ((TextView) findViewById(AppIds.ViewIds.odd_away_value)).setText(awayValue);



    }



}
