package com.obtara.easylive.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Registers saved media with the system media store so galleries list them.
 */
public class MediaStoreUtils {

    /**
     * Adds an MP4 video file to the media store. createTime is the time taken in milliseconds
     * (0 means the file's modification time); duration is in milliseconds. Returns the new
     * entry's uri, or null when it could not be added.
     */
    public static Uri insertVideo(Context context, String filePath, long createTime, int duration) {
        if (context == null || filePath == null) {
            return null;
        }
        File file = new File(filePath);
        long time = createTime > 0 ? createTime : (file.exists() ? file.lastModified() : System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, time);
        if (duration > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            ImageUtils.notifyGallery(context, file);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
