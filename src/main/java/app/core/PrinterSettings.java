/*
 * Holds settings for a printed chart: a title, a font, grid styles, origin, clip, a size in dots
 * and a count of visible divisions. Most setters store values as given, while setFont and setText
 * copy into arrays owned by this object. getWidth and getHeight divide the dot size by the visible
 * divisions and round through scale.
 */
package app.core;

import android.graphics.Color;

public class PrinterSettings
{
    private char [] title;

    private Font font;
    private AutofocusMode format;
    private GridType majorGridType;

    private int minorGridWeight;
    private int minorGridStyle;
    private int minorGridColor;

    private GridType minorGridType;

    private long visibleDivisions;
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

    private int majorGridStyle;
    private int majorGridColor;
    private int color;
    private int majorGridWeight;

    private char [] label;
    private long pitch;
    private long timeout;


    public PrinterSettings()
    {
        // Starting at 1 makes getWidth and getHeight return the raw dot sizes until
        // setVisibleDivisions is called.
        visibleDivisions = 1;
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

        // Fixed 256-char buffer; setText keeps at most 255 characters, so the NUL always fits.
        title = new char[256];
        title[0] = 0;
        font = new Font();

        format = AutofocusMode.AF_NONE;
        majorGridType = GridType.GT_NONE;
        majorGridStyle = 0;
        majorGridColor = Color.rgb(0,0,0);
        majorGridWeight = 0;
        label = null;
        pitch = 25;
        color = Color.rgb(0,0,0);
        timeout = 0;
    }

    public long getWidth()
    {
        return ( scale( widthDots,1,visibleDivisions) );
    }

    /**
     * Computes x*num/denom rounded half up. For x=7, num=1 and denom=2, the quotient is 3 and the
     * remainder 1 doubled is 2 >= 2, so the result is 4. With a negative product the Java
     * remainder is negative, so x=-7 gives -3, which rounds toward zero. A zero denom returns 1
     * instead of dividing.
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

    public void setMajorGridStyle(int n)
    {
        majorGridStyle = n;
    }

    public void setVisibleDivisions(long x)
    {
        // The assertion only runs when assertions are enabled; a zero that gets past it reaches
        // scale, which then makes getWidth and getHeight return 1.
        assert(x != 0);
        visibleDivisions = x;
    }

    public void setSize(long x, long y)
    {
        widthDots = x;
        heightDots = y;
    }

    public void setFormat(AutofocusMode m)
    {
        format = m;
    }

    /**
     * Copies field by field rather than keeping a reference to f.
     */
    public void setFont(Font f)
    {
        int ct;
        if ( f != null )
        {
            font.height = f.height;
            font.width = f.width;
            font.escapement = f.escapement;
            font.orientation = f.orientation;
            font.weight = f.weight;
            font.italic = f.italic;
            font.underline = f.underline;
            font.strikeOut = f.strikeOut;
            font.charSet = f.charSet;
            font.outPrecision = f.outPrecision;
            font.clipPrecision = f.clipPrecision;
            font.quality = f.quality;
            font.pitchAndFamily = f.pitchAndFamily;
            // Loops over this font's faceName length, so f.faceName must be at least as long.
            for ( ct = 0; ct < font.faceName.length; ++ct )
            {
                font.faceName[ct] = f.faceName[ct];
            }
        }
        else
        {
            // Null is rejected only when assertions are enabled; otherwise the call leaves the
            // font unchanged.
            assert(false);
        }
    }

    public void setMajorGridType(GridType type)
    {
        majorGridType = type;
    }

    public void setText(char [] text, int length)
    {
        int ct;
        // Passing title itself is skipped, since copying an array onto itself would change
        // nothing.
        if ( text != title )
        {
            if ( text != null )
            {
                // Capping at 255 puts the terminator at index 255 at most; a zero or negative
                // length leaves an empty title.
                if ( length > title.length - 1 ) length = title.length - 1;
                // The length test comes before text[ct] is read, so text needs either a NUL or at
                // least as many elements as the capped length.
                for ( ct = 0; ct < length && text[ct] != 0; ++ct )
                {
                    title[ct] = text[ct];
                }
                // The title always ends in a NUL at the first unused slot; for example, text "AB"
                // with length 10 gives 'A', 'B', 0.
                title[ct] = 0;
            }
        }
    }

    public long getHeight()
    {
        return (scale(heightDots,1,visibleDivisions) );
    }

    public void setMajorGridColor(int color)
    {
        majorGridColor = color;
    }

    public void setClip(long x0, long y0)
    {
        clipLeft = x0;
        clipTop = y0;
    }

    public void setMinorGridType(GridType type)
    {
        minorGridType = type;
    }

    public void setMajorGridWeight(int n)
    {
        majorGridWeight = n;
    }

    public void setOrigin(long x, long y)
    {
        originX = x;
        originY = y;
    }

    public void setMinorGridStyle(int x)
    {
        minorGridStyle = x;
    }

    public void setMinorGridColor(int x)
    {
        minorGridColor = x;
    }

    public void setMinorGridWeight(int x)
    {
        minorGridWeight = x;
    }

    public void setColor(int c)
    {
        color = c;
    }
}
