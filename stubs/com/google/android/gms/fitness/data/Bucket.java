/* Stand-in for Google Fit's Bucket (Google Fit, a device service, is not served here): the
   stand-in history holds no data, so nothing makes one. */
package com.google.android.gms.fitness.data;

import java.util.List;

public abstract class Bucket {

    public abstract String getActivity();

    public abstract List<DataSet> getDataSets();
}
