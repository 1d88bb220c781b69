/* Stand-in for MPAndroidChart's LineChart (the library is not served here): draws the data set's entries as a line in its colour, scaled to the view. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {
    private final Path path = new Path();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The axes are kept only so callers can configure them; unlike MPAndroidChart, onDraw never
     * draws any axis.
     */
    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * These setters for grid background, borders, zoom and visible x range do nothing in this
     * stub, where MPAndroidChart acts on each of them.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setBorderColor(int color) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
    }

    /** The stand-in never zooms, so the whole data is always on screen. */
    public void fitScreen() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            return;
        }
        LineDataSet dataSet = data.getDataSet();
        List<Entry> entries = dataSet.getEntries();

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry entry : entries) {
            minX = Math.min(minX, entry.getX());
            maxX = Math.max(maxX, entry.getX());
            minY = Math.min(minY, entry.getY());
            maxY = Math.max(maxY, entry.getY());
        }

        float strokeWidth = 2 * getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + strokeWidth;
        float top = getPaddingTop() + strokeWidth;
        float width = getWidth() - getPaddingRight() - strokeWidth - left;
        float height = getHeight() - getPaddingBottom() - strokeWidth - top;

        // A single x or y value is drawn in the middle of that direction.
        path.reset();
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float x = maxX > minX ? left + (entry.getX() - minX) / (maxX - minX) * width : left + width / 2;
            float y = maxY > minY ? top + (maxY - entry.getY()) / (maxY - minY) * height : top + height / 2;
            if (i == 0) {
                path.moveTo(x, y);
            }
            // With a round cap a lone entry still shows as a dot.
            path.lineTo(x, y);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(dataSet.getColor(0));
        canvas.drawPath(path, paint);
    }
}
