package qrs.ecg;

/**
 * Per-sample measurement slot of one lead in a LeadBuffer.
 */
public class LeadSample {
	public int index;
	public int label;
	public int subLabel;
	public int amplitude;
	public int onset;
	public int offset;
	public int peak;
	public int duration;
	public int area;
	public int slope;
	public int level;
	public int reserved;
	public short leadAnnotation;
}
