/*
 * Plain public fields with only Java's defaults, so a new instance has every switch off and every
 * value zero.
 */
package qrs.ecg;

/**
 * Beat detector settings of a MeasurementConfig.
 */
public class DetectorParams {
	public boolean filterEnabled;
	public boolean invert;
	public boolean useSlope;
	public boolean useEnergy;
	public boolean useArea;
	public int windowSize;
	public int order;
	public int highThreshold;
	public int lowThreshold;
	public int minGap;
	public long minValue;
	public long maxValue;
}
