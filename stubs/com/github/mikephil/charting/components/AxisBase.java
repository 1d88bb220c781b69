/* Stand-in for MPAndroidChart's AxisBase (the library is not served here): takes the axis settings, which the stand-in charts do not draw. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public void setDrawGridLines(boolean enabled) {
    }

    public void setGranularityEnabled(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
    }
}
