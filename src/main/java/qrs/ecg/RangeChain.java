/*
 * Keeps a singly linked chain of start/end pairs. add fills this node while it is empty (end is
 * -1) and otherwise passes the pair down the chain, creating the next node when needed. write
 * emits 12 bytes per node, as three little-endian words: a has-next flag, start and end.
 */
package qrs.ecg;

public class RangeChain
{
	// writes the value as four little-endian bytes
	private int writeInts(byte[] data, int index, long value)
    {
        assert (data != null);

        // 300 gives bytes 44, 1, 0, 0.
        data[index++] = (byte)(value % 256);
        data[index++] = (byte)((value / 256) % 256);
        data[index++] = (byte)((value / 65536) % 256);
        data[index++] = (byte)((value / (65536 * 256)) % 256);

        return index;
    }

	public int write(byte[] data, int index)
	{
		int	result = index;
		assert (data != null);

		index = writeInts(data, index, (next != null) ? 1 : 0);
		index = writeInts(data, index, start);
		index = writeInts(data, index, end);

		result = (next != null) ? next.write(data, index) : index;

		return result;
	}

	public long size()
	{
		// Three nodes give 36.
		return (next != null) ? 12 + next.size() : 12;
	}

	public boolean add(long begin, long stop)
	{
		boolean result = true;

		// A range added with stop -1 leaves the node reading as empty, so the next add overwrites
		// it.
		if (end == -1)
		{
			start = begin;
			end = stop;
		}
		else
		{
			if (next == null)
			{
				next = new RangeChain();
			}

			result = (next != null) ? next.add(begin, stop) : false;
		}

		return result;
	}

	private RangeChain next = null;
	private long start = 0;
	private long end = -1;
}
