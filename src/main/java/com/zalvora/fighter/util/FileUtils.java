/*
 * Deletes a file or a folder tree depth first, children before their parent.
 */
package com.zalvora.fighter.util;

import java.io.File;

public class FileUtils {
    /** Deletes the folder and everything in it. */
    public static void deleteFolder(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file or an unreadable folder, so such a path is just
        // deleted.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
