package qrs.database;

/**
 * Configuration of the database settings and table folders.
 **/
public class DbConfig
{
   /**
    * Preferences store name for the runtime settings, zero-terminated.
    */
   char dbName[];

   public char[] filesFolder;

   /**
    * Count of used entries in tables, at most 15.
    */
   int tableCount;

   public DbTableEntry rootTable;

   // One entry per database table:
   DbTableEntry tables[] = new DbTableEntry[15];

   // Settings entries:
   DbTableEntry loggingEntry; 

   DbTableEntry libraryEntry;
}
