package app.wave;

import app.core.PeakFinder;
import app.core.Rect2;

import qrs.ecg.Lead;
import qrs.ecg.LeadSet;
import qrs.ecg.WaveMeasure;

import utility.Logger.CardiologyLogger;

/**
 * Locates waveform segment boundaries (paths) within a block of signal samples
 */
public class PathOptimizer
{
	private int lowRange;	///< Low constraint limit in samples
	private int minDelta;	///< Minimum in-phase sample delta
	private int minSpan;	///< Min path span limit in samples
	private int minJump;	///< Minimum in-phase mean value
	private int minScore;	///< Minimum peak amplitude inside a path
	private int maxLagOffset;		///< Max value for start crossing offset
	private int minRadius;			///< Radius for start crossing search
	private int maxShift;			///< Max value for end crossing offset
	private int maxRadius;			///< Radius for end crossing search
	private int energyWeight;		///< Per cent of peak magnitude used as base amplitude (ex. 10 %)
	private int maxGap;				///< Maximum sample span between amplitude segments
	private int maxEnergy;			///< Maximum base amplitude (ex. 250 uV/bit)
	private int minEnergy;			///< Minimum base amplitude (ex. 115 uV/bit)
	private int tolerance;			///< Sample span tolerance between two segments
	private int maxOffset;			///< Max value for band crossing offset
	private int edgeRadius;			///< Radius for band crossing search
	private int lagWindow;			///< Distance window for peak weighting
	private int sampleRate;
	private int maxSpan;

	/**
	 * A center of 0 marks a track as holding no path: growPath and growTrough require it on entry,
	 * and the link and limit methods test it.
	 */
	private BoundaryState leftTrack;	///< Leading negative waveform segment
	private BoundaryState rightTrack;	///< Positive waveform segment
	private BoundaryState centerTrack;	///< Negative waveform segment
	private BoundaryState outerTrack;	///< Following positive waveform segment
	private BoundaryState extraTrack;	///< Trailing negative waveform segment
	private CardiologyLogger logger;

	/**
	 * Private helper function for internal product calculation
	 */
	private int scaleProduct(int multiplicand, int multiplier, int divisor)
	{
		// The product is formed in double, so factors such as 250*10000000 do not overflow int.
		// The result truncates toward zero: (7,10,3) gives 23 and (-7,10,3) gives -23. A zero
		// divisor gives an infinite or NaN quotient, which the cast turns into Integer.MAX_VALUE,
		// Integer.MIN_VALUE or 0.
		return (int)(multiplicand*(double)multiplier/divisor);
	}

	/**
	 * Private helper function to extend start position of a valid path
	 */
	private int extendPath(BoundaryState path, short[] data, int goal, boolean active)
	{
		// Returns +1 or -1, by the sign of the path state, when the path fits and its start is
		// moved; 0 leaves the path unchanged. Index 0 of maxValue and minValue is read as a sample
		// position.
		long[] maxValue = new long[2];
		long[] minValue = new long[2];

		// The window starts two samples before the path start, so that index must not fall below
		// zero.
		if (path.getStart() >= 2)
		{
			// The window spans the path plus two samples on each side, e.g. start 100 and end 130
			// give 34 samples from sample 98.
			int sampleCount = path.getEnd()-path.getStart()+4;
			if (sampleCount > 5)
			{
				try {
					PeakFinder peakFn = new PeakFinder(sampleRate,maxSpan,
										data, path.getStart()-2, sampleCount);
					int maxAmp = peakFn.findMaxInRange(maxValue,0,sampleCount);
					int minAmp = peakFn.findMinInRange(minValue,0,sampleCount);
					int lagIdx;	// Position of MIN/MAX edge (crossing point)
					if (path.getAmplitude() < 0)
						lagIdx = peakFn.findPrevCrossingDown((int)minValue[0],minRadius,
														-maxLagOffset);
					else
						lagIdx = peakFn.findPrevCrossingUp((int)maxValue[0],minRadius,
															maxLagOffset);
					int altIdx;	// Adjusted position of path start
					// lagIdx is relative to the window start; e.g. lagIdx 7 with start 100 gives
					// 105. A crossing in the first two window samples keeps the original start.
					if (lagIdx >= 2)
						altIdx = lagIdx+path.getStart()-2;
					else
						altIdx = path.getStart();
					// Check for all path fit criteria
					if ((minAmp <= -minScore) && (maxAmp >= minScore) &&
						((path.getAmplitude() > 0 && maxValue[0] < minValue[0]) ||
						 (path.getAmplitude() < 0 && minValue[0] < maxValue[0])) &&
						(Math.abs(path.getAmplitude()) >= minDelta) &&
						(minSpan+altIdx <= path.getEnd()))
					{
						// The fit check requires a positive state to have its maximum before its
						// minimum, and a negative one the reverse, and keeps the divisor at least
						// minSpan. Slope is in thousandths per sample: state 200 over 40 samples
						// gives 5000.
						int meanValue = scaleProduct(1000,path.getAmplitude(),path.getEnd()-altIdx);
						if ((Math.abs(meanValue) >= minJump) ||
							(Math.abs(path.getAmplitude()) >= minDelta*3) ||
							(altIdx >= goal))
						{
							// Small amplitudes only qualify close to the goal when not active
							if (Math.abs(path.getAmplitude()) < 100)
							{
								// With a state magnitude below 100, the start moves only when it
								// lies no more than 6 samples before goal and active is false.
								if (altIdx+6 < goal)
									return 0;
								if (active)
									return 0;
							}
							path.setStart(altIdx);
							return (path.getAmplitude() > 0)? +1 : -1;
						}
					}
				} catch(Exception e) {
					// With assertions disabled, any exception returns 0 and the path stays as it
					// was.
					assert(false);
				}
			}
		}
		return 0;
	}
	
	/**
	 * Private helper function to find the maximum index
	 *	in a range of a bipolar array
	 */
	private int findPeakIndex(short[] array, int first, int last)
	{
		assert(array != null);
		// Searches first up to last-1; ties keep the earliest index, and an empty range returns
		// first.
		int maxIdx = first;
		for (int i = first+1; i < last; i++)
		{
			if (array[i] > array[maxIdx])
				maxIdx = i;
		}
		return maxIdx;
	}

	/**
	 * Private helper function to adjust the end of current valid path
	 *	(optimize path); if range check fails, leave path unchanged
	 */
	private boolean shrinkPath(BoundaryState path, short[] data)
	{
		long[] maxValue = new long[2];
		long[] minValue = new long[2];
		int endPt = path.getEnd();
		int startPt = path.getStart();

		try {
			int sampleCount = endPt-startPt+4;
			if (sampleCount > 5)
			{
				// Unlike extendPath, the window starts at the path start, so altIdx is an offset
				// from it, the new end is start+altIdx, and at least minSpan is required.
				PeakFinder peakFn = new PeakFinder(sampleRate,maxSpan,data,path.getStart(),
										sampleCount);
				int maxAmp = peakFn.findMaxInRange(maxValue,0,sampleCount);
				int minAmp = peakFn.findMinInRange(minValue,0,sampleCount);
				int altIdx;	// Offset of crossing point used as path end
				if (path.getAmplitude() < 0)
					altIdx = peakFn.findNearestCrossingUp((int)maxValue[0],maxRadius,maxShift);
				else
					altIdx = peakFn.findNearestCrossingDown((int)minValue[0],maxRadius,
															-maxShift);
				// Check for fit criteria
				if ((minAmp <= -minScore) && (maxAmp >= minScore) &&
					((path.getAmplitude() > 0 && maxValue[0] < minValue[0]) ||
					 (path.getAmplitude() < 0 && minValue[0] < maxValue[0])) &&
					(Math.abs(path.getAmplitude()) >= minDelta) &&
					(altIdx >= minSpan))
				{
					// Slope is taken over the length before shrinking.
					int meanValue = scaleProduct(1000,path.getAmplitude(),
										path.getEnd()-path.getStart());
					if (Math.abs(meanValue) >= minJump)
					{
						path.setEnd(path.getStart()+altIdx);
						return(true);
					}
				}
			}
		} catch(Exception e) {
			// With assertions disabled, any exception returns false with the path unchanged.
			assert(false);
		}
		return(false);
	}

