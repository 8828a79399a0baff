package qrs.interpretation;

import qrs.ecg.BeatRecord;
import qrs.ecg.WaveMeasure;
import app.valnonex.R;

public class ElevatedSegmentCriteria
{

	public ElevatedSegmentCriteria()
	{
		finding = false;
	}

	public long reportFindings(int index, long[] errors, EaCategory[] classes)
	{
		assert classes != null;
		assert errors != null;

		if ( finding )
		{
			errors[index] = messageId;
			classes[0] = EaCategory.EA_ABNORMAL;
			index++;
		}

		return index;
	}

	public boolean hasFindings()
	{
		return finding;
	}

	/**
	 * finding is only ever set, so once true it stays true across calls.
	 */
	public boolean evaluate(boolean taxonomyFinding, boolean secondaryFinding, boolean tertiaryFinding,
			boolean quaternaryFinding, BeatRecord record)
	{
		WaveMeasure v6 = record.leads[8];
		WaveMeasure v5 = record.leads[9];
		boolean systemFinding = (record.qrsAxis > 100);

		// With taxonomyFinding, secondaryFinding is enough. taxonomyFinding alone needs
		// qrsAxis over 100, quaternaryFinding or the three-point sign test. Without it,
		// secondaryFinding and tertiaryFinding are needed together.
		if ( secondaryFinding && taxonomyFinding )
		{
			finding = true;
		}
		else if ( taxonomyFinding )
		{
			if ( systemFinding )
			{
				finding = true;
			}

			if ( quaternaryFinding )
			{
				finding = true;
			}

			if ( record.leads[3].peak + record.leads[3].amplitude > 0 &&
					record.leads[10].peakIndex + record.leads[10].peak < 0 &&
					record.leads[6].startIndex < 0 )
			{
				finding = true;
			}
		}
		else if ( secondaryFinding && tertiaryFinding )
		{
			finding = true;
		}

		//
		//
		// Otherwise fall back to the peak pattern test on two leads
		//
		//
		if ( !finding )
		{
			// Checks leads[8] first, then leads[9].
			if ( matchesPattern( v6 ) )
				finding = true;
			else
			{
				if ( matchesPattern( v5 ) )
					finding = true;
			}
		}
		return finding;
	}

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

	private boolean matchesPattern(WaveMeasure wave)
	{
		//
		//
		// Large opposite peaks of about equal size (80% to 120%)
		//
		//
		boolean result = false;

		// A zero peakIndex is skipped, which also avoids dividing by zero.
		if ( wave.peakIndex != 0 )
		{
			// Percent of peak against the negated peakIndex; e.g. peak 1500 and peakIndex -1400
			// give 107, inside 80 to 120.
			int peakVolt = scaledSpan( 100, wave.peak, 0 - wave.peakIndex );

			result = (wave.peakIndex < -1300 && wave.peak > 1300 &&
					peakVolt > 80 && peakVolt < 120);
		}

		return result;
	}

	private boolean finding;

	private static int messageId = R.string.IDS_INTERPRETATION_73;
}
