/*
 * Chart point that also carries a timestamp and a separate y value, with chainable setters;
 * invalidateState zeroes both and calls set(0, 0), so a pooled instance can be reused without
 * stale values.
 */
package com.jalveza.android.ui.chart.model;

public class PointValueWithTimestamp extends PointValue implements IPoolObject {
	private long mTimestamp;
	private float mYValue;

	public PointValueWithTimestamp(float x, float y) {
		super(x, y);
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public PointValueWithTimestamp setTimestamp(long timestamp) {
		this.mTimestamp = timestamp;
		return this;
	}

	public float getYValue() {
		return mYValue;
	}

	public PointValueWithTimestamp setYValue(float yValue) {
		this.mYValue = yValue;
		return this;
	}

	@Override
	public void invalidateState() {
		mTimestamp = 0;
		mYValue = 0;
		set(0, 0);
	}
}
