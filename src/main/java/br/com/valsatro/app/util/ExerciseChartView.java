/*
 * Draws a filled pie chart: a full background circle, then a wedge that starts at 12 o'clock and
 * sweeps clockwise by the current progress fraction. setPercentage stores a 0–100 value as a
 * fraction and triggers a redraw, and getPercentage turns it back into a percentage. When the view
 * comes from XML, the wedge color is taken from the ExerciseChartView styleable attributes;
 * otherwise it stays black. Measuring and drawing both use the width for the height, so the chart
 * is a square whose side is the view width.
 */
package br.com.valsatro.app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import br.com.valsatro.app.R;

/**
 * 'Draw' the pie chart for exercise
 */
public class ExerciseChartView extends View {

    RectF bounds;
    Paint backgroundPaint;
    Paint progressPaint;
    Rect clipRect;
    float progress = 0;
    Context context;
    int color = Color.BLACK;

    public ExerciseChartView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ExerciseChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getAspectFromAttributes(attrs);
        init();
    }

    public ExerciseChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        getAspectFromAttributes(attrs);
        init();
    }

    /**
     * Reads the progress color from the XML attributes
     */
    private void getAspectFromAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExerciseChartView, 0, 0);
        try {
            // Index 0 is the first attribute in the ExerciseChartView styleable; if it is absent
            // the wedge stays black.
            color = typedArray.getColor(0, Color.BLACK);
        } finally {
            typedArray.recycle();
        }
    }

    private void init() {
        progressPaint = new Paint();
        // The color is copied into the paint here, which is why the constructors read the
        // attributes before calling init; later changes to color do not reach this paint.
        progressPaint.setColor(color);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(getContext().getResources().getColor(R.color.transparent));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        bounds = new RectF();
        clipRect = new Rect();


    }

    public float getPercentage() {
        return progress * 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //Draws the background circle
        bounds.set(0, 0, getWidth(), getWidth());
        // The bounds use the width for both sides, so the circle's diameter equals the view width;
        // a start angle of -90 degrees is the top of the circle.
        canvas.drawArc(bounds, -90, 360, true, backgroundPaint);

        //Draws the main piece (with deeper color and the percentage of the background)
        if (progress != 0)
            canvas.drawArc(bounds, -90, 360 * progress, true, progressPaint);

        clipRect.set(0, 0, getWidth(), getWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;

        // Passing the width spec as the height spec makes the height follow the same rules as the
        // width, which keeps the view square to match onDraw.
        height = widthMeasureSpec;

        super.onMeasure(widthMeasureSpec, height);
    }


    public void setPercentage(float percentage) {
        //Sets the percentage
        progress = Math.max(percentage / 100.0f, 0.0f);
        invalidate();
    }
}
