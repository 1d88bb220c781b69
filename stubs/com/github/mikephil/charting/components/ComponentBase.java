/* Stand-in for MPAndroidChart's ComponentBase (the library is not served here): a chart part that can be switched off. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
