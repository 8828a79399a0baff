/*
 * Holds two private Marker2 references with no accessors.
 */
package qrs.ecg;

public class Link
{
	private Marker2 first = null;
	private Marker2 second = null;
};