	/**
	 * Private helper function to grow a positive peak path
	 *	first peak must exceed one third of the base amplitude,
	 *	the path must be closed by a deep enough trough
	 */
	private boolean growPath(short[] data, int goal, int startLoc,
		PeakFinder peakFn, BoundaryState path)
	{
		assert (path != null);
		assert (path.getCenter() == 0);
		assert (data != null);
		assert (peakFn != null);

		Rect2 peakRt = peakFn.getPeak(startLoc);
		
		// The base amplitude is energyWeight per cent of the peak magnitude, clamped to
		// minEnergy..maxEnergy; e.g. magnitude 3000 at 10 gives 300 before clamping.
		int sumBase = scaleProduct(peakFn.getPeakMagnitude(),
											energyWeight,100);
		if (sumBase < minEnergy)
			sumBase = minEnergy;
		if (sumBase > maxEnergy)
			sumBase = maxEnergy;
		assert (sumBase > 0);
		// First peak must exceed 1/3 of the base amplitude
		if (peakRt.bottom > (sumBase/3))
		{
			int testPt = peakFn.getPeakCount()-1;
			assert (peakFn.getPeakCount() >= 0);
			// Keep track of end of last consecutive peak
			int posLeft = peakRt.top;
			// Check next peaks to right of first peak
			int posRight = startLoc;
			// Only the first peak needs a third of the base; each following peak must reach the
			// full base and begin no more than maxGap after the previous one's top.
			for ( ; posRight < testPt; posRight++)
			{
				Rect2 testRt = peakFn.getPeak(posRight+1);	// One more peak to right
				assert (posLeft <= testRt.left);
				if ((testRt.bottom < sumBase) || ((testRt.left-posLeft) > maxGap))
				{
					break;	// Not a consecutive peak
				}
				posLeft = testRt.top;
			}
			Rect2 dropRt = peakFn.getPeak(posRight);	// Last consecutive peak
			// Fails unless at least one peak follows the run, since the closing trough must come
			// after it.
			if (posRight < testPt)
			{
				// Check for peaks to left of last peak
				int holdRt = dropRt.left;
				int farLeft;
				// Walks left from the last peak of the run with the same amplitude and gap rules,
				// so the path can start before startLoc.
				for (farLeft = posRight; farLeft > 0; farLeft--)
				{
					Rect2 testRt = peakFn.getPeak(farLeft-1);	// One more peak to left
					assert (holdRt >= testRt.top);
					if ((testRt.bottom < sumBase) || ((holdRt-testRt.top) > maxGap))
					{
						break;
					}
					holdRt = testRt.left;
				}
				Rect2 leftRt = peakFn.getPeak(farLeft);

				// Following troughs must be deep enough
				sumBase = -sumBase;
				assert (sumBase < 0);
				assert (peakFn.getPeakCount() >= 0);
				testPt = peakFn.getPeakCount()-1;
				int getLeft = dropRt.top;
				// Troughs may sit up to tolerance from the run's top, and getLeft stays there in
				// this loop. E.g. base -300, tolerance 20 and gap 10 require -450.
				for ( ; posRight < testPt; posRight++)
				{
					Rect2 testRt = peakFn.getPeak(posRight+1);
					assert (getLeft <= testRt.left);
					// Required depth grows with the distance from the last peak
					int tolerTrough = scaleProduct(sumBase,tolerance+testRt.left-getLeft,
											tolerance);
					if ((testRt.bottom > tolerTrough) ||
						((testRt.left-getLeft) > tolerance))
					{
						break;
					}
				}
				getLeft = peakFn.getPeak(posRight).top;
				// Further troughs below the base within maxGap of each other extend the path.
				for ( ; posRight < testPt; posRight++)
				{
					Rect2 testRt = peakFn.getPeak(posRight+1);
					assert (getLeft <= testRt.left);
					if ((testRt.bottom > sumBase) || ((testRt.left-getLeft) > maxGap))
					{
						break;
					}
					getLeft = testRt.top;
				}
				dropRt = peakFn.getPeak(posRight);	// Last consecutive trough
				// The last entry must lie below the base, so a run without a qualifying trough
				// fails. goal is compared with the end held before this call.
				if ((dropRt.bottom < sumBase) && (path.getEnd() < goal))
				{
					assert (leftRt.left >= 0);
					path.setStart(leftRt.left);
					path.setEnd(dropRt.top);
					assert (path.getEnd() > path.getStart());
					path.setCenter(findPeakIndex(data,path.getStart(),path.getEnd()));
					return(true);
				}
			}
		}
		return(false);
	}
	
