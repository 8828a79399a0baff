package qrs.ecg;

import java.util.Comparator;
import qrs.report.EcgRecord;

/**
 *  This class implements a comparator for records.
 *  Records can be compared on date text, start time stamp, serial number or procedure type.
 */
public class RecordComparator implements Comparator
{
	/** Current sort mode for this comparator. */
	int	mode;					//	current sort mode for this comparator


	//	====================  Lifecycle  ==================================


	/** Create the comparator for a given sort mode.
	 * @param	mode	sort mode to use
	 */
	public RecordComparator(int mode)
	{
		// Mode picks the key: 0 date text, 1 start time stamp, 2 serial number, 3 procedure type.
		// Any other value makes every pair compare equal.
		this.mode = mode;
	}


	//	====================  Query  =======================================

	/** Compare by date text, ignoring case.
	 * @param	rec1	first record
	 * @param	rec2	second record
	 */
	private int compareText(EcgRecord rec1, EcgRecord rec2)
	{
		int		idx;						//	array index
		char	text1[], text2[];		//	text strings

		int		answer	= 0;


		// Both buffers have the same fixed size, so the loop always covers all 256 positions and
		// the length check after it never changes the answer.
		text1	=		 new char[256];
		text2	=		 new char[256];

		rec1.copyPatientName(text1, text1.length);
		rec2.copyPatientName(text2, text2.length);

		// Lower-case letters are upper-cased in place before each position is compared, so "abc"
		// and "ABC" tie.
		for (idx = 0; idx < text1.length; idx++)
		{
			if (Character.isLowerCase(text1[idx]))	text1[idx] = Character.toUpperCase(text1[idx]);
			if (Character.isLowerCase(text2[idx]))	text2[idx] = Character.toUpperCase(text2[idx]);
			if (idx >= text2.length)
			{
				answer = 1;
				break;
			}
			if (text2[idx] < text1[idx])
			{
				answer = 1;	break;
			}
			if (text1[idx] < text2[idx])
			{
				answer = -1; break;
			}
		}
		if (text1.length != text2.length)
		{
			answer = -1;
		}

		return (answer);

	}

	/** Compare by start time stamp, newest first.
	 * @param	rec1	first record
	 * @param	rec2	second record
	 */
	private int compareLocation(EcgRecord rec1, EcgRecord rec2)
	{
		int		answer	= 0;
		DateTime		stamp1, stamp2;		//	time stamps

		stamp1	= rec1.getStartStamp ();
		stamp2	= rec2.getStartStamp ();

		// Each field is taken as second minus first, so the later stamp sorts first. Example:
		// years 2021 and 2020 give 2020 - 2021 = -1, putting the 2021 record ahead. Fields are
		// tried in the order year, month, day, hour, minute, second.
		if (stamp1.date.year != stamp2.date.year)
		{
			answer	= stamp2.date.year  - stamp1.date.year;
		}
		else
			if (stamp1.date.month != stamp2.date.month)
		{
			answer	= stamp2.date.month - stamp1.date.month;
		}
		else if(stamp1.date.day != stamp2.date.day)
		{
			answer	= stamp2.date.day   - stamp1.date.day;
		}
		else if  (stamp1.time.hour!=stamp2.time.hour)
		{
			answer	= stamp2.time.hour - stamp1.time.hour;
		}
		else if (stamp1.time.minute != stamp2.time.minute)
		{
			answer	= stamp2.time.minute - stamp1.time.minute;
		}
		else if (stamp1.time.second != stamp2.time.second)
		{
			answer	= stamp2.time.second - stamp1.time.second;
		}

		return (answer);

	}

	/** Compare by serial number, ignoring case.
	 * @param	rec1	first record
	 * @param	rec2	second record
	 */
	private int compareChars(EcgRecord rec1, EcgRecord rec2)
	{
		int		idx;						//	array index
		char	text1[], text2[];		//	text strings

		int		answer	= 0;


		text1	= rec1.getPatientId ();
		text2	= rec2.getPatientId ();

		// The characters of the returned serial arrays are upper-cased in place, so the arrays are
		// altered by comparing.
		for (idx = 0; idx < text1.length; idx++)
		{
			if (Character.isLowerCase(text1[idx]))	text1[idx] = Character.toUpperCase(text1[idx]);
			if (idx >= text2.length)
			{
				answer = 1;
				return (answer);
			}
			if (Character.isLowerCase(text2[idx]))	text2[idx] = Character.toUpperCase(text2[idx]);
			if (text2[idx] < text1[idx])
			{
				answer = 1;
				return (answer);
			}
			if (text1[idx] < text2[idx])
			{
				answer = -1;
				return (answer);
			}
		}

		// When the first serial is a shorter prefix of the second, the loop ends without a result
		// and this gives -1.
		if (text1.length != text2.length)
		{
			answer = -1;
		}

		return (answer);

	}

	/** Compare by procedure type.
	 * @param	rec1	first record
	 * @param	rec2	second record
	 */
	private int compareKeys(EcgRecord rec1, EcgRecord rec2)
	{
		int answer;

		// The order is whatever the procedure type's own compareTo defines.
		answer = rec1.getProcType().compareTo(rec2.getProcType());

		return answer;
	}

	/** Compares records by current sort mode.
	 *
	 * @param	rec1	first record
	 * @param	rec2	second record
	 *
	 * @return results of comparison
	 * @see EcgRecord
	 */
	public int compareByMode(EcgRecord rec1, EcgRecord rec2)
	{
		int	answer;							//  result

		if (mode == 0)
		{
			answer = compareText(rec1, rec2);
        } else if (mode == 1)
		{
			answer = compareLocation(rec1, rec2);
        } else if (mode == 2)
		{
			answer = compareChars(rec1, rec2);
        }
		else if (mode == 3)
		{
			answer = compareKeys(rec1, rec2);
        }
        else
		{
			answer = 0;
        }

		return answer;
	}

	//	====================  Modify  ======================================
	@Override
	public int compare(Object o1, Object o2)
	{
		// Both arguments are cast, so this comparator only accepts EcgRecord instances.
		return compareByMode((EcgRecord)o1, (EcgRecord)o2);
	}

}	//	====================  end of class  ===============================
