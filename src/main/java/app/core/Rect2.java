/*
 * Plain mutable rectangle with four public int edges and no methods.
 */
package app.core;

public class Rect2
{
   public int left, top, right, bottom;
}
