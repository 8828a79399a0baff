/*
 * Holds page type codes, a deleted state, start and end times, and a DateTime settings object
 * created for each instance.
 */
package qrs.ecg;

public class ScanSettings {
	public char pageType;
	public char pageSubtype;
	public int state;
	public long startTime;
	public DateTime settings;
	public long endTime;

	/**
	 * Being protected, outside the package it is constructed only through subclasses such as
	 * ExtendedSettings. Both times start at 0.
	 */
	protected ScanSettings() {
		this.startTime = 0L;
		this.endTime = 0L;
		this.settings = new DateTime();
	}

	/**
	 * Any nonzero value is stored as 1, so isDeleted is then true.
	 */
	public void setState(final int value) {
		if (value == 0) {
			this.state = 0;
		}
		else {
			this.state = 1;
		}
	}

	public void setStartTime(final long startTime) {
		this.startTime = startTime;
	}

	public boolean isDeleted() {
		return this.state == 1;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public void setEndTime(final long endTime) {
		this.endTime = endTime;
	}

	public long getEndTime() {
		return this.endTime;
	}
}
