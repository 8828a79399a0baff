/*
 * Grid state with min and max bounds and a lead buffer reference; type id 6608.
 */
package qrs.ecg;

import app.core.GridState;

public class SkipFilter extends GridState {
	protected int minValue;
	protected int maxValue;
	protected LeadBuffer filter = null;

	public SkipFilter() {
	}

	/**
	 * Consumes no bytes: returns offset unchanged, so a caller's position stays put.
	 */
	public int skipBlock(byte[] data, int offset) {
		return offset;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public long getTypeId() {
		return 6608L;
	}
}
