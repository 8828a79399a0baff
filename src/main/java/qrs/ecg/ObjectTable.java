/*
 * Reads font specifications from a keyed text source into at most 32 RecordEncoder entries and
 * writes them as a block: an entry count, 32 zero words, then each entry's header. The constructor
 * calls addEntry for font indexes 0 to groupCount - 1, using pageCount as the page number.
 */
package qrs.ecg;

import app.core.CharString;
import app.core.Font;
import app.core.InitializationFile;
import app.wire.RecordEncoder;

public class ObjectTable
{
	private static final char[] PAGE_TAG = "Page".toCharArray();
	private static final char[] FONT_TAG = "Font\0".toCharArray();
	private static final char[] SECTION_TAG = "Section".toCharArray();

	/**
	 * Filled from index 0 without gaps, since count rises only when an entry is built.
	 */
	private RecordEncoder[] entries;
	private int count;

	public ObjectTable(char[] source, int pageCount, int groupCount, long version)
	{
		entries = new RecordEncoder[32];
		count = 0;

		// Indexes past 31 are refused by addEntry, whose result is ignored here.
		for (int pageIndex = 0; pageIndex < groupCount; pageIndex++)
			addEntry(pageCount, pageIndex, source, version);
	}

	// Writes the value as four little-endian bytes
	private int writeLong4(byte[] block, int offset, long value)
	{
		assert block != null;

		long divisor = (1 << 8);
		long current = value;
		byte b;

		// Example: 258 is written as 02 01 00 00.
		b = (byte)(current % divisor);
		current = current / divisor;
		block[offset++] = b;

		b = (byte)(current % divisor);
		current = current / divisor;
		block[offset++] = b;

		b = (byte)(current % divisor);
		block[offset++] = b;

		b = (byte)((current / divisor) % divisor);
		block[offset++] = b;

		return offset;
	}

	public int write(byte[] block, int offset)
	{
		assert block != null;

		offset = writeLong4(block, offset, this.count);

		for (int index = 0; index < 32; index++)
			offset = writeLong4(block, offset, 0);

		for (int index = 0; index < count; index++)
			offset = entries[index].writeHeader(block, offset);

		return offset;
	}

	public long size()
	{
		// 4 bytes for the count and 128 for the zero words, plus 72 per entry, which must equal
		// each writeHeader call's output; 3 entries give 348.
		long total = 4 + 4 * 32;

		for (int index = 0; index < count; index++)
			total += 72;

		return total;
	}
	
	public boolean addEntry(long pageNumber, long groupNumber, char[] fileBuffer, long version)
	{
		// False when the table is full, fileBuffer is null, the name can't be built or parsing
		// throws.
		boolean ret = true;
		int[] extra = new int[1];

		if (count < entries.length)
		{
			try
			{			
				if (fileBuffer != null)
				{					
					CharString path = new CharString();
					
					// Version 2 reads Font<g>, other versions below 8 read Page<p>Font<g>, and 8
					// or above read Section<p>Font<g>.
					if (version == 2L)
					{
						path.appendChars(FONT_TAG);
						path.setLong(groupNumber);
					}
					else if (version < 8L)
					{
						path.appendChars(PAGE_TAG);
						path.setLong(pageNumber);
						path.appendChars(FONT_TAG);
						path.setLong(groupNumber);
					}
					else
					{
						path.appendChars(SECTION_TAG);
						path.setLong(pageNumber);
						path.appendChars(FONT_TAG);
						path.setLong(groupNumber);
					}

					char[] temp = path.toCharArray2();

					if (temp != null)
					{
						InitializationFile file = new InitializationFile(fileBuffer, temp, null);

						try
						{
							Font font = new Font();
							file.parseFontSpec(FONT_TAG, font, extra);								
							entries[count] = new RecordEncoder(font);
							entries[count].setExtra(extra[0]);
							count++;
						}
						catch (Exception ex)
						{
							assert false;
							ret = false;
						}
						file = null;
					}
					else
					{
						ret = false;
					}
					temp = null;
					path = null;

				}
				else
				{
					assert false;

					ret = false;
				}
			}
			catch (Exception ex)
			{
				assert false;
				ret = false;
			}
		}
		else
		{
			assert false;
			ret = false;
		}
		return ret;
	}
}
