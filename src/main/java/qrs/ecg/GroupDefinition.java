/*
 * Loads one page group's layout from a keyed text source read through InitializationFile and
 * serializes it into a byte block. The constructor picks the section by version: below 8
 * loadFromTemplate reads Page<p>Group<g>, otherwise Section<p>Group<g> is read directly, filling
 * position, size, grid spacing, frame and colour fields and building child plot definitions and an
 * optional SectionRecord. write emits fixed-size zero tables, a checksummed run of header words
 * and then the children. size() adds the same header words to the children's reported sizes. A
 * failure while loading is logged, and fields read before it keep their values.
 */
package qrs.ecg;

import android.graphics.Color;
import app.core.CharString;
import app.core.InitializationFile;
import app.core.LogoConstants;
import qrs.report.PlotDefinition;
import utility.Logger.CardiologyLogger;

public class GroupDefinition
{
	/**
	 * Tags used as section-name prefixes have no trailing NUL because a number is appended after
	 * each; the key constants end in a NUL character.
	 */
	private static final char[] SECTION_TAG = "Section".toCharArray();
	private static final char[] GROUP_TAG = "Group".toCharArray();
	private static final char[] PAGE_TAG = "Page".toCharArray();
	private static final char[] TEXT_COUNT_KEY = "NumberOfTexts\0".toCharArray();
	private static final char[] WIDTH_KEY = "Width\0".toCharArray();
	private static final char[] LENGTH_KEY = "Length\0".toCharArray();
	private static final char[] X_OFFSET_KEY = "XOffset\0".toCharArray();
	private static final char[] Y_OFFSET_KEY = "YOffset\0".toCharArray();
	private static final char[] MAJOR_HORIZONTAL_KEY = "MajorHorizontal\0".toCharArray();
	private static final char[] MINOR_HORIZONTAL_KEY = "MinorHorizontal\0".toCharArray();
	private static final char[] MAJOR_VERTICAL_KEY = "MajorVertical\0".toCharArray();
	private static final char[] MINOR_VERTICAL_KEY = "MinorVertical\0".toCharArray();
	private static final char[] FRAME_LINE_STYLE_KEY = "FrameLineStyle\0".toCharArray();
	private static final char[] FRAME_LINE_WIDTH_KEY = "FrameLineWidth\0".toCharArray();
	private static final char[] FRAME_LINE_COLOR_KEY = "FrameLineColor\0".toCharArray();
	private static final char[] BACKGROUND_COLOR_KEY = "BackgroundColor\0".toCharArray();
	private static final char[] MAJOR_AXIS_COLOR_KEY = "MajorAxisColor\0".toCharArray();
	private static final char[] MINOR_AXIS_COLOR_KEY = "MinorAxisColor\0".toCharArray();
	private static final char[] IS_TABLE_KEY = "IsTable\0".toCharArray();
	private static final char[] CELL_COUNT_KEY = "NumberOfCells\0".toCharArray();
	private static final char[] PLOT_COUNT_KEY = "NumberOfPlots\0".toCharArray();

	/**
	 * Capacities are fixed at 64 page slots, 256 cells and 64 plots, and write emits one zero word
	 * per slot whatever the counts, so the header length never depends on how many are filled.
	 */
	public LogoConstants[] pageTable;
	protected CellDefinition[] cells;
	protected PlotDefinition[] plots;
	protected SectionRecord extra;

	protected long xOffset;
	protected long yOffset;
	protected long width;
	protected long length;
	protected long majorHorizontal;
	protected long minorHorizontal;
	protected long majorVertical;
	protected long minorVertical;

	protected FrameStyle frameStyle;
	protected long frameLineWidth;
	protected int frameLineColor;
	protected int backgroundColor;
	protected int majorAxisColor;
	protected int minorAxisColor;

	protected long dataSize;

	/**
	 * Only the leading cellCount and plotCount entries are built, and write and size walk only
	 * those; the template path never loads cells, so cellCount stays 0 there.
	 */
	protected int cellCount;
	protected int plotCount;
	protected CardiologyLogger logger;

