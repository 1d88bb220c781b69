/* Stand-in for MPAndroidChart's ViewPortHandler (the library is not served here): only passed to value formatters. */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
