/*
 * Holds shared settings for the client: per-region base addresses, a debug switch and a test
 * server address.
 */
package com.welvolia;

public final class WelvoliaConstants {
    public static final String SCM_EU_URL = "https://eu-sonar.welvolia.com";
    public static final String SCM_US_URL = "https://us-sonar.welvolia.com";
    public static final String SCM_AP_URL = "https://ap-sonar.welvolia.com";
    public static final String SCM_URL_DATE = "2010-07-01";
    /**
     * 60 * 1000 gives sixty seconds in milliseconds.
     */
    public static final int CONNECTION_TIMEOUT = 60 * 1000;
    public static final boolean DEBUG = true;
    public static final String TEST_SERVER_URL = "http://192.168.2.146:4711";
    private WelvoliaConstants() {
    }
}
