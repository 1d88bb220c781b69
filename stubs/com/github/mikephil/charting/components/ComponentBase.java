/* Stand-in for MPAndroidChart's ComponentBase (the library is not served here): a chart part; the stand-in charts draw none, so switching one off changes nothing. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    public void setEnabled(boolean enabled) {
    }
}
