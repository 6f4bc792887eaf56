/*
 * Downloads a request's URL over HTTP into its file path and reports through abstract hooks that
 * subclasses implement. download stores the request and URL in fields, then doDownload does the
 * work. It skips the network when the target file is already non-empty or a local copy exists.
 * Otherwise it sends a GET, with a Range header when a .cache file beside the target already holds
 * bytes, and streams the body into that cache file while reporting progress. executeRequest
 * follows 301/302 redirects and retries 404s itself and stores the URL that answered. A complete
 * cache file is moved onto the target; other outcomes end in onError with a numeric code, or in
 * onCancel.
 */
package com.obtara.easylive.net.downloader.base;

import android.text.TextUtils;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.net.HttpGetRequest;
import com.obtara.easylive.net.HttpClientFactory;
import com.obtara.easylive.net.UrlUtils;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 描述：下载引擎逻辑
 */
public abstract class FileDownloader<T extends DownloadRequest> implements Downloader<DownloadRequest> {

    /**
     * Set from the request on each download call; executeRequest replaces it with the URL whose
     * response it finally returns.
     */
    protected String url;
    /**
     * Overwritten on every download call, so an instance holds only the latest request.
     */
    protected T request;

    @Override
    public void download(DownloadRequest request) throws DownloadError {
        this.request = (T) request;
        url = request.getUrl();
        doDownload(request);
    }

    protected void doDownload(DownloadRequest request) throws DownloadError {
        String filePath = request.getFilePath();
        // A missing URL or path reports code 1 without touching the disk.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            onError(1, "null_url");
            return;
        }
        File saveFile = new File(filePath);

        InputStream is = null;
        RandomAccessFile cacheFile = null;
        try {
            // An existing non-empty target counts as already downloaded and completes without
            // onStart or any request; an empty one is recreated and fetched again.
            if (saveFile.exists()) {
                if (saveFile.length() > 0) {
                    onComplete(saveFile, true);
                    return;
                }
                // 空文件则重新创建
                saveFile.delete();
                saveFile.createNewFile();
            }

            onStart();

            // 本地已有文件则直接拷贝
            if (!CommonUtil.isEmpty(request.getLocalPath())) {
                File localFile = new File(request.getLocalPath());
                if (FileHelper.fileExists(localFile)) {
                    // A local copy that exists is copied onto the target and completes without a
                    // network request.
                    FileUtils.copyFile(localFile, saveFile);
                    onComplete(saveFile, true);
                    return;
                }
            }

            // 断点续传的缓存文件
            File tempFile = new File(filePath + ".cache");
            // Holds the number of bytes already cached; for example, 1,000 cached bytes send
            // "Range: bytes=1000-".
            long offset = 0;
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            } else {
                offset = tempFile.length();
            }

