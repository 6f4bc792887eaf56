package com.obtara.easylive.live.publisher.owt;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * TLS settings for the conference signalling connection: the platform's default SSL context and
 * hostname check, so the server's certificate is verified as for any HTTPS request.
 */
public class OwtSslConfig {

    public HostnameVerifier hostnameVerifier;
    public SSLContext sslContext;

    /**
     * Fills both fields once; later calls keep the values.
     */
    public void initialize() {
        if (hostnameVerifier == null) {
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
        if (sslContext == null) {
            try {
                sslContext = SSLContext.getDefault();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("no default SSL context", e);
            }
        }
    }
}
