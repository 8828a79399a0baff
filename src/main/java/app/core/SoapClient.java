/*
 * Sends an XML request to a web service as an HTTP POST and parses the reply back into an
 * XmlSection. Subclasses supply the host and the request URI. The request is serialised by
 * createDeclaration and posted through HttpConnector with host, user-agent and content-type
 * headers; the reply's Data element then has its XML declaration stripped and is parsed.
 * sendRequest and sendRequestStream follow the same path but differ in content type and in the
 * connector call they use. writeEnvelope turns a section into the soap12 envelope root and adds
 * the body child that holds the payload. Each failure returns null and is logged, most with a
 * distinct number.
 */
package app.core;

import utility.Logger.CardiologyLogger;

public abstract class SoapClient 
{
    /**
     * Each constant ends with a NUL terminator, the form that the char-array header and buffer
     * code scans for.
     */
    private static final char [] dataElementName = "Data\0".toCharArray();
    private static final char [] xmlDeclarationEnd = "?>\0".toCharArray();
    private static final char [] hostHeader = "Host\0".toCharArray();
    private static final char [] userAgentHeader = "User-Agent\0".toCharArray();
    private static final char [] contentTypeHeader = "Content-Type\0".toCharArray();
    private static final char [] soapContentType = "application/soap+xml; charset=utf-8\0".toCharArray();
    private static final char [] xmlContentType = "text/xml; charset=utf-8\0".toCharArray();
    private static final char [] userAgentValue = "Mozilla/4.0 (compatible; MSIE 6.0; MS Web Services Client Protocol 2.0.50727.1433)\0".toCharArray();
    private static final char [] soapEnvelopeTag  = "soap12:Envelope\0".toCharArray();
    private static final char [] xsiNamespaceAttr = "xmlns:xsi\0".toCharArray();
    private static final char [] xsiNamespaceUri  = "http://www.w3.org/2001/XMLSchema-instance\0".toCharArray();
    private static final char [] xsdNamespaceAttr = "xmlns:xsd\0".toCharArray();
    private static final char [] xsdNamespaceUri  = "http://www.w3.org/2001/XMLSchema\0".toCharArray();
    private static final char [] soap12NamespaceAttr = "xmlns:soap12\0".toCharArray();
    private static final char [] soap12NamespaceUri  = "http://www.w3.org/2003/05/soap-envelope\0".toCharArray();
    private static final char [] soapBodyTag = "soap12:Body\0".toCharArray();

    /**
     * Set at construction and shared by both send paths; each request opens and closes its own
     * connection through it.
     */
    private HttpConnector connector;
    /**
     * Protected so that subclasses log through the same logger.
     */
    protected CardiologyLogger logger;

    public SoapClient(HttpConnector connector, CardiologyLogger logger)
    {
        assert(connector != null);
        assert(logger != null);
        this.connector = connector;
        this.logger = logger;
    }

    /**
     * Returns the text after the declaration's "?>". For example, the standard 38-character
     * declaration puts "?>" at index 36, so the copy starts at 38, just past it. Any exception is
     * swallowed and also yields null, which both callers log as a VerifyPacket error.
     */
    private CharString stripXmlDeclaration( CharString data )
    {
        // Strip the leading xml declaration "<?xml version="1.0" encoding="utf-8" ?>".
        // Data without that declaration yields null.
        CharString insert = null;

        try {
            if ( data.startsWithString( "<?xml version=\"1.0\" encoding=\"utf-8\"?>" ))
            {
                int xml = data.indexOf(xmlDeclarationEnd);
                if ( xml > 0 )
                {
                    int strip = xml + 2;
                    insert = data.substringFrom( strip );
                }
                else
                {
                    // When the declaration prefix is present but its end cannot be found, the
                    // error is logged as 11 and null is returned.
                    logger.logOemError("WebService",11,"?>");
                }
            }
        } catch (Exception e) {

        }

        return insert;
    }


