/*
 * Grid state holding an enabled flag, signal source, position and target time; protocol id 7712.
 */
package qrs.ecg;

import app.core.ExtendedGridState;

public class EnabledRecord extends ExtendedGridState {
	protected boolean enabled;
	protected SignalSource source = null;

	protected long position = 0L;
	protected DateTime target = null;

	public EnabledRecord() {
	}

	/**
	 * Any nonzero value enables; zero disables.
	 */
	public void setEnabled(int target) {
		this.enabled = target != 0;
	}

	@Override
	public long getProtocolId() {
		return 7712L;
	}
}
