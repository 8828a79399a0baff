package qrs.procs.abpm;

import app.core.PlatformAdapter;

/**
 * Holds no state; neither the constructor nor process uses its arguments.
 */
public class AbpmProcessor {
	//
	/*
		Construct Abpm processor.
		
		Parameters
			context		Context services
	 */
	public AbpmProcessor(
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
