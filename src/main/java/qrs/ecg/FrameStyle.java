/*
 * Two frame styles; GroupDefinition maps a configured 1 to FRMSTY_SINGLE and anything else to
 * FRMSTY_NONE.
 */
package qrs.ecg;

public enum FrameStyle
{
	FRMSTY_NONE,
	FRMSTY_SINGLE
}
