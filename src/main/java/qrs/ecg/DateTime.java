/*
 * Pairs a Date and a Time. The copy constructor copies field by field, so the new object shares no
 * parts with its source.
 */
package qrs.ecg;

public class DateTime {
	public Date date;
	public Time time;

	/**
	 * Both parts are created here, so neither is null after construction.
	 */
	public DateTime() {
		this.date = new Date();
		this.time = new Time();
	}

	public DateTime(DateTime source) {
		this();
		date.year = source.date.year; date.month = source.date.month; date.day = source.date.day;
		time.hour = source.time.hour; time.minute = source.time.minute; time.second = source.time.second; time.hundredths = source.time.hundredths;
	}
}
