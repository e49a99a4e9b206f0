// Stand-in for MPAndroidChart's ILineDataSet (what a line chart reads from a data set).
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    /** Line width in dp. */
    float getLineWidth();

    /** Dash pattern of the line, null for a solid line. */
    DashPathEffect getDashPathEffect();

    int getCircleColor();

    /** Circle radius in dp. */
    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    /** Value text size in dp. */
    float getValueTextSize();

    int getValueTextColor();

    boolean isDrawFilledEnabled();

    /** Size of this set's legend form in dp, NaN for the legend's own. */
    float getFormSize();
}
