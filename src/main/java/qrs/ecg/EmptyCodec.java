/*
 * write ignores every sample; serialize always returns an empty array and leaves nsize untouched.
 */
package qrs.ecg;

public class EmptyCodec {
	public void write(byte[] buffer, int sample) {
		// Do nothing
	}

	public byte[] serialize(int[] nsize) {
		return new byte[0];
	}
}
