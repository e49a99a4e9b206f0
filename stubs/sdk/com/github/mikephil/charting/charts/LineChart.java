// Stand-in for MPAndroidChart's LineChart (a view drawing data sets as lines over x/y axes).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;

/**
 * Draws with a plain Canvas: the legend above or below, the x axis at the bottom or top, the left
 * and right y axes with their labels and grid lines, each data set's line (filled, with circles
 * and value labels), and the description in the lower right corner. Touch, drag and zoom are kept
 * as settings only.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private LineData data;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    // Share of the entries drawn (x) and of their height (y), animated by animateXY.
    private float phaseX = 1f;
    private float phaseY = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("0.#");
    // Plot area and value ranges of the current onDraw.
    private float left, top, right, bottom, xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Reveals the entries from left to right over durationMillisX and grows them up over durationMillisY. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(durationMillisX, true);
        animatePhase(durationMillisY, false);
    }

    private void animatePhase(int duration, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) {
                    phaseX = (Float) animation.getAnimatedValue();
                } else {
                    phaseY = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        float textSize = 10 * dp;
        float row = textSize * 1.6f;
        float margin = 5 * dp;
        paint.setTextSize(textSize);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        // With no data or no entries, a fixed text in a fixed color is drawn in the centre, and
        // this stub has no setNoDataText to change it as MPAndroidChart has.
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("暂无数据", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        xMin = data.getXMin();
        xMax = data.getXMax();
        // Both y axes share this one range over all data sets, padded by a tenth of it at each end
        // (1 when flat), whereas MPAndroidChart gives each axis the range of the sets that depend
        // on it.
        float space = data.getYMax() > data.getYMin() ? (data.getYMax() - data.getYMin()) * 0.1f : 1f;
        yMin = data.getYMin() - space;
        yMax = data.getYMax() + space;
        left = getPaddingLeft() + margin;
        right = getWidth() - getPaddingRight() - margin;
        top = getPaddingTop() + margin;
        bottom = getHeight() - getPaddingBottom() - margin;
        String text = description == null ? null : description.getText();
        if (text != null && text.length() > 0) {
            paint.setColor(description.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, right, bottom, paint);
            bottom -= row;
        }
        boolean legendAbove = legend.getPosition() == Legend.LegendPosition.ABOVE_CHART_LEFT;
        drawLegend(canvas, legendAbove ? top : bottom - row, row, dp);
        if (legendAbove) {
            top += row;
        } else {
            bottom -= row;
        }
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= row;
            } else {
                top += row;
            }
        }
        if (axisLeft.isEnabled()) left += labelWidth(axisLeft) + margin;
        if (axisRight.isEnabled()) right -= labelWidth(axisRight) + margin;

        drawXAxis(canvas, textSize);
        drawYAxis(canvas, axisLeft, true, margin, textSize);
        drawYAxis(canvas, axisRight, false, margin, textSize);
        for (ILineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, dp);
        }
    }

    private float mapX(float x) {
        return xMax > xMin ? left + (x - xMin) / (xMax - xMin) * (right - left) : (left + right) / 2f;
    }

    private float mapY(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    /** The i-th of count values spread evenly from min to max. */
    private static float step(float min, float max, int i, int count) {
        return count < 2 ? min : min + (max - min) * i / (count - 1);
    }

    private float labelWidth(AxisBase axis) {
        int count = Math.max(2, axis.getLabelCount());
        float width = 0;
        for (int i = 0; i < count; i++) {
            width = Math.max(width, paint.measureText(axis.getFormattedLabel(step(yMin, yMax, i, count))));
        }
        return width;
    }

    private void drawXAxis(Canvas canvas, float textSize) {
        if (!xAxis.isEnabled()) return;
        boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = atBottom ? bottom : top;
        int count = xMax > xMin ? Math.max(2, xAxis.getLabelCount()) : 1;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float value = step(xMin, xMax, i, count);
            float x = mapX(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(x, top, x, bottom, paint);
            }
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(xAxis.getFormattedLabel(value), x, atBottom ? axisY + textSize * 1.3f : axisY - textSize * 0.5f, paint);
        }
        paint.setColor(xAxis.getGridColor());
        canvas.drawLine(left, axisY, right, axisY, paint);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean onLeft, float margin, float textSize) {
        if (!axis.isEnabled()) return;
        int count = Math.max(2, axis.getLabelCount());
        paint.setTextAlign(onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < count; i++) {
            // Labels fall evenly from the exact minimum to the exact maximum, like a forced label
            // count; MPAndroidChart by default picks rounded label intervals instead.
            float value = step(yMin, yMax, i, count);
            float y = mapY(value);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(axis.getTextColor());
            canvas.drawText(axis.getFormattedLabel(value), onLeft ? left - margin : right + margin, y + textSize / 3f, paint);
        }
        paint.setColor(axis.getGridColor());
        float x = onLeft ? left : right;
        canvas.drawLine(x, top, x, bottom, paint);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float dp) {
        int count = (int) Math.ceil(set.getEntryCount() * phaseX);
        if (count == 0) return;
        float[] xs = new float[count];
        float[] ys = new float[count];
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            xs[i] = mapX(e.getX());
            ys[i] = mapY(yMin + (e.getY() - yMin) * phaseY);
            if (i == 0) {
                path.moveTo(xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        // The fill takes the line's color at alpha 85, whereas MPAndroidChart fills with a
        // separate fill color that setColor does not change.
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(xs[count - 1], bottom);
            fill.lineTo(xs[0], bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * dp);
        paint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(set.getValueTextSize() * dp);
        float radius = set.getCircleRadius() * dp;
        // Circles and value labels are drawn for every shown entry, with no switch to turn them
        // off, however many entries there are; MPAndroidChart hides values once the entries exceed
        // its maximum visible count.
        for (int i = 0; i < count; i++) {
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(xs[i], ys[i], radius, paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(xs[i], ys[i], radius / 2f, paint);
            }
            paint.setColor(set.getValueTextColor());
            canvas.drawText(valueFormat.format(set.getEntryForIndex(i).getY()), xs[i], ys[i] - radius - 2 * dp, paint);
        }
        paint.setTextSize(10 * dp);
    }

    private void drawLegend(Canvas canvas, float rowTop, float row, float dp) {
        float x = left;
        float centerY = rowTop + row / 2f;
        paint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getLabel() == null) continue;
            float size = (Float.isNaN(set.getFormSize()) ? legend.getFormSize() : set.getFormSize()) * dp;
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + size / 2f, centerY, size / 2f, paint);
            } else {
                canvas.drawRect(x, centerY - size / 2f, x + size, centerY + size / 2f, paint);
            }
            x += size + 3 * dp;
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), x, centerY + paint.getTextSize() / 3f, paint);
            x += paint.measureText(set.getLabel()) + 10 * dp;
        }
    }
}
