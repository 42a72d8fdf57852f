// Stand-in for MPAndroidChart's LineDataSet (not served): a series drawn as a line through its points.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }
}
