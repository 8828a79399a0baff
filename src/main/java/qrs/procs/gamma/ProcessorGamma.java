package qrs.procs.gamma;

import app.core.PlatformAdapter;

/**
 * Holds no state; neither the constructor nor process uses its arguments.
 */
public class ProcessorGamma {
	//
	/*
		Construct Gamma processor.
		
		Parameters
			context		Context services
	 */
	public ProcessorGamma(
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
