package qrs.ecg;

public class BeatRecord {
	public long recordTime;
	protected boolean valid;
	public int startCount;
	public int endCount;
	public int leadCount;
	public int beatCount;
	public int qrsCount;
	int hold;
	public int index;
	public int total;
	public long recordDuration;
	public short code;
	public short recordFlags;
	public short level;
	short stateFlag;
	public short mode;
	short tag;
	short extra;
	public WaveMeasure points[] = new WaveMeasure[15];

	/**
	 * Package-private. Fills all 15 points, so no entry is null after construction.
	 */
	BeatRecord() {
		for (int i = 0; i < points.length; i++)
			points[i] = new WaveMeasure();

	}
}