	/**
	 * Private helper function to link a positive peak path
	 *	to an adjacent path, using specified direction flag
	 */
	private boolean linkPaths(short[] data, int goal,
		BoundaryState dest, PeakFinder peakFn, BoundaryState linkTo,
		boolean useRight)
	{
		long[] minValue = new long[2];
		long[] maxValue = new long[2];
		assert (peakFn != null);
		assert (dest != null);
		assert (dest.getCenter() > 0);

		int startPos;	// Index of peak in peak map to begin search
		// With useRight the grown positive path must end where dest starts; otherwise it starts
		// where dest ends.
		if (useRight)
		{
			int nSamples = peakFn.getPeakCount();
			assert (nSamples > 0);

			// Find first negative peak after start of destination path
			int edgePos = 0;
			for (startPos = 0; startPos < nSamples; ++startPos)
			{
				Rect2 refPk = peakFn.getPeak(startPos);
				if ((refPk.top > dest.getStart()) && (refPk.bottom < 0))
				{
					edgePos = refPk.left;
					break;
				}
			}
			// Step back to the preceding positive peak
			Rect2 segment = null;
			for ( ; startPos > 0; --startPos)
			{
				segment = peakFn.getPeak(startPos-1);
				if (segment.bottom > 0)
				{
					// startPos becomes the index of that positive peak, where growPath begins.
					--startPos;
					break;
				}
			}
			// Accept only when the positive peak's top lies from 0 to 5 positions past the left of
			// the first negative peak beyond dest's start; no step back leaves segment null.
			if ((segment == null) || (edgePos > segment.top) ||
									((segment.top-edgePos) > 5))
				return(false);
		}
		else	// Search left link
		{
			int nSamples = peakFn.getPeakCount();
			assert (nSamples > 0);

			for (startPos = 0; startPos < nSamples; ++startPos)
			{
				Rect2 refPk = peakFn.getPeak(startPos);
				if ((refPk.top > dest.getStart()) && (refPk.bottom > 0))
				{
					break;
				}
			}
		}
		if (growPath(data,goal,startPos,peakFn,linkTo))
		{
			if (useRight)
			{
				// Adjust border between both paths, based on minimum crossing
				peakFn.findMinInRange(minValue,dest.getStart(),linkTo.getEnd());
				// The minimum between dest's start and the new path's end becomes the shared
				// border only if it lies after the new path's start; otherwise zeroing the center
				// drops the new path and the result is false.
				if (linkTo.getStart() < (int)minValue[0])
				{
					assert (minValue[0] >= 0);
					dest.setStart((int)minValue[0]);
					linkTo.setEnd((int)minValue[0]);
					assert (linkTo.getCenter() != 0);
				}
				else	// Reset new peak region
					linkTo.setCenter(0);
			}
			else		// Adjust border between both paths, based on maximum crossing
			{
				peakFn.findMaxInRange(maxValue,linkTo.getStart(),dest.getEnd());
				// The maximum becomes the shared border only if it lies after dest's start;
				// otherwise the new path is dropped.
				if (dest.getStart() < maxValue[0])
				{
					assert (maxValue[0] >= 0);
					linkTo.setStart((int)maxValue[0]);
					dest.setEnd((int)maxValue[0]);
					assert (linkTo.getCenter() != 0);
				}
				else	// Reset new peak region
					linkTo.setCenter(0);
			}
		}
		else
		{
			assert (linkTo.getCenter() == 0);
		}
		return(linkTo.getCenter() != 0);
	}

	/**
	 * Private helper function to find the minimum index
	 *	in a range of a bipolar array
	 */
	private int findTroughIndex(short[] array, int first, int last)
	{
		assert(array != null);
		// Searches first up to last-1; ties keep the earliest index, and an empty range returns
		// first.
		int minIdx = first;
		for (int i = first+1; i < last; i++)
		{
			if (array[i] < array[minIdx])
				minIdx = i;
		}
		return minIdx;
	}

	/**
	 * Private helper function to define a path as always centered at the
	 *  highest point on the path
	 */
	private void setPeakIndex(BoundaryState path, short[] data)
	{
		assert (path != null);
		assert (data != null);
		// A start of 0 marks an empty path, which must also have end and center 0, so a path
		// starting at sample 0 is treated as empty.
		if (path.getStart() != 0)
		{
			assert (path.getEnd() != 0);
			int first = path.getStart();
			int maxIdx = path.getStart();
			for (int i = first; i < path.getEnd(); i++)
			{
				if (data[i] > data[maxIdx])
					maxIdx = i;
			}
			path.setCenter(maxIdx);
			// State takes the extreme's sample value; ties keep the earliest index.
			path.setAmplitude(data[maxIdx]);
		}
		else
		{
			assert (path.getEnd() == 0);
			assert (path.getCenter() == 0);
		}
	}

	/**
	 * Private helper function to grow a negative valley path
	 *	first trough must exceed one third of the base amplitude,
	 *	the path must be closed by a high enough peak
	 */
	private boolean growTrough(short[] data, int goal,int startLoc,
			PeakFinder peakFn, BoundaryState path)
	{
		assert (path != null);
		assert (path.getCenter() == 0);
		assert (data != null);
		assert (peakFn != null);

		Rect2 peakRt = peakFn.getPeak(startLoc);
		
		// Same base as growPath, negated so troughs are compared against it; the closing peaks
		// then use the positive base.
		int sumBase = scaleProduct(peakFn.getPeakMagnitude(),
					energyWeight,100);
		if (sumBase < minEnergy)
			sumBase = minEnergy;
		if (sumBase > maxEnergy)
			sumBase = maxEnergy;
		sumBase = -sumBase;
		assert (sumBase < 0);
		// First trough must exceed 1/3 of the base amplitude
		if (peakRt.bottom < (sumBase/3))
		{
			assert (peakFn.getPeakCount() > 0);
			int testPt = peakFn.getPeakCount()-1;
			// Keep track of end of last consecutive trough
			int posLeft = peakRt.top;
			// Check next troughs to right of first valley
			int posRight = startLoc;
			for ( ; posRight < testPt; posRight++)
			{
				Rect2 testRt = peakFn.getPeak(posRight+1);	// One more peak to right
				assert (posLeft <= testRt.left);
				if ((testRt.bottom > sumBase) || ((testRt.left-posLeft) > maxGap))
				{
					break;	// Not a consecutive trough
				}
				posLeft = testRt.top;
			}
			Rect2 dropRt = peakFn.getPeak(posRight);	// Last consecutive trough
			// Fails unless at least one peak follows the trough run.
			if (posRight < testPt)
			{
				// Check for troughs to left of last valley
				int holdRt = dropRt.left;
				int farLeft;
				for (farLeft = posRight; farLeft > 0; farLeft--)
				{
					Rect2 testRt = peakFn.getPeak(farLeft-1);	// One more peak to left
					assert (holdRt >= testRt.top);
					if ((testRt.bottom > sumBase) || ((holdRt-testRt.top) > maxGap))
					{
						break;
					}
					holdRt = testRt.left;
				}
				Rect2 leftRt = peakFn.getPeak(farLeft);

				// Following peaks must be high enough
				sumBase = -sumBase;
				assert (sumBase > 0);
				assert (peakFn.getPeakCount() > 0);
				testPt = peakFn.getPeakCount()-1;
				int getLeft = dropRt.top;
				// A peak here must reach sumBase times (tolerance+gap)/tolerance, e.g. 300 with
				// gap equal to tolerance needs 600.
				for ( ; posRight < testPt; posRight++)
				{
					Rect2 testRt = peakFn.getPeak(posRight+1);
					assert (getLeft <= testRt.left);
					// Required height grows with the distance from the last trough
					int tolerPeak = scaleProduct(sumBase,tolerance+testRt.left-getLeft,
											tolerance);
					if ((testRt.bottom < tolerPeak) ||
						((testRt.left-getLeft) > tolerance))
					{
						break;
					}
				}
				getLeft = peakFn.getPeak(posRight).top;
				for ( ; posRight < testPt; posRight++)
				{
					Rect2 testRt = peakFn.getPeak(posRight+1);
					assert (getLeft <= testRt.left);
					if ((testRt.bottom < sumBase) || ((testRt.left-getLeft) > maxGap))
					{
						break;
					}
					getLeft = testRt.top;
				}
				dropRt = peakFn.getPeak(posRight);	// Last consecutive peak
				// The path closes only if the last entry is above the base; goal is compared with
				// the end held before this call.
				if ((dropRt.bottom > sumBase) && (path.getEnd() < goal))
				{
					assert (leftRt.left >= 0);
					path.setStart(leftRt.left);
					path.setEnd(dropRt.top);
					assert (path.getEnd() > path.getStart());
					path.setCenter(findTroughIndex(data,path.getStart(),path.getEnd()));
					return(true);
				}
			}
		}
		return(false);
	}

