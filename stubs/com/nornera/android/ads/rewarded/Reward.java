/* Stand-in for the NorneRa ad SDK's Reward (the SDK is not served here). */
package com.nornera.android.ads.rewarded;

public class Reward
{
    private final String item;
    private final int amount;

    public Reward(String item, int amount)
    {
        this.item = item;
        this.amount = amount;
    }

    public String getItem()
    {
        return item;
    }

    public int getAmount()
    {
        return amount;
    }
}
