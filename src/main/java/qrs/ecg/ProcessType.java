/*
 * Enumerates processing kinds, with QRSPROC_LAST after seven others.
 */
package qrs.ecg;

public enum ProcessType {
	QRSPROC_STRESS,
	QRSPROC_PREADD,
	QRSPROC_RESTING,
	QRSPROC_HIRES,
	QRSPROC_HOLTER,
	QRSPROC_ABPM,
	QRSPROC_SPIRO,
	QRSPROC_LAST;
}