	/**
	 * Private helper function to link a negative valley path
	 *	to an adjacent path, using specified direction flag
	 */
	private boolean linkTroughs(short[] data, int goal,
		BoundaryState dest, PeakFinder peakFn,
		BoundaryState linkTo, boolean useRight)
	{
		long[] minValue = new long[2];
		long[] maxValue = new long[2];
		assert (peakFn != null);
		assert (dest != null);
		assert (dest.getCenter() > 0);

		int startPos;	// Index of peak in peak map to begin search
		if (useRight)
		{
			assert (peakFn.getPeakCount() > 0);
			int nSamples = peakFn.getPeakCount();

			// Find first positive peak after start of destination path
			int edgePos = 0;
			for (startPos = 0; startPos < nSamples; ++startPos)
			{
				Rect2 refPk = peakFn.getPeak(startPos);
				if ((refPk.top > dest.getStart()) && (refPk.bottom > 0))
				{
					edgePos = refPk.left;
					break;
				}
			}
			// Step back to the preceding negative peak
			Rect2 segment = null;
			for ( ; startPos > 0; --startPos)
			{
				segment = peakFn.getPeak(startPos-1);
				if (segment.bottom < 0)
				{
					--startPos;
					break;
				}
			}
			if ((segment == null) || (edgePos > segment.top) ||
				((segment.top-edgePos) > 5))
				return(false);
		}
		else	// Search left link
		{
			assert (peakFn.getPeakCount() > 0);
			int nSamples = peakFn.getPeakCount();

			for (startPos = 0; startPos < nSamples; ++startPos)
			{
				Rect2 refPk = peakFn.getPeak(startPos);
				if ((refPk.top > dest.getStart()) && (refPk.bottom < 0))
				{
					break;
				}
			}
		}
		if (growTrough(data,goal,startPos,peakFn,linkTo))
		{
			if (useRight)
			{
				// Adjust border between both paths, based on maximum crossing
				peakFn.findMaxInRange(maxValue,dest.getStart(),linkTo.getEnd());
				if (linkTo.getStart() < (int)maxValue[0])
				{
					assert (maxValue[0] >= 0);
					// The end is moved before the check and stays moved if the trough is rejected;
					// dest's start changes only on acceptance.
					linkTo.setEnd((int)maxValue[0]);
					// Twice the center value minus both end values, per sample: center -200, ends
					// 0 and 10 over 20 samples give -20, which passes; values above -15 fail.
					int width = (2*data[linkTo.getCenter()]) - data[linkTo.getEnd()]
								- data[linkTo.getStart()];
					width = width/(linkTo.getEnd()-linkTo.getStart());
					// Here a trough of 30 samples or more is also rejected; the other branch
					// checks the slope only.
					if ((width > -15) || (linkTo.getEnd()-linkTo.getStart() >= 30))
					{
						// Trough is not steep or narrow enough
						linkTo.setCenter(0);
					}
					else
					{
						dest.setStart((int)maxValue[0]);
						assert (linkTo.getCenter() != 0);
					}
				}
				else	// Reset new peak region
					linkTo.setCenter(0);
			}
			else		// Adjust border between both paths, based on minimum crossing
			{
				peakFn.findMinInRange(minValue,linkTo.getStart(),dest.getEnd());
				if (dest.getStart() < minValue[0])
				{
					assert (minValue[0] >= 0);
					// The start is moved before the check and stays moved on rejection; dest's end
					// changes only on acceptance.
					linkTo.setStart((int)minValue[0]);
					int width = (2*data[linkTo.getCenter()]) - data[linkTo.getEnd()]
								- data[linkTo.getStart()];
					width = width/(linkTo.getEnd()-linkTo.getStart());
					if (width > -15)
					{
						// Trough is not steep enough
						linkTo.setCenter(0);
					}
					else
					{
						dest.setEnd((int)minValue[0]);
						assert (linkTo.getCenter() != 0);
					}
				}
				else	// Reset new peak region
					linkTo.setCenter(0);
			}
		}
		else
		{
			assert (linkTo.getCenter() == 0);
		}
		return(linkTo.getCenter() != 0);
	}

	/**
	 * Private helper function to define a path as always centered at the
	 *  lowest point on the path
	 */
	private void setMinIndex(BoundaryState path, short[] data)
	{
		assert (path != null);
		assert (data != null);
		// A start of 0 marks an empty path; state takes the minimum's sample value.
		if (path.getStart() != 0)
		{
			assert (path.getEnd() != 0);
			int first = path.getStart();
			int minIdx = path.getStart();
			for (int i = first; i < path.getEnd(); i++)
			{
				if (data[i] < data[minIdx])
					minIdx = i;
			}
			path.setCenter(minIdx);
			path.setAmplitude(data[minIdx]);
		}
		else
		{
			assert (path.getEnd() == 0);
			assert (path.getCenter() == 0);
		}
		return;
	}

	/**
	 * Limit sample index to lower bound of valid paths
	 */
	public int limitLowerBound(int startPt)
	{
		// Only the left track or, failing that, the right track can lower the bound; the smaller
		// of its start and startPt is returned.
		int checkPt = 0;
		if ((leftTrack != null) && (leftTrack.getCenter() > 0))
		{
			checkPt = leftTrack.getStart();
		}
		else if ((rightTrack != null) && (rightTrack.getCenter() > 0))
		{
			checkPt = rightTrack.getStart();
		}
		else
		{
			return(startPt);
		}
		if (checkPt < startPt)
			return(checkPt);
		else
			return(startPt);
	}
	
	/**
	 * Clear internal path data
	 */
	public void clearTracks()
	{
		if (leftTrack != null)
			leftTrack.clear();
		if (rightTrack != null)
			rightTrack.clear();
		if (centerTrack != null)
			centerTrack.clear();
		if (outerTrack != null)
			outerTrack.clear();
		if (extraTrack != null)
			extraTrack.clear();
	}

