package qrs.procs.beta;

import app.core.PlatformAdapter;

/**
 * Holds no state; neither the constructor nor process uses its arguments.
 */
public class ProcessorBeta {
	//
	/*
		Construct Beta processor.
		
		Parameters
			context		Context services
	 */
	public ProcessorBeta(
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
