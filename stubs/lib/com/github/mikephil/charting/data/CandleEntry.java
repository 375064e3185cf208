// Stand-in for MPAndroidChart 2.2's CandleEntry (not served here): an entry with a high value. The
// app only tests for it; its line charts never create one.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float mHigh;

    public CandleEntry(int xIndex, float high) {
        super(high, xIndex);
        mHigh = high;
    }

    public float getHigh() {
        return mHigh;
    }
}
