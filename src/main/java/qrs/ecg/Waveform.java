package qrs.ecg;

import android.graphics.Point;

public class Waveform
{
	/**
	 * A sample equal to Short.MIN_VALUE stops fillLeadPoints before it reaches pLenMax points.
	 */
	short	sentinel;
	/**
	 * Exclusive cap on the sample index fillLeadPoints may read; 0 after construction and after
	 * every setStart.
	 */
	public int	limit;

	private ChannelData[]	channels;

	private long	channelCount;
	
	private long	offset;

	/**
	 * Position of each named channel in channels, or -1 if absent; when a type repeats the last
	 * occurrence wins here, while getSample, getSamples and hasChannel find the first.
	 */
	private int	indexI;
	private int	indexII;
	private int	indexV1;
	private int	indexV2;
	private int	indexV3;
	private int	indexV4;
	private int	indexV5;
	private int	indexV6;
	
	public Waveform(int ccount, Channel[] array, int length, int sampleRate, int gain)
	{
		sentinel = Short.MIN_VALUE;
		limit = 0;
		
		channelCount = ccount;
		offset = 0;
		channels = new ChannelData[(int)channelCount];

		indexI = -1;
		indexII = -1;
		indexV1 = -1;
		indexV2 = -1;
		indexV3 = -1;
		indexV4 = -1;
		indexV5 = -1;
		indexV6 = -1;
		
		for (int i = 0; i < channelCount; i++)
		{
			// array must hold at least ccount entries. Every channel gets the same length, sample rate
			// and gain, which is why the getters below read only channels[0].
			channels[i] = new ChannelData(this, array[i], length, sampleRate, gain);
			if(array[i] == Channel.CHAN_I)
				indexI = i;
			if(array[i] == Channel.CHAN_II)
				indexII = i;
			if(array[i] == Channel.CHAN_V1)
				indexV1 = i;
			if(array[i] == Channel.CHAN_V2)
				indexV2 = i;
			if(array[i] == Channel.CHAN_V3)
				indexV3 = i;
			if(array[i] == Channel.CHAN_V4)
				indexV4 = i;
			if(array[i] == Channel.CHAN_V5)
				indexV5 = i;
			if(array[i] == Channel.CHAN_V6)
				indexV6 = i;
		}
	}

	/**
	 * Multiplies and divides in double, so the product can't overflow int, then truncates toward
	 * zero: scale(7, 1000, 3) gives 2333.
	 */
	private int scale(int value, int multiplier, int divisor)
	{
		return (int)(value * (double)multiplier / (double)divisor);
	}

	public int setLimit(int limit)
    {
        this.limit = limit;
        return limit;
    }
	
	/**
	 * Returns 0 when no channel has type ct.
	 */
	public int getSample(Channel ct, int sampNum)
	{
		int result = 0;
		
		for (int i = 0; i < channelCount; i++)
        {
            if (channels[i] != null && channels[i].type == ct)
            {
                result = channels[i].samples[sampNum];
                break;
            }
        }
		return result;	
	}
	
