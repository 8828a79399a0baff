/*
 * Pairs a source Channel with an int index as public fields.
 */
package qrs.ecg;

public class SegmentItem {
	public Channel source;
	public int index;
}
