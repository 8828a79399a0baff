/*
 * Builds chains of per-channel filters for interleaved multi-channel samples and runs each frame
 * through them in place. The constructor uses its arguments to decide which stages are enabled:
 * QRS detection (BandStopFilter), baseline (MedianFilter) and smoothing. The first two get one
 * stage object per channel. Smoothing uses either one shared SmoothingFilter or per-channel
 * LowPassFilter stages. Any failure while creating a stage is logged and disables that stage
 * instead of propagating. filter applies the enabled stages in a fixed order (detection, then
 * baseline, then smoothing), and the flags and stage arrays are written only in the constructor.
 */
package qrs.filter;

import app.core.BandStopFilter;
import app.core.LowPassFilter;
import app.core.MedianFilter;
import utility.Logger.CardiologyLogger;

public class QrsFilter
{

	/**
	 * Every stage array has maxChannels slots, so numberOfChannels must lie in 1 to 16. logger
	 * must be non-null because every failure path logs through it.
	 */
	public QrsFilter(int samplesPerSecond, int range, boolean bandpass, int numberOfChannels, int numberOfBits,
			int count, CardiologyLogger logger)
	{
		assert logger != null;
		assert numberOfChannels > 0 && numberOfChannels <= maxChannels;

		channelCount = numberOfChannels;
		this.logger = logger;

		smoothingFilter = null;
		for ( int i = 0; i < maxChannels; i++ )
		{
			lowPassStages[i] = null;
			bandPassStages[i] = null;
			baselineStages[i] = null;
		}

		totalDelay = 0;

		// stage is declared outside the try so that the catch can clear the slot whose
		// construction threw.
		int stage = 0;
		try
		{
			//
			//
			// Set up the QRS detection filter if filtering is requested
			// At least 3 seconds of data must be available to support
			// filtering
			//
			//
			bandPassEnabled = (samplesPerSecond > 0) ? true : false;
			// Detection is set up only for a positive samplesPerSecond; zero or a negative rate
			// leaves it off without logging anything.
			if ( bandPassEnabled )
			{
				//
				//
				// Check for insufficient buffer space
				//
				//
				if ( numberOfBits >= 3 * samplesPerSecond )
				{
					//
					//
					// Compute the band edges from the base 10 logarithm
					// of the rate
					//
					//
					double mu = Math.log10( samplesPerSecond );
					double bw = 0.005;

					// 2.302 approximates ln 10, so each edge is roughly the rate scaled by 10 to
					// the power of minus or plus bw. For 250 samples per second, highBandCode
					// comes out near 247 and lowBandCode near 252.5, a narrow band around the rate
					// itself.
					double highBandCode = Math.exp( (mu - bw) * 2.302 );
					double lowBandCode = Math.exp( (mu + bw) * 2.302 );

					//
					//
					// Initialize the detection filter parameters
					//
					//
					for ( stage = 0; stage < channelCount; stage++ )
					{
						// Only channel 0 is built from the computed edges, and every later channel
						// is built from bandPassStages[0], so channel 0 must be created first.
						if ( stage == 0 )
							bandPassStages[stage] = new BandStopFilter( highBandCode, lowBandCode, numberOfBits,
									minSample );
						else
							bandPassStages[stage] = new BandStopFilter( bandPassStages[0] );
					}
				}
				else
				{
					// Reached when numberOfBits is below three times samplesPerSecond, for example
					// 600 against 250 samples per second (600 < 750); errorCode is logged and
					// detection stays off.
					logger.logResourceString( errorCode );
					bandPassEnabled = false;
				}
			}
		}
		catch ( Exception e )
		{
			// Stages already built for earlier channels stay in the array, but bandPassEnabled
			// false keeps filter from using any of them.
			bandPassStages[stage] = null;
			this.logger.logMemoryError( this.toString(), 0 );
			bandPassEnabled = false;
		}

		//
		//
		// Initialize the baseline stabilization filter
		//
		//
		baselineEnabled = bandpass;
		// The bandpass argument controls this baseline stage, not the detection stage above.
		if ( baselineEnabled )
		{
			// scaledSpan(1000, numberOfBits, 1000) reduces to numberOfBits truncated, so the
			// median filters are built only when numberOfBits is at most 1024. For example, 500
			// passes, while 2000 is logged and disabled.
			if ( scaledSpan( baselineSpanMs, numberOfBits, 1000 ) <= 1024 )
			{
				for ( int i = 0; i < channelCount; i++ )
				{
					try
					{
						baselineStages[i] = new MedianFilter( baselineSpanMs, numberOfBits,
								minSample, -3200000, 3200000 );
					}
					catch ( Exception e )
					{
						// The loop stops at the first failed channel, and baselineEnabled false
						// keeps filter away from the partly filled array.
						baselineStages[i] = null;
						logger.logMemoryError( this.toString(), 0 );
						baselineEnabled = false;
						break;
					}
				}

				// Adds 500, half of baselineSpanMs, once the span test has passed.
				totalDelay += 500;
			}
			else
			{
				logger.logOemError( "QrsFilter", 0,
						"Baseline filter cannot excede 1024 points - span is set to 1000 ms" );
				baselineEnabled = false;
			}
		}

		//
		//
		// Set up filter to smooth the data
		//
		//
		smoothingEnabled = (range >= 1 && range <= 3);
		// range selects the smoothing stage. 2 uses a SmoothingFilter at 35.0, 3 uses one at 5.0,
		// and 1 uses per-channel LowPassFilter stages at 35.0; any other range leaves smoothing
		// off.
		if ( smoothingEnabled )
		{
			if ( range == 2 )
			{
				try
				{
					// numberOfChannels, numberOfBits and count land positionally in
					// SmoothingFilter's sampleRate, numberOfBits and minimumCount parameters.
					smoothingFilter = new SmoothingFilter( 35.0, numberOfChannels, numberOfBits,
							count, logger );
					// SmoothingFilter.getDelay returns 0, so this step leaves totalDelay
					// unchanged.
					totalDelay += smoothingFilter.getDelay();
				}
				catch ( Exception e )
				{
					smoothingFilter = null;
					smoothingEnabled = false;
					logger.logMemoryError( this.toString(), 0 );
				}
			}
			else if ( range == 3 )
			{
				try
				{
					smoothingFilter = new SmoothingFilter( 5.0, numberOfChannels, numberOfBits,
							count, logger );
					totalDelay += smoothingFilter.getDelay();
				}
				catch ( Exception e )
				{
					smoothingFilter = null;
					smoothingEnabled = false;
					logger.logMemoryError( this.toString(), 0 );
				}
			}
			else
			{
				//
				//
				// Initialize the low pass filter stages
				//
				//
				if ( numberOfBits >= 105.0 )
				{
					// Low-pass stages are built only when numberOfBits is at least 105; below
					// that, errorCode is logged and smoothing stays off.
					for ( int i = 0; i < channelCount; i++ )
					{
						try
						{
							lowPassStages[i] = new LowPassFilter( 35.0, numberOfBits, minSample );
						}
						catch ( Exception e )
						{
							lowPassStages[i] = null;
							logger.logMemoryError( this.toString(), 0 );
							smoothingEnabled = false;
							// Returning here skips no other setup, since low-pass creation is the
							// last step. smoothingEnabled false keeps filter from reading the
							// partly filled lowPassStages.
							return;
						}
					}
				}
				else
				{
					logger.logResourceString( errorCode );
					smoothingEnabled = false;
				}
			}
		}
	}

