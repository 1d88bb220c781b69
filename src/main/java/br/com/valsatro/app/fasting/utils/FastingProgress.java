/*
 * Draws a circular fasting progress ring with a stack of centred text lines: a label, a timer, an
 * optional extra-time caption and value, and an optional bottom text. Callers push state through
 * the setters, and most of them call invalidate, which rebuilds both paints from the stored fields
 * before asking for a redraw. onMeasure fixes the arc's bounding rectangle and arcBottomHeight,
 * and onDraw reads both together with the current progress, max and finished flag. Sizes, colours,
 * timer, progress and max are stored in a Bundle on save and read back on restore.
 */
package br.com.valsatro.app.fasting.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.core.content.res.ResourcesCompat;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

/**
 * A circle progress view
 */
@SuppressWarnings("unused")
public class FastingProgress extends View {

    //keys for the saved instance state
    private static final String INSTANCE_STROKE_WIDTH = "stroke_width";
    private static final String INSTANCE_SUFFIX_TEXT_SIZE = "suffix_text_size";
    private static final String INSTANCE_SUFFIX_TEXT_PADDING = "suffix_text_padding";
    private static final String INSTANCE_BOTTOM_TEXT_SIZE = "bottom_text_size";
    private static final String INSTANCE_BOTTOM_TEXT = "bottom_text";
    private static final String INSTANCE_TEXT_SIZE = "text_size";
    private static final String INSTANCE_TEXT_COLOR = "text_color";
    private static final String INSTANCE_PROGRESS = "progress";
    private static final String INSTANCE_MAX = "max";
    private static final String INSTANCE_FINISHED_STROKE_COLOR = "finished_stroke_color";
    private static final String INSTANCE_UNFINISHED_STROKE_COLOR = "unfinished_stroke_color";
    private static final String INSTANCE_ARC_ANGLE = "arc_angle";
    /**
     * Key under which the superclass's own saved state is nested inside this view's Bundle.
     */
    private static final String INSTANCE_STATE = "saved_instance";
    private static final String INSTANCE_TIMER = "timer";

    //default sizes in pixels
    private final float default_suffix_text_size;
    private final float default_suffix_padding;
    private final float default_bottom_text_size;
    private final float default_stroke_width;
    // view dimensions
    private final float default_progress_width;
    /**
     * Used by both getSuggestedMinimum overrides, so the view asks for at least 100dp in each
     * direction.
     */
    private final int min_size;
    //paints
    protected Paint textPaint;
    private float strokeWidth;
    private float suffixTextSize;
    private float suffixTextPadding;
    private float bottomTextSize;
    private float textSize;
    private String bottomText;
    private int textColor;
    private String timer;
    private Paint paint;
    private String label;
    private String extraTimeLabel;
    private String fullFastingTimeLabel;

    private int default_finished_color;
    private int default_unfinished_color;
    private int default_text_color;
    private float default_text_size;
    private int finishedStrokeColor;
    private int unfinishedStrokeColor;
    //the arc angle in degrees
    private float arcAngle;
    // the calculated bottom of the arc, for when there is bottom text
    private float arcBottomHeight;
    private String fullFastingTime;
    /**
     * progress and max are compared and divided in onDraw and setProgress; max starts at 0 and
     * only setMax can raise it.
     */
    private Long progress = 0L;
    private Long max;
    /**
     * Read in onDraw to switch the label, timer and extra-time-label styles and positions.
     */
    private Boolean isFinished;
    private float text_size_17;
    private float text_size_14;


    //region constructors
    public FastingProgress(Context context) {
        this(context, null);
    }
    public FastingProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public FastingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Init the data
        timer = "00:00:00";
        label = "";
        fullFastingTime = "";
        extraTimeLabel = "";
        fullFastingTimeLabel = "";
        max = 0L;
        isFinished = false;

        default_finished_color = Color.rgb(255,119,105);
        default_unfinished_color = Color.argb(100, 255, 119, 105);
        default_text_color = Color.rgb(0,0,0);

