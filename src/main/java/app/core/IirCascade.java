package app.core;

/**
	A fourth-order IIR filter built from designed coefficients.
*/

public class IirCascade extends ButterworthDesigner
{
//	Members
private double	gain;
/**
 * hist1..hist4 are the last four inputs and out1..out4 the last four outputs, with 1 the newest.
 */
private double	coef1;
private double	coef2;
private double	coef3;
private double	coef4;
private double	coef5;
private double	coef6;
private double	hist1;
private double	hist2;
private double	hist3;
private double	hist4;
private double	out1;
private double	out2;
private double	out3;
private double	out4;

//	Function Members
public IirCascade(int ratio)
{
	super(ratio);
	gain	= 0.0;
	coef1	= 0.0;
	coef2	= 0.0;
	coef3	= 0.0;
	coef4	= 0.0;
	coef5	= 0.0;
	coef6	= 0.0;
	hist1	= 0.0;
	hist2	= 0.0;
	hist3	= 0.0;
	hist4	= 0.0;
	out1	= 0.0;
	out2	= 0.0;
	out3	= 0.0;
	out4	= 0.0;
}	// IirCascade::IirCascade()

public IirCascade(IirCascade semptr)
{
	super(semptr.scale);
	assert(semptr	!= null);
	gain	= semptr.gain;
	coef1	= semptr.coef1;
	coef2	= semptr.coef2;
	coef3	= semptr.coef3;
	coef4	= semptr.coef4;
	coef5	= semptr.coef5;
	coef6	= semptr.coef6;
	hist1	= semptr.hist1;
	hist2	= semptr.hist2;
	hist3	= semptr.hist3;
	hist4	= semptr.hist4;
	out1	= semptr.out1;
	out2	= semptr.out2;
	out3	= semptr.out3;
	out4	= semptr.out4;
}

/**
	Input signal is filtered.  A sample equal to scale is passed
through unchanged.
@param x  - data sample
@return	  - filtered version of the data sample.
*/
public int filter(int x)
{
	// A sample equal to scale bypasses the filter entirely and leaves the history untouched.
	if(x	!= scale)
	{
		double temp	= x;
		// This uses the symmetric numerator: gain weights x[n] and x[n-4], coef1 weights x[n-1]
		// and x[n-3], coef2 weights x[n-2].
		temp	= (gain*(temp	+ hist4))
				+ (coef1*(hist1 + hist3))
				+ (coef2*hist2)
				+ (coef3*out1)
				+ (coef4*out2)
				+ (coef5*out3)
				+ (coef6*out4);
		hist4	= hist3;
		hist3	= hist2;
		hist2	= hist1;
		hist1	= x;
		out4	= out3;
		out3	= out2;
		out2	= out1;
		out1	= temp;
		x	= (int) temp;
	}
	return(x);
}

//--------------------------------------------------------------------------------------------
protected void setCoefficients(double[] aNum, double[] denom)
{
	// Takes the coefficient arrays produced by designFilter().
	assert(aNum	!= null);
	assert(denom !=	null);

	// Relies on numerator symmetry, which the asserts check to within 1e-10.
	gain	= aNum[4];
	coef1	= aNum[3];
	coef2	= aNum[2];
	assert((aNum[3] - aNum[1]) < 1.e-10 &&
		(aNum[3] - aNum[1]) > -1.e-10);
	assert((aNum[4] - aNum[0]) < 1.e-10 &&
		(aNum[4] - aNum[0]) > -1.e-10);
	// denom[0] weights the oldest output. The leading -1.0 at index 4 is not stored.
	coef6	= denom[0];
	coef5	= denom[1];
	coef4	= denom[2];
	coef3	= denom[3];
}	// IirCascade::setCoefficients()
};	/* End of CLASS */
