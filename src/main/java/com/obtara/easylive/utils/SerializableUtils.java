/*
 * Holds static helpers for Java-serializing objects to files and reading them back, plus a lazily
 * created main-thread Handler for posting work to the UI thread. saveObject and loadObject swallow
 * failures: a failed write deletes the target file and a failed read yields null.
 */
package com.obtara.easylive.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

 public class SerializableUtils {

    private static boolean debug = false;

    private static Handler mainHandler;

    private static File cacheDir;

    private static Map<String, Long> timestamps = new HashMap<String, Long>();

    private static Map<String, File> cacheFiles = new HashMap<String, File>();

    public static void setDebug(boolean flag) {
        SerializableUtils.debug = flag;
    }

    public static Handler getMainHandler() {
        // Created on first use and bound to the main looper, so runnables posted through it run on
        // the UI thread whatever thread posts them.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void post(Runnable r) {
        getMainHandler().post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        getMainHandler().postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        getMainHandler().removeCallbacks(r);
    }

    /**
     * Runs r at once when called on the main thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            getMainHandler().post(r);
        }
    }

    /**
     * 将数据对象写入文件
     */
    public static void saveObject(Object obj, File file) {
        // A null file or object is ignored without writing anything.
        if (file==null || obj==null) {
            return;
        }

        ObjectOutputStream out = null;
        FileOutputStream outStream = null;

        try {
            outStream = new FileOutputStream(file);
            out = new ObjectOutputStream(outStream);
            out.writeObject(obj);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written file so the target is left absent rather than holding a
            // truncated stream.
            file.delete();
        } finally {
            // Runs even after the explicit close above; closing an already closed stream has no
            // effect, and any exception here is dropped.
            closeQuietly(out);
            closeQuietly(outStream);
        }
    }

    /**
     * 设置缓存目录
     */
    public static void setCacheDir(File dir) {
        cacheDir = dir;
        // Creates missing parent directories too; a failure to create them is not reported.
        if (cacheDir != null) {
            cacheDir.mkdirs();
        }
    }

    /**
     * 从文件中读取对象
     */
    public static Object loadObject(File file) {
        if (file != null && file.exists()) {
            FileInputStream in = null;
            ObjectInputStream objIn = null;
            Object o = null;
            try {
                in = new FileInputStream(file);
                objIn = new ObjectInputStream(in);
                o = objIn.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(in);
                closeQuietly(objIn);
            }
            // Null covers a corrupt stream, an unknown class and any I/O error alike, so callers
            // cannot tell these from a missing file.
            return o;
        }
        return null;
    }

	/**
	 * 关闭流，判断非空
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
                closeable.close();
			} catch (Exception ignored) { }
		}
	}
}
