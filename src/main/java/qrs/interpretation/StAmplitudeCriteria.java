/*
 * Grades positive ST shift on leads[9] to leads[11] of a BeatRecord into one of four findings and
 * reports the strongest as a message id. evaluate counts three things: leads with two sustained
 * positive codes, leads whose countSum reaches 30, and, among those, leads passing an amplitude
 * ratio test. It then picks a finding from those counts. Flags are never cleared, so later calls
 * can only add findings, and reportFindings writes at most one id.
 */
package qrs.interpretation;

import qrs.ecg.BeatRecord;
import qrs.ecg.WaveMeasure;
import app.valnonex.R;

public class StAmplitudeCriteria
{

	public StAmplitudeCriteria()
	{
		primaryFinding = false;
		tertiaryFinding = false;
		secondaryFinding = false;
		quaternaryFinding = false;
	}

	/**
	 * The else-if chain reports only the first set flag in the order primary, secondary, tertiary,
	 * quaternary, so at most one slot of errors is used.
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
		WaveMeasure v4r = record.leads[9];
		WaveMeasure v5 = record.leads[10];
		WaveMeasure v6 = record.leads[11];

		long positiveCount = 0;
		long positiveRepetitionCount = 0;
		long voltageCount = 0;

		//
		//
		// Do the leads contain a sustained positive shift?
		//
		//
		if ( hasSustainedPositive( v4r.codes ) )
			positiveCount++;
		if ( hasSustainedPositive( v5.codes ) )
			positiveCount++;
		if ( hasSustainedPositive( v6.codes ) )
			positiveCount++;

		//
		//
		// Which leads reach the minimum count?
		//
		//
		if ( v4r.countSum >= 30 )
			positiveRepetitionCount++;
		if ( v5.countSum >= 30 )
			positiveRepetitionCount++;
		if ( v6.countSum >= 30 )
			positiveRepetitionCount++;

		//
		//
		// Which of those leads pass the amplitude ratio test?
		//
		//
		voltageCount = 0;
		// The ratio is 100 * amplitude / (amplitude - peak), truncated; amplitude 50 with peak
		// -100 gives 33, which is above 25. When amplitude equals peak, the double division yields
		// infinity or NaN. The cast turns that into Integer.MAX_VALUE, Integer.MIN_VALUE or 0,
		// depending on the sign of amplitude.
		if ( v4r.countSum >= 30 )
		{
			if ( scaledSpan( kPositiveAmplitude, v4r.amplitude, v4r.amplitude - v4r.peak ) > STRESS_AMPLITUDE )
				voltageCount++;
		}

		if ( v5.countSum >= 30 )
		{
			if ( scaledSpan( kPositiveAmplitude, v5.amplitude, v5.amplitude - v5.peak ) > STRESS_AMPLITUDE )
				voltageCount++;
		}

		if ( v6.countSum >= 30 )
		{
			if ( scaledSpan( kPositiveAmplitude, v6.amplitude, v6.amplitude - v6.peak ) > STRESS_AMPLITUDE )
				voltageCount++;
		}

		// One lead with a sustained positive shift is enough to pick primary over secondary and
		// tertiary over quaternary.
		boolean candidateFinding = (positiveCount >= 1);

		// Two leads at countSum 40 with one passing the ratio test take this branch. Two leads at
		// 40 with none passing fall to the tertiary/quaternary branch.
		if ( voltageCount >= 2 || (positiveRepetitionCount >= 2 && voltageCount >= 1) )
		{
			if ( candidateFinding )
				primaryFinding = true;
			else
				secondaryFinding = true;
		}
		else if ( positiveRepetitionCount >= 2 )
		{
			if ( candidateFinding )
				tertiaryFinding = true;
			else
				quaternaryFinding = true;
		}

		// Returns true only for the two stronger findings, including ones set by earlier calls.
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
	 * Scans only the first kMaxCodes codes and returns true at the second code of 100 or more. The
	 * two codes need not be adjacent: 120, 0, 0, 100 qualifies.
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
	/**
	 * Scales the amplitude ratio to a percentage before it is compared with STRESS_AMPLITUDE.
	 */
	private static int kPositiveAmplitude = 100;

	//
	//
	// Minimum amplitude ratio, in percent, to qualify
	//
	//
	private static int STRESS_AMPLITUDE = 25;

	private static int primaryMessageId = R.string.IDS_INTERPRETATION_79;
	private static int secondaryMessageId = R.string.IDS_INTERPRETATION_81;
	private static int tertiaryMessageId = R.string.IDS_INTERPRETATION_83;
	private static int quaternaryMessageId = R.string.IDS_INTERPRETATION_85;
}
