/*
 * Unpacks a zip file into a directory, copying each file entry through one shared 4 KB buffer and
 * creating folders as it goes.
 */
package com.torromex.sqba.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {

    /**
     * Extracts the zip into dirPath, creating it. Entries that would land outside it are skipped;
     * on a read error the directory keeps what was extracted so far.
     */
    public static void unzip(String zipPath, String dirPath) {
        File dir = new File(dirPath);
        byte[] buffer = new byte[4096];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            // This runs only after the archive has opened, so a missing zip leaves no new
            // directory behind.
            dir.mkdirs();
            // The trailing separator makes the prefix test exact. With root /out/a/, an entry
            // resolving to /out/ab/x fails, and so does one resolving to /out/a itself.
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An archive may list a file without a directory entry for its folder, so the
                // parents are made here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int read;
                    // read returns -1 at the end of the current entry, not of the archive, so each
                    // file receives only its own bytes.
                    while ((read = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            // The error is only printed, and unzip returns normally either way.
            e.printStackTrace();
        }
    }
}
