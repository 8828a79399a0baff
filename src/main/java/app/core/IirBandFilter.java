/*
 * A fourth-order band-pass filter. The constructor computes its coefficients once from two band
 * edges and a sampling rate. filterSample then applies them one integer sample at a time and keeps
 * the last four inputs and outputs as state. reset preloads that state with one level and runs
 * warm-up samples through the filter.
 */
package app.core;

import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

/*	
 *		Implements a band-limiting digital filter.
 */


public class IirBandFilter extends RatioScaler
{
double inputPrev4;
double inputPrev3;
double inputPrev2;
double inputPrev1;
double outputPrev4;
double outputPrev3;
double outputPrev2;
double outputPrev1;
double feedforward2;
double feedforward1;
double feedback2;
double feedback1;
double gain;

//-------------------------------------------------------------------
public IirBandFilter(double df1, double df2, int frequency, int ratio)
{
	super(ratio);
	assert(df2> df1);
	double samplingRate = (double) frequency;
	inputPrev4 = 0;
	inputPrev3 = 0;
	inputPrev2 = 0;
	inputPrev1 = 0;
	outputPrev4 = 0;
	outputPrev3 = 0;
	outputPrev2 = 0;
	outputPrev1 = 0;
	double    warpedF1;
	// tan(pi * f / rate) pre-warps each edge for the bilinear transform; 6.283185308 is 2 pi.
	warpedF1 = tan( 		//--compensate for bilinear transform warping
		(6.283185308 * df1)
		/ samplingRate
		/ 2);
	double	warpedF2;
	double	tmp = (6.283185308 * df2)
		/ samplingRate
		/ 2;
	// At or above this angle the upper edge is set to a large finite value instead of calling tan.
	if(tmp < 1.53938040046)
	{
		warpedF2 = tan(tmp);
	}
	else
	{
		warpedF2 = 9.0e9;
	}
	assert(warpedF2 >= warpedF1);	//--superfluous check for inf.
	double centerSq = warpedF2 * warpedF1;	//--product of the warped band edges
	warpedF2 -= warpedF1;		//--store f2-f1 in f2

	double rotCoef = (sqrt((warpedF2*warpedF2*warpedF2*warpedF2)+(16.0*centerSq*centerSq))-(4*centerSq))/8;
	double freqCoef = 0-(sqrt(2.0)*warpedF2)/4;

	double rDrivep1Num = freqCoef+sqrt(rotCoef); //--real part
	double iDrivep1Num = (sqrt(2.0)*warpedF2)/4-(warpedF2*warpedF2)/sqrt((sqrt((warpedF2*warpedF2*warpedF2*warpedF2)+(16.0*centerSq*centerSq))-(4*centerSq))*8.0); //--imaginary part
	double denomSq = ( (1.0-rDrivep1Num)*(1.0-rDrivep1Num)+iDrivep1Num*iDrivep1Num ); //--squared magnitude

	// Each pole s of the analog prototype maps to the z plane as (1 + s) / (1 - s): real part (1 -
	// a^2 - b^2) / |1 - s|^2, imaginary part 2b / |1 - s|^2.
	double rNump1Num = (1.0-rDrivep1Num*rDrivep1Num-iDrivep1Num*iDrivep1Num)/ denomSq; //--real part
	double iNump1Num = 2*iDrivep1Num/ denomSq; //--imaginary part

	double rDrivep2Num = freqCoef-sqrt(rotCoef);
	double iDrivep2Num = (sqrt(2.0)*warpedF2)/4+(warpedF2*warpedF2)/sqrt((sqrt((warpedF2*warpedF2*warpedF2*warpedF2)+(16.0*centerSq*centerSq))-(4*centerSq))*8.0);

	denomSq = ( (1.0-rDrivep2Num)*(1.0-rDrivep2Num)+iDrivep2Num*iDrivep2Num ); //--squared magnitude

	double rNump2Num = (1.0-rDrivep2Num*rDrivep2Num-iDrivep2Num*iDrivep2Num) / denomSq; //--real part
	double iNump2Num = 2*iDrivep2Num / denomSq; //--imaginary part


	gain = warpedF2*warpedF2/ ( (iDrivep2Num*iDrivep2Num + (1.0-rDrivep2Num)*(1.0-rDrivep2Num))*((1.0-rDrivep1Num)*(1.0-rDrivep1Num)+iDrivep1Num*iDrivep1Num) );
	// Let R be the real part and M the squared magnitude of each mapped pole. These are the
	// coefficients of (z^2 - 2 R1 z + M1)(z^2 - 2 R2 z + M2): feedforward2 for z^3, feedforward1
	// for z^2, feedback1 for z and feedback2 for the constant.
	feedback2 = (rNump1Num*rNump1Num+iNump1Num*iNump1Num)*(rNump2Num*rNump2Num+iNump2Num*iNump2Num);
	feedback1 = 0-2.0*rNump2Num*(rNump1Num*rNump1Num+iNump1Num*iNump1Num)-2.0*rNump1Num*(rNump2Num*rNump2Num+iNump2Num*iNump2Num);

	feedforward1 = rNump1Num*rNump1Num+iNump1Num*iNump1Num+rNump2Num*rNump2Num+iNump2Num*iNump2Num+4.0*rNump1Num*rNump2Num;
	feedforward2 = 0-2.0*(rNump1Num+rNump2Num);
	scale = ratio;
}

//-------------------------------------------------------------------
public void reset(int sample)
{
	inputPrev4 = sample;
	inputPrev3 = sample;
	inputPrev2 = sample;
	inputPrev1 = sample;
	outputPrev4 = sample;
	outputPrev3 = sample;
	outputPrev2 = sample;
	outputPrev1 = sample;
	//--We need to establish the new DC level
	final int warmUpLength = 32;
	for(int  i = 0; i < warmUpLength; i++)
	{
		filterSample(sample);
	}
}

//-------------------------------------------------------------------
public int filterSample(int temp)
{

	double localTempSample = temp;
	// The numerator 1 - 2z^-2 + z^-4 puts zeros at DC and at half the sampling rate; the four
	// previous outputs are subtracted with the coefficients above. The cast truncates toward zero.
	localTempSample = gain*(localTempSample-2*inputPrev2+inputPrev4)-feedforward2*outputPrev1-feedforward1*outputPrev2-feedback1*outputPrev3-feedback2*outputPrev4;

    inputPrev4 = inputPrev3;
    inputPrev3 = inputPrev2;
    inputPrev2 = inputPrev1;
    inputPrev1 = temp;

    outputPrev4 = outputPrev3;
    outputPrev3 = outputPrev2;
    outputPrev2 = outputPrev1;
    outputPrev1 = localTempSample;

    return (int)localTempSample;
}
};
// IirBandFilter.java - end of file
