package app.core;

/** An abstract class for generating Butterworth IIR filter coefficients. */

public abstract class  ButterworthDesigner extends RatioScaler
{
private static double pi = 3.141592654;

protected ButterworthDesigner(int ratio)
{
	super(ratio);
}

/**
	Calculates coefficients for a Butterworth filter.  Called by the 
constructors of its subclasses.
<pre>
@param freq1  - lower (or only) cutoff freq (Hz.)
@param freq2  - upper cutoff freq (Hz.)
@param rate   - sampling rate (samples/sec.)
@param type   - type of filter: BWF_LPF, BWF_HPF, BWF_BPF, BWF_BSF
@param aNum   - OUT: numerator coefficients
@param denom  - OUT: denominator coefficients
@param maxCoefs - max no. allowed in aNum and denom   
@param order  - order of the filter
</pre>

@notes
	The denominator coefficients are returned with their sign
inverted, scaled so that the highest order term is one.
*/

protected void designFilter(
	double freq1, 
	double freq2, 
	double rate, 
	FilterType type, 
	double[] aNum, 
	double[] denom, 
	int maxCoefs, 
	int order)
{
	// Scratch buffers; the designed polynomials must fit in 32 terms.
	Complex[] complexPolynomial = new Complex[32];
	Complex[] denomPoly = new Complex[32];
	assert(aNum	!= null);
	assert(denom !=	null);
	
	try {
		ComplexPolynomial filtrPoly = new ComplexPolynomial();
	
		//--pre-warp the frequencies
		
		double f1 = freq1/rate;
		// Frequencies normalised to the sampling rate, for example 50 Hz at 500 Hz gives 0.1.
		double f2 = freq2/rate;
		// The π factors cancel, leaving 2·tan(π·f). For f = 0.1 that is about 0.650.
		double omega1 = (2*pi*Math.tan(pi*f1))/pi;
		double omega2 = (2*pi*Math.tan(pi*f2))/pi;
		//--place one root per order at evenly spaced angles
		for (int  i = 0; i < order; i++)
			{filtrPoly.addRootAtAngle((((i+1)*2)	+ (order - 1))*pi/(order*2));}
		//--build the Complex transform
		Complex transform;
		// Any exception here leaves transform null, and then the output arrays are not touched.
		try {
			if (type == FilterType.BWF_LPF)				{
			//--Low pass filter: omega1 is cutoff freq
			filtrPoly.scaleRoots(omega1);
			transform = new Complex(1, 0);
			}	else if (type == FilterType.BWF_HPF)	{
			//--High pass filter: omega1 is cutoff freq
			filtrPoly.shiftRoots(	omega1);
			filtrPoly.mirrorRootsToPoles();
	
			transform = new Complex(-1,	0);
			}	else if (type == FilterType.BWF_BPF)	{
			//--Band pass filter: omega1 and omega2 are cutoff freqs
			filtrPoly.mirrorRootsToPoles();
			filtrPoly.refineRoots(
				Math.sqrt((double) (omega1*omega2)),			
				(double) (omega2 - omega1));
	
			//--angle of the passband centre
			double passbandAngle = (f1 + f2) * pi;
	
			// The gain is normalised at e^{jπ(f1+f2)}, the passband centre on the unit circle.
			transform = new Complex(Math.cos(	passbandAngle), Math.sin(	passbandAngle));
			}	else if (type == FilterType.BWF_BSF)	{
			//--Band stop filter: omega1 and omega2 are cutoff freqs.
			filtrPoly.mirrorAboutAxis(	Math.sqrt((double) (omega1*omega2)));
			filtrPoly.refinePoles(
				Math.sqrt(	(double) (omega1*omega2)),			
				(double) (omega2 - omega1));
	
			transform = new Complex(1, 0);
			}	else { transform = null; assert(false);}
		} catch (Exception e) {assert(false); transform = null;}
		
		if (transform !=	null)	{
			//--Balance the poles and zeroes (numerator and denominator),
			//--and put them into polynomial form.
	
			filtrPoly.balance();
	
			for(	int i	= 0;	i	< complexPolynomial.length;	++i)	{complexPolynomial[i]	= null;}
			for(	int i	= 0;	i	< denomPoly.length;	++i)	{denomPoly[i]	= null;}
			int	nNum	= filtrPoly.toPolynomial(complexPolynomial);
			int	nDenom	= filtrPoly.toPolynomialCoefficients(denomPoly);
			// If either polynomial is longer than maxCoefs, nothing is written to aNum or denom.
			if(	nNum	<= maxCoefs &&	nDenom	<= maxCoefs)
			{
			try {
				//--evaluate numerator and denominator at the transform
				Complex aT = new Complex(transform);
				Complex dT = new Complex(transform);
				
				// The second argument is the highest index, so all nNum terms are evaluated.
				aT = aT.evaluate(complexPolynomial, nNum - 1);
				dT = dT.evaluate(denomPoly, nDenom - 1);
	
				assert(aT != null);
				assert(dT != null);
				// aT now holds the numerator-to-denominator ratio at the transform point. Its
				// magnitude sets the gain.
				aT.divide(dT);
	
				//--Find the highest order denominator term, then scale
				//--all the terms to force that term to be +1.0.
				double const1	= denomPoly[nDenom-1].re;
				// The leading term becomes -1.0 and the others are negated, so the filter adds
				// past outputs instead of subtracting them.
				for(	int i	= 0;	i	< nDenom;	++i)	{denom[i]	= -(denomPoly[i].re / const1);}
	
				//--scale all the numerator coeffs to get the desired gain.
				const1	= denomPoly[nDenom-1].re*aT.magnitude();
				for(	int i	= 0;	i	< nNum;	++i)	{aNum[i]	= (complexPolynomial[i].re /	const1);}
			} catch (	Exception	e)	{assert(false);}
			}
			else
				{assert(false);}
		}	
	} catch (	Exception	e)	{assert(false);}
}	/* End of FUNCTION */
};	/* End of CLASS */
