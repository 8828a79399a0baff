/*
 * Reads the device serial from the registry, checks its form and takes the counter from its last
 * five digits. incrementCounter then rewrites those digits, and writeSkid checks the result and
 * stores it back. validate is the only place that sets the counter from the text and clears a bad
 * serial, so every read and every write goes through it.
 */
package qrs.ecg;

import app.core.CharString;
import utility.Logger.CardiologyLogger;

/**
 * The device serial, kept in the registry under SKID as "XXXX-XXXX-XXXX-NNNNN". The last group is
 * the 14-bit counter in decimal (0 to 16383); the licence records carry it, so a record only
 * matches the serial state it was written with. Any failed read or check leaves the serial null.
 */
public class SerialNumber {
	private CharString serial;
	private long counter;

	public CharString getSerial() {
		return this.serial;
	}

	public void setSerial(final CharString source) {
		// Null clears the serial.
		this.serial = null;
		if (source != null) {
			this.serial = new CharString();
			this.serial.setFrom(source);
		}
	}

	public long getCounter() {
		return this.counter;
	}

	/**
	 * A serial held by a security key keeps its counter and the licence stream itself. A serial
	 * from the registry never is one: it is advanced on each write and stored back by writeSkid.
	 */
	public boolean isValid() {
		return false;
	}

	/**
	 * The stream written to a security key. No key holds this serial, so it is not written.
	 */
	public boolean validateStream(final byte[] stream, final int length, final CardiologyLogger cardiologyLogger) {
		cardiologyLogger.logOemError("SerialNumber", 2, "no key");
		return false;
	}

	public void incrementCounter() {
		if (this.serial != null) {
			// The counter wraps within 14 bits, so 16383 becomes 0.
			this.counter = (this.counter + 1L) & 0x3FFFL;
			// The first 15 characters, through the third dash, are kept and the counter is set
			// after them as the new five-digit group.
			final CharString next = this.serial.substring(0, 15);
			next.setPadded(this.counter, 5);
			this.serial = next;
		}
	}

	/**
	 * Dashes at 4, 9 and 14, then five digits up to 16383, which become the counter.
	 */
	private boolean validate(final CardiologyLogger cardiologyLogger) {
		long value = 0L;
		if (this.serial != null && this.serial.length() == 20 && this.serial.charAt(4) == '-'
				&& this.serial.charAt(9) == '-' && this.serial.charAt(14) == '-') {
			// The loop stops once the value passes 16383, and a non-digit forces 0x4000 so it
			// fails as well. For example, 16383 passes, while 16384 and 1234A fail.
			for (int i = 15; i < 20 && value <= 0x3FFFL; ++i) {
				final char c = this.serial.charAt(i);
				value = (c >= '0' && c <= '9') ? value * 10L + (c - '0') : 0x4000L;
			}
			if (value <= 0x3FFFL) {
				this.counter = value;
				return true;
			}
		}
		// The message shows the expected form of a serial.
		cardiologyLogger.logOemError("SerialNumber", 1, "1234-1234-1234-12345");
		this.serial = null;
		return false;
	}

	public boolean readSkid(final RegistryConfig registryConfig, final CardiologyLogger cardiologyLogger) {
		final CharString skid = registryConfig.getSkid();
		if (skid == null) {
			cardiologyLogger.logOemError("SerialNumber", 0, "read");
			return false;
		}
		this.setSerial(skid);
		return this.validate(cardiologyLogger);
	}

	public boolean writeSkid(final RegistryConfig registryConfig, final CardiologyLogger cardiologyLogger) {
		// Validation runs first, so a serial that no longer checks is cleared and not stored.
		return this.validate(cardiologyLogger) && registryConfig.setSkid(this.serial);
	}
}
