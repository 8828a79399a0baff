/*
 * Holds a calendar date as public year, month and day fields.
 */
package qrs.ecg;

public class Date {
	public short year;
	public byte month;
	public byte day;
}
