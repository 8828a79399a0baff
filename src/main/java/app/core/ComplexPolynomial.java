package app.core;

/**
 * Holds up to 512 roots and 512 poles. The transform methods change them in place, relying on
 * Complex operations that mutate their receiver.
 */
public class ComplexPolynomial
{

    private Complex [] poles;
    private Complex [] roots;

    private int        rootCount;
    private int        poleCount;

    public
    ComplexPolynomial ()
    {
    /* Constructor */
    roots     = new Complex [512];
    poles     = new Complex [512];
    rootCount = (int) 0;
    poleCount = (int) 0;
    }

  /**
   * Expands the product of (x - r) over all roots. Index k holds the coefficient of x^k, with 1 at
   * index rootCount. polynomial needs rootCount + 1 slots, and that count is returned. For
   * example, roots 1 and 2 give [2, -3, 1].
   */
  public
  int toPolynomialCoefficients  (Complex [] polynomial)

    {
    /* This is the population of the specified array based on the
        roots
    */
    int count1, count2;

    polynomial [0] = new Complex (1.0);

    for (count1 = (int) 1; count1 <= rootCount; count1++)
      polynomial [count1] = new Complex (0.0);

    for (count1 = (int) 0; count1 < rootCount; count1++)
      {
      try {
        Complex temp = new Complex (-roots [count1].re, -roots [count1].im);

        // Runs top down so that polynomial[count2 - 1] still holds the previous pass's value when
        // it is added.
        for (count2 = rootCount;  count2 > (int) 0;  count2--)
          {
          polynomial [count2].multiply (temp);
          polynomial [count2].add (polynomial [count2 - (int) 1]);
          }
    
        polynomial [0].multiply (temp);
        }
    
      catch (Exception e)
        {
        assert (false);
        }
      }
    
    return (rootCount + (int) 1);
    }

  /**
   * Same expansion over the poles. Returns poleCount + 1, or 0 if filling the array throws.
   */
  public
  int toPolynomial (Complex [] polynomial)

    {
    /* This is the population of the specified array based on the
     poles
     */
    int count1, count2;
    int result = (int) 0;

    try {
      polynomial [0] = new Complex (1.0);

      for (count1 = (int)1; count1 <= poleCount; count1++)
	    polynomial [count1] = new Complex (0.0);

      for (count1 = (int)0; count1 < poleCount; count1++)
	    {
	    try {
		  Complex temp = new Complex (-poles [count1].re, -poles [count1].im);

          for (count2 = poleCount;  count2 > (int)0;  count2--)
	        {
	        polynomial [count2].multiply (temp);
	        polynomial [count2].add (polynomial [count2 - 1]);
		    }
		
          polynomial [0].multiply (temp);
	      }
	    
        catch (Exception e)
	      {
	      assert (false);
		  }
	    }

      result = poleCount + (int) 1;
	}

    catch (Exception e)
      {
      assert (false);
      }
    
    return (result);
    }

  public
  void mirrorRootsToPoles ()

    {
    /* This function will add one pole at the origin for each root
     */

    int                   count;

    for (count = 0;  count < rootCount;  count++)
      addPoleAtOrigin ();
    
    }

 /**
  * Adds 2 * rootCount poles, so the pole total must stay within 512.
  */
 public
    void mirrorAboutAxis   (double axis)

    {
    /* This function will add a pair of poles at +axis and -axis on the
     imaginary axis for each root
     */
    int                   count;

    for (count = 0;  count < rootCount;  count++)
      {
      addPoleOnImagAxis (axis);
      addPoleOnImagAxis (-axis);
      }
    }

  public
  void  refineRoots (double offset, double unwarpedFrequency)

    {
    /* This function will refine the root set, adding the adjacent root
       for each existing one
     */
    int                  count;
    // Snapshot of the count, because each pass appends one root and only the original roots are
    // refined. rootCount doubles, so it must be at most 256 beforehand.
    int                  rootTotal = rootCount;

	for (count = 0;  count < rootTotal;  count++)
      {
      try {
      /* P=Pd/2wd */

      Complex edPlain;
      Complex edFoo;
      // Copy taken before roots[count] is overwritten below; both results are multiplied by it.
      Complex e = new Complex (roots [count]);

      /* Scale this complex number by  (wd/2) */
      e.scale (unwarpedFrequency * 0.5);

      edFoo = new Complex (offset);
      edFoo.divide (e);    /* offset/P */

      edFoo.square ();

      edPlain = new Complex (1.0);

      edPlain.subtract (edFoo);
      /* P+E, P-E */

      edPlain.sqrt ();
 
      roots [count].setReal (1.0);
      roots [count].add (edPlain);
	  
      /* Restore Complex original magnitude */
      roots [count].multiply (e);


	  	 		
      /* Insert the adjacent complex root and restore to mag */
	  edFoo.setReal (1.0);
      edFoo.subtract (edPlain);
      edFoo.multiply (e);
     
      /* Insert it into the roots array */

      addRoot (edFoo);

      }

    catch (Exception e)
      {
      assert (false);
      }
    }
  }

  public
  void refinePoles (double offset, double unwarpedFrequency)

