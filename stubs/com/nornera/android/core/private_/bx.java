/* Stand-in for the NorneRa SDK's model mapping exception, under the name the app imports (the SDK is not served here). */
package com.nornera.android.core.private_;

public class bx extends Exception
{
    public bx(String message, Throwable cause)
    {
        super(message, cause);
    }
}
