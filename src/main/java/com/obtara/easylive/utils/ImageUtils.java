package com.obtara.easylive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.tortavio.live.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers: conversions, files and the photo gallery.
 */
public class ImageUtils {

    /** Largest edge, in pixels, of a bitmap decoded by decodeSampledBitmap. */
    private static final int MAX_DECODE_EDGE = 1920;

    /**
     * Writes bitmap to path (parent directories are created). Returns false when the bitmap or
     * path is missing or writing fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            return bitmap.compress(format, quality, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            SerializableUtils.closeQuietly(os);
        }
    }

    /** PNG bytes of bitmap; null for a null bitmap. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /** The whole content of a file; null when it cannot be read. */
    public static byte[] readFileBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            SerializableUtils.closeQuietly(in);
        }
    }

    /**
     * The drawable's own bitmap when it is a BitmapDrawable, otherwise the drawable drawn at its
     * intrinsic size (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes an image file, sub-sampled by powers of two so that neither edge exceeds 1920
     * pixels. Null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / sample > MAX_DECODE_EDGE || opts.outHeight / sample > MAX_DECODE_EDGE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** Tells the media scanner about a new picture so it shows up in the gallery. */
    public static void notifyGallery(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * Downloads the picture at url in the background into the public Pictures directory, adds it
     * to the gallery and toasts the result.
     */
    public static void saveImageFromUrl(Activity activity, final String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        final Context context = activity.getApplicationContext();
        ThreadPoolUtil.runOnCachedThread(new Runnable() {
            @Override
            public void run() {
                File saved = download(url);
                if (saved != null) {
                    notifyGallery(context, saved);
                    ToastUtil.showShortToast(R.string.el_download_success);
                } else {
                    ToastUtil.showShortToast("Could not save the picture");
                }
            }
        });
    }

    private static File download(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            in = conn.getInputStream();
            byte[] data = readAll(in);
            String ext = guessExtension(conn.getContentType(), url);
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "easylive");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, "img_" + System.currentTimeMillis() + ext);
            OutputStream os = new FileOutputStream(file);
            try {
                os.write(data);
            } finally {
                SerializableUtils.closeQuietly(os);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            SerializableUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String guessExtension(String contentType, String url) {
        String ct = contentType == null ? "" : contentType.toLowerCase();
        String u = url.toLowerCase();
        if (ct.contains("png") || u.contains(".png")) return ".png";
        if (ct.contains("gif") || u.contains(".gif")) return ".gif";
        if (ct.contains("webp") || u.contains(".webp")) return ".webp";
        return ".jpg";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) >= 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
