/*
 * Enumerates five lead type constants, the last marked unknown.
 */
package qrs.ecg;

public enum LeadType {
	LEADTYP_STANDARD,
	LEADTYP_BIPXYZ,
	LEADTYP_VECTOR,
	LEADTYP_HOLTER,
	LEADTYP_UNKNOWN
}
