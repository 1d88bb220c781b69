/* Stand-in for Google Fit's DataPoint (Google Fit, a device service, is not served here): the
   stand-in history holds no data, so nothing makes one. */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public abstract class DataPoint {

    public abstract DataType getDataType();

    public abstract long getStartTime(TimeUnit unit);

    public abstract long getEndTime(TimeUnit unit);

    public abstract Value getValue(Field field);
}
