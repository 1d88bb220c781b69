/* Stand-in for MPAndroidChart's PieEntry (the library is not served here): one slice value; its label is not drawn. */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value) {
        this(value, null);
    }

    public PieEntry(float value, String label) {
        super(0f, value);
    }

    public float getValue() {
        return getY();
    }
}