            // 设置不自动处理重定向
            DefaultHttpClient client = HttpClientFactory.getClient();
            // Turns off the client's own redirect handling so executeRequest can follow redirects
            // itself and record the final URL.
            client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);
            client.setRedirectHandler(new UrlUtils.NoRedirectHandler());

            HttpGetRequest get = new HttpGetRequest(url);

            if (offset > 0) {
                get.addHeader("Range", "bytes=" + offset + "-");
            }
            // Allows at most eight requests in total across redirects and 404 retries.
            HttpResponse response = executeRequest(url, client, get, 8);
            if (response != null && (HttpStatus.SC_OK == response.getStatusLine().getStatusCode() || HttpStatus
                    .SC_PARTIAL_CONTENT == response.getStatusLine().getStatusCode())) {
                boolean isChunked = false;
                int statusCode = response.getStatusLine().getStatusCode();
                if (HttpStatus.SC_OK == statusCode) {
                    // A 200 carries the whole body, so writing starts from the beginning.
                    offset = 0;
                }
                HttpEntity entity = response.getEntity();
                // A response without a body reports code 3, with the status code as the message.
                if (null == entity) {
                    onError(3, "" + statusCode);
                    return;
                }
                // The total is cached bytes plus body length; for example, offset 1,000 with a 206
                // body of 4,000 gives 5,000, while a 200 has already reset offset so the total
                // equals the body length.
                long contentLength = entity.getContentLength();
                long totalLength = offset + contentLength;
                // A length of 0 or -1 (unknown) is treated as chunked: progress stays at 1, and
                // the total is taken from the bytes read once the stream ends.
                if (contentLength <= 0) {
                    isChunked = true;
                    totalLength = -1;
                }
                {
                    is = entity.getContent();
                    cacheFile = new RandomAccessFile(tempFile, "rw");
                    // Writing continues after the bytes already cached, or starts over for a 200.
                    cacheFile.seek(offset);
                    // Truncates anything past offset, so a 200 rewrite keeps no stale bytes from
                    // an earlier partial download.
                    cacheFile.setLength(offset);
                    byte[] buffer = new byte[4096];
                    int len;
                    // Starts at 1 and changes only when the total is known.
                    int percent = 1;
                    // Cancellation is checked before each 4 KB read, so a canceled download stops
                    // after the buffer in progress is written.
                    while (!request.isCanceled()) {
                        len = is.read(buffer);
                        if (len == -1) {
                            // readLen=-1 表示读取结束
                            break;

                        } else {
                            offset += len;
                            cacheFile.write(buffer, 0, len);
                            if (totalLength > 0) {
                                // For example, 2,500 of 5,000 bytes gives 50; computing in double
                                // keeps offset * 100 from overflowing.
                                percent = (int) (offset * 100.0 / totalLength);
                            }
                            onProgress(percent, totalLength);
                        }

                    }
                }
                if (request.isCanceled()) {
                    // Aborting the GET drops the connection without reading the rest of the body;
                    // the cache file stays, so a later request for the same path resumes from it.
                    get.abort();
                    onCancel();
                    return;
                }
                if (isChunked) {
                    // Without a known length, the bytes received are taken as the whole file.
                    totalLength = offset;
                }
                // Only an exact byte count, or a body without a length read to its end, moves the
                // cache file to the target path.
                if (totalLength == offset) {
                    moveFile(tempFile, saveFile);
                    onComplete(saveFile, isChunked);
                } else if (totalLength > offset) {
                	closeQuietly(is, cacheFile);
                    onError(4, "" + statusCode);
                }
            } else {
                // Any status other than 200 or 206, or no response at all, reports code 2 with the
                // status code or "null".
                get.abort();
                closeQuietly(is, cacheFile);
                onError(2, "null_response_"
                        + (response != null ? response.getStatusLine().getStatusCode() : "null"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
            // 兼容 No Space left on device 和 No space left on device
            if (msg != null && msg.toLowerCase().contains("no space")) {
                // An out-of-space error shows a toast to the user; every exception then reports
                // code 5 with its message and the URL.
                ToastUtil.showLongToast("你的存储空间不足，请先清理你的SD卡内容");
            } else {
            	closeQuietly(is, cacheFile);
            }
            onError(5, msg + "  url  " + url);
        } finally {
        	// Closes the stream and cache file on every path, including the early returns above.
        	closeQuietly(is, cacheFile);
        }
    }

    /**
     * @return true 忽略此次下载
     */
    protected boolean shouldSkip() throws DownloadError {
        return false;
    }

    /**
     * @return true 支持断点续传
     */
    protected boolean supportsResume() {
        return false;
    }

    /**
     * 下载开始
     */
    protected abstract void onStart();

    /**
     * 下载进行中
     *
     * @param progress   0-100
     */
    protected abstract void onProgress(int progress, long total);

    /**
     * 下载失败
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    protected abstract void onError(int code, String msg);


    /**
     * 下载成功
     *
     * @param file 下载后的文件
     */
    protected abstract void onComplete(File file, boolean isChunked);

    /**
     * 下载任务被取消
     */
    protected abstract void onCancel();

    /**
     * Resolves the URL's host name on the calling thread unless the code is 4, then discards the
     * result; lookup failures are only printed.
     */
    protected void verifyHost(int code, String ip) {
        try {
            if (code != 4 && !CommonUtil.isEmpty(url)) {
                // 解析下载地址的域名
            	InetAddress.getByName(new URI(url).getHost());
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Errors are printed instead of thrown, so this can run in cleanup paths.
     */
    private void closeQuietly(InputStream is, RandomAccessFile raf){
    	try {
            if (null != is) {
                is.close();
            }
            if (null != raf) {
            	raf.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains the remaining body so the connection is released before the same request object is
     * sent again.
     */
    private void consumeEntity(HttpResponse response) throws IOException {
        if (response.getEntity() != null) {
            response.getEntity().consumeContent();
        }
    }

    protected void moveFile(File sourceFile, File destFile) throws IOException {
        // Tries a rename first; if it fails, for example across file systems, the file is copied
        // and the source deleted.
        if (!sourceFile.renameTo(destFile)) {
            FileUtils.copyFile(sourceFile, destFile);
            FileUtils.deleteQuietly(sourceFile);
        }
    }

    protected HttpResponse executeRequest(String url, DefaultHttpClient client, HttpRequestBase getMethod, int count) {
        HttpResponse response = null;
        // The count is decremented before sending, so a call that receives 1 sends one request and
        // never recurses.
        count = count - 1;
        try {
            getMethod.setURI(new URI(url));
        } catch (Exception e) {
            // A URL that URI rejects is encoded by UrlUtils and tried again; if that also fails,
            // null is returned and nothing is sent.
            try {
                url = UrlUtils.encode(url);
                getMethod.setURI(new URI(url));
            } catch (Exception e1) {
                e1.printStackTrace();
                return response;
            }
        }
        try {
            getMethod.getAllHeaders();
            response = client.execute(getMethod);
            int statusCode = response.getStatusLine().getStatusCode();
            Logger.error("findActualFileURI", url + "  getMethod：" + getMethod.getMethod() + " statusCode " +
                    statusCode);
            // On 404 the body is drained and a retry uses this.url (or its UrlUtils encoding) with
            // "%2B" turned back into "+", but only when that differs from the URL just tried and
            // attempts remain; otherwise null.
            if (HttpStatus.SC_NOT_FOUND == statusCode) {
                consumeEntity(response);
                // 将 %2B 还原为 + 后重试
                String encodeUrl = this.url;
                if (!encodeUrl.contains("%2B")) {
                    encodeUrl = UrlUtils.encode(this.url);
                }

                if (!url.equals(encodeUrl) && encodeUrl.contains("%2B")) {
                    if (count > 0) {
                        return executeRequest(encodeUrl.replace("%2B", "+"), client, getMethod, count);
                    }
                }
                return null;
            } else if ((HttpStatus.SC_MOVED_TEMPORARILY == statusCode || HttpStatus.SC_MOVED_PERMANENTLY ==
                    statusCode) && count > 0) {
                consumeEntity(response);
                return executeRequest(response.getFirstHeader("location").getValue(), client, getMethod, count);
            } else {
                // Any other status, including a redirect with no attempts left, is returned as
                // final, and its URL is stored.
                this.url = url;
                return response;
            }
        } catch (Exception error) {
            // A failed execute returns null, which doDownload reports as code 2.
            error.printStackTrace();
        }
        return null;
    }
}
