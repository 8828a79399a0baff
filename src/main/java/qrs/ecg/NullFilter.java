/*
 * Filter that does nothing: filter returns false without touching its arguments, and emptyText
 * returns a new empty array.
 */
package qrs.ecg;

import app.core.PlatformAdapter;

public class NullFilter
{
	public NullFilter(PlatformAdapter platform)
	{
	}

	public boolean filter(Waveform record, int secNum, LeadSet leadSet, LeadBuffer lBuffer)
    {
        return false;
    }
	
	public char[] emptyText()
    {
        return new char[0];
    }
}
