/*
 * Holds a fixed-size header and moves it to and from a byte array as two 32-bit words, a
 * 1024-character name, a 4-character label, then flags and length words, each word little-endian.
 * read and write walk the same layout and return the offset just past it, so further records can
 * be chained. Name and label are zero-terminated and zero-padded to full width; setName also sets
 * the confirm bit and stamps the label with the signature.
 */
package qrs.ecg;

public class HeaderRecord {
	/**
	 * Equals 4+4+1024+4+4+4, the bytes read and write cover, and is the default recordOffset.
	 */
	private static int headerSize = 1044;
	private static char blankSignature[] = "\0".toCharArray();
	private static char signature[] = "PBA\0".toCharArray();
	private static int confirmFlag = 1;
	private static int overreadFlag = 2;

	private char name[] = new char[1024];
	private char label[] = new char[4];
	private long recordOffset = headerSize;
	private long timeOffset = 0L;
	private long flags;
	private long length;

	public HeaderRecord() {
		copyName(blankSignature);
		copyLabel(blankSignature);
		flags = 0L;
		length = 0L;
	}

	/**
	 * Emits the low byte first through repeated division by 256; 16909060 (0x01020304) writes 04
	 * 03 02 01 and returns offset+4.
	 */
	private int writeUint32(byte[] buffer, int offset, long value) {
		assert buffer != null;
		long halfInt = value / 256L;
		long midInt = halfInt / 256L;
		long highInt = midInt / 256L;
		buffer[offset++] = (byte) (value % 256L);
		buffer[offset++] = (byte) (halfInt % 256L);
		buffer[offset++] = (byte) (midInt % 256L);
		buffer[offset++] = (byte) (highInt % 256L);
		return offset;
	}

	/**
	 * Touches only the confirm bit; other flag bits are kept.
	 */
	private void setFlag(boolean value) {
		if (value)
			flags |= confirmFlag;
		else
			flags &= ~confirmFlag;
	}

	/**
	 * Copies up to the first zero char of source, then zeros the rest; a source shorter than name
	 * must contain a zero, or indexing past its end throws.
	 */
	private void copyName(char source[]) {
		int i;
		for (i = 0; i < name.length && source[i] != 0; i++)
			name[i] = source[i];

		for (; i < name.length; i++)
			name[i] = 0;

	}

	private long readUint32(byte[] buffer, int offset) {
		assert buffer != null;
		// little-endian; the top byte keeps its sign
		int result = buffer[offset + 3] << 8;
		result = (result | buffer[offset + 2] & 0xff) << 8;
		result = (result | buffer[offset + 1] & 0xff) << 8;
		return buffer[offset] & 0xff | result;
	}

	private void copyLabel(char source[]) {
		int i;
		for (i = 0; i < label.length && source[i] != 0; i++)
			label[i] = source[i];

		for (; i < label.length; i++)
			label[i] = 0;

	}

	public int read(byte[] buffer, int offset) {
		recordOffset = readUint32(buffer, offset);
		offset += 4;
		timeOffset = readUint32(buffer, offset);
		offset += 4;
		int j;
		for (j = 0; j < name.length && buffer[offset] != 0; j++, offset++)
			name[j] = (char) buffer[offset];

		// the name field always takes its full width
		while (j < name.length) {
			name[j] = 0;
			j++;
			offset++;
		}

		int k;
		for (k = 0; k < label.length && buffer[offset] != 0; k++, offset++)
			label[k] = (char) buffer[offset];

		while (k < label.length) {
			label[k] = 0;
			k++;
			offset++;
		}

		flags = readUint32(buffer, offset);
		offset += 4;
		length = readUint32(buffer, offset);
		return offset + 4;
	}

	public void setTimeOffset(long target) {
		timeOffset = target;
	}

	public void setName(char source[]) {
		copyName(source);
		setFlag(true);
		copyLabel(signature);
	}

	public char[] getName(char buffer[], int bufferSize) {
		if (buffer != null && bufferSize > 0) {
			// Copies at most min(bufferSize, 1024) - 1 chars, leaving room for the terminator;
			// bufferSize 5 with name ABCDEF yields ABCD then 0.
			int size = bufferSize <= name.length ? bufferSize : name.length;
			size--;
			int i;
			for (i = 0; i < size && name[i] != 0; i++)
				buffer[i] = name[i];

			buffer[i] = 0;
		}
		return buffer;
	}

	public int write(byte[] buffer, int offset) {
		offset = writeUint32(buffer, offset, recordOffset);
		offset = writeUint32(buffer, offset, timeOffset);
		int i = 0;
		while (i < name.length && name[i] != 0) {
			buffer[offset] = (byte) name[i];
			i++;
			offset++;
		}

		// pad the name to its full width
		while (i < name.length) {
			buffer[offset] = 0;
			i++;
			offset++;
		}

		int i1 = 0;
		while (i1 < label.length && label[i1] != 0) {
			buffer[offset] = (byte) label[i1];
			i1++;
			offset++;
		}

		while (i1 < label.length) {
			buffer[offset] = 0;
			i1++;
			offset++;
		}

		offset = writeUint32(buffer, offset, flags);
		offset = writeUint32(buffer, offset, length);
		return offset;
	}

	public void setLength(long target) {
		length = target;
	}

}
