/*
 * Static helpers that launch the camera, the system album and CropImageActivity, and that turn the
 * intents they return into file paths. The static currentFile links a camera launch to the later
 * path lookups that find no path in the returned intent. Camera shots and crop outputs both go
 * into photoDir. Each crop is started under the caller's request code plus 301, which is how
 * CropImageHelper tells crop results from pick results.
 */
package com.obtara.easylive.cropimage.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.obtara.easylive.cropimage.CropImageActivity;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 跳转系统相机
 */
public class PhotoUtils {


    /**
     * Shared folder for camera shots and crop outputs, under DCIM/Camera on external storage.
     */
    private static final File photoDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/");
    /**
     * Camera output shared between calls: startCamera replaces it on every launch, and
     * getImagePath and getResultPath read it back when an intent carries no path. It lasts only as
     * long as the process.
     */
    private static File currentFile;

    /**
     * When no camera shot was started in this process, this makes an empty file in photoDir, so
     * callers get a non-null File. A failed createNewFile is only logged, and the File is still
     * returned.
     */
    public static File getCurrentFile() {
        if (currentFile == null) {
            ensureDirExists();
            currentFile = new File(photoDir, createPhotoFileName());
            if (!currentFile.exists()) {
                try {
                    currentFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return currentFile;
    }

    private static String createPhotoFileName() {
        // A random UUID followed directly by the suffix, as in <uuid>photo.jpg, so names do not
        // clash in the shared folder.
        return UUID.randomUUID() + "photo.jpg";
    }

    private static String createCropFileName() {
        return UUID.randomUUID() + "crop_photo.jpg";
    }

    /**
     * 选择系统相机
     */
    public static void startCamera(Activity activity, int requestCode) {
        try {
            ensureDirExists();
            // Replaced before the launch so that a later result with a null intent maps to this
            // shot.
            currentFile = new File(photoDir, createPhotoFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes straight to this Uri; the write-grant flag lets it write through
            // the Uri that FileHelper gives.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileHelper.getFileUri(currentFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Thrown when no app handles image capture.
            ToastUtil.showShortToast("没有本地SD卡");
        }
    }
    public static void startCamera(Fragment fragment, int requestCode) {
        try {
            ensureDirExists();
            currentFile = new File(photoDir, createPhotoFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileHelper.getFileUri(currentFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // A detached fragment gets no launch, but currentFile has already been replaced.
            if(fragment.isAdded())
                fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShortToast("没有本地SD卡");
        }
    }

    /**
     * 打开系统相册
     */

    public static void openAlbum(Context context, int requestCode) {
        ensureDirExists();
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 裁剪图片
     */
    public static void cropImage(Activity activity, String photoPath, int requestCode) {
        // On special devices the image is first copied into the fixed temp file crop_tmp and that
        // copy is cropped; if the copy fails, a toast is shown and no crop starts.
        if (DeviceUtils.isSpecialDevice()) {
            if (copyUriToTempFile(activity, Uri.fromFile(new File(photoPath)))) {
                cropImage(activity, Uri.fromFile(getCropTempFile()), requestCode);
            } else {
                ToastUtil.showShortToast("所选图片不存在");
                return;
            }
        } else {
            cropImage(activity, Uri.fromFile(new File(photoPath)), requestCode);
        }
    }

    public static void cropImage(Fragment fragment, Uri photoUri, int requestCode) {
        ensureDirExists();
        // The result code is requestCode + 301, so 1001 becomes 1302; the output goes to a new,
        // uniquely named file in photoDir.
        CropImageActivity.startForResult(fragment, requestCode + 301, photoUri, Uri.fromFile(new File(photoDir, createCropFileName())));
    }

    private static void cropImage(Activity activity, Uri photoUri, int requestCode) {
        ensureDirExists();
        CropImageActivity.startForResult(activity, requestCode + 301, photoUri, Uri.fromFile(new File(photoDir, createCropFileName())));

    }

    /**
     * Returns false when the Uri cannot be opened or copied, since only IOException is caught. The
     * old temp file is deleted first, so each copy replaces the one before.
     */
    private static boolean copyUriToTempFile(Activity activity, Uri uri) {
        ensureDirExists();
        File file = getCropTempFile();

        try {
            ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(uri, "r");
            ParcelFileDescriptor.AutoCloseInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
            FileHelper.deleteRecursively(file);
            FileHelper.copyStream(in, new FileOutputStream(file));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    private static File getCropTempFile() {
        return new File(StorageUtils.getTmpDir(), "crop_tmp");
    }

    /**
     * No intent, or no data Uri together with an empty action, means a camera shot and gives
     * currentFile. A content Uri is looked up in the media store and a file Uri gives its path.
     * Any other scheme, or a failed lookup, gives null.
     */
    public static String getImagePath(Activity activity, Intent data) {
        if (data == null) {
            return getCurrentFile().toString();
        } else {
            Uri selectedImage = data.getData();

            if (selectedImage == null) {
                // Some pickers put the Uri string in the action instead of the data.
                String urlsString = data.getAction();
                if (CommonUtil.isEmpty(urlsString))
                    return getCurrentFile().toString();

                selectedImage = Uri.parse(urlsString);
            }

            if (selectedImage != null) {
                String scheme = selectedImage.getScheme();
                if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    if (DeviceUtils.isSpecialDevice()) {
                        /*先查询 uri 本身，再按 _id 在系统相册中查找真实路径*/
                        Cursor cursor = null;
                        Cursor cursorByid = null;
                        String filePath = null;
                        try {
                            cursorByid = activity.getContentResolver().query(selectedImage, null, null, null, null);
                            String id = "";
                            // Reads both the path and the media _ID from the returned row; with no
                            // row the id stays empty and filePath stays null.
                            if (cursorByid != null && cursorByid.moveToFirst()) {
                                int column_index = cursorByid.getColumnIndex(MediaStore.Images.Media.DATA);
                                int column_index_id = cursorByid.getColumnIndex(MediaStore.Images.Media._ID);
                                filePath = cursorByid.getString(column_index);
                                id = cursorByid.getString(column_index_id);
                                // On platforms below 14 the cursor is closed early; the finally
                                // block closes it again.
                                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                                    cursorByid.close();
                                }
                            }


                            // Scans every external image for the same _ID; a match replaces the
                            // path from the first query, and no match keeps it. If this query
                            // returns null, the loop throws, the catch logs it, and the path found
                            // so far is returned.
                            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                            while (cursor.moveToNext()) {
                                String dbid = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                                if (id.equals(dbid)) {
                                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                    break;
                                }
                            }
                            return filePath;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursorByid != null) {
                                cursorByid.close();
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        return filePath;
                    } else {
                        String[] filePathColumn = {
                                MediaStore.Images.Media.DATA
                        };
                        Cursor cursor = null;
                        try {
                            cursor = activity.getContentResolver().query(
                                    selectedImage, filePathColumn, null, null, null);
                            // Only the DATA column is requested; an empty or null cursor falls
                            // through to null.
                            if (cursor != null && cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                String filePath = cursor.getString(columnIndex);
                                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                                    cursor.close();
                                }
                                return filePath;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                } else if ("file".equals(scheme)) {
                    return selectedImage.getPath();
                }
            } else {
                return null;
            }
        }
        return null;
    }

    public static String getResultPath(Intent data) {
        // The crop result intent carries its output Uri under this key; without it, the path of
        // getCurrentFile is returned instead.
        Uri outputPath = data.getParcelableExtra("result_output_path");
        if (outputPath == null) {
            return getCurrentFile().getAbsolutePath();
        }
        return outputPath.getPath();
    }

    private static void ensureDirExists() {
        try {
            // The result of mkdirs is ignored, so a missing folder only shows up when a file is
            // later written there.
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
        } catch (Exception e) {
            // 忽略创建目录失败
        }
    }
}
