package qrs.ecg;

import app.core.LoggedComponent;
import app.core.PlatformAdapter;

/**
 * Contract for readers. The constructor only hands the platform adapter to LoggedComponent.
 */
public abstract class AbstractReader extends LoggedComponent
{
	public AbstractReader(PlatformAdapter driver)
	{
		super(driver);
	}

	abstract public boolean readFlags(int[] pQrsType, boolean[] pPaced, boolean[] pLeadSet);	
	abstract public boolean applyOption(String viewLabel);
	abstract public void close2();

	abstract public boolean isOpen();
	abstract public boolean hasData();
	abstract public String getTitle();
	abstract public String getDescription();
	abstract public int getCount();
	abstract public boolean isComplete();
}