    {
    /* This function will refine the root set using the inverse scaling,
       adding the adjacent root for each existing one
     */
    int                  count;
    // Same steps as refineRoots, except that e is built with inverseScale. It reads and extends
    // roots, and leaves poles as they are.
    int                  rootTotal = rootCount;

	for (count = 0;  count < rootTotal;  count++)
      {
      try {
      /* P=Pd/2wd */

      Complex edPlain;
      Complex edFoo;
      Complex e = new Complex (roots [count]);

      /* Scale this complex number by  (wd/2) */
      e.inverseScale (unwarpedFrequency * 0.5);

      edFoo = new Complex (offset);
      edFoo.divide (e);    /* offset/P */

      edFoo.square ();

      edPlain = new Complex (1.0);

      edPlain.subtract (edFoo);
      /* P+E, P-E */

      edPlain.sqrt ();
 
      roots [count].setReal (1.0);
      roots [count].add (edPlain);
	  
      /* Restore Complex original magnitude */
      roots [count].multiply (e);


	  	 		
      /* Insert the adjacent complex root and restore to mag */
	  edFoo.setReal (1.0);
      edFoo.subtract (edPlain);
      edFoo.multiply (e);
     
      /* Insert it into the roots array */

      addRoot (edFoo);

      }

    catch (Exception e)
      {
      assert (false);
      }
    }
  }

  public
  void  shiftRoots (double cutoff)

    {
    int                   count;

    for (count = 0;  count < rootCount;  count++)
      {
      roots [count].inverseScale (cutoff);

      }
    }

  public
  void   scaleRoots  (double cutoff)

    {
    int                   count;

    for (count = 0;  count < rootCount;  count++)
      {
      roots [count].scale (cutoff);

      }
    }
  
  /**
   * Maps every root and pole by z = (2 + p)/(2 - p); p = 0 gives z = 1, and p = -2 gives z = 0.
   * Poles at -1 are then added until poleCount equals rootCount, and surplus poles are kept.
   */
  public
  void  balance ()

    {
    /* Transform Root set to the Z Domain
     *
     * Add the needed number of RHS roots
     */
    int               count;

    for (count = 0;  count < rootCount;  count++)
      {
      /* H(z) = L [(2 + Pa)] /(2 − Pa) ]   */

	  try {
      Complex temp = new Complex (2.0);
      temp.add (roots [count]);

      Complex temp2 = new Complex (2.0);
          temp2.subtract (roots [count]);

	  temp.divide (temp2);

            roots [count].set (temp);
      }

    catch (Exception e)
      {
      assert (false);
      }
    }


    for (count = 0;  count < poleCount;  count++)
      {
      /* H(z) = L [(2 + Pa)] /(2 − Pa) ]   */

      try {
	  Complex temp = new Complex (2.0);
	  temp.add (poles [count]);
          Complex temp2 = new Complex (2.0);
          temp2.subtract (poles [count]);


	  temp.divide (temp2);
	  poles [count].set (temp);
      }

    catch (Exception e)
      {
      assert (false);
      }
    }

    /* Add poles at -1 until there are as many poles as roots */
    while (poleCount < rootCount)
      {
      try {
      Complex temp = new Complex (-1.0, 0.0);
      addPole (temp);
      }

    catch (Exception e)

      {
      assert (false);
      }
    }

    return;
    }
   
  public
  void  addPole (Complex pole)

    {
    /* This function will populate the poles with the contents
       of the pole parameter
    */

    assert (poleCount  <    poles.length);
    assert (pole != null);

    try {
      // Stores a copy, so the caller's object and the stored pole change independently.
      poles [poleCount] = new Complex (pole.re, pole.im);
      poleCount++;
      }
    
    catch (Exception e)
      {
      // On failure the slot is cleared and poleCount is not advanced.
      poles [poleCount] = null;
      }
    }

  public
  void  addPoleAtOrigin ()

    {
    /* This function will populate the poles with an anaalog 
       pole at the origin
    */

    assert  (poleCount  <    poles.length);

    try {
      Complex temp = new Complex (0.0, 0.0);
      poles [poleCount] = temp;
      poleCount++;
      }
   
    catch (Exception e)
      {
      poles [poleCount] = null;
      }
    }

 public
 void  addPoleOnImagAxis (double axis)

    {
    /* This function will populate the poles with an anaalog 
       pole on the imaginary axis
    */

    assert (poleCount  <    poles.length);

    try {
      Complex temp = new Complex (0.0, axis);
      poles [poleCount] = temp;
      poleCount++;

      }
    
    catch (Exception e)
      {
      poles [poleCount] = null;
      }
    }

  /**
   * angle is in radians; pi/2 gives about (0, 1).
   */
  public
  void  addRootAtAngle (double angle)

    {
    /* This function will populate the roots with a root on the
       unit circle at the given angle
    */

    assert (rootCount  <    roots.length);

    try {

      Complex temp = new Complex (Math.cos (angle), Math.sin (angle));
      roots [rootCount] = temp;
      rootCount++;
      }
    
    catch (Exception e)
      {
      roots [rootCount]= null;
      }
    }
    
    public  void    addRoot (Complex root)

    {
    /* This function will populate the roots with the contents
       of the root parameter
    */

    assert (rootCount <    roots.length);
    assert (root != null);

    try {
      // Stores a copy of root, not the caller's object.
      roots [rootCount] = new Complex (root.re, root.im);
      rootCount++;
      }
   
    catch (Exception e)
      {
      roots [rootCount] = null;
      }
    }
};
