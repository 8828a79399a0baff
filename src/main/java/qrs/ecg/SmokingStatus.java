package qrs.ecg;

/**
 * Patient smoking status values, from SMOKE_NA to SMOKE_QUITUNK.
 */
public enum SmokingStatus
{
	SMOKE_NA,
	SMOKE_NO,
	SMOKE_YES,
	SMOKE_QUITUNK
}
