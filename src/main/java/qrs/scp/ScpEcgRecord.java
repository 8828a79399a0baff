/*
 * Builds and parses SCP-ECG files made of numbered sections, each with a 16 byte header, listed in
 * an index that lives inside section 0. Reading starts with openFile, which loads the file and
 * fills the section table through readFileHeader. The section readers then fetch their section by
 * id with readSection, which checks length, CRC and id and returns the body, and decode it into an
 * EcgReport or Waveform. Writing starts with createFile, which allocates the buffer and lays out
 * the file header and section 0. Each section writer then claims a header slot with
 * reserveSection, appends its body at the shared bufferPos cursor and commits its position and
 * length with finishSection, one section at a time; buildFile comes last and writes the index,
 * every section header, the total size and the file CRC.
 */
package qrs.scp;

import app.core.DataCodec;
import app.core.PlatformAdapter;
import app.core.StorageFile;
import app.wire.NoopCodec;
import qrs.ecg.AlcoholLevel;
import qrs.ecg.AmbiguityState;
import qrs.ecg.Channel;
import qrs.ecg.Date;
import qrs.ecg.DateTime;
import qrs.ecg.ExerciseType;
import qrs.ecg.FamilyState;
import qrs.ecg.Lead;
import qrs.ecg.PaceType;
import qrs.ecg.PacketBuffer;
import qrs.ecg.ProcessType;
import qrs.ecg.Race;
import qrs.ecg.Sex;
import qrs.ecg.SignalInfo;
import qrs.ecg.SmokingStatus;
import qrs.ecg.Waveform;
import qrs.report.EcgReport;
import utility.Logger.CardiologyLogger;

