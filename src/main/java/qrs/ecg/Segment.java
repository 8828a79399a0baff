/*
 * Grid state wrapping a lead buffer; protocol id 7700.
 */
package qrs.ecg;

import app.core.ExtendedGridState;

public class Segment extends ExtendedGridState {
	protected LeadBuffer waveform = null;

	public Segment() {
	}

	@Override
	public long getProtocolId() {
		return 7700L;
	}
}
