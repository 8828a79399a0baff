/*
 * Three constants for a tri-state flag, declared in this order.
 */
package qrs.ecg;

public enum FamilyState
{
	FAM_NA,
	FAM_NO,
	FAM_YES
}
