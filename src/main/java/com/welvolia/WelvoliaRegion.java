/*
 * Maps a Welvolia.Region to its base address in WelvoliaConstants.
 */
package com.welvolia;

public class WelvoliaRegion {

    Welvolia.Region region;

    public WelvoliaRegion(Welvolia.Region region) {
        this.region = region;
    }

    public String getBaseUrl() {
        switch (region) {
            case EU: return WelvoliaConstants.SCM_EU_URL;
            case US: return WelvoliaConstants.SCM_US_URL;
            case AP: return WelvoliaConstants.SCM_AP_URL;
        }

        // Reached for a region with no case; a null region fails earlier, at the switch.
        throw new IllegalArgumentException();
    }
}
