// Stand-in for MPAndroidChart 2.2's XAxis (not served here): the chart's x axis. The chart
// stand-in draws nothing, so the styling setters only accept their values.
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {BOTTOM}

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setPosition(XAxisPosition position) {
    }
}
