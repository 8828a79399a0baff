/*
 * Checks the PR interval and R-R interval regularity of a BeatRecord and reports the results as
 * message ids. evaluate sets primaryFinding from prInterval on terminating calls. It sets
 * secondaryFinding when an interval between consecutive normal beats lies strictly between 190%
 * and 210% of their median. reportFindings then appends the id of each set flag to errors.
 * secondaryFinding is never cleared after construction, so it persists across calls.
 */
package qrs.interpretation;

import qrs.ecg.AnnotationCode;
import qrs.ecg.BeatRecord;
import qrs.ecg.LeadBuffer;
import app.valnonex.R;

public class RrIrregularityCriteria
{

	public RrIrregularityCriteria()
	{
		primaryFinding = false;
		tertiaryFinding = false;
		secondaryFinding = false;
		quaternaryFinding = false;
	}

	/**
	 * Writes one id per set flag, starting at errors[index], in the order primary, tertiary,
	 * secondary, quaternary. errors therefore needs up to four free slots, and the return value is
	 * the next free index.
	 */
	public long reportFindings(int index, long[] errors, EaCategory[] classes)
	{
		assert errors != null;
		assert classes != null;

		if ( primaryFinding )
		{
			errors[index] = primaryMessageId;
			classes[0] = EaCategory.EA_ABNORMAL;
			index++;
		}
		if ( tertiaryFinding )
		{
			errors[index] = tertiaryMessageId;
			classes[0] = EaCategory.EA_ABNORMAL;
			index++;
		}

		if ( secondaryFinding )
		{
			errors[index] = secondaryMessageId;
			classes[0] = EaCategory.EA_ABNORMAL;
			index++;
		}
		if ( quaternaryFinding )
		{
			errors[index] = quaternaryMessageId;
			classes[0] = EaCategory.EA_ABNORMAL;
			index++;
		}

		return index;
	}

	public void evaluate(BeatRecord record, LeadBuffer rBuffer, boolean terminate)
	{
		assert record != null;

		int[] rArray = new int[RR_POINTS];

		// Only a terminating call updates primaryFinding, and it may clear it: the flag holds only
		// while prInterval exceeds 200.
		if ( terminate )
			primaryFinding = (record.prInterval > INT_RA_CRITERIA);

		int rCount = rBuffer.getCount();
		int index = 0;

		//
		//
		// Determine the R-R intervals as the duration between consecutive
		// normal beats
		//
		//
		for ( int i = 1; i < rCount; i++ )
		{
			if ( rBuffer.getType( i - 1 ) == AnnotationCode.CC_NORM && rBuffer.getType( i ) == AnnotationCode.CC_NORM )
			{
				// Intervals beyond RR_POINTS are dropped, and a beat next to a non-normal one
				// contributes no interval.
				if ( index < rArray.length )
					rArray[index++] = (int) ( rBuffer.getEntryValue( i ) - rBuffer.getEntryValue( i - 1 ) );
			}
		}

		//
		//
		// Check for fluctuations
		//
		//
		if ( index > 1 )
		{
			// Needs at least two intervals. For example, intervals 790, 800 and 1600 give a median
			// of 800, so top is 1680 and bottom 1520, and 1600 sets secondaryFinding.
			int medianValue = median( rArray, index );
			int top = scaledSpan( medianValue, RROS_DEV_MED_LIMIT, 100 );
			int bottom = scaledSpan( medianValue, RROFF_DEV_MED_LIMIT, 100 );

			for ( int i = 0; i < index; i++ )
			{
				if ( rArray[i] > bottom && rArray[i] < top )
					secondaryFinding = true;
			}
		}
	}

	/**
	 * Here dataRate is a percentage: a median of 800 with 210 gives 1680 after truncation.
	 */
	private int scaledSpan(int value, int dataRate, int milliseconds)
	{
		double result = (value * (double) dataRate) / milliseconds;

		//
		//
		// Truncate the floating point result
		//
		//
		return (int) result;
	}

	/**
	 * Copies into a 256-slot buffer, sorts it into descending order by comparing every slot with
	 * every entry, and returns the entry at entryCount / 2. For an even count this is the lower
	 * middle value; for example, 3, 1, 2, 4 sorts to 4, 3, 2, 1 and gives 2.
	 */
	private int median(int[] array, int entryCount)
	{
		assert array != null;
		assert entryCount > 0;
		assert entryCount <= MAX_RR_POINTS;

		//
		//
		// Copy the array using the interaction buffer area
		//
		//
		int[] interactions = new int[MAX_RR_POINTS];
		for ( int i = 0; i < entryCount; i++ )
			interactions[i] = array[i];

		//
		//
		// Sort the copied values
		//
		//
		for ( int i = 0, slot = 0; i < entryCount; i++, slot++ )
		{
			for ( int j = 0, k = 0; j < entryCount; j++, k++ )
			{
				if ( interactions[j] < interactions[slot] )
				{
					int value = interactions[slot];
					interactions[slot] = interactions[j];
					interactions[j] = value;
				}
			}
		}

		//
		//
		// Return the middle element
		//
		//
		return interactions[entryCount / 2];
	}

	private boolean primaryFinding;
	private boolean tertiaryFinding;
	private boolean secondaryFinding;
	private boolean quaternaryFinding;

	/**
	 * MAX_RR_POINTS bounds median's buffer, and RR_POINTS bounds how many intervals evaluate
	 * collects.
	 */
	private static int MAX_RR_POINTS = 256;
	private static int RR_POINTS = 32;

	private static int INT_RA_CRITERIA = 200;
	private static int RROS_DEV_MED_LIMIT = 210;
	private static int RROFF_DEV_MED_LIMIT = 190;

	private static int primaryMessageId = R.string.IDS_INTERPRETATION_51;
	private static int secondaryMessageId = R.string.IDS_INTERPRETATION_77;
	private static int tertiaryMessageId = R.string.IDS_INTERPRETATION_88;
	private static int quaternaryMessageId = R.string.IDS_INTERPRETATION_89;
}
