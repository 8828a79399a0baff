/*
 * A GridState subtype that holds a Token reference, which the constructor sets to null.
 */
package app.core;

public class SessionState extends GridState
{
    Token token;
    
    public SessionState()
    {
        token = null;
    }
}
