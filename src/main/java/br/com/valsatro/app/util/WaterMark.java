/*
 * Builds share images by drawing onto new bitmaps; the source bitmap is only read. mark writes
 * three strings at fixed pixel positions and then passes its copy to createImageInImageCenter.
 * That method rasterizes the logo drawable into a bitmap sized by the watermark dimensions and
 * lays it over a second copy. markFasting draws three horizontally centered lines of text below
 * the vertical midpoint and adds no logo. Resources come from the application-wide context, or
 * from the context passed to markFasting.
 */
package br.com.valsatro.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

public class WaterMark {

    /**
     * Returns a new bitmap with the size and config of photo, holding the photo at the origin and
     * the logo 20 px right and 10 px down. Any failure is printed, then rethrown wrapped in an
     * unchecked RuntimeException.
     */
    public static Bitmap createImageInImageCenter(Bitmap photo) {
        Bitmap result;
        try {
            Drawable logo = AppCompatDrawableManager.get().getDrawable(ValsaTroApplication.context, R.drawable.logo_tn_white);
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // Before Lollipop the drawable is wrapped for the compat layer and mutated, so drawing
            // it does not alter state shared with other users of the same resource.
            if (currentapiVersion < android.os.Build.VERSION_CODES.LOLLIPOP){
                logo = DrawableCompat.wrap(logo).mutate();
            }
            // The logo gets its own ARGB_8888 bitmap whose pixel size comes from the
            // watermark_width and watermark_height dimensions, truncated to int.
            Bitmap bitmap = Bitmap.createBitmap((int)ValsaTroApplication.context.getResources().getDimension(R.dimen.watermark_width), (int)ValsaTroApplication.context.getResources().getDimension(R.dimen.watermark_height), Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), photo.getConfig());
            Canvas tCanvas = new Canvas(bitmap);
            // The bounds cover the whole intermediate bitmap, so the logo is stretched to exactly
            // those dimensions.
            logo.setBounds(0, 0, tCanvas.getWidth(), tCanvas.getHeight());
            logo.draw(tCanvas);
            Canvas canvas2 = new Canvas(result);
            // The identity matrix draws the photo unscaled at the origin.
            canvas2.drawBitmap(photo, new Matrix(), null);
            canvas2.drawBitmap(bitmap, 20f, 10f, new android.graphics.Paint());

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Text positions are absolute pixels, so they do not follow the bitmap's size. For example,
     * foodName at x 380 lands outside a 300 px wide image. The returned bitmap is a further copy
     * made by createImageInImageCenter.
     */
    public static Bitmap mark(Bitmap src, String foodName, String menuName, String date) {
        Bitmap withWatermap;
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(ValsaTroApplication.context.getResources().getColor(R.color.white));
        paint.setAlpha(255);
        // The size of 18 is in raw pixels and is not scaled for screen density.
        paint.setTextSize(18);
        paint.setAntiAlias(true);

        canvas.drawText(foodName, 380, 480, paint);
        canvas.drawText(menuName, 20, 450, paint);
        canvas.drawText(date, 20, 480, paint);

        withWatermap = createImageInImageCenter(bitmap);

        return withWatermap;
    }


    /**
     * Returns a copy of src with the duration line and two string resources drawn centered. The
     * result is the drawing bitmap itself, with no logo.
     */
    public static Bitmap markFasting(Context context, Bitmap src, String duration, AppCompatActivity activityParent) {
        Bitmap result;
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);

        Paint shadowPaint = new Paint();
        shadowPaint.setAlpha(128);
        shadowPaint.setAntiAlias(true);

        paint.setAlpha(255);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        // Joins the duration and the hours string with a single space.
        String timeInfo = duration + " " + context.getResources().getString(R.string.hours);
        Rect ptBounds = new Rect();

        paint.setTextSize(38);

        // The text is measured at size 38 before drawing so the bounds match the drawn size. Its
        // width and height drive the placement of all three lines.
        paint.getTextBounds(timeInfo, 0, timeInfo.length(), ptBounds);

        int heightTextPt = ptBounds.height();
        int widthTextPt = ptBounds.width();

        Typeface fontBold = ResourcesCompat.getFont(context, R.font.poppins_bold);
        Typeface fontRegular = ResourcesCompat.getFont(context, R.font.poppins_regular);

        paint.setTypeface(fontBold);
        // Example on a 1080 by 1080 bitmap with text 300 wide and 28 high: x is 540 - 150 - 19 =
        // 371 and the baseline is 540 + 28 = 568.
        canvas.drawText(
                timeInfo,
                (canvas.getWidth() / 2) - (widthTextPt / 2) - 19,
                (canvas.getHeight() / 2) + heightTextPt,
                paint
        );


        String realizedTxt = context.getResources().getString(R.string.fasting_share_realized);
        Rect realizedBounds = new Rect();
        // Size 30 is set before both measurements below, so both widths are measured at the size
        // they are drawn with.
        paint.setTextSize(30);
        paint.getTextBounds(realizedTxt, 0, realizedTxt.length(), realizedBounds);
        int realized_heightTextPt = realizedBounds.height();
        int realized_widthTextPt = realizedBounds.width();

        String fastingTxt = context.getResources().getString(R.string.intermittent_fasting);
        Rect fastingBounds = new Rect();
        paint.getTextBounds(fastingTxt, 0, fastingTxt.length(), fastingBounds);
        int fasting_widthTextPt = fastingBounds.width();

        paint.setTypeface(fontRegular);
        // The second baseline is the first one plus 48 px. With a text height of 28 it sits at 540
        // + 76 = 616.
        canvas.drawText(
                realizedTxt,
                (canvas.getWidth() / 2) - (realized_widthTextPt / 2),
                (canvas.getHeight() / 2) + (heightTextPt + 48),
                paint
        );

        // The third baseline adds the first text height again plus 60 px. With 28 that gives 540 +
        // 116 = 656.
        canvas.drawText(
                fastingTxt,
                (canvas.getWidth() / 2) - (fasting_widthTextPt / 2),
                (canvas.getHeight() / 2) + (heightTextPt*2 + 60),
                paint
        );

        result = bitmap;

        return result;
    }

}
