package app.core;

/** A Butterworth low-pass Infinite-Impulse-Response filter  */

public class LowPassFilter extends IirCascade
{
/**
	Filter that passes low frequencies and rejects high frequencies.
@param freq - high cutoff frequency (Hz)
@param rate - sampling rate (samples/sec)
*/
public LowPassFilter(double freq, int rate, int ratio)
{
	super(ratio);
	double a[] = new double[8];
	double b[] = new double[8];
	// Low-pass uses only the first frequency; the second argument just fills the slot.
	designFilter(freq, freq, (double) rate, FilterType.BWF_LPF,
		 a, b, a.length, 4);
	setCoefficients(a, b);
}
};
