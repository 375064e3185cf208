// Stand-in for MPAndroidChart 2.2's ILineDataSet (not served here): the type LineData takes its
// line data sets as.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
