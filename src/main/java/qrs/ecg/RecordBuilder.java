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
	 * Adds an episode of the given type from start to end (ms). False when the builder is full.
	 */
	public boolean add(EventType type, long start, long end)
	{
		if (entries == null || count >= capacity)
			return false;
		entries[count] = new TagEntry();
		entries[count].type = type;
		entries[count].start = start;
		entries[count].end = end;
		count++;
		return true;
	}

	/**
	 * Resets count and closed, then reads the episodes that toBytes wrote from pBlock at offset
	 * len: its first word is skipped and the second holds the entry count. False when that count
	 * is zero or above capacity.
	 */
	public boolean validateHeader(byte[] pBlock, int len)
	{
		UInt32Codec codec = new UInt32Codec();

		count = 0;
		closed = false;

		int index = len;
		codec.readUInt32(pBlock, index);
		index += 4;
		codec.readUInt32(pBlock, index);
		index += 4;

		// codec.value holds the last word read, so the entry count comes from the second word.
		long numOfEntries = codec.value;

		if (numOfEntries <= 0 || numOfEntries > capacity || entries == null)
			return false;
		for (; count < numOfEntries; count++)
		{
			entries[count] = new TagEntry();
			codec.readUInt32(pBlock, index);
			entries[count].start = codec.value;
			codec.readUInt32(pBlock, index + 4);
			entries[count].end = codec.value;
			codec.readUInt32(pBlock, index + 8);
			entries[count].type = EventType.values()[(int) codec.value];
			index += 12;
		}
		return true;
	}

	/**
	 * Null when there are no episodes. The first word holds the byte count after it, which also
	 * goes to plength[0]; then come the entry count and start, end and type of each episode.
	 */
	public byte[] toBytes(int[] plength)
	{
		UInt32Codec codec = new UInt32Codec();

		if (count <= 0)
			return null;
		byte[] block = new byte[8 + count * 12];
		int index = 0;
		codec.value = 4 + count * 12;
		index = codec.writeUInt32(block, index);
		codec.value = count;
		index = codec.writeUInt32(block, index);
		for (int i = 0; i < count; i++)
		{
			codec.value = entries[i].start;
			index = codec.writeUInt32(block, index);
			codec.value = entries[i].end;
			index = codec.writeUInt32(block, index);
			codec.value = entries[i].type.ordinal();
			index = codec.writeUInt32(block, index);
		}
		plength[0] = 4 + count * 12;
		return block;
	}
}
