package qrs.procs.resting;

/*
 * A recorder card: driver, display name, recorder key and last address, each NUL-terminated.
 */
public class CharTables {
    public char[] driver = new char[256];
    public char[] displayName = new char[256];
    public char[] recorderKey = new char[256];
    public char[] lastAddress = new char[256];

    CharTables(String driver, String displayName, String recorderKey, String lastAddress) {
        this.driver = (driver + '\u0000').toCharArray();
        this.displayName = (displayName + '\u0000').toCharArray();
        this.recorderKey = (recorderKey + '\u0000').toCharArray();
        this.lastAddress = (lastAddress + '\u0000').toCharArray();
    }

    public CharTables() {
    }

}
