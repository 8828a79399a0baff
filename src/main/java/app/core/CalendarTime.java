/*
 * Keeps one mutable date-and-time snapshot. It starts at the system clock and can then be
 * overwritten, shifted by days or months, written into fixed-width character buffers, or compared
 * with another snapshot. Every method reads or writes the single now field, so getNow hands out
 * that same object and changes made through it show here. Day differences count days from the
 * start of 1800 to each date using the leap-year rule, and diffTenths adds the hour, minute,
 * second and hundredths differences to that count.
 */
package app.core;

import java.util.Calendar;

//-------------------------------------------------------------------
public class CalendarTime 
{
/**
 * Days before the start of each month in a non-leap year: index m-1 gives the days before month m,
 * and index 12 holds the full 365. daysInMonth and daysBetween add leap days separately.
 */
private static final int[] cumulativeDays = 
{
		0,
		31,
		(31 + 28),
		(31 + 28 + 31),
		(31 + 28 + 31 + 30),
		(31 + 28 + 31 + 30 + 31),
		(31 + 28 + 31 + 30 + 31 + 30),
		(31 + 28 + 31 + 30 + 31 + 30 + 31),
		(31 + 28 + 31 + 30 + 31 + 30 + 31 + 31),
		(31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30),
		(31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31),
		(31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30),
		(31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30 + 31)
};

private qrs.ecg.DateTime now = new qrs.ecg.DateTime();

//-------------------------------------------------------------------
public CalendarTime()
{
	refresh();
}

//-------------------------------------------------------------------
private int daysInMonth(int month, int year)
{
	// Gregorian rule: the year must be divisible by four (low two bits zero), and either not a
	// century or divisible by 400, so a century year not divisible by 400 is common.
	boolean leapYear = (		(((year & 3)	== 0)	&&
				((year % 100	!= 0)	||
				(year % 400 == 0))));
	
	// Month must be 1 to 12; for month 2 this gives 59 - 31 = 28 before the leap adjustment below.
	int localdays = cumulativeDays[month] - cumulativeDays[month - 1];
	
	if( leapYear && (month == 2))
		localdays++;
	
	return(localdays);
}	// CalendarTime::daysInMonth()

//-------------------------------------------------------------------
private boolean isLeapYear(int year)
{
	boolean leapYear = (		(((year & 3)	== 0)	&&
				((year % 100	!= 0)	||
				(year % 400 == 0))));
	
	return(leapYear);
}	// CalendarTime::isLeapYear()

//-------------------------------------------------------------------
public int diffTenths(CalendarTime clockptr)
{
	assert(clockptr	!= null);
	qrs.ecg.DateTime clocknow = clockptr.getNow();
	int days = daysBetween(clocknow);
	// Each field is differenced separately and may go negative, and the weighted sum below still
	// gives the right total: 10:00 minus 09:59 gives HH = 1 and MM = -59, so 1*60 - 59 = 1 minute.
	int HH = now.time.hour	- clocknow.time.hour;
	int MM = now.time.minute - clocknow.time.minute;
	int SS = now.time.second - clocknow.time.second;
	int hh = now.time.hundredths - clocknow.time.hundredths;
	
	// Total hundredths of a second. One day is 8,640,000 hundredths, or 86,400,000 after the times
	// 10, so spans beyond about 24 days overflow int.
	int ticks = (((24*days + HH)*60 + MM)*60 + SS)*100 + hh;
	return(ticks * 10);
}	// CalendarTime::diffTenths()

//-------------------------------------------------------------------
void refresh()
{
	Calendar currentTime = Calendar.getInstance();
	// Calendar months are zero-based, hence the +1; integer division cuts milliseconds to
	// hundredths.
	now.date.month	= (byte)(1 + currentTime.get(Calendar.MONTH));
	now.date.day	= (byte) currentTime.get(Calendar.DAY_OF_MONTH);
	now.date.year	= (short) currentTime.get(Calendar.YEAR);
	now.time.hour		= (byte) currentTime.get(Calendar.HOUR_OF_DAY);
	now.time.minute	= (byte) currentTime.get(Calendar.MINUTE);
	now.time.second	= (byte) currentTime.get(Calendar.SECOND);
	now.time.hundredths	= (byte)(currentTime.get(Calendar.MILLISECOND) / 10);
}	// CalendarTime::refresh()

//-------------------------------------------------------------------
void addMonths(	int monthAdd)
{
	// Carries the month into the year in steps of 12, so month 11 plus 3 gives 14, which becomes
	// month 2 of the next year; the day is left unchanged.
	int m = now.date.month	+ monthAdd;
	while(m	<= 0)
	{
		m	+=	12;
		now.date.year--;
	}
	while(m	> 12)
	{
		m	-=	12;
		now.date.year++;
	}
	now.date.month	= (byte)	m;
	
}	// CalendarTime::addMonths()

//-------------------------------------------------------------------
public boolean setDate(qrs.ecg.Date aDate)
{
	// Copies the date, sets the time to midnight and always returns true.
	now.date.month	= aDate.month;
	now.date.day	= aDate.day;
	now.date.year	= aDate.year;
	now.time.hour	= 0;
		now.time.minute = 0;
		now.time.second = 0;
		now.time.hundredths = 0;
		return(true);
	}	// CalendarTime::setDate()
	