	/**
	 * Protected helper function used to save path analysis results
	 *	into a waveform measurement
	 */
	protected void exportParams(LeadSet leads, WaveMeasure complex, Lead channel)
	{
		final int zeroCross = 1000;

		assert(leads != null);
		assert(complex != null);
		if (leftTrack != null && rightTrack != null && centerTrack != null &&
			outerTrack != null && extraTrack != null)
		{
			// Set or remove waveform flags based on valid paths
			if ((leftTrack.isValid()) | (rightTrack.isValid()) | (centerTrack.isValid()) |
				(outerTrack.isValid()) | (extraTrack.isValid()))
			{
				// The non-short-circuit | calls isValid on all five tracks; any valid track sets
				// every bit of 0x1f8, none clears them.
				complex.energy	|= 0x1f8;
			}
			else
			{
				complex.energy	&= ~0x1f8;
			}
			// shape, energySum and coefficients[5] are overwritten by each active track in order,
			// so they end with the last active one; coefficients[5] is never reset.
			complex.shape		= 0;	// Values of last active track
			complex.energySum	= 0;
			int startCpl = 0;
			if (leftTrack.isActive())
			{
				complex.amplitude = (short)leads.getLeadValue(channel,leftTrack.getCenter());
				// Lengths and positions are scaled by 1000/bitsPerSample and cast to short,
				// keeping the low 16 bits; e.g. 50 samples at 500 give 100.
				complex.countSum	= (short)scaleProduct(leftTrack.getEnd()-leftTrack.getStart(),
											     zeroCross,leads.getBitsPerSample());
				startCpl = leftTrack.getStart();
				complex.coefficients[0] = (short)scaleProduct(leftTrack.getStart(),zeroCross,
													leads.getBitsPerSample());
				complex.coefficients[5] = (short)scaleProduct(leftTrack.getEnd(),zeroCross,
													leads.getBitsPerSample());
				complex.shape		= complex.amplitude;
				complex.energySum	= complex.countSum;
			}
			else
			{
				complex.amplitude = 0;
				complex.countSum	= 0;
				complex.coefficients[0] = 0;
			}
			if (rightTrack.isActive())
			{
				complex.peak	= (short)leads.getLeadValue(channel,rightTrack.getCenter());
				complex.zeroCross = (short)scaleProduct(rightTrack.getEnd()-rightTrack.getStart(),
											     zeroCross,leads.getBitsPerSample());
				if (startCpl == 0)
					startCpl = rightTrack.getStart();
				complex.coefficients[1] = (short)scaleProduct(rightTrack.getStart(),zeroCross,
													leads.getBitsPerSample());
				complex.coefficients[5] = (short)scaleProduct(rightTrack.getEnd(),zeroCross,
													leads.getBitsPerSample());
				complex.shape		= complex.peak;
				complex.energySum	= complex.zeroCross;
				// Measured from the left track's start when that track is active with a nonzero
				// start, otherwise from this track's own start.
				complex.meanValue = (short)scaleProduct(rightTrack.getCenter()-startCpl,zeroCross,
											     leads.getBitsPerSample());
			}
			else
			{
				complex.peak	= 0;
				complex.zeroCross = 0;
				complex.coefficients[1] = 0;
				complex.meanValue = 0;
			}
			if (centerTrack.isActive())
			{
				complex.peakIndex = (short)leads.getLeadValue(channel,centerTrack.getCenter());
				complex.peakSample = (short)scaleProduct(centerTrack.getEnd()-centerTrack.getStart(),
											     zeroCross,leads.getBitsPerSample());
				complex.coefficients[2] = (short)scaleProduct(centerTrack.getStart(),zeroCross,
													leads.getBitsPerSample());
				complex.coefficients[5] = (short)scaleProduct(centerTrack.getEnd(),zeroCross,
													leads.getBitsPerSample());
				complex.shape		= complex.peakIndex;
				complex.energySum	= complex.peakSample;
			}
			else
			{
				complex.peakIndex = 0;
				complex.peakSample = 0;
				complex.coefficients[2] = 0;
			}
			if (outerTrack.isActive())
			{
				complex.duration = (short)leads.getLeadValue(channel,outerTrack.getCenter());
				complex.startSample = (short)scaleProduct(outerTrack.getEnd()-outerTrack.getStart(),
												zeroCross,leads.getBitsPerSample());
				complex.coefficients[3] = (short)scaleProduct(outerTrack.getStart(),zeroCross,
													leads.getBitsPerSample());
				complex.coefficients[5] = (short)scaleProduct(outerTrack.getEnd(),zeroCross,
													leads.getBitsPerSample());
				complex.shape		= complex.duration;
				complex.energySum	= complex.startSample;
			}
			else
			{
				complex.duration = 0;
				complex.startSample = 0;
				complex.coefficients[3] = 0;
			}
			if (extraTrack.isActive())
			{
				complex.lengthIndex = (short)leads.getLeadValue(channel,extraTrack.getCenter());
				complex.durationSamples = (short)scaleProduct(extraTrack.getEnd()-extraTrack.getStart(),
											     zeroCross,leads.getBitsPerSample());
				complex.coefficients[4] = (short)scaleProduct(extraTrack.getStart(),zeroCross,
													leads.getBitsPerSample());
				complex.coefficients[5] = (short)scaleProduct(extraTrack.getEnd(),zeroCross,
													leads.getBitsPerSample());
				complex.shape		= complex.lengthIndex;
				complex.energySum	= complex.durationSamples;
			}
			else
			{
				complex.lengthIndex = 0;
				complex.durationSamples = 0;
				complex.coefficients[4] = 0;
			}
		}
		else
		{
			assert(false);
		}
	}

	/**
	 * Set track ranges from consecutive anchor points,
	 *	or clear all tracks
	 */
	public void updateTracks(boolean useAnchors,
				int pointA, int pointB, int pointC,
				int pointD, int pointE, int pointF)
	{
		// With any track missing, nothing changes.
		if (leftTrack != null && rightTrack != null && centerTrack != null &&
			outerTrack != null && extraTrack != null)
		{
			// A zero anchor means absent. A track whose next anchor is zero spans to pointF, not
			// to a later anchor; a zero start anchor invalidates the track.
			if (useAnchors)
			{
				// Each track spans to the next anchor point, or to the last one
				if (pointA != 0 && pointB != 0)
					leftTrack.setRange(pointA,pointB);
				else if (pointA != 0)
					leftTrack.setRange(pointA,pointF);
				else
					leftTrack.invalidate();
				if (pointB != 0 && pointC != 0)
					rightTrack.setRange(pointB,pointC);
				else if (pointB != 0)
					rightTrack.setRange(pointB,pointF);
				else
					rightTrack.invalidate();
				if (pointC != 0 && pointD != 0)
					centerTrack.setRange(pointC,pointD);
				else if (pointC != 0)
					centerTrack.setRange(pointC,pointF);
				else
					centerTrack.invalidate();
				if (pointD != 0 && pointE != 0)
					outerTrack.setRange(pointD,pointE);
				else if (pointD != 0)
					outerTrack.setRange(pointD,pointF);
				else
					outerTrack.invalidate();
				if (pointE != 0)
					extraTrack.setRange(pointE,pointF);
				else
					extraTrack.invalidate();
			}
			else
			{
				leftTrack.clear();
				rightTrack.clear();
				centerTrack.clear();
				outerTrack.clear();
				extraTrack.clear();
			}
		}
	}
	
