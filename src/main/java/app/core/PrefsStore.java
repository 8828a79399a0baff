/*
 * Maps zero-terminated char-array keys and values onto an Android SharedPreferences file chosen at
 * construction. Most methods cut the key at its first zero, but readBytes and writeBytes use the
 * whole array. A padded key there therefore names a different entry than the same key elsewhere.
 * Writes commit synchronously and report true whatever the outcome. readSlot answers only when the
 * file name matched a fixed marker.
 */
package app.core;

import android.content.SharedPreferences;

public class PrefsStore {
    private static String[] slotNames = {"A_QRSFTDI", "B_QRSCARD", "C_QRSBT", "D_MTACQ"};
    private SharedPreferences prefs = null;
    private int mode = 0;
    private static final int MODE_ANDROID  = 1;

    /**
     * The file name is cut at its first zero, tested for the marker that enables slot names, and
     * opened with mode 0, the private mode.
     */
    public PrefsStore(PlatformAdapter ecgConfig, char[] filename) {
        String name = new String(filename);
        int i = name.indexOf(0);
        if (i >= 0) {
            name = name.substring(0, i);
        }

        if (name.contains("CS4_RESTING_Recorders")) {
            mode = MODE_ANDROID;
        }
        prefs = ecgConfig.context.getSharedPreferences(name, 0);
    }

    public int readInt      (char[] key, int defaultValue) {
        String name = new String(key);
        int i = name.indexOf(0);
        if (i >= 0) {
            name = name.substring(0, i);
        }
        return prefs.getInt(name, defaultValue);
    }

    /**
     * Each stored character becomes one byte by its low eight bits, and at most size bytes are
     * copied. The copied count is returned, so a missing key gives 0.
     */
    public int readBytes    (char[] key, byte[] bytes64, long size) {
        String wholeString = prefs.getString(new String(key), "");
        int returnValue = 0;
        if (wholeString != null) {
            if (size > wholeString.length()) {
                size = wholeString.length();
            }
            for (int n = 0; n < size; n++) {
                bytes64[n] = (byte) wholeString.charAt(n);
            }
            returnValue = (int) size;
        }
        return returnValue;
    }

    /**
     * Copies at most buffLength characters of the chosen name, and adds a zero only if the array
     * has room after them. Returns false outside slot mode or for slot numbers 4 and above.
     */
    public boolean readSlot       (long slotNumber, char[] slotName, int buffLength) {
        boolean returnValue = true;
        if (mode == MODE_ANDROID) {
            if (slotNumber < slotNames.length) {

                int buffSize = buffLength;
                if (buffSize > slotNames[(int) slotNumber].length()) {
                    buffSize = slotNames[(int) slotNumber].length();
                }
                int n;
                for (n = 0; n < buffSize; n++) {
                    slotName[n] = slotNames[(int) slotNumber].charAt(n);
                }
                if (n < slotName.length) {
                    slotName[n] = 0;
                }
            } else {
                returnValue = false;
            }
        } else {
            returnValue = false;
        }

        return returnValue;
    }

    public boolean writeInt     (char[] key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        String name = new String(key);
        int i = name.indexOf(0);
        if (i >= 0) {
            name = name.substring(0, i);
        }
        editor.putInt(name, (int) value);
        editor.commit();
        return true;
    }

    /**
     * The array from toCharArray2 ends in a zero, and writeString stores the whole array, so the
     * saved text keeps that trailing zero.
     */
    public boolean writeText(char[] key, CharString value) {
        return writeString(key, value.toCharArray2());
    }

    public boolean writeString   (char[] key, char[] value) {
        SharedPreferences.Editor editor = prefs.edit();
        String name = new String(key);
        int i = name.indexOf(0);
        if (i >= 0) {
            name = name.substring(0, i);
        }

        editor.putString(name, new String(value));
        editor.commit();
        return true;
    }

    /**
     * Missing and empty entries both come back as null.
     */
    public char[] readString   (char[] key) {
        String name = new String(key);
        int i = name.indexOf(0);
        if (i >= 0) {
            name = name.substring(0, i);
        }
        String value = prefs.getString(name, "");
        if (value != null && value.length() > 0) {

            return value.toCharArray();
        }
        return null;
    }

    public boolean writeBytes     (char[] name, byte[] bytes64, long size) {
        StringBuilder concatKey = new StringBuilder();
        char[] buff = new char[(int) size];
        for (int m = 0; m < size; m++) {
            buff[m] = (char) bytes64[m];
        }
        concatKey.append(buff);
        String newKey = new String(buff);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(new String(name), newKey);
        editor.commit();
        return true;
    }
}
