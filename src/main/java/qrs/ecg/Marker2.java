/*
 * An empty class with no fields or methods.
 */
package qrs.ecg;

public class Marker2
{
}
