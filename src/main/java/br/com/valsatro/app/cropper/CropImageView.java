/*
 * Displays a bitmap scaled to fit the view, overlays a movable and resizable crop rectangle on it,
 * and maps that rectangle back to bitmap pixels on request. Pictures enter through setImagePath
 * (decoded with downsampling and EXIF rotation) or setImageBitmap. Either path, like rotateImage
 * and onSizeChanged, goes through layoutImage, which recomputes imageRect in view coordinates and
 * then calls resetCrop to centre a fresh frame. On ACTION_DOWN the touch code picks a handle, and
 * each ACTION_MOVE hands the delta and position to drag, which keeps cropRect inside imageRect.
 * onDraw and getCroppedImage read the same two rectangles, so cropRect must stay in view
 * coordinates inside imageRect.
 */
package br.com.valsatro.app.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

/**
 * Shows a picture with a crop frame the user moves (drag inside) and resizes (drag a corner),
 * optionally held to an aspect ratio; getCroppedImage() cuts the framed part at full resolution.
 */
public class CropImageView extends View {

    /**
     * Values for setGuidelines: no thirds grid, the grid drawn only while a handle is held, or the
     * grid always drawn.
     */
    public static final int GUIDELINES_OFF = 0;
    public static final int GUIDELINES_ON_TOUCH = 1;
    public static final int GUIDELINES_ON = 2;

    /**
     * What the current gesture holds: nothing, the whole frame, or one corner. handle keeps this
     * value from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int TOP_LEFT = 2;
    private static final int TOP_RIGHT = 3;
    private static final int BOTTOM_LEFT = 4;
    private static final int BOTTOM_RIGHT = 5;

    /**
     * Bound in pixels that decode keeps each side of the decoded bitmap at or under, by doubling
     * the sample size.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * imageRect is where the bitmap is drawn, in view pixels, and stays empty until there is both
     * a bitmap and a laid-out size. cropRect is the frame in the same coordinates, and drag and
     * resetCrop keep it inside imageRect.
     */
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both are pixels scaled from density-independent units in the constructor: the reach of a
     * corner's touch area on each axis, and the smallest width or height a corner drag can leave.
     */
    private final float touchRadius;
    private final float minSide;

