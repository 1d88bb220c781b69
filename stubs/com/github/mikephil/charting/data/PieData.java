/* Stand-in for MPAndroidChart's PieData (the library is not served here): holds one PieDataSet; value labels are not drawn, so their settings are taken and dropped. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(IValueFormatter formatter) {
    }

    public void setValueTextColor(int color) {
        dataSet.setValueTextColor(color);
    }
}
