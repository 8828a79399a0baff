/*
 * Plain fields holding the search, settle, lock, retry, ramp, hold and finish values of a
 * measurement configuration, together with its layout flags.
 */
package qrs.ecg;

/**
 * Search and timing settings of a MeasurementConfig.
 */
public class SearchParams {
	public long minCount;
	public long minOffset;
	public long maxTime;
	public long maxOffset;
	public long limitValue;
	public long lowLimit;
	public long settleTime;
	public long settleCount;
	public long lockTimeout;
	public long retryLimit;
	public long stableCount;
	public long holdTime;
	public long stableTime;
	public long rampCount;
	public long rampTime;
	public long holdCount;
	public long finishTime;
	public LayoutFlags layoutFlags;
}
