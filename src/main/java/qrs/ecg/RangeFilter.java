/*
 * Grid state holding integer min and max bounds and a lead buffer reference.
 */
package qrs.ecg;

import app.core.GridState;

public class RangeFilter extends GridState {
	protected int minValue;
	protected int maxValue;
	protected LeadBuffer filter = null;

	public RangeFilter() {
	}

	/**
	 * Stored as given; nothing checks it against maxValue.
	 */
	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
}
