package app.core;

public class CharHolder
{

/**
 * Zero-length array created once for the class.
 */
private static final char[] emptyChars = ("").toCharArray();

}	/* End of CLASS */