	//
	//
	// Filter a block of samples through the QRS Detection, Baseline, and
	// smoothing filters. Samples are taken in ascending order while the
	// filter stages are taken in descending order.
	//
	//
	public void filter(int numberOfChannels, int[] samples, long[] errors)
	{
		// numberOfChannels may be smaller than channelCount, and samples must hold at least
		// numberOfChannels entries.
		assert numberOfChannels <= channelCount;

		// sample counts up from 0 while channel counts down. With 3 channels, samples[0] goes
		// through channel 2's stages, samples[1] through channel 1's and samples[2] through
		// channel 0's.
		int sample = 0;
		int channel;
		if ( bandPassEnabled )
		{
			if ( baselineEnabled )
			{
				if ( smoothingEnabled )
				{
					// With a SmoothingFilter, the per-sample loop applies only detection and
					// baseline, and the shared smoother then processes the whole frame after the
					// loop. With low-pass smoothing, the low-pass stage is instead the outermost
					// call inside the same loop.
					if ( smoothingFilter != null )
					{
						for ( channel = numberOfChannels - 1; channel >= 0; channel--, sample++ )
							samples[sample] = baselineStages[channel].filter(
									bandPassStages[channel].filter( samples[sample] ) );

						smoothingFilter.filter( numberOfChannels, samples );
					}
					else
					{
						for ( channel = numberOfChannels - 1; channel >= 0; channel--, sample++ )
							samples[sample] = lowPassStages[channel].filter(
									baselineStages[channel].filter( bandPassStages[channel].filter( samples[sample] ) ) );

					}
				}
				else
				{
					for ( channel = numberOfChannels - 1; channel >= 0; channel--, sample++ )
						samples[sample] = baselineStages[channel].filter(
								bandPassStages[channel].filter( samples[sample] ) );
				}
			}
			else
			{
				if ( smoothingEnabled )
				{
					if ( smoothingFilter != null )
					{
						for ( channel = numberOfChannels - 1; channel >= 0; channel--, sample++ )
							samples[sample] = bandPassStages[channel].filter( samples[sample] );

						smoothingFilter.filter( numberOfChannels, samples );
					}
					else
					{
						for ( channel = numberOfChannels - 1; channel >= 0; channel--, sample++ )
							samples[sample] = lowPassStages[channel].filter(
									bandPassStages[channel].filter( samples[sample] ) );

					}
				}
				else
				{
					for ( channel = numberOfChannels - 1; channel >= 0; channel--, sample++ )
						samples[sample] = bandPassStages[channel].filter( samples[sample] );
				}
			}
		}
		else
		{
			if ( baselineEnabled )
			{
				if ( smoothingEnabled )
				{
					if ( smoothingFilter != null )
					{
						for ( channel = numberOfChannels - 1; channel >= 0; channel--, sample++ )
							samples[sample] = baselineStages[channel].filter( samples[sample] );

						smoothingFilter.filter( numberOfChannels, samples );
					}
					else
					{
						for ( channel = numberOfChannels - 1; channel >= 0; channel--, sample++ )
							samples[sample] = lowPassStages[channel].filter(
									baselineStages[channel].filter( samples[sample] ) );

					}
				}
				else
				{
					for ( channel = numberOfChannels - 1; channel >= 0; channel--, sample++ )
						samples[sample] = baselineStages[channel].filter( samples[sample] );
				}
			}
			else
			{
				if ( smoothingEnabled )
				{
					if ( smoothingFilter != null )
					{
						// With only the SmoothingFilter enabled, the frame goes straight to it;
						// when no stage is enabled, samples is left untouched.
						smoothingFilter.filter( numberOfChannels, samples );
					}
					else
					{
						for ( channel = numberOfChannels - 1; channel >= 0; channel--, sample++ )
							samples[sample] = lowPassStages[channel].filter( samples[sample] );

					}
				}
			}
		}
	}

	/**
	 * Computes value * dataRate / milliseconds in double and truncates toward zero; for example,
	 * (1000, 500, 1000) gives 500.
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

	private int channelCount;
	private CardiologyLogger logger;

	/**
	 * Only the first channelCount slots are ever filled, and a disabled stage's slots may be null
	 * or only partly filled.
	 */
	private BandStopFilter[] bandPassStages = new BandStopFilter[maxChannels];
	private LowPassFilter[] lowPassStages = new LowPassFilter[maxChannels];
	private MedianFilter[] baselineStages = new MedianFilter[maxChannels];
	private SmoothingFilter smoothingFilter;

	/**
	 * Sum of the set-up stage delays: 500 for the baseline plus the SmoothingFilter's getDelay.
	 */
	private int totalDelay;

	private boolean bandPassEnabled;
	private boolean baselineEnabled;
	private boolean smoothingEnabled;

	private static int maxChannels = 16;
	private static int minSample = -32768; // Minimum INT16 value
	private static int baselineSpanMs = 1000;
	/**
	 * Logged through logResourceString when numberOfBits is too small for the detection or
	 * low-pass stage.
	 */
	private static int errorCode = -1;
}
