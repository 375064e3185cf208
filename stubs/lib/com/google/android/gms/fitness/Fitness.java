// Stand-in for Google Fit's Fitness (not served here): the History API a GoogleApiClient is built
// with, and the HistoryApi that takes data sets.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class Fitness {

    public static final Api<Void> HISTORY_API = new Api<>();
    public static final HistoryApi HistoryApi = new HistoryApi();
}
