package app.core;

import android.graphics.Color;

public class GridState {

    protected int rows;
    protected int columns;
    protected long wideValues[][];
    protected long wideFlags[][];
    protected Bounds bounds = new Bounds();

    protected int[][] codes;
    protected int[][] levels;

    protected int[][] colors;
    protected int[][] timeouts;

    protected boolean[][] enabled;
    protected boolean[][] flagged;

    protected int[][] delays;
    protected int[][] weights;
    protected int[][] scales;

    PrinterSettings bufferA;
    Font snapshotA;
    private int bgColor;
    private char[] nameBuffer;
    private int fgColor;
    PrinterSettings bufferB;
    private int borderColor;
    PrinterSettings bufferC;
    Font snapshotB;
    private int highlightColor;
    Font snapshotC;
    private int shadowColor;

    public GridState() {
        wideValues = new long[32][4];
        wideFlags = new long[32][4];
        codes = new int[32][4];
        levels = new int[32][4];

        colors = new int[32][4];
        enabled = new boolean[32][4];
        flagged = new boolean[32][4];
        timeouts = new int[32][4];
        delays = new int[32][4];
        weights = new int[32][4];
        scales = new int[32][4];

        bufferA = new PrinterSettings();
        bufferB = new PrinterSettings();
        bufferC = new PrinterSettings();

        snapshotA = new Font();
        snapshotB = new Font();
        snapshotC = new Font();

        nameBuffer = new char[256];


        try {
            bufferA = new PrinterSettings();
            bufferB = new PrinterSettings();
            bufferC = new PrinterSettings();

            snapshotA = new Font();
            snapshotB = new Font();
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
            snapshotA = null;
            snapshotB = null;
            snapshotC = null;
            bounds = null;
        }

        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 4; y++) {
                wideFlags[x][y] = 0;
                codes[x][y] = 0;
                levels[x][y] = 0;
                colors[x][y] = Color.rgb(0, 0, 0);
                enabled[x][y] = false;
            }
        }

        bgColor = Color.rgb(255, 255, 255);
        fgColor = Color.rgb(255, 255, 255);
        borderColor = Color.rgb(0, 0, 0);
        highlightColor = Color.rgb(0, 0, 0);
        shadowColor = Color.rgb(0, 0, 0);
        setTitle((char[]) null);
        columns = 0;
        rows = 0;
    }


    public long getWideFlag(int x, int y) {
        if (x < 32 && y < 4)
            return wideFlags[x][y];
        else return 0;
    }

    public Bounds getBounds() {
        return bounds;
    }

    public void setTimeout(int x, int y, int timeout) {
        if (x < 32 && y < 4)
        {
            if (timeout > 10000) {
                timeout = 10000;
            }
            timeouts[x][y] = timeout;
        } else {
            assert false;
        }
    }

    public void setCell(int x, int y, int color, int wideflag, int data) {
        if (x < 32 && y < 4)
        {
            colors[x][y] = color;
            codes[x][y] = wideflag;
            wideFlags[x][y] = data;
        }
    }

    public void setWideValue(int x, int y, long value) {
        if (x < 32 && y < 4)
        {
            wideValues[x][y] = value;
        }
    }

    public void setEnabled(int x, int y, boolean value) {
        if (x < 32 && y < 4)
        {
            enabled[x][y] = value;
        }
    }


    public void setSnapshotA(Font font, int color) {
        if (font != null && snapshotA != null) {
            snapshotA.height = font.height;
            snapshotA.width = font.width;
            snapshotA.escapement = font.escapement;
            snapshotA.orientation = font.orientation;
            snapshotA.weight = font.weight;
            snapshotA.italic = font.italic;
            snapshotA.underline = font.underline;
            snapshotA.strikeOut = font.strikeOut;
            snapshotA.charSet = font.charSet;
            snapshotA.outPrecision = font.outPrecision;
            snapshotA.clipPrecision = font.clipPrecision;
            snapshotA.quality = font.quality;
            snapshotA.pitchAndFamily = font.pitchAndFamily;

            for (int c = 0; c < snapshotA.faceName.length; c++) {
                snapshotA.faceName[c] = font.faceName[c];
            }
        }

        borderColor = color;
    }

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

    public void setTitle(char[] name) {
        if (name != null) {
            int i;
            for (i = 0; i < name.length && name[i] != 0 && i < nameBuffer.length - 1; i++) {
                nameBuffer[i] = name[i];
            }
            nameBuffer[i] = 0;
        } else {
            nameBuffer[0] = 0;
        }
    }


    public int getFgColor() {
        return fgColor;
    }

    public int getColor(int x, int y) {
        if (x < 32 && y < 4)
            return colors[x][y];
        else return 0;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public void setFlagged(int x, int y, boolean flagged) {
        if (x < 32 && y < 4)
        {
            this.flagged[x][y] = (flagged);
        } else {
            assert false;
        }
    }

    public void setDelay(int x, int y, int delay) {
        if (x < 32 && y < 4)
        {
            if (delay > 10000) {
                delay = 10000;
            }
            delays[x][y] = delay;
        } else {
            assert false;
        }
    }

    public void setSnapshotB(Font font, int color) {
        if (font != null && snapshotB != null) {
            snapshotB.height = font.height;
            snapshotB.width = font.width;
            snapshotB.escapement = font.escapement;
            snapshotB.orientation = font.orientation;
            snapshotB.weight = font.weight;
            snapshotB.italic = font.italic;
            snapshotB.underline = font.underline;
            snapshotB.strikeOut = font.strikeOut;
            snapshotB.charSet = font.charSet;
            snapshotB.outPrecision = font.outPrecision;
            snapshotB.clipPrecision = font.clipPrecision;
            snapshotB.quality = font.quality;
            snapshotB.pitchAndFamily = font.pitchAndFamily;

            for (int c = 0; c < snapshotB.faceName.length; c++) {
                snapshotB.faceName[c] = font.faceName[c];
            }
        }
        highlightColor = color;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public long getWideValue(int x, int y) {
        if (x < 32 && y < 4)
            return wideValues[x][y];
        else return 0;
    }

    public void setFgColor(int color) {
        fgColor = color;
    }

    public void setWeight(int x, int y, int weight) {
        if (x < 32 && y < 4)
        {
            if (weight > 10000) {
                weight = 10000;
            }
            weights[x][y] = weight;
        } else {
            assert false;
        }
    }

    public int getTimeout(int x, int y) {
        if (x < columns && y < rows)
            return timeouts[x][y];
        else return 0;
    }

    public PrinterSettings getBufferA() {
        return bufferA;
    }

    public void setColumns(int columns) {
        if (columns <= 32)
        {
            this.columns = columns;
        } else {
            assert false;
        }
    }

    public void setScale(int x, int y, int scale) {
        if (x < 32 && y < 4)
        {
            if (scale > 10000) {
                scale = 10000;
            }
            scales[x][y] = scale;
        } else {
            assert false;
        }
    }

    public int getDelay(int x, int y) {
        if (x < columns && y < rows)
            return delays[x][y];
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

    public int getWeight(int x, int y) {
        if (x < columns && y < rows)
            return weights[x][y];
        else return 0;
    }

    public PrinterSettings getBufferB() {
        return bufferB;
    }

    public int getScale(int x, int y) {
        if (x < columns && y < rows)
            return scales[x][y];
        else return 0;
    }

    public long getColumns() {
        return columns;
    }

}
