/*
 * Holds one annotation as it is kept on disk: a value, a byte type code, a byte sample index and a
 * short amplitude. getType and setType translate between the disk codes (0, 1, 5, 8, 12, 13, 15,
 * 16) and AnnotationCode constants, and any other code or constant becomes CC_UNKNOWN or 0. load
 * keeps the raw disk fields unmapped, while set overwrites the type to normal and clears the
 * amplitude.
 */
package qrs.ecg;

public class Annotation {
	public long value		= 0;
	private byte typeCode		= 0;	 /* annotation code as stored on disk */
	/**
	 * Starts at -1 until an index is set; being a signed byte, index 200 is stored as -56 and
	 * getIndex returns -56.
	 */
	private byte sampleIndex		= -1;
	private short amplitude		= 0;	 /* as stored on disk */

	public AnnotationCode getType() {
		// Any code outside the table, for example 2, reads as CC_UNKNOWN, the same as code 0.
		return (typeCode == 0) ? AnnotationCode.CC_UNKNOWN : (typeCode == 1) ? AnnotationCode.CC_NORM : (typeCode == 5) ? AnnotationCode.CC_VEB :
						(typeCode == 8) ? AnnotationCode.CC_APB :

						(typeCode == 12) ? AnnotationCode.CC_APACE :
						(typeCode == 13) ? AnnotationCode.CC_UNK :
						(typeCode == 15) ? AnnotationCode.CC_NOISE :
						(typeCode == 16) ? AnnotationCode.CC_ART :
					AnnotationCode.CC_UNKNOWN;
	}

	public void setIndex(long index) {
		assert (index < 256);
		this.sampleIndex = (byte) index;
	}

	/**
	 * Always makes the type normal and clears the amplitude.
	 */
	public void set(long index, long value) {
		assert (index < 256);
		this.value = value;
		this.typeCode = 1;
		this.sampleIndex = (byte) index;
		amplitude = 0;
	}

	public void copyFrom(Annotation item) {
		// A null item leaves every field unchanged.
		if (item != null) {
			this.value = item.value;
			this.typeCode = item.typeCode;
			this.sampleIndex = item.sampleIndex;
			this.amplitude = item.amplitude;
		}
	}

	public void setType(final AnnotationCode annotation) {
		if (annotation == AnnotationCode.CC_UNKNOWN) {
			this.typeCode = 0;
		} else if (annotation == AnnotationCode.CC_NORM) {
			this.typeCode = 1;
		} else if (annotation == AnnotationCode.CC_VEB) {
			this.typeCode = 5;
		} else if (annotation == AnnotationCode.CC_APB) {
			this.typeCode = 8;
		} else if (annotation == AnnotationCode.CC_APACE) {
			this.typeCode = 12;
		} else if (annotation == AnnotationCode.CC_UNK) {
			this.typeCode = 13;
		} else if (annotation == AnnotationCode.CC_NOISE) {
			this.typeCode = 15;
		} else if (annotation == AnnotationCode.CC_ART) {
			this.typeCode = 16;
		} else {
			this.typeCode = 0;
		}
	}

	/**
	 * Takes an entry as stored on disk, the type code unmapped.
	 */
	public void load(long value, byte code, byte index, short amplitude) {
		this.value = value;
		this.typeCode = code;
		this.sampleIndex = index;
		this.amplitude = amplitude;
	}

	public short getAmplitude() {
		return amplitude;
	}

	public void setAmplitude(short amplitude) {
		this.amplitude = amplitude;
	}

	public long getIndex() {
		return (sampleIndex);
	}

	public void markNoise() {
		setType(AnnotationCode.CC_NOISE);
	}

}
