/* Stand-in for the NorneRa ad SDK's VideoBannerData (the SDK is not served here): the texts and icon of a video banner. */
package com.nornera.android.ads.private_;

public class VideoBannerData
{
    private final String title;
    private final String description;
    private final String iconUrl;
    private final String callToActionText;

    public VideoBannerData(String title, String description, String iconUrl, String callToActionText)
    {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.callToActionText = callToActionText;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getCallToActionText()
    {
        return callToActionText;
    }
}
