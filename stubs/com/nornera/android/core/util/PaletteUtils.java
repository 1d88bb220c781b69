/* Stand-in for the NorneRa SDK's PaletteUtils (the SDK is not served here). */
package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class PaletteUtils
{
    private PaletteUtils()
    {
    }

    /**
     * The bitmap's average colour, taken by scaling it down to one pixel.
     */
    public static int getDominantColor(Bitmap bitmap)
    {
        return Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0);
    }

    /**
     * Black on light colours, white on dark ones.
     */
    public static int getContrastingColor(int color)
    {
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
