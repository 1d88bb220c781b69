/* Stand-in for the NorneRa SDK's ResultCallback (the SDK is not served here). */
package com.nornera.android.core.private_;

public interface ResultCallback<T>
{
    void onSuccess(T result);

    void onError(RequestException exception);
}
