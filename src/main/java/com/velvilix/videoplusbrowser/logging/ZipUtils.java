package com.velvilix.videoplusbrowser.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {

    /**
     * Extracts every entry under path, creating it if needed, and returns the written Files in
     * entry order. Directory entries are created as directories and not listed. Existing files are
     * overwritten.
     */
    public static ArrayList unzip(File file, String path) throws IOException {
        ArrayList fileList = new ArrayList();
        File pathFile = new File(path);

        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }

        ZipFile zip = new ZipFile(file);

        // closing the zip closes its entry streams too, also when a read or write fails
        try {
            for (Enumeration entries = zip.entries(); entries
                    .hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                InputStream in = zip.getInputStream(entry);
                File outFile = new File(path + File.separator + entry.getName());

                // The check uses the entry's name, so an entry like "../x" fails before it is written.
                // It stops the extraction with an IOException, and files already written stay.
                if (!isInsideDirectory(pathFile, outFile)) {
                    in.close();
                    throw new IOException("Zip entry is outside the target directory: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    outFile.mkdirs();
                    in.close();
                    continue;
                }

                if (!outFile.exists()) {
                    File fileParent = outFile.getParentFile();

                    if (!fileParent.exists()) {
                        fileParent.mkdirs();
                    }

                    outFile.createNewFile();
                }

                OutputStream out = new FileOutputStream(outFile);
                try {
                    // A 1 MiB buffer, allocated anew for each entry.
                    byte[] buffer = new byte[1024 * 1024];

                    int len;

                    while (true) {
                        len = in.read(buffer);

                        if (len <= 0) {
                            break;
                        }

                        out.write(buffer, 0, len);
                    }

                    out.flush();
                } finally {
                    out.close();
                }
                in.close();
                fileList.add(outFile);
            }
        } finally {
            zip.close();
        }
        return fileList;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator keeps "/a/bc" from
     * counting as inside "/a/b". The directory itself counts as inside.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }
}
