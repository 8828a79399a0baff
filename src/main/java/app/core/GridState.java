/*
 * Holds per-cell settings for a grid of at most 32 columns by 4 rows, in parallel fixed arrays
 * indexed [column][row]. It also keeps whole-grid colors, a title buffer, three PrinterSettings
 * and three Font objects. Setters guard the fixed 32 by 4 capacity, but the anchor getters guard
 * the current columns and rows counts, which both start at zero. Anchors can therefore be stored
 * before the size is set, yet they read back as 0 until setColumns and setRows cover them. Font
 * and bounds setters copy values into objects owned here instead of keeping the caller's
 * references.
 */
package app.core;

import android.graphics.Color;

public class GridState {

    protected int rows;
    protected int columns;
    protected long plotIds[][];
    protected long wideFlags[][];
    protected Bounds bounds = new Bounds();

    protected int[][] codes;
    protected int[][] levels;

    protected int[][] colors;
    protected int[][] horzPlotAnchors;

    protected boolean[][] enabled;
    protected boolean[][] flagged;

    protected int[][] vertPlotAnchors;
    protected int[][] horzTextAnchors;
    protected int[][] vertTextAnchors;

    PrinterSettings bufferA;
    Font titleFont;
    private int frameColor;
    private char[] title;
    private int backgroundColor;
    PrinterSettings bufferB;
    private int titleColor;
    PrinterSettings bufferC;
    Font largeTitleFont;
    private int largeTitleColor;
    Font snapshotC;
    private int shadowColor;

