package app.core;

import utility.Logger.CardiologyLogger;

// =======================================================
//	Make the http connections
// =======================================================
public class HttpConnector 
{
    private CardiologyLogger logger;

    public HttpConnector( CardiologyLogger logger )
    {
        this.logger = logger;
    }

	// =======================================================
	// Create a new socket
	// =======================================================
    public SmtpClient createSocket()
    {
        SmtpClient email;

        try
        {
            email = new SmtpClient(logger);
        }
        catch (Exception e)
        {
            email = null;
        }

        return email;
    }

    HttpPostClient openConnection( CharString url )
    {
        HttpPostClient http;

        if ( url != null )
        {
            http = connectHost( url.toCharArray2() );
        }
        else
        {
            http = null;
        }
        
        return http; 
    }

	// =======================================================
	// Create a new http socket
	// =======================================================
    HttpPostClient connectHost(char [] url)
    {
        HttpPostClient http;
         
        try {
            http = new HttpPostClient(logger);
            if ( !http.connect(url,80) )
            {
                logger.logSystemError("HTTP Connection failed");

                http = null;
            }
        } catch (Exception e) {
            logger.logExceptionMessage("CreateNewHttpSocket");

            http = null;
        }
        return http;
    }

    void closeConnection(HttpPostClient http)
    {
        if ( http != null ) http.disconnect();
    }

    
	// =======================================================
	// Send the quit command
	// =======================================================
    public boolean sendQuit(SmtpClient email)
    {
        assert( email != null );
        return( email.sendQuit() );
    }

    // =======================================================
    // Get to the host
    // =======================================================
    public boolean handshake(SmtpClient email, int port, char [] serverName, char [] ehlo, char [] auth, char [] pass, boolean authentication)
    {
        boolean connected = true;

        assert( email != null );

        if (authentication )
        {
            // email with authentication
            if ( !email.connect( serverName, port )
                    || email.readReply() != 220
                    || email.sendEhlo( ehlo ) == false
                    || email.authenticate(auth,pass) == false
                    ) connected = false;
        }
        else
        {
            // email without authentication

            if (
                    email.connect( serverName, port) == false
                    || email.readReply() != 220
                    ||
                    email.sendEhlo(ehlo) == false
                ) connected = false;
        }

        return connected;
    }


	// =======================================================
	// From address
	// =======================================================
    public boolean sendMailFrom( SmtpClient email, char [] from )
    {
        assert( email != null );
        return ( email.sendMailFrom(from) );
    }


	// =======================================================
	// Send a request
	// =======================================================
    public boolean postRequest( HttpPostClient http, HttpResponse response, CharString content )
    {
        boolean send;

        if ( http != null && content != null )
        {
            // Send the output directly to webservice.

            send = http.post(response,content.toCharArray2());
        }
        else
        {
            send = false;
        }

        return send;
    }


	// =======================================================
	// Flush pending input
	// =======================================================
    public void flushInput( SmtpClient email )
    {
        // Does nothing.
    }


	// =======================================================
	// Change the message to email address
	// =======================================================
    public boolean sendRcptTo( SmtpClient email, char [] to )
    {
        assert( email != null );
        return ( email.sendRcptTo(to) );
    }

    String decodeString( CharString input )
    {
        return toJavaString( input.toCharArray2());
    }

    String toJavaString( char [] data )
    {
        String s = new String(data);
        int index = s.indexOf('\u0000');
        return s.substring(0,index);
    }

    public boolean postStream( HttpPostClient http, HttpResponse response, CharString entity )
    {
        return http.postWithExpect(response, decodeString(entity));
    }

    public boolean sendData( SmtpClient email, char [] message )
    {
        assert( email != null );
        return ( email.sendData(message) );
    }
}
