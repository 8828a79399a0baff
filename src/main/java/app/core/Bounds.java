/*
 * Holds a rectangle as four public integer edges; the four-argument constructor and setBounds
 * assign all four together, and the no-argument form leaves them zero.
 */
package app.core;

public class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Bounds(int l, int t, int r, int b) {
        setBounds(l, t, r, b);
    }

    public Bounds() {
    }

    public void setBounds(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

}
