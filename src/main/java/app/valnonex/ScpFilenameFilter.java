/*
 * Accepts any file whose name contains ".scp" in any letter case, such as "A12.SCP". The directory
 * argument is not consulted.
 */
package app.valnonex;

import java.io.File;
import java.io.FilenameFilter;

class ScpFilenameFilter implements FilenameFilter {
    ScpFilenameFilter( ActivityVerifyLocalDb o ) {
        this.o = o;
    }

    public boolean accept( File dir, String name ) {
        String lowercaseName = name.toLowerCase();
        return lowercaseName.contains( ".scp" );
    }

    private final ActivityVerifyLocalDb o;
}
