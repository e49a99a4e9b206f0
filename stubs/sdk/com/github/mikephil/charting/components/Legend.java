// Stand-in for MPAndroidChart's Legend (one form and label per data set).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
    /**
     * Only two forms and two positions of MPAndroidChart's legend exist in this stub.
     */
    public enum LegendForm {
        SQUARE, CIRCLE
    }

    public enum LegendPosition {
        BELOW_CHART_LEFT, ABOVE_CHART_LEFT
    }

    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private int textColor = Color.BLACK;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    /** Size of the form in dp. */
    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
