/*
 * Holds one channel's sample buffer and settings; Waveform builds one per channel, all with the
 * same length, rate and gain.
 */
package qrs.ecg;

class ChannelData
{	
	final Waveform owner;

	short[] samples;
	
	Channel type;
	long	gain;
	long	sampleRate;
	long	sampleCount;
	long	endIndex;
	
	short	firstFlag;
	short	lastFlag;
	
	ChannelData(Waveform owner, Channel ct, long length, int sampleRate, int gain)
	{
		this.owner = owner;
		sampleCount = length;
		// Example: length 5000 and rate 500 give endIndex 5500.
		endIndex = sampleCount + sampleRate;
		this.sampleRate = sampleRate;
		this.gain = gain;
		type = ct;

		firstFlag = 0;
		lastFlag = 0;
		samples = new short[(int)length];
	}
}
