/*
 * Shows a legend of labelled colour swatches from an ordered map of label to colour string. The
 * entries are laid out in rows of at most two, and each item is weighted to take an equal share of
 * its row. setActivity must be called before setLegend with a non-empty map, because each new row
 * is created with that activity as its context. The building is posted to the container's message
 * queue, so it reads whatever map the field holds when the runnable runs.
 */
package com.melvibex.section.league.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvibex.league.ResourceIds;

import java.util.LinkedHashMap;
import java.util.Map;

public class TableLegend extends LinearLayout {

    private Activity activity;
    /**
     * The map's insertion order sets the order in which items appear in the legend.
     */
    private LinkedHashMap<String, String> entries;
    /**
     * This field initializer runs during construction, and populate uses this inflater for each
     * legend item rather than the constructor's local one.
     */
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public TableLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.LayoutIds.table_legend, this, true);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setLegend(LinkedHashMap<String, String> entries) {
        this.entries = entries;
        // An empty map leaves the previous rows on screen, because clearing happens only inside
        // the posted runnable.
        if (entries.size() > 0) populate();
    }

    protected void populate() {
        try {
            final LinearLayout container = (LinearLayout) findViewById(ResourceIds.ViewIds.table_legend_container);

            container.post(new Runnable() {
                @Override
                public void run() {
                    container.removeAllViews();

                    LinearLayout row = null;
                    int itemCount = 0;
                    // Zero width with weight 1 splits a row equally between its items, so a row
                    // holding one item gives that item the full width.
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemParams.weight = 1;
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                    for (Map.Entry<String, String> entry : entries.entrySet()) {
                        // An entry keyed "None" gets no item and takes none of a row's two slots.
                        if (entry.getKey().equals("None")) continue;

                        // at most two legend items per row
                        if (row == null || itemCount > 1) {
                            itemCount = 0;
                            row = new LinearLayout(activity);
                            row.setLayoutParams(rowParams);
                            container.addView(row);
                        }
                        // Worked example: entries A, B, C give itemCount 1 and then 2 in the first
                        // row, so C finds a count above 1 and opens a second row, giving [A, B]
                        // and [C].
                        itemCount++;

                        View detail = inflater.inflate(ResourceIds.LayoutIds.table_legend_detail, null);
                        detail.setLayoutParams(itemParams);
                        TextView description = (TextView) detail.findViewById(ResourceIds.ViewIds.table_legend_description);
                        View color = detail.findViewById(ResourceIds.ViewIds.table_legend_color);

                        description.setText(entry.getKey());

                        activity.getPreferences(Context.MODE_PRIVATE);
                        String colorValue = entry.getValue();
                        // A null or empty value leaves the swatch background as the inflated
                        // layout set it; any other value must be a form Color.parseColor accepts,
                        // such as "#RRGGBB".
                        if (colorValue != null && !TextUtils.isEmpty(colorValue)) {
                            color.setBackgroundColor(Color.parseColor(colorValue));
                        }

                        row.addView(detail);
                    }
                }
            });
            } catch (Exception e) {

            }
    }
}
