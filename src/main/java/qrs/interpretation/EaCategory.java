/*
 * Severity classes; criteria set classes[0] to EA_ABNORMAL on findings.
 */
package qrs.interpretation;

public enum EaCategory
{

	EA_NORMAL, EA_BORDERLINE, EA_ABNORMAL
}