	/**
	 * Perform initial path estimation within a specified low/high range
	 */
	public boolean detectPitchPath(short[] data, int range,
			int minPt, int maxPt, boolean useAdj)
	{
		// Slots follow the order left, right, center, outer, extra, and are re-pointed when tracks
		// are swapped.
		BoundaryState[] activeTracks = new BoundaryState[5];
		int[] maximaPt = new int[16];	// Path boundary positions
		int[] minimaPt = new int[16];	// Path extreme positions

		if (leftTrack == null)
			return(false);
		else if (rightTrack == null)
			return(false);
		else if (centerTrack == null)
			return(false);
		else if (outerTrack == null)
			return(false);
		else if (extraTrack == null)
			return(false);
		else if (data == null)
			return(false);
		assert (maxPt > minPt);
		// see which path is valid
		if (!leftTrack.isValid())
		{
			assert(!(rightTrack.isValid() || centerTrack.isValid() ||
					outerTrack.isValid() || extraTrack.isValid()));
			// Paths are searched only when no track is valid yet; otherwise the tracks are only
			// re-centered below.
			activeTracks[0] = leftTrack;
			activeTracks[1] = rightTrack;
			activeTracks[2] = centerTrack;
			activeTracks[3] = outerTrack;
			activeTracks[4] = extraTrack;
			boolean keepTracks = false;
			// The backward scan reads down to minPt-lowRange-1, so minPt must exceed lowRange+2 to
			// keep that index at 2 or above; otherwise no tracks are built.
			if (minPt <= lowRange+2)
			{
				// Too close to start of data block
			}
			else if (maxPt-minPt+(lowRange+2)*2 > range)
			{
				// The window plus a margin of lowRange+2 on each side must fit in range; otherwise
				// no tracks are built.
				assert(false);
			}
			else
			{
				int signPt = minPt-lowRange;
				int firstPt = minPt-1;
				boolean bSet = false;
				if (data[minPt] < 0)
				{
					// Falling edge up to minPt
					for ( ; firstPt >= signPt && !bSet; firstPt--)
					{
						// Walks back while the sample stays negative and the earlier one is less
						// than twice as deep, e.g. -150 before -100 continues. The loop decrement
						// leaves firstPt one below the stopping sample.
						if ((data[firstPt] < 0) &&
							(data[firstPt-1] > 2*data[firstPt]))	// Amplitude delta
							bSet = false;
						else
							bSet = true;
					}
					if (!bSet)	// No signal change
					{
						// No stopping point was found going back, so scan forward from minPt while
						// the signal keeps rising toward zero without reaching it.
						for (firstPt = minPt; firstPt < maxPt && !bSet; firstPt++)
						{
							if ((data[firstPt+1] > data[firstPt]) &&
								(data[firstPt+1] < 0))	// Zero crossing
								bSet = false;
							else
								bSet = true;
						}
					}
				}
				else	// data[minPt] >= 0
				{
					// Rising edge up to minPt
					for ( ; firstPt >= signPt && !bSet; firstPt--)
					{
						if ((data[firstPt] > 0) &&
							(data[firstPt-1] < 2*data[firstPt]))	// Amplitude delta
							bSet = false;
						else
							bSet = true;
					}
					if (!bSet)	// No signal change
					{
						for (firstPt = minPt; firstPt < maxPt && !bSet; firstPt++)
						{
							if ((data[firstPt+1] < data[firstPt]) &&
								(data[firstPt+1] > 0))	// Zero crossing
								bSet = false;
							else
								bSet = true;
						}
					}
				}
				// The scan loops step once past the sample where they stopped, so this picks
				// whichever of the two neighbours lies closer to zero as the first boundary.
				if (Math.abs(data[firstPt]) >= Math.abs(data[firstPt+1]))
					++firstPt;
				for (int i = 0; i < maximaPt.length; i++)
					maximaPt[i] = 0;
				for (int i = 0; i < minimaPt.length; i++)
					minimaPt[i] = 0;
				
				maximaPt[0] = firstPt;
				int pointA = firstPt+1;
				short lastValue = data[pointA];
				minimaPt[0] = pointA;
				boolean negPhase = (lastValue < 0);	// Sign of current wave phase
				int partialPeak = 0;	// Extreme value of current phase
				short prevValue = 0;
				int sampleCount = 1;		// # of path boundaries
				pointA++;
				while (true)
				{
					// At most 16 boundaries, so at most 15 intervals, and no sample at or beyond
					// maxPt+lowRange is read here.
					if (pointA >= lowRange+maxPt || sampleCount >= maximaPt.length)
					{
						lastValue = prevValue;
						break;
					}
					short curValue = data[pointA];
					// Past maxPt the scan ends at the first sample that moves further from zero in
					// the current phase; the open interval is closed there only if it spans at
					// least minSpan samples.
					if ((pointA >= maxPt) && ((negPhase && curValue < lastValue) ||
						(!negPhase && curValue > lastValue)))
					{
						// Close last path if long enough
						if (pointA-maximaPt[sampleCount-1] >= minSpan)
						{
							if (Math.abs(lastValue) < Math.abs(curValue))
								maximaPt[sampleCount] = pointA-1;
							else
								maximaPt[sampleCount] = pointA;
							minimaPt[sampleCount] = 0;
							partialPeak = 0;
							sampleCount++;
						}
						// Terminate peak search if outside constraints
						break;
					}
					if (((negPhase && curValue > 0) || (!negPhase && curValue < 0)) &&
						(partialPeak != 0))
					{
						// Phase changed, note boundary at the sample closer to zero
						int crossPt;
						if (Math.abs(lastValue) < Math.abs(curValue))
							crossPt = pointA-1;
						else
							crossPt = pointA;
						// An interval is kept only if it spans minSpan samples and its extreme
						// reaches minDelta in magnitude; otherwise it is merged into the previous
						// interval, or the first interval restarts here.
						if ((crossPt-maximaPt[sampleCount-1] >= minSpan) &&
							(Math.abs(partialPeak) >= minDelta))
						{
							// Set next boundary entries
							maximaPt[sampleCount] = crossPt;
							minimaPt[sampleCount] = crossPt;
							partialPeak = 0;
							sampleCount++;
						}
						else if (sampleCount > 1)	// Invalid peak interval
						{
							// Combine with previous interval
							--sampleCount;
							partialPeak = data[minimaPt[sampleCount-1]];
						}
						else	// No valid interval yet
						{
							partialPeak = 0;
							maximaPt[0] = pointA;
							minimaPt[0] = pointA;
						}
						negPhase = !negPhase;
					}
					else if (!negPhase && curValue > partialPeak)
					{
						// Note current peak extreme
						minimaPt[sampleCount-1] = pointA;
						partialPeak = curValue;
					}
					else if (negPhase && curValue < partialPeak)
					{
						// Note current peak extreme
						minimaPt[sampleCount-1] = pointA;
						partialPeak = curValue;
					}
					else if (partialPeak == 0)	// First point of this phase
					{
						minimaPt[sampleCount-1] = pointA;
						negPhase = (curValue < 0);
						// When this first sample is negative and an earlier interval exists, the
						// count steps back so the previous interval is reopened.
						if (negPhase && (sampleCount > 1) &&
							(data[minimaPt[sampleCount-1]] < 0))
						{
							--sampleCount;
							partialPeak = curValue;
						}
						else
						{
							partialPeak = curValue;
						}
					}
					pointA++;
					prevValue = lastValue;
					lastValue = curValue;
				}
				// Close last segment if needed
				if (sampleCount == 1)	// Single valid peak
				{
					// With only the starting boundary recorded, the current position closes the
					// single interval.
					maximaPt[sampleCount] = pointA;
					minimaPt[sampleCount] = 0;
					++sampleCount;
				}
				else if ((partialPeak > 0) &&
					(scaleProduct(partialPeak,25,100) > scaleProduct(100,lastValue,partialPeak)))
				{
					maximaPt[sampleCount] = pointA;
					minimaPt[sampleCount] = 0;
					++sampleCount;
				}
				else if ((partialPeak < 0) &&
					(scaleProduct(partialPeak,25,100) < scaleProduct(100,lastValue,partialPeak)))
				{
					maximaPt[sampleCount] = pointA;
					minimaPt[sampleCount] = 0;
					++sampleCount;
				}
				// Clear old active tracks
				clearTracks();
				// Intervals lie between consecutive boundaries; at most five become tracks.
				int pathCount = sampleCount-1;
				int pathSegs = 0;		// # of paths made in this function
				for (int i = 0; i < pathCount && pathSegs < 5; ++i)
				{
					activeTracks[pathSegs].setStart(maximaPt[i]);
					activeTracks[pathSegs].setEnd(maximaPt[i+1]);
					activeTracks[pathSegs].setCenter(minimaPt[i]);
					activeTracks[pathSegs].setAmplitude(data[minimaPt[i]]);
					// A zero result from extendPath leaves pathSegs at 0, so the next interval is
					// written into slot 0 and tested again; intervals before the first accepted
					// one are dropped.
					if (pathSegs == 0)
					{
						// Extend or reject first track
						int getPath = extendPath(activeTracks[pathSegs],data,minPt,useAdj);
						// A positive first interval moves into rightTrack by swapping the two
						// objects, which leaves leftTrack empty; pathSegs 2 then sends the next
						// interval to centerTrack. A negative one stays in leftTrack and the next
						// interval goes to rightTrack.
						if (getPath > 0)
						{
							// Swap old track usage
							BoundaryState tempPtr = rightTrack;
							rightTrack = leftTrack;
							leftTrack = tempPtr;
							activeTracks[0] = leftTrack;
							activeTracks[1] = rightTrack;
							leftTrack.clear();
							pathSegs = 2;
						}
						else if (getPath < 0)
						{
							pathSegs = 1;
						}
					}
					else
					{
						pathSegs++;
					}
				}
				if (pathSegs > 0)
				{
					int liveSeg = pathSegs-1;
					// Tracks are tried from the last one back. The first that shrinkPath accepts
					// ends the loop and keeps every track before it. A rejected track is cleared,
					// except the first used track, which is kept with its end clipped to maxPt.
					while (liveSeg >= 0)
					{
						assert (activeTracks[liveSeg].getEnd() <= maxPt+lowRange);
						// Optimize current track (once only)
						if (shrinkPath(activeTracks[liveSeg],data))
						{
							keepTracks = true;
							break;
						}
						else if ((activeTracks[liveSeg] == leftTrack) ||
							(activeTracks[liveSeg] == rightTrack && leftTrack.getCenter() == 0))
						{
							// Clip only when the extreme lies before maxPt, so the clipped path
							// still contains its center.
							if ((activeTracks[liveSeg].getCenter() < maxPt) &&
								(activeTracks[liveSeg].getEnd() > maxPt))
								activeTracks[liveSeg].setEnd(maxPt);
							keepTracks = true;
							break;
						}
						else
						{
							activeTracks[liveSeg].clear();
							liveSeg--;
						}
					}
				}
			}
			if (!keepTracks)
				clearTracks();
		}
		else
		{
			// All five elements were previously filled
			assert(rightTrack.isValid() && centerTrack.isValid() &&
					outerTrack.isValid() && extraTrack.isValid());
		}
		/* Center tracks at their extremes */
		setMinIndex(leftTrack,data);
		setPeakIndex(rightTrack,data);
		setMinIndex(centerTrack,data);
		setPeakIndex(outerTrack,data);
		setMinIndex(extraTrack,data);
		// True only means the tracks exist and data was given; it is returned even when every
		// track was cleared.
		return(true);
	}

