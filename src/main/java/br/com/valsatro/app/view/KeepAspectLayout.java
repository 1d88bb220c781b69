/*
 * FrameLayout whose height is always derived from its measured width divided by an aspect ratio.
 * The ratio is read from XML attributes or set in code, and the default of 1 makes the layout
 * square.
 */
package br.com.valsatro.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import br.com.valsatro.app.R;

public class KeepAspectLayout extends FrameLayout {

    private static final String TAG = "KeepAspectView";
    private float aspect = 1.0f;

    public KeepAspectLayout(Context context) {
        super(context);
    }


    /**
     * Reads index 0 of the KeepAspectLayout styleable, defaulting to 1. The TypedArray is recycled
     * in finally even if the read throws.
     */
    private void getAspectFromAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.KeepAspectLayout, 0, 0);

        try {
            aspect = typedArray.getFloat(0, 1f);
        } finally {
            typedArray.recycle();
        }
    }

    public KeepAspectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAspectFromAttributes(attrs);
    }

    public KeepAspectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAspectFromAttributes(attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setChildrenDrawingCacheEnabled(false);

        int width = getMeasuredWidth();
        // The height from heightMeasureSpec is discarded. Example: a width of 1080 with aspect 1.5
        // gives round(720.0) = 720.
        int height = Math.round(width / aspect);
        setMeasuredDimension(width, height);
    }

    /**
     * The new value only applies at the next measure pass, because this method does not request a
     * layout.
     */
    public void setAspect(float value) {
        aspect = value;
    }
}
