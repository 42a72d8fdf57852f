// Stand-in for MPAndroidChart's YAxis (not served): a left or right value axis.
package com.github.mikephil.charting.components;

/**
 * This class has no range or label settings, unlike MPAndroidChart's YAxis.
 */
public class YAxis extends AxisBase {
}
