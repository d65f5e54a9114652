/*
 * Reads the archive's entries in order and streams each one into a file under the canonical base
 * folder, creating folders as it goes. Each target is made canonical before the check, so ".."
 * segments are resolved before the comparison.
 */
package com.ralvatix.ice.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into a folder; entries that would land outside the folder are skipped.
 */
public class UnzipUtil {

    private final String zipFile;
    private final String location;

    public UnzipUtil(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public void unzip() throws IOException {
        File base = new File(location).getCanonicalFile();
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
                File target = new File(base, entry.getName()).getCanonicalFile();
                // The separator is appended so that a sibling folder such as "DFOE2/x" does not
                // match a base of "DFOE". An entry that resolves to the base itself is skipped as
                // well.
                if (!target.getPath().startsWith(base.getPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry can come before its folder entry, or with no folder entry at all,
                // so its parent is created first.
                target.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(target);
                try {
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive, so this loop copies exactly one file.
                    for (int n; (n = zin.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zin.close();
        }
    }
}
