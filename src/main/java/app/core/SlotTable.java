/*
 * Allocates a 32 by 4 grid of CharHolder slots, all starting null with their flagged entries
 * false, and sets the column, row and size counts to zero; setSize stores any value unchecked.
 */
package app.core;

import java.lang.reflect.Array;

/**
	Holds a grid of 32 x 4 slots.
*/

public class SlotTable extends GridState
{
protected CharHolder[][] slots;

protected int size;

//-------------------------------------------------------------------
public SlotTable()
{
	int[] dims = new int[] { 32, 4 };
	// Passing both dimensions to Array.newInstance creates all 32 rows of 4 at once.
	slots	= (CharHolder[][]) Array.newInstance(CharHolder.class, dims);
	columns		= 0;
	rows		= 0;
	size		= 0;
	
	// Initialize buffers.
	for (	int i = 0;	i < 32;	++i)		{
		for (	int j = 0;	j < 4;	++j)	{
			slots[i][j] = null;
			flagged[i][j] = false;
		}
	}
}	// SlotTable::SlotTable()

//-------------------------------------------------------------------
public void setSize(int aNumber)
{
	size = aNumber;
}
};	/* End of CLASS */
