/*
 * Plain holder of totals, value extremes and endpoints, and an eight-slot channel array.
 */
package qrs.ecg;

public class SignalInfo
{
	public long total;
	public long count;
	public Channel[] channels = new Channel[8];

	public long minValue;
	public long maxValue;
	public long firstValue;
	public long lastValue;
}
