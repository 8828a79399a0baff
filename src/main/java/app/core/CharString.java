/*
 * Wraps a Java String so it behaves like a zero-terminated character buffer. Every input path runs
 * through appendChars, which adds to the current text and then cuts it at the first zero
 * character, so the stored text never holds a zero. As a result, the set-named methods append
 * rather than replace once text exists. The text stays null until something is set, and methods
 * that read it directly (charAt, length, indexOf, parseLong) need a prior set.
 */
package app.core;

public class CharString {
    String value;

    public CharString()
    {
        value = null;
    }

    /**
     * Reading past the end yields character zero, like a terminator, rather than throwing.
     */
    public char charAt(int i) {
        if (i >= value.length()) return (char) 0;
        return value.charAt(i);
    }

    public CharString substring(int start, int end) {
        CharString newstr = new CharString();
        newstr.setString(value.substring(start, end));
        return newstr;
    }

    /**
     * Appends the decimal form; with "ab" already stored, setLong(12) leaves "ab12".
     */
    public void setLong(long n) {
        String value = "" + n + (char) 0;
        this.appendChars(value.toCharArray());
    }


    /**
     * Left-pads with zeros to the width, so n = 7 with length 3 appends "007"; longer numbers stay
     * whole.
     */
    public void setPadded(long n, int length) {
        String value = "" + n;
        while (value.length() < length) {
            value = "0" + value;
        }
        value += (char) 0;
        this.appendChars(value.toCharArray());
    }

    public void setFrom(CharString other)
    {
        if(other != null ) {
            this.appendChars(other.toCharArray2());
        }
    }
    public void setFrom(char[] chars) { appendChars(chars); }
    public void appendLong(long n) { setLong(n); }
    public void setString(String str)
    {
        if( str != null ) {
            String temp = str + (char) 0;
            this.appendChars(temp.toCharArray());
        }
    }

    /**
     * Cutting at the first zero keeps only the text before an embedded terminator, so appending
     * {'x',0,'y'} adds just "x".
     */
    public void appendChars(char[] inputString) {
        if( inputString != null ) {
            if (value == null) {
                value = new String(inputString);
                int i = value.indexOf(0);
                if( i >= 0 ) {
                    value = value.substring(0, i);
                }
            } else {
                value += new String(inputString);
                int i = value.indexOf(0);
                if( i >= 0 ) {
                    value = value.substring(0, i);
                }
            }
        }
    }

    /**
     * Copies at most destinationLen characters and always writes a zero; when the text fills the
     * buffer, the last slot is overwritten, so "hello" into three slots gives 'h', 'e', 0.
     */
    public void copyTo(char[] destination, int destinationLen)
    {
        int charsWritten = 0;
        while( charsWritten < destinationLen && charsWritten < value.length() )
        {
            destination[charsWritten] = value.charAt(charsWritten);
            charsWritten++;
        }
       destination[charsWritten >= destinationLen ? destinationLen - 1 : charsWritten ] = 0;
    }
    /**
     * The trailing zero lets the array feed zero-terminated consumers such as
     * PrefsStore.writeString; null comes back when nothing was set.
     */
    public char[] toCharArray2() {
        return value == null ? null : (value + (char) 0).toCharArray();
    }

    public int length() {
        return value.length();
    }

    public int indexOfFrom(char[] val, int fromIndex) {
        String temp = new String(val);
        int i = temp.indexOf(0);
        if( i >= 0 ) {
            temp = temp.substring(0, i );
        }
        return value.indexOf(temp, fromIndex);
    }

    public CharString substringFrom(int n) {
        return substring(n, value.length());
    }

    public boolean startsWithString(String str) {
        return value.startsWith(str);
    }

    /**
     * Trailing zeros in vals are dropped before the length test, so {'a','b',0,0} equals "ab";
     * null on either side gives false.
     */
    public boolean equalsChars(char[] vals) {
        boolean isMatch = false;
        if (vals != null && value != null) {
            //first check length of the array
            int len = vals.length;
            while (len > 0 && vals[len - 1] == 0) {
                len--;
            }
            if (len == value.length()) {
                isMatch = true;
                for (int i = 0; i < len && i < value.length(); i++) {
                    if (vals[i] != value.charAt(i)) {
                        isMatch = false;
                        break;
                    }
                }
            }
        }
        return isMatch;
    }

    /**
     * The argument is cut at its first zero before searching, so padded arrays match as their
     * text.
     */
    public int indexOf(char[] subString) {
        String temp = new String(subString);
        int i = temp.indexOf(0);
        if( i >= 0) {
            temp = temp.substring(0,i);
        }
        return value.indexOf( temp );
    }

    /**
     * Reads only leading decimal digits: "42x" gives 42, while "-5" or empty text gives 0.
     */
    public long parseLong() {
        long returnVal = 0;
        int i = 0;
        while (i < value.length()) {
            char current = value.charAt(i);
            if (current >= '0' && current <= '9') {
                returnVal = 10 * returnVal + (int) current - (int) '0';
            } else {
                break;
            }
            i++;
        }
        return returnVal;
    }

    /**
     * Parsing goes through float, so the result has float precision; non-numeric text raises
     * NumberFormatException.
     */
    public double parseDouble() {
        return Float.parseFloat(value);
    }

    public String getString()
    {
        String temp="";
        if( value == null ) {
            temp = "";
        }
        else {
            int len = value.indexOf(0);
            temp = (len >= 0 ) ? value.substring(0, len) : value;
        }
        return temp;
    }
}
