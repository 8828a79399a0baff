/*
 * Packs and unpacks the two 32-bit licence words. initFrom writes the checksum, date, serial
 * counter and marker, and setLowBits writes the balance; matches tests a deciphered record against
 * the current serial and counters, and fillDate reads the date back. Both words are held masked to
 * 32 bits inside longs, so right shifts never bring in a sign.
 */
package qrs.ecg;

import app.core.CalendarTime;

/**
 * The pay-per-use record that DemandLicense enciphers into the product id, as two 32-bit words.
 * The key word holds the balance in cents in bits 0-23 and the counter checksum in bits 24-31.
 * The packed word holds the day in bits 0-4, the month in bits 5-8, the year after 2000 in bits
 * 9-15 (0 for no date), the serial counter in bits 16-29 and the marker 11 in bits 30-31.
 */
public class PackedRecord {
	private long key;
	private long packed;

	public PackedRecord() {
		this(null);
	}

	/**
	 * Takes the two deciphered words of a product id. Null leaves both zero, which never matches.
	 */
	public PackedRecord(final long[] words) {
		if (words != null) {
			// Masking drops sign extension, so a word of -1 is held as 0xFFFFFFFF.
			this.key = words[0] & 0xFFFFFFFFL;
			this.packed = words[1] & 0xFFFFFFFFL;
		}
	}

	public long getKey() {
		return this.key;
	}

	public long getPacked() {
		return this.packed;
	}

	public void setLowBits(final int balance) {
		// The checksum byte is kept and bits 0-23 are replaced, so a balance above 16777215 cents
		// loses its high bits.
		this.key = (this.key & 0xFF000000L) | (balance & 0xFFFFFFL);
	}

	public int getSequence() {
		return (int)(this.key & 0xFFFFFFL);
	}

	public void initFrom(final SerialNumber serialNumber, final byte checksum, final CalendarTime date) {
		// A year of 2000 or earlier stores 0, which fillDate reads back as no date; 2025 stores
		// 25.
		final long year = date.getYear() > 2000 ? date.getYear() - 2000 : 0;
		// Only the top byte changes, so a balance set earlier by setLowBits survives.
		this.key = (this.key & 0xFFFFFFL) | ((checksum & 0xFFL) << 24);
		this.packed = (date.getDay() & 0x1FL) | ((date.getMonth() & 0xFL) << 5) | ((year & 0x7FL) << 9)
				| ((serialNumber.getCounter() & 0x3FFFL) << 16) | 0xC0000000L;
	}

	/**
	 * True only with the marker 11, the serial's counter and the counters' checksum.
	 */
	public boolean matches(final SerialNumber serialNumber, final UsageCounters counters) {
		// Because the key stays within 32 bits, shifting it right by 24 leaves only the checksum
		// byte.
		return (this.packed & 0xC0000000L) == 0xC0000000L
				&& (this.packed >> 16 & 0x3FFFL) == serialNumber.getCounter()
				&& (this.key >> 24) == (counters.computeChecksum() & 0xFFL);
	}

	public void fillDate(final Date date) {
		final long year = this.packed >> 9 & 0x7FL;
		date.day = (byte)(this.packed & 0x1FL);
		date.month = (byte)(this.packed >> 5 & 0xFL);
		// A stored 25 becomes 2025, while 0 stays 0 for no date.
		date.year = (short)(year != 0L ? 2000L + year : 0L);
	}
}
