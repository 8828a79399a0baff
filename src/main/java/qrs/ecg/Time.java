/*
 * Time of day as hour, minute, second and hundredths, one byte each.
 */
package qrs.ecg;

public class Time {
	public byte hour;
	public byte minute;
	public byte second;
	public byte hundredths;
}
