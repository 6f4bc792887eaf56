/*
 * Signs outgoing OkHttp requests. intercept copies the request, appends appid, packagename and
 * sdkversion query parameters, and asks buildAuthorization for an HMAC-SHA1 signature. The
 * signature covers the app id, a seconds timestamp, a random number and the resulting path with
 * query string, and the nested Base642 encoder turns it into text. The signature goes out as the
 * Authorization header alongside Auth-Time and Rand-Num. Requests whose URL contains the
 * signalling host pass through unchanged. The constructor's appId and secretKey are the only state
 * and are read on every signed request.
 */
package com.obtara.easylive.global;

import com.obtara.easylive.EasyLiveSdk;
import com.obtara.easylive.utils.AppContextHolder;

import java.io.IOException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求拦截器（1、增加Authorization签名验证 ； 2、增加 appid packagename  sdkversion 参数）
 */
public class AuthInterceptor implements Interceptor {

    /**
     * Sent both as the appid query parameter and as the first line of the signed text, and it
     * prefixes the Authorization value before the colon.
     */
    private String appId;

    /**
     * Used only as the HMAC key in hmacSha1; none of the code here adds it to the request.
     */
    private String secretKey;

    public AuthInterceptor(String appId, String secretKey) {
        this.appId = appId;
        this.secretKey = secretKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Customize the request
        Request request = chain.request();
        Request.Builder reBuilder = request.newBuilder();

        Headers.Builder headerBuilder = request.headers().newBuilder();
        HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();
        String requestUrl = request.url().toString();

        // 信令的域名是个IP，要是把做Authorization签名，服务器会验证不过，所以需要排除信令
        if (!requestUrl.contains("wsdispatch.live.example")) {
            // Seconds since the epoch, cast to int; this same string is both signed and sent as
            // Auth-Time.
            String now = String.valueOf((int) (System.currentTimeMillis() / 1000));
            // A new Random is built for each request; like the timestamp, the value is both signed
            // and sent, here as Rand-Num.
            String random = String.valueOf(new Random().nextLong());

            // The parameters are added before the URL is built and signed, so the signature covers
            // them. addQueryParameter appends, so an existing parameter of the same name stays and
            // a second one is added.
            httpUrlBuilder.addQueryParameter("appid", appId);
            httpUrlBuilder.addQueryParameter("packagename", AppContextHolder.getContext().getPackageName());
            httpUrlBuilder.addQueryParameter("sdkversion", EasyLiveSdk.getVersion());

            HttpUrl newUrl = httpUrlBuilder.build();

            // Signed from newUrl rather than the incoming URL, so the path and query in the
            // signature match the URL actually sent.
            String authorization = buildAuthorization(newUrl, now, random);

            // add appends, so any headers of these names already on the request remain alongside
            // the new ones.
            headerBuilder.add("Authorization", authorization)
                    .add("Auth-Time", now)
                    .add("Rand-Num", random);

            reBuilder.headers(headerBuilder.build());
            reBuilder.url(newUrl);
            request = reBuilder.build();
        }

        // Requests to the signalling host reach here unmodified.
        return chain.proceed(request);
    }

    private String buildAuthorization(HttpUrl url, String timestamp, String random) {
        String schemeAndHost = url.scheme();
        String allUrl = url.toString();

        // 此时的allUrl里面是带参数的url，取"://"之后第一个'/'开始的部分
        String path = allUrl.substring(allUrl.indexOf('/', schemeAndHost.length() + 3));

        StringBuilder sb = new StringBuilder();

        // "\n"换行不能随意更改
        sb.append(appId).append("\n")
                .append(timestamp).append("\n")
                .append(random).append("\n")
                .append(path);

        // sign签名
        String sign = Base642.encode(hmacSha1(sb.toString(), secretKey));

        StringBuilder authorization = new StringBuilder(appId).append(":").append(sign);

        return authorization.toString();
    }


