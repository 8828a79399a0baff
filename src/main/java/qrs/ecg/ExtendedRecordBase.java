package qrs.ecg;

import app.core.ExtendedGridState;

//	****************  Declare  ************************************

/**
 *  This class implements the extended session state for QRS.
 */
public class ExtendedRecordBase extends ExtendedGridState {
	//	 ----------------------  Variables  ---------------------------------

	protected RecordOwner owner      = null;   // owning object
	/**
	 * These fields start as null and 0, and this class never sets them.
	 */
	protected DateTime point = null;    // time stamp
	protected long      position = 0L;


@Override
public long getProtocolId() {
	// A fixed protocol identifier. It does not depend on any instance state.
	return (7708L);
}


}	// *********  end of class ExtendedRecordBase  *************
