package qrs.ecg;

/**
 * Sample store for one channel; samples holds length shorts, all starting at zero.
 */
class ChannelData
{	
	final Waveform owner;

	short[] samples;
	
	Channel type;
	long	gain;
	long	interval;
	long	sampleCount;
	long	endIndex;
	
	short	firstFlag;
	short	lastFlag;
	
	ChannelData(Waveform owner, Channel ct, long length, int period, int gain)
	{
		this.owner = owner;
		sampleCount = length;
		endIndex = sampleCount + period;
		interval = period;
		this.gain = gain;
		type = ct;

		firstFlag = 0;
		lastFlag = 0;
		samples = new short[(int)length];
	}
}