	/**
	 * Perform initial path estimation for one waveform
	 *	and return its low and high band limits
	 */
	public boolean estimatePitch(short[] data, int popSize, long venLoc,
					int ventLen, int[] lowBand, int[] highBand)
	{
		long[] maxValue = new long[2];
		long[] minValue = new long[2];

		assert (logger != null);
		if (leftTrack == null)
			return(false);
		else if (rightTrack == null)
			return(false);
		else if (centerTrack == null)
			return(false);
		else if (outerTrack == null)
			return(false);
		else if (extraTrack == null)
			return(false);
		else if (data == null)
			return(false);
		// A false return after lowBand is computed leaves it set.
		lowBand[0] = 0;
		highBand[0] = 0;
		// see which path is valid
		if (!leftTrack.isValid())
		{
			assert(!(rightTrack.isValid() || centerTrack.isValid() ||
					outerTrack.isValid() || extraTrack.isValid()));
			// Clear any previous waveform parse
			clearTracks();
			try {
				PeakFinder peakFn = new PeakFinder(sampleRate,maxSpan,data,popSize);
				peakFn.detectPeaks(25);
				int nSamples = peakFn.getPeakCount();
				if (nSamples > 0)
				{
					int bestPeak = 0;
					int bestScale = 0;
					for (int i = 0; i < nSamples; ++i)
					{
						Rect2 segment = peakFn.getPeak(i);
						// Weight peak amplitude by distance from expected location
						int changeScale = (100-scaleProduct(100,
							Math.abs((int)(venLoc-segment.right)),lagWindow));
						// The weight falls linearly to zero at lagWindow from venLoc, measured to
						// the peak's right; e.g. lagWindow 150 and distance 30 give 80, so
						// amplitude 400 scores 320. If no peak scores, bestPeak stays 0.
						if (changeScale > 0)
						{
							changeScale = scaleProduct(Math.abs(segment.bottom),
												changeScale,100);
							if (changeScale > bestScale)
							{
								bestPeak = i;
								bestScale = changeScale;
							}
						}
					}
					Rect2 segment = peakFn.getPeak(bestPeak);
					int tempGauge = segment.bottom;
					// Limits reach 15 per cent of ventLen beyond each side of the chosen peak,
					// e.g. ventLen 200 gives 30.
					long edgeLeft = segment.left-scaleProduct(ventLen,15,100);
					long edgeRight = segment.top+scaleProduct(ventLen,15,100);
					// Stop at a strong opposite peak shortly after,
					//	or move to one shortly before
					for (int delta = -80; delta < 0 && tempGauge != 0; delta += 20)
					{
						// Each pass looks for an opposite peak whose amplitude, as a per cent of
						// the chosen one, is below delta, nearest first, the later side before the
						// earlier at equal distance. E.g. 500 and -450 give -90, found on the
						// first pass. A later hit keeps bestPeak, an earlier one moves it, and
						// either ends the search.
						for (int gauge = 1; gauge < nSamples; ++gauge)
						{
							if (bestPeak+gauge < nSamples)
							{
								segment = peakFn.getPeak(bestPeak+gauge);
								if ((segment.top < (int)edgeRight) &&
									(scaleProduct(segment.bottom,100,tempGauge) < delta))
								{
									tempGauge = 0;
									break;
								}
							}
							if (bestPeak >= gauge)
							{
								segment = peakFn.getPeak(bestPeak-gauge);
								if ((segment.left > (int)edgeLeft) &&
									(scaleProduct(segment.bottom,100,tempGauge) < delta))
								{
									bestPeak -= gauge;
									tempGauge = 0;
									break;
								}
							}
						}
					}
					BoundaryState firstTrack;	// Track giving the low band
					BoundaryState lastTrack;	// Track giving the high band
					if (peakFn.getPeak(bestPeak).bottom > 0)
					{
						if (!growPath(data,popSize,bestPeak,peakFn,rightTrack))
						{
							rightTrack.setCenter(0);
							return(false);
						}
						firstTrack = rightTrack;
						lastTrack = rightTrack;
					}
					else
					{
						if (!growTrough(data,popSize,bestPeak,peakFn,leftTrack))
						{
							leftTrack.setCenter(0);
							return(false);
						}
						firstTrack = leftTrack;
						lastTrack = leftTrack;
						// A positive path found before the trough moves the trough into
						// centerTrack by swapping objects, keeping left, right and center in
						// sample order.
						if (linkPaths(data,popSize,leftTrack,peakFn,rightTrack,true))
						{
							// Found trough follows the positive peak
							BoundaryState tempPtr = centerTrack;
							centerTrack = leftTrack;
							leftTrack = tempPtr;
							firstTrack = rightTrack;
							lastTrack = centerTrack;
							leftTrack.setCenter(0);
						}
						else if (linkPaths(data,popSize,leftTrack,peakFn,rightTrack,false))
						{
							lastTrack = rightTrack;
						}
						else
						{
							assert (rightTrack.getCenter() == 0);
						}
					}
					assert (firstTrack != null && lastTrack != null);

					// Search for adjacent transitions around the positive peak
					if (rightTrack.getCenter() > 0)
					{
						// Around a positive path, try a preceding trough, a following trough, then
						// a positive path and a trough after that; each of the last two needs the
						// one before it.
						if ((leftTrack.getCenter() == 0) &&
							linkTroughs(data,popSize,rightTrack,peakFn,leftTrack,true))
						{
							firstTrack = leftTrack;
						}
						if ((centerTrack.getCenter() == 0) &&
							linkTroughs(data,popSize,rightTrack,peakFn,centerTrack,false))
						{
							lastTrack = centerTrack;
						}
						if ((centerTrack.getCenter() > 0) &&
							linkPaths(data,popSize,centerTrack,peakFn,outerTrack,false))
						{
							lastTrack = outerTrack;
							if (linkTroughs(data,popSize,outerTrack,peakFn,extraTrack,false))
							{
								lastTrack = extraTrack;
							}
							else
							{
								assert (extraTrack.getCenter() == 0);
							}
						}
						else
						{
							assert (outerTrack.getCenter() == 0);
						}
					}
					else
					{
						assert (leftTrack.getCenter() != 0);
					}
					assert (firstTrack.getStart() <= firstTrack.getEnd());
					// The low band is the crossing before the first track's extreme: falling for a
					// trough, rising for a peak.
					if (firstTrack == leftTrack)	// Minimum
					{
						peakFn.findMinInRange(minValue,firstTrack.getStart(),
									firstTrack.getEnd());
						lowBand[0] = (short)peakFn.findPrevCrossingDown((int)minValue[0],
										edgeRadius,-maxOffset);
					}
					else	// Peak
					{
						assert (firstTrack == rightTrack);
						peakFn.findMaxInRange(maxValue,firstTrack.getStart(),
									firstTrack.getEnd());
						lowBand[0] = (short)peakFn.findPrevCrossingUp((int)maxValue[0],
										edgeRadius,maxOffset);
					}
					// The high band search starts after lowBand; an empty range returns false.
					int minLimit = lastTrack.getStart();
					if (minLimit <= lowBand[0])
						minLimit = lowBand[0]+1;
					if (minLimit >= lastTrack.getEnd())
						return(false);
					// Right and outer tracks hold positive paths, the others negative ones.
					if ((lastTrack != leftTrack) && (lastTrack != centerTrack) &&
						(lastTrack != extraTrack))
					{
						// Positive last track ends at a minimum
						peakFn.findMinInRange(minValue,minLimit,lastTrack.getEnd());
						highBand[0] = (short)peakFn.findNearestCrossingDown(
								(int)minValue[0],edgeRadius,-maxOffset);
					}
					else
					{
						// Negative last track ends at a maximum
						peakFn.findMaxInRange(maxValue,minLimit,lastTrack.getEnd());
						highBand[0] = (short)peakFn.findNearestCrossingUp(
								(int)maxValue[0],edgeRadius,maxOffset);
					}
					return(true);
				}
			} catch(Exception e) {
				// With assertions disabled, an exception ends in false, possibly with tracks
				// partly filled.
				assert(false);
			}
		}
		else
		{
			// All five elements were previously filled
			assert(rightTrack.isValid() && centerTrack.isValid() &&
					outerTrack.isValid() && extraTrack.isValid());
			setMinIndex(leftTrack,data);
			setPeakIndex(rightTrack,data);
			setMinIndex(centerTrack,data);
			setPeakIndex(outerTrack,data);
			setMinIndex(extraTrack,data);
		}
		return(false);
	}