	//-------------------------------------------------------------------
	public boolean copyFrom(qrs.ecg.DateTime aDateTime)
	{
		// Copies field values into this object's own now instead of keeping the argument, so later
		// changes to aDateTime do not show here.
		now.date.month	= aDateTime.date.month;
		now.date.day	= aDateTime.date.day;
		now.date.year	= aDateTime.date.year;
		now.time.hour		= aDateTime.time.hour;
		now.time.minute	= aDateTime.time.minute;
		now.time.second	= aDateTime.time.second;
		now.time.hundredths	= aDateTime.time.hundredths;
	
	return(true);
}	// CalendarTime::copyFrom()

//-------------------------------------------------------------------
public boolean formatDate(char[] string, int buflen)
{
	boolean ok = false;
	
	// Writes MM/DD/YYYY in slots 0 to 9 and a zero char in slot 10. With fewer than 11 slots it
	// writes nothing and returns false. Only the four low digits of the year appear.
	if ( buflen	>= 11)
	{
		//		now.date.month	- The month integer.
		string[0] = (char)(('0') + (now.date.month / 10));
		string[1] = (char)(('0') + (now.date.month % 10));
		string[2] = (char) ('/');
		
		//		now.date.day	- The day integer.
		string[3] = (char)(('0') + (now.date.day / 10));
		string[4] = (char)(('0') + (now.date.day % 10));
		string[5] = (char) ('/');
		
		//		now.date.year	- The year integer.
		string[6] = (char)(('0') + (now.date.year % 10000)	/ 1000);
		string[7] = (char)(('0') + (now.date.year % 1000) / 100);
		string[8] = (char)(('0') + (now.date.year % 100)	/ 10);
		string[9] = (char)(('0') + (now.date.year % 10)	/	1);
		string[10]	= (char) (0);
		ok = true;	
	}	return(ok);
}	// CalendarTime::formatDate()

//-------------------------------------------------------------------
public int getYear()
{
	return((int) now.date.year);
}	// CalendarTime::getYear()

//-------------------------------------------------------------------
public int daysBetween(qrs.ecg.DateTime aDateTime)
{
	// Counts days from the start of 1800 to the start of this date's year, plus one if that year
	// is leap and the month is past February; years before 1800 add nothing.
	int days1 = 0;
	int year = now.date.year;
	int begin_year = 1800;
	while(begin_year < year)
	{
		if( isLeapYear(begin_year))
			days1 +=	366;
		else
			days1 +=	365;
		++begin_year;
	}
	
	if( isLeapYear(begin_year) && (now.date.month > 2)	)
		++days1;		//--this year is a leap year.
	assert(days1 >= 0);
	
	int days2 = 0;
	year = aDateTime.date.year;
	begin_year = 1800;
	while(begin_year < year)
	{
		if( isLeapYear(begin_year))
			days2 +=	366;
		else
			days2 +=	365;
		++begin_year;
	}
	
	if( isLeapYear(begin_year) &&
		 (aDateTime.date.month > 2)	)
	{
		++days2;		//--this year is a leap year.
	}	assert(days2 >= 0);
	
	// Months below 1 are raised to 1 in both this object and the argument, which changes the
	// caller's object; this keeps the cumulativeDays lookups below in range.
	if(	now.date.month < 1) now.date.month = 1;
	if(	aDateTime.date.month < 1	) aDateTime.date.month	= 1;
	
	int left36	= cumulativeDays[now.date.month - 1];
	int right36 = cumulativeDays[aDateTime.date.month - 1];	
	// Example: March 1 against February 28 of the same leap year, with L the days before that
	// year, gives (59 + L + 1 + 1) - (31 + L + 28) = 2, counting February 29.
	int diff = (left36 + days1 + now.date.day)
		-	(right36	+	days2	+	aDateTime.date.day);
	return(diff);
}	// CalendarTime::daysBetween()

//-------------------------------------------------------------------
public void addDays(	int dayAdd)
{
	// While the day is not positive it borrows from earlier months, and while it exceeds the
	// month's length it spills into later months; addMonths keeps the year right. Day 30 of a
	// 30-day month plus 5 becomes day 5 of the next month.
	int d = now.date.day	+ dayAdd;	
	while(d	<= 0)
	{
		//--back up one month
		addMonths(-1);
		d	+=	daysInMonth(now.date.month,	now.date.year);
	}
	
	while(d	> daysInMonth(now.date.month,	now.date.year))
	{	
		//--move forward one month
		d	-=	daysInMonth(now.date.month,	now.date.year);
		addMonths(1);
	}
	now.date.day	= (byte)	d;
	
}	// CalendarTime::addDays()

//-------------------------------------------------------------------
public boolean formatTime(char[] string, int buflen)
{
	boolean ok = false;
	
	// Writes HH:MM:SS in slots 0 to 7 and a zero char in slot 8; with fewer than 10 slots it
	// leaves the buffer untouched and returns false.
	if ( buflen	>= 10)
	{
		//		now.time.hour	- The hour integer.
		string[0] = (char)(('0') + (now.time.hour / 10));
		string[1] = (char)(('0') + (now.time.hour % 10));
		string[2] = (char) (':');
		
		//		now.time.minute   - The minute integer.
		string[3] = (char)(('0') + (now.time.minute/ 10));
		string[4] = (char)(('0') + (now.time.minute % 10));
		string[5] = (char) (':');
		
		//		now.time.second - The second integer.
		string[6] = (char)(('0') + (now.time.second / 10));
		string[7] = (char)(('0') + (now.time.second% 10));
		string[8]	= (char) (0);
		ok = true;	
	}	return(ok);
}	// CalendarTime::formatTime()

//-------------------------------------------------------------------
public int getDay()
{
	return((int) now.date.day);
}	// CalendarTime::getDay()

//-------------------------------------------------------------------
public boolean formatDateTime(char[] string, int buflen)
{
	//		now.date.month	- The month integer.
	string[0] = (char)(('0') + (now.date.month / 10));
	string[1] = (char)(('0') + (now.date.month % 10));
	string[2] = (char) ('/');
	
	//		now.date.day	- The day integer.
	string[3] = (char)(('0') + (now.date.day / 10));
	string[4] = (char)(('0') + (now.date.day	% 10));
	string[5] = (char) ('/');
	
	//		now.date.year	- The year integer.
	string[6] = (char)(('0') + (now.date.year % 10000)	/ 1000);
	string[7] = (char)(('0') + (now.date.year	% 1000) / 100);
	string[8] = (char)(('0') + (now.date.year	% 100)	/ 10);
	string[9] = (char)(('0') + (now.date.year	% 10));
	
	// Slots 0 to 9 hold the date as in formatDate, 10 and 11 two spaces, 12 to 19 HH:MM:SS and 20
	// a zero char. buflen is not checked, so the caller must pass at least 21 slots; the result is
	// always true.
	string[10]	=	' ';
	string[11]	=	' ';
	boolean ok = true;
	
	//		now.time.hour	- The hour integer.
	string[12] = (char)(('0') + (now.time.hour / 10));
	string[13] = (char)(('0') + (now.time.hour % 10));
	string[14] = (char) (':');
	
	//		now.time.minute   - The minute integer.
	string[15] = (char)(('0') + (now.time.minute	/ 10));
	string[16] = (char)(('0') + (now.time.minute	% 10));
	string[17] = (char) (':');
	
	//		now.time.second - The second integer.
	string[18] = (char)(('0') + (now.time.second	/ 10));
	string[19] = (char)(('0') + (now.time.second	% 10));
	string[20] = (char) (0);
	
	return(ok);
}	// CalendarTime::formatDateTime()

//-------------------------------------------------------------------
public int getMonth()
{
	return((int) now.date.month);
}	// CalendarTime::getMonth()

//-------------------------------------------------------------------
public boolean formatDateTimeFull(char[] string, int buflen)
{
           boolean ok = false;
           char[] date = new char[16];
           char[] time = new char[16];
	// Needs 32 slots. It formats date and time into 16-slot scratch buffers, then copies each up
	// to its zero char with a comma and space between, giving MM/DD/YYYY, HH:MM:SS in slots 0 to
	// 19.
	if(	buflen	>= 32 && formatDate(date,	date.length)	&&
		formatTime(time,	time.length))
	{
		int getdate = 0;
		int pastdate = 0;
		
		//--copy
	
		for(	;	(getdate	<	date.length ) && (date[getdate]	!= 0);)
			string[pastdate++] = date[getdate++];
		string[pastdate++]	= ',';
		string[pastdate++]	= ' ';
		getdate	= 0;
	
		//--copy thru end
		for(	;	getdate	< time.length	&& time[getdate]	!= 0;)
			string[pastdate++] = time[getdate++];
	
		ok = true;
	}
	return(ok);
}	// CalendarTime::formatDateTimeFull()

//-------------------------------------------------------------------
public int getHour()
{
	return((int) now.time.hour);
}	// CalendarTime::getHour()

//-------------------------------------------------------------------
public int getMinute()
{
	return((int) now.time.minute);
}	// CalendarTime::getMinute()

//-------------------------------------------------------------------
public int getSecond()
{
	int secs = 0;
	
	// The byte fields can hold negative values, and those are reported as 0.
	if (now.time.second	< 0) {secs	=	0;} else {secs	=	(int) now.time.second;}
	return(secs);
}	// CalendarTime::getSecond()

//-------------------------------------------------------------------
public int getMillis()
{
	// Hundredths times 10 gives milliseconds with a resolution of 10; negatives give 0.
	return((now.time.hundredths<0 ? 0 : now.time.hundredths * 10));
}	// CalendarTime::getMillis()

//-------------------------------------------------------------------
public qrs.ecg.DateTime getNow()
{
	// Returns the live object, not a copy; diffTenths reads the other clock through this.
	return(now);
}	// CalendarTime::getNow()
};	/* End of CLASS */
