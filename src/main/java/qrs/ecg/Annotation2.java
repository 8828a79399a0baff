/*
 * Holds one annotation record and converts it to and from a fixed 44-byte little-endian form. The
 * record has a zero-terminated label of up to 31 chars, a 16-bit time, channel, number, minute,
 * second, an interval in milliseconds and an access type. set fills the fields from caller values.
 * writeTo and readFrom move the same fields through a byte array and return the offset just past
 * the record, or -1 if it would pass the limit. readFrom resets an out-of-range minute, second or
 * interval to zero.
 */
package qrs.ecg;

public class Annotation2 {
	public Annotation2() {
		// Makes the label start out empty by putting the terminator at index 0.
		label[0] = 0;
	}

	/**
	 * The label source must hold a 0 before its end or be at least 31 chars long. Copying stops at
	 * the first 0 or after 31 chars, and a terminator is always written after the copied part.
	 */
	public void set(AccessType type, char[] label, int time, int chan, int num, int min, int sec, int ival) {
		this.type = type;
		// Truncated to 16 bits, so 40000 is stored as -25536.
		this.time = (short) time;
		this.channel = (char) chan;
		this.num = (char) num;
		this.minute = (char) min;
		this.second = (char) sec;
		this.interval = ival;
		int j;
		for (j = 0; j < this.label.length - 1 && label[j] != 0; j++) {
			this.label[j] = label[j];
		}
		this.label[j] = 0;
	}

	public char[] getLabel() {
		return label;
	}

	public int getTime() {
		return time;
	}

	public int getChannel() {
		return channel;
	}

	public int getNum() {
		return num;
	}

	public int getMinute() {
		assert minute >= 0 && minute <= 60;
		return minute;
	}

	public int getSecond() {
		assert second >= 0 && second <= 60;
		return second;
	}

	/**
	 * Whole seconds of the interval: 2500 gives 2, and getIntervalMillis gives the remaining 500.
	 */
	public int getIntervalSeconds() {
		assert interval >= 0 && interval <= 60000;
		return interval / 1000;
	}

	public int getIntervalMillis() {
		assert interval >= 0 && interval <= 60000;
		return interval % 1000;
	}

	public boolean isCreate() {
		return type == AccessType.AT_CREATE;
	}

	public boolean isUpdate() {
		return type == AccessType.AT_UPDATE;
	}

	public boolean isCardInt() {
		return type == AccessType.AT_REQ_CARD_INT;
	}

	/**
	 * size is an absolute end index in buffer, not a count of free bytes. Layout: time (2 bytes),
	 * channel, num, minute, second (1 byte each), interval (2 bytes), type (1 byte), 3 unwritten
	 * bytes, then 32 label bytes.
	 */
	public int writeTo(byte[] buffer, int offset, int size) {
		if (offset + LENGTH <= size) {
			buffer[offset++] = (byte) (time % 0x100);
			buffer[offset++] = (byte) (time >> 8);
			buffer[offset++] = (byte) (channel);
			buffer[offset++] = (byte) (num);
			buffer[offset++] = (byte) (minute);
			buffer[offset++] = (byte) (second);
			buffer[offset++] = (byte) (interval % 0x100);
			buffer[offset++] = (byte) (interval / 0x100);
			if (type == AccessType.AT_CREATE) {
				buffer[offset] = 0;
			} else if (type == AccessType.AT_UPDATE) {
				buffer[offset] = 1;
			} else if (type == AccessType.AT_REQ_CARD_INT) {
				buffer[offset] = 2;
			} else if (type == AccessType.AT_REQ_AUTO_INT) {
				buffer[offset] = 3;
			} else {
				assert false;
			}
			// Skips the type byte and the three alignment bytes, which keep whatever the buffer
			// already held.
			offset += 4;
			// Writes all 32 label slots, including any chars after the terminator, as their low
			// bytes only.
			for (int j = 0; j < label.length; j++, offset++) {
				buffer[offset] = (byte) label[j];
			}
			return offset;
		}
		return -1;
	}

	public int readFrom(byte[] buffer, int offset, int size) {
		if (offset + LENGTH <= size) {
			// Little-endian read: bytes 0x10, 0x27 give 10000. The short cast makes values above
			// 32767 negative, matching set.
			this.time = (short) ((short) (buffer[offset++] & 0xFF) + ((buffer[offset++] & 0xFF) << 8));
			// Bytes are signed, so 200 reads back as -56.
			this.channel = buffer[offset++];
			this.num = buffer[offset++];
			this.minute = buffer[offset++];
			if (this.minute < 0 || this.minute >= 24) {
				this.minute = 0;
			}
			this.second = buffer[offset++];
			if (this.second < 0 || this.second >= 60) {
				this.second = 0;
			}
			this.interval = (buffer[offset++] & 0xFF) + ((buffer[offset++] & 0xFF) << 8);
			if (this.interval < 0 || this.interval >= 60000) {
				this.interval = 0;
			}
			if (buffer[offset] == 0) {
				type = AccessType.AT_CREATE;
			} else if (buffer[offset] == 1) {
				type = AccessType.AT_UPDATE;
			} else if (buffer[offset] == 2) {
				type = AccessType.AT_REQ_CARD_INT;
			} else if (buffer[offset] == 3) {
				type = AccessType.AT_REQ_AUTO_INT;
			} else {
				assert false;
			}
			offset += 4;
			// Fills the whole 32-char label, each char taken from a sign-extended byte.
			for (int j = 0; j < label.length; j++, offset++) {
				this.label[j] = (char) buffer[offset];
			}
			return offset;
		}
		return -1;
	}

	/**
	 * Must equal AnnotationBuffer.LENGTH, which sizes the buffers that writeTo fills.
	 */
	private final static int LENGTH = 32 /* char label[32] */
			+ 2 /* unsigned short time */ + 4 * 1 + 2 /* unsigned short interval */ + 4 /* type + alignment */;

	private char[] label = new char[32];
	private int time = 0;
	private int channel = 0;
	private int num = 0;
	private int minute = 0;
	private int second = 0;
	private int interval = 0;
	private AccessType type = AccessType.AT_UPDATE;
}
