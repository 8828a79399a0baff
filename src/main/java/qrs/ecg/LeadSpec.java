/*
 * Unpacks two packed longs into date fields, two check bytes and a 16-bit flag word. applyTo
 * copies width, xOffset and yOffset into a Date as year, month and day. isValidFor passes only
 * when the flag word matches the serial number's counter and marker, both check bytes are 'R', and
 * two day differences computed by CalendarTime pass.
 */
package qrs.ecg;

import app.core.CalendarTime;

public class LeadSpec
{
	// counter in the low 14 bits, marker in the top two bits
	private long flags;

	// broken out
	private long width;	// 2000
	private byte xOffset;	// month
	private byte yOffset;
	private byte fontCode;
	private byte stringCode;

	public LeadSpec(long[] tmp)
	{
		if(tmp != null)
		{
			// tmp needs at least two elements: bits 0–15 of tmp[0] are width, bits 16–23 are
			// xOffset and bits 24–31 are yOffset; tmp[1] gives fontCode, then stringCode, then
			// flags in bits 16–31.
			width 			= tmp[0] & 0xFFFF;
			xOffset 		= (byte)((tmp[0] >> 16) & 0xFF);
			yOffset 		= (byte)((tmp[0] >> 24) & 0xFF);
			fontCode 		= (byte)(tmp[1] & 0xFF);
			stringCode	 	= (byte)((tmp[1] >> 8) & 0xFF);

			flags = (tmp[1] >> 16) & 0xFFFF;
		}
		else
		{
			width = 0;
			xOffset = 0;
			yOffset = 0;
			fontCode = 0;
			stringCode = 0;
			flags = 0;
		}
	}

	public void applyTo(Date value)
	{
		assert (value != null);

		value.month = xOffset;
		value.day = yOffset;
		value.year = (short)width;
	}

	public boolean isValidFor(final SerialNumber serialNumber)
	{
		boolean result 	= true;

		assert (serialNumber != null);

		// The low 14 flag bits must equal the counter, and the top two bits must be binary 10.
		if (((flags & 0x3FFF) == serialNumber.getCounter()) &&
			((flags & 0xC000) == 0x8000) &&
			fontCode == 'R' &&
			stringCode == 'R')
		{
			try
			{
				CalendarTime now = new CalendarTime();
				CalendarTime ttc = new CalendarTime();
				CalendarTime d2000 = new CalendarTime();

				Date value = new Date();

				value.month = xOffset;
				value.day = yOffset;
				value.year = (short)width;

				ttc.setDate(value);

				value.month = 1;
				value.day = 1;
				value.year = 2000;

				d2000.setDate(value);
				// The base date set just above, moved forward by the serial number's counter in
				// days.
				d2000.addDays((int)serialNumber.getCounter());

				// The first difference must be above zero and the second zero or more; any other
				// case, or any exception, gives false.
				if (ttc.daysBetween(now.getNow()) >0 )
				{
					if (now.daysBetween(d2000.getNow()) >= 0)
					{
						// display then good
					}
					else
					{
						result = false;
					}
				}
				else
				{
					result = false;
				}
			}
			catch (Exception unused)
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}

		return result;
	}
}
