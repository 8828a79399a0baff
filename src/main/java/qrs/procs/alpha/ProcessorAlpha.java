package qrs.procs.alpha;

import app.core.PlatformAdapter;

/**
 * Holds no state; neither the constructor nor process uses its arguments.
 */
public class ProcessorAlpha {
	//
	/*
		Construct Alpha processor.
		
		Parameters
			context		Context services
	 */
	public ProcessorAlpha(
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
