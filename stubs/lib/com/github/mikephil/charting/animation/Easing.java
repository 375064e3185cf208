// Stand-in for MPAndroidChart 2.2's Easing (not served here): the easing curves a chart animation
// can take.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {EaseInOutCubic}
}
