/*
 * Keeps the page number, group number and font table of a table group. writeTo returns the offset
 * unchanged and getSize is 0, so it adds no bytes to the layout block.
 */
package qrs.ecg;

import utility.Logger.CardiologyLogger;

/**
 * Table section of a report layout group (built when the group's IsTable is non-zero). Like the
 * plot types, it adds nothing to the layout block.
 */
public class SectionRecord {
	protected int pageNumber;
	protected int groupNumber;
	protected ObjectTable fonts;

	/**
	 * Only the page and group numbers and the font table are stored.
	 */
	public SectionRecord(char[] source, int pageNumber, int groupNumber, ObjectTable fonts, long version, CardiologyLogger logger) {
		this.pageNumber = pageNumber;
		this.groupNumber = groupNumber;
		this.fonts = fonts;
	}

	public int writeTo(byte[] block, int offset) {
		return offset;
	}

	public long getSize() {
		return 0L;
	}
}
