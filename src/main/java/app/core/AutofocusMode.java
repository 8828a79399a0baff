/*
 * Eight constants in declaration order, so ordinal() runs from AF_NONE at 0 to AF_DOUBLE_0 at 7.
 */
package app.core;

public enum AutofocusMode
{
   AF_NONE,
   AF_CLOCK,
   AF_INTEGER,
   AF_DOUBLE_2,
   AF_CLOCK_2,
   AF_DOUBLE_1,
   AF_CLOCK_3,
   AF_DOUBLE_0;
}