    public GridState() {
        plotIds = new long[32][4];
        wideFlags = new long[32][4];
        codes = new int[32][4];
        levels = new int[32][4];

        colors = new int[32][4];
        enabled = new boolean[32][4];
        flagged = new boolean[32][4];
        horzPlotAnchors = new int[32][4];
        vertPlotAnchors = new int[32][4];
        horzTextAnchors = new int[32][4];
        vertTextAnchors = new int[32][4];

        bufferA = new PrinterSettings();
        bufferB = new PrinterSettings();
        bufferC = new PrinterSettings();

        titleFont = new Font();
        largeTitleFont = new Font();
        snapshotC = new Font();

        title = new char[256];


        // If any allocation here throws, all seven references become null. setTitleFont,
        // setLargeTitleFont and setBounds then skip their copy, and getBounds and the buffer
        // getters return null.
        try {
            bufferA = new PrinterSettings();
            bufferB = new PrinterSettings();
            bufferC = new PrinterSettings();

            titleFont = new Font();
            largeTitleFont = new Font();
            snapshotC = new Font();

            bounds = new Bounds();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = 0;
            bounds.bottom = 0;
        } catch (Exception e) {
            bufferA = null;
            bufferB = null;
            bufferC = null;
            titleFont = null;
            largeTitleFont = null;
            snapshotC = null;
            bounds = null;
        }

        // Every cell starts black, disabled and zero-coded; anchors and plot ids keep Java's
        // default zero.
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 4; y++) {
                wideFlags[x][y] = 0;
                codes[x][y] = 0;
                levels[x][y] = 0;
                colors[x][y] = Color.rgb(0, 0, 0);
                enabled[x][y] = false;
            }
        }

        frameColor = Color.rgb(255, 255, 255);
        backgroundColor = Color.rgb(255, 255, 255);
        titleColor = Color.rgb(0, 0, 0);
        largeTitleColor = Color.rgb(0, 0, 0);
        shadowColor = Color.rgb(0, 0, 0);
        // Passing null writes a zero at index 0, so the title starts empty.
        setTitle((char[]) null);
        columns = 0;
        rows = 0;
    }


    /**
     * An x of 32 or more or a y of 4 or more returns 0 instead of reading the table.
     */
    public long getWideFlag(int x, int y) {
        if (x < 32 && y < 4)
            return wideFlags[x][y];
        else return 0;
    }

    public Bounds getBounds() {
        return bounds;
    }

    /**
     * Values above 10000 are clamped, so 12000 is stored as 10000; smaller values, negatives
     * included, are kept. Cells outside 32 by 4 are ignored and also trip the assertion when
     * assertions are enabled.
     */
    public void setHorzPlotAnchor(int x, int y, int anchor) {
        if (x < 32 && y < 4)
        {
            if (anchor > 10000) {
                anchor = 10000;
            }
            horzPlotAnchors[x][y] = anchor;
        } else {
            assert false;
        }
    }

    /**
     * The three values land in different tables: color in colors, wideflag in codes, and data in
     * wideFlags widened to long. getWideFlag therefore returns what was passed as data.
     */
    public void setCell(int x, int y, int color, int wideflag, int data) {
        if (x < 32 && y < 4)
        {
            colors[x][y] = color;
            codes[x][y] = wideflag;
            wideFlags[x][y] = data;
        }
    }

    public void setPlotId(int x, int y, long value) {
        if (x < 32 && y < 4)
        {
            plotIds[x][y] = value;
        }
    }

    public void setEnabled(int x, int y, boolean value) {
        if (x < 32 && y < 4)
        {
            enabled[x][y] = value;
        }
    }


    /**
     * Copies each field of font into the owned titleFont, with faceName copied element by element
     * over titleFont's own length, so font.faceName must be at least that long. The color is
     * stored even when font is null.
     */
    public void setTitleFont(Font font, int color) {
        if (font != null && titleFont != null) {
            titleFont.height = font.height;
            titleFont.width = font.width;
            titleFont.escapement = font.escapement;
            titleFont.orientation = font.orientation;
            titleFont.weight = font.weight;
            titleFont.italic = font.italic;
            titleFont.underline = font.underline;
            titleFont.strikeOut = font.strikeOut;
            titleFont.charSet = font.charSet;
            titleFont.outPrecision = font.outPrecision;
            titleFont.clipPrecision = font.clipPrecision;
            titleFont.quality = font.quality;
            titleFont.pitchAndFamily = font.pitchAndFamily;

            for (int c = 0; c < titleFont.faceName.length; c++) {
                titleFont.faceName[c] = font.faceName[c];
            }
        }

        titleColor = color;
    }

    /**
     * Copies the edges, so later changes to the caller's Bounds do not reach this grid.
     */
    public void setBounds(Bounds bounds) {
        if (bounds != null && this.bounds != null) {
            this.bounds.left = bounds.left;
            this.bounds.top = bounds.top;
            this.bounds.right = bounds.right;
            this.bounds.bottom = bounds.bottom;
        } else {
            assert false;
        }
    }

    /**
     * Copies until the first zero, the end of name, or 255 characters, whichever comes first, then
     * writes a zero. A 300-character name keeps 255 characters, with title[255] set to zero.
     */
    public void setTitle(char[] name) {
        if (name != null) {
            int i;
            for (i = 0; i < name.length && name[i] != 0 && i < title.length - 1; i++) {
                title[i] = name[i];
            }
            title[i] = 0;
        } else {
            title[0] = 0;
        }
    }


    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getColor(int x, int y) {
        if (x < 32 && y < 4)
            return colors[x][y];
        else return 0;
    }

    public void setFrameColor(int color) {
        frameColor = color;
    }

    /**
     * Unlike setEnabled and setPlotId, an out-of-range cell here also asserts.
     */
    public void setFlagged(int x, int y, boolean flagged) {
        if (x < 32 && y < 4)
        {
            this.flagged[x][y] = (flagged);
        } else {
            assert false;
        }
    }

    /**
     * Same clamping and range rule as setHorzPlotAnchor.
     */
    public void setVertPlotAnchor(int x, int y, int anchor) {
        if (x < 32 && y < 4)
        {
            if (anchor > 10000) {
                anchor = 10000;
            }
            vertPlotAnchors[x][y] = anchor;
        } else {
            assert false;
        }
    }

    /**
     * Same copying rule as setTitleFont, applied to largeTitleFont.
     */
    public void setLargeTitleFont(Font font, int color) {
        if (font != null && largeTitleFont != null) {
            largeTitleFont.height = font.height;
            largeTitleFont.width = font.width;
            largeTitleFont.escapement = font.escapement;
            largeTitleFont.orientation = font.orientation;
            largeTitleFont.weight = font.weight;
            largeTitleFont.italic = font.italic;
            largeTitleFont.underline = font.underline;
            largeTitleFont.strikeOut = font.strikeOut;
            largeTitleFont.charSet = font.charSet;
            largeTitleFont.outPrecision = font.outPrecision;
            largeTitleFont.clipPrecision = font.clipPrecision;
            largeTitleFont.quality = font.quality;
            largeTitleFont.pitchAndFamily = font.pitchAndFamily;

            for (int c = 0; c < largeTitleFont.faceName.length; c++) {
                largeTitleFont.faceName[c] = font.faceName[c];
            }
        }
        largeTitleColor = color;
    }

    public int getLargeTitleColor() {
        return largeTitleColor;
    }

    public long getPlotId(int x, int y) {
        if (x < 32 && y < 4)
            return plotIds[x][y];
        else return 0;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setHorzTextAnchor(int x, int y, int anchor) {
        if (x < 32 && y < 4)
        {
            if (anchor > 10000) {
                anchor = 10000;
            }
            horzTextAnchors[x][y] = anchor;
        } else {
            assert false;
        }
    }

    /**
     * Bounded by the current columns and rows, not the 32 by 4 capacity; while columns is still 0,
     * every cell returns 0.
     */
    public int getHorzPlotAnchor(int x, int y) {
        if (x < columns && y < rows)
            return horzPlotAnchors[x][y];
        else return 0;
    }

    public PrinterSettings getBufferA() {
        return bufferA;
    }

    /**
     * The limits 32 and 4 match the array capacity; a larger count is ignored and asserts.
     */
    public void setColumns(int columns) {
        if (columns <= 32)
        {
            this.columns = columns;
        } else {
            assert false;
        }
    }

    public void setVertTextAnchor(int x, int y, int anchor) {
        if (x < 32 && y < 4)
        {
            if (anchor > 10000) {
                anchor = 10000;
            }
            vertTextAnchors[x][y] = anchor;
        } else {
            assert false;
        }
    }

    public int getVertPlotAnchor(int x, int y) {
        if (x < columns && y < rows)
            return vertPlotAnchors[x][y];
        else return 0;
    }

    public PrinterSettings getBufferC() {
        return bufferC;
    }

    public void setRows(int rows) {
        if (rows <= 4)
        {
            this.rows = rows;
        } else {
            assert false;
        }
    }

    public int getHorzTextAnchor(int x, int y) {
        if (x < columns && y < rows)
            return horzTextAnchors[x][y];
        else return 0;
    }

    public PrinterSettings getBufferB() {
        return bufferB;
    }

    public int getVertTextAnchor(int x, int y) {
        if (x < columns && y < rows)
            return vertTextAnchors[x][y];
        else return 0;
    }

    /**
     * Returns the int count widened to long.
     */
    public long getColumns() {
        return columns;
    }

}