	/**
	 * pPoints must already hold Point objects, since only x and y are set. Returns 0 when startAt
	 * is before offset or the lead's channels are missing.
	 */
	public int fillLeadPoints(Lead il, int xOffset, int pLength, int y0, int xStart, int startAt, Point[] pPoints, int pLenMax)
	{
		int j = 0;
		
		if (startAt >= offset)
		{
			// Example: startAt - offset = 500 with sampleRate 4 gives sampleNum 2.
			int sampleNum = scale((int)(startAt - offset), (int)channels[0].sampleRate, 1000);
			int xlen = xStart + xOffset;
			int end = pLength;
			int i = xOffset + sampleNum;

			// end excludes xOffset while i includes it. Example: offset 0, startAt 1000 and rate
			// 500 give sampleNum 500; with xOffset 10, pLength 200 and limit 2000, i is 510, end
			// 700, and at most 190 points are filled.
			end += sampleNum;

			if (end > limit)
				end = limit;

			if (end > i)
			{

				if (pLenMax > end - i)
					pLenMax = end - i;

				if (il == Lead.LEAD_I && indexI != -1)
				{
					while (j < pLenMax && channels[indexI].samples[i] != sentinel)
					{
						pPoints[j].x = xlen;
						// Samples are subtracted from y0, so larger values give smaller y.
						pPoints[j].y = y0 - channels[indexI].samples[i];
						j += 1;
						i += 1;
						xlen += 1;
					}
				}
				else if (il == Lead.LEAD_II && indexII != -1)
				{
					while (j < pLenMax && channels[indexII].samples[i] != sentinel)
					{
						pPoints[j].x = xlen;
						pPoints[j].y = y0 - channels[indexII].samples[i];
						j += 1;
						i += 1;
						xlen += 1;
					}
				}
				else if (il == Lead.LEAD_III && indexI != -1 && indexII != -1)
				{
					// Lead III is II minus I; this and the other derived leads check only channel
					// II for the sentinel.
					while (j < pLenMax && channels[indexII].samples[i] != sentinel)
					{
						pPoints[j].x = xlen;
						pPoints[j].y = y0 - (channels[indexII].samples[i] - channels[indexI].samples[i]);
						j += 1;
						i += 1;
						xlen += 1;
					}
				}
				else if (il == Lead.LEAD_aVR && indexI != -1 && indexII != -1)
				{
					while (j < pLenMax && channels[indexII].samples[i] != sentinel)
					{
						pPoints[j].x = xlen;
						// aVR adds (I + II) / 2 to y0, plotting the negated mean: I = 10, II = 30
						// and y0 = 100 give 120.
						pPoints[j].y = (channels[indexI].samples[i] + channels[indexII].samples[i]) / 2 + y0;
						j += 1;
						i += 1;
						xlen += 1;
					}
				}
				else if (il == Lead.LEAD_aVL && indexI != -1 && indexII != -1)
				{
					while (j < pLenMax && channels[indexII].samples[i] != sentinel)
					{
						pPoints[j].x = xlen;
						// aVL is I - II / 2 and aVF is II - I / 2, with integer division
						// truncating toward zero: I = 10, II = 7 gives aVL 7.
						pPoints[j].y = y0 - (channels[indexI].samples[i] - channels[indexII].samples[i] / 2);
						j += 1;
						i += 1;
						xlen += 1;
					}
				}
				else if (il == Lead.LEAD_aVF && indexI != -1 && indexII != -1)
				{
					while (j < pLenMax && channels[indexII].samples[i] != sentinel)
					{
						pPoints[j].x = xlen;
						pPoints[j].y = y0 - (channels[indexII].samples[i] - channels[indexI].samples[i] / 2);
						j += 1;
						i += 1;
						xlen += 1;
					}
				}
				else if (il == Lead.LEAD_V1 && indexV1 != -1)
				{
					while (j < pLenMax && channels[indexV1].samples[i] != sentinel)
					{
						pPoints[j].x = xlen;
						pPoints[j].y = y0 - channels[indexV1].samples[i];
						j += 1;
						i += 1;
						xlen += 1;
					}
				}
				else if (il == Lead.LEAD_V2 && indexV2 != -1)
				{
					while (j < pLenMax && channels[indexV2].samples[i] != sentinel)
					{
						pPoints[j].x = xlen;
						pPoints[j].y = y0 - channels[indexV2].samples[i];
						j += 1;
						i += 1;
						xlen += 1;
					}
				}
				else if (il == Lead.LEAD_V3 && indexV3 != -1)
				{
					while (j < pLenMax && channels[indexV3].samples[i] != sentinel)
					{
						pPoints[j].x = xlen;
						pPoints[j].y = y0 - channels[indexV3].samples[i];
						j += 1;
						i += 1;
						xlen += 1;
					}
				}
				else if (il == Lead.LEAD_V4 && indexV4 != -1)
				{
					while (j < pLenMax && channels[indexV4].samples[i] != sentinel)
					{
						pPoints[j].x = xlen;
						pPoints[j].y = y0 - channels[indexV4].samples[i];
						j += 1;
						i += 1;
						xlen += 1;
					}
				}
				else if (il == Lead.LEAD_V5 && indexV5 != -1)
				{
					while (j < pLenMax && channels[indexV5].samples[i] != sentinel)
					{
						pPoints[j].x = xlen;
						pPoints[j].y = y0 - channels[indexV5].samples[i];
						j += 1;
						i += 1;
						xlen += 1;
					}
				}
				else if (il == Lead.LEAD_V6 && indexV6 != -1)
				{
					while (j < pLenMax && channels[indexV6].samples[i] != sentinel)
					{
						pPoints[j].x = xlen;
						pPoints[j].y = y0 - channels[indexV6].samples[i];
						j += 1;
						i += 1;
						xlen += 1;
					}
				}
			}
		}
		return j;
	}
	
