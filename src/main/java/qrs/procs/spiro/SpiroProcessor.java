package qrs.procs.spiro;

import app.core.PlatformAdapter;

/**
 * Holds no state; neither the constructor nor process uses its arguments.
 */
public class SpiroProcessor {
	//
	/*
		Construct Spiro processor.
		
		Parameters
			context		Context services
	 */
	public SpiroProcessor(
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
