// Stand-in for MPAndroidChart 2.2's Highlight (not served here): the selected value handed to
// MarkerView.refreshContent. This chart draws nothing, so no value is ever selected.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
