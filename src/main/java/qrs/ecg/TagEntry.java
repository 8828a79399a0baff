/*
 * Plain record of one tagged span: type defaulting to ET_NORM, start, end and other fields zeroed.
 */
package qrs.ecg;

public class TagEntry
{
	protected long start = 0;
	protected long end = 0;
	protected long length = 0;
	protected EventType type = EventType.ET_NORM;
	protected long position = 0;
	protected char[] text = null;
	protected long size = 0;

	private static final char[] nullChars = "\0".toCharArray();
}
