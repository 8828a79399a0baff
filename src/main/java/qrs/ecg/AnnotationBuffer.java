/*
 * Keeps a fixed pool of 16 preallocated Annotation2 slots, filled in order by add, with count
 * marking how many are live. getBytes writes a 32-bit length word, a 32-bit record count and then
 * count records of 44 bytes, all little-endian. fill reads from the count onward, reusing the same
 * slot objects.
 */
package qrs.ecg;

public class AnnotationBuffer {
	public AnnotationBuffer() {
		for (int i = 0; i < items.length; i++) {
			try {
				items[i] = new Annotation2();
			} catch (Exception e) {
				items[i] = null;
			}
		}
	}

	public long size() {
		return count;
	}

	public boolean hasCardInt() {
		for (int i = 0; i < count; i++) {
			if (items[i].isCardInt()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Low byte first: 708 becomes C4 02 00 00.
	 */
	private int writeUint32(byte[] buffer, int offset, long val) {
		assert buffer != null;
		buffer[offset++] = (byte) (val % 0x100);
		val /= 0x100;
		buffer[offset++] = (byte) (val % 0x100);
		val /= 0x100;
		buffer[offset++] = (byte) (val % 0x100);
		val /= 0x100;
		buffer[offset++] = (byte) (val % 0x100);
		return offset;
	}

	/**
	 * Computed as an int, so a value with its top bit set comes back negative. fill then runs no
	 * records for such a count.
	 */
	private long readUint32(byte[] buffer, int offset) {
		assert buffer != null;
		return ((buffer[offset + 3] << 8 | buffer[offset + 2] & 0xFF) << 8 | buffer[offset + 1] & 0xFF) << 8
				| buffer[offset] & 0xFF;
	}

	public Annotation2 getLast() {
		return count > 0 ? items[count - 1] : null;
	}

	/**
	 * Only the upper bound is checked; index must not be negative.
	 */
	public Annotation2 get(int index) {
		return index < count ? items[index] : null;
	}

	public void add(AccessType type, char[] label, int time, int chan, int num, int min, int sec, int ival) {
		assert (count < items.length) && (label != null);
		// With assertions off, a full pool or a null label drops the record silently.
		if ((count >= items.length) || label == null) {
			return;
		}
		items[count].set(type, label, time, chan, num, min, sec, ival);
		count++;
	}

	/**
	 * offset must point at the record count, past the length word that getBytes writes. Only the first
	 * 16 records are read. On failure count keeps its old value, but earlier slots may already be
	 * overwritten.
	 */
	public boolean fill(byte[] buffer, int offset, int size) {
		// Here size is the byte count available from offset; end turns it into the absolute limit
		// that readFrom expects.
		int end = offset + size;
		final int count = (int) readUint32(buffer, offset);
		offset += 4;
		int i;
		for (i = 0; i < count && i < items.length; i++) {
			if (items[i] == null) {
				return false;
			}
			if ((offset = items[i].readFrom(buffer, offset, end)) == -1) {
				return false;
			}
		}
		this.count = i;
		return true;
	}

	// stores the size in bytes written to the length header in size[0]
	public byte[] getBytes(int[] size) {
		assert size != null;
		try {
			// With no records it returns null and leaves size[0] unchanged.
			if (count > 0) {
				// For 2 records: 8 + 88 = 96 bytes, with a length word and size[0] both equal to
				// 92.
				byte[] buffer = new byte[8 + count * LENGTH];
				int offset = 0;
				offset = writeUint32(buffer, offset, (long) 4 + count * LENGTH);
				offset = writeUint32(buffer, offset, count);
				for (int i = 0; i < count; i++) {
					offset = items[i].writeTo(buffer, offset, 8 + count * LENGTH);
					if (offset == -1) {
						return null;
					}
				}
				size[0] = 4 + count * LENGTH;
				return buffer;
			}
		} catch (Exception e) {
			// ignored
		}

		return null;
	}

	// bytes per serialized Annotation2
	private final static int LENGTH = 44;

	private int count;
	/**
	 * 256 / 16 gives 16 slots.
	 */
	private Annotation2 items[] = new Annotation2[256 / 16];
}
