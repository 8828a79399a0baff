/*
 * Four tone constants, held in the tone field of ToneSettings.
 */
package app.core;

public enum ColorTone
{
   PBC_LIGHT,
   PBC_DARK,
   PBC_LT_DK,
   PBC_DK_LT
}
