package app.core;

/**
 * Marker text of a logo tag.
 */
public class LogoConstants {

    /**
     * Holds the seven characters "<[LOGO=" as a char array; no closing bracket is part of it.
     */
    private static final char[] logoTag =  new String("<[LOGO=").toCharArray();

}
