/*
 * Sends a QHttpRequest and returns its response, first over the MiLinkManager transfer channel
 * and, when that is skipped or fails and the request allows it, over a plain HttpURLConnection.
 * sendRequest checks connectivity and delegates to sendViaMilink, which tries the transfer and
 * then uses openConnection and applyRequestHeaders to build the HTTP connection, adjusting URL and
 * proxy on some mobile networks. Failures return null and leave a code in the static errorCode,
 * which sendRequest resets at the start of each call. A failed transfer sets the static
 * MiLinkManager.needOnlyUseHttp, which makes later requests that allow HTTP skip the transfer.
 * testMilinkNetwork, run on a NetworkStatusThread, probes reachability and reports the timing.
 */
package cn.com.evteria.basetool.io;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import cn.com.evteria.basetool.log.Logger;
import cn.com.evteria.basetool.util.KeyValuePair;
import cn.com.evteria.basetool.util.NetworkUtils;

import com.mi.milink.sdk.aidl.PacketData;
import com.xiaomi.gamecenter.sdk.milink.MiLinkCommand;
import com.xiaomi.gamecenter.sdk.milink.MiLinkManager;
import com.xiaomi.gamecenter.sdk.utils.ReporterUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.xiaomi.gamecenter.milink.msg.HttpTransfer;

public final class HttpUtils {
	/**
	 * Shared by all calls and threads; reset to -1 by sendRequest and overwritten by each failing
	 * step, so after a null result it holds the last code assigned.
	 */
	public static int errorCode = -1;

	/**
	 * Returns the response only when its status is 200, else null with errorCode set: 59 with no
	 * active network, 60 when it is not connected, the status code for a non-200 response, or
	 * whatever sendViaMilink left.
	 */
	public static HttpResponse sendRequest(Context context, QHttpRequest request) {
		errorCode = -1;

		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() == null) {
			errorCode = 59;
			return null;
		}
		if (!cm.getActiveNetworkInfo().isConnected()) {
			errorCode = 60;
			return null;
		}
		HttpResponse response = sendViaMilink(context, request);
		if (response == null) NetworkUtils.isNetworkAvailable(context);

