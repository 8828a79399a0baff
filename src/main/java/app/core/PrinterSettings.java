package app.core;

import android.graphics.Color;

public class PrinterSettings
{
    private char [] buffer;

    private Font paper;
    private AutofocusMode alignment;
    private GridType gapType;

    private int columns;
    private int indentX;
    private int indentY;

    private GridType guideType;

    private long scaleDenominator;
    private long originX;
    private long originY;
    private long cursorX;
    private long cursorY;
    private long marginRight;
    private long maxLength;
    private long clipLeft;
    private long clipTop;
    private long rowCount;
    private long widthDots;
    private long heightDots;

    private int pageCount;
    private int foreColor;
    private int backColor;
    private int lineWidth;

    private char [] label;
    private long pitch;
    private long timeout;


    /**
     * Sizes start as width 0 and height 1 at scale 1. The text buffer holds 256 chars and starts
     * as an empty string.
     */
    public PrinterSettings()
    {
        scaleDenominator = 1;
        originX = 0;
        originY = 0;
        cursorX = 0;
        cursorY = 0;
        marginRight = 0;
        maxLength = 100;
        clipLeft = 1;
        clipTop = 0;
        rowCount = 0;
        widthDots = 0;
        heightDots = 1;

        buffer = new char[256];
        buffer[0] = 0;
        paper = new Font();

        alignment = AutofocusMode.AF_NONE;
        gapType = GridType.GT_NONE;
        pageCount = 0;
        foreColor = Color.rgb(0,0,0);
        lineWidth = 0;
        label = null;
        pitch = 25;
        backColor = Color.rgb(0,0,0);
        timeout = 0;
    }

    public long getWidth()
    {
        return ( scale( widthDots,1,scaleDenominator) );
    }

    /**
     * Returns x*num/denom rounded half up for positive values: 7/2 gives 4 and 3/2 gives 2.
     * Negative results round toward zero because Java's % keeps the sign, so -7/2 gives -3. A zero
     * denom yields 1 instead of throwing, and x*num is not guarded against long overflow.
     */
    public long scale(long x, long num, long denom)
    {
        long y;

        if ( denom == 0 )
        {
            y = 1;
        }
        else
        {
            y = (x * num) / denom;
            if ( ((x * num)%denom) * 2 >= denom ) ++y;
        }

        return y;
    }

    public void setPageCount(int n)
    {
        pageCount = n;
    }

    /**
     * A zero here would make getWidth and getHeight always return 1 through scale.
     */
    public void setScaleDenominator(long x)
    {
        assert(x != 0);
        scaleDenominator = x;
    }

    public void setSize(long x, long y)
    {
        widthDots = x;
        heightDots = y;
    }

    public void setAlignment(AutofocusMode m)
    {
        alignment = m;
    }

    /**
     * Copies field by field rather than keeping a reference to f.
     */
    public void setPaper(Font f)
    {
        int ct;
        if ( f != null )
        {
            paper.height = f.height;
            paper.width = f.width;
            paper.escapement = f.escapement;
            paper.orientation = f.orientation;
            paper.weight = f.weight;
            paper.italic = f.italic;
            paper.underline = f.underline;
            paper.strikeOut = f.strikeOut;
            paper.charSet = f.charSet;
            paper.outPrecision = f.outPrecision;
            paper.clipPrecision = f.clipPrecision;
            paper.quality = f.quality;
            paper.pitchAndFamily = f.pitchAndFamily;
            for ( ct = 0; ct < paper.faceName.length; ++ct )
            {
                paper.faceName[ct] = f.faceName[ct];
            }
        }
        else
        {
            assert(false);
        }
    }

    public void setGapType(GridType type)
    {
        gapType = type;
    }

    /**
     * Copies up to length chars or until a NUL, at most 255 so the terminator fits. Null text, or
     * the buffer itself, is ignored.
     */
    public void setText(char [] text, int length)
    {
        int ct;
        if ( text != buffer )
        {
            if ( text != null )
            {
                if ( length > buffer.length - 1 ) length = buffer.length - 1;
                // The length test comes before text[ct] is read, so text needs either a NUL or at
                // least as many elements as the capped length.
                for ( ct = 0; ct < length && text[ct] != 0; ++ct )
                {
                    buffer[ct] = text[ct];
                }
                buffer[ct] = 0;
            }
        }
    }

    public long getHeight()
    {
        return (scale(heightDots,1,scaleDenominator) );
    }

    public void setForeColor(int color)
    {
        foreColor = color;
    }

    public void setClip(long x0, long y0)
    {
        clipLeft = x0;
        clipTop = y0;
    }

    public void setGuideType(GridType type)
    {
        guideType = type;
    }

    public void setLineWidth(int n)
    {
        lineWidth = n;
    }

    public void setOrigin(long x, long y)
    {
        originX = x;
        originY = y;
    }

    public void setIndentX(int x)
    {
        indentX = x;
    }

    public void setIndentY(int x)
    {
        indentY = x;
    }

    public void setColumns(int x)
    {
        columns = x;
    }

    public void setBackColor(int c)
    {
        backColor = c;
    }
}
