/* Stand-in for Google Fit's Value (Google Fit, a device service, is not served here): the stand-in
   history holds no data, so nothing makes one. */
package com.google.android.gms.fitness.data;

public abstract class Value {

    public abstract int asInt();

    public abstract float asFloat();
}
