/*
 * Static helpers for device files: UTF-8 text read and write, recursive delete, move, stream and
 * asset copy, an MD5 check, and building a Uri to share a file. Most methods print failures and
 * return false or null. moveFile, copyAsset and copyStream throw IOException instead. copyStream
 * closes both streams it is given, so the asset copiers pass it streams they are done with.
 */
package com.obtara.easylive.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

import com.obtara.easylive.storage.digest.Md5Util;

public class FileHelper {
    public static boolean writeStringToFile(String content, String toFile) {
        if (toFile == null || content == null) {
            return false;
        }
        // Whatever is already at the path, even a directory tree, is deleted first so the output
        // stream can open it as a new file.
        File file = new File(toFile);
        if (fileExists(file)) {
            deleteRecursively(file);
        }
        BufferedOutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(
                    new FileOutputStream(file));
            outputStream.write(content.getBytes("UTF-8"), 0, content.getBytes().length);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (outputStream != null) {
                closeQuietly(outputStream);
            }
        }
    }

    /**
     * Yields null for a missing file, a null path (new File throws inside the try) or any read
     * error. The whole file is buffered before it is decoded as UTF-8, so multi-byte characters
     * split across 1024-byte chunks stay intact.
     */
    public static String readFileToString(String fromFile) {
        BufferedInputStream bufin = null;
        try {
            File file = new File(fromFile);
            if (!file.exists()) {
                return null;
            }
            bufin = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len;
            byte[] buffer = new byte[1024];
            while ((len = bufin.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }
            bufin.close();
            out.flush();
            String content = new String(out.toByteArray(), "UTF-8");
            out.close();
            return content;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufin != null) {
                closeQuietly(bufin);
            }
        }
        return null;
    }

    public static boolean pathExists(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        return file.exists();
    }

    public static boolean fileExists(File file) {
        if (file == null)
            return false;
        return file.exists();
    }

    /**
     * Children go before their directory because File.delete cannot remove a non-empty one. If
     * listFiles returns null on an I/O error, only the delete of the directory itself is tried. A
     * path that does not exist is left alone, and delete results are ignored.
     */
    public static void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }

            file.delete();
        }
    }

    public static void deletePath(String path) {
        if (CommonUtil.isEmpty(path)) {
            return;
        }
        deleteRecursively(new File(path));
    }

    /**
     * When renameTo fails, for example across volumes, the file is copied and then the source is
     * deleted. A failing copy throws and keeps the source.
     */
    public static void moveFile(File from, File to) throws IOException {
        if (!from.renameTo(to)) {
            FileUtils.copyFile(from, to);
            FileUtils.deleteQuietly(from);
        }
    }


    /**
     * copyStream closes both streams. The finally close covers an asset open that throws before
     * copyStream runs.
     */
    public static void copyAsset(Context cxt, String dest, String fromAssetPath) throws IOException {
        OutputStream myOutput = new FileOutputStream(dest);

        try {
            copyStream(cxt.getAssets().open(fromAssetPath), myOutput);
        } finally {
            closeQuietly(myOutput);
        }
    }


    /**
     * A null argument throws inside the try and is absorbed, so null is accepted.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors the asset tree under targetDir. A non-empty listing counts as a directory, which is
     * created and recursed into; an empty listing counts as a file and is copied. For example,
     * "fonts" holding "a.ttf" creates targetDir, then recurses with "targetDir/a.ttf" and
     * "fonts/a.ttf". Each call catches its own errors, so one failing entry still lets its
     * siblings be copied.
     */
    public static void copyAssetsDir(Context context, String targetDir, String assetsDir) {
        try {
            String fileNames[] = context.getAssets().list(assetsDir);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                new File(targetDir).mkdirs();//如果targetDir中间某一目录不存在，会一直递归创建文件夹
            } else {//如果是文件
                InputStream is = context.getAssets().open(assetsDir);
                try {
                    copyStream(is, new FileOutputStream(new File(targetDir)));
                } finally {
                    closeQuietly(is);
                }
                return;
            }

            for (String fileName : fileNames) {
                copyAssetsDir(context, targetDir +"/"+ fileName, assetsDir +"/"+ fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static Uri getFileUri(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(AppContextHolder.getContext(), "com.obtara.easylive.appunion.FileProvider", file);
        }
        return uri;
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {

        try {
            byte[] b = new byte[1024];
            int length = in.read(b);
            while (length > 0) {
                out.write(b, 0, length);
                length = in.read(b);
            }

            out.flush();
        } finally {
            FileHelper.closeQuietly(in);
            FileHelper.closeQuietly(out);
        }
    }

    public static boolean isFileChecksumValid(String path, String checksum) {
        if (!pathExists(path)) {
            return false;
        }
        // An existing file passes without hashing when no checksum is given. Otherwise the string
        // must equal Md5Util's output exactly, including letter case.
        if (TextUtils.isEmpty(checksum)) {
            return true;
        }
        return TextUtils.equals(checksum, Md5Util.fileMd5(new File(path)));
    }
}
