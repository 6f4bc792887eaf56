// Stands in for the maker's utility library (com.tortavio.blankj.utilcode): only the members the app calls.
package com.tortavio.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Deletes everything inside dir (files and sub-directories) and keeps dir itself.
     * A missing dir counts as success; a plain file is not a directory and fails.
     */
    public static boolean deleteFilesInDir(File dir) {
        if (dir == null) return false;
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.delete()) return false;
                } else if (file.isDirectory()) {
                    if (!deleteDir(file)) return false;
                }
            }
        }
        return true;
    }

    private static boolean deleteDir(File dir) {
        return deleteFilesInDir(dir) && dir.delete();
    }

    /**
     * Copies srcPath to destPath, creating the parent directories. Returns false when the source
     * is not a file, source and destination are the same, or the copy fails.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        if (srcPath == null || destPath == null) return false;
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (!src.isFile()) return false;
        if (src.getAbsolutePath().equals(dest.getAbsolutePath())) return false;
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dest, false);
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
