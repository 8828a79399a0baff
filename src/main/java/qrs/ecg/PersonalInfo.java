/*
 * Adds to the trace parameters of ProtocolSession the strip plot settings a report layout sets:
 * height, last index, a dirty flag and the beat-colour filters. It serializes to nothing.
 */
package qrs.ecg;

/**
 * Rhythm strip plot of a report layout: the trace parameters of a ProtocolSession plus the
 * anchor type, the RR scale, the episode flag and the beat colours.
 */
public class PersonalInfo extends ProtocolSession {
	protected int height;
	protected int lastIndex;
	protected boolean dirty;
	protected Tuple[] filters;
	protected int filterCount;

	public void setHeight(int height) {
		this.height = height;
	}

	public void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Keeps the first count tuples (beat colour in count, annotation code in data).
	 */
	public void setFilters(Tuple[] filters, int count) {
		// The caller's array is stored as is, so later changes the caller makes to it show here.
		this.filters = filters;
		this.filterCount = count;
	}

	/**
	 * Like the other plot types, the plot adds nothing to the layout block; the offset comes back
	 * unchanged.
	 */
	public int serialize(byte[] buffer, int offset) {
		return offset;
	}

	public long getLength() {
		return 0L;
	}
}
