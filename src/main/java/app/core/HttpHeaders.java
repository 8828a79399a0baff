/*
 * Stores HTTP-style name/value pairs as a singly linked chain in which each node holds one pair
 * and a link to the rest. addHeader appends to the end of the chain and creates the next node only
 * when it is needed. writeHeaders walks the chain and appends each pair as name="value" text into
 * a NUL-terminated char buffer. An empty node, with both fields null, stands for an empty list.
 */
package app.core;

public class HttpHeaders
{

    /**
     * Name and value are either both set or both null; writeHeaders treats any other mix as a
     * failure.
     */
    private CharString headerName;
    private CharString headerValue;
    private HttpHeaders nextHeaders;

    
    public HttpHeaders()
    {
        headerName = null;
        headerValue = null;
        nextHeaders = null;
    }
    
    /**
     * Names are not checked for duplicates, so adding the same name twice stores two pairs.
     * Returns false if copying fails or the next node cannot be created.
     */
    public boolean addHeader( CharString name, CharString value )
    {
        boolean added;
        
        assert( name != null );
        assert( value != null );
        
        
        // An empty node takes the pair itself; on an exception both fields go back to null, so the
        // node stays empty rather than half set.
        if ( headerName == null )
        {
            try {
                headerName = new CharString();
                headerName.setFrom(name);
                
                headerValue = new CharString();
                headerValue.setFrom(value);
                
                added = true;
            } catch (Exception e) {
                headerName = null;
                headerValue = null;
                added = false;
            }
        }
        else
        {
            if ( nextHeaders == null )
            {
                try {
                    nextHeaders = new HttpHeaders();
                } catch (Exception e) {
                    nextHeaders = null;
                }
            }
            
            if ( nextHeaders != null )
            {
                added = nextHeaders.addHeader( name, value );
            }
            else
            {
                added = false;
            }
        }
        
        return added;
    }
    
    /**
     * Only this node's pair is compared, and nextHeaders is never searched. The value is copied
     * only when length exceeds the stored value's length, so a 5-character value needs a length of
     * at least 6.
     */
    public boolean copyHeaderValue( char [] name, char [] value, int length )
    {
        boolean found;
        
        assert( name != null );
        assert( value != null );
        
        if ( headerName != null && headerValue != null
                && headerName.equalsChars(name)
                && length > headerValue.length() )
        {
            headerValue.copyTo(value,length);
            found = true;
        }
        else
        {
            found = false;
        }
        
        return found;
        
    }
    
    /**
     * Appends after the buffer's existing NUL, so data must already be NUL-terminated and large
     * enough for every pair. For example, with data empty, indent 0 and the pair a/b, the buffer
     * becomes ' a="b"' plus a NUL; with indent 2 it becomes a newline, two tabs, then a="b".
     */
    public boolean writeHeaders( char [] data, int tabsize, int indent )
    {
        boolean written = false;
        int pos;
        int ct;
        
        assert( data != null );
        
        if ( headerName != null && headerValue != null )
        {
            // Add this element 
            
            pos = 0;
            
            while ( data[pos] != 0 ) ++pos;
        
            if ( indent == 0 )
            {
                // In the HTTP header
                
                data[pos++] = ' ';
            }
            else
            {
                
                data[pos++] = '\n';
                
                // Tab to the indent
               for ( ct = 0; ct < indent; ++ct )
                {
                   data[pos++] = '\t';
                }
            }
            
            // Add the name.
            
            char [] temp = headerName.toCharArray2();
            for ( ct = 0; temp[ct] != 0; ++ct )
            {
                data[pos++] = temp[ct];
            }
            
            data[pos++] = '=';
            data[pos++] = '"';
            
            temp = headerValue.toCharArray2();
            for ( ct = 0; temp[ct] != 0; ++ct )
            {
                data[pos++] = temp[ct];
            }
            
            data[pos++] = '"';
            // Terminating after each pair lets the recursive call on nextHeaders find the new end
            // and append after it.
            data[pos++] = 0;
            
            // Add the additional headers.
            
            if ( nextHeaders == null || nextHeaders.writeHeaders( data, tabsize, indent ) )
            {
                written = true;
            }
            else
            {
                written = false;
            }
        }
        else if ( headerName == null && headerValue == null )
        {
            // An empty node, as left by the constructor, writes nothing and counts as success.
            written = true;
        }
        else
        {
            written = false;
        }
        
        return written;
    }
    
    
}
