/*
 * One parsed key/value pair, in fixed 32- and 256-char arrays that the parser fills as
 * NUL-terminated text.
 */
package app.core;

public class KeyValue
{
   char[] key   = new char[32];
   char[] value = new char[256];

}
