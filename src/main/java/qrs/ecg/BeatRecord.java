package qrs.ecg;

public class BeatRecord {
	public long signature;
	protected boolean paced;
	public int axis;
	public int pDuration;
	public int prInterval;
	public int qrsDuration;
	public int qtInterval;
	int tAxis;
	public int pAxis;
	public int rrInterval;
	public long timestamp;
	public short qtcInterval;
	public short qrsOnset;
	public short tOnset;
	short tOffset;
	public short stDeviation;
	short hrvIndex;
	short qualityScore;
	public WaveMeasure leads[] = new WaveMeasure[15];

	/**
	 * Package-private. Fills all 15 leads, so no entry is null after construction.
	 */
	BeatRecord() {
		for (int i = 0; i < leads.length; i++)
			leads[i] = new WaveMeasure();

	}
}
