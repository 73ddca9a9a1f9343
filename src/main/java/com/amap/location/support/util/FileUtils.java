package com.amap.location.support.util;

import com.amap.location.platform.ApplicationHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * The library's folder in internal storage: the files dir of the app.
     */
    public static String getInnerStoragePath() {
        return ApplicationHolder.getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readString(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unpacks the zip file into outDir; with overwrite false existing files are kept. Returns false
     * on any failure.
     */
    public static boolean unZipFolder(String zipPath, String outDir, boolean overwrite) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    // Directory entries are created even when overwrite is false, and the result
                    // of mkdirs is ignored.
                    out.mkdirs();
                } else if (overwrite || !out.exists()) {
                    // Parents are created because an archive may list a file before its directory
                    // entry, or without one.
                    out.getParentFile().mkdirs();
                    write(zis, out);
                }
            }
            // Files skipped because they already existed still count as success.
            return true;
        } catch (IOException e) {
            // When a failure happens partway, the files already written stay in place.
            return false;
        }
    }

    private static void write(InputStream in, File out) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // in is the zip stream positioned at one entry. read returns -1 at the end of that
            // entry, so only that entry is copied, and in stays open for the next one.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                fos.write(buf, 0, n);
            }
        }
    }
}