	public GroupDefinition(char[] source, int pageCount, int groupCount, ObjectTable table, long version, CardiologyLogger oemLogger)
	{
		pageTable = new LogoConstants[64];
		cells = new CellDefinition[256];
		plots = new PlotDefinition[64];

		assert oemLogger != null;
		assert source != null;

		logger = oemLogger;

		// The older layout path passes version 7 to the plot and table constructors whatever
		// version was given here.
		if (version < 8L)
		{
			loadFromTemplate(source, pageCount, groupCount, table);
		}
		else
		{
			try
			{
				CharString path = new CharString();
				path.appendChars(SECTION_TAG);
				path.setLong(pageCount);
				path.appendChars(GROUP_TAG);
				path.setLong(groupCount);

				char[] temp = path.toCharArray2();

				if (temp != null)
				{
					InitializationFile file = new InitializationFile(source, temp, logger);

					xOffset = file.getLong(X_OFFSET_KEY, 0);
					yOffset = file.getLong(Y_OFFSET_KEY, 0);
					// Missing keys fall back to these defaults: offsets 0, width 300, length 500,
					// grid values 0.
					width = file.getLong(WIDTH_KEY, 300);
					length = file.getLong(LENGTH_KEY, 500);

					majorHorizontal = file.getInt(MAJOR_HORIZONTAL_KEY, 0);
					minorHorizontal = file.getInt(MINOR_HORIZONTAL_KEY, 0);
					majorVertical = file.getInt(MAJOR_VERTICAL_KEY, 0);
					minorVertical = file.getInt(MINOR_VERTICAL_KEY, 0);

					// Only the value 1 selects a single frame line; 0, a missing key or any other
					// value gives no frame.
					if ((int)file.getInt(FRAME_LINE_STYLE_KEY, 0) == 1)
						frameStyle = FrameStyle.FRMSTY_SINGLE;
					else
						frameStyle = FrameStyle.FRMSTY_NONE;

					frameLineWidth = file.getInt(FRAME_LINE_WIDTH_KEY, 0);
					frameLineColor = (int)file.getInt(FRAME_LINE_COLOR_KEY, 0);
					// Colour defaults come from Color.rgb, which packs an opaque ARGB int; white
					// is 0xFFFFFFFF.
					backgroundColor = (int)file.getInt(BACKGROUND_COLOR_KEY, Color.rgb(255, 255, 255));
					majorAxisColor = (int)file.getInt(MAJOR_AXIS_COLOR_KEY, Color.rgb(244, 147, 147));
					minorAxisColor = (int)file.getInt(MINOR_AXIS_COLOR_KEY, Color.rgb(252, 227, 227));

					long isTable = file.getLong(IS_TABLE_KEY, 0);

					cellCount = (int)file.getInt(CELL_COUNT_KEY, 0);

					// Counts above capacity are clipped and logged rather than rejected: a count
					// of 300 loads 256 cells.
					if (cellCount > cells.length)
					{
						cellCount = cells.length;
						logger.logOemError("GroupDefinition", 0, "too many cells");
					}

					for (int i = 0; i < cellCount; i++)
					{
						try
						{
							cells[i] = new CellDefinition(source, pageCount, groupCount, i, logger);
						}
						catch (Exception e)
						{
							// Setting cellCount to i ends the loop, so only cells built before the
							// failure are kept: with 5 cells and a failure at index 2, cellCount
							// becomes 2.
							cellCount = i;
							logger.logMemoryError(this.toString(), 0);
						}
					}

					plotCount = (int)file.getInt(PLOT_COUNT_KEY, 0);

					if (plotCount > plots.length)
					{
						plotCount = plots.length;
						logger.logOemError("GroupDefinition", 1, "too many plots");
					}

					for (int i = 0; i < plotCount; i++)
					{
						try
						{
							plots[i] = new PlotDefinition(source, pageCount, groupCount, i, version, logger);
						}
						catch (Exception e)
						{
							// Same truncation as for cells: plotCount ends at the first plot that
							// fails to build.
							plotCount = i;
							logger.logMemoryError(this.toString(), 0);
						}
					}

					// Any non-zero IsTable value builds the SectionRecord; if that throws, extra
					// stays null and write puts 0 in the table flag word.
					if (isTable != 0)
					{
						try
						{
							extra = new SectionRecord(source, pageCount, groupCount, table, version, logger);
						}
						catch (Exception e)
						{
							extra = null;
							logger.logMemoryError(this.toString(), 0);
						}						
					}
					else
					{
						extra = null;
					}
				}
				else
				{
					logger.logMemoryError(this.toString(), 0);
				}

				for (int i = 0; i < pageTable.length; i++)
					pageTable[i] = null;
			}
			catch (Exception ex)
			{
				logger.logMemoryError(this.toString(), 0);
			}
		}
	}
	
