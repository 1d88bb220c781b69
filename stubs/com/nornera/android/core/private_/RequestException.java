/* Stand-in for the NorneRa SDK's RequestException (the SDK is not served here). */
package com.nornera.android.core.private_;

public class RequestException extends Exception
{
    public RequestException(String detailedMessage)
    {
        super(detailedMessage);
    }

    public String getDetailedMessage()
    {
        return getMessage();
    }
}
