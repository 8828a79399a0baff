/*
 * Empty class with no fields or methods, used as the type of SessionState's token field.
 */
package app.core;

public class Token
{
}
