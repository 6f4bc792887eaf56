/*
 * Downloads a zip archive, then extracts it into a folder at the same path without ".zip", deletes
 * the archive and reports the request tag as the result. Progress, failure and cancel use the same
 * listener channels as the other tasks, and a failure or cancel deletes both the archive and the
 * folder. The retry count is reset to 0 at start and then holds the latest progress.
 */
package com.obtara.easylive.net.downloader.task;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.net.downloader.base.DownloadListeners;
import com.obtara.easylive.net.downloader.base.FileDownloader;
import com.obtara.easylive.utils.FileHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class UnzipTask extends FileDownloader {

    @Override
    protected void onStart() {
        request.setRetryCount(0);
    }

    /**
     * unzip reports its own failures through onProgress(0), deletes the output folder and returns
     * normally, so onSuccess below runs only if that folder exists. The listener gets the request
     * tag, not a File.
     */
    @Override
    protected void onComplete(File output, boolean isRange) {
        final String zipFilePath = output.getAbsolutePath();
        final String outPath = stripZipSuffix(zipFilePath);
        unzip(zipFilePath, outPath);
        // An archive with no entries still leaves behind the folder that unzip created, so it
        // counts as a success.
        if (!new File(outPath).exists()) {
            return;
        }
        // Only the archive is removed here; the extracted folder stays as the result.
        FileHelper.deleteRecursively(output);
        DownloadListeners.Listener listener = request.getListener();
        if (listener != null) {
            listener.onSuccess(request.getTag());
        }
    }

    /**
     * Cuts the path at its last ".zip", so "/d/gift.zip" gives "/d/gift"; for a path without
     * ".zip", lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    private String stripZipSuffix(String path) {
        return path.substring(0, path.lastIndexOf(".zip"));
    }

    @Override
    protected void onError(int errorCode, String message) {
        final String zipFilePath = request.getFilePath();
        final String outPath = stripZipSuffix(zipFilePath);
        FileHelper.deletePath(zipFilePath);
        FileHelper.deletePath(outPath);
        DownloadListeners.Listener listener = request.getListener();
        if (listener != null) {
            listener.onProgress(errorCode);
        }
    }

    @Override
    protected void onCancel() {
        final String zipFilePath = request.getFilePath();
        final String outPath = stripZipSuffix(zipFilePath);
        FileHelper.deletePath(zipFilePath);
        FileHelper.deletePath(outPath);
        DownloadListeners.Listener listener = request.getListener();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void onProgress(int progress, long networkSpeed) {
        request.setRetryCount(progress);
        DownloadListeners.Listener listener = request.getListener();
        if (listener != null) {
            listener.onError(progress);
        }
    }


    /**
     * Extracts each entry through a 1024-byte buffer; any exception, including a failure to open
     * the archive, goes to the catch, which removes both paths and reports failure code 0.
     */
    private void unzip(String zipFile, String outPath) {
        final int size = 1024;
        byte[] buffer = new byte[size];
        try {
            File fileOut = new File(outPath);
            if(!fileOut.isDirectory()) {
                fileOut.mkdirs();
            }
            ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipFile));
            try {
                ZipEntry zipEntry = null;
                while ((zipEntry = zipStream.getNextEntry()) != null) {
                    // The check below appends a separator so that a sibling such as "/d/gift2/x"
                    // is not taken as inside "/d/gift"; skipped entries need no closeEntry,
                    // because getNextEntry moves past their data.
                    String filePath = outPath + File.separator + zipEntry.getName();
                    //跳过解压到目标目录之外的条目
                    if (!new File(filePath).getCanonicalPath().startsWith(fileOut.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if(zipEntry.isDirectory()) {
                        File filePathDir = new File(filePath);
                        if(!filePathDir.isDirectory()) {
                            filePathDir.mkdirs();
                        }
                    } else {
                        Logger.debug("GiftDownloadTask", "file unzip : " + filePath);
                        //预先创建文件夹
                        if(filePath.lastIndexOf(File.separator) > 0) {
                            String descPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
                            File distPath = new File(descPath);
                            if(!distPath.isDirectory()) {
                                distPath.mkdirs();
                            }
                        }
                        // An existing file at this path is overwritten, since append is false.
                        FileOutputStream fos = new FileOutputStream(filePath, false);
                        BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);
                        try {
                        int byteCount = 0;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so each pass of this loop copies exactly one entry.
                        while ((byteCount = zipStream.read(buffer, 0, size)) != -1)// 循环从输入流读取
                        {
                            bos.write(buffer, 0, byteCount);// 将读取的字节写入输出文件
                        }
                        zipStream.closeEntry();
                        bos.flush();
                        } finally {
                            IOUtils.closeQuietly(bos);
                        }
                    }
                }
            } finally {
                // The stream is closed even when an entry fails, and the exception still reaches
                // the outer catch.
                IOUtils.closeQuietly(zipStream);
            }
        } catch (Exception e) {
            Logger.e("GiftDownloadTask", "Unzip exception" + e);
            FileHelper.deletePath(zipFile);
            FileHelper.deletePath(outPath);
            DownloadListeners.Listener listener = request.getListener();
            if (listener != null) {
                listener.onProgress(0);
            }
        }
    }
}
