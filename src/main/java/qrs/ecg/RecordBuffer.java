/*
 * Grid state holding a signal source, target time, position and enabled flag; protocol id 7712.
 */
package qrs.ecg;

import app.core.ExtendedGridState;

public class RecordBuffer extends ExtendedGridState {
	protected SignalSource source = null;
	protected DateTime target = null;
	protected long position = 0L;
	protected boolean enabled = false;

	public RecordBuffer() {
	}

	/**
	 * Any nonzero value enables; zero disables.
	 */
	public void setEnabled(int target) {
		enabled = target != 0;
	}

	@Override
	public long getProtocolId() {
		return 7712L;
	}
}
