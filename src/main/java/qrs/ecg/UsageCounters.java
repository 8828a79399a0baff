package qrs.ecg;

import app.core.CharString;

public class UsageCounters {
	private int counterA;
	private int counterB;
	private int counterC;
	private int counterD;
	private int counterE;
	private int counterF;
	private int counterG;
	private int counterH;
	private int counterI;

	/**
	 * Every counter starts at the no-amount value, so an unloaded counter formats as ***.
	 */
	public UsageCounters() {
		this.counterA = 1073741823;
		this.counterB = 1073741823;
		this.counterC = 1073741823;
		this.counterD = 1073741823;
		this.counterE = 1073741823;
		this.counterF = 1073741823;
		this.counterG = 1073741823;
		this.counterH = 1073741823;
		this.counterI = 1073741823;
	}

	// Little-endian 32-bit value at the given offset.
	private int readInt32(final byte[] bytes, final int offset) {
		assert bytes != null;
		// The top byte keeps its sign, so the result covers the full int range. For example, bytes
		// 01 02 03 04 give 0x04030201.
		return ((bytes[offset + 3] << 8 | (bytes[offset + 2] & 0xFF)) << 8 | (bytes[offset + 1] & 0xFF)) << 8 | (bytes[offset] & 0xFF);
	}

	private CharString formatMoney(final long amount) {
		CharString result;
		CharString text;
		// The amount is in cents. For 12345, the code appends 123, then ".", then 4 (12345 % 100 /
		// 10), then 5 (12345 % 10), giving "$ 123.45".
		if (amount != 1073741823L) {
			try {
				text = new CharString();
				text.setString("$ ");
				text.setLong(amount / 100L);
				text.setString(".");
				text.setLong(amount % 100L / 10L);
				text.setLong(amount % 10L);
				result = text;
			}
			catch (Exception ex) {
				result = null;
			}
		}
		else {
			try {
				text = new CharString();
				text.setString("***");
				result = text;
			}
			catch (Exception ex) {
				result = null;
			}
		}
		return result;
	}

	private void writeInt32(final long value, final byte[] bytes, final int offset) {
		// Writes the low 32 bits least significant byte first, the inverse of readInt32; higher
		// bits are dropped.
		bytes[offset] = (byte)(value & 0xFFL);
		bytes[offset + 1] = (byte)(value >> 8 & 0xFFL);
		bytes[offset + 2] = (byte)(value >> 8 >> 8 & 0xFFL);
		bytes[offset + 3] = (byte)(value >> 8 >> 8 >> 8 & 0xFFL);
	}

	public byte computeChecksum() {
		// Takes the four lowest decimal digits of each of A to G, units first, giving 28 digits.
		// Even positions (units and hundreds) weigh 3 and odd positions weigh 1, and the total is
		// reduced modulo 256. For example, A = 1234 alone contributes 4*3 + 3 + 2*3 + 1 = 22.
		final long[] values = new long[7];
		final byte[] digits = new byte[28];
		values[0] = this.counterA;
		values[1] = this.counterB;
		values[2] = this.counterC;
		values[3] = this.counterD;
		values[4] = this.counterE;
		values[5] = this.counterF;
		values[6] = this.counterG;
		int pos = 0;
		for (int i = 0; i < 7; ++i) {
			long value = values[i];
			for (int j = 0; j < 4; ++j) {
				digits[pos++] = (byte)(value % 10L);
				value /= 10L;
			}
		}
		long evenSum = 0L;
		for (int k = 0; k < 28; k += 2) {
			evenSum += digits[k];
		}
		long oddSum = 0L;
		for (int l = 1; l < 28; l += 2) {
			oddSum += digits[l];
		}
		return (byte)((evenSum * 3L + oddSum) % 256L);
	}

	public long serialize(final byte[] bytes, final long capacity) {
		// Returns the number of bytes written. Below a capacity of 28 it returns 0 and leaves
		// bytes untouched; otherwise it returns 28 with A to G in the saveTo layout.
		long written = 0L;
		if (capacity < 28L) {
			written = 0L;
		}
		else {
			written = 28L;
			this.writeInt32(this.counterA, bytes, 0);
			this.writeInt32(this.counterB, bytes, 4);
			this.writeInt32(this.counterC, bytes, 8);
			this.writeInt32(this.counterD, bytes, 12);
			this.writeInt32(this.counterE, bytes, 16);
			this.writeInt32(this.counterF, bytes, 20);
			this.writeInt32(this.counterG, bytes, 24);
		}
		return written;
	}

	public void setCounterA(final int counterA) {
		this.counterA = counterA;
	}

