/*
 * Groups a ColorTone with four int levels; its fields are package-private and it has no methods.
 */
package app.core;

public class ToneSettings
{
   ColorTone tone;
   int       lightLevel;
   int       darkLevel;
   int       contrast;
   int       brightness;
}
