/*
 * Fills a legend strip with colour swatches and labels, two to a row, from a map of label to
 * colour string. setLegend stores the map and, when it has entries, populateLegend posts a rebuild
 * onto the legend container. The inflation and row building then run on the UI thread after any
 * work already queued there. Rows are created with the activity passed to setActivity, so that
 * call should come before setLegend.
 */
package com.melvibex.league.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import melvibex.soccer_gen.feature_league.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class TableLegend extends LinearLayout {

    private Activity activity;
    /**
     * Maps each label to a colour string that is read through Color.parseColor; the map's
     * insertion order is the on-screen order.
     */
    private LinkedHashMap legendItems;
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

    public TableLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.table_legend, this, true);
    }

    public void setLegend(LinkedHashMap legend) {
        this.legendItems = legend;
        // An empty map leaves the previously built legend on screen, because the clearing happens
        // only inside the posted task.
        if (legend.size() > 0) {
            populateLegend();
        }
    }

    protected void populateLegend() {
        try {

            final LinearLayout container = (LinearLayout) findViewById(R.id.table_legend_container);
            // The surrounding try covers only the lookup and the post; the body of run() executes
            // later, outside it.
            container.post(new Runnable() {
                public void run() {
                    container.removeAllViews();

                    // Zero width with weight 1 shares a row equally: two items get half each,
                    // while a lone item in the last row fills the whole row.
                    LinearLayout.LayoutParams widthParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    widthParam.weight = 1f;

                    LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout row = null;
                    // i counts the items in the current row: A opens row one (i=1), B joins it
                    // (i=2), and C sees i>1, opens row two and restarts the count at 1.
                    int i = 0;
                    for (Object o : legendItems.entrySet()) {
                        Map.Entry entry = (Map.Entry) o;
                        // Entries keyed "None" are skipped before the slot check, so they take no
                        // place in a row.
                        if (entry.getKey().equals("None")) {
                            continue;
                        }

                        // at most two legend items per row
                        if (row == null || i > 1) {
                            row = new LinearLayout(activity);
                            row.setLayoutParams(rowParam);
                            container.addView(row);
                            i = 0;
                        }
                        i++;
                        View item = inflater.inflate(R.layout.table_legend_detail, null);
                        item.setLayoutParams(widthParam);
                        TextView legendDescription = item.findViewById(R.id.table_legend_description);
                        View legendColor = (item.findViewById(R.id.table_legend_color));
                        legendDescription.setText((String) entry.getKey());
                        String colorCode = (String) entry.getValue();
                        if (colorCode != null && !TextUtils.isEmpty(colorCode)) {
                            legendColor.setBackgroundColor(Color.parseColor(colorCode));
                        }
                        row.addView(item);
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
