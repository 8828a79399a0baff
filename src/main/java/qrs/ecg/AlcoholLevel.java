/*
 * Declares four alcohol level constants with no fields or behaviour.
 */
package qrs.ecg;

public enum AlcoholLevel
{
	ALC_NA,
	ALC_NO,
	ALC_YES,
	ALC_MODERATE
}
