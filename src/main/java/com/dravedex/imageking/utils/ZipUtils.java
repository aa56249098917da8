/*
 * Zips and unzips with java.util.zip. zipDir and zipFiles open one ZipOutputStream and pass each
 * file to add, which writes one entry under the file's bare name and streams it through copy in 8
 * KB chunks. unzip writes the entries in order under destDir. Every public method catches all
 * exceptions, prints them and returns false, so a partly written archive or folder may remain.
 */
package com.dravedex.imageking.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Packs the files directly in srcDir (by name) into zipPath.
     */
    public static boolean zipDir(String srcDir, String zipPath) {
        // listFiles gives null when srcDir is not a readable folder; subfolders are skipped, not
        // entered.
        File[] files = new File(srcDir).listFiles();
        if (files == null) {
            return false;
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : files) {
                if (file.isFile()) {
                    add(out, file);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Packs the given files (by name) into zipPath.
     */
    public static boolean zipFiles(List<String> paths, String zipPath) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String path : paths) {
                // Entries carry only the file name, so two paths ending in the same name make a
                // duplicate entry; ZipOutputStream throws on it and the method returns false.
                add(out, new File(path));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unpacks zipPath into destDir.
     */
    public static boolean unzip(String zipPath, String destDir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file's folder may have no entry of its own, or one that comes later, so the
                // parent is made for every file.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // copy stops at the end of the current entry, because ZipInputStream reports
                    // -1 there; only the inner file stream is closed, and the archive stream stays
                    // open for the next entry.
                    copy(in, out);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void add(ZipOutputStream out, File file) throws Exception {
        out.putNextEntry(new ZipEntry(file.getName()));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
