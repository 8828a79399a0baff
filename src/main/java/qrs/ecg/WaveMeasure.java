/*
 * Per-lead measurement holder of short and int fields for sample positions, amplitudes, areas,
 * energies and timing, plus small fixed arrays; it has no behaviour of its own.
 */
package qrs.ecg;

public class WaveMeasure {
	public short startSample;
	public short endSample;
	public short peakSample;
	public short durationSamples;
	/**
	 * Package-private, like polarity, flagR and flagS, so only code in qrs.ecg reads it.
	 */
	short areaValue;
	public short maxValue;
	public short minValue;
	public short slope;
	public short width;
	public short height;
	public short score;
	public int energy;
	public int sampleCount;
	public short onset;
	public short offset;
	public short peak;
	public short duration;
	public int area;
	public short amplitude;
	short polarity;
	public short startIndex;
	public short endIndex;
	public short peakIndex;
	public short lengthIndex;
	public short shape;
	public int energySum;
	public int countSum;
	public short leftEdge;
	public short rightEdge;
	public int meanValue;
	short flagR;
	short flagS;
	public int timeStart;
	public int timeEnd;
	public int timeCenter;
	public short ratio;
	public int variance;
	public short sign;
	public short zeroCross;
	/**
	 * Lengths 3, 3, 6 and 10 are allocated per instance, so each WaveMeasure carries its own
	 * zeroed arrays.
	 */
	public int histogram[] = new int[3];
	public int bins[] = new int[3];
	public int coefficients[] = new int[6];
	public short codes[] = new short[10];
	public short value;

	public WaveMeasure() {
	}
}
