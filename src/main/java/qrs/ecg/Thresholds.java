/*
 * Plain holder of a window length in milliseconds and eight ratio thresholds, ratioA to ratioH.
 */
package qrs.ecg;

/**
 * Ratio thresholds of a MeasurementConfig over a window in milliseconds.
 */
public class Thresholds {
	public long windowMs;
	public double ratioA;
	public double ratioB;
	public double ratioC;
	public double ratioD;
	public double ratioE;
	public double ratioF;
	public double ratioG;
	public double ratioH;
}
