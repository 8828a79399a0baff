/*
 * Accepts a file name when its lower-cased form contains the owning StorageFile's fileExtension
 * anywhere in the name. The extension is read on each call, so changing it later changes which
 * names pass.
 */
package app.core;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names containing the owner's file extension.
 */
class ExtensionFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name)
    {
        boolean allowed = true;;

        if (!name.toLowerCase().contains(owner.fileExtension))
        {
            allowed = false;
        }
        return allowed;
    }

    final StorageFile owner;

    ExtensionFilter(StorageFile ownerStream) {
        owner = ownerStream;
    }


};
