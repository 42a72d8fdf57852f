// Stand-in for MPAndroidChart's DataSet (not served): the entries of one series with their colours and value text.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected final List<T> mValues;
    protected final String mLabel;
    protected List<Integer> mColors = new ArrayList<>();
    protected int mValueTextColor = Color.BLACK;
    protected float mValueTextSize = 9f;
    protected IValueFormatter mValueFormatter = new DefaultValueFormatter(1);

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public List<T> getValues() {
        return mValues;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColors(List<Integer> colors) {
        mColors = new ArrayList<>(colors);
    }

    /** The ints are colour resource ids, resolved through the context. */
    public void setColors(int[] colors, Context context) {
        mColors = new ArrayList<>();
        for (int id : colors) {
            mColors.add(context.getResources().getColor(id, context.getTheme()));
        }
    }

    public int getColor() {
        return getColor(0);
    }

    /** The colours repeat when there are fewer colours than entries. */
    public int getColor(int index) {
        // An empty colour list gives black here, whereas MPAndroidChart's getColor fails on an
        // empty list.
        return mColors.isEmpty() ? Color.BLACK : mColors.get(index % mColors.size());
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter == null ? new DefaultValueFormatter(1) : formatter;
    }

    public IValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
