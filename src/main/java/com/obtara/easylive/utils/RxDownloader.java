package com.obtara.easylive.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads a resource package into a directory.
 */
public class RxDownloader {

    /**
     * Downloads url and unpacks it into dir: a zip archive is extracted, any other file is stored
     * in dir under its URL name. Emits the progress in percent (0..100), then completes; on
     * failure dir is removed (its existence marks a finished download) and the error is
     * delivered. Runs on an I/O thread and delivers on the main thread.
     */
    public static Observable<Integer> downloadFile(final String url, final String dir) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                File target = new File(dir);
                File temp = new File(target.getParentFile(), target.getName() + ".download");
                try {
                    fetch(url, temp, emitter);
                    File work = new File(target.getParentFile(), target.getName() + ".unpack");
                    FileHelper.deletePath(work.getAbsolutePath());
                    if (!work.mkdirs() && !work.isDirectory()) {
                        throw new IOException("cannot create " + work);
                    }
                    if (isZip(temp)) {
                        unzip(temp, work);
                    } else {
                        String name = new File(new URL(url).getPath()).getName();
                        if (name.length() == 0) name = "file";
                        if (!temp.renameTo(new File(work, name))) {
                            throw new IOException("cannot move download into " + work);
                        }
                    }
                    FileHelper.deletePath(target.getAbsolutePath());
                    if (!work.renameTo(target)) {
                        throw new IOException("cannot move " + work + " to " + target);
                    }
                    if (!emitter.isDisposed()) {
                        emitter.onNext(100);
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    FileHelper.deletePath(target.getAbsolutePath());
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                } finally {
                    temp.delete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static void fetch(String url, File dest, ObservableEmitter<Integer> emitter) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        InputStream in = null;
        OutputStream out = null;
        try {
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long total = conn.getContentLength();
            in = new BufferedInputStream(conn.getInputStream());
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) >= 0) {
                if (emitter.isDisposed()) {
                    throw new IOException("cancelled");
                }
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    int percent = (int) (done * 99 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        emitter.onNext(percent);
                    }
                }
            }
        } finally {
            SerializableUtils.closeQuietly(in);
            SerializableUtils.closeQuietly(out);
            conn.disconnect();
        }
    }

    private static boolean isZip(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] head = new byte[4];
            return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } finally {
            SerializableUtils.closeQuietly(in);
        }
    }

    private static void unzip(File zip, File outDir) throws IOException {
        String root = outDir.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(outDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = zin.read(buf)) >= 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    SerializableUtils.closeQuietly(os);
                }
            }
        } finally {
            SerializableUtils.closeQuietly(zin);
        }
    }
}
