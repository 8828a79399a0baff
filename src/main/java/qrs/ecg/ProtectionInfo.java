/*
 * Builds, when constructed, permission numbers and display texts from a LeadSpec checked against a
 * SerialNumber. A passing check sets level 3, mode 1, compression 4, signal 1 and record 1 and
 * formats the packed date as the description. A failing check zeroes all five numbers and uses
 * placeholder texts. fillInfo and fillInfoAt copy the numbers into PermissionFlags, and the
 * getters return the texts.
 */
package qrs.ecg;

import app.core.CalendarTime;
import app.core.CharString;

public class ProtectionInfo
{
	public ProtectionInfo(LeadSpec leadSpec, SerialNumber serialNumber)
	{
		char[] text = new char[256];
		boolean status = true;
		CalendarTime ttc = null;

		assert (serialNumber != null);
		assert (leadSpec != null);

		if(leadSpec.isValidFor(serialNumber))
		{
			try
			{
				ttc = new CalendarTime();
				Date value = new Date();
				// Applies the same packed date that isValidFor has just checked.
				leadSpec.applyTo(value);
				ttc.setDate(value);

				status = true;
			}
			catch(Exception unused)
			{
				// Here status stays true, so the formatDate call below runs with whatever ttc
				// holds.
				assert false;
			}

			level = 3;
			mode = 1;
			compression = 4;
			signal = 1;
			recordFlag = 1;
		}
		else
		{
			level	 	= 0;
			mode	 	= 0;
			compression = 0;
			signal	 	= 0;
			recordFlag	= 0;
			status	  	= false;
		}

		try
		{
			expiresText = new CharString();

			if(status != false)
			{
				expiresText.setString("Expires");
			}
			else
			{
				expiresText.setString("* Invalid *");
			}

			descriptionText = new CharString();

			if(status != false)
			{
				ttc.formatDate(text, 128);
				descriptionText.appendChars(text);
			}
			else
			{
				descriptionText.setString(" - ? - ");
			}

			levelText = new CharString();

			// Each text follows its number; any value outside the listed ones reads "Not
			// Permitted".
			if(level == 1)
			{
				levelText.setString("Basic");
			}
			else if(level == 2)
			{
				levelText.setString("Standard");
			}
			else if(level == 3)
			{
				levelText.setString("Expert");
			}
			else
			{
				levelText.setString("Not Permitted");
			}

			modeText = new CharString();

			if(mode == 1)
			{
				modeText.setString("Standard");
			}
			else
			{
				modeText.setString("Not Permitted");
			}

			compressionText = new CharString();

			if (compression == 1)
			{
				compressionText.setString("Fast");
			}
			else if (compression == 2)
			{
				compressionText.setString("CS1");
			}
			else if (compression == 3)
			{
				compressionText.setString("CS2");
			}
			else if (compression == 4)
			{
				// Compression 4, the value set by a passing check, reads CS3.
				compressionText.setString("CS3");
			}
			else
			{
				compressionText.setString("Not Permitted");
			}

			signalText = new CharString();

			if(signal == 1)
			{
				signalText.setString("Standard");
			}
			else
			{
				signalText.setString("Not Permitted");
			}

			recordText = new CharString();

			if (recordFlag == 1)
			{
				recordText.setString("Standard");
			}
			else
			{
				recordText.setString("Not Permitted");
			}
		}
		catch(Exception unused)
		{
			expiresText = null;
			descriptionText = null;
			levelText = null;
			modeText = null;
			compressionText =  null;
			signalText = null;
			recordText = null;
		}
	};

	public void reset()
	{
		;
	}

	/**
	 * limit and reserved are always set to 0.
	 */
	public void fillInfo(PermissionFlags permissionFlags)
	{
		permissionFlags.level 		= (int) level;
		permissionFlags.standardFlag = (int) mode;
		permissionFlags.limit 		= (int) 0;
		permissionFlags.speedClass 	= (int) compression;
		permissionFlags.hiresFlag 	= (int) signal;
		permissionFlags.holterFlag 	= (int) recordFlag;
		permissionFlags.reserved 	= (int) 0;

	}

	/**
	 * As fillInfo, except limit takes offset cast to int.
	 */
	public void fillInfoAt(PermissionFlags permissionFlags, long offset)
	{
		permissionFlags.level 		= (int) level;
		permissionFlags.standardFlag = (int) mode;
		permissionFlags.limit 		= (int) offset;
		permissionFlags.speedClass 	= (int) compression;
		permissionFlags.hiresFlag 	= (int) signal;
		permissionFlags.holterFlag 	= (int) recordFlag;
		permissionFlags.reserved 	= (int) 0;
	}

	public CharString getExpiresText()
	{ return expiresText; }

	public CharString getDescriptionText()
	{ return descriptionText; }

	public CharString getLevelText()
	{ return levelText; }

	public CharString getModeText()
	{ return modeText; }

	public CharString getCompressionText()
	{ return compressionText; }

	/**
	 * Set only in the constructor; signalText and recordText have no getter here.
	 */
	private CharString expiresText;
	private CharString descriptionText;
	private CharString levelText;
	private CharString modeText;
	private CharString compressionText;
	private CharString signalText;
	private CharString recordText;
	private long level;
	private long mode;
	private long compression;
	private long signal;
	private long recordFlag;
}
