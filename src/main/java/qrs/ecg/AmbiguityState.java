/*
 * Three constants for a tri-state flag, declared in this order.
 */
package qrs.ecg;

public enum AmbiguityState
{
	AMB_NA,
	AMB_NO,
	AMB_YES,
}
