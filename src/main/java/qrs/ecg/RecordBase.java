package qrs.ecg;

import app.core.SessionState;

/* **************************************************************************
   *******                        record base                         *******
   ************************************************************************** */

/**
 *  This class implements the session state for QRS.
 */
public class RecordBase extends SessionState {

	/**
	 * Starts null, and nothing in this class sets it.
	 */
	protected RecordOwner owner         = null;  // owning object


/**
 * Writes the state of this object; nothing is written here and the index
 * is returned unchanged.
 *
 * @param	dataArray	array to store the state in
 * @param	index		position to write at
 */
public int encode(byte dataArray[], int index) {
	// Nothing is encoded, so any subclass state must be written by an override.
	return (index);
}

/**
 * Returns the class identifier.
 */
public long getClassId() {
	// A fixed identifier. It does not depend on any instance state.
	return (6604L);
}


}	// *********  end of class RecordBase  *************
