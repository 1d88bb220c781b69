package br.com.valsatro.app.fasting.utils;

import android.content.res.Resources;

final class Utils {
	
	private Utils() {
		// Private, so it can't be instantiated
	}


    /**
	 * Converts Density Independent Pixels to unit
	 * pixels.
	 * 
	 * @param res
	 *            The resources.
	 * @param dp
	 *            The DP value to convert.
	 * @return The converted value.
	 */
	static float dpToPixels(final Resources res, final float dp) {
        // The added 0.5 rounds when callers cast to int: density 2.625 and 100dp give 263.0, so
        // min_size is 263.
        return dp * res.getDisplayMetrics().density + 0.5f;
	}
	
	/**
	 * Converts Scale Independent Pixels to unit
	 * pixels.
	 * 
	 * @param res
	 *            The resources.
	 * @param sp
	 *            The SP value to convert.
	 * @return The converted value.
	 */
	static float spToPixels(final Resources res, final float sp) {
		// Uses scaledDensity, so the result follows the user's font scale; no rounding is added.
		return sp * res.getDisplayMetrics().scaledDensity;
	}
	
}
