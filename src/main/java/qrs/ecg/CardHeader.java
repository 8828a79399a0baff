/*
 * Unpacks two packed words into small numeric fields and tests them against a serial number's
 * counter. RegistrationInfo uses the fields only when matches succeeds.
 */
package qrs.ecg;

public class CardHeader {
	private long leadCountField;
	private long channelField;
	private long gainField;
	private long filterField;
	private long formatField;
	private long sampleField;
	private byte flagsA;
	private byte flagsB;
	private long checkWord;

	/**
	 * A null array leaves every field at zero, so matches then fails because sampleField is not
	 * 71. Otherwise words needs at least two elements. Each 3-bit field holds 0 to 7; for example,
	 * bits 21 to 23 of words[0] give formatField.
	 */
	public CardHeader(final long[] words) {
		if (words != null) {
			this.leadCountField = (int)(words[0] >> 6 & 0x7L);
			this.channelField = (int)(words[0] >> 9 & 0x7L);
			this.gainField = (int)(words[0] >> 12 & 0x7L);
			this.filterField = (int)(words[0] >> 18 & 0x7L);
			this.formatField = (int)(words[0] >> 21 & 0x7L);
			this.sampleField = (int)(words[0] >> 24 & 0xFFL);
			this.flagsA = (byte)(words[1] & 0xFFL);
			this.flagsB = (byte)(words[1] >> 8 & 0xFFL);
			this.checkWord = (words[1] >> 16 & 0xFFFFL);
		}
		else {
			this.leadCountField = 0L;
			this.channelField = 0L;
			this.gainField = 0L;
			this.filterField = 0L;
			this.formatField = 0L;
			this.sampleField = 0L;
			this.flagsA = 0;
			this.flagsB = 0;
			this.checkWord = 0L;
		}
	}

	public long getFormat() {
		return this.formatField;
	}

	public boolean matches(final SerialNumber serialNumber) {
		assert serialNumber != null;
		// The low 14 bits of checkWord must equal the counter and its top two bits must be clear,
		// and three byte fields must each equal 71.
		return (this.checkWord & 0x3FFFL) == serialNumber.getCounter() && ((this.checkWord & 0xC000L) == 0x0L && this.sampleField == 71L) && this.flagsA == 71 && this.flagsB == 71;
	}

	public long getFilter() {
		return this.filterField;
	}

	public long getGain() {
		return this.gainField;
	}

	public long getChannel() {
		return this.channelField;
	}

	public long getLeadCount() {
		return this.leadCountField;
	}
}
