// Stand-in for MPAndroidChart 2.2's ILineDataSet (not served here): the type LineData takes its
// line data sets as, and reads their entries through.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);
}
