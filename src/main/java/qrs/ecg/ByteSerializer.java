/*
 * parse copies one record out of a larger buffer, size word included, and getBytes hands back that
 * same array together with its payload length.
 */
package qrs.ecg;

/**
 * Keeps one SCP data record as its bytes: a 32-bit little-endian size word, then size bytes.
 */
public class ByteSerializer {
	private byte[] data;

	// offset points at the size word
	public void parse(byte[] buffer, int offset) {
		// The size is assembled little-endian; for example, bytes 10 00 00 00 give 16, so 20 bytes
		// are copied.
		int size = ((buffer[offset + 3] << 8 | buffer[offset + 2] & 0xFF) << 8 | buffer[offset + 1] & 0xFF) << 8
				| buffer[offset] & 0xFF;
		data = new byte[size + 4];
		for (int i = 0; i < data.length; i++) {
			data[i] = buffer[offset + i];
		}
	}

	// stores the size in bytes after the size word in size[0]; null when nothing is held
	public byte[] getBytes(int[] size) {
		if (data != null) {
			size[0] = data.length - 4;
		}
		return data;
	}
}
