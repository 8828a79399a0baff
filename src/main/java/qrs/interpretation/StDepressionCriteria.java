/*
 * Grades ST depression, mainly from leads[7] to leads[9] of a BeatRecord, into four findings and
 * reports the strongest as a message id. evaluate runs only for qrsDuration under 140 and stops
 * when the leads[6] to leads[8] group dominates. Otherwise it combines lead counts, an amplitude
 * ratio test, sustained positive and negative codes, a near-baseline test on leads[6] and a
 * falling peak pattern. Flags persist across calls until reset, which the constructor also calls.
 */
package qrs.interpretation;

import qrs.ecg.BeatRecord;
import qrs.ecg.WaveMeasure;
import app.valnonex.R;

public class StDepressionCriteria
{

	public StDepressionCriteria()
	{
		reset();
	}

	/**
	 * Reports only the first set flag in the order primary, secondary, tertiary, quaternary, so it
	 * writes at most one id.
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

	public void reset()
	{
		primaryFinding = false;
		tertiaryFinding = false;
		secondaryFinding = false;
		quaternaryFinding = false;
	}

	public boolean evaluate(BeatRecord record)
	{
		assert record != null;

		WaveMeasure v1 = record.leads[6];
		WaveMeasure v2 = record.leads[7];
		WaveMeasure v3 = record.leads[8];
		WaveMeasure v4 = record.leads[9];
		WaveMeasure v5 = record.leads[10];
		WaveMeasure v6 = record.leads[11];

		// With qrsDuration of 140 or more nothing is evaluated, and only flags from earlier calls
		// decide the result.
		if ( record.qrsDuration < 140 )
		{
			long minimumFindings = 0;
			long leadCount = 0;

			// leadCount uses a strict > 30 while the other counts use >= 30. A lead with countSum
			// exactly 30 therefore counts in positiveRepetitionCount and minimumLeadCount but not
			// in leadCount.
			if ( v2.countSum > 30 )
				leadCount++;
			if ( v3.countSum > 30 )
				leadCount++;
			if ( v4.countSum > 30 )
				leadCount++;

			//
			//
			// Count the first three leads reaching the minimum count
			//
			//
			long positiveRepetitionCount = 0;
			if ( v1.countSum >= 30 )
				positiveRepetitionCount++;
			if ( v2.countSum >= 30 )
				positiveRepetitionCount++;
			if ( v3.countSum >= 30 )
				positiveRepetitionCount++;

			// Leaves when leads[6] reaches 30 and at least one of leads[7] and leads[8] does too.
			// This return reports false without looking at flags set by earlier calls.
			if ( v1.countSum >= 30 && positiveRepetitionCount >= 2 )
				return false;

			//
			//
			// Count the last three leads reaching the minimum count
			//
			//
			long minimumLeadCount = 0;
			if ( v4.countSum >= 30 )
				minimumLeadCount++;
			if ( v5.countSum >= 30 )
				minimumLeadCount++;
			if ( v6.countSum >= 30 )
				minimumLeadCount++;

			//
			//
			// Continue only when leads v2 to v4 have the most counts
			//
			//
			if ( leadCount > 0 && leadCount >= positiveRepetitionCount && leadCount >= minimumLeadCount )
			{
				// Reached only when at least one of leads[7] to leads[9] exceeds 30 and that count
				// is not below either other group's count. For example, leadCount 1 against
				// minimumLeadCount 2 never gets here.
				long negativeAmplitudeCount = 0;
				if ( v2.countSum >= 30 )
				{
					// 100 * amplitude / (amplitude - peak), truncated, must exceed 25; amplitude
					// 50 with peak -100 gives 33.
					if ( scaledSpan(
							100,
							v2.amplitude,
							v2.amplitude - v2.peak ) > STRESS_AMPLITUDE )
						negativeAmplitudeCount++;
				}

				if ( v3.countSum >= 30 )
				{
					if ( scaledSpan(
							100,
							v3.amplitude,
							v3.amplitude - v3.peak ) > STRESS_AMPLITUDE )
						negativeAmplitudeCount++;
				}

				if ( v4.countSum >= 30 )
				{
					if ( scaledSpan(
							100,
							v4.amplitude,
							v4.amplitude - v4.peak ) > STRESS_AMPLITUDE )
						negativeAmplitudeCount++;
				}

				long positiveDurationCount = 0;
				if ( hasSustainedPositive( v2.codes ) )
					positiveDurationCount++;
				if ( hasSustainedPositive( v3.codes ) )
					positiveDurationCount++;
				if ( hasSustainedPositive( v4.codes ) )
					positiveDurationCount++;

				long negativeDurationCount = 0;
				// Negative durations come from leads[1], leads[2] and leads[5], outside the
				// leads[6] to leads[11] group.
				if ( hasSustainedNegative( record.leads[1].codes ) )
					negativeDurationCount++;
				if ( hasSustainedNegative( record.leads[2].codes ) )
					negativeDurationCount++;
				if ( hasSustainedNegative( record.leads[5].codes ) )
					negativeDurationCount++;

				// True when leads[6] has zero amplitude, a peak strictly between 0 and 400, and a
				// negative peakIndex.
				boolean nearBaseline = (record.leads[6].amplitude == 0 &&
						record.leads[6].peak > 0 && record.leads[6].peak < kPositiveBaseline &&
						record.leads[6].peakIndex < 0);

				// Needs strictly falling peaks from leads[7] through leads[10]; any tie makes it
				// false.
				boolean depressionMinimal = (v2.peak > v3.peak && v3.peak > v4.peak && v4.peak > v5.peak);

				// The sum test already covers the other two, so minimumFindings becomes 2 exactly
				// when the two duration counts together reach 2, for example one positive and one
				// negative.
				if ( positiveDurationCount >= TRUE_DURATION ||
						(negativeDurationCount >= TRUE_DURATION ||
								(negativeDurationCount + positiveDurationCount >= TRUE_DURATION)) )
				{
					minimumFindings = TRUE_DURATION;
				}

				// && binds tighter than ||, so this reads: nearBaseline together with any of
				// negativeAmplitudeCount >= 2, leadCount >= 2 or depressionMinimal; or leadCount
				// >= 3; or negativeAmplitudeCount >= 2. Two ratio passes or three leads over 30
				// therefore suffice without nearBaseline.
				if ( nearBaseline && (negativeAmplitudeCount >= TRUE_DURATION ||
						(leadCount >= TRUE_DURATION || depressionMinimal)) ||
						(leadCount >= GT_TRUE_DURATION ||
								negativeAmplitudeCount >= TRUE_DURATION) )
				{
					if ( minimumFindings >= TRUE_DURATION )
					{
						primaryFinding = true;
					}
					else
					{
						secondaryFinding = true;
					}
				}
				else if ( leadCount >= TRUE_DURATION || depressionMinimal )
				{
					// Reached when the stronger test fails but two leads exceed 30 or the peaks
					// fall, for example leadCount 2 without nearBaseline. minimumFindings again
					// picks tertiary over quaternary.
					if ( minimumFindings >= TRUE_DURATION )
					{
						tertiaryFinding = true;
					}
					else
					{
						quaternaryFinding = true;
					}
				}
			}
		}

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
	 * Returns true at the second code of -100 or below among the first kMaxCodes codes.
	 */
	private boolean hasSustainedNegative(short[] codes) {
		int count = 0;
		for ( int scan = 0; scan < kMaxCodes; scan++ ) {
			if ( codes[scan] <= -100 ) {
				if ( ++count >= 2 ) {
					return true;
				}
			}
		}
		return false;
	}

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
	/**
	 * TRUE_DURATION and GT_TRUE_DURATION serve as count thresholds for durations, lead counts and
	 * amplitude passes alike.
	 */
	private static int TRUE_DURATION = 2;
	private static int GT_TRUE_DURATION = 3;
	/**
	 * Upper bound for the leads[6] peak in the nearBaseline test; a peak of exactly 400 fails.
	 */
	private static int kPositiveBaseline = 400;
	//
	//
	// Minimum amplitude ratio, in percent, to qualify
	//
	//
	private static int STRESS_AMPLITUDE = 25;

	private static int primaryMessageId = R.string.IDS_INTERPRETATION_55;
	private static int secondaryMessageId = R.string.IDS_INTERPRETATION_57;
	private static int tertiaryMessageId = R.string.IDS_INTERPRETATION_59;
	private static int quaternaryMessageId = R.string.IDS_INTERPRETATION_61;
}
