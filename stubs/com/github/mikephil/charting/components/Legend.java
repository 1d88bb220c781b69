/* Stand-in for MPAndroidChart's Legend (the library is not served here); the stand-in charts draw no legend. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