    private Bitmap bitmap;
    private int guidelines = GUIDELINES_ON_TOUCH;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private int handle = NONE;
    /**
     * Position of the previous touch event, so ACTION_MOVE can turn absolute coordinates into a
     * delta.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are multiplied by density so touch targets and strokes keep their physical size.
        // At density 2 a corner accepts touches up to 48 px away on each axis, and a corner drag
        // cannot shrink the frame under 80 px.
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSide = 40 * density;
        shadePaint.setColor(0xB0000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0x80FFFFFF);
        guidePaint.setStrokeWidth(density);
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Non-positive parts are ignored, which keeps the later ratio division from dividing by
        // zero. The frame is reset only when the values are accepted.
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            resetCrop();
        }
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        // resetCrop rebuilds the frame from imageRect, so toggling this discards the frame the
        // user had set.
        this.fixedAspectRatio = fixedAspectRatio;
        resetCrop();
    }

    public void setImagePath(String path) {
        setImageBitmap(decode(path));
    }

    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap leaves imageRect empty. That hides the drawing and makes touch handling
        // and getCroppedImage return early.
        this.bitmap = bitmap;
        layoutImage();
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        // rotate returns a new bitmap. layoutImage then refits it, since a 90-degree turn swaps
        // width and height, and it also resets the frame.
        bitmap = rotate(bitmap, degrees);
        layoutImage();
    }

    /** The framed part of the picture, or null when there is no picture. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        // One view pixel of the fitted image equals scale bitmap pixels. The same factor serves
        // both axes because layoutImage kept the aspect ratio. Example: a 2000 px wide bitmap
        // fitted into 500 px gives 4, so a frame 100 px right of imageRect.left starts at bitmap
        // column 400.
        float scale = bitmap.getWidth() / imageRect.width();
        // The origins are clamped into the bitmap, and width and height are capped at what
        // remains. This way float rounding at the edges cannot ask createBitmap for pixels outside
        // the source.
        int left = clamp(Math.round((cropRect.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round((cropRect.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        int width = Math.min(Math.round(cropRect.width() * scale), bitmap.getWidth() - left);
        int height = Math.min(Math.round(cropRect.height() * scale), bitmap.getHeight() - top);
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /**
     * Until the first layout getWidth() is 0, so layoutImage leaves imageRect empty; a bitmap set
     * before layout is placed here. Every size change also resets the frame.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        // Four shade strips cover the image outside the frame. Full-width bands go above and below
        // it, then left and right pieces span only the frame's height, so no area is shaded twice.
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
        // handle is not NONE only during a gesture, so with GUIDELINES_ON_TOUCH the thirds show
        // while dragging. The invalidate calls on ACTION_DOWN and ACTION_UP show and hide them.
        if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && handle != NONE)) {
            float thirdW = cropRect.width() / 3;
            float thirdH = cropRect.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(cropRect.left + i * thirdW, cropRect.top, cropRect.left + i * thirdW, cropRect.bottom, guidePaint);
                canvas.drawLine(cropRect.left, cropRect.top + i * thirdH, cropRect.right, cropRect.top + i * thirdH, guidePaint);
            }
        }
        canvas.drawRect(cropRect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bitmap the view consumes no touch, leaving the gesture to others.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the frame and its corners returns false, so the view receives
                // nothing more of that gesture. Otherwise the parent is asked not to intercept the
                // drag, for example to scroll.
                handle = handleAt(x, y);
                lastX = x;
                lastY = y;
                if (handle == NONE) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handle == NONE) {
                    return false;
                }
                // drag uses the delta only to move the frame. Corner resizing uses the absolute
                // position measured from the fixed corner.
                drag(x - lastX, y - lastY, x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle = NONE;
                invalidate();
                return true;
            // Other actions, such as extra pointers, are consumed only while a gesture is in
            // progress.
            default:
                return handle != NONE;
        }
    }

    private int handleAt(float x, float y) {
        // Corners are tested before the interior, so a touch near a corner resizes instead of
        // moving. When corner areas overlap on a small frame, the earlier test in this order wins.
        if (near(x, y, cropRect.left, cropRect.top)) return TOP_LEFT;
        if (near(x, y, cropRect.right, cropRect.top)) return TOP_RIGHT;
        if (near(x, y, cropRect.left, cropRect.bottom)) return BOTTOM_LEFT;
        if (near(x, y, cropRect.right, cropRect.bottom)) return BOTTOM_RIGHT;
        return cropRect.contains(x, y) ? MOVE : NONE;
    }

    private boolean near(float x, float y, float cornerX, float cornerY) {
        return Math.abs(x - cornerX) <= touchRadius && Math.abs(y - cornerY) <= touchRadius;
    }

    /** Moves the frame, or moves the dragged corner while the opposite corner stays put. */
    private void drag(float dx, float dy, float x, float y) {
        if (handle == MOVE) {
            // The delta is clamped so the frame's edges stop at imageRect's edges. For example,
            // with 10 px of room on the right, a drag of 25 px moves the frame only 10 px.
            dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
            dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
            cropRect.offset(dx, dy);
            return;
        }
        // The corner opposite the dragged one is the anchor. The new size is the pointer's
        // distance from the anchor, at least minSide and at most the room between the anchor and
        // the image edge on the dragged side.
        boolean left = handle == TOP_LEFT || handle == BOTTOM_LEFT;
        boolean top = handle == TOP_LEFT || handle == TOP_RIGHT;
        float anchorX = left ? cropRect.right : cropRect.left;
        float anchorY = top ? cropRect.bottom : cropRect.top;
        float maxW = left ? anchorX - imageRect.left : imageRect.right - anchorX;
        float maxH = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
        // Math.abs keeps the size positive when the pointer crosses past the anchor, and the frame
        // stays on the dragged corner's side of it.
        float w = Math.min(Math.max(Math.abs(x - anchorX), minSide), maxW);
        float h = Math.min(Math.max(Math.abs(y - anchorY), minSide), maxH);
        // With a fixed ratio, the dimension that is too large for the ratio wins and the other
        // grows to match. Both then shrink together if either exceeds its room. Example: ratio 1,
        // w 120 and h 80 give h 120; with maxH 100, h becomes 100 and w becomes 100.
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (w / h > ratio) {
                h = w / ratio;
            } else {
                w = h * ratio;
            }
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
            }
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        // The new corner goes on the dragged side of the anchor. The min and max calls order the
        // edges, so cropRect stays well formed.
        float otherX = left ? anchorX - w : anchorX + w;
        float otherY = top ? anchorY - h : anchorY + h;
        cropRect.set(Math.min(anchorX, otherX), Math.min(anchorY, otherY), Math.max(anchorX, otherX), Math.max(anchorY, otherY));
    }

    /** Fits the picture in the view, centred, and puts a fresh frame on it. */
    private void layoutImage() {
        // Cleared first, so a missing bitmap or a zero size leaves imageRect empty, which onDraw
        // and getCroppedImage treat as nothing to show.
        imageRect.setEmpty();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // The smaller of the two factors fits the whole bitmap and keeps its aspect ratio.
            // Example: a 1000x2000 bitmap in a 500x500 view gives 0.25, a 250x500 image with 125
            // px free on each side.
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            float left = (getWidth() - w) / 2;
            float top = (getHeight() - h) / 2;
            imageRect.set(left, top, left + w, top + h);
        }
        resetCrop();
    }

    private void resetCrop() {
        if (!imageRect.isEmpty()) {
            // The fresh frame spans 80% of each side, centred. With a fixed ratio, the side that
            // is too long for the ratio is trimmed, so the frame keeps the ratio and still fits.
            float w = imageRect.width() * 0.8f;
            float h = imageRect.height() * 0.8f;
            if (fixedAspectRatio) {
                float ratio = (float) aspectRatioX / aspectRatioY;
                if (w / h > ratio) {
                    w = h * ratio;
                } else {
                    h = w / ratio;
                }
            }
            float cx = imageRect.centerX();
            float cy = imageRect.centerY();
            cropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        }
        // Runs even when imageRect is empty, so clearing the bitmap also clears what is drawn.
        invalidate();
    }

    /** Decodes at most MAX_SIDE pixels a side, turned upright by the photo's EXIF orientation. */
    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. sample then doubles until both sides divided
        // by it are at most MAX_SIDE; for example, 4000x3000 gives 2, decoding at 2000x1500. A
        // file that cannot be decoded ends with null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        // Only the three pure rotations are applied. Other orientation values, or EXIF that cannot
        // be read, leave the picture as decoded.
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (IOException e) {
            Log.w("TN-CROP", "no EXIF for " + path, e);
        }
        return degrees == 0 ? decoded : rotate(decoded, degrees);
    }

    private static Bitmap rotate(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Passing the rotation matrix makes createBitmap return a new bitmap sized to the turned
        // image, and filtering smooths the rotated pixels.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * max is applied before min, so min wins whenever max is below it.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
