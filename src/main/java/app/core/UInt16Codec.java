/*
 * Writes the low 16 bits of the public value into a byte array, low byte first, and returns the
 * offset just past the two bytes.
 */
package app.core;

/***********************************************************
    UShort LITTLE ENDIAN CLASS
 ***********************************************************/

public class UInt16Codec
	{
public	int value;

public
int     writeUInt16 (byte [] buffer, int offset)

	{
  long work = (long) value & (long) 0xFFFF;

	buffer [offset++] = (byte) (work % (long) 256);

	buffer [offset++] = (byte) ((work / (long) 256) % (long) 256);

	return (offset);
	}
	}
