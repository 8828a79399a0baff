/*
 * Four public long edges of a rectangle with no rules.
 */
package qrs.ecg;

public class Bounds
{
	public long left, top, right, bottom;
}
