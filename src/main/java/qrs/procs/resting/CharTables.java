package qrs.procs.resting;

/*
 * Four NUL-terminated char buffers.
 */
public class CharTables {
    public char[] firstBuffer = new char[256];
    public char[] secondBuffer = new char[256];
    public char[] thirdBuffer = new char[256];
    public char[] fourthBuffer = new char[256];

    CharTables(String first, String second, String third, String fourth) {
        firstBuffer = (first + '\u0000').toCharArray();
        secondBuffer = (second + '\u0000').toCharArray();
        thirdBuffer = (third + '\u0000').toCharArray();
        fourthBuffer = (fourth + '\u0000').toCharArray();
    }

    public CharTables() {
    }

}
