/* Stand-in for Google Fit's Fitness entry point (Google Fit, a device service, is not served here):
   the history API connects at once and holds no data. */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class Fitness {

    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = new Api<>("Fitness.HISTORY_API",
            new FitnessClient.Builder(), new Api.ClientKey<FitnessClient>());

    public static final HistoryApi HistoryApi = new HistoryApi();
}
