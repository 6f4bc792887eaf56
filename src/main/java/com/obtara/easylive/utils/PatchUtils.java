package com.obtara.easylive.utils;

public class PatchUtils {

    static {
        // Runs at class initialization; if the library is missing, first use fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("ApkPatchLibrary");
    }

    /**
     * Patch 生成合并后的新文件  提供C代码合并
     * @param oldApkPath  当前APK包路径
     * @param newApkPath  合并后新APK文件输出路径
     * @param patchPath   差量包APK路径
     */
    public static native int patch(String oldApkPath, String newApkPath,
                                   String patchPath);
}
