/*
 * Four sample status constants: original, overread, confirmed and scheduled.
 */
package qrs.ecg;

public enum SampleStatus {
	IS_ORIGINAL,
	IS_OVERREAD,
	IS_CONFIRMED,
	IS_SCHEDULED
}
