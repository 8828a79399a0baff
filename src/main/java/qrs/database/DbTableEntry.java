package qrs.database;

/**
 * Definition of one database settings entry: label, folder and default value.
 **/
public class DbTableEntry
{
  char[] label;

  public char[] folder;

  /**
   * Written under folder only when no value is stored there yet.
   */
  public char[] defaultValue;
}
