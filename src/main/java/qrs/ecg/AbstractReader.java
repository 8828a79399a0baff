/*
 * Declares the operations a concrete reader must supply on top of LoggedComponent: connecting by
 * view label, starting and stopping a stream, reading frames into caller-supplied arrays, and
 * reporting serial, model, sample rate and completeness.
 */
package qrs.ecg;

import app.core.LoggedComponent;
import app.core.PlatformAdapter;

public abstract class AbstractReader extends LoggedComponent
{
	public AbstractReader(PlatformAdapter driver)
	{
		super(driver);
	}

	abstract public boolean readFrame(int[] pQrsType, boolean[] pPaced, boolean[] pLeadSet);	
	abstract public boolean connect(String viewLabel);
	abstract public void disconnect();

	abstract public boolean startStream();
	abstract public boolean stopStream();
	abstract public String getSerial();
	abstract public String getModel();
	abstract public int getSampleRate();
	abstract public boolean isComplete();
}
