/*
 * Three beat-information constants, with no fields or behaviour.
 */
package qrs.ecg;

public enum BeatInfo {
	BI_NONE, BI_AUTO, BI_CARD
}
