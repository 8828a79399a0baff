/*
 * Pairs a public int count with an untyped data object.
 */
package qrs.ecg;

public class Tuple
{
    public int count;
    public Object data;
}
