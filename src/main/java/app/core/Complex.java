/*
 * A mutable complex number whose arithmetic methods overwrite this value in place using the
 * argument; only evaluate returns a new object. The filter design code chains these calls, so it
 * copies a value first when it must keep the original.
 */
package app.core;

//-------------------------------------------------------------------
public class Complex 
{
public double re;
public double im;

//-------------------------------------------------------------------
public Complex(double real)
{
	setReal(real);
}

//-------------------------------------------------------------------
public Complex(double real, double imaginaryPart)
{
	re = real;
	im = imaginaryPart;
}

//-------------------------------------------------------------------
public Complex(Complex semptr)
{
	set(semptr);
}

//-------------------------------------------------------------------
public double magnitude()
{
	return(Math.sqrt(im*im + re*re));
}	// Complex::magnitude()

//-------------------------------------------------------------------
public Complex evaluate(Complex[] poly, int n)
{
	// Horner's scheme, with this as the variable and coefficients in poly[0..n] lowest first. For
	// poly {1, 2} and this = 3, sum goes 0*3+2 = 2, then 2*3+1 = 7. An index past the array end is
	// caught and yields null.
	Complex sum = null;
	try	{
		sum = new Complex(0.0, 0.0);
		for (; n>=0; n--)
		{
			sum.multiply(this);
			sum.add(poly[n]);
		}
	} 
	catch (Exception e) 
	{
		assert false;
		sum = null;
	}
	return(sum);
}	// Complex::evaluate()

//-------------------------------------------------------------------
public void setReal(double sreal)
{
	re = sreal;
	im = 0.0;
}	// Complex::setReal()

//-------------------------------------------------------------------
public void set(Complex semptr)
{
	assert(semptr	!= null);
	re = semptr.re;
	im = semptr.im;
}	// Complex::set()

//-------------------------------------------------------------------
public void square()
{
	try	{
		// multiply reads the argument after overwriting re, so multiply(this) would use the new
		// real part; passing a copy avoids that.
		multiply(new Complex(this));
	} 
	catch (Exception e) 
	{
		assert false;
	}
}	// Complex::square()

//-------------------------------------------------------------------
public void scale(double scalef)
{
	re	*= scalef;
	im	*= scalef;
}	// Complex::scale()

//-------------------------------------------------------------------
public void subtract(Complex semptr)
{
	assert(semptr	!= null);
	re -=	semptr.re;
	im -=	semptr.im;
}	// Complex::subtract()

//-------------------------------------------------------------------
public void sqrt()
{
	double temp_re	= re;
	double temp_im	= im;
	double magn		= magnitude();
	// Principal square root from the magnitude: both parts come out non-negative, and the
	// imaginary part then takes the input's imaginary sign, so -4 gives 0 + 2i.
	re	= Math.sqrt(	0.50*(magn	+ temp_re));
	im	= Math.sqrt(	0.50*(magn	- temp_re));
	if (temp_im<0)
		
		im = 0-	(im);
}	// Complex::sqrt()

//-------------------------------------------------------------------
public void inverseScale(double scalef)
{
	// Sets this to scalef divided by this, using the conjugate over the squared magnitude; a zero
	// value gives NaN or infinite parts.
	double mag_sq = (re*re	+ im*im);
	re = re *	scalef / mag_sq;
	im = (0	- im	* scalef)	/ mag_sq;
}	// Complex::inverseScale()

//-------------------------------------------------------------------
public void add(Complex semptr)
{
	assert(semptr	!= null);
	re	+= semptr.re;
	im	+= semptr.im;
}	// Complex::add()

//-------------------------------------------------------------------
public void multiply(Complex semptr)
{
	assert(semptr	!= null);
	double temp_real	= re;
	double temp_imag	= im;
	re	= (semptr.re * temp_real)	-	(semptr.im * temp_imag);
	im	= (temp_real * semptr.im)	+	(temp_imag * semptr.re);
}	// Complex::multiply()

//-------------------------------------------------------------------
public void divide(Complex semptr)
{
	assert(semptr	!= null);
	// Multiplies by the divisor's conjugate and divides by its squared magnitude; a zero divisor
	// gives NaN or infinite parts.
	double mag_sq = (semptr.re*semptr.re	+ semptr.im*semptr.im);
	double temp_real	= re;
	double temp_imag	= im;
	re	= ( (semptr.re*temp_real) + (semptr.im*temp_imag) )/mag_sq;
	im	= ( (temp_imag*semptr.re) - (temp_real*semptr.im) )/mag_sq;
}	// Complex::divide()
};
