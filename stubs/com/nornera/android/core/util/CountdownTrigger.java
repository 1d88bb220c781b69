/* Stand-in for the NorneRa SDK's CountdownTrigger (the SDK is not served here): calls onCountReached() when
   countDown() has been called as many times as the count set. */
package com.nornera.android.core.util;

public abstract class CountdownTrigger
{
    private int count;

    public void setCount(int count)
    {
        this.count = count;
    }

    public void countDown()
    {
        if (count > 0)
        {
            count--;
            if (count == 0)
            {
                onCountReached();
            }
        }
    }

    protected abstract void onCountReached();
}
