/* Stand-in for Google Fit's DataReadResult (Google Fit, a device service, is not served here): a
   successful read with no buckets. */
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;

import java.util.Collections;
import java.util.List;

public final class DataReadResult implements Result {

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    public List<Bucket> getBuckets() {
        return Collections.emptyList();
    }
}
