/*
 * Downloads one URL to a file path on its own thread, resuming from a partial "<target>.cache"
 * file. download() reports an existing non-empty target at once. Otherwise it sends a HEAD request
 * to learn the length, then a GET with a Range header starting at the cached size, appends to the
 * cache file, and moves that file to the target when the byte count matches. executeWithRedirects
 * follows 301/302 itself and stores the final URL in sourceUrl, so the GET reuses the address the
 * HEAD reached. Outcomes are reported through the DownloadCallback.
 */
package com.obtara.easylive.net.filedownload;

import com.obtara.easylive.net.HttpClientFactory;
import com.obtara.easylive.net.HttpGetRequest;
import com.obtara.easylive.net.HttpHeadRequest;
import com.obtara.easylive.net.UrlUtils;
import com.obtara.easylive.utils.ParseUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownloader {

	private DownloadCallback listener;
	/**
	 * Checked before each read in the copy loop. Once it is true the loop stops, the request is
	 * aborted and onCancel is reported instead of finishing.
	 */
	private volatile boolean cancelled = false;

	private String sourceUrl;
	private String targetPath;
	/**
	 * The resume offset. It is set from the cache file's length, reset to 0 when the server's size
	 * is smaller or the server answers 200, and increased by each write.
	 */
	private long downloadedBytes = 0;

	/**
	 * Shared no-op callback, used when the constructor got fewer than three values.
	 */
	private static DownloadCallback defaultListener = new DownloadCallback();

	/**
	 * values[0] is the URL, values[1] the target path and values[2] the callback. A value of the
	 * wrong type throws ClassCastException, and an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public FileDownloader(Object... values) {
		sourceUrl = (String) values[0];
		if(values.length >= 2) {
			targetPath = (String) values[1];
		}
		if(values.length >= 3) {
			listener = (DownloadCallback) values[2];
		}
	}
	/**
	 * Runs download() on a new thread, so all callbacks arrive on that thread.
	 */
	public void start() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		});
		thread.start();
	}

	public void download() {
		if (listener == null) {
			listener = defaultListener;
		}
		InputStream in = null;
		RandomAccessFile raf = null;
        try {
            // A missing URL or path ends in onError with this message, not in an exception thrown
            // to the caller.
            if (sourceUrl == null) {
                throw new Exception("source url is empty");
            }
            if (targetPath == null) {
                throw new Exception("target url is empty");
            }
            File targetFile = new File(targetPath);
            // A non-empty target counts as already downloaded: onFinished fires with no onStart
            // and no network request.
            if (targetFile != null && targetFile.exists() && targetFile.length() > 0) {
                listener.onFinished(targetFile);
            } else {
                listener.onStart();
                long totalBytes = 0;
                // The partial file sits beside the target. Its length is where a resumed download
                // starts, and an empty one is created when it is absent.
                File cacheFile = new File(targetPath + ".cache");
                if (cacheFile != null && cacheFile.exists()) {
                    downloadedBytes = cacheFile.length();
                } else {
                    cacheFile.createNewFile();
                }
                DefaultHttpClient client = HttpClientFactory.getClient();
                // With the client's own redirect handling off, 301/302 answers reach
                // executeWithRedirects, which follows them and records the final URL.
                client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS,Boolean.FALSE);
                client.setRedirectHandler(new UrlUtils.NoRedirectHandler());
                HttpHeadRequest headRequest = new HttpHeadRequest();

                // The HEAD may follow up to 7 redirect hops (8 tries); the GET below may follow up
                // to 3.
                HttpResponse acResponse = executeWithRedirects(sourceUrl, client, headRequest, 8);
                if(acResponse == null || acResponse.getStatusLine().getStatusCode()!=200){
                    throw new Exception("response return error");
                }
                // If the HEAD answer has no Content-Length header, getLastHeader returns null, and
                // the resulting exception ends in onError.
                totalBytes = ParseUtils
                        .parseIntOrZero(acResponse.getLastHeader("Content-Length").getValue());

                // A cache larger than the remote file is discarded and refilled from 0. An equal
                // size means the cache is complete, so it is moved into place with no GET. For
                // example, a total of 5000 with a 1000-byte cache goes on to request bytes=1000-.
                if (totalBytes < downloadedBytes) {
                    downloadedBytes = 0;
                    cacheFile.delete();
                    cacheFile.createNewFile();
                } else if (totalBytes == downloadedBytes) {
                    moveFile(cacheFile, targetFile);
                    listener.onFinished(targetFile);
                    return;
                }
                HttpGetRequest request = new HttpGetRequest();
                if (downloadedBytes > 0) {
                    request.addHeader("Range", "bytes=" + downloadedBytes + "-");
                }
                HttpResponse response =executeWithRedirects(sourceUrl, client, request, 4);

                // 200 and 206 are both accepted; any other status, or no response, ends in
                // onError.
                if(response == null ||
                        response.getStatusLine().getStatusCode()!=200 &&
                        response.getStatusLine().getStatusCode()!=206) {
                    throw new Exception("response return error");
                }
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    throw new Exception("response return error");
                }
                // A 200 answer carries the whole body, so writing restarts at the beginning.
                if (response.getStatusLine().getStatusCode() == 200) {
                    downloadedBytes = 0;
                }
                in = entity.getContent();
                // Opened read-write without truncation, so seeking to the offset keeps the bytes
                // already cached and overwrites from that point.
                raf = new RandomAccessFile(cacheFile, "rw");
                raf.seek(downloadedBytes);
                byte[] buffer = new byte[4096];
                int length = 0;
                // After every buffer write, progress is reported with the running total and the
                // length from the HEAD request.
                while (!cancelled && (length = in.read(buffer)) > 0 ) {
                    downloadedBytes += length;
                    raf.write(buffer, 0, length);
                    listener.onProgress(downloadedBytes, totalBytes);
                }
                if (cancelled) {
                    request.abort();
                    listener.onCancel();
                } else {
                    // Only an exact match with the HEAD's length finishes the download. Fewer
                    // bytes is an error, and the cache is kept for a later resume.
                    if (totalBytes == downloadedBytes) {
                        moveFile(cacheFile, targetFile);
                        listener.onFinished(targetFile);
                    } else if (totalBytes > downloadedBytes) {
                        throw new Exception("response return error");
                    }
                }
            }
        } catch(Exception e) {
            listener.onError(e.getMessage());
            // A message that mentions "no space", in any letter case, also shows a toast asking
            // the user to free storage.
            if(e.getMessage() != null && e.getMessage().toLowerCase().contains("no space")){
                ToastUtil.showLongToast("你的存储空间不足，请先清理你的SD卡内容");
            }
            e.printStackTrace();
        }finally {
                // Runs on every path, including cancel, finish and error, closing whichever of the
                // stream and file were opened.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
	}

	/**
	 * Rename is tried first. When it fails, for example across file systems, the cache is copied
	 * and then deleted.
	 */
	private void moveFile(File file, File targetFile) throws IOException {
		if (!file.renameTo(targetFile)) {
			FileUtils.copyFile(file, targetFile);
			FileUtils.deleteQuietly(file);
		}
	}

	/**
	 * Each call uses one try. The 404 branch and 301/302 hops both stop once the remaining count is
	 * used up.
	 */
	private HttpResponse executeWithRedirects(String url, DefaultHttpClient client, HttpRequestBase request, int remainTryCount) {
		// Decremented on entry, so a call given 8 sees 7, the next 6, and so on. A redirect is
		// followed only while the count after decrementing is above 0: 7 hops for 8, 3 for 4.
		--remainTryCount;
		try {
			// A URL that is not a valid URI is encoded with UrlUtils.encode and tried once more; a
			// second failure returns null.
			request.setURI(new URI(url));
		} catch (Exception e1) {
			try {
				url = UrlUtils.encode(url);
				request.setURI(new URI(url));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		HttpResponse response = null;
		try {
			request.getAllHeaders();
			response = client.execute(request);

			int statusCode = response.getStatusLine().getStatusCode();
			// The encoded source URL is left as it is when it already holds %2B, and is then
			// compared with the URL just tried. If they differ and tries remain, the call retries
			// with each %2B turned back into '+'; otherwise it returns null.
			if (404 == statusCode) {
				String encodedSourceUrl = sourceUrl;
				if (!encodedSourceUrl.contains("%2B")) {
					encodedSourceUrl = UrlUtils.encode(sourceUrl);
				}
				if (!url.equals(encodedSourceUrl)) {
					if (encodedSourceUrl.contains("%2B") && remainTryCount > 0) {
						return executeWithRedirects(encodedSourceUrl.replace("%2B", "+"), client, request, remainTryCount);
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else if (302 == statusCode || 301 == statusCode) {
				Header header = response.getFirstHeader("location");
				if (remainTryCount <= 0) {
					return null;
				}
				return executeWithRedirects(header.getValue(), client, request, remainTryCount);
			}

			// Any other status is returned for the caller to judge, and the URL that answered
			// becomes sourceUrl for later requests and for 404 handling.
			this.sourceUrl = url;
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
