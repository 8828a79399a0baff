/*
 * Builds a 17-character identifier from the platform's Android ID. The first 16 characters are
 * reduced to upper-case hex digits, and a check character from their digit sum is appended.
 * toBuffer and fillLongs expose that string.
 */
package app.core;

import android.provider.Settings;

public class DeviceId 
{
String deviceId;

//-------------------------------------------------------------------
public DeviceId(PlatformAdapter pad)
{
	deviceId =	Settings.Secure.getString(pad.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	// A missing ID becomes sixteen zeros, so the loops below have input.
	if (deviceId	==	null)	{deviceId	= "0000000000000000";} 
		// scrubbed deviceId: upper-case hex digits, anything else becomes '0'.
	StringBuilder scrub16 = new StringBuilder();
	for (int  i = 0; i < 16; ++i)
	{
		int	ii	=	deviceId.charAt(i);
		// Digits and A to F are kept, a to f are upper-cased by subtracting 0x20, and any other
		// character becomes '0'.
		if (ii	>= '0'	&& ii	<= '9') {scrub16.append((char) ii);}
		else if (ii	>= 'A' && ii	<= 'F') {scrub16.append((char) ii);}
		else if (ii>= 0x61	&& ii	<= 'f') {scrub16.append((char)(ii - 0x20));}
		else{scrub16.append('0');}
	}
	deviceId	= scrub16.toString();
	
		//--init checksum.
	int checksum = 0;
	char toAdd = '0';
	
		// calc checksum nibble: sum of the hex digit values, modulo 16.
	for (int  i = 0; i < 16; i++)
	{
		char ii	= deviceId.charAt(i);
		if (ii >= '0' && ii	<= '9')	{checksum += ii - '0';}
		else if (ii	>= 'A' && ii	<= 'F')	{checksum	+= ii - 'A' + 10;}
	}
	// Reduces the digit sum modulo 16; values 0 to 9 are appended as the matching digit.
	checksum %= 16;
	if (checksum >= 10) {toAdd	= (char)(checksum	+ 'A');}
	else{toAdd	= (char)(checksum	+ '0');}
	deviceId += toAdd;
}	// DeviceId::DeviceId()

//-------------------------------------------------------------------
public CharString toBuffer()
{
	CharString buf	= new CharString();
	char[] chars = deviceId.toCharArray();
	buf.appendChars(chars);
	return(buf);
}	// DeviceId::toBuffer()

//-------------------------------------------------------------------
public boolean fillLongs(long[] values)
{
	boolean ok = false;
	if(deviceId != null)
	{
		char[] idr1 = deviceId.toCharArray();
		
		//	packs four chars into each value.
		for(int  i = 0; i < 4; ++i)
		{	
			// Packs characters 0 to 15 four per value, with the first in the lowest byte; the
			// appended check character is left out.
			long sum =	idr1[i*4	+ 0]
			+	256L*idr1[i*4	+ 1]
			+ 65536L*idr1[i*4	+ 2]
			+ 16777216L*idr1[i*4+ 3];
			values[i] = sum;
		}
		ok = true;
	}	
	return(ok);
}	// DeviceId::fillLongs()
};	/* End of CLASS */
