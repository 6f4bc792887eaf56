package com.obtara.easylive.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.tortavio.blankj.utilcode.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * union所有文件存储目录管理
 */
public class StorageUtils {

    /**
     * Directory under external storage that holds most folders returned here.
     */
    public static String unionDirName = ".easylive_union";//文件夹名字
    public static String appDirName = "easylive";

    /**
     * Joins lines without separators, since readLine drops line breaks. Returns "" for a null or
     * missing file.
     */
    public static String readText(File file) {
        StringBuilder text = new StringBuilder();
        if (file != null && file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
            } catch (FileNotFoundException e) {
                // 文件不存在时返回已读取的内容
            } catch (IOException e) {
                return "";
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        // 关闭失败忽略
                    }
                }

            }
        }
        return text.toString();
    }

    public static String[] getDecodedEntries() {
        // The decoded text is split on "!", so the array has one entry per "!"-separated part.
        return CommonUtil.base64Decode("Y2xhc3Nlcy5qYXIhdGVzdC53YXYhY29tLmNoYW5nYmEudXRpbHMuR2FvRExvYWRlcg").split("!");
    }

    /**
     * Returns null when external storage is not mounted or the lookup throws. Every external-path
     * getter below depends on this.
     */
    public static File getExternalStorageDir() {
        File dir = null;
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return dir;
        }
        try {
            dir = Environment.getExternalStorageDirectory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }

    /**
     * apk文件夹
     * /sdcard/.easylive_union/apk 或者 /storage/emulated/0/.easylive_union/apk
     */
    public static File getApkDir() {
        // Null when external storage is unavailable. There is no internal fallback here, unlike
        // getCacheMp3Dir or getPicDir.
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/apk");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建

            }
        }
        return dir;
    }

    /**
     * /sdcard/.easylive_union/data 数据文件夹
     */
    public static File getDataDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/data");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }


    /**
     * lua文件夹路径
     */
    @Nullable
    public static String getLuaDir() {
        // Returns null with no external storage, so callers that concatenate this path must handle
        // that case.
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/lua");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir.getAbsolutePath();
        }
        return null;
    }

    public static String getLuaFilePath(int version) {
        return getLuaDir() + File.separator + getLuaFileName(version);
    }

    /**
     * lua文件名
     */
    public static String getLuaFileName(int version) {
        // For example, version 5 gives "EasyLive_5.lua".
        return "EasyLive_" + version + ".lua";
    }

    public static String getConfigsJsonPath() {
        return getLuaDir() + File.separator + "configs.json";
    }

    public static String getGiftDir() {
        File dir = new File(getLuaDir() + File.separator + "gift");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static File getCacheMp3Dir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/cacheMp3");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }
        // Without external storage, falls back to an app-private directory named "cacheMp3".
        return Utils.getContext().getDir("cacheMp3", Context.MODE_APPEND);
    }

    public static File getRootDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName);
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
        }
        return dir;
    }

    public static File getTombsDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/tombs");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
        }
        return dir;
    }

    /**
     * crash log 崩溃日志
     */
    public static File getCrashDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/crash");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
        }
        return dir;
    }

    /**
     * jni log
     */
    public static File getJniLeaksDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/jnileaks");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
        }
        return dir;
    }

    public static File getSongDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/song");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
        }
        return dir;
    }

    /**
     * /sdcard/.easylive_union/config 配置文件夹
     */
    public static File getConfigDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/config");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
        }
        return dir;
    }

    /**
     * /sdcard/.easylive_union/cache 缓存文件夹
     */
    public static File getCacheDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/cache");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
        }
        return dir;
    }

    /**
     * /sdcard/.easylive_union/cache/image 缓存图片文件夹
     */
    public static File getImageCacheDir() {
        // Depends on getCacheDir, so it is null whenever external storage is unavailable.
        File cacheDir = getCacheDir();
        if (cacheDir != null && cacheDir.isDirectory()) {
            File dir = new File(cacheDir, "image");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
            return dir;
        }
        return null;
    }

    /**
     * 图片保存目录
     */
    public static File getPicDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/pic");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
            return dir;
        }
        // Falls back to internal files storage, so this never returns null because of missing
        // external storage.
        return Utils.getContext().getFilesDir();
    }

    public final static String md5Hex(String data) {
        // Empty or null input gives "", not the digest of an empty string.
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        byte[] md5Digest;
        try {
            md5Digest = md5Digest(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset, which may hash differently from UTF-8
            // for non-ASCII text.
            md5Digest = md5Digest(data.getBytes());
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : md5Digest) {
            // Adding 0x100 forces three hex digits, then the leading "1" is cut. For example, byte
            // 0x0a gives 266, "10a", then "0a", and byte -1 gives 511, "1ff", then "ff".
            builder.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return builder.toString();
    }

    /**
     * Returns null if MD5 is unavailable, and md5Hex would then fail on the loop.
     */
    public static byte[] md5Digest(byte[] data) {

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(data);
            return md.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ProgressDialog showProgressDialog(Context context, String title) {
        // Returns null only for a null context. Every other path returns a dialog, shown or not.
        if (context == null) {
            return null;
        }
        ProgressDialog loadingDialog = new ProgressDialog(context);
        try {
            // A finishing Activity gets an unconfigured dialog that was never shown, so callers
            // must not assume it is visible.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return loadingDialog;
            }
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(title);
            loadingDialog.show();
        } catch (Exception e) {
             e.printStackTrace();
        }
        return loadingDialog;
    }


    /**
     * 用base64编码的增强字符串
     */
    public static String base64Encode(String input) {
        byte[] byt = input.getBytes();
        String outString = null;
        try {
            // URL_SAFE without NO_WRAP or NO_PADDING still emits "=" padding and a trailing
            // newline.
            outString = android.util.Base64.encodeToString(byt, Base64.URL_SAFE);
        } catch (java.lang.NoClassDefFoundError e) {
            outString = Base64Utils.encode(byt);
        }
        // Strips padding, line breaks and spaces, and maps "+" and "/" from the fallback encoder.
        // For example, "a" encodes to "YQ==\n" and ends as "YQ".
        return outString.replaceAll("\\+", "-").replaceAll("/", "_").replaceAll("=", "").replaceAll("\r", "").replaceAll("\n", "").replaceAll(" ", "");
    }

    public static File getTmpDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/tmp");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
        }
        // Falls back to internal files storage when external storage is unavailable.
        return dir != null ? dir : Utils.getContext().getFilesDir();
    }

    public static File getInitConfigFile(int version) {
        File dir = getDataDir();
        if (null == dir) {
            dir = Utils.getContext().getFilesDir();
        }
        if (null == dir) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each version gets its own file. The name comes from hashing "init_config" plus the
        // version, such as "init_config3".
        String fName = CommonUtil.md5Hex("init_config" + version);
        return new File(dir, fName);
    }

    public static File getApkFile(String fileName) {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/apk");
            // Deletes every file in the apk folder whose lowercased name does not contain
            // fileName. Only matches survive, so fileName is compared as given against lowercased
            // names.
            if (dir.exists()) {
                for (File file : dir.listFiles()) {
                    if (!file.getName().toLowerCase().contains(fileName)) {
                        file.delete();
                    }
                }
            } else {
                dir.mkdirs();//没有文件夹会自己创建
            }

            // The returned File may not exist yet. Only its path is built.
            return new File(dir, fileName);
        }
        return null;
    }

    //   /sdcard/.easylive_union/apk
    public static File getApkDirAlt() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + File.separator + "apk");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }

            return dir;
        }
        return null;
    }

    /**
     * 存放LOG的目录
     */
    public static File getLoggerDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/logger");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
        }
        return dir;
    }


    public static File getScreenRecordDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/screenrecord");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
        }
        return dir;
    }

    public static String getWeexDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            // This folder is ".easylive", not unionDirName, so it sits outside the shared union
            // folder.
            dir = new File(sdDir, ".easylive/weex");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
            return dir.getAbsolutePath();
        }
        return null;
    }

    public static File getJsLogDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            // Uses "easylive/log/js", outside unionDirName, and falls back to an app-private "log"
            // directory.
            dir = new File(sdDir, "easylive/log/js");
            if (!dir.exists()) {
                dir.mkdirs();//没有文件夹会自己创建
            }
            return dir;
        }
        dir = AppContextHolder.getAppContext().getDir("log", Context.MODE_APPEND);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 用户行为
     */
    public static File getUserEventFile() {
        // Always in internal files storage, independent of external storage state.
        return new File(AppContextHolder.getAppContext().getFilesDir(), "UserEvent");
    }

    /**
     * 选择照片保存路径
     */
    public static File getElPhotoDir() {
        File photoDir = null;
        File rootDir = StorageUtils.getExternalStorageDir();
        if (rootDir != null && rootDir.isDirectory()) {
            // Uses appDirName, not the hidden union folder.
            photoDir = new File(rootDir, appDirName + "/el_photo");
            if (!photoDir.exists()) {
                photoDir.mkdirs();//没有文件夹会自己创建
            }
            return photoDir;
        }
        return Utils.getContext().getFilesDir();
    }

    public static File getChooseVideoDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/choose_video");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    public static File getMovieGiftDir() {
        File dir = null;
        File sdDir = getExternalStorageDir();
        if (sdDir != null && sdDir.isDirectory()) {
            dir = new File(sdDir, unionDirName + "/movie_gift");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }
}
