// Stand-in for MPAndroidChart 2.2's Legend (not served here): the chart's legend. The chart
// stand-in draws nothing, so the custom colours and labels are only accepted.
package com.github.mikephil.charting.components;

public class Legend {

    public void setCustom(int[] colors, String[] labels) {
    }
}
