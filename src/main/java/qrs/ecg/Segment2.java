/*
 * Public holder with eight SegmentItem slots, initially null, plus a count and start and end
 * values.
 */
package qrs.ecg;

public class Segment2 {
	public int count;
	public long start;
	public long end;
	public SegmentItem[] items = new SegmentItem[8];
}
