/*
 * Grades ST elevation on leads[6] to leads[8] of a BeatRecord into four findings and reports the
 * strongest as a message id. evaluate does nothing unless leads[6] has a countSum of at least 30.
 * It then counts sustained positive leads, leads reaching that count and leads passing an
 * amplitude ratio test, and picks a finding from those counts. Flags are never cleared, so later
 * calls can only add findings, and reportFindings writes at most one id.
 */
package qrs.interpretation;

import qrs.ecg.BeatRecord;
import qrs.ecg.WaveMeasure;
import app.valnonex.R;

public class StElevationCriteria
{

	public StElevationCriteria()
	{
		primaryFinding = false;
		tertiaryFinding = false;
		secondaryFinding = false;
		quaternaryFinding = false;
	}

	/**
	 * The else-if chain stops at the first set flag, so only the strongest finding reaches errors.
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
		else if ( secondaryFinding )
		{
			errors[index] = secondaryMessageId;
			classes[0] = EaCategory.EA_ABNORMAL;
			index++;
		}
		else if ( tertiaryFinding )
		{
			errors[index] = tertiaryMessageId;
			classes[0] = EaCategory.EA_ABNORMAL;
			index++;
		}
		else if ( quaternaryFinding )
		{
			errors[index] = quaternaryMessageId;
			classes[0] = EaCategory.EA_ABNORMAL;
			index++;
		}

		return index;
	}

	public boolean hasFindings()
	{
		return primaryFinding || tertiaryFinding || secondaryFinding || quaternaryFinding;
	}

	public boolean evaluate(BeatRecord record)
	{
		WaveMeasure v1 = record.leads[6];
		WaveMeasure v2 = record.leads[7];
		WaveMeasure v3 = record.leads[8];

		//
		//
		// Evaluate only when the first lead reaches the minimum count
		//
		//
		if ( v1.countSum >= 30 )
		{
			long positiveRepetitionCount = 0;
			long positiveCount = 0;

			//
			//
			// Do the leads contain a sustained positive shift?
			//
			//
			if ( hasSustainedPositive( v1.codes ) )
				positiveCount++;
			if ( hasSustainedPositive( v2.codes ) )
				positiveCount++;
			if ( hasSustainedPositive( v3.codes ) )
				positiveCount++;

			//
			//
			// Which leads reach the minimum count?
			//
			//
			long voltageCount = 1;
			// voltageCount starts at 1 because the outer test already showed that leads[6] reaches
			// 30; the two other leads add to it, so it ranges from 1 to 3.
			if ( v2.countSum >= 30 )
				voltageCount++;
			if ( v3.countSum >= 30 )
				voltageCount++;

			//
			//
			// Which of those leads pass the amplitude ratio test?
			//
			//
			positiveRepetitionCount = 0;
			// positiveRepetitionCount is reused here to count leads passing the ratio test, while
			// voltageCount holds the leads reaching 30.
			if ( v1.countSum >= 30 )
			{
				if ( scaledSpan( kPositiveAmplitude, v1.amplitude, v1.amplitude - v1.peak ) > STRESS_AMPLITUDE )
					positiveRepetitionCount++;
			}

			if ( v2.countSum >= 30 )
			{
				if ( scaledSpan( kPositiveAmplitude, v2.amplitude, v2.amplitude - v2.peak ) > STRESS_AMPLITUDE )
					positiveRepetitionCount++;
			}

			if ( v3.countSum >= 30 )
			{
				if ( scaledSpan( kPositiveAmplitude, v3.amplitude, v3.amplitude - v3.peak ) > STRESS_AMPLITUDE )
					positiveRepetitionCount++;
			}

			// Two leads with sustained positive codes are needed to pick primary over secondary
			// and tertiary over quaternary.
			boolean candidateFinding = (positiveCount >= 2);

			// voltageCount is at least 1, so one ratio pass plus one more lead reaching 30 is
			// enough. For example, leads[6] passing the ratio with leads[7] at countSum 40 sets
			// primary or secondary.
			if ( positiveRepetitionCount >= 2 || (voltageCount >= 2 && positiveRepetitionCount >= 1) )
			{
				if ( candidateFinding )
					primaryFinding = true;
				else
					secondaryFinding = true;
			}
			else if ( voltageCount >= 2 )
			{
				// Reached only when no lead passes the ratio test but a lead besides leads[6]
				// reaches 30.
				if ( candidateFinding )
					tertiaryFinding = true;
				else
					quaternaryFinding = true;
			}
		}

		// Returns true only for the primary or secondary finding, also when it was set by an
		// earlier call.
		return primaryFinding || secondaryFinding;
	}

	private int scaledSpan(int value, int dataRate, int milliseconds)
	{
		double result = ((double) value * (double) dataRate) / (double) milliseconds;

		//
		//
		// Truncate the floating point result
		//
		//
		return (int) result;
	}

	/**
	 * Returns true at the second code of 100 or more among the first kMaxCodes codes; the two need
	 * not be adjacent.
	 */
	private boolean hasSustainedPositive(short[] codes) {
		int count = 0;
		for ( int scan = 0; scan < kMaxCodes; scan++ ) {
			if ( codes[scan] >= 100 ) {
				if ( ++count >= 2 ) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean primaryFinding;
	private boolean tertiaryFinding;
	private boolean secondaryFinding;
	private boolean quaternaryFinding;
	private static int kMaxCodes = 6;

	//
	//
	// Minimum amplitude ratio, in percent, to qualify
	//
	//
	private static int kPositiveAmplitude = 100;
	/**
	 * Compared with a strict >, so a ratio of exactly 25 does not count; amplitude 20 with peak
	 * -60 gives 100 * 20 / 80 = 25 and fails.
	 */
	private static int STRESS_AMPLITUDE = 25;

	private static int primaryMessageId = R.string.IDS_INTERPRETATION_63;
	private static int secondaryMessageId = R.string.IDS_INTERPRETATION_65;
	private static int tertiaryMessageId = R.string.IDS_INTERPRETATION_67;
	private static int quaternaryMessageId = R.string.IDS_INTERPRETATION_69;
}