	public boolean saveTo(final RegistryConfig registryConfig) {
		// Builds the same 28-byte layout that loadFrom reads, and returns whatever setCbiChecked
		// reports.
		final byte[] bytes = new byte[28];
		assert registryConfig != null;
		this.writeInt32(this.counterA, bytes, 0);
		this.writeInt32(this.counterB, bytes, 4);
		this.writeInt32(this.counterC, bytes, 8);
		this.writeInt32(this.counterD, bytes, 12);
		this.writeInt32(this.counterE, bytes, 16);
		this.writeInt32(this.counterF, bytes, 20);
		this.writeInt32(this.counterG, bytes, 24);
		return registryConfig.setCbiChecked(bytes, 28);
	}

	public int getCounterA() {
		return this.counterA;
	}

	public void setCounterB(final int counterB) {
		this.counterB = counterB;
	}

	public void deserialize(final byte[] bytes, final long length) {
		// Any length other than exactly 28 is ignored, and the counters keep their values.
		if (length == 28L) {
			this.counterA = this.readInt32(bytes, 0);
			this.counterB = this.readInt32(bytes, 4);
			this.counterC = this.readInt32(bytes, 8);
			this.counterD = this.readInt32(bytes, 12);
			this.counterE = this.readInt32(bytes, 16);
			this.counterF = this.readInt32(bytes, 20);
			this.counterG = this.readInt32(bytes, 24);
		}
	}

	/**
	 * Counters change only when getCbiChecked returns true. Otherwise they keep their values and false is
	 * returned.
	 */
	public boolean loadFrom(final RegistryConfig registryConfig) {
		boolean loaded = false;
		final byte[] bytes = new byte[28];
		assert registryConfig != null;
		if (registryConfig.getCbiChecked(bytes, 28L)) {
			this.counterA = this.readInt32(bytes, 0);
			this.counterB = this.readInt32(bytes, 4);
			this.counterC = this.readInt32(bytes, 8);
			this.counterD = this.readInt32(bytes, 12);
			this.counterE = this.readInt32(bytes, 16);
			this.counterF = this.readInt32(bytes, 20);
			this.counterG = this.readInt32(bytes, 24);
			loaded = true;
		}
		return loaded;
	}

	public int getCounterB() {
		return this.counterB;
	}

	public void setCounterC(final int counterC) {
		this.counterC = counterC;
	}

	public int getCounterC() {
		return this.counterC;
	}

	public void setCounterD(final int counterD) {
		this.counterD = counterD;
	}

	public int getCounterD() {
		return this.counterD;
	}

	public void setCounterE(final int counterE) {
		this.counterE = counterE;
	}

	public int getCounterE() {
		return this.counterE;
	}

	public void setCounterF(final int counterF) {
		this.counterF = counterF;
	}

	public int getCounterF() {
		return this.counterF;
	}

	public void setCounterG(final int counterG) {
		this.counterG = counterG;
	}

	public int getCounterG() {
		return this.counterG;
	}

	public int getCounterH() {
		return this.counterH;
	}

	public int getCounterI() {
		return this.counterI;
	}

	public CharString formatFirstThree() {
		CharString result;
		// The result reads like "$ 1.00 / *** / $ 0.05"; any exception makes the whole result
		// null.
		try {
			final CharString charString = new CharString();
			final CharString first = this.formatMoney(this.counterA);
			final CharString second = this.formatMoney(this.counterB);
			final CharString third = this.formatMoney(this.counterC);
			charString.setFrom(first);
			charString.setString(" / ");
			charString.setFrom(second);
			charString.setString(" / ");
			charString.setFrom(third);
			result = charString;
		}
		catch (Exception ex) {
			result = null;
		}
		return result;
	}

	public CharString formatCounterEF() {
		CharString result;
		try {
			final CharString charString = new CharString();
			// Formats counters D and E, in that order.
			final CharString first = this.formatMoney(this.counterD);
			final CharString second = this.formatMoney(this.counterE);
			charString.setFrom(first);
			charString.setString(" / ");
			charString.setFrom(second);
			result = charString;
		}
		catch (Exception ex) {
			result = null;
		}
		return result;
	}

	public CharString formatCounterGH() {
		CharString result;
		try {
			final CharString charString = new CharString();
			// Formats counters F and G, in that order.
			final CharString first = this.formatMoney(this.counterF);
			final CharString second = this.formatMoney(this.counterG);
			charString.setFrom(first);
			charString.setString(" / ");
			charString.setFrom(second);
			result = charString;
		}
		catch (Exception ex) {
			result = null;
		}
		return result;
	}

	public CharString formatCounterI() {
		// Formats counter H, which keeps its initial value and so shows ***.
		return this.formatMoney(this.counterH);
	}

	public CharString formatCounterJ() {
		// Formats counter I, which likewise keeps its initial value and shows ***.
		return this.formatMoney(this.counterI);
	}
}
