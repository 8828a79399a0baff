/*
 * Holds one 672-byte rhythm record. drain copies a record whole, and fill widens a shorter one.
 * toBytes returns the internal array itself.
 */
package qrs.ecg;

/**
 * One rhythm summary record of SCP section 137, held as its 672-byte image: a 32-bit
 * little-endian length word (672) followed by the record. position is the number of bytes held.
 */
public class PacketBuffer {
	public long position;
	private byte[] data = new byte[672];

	public PacketBuffer() {
		position = 0;
	}

	// Copies a record that starts with its own length word and counts it in size
	public void drain(byte[] src, int offset, int size) {
		int i;
		for (i = 0; i < size && i < data.length; i++) {
			data[i] = src[offset + i];
		}
		// position is the count actually copied, which is capped at 672.
		position = i;
	}

	// Copies an older record (644 or 652 bytes after its length word) into the 672-byte image
	public void fill(byte[] src, int offset, int size) {
		for (int i = 0; i < data.length; i++) {
			// Bytes 0-3 are cleared for the new length word. For a size of 644, record bytes 4-647
			// are copied and the rest are zeroed.
			data[i] = (i >= 4 && i < size + 4) ? src[offset + i] : 0;
		}
		// 672 is 0x02A0, so byte 0 gets 160 and byte 1 gets 2, while bytes 2 and 3 stay 0.
		data[0] = (byte) (data.length % 256);
		data[1] = (byte) (data.length / 256);
		position = data.length;
	}

	public byte[] toBytes() {
		return data;
	}
}
