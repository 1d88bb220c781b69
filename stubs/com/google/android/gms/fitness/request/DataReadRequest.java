/* Stand-in for Google Fit's DataReadRequest (Google Fit, a device service, is not served here): the
   stand-in history holds no data, so the request's details are not kept. */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class DataReadRequest {

    private DataReadRequest() {
    }

    public static class Builder {

        public Builder aggregate(DataType inputType, DataType outputType) {
            return this;
        }

        public Builder bucketByActivitySegment(int minDuration, TimeUnit unit) {
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            return this;
        }

        public DataReadRequest build() {
            return new DataReadRequest();
        }
    }
}