	// Walks the channel order I, II, V1..V6 until a recorded channel is found
	public Channel nextAvailableChannel(Channel channel)
	{
		// Returns the argument when present and CHAN_BAD once V6 is passed; with only II and V1
		// recorded, CHAN_I gives CHAN_II.
		while (!hasChannel(channel))
		{
			if(channel == Channel.CHAN_I)
				channel = Channel.CHAN_II;
			else if(channel == Channel.CHAN_II)
				channel = Channel.CHAN_V1;
			else if(channel == Channel.CHAN_V1)
				channel = Channel.CHAN_V2;
			else if(channel == Channel.CHAN_V2)
				channel = Channel.CHAN_V3;
			else if(channel == Channel.CHAN_V3)
				channel = Channel.CHAN_V4;
			else if(channel == Channel.CHAN_V4)
				channel = Channel.CHAN_V5;
			else if(channel == Channel.CHAN_V5)
				channel = Channel.CHAN_V6;
			else if(channel == Channel.CHAN_V6)
				return Channel.CHAN_BAD;
		}
		return channel;
	}
	
	public boolean isReady()
	{
		return true;
	}
	
	public int getSampleRate()
	{
		// With no channels this throws, as do getGain, getSampleCount and getDurationMs.
		return (int)channels[0].sampleRate;
	}
	
	void setStart(int startAt)
	{
		// Integer.MAX_VALUE keeps the current offset, which is how reset zeroes limit without
		// moving the origin.
		limit = 0;
		if (startAt != Integer.MAX_VALUE)
			offset = startAt;
	}
	
	public short[] getSamples(Channel ct)
	{
		short[] result;
		for (int i = 0; i < channelCount; i++)
		{
			if (channels[i] != null && channels[i].type == ct)
            {
                // Returns the channel's own array, so caller writes change this waveform; null
                // when no channel matches.
                result = channels[i].samples;
                return result;
            }
		}
		result = null;
		
		return  result;
	}
	
	public int getSampleInterval()
	{
		// Example: sampleRate 2000 gives 500. A sampleRate of 0 throws ArithmeticException.
		return 1000000 / (int)channels[0].sampleRate;
	}
	
	public boolean hasChannel(Channel ct)
	{
		boolean result = false;
		
		for (int i = 0; i < channelCount; i++)
        {
            if (channels[i] != null && channels[i].type == ct)
            {
                result = true;
                break;
            }
        }
		
		return result;
	}

	public int getGain()
	{
		return (int)channels[0].gain;
	}
	
	public int getSampleCount()
    {
        return (int)channels[0].sampleCount;
    }

	public int getChannelCount()
    {
        return (int)channelCount;
    }
	
	public int getDurationMs()
    {
        // Example: 5000 samples with sampleRate 500 gives 10000.
        return scale((int)channels[0].sampleCount, 1000, (int)channels[0].sampleRate);
    }
	
	public void reset()
    {
        setStart(Integer.MAX_VALUE);
    }
}
