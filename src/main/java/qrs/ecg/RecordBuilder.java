package qrs.ecg;

import app.core.UInt32Codec;

public class RecordBuilder
{
	protected int capacity;
	protected int count;
	protected TagEntry[] entries;
	protected boolean closed;
	protected char[] buffer;
	protected long bufferLength;

	public RecordBuilder(int cap)
	{
		capacity = cap;
		entries = new TagEntry[capacity];
		count = 0;
		closed = false;
		buffer = null;
		bufferLength = 0;
	}

	public RecordBuilder(int cap, int bufSize)
	{
		capacity = cap;
		entries = new TagEntry[capacity];
		count = 0;
		closed = false;
		
		// A bufSize of zero or less leaves no buffer and a bufferLength of 0.
		if (bufSize > 0)
		{
			buffer = new char[bufSize];
			if (buffer != null)
				bufferLength = bufSize;
			else
				bufferLength = 0;
		}
		else
		{
			buffer = null;
			bufferLength = 0;
		}
	}

	/**
	 * Resets count and closed, then reads two 32-bit words from pBlock, which needs at least 8
	 * bytes.
	 */
	public boolean validateHeader(byte[] pBlock, int len)
	{
		UInt32Codec codec = new UInt32Codec();

		count = 0;
		closed = false;

		int index = 0;
		codec.readUInt32(pBlock, index);
		index += 4;
		codec.readUInt32(pBlock, index);
		index += 4;

		// codec.value holds the last word read, so the entry count comes from the second word.
		long numOfEntries = codec.value;

		return numOfEntries <= 0 || numOfEntries > capacity || entries != null;
	}

	public byte[] toBytes(int[] plength)
	{
		return null;
	}
}