		// A non-200 response can come back from the transfer path; a transfer status of 404, for
		// example, becomes errorCode 404 and a null return here.
		if ((response != null) && (response.statusCode != 200)) errorCode = response.statusCode;
		if ((response == null) || (response.statusCode != 200)) return null;
		return response;
	}

	/**
	 * Builds the connection without calling connect and returns null on any exception. For POST
	 * the body is already sent here, because getOutputStream opens the connection; GET goes out
	 * later. On success request.url is replaced by the possibly rewritten URL.
	 */
	private static HttpURLConnection openConnection(Context context, QHttpRequest request, boolean isWap, boolean isMobile, boolean reserved) {
		HttpURLConnection connection = null;
		try {
			String wapUrl = request.url;
			// Route plain HTTP requests through the WAP gateway; the real host goes into X-Online-Host
			if ((isMobile) && (!request.url.startsWith("https")) && ((NetworkUtils.isCmwap(context)) || (NetworkUtils.isUniwap(context)))) {
				// A URL that already points at the gateway is left as is, so a second call does
				// not rewrite it again. The rewritten URL is stored back into request.url once the
				// headers are set, and stays for later uses of this request.
				if ((isWap) && (request.url.indexOf("http://10.0.0.172") < 0)) {
					// Example: a URL with port 8080, path /a/b and query x=1 becomes the gateway
					// address followed by :8080/a/b?x=1; getPort gives -1 when no port is written,
					// so none is appended, and any fragment is not copied.
					String url = request.url;
					StringBuffer buffer = new StringBuffer();
					buffer.append("http://10.0.0.172");
					URI serverUri = URI.create(url);
					if (serverUri.getPort() != -1) buffer.append(":" + serverUri.getPort());
					buffer.append(serverUri.getPath());
					if (serverUri.getQuery() != null) {
						buffer.append('?');
						buffer.append(serverUri.getQuery());
					}
					url = buffer.toString();
					wapUrl = url;
				}
			}

			// On these networks the request goes through an HTTP proxy on port 80 instead of a URL
			// rewrite, and this applies to https URLs as well.
			Proxy proxy = null;
			if ((isMobile) && (NetworkUtils.isCtwap(context))) {
				InetSocketAddress ip = new InetSocketAddress("10.0.0.200", 80);
				proxy = new Proxy(Proxy.Type.HTTP, ip);
			}

			if ((request.postData != null) && (request.postData.length > 0)) {
				if (null == proxy)
					connection = (HttpURLConnection)new URL(wapUrl).openConnection();
				else {
					connection = (HttpURLConnection)new URL(wapUrl).openConnection(proxy);
				}
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", request.contentType);
				connection.setRequestProperty("Content-Encoding", "");
				// Content-Length is fixed at postData.length and the body is streamed rather than
				// buffered; writing a different number of bytes makes the write fail.
				connection.setFixedLengthStreamingMode(request.postData.length);
				connection.setDoOutput(true);
				// Headers must be set before getOutputStream below, since request properties can
				// no longer be changed once the connection is open.
				applyRequestHeaders(isWap, request, connection);

				BufferedOutputStream bo = new BufferedOutputStream(connection.getOutputStream());
				bo.write(request.postData);
				bo.flush();
				bo.close();
			} else {
				if (null == proxy)
					connection = (HttpURLConnection)new URL(wapUrl).openConnection();
				else {
					connection = (HttpURLConnection)new URL(wapUrl).openConnection(proxy);
				}
				connection.setRequestMethod("GET");
				applyRequestHeaders(isWap, request, connection);
			}
			// Assigned only after applyRequestHeaders, so X-Online-Host was taken from the
			// original host; an exception before this line leaves request.url unchanged.
			request.url = wapUrl;
		}
		catch (Exception e) {
			e.printStackTrace();
			Logger.debug(Log.getStackTraceString(e));
			if (connection != null) connection.disconnect();
			connection = null;
		}

		return connection;
	}

	/**
	 * Fetches a fixed probe page with caching off, classifies the result and reports the elapsed
	 * time together with the given url; connect and read timeouts of 3000 and 5000 ms bound how
	 * long it takes.
	 */
	static void testMilinkNetwork(String url) {
		Log.e("SDK-HttpUtils", "begin test milink network status");
		long startTime = System.currentTimeMillis();
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		// 1 = reachable, 2 = unexpected content, 3 = request failed
		int isAvailable = 3;
		long duration;
		try
		{
			long requestTime = System.currentTimeMillis();
			// The current time in the query makes each probe URL distinct, so no cache can answer
			// it.
			connection = (HttpURLConnection)new URL("http://netcheck.example/t.html?time=" + requestTime).openConnection();

			connection.setConnectTimeout(3000);
			connection.setReadTimeout(5000);
			connection.setRequestMethod("GET");
			connection.addRequestProperty("Cache-Control", "no-cache");
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			connection.setDoInput(true);
			connection.connect();

			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			StringBuilder stringBuilder = new StringBuilder();
			String httpResultString;
			while ((httpResultString = reader.readLine()) != null) {
				stringBuilder.append(httpResultString);
			}
			Log.e("SDK-HttpUtils", "isInternetAvailable result=" + stringBuilder.toString());
			// A body containing milink.test counts as reachable (1); any other body counts as 2.
			isAvailable = stringBuilder.toString().contains("milink.test") ? 1 : 2;
			duration = System.currentTimeMillis() - startTime;
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e("SDK-HttpUtils", "isInternetAvailable error");
			isAvailable = 3;
			// A failed probe is reported with a fixed, very large duration
			duration = 100000000L;
		}
		finally {
			if (connection != null) connection.disconnect();

			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Log.e("SDK-HttpUtils",
				"test milink network status:" + String.valueOf(isAvailable));

		// Only duration and url are reported; isAvailable is just logged.
		ReporterUtils.getInstance().reportMilink(duration, 7514,
				url);
	}

	/**
	 * Caller headers come after X-Online-Host, so one with the same name replaces it, and
	 * Connection: close is set last, so it overrides any caller value. The read timeout comes from
	 * the request; the connect timeout is fixed at 15000 ms.
	 */
	private static void applyRequestHeaders(boolean isWap, QHttpRequest request, HttpURLConnection connection)
	{
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(request.getReadTimeout());

		if (isWap) {
			// Uses request.url before openConnection rewrites it, so the header names the real
			// host while the URL points at the gateway.
			connection.setRequestProperty("X-Online-Host", URI.create(request.url).getHost());
		}

		if (request.headers != null) {
			for (KeyValuePair<String, String> pair : request.headers) {
				connection.setRequestProperty(pair.getKey(), pair.getValue());
			}
		}

		connection.setRequestProperty("Connection", "close");
	}

	/**
	 * Returns null on failure with errorCode set, or a response whose statusCode may differ from
	 * 200 when the transfer returned another code. Plain HTTP runs when the transfer is skipped,
	 * has no command for this URL, or was attempted without success while request.needHttp is
	 * true.
	 */
	private static HttpResponse sendViaMilink(Context context, QHttpRequest request) {
		HttpURLConnection connection = null;
		boolean isWap = NetworkUtils.isWap(context);
		NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No network means nothing to send over; null is returned without touching errorCode.
		if (null == networkInfo) return null;
		HttpResponse httpResponseInfo = new HttpResponse();
		String requestUrl = request.url;
		String path_code = MiLinkCommand.getCommand(requestUrl);
		if (!TextUtils.isEmpty(path_code)) ReporterUtils.getInstance().reportMilink(0L, 7541, requestUrl);

		// Read once here; set to true further down after a failed transfer and stays set for later
		// calls.
		boolean onlyUseHttp = MiLinkManager.needOnlyUseHttp;
		// Set once a MiLink transfer has been attempted; reaching the check below means it did not succeed
		boolean milinktransfersuccess = false;
		if ((onlyUseHttp) && (request.needHttp)) {
			Logger.debug("HttpUtils requestUrl:" + requestUrl);
		} else {
			try {
				// An empty command means this URL has no transfer mapping; the request goes
				// straight to HTTP, and because the attempt flag stays false the fallback check is
				// skipped.
				if (!TextUtils.isEmpty(MiLinkCommand.getCommand(requestUrl))) {
					ReporterUtils.getInstance().reportMilink(0L, 7538, requestUrl);
					milinktransfersuccess = true;

					Logger.debug("HttpUtils Transfer requestUrl:" + requestUrl);
					MiLinkManager miLinkManager = MiLinkManager.getInstance();

					// When not logged in, the channel is reinitialised and the request falls
					// through to the fallback check with the attempt flag set.
					if (miLinkManager.isMilinkLogined()) {
						long transferStart = System.currentTimeMillis();
						PacketData response_packet = miLinkManager.sendSyncHttpTransfer(requestUrl, request, false, null);
						long milink_request_duration = System.currentTimeMillis() - transferStart;

						int networkStatus = NetworkUtils.isNetworkAvailable(context) ? 1 : 2;
						if (networkStatus == 2) Log.e("SDK-HttpUtils", "network status unavailable!");

						if (response_packet != null) {
							int busiCode = response_packet.getBusiCode();
							int mnsCode = response_packet.getMnsCode();
							// These three business codes count as transfer failures: they are
							// logged and reported, and control falls through to the fallback
							// check.
							if ((busiCode == 515) || (busiCode == 519) || (busiCode == 520)) {
								Logger.info("transfer busCode:" + response_packet.getBusiCode() + ",mnsCode:" + response_packet.getMnsCode());
								Logger.debug("HttpUtils transfer busCode:" + response_packet.getBusiCode() + ",mnsCode:" + response_packet.getMnsCode());
								ReporterUtils.getInstance().reportMilink(0L, 7534, requestUrl + " busCode:" + response_packet.getBusiCode() + ",mnsCode:" + response_packet.getMnsCode());
							} else {
								// An IOException from the transfer call or from parseFrom lands in
								// the catch below, sets errorCode 56 and still reaches the
								// fallback check.
								HttpTransfer.ResponseInfo responseInfo = HttpTransfer.ResponseInfo.parseFrom(response_packet.getData());

								if (responseInfo != null) {
									int responseCode = responseInfo.getCode();
									httpResponseInfo.statusCode = responseCode;
									Logger.debug("HttpUtils transfer response code:" + responseCode + ",busCode:" + busiCode + ",mnsCode:" + mnsCode);

									// A 200 from the transfer is final and HTTP is not tried.
									if (responseCode == 200) {
										if (Logger.isDebug) {
											Logger.debug("milink_ret.url====", requestUrl);
											Logger.debug("milink_ret.data====", responseInfo.getBody());
										}
										httpResponseInfo.body = responseInfo.getBodyBytes().toByteArray();
										return httpResponseInfo;
									} else {
										Log.e("SDK-HttpUtils", "milink responseCode:" + responseCode);
										ReporterUtils.getInstance().reportMilink(milink_request_duration, 7511, requestUrl);
										// Non-200 transfer results are returned as they are, with
										// no HTTP fallback; sendRequest turns them into null with
										// errorCode set to this code.
										return httpResponseInfo;
									}
								} else {
									Logger.info("transfer busCode:" + response_packet.getBusiCode() + ",mnsCode:" + response_packet.getMnsCode());
									Logger.debug("HttpUtils transfer busCode:" + response_packet.getBusiCode() + ",mnsCode:" + response_packet.getMnsCode());
									ReporterUtils.getInstance().reportMilink(milink_request_duration, 7500, requestUrl + " busCode:" + response_packet.getBusiCode() + ",mnsCode:" + response_packet.getMnsCode());
									ReporterUtils.getInstance().reportMilink(milink_request_duration, 7534, requestUrl + " busCode:" + response_packet.getBusiCode() + ",mnsCode:" + response_packet.getMnsCode());
									// A null parse result also starts a background probe of the
									// network for this URL.
									new NetworkStatusThread(requestUrl, null).start();
								}
							}
						} else {
							Logger.debug("HttpUtils transfer packetData is null");
						}
					} else {
						MiLinkManager.getInstance().miLinkChannelClient.initUseChannelMode();
					}
				} else {
					MiLinkManager.getInstance().miLinkChannelClient.initUseChannelMode();
					Logger.debug("HttpUtils requestUrl:" + requestUrl);
				}
			} catch (IOException e) {
				e.printStackTrace();
				errorCode = 56;
				Logger.debug(Log.getStackTraceString(e));
			}

			// Reached only when a transfer was attempted and did not return: later calls skip the
			// transfer for requests that allow HTTP, and this request either ends with null or
			// continues to plain HTTP.
			if (milinktransfersuccess) {
				MiLinkManager.needOnlyUseHttp = true;
				boolean need_http = request.needHttp;
				Logger.info("Milink Transfer need http request:" + need_http);
				Logger.debug("HttpUtils Transfer need http request:" + need_http);
				ReporterUtils.getInstance().reportMilink(0L, 7529, request.url);

				if (!need_http) {
					Logger.debug(">>>>>MILINK TRANSFER REQUEST ERROR, NOT USE HTTP REQUEST<<<<<");
					return null;
				}
				ReporterUtils.getInstance().reportMilink(0L, 7540, request.url);
				Logger.debug(">>>>>MILINK TRANSFER REQUEST ERROR, USE HTTP REQUEST<<<<<");
			}

		}

		try
		{
			// Type 1 is ConnectivityManager.TYPE_WIFI, so every other network type is treated as
			// mobile for the WAP rewrite and proxy.
			int type = networkInfo.getType();
			connection = openConnection(context, request, isWap, type != 1, false);
			if (null == connection) {
				errorCode = 58;
				return null;
			}
			// For POST the connection is already open from writing the body, so connect() does
			// nothing; for GET the request goes out here. ProtocolException is an IOException, so
			// it is caught first to get its own code 55.
			try {
				long connectStart = System.currentTimeMillis();
				connection.connect();
				long connectEnd = System.currentTimeMillis();
			} catch (ProtocolException e) {
				errorCode = 55;
				e.printStackTrace();
				Logger.debug(Log.getStackTraceString(e));
				connection.disconnect();
				return null;
			} catch (IOException e) {
				errorCode = 56;
				e.printStackTrace();
				Logger.debug(Log.getStackTraceString(e));
				connection.disconnect();
				return null;
			}

			// Reads the status line; an IOException here reaches the outer catch with errorCode
			// 57.
			int res_code = connection.getResponseCode();
			if (res_code == 200) {
				Logger.debug("HttpUtils http Response Code:" + res_code);
				httpResponseInfo.statusCode = connection.getResponseCode();
				InputStream inputStream = null;
				try {
					String httpResultString = "";
					inputStream = connection.getInputStream();
					String str = null;
					BufferedReader buff = null;
					// Read as text in the default charset, line by line with a newline appended to
					// each line, so a body of a\r\nb is stored as the bytes of a\nb\n.
					buff = new BufferedReader(new InputStreamReader(inputStream));
					while ((str = buff.readLine()) != null) {
						httpResultString = httpResultString + str + "\n";
					}
					buff.close();
					httpResponseInfo.body = httpResultString.getBytes();
				} catch (IOException e) {
					errorCode = 56;
					e.printStackTrace();
					return null;
				} finally {
					if (inputStream != null) inputStream.close();
				}

				// Reported only when a transfer was attempted first, marking an HTTP success after
				// a failed transfer.
				if (milinktransfersuccess) ReporterUtils.getInstance().reportMilink(0L, 7539, requestUrl);
				return httpResponseInfo;
			} else {
				// The HTTP status itself becomes errorCode, for example 404.
				errorCode = connection.getResponseCode();
				Logger.debug("HttpUtils response code:" + errorCode);
				if ((errorCode == 403) || (errorCode == 400)) {
					InputStream errorStream = null;
					try {
						StringBuilder connetionRetStr = new StringBuilder();
						if (connection != null) {
							if (connection.getContent() != null) {
								String retStr = "";
								String str = null;
								BufferedReader streamReader = null;
								errorStream = connection.getInputStream();
								streamReader = new BufferedReader(new InputStreamReader(errorStream));
								while ((str = streamReader.readLine()) != null) {
									retStr = retStr + str + "\n";
								}
								streamReader.close();
							}
							Map<String, List<String>> headerFields = connection.getHeaderFields();
							if ((headerFields != null) && (headerFields.size() > 0)) { for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) connetionRetStr.append(entry.getValue().toString()); }
						}

					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (errorStream != null) errorStream.close();
					}
				}
				Logger.info("Http Response Code:" + res_code);
				Logger.debug("HttpUtils http Response Code:" + res_code);

				connection.disconnect();
				return null;
			}
		} catch (Exception e) {
			// Any other exception, such as one from closing a stream, ends with errorCode 57 and a
			// null result.
			errorCode = 57;
			e.printStackTrace();
			Logger.debug(request.url + "\n" + Log.getStackTraceString(e));
		}
		return null;

	}
}
