// Stand-in for MPAndroidChart's Legend (not served): the data-set labels under the chart.
package com.github.mikephil.charting.components;

/**
 * This class has no layout settings, so the legend is always drawn along the bottom left.
 * MPAndroidChart's Legend lets its position and form be set.
 */
public class Legend extends ComponentBase {
}
