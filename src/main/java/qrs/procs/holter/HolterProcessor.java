package qrs.procs.holter;

import app.core.PlatformAdapter;

/**
 * Holds no state; neither the constructor nor process uses its arguments.
 */
public class HolterProcessor {
	//
	/*
		Construct Holter processor.
		
		Parameters
			context		Context services
	 */
	public HolterProcessor(
		PlatformAdapter context) {
		}
	//
	/*
		Processing stub; does nothing.
	*/
	public void	process(	Object results,
						char[] sampleData,
						char[] rawData,
						int dbCount,
						int ecgCount) {
		}
	}