    /**
     * sign签名算法
     *
     * @param data 待签名数据
     * @param key  签名密钥
     * @return 返回基于HMAC的消息签名
     */
    private static byte[] hmacSha1(String data, String key) {
        // String.getBytes() without a charset uses the platform default for both key and data. Any
        // failure, such as an unavailable algorithm, is rethrown unchecked, so intercept throws
        // instead of sending the request.
        try {
            byte[] keyBytes = key.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            return mac.doFinal(data.getBytes());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Base64 encoder with '=' padding, built from the two lookup tables filled in the static
     * block; buildAuthorization calls encode.
     */
    private static final class Base642 {

        private static char PADDING = '=';

        /**
         * Filled in the static block so that each code point below 128 maps to its 6-bit value,
         * with -1 for characters outside the alphabet.
         */
        private static byte[] reverseTable;

        /**
         * The 64-entry alphabet indexed by 6-bit value: three consecutive code-point ranges of 26,
         * 26 and 10 characters, then '+' and '/'.
         */
        private static char[] encodeTable;

        static {
            reverseTable = new byte[128];

            for (int i = 0; i < 128; i++) {
                reverseTable[i] = -1;
            }

            for (int i = 65; i <= 90; i++) {
                reverseTable[i] = (byte) (i - 65);
            }
            for (int j = 97; j <= 122; j++) {
                reverseTable[j] = (byte) ((j - 97) + 26);
            }
            for (int k = 48; k <= 57; k++) {
                reverseTable[k] = (byte) ((k - 48) + 52);
            }
            reverseTable[43] = 62;
            reverseTable[47] = 63;


            encodeTable = new char[64];

            int i = 0;
            for (int ch = 65; ch <= 90; ch++) {
                encodeTable[i++] = (char) ch;
            }
            for (int ch = 97; ch <= 122; ch++) {
                encodeTable[i++] = (char) ch;
            }
            for (int ch = 48; ch <= 57; ch++) {
                encodeTable[i++] = (char) ch;
            }

            encodeTable[i++] = '+';
            encodeTable[i] = '/';
        }

        /**
         * Null gives null and an empty array gives "". Otherwise each full 3-byte group becomes 4
         * characters, and a 1- or 2-byte tail becomes 4 characters ending in two or one '='. A
         * 20-byte HMAC-SHA1 digest is 160 bits: 6 triplets plus a 16-bit tail, so the result has
         * 28 characters and ends in one '='.
         */
        private static String encode(byte[] data) {
            if (data == null) {
                return null;
            } else {
                int lengthDataBits = data.length * 8;

                if (lengthDataBits == 0) {
                    return "";
                } else {

                    int fewerThan24bits = lengthDataBits % 24;

                    int numberTriplets = lengthDataBits / 24;
                    char encodedData[] = null;

                    // If there are a fraction of 24 bits, add one more triplet
                    int add = fewerThan24bits != 0 ? 1 : 0;
                    encodedData = new char[4 * (numberTriplets + add)];

                    byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0;

                    int encodedIndex = 0;
                    int dataIndex = 0;

                    for (int i = 0; i < numberTriplets; i++) {
                        b1 = data[dataIndex++];
                        b2 = data[dataIndex++];
                        b3 = data[dataIndex++];

                        // l keeps b2's low 4 bits and k keeps b1's low 2 bits: these are the parts
                        // of each byte that spill into the next 6-bit group.
                        l = (byte) (b2 & 0x0f);
                        k = (byte) (b1 & 0x03);

                        // Java bytes are signed, so shifting a negative byte copies its sign bit
                        // into the high bits, and the XOR clears those copies. For b1 = -1, b1 >>
                        // 2 is all ones; XOR 0xc0 and the byte cast leave 63, the top six bits as
                        // intended.
                        byte val1 = ((b1 & -128) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
                        byte val2 = ((b2 & -128) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
                        byte val3 = ((b3 & -128) == 0) ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xfc);

                        encodedData[encodedIndex++] = encodeTable[val1];
                        encodedData[encodedIndex++] = encodeTable[val2 | (k << 4)];
                        encodedData[encodedIndex++] = encodeTable[(l << 2) | val3];
                        encodedData[encodedIndex++] = encodeTable[b3 & 0x3f];
                    }

                    // form integral number of 6-bit groups
                    if (fewerThan24bits == 8) {
                        b1 = data[dataIndex];
                        k = (byte) (b1 & 0x03);
                        byte val1 = ((b1 & -128) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
                        encodedData[encodedIndex++] = encodeTable[val1];
                        encodedData[encodedIndex++] = encodeTable[k << 4];
                        encodedData[encodedIndex++] = PADDING;
                        encodedData[encodedIndex++] = PADDING;
                    } else if (fewerThan24bits == 16) {
                        b1 = data[dataIndex];
                        b2 = data[dataIndex + 1];
                        l = (byte) (b2 & 0x0f);
                        k = (byte) (b1 & 0x03);
                        byte val1 = ((b1 & -128) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
                        byte val2 = ((b2 & -128) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
                        encodedData[encodedIndex++] = encodeTable[val1];
                        encodedData[encodedIndex++] = encodeTable[val2 | (k << 4)];
                        encodedData[encodedIndex++] = encodeTable[l << 2];
                        encodedData[encodedIndex++] = PADDING;
                    }

                    return new String(encodedData);
                }
            }
        }

    }

}
