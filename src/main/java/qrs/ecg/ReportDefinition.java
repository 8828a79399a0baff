/*
 * Reads a report layout from initialization text and writes it as one binary block. The
 * constructor reads the [Report] keys, then builds each section's font table and its array of
 * GroupDefinition, with the section count capped at 16 and the group count at 64. write and
 * getSize walk the same sections in the same order, so the block size is known before writing. All
 * numbers are written as four little-endian bytes.
 */
package qrs.ecg;

import app.core.CharString;
import app.core.InitializationFile;
import utility.Logger.CardiologyLogger;

/**
 * A whole report layout read from a .rpt initialization file: the [Report] section gives the id,
 * name, type, layout version and section count; each [Section<n>] (or [Page<n>] below version 8)
 * gives its font and group counts. write turns the fonts and groups into one binary layout.
 */
public class ReportDefinition
{
	private static final char[] REPORT_TAG = "Report\0".toCharArray();
	private static final char[] SECTION_TAG = "Section".toCharArray();
	private static final char[] PAGE_TAG = "Page".toCharArray();
	private static final char[] ID_KEY = "Id\0".toCharArray();
	private static final char[] NAME_KEY = "Name\0".toCharArray();
	private static final char[] TYPE_KEY = "Type\0".toCharArray();
	private static final char[] VERSION_KEY = "Version\0".toCharArray();
	private static final char[] SECTION_COUNT_KEY = "NumberOfSections\0".toCharArray();
	private static final char[] GROUP_COUNT_KEY = "NumberOfGroups\0".toCharArray();
	private static final char[] FONT_COUNT_KEY = "NumberOfFonts\0".toCharArray();

	protected long id;
	protected char[] name = new char[64];
	protected long type;
	protected long version;

	protected int sectionCount;
	protected int[] groupCounts = new int[16];
	protected ObjectTable[] fonts = new ObjectTable[16];
	protected GroupDefinition[][] groups = new GroupDefinition[16][];

	protected CardiologyLogger logger;

	/**
	 * Errors are logged, never thrown. A file that cannot be read, or a section that fails, leaves
	 * the sections read so far, so a bad file gives a section count of 0.
	 */
	public ReportDefinition(char[] source, CardiologyLogger oemLogger)
	{
		logger = oemLogger;

		try
		{
			InitializationFile file = new InitializationFile(source, REPORT_TAG, logger);

			id = file.getLong(ID_KEY, 0);
			file.getString(NAME_KEY, null, name, name.length);
			type = file.getLong(TYPE_KEY, 0);
			// A file without a Version key is treated as version 8, so its sections are read under
			// the Section names.
			version = file.getLong(VERSION_KEY, 8);

			int count = (int)file.getInt(SECTION_COUNT_KEY, 0);
			// Capped at 16, the length of the per-section arrays; with 20 sections declared, only
			// sections 0 to 15 are read.
			if (count > groups.length)
			{
				count = groups.length;
				logger.logOemError("ReportDefinition", 0, "too many sections");
			}

			for (int i = 0; i < count; i++)
			{
				CharString path = new CharString();
				// Below version 8 the section headers use Page plus the index; from version 8 on
				// they use Section plus the index.
				path.appendChars(version < 8L ? PAGE_TAG : SECTION_TAG);
				path.setLong(i);

				InitializationFile section = new InitializationFile(source, path.toCharArray2(), logger);

				int groupCount = (int)section.getInt(GROUP_COUNT_KEY, 0);
				if (groupCount > 64)
				{
					groupCount = 64;
					logger.logOemError("ReportDefinition", 1, "too many groups");
				}

				// The fonts are built first because every GroupDefinition of the section is given
				// this font table.
				fonts[i] = new ObjectTable(source, i, (int)section.getInt(FONT_COUNT_KEY, 0), version);
				groups[i] = new GroupDefinition[groupCount];
				for (int j = 0; j < groupCount; j++)
					groups[i][j] = new GroupDefinition(source, i, j, fonts[i], version, logger);

				// The counts are recorded only after all of the section's groups are built. An
				// exception partway through therefore leaves sectionCount at the last complete
				// section, and write never reaches a partial one.
				groupCounts[i] = groupCount;
				sectionCount = i + 1;
			}
		}
		catch (Exception ex)
		{
			logger.logMemoryError(this.toString(), 0);
		}
	}

	// Writes the value as four little-endian bytes
	private int writeLong4(byte[] block, int offset, long value)
	{
		// Taking the remainder and dividing by 256 yields the low byte first; for example, 672 is
		// written as A0 02 00 00.
		block[offset++] = (byte)(value % 256L);
		value /= 256L;
		block[offset++] = (byte)(value % 256L);
		value /= 256L;
		block[offset++] = (byte)(value % 256L);
		value /= 256L;
		block[offset++] = (byte)(value % 256L);
		return offset;
	}

	public int getSectionCount()
	{
		return sectionCount;
	}

	public long getId()
	{
		return id;
	}

	public char[] getName()
	{
		return name;
	}

	public long getType()
	{
		return type;
	}

	/**
	 * Layout: version and section count, then per section its group count, its font table and its
	 * groups. getSize must match this layout.
	 */
	public int write(byte[] block)
	{
		int offset = writeLong4(block, 0, version);
		offset = writeLong4(block, offset, sectionCount);

		for (int i = 0; i < sectionCount; i++)
		{
			offset = writeLong4(block, offset, groupCounts[i]);
			offset = fonts[i].write(block, offset);
			for (int j = 0; j < groupCounts[i]; j++)
				offset = groups[i][j].write(block, offset);
		}
		return offset;
	}

	public long getSize()
	{
		// Eight bytes cover the version and section count. Each section then adds four bytes for
		// its group count plus the sizes of its fonts and groups, in the same order write uses.
		long total = 8;

		for (int i = 0; i < sectionCount; i++)
		{
			total += 4 + fonts[i].size();
			for (int j = 0; j < groupCounts[i]; j++)
				total += groups[i][j].size();
		}
		return total;
	}
}