	/**
	 * Limit sample index to upper bound of valid paths
	 */
	public int limitUpperBound(int endPt)
	{
		// Uses the end of the last track with a nonzero center, from extra back to left, and
		// returns the larger of it and endPt.
		int checkPt = 0;
		if ((extraTrack != null) && (extraTrack.getCenter() > 0))
		{
			checkPt = extraTrack.getEnd();
		}
		else if ((outerTrack != null) && (outerTrack.getCenter() > 0))
		{
			checkPt = outerTrack.getEnd();
		}
		else if ((centerTrack != null) && (centerTrack.getCenter() > 0))
		{
			checkPt = centerTrack.getEnd();
		}
		else if ((rightTrack != null) && (rightTrack.getCenter() > 0))
		{
			checkPt = rightTrack.getEnd();
		}
		else if ((leftTrack != null) && (leftTrack.getCenter() > 0))
		{
			checkPt = leftTrack.getEnd();
		}
		else
		{
			return(endPt);
		}
		if (checkPt > endPt)
			return(checkPt);
		else
			return(endPt);
	}
	
	/**
	 * Constructor
	 */
	public PathOptimizer(int sampleRate, int maxSpan, CardiologyLogger log) {
		assert(log != null);
		this.sampleRate = sampleRate;
		this.maxSpan = maxSpan;
		logger = log;
		// Initialize adjustable parameters to calibrated ranges
		lowRange 		= scaleProduct(  40,sampleRate,1000);
		minDelta		= scaleProduct(  20,1000,maxSpan);
		minSpan			= scaleProduct(   8,sampleRate,1000);
		minJump			= scaleProduct(1900,1000000,maxSpan*sampleRate);
		minScore		= scaleProduct(  25,10000000,sampleRate*maxSpan);
		maxLagOffset	= 1800;
		minRadius		= 5;
		maxShift		= 4000;
		maxRadius		= 5;
		energyWeight	= 10;
		maxGap			= scaleProduct(   4,sampleRate,1000);
		maxEnergy		= scaleProduct( 250,10000000,sampleRate*maxSpan);
		minEnergy		= scaleProduct( 115,10000000,sampleRate*maxSpan);
		tolerance		= scaleProduct(  40,sampleRate,1000);
		maxOffset		= scaleProduct( 400,10000000,sampleRate*maxSpan);
		edgeRadius		= 5;
		lagWindow		= scaleProduct( 300,sampleRate,1000);
		// If any track cannot be created all are null, and public methods then return false or
		// change nothing.
		try {
			leftTrack	= new BoundaryState();
			rightTrack	= new BoundaryState();
			centerTrack	= new BoundaryState();
			outerTrack	= new BoundaryState();
			extraTrack	= new BoundaryState();
		} catch(Exception e) {
			leftTrack = null;
			rightTrack= null;
			centerTrack = null;
			outerTrack= null;
			extraTrack= null;
		}
	}
}
