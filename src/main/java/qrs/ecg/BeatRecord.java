/*
 * Mutable record of one beat's measurements: int intervals and durations, short axes and T-wave
 * marks, a long signature and timestamp, and per-lead WaveMeasure slots.
 */
package qrs.ecg;

public class BeatRecord {
	public long signature;
	protected boolean paced;
	public int pDuration;
	public int prInterval;
	public int unusedInterval;
	public int qtcInterval;
	public int qtInterval;
	int unusedAxis;
	public int qrsDuration;
	public int rrInterval;
	public long timestamp;
	public short pAxis;
	public short qrsAxis;
	public short tOnset;
	short tOffset;
	public short tAxis;
	short hrvIndex;
	short qualityScore;
	/**
	 * The constructor fills by leads.length, so changing this size changes the fill with it.
	 */
	public WaveMeasure leads[] = new WaveMeasure[15];

	/**
	 * Package-private. Fills all 15 leads, so no entry is null after construction.
	 */
	BeatRecord() {
		for (int i = 0; i < leads.length; i++)
			leads[i] = new WaveMeasure();

	}
}
