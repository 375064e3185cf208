// Stand-in for MPAndroidChart 2.2's LimitLine (not served here): a labelled horizontal line at a
// value of the axis it is added to. The chart stand-in draws nothing, so the styling setters only
// accept their values.
package com.github.mikephil.charting.components;

public class LimitLine {

    public enum LimitLabelPosition {LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP}

    private final float mLimit;
    private final String mLabel;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public void setLabelPosition(LimitLabelPosition position) {
    }

    public void setLineWidth(float width) {
    }

    public void setLineColor(int color) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
