package app.valnonex;

import app.core.CharString;
import app.core.PlatformAdapter;
import qrs.ecg.RegistryConfig;

public class SetupHelper
{
    private static final char[] DEMO_PASSWORD = "DEMO_PASSWORD_PLACEHOLDER\u0000".toCharArray ();
    private static final char[] TEST_PASSWORD = "TEST_PASSWORD_PLACEHOLDER\u0000".toCharArray ();
    public static final char[] DEFAULT_PIN = "PIN_PLACEHOLDER\u0000".toCharArray ();

	private boolean                       trial;
	private boolean                       licensed;
	private boolean                       unregistered;
	private long                          counter;
	private long                          storedCode;
	private PlatformAdapter               environment;
	
	private int attemptCount = -1;
    private int maxAttempts  = -1;
    
    private int remainingDays = -1;
    private int expiryYear    = -1;
    private int expiryMonth   = -1;
    private int expiryDay     = -1;
    
    private int versionCode = -1;
    
    public SetupHelper (PlatformAdapter environment, RegistryConfig config)
    {
        this.environment  = environment;
        attemptCount      = -1;
        maxAttempts       = -1;
        remainingDays     = -1;
        expiryYear        = -1;
        expiryMonth       = -1;
        expiryDay         = -1;
        versionCode       = -1;
        
        reload (config);
    }
    
    private long computeChecksum (CharString cs1, CharString cs2)
    {
    	long l = 0L;
    	
    	assert cs1 != null;
    	assert cs2 != null;

    	l += 2;

        for (int x = 0; x < cs1.length (); x++)
        {
            l += cs1.charAt (x) * 53;
        }

        l += 3;

        for (int x = 0; x < cs2.length (); x++)
        {
            l += cs2.charAt (x) * 11;
        }

        l /= 13;
        
        l %= 10000;
        
        if (l < 1000)
        {
            l += 1000;
        }

        return (l);
    }

    public void reload (RegistryConfig p)
    {
    	CharString cs;
    	CharString cs2;
    	
    	cs = p.getCc ();
        
        if (cs != null)
        {
        	storedCode = cs.parseLong ();
        }
        else
        {
        	storedCode = 0L;
        }

        trial = p.isLoginEnable ();
        licensed = p.isServerEnable ();
        
        cs = p.getRegisteredUser ();
        
        unregistered = (cs == null);

        if (licensed && !unregistered)
        {
        	cs2 = p.getRegisteredPassword ();
        	
            if (cs2 != null)
            {
                if (storedCode != computeChecksum (cs, cs2))
                {
                    licensed = false;
                }
            }
            else
            {
            	assert false;
            }
        }
       
        counter = 0L;
    }
    
    public boolean isSetupRequired ()
    {
    	return (unregistered);
    }
    
    public boolean checkLogin (RegistryConfig config, char [] user, char [] password)
    {
        if (user == null || password == null)
        {
            return false;
        }
        
        CharString cs = config.getRegisteredUser ();
        
        if (cs == null || !cs.equalsChars (user))
        {
            return false;
        }

        cs = config.getRegisteredPassword ();
        
        if (cs == null || !cs.equalsChars (password))
        {
            return false;
        }

        return true;
    }
    
    public boolean isCloudEnabled ()
    {
    	return (licensed);
    }
  
    public long getTechnicianId ()
    {
    	return counter;
    }
    
  	public char [] getDemoPassword ()
  	{
  		return DEMO_PASSWORD;
  	}
  	
  	public char [] getTestPassword ()
  	{
  		return TEST_PASSWORD;
  	}

	public char [] getPin ()
	{
		return DEFAULT_PIN;
	}
}
