/*
 * Gives subclasses a platform context and a logger. The two-argument constructor leaves logger
 * null whatever the flag, so code that uses logger must allow for null.
 */
package app.core;

public abstract class LoggedComponent extends PlatformAdapter
{

	protected utility.Logger.CardiologyLogger logger;

//-------------------------------------------------------------------
	public LoggedComponent(PlatformAdapter pad)
	{
		super(pad.context);
		logger = new utility.Logger.CardiologyLogger(pad);
	}

//-------------------------------------------------------------------
	public LoggedComponent(PlatformAdapter pad, boolean logging)
	{
		super(pad.context);
		logger = null;
	}
};
