package qrs.procs.stress;

import app.core.PlatformAdapter;

/**
 * Holds no state; neither the constructor nor process uses its arguments.
 */
public class StressProcessor {
	//
	/*
		Construct Stress processor.
		
		Parameters
			context		Context services
	 */
	public StressProcessor(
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