        default_text_size = Utils.spToPixels(getResources(), 18);
        min_size = (int) Utils.dpToPixels(getResources(), 100);
        // The value set here replaces the 18sp assigned two lines above, so 32sp is the fallback
        // loadAttributes gets for textSize.
        default_text_size = Utils.spToPixels(getResources(), 32);
        text_size_17 = Utils.spToPixels(getResources(), 17);
        text_size_14 = Utils.spToPixels(getResources(), 14);

        default_suffix_text_size = Utils.spToPixels(getResources(), 15);
        default_suffix_padding = Utils.dpToPixels(getResources(), 4);
        default_bottom_text_size = Utils.spToPixels(getResources(), 10);
        default_stroke_width = Utils.dpToPixels(getResources(), 4);
        // Half of this width insets the arc rectangle in onMeasure. That leaves room for the 24dp
        // progress stroke, which is drawn centred on the rectangle's edge.
        default_progress_width = Utils.dpToPixels(getResources(), 32);

        // Attributes are read from the layout and the theme, then recycled, and only then are
        // paints built, because initPaints reads the fields loadAttributes fills.
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FastingProgress, defStyleAttr, 0);
        loadAttributes(attributes);
        attributes.recycle();
        initPaints();
    }
    //endregion

    //region initialization

    /**
     * Load the attributes from the XML view
     *
     * @param attributes Attribute chosen
     */
    protected void loadAttributes(final TypedArray attributes) {
        // Each read uses a positional index into the R.styleable.FastingProgress array and falls
        // back to the matching default when the attribute is absent.
        finishedStrokeColor = attributes.getColor(3, default_finished_color);
        unfinishedStrokeColor = attributes.getColor(11, default_unfinished_color);
        textColor = attributes.getColor(9, default_text_color);
        textSize = attributes.getDimension(10, default_text_size);

        // The default of 290.16 degrees is used only to work out arcBottomHeight; the rings
        // themselves are drawn as full circles.
        arcAngle = attributes.getFloat(0, 290.16f);
        // setTimer calls invalidate, which runs initPaints before strokeWidth is loaded; the
        // constructor therefore calls initPaints again once every attribute is read.
        setTimer("00:00:00");

        strokeWidth = attributes.getDimension(5, default_stroke_width);

        suffixTextSize = attributes.getDimension(8, default_suffix_text_size);
        suffixTextPadding = attributes.getDimension(7, default_suffix_padding);

        bottomTextSize = attributes.getDimension(2, default_bottom_text_size);
        bottomText = attributes.getString(1);
    }

    /**
     * Load the paints we will be using
     */
    protected void initPaints() {

        // Both paints are rebuilt from scratch, which undoes every colour, size and typeface
        // change onDraw made to them.
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        paint = new Paint();
        // This starting colour is overwritten in onDraw before each arc is drawn.
        paint.setColor(default_unfinished_color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    //endregion

    //region getters + setters

    /**
     * @return the current arc angle in degrees
     */
    public float getArcAngle() {
        return arcAngle;
    }

    public String getBottomText() {
        return bottomText;
    }

    public float getBottomTextSize() {
        return bottomTextSize;
    }

    /**
     * The getter names do not match the fields: getExtraTime returns fullFastingTime,
     * getExtraTimeLabel returns fullFastingTimeLabel and getExtraTimeLabelText returns
     * extraTimeLabel.
     */
    public String getExtraTime() {
        return fullFastingTime;
    }

    public String getExtraTimeLabel() {
        return fullFastingTimeLabel;
    }

    public String getExtraTimeLabelText() {
        return extraTimeLabel;
    }

    /**
     * @return the currently finished area's color
     */
    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public String getLabel() {
        return label;
    }

    /**
     * @return the max value of the progress
     */
    public Long getMax() {
        return max;
    }

    /**
     * @return the current progress
     */
    public Long getProgress() {
        return progress;
    }

    /**
     * @return the width of the arc's stroke
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getSuffixTextPadding() {
        return suffixTextPadding;
    }

    public float getSuffixTextSize() {
        return suffixTextSize;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return min_size;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return min_size;
    }

    /**
     * @return the currently set text color
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * @return the currently set text size
     */
    public float getTextSize() {
        return textSize;
    }

    public String getTimer() {
        return timer;
    }

    /**
     * @return the currently unfinished stroke color
     */
    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    /**
     * Every setter that calls invalidate also resets the paints here, so the next onDraw starts
     * from the stored textColor, textSize and strokeWidth.
     */
    @Override
    public void invalidate() {
        initPaints();
        super.invalidate();
    }

    /**
     * @return if the progress of the progressbar is finished
     */
    public Boolean isFinished() {
        return isFinished;
    }

    //endregion

    //region drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw unfinished area

        float angle = (float) this.progress / getMax() * 360;

        paint.setColor(this.unfinishedStrokeColor);
        paint.setStrokeWidth(10);

        // A thin full circle in the unfinished colour acts as the track. Start angle 270 is the
        // top, because canvas angles start at three o'clock and run clockwise.
        canvas.drawArc(rectF, 270f, 360f, false, paint);
        //draw progress
        paint.setColor(this.finishedStrokeColor);
        // The progress arc starts at the top like the track but is drawn thicker, so the two rings
        // overlap along the same path.
        paint.setStrokeWidth(Utils.dpToPixels(getResources(), 24f));
        canvas.drawArc(rectF, 270f, angle, false, paint);
        Typeface normal = ResourcesCompat.getFont(getContext(), R.font.poppins_regular);
        Typeface bold = ResourcesCompat.getFont(getContext(), R.font.poppins_bold);

        paint.setTypeface(normal);

        String text = this.getLabel();
        if (!TextUtils.isEmpty(text)) {
            textPaint.setTypeface(normal);

            float textY;

            if (this.isFinished) {
                textPaint.setColor(Color.rgb(0, 0, 0));
                textPaint.setTextSize(text_size_17);

                textPaint.setTypeface(bold);
            } else {
                textPaint.setColor(Color.rgb(108,113,122));
                textPaint.setTextSize(text_size_14);
            }
            // ascent is negative, so this sum is negative. For example, with ascent -30 and
            // descent 8 it is -22; with height 400 the baseline becomes (400 + 22) / 2 = 211,
            // which centres the glyphs on the middle of the view.
            textY = textPaint.descent() + textPaint.ascent();
            float labelHeight = getHeight() - textY;
            float labelOffset = labelHeight / 2;

            // Subtracting the measured width from the view width and halving it centres the line
            // horizontally; the label sits 40dp above the centre.
            canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2, labelOffset - dpToPx(40), textPaint);
            textPaint.setTextSize(suffixTextSize);
        }


        // draw text
        text = String.valueOf(this.getTimer());
        if (!TextUtils.isEmpty(text)) {
            textPaint.setColor(Color.rgb(0, 0, 0));

            float textY = textPaint.descent() + textPaint.ascent();
            float textHeight = getHeight() - textY;
            float textOffset = textHeight / 2 ;

            textPaint.setTypeface(bold);

            // When finished, the timer turns teal and moves 30dp below the centre to make room for
            // the lines above it. Otherwise it sits exactly at the centre in black.
            if (this.isFinished) {
                textPaint.setColor(Color.rgb(17,135,143));

                textPaint.setTextSize(textSize);
                canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2, textOffset + dpToPx(30), textPaint);
            }
            else {
                textPaint.setTextSize(textSize);
                canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2, textOffset, textPaint);
            }
            textPaint.setTextSize(suffixTextSize);
        }

        // The extra-time caption set by setExtraTimeLabelText is drawn 6dp above the centre, and
        // only while finished.
        if (this.isFinished()) {
            if (!TextUtils.isEmpty(extraTimeLabel.trim())) {
                textPaint.setColor(Color.rgb(108,113,122));
                textPaint.setTypeface(normal);
                textPaint.setTextSize(text_size_14);

                float textY = textPaint.descent() + textPaint.ascent();
                float textHeight = getHeight() - textY;
                float textOffset = textHeight / 2 ;

                canvas.drawText(this.getExtraTimeLabelText(),
                        (getWidth() - textPaint.measureText(this.getExtraTimeLabelText())) / 2,
                        textOffset - dpToPx(6),
                        textPaint);
                textPaint.setTextSize(suffixTextSize);
            }
        }
        // When fullFastingTime is non-blank, two more lines are drawn: the caption from
        // getExtraTimeLabel 56dp below the centre, then the value in bold 80dp below it.
        String eText = this.getExtraTime();
        // draw text
        if (!TextUtils.isEmpty(eText.trim())) {
            textPaint.setTypeface(normal);
            textPaint.setColor(Color.rgb(108,113,122));
            textPaint.setTextSize(text_size_14);

            float textY = textPaint.descent() + textPaint.ascent();
            float textHeight = getHeight() - textY;
            float textOffset = textHeight / 2;

            canvas.drawText(this.getExtraTimeLabel(),
                    (getWidth() - textPaint.measureText(this.getExtraTimeLabel())) / 2, textOffset + dpToPx(56), textPaint);
            textPaint.setTextSize(suffixTextSize);
        }

        if (!TextUtils.isEmpty(eText.trim())) {
            textPaint.setColor(Color.rgb(0, 0, 0));
            textPaint.setTextSize(text_size_14);
            textPaint.setTypeface(bold);

            float textY = textPaint.descent() + textPaint.ascent();
            float textHeight = getHeight() - textY;
            float textOffset = textHeight / 2 ;

            canvas.drawText(eText,   (getWidth() - textPaint.measureText(eText)) / 2, (textOffset + dpToPx(80)), textPaint);
            textPaint.setTextSize(suffixTextSize);
        }

        // if we don't have a calculated arc height yet, calculate it
        if (arcBottomHeight == 0) {
            float radius = getWidth() / 2f;
            float halfAngle = (360 - arcAngle) / 2f;
            arcBottomHeight = radius * (float) (1 - Math.cos(halfAngle / 180 * Math.PI));
        }

        // if we have bottom text, draw it
        if (!TextUtils.isEmpty(getBottomText())) {
            textPaint.setTextSize(bottomTextSize);
            // The baseline is placed so the bottom text is vertically centred on a line that sits
            // arcBottomHeight above the bottom edge.
            float bottomTextBaseline = this.getHeight() - arcBottomHeight -
                    (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(getBottomText(), (getWidth() - textPaint.measureText(getBottomText())) / 2, bottomTextBaseline, textPaint);
        }
    }

    private RectF rectF = new RectF();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The rectangle spans the measured width and height minus half default_progress_width on
        // each side. If width and height differ, the arcs become ovals.
        rectF.set(default_progress_width / 2, default_progress_width / 2, width - default_progress_width / 2,
                MeasureSpec.getSize(heightMeasureSpec) - default_progress_width / 2);
        float radius = width / 2f;
        float angle = (360 - arcAngle) / 2f;
        // This is the height of a chord at the bottom of the circle for the gap angle. With the
        // default 290.16 and width 400, the half gap is 34.92 degrees and 200 × (1 − cos 34.92°)
        // gives about 36 px.
        arcBottomHeight = radius * (float) (1 - Math.cos(angle / 180 * Math.PI));
    }

    //endregion

    //region saved state

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle written by onSaveInstanceState is unpacked; any other state goes straight
        // to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            strokeWidth = bundle.getFloat(INSTANCE_STROKE_WIDTH);
            suffixTextSize = bundle.getFloat(INSTANCE_SUFFIX_TEXT_SIZE);
            suffixTextPadding = bundle.getFloat(INSTANCE_SUFFIX_TEXT_PADDING);
            bottomTextSize = bundle.getFloat(INSTANCE_BOTTOM_TEXT_SIZE);
            bottomText = bundle.getString(INSTANCE_BOTTOM_TEXT);
            textSize = bundle.getFloat(INSTANCE_TEXT_SIZE);
            timer = bundle.getString(INSTANCE_TIMER);
            textColor = bundle.getInt(INSTANCE_TEXT_COLOR);
            // setMax must run before setProgress. setProgress rejects a non-zero value while the
            // current progress is at or above max, and with max still 0 the restore would be
            // dropped.
            setMax(bundle.getLong(INSTANCE_MAX));
            setProgress(bundle.getLong(INSTANCE_PROGRESS));
            finishedStrokeColor = bundle.getInt(INSTANCE_FINISHED_STROKE_COLOR);
            unfinishedStrokeColor = bundle.getInt(INSTANCE_UNFINISHED_STROKE_COLOR);

            // Paints are rebuilt because the restored sizes and colour were written directly to
            // the fields.
            initPaints();

            // The nested superclass state is handed back under the same key it was saved with.
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // The superclass state goes in first so that View's own state can be restored from the
        // same Bundle.
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putFloat(INSTANCE_STROKE_WIDTH, getStrokeWidth());
        bundle.putFloat(INSTANCE_SUFFIX_TEXT_SIZE, getSuffixTextSize());
        bundle.putFloat(INSTANCE_SUFFIX_TEXT_PADDING, getSuffixTextPadding());
        bundle.putFloat(INSTANCE_BOTTOM_TEXT_SIZE, getBottomTextSize());
        bundle.putString(INSTANCE_BOTTOM_TEXT, getBottomText());
        bundle.putFloat(INSTANCE_TEXT_SIZE, getTextSize());
        bundle.putInt(INSTANCE_TEXT_COLOR, getTextColor());
        bundle.putLong(INSTANCE_PROGRESS, getProgress());
        bundle.putLong(INSTANCE_MAX, getMax());
        bundle.putString(INSTANCE_TIMER, getTimer());
        bundle.putInt(INSTANCE_FINISHED_STROKE_COLOR, getFinishedStrokeColor());
        bundle.putInt(INSTANCE_UNFINISHED_STROKE_COLOR, getUnfinishedStrokeColor());
                bundle.putFloat(INSTANCE_ARC_ANGLE, getArcAngle());
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new outline provider is built on each size change, because CustomOutline keeps the
        // width and height it was created with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new CustomOutline(w, h));
        }
    }

    //endregion

    //region calculations

    public void resetExtraTime() {
        // A blank fullFastingTime hides both bottom extra-time lines in onDraw.
        fullFastingTime = "";
        invalidate();
    }

    public void setExtraTime(String time) {
        fullFastingTime = time;
        invalidate();
    }

    /**
     * Converts dp to pixels (px).
     *
     * @param dp The dp number you want to translate.
     * @return Return the real pixels (px).
     */
    public static int dpToPx(int dp) {
        // Scales by the display density, so at density 2.0 a value of 40 gives 80 px. It reads
        // the application context, so no view is needed.
        float scale = ValsaTroApplication.context.getResources().getDisplayMetrics().density;
        // The result is rounded to the nearest whole pixel, so 12.4 becomes 12 and 12.5 becomes
        // 13.
        return Math.round(dp * scale);
    }

    //endregion

    //region setters
    public void setFinished(Boolean finished) {
        // This does not redraw; the new style shows at the next invalidate or draw.
        isFinished = finished;
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setMax(Long max) {
        // Zero or negative values are ignored, so max stays at its last positive value, or 0 if
        // none was ever set.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgresToZero() {
        progress = 0L;
        invalidate();
    }

    public void setProgress(Long progress) {
        // Once progress has reached max, only 0 is accepted. For example, with max 100 and
        // progress 100, setProgress(50) is ignored but setProgress(0) resets the ring.
        if (this.progress >= getMax() && progress != 0 ){
            return;
        }

        this.progress = progress;
        invalidate();
    }

    public void setTimer(String timer) {
        this.timer = timer;
        invalidate();
    }

    public int setUnfinishedStrokeColor() {
        // Sets a fixed translucent grey track colour (alpha 50 of 255) and returns it; the ring
        // picks it up at its next draw.
        unfinishedStrokeColor = Color.argb(50,108,113,122);
        return unfinishedStrokeColor;
    }

    public void setExtraTimeLabel(String label) {
        fullFastingTimeLabel = label;
        invalidate();
    }

    public void setExtraTimeLabelText(String label) {
        // Unlike the other text setters this one does not call invalidate, so the caption appears
        // at the next redraw.
        extraTimeLabel = label;
    }

    @TargetApi(21)
    private class CustomOutline extends ViewOutlineProvider {
        /**
         * Width and height are captured at construction and describe the full rectangle reported
         * as the view's outline.
         */
        int width;
        int height;

        CustomOutline(int width, int height) {
            super();
            this.width = width;
            this.height = height;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // The outline covers the whole view from the top-left corner, so shadows and outline
            // clipping follow a rectangle rather than the ring.
            outline.setRect(0, 0, width, height);
        }
    }

    //endregion
}
