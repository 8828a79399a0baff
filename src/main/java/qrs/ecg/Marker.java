/*
 * Plain holder of low, high and step values plus an enabled flag.
 */
package qrs.ecg;

public class Marker
{
	public long low;
	public long high;
	public long step;
	public boolean enabled;
}
