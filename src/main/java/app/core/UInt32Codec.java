package app.core;

/***********************************************************
    ULONG LITTLE ENDIAN CLASS
 ***********************************************************/

public class UInt32Codec
	{
public	long value;

  public
  UInt32Codec ()

  	{
  	value = (long) 0;
  		}

/**
 * buffer[offset] is the least significant byte, so 78 56 34 12 (hex) reads as 0x12345678. Masking
 * with 0xff undoes Java's sign extension of bytes.
 */
public
void    readUInt32 (byte [] buffer, int offset)

	{
	/* Reads the bytes in little endian order.
	 */

	value = (long) (buffer [offset + 3] & 0xff);
	value = value << (long) 8;

	value += (long) (buffer [offset + 2] & 0xff);
	value = value << (long) 8;

	value += (long) (buffer [offset + 1] & 0xff);
	value = value << (long) 8;

	value += (long) (buffer [offset + 0] & 0xff);

	/* Keep the lower 32 bits */
	value = value & 0xFFFFFFFFL;
	}

/**
 * Writes the low 32 bits of value as 4 bytes, low byte first, and returns offset + 4.
 */
public
int     writeUInt32 (byte [] buffer, int offset)

	{
	long work;

	/* This function will place the value from this structure into
	 * the specified array at the offset specified.
	 *
	 * Writes the bytes in little endian order.
	 */
	work = (value & 0xFFFFFFFFL);

	buffer [offset++] = (byte)(work % (long) 256);
	work = work / (long) 256;

	buffer [offset++] = (byte)(work % (long) 256);
	work = work / (long) 256;

	buffer [offset++] = (byte)(work % (long) 256);

	buffer [offset++] = (byte)((work / (long) 256) % (long) 256);

	return (offset);
	}

	}
