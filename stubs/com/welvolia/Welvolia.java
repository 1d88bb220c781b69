package com.welvolia;

/**
 * Stand-in for the Welvolia SDK's entry class, which no registry serves: only the regions whose
 * servers WelvoliaRegion names.
 */
public final class Welvolia {
    public enum Region { EU, US, AP }

    private Welvolia() {
    }
}