	// Writes the value as four little-endian bytes
	private int writeLong4(byte[] block, int offset, long value)
	{
		assert block != null;

		// divisor - 1 is the 0xFF mask; 0x01020304 is written as 04 03 02 01, and because >> keeps
		// the sign, -1 becomes FF FF FF FF. The result is offset + 4.
		long divisor = (1 << 8);
		long current = value;
		byte b;

		b = (byte)(current & (divisor - 1));
		current = current >> 8;
		block[offset++] = b;

		b = (byte)(current & (divisor - 1));
		current = current >> 8;
		block[offset++] = b;

		b = (byte)(current & (divisor - 1));
		block[offset++] = b;

		b = (byte)((current >> 8) & (divisor - 1));
		block[offset++] = b;

		return offset;
	}

	/**
	 * Reads the same group fields from section Page<p>Group<g>, ending the name with a NUL; it
	 * loads no cells, returns true in every case and only logs failures.
	 */
	private boolean loadFromTemplate(char[] source, int pageCount, int groupCount, ObjectTable table)
	{
		boolean ret = true;

		TextDefinition[] plotTbl = new TextDefinition[256];

		assert table != null;
		assert logger != null;
		assert source != null;

		try
		{
			cellCount = 0;
			StringBuilder prefix = new StringBuilder();
			prefix.append(PAGE_TAG);
			prefix.append(pageCount);
			prefix.append(GROUP_TAG);
			prefix.append(groupCount);

			String s = prefix.append('\0').toString();

			if (s != null)
			{
				InitializationFile file = new InitializationFile(source, s.toCharArray(), logger);

				xOffset = file.getLong(X_OFFSET_KEY, 0);
				yOffset = file.getLong(Y_OFFSET_KEY, 0);
				width = file.getLong(WIDTH_KEY, 300);
				length = file.getLong(LENGTH_KEY, 500);

				majorHorizontal = file.getInt(MAJOR_HORIZONTAL_KEY, 0);
				minorHorizontal = file.getInt(MINOR_HORIZONTAL_KEY, 0);
				majorVertical = file.getInt(MAJOR_VERTICAL_KEY, 0);
				minorVertical = file.getInt(MINOR_VERTICAL_KEY, 0);

				if ((int)file.getInt(FRAME_LINE_STYLE_KEY, 0) == 1)
					frameStyle = FrameStyle.FRMSTY_SINGLE;
				else
					frameStyle = FrameStyle.FRMSTY_NONE;

				frameLineWidth = file.getInt(FRAME_LINE_WIDTH_KEY, 0);
				frameLineColor = (int)file.getInt(FRAME_LINE_COLOR_KEY, 0);
				backgroundColor = (int)file.getInt(BACKGROUND_COLOR_KEY, Color.rgb(255, 255, 255));
				majorAxisColor = (int)file.getInt(MAJOR_AXIS_COLOR_KEY, Color.rgb(244, 147, 147));
				minorAxisColor = (int)file.getInt(MINOR_AXIS_COLOR_KEY, Color.rgb(252, 227, 227));

				long isTable = file.getLong(IS_TABLE_KEY, 0);

				int txtCount = (int)file.getInt(TEXT_COUNT_KEY, 0);

				for (int i = 0; i < txtCount; i++)
				{
					try
					{
						plotTbl[i] = new TextDefinition(source, pageCount, groupCount, i, logger);
					}
					catch (Exception e)
					{
						txtCount = i;
						logger.logMemoryError(this.toString(), 0);
					}
				}

				// This local plotCount shadows the field; it is clipped and cut short on failure
				// as in the constructor, then copied to the field after the loop.
				int plotCount = (int)file.getInt(PLOT_COUNT_KEY, 0);
				if (plotCount > plots.length)
				{
					plotCount = plots.length;
					logger.logMemoryError(this.toString(), 0);
				}

				for (int i = 0; i < plotCount; i++)
				{
					try
					{
						plots[i] = new PlotDefinition(source, pageCount, groupCount, i, 7, logger);
					}
					catch (Exception e)
					{
						plotCount = i;
						logger.logMemoryError(this.toString(), 0);
					}
				}

				this.plotCount = plotCount;

				if (isTable != 0)
				{
					try
					{
						extra = new SectionRecord(source, pageCount, groupCount, table, 7, logger);
					}
					catch (Exception e)
					{
						extra = null;
						logger.logMemoryError(this.toString(), 0);
					}
				}
				else
				{
					extra = null;
				}

				for (int i = 0; i < pageTable.length; i++)
					pageTable[i] = null;
			}
			else
			{
				logger.logMemoryError(this.toString(), 0);
			}
		}
		catch (Exception ex)
		{
			logger.logMemoryError(this.toString(), 0);
		}

		return ret;
	}

