/*
 * Adds one public long value to the inherited scan settings.
 */
package qrs.ecg;

public class ExtendedSettings extends ScanSettings {
	public long extraValue;
}