/**
* The ScpEcgRecord class is an ECG record file;
* this class can open and save an SCP-ECG file.
*/
public class ScpEcgRecord extends StorageFile
{
	/**
	 * Section ids in the order createFile creates index entries. buildFile relies on sections[i]
	 * holding sectionIds[i], and the 29 ids give the 290 bytes of index entries inside section 0.
	 */
	private static final int[] sectionIds = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 129, 130, 131, 133, 134, 135,
			136, 137, 138, 139, 140, 142, 143, 144, 145, 146, 147};

	/**
	 * Fixed order in which writeRhythmSamples looks for channels to encode and fills its lead
	 * length table. The successor table in readLeadDefinition follows the same sequence, so
	 * section 3 and section 6 list leads alike.
	 */
	private static final Channel[] leadChannels = new Channel[] {Channel.CHAN_I, Channel.CHAN_II, Channel.CHAN_V1, Channel.CHAN_V2,
			Channel.CHAN_V3, Channel.CHAN_V4, Channel.CHAN_V5, Channel.CHAN_V6,
			Channel.CHAN_X, Channel.CHAN_Y, Channel.CHAN_Z, Channel.CHAN_HC1, Channel.CHAN_HC2, Channel.CHAN_HC3};

	/**
	 * Zero-terminated texts written verbatim by writeString inside the fixed tag 14 block of
	 * writeDemographics; their bytes count toward that tag's declared length of 46.
	 */
	private static final char[] pbiTag = "PBI40\0".toCharArray();
	private static final char[] ipTag = "111.111.111.111\0".toCharArray();
	private static final char[] markerA = "A\0".toCharArray();
	private static final char[] markerB = "B\0".toCharArray();
	private static final char[] markerC = "C\0".toCharArray();
	private static final char[] markerD = "D\0".toCharArray();
	private static final char[] markerE = "E\0".toCharArray();

	/**
	 * Section index table with 32 slots, filled either from a file by readFileHeader or from
	 * sectionIds by createFile; only the first sectionCount slots are used.
	 */
	private ScpSectionEntry[] sections = new ScpSectionEntry[32];
	private PlatformAdapter context;
	private CardiologyLogger logger;
	/**
	 * Output buffer for a file being written. bufferLimit is its capacity and bufferPos the
	 * 0-based next free byte, which reserveSection and finishSection move forward section by
	 * section.
	 */
	private byte[] buffer;
	private int bufferLimit;
	private int bufferPos;
	private int sectionCount;
	/**
	 * Heap handle from the platform, needed by allocateBuffer; while it is null every
	 * allocateBuffer call fails with "NO HEAP".
	 */
	private byte[] heapHandle;

	/**
	 * Stores the collaborators and asks the platform for a heap handle; a failed handle is only
	 * logged, so the object exists but cannot allocate a write buffer.
	 */
	public ScpEcgRecord(PlatformAdapter context, CardiologyLogger logger)
	{
		assert (context != null) && (logger != null);

		this.context = context;
		this.logger = logger;

		this.buffer = null;
		this.bufferLimit = 0;
		this.bufferPos = 0;
		this.sectionCount = 0;

		this.heapHandle = this.context.createEmptyBuffer();

		if (this.heapHandle == null)
		{
			this.logger.logMemoryError(toString(), 0);
		}
	}

	// Little-endian signed 16 bit value
	private int readShort(byte[] data, int at)
	{
		// Masks the low byte but lets the high byte sign-extend, then narrows to short: bytes 0xFE
		// 0xFF give -2, bytes 0x34 0x12 give 0x1234. Callers that need an unsigned value mask the
		// result with 0xFFFF.
		assert data != null;

		return (short) ((data[at] & 0xFF) | (data[at + 1] << 8));
	}

	/**
	 * Writes one byte and returns the next position, the same cursor style the other write helpers
	 * use.
	 */
	private int writeByte(byte[] data, int at, byte n)
	{
		data[at++] = n;

		return at;
	}

	/**
	 * Stores the low 32 bits of n little-endian and returns at + 4; any higher bits of the long
	 * are dropped.
	 */
	private int writeInt32(byte[] data, int at, long n)
	{
		assert data != null;

		data[at++] = (byte) n;
		data[at++] = (byte) (n >> 8);
		data[at++] = (byte) (n >> 16);
		data[at++] = (byte) (n >> 24);

		return at;
	}

	/**
	 * Emits a 4 byte field: tag, 16 bit length 1, value. Only the low 8 bits of the tag are kept,
	 * so tags 0 to 255 fit.
	 */
	private int writeTaggedByte(byte[] data, int at, long tag, byte value)
	{
		data[at++] = (byte) tag;

		at = writeShort(data, at, 1);
		data[at++] = value;

		return at;
	}

	/**
	 * Tag, length 4, then a 32 bit little-endian value: 7 bytes in all, the form readDemographics
	 * reads back with readInt32.
	 */
	private int writeTaggedInt(byte[] data, int at, long tag, long value)
	{
		data[at++] = (byte) tag;
		at = writeShort(data, at, 4);
		return writeInt32(data, at, value);
	}

	/**
	 * Tag, length 2, then a 16 bit value: 5 bytes in all.
	 */
	private int writeTaggedShort(byte[] data, int at, long tag, short value)
	{
		data[at++] = (byte) tag;
		at = writeShort(data, at, 2);
		return writeShort(data, at, value);
	}

	// Writes tag, length and the zero-terminated text; empty text writes nothing
	private int writeTaggedString(byte[] data, int at, long tag, char[] str)
	{
		int i;
		int len;

		// The stored length counts the terminating zero, which is copied as well: "AB" becomes
		// tag, 3, 0, 'A', 'B', 0, six bytes. A null or empty text writes no field at all, so the
		// reader leaves that item untouched. The text must contain a zero, since the scan has no
		// other bound.
		if ((str != null) && (str[0] != 0))
		{
			data[at++] = (byte) tag;
			len = 0;

			while (str[len] != 0)
			{
				len++;
			}

			len++;

			at = writeShort(data, at, len);

			for (i = 0; i < len; i++, at++)
			{
				// Only the low byte of each char is stored, so characters above 255 lose their
				// high bits.
				data[at] = (byte) str[i];
			}
		}

		return at;
	}

	/**
	 * Stores the low 16 bits of n little-endian; a negative value is written as its two's
	 * complement, so -2 becomes 0xFE 0xFF.
	 */
	private int writeShort(byte[] data, int at, int n)
	{
		assert (data != null);
		data[at++] = (byte) n;
		data[at++] = (byte) (n >> 8);

		return at;
	}

	/**
	 * Copies the text up to its zero and then writes the zero, with no tag or length; used for the
	 * fixed texts inside tag 14.
	 */
	private int writeString(byte[] data, int at, char[] str)
	{
		int i = 0;

		assert (data != null) && (str != null);

		for (i = 0; str[i] != 0; i++, at++)
		{
			data[at] = (byte) str[i];
		}

		data[at++] = 0;

		return at;
	}

	/**
	 * Copies at most outCapacity bytes, one char per byte, and adds no terminator of its own. A
	 * text read this way ends at the zero byte stored with it, which the writer includes in each
	 * field's length.
	 */
	private void readChars(byte[] data, int at, int inCapacity, char[] out, int outCapacity)
	{
		assert (data != null) && (out != null);

		if (inCapacity > outCapacity)
		{
			inCapacity = outCapacity;
		}

		for (int i = 0; i < inCapacity; i++, at++)
		{
			out[i] = (char) data[at];
		}

	}

	/**
	 * Decodes year (16 bit), then day, then month, the order writeTaggedDate uses; a field shorter
	 * than 4 bytes leaves out unchanged.
	 */
	private void readDate(byte[] data, int at, long size, Date out)
	{
		assert (data != null) && (out != null);

		if (size >= 4)
		{
			out.year = (short) readShort(data, at);
			at += 2;
			out.day = data[at++];
			out.month = data[at++];
		}
	}

	/**
	 * The date part needs 4 bytes and the time part 8; time bytes come as minute, hour,
	 * hundredths, second, matching writeTaggedDateTime. A field of 4 to 7 bytes sets only the
	 * date.
	 */
	private void readDateTime(byte[] data, int at, long size, DateTime out)
	{
		assert (data != null) && (out != null);

		if (size >= 4)
		{
			out.date.year = (short) readShort(data, at);
			at += 2;
			out.date.day = data[at++];
			out.date.month = data[at++];
		}

		if (size >= 8)
		{
			out.time.minute = data[at++];
			out.time.hour = data[at++];
			out.time.hundredths = data[at++];
			out.time.second = data[at++];
		}
	}

	// Reads a section from the file, checks it and strips its 16 byte header
	private byte[] readSection(long id, long[] outLen)
	{
		int i;
		byte[] buf;
		long readCount;
		int at;
		ScpSectionHeader sh;
		String sMessage;

		// Looks up the index entry by id and then requires, in turn: a nonzero length no larger
		// than the file, a successful seek to the entry's position, a full read, a header length
		// equal to the index length, a CRC matching everything after the CRC field, and a matching
		// id. Only the first entry with the id is tried. A zero length returns null without
		// logging, which is how an absent section shows up.
		for (i = 0; i < sectionCount; i++)
		{
			if ((sections[i] != null) && sections[i].matchesNumber(id))
			{
				if (sections[i].getLength() > 0)
				{
					if (sections[i].getLength() > getLength())
					{
						this.logger.logOemError("ScpEcgRecord", 7, "SCP-ECG: Record length damage ( section " + id + " )");
					}
					else if (seekTo((int) sections[i].getIndex(), logger))
					{
						try
						{
							// The whole section, header included, is read into one array sized
							// from the index entry.
							buf = new byte[(int) sections[i].getLength()];

							readCount = readBytes((int) sections[i].getLength(), buf, logger);

							if (readCount == sections[i].getLength())
							{
								try
								{
									sh = new ScpSectionHeader(0, buf, (int) readCount);

									if (sh.getLength() == sections[i].getLength())
									{
										if (sh.verifyCrc(2, (int) (sh.getLength() - 2), buf))
										{
											if (sh.matchesSectionId(id))
											{
												if (outLen != null)
												{
													// outLen gets the body size without the header: a
													// 126 byte section reports 110.
													outLen[0] = sh.getLength() - 16;
												}

												// Shifts the body down over the 16 byte header in
												// place. The returned array keeps its full length,
												// so the last 16 bytes are leftovers and callers
												// must bound their reads by outLen[0].
												for (at = 16; at < (int) sh.getLength(); at++)
												{
													buf[at - 16] = buf[at];
												}

												return buf;
											}
											else
											{
												sMessage = "SCP-ECG: id does not match pointer id";
											}
										}
										else
										{
											sMessage = "SCP-ECG: CRC error";
										}
									}
									else
									{
										sMessage = "SCP-ECG: Record length damage";
									}
								}
								catch (Exception e)
								{
									// An exception from the header parse is logged as a memory
									// error; the empty message still gets the section suffix and
									// is logged below as well.
									sMessage = "";
									this.logger.logMemoryError(toString(), 0);
								}
							}
							else
							{
								sMessage = "SCP-ECG: Read error";
							}

							sMessage += " ( section " + id + " )";

							if (sMessage != null)
							{
								this.logger.logOemError("ScpEcgRecord", 7, sMessage.toCharArray());
							}
						}
						catch (Exception e)
						{
							this.logger.logMemoryError(toString(), 0);
						}
					}
					else
					{
						this.logger.logOemError("ScpEcgRecord", 8, "SCP-ECG: File pointer error");
					}
				}

				break;
			}
		}

		return null;
	}

	/**
	 * Seven bytes: tag, length 4, year, day, month. A null date writes nothing, so the reader
	 * keeps its own default.
	 */
	private int writeTaggedDate(byte[] data, int at, long id, Date date)
	{
		if (date != null)
		{
			data[at++] = (byte) id;
			at = writeShort(data, at, 4);
			at = writeShort(data, at, date.year);
			data[at++] = date.day;
			data[at++] = date.month;
		}

		return at;
	}

	/**
	 * Eleven bytes: tag, length 8, year, day, month, minute, hour, hundredths, second; a null
	 * value writes nothing.
	 */
	private int writeTaggedDateTime(byte[] data, int at, long id, DateTime date)
	{
		if (date != null)
		{
			data[at++] = (byte) id;
			at = writeShort(data, at, 8);
			at = writeShort(data, at, date.date.year);
			data[at++] = date.date.day;
			data[at++] = date.date.month;
			data[at++] = date.time.minute;
			data[at++] = date.time.hour;
			data[at++] = date.time.hundredths;
			data[at++] = date.time.second;
		}

		return at;
	}

	// Little-endian signed 32 bit value
	private long readInt32(byte[] data, int at)
	{
		// Assembles the value in int arithmetic with the top byte sign-extended and then widens to
		// long, so bytes 01 00 00 80 give -2147483647, not 2147483649.
		assert data != null;

		return (((((data[at + 3] << 8) | (data[at + 2] & 0xFF)) << 8) | (data[at + 1] & 0xFF)) << 8) | (data[at] & 0xFF);
	}

	// CRC over the given range; uses the codec when available, else computes it here
	private long computeCrc(byte[] data, int at, int count)
	{
		int crcHigh;
		int crcLow;
		int mixedByte;
		int swappedByte;
		int rotatedByte;
		int pos;

		// A codec that reports support supplies the CRC itself; otherwise, or when building or
		// calling it throws, the loop below computes it.
		try
		{
			NoopCodec checksumCodec = new NoopCodec();

			if (checksumCodec.isSupported())
			{
				return checksumCodec.stubLong(data, at, count);
			}
		}
		catch (Exception e)
		{
			assert false;
		}

		// Manual path: a 16 bit CRC kept as two bytes, both starting at 0xFF, updated one input
		// byte at a time with a nibble swap, a one-bit rotate and XORs instead of a lookup table.
		// The result has crcHigh in the upper byte and crcLow in the lower.
		crcHigh = 255;
		crcLow = 255;

		try
		{
			for (pos = 0; pos < count; pos++)
			{
				mixedByte = (crcHigh ^ data[at + pos]) & 0xFF;
				mixedByte = (mixedByte ^ (mixedByte >> 4)) & 0xFF;
				swappedByte = (mixedByte >> 4) | ((mixedByte << 4) & 0xFF);
				rotatedByte = ((swappedByte & 0x80) != 0) ? (((swappedByte << 1) | 0x01) & 0xFF) : ((swappedByte << 1) & 0xFF);

				crcHigh = (swappedByte & 0xF0) ^ ((rotatedByte & 0x1F) ^ crcLow);
				crcLow = mixedByte ^ (rotatedByte & 0xE0);
			}
		}
		catch (Exception e)
		{
			// A range that runs past the array ends in an exception, and the CRC is then reported
			// as 0.
			return 0;
		}

		return (crcHigh << 8) + crcLow;
	}

	/**
	 * Parses the start of a loaded file: the 6 byte file header (CRC and total size, read and
	 * discarded here), then section 0, whose header starts at byte 6 and whose CRC covers from
	 * byte 8 on. On success the section table is rebuilt from the entries that follow. It must run
	 * once, before any readSection, on an object whose sectionCount is still 0.
	 */
	private boolean readFileHeader()
	{
		int at;
		ScpSectionHeader sh;
		byte[] buf;
		boolean ok;

		ok = false;
		// Only the first 1024 bytes are read; at least 22 are needed to hold the file header and
		// the section 0 header.
		buf = new byte[1024];

		assert sectionCount == 0;

		if (seekTo(0, logger))
		{
			if (readBytes(1024, buf, logger) >= 22)
			{
				readShort(buf, 0);
				readInt32(buf, 2);

				try
				{
					sh = new ScpSectionHeader(6, buf, getLength());

					if (sh.isValid())
					{
						if (sh.verifyCrc(8, (int) (sh.getLength() - 2), buf))
						{
							sectionCount = 0;
							// Section index entries are 10 bytes each and start at byte 22
							for (at = 22; at < (int) sh.getLength(); at += 10)
							{
								try
								{
									// With the layout createFile writes, section 0 is 306 bytes
									// long, so entries sit at 22, 32, up to 302: 29 entries, one
									// per sectionIds id. Entries beyond the 32 slots are logged
									// and dropped.
									if (sectionCount < sections.length)
									{
										sections[sectionCount] = new ScpSectionEntry(at, buf);
										sectionCount++;
									}
									else
									{
										logger.logOemError("ScpEcgRecord", 2, "SCP: too many section indices");
									}
								}
								catch (Exception e)
								{
									// A failing entry leaves its slot null and sectionCount
									// unchanged, so the next entry reuses that slot.
									sections[sectionCount] = null;
									assert false;
								}
							}

							ok = true;
						}
						else
						{
							logger.logOemError("ScpEcgRecord", 3, "SCP: header CRC");
						}
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 4, "SCP: not SCP file");
					}
				}
				catch (Exception ex)
				{
					this.logger.logMemoryError(toString(), 0);
				}
			}
			else
			{
				logger.logOemError("ScpEcgRecord", 5, "SCP: invalid size");
			}
		}
		else
		{
			logger.logOemError("ScpEcgRecord", 6, "SCP: SetReadFilePointer");
		}

		return ok;
	}

	/**
	 * Reads section 147: a 32 bit record count, then each record as a 32 bit size and its bytes,
	 * handed to the report's device object. Size checks run against len[0], the bytes left after
	 * the count. at is not moved past a record, so only a single record is handled, as the assert
	 * on i expects.
	 */
	public void readEcgRecords(EcgReport ecg)
	{
		long[] len;
		byte[] data;
		int at;
		int i;
		int count;
		int size;

		len = new long[2];

		assert ecg != null;

		// len[0] receives the body length and then tracks the bytes still unread.
		data = readSection(147, len);

		if (data != null)
		{
			at = 0;
			count = (int) readInt32(data, at);
			at += 4;
			len[0] -= 4;

			for (i = 0; i < count; i++)
			{
				assert i == 0;

				if (len[0] >= 4)
				{
					size = (int) readInt32(data, at);
					at += 4;
					len[0] -= 4;

					if (size <= (int) len[0])
					{
						if (ecg.getDevice() != null)
						{
							ecg.getDevice().fill(data, at, size);
						}
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 84, "invalid record - too short 2");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 85, "invalid record - too short");
				}
			}
		}
	}

	/**
	 * Writes section 147 as count 1, size, then bufSize[0] bytes taken from the device array
	 * starting at index 4, so that array's first four bytes are not written. The body needs
	 * bufSize[0] + 8 bytes of the room reserveSection reports; otherwise the section is left
	 * unfinished and the error is logged.
	 */
	public void writeEcgRecords(EcgReport ecg)
	{
		long[] len;
		long[] avail;
		int endAt;
		byte[] buf;
		int[] bufSize;

		len = new long[2];
		avail = new long[2];
		bufSize = new int[2];

		assert ecg != null;

		if (ecg.getDevice() != null)
		{
			buf = ecg.getDevice().getBytes(bufSize);
			if (buf != null)
			{
				endAt = reserveSection(len, avail);

				if (endAt > 0)
				{
					if ((int) (avail[0]) >= (bufSize[0] + 8))
					{
						endAt = writeInt32(this.buffer, endAt, 1);
						endAt = writeInt32(this.buffer, endAt, bufSize[0]);
						endAt = copyBytes(this.buffer, endAt, buf, 4, bufSize[0]);

						finishSection(endAt, 147, len[0]);
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 86, "SCP-ECG: size limit");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 87, "SCP-ECG: PutAuditTrail");
				}
			}
		}
	}

	/**
	 * Integer multiply then divide, truncating toward zero, with the product formed in int:
	 * scale(180, 254, 1000) is 45.
	 */
	public int scale(int num, int nin, int dom)
	{
		return ((num) * (nin)) / (dom);
	}

	/**
	 * Copies count bytes from src[srcAt] to dst[dstAt] and returns the destination position after
	 * the last byte written.
	 */
	public int copyBytes(byte[] dst, int dstAt, byte[] src, int srcAt, int count)
	{
		int at;

		assert (dst != null) && (src != null);

		for (at = srcAt; at < (srcAt + count); at++, dstAt++)
		{
			dst[dstAt] = src[at];
		}

		return dstAt;
	}

	// Reserves room for a section header; returns the position for the section body or 0
	public int reserveSection(long[] outOffset, long[] outRemainingSpace)
	{
		int at;

		at = 0;

		if (buffer != null)
		{
			// outOffset gets the 1-based file position of the header's first byte, bufferPos + 1,
			// the form finishSection and the index entries use.
			if (outOffset != null)
			{
				outOffset[0] = bufferPos + 1;
			}

			// Header space is claimed before the limit check and given back on overflow, so a
			// failure leaves bufferPos unchanged. On success bufferPos stays just past the header
			// until finishSection moves it to the section's end, so sections must be written one
			// at a time.
			bufferPos += 16;

			if (bufferPos <= bufferLimit)
			{
				if (outRemainingSpace != null)
				{
					// Remaining room is bufferLimit - bufferPos, the bytes free for this section's
					// body.
					outRemainingSpace[0] = bufferLimit - bufferPos;
				}

				at = bufferPos;
			}
			else
			{
				bufferPos -= 16;
				logger.logOemError("ScpEcgRecord", 9, "SCP-ECG: Buffer overflow");
			}
		}
		else
		{
			logger.logOemError("ScpEcgRecord", 10, "SCP-ECG: Buffer null");
		}

		// 0 signals failure; a body can never start at 0 because the file header always comes
		// first.
		return at;
	}

	/**
	 * Puts low's 16 bits under high shifted left by 16, in int arithmetic before widening:
	 * makeWord(80, 120) is 120 * 65536 + 80 = 7864400.
	 */
	long makeWord(int low, int high)
	{
		return (low & 0xffff) | (high << 16);
	}

	/**
	 * Same as scale but in long arithmetic, for products such as a weight times 100000 that may
	 * not fit an int.
	 */
	public long scaleLong(long num, long nin, long dom)
	{
		return ((num) * (nin)) / (dom);
	}

	/**
	 * Writes section 6: a header from SectionInfo, a table with one zeroed length per channel,
	 * then each present channel's encoded samples in leadChannels order, patching each length into
	 * the table as it goes. Table slots are 2 bytes below 32000 samples and 4 otherwise;
	 * readRhythmSamples picks the width from its lead table instead, so the two must agree. Ends
	 * by logging raw against encoded size.
	 */
	public void writeRhythmSamples(Waveform record)
	{
		long[] offset;
		int at;
		int lengthAt;
		int lengthSize;
		SectionInfo bsh;
		int i;
		SignalEncoder encoder;
		long sampleCount;
		long savedChannels;
		long totalSize;

		offset = new long[2];
		assert record != null;

		sampleCount = record.getSampleCount();
		at = reserveSection(offset, null);

		if (at > 0)
		{
			// The 6 bytes are the SectionInfo header that readRhythmSamples expects in front of
			// the length table.
			if (at + 6 <= bufferLimit)
			{
				try
				{
					// SectionInfo takes the record's gain and sample interval plus two fixed
					// bytes; its getDifferenceEncoding() later selects the encoder mode.
					bsh = new SectionInfo(record.getGain(), record.getSampleInterval(), (byte) 2, (byte) 0);
					lengthAt = bsh.writeTo(buffer, at);
					totalSize = 0;

					// Lead lengths are 16 bit for short records, 32 bit otherwise
					if (sampleCount < 32000)
					{
						lengthSize = 2;
					}
					else
					{
						lengthSize = 4;
					}

					// Reserve the lead length table; it is filled in while encoding
					at = lengthAt;
					for (i = 0; (i < record.getChannelCount()) && (at < bufferLimit); i++)
					{
						if (lengthSize == 2)
						{
							at = writeShort(buffer, at, 0);
						}
						else
						{
							at = writeInt32(buffer, at, 0);
						}
					}

					try
					{
						// The encoder's second flag is true when the header reports difference
						// encoding 2, the same test readRhythmSamples passes to its decoder.
						encoder = new SignalEncoder(true, (bsh.getDifferenceEncoding() == 2));
						savedChannels = 0;

						// Stops after getChannelCount channels are saved, after the 14 known
						// channels, or at the buffer end; each encode gets only the room left,
						// bufferLimit - at.
						for (i = 0; (i < leadChannels.length) && (savedChannels < record.getChannelCount()) && (at < bufferLimit); i++)
						{
							if (record.hasChannel(leadChannels[i]))
							{
								long len = encoder.encodeSamples(buffer, at, bufferLimit - at,
										record.getSamples(leadChannels[i]), sampleCount);

								if (len == 0)
								{
									logger.logOemError("ScpEcgRecord", 36, "0 byte compression.");
								}

								// lengthAt walks the table in step with the channels saved, so the
								// n-th saved channel's size lands in the n-th slot.
								at = (int) (at + len);
								if (lengthSize == 2)
								{
									lengthAt = writeShort(buffer, lengthAt, (int) len);
								}
								else
								{
									lengthAt = writeInt32(buffer, lengthAt, len);
								}

								savedChannels++;
								totalSize += len;
							}
						}

						if (savedChannels < record.getChannelCount())
						{
							logger.logOemError("ScpEcgRecord", 37, "Not all channels saved.");
						}

						// The section is committed before the statistics, so an error while
						// forming the message does not undo it.
						finishSection(at, 6, offset[0]);

						// Raw size assumes 2 bytes per sample: 12 channels of 5000 samples give
						// 120000, and an encoded total of 30000 logs 25%. A raw size of 0 makes
						// scaleLong divide by zero, which the catch below logs as a memory error.
						int rawSize = (int) (record.getChannelCount() * sampleCount * 2L);
						String str = "SAVE: " + rawSize + ":" + totalSize + " (" + scaleLong(100L, totalSize, rawSize) + "%)";
						if (str != null)
						{
							logger.logOemMessage(str.toCharArray());
						}
					}
					catch (Exception e)
					{
						this.logger.logMemoryError(toString(), 0);
					}
				}
				catch (Exception ex)
				{
					this.logger.logMemoryError(toString(), 0);
				}
			}
			else
			{
				logger.logOemError("ScpEcgRecord", 38, "Rhythm section missing header information.");
			}
		}
	}

	/**
	 * Decodes section 6 into record, using the lead table from section 3 and the decoder from
	 * section 2. Unsupported encodings are only logged and work continues; decoding needs a
	 * positive sample rate, gain and lead count and bimodal compression 0. Lead lengths come from
	 * the table after the 6 byte header, 2 bytes each when def's longest lead is under 32000
	 * samples, else 4, and each lead starts where the previous one's stored length ends.
	 */
	public void readRhythmSamples(Waveform record, LeadTable def, SignalDecoder decoder)
	{
		SectionInfo bsa;

		long[] ref;
		byte[] data;

		long[] offset;

		int at;
		int i;
		long blockSize;
		short[] decompressedBuffer;

		offset = new long[2];
		ref = new long[32];
		Channel[] refLead = new Channel[32];

		assert record != null;
		assert def != null;
		assert decoder != null;

		assert def.getCount() <= refLead.length;
		assert def.getCount() <= ref.length;

		data = readSection(6, offset);

		if (data != null)
		{
			if (offset[0] >= 6)
			{
				try
				{
					bsa = new SectionInfo(data);

					if (bsa.getDifferenceEncoding() == 1)
					{
						logger.logOemError("ScpEcgRecord", 26, "1st difference encoding not supported yet.");
					}

					if (def.isExtended())
					{
						logger.logOemError("ScpEcgRecord", 27, "reference beat compression not supported yet.");
					}

					if ((record.getSampleRate() > 0) && (record.getGain() > 0) && (def.getCount() > 0))
					{
						if (bsa.getBimodalCompression() == 0)
						{
							at = 6;

							// Table of compressed lead lengths
							for (i = 0; (i < def.getCount()) && (at < (int) offset[0]); i++)
							{
								if (def.getMaxLength() < 32000)
								{
									ref[i] = readShort(data, at);
									at += 2;
								}
								else
								{
									ref[i] = readInt32(data, at);
									at += 4;
								}

								refLead[i] = def.getLeadChannel(i);
							}

							if (!def.isExtended())
							{
								// Direct path: each lead decodes straight into the record's
								// channel; a decoded count other than getSampleCount() is logged,
								// yet the next lead still starts at at + ref[i].
								for (i = 0; (i < def.getCount()) && (at < (int) offset[0]); at = (int) (at + ref[i]), i++)
								{
									if (decoder.undoSecondDifference(record.getSamples(def.getLeadChannel(i)), record.getSampleCount(), data, at,
											ref[i], (bsa.getDifferenceEncoding() == 2)) != record.getSampleCount())
									{
										logger.logOemError("ScpEcgRecord", 28, "Rhythm section missing points or MMX not present.");
									}
								}

								if (i < def.getCount())
								{
									logger.logOemError("ScpEcgRecord", 29, "Rhythm section missing lead data.");
								}

								// A leftover of 1 is the pad byte finishSection adds to make every
								// section's length even.
								assert (offset[0] - at == 0) || (offset[0] - at == 1);
							}
							else
							{
								try
								{
									// Extended path: each lead decodes into a scratch buffer of
									// def.getMaxLength() samples, then copySamples moves it into
									// the record using integer ratios of sample interval and gain;
									// a section interval of 4000 against a record interval of 2000
									// gives a ratio of 2.
									decompressedBuffer = new short[def.getMaxLength()];

									for (i = 0; (i < def.getCount()) && (at < (int) offset[0]); at = (int) (at + ref[i]), i++)
									{
										blockSize = decoder.undoSecondDifference(decompressedBuffer, def.getMaxLength(), data, at,
												ref[i], (bsa.getDifferenceEncoding() == 2));

										if (blockSize != record.getSampleCount())
										{
											logger.logOemError("ScpEcgRecord", 30, "Rhythm section missing points.");
										}

										decoder.copySamples(record.getSamples(def.getLeadChannel(i)), record.getSampleCount(),
												decompressedBuffer, blockSize, bsa.getSampleInterval() / record.getSampleInterval(),
												bsa.getGain() / record.getGain());
									}

									if (i < def.getCount())
									{
										logger.logOemError("ScpEcgRecord", 31, "Rhythm section missing lead data.");
									}

									assert offset[0] - at == 0;
								}
								catch (Exception e)
								{
									this.logger.logMemoryError(toString(), 0);
								}
							}

							// The record's limit is set to its full sample count whatever the
							// decode results were.
							record.setLimit(record.getSampleCount());
						}
						else
						{
							logger.logOemError("ScpEcgRecord", 32, "Have only considerd bimodal compression not used files.");
						}
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 33, "Invalid SR, QNT, LD CNT");
					}
				}
				catch (Exception ex)
				{
					this.logger.logMemoryError(toString(), 0);
				}
			}
			else
			{
				logger.logOemError("ScpEcgRecord", 34, "Rhythm section missing header information.");
			}
		}

	}

	public void applyHuffmanTables(SignalDecoder decoder)
	{
	}

	public void applyLeadSet(LeadTable def)
	{
	}

	/**
	 * Fills out from section 6 and def without decoding samples: maxValue becomes 1000000 / sample
	 * interval (an interval of 2000 gives 500) and firstValue the gain, both only for non-extended
	 * tables; lastValue is the lead count and minValue the longest lead. All four are zeroed
	 * first, so a null def or missing section leaves zeros.
	 */
	public void readRhythmInfo(LeadTable def, SignalInfo out)
	{
		long[] offset;
		byte[] data;
		SectionInfo sc;
		int i;

		offset = new long[2];

		assert out != null;

		out.lastValue = 0;
		out.minValue = 0;
		out.maxValue = 0;
		out.firstValue = 0;

		if (def != null)
		{
			data = readSection(6, offset);

			if (data != null)
			{
				if (offset[0] >= 6)
				{
					try
					{
						sc = new SectionInfo(data);

						if (!def.isExtended())
						{
							if (sc.getSampleInterval() > 0)
							{
								out.maxValue = (1000 * 1000) / sc.getSampleInterval();
							}
							else
							{
								out.maxValue = 0;
							}

							out.firstValue = sc.getGain();
						}

						out.lastValue = def.getCount();
						out.minValue = def.getMaxLength();

						// Copies at most out.channels.length lead channels.
						for (i = 0; (i < def.getCount()) && (i < out.channels.length); i++)
						{
							out.channels[i] = def.getLeadChannel(i);
						}
					}
					catch (Exception ex)
					{
						this.logger.logMemoryError(toString(), 0);
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 35, "Rhythm section missing header information.");
				}
			}
		}
	}

	/**
	 * Commits the section last reserved. Its length is endAt - offset + 1 with offset 1-based, so
	 * the 16 byte header is included. Example: a header reserved at bufferPos 312 gives offset 313
	 * and a body at 328; a 5 byte body ends at 333, length 21, odd, so a zero goes at 333 and the
	 * length becomes 22. Without a matching id nothing changes and false is returned.
	 */
	public boolean finishSection(int endAt, long id, long offset)
	{
		int i;

		long len;
		boolean ok;

		ok = false;

		for (i = 0; i < sectionCount; i++)
		{
			if ((sections[i] != null) && sections[i].matchesNumber(id))
			{
				len = endAt - offset + 1;
				if ((len & 1) == 1)
				// Pad the section to an even length.
				{
					buffer[endAt++] = 0;
					len++;
				}

				sections[i].setIndex(offset);
				sections[i].setLength(len);
				bufferPos = endAt;
				ok = true;
				break;
			}
		}

		return ok;
	}

	/**
	 * Walks section 1 as tag, 16 bit length, value fields until tag 0xFF with length 0, routing
	 * each known tag into the report; every field, known or not, is stepped over by its length.
	 * Only reaching that terminator returns true, after the name parts from tags 0, 1 and 3 are
	 * handed over together. data0 is shared by all text tags and not cleared, so each text ends at
	 * its own stored zero.
	 */
	public boolean readDemographics(EcgReport ecg)
	{
		int at;
		byte[] data;
		int len;
		int i, n;
		int count;
		long[] size;

		char[] data0, data1, data2, data3;
		int rgh;
		long lrgh;

		size = new long[2];
		// data0 holds up to 2048 chars and each name part 32; readChars cuts longer fields to the
		// buffer size.
		data0 = new char[2 * 1024];
		data1 = new char[2 * 16];
		data2 = new char[2 * 16];
		data3 = new char[2 * 16];

		assert ecg != null;

		// Name parts start empty, so a missing tag hands over an empty text.
		data1[0] = 0;
		data2[0] = 0;
		data3[0] = 0;
		// lrgh carries the packed blood pressure across tags 11 and 12, each of which replaces one
		// 16 bit half.
		lrgh = 0;

		data = readSection(1, size);

		if (data != null)
		{
			len = (int) size[0];

			for (at = 0; at < len;)
			{
				// Equivalent to data[at] & 0xFF: 0xBA gives 58 + 128 = 186.
				i = ((data[at] & 0x7F));
				if ((data[at] & 0x80) == 0x80)
				{
					i += 128;
				}

				// Tag 255 with a nonzero length is report text rather than the end, so the length
				// is checked too.
				if ((i == 0xFF) && (readShort(data, at + 1) == 0))
				{
					// Terminating tag: hand over the collected name parts
					ecg.setNameParts(data2, data3, data1);
					return true;
				}

				at++;
				n = readShort(data, at);
				at += 2;

				// A field running past the section end is logged; at has already moved past its
				// tag and length, so the walk resumes there.
				if (at + n <= len)
				{
					if (i == 0)
					{
						readChars(data, at, n, data1, data1.length);
					}
					else if (i == 1)
					{
						readChars(data, at, n, data2, data2.length);
					}
					else if (i == 2)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setMedCode(data0);
					}
					else if (i == 3)
					{
						readChars(data, at, n, data3, data3.length);
					}
					else if (i == 4)
					{
						// Tag 4 is a 16 bit value plus a unit byte: units 1, 2 and 3 convert to
						// days by 365, 30 and 7, units 0 and 5 clear it, and unit 4, which
						// writeDemographics writes, keeps the value as days. Example: 3 with unit
						// 1 gives 1095.
						rgh = readShort(data, at) & 0xFFFF;

						if (data[at + 2] == 0)
						{
							rgh = 0;
						}
						else if (data[at + 2] == 1)
						{
							rgh *= 365;
						}
						else if (data[at + 2] == 2)
						{
							rgh *= 30;
						}
						else if (data[at + 2] == 3)
						{
							rgh *= 7;
						}
						else if (data[at + 2] == 5)
						{
							rgh = 0;
						}

						ecg.setAgeDays(rgh);
					}
					else if (i == 5)
					{
						try
						{
							Date od = new Date();
							readDate(data, at, n, od);
							ecg.setBirthDate(od);
						}
						catch (Exception e)
						{
							assert false;
						}
					}
					else if (i == 6)
					{
						// Tag 6: units 1 and 3 scale by 10000/254 and 1000/254, unit 2 multiplies
						// by 100. writeDemographics stores cm * 254 / 1000 with unit 3, so 180 is
						// written as 45 and read back as 45 * 1000 / 254 = 177, each step
						// truncated.
						rgh = readShort(data, at);

						if (data[at + 2] == 0)
						{
							rgh = 0;
						}
						else if (data[at + 2] == 1)
						{
							rgh = scale(rgh, 10000, 254);
						}
						else if (data[at + 2] == 2)
						{
							rgh *= 100;
						}
						else if (data[at + 2] == 3)
						{
							rgh = scale(rgh, 1000, 254);
						}

						ecg.setHeightCm(rgh);
					}
					else if (i == 7)
					{
						// Tag 7: unit 4 multiplies by 100/16, the inverse of the writer's weight *
						// 16 / 100, so 7000 is written as 1120 and read back as 7000; other units
						// use 100000/453, 100/453 or 100.
						rgh = readShort(data, at);

						if (data[at + 2] == 0)
						{
							rgh = 0;
						}
						else if (data[at + 2] == 1)
						{
							rgh = (int) scaleLong(rgh, 100000, 453);
						}
						else if (data[at + 2] == 2)
						{
							rgh = (int) scaleLong(rgh, 100, 453);
						}
						else if (data[at + 2] == 3)
						{
							rgh *= 100;
						}
						else if (data[at + 2] == 4)
						{
							rgh = (int) scaleLong(rgh, 100, 16);
						}

						ecg.setWeight(rgh);
					}
					else if (i == 8)
					{
						// Values other than 0, 1, 2 and 9 leave the report's sex unchanged.
						if (data[at] == 0)
						{
							ecg.setSex(Sex.SEX_NA);
						}
						else if (data[at] == 1)
						{
							ecg.setSex(Sex.SEX_MALE);
						}
						else if (data[at] == 2)
						{
							ecg.setSex(Sex.SEX_FEMALE);
						}
						else if (data[at] == 9)
						{
							ecg.setSex(Sex.SEX_NA);
						}
					}
					else if (i == 9)
					{
						// Value 10 maps to hispanic as the writer emits it; any unlisted value
						// gives not available.
						if (data[at] == 0)
						{
							ecg.setRace(Race.RACE_NA);
						}
						else if (data[at] == 1)
						{
							ecg.setRace(Race.RACE_WHITE);
						}
						else if (data[at] == 2)
						{
							ecg.setRace(Race.RACE_BLACK);
						}
						else if (data[at] == 3)
						{
							ecg.setRace(Race.RACE_ASIAN);
						}
						else if (data[at] == 10)
						{
							ecg.setRace(Race.RACE_HISPANIC);
						}
						else
						{
							ecg.setRace(Race.RACE_NA);
						}
					}
					else if (i == 10)
					{
						// The text follows three leading bytes
						count = n - 3;
						if (count > data0.length)
						{
							count = data0.length;
						}

						// Copies the text after the three leading bytes, up to data0's size; the
						// writer counts the terminator in n, so the zero is copied too.
						for (rgh = 0; rgh < count; rgh++)
						{
							data0[rgh] = (char) data[at + rgh + 3];
						}

						ecg.setMedications(data0);
					}
					else if (i == 11)
					{
						// Tag 11 replaces the upper 16 bits and keeps the lower: with lrgh 80 and
						// a value of 120 the result is 120 * 65536 + 80. The report is updated
						// after each half.
						lrgh = makeWord((int) (0xFFFFL & lrgh), readShort(data, at));

						ecg.setBloodPressure((int) lrgh);
					}
					else if (i == 12)
					{
						// Tag 12 replaces the lower half and keeps the upper.
						lrgh = makeWord(readShort(data, at), (int) (lrgh >> 16));

						ecg.setBloodPressure((int) lrgh);
					}
					else if (i == 13)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setIndication(data0);
					}
					else if (i == 14)
					{
					}
					else if (i == 15)
					{
					}
					else if (i == 16)
					{
					}
					else if (i == 17)
					{
					}
					else if (i == 18)
					{
					}
					else if (i == 19)
					{
					}
					else if (i == 20)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setReferringPhysician(data0);
					}
					else if (i == 21)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setAttending(data0);
					}
					else if (i == 22)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setTechnician(data0);
					}
					else if (i == 23)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.parseRoom(data0);
					}
					else if (i == 24)
					{
					}
					else if (i == 25)
					{
						// Tags 25 and 26 write into the report's start stamp in place: year, day,
						// month, then minute, hour, second.
						ecg.getStartStamp().date.year = (short) readShort(data, at);
						ecg.getStartStamp().date.day = data[at + 2];
						ecg.getStartStamp().date.month = data[at + 3];
					}
					else if (i == 26)
					{
						ecg.getStartStamp().time.minute = data[at];
						ecg.getStartStamp().time.hour = data[at + 1];
						ecg.getStartStamp().time.second = data[at + 2];
					}
					else if (i == 27)
					{
						ecg.setTimeSpanA(readShort(data, at));
					}
					else if (i == 28)
					{
						ecg.setTimeSpanB(readShort(data, at));
					}
					else if (i == 29)
					{
						ecg.setFlags(data[at]);
					}
					else if (i == 30)
					{
					}
					else if (i == 31)
					{
					}
					else if (i == 32)
					{
					}
					else if (i == 33)
					{
					}
					else if (i == 34)
					{
					}
					else if (i == 35)
					{
					}
					else if (i == 184) // Clinician Name
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setClinicianName(data0);
					}
					else if (i == 185) // Referrer
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setReferrer(data0);
					}
					else if (i == 186) // Patient Name
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setPatientName(data0);
					}
					else if (i == 187)
					{
						ecg.setTemperature((int) readInt32(data, at));
					}
					else if (i == 188) // Sample Count
					{
						ecg.setSpo2((int) readInt32(data, at));
					}
					else if (i == 189) // Channel Count
					{
						ecg.setChannelCount((int) readInt32(data, at));
					}
					else if (i == 190)
					{
						ecg.setLengthB(readInt32(data, at));
					}
					else if (i == 191)
					{
						rgh = (int) readInt32(data, at);

						if (rgh == 0)
						{
							ecg.setLeadTypeSecondary(Lead.LEAD_I);
						}

						if (rgh == 1)
						{
							ecg.setLeadTypeSecondary(Lead.LEAD_II);
						}

						if (rgh == 2)
						{
							ecg.setLeadTypeSecondary(Lead.LEAD_III);
						}

						if (rgh == 3)
						{
							ecg.setLeadTypeSecondary(Lead.LEAD_aVR);
						}

						if (rgh == 4)
						{
							ecg.setLeadTypeSecondary(Lead.LEAD_aVL);
						}

						if (rgh == 5)
						{
							ecg.setLeadTypeSecondary(Lead.LEAD_aVF);
						}

						if (rgh == 6)
						{
							ecg.setLeadTypeSecondary(Lead.LEAD_V1);
						}

						if (rgh == 7)
						{
							ecg.setLeadTypeSecondary(Lead.LEAD_V2);
						}

						if (rgh == 8)
						{
							ecg.setLeadTypeSecondary(Lead.LEAD_V3);
						}

						if (rgh == 9)
						{
							ecg.setLeadTypeSecondary(Lead.LEAD_V4);
						}

						if (rgh == 10)
						{
							ecg.setLeadTypeSecondary(Lead.LEAD_V5);
						}

						if (rgh == 11)
						{
							ecg.setLeadTypeSecondary(Lead.LEAD_V6);
						}
					}
					else if (i == 192)
					{
						ecg.setAmplitudeA(readInt32(data, at));
					}
					else if (i == 193)
					{
						ecg.setQualityScore((int) readInt32(data, at));
					}
					else if (i == 194)
					{
						ecg.setEcgBaseline(readInt32(data, at));
					}
					else if (i == 195)
					{
						rgh = (int) readInt32(data, at);

						// Same code mapping as tag 191, applied to the primary lead type.
						if (rgh == 0)
						{
							ecg.setLeadType(Lead.LEAD_I);
						}

						if (rgh == 1)
						{
							ecg.setLeadType(Lead.LEAD_II);
						}

						if (rgh == 2)
						{
							ecg.setLeadType(Lead.LEAD_III);
						}

						if (rgh == 3)
						{
							ecg.setLeadType(Lead.LEAD_aVR);
						}

						if (rgh == 4)
						{
							ecg.setLeadType(Lead.LEAD_aVL);
						}

						if (rgh == 5)
						{
							ecg.setLeadType(Lead.LEAD_aVF);
						}

						if (rgh == 6)
						{
							ecg.setLeadType(Lead.LEAD_V1);
						}

						if (rgh == 7)
						{
							ecg.setLeadType(Lead.LEAD_V2);
						}

						if (rgh == 8)
						{
							ecg.setLeadType(Lead.LEAD_V3);
						}

						if (rgh == 9)
						{
							ecg.setLeadType(Lead.LEAD_V4);
						}

						if (rgh == 10)
						{
							ecg.setLeadType(Lead.LEAD_V5);
						}

						if (rgh == 11)
						{
							ecg.setLeadType(Lead.LEAD_V6);
						}
					}
					else if (i == 196)
					{
						ecg.setAmplitudeC(readInt32(data, at));
					}
					else if (i == 197)
					{
						ecg.setAmplitudeD(readInt32(data, at));
					}
					else if (i == 198)
					{
						ecg.setAmplitudeE(readInt32(data, at));
					}
					else if (i == 199)
					{
						ecg.setAmplitudeB(readInt32(data, at));
					}
					else if (i == 200)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setStreet(data0);
					}
					else if (i == 201)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setCity(data0);
					}
					else if (i == 202)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setStateName(data0);
					}
					else if (i == 203)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setZip(data0);
					}
					else if (i == 204)
					{
						if (data[at] == 0)
						{
							ecg.setAmbulation(AmbiguityState.AMB_NA);
						}
						else if (data[at] == 1)
						{
							ecg.setAmbulation(AmbiguityState.AMB_NO);
						}
						else if (data[at] == 2)
						{
							ecg.setAmbulation(AmbiguityState.AMB_YES);
						}
						else
						{
							logger.logOemError("ScpEcgRecord", 11, "Ambulatory");
						}
					}
					else if (i == 205)
					{
						if (data[at] == 0)
						{
							ecg.setSmoking(SmokingStatus.SMOKE_NA);
						}
						else if (data[at] == 1)
						{
							ecg.setSmoking(SmokingStatus.SMOKE_NO);
						}
						else if (data[at] == 2)
						{
							ecg.setSmoking(SmokingStatus.SMOKE_YES);
						}
						else if (data[at] == 3)
						{
							ecg.setSmoking(SmokingStatus.SMOKE_QUITUNK);
						}
						else
						{
							logger.logOemError("ScpEcgRecord", 12, "Smoking");
						}
					}
					else if (i == 206)
					{
						if (data[at] == 0)
						{
							ecg.setAlcohol(AlcoholLevel.ALC_NA);
						}
						else if (data[at] == 1)
						{
							ecg.setAlcohol(AlcoholLevel.ALC_NO);
						}
						else if (data[at] == 2)
						{
							ecg.setAlcohol(AlcoholLevel.ALC_YES);
						}
						else if (data[at] == 3)
						{
							ecg.setAlcohol(AlcoholLevel.ALC_MODERATE);
						}
						else
						{
							logger.logOemError("ScpEcgRecord", 13, "Alcohol");
						}
					}
					else if (i == 207)
					{
						if (data[at] == 0)
						{
							ecg.setFamilyHistory(FamilyState.FAM_NA);
						}
						else if (data[at] == 1)
						{
							ecg.setFamilyHistory(FamilyState.FAM_NO);
						}
						else if (data[at] == 2)
						{
							ecg.setFamilyHistory(FamilyState.FAM_YES);
						}
						else
						{
							logger.logOemError("ScpEcgRecord", 14, "Family");
						}
					}
					else if (i == 208)
					{
						if (data[at] == 0)
						{
							ecg.setPace(PaceType.PACE_NA);
						}
						else if (data[at] == 1)
						{
							ecg.setPace(PaceType.PACE_NO);
						}
						else if (data[at] == 2)
						{
							ecg.setPace(PaceType.PACE_FIXED);
						}
						else if (data[at] == 3)
						{
							ecg.setPace(PaceType.PACE_DEMAND);
						}
						else if (data[at] == 4)
						{
							ecg.setPace(PaceType.PACE_OTHER);
						}
						else
						{
							logger.logOemError("ScpEcgRecord", 15, "Pacemaker");
						}
					}
					else if (i == 209)
					{
						readDate(data, at, n, ecg.getReleaseDate());
					}
					else if (i == 210)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setDateText(data0);
					}
					else if (i == 211)
					{
						ecg.setElapsedMillis(readInt32(data, at));
					}
					else if (i == 212)
					{
						ecg.setRhythmFlag(readInt32(data, at) != 0);
					}
					else if (i == 213) // Report Mode
					{
						// Codes 0 to 6 map to the processing modes in the writer's order; anything
						// else, including the 7 written for unlisted modes, gives QRSPROC_LAST.
						rgh = (int) readInt32(data, at);
						if (rgh == 0)
						{
							ecg.setReportMode(ProcessType.QRSPROC_STRESS);
						}
						else if (rgh == 1)
						{
							ecg.setReportMode(ProcessType.QRSPROC_PREADD);
						}
						else if (rgh == 2)
						{
							ecg.setReportMode(ProcessType.QRSPROC_RESTING);
						}
						else if (rgh == 3)
						{
							ecg.setReportMode(ProcessType.QRSPROC_HIRES);
						}
						else if (rgh == 4)
						{
							ecg.setReportMode(ProcessType.QRSPROC_HOLTER);
						}
						else if (rgh == 5)
						{
							ecg.setReportMode(ProcessType.QRSPROC_ABPM);
						}
						else if (rgh == 6)
						{
							ecg.setReportMode(ProcessType.QRSPROC_SPIRO);
						}
						else
						{
							ecg.setReportMode(ProcessType.QRSPROC_LAST);
						}
					}
					else if (i == 214)
					{
					}
					else if (i == 215)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setDeviceModel(data0);
					}
					else if (i == 216)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setDeviceSerial(data0);
					}
					else if (i == 217)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setDeviceFirmware(data0);
					}
					else if (i == 218)
					{
						ecg.setQtInterval(readInt32(data, at));
					}
					else if (i == 219)
					{
						ecg.setPrInterval(readInt32(data, at));
					}
					else if (i == 220)
					{
						ecg.setRrInterval(readInt32(data, at));
					}
					else if (i == 221)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setPhone(data0);
					}
					else if (i == 222)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setRaceText(data0);
					}
					else if (i == 223)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setSmokingText(data0);
					}
					else if (i == 224)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setAlcoholText(data0);
					}
					else if (i == 225)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setDateStamp(data0);
					}
					else if (i == 226)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setExerciseText(data0);
					}
					else if (i == 227)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setHeartRateText(data0);
					}
					else if (i == 228)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setBpText(data0);
					}
					else if (i == 229)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setClinic(data0);
					}
					else if (i == 230)
					{
						readDateTime(data, at, n, ecg.getConfirmedStamp());
					}
					else if (i == 231)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setFamilyHistoryText(data0);
					}
					else if (i == 232)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setModeText(data0);
					}
					else if (i == 233) // Exercise Type
					{
						// Bit 0 picks treadmill (0) or ergometer (1); bit 7 is passed on as the
						// automatic flag that writeDemographics sets.
						if ((data[at] & 0x01) == 0)
						{
							ecg.setExerciseMode(ExerciseType.EXTYP_TREADMILL, (data[at] & 0x80) == 0x80);
						}
						else if ((data[at] & 0x01) == 1)
						{
							ecg.setExerciseMode(ExerciseType.EXTYP_ERGOMETER, (data[at] & 0x80) == 0x80);
						}
						else
						{
							logger.logOemError("ScpEcgRecord", 16, "Exercise type");
						}
					}
					else if (i == 234)
					{
						ecg.setStResult(readShort(data, at));
					}
					else if (i == 235)
					{
						ecg.setPWaveStart(readInt32(data, at));
					}
					else if (i == 236)
					{
						ecg.setPWaveEnd(readInt32(data, at));
					}
					else if (i == 237)
					{
						ecg.setQrsStart(readInt32(data, at));
					}
					else if (i == 238)
					{
						ecg.setQrsEnd(readInt32(data, at));
					}
					else if (i == 239)
					{
						ecg.setSampleTimeB((int) readInt32(data, at));
					}
					else if (i == 240)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setWaveBuffer(data0);
					}
					else if (i == 241)
					{
						ecg.setTWaveStart(readInt32(data, at));
					}
					else if (i == 242)
					{
						ecg.setTWaveEnd(readInt32(data, at));
					}
					else if (i == 243)
					{
						ecg.setStStart(readInt32(data, at));
					}
					else if (i == 244)
					{
						ecg.setStEnd(readInt32(data, at));
					}
					else if (i == 245)
					{
						ecg.setPWaveAmp(readInt32(data, at));
					}
					else if (i == 246)
					{
						ecg.setQrsAmp(readInt32(data, at));
					}
					else if (i == 247)
					{
						ecg.setTWaveAmp(readInt32(data, at));
					}
					else if (i == 248)
					{
						ecg.setStLevel(readInt32(data, at));
					}
					else if (i == 249)
					{
						ecg.setRrMean(readInt32(data, at));
					}
					else if (i == 250)
					{
						ecg.setRrMin(readInt32(data, at));
					}
					else if (i == 251)
					{
						ecg.setRrMax(readInt32(data, at));
					}
					else if (i == 252)
					{
						ecg.setHrvIndex(readInt32(data, at));
					}
					else if (i == 253)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setStageText(data0);
					}
					else if (i == 254)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setTrendText(data0);
					}
					else if (i == 255)
					{
						readChars(data, at, n, data0, data0.length);
						ecg.setReportText(data0);
					}
					else
					{
						// Unknown tags are logged and then stepped over like any other field.
						logger.logOemError("ScpEcgRecord", 17, data0);
					}

					at += n; // Next tag
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 18, "Incorrect SCP length");
				}
			}

			// Reached only when the fields run out before the 0xFF terminator, so the method
			// returns false.
			logger.logOemError("ScpEcgRecord", 19, "Incorrect termination");
		}
		else
		{
			// An absent section is logged here; readSection has already logged any damage.
			logger.logSystemError("SCP-ECG File does not contain Section 1");
		}

		return false;
	}

	// Writes the section headers and the file header CRC; returns the whole buffer
	public byte[] buildFile(long[] outSize)
	{
		int i;
		int j;
		int at;
		long crc;

		assert buffer != null;

		// Must run after createFile and all section writes. On the first section the whole index
		// table is written into section 0's body at its start + 16, one 10 byte entry per id. Each
		// section with a position then gets its 16 byte header at index - 1, turning the 1-based
		// position back into an array offset; sections whose index is 0 get no header.
		for (i = 0; i < sectionCount; i++)
		{
			if (sections[i] != null)
			{
				assert (sections[i].matchesNumber(sectionIds[i]));

				if (sections[i].getIndex() > 0)
				{
					assert sections[i].getLength() > 0;

					if (i == 0)
					{
						for (at = (int) (sections[0].getIndex() - 1) + 16, j = 0; j < sectionIds.length; j++, at += 10)
						{
							sections[j].writeTo(at, buffer);
						}
					}

					try
					{
						(new ScpSectionHeader(sectionIds[i], sections[i].getLength())).writeTo(buffer, (int) (sections[i].getIndex() - 1));
					}
					catch (Exception e)
					{
						this.logger.logMemoryError(toString(), 0);
					}
				}
			}
			else
			{
				assert false;
			}
		}

		// The total size goes into bytes 2 to 5 before the CRC is taken, because the CRC covers
		// bytes 2 up to bufferPos; the CRC then fills bytes 0 and 1. Any later change to the
		// buffer leaves the stored CRC stale.
		writeInt32(buffer, 2, bufferPos);
		if (outSize != null)
		{
			outSize[0] = bufferPos;
		}

		crc = computeCrc(buffer, 2, bufferPos - 2);
		writeShort(buffer, 0, (int) crc);

		return buffer;
	}

	/**
	 * Writes section 1 as tagged fields in a fixed order ending with tag 0xFF and length 0, the
	 * layout readDemographics walks. Text and date fields are skipped when empty or null, while
	 * numeric, coded and fixed fields are always written.
	 */
	public void writeDemographics(EcgReport ecg)
	{
		long[] offset;
		int at;
		byte cc;
		int i;
		char[] str;
		char[] secondary;
		int strLen;

		offset = new long[2];
		// One 256 char scratch buffer serves every read*(str, str.length) call; each value is
		// written out before the next call overwrites it.
		str = new char[128 * 2];

		assert ecg != null;

		at = reserveSection(offset, null);
		if (at > 0)
		{
			// Name parts go to tags 0, 1 and 3; readDemographics hands them over as
			// setNameParts(tag 1, tag 3, tag 0).
			at = writeTaggedString(buffer, at, 0, ecg.readLastName(str, str.length));

			at = writeTaggedString(buffer, at, 1, ecg.readFirstName(str, str.length));

			at = writeTaggedString(buffer, at, 2, ecg.readMedCode(str, str.length));

			at = writeTaggedString(buffer, at, 3, ecg.readSecondLastName(str, str.length));

			// Tag 4, length 3: age in days, then unit byte 4, which the reader keeps as days.
			at = writeByte(buffer, at, (byte) 4);
			at = writeShort(buffer, at, 3);
			at = writeShort(buffer, at, (int) ecg.getAgeDays());
			at = writeByte(buffer, at, (byte) 4);

			at = writeTaggedDate(buffer, at, 5, ecg.getBirthDate());

			// Tag 6, length 3: height as cm * 254 / 1000 with unit 3, so 180 becomes 45.
			at = writeByte(buffer, at, (byte) 6);
			at = writeShort(buffer, at, 3);
			at = writeShort(buffer, at, scale(ecg.getHeightCm(), 254, 1000));
			at = writeByte(buffer, at, (byte) 3);

			// Tag 7, length 3: weight * 16 / 100 with unit 4, so 7000 becomes 1120.
			at = writeByte(buffer, at, (byte) 7);
			at = writeShort(buffer, at, 3);
			at = writeShort(buffer, at, scale(ecg.getWeight(), 16, 100));
			at = writeByte(buffer, at, (byte) 4);

			if (ecg.getSex() == Sex.SEX_MALE)
			{
				at = writeTaggedByte(buffer, at, 8, (byte) 1);
			}
			else if (ecg.getSex() == Sex.SEX_FEMALE)
			{
				at = writeTaggedByte(buffer, at, 8, (byte) 2);
			}
			else
			{
				at = writeTaggedByte(buffer, at, 8, (byte) 0);
			}

			// Races other than the five listed write no tag 9 at all.
			if (ecg.getRace() == Race.RACE_NA)
			{
				at = writeTaggedByte(buffer, at, 9, (byte) 0);
			}
			else if (ecg.getRace() == Race.RACE_WHITE)
			{
				at = writeTaggedByte(buffer, at, 9, (byte) 1);
			}
			else if (ecg.getRace() == Race.RACE_BLACK)
			{
				at = writeTaggedByte(buffer, at, 9, (byte) 2);
			}
			else if (ecg.getRace() == Race.RACE_ASIAN)
			{
				at = writeTaggedByte(buffer, at, 9, (byte) 3);
			}
			else if (ecg.getRace() == Race.RACE_HISPANIC)
			{
				at = writeTaggedByte(buffer, at, 9, (byte) 10);
			}

			secondary = ecg.readMedications(str, str.length);
			if ((secondary != null) && (secondary[0] != 0))
			{
				// Tag 10: three zero bytes precede the text
				at = writeByte(buffer, at, (byte) 10);
				// Measures the text; strLen then adds 1 for the terminator and 3 for the leading
				// zero bytes, so "ASA" gives 7, and the copy below writes the text with its zero.
				for (i = 0; secondary[i] != 0; i++)
				{
				}
				strLen = i;
				strLen++;
				strLen += 3;

				at = writeShort(buffer, at, strLen);
				at = writeByte(buffer, at, (byte) 0);
				at = writeByte(buffer, at, (byte) 0);
				at = writeByte(buffer, at, (byte) 0);

				for (i = 0; i < strLen - 3; i++)
				{
					at = writeByte(buffer, at, (byte) secondary[i]);
				}
			}

			// Blood pressure is split across two tags only when nonzero: the upper 16 bits in tag
			// 11, the lower in tag 12, so 120 * 65536 + 80 writes 120 and 80.
			if (ecg.getBloodPressure() != 0)
			{
				at = writeTaggedShort(buffer, at, 11, (short) (ecg.getBloodPressure() / 65536L));
			}

			if (ecg.getBloodPressure() != 0)
			{
				at = writeTaggedShort(buffer, at, 12, (short) (ecg.getBloodPressure() % 65536L));
			}

			at = writeTaggedString(buffer, at, 13, ecg.readIndication(str, str.length));

			// Tag 14 declares 46 bytes: three zero shorts (6), two bytes (2), pbiTag (6), five
			// bytes (5), ipTag (16), one byte (1) and five markers (10). The reader steps over tag
			// 14 by this length, so it must match the bytes written.
			at = writeByte(buffer, at, (byte) 14);
			at = writeShort(buffer, at, 46);
			at = writeShort(buffer, at, 0);
			at = writeShort(buffer, at, 0);
			at = writeShort(buffer, at, 0);

			at = writeByte(buffer, at, (byte) 0);
			at = writeByte(buffer, at, (byte) 0xFF);

			at = writeString(buffer, at, pbiTag);

			at = writeByte(buffer, at, (byte) 13);
			at = writeByte(buffer, at, (byte) 0xA0);
			at = writeByte(buffer, at, (byte) 0);
			at = writeByte(buffer, at, (byte) 0xF0);
			at = writeByte(buffer, at, (byte) 0);

			at = writeString(buffer, at, ipTag);
			at = writeByte(buffer, at, (byte) 2);
			at = writeString(buffer, at, markerA);
			at = writeString(buffer, at, markerB);
			at = writeString(buffer, at, markerC);
			at = writeString(buffer, at, markerD);
			at = writeString(buffer, at, markerE);

			at = writeTaggedString(buffer, at, 20, ecg.getReferringPhysician());

			at = writeTaggedString(buffer, at, 21, ecg.getAttending());

			at = writeTaggedString(buffer, at, 22, ecg.getTechnician());

			at = writeTaggedString(buffer, at, 23, ecg.formatRoom(str, str.length));

			at = writeTaggedDate(buffer, at, 25, ecg.getStartDate());

			// Tag 26, length 3: minute, hour, second, the order readDemographics reads; hundredths
			// are not stored.
			at = writeByte(buffer, at, (byte) 26);
			at = writeShort(buffer, at, 3);
			at = writeByte(buffer, at, ecg.getStartStamp().time.minute);
			at = writeByte(buffer, at, ecg.getStartStamp().time.hour);
			at = writeByte(buffer, at, ecg.getStartStamp().time.second);

			// Time spans are cut to 16 bits before writing.
			at = writeTaggedShort(buffer, at, 27, (short) ecg.getTimeSpanA());
			at = writeTaggedShort(buffer, at, 28, (short) ecg.getTimeSpanB());

			at = writeTaggedByte(buffer, at, 29, (byte) ecg.getFlags());

			// Tag 34 with six zero bytes; readDemographics steps over tag 34.
			at = writeByte(buffer, at, (byte) 34);
			at = writeShort(buffer, at, 6);
			at = writeShort(buffer, at, 0);
			at = writeShort(buffer, at, 0);
			at = writeShort(buffer, at, 0);

			at = writeTaggedString(buffer, at, 184, ecg.getClinicianName());
			at = writeTaggedString(buffer, at, 185, ecg.getReferrer());
			at = writeTaggedString(buffer, at, 186, ecg.getPatientName());
			at = writeTaggedInt(buffer, at, 187, ecg.getTemperature());
			at = writeTaggedInt(buffer, at, 188, ecg.getSpo2());
			at = writeTaggedInt(buffer, at, 189, ecg.getChannelCount());
			at = writeTaggedInt(buffer, at, 190, ecg.getLengthB());
			// Lead codes 0 to 11 follow the order readDemographics maps back; an unlisted lead is
			// written as 0, which reads back as lead I.
			if (ecg.getLeadTypeSecondary() == Lead.LEAD_I)
			{
				at = writeTaggedInt(buffer, at, 191, 0);
			}
			else if (ecg.getLeadTypeSecondary() == Lead.LEAD_II)
			{
				at = writeTaggedInt(buffer, at, 191, 1);
			}
			else if (ecg.getLeadTypeSecondary() == Lead.LEAD_III)
			{
				at = writeTaggedInt(buffer, at, 191, 2);
			}
			else if (ecg.getLeadTypeSecondary() == Lead.LEAD_aVR)
			{
				at = writeTaggedInt(buffer, at, 191, 3);
			}
			else if (ecg.getLeadTypeSecondary() == Lead.LEAD_aVL)
			{
				at = writeTaggedInt(buffer, at, 191, 4);
			}
			else if (ecg.getLeadTypeSecondary() == Lead.LEAD_aVF)
			{
				at = writeTaggedInt(buffer, at, 191, 5);
			}
			else if (ecg.getLeadTypeSecondary() == Lead.LEAD_V1)
			{
				at = writeTaggedInt(buffer, at, 191, 6);
			}
			else if (ecg.getLeadTypeSecondary() == Lead.LEAD_V2)
			{
				at = writeTaggedInt(buffer, at, 191, 7);
			}
			else if (ecg.getLeadTypeSecondary() == Lead.LEAD_V3)
			{
				at = writeTaggedInt(buffer, at, 191, 8);
			}
			else if (ecg.getLeadTypeSecondary() == Lead.LEAD_V4)
			{
				at = writeTaggedInt(buffer, at, 191, 9);
			}
			else if (ecg.getLeadTypeSecondary() == Lead.LEAD_V5)
			{
				at = writeTaggedInt(buffer, at, 191, 10);
			}
			else if (ecg.getLeadTypeSecondary() == Lead.LEAD_V6)
			{
				at = writeTaggedInt(buffer, at, 191, 11);
			}
			else
			{
				at = writeTaggedInt(buffer, at, 191, 0);
			}
			at = writeTaggedInt(buffer, at, 192, ecg.getAmplitudeA());
			at = writeTaggedInt(buffer, at, 193, ecg.getQualityScore());
			at = writeTaggedInt(buffer, at, 194, ecg.getEcgBaseline());

			// Same lead coding as tag 191, for the primary lead type; an unlisted lead is written
			// as 0.
			if (ecg.getLeadType() == Lead.LEAD_I)
			{
				at = writeTaggedInt(buffer, at, 195, 0);
			}
			else if (ecg.getLeadType() == Lead.LEAD_II)
			{
				at = writeTaggedInt(buffer, at, 195, 1);
			}
			else if (ecg.getLeadType() == Lead.LEAD_III)
			{
				at = writeTaggedInt(buffer, at, 195, 2);
			}
			else if (ecg.getLeadType() == Lead.LEAD_aVR)
			{
				at = writeTaggedInt(buffer, at, 195, 3);
			}
			else if (ecg.getLeadType() == Lead.LEAD_aVL)
			{
				at = writeTaggedInt(buffer, at, 195, 4);
			}
			else if (ecg.getLeadType() == Lead.LEAD_aVF)
			{
				at = writeTaggedInt(buffer, at, 195, 5);
			}
			else if (ecg.getLeadType() == Lead.LEAD_V1)
			{
				at = writeTaggedInt(buffer, at, 195, 6);
			}
			else if (ecg.getLeadType() == Lead.LEAD_V2)
			{
				at = writeTaggedInt(buffer, at, 195, 7);
			}
			else if (ecg.getLeadType() == Lead.LEAD_V3)
			{
				at = writeTaggedInt(buffer, at, 195, 8);
			}
			else if (ecg.getLeadType() == Lead.LEAD_V4)
			{
				at = writeTaggedInt(buffer, at, 195, 9);
			}
			else if (ecg.getLeadType() == Lead.LEAD_V5)
			{
				at = writeTaggedInt(buffer, at, 195, 10);
			}
			else if (ecg.getLeadType() == Lead.LEAD_V6)
			{
				at = writeTaggedInt(buffer, at, 195, 11);
			}
			else
			{
				at = writeTaggedInt(buffer, at, 195, 0);
			}

			at = writeTaggedInt(buffer, at, 196, ecg.getAmplitudeC());
			at = writeTaggedInt(buffer, at, 197, ecg.getAmplitudeD());
			at = writeTaggedInt(buffer, at, 198, ecg.getAmplitudeE());
			at = writeTaggedInt(buffer, at, 199, ecg.getAmplitudeB());

			at = writeTaggedString(buffer, at, 200, ecg.getStreet());
			at = writeTaggedString(buffer, at, 201, ecg.getCity());
			at = writeTaggedString(buffer, at, 202, ecg.getStateName());
			at = writeTaggedString(buffer, at, 203, ecg.getZip());

			// Tags 204 to 208 are always written with one value byte; unlisted states become 0,
			// which reads back as not available.
			at = writeByte(buffer, at, (byte) 204);
			at = writeShort(buffer, at, 1);
			if (ecg.getAmbulation() == AmbiguityState.AMB_NO)
			{
				at = writeByte(buffer, at, (byte) 1);
			}
			else if (ecg.getAmbulation() == AmbiguityState.AMB_YES)
			{
				at = writeByte(buffer, at, (byte) 2);
			}
			else
			{
				at = writeByte(buffer, at, (byte) 0);
			}

			at = writeByte(buffer, at, (byte) 205);
			at = writeShort(buffer, at, 1);
			if (ecg.getSmoking() == SmokingStatus.SMOKE_NO)
			{
				at = writeByte(buffer, at, (byte) 1);
			}
			else if (ecg.getSmoking() == SmokingStatus.SMOKE_YES)
			{
				at = writeByte(buffer, at, (byte) 2);
			}
			else if (ecg.getSmoking() == SmokingStatus.SMOKE_QUITUNK)
			{
				at = writeByte(buffer, at, (byte) 3);
			}
			else
			{
				at = writeByte(buffer, at, (byte) 0);
			}

			at = writeByte(buffer, at, (byte) 206);
			at = writeShort(buffer, at, 1);
			if (ecg.getAlcohol() == AlcoholLevel.ALC_NO)
			{
				at = writeByte(buffer, at, (byte) 1);
			}
			else if (ecg.getAlcohol() == AlcoholLevel.ALC_YES)
			{
				at = writeByte(buffer, at, (byte) 2);
			}
			else if (ecg.getAlcohol() == AlcoholLevel.ALC_MODERATE)
			{
				at = writeByte(buffer, at, (byte) 3);
			}
			else
			{
				at = writeByte(buffer, at, (byte) 0);
			}

			at = writeByte(buffer, at, (byte) 207);
			at = writeShort(buffer, at, 1);
			if (ecg.getFamilyHistory() == FamilyState.FAM_NO)
			{
				at = writeByte(buffer, at, (byte) 1);
			}
			else if (ecg.getFamilyHistory() == FamilyState.FAM_YES)
			{
				at = writeByte(buffer, at, (byte) 2);
			}
			else
			{
				at = writeByte(buffer, at, (byte) 0);
			}

			at = writeByte(buffer, at, (byte) 208);
			at = writeShort(buffer, at, 1);
			if (ecg.getPace() == PaceType.PACE_NO)
			{
				at = writeByte(buffer, at, (byte) 1);
			}
			else if (ecg.getPace() == PaceType.PACE_FIXED)
			{
				at = writeByte(buffer, at, (byte) 2);
			}
			else if (ecg.getPace() == PaceType.PACE_DEMAND)
			{
				at = writeByte(buffer, at, (byte) 3);
			}
			else if (ecg.getPace() == PaceType.PACE_OTHER)
			{
				at = writeByte(buffer, at, (byte) 4);
			}
			else
			{
				at = writeByte(buffer, at, (byte) 0);
			}

			at = writeTaggedDate(buffer, at, 209, ecg.getReleaseDate());
			at = writeTaggedString(buffer, at, 210, ecg.getDateText());
			at = writeTaggedInt(buffer, at, 211, ecg.getElapsedMillis());
			if (ecg.isRhythmFlag())
			{
				at = writeTaggedInt(buffer, at, 212, 1);
			}
			else
			{
				at = writeTaggedInt(buffer, at, 212, 0);
			}

			// Unlisted modes are written as 7, which reads back as QRSPROC_LAST.
			if (ecg.getReportMode() == ProcessType.QRSPROC_STRESS)
			{
				at = writeTaggedInt(buffer, at, 213, 0);
			}
			else if (ecg.getReportMode() == ProcessType.QRSPROC_PREADD)
			{
				at = writeTaggedInt(buffer, at, 213, 1);
			}
			else if (ecg.getReportMode() == ProcessType.QRSPROC_RESTING)
			{
				at = writeTaggedInt(buffer, at, 213, 2);
			}
			else if (ecg.getReportMode() == ProcessType.QRSPROC_HIRES)
			{
				at = writeTaggedInt(buffer, at, 213, 3);
			}
			else if (ecg.getReportMode() == ProcessType.QRSPROC_HOLTER)
			{
				at = writeTaggedInt(buffer, at, 213, 4);
			}
			else if (ecg.getReportMode() == ProcessType.QRSPROC_ABPM)
			{
				at = writeTaggedInt(buffer, at, 213, 5);
			}
			else if (ecg.getReportMode() == ProcessType.QRSPROC_SPIRO)
			{
				at = writeTaggedInt(buffer, at, 213, 6);
			}
			else
			{
				at = writeTaggedInt(buffer, at, 213, 7);
			}

			at = writeTaggedString(buffer, at, 215, ecg.getDeviceModel());
			at = writeTaggedString(buffer, at, 216, ecg.getDeviceSerial());
			at = writeTaggedString(buffer, at, 217, ecg.getDeviceFirmware());
			at = writeTaggedInt(buffer, at, 218, ecg.getQtInterval());
			at = writeTaggedInt(buffer, at, 219, ecg.getPrInterval());
			at = writeTaggedInt(buffer, at, 220, ecg.getRrInterval());
			at = writeTaggedString(buffer, at, 221, ecg.getPhone());
			at = writeTaggedString(buffer, at, 222, ecg.getRaceText());
			at = writeTaggedString(buffer, at, 223, ecg.getSmokingText());
			at = writeTaggedString(buffer, at, 224, ecg.getAlcoholText());
			at = writeTaggedString(buffer, at, 225, ecg.getDateStamp());
			at = writeTaggedString(buffer, at, 226, ecg.getExerciseText());
			at = writeTaggedString(buffer, at, 227, ecg.getHeartRateText());
			at = writeTaggedString(buffer, at, 228, ecg.getBpText());
			at = writeTaggedString(buffer, at, 229, ecg.getClinic());
			at = writeTaggedDateTime(buffer, at, 230, ecg.getConfirmedStamp());
			at = writeTaggedString(buffer, at, 231, ecg.getFamilyHistoryText());
			at = writeTaggedString(buffer, at, 232, ecg.getModeText());

			// Unlisted exercise modes are written as treadmill, code 0.
			if (ecg.getExerciseMode() == ExerciseType.EXTYP_TREADMILL)
			{
				i = 0;
			}
			else if (ecg.getExerciseMode() == ExerciseType.EXTYP_ERGOMETER)
			{
				i = 1;
			}
			else
			{
				i = 0;
			}

			// The top bit flags automatic exercise mode
			if (ecg.isExerciseAuto())
			{
				cc = (byte) (i | 0x80);
			}
			else
			{
				cc = (byte) i;
			}

			at = writeTaggedByte(buffer, at, 233, cc);

			// The ST result is stored as 16 bits and read back sign-extended by readShort.
			at = writeTaggedShort(buffer, at, 234, (short) ecg.getStResult());

			at = writeTaggedInt(buffer, at, 235, ecg.getPWaveStart());
			at = writeTaggedInt(buffer, at, 236, ecg.getPWaveEnd());
			at = writeTaggedInt(buffer, at, 237, ecg.getQrsStart());
			at = writeTaggedInt(buffer, at, 238, ecg.getQrsEnd());

			at = writeTaggedInt(buffer, at, 239, ecg.getSampleTimeB());
			at = writeTaggedString(buffer, at, 240, ecg.getWaveBuffer());

			at = writeTaggedInt(buffer, at, 241, ecg.getTWaveStart());
			at = writeTaggedInt(buffer, at, 242, ecg.getTWaveEnd());
			at = writeTaggedInt(buffer, at, 243, ecg.getStStart());
			at = writeTaggedInt(buffer, at, 244, ecg.getStEnd());

			at = writeTaggedInt(buffer, at, 245, ecg.getPWaveAmp());
			at = writeTaggedInt(buffer, at, 246, ecg.getQrsAmp());
			at = writeTaggedInt(buffer, at, 247, ecg.getTWaveAmp());
			at = writeTaggedInt(buffer, at, 248, ecg.getStLevel());

			at = writeTaggedInt(buffer, at, 249, ecg.getRrMean());
			at = writeTaggedInt(buffer, at, 250, ecg.getRrMin());
			at = writeTaggedInt(buffer, at, 251, ecg.getRrMax());

			at = writeTaggedInt(buffer, at, 252, ecg.getHrvIndex());

			at = writeTaggedString(buffer, at, 253, ecg.getStageText());
			at = writeTaggedString(buffer, at, 254, ecg.getTrendText());
			at = writeTaggedString(buffer, at, 255, ecg.getReportText());

			// Terminating tag with zero length
			at = writeByte(buffer, at, (byte) 0xFF);
			at = writeShort(buffer, at, 0);

			// finishSection pads the section to an even length and records its index entry.
			finishSection(at, 1, offset[0]);
		}
		else
		{
			logger.logOemError("ScpEcgRecord", 20, "SCP-ECG: PutDemographics");
		}
	}

	/**
	 * Writes section 3 from the report's rhythm record: the channel count, a second byte (count <<
	 * 3) | 4 (8 channels give 0x44), then 9 bytes per channel holding start sample 0, end sample
	 * getSampleCount() and a lead code. Returns the record on success, or null when there is no
	 * record, no room for the first two bytes, or the section cannot be finished.
	 */
	public Waveform readLeadDefinition(EcgReport ecg)
	{
		long[] offset;

		int at;
		long i;
		Channel chan;

		offset = new long[2];
		Waveform record = null;
		chan = Channel.CHAN_I;

		at = reserveSection(offset, null);

		if (at > 0)
		{
			if (at + 2 <= bufferLimit)
			{
				record = ecg.getRhythm();

				if (record != null)
				{
					at = writeByte(buffer, at, (byte) record.getChannelCount());
					at = writeByte(buffer, at, (byte) ((record.getChannelCount() << 3) | 4));

					// Each lead entry: start sample, end sample, lead code
					for (i = 0; i < record.getChannelCount(); i++)
					{
						// An entry that does not fit is logged and skipped, but the loop goes on
						// and the section is still finished.
						if ((at + 9) <= bufferLimit)
						{
							at = writeInt32(buffer, at, 0);
							at = writeInt32(buffer, at, record.getSampleCount());

							// nextAvailableChannel searches from chan; after each match chan is
							// set to the successor in the sequence I, II, V1 to V6, X, Y, Z, HC1
							// to HC3, so the next search starts past the channel just written, and
							// HC3 wraps back to I.
							chan = record.nextAvailableChannel(chan);
							if (chan == Channel.CHAN_I)
							{
								at = writeByte(buffer, at, (byte) 0x01);
								chan = Channel.CHAN_II;
							}
							else if (chan == Channel.CHAN_II)
							{
								at = writeByte(buffer, at, (byte) 0x02);
								chan = Channel.CHAN_V1;
							}
							else if (chan == Channel.CHAN_V1)
							{
								at = writeByte(buffer, at, (byte) 0x03);
								chan = Channel.CHAN_V2;
							}
							else if (chan == Channel.CHAN_V2)
							{
								at = writeByte(buffer, at, (byte) 0x04);
								chan = Channel.CHAN_V3;
							}
							else if (chan == Channel.CHAN_V3)
							{
								at = writeByte(buffer, at, (byte) 0x05);
								chan = Channel.CHAN_V4;
							}
							else if (chan == Channel.CHAN_V4)
							{
								at = writeByte(buffer, at, (byte) 0x06);
								chan = Channel.CHAN_V5;
							}
							else if (chan == Channel.CHAN_V5)
							{
								at = writeByte(buffer, at, (byte) 0x07);
								chan = Channel.CHAN_V6;
							}
							else if (chan == Channel.CHAN_V6)
							{
								at = writeByte(buffer, at, (byte) 0x08);
								chan = Channel.CHAN_X;
							}
							else if (chan == Channel.CHAN_X)
							{
								at = writeByte(buffer, at, (byte) 0x10);
								chan = Channel.CHAN_Y;
							}
							else if (chan == Channel.CHAN_Y)
							{
								at = writeByte(buffer, at, (byte) 0x11);
								chan = Channel.CHAN_Z;
							}
							else if (chan == Channel.CHAN_Z)
							{
								at = writeByte(buffer, at, (byte) 0x12);
								chan = Channel.CHAN_HC1;
							}
							else if (chan == Channel.CHAN_HC1)
							{
								at = writeByte(buffer, at, (byte) 0x64);
								chan = Channel.CHAN_HC2;
							}
							else if (chan == Channel.CHAN_HC2)
							{
								at = writeByte(buffer, at, (byte) 0x65);
								chan = Channel.CHAN_HC3;
							}
							else if (chan == Channel.CHAN_HC3)
							{
								at = writeByte(buffer, at, (byte) 0x66);
								chan = Channel.CHAN_I;
							}
							else
							{
								assert false;
								at = writeByte(buffer, at, (byte) 0x01);
								chan = Channel.CHAN_I;
							}
						}
						else
						{
							logger.logMemoryError(toString(), 0);
						}
					}

					if (!finishSection(at, 3, offset[0]))
					{
						record = null;
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 24, "SCP-ECG: no rd");
				}

			}
			else
			{
				logger.logMemoryError(toString(), 0);
			}
		}
		else
		{
			logger.logOemError("ScpEcgRecord", 25, "SCP-ECG: PutLeadDefinition");
		}

		return record;
	}

	/**
	 * Starts a new file in memory: drops any previous buffer, allocates bufferCapacity bytes,
	 * reserves the 6 byte file header and section 0 (16 byte header plus 290 bytes of index
	 * entries for the 29 ids) and commits section 0 at position 7. It expects a fresh object,
	 * since releaseBuffer does not reset sectionCount or bufferPos.
	 */
	public boolean createFile(int bufferCapacity)
	{
		long len;
		boolean ok;

		ok = false;

		releaseBuffer();

		if (allocateBuffer(bufferCapacity))
		{
			assert sectionCount == 0;
			assert bufferPos == 0;

			// File header: CRC and total size, filled in by buildFile
			bufferPos = writeShort(buffer, bufferPos, 0);
			bufferPos = writeInt32(buffer, bufferPos, 0);
			// len is the 1-based position of section 0's header, which starts at byte 6.
			len = bufferPos + 1;
			bufferPos += 16;

			for (sectionCount = 0; sectionCount < sectionIds.length; sectionCount++)
			{
				sections[sectionCount] = new ScpSectionEntry(sectionIds[sectionCount]);
				bufferPos += 10;
			}

			// Section 0 spans bytes 6 to 311; its length 312 - 7 + 1 = 306 is even, so no pad byte
			// is added.
			ok = finishSection(bufferPos, 0, len);
		}
		else
		{
			logger.logMemoryError(toString(), 0);
			buffer = null;
		}

		return ok;
	}

	/**
	 * Gets newCapacity bytes from the platform through the heap handle and sets bufferLimit; no
	 * buffer may be held, so callers release first as createFile does.
	 */
	public boolean allocateBuffer(int newCapacity)
	{
		boolean ok;

		ok = false;

		assert buffer == null;
		assert bufferLimit == 0;

		if (this.heapHandle != null)
		{
			this.buffer = this.context.allocateBuffer(this.heapHandle, newCapacity);

			if (this.buffer != null)
			{
				bufferLimit = newCapacity;
				ok = true;
			}
			else
			{
				this.logger.logMemoryError(toString(), 0);
			}
		}
		else
		{
			logger.logOemError("ScpEcgRecord", 90, "NO HEAP");
		}

		return ok;
	}

	/**
	 * Reads section 8 into one of three interpretation slots, chosen by the header block's status,
	 * together with the date and time that block carries. Returns true even when the section is
	 * missing or unreadable.
	 */
	public boolean readInterpretation(EcgReport ecg)
	{
		long[] len;
		byte[] data;

		int di, dj, dk;
		int count, lineCount, lineLength;

		char[] iData;
		DateTime date;

		len = new long[2];
		iData = new char[4096];
		assert ecg != null;

		data = readSection(8, len);

		if (data != null)
		{
			try
			{
				date = new DateTime();
				HeaderBlock block = new HeaderBlock(data);

				date.date.month = (byte) block.getMonth();
				date.date.day = (byte) block.getDay();
				date.date.year = (short) block.getYear();
				date.time.minute = (byte) block.getMinute();
				date.time.hour = (byte) block.getHour();
				date.time.hundredths = 0;
				date.time.second = (byte) block.getSecond();

				lineCount = block.getStatementCount();

				// Lines follow the 9 byte header; each line ends with CR LF in the text
				for (di = 0, dj = 9, dk = 0; dk < lineCount; dk++)
				{
					// Statements must be numbered 1, 2, 3 in order; only the assert checks it.
					assert dk + 1 == data[dj];

					dj++;
					lineLength = readShort(data, dj);
					dj += 2;

					// Zero bytes inside a statement are dropped; two statements "AB" and "C" give
					// "AB\r\nC\r\n", zero-terminated below.
					for (count = 0; count < lineLength; count++)
					{
						iData[di] = (char) data[dj++];
						if (iData[di] != 0)
						{
							di++;
						}
					}

					iData[di++] = '\r';
					iData[di++] = '\n';
				}

				iData[di] = 0;

				if (block.isOriginal())
				{
					ecg.setOriginalInterpretation(date, iData);
				}
				else if (block.isOverread())
				{
					ecg.setOverreadInterpretation(date, iData);
				}
				else if (block.isConfirmed())
				{
					ecg.setConfirmedInterpretation(date, iData);
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 39, "Invalid interpretetaion status");
				}
			}
			catch (Exception ex)
			{
				this.logger.logMemoryError(toString(), 0);
			}
		}

		return true;
	}

	/**
	 * Writes section 8 from the report's raw interpretation text: a header block whose status and
	 * stamp follow the report state, then one statement per line. Lines split at CR or at the
	 * terminating zero, and an LF after a CR is skipped, so "AB\r\nC" gives statement 1 "AB" and
	 * statement 2 "C". The header is written first as a placeholder.
	 */
	public void writeStatements(EcgReport ecg)
	{
		long[] len;
		int headerAt;
		int at;
		int numLines;
		int startIndex;
		int i;
		char[] data2;

		len = new long[2];

		assert ecg != null;

		headerAt = reserveSection(len, null);

		if (headerAt > 0)
		{
			try
			{
				HeaderBlock h = new HeaderBlock();

				// Original or scheduled reports use the original stamp; otherwise a confirmed
				// report wins over overread.
				if (ecg.isOriginalState() || ecg.isScheduled())
				{
					h.setOriginal(ecg.getOriginalStamp());
				}
				else if (ecg.isConfirmed())
				{
					h.setConfirmed(ecg.getConfirmedStamp());
				}
				else
				{
					h.setOverread(ecg.getOverreadStamp());
				}

				at = h.writeTo(buffer, headerAt);
				h.setStatementCount(0);

				// A null text leaves the header as first written, and the section holds no
				// statements.
				data2 = ecg.readRawData(null, 0);

				if (data2 != null)
				{
					numLines = 1;
					startIndex = 0;
					i = 0;

					for (;;)
					{
						// Each line's number byte and 16 bit length go before its bytes; only the
						// low byte of each char is stored.
						if ((data2[i] == '\r') || (data2[i] == 0))
						{
							at = writeByte(buffer, at, (byte) numLines);
							at = writeShort(buffer, at, i - startIndex);

							for (; startIndex < i; startIndex++)
							{
								at = writeByte(buffer, at, (byte) data2[startIndex]);
							}

							h.setStatementCount(numLines);
							if (data2[i] == 0)
							{
								// Rewrite the header now that the line count is known
								h.writeTo(buffer, headerAt);
								break;
							}

							if (data2[i] == '\r')
							{
								i++;
							}

							if (data2[i] == '\n')
							{
								i++;
							}

							numLines++;
							startIndex = i;
							continue;
						}

						i++;
					}
				}

				finishSection(at, 8, len[0]);
			}
			catch (Exception ex)
			{
				logger.logMemoryError(toString(), 0);
			}
		}
	}

	/**
	 * Must succeed before any section reader, since it loads the file and rebuilds the section
	 * table that readSection searches. A null or empty path, a failed load or a bad header returns
	 * false.
	 */
	public boolean openFile(char[] path)
	{
		boolean ok;

		if ((path != null) && (path[0] != 0))
		{
			if (setFileName(path) && loadFileData(logger))
			{
				ok = readFileHeader();
			}
			else
			{
				logger.logOemError("ScpEcgRecord", 0, "file not opened for read");
				ok = false;
			}
		}
		else
		{
			logger.logOemError("ScpEcgRecord", 1, "invalid file name");
			ok = false;
		}

		return ok;
	}

	/**
	 * Maps section 2 to a decoder: an absent or unreadable section gives SignalDecoder(false), a
	 * section holding the 16 bit value 19999 gives SignalDecoder(true), and any other value is
	 * logged and yields null. Extra bytes after the value are logged but do not stop it.
	 */
	public SignalDecoder readHuffman()
	{
		long[] offset;
		byte[] data;
		int tag;

		offset = new long[2];
		data = readSection(2, offset);

		if (data != null)
		{
			tag = readShort(data, 0);

			if (offset[0] != 2)
			{
				logger.logOemError("ScpEcgRecord", 21, "SCP-ECG: File contains extra Huffman data");
			}

			if (tag == 19999)
			{
				try
				{
					return new SignalDecoder(true);
				}
				catch (Exception e)
				{
					this.logger.logMemoryError(toString(), 0);
				}
			}
			else
			{
				logger.logOemError("ScpEcgRecord", 22, "SCP-ECG: Huffman tables not supported");
			}
		}
		else
		{
			try
			{
				return new SignalDecoder(false);
			}
			catch (Exception ex)
			{
				this.logger.logMemoryError(toString(), 0);
			}
		}

		return null;
	}

	/**
	 * Reads section 129: an entry count, then per entry a 32 bit size and its payload, decoded
	 * into the report's protocol object of the same index. For each record of a payload,
	 * values[0..i) are filled from decoder.mix, with i from target.next(), and passed to
	 * target.fillArray at decoder.transform's position. Returns true only when every counted entry
	 * was stepped over without an early stop.
	 */
	public boolean readTrendData(EcgReport ecg)
	{
		long[] len;
		byte[] data;
		int at;
		int num, d, n, i;

		long size;
		DataCodec target;
		DataCodec decoder;
		long[] values;
		long offset, recordCount;

		len = new long[2];
		values = new long[16];

		assert ecg != null;

		data = readSection(129, len);

		if ((data != null) && (len[0] >= 4))
		{
			at = 0;
			num = (int) readInt32(data, at);
			at += 4;

			for (n = 0; n < num; n++)
			{
				// At most 32 entries, the count writeTrendData writes.
				if (n >= 32)
				{
					logger.logOemError("ScpEcgRecord", 42, "invalid record - too many trends");
					break;
				}

				if ((at + 4) > (int) len[0])
				{
					logger.logOemError("ScpEcgRecord", 41, "invalid record - too short");
					break;
				}

				size = readInt32(data, at);

				if ((at + size) > len[0])
				{
					logger.logOemError("ScpEcgRecord", 40, "invalid record - too short 2");
					break;
				}

				// Entry n goes to protocol n; a missing protocol or a size of 0 still has its
				// bytes stepped over.
				target = ecg.getProtocol(n);
				if ((target != null) && (size > 0))
				{
					try
					{
						decoder = new DataCodec(data, at);

						assert target.next() == decoder.next();
						assert target.next() < values.length;

						recordCount = decoder.size();
						for (offset = 0; offset < recordCount; offset++)
						{
							i = (int) target.next();

							for (d = 0; d < i; d++)
							{
								values[d] = decoder.mix(offset, d);
							}

							target.fillArray(decoder.transform(offset), values);
						}
					}
					catch (Exception e)
					{
						this.logger.logMemoryError(toString(), 0);
						break;
					}
				}

				// Steps over the size field and payload: a 100 byte payload moves at by 104.
				at = (int) (at + size) + 4;
			}

			return n == num;
		}

		return false;
	}

	/**
	 * Writes section 129 as a count of 32 followed by one slot per protocol index 0 to 31: a size
	 * and the packed bytes from index 4 of pack's array, or a size of 0 for an absent protocol.
	 * The section is committed only when all 32 slots were written; any earlier stop logs and
	 * leaves it unfinished.
	 */
	public void writeTrendData(EcgReport ecg)
	{
		long[] len;
		long[] avail;
		int offset;
		int at;
		int[] dim;
		byte[] buf;

		len = new long[2];
		avail = new long[2];
		dim = new int[2];

		assert ecg != null;

		offset = reserveSection(len, avail);

		if ((offset > 0) && (offset + 4 < (int) avail[0]))
		{
			offset = writeInt32(buffer, offset, 32);
			for (at = 0; (at < 32) && (offset < (int) avail[0]); at++)
			{
				if (ecg.getProtocol(at) != null)
				{
					buf = ecg.getProtocol(at).pack(dim);
					if (buf == null)
					{
						logger.logMemoryError(toString(), 0);
						break;
					}

					if ((dim[0] <= 0) || ((dim[0] + 4) > (int) avail[0]))
					{
						logger.logOemError("ScpEcgRecord", 43, "SCP-ECG: size limit");
						break;
					}

					offset = writeInt32(buffer, offset, dim[0]);
					offset = copyBytes(buffer, offset, buf, 4, dim[0]);
				}
				else
				{
					offset = writeInt32(buffer, offset, 0);
				}
			}

			if (at == 32)
			{
				finishSection(offset, 129, len[0]);
				return;
			}

			logger.logOemError("ScpEcgRecord", 44, "SCP-ECG: size limit");
		}
	}

	/**
	 * Writes section 2 holding only the value 19999, which readHuffman turns into
	 * SignalDecoder(true); the section is 16 + 2 = 18 bytes, already even.
	 */
	public boolean writeHuffmanTables()
	{
		boolean ok;
		long[] len;
		int at;

		ok = false;
		len = new long[2];

		at = reserveSection(len, null);
		if (at > 0)
		{
			if (at + 2 <= bufferLimit)
			{
				ok = finishSection(writeShort(buffer, at, 19999), 2, len[0]);
			}
			else
			{
				logger.logMemoryError(toString(), 0);
			}
		}
		else
		{
			logger.logOemError("ScpEcgRecord", 23, "SCP-ECG: PutHuffmanTables");
		}

		return ok;
	}

	/**
	 * Builds a lead table from section 3: QualityFlags parses the start of the body, and only when
	 * it reports isMatched are lead entries read, 9 bytes each from offset 2, up to
	 * header.getCode() of them within the body. Shortfalls and overruns are logged but the table
	 * is still returned; an unmatched header, an exception or an absent section returns null.
	 */
	public LeadTable readLeadSet()
	{
		int at = 2;
		LeadTable def = null;
		int n = 0;
		long[] len = new long[2];
		byte[] data = readSection(3, len);

		if (data != null)
		{
			try
			{
				QualityFlags header = new QualityFlags(data, 0, (int) len[0]);
				LeadTable table;

				if (header.isMatched())
				{
					try
					{
						table = new LeadTable(header.isFlagged());

						// Each lead entry takes 9 bytes
						for (; (n < header.getCode()) && (at < (int) len[0]); at += 9, n++)
						{
							if (!table.addLead(data, at))
							{
								logger.logSystemError("SCP-ECG: File specifies more than 32 leads");
							}
						}

						if (n < header.getCode())
						{
							logger.logSystemError("SCP-ECG: File specifies more leads than defined");
						}

						if (at > (int) len[0])
						{
							logger.logSystemError("SCP-ECG: lim error");
						}
					}
					catch (Exception e)
					{
						logger.logMemoryError(toString(), 0);
						table = null;
					}
				}
				else
				{
					logger.logSystemError("SCP-ECG: File specifies all leads not recorded simultaneously");
					table = null;
				}

				def = table;
			}
			catch (Exception e)
			{
				// An unreadable lead section yields no lead table
			}
		}

		return def;
	}

	/**
	 * Reads section 130 into the report's first measurement object, only when that object exists.
	 * The body must hold a count of exactly 1 and a size, with its length equal to size + 8 once a
	 * pad byte is discounted; the object then reads from offset 4, the size field. Holter mode
	 * uses importHolter, other modes readFrom.
	 */
	public void readAnnotations(EcgReport ecg)
	{
		long[] len;
		byte[] data;
		int count;
		int size;

		len = new long[2];

		assert ecg != null;

		if (ecg.getEcgMeasure1() != null)
		{
			data = readSection(130, len);
			if (data != null)
			{
				count = (int) readInt32(data, 0);
				size = (int) readInt32(data, 4);
				// An odd payload carries one padding byte
				if ((size & 1) == 1)
				{
					len[0]--;
				}

				// Example: size 101 gives a 109 byte body and a 125 byte section padded to 126, so
				// readSection reports 110 and the decrement makes it 109 = 101 + 8.
				if ((count == 1) && ((int) len[0] == (size + 8)))
				{
					if (ecg.getReportMode() == ProcessType.QRSPROC_HOLTER)
					{
						ecg.getEcgMeasure1().importHolter(data, 4, logger);
					}
					else
					{
						ecg.getEcgMeasure1().readFrom(data, 4, logger);
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 45, "SCP-ECG: invalid ann section");
				}
			}
		}
	}

	/**
	 * Returns the entry count at the start of section 133, or 0 when the section is absent or
	 * unreadable.
	 */
	public int getComplexCount()
	{
		byte[] data = readSection(133, new long[2]);
		return data != null ? (int) readInt32(data, 0) : 0;
	}

	/**
	 * Writes section 130 as count 1, size, then dim[0] bytes copied from index 4 of the
	 * measurement array; the body needs dim[0] + 8 bytes of reported room. This is the layout
	 * readAnnotations checks.
	 */
	public void writeAnnotations(EcgReport ecg)
	{
		long[] len;
		long[] avail;
		int offset;
		byte[] buf;
		int[] dim;

		len = new long[2];
		avail = new long[2];
		dim = new int[2];

		assert ecg != null;

		if (ecg.getEcgMeasure1() != null)
		{
			buf = ecg.getEcgMeasure1().toBytes(dim);

			if (buf != null)
			{
				offset = reserveSection(len, avail);
				if (offset > 0)
				{
					if ((dim[0] > 0) && (((int) avail[0]) >= (dim[0] + 8)))
					{
						offset = writeInt32(buffer, offset, 1);
						offset = writeInt32(buffer, offset, dim[0]);
						offset = copyBytes(buffer, offset, buf, 4, dim[0]);

						finishSection(offset, 130, len[0]);
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 46, "SCP-ECG: size limit");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 47, "SCP-ECG: PutAnnotationData");
				}
			}
			else
			{
				logger.logOemError("ScpEcgRecord", 48, "SCP-ECG: no annotations");
			}
		}
	}

	/**
	 * Returns the entry count at the start of section 137, or 0 when the section is absent or
	 * unreadable.
	 */
	public int getRhythmSummaryCount()
	{
		byte[] data = readSection(137, new long[2]);
		return data != null ? (int) readInt32(data, 0) : 0;
	}

	/**
	 * Same single-entry check as readAnnotations, for section 131; the report's buffer object
	 * validates the payload from offset 4.
	 */
	public void readEpisodes(EcgReport ecg)
	{
		long[] len;
		byte[] data;
		int count;
		int size;

		len = new long[2];

		assert ecg != null;

		if (ecg.getBuffer() != null)
		{
			data = readSection(131, len);
			if (data != null)
			{
				count = (int) readInt32(data, 0);
				size = (int) readInt32(data, 4);
				if ((size & 1) == 1)
				{
					len[0]--;
				}

				if ((count == 1) && ((int) len[0] == (size + 8)))
				{
					ecg.getBuffer().validateHeader(data, 4);
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 49, "SCP-ECG: invalid episode section");
				}
			}
		}
	}

	// Scans section 1 for the report mode tag only
	public ProcessType readProcessType()
	{
		long[] len = new long[2];
		// Defaults to resting; a missing section is logged as a memory error and returns that
		// default. Tag 213 uses the same 0 to 6 mapping as readDemographics.
		ProcessType mode = ProcessType.QRSPROC_RESTING;
		byte[] data = readSection(1, len);

		if (data != null)
		{
			int at = 0;
			long tag = 0;

			while (at < (int) len[0])
			{
				tag = data[at] & 0x7F;
				if ((data[at] & 0x80) == 0x80)
				{
					tag += 128;
				}

				// Any tag 255 ends the scan, including a report text field, which
				// writeDemographics places after tag 213.
				if (tag == 255)
				{
					break;
				}

				at++;
				long n = readShort(data, at);
				at += 2;

				if (at + n <= len[0])
				{
					if (tag == 213)
					{
						long value = (int) readInt32(data, at);
						if (value == 0)
						{
							mode = ProcessType.QRSPROC_STRESS;
						}
						else if (value == 1)
						{
							mode = ProcessType.QRSPROC_PREADD;
						}
						else if (value == 2)
						{
							mode = ProcessType.QRSPROC_RESTING;
						}
						else if (value == 3)
						{
							mode = ProcessType.QRSPROC_HIRES;
						}
						else if (value == 4)
						{
							mode = ProcessType.QRSPROC_HOLTER;
						}
						else if (value == 5)
						{
							mode = ProcessType.QRSPROC_ABPM;
						}
						else if (value == 6)
						{
							mode = ProcessType.QRSPROC_SPIRO;
						}
						else
						{
							mode = ProcessType.QRSPROC_LAST;
						}
					}

					at = (int) (n + at);
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 88, "Incorrect SCP length");
				}
			}

			// Without a tag 255 the scan ran off the end, and the mode is forced to QRSPROC_LAST.
			if (tag != 255)
			{
				mode = ProcessType.QRSPROC_LAST;
				logger.logOemError("ScpEcgRecord", 89, "Incorrect termination");
			}

			return mode;
		}

		logger.logMemoryError(toString(), 0);
		return mode;
	}

	/**
	 * Writes section 131 in the count 1, size, payload layout of writeAnnotations, from the report
	 * buffer's bytes at index 4.
	 */
	public void writeEpisodes(EcgReport ecg)
	{
		long[] len;
		long[] avail;
		int offset;
		byte[] buf;
		int[] dim;

		len = new long[2];
		avail = new long[2];
		dim = new int[2];

		assert ecg != null;

		if (ecg.getBuffer() != null)
		{
			buf = ecg.getBuffer().toBytes(dim);

			if (buf != null)
			{
				offset = reserveSection(len, avail);
				if (offset > 0)
				{
					if ((dim[0] > 0) && (((int) avail[0]) >= (dim[0] + 8)))
					{
						offset = writeInt32(buffer, offset, 1);
						offset = writeInt32(buffer, offset, dim[0]);
						offset = copyBytes(buffer, offset, buf, 4, dim[0]);

						finishSection(offset, 131, len[0]);
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 50, "SCP-ECG: size limit");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 51, "SCP-ECG: PutEpisodeData");
				}
			}
			else
			{
				logger.logOemError("ScpEcgRecord", 52, "SCP-ECG: no episodes");
			}
		}
	}

	/**
	 * Returns the buffer to the platform and clears buffer and bufferLimit so allocateBuffer's
	 * preconditions hold again; bufferPos, sectionCount and the section table are kept.
	 */
	public void releaseBuffer()
	{
		if (buffer != null)
		{
			assert heapHandle != null;

			context.releaseBuffer(buffer);
			buffer = null;
			bufferLimit = 0;
		}
	}

	/**
	 * Reads section 133: a count, then entries each starting with a 32 bit size, passed to the
	 * report's measurement of the same index at the size field's position. The walk advances by
	 * size alone, so the stored size must cover the whole entry, size field included; null
	 * measurements are still stepped over. Returns true whenever the section exists.
	 */
	public boolean readComplexData(EcgReport ecg)
	{
		long[] len;
		byte[] data;
		int at;
		int count, size, n;
		boolean ok;

		len = new long[2];

		assert ecg != null;

		data = readSection(133, len);

		if (data != null)
		{
			at = 0;
			count = (int) readInt32(data, at);
			at += 4;
			len[0] -= 4;

			for (n = 0; n < count; n++)
			{
				if (len[0] >= 4)
				{
					size = (int) readInt32(data, at);
					if (size <= (int) len[0])
					{
						if ((size > 0) && (ecg.getMeasurement(n) != null))
						{
							ecg.getMeasurement(n).read(data, at);
						}

						at += size;
						len[0] -= size;
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 53, "invalid record - too short 2");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 54, "invalid record - too short");
				}
			}

			ok = true;
		}
		else
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * Writes section 133 as the measurement count followed by each measurement's bytes copied
	 * whole from index 0, with no size field added here. n works as a keep-going flag: a missing
	 * measurement, a null array or too little room stops the loop and leaves the section
	 * unfinished.
	 */
	public void writeComplexData(EcgReport ecg)
	{
		long[] len, avail;
		int count;
		int offset;
		int at;
		int n;
		byte[] buf;
		int bufSize;
		int[] dim;

		len = new long[2];
		avail = new long[2];
		dim = new int[2];

		assert ecg != null;

		count = (int) ecg.getMeasureCount();
		if (count > 0)
		{
			offset = reserveSection(len, avail);

			if ((offset > 0) && (avail[0] >= 4))
			{
				offset = writeInt32(buffer, offset, count);
				avail[0] -= 4;
				n = 1;
				for (at = 0; (at < count) && (n != 0); at++)
				{
					if (ecg.getMeasurement(at) != null)
					{
						buf = ecg.getMeasurement(at).toBytesWithStatus(dim);
						if (buf != null)
						{
							bufSize = dim[0];
							// Each measurement must fit in what is left of the reported room.
							if ((bufSize > 0) && ((int) avail[0] >= (bufSize + 4)))
							{
								offset = copyBytes(buffer, offset, buf, 0, bufSize);
								avail[0] -= bufSize;
								n = 1;
							}
							else
							{
								logger.logOemError("ScpEcgRecord", 55, "SCP-ECG: size limit");
								n = 0;
							}
						}
						else
						{
							logger.logMemoryError(toString(), 0);
							n = 0;
						}
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 56, "SCP-ECG: complex missing");
						n = 0;
					}
				}

				if (n != 0)
				{
					finishSection(offset, 133, len[0]);
				}
			}
			else
			{
				logger.logOemError("ScpEcgRecord", 57, "SCP-ECG: PutComplexData");
			}
		}
	}

	public boolean isCompressed()
	{
		return false;
	}

	/**
	 * Reads section 137: a count, then per entry a 32 bit size checked against the bytes left,
	 * routed to the report's channel packet of the same index. Sizes 644 and 652 step at by size +
	 * 4, size 672 by size; any other size, or a missing packet, leaves at unchanged. Returns true
	 * whenever the section exists.
	 */
	public boolean readRhythmSummaries(EcgReport ecg)
	{
		long[] len;
		byte[] data;
		int at;
		int count, size, n;
		boolean ok;
		PacketBuffer result;

		len = new long[2];

		assert ecg != null;

		data = readSection(137, len);
		if (data != null)
		{
			at = 0;
			count = (int) readInt32(data, at);
			at += 4;
			len[0] -= 4;

			for (n = 0; n < count; n++)
			{
				if (len[0] >= 4)
				{
					size = (int) readInt32(data, at);
					if (size <= (int) len[0])
					{
						result = ecg.getChannel(n);
						if (result != null)
						{
							// Sizes 644 and 652 are read with their length field, 672 without
							if ((size != 644) && (size != 652))
							{
								if ((size > 0) && (size == 672))
								{
									result.drain(data, at, size);

									at += size;
									len[0] -= size;
								}
							}
							else
							{
								result.fill(data, at, size);

								at += size + 4;
								len[0] -= (size + 4);
							}
						}
						else
						{
							logger.logOemError("ScpEcgRecord", 58, "rhythm summary missing");
						}
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 59, "invalid record - too short 2");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 60, "invalid record - too short");
				}
			}

			ok = true;
		}
		else
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * Writes section 137 as the channel total followed by each packet's first position bytes,
	 * copied from index 0 of toBytes; each packet is expected to hold 672 bytes, the size
	 * readRhythmSummaries passes to drain. A missing packet or too little room stops and leaves
	 * the section unfinished.
	 */
	public void writeRhythmSummaries(EcgReport ecg)
	{
		long[] len, avail;
		int count;
		int offset;
		int at;
		int n;
		byte[] buf;

		len = new long[2];
		avail = new long[2];

		assert ecg != null;

		count = (int) ecg.getChannelTotal();

		if (count > 0)
		{
			offset = reserveSection(len, avail);
			if ((offset > 0) && (avail[0] >= 4))
			{
				offset = writeInt32(buffer, offset, count);
				avail[0] -= 4;

				n = 1;
				for (at = 0; (at < count) && (n != 0); at++)
				{
					PacketBuffer packet = ecg.getChannel(at);

					if (packet != null)
					{
						assert packet.position == 672;

						buf = packet.toBytes();

						if (packet.position <= avail[0] && buf != null)
						{
							offset = copyBytes(buffer, offset, buf, 0, (int) packet.position);
							avail[0] -= packet.position;
							n = 1;
						}
						else
						{
							logger.logOemError("ScpEcgRecord", 61, "SCP-ECG: size limit");
							n = 0;
						}
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 62, "SCP-ECG: rhythm summary missing");
						n = 0;
					}
				}

				if (n != 0)
				{
					finishSection(offset, 137, len[0]);
				}
			}
			else
			{
				logger.logOemError("ScpEcgRecord", 63, "SCP-ECG: PutRhythmMeasData");
			}
		}
	}

	/**
	 * Section 138 with the same single-entry check as readAnnotations; the report's filter state
	 * fills itself from offset 4.
	 */
	public void readPacemakerSection(EcgReport ecg)
	{
		long[] len;
		byte[] data;
		int count;
		int size;

		len = new long[2];

		assert ecg != null;

		if (ecg.getFilterState() != null)
		{
			data = readSection(138, len);
			if (data != null)
			{
				count = (int) readInt32(data, 0);
				size = (int) readInt32(data, 4);
				if ((size & 1) == 1)
				{
					len[0]--;
				}

				if ((count == 1) && ((int) len[0] == (size + 8)))
				{
					ecg.getFilterState().fill(data, 4);
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 64, "SCP-ECG: invalid pmk section");
				}
			}
		}
	}

	/**
	 * Writes section 138 only when the filter state exists and is non-empty, in the count 1, size,
	 * payload layout, with the payload taken from index 4 of encode's array.
	 */
	public void writePacemakerData(EcgReport ecg)
	{
		long[] len;
		long[] avail;
		int offset;
		byte[] buf;
		int bufSize;
		int[] dim;

		len = new long[2];
		avail = new long[2];
		dim = new int[2];

		assert ecg != null;

		if ((ecg.getFilterState() != null) && (ecg.getFilterState().size() > 0))
		{
			buf = ecg.getFilterState().encode(dim);
			bufSize = dim[0];

			if (buf != null)
			{
				offset = reserveSection(len, avail);
				if (offset > 0)
				{
					if ((bufSize > 0) && (((int) avail[0]) >= (bufSize + 8)))
					{
						offset = writeInt32(buffer, offset, 1);
						offset = writeInt32(buffer, offset, bufSize);
						offset = copyBytes(buffer, offset, buf, 4, bufSize);
						finishSection(offset, 138, len[0]);
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 65, "SCP-ECG: size limit");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 66, "SCP-ECG: PutPacemakerData");
				}
			}
			else
			{
				logger.logMemoryError(toString(), 0);
			}
		}
	}

	/**
	 * Reads section 139: a count, then entries of a 32 bit size plus payload, stepped as size + 4;
	 * each nonempty entry goes to the report record at its size field. Size checks use the bytes
	 * left after the count. Returns true whenever the section exists.
	 */
	public boolean readBloodPressureData(EcgReport ecg)
	{
		long[] len;
		byte[] data;
		int at;
		int count;
		int size;
		int n;
		boolean ok;

		len = new long[2];

		assert ecg != null;

		data = readSection(139, len);
		if (data != null)
		{
			at = 0;
			count = (int) readInt32(data, at);
			at += 4;
			len[0] -= 4;

			for (n = 0; n < count; n++)
			{
				if (len[0] >= 4)
				{
					size = (int) readInt32(data, at);
					if (size <= len[0])
					{
						if ((size > 0) && (ecg.getReportRecord() != null))
						{
							ecg.getReportRecord().write(data, at);
						}

						at += (size + 4);
						len[0] -= (size + 4);
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 67, "invalid record - too short 2");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 68, "invalid record - too short");
				}
			}

			ok = true;
		}
		else
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * Writes section 139 in the count 1, size, payload layout from serialize's array at index 4; a
	 * payload of 0 bytes or too little room is logged and nothing is committed.
	 */
	public void writeBloodPressureData(EcgReport ecg)
	{
		long[] len;
		long[] avail;
		int offset;
		byte[] buf;
		int bufSize;
		int[] dim;

		len = new long[2];
		avail = new long[2];
		dim = new int[2];

		assert ecg != null;

		if (ecg.getReportRecord() != null)
		{
			buf = ecg.getReportRecord().serialize(dim);
			bufSize = dim[0];
			if (buf != null)
			{
				offset = reserveSection(len, avail);
				if (offset > 0)
				{
					if ((bufSize > 0) && (((int) avail[0]) >= (bufSize + 8)))
					{
						offset = writeInt32(buffer, offset, 1);
						offset = writeInt32(buffer, offset, bufSize);
						offset = copyBytes(buffer, offset, buf, 4, bufSize);
						finishSection(offset, 139, len[0]);
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 69, "SCP-ECG: size limit");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 70, "SCP-ECG: PutBloodPressureData");
				}
			}
			else
			{
				logger.logMemoryError(toString(), 0);
			}
		}
	}

	/**
	 * Same walk as readBloodPressureData for section 140, into the report group; the writer emits
	 * a single entry, as the assert expects.
	 */
	public boolean readBloodPressureResults(EcgReport ecg)
	{
		long[] len;
		byte[] data;
		int at;
		int count, size, n;
		boolean ok;

		len = new long[2];

		assert ecg != null;

		data = readSection(140, len);
		if (data != null)
		{
			at = 0;
			count = (int) readInt32(data, at);
			at += 4;
			len[0] -= 4;

			for (n = 0; n < count; n++)
			{
				assert n == 0;

				if (len[0] >= 4)
				{
					size = (int) readInt32(data, at);
					if (size <= len[0])
					{
						if ((size > 0) && (ecg.getReportGroup() != null))
						{
							ecg.getReportGroup().write(data, at);
						}

						at += (size + 4);
						len[0] -= (size + 4);
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 71, "invalid record - too short 2");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 72, "invalid record - too short");
				}
			}

			ok = true;
		}
		else
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * Writes section 140 in the count 1, size, payload layout from the report group's serialized
	 * bytes at index 4.
	 */
	public void writeBloodPressureResults(EcgReport ecg)
	{
		long[] len;
		long[] avail;
		int offset;
		byte[] buf;
		int bufSize;
		int[] dim;

		len = new long[2];
		avail = new long[2];
		dim = new int[2];

		assert ecg != null;

		if (ecg.getReportGroup() != null)
		{
			buf = ecg.getReportGroup().serialize(dim);
			bufSize = dim[0];

			if (buf != null)
			{
				offset = reserveSection(len, avail);
				if (offset > 0)
				{
					if ((bufSize > 0) && (((int) avail[0]) >= (bufSize + 8)))
					{
						offset = writeInt32(buffer, offset, 1);
						offset = writeInt32(buffer, offset, bufSize);
						offset = copyBytes(buffer, offset, buf, 4, bufSize);

						finishSection(offset, 140, len[0]);
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 73, "SCP-ECG: size limit");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 74, "SCP-ECG: PutBloodPressureResults");
				}
			}
			else
			{
				logger.logMemoryError(toString(), 0);
			}
		}
	}

	/**
	 * Same walk as readBloodPressureData for section 144, parsed by the report summary; a single
	 * entry is expected.
	 */
	public boolean readSpirometry(EcgReport ecg)
	{
		long[] len;
		byte[] data;
		int at;
		int count;
		int size;
		int n;
		boolean ok;

		len = new long[2];

		assert ecg != null;

		data = readSection(144, len);
		if (data != null)
		{
			at = 0;
			count = (int) readInt32(data, at);
			at += 4;
			len[0] -= 4;

			for (n = 0; n < count; n++)
			{
				assert n == 0;

				if (len[0] >= 4)
				{
					size = (int) readInt32(data, at);
					if (size <= len[0])
					{
						if ((size > 0) && (ecg.getReportSummary() != null))
						{
							ecg.getReportSummary().parse(data, at);
						}

						at += (size + 4);
						len[0] -= (size + 4);
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 75, "invalid record - too short 2");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 76, "invalid record - too short");
				}
			}

			ok = true;
		}
		else
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * Writes section 144 in the count 1, size, payload layout; a null or empty payload writes
	 * nothing and logs nothing.
	 */
	public void writeSpirometryData(EcgReport ecg)
	{
		long[] len;
		long[] avail;
		int offset;
		byte[] buf;
		int bufSize;
		int[] dim;

		len = new long[2];
		avail = new long[2];
		dim = new int[2];

		assert ecg != null;

		if (ecg.getReportSummary() != null)
		{
			buf = ecg.getReportSummary().getBytes(dim);
			bufSize = dim[0];

			if (buf != null && bufSize > 0)
			{
				offset = reserveSection(len, avail);
				if (offset > 0)
				{
					if (((int) avail[0]) >= (bufSize + 8))
					{
						offset = writeInt32(buffer, offset, 1);
						offset = writeInt32(buffer, offset, bufSize);
						offset = copyBytes(buffer, offset, buf, 4, bufSize);
						finishSection(offset, 144, len[0]);
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 77, "SCP-ECG: size limit");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 78, "SCP-ECG: PutSpirometryData");
				}
			}
		}
	}

	/**
	 * Same walk as readBloodPressureData for section 145; entry n goes to the report's annotation
	 * n when it exists.
	 */
	public boolean readOtherRecords(EcgReport ecg)
	{
		long[] len;
		byte[] data;
		int at;
		int count;
		int size;
		int n;
		boolean ok;

		len = new long[2];

		assert ecg != null;

		data = readSection(145, len);
		if (data != null)
		{
			at = 0;
			count = (int) readInt32(data, at);
			at += 4;
			len[0] -= 4;

			for (n = 0; n < count; n++)
			{
				assert n == 0;

				if (len[0] >= 4)
				{
					size = (int) readInt32(data, at);
					if (size <= len[0])
					{
						if ((size > 0) && (ecg.getAnnotation(n) != null))
						{
							ecg.getAnnotation(n).parse(data, at);
						}

						at += (size + 4);
						len[0] -= (size + 4);
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 79, "invalid record - too short 2");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 80, "invalid record - too short");
				}
			}

			ok = true;
		}
		else
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * Same single-entry check as readAnnotations for section 146, read into the report's second
	 * measurement object; Holter mode uses importHolter.
	 */
	public void readQrsAnnotations(EcgReport ecg)
	{
		long[] len;
		byte[] data;
		int count;
		int size;

		len = new long[2];

		assert ecg != null;

		if (ecg.getEcgMeasure2() != null)
		{
			data = readSection(146, len);
			if (data != null)
			{
				count = (int) readInt32(data, 0);
				size = (int) readInt32(data, 4);
				if ((size & 1) == 1)
				{
					len[0]--;
				}

				if ((count == 1) && ((int) len[0] == (size + 8)))
				{
					if (ecg.getReportMode() == ProcessType.QRSPROC_HOLTER)
					{
						ecg.getEcgMeasure2().importHolter(data, 4, logger);
					}
					else
					{
						ecg.getEcgMeasure2().readFrom(data, 4, logger);
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 81, "SCP-ECG: invalid p ann section");
				}
			}
		}
	}

	/**
	 * Writes section 146 in the count 1, size, payload layout from the second measurement object's
	 * bytes at index 4; the section is committed only when the payload is nonempty and fits.
	 */
	public void writeQrsAnnotationData(EcgReport ecg)
	{
		long[] len;
		long[] avail;
		int offset;
		byte[] buf;
		int bufSize;
		int[] dim;

		len = new long[2];
		avail = new long[2];
		dim = new int[2];

		assert ecg != null;

		if (ecg.getEcgMeasure2() != null)
		{
			buf = ecg.getEcgMeasure2().toBytes(dim);
			bufSize = dim[0];

			if (buf != null)
			{
				offset = reserveSection(len, avail);
				if (offset > 0)
				{
					if ((bufSize > 0) && (((int) avail[0]) >= (bufSize + 8)))
					{
						offset = writeInt32(buffer, offset, 1);
						offset = writeInt32(buffer, offset, bufSize);
						offset = copyBytes(buffer, offset, buf, 4, bufSize);

						finishSection(offset, 146, len[0]);
					}
					else
					{
						logger.logOemError("ScpEcgRecord", 82, "SCP-ECG: size limit");
					}
				}
				else
				{
					logger.logOemError("ScpEcgRecord", 83, "SCP-ECG: PutAnnotationData");
				}
			}
		}
	}
}