	/**
	 * Returns the offset just past the last child byte; the block needs at least size() bytes from
	 * offset, and children follow the header as cells, then plots, then the table section.
	 */
	public int write(byte[] block, int offset)
	{
		assert block != null;

		for (int i = 0; i < pageTable.length; i++)
			offset = writeLong4(block, offset, 0);

		for (int i = 0; i < cells.length; i++)
			offset = writeLong4(block, offset, 0);

		for (int i = 0; i < plots.length; i++)
			offset = writeLong4(block, offset, 0);

		if (extra != null)
			offset = writeLong4(block, offset, 1);
		else
			offset = writeLong4(block, offset, 0);

		// A zero word is written here and dataOffset marks the next word, which gets 0 now and the
		// checksum once the fields after it are written.
		int dataOffset = writeLong4(block, offset, 0);
		
		offset = writeLong4(block, dataOffset, 0);

		offset = writeLong4(block, offset, xOffset);
		offset = writeLong4(block, offset, yOffset);
		offset = writeLong4(block, offset, width);
		offset = writeLong4(block, offset, length);

		// Grid values go out vertical before horizontal, the reverse of the read order; the byte
		// layout depends on this order.
		offset = writeLong4(block, offset, majorVertical);
		offset = writeLong4(block, offset, majorHorizontal);
		offset = writeLong4(block, offset, minorVertical);
		offset = writeLong4(block, offset, minorHorizontal);

		offset = writeLong4(block, offset, cellCount);
		offset = writeLong4(block, offset, plotCount);

		offset = writeLong4(block, offset, frameLineColor);

		if (frameStyle == FrameStyle.FRMSTY_SINGLE)
			offset = writeLong4(block, offset, 1);
		else
			offset = writeLong4(block, offset, 0);

		offset = writeLong4(block, offset, frameLineWidth);

		offset = writeLong4(block, offset, backgroundColor);
		offset = writeLong4(block, offset, majorAxisColor);
		offset = writeLong4(block, offset, minorAxisColor);

		// the byte sum of the fields after the slot at dataOffset is stored in that slot
		dataSize = checksum(block, dataOffset + 4, offset);
		
		// The sum is patched in after the fields it covers; children are written afterwards and
		// are outside it. Example: a field byte sum of 1500 stores DC 05 00 00.
		writeLong4(block, dataOffset, dataSize);

		for (int i = 0; i < cellCount; i++)
			offset = cells[i].write(block, offset);

		for (int i = 0; i < plotCount; i++)
			offset = plots[i].serialize(block, offset);

		if (extra != null)
			offset = extra.writeTo(block, offset);

		return offset;
	}


	public long size()
	{
		// Tables take (64 + 256 + 64) * 4 = 1536 bytes; the 3, 11 and 5 words below match the
		// groups write emits, giving 1612 bytes before children.
		long total = (pageTable.length + cells.length + plots.length) * 4;

		total += 3 * 4;
		total += 11 * 4;
		total += 5 * 4;

		for (int i = 0; i < cellCount; i++)
		{
			total += cells[i].getSize();
		}

		for (int i = 0; i < plotCount; i++)
		{
			total += plots[i].getLength();
		}

		if (extra != null)
			total += extra.getSize();

		return total;
	}

	/**
	 * Sums bytes as unsigned values from offset up to but not including index count, so count is
	 * an end index; bytes 0x01, 0x02 and 0xFF sum to 258.
	 */
	public long checksum(byte[] block, int offset, int count)
	{
		int sum = 0;

		for (int i = offset; i < count; i++)
		{
			int result = block[i] & 0xFF;
			sum += result;
		}

		return sum;
	}
}
