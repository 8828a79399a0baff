package app.core;

/** A Butterworth band-stop Infinite-Impulse-Response filter  */
public class BandStopFilter extends IirCascade
{
/**
	Filter that passes everything in the frequency band below freq1 and above
freq2, and that rejects all frequencies between freq1 and freq2.
@param freq1 - lower cutoff freq (Hz)
@param freq2 - upper cutoff freq (Hz)
@param rate  - sampling rate (samples/sec)
*/
public BandStopFilter(
	double freq1,
	double freq2,
	int rate,
	int ratio)
{
	super(ratio);
	// setCoefficients reads five numerator and four denominator entries, so eight slots leave
	// room. designFilter writes nothing if either count exceeds the length.
	double[] aNum = new double[8];
	double[] denom = new double[8];
	designFilter(freq1, freq2, (double) rate, FilterType.BWF_BSF,
		aNum, denom, aNum.length, 2);
	setCoefficients(aNum, denom);
}

//--------------------------------------------------------------------------------------------
public BandStopFilter(BandStopFilter filtrPtr)
{
	// Copies the coefficients and the delay history, so the copy continues from the same state.
	super(filtrPtr);
}
};
