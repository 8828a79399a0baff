/*
 * Keeps up to capacity annotations in entries, plus one LeadSample array per lead slot, where
 * position n in a lead array belongs to entries[n]. addEntry appends copies, applyLeadMask appends
 * and tags the listed leads with a code, and addNoiseSpan appends or extends noise start/end
 * pairs. readFrom and toBytes convert to and from a layout of a 20-byte header (length, count,
 * baseline, limit, version word) followed by 8-byte records of value, type code, index and
 * little-endian amplitude.
 */
package qrs.ecg;

import app.core.UInt16Codec;
import app.core.UInt32Codec;
import utility.Logger.CardiologyLogger;

/**
 * Holds the annotations of a recording together with per-lead sample arrays.
 */
public class LeadBuffer {

/**
 * Fixed size of entries and of each lead array; addEntry refuses once count reaches it.
 */
protected int capacity;
	public Annotation[] entries;
protected int count;      // number of annotations it really has
protected boolean   dirty;      // annotation changed
/**
 * Defaults 240 and 1220; readFrom replaces them with the low 31 bits read from the buffer and
 * toBytes writes them back.
 */
protected int baseline;
protected int limit;

/**
 * Twenty slots, numbered as leadIndex returns them; a null slot keeps no samples for that lead.
 */
protected LeadSample[][] leadSamples = new LeadSample[20][];

public LeadBuffer(int bufSize) {

	assert (bufSize > 0);

	capacity = bufSize;
	entries = new Annotation[bufSize];

	count = 0;

	dirty = false;

	baseline = 240;
	limit = 1220;

	for (int idx = 0; idx < leadSamples.length; idx++) {
		leadSamples[idx] = null;
	}

	// only the HC1..HC3 leads get sample arrays
	for (int idx = 17; idx < 20; idx++) {
		// A failure while creating a lead's array leaves that slot null, so callers check for null
		// before indexing. Its LeadSample objects are created on first use.
		try {
			leadSamples[idx] = new LeadSample[bufSize];
		} catch (Exception Ignored) {
			leadSamples[idx] = null;
		}
	}

}

/**
 * Only LEADTYP_STANDARD allocates arrays, for slots 0 to 11 (LEAD_I to LEAD_V6); any other type
 * leaves every slot null.
 */
public LeadBuffer(int bufSize, LeadType leadType) {

	assert (bufSize > 0);
	capacity = bufSize;
	entries = new Annotation[capacity];
	count = 0;

	dirty = false;

	baseline = 240;
	limit = 1220;

	for (int idx = 0; idx < leadSamples.length; idx++) {
		leadSamples[idx] = null;
	}

	if (leadType == LeadType.LEADTYP_STANDARD) {
		for (int idx = 0; idx < 12; idx++) {
			try {
				leadSamples[idx] = new LeadSample[capacity];

			} catch (Exception Ignored) {

				leadSamples[idx] = null;
			}
		}
	} else {
		assert (false);
	}
}

public int leadIndex(final Lead leadName) {
	// A lead not listed here returns 20, one past the last slot of leadSamples.
	return ((leadName == Lead.LEAD_I) ? 0 :
					(leadName == Lead.LEAD_II) ? 1 :
				 (leadName == Lead.LEAD_III) ? 2 :
				 (leadName == Lead.LEAD_aVR) ? 3 :
				 (leadName == Lead.LEAD_aVL) ? 4 :
				 (leadName == Lead.LEAD_aVF) ? 5 :
				 (leadName == Lead.LEAD_V1) ? 6 :
				 (leadName == Lead.LEAD_V2) ? 7 :
				 (leadName == Lead.LEAD_V3) ? 8 :
				 (leadName == Lead.LEAD_V4) ? 9 :
				 (leadName == Lead.LEAD_V5) ? 10 :
				 (leadName == Lead.LEAD_V6) ? 11 :
				 (leadName == Lead.LEAD_X) ? 12 :
				 (leadName == Lead.LEAD_Y) ? 13 :
				 (leadName == Lead.LEAD_Z) ? 14 :
				 (leadName == Lead.LEAD_VM) ? 15 :
				 (leadName == Lead.LEAD_neg_aVR) ? 16 :
				 (leadName == Lead.LEAD_HC1) ? 17 :
				 (leadName == Lead.LEAD_HC2) ? 18 :
				 (leadName == Lead.LEAD_HC3) ? 19 :
				 20);

}

public long getEntryValue(int i)           //  function value
{
	// Positions at or beyond count give 0.
	return ((this.entries != null && i < count) ? this.entries[i].value : 0);
}

/**
 * Only count is reset; the Annotation objects stay allocated and later adds overwrite them.
 */
public void clear() {
	dirty = true;
	count = 0;
}

public void setEntryValue(int i, long value) {
	// Neighbours must be more than 100 apart unless the neighbour is artifact or noise: with
	// entries[i+1].value 500, value 399 passes and 400 fails.
	assert (i + 1 >= count || ((100 + value) < (int) this.entries[i + 1].value) ||
					this.entries[i + 1].getType() == AnnotationCode.CC_ART ||
					this.entries[i + 1].getType() == AnnotationCode.CC_NOISE);
	assert (i == 0 || (value > (int) this.entries[i - 1].value + 100) ||
					this.entries[i - 1].getType() == AnnotationCode.CC_ART ||
					this.entries[i - 1].getType() == AnnotationCode.CC_NOISE);

	dirty = true;

	// An i at or beyond count changes nothing, although dirty has been set.
	if (this.entries != null && i < count) {
		this.entries[i].value = value;
	}
}

public boolean applyLeadMask(long index, int code, long value,
                             long count, Lead[] lead) {
	int in;                   // entry index of the new annotation

	boolean result = false;

	assert (lead != null);

	in = this.count;
	try {

		Annotation entry = new Annotation();
		entry.set(index, value);

		if (this.addEntry(entry)) {
			// Every allocated lead slot at this position is reset to 0, creating its LeadSample
			// when absent, so leads not named in lead[] keep no old code.
			for (int j = 0; j < leadSamples.length; j++) {
				if (leadSamples[j] != null) {
					if (leadSamples[j][in] == null) leadSamples[j][in] = new LeadSample();
					leadSamples[j][in].leadAnnotation = 0;                         // reset previous samples

				}
			}

			// This count is the parameter, the number of leads taken from lead[]; for count 2 and
			// {LEAD_II, LEAD_V1}, slots 1 and 6 get the code.
			for (int j = 0; j < (int) count; j++) {
				int leadIdx = this.leadIndex(lead[j]);                              //  get array index

				assert (leadIdx < leadSamples.length);

				// Slots without an array are skipped, for example HC1 in a standard-type buffer.
				if (leadSamples[leadIdx] != null) {
					leadSamples[leadIdx][in].leadAnnotation = (short) code;  // set annotation for lead
				}
			}

			result = true;
		}

	} catch (Exception Ignored) {
	}

	return (result);
}

public boolean addNoiseSpan(long start, long end) {
	boolean result = true;

	assert (start < end);

	// When the last entry is noise, the span is merged by moving its value to end: spans 100–200
	// then 300–400 leave one pair ending at 400.
	if (this.count > 0 && this.entries[this.count - 1].getType() == AnnotationCode.CC_NOISE) {
		this.entries[this.count - 1].value = end;
	} else {
		try {
			Annotation startEntry = new Annotation();
			Annotation endEntry = new Annotation();

			startEntry.markNoise();
			// The start entry carries index 253 and the end entry 254.
			startEntry.setIndex(253);
			startEntry.value = start;

			endEntry.markNoise();
			endEntry.setIndex(254);
			endEntry.value = end;

			result = true;
			// && stops after a failed first add; if only the second fails, the start entry stays
			// and the result is false.
			if (!(addEntry(startEntry) && addEntry(endEntry))) result = false;

		} catch (Exception Ignored) {
			result = false;
		}
	}

	return (result);

}

public boolean addEntry(Annotation item) {
	boolean result = true;

	assert (item != null);

	// With the buffer full, nothing changes and false is returned.
	if (this.entries != null && this.count < capacity) {

		dirty = true;

		// An existing object in the slot is reused rather than replaced.
		if (this.entries[this.count] == null) this.entries[this.count] = new Annotation();

		this.entries[this.count].copyFrom(item);

		this.count += 1;
	} else {
		result = false;
	}

	return (result);
}

public boolean readFrom(byte[] buffer, int offset, CardiologyLogger logger) {
	UInt32Codec u32 = new UInt32Codec();
	long count;               // # of annotation on disk
	boolean result = false;
	this.count = 0;
	int ptr = offset;

	// The first word, where toBytes writes the total length, is read and not used.
	u32.readUInt32(buffer, ptr);
	ptr+=4;
	u32.readUInt32(buffer, ptr);
	count = u32.value;
	ptr+=4;

	// More records than capacity are cut to capacity and logged; the rest are never read.
	if (count > capacity) {
		count = capacity;
		logger.logOemError(this.toString(), 2, "ann too small");
	}

	u32.readUInt32(buffer, ptr);
	baseline = (int) (u32.value & 0x7fffffff);
	ptr+=4;

	u32.readUInt32(buffer, ptr);
	limit = (int) (u32.value & 0x7fffffff);
	ptr+=4;

	dirty = false;

	if (this.entries != null && capacity > 0) {
		u32.readUInt32(buffer, ptr);
		// Any other version word leaves count at 0 and returns false.
		if (u32.value == 0xFF000102L)  // expected format version
		{
			ptr+=4;
			while (this.count < count) {
				short ampl;
				byte ann;
				byte index;

				u32.readUInt32(buffer, ptr);
				ptr+=4;

				long entryValue = u32.value;

				ann = buffer[ptr++];
				index = buffer[ptr++];

				// Little-endian: bytes 0x10 then 0x02 give 16 + 2 × 256 = 528.
				ampl = (short) ((buffer[ptr++] & 0xff) + ((buffer[ptr++]& 0xff) * 256));

				if (this.entries[this.count] == null) this.entries[this.count] = new Annotation();
				this.entries[this.count].load(entryValue, ann, index, ampl);
				this.count++;

			}

			result = true;

		} else {

			logger.logOemError(this.toString(), 1, "invalid version");
		}



	} else {
		logger.logOemError(this.toString(), 0, "an invalid");
	}

	return (result);

}

/**
 * Returns null when there are no annotations or when anything fails. size[0] gets the byte count
 * after the first word, the part that the SCP writer copies.
 */
public byte[] toBytes(int[] size) {
	UInt32Codec u32 = new UInt32Codec();
	UInt16Codec u16 = new UInt16Codec();

	int i;

	try {
		if (count > 0) {
			// Twenty header bytes plus 68 per entry, of which each record fills 8: for count 2
			// that is 156 bytes, 36 of data and 120 of 0xCD padding.
			int length = count * 68 + 20;

			byte[] buffer = new byte[length];

			if (buffer != null) {
				int p = 0;
				u32.value = length;
				p=u32.writeUInt32(buffer, p);
				u32.value = count;
				p=u32.writeUInt32(buffer, p);
				u32.value = baseline;
				p=u32.writeUInt32(buffer, p);
				u32.value = limit;
				p=u32.writeUInt32(buffer, p);

				u32.value = 0xFF000102L;
				p=u32.writeUInt32(buffer, p);

				for (i = 0; i < count; ++i) {
					u32.value = entries[i].value;
					p=u32.writeUInt32(buffer, p);
					// Types not listed, CC_ART included, are written as code 1.
					if (entries[i].getType() == AnnotationCode.CC_UNKNOWN) {
						buffer[p++] = 0;
					}
					else if (entries[i].getType() == AnnotationCode.CC_NORM) {
						buffer[p++] = 1;
					}
					else if (entries[i].getType() == AnnotationCode.CC_VEB) {
						buffer[p++] = 5;
					}
					else if (entries[i].getType() == AnnotationCode.CC_APB) {
						buffer[p++] = 8;
					}
					else if (entries[i].getType() == AnnotationCode.CC_APACE) {
						buffer[p++] = 12;
					}
					else if (entries[i].getType() == AnnotationCode.CC_UNK) {
						buffer[p++] = 13;
					}
					else if (entries[i].getType() == AnnotationCode.CC_NOISE) {
						buffer[p++] = 15;
					}
					else {
						buffer[p++] = 1;
					}

					// A negative getIndex, such as -56, casts back to the same stored byte.
					buffer[p++] = (byte) entries[i].getIndex();

					u16.value = entries[i].getAmplitude();
					p=u16.writeUInt16(buffer, p);
				} /* end for */

				// fill the remainder with 0xCD padding
				for (; p < length; ) {
					buffer[p++] = (byte)0xCD;
				} /* end for */


				// size needs at least one element; for count 2 it gets 152.
				size[0] = length - 4;
				return buffer;
			}
		}

	} catch (Exception e) {
		e.printStackTrace();
	}

	return null;
}

public int getCount() {
	return (count);
}

/**
 * Positions at or beyond count give CC_INVALID.
 */
public
AnnotationCode getType( int index ) { return ( (entries!=null && index<count) ? entries[index].getType() : AnnotationCode.CC_INVALID ); }


	public void importHolter(final byte[] prevLead, int contour, CardiologyLogger pLogger)
	{
		// Only logs an error; nothing is imported.
		pLogger.logOemError(this.toString(), 0, "ImportHolterLead not provided in Android");
	}

}