    protected abstract CharString getHost();
    /**
     * Failure codes: 5 for null input, 4 if serialising fails, 3 if no connection opens, 1 for a
     * server error, 2 for any other post failure, and 0 when the reply has no usable Data element.
     */
    public XmlSection sendRequest( XmlSection ws )
    {
        XmlSection xi = null;

        if ( ws != null && connector != null )
        {
            CharString output = ws.createDeclaration();
            if ( output != null )
            {
                HttpPostClient http = connector.openConnection(getHost());

                if ( http != null )
                {
                    try {
                        // The response object carries the outgoing headers and, after the post,
                        // the reply data; the host header goes through setHeader, while the others
                        // are added.
                        HttpResponse response = new HttpResponse(getRequestUri());
                        response.setHeader( hostHeader, getHost() );
                            response.addHeader(userAgentHeader, userAgentValue);
                            response.addHeader(contentTypeHeader, soapContentType );
                            // When the post fails, isServerError separates a server-side error
                            // from any other failure.
                            if (connector.postRequest(http, response, output) == true)
                            {
                                CharString insert = response.getData(dataElementName);
                                if ( insert != null ) insert = stripXmlDeclaration(insert);

                                if ( insert != null )
                                {
                                    try
                                    {
                                        // A parsing failure is logged as a memory error with no
                                        // number.
                                        xi = new XmlSection( insert, logger );
                                    }
                                    catch (Exception e)
                                    {
                                        logger.logMemoryError(toString(), 0);
                                        xi = null;
                                    }
                                }
                                else
                                {
                                    logger.logOemError("WebService",0,"VerifyPacket");
                                    xi = null;
                                }
                            }
                            else if (response.isServerError())
                            {
                                logger.logOemError("WebService",1,"Internal Server Error");
                                xi = null;
                            }
                            else
                            {
                                logger.logOemError("WebService",2,"Http_post");
                                xi = null;
                            }
                    } catch (Exception e) {
                        logger.logMemoryError(this.toString(), 0);
                        xi = null;
                    }
                    // Runs after the try/catch, so the connection is closed whether the post
                    // succeeded, failed or threw.
                    connector.closeConnection(http);
                }
                else
                {
                    logger.logOemError("WebService",3,"CreateNewHttpSocket");
                    xi = null;
                }
            }
            else
            {
                logger.logOemError("WebService",4,"XML Get Output String");
                xi = null;
            }
        }
        else
        {
            logger.logOemError("WebService",5,"xi or ws null");
            xi = null;
        }

        return xi;
    }

    protected abstract CharString getRequestUri();



    /**
     * Same flow as sendRequest, but it posts through postStream with a text/xml content type and
     * has no server-error branch; its failure codes are 6 to 10.
     */
    protected XmlSection sendRequestStream( XmlSection xi )
    {
        // Send requests via stream content

        XmlSection reply = null;

        if ( xi != null && connector != null )
        {
            CharString output = xi.createDeclaration();
            if ( output != null )
            {

                HttpPostClient http = connector.openConnection(getHost());
                if ( http != null )
                {
                    try {
                        HttpResponse response = new HttpResponse(getRequestUri());
                        response.addHeader(userAgentHeader, userAgentValue);
                        response.addHeader(contentTypeHeader, xmlContentType);
                        
                        response.setHeader(hostHeader, getHost());
                            // postStream turns the output into a String cut at its first NUL, so
                            // output must contain one. Otherwise the resulting exception reaches
                            // the outer catch and is logged as a memory error.
                            if (connector.postStream(http, response, output ))
                            {
                                CharString input = response.getData(dataElementName);
                                if ( input != null ) input = stripXmlDeclaration(input);
                                if ( input != null )
                                {
                                    try
                                    {
                                        reply = new XmlSection( input, logger );
                                    }
                                    catch (Exception e)
                                    {
                                        logger.logMemoryError(toString(), 0);

                                        reply = null;
                                    }
                                }
                                else
                                {
                                    logger.logOemError("WebService",6,"VerifyPacket");

                                    reply = null;
                                }
                            }
                            else
                            {
                                logger.logOemError("WebService",7,"Http_post_stream");

                                reply = null;
                            }
                    } catch (Exception e) {
                        logger.logMemoryError(this.toString(), 0);

                        reply = null;
                    }

                    // Closed after the try/catch for the same reason as in sendRequest.
                    connector.closeConnection(http);
                }
                else
                {
                    logger.logOemError("WebService",8,"no http socket create");

                    reply = null;
                }
            }
            else
            {
                logger.logOemError("WebService",9,"XML Get Output String");

                reply = null;
            }
        }
        else
        {
            logger.logOemError("WebService",10,"ws or xi null");

            reply = null;
        }

        return reply;
    }

    /**
     * Turns xi itself into the soap12 envelope, adds the xsi, xsd and soap12 namespace attributes,
     * and returns a new Body child. The payload belongs in that child, while xi stays the root to
     * serialise. A null xi trips an assertion when assertions are enabled and otherwise returns
     * null.
     */
    protected XmlSection writeEnvelope( XmlSection xi )
    {
        XmlSection node = null;

        if ( xi != null )
        {
            xi.setName(soapEnvelopeTag);
            xi.addParameter(xsiNamespaceAttr, xsiNamespaceUri);
            xi.addParameter(xsdNamespaceAttr, xsdNamespaceUri);
            xi.addParameter(soap12NamespaceAttr, soap12NamespaceUri);

            node = xi.addChild(soapBodyTag);
        }
        else
        {
            assert( false );
            node = null;
        }

        return node;
    }
}
