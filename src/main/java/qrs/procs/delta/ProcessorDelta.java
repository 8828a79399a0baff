package qrs.procs.delta;

import app.core.PlatformAdapter;

/**
 * Holds no state; neither the constructor nor process uses its arguments.
 */
public class ProcessorDelta {
	//
	/*
		Construct Delta processor.
		
		Parameters
			context		Context services
	 */
	public ProcessorDelta(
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
