package com.obtara.easylive.net;

import com.tortavio.volley.toolbox.ssl.TortavioX509TrustManager;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * <p/>
 * 带SSL证书版本的HttpClient
 */

public class HttpClientFactory {
    /**
     * Default client connection manager, which is persist as it's thread safe
     * {@link ThreadSafeClientConnManager}
     */
    private static ClientConnectionManager connectionManager;

    /**
     * Single instance of client
     */
    private static DefaultHttpClient client;

    /**
     * Get a new client {@link DefaultHttpClient} that shares the connection
     * manager with the others.
     *
     * @return instance of client
     */
    public static DefaultHttpClient getClient() {
        return obtainClient(false);
    }

    /**
     * Get the instance of client {@link DefaultHttpClient}. A new client is
     * made if none was created before or if reuse is false.
     *
     * @param reuse whether to return the existing client if there is one
     * @return instance of client
     */

    @SuppressWarnings("deprecation")
    public static DefaultHttpClient obtainClient(boolean reuse) {
        if (!reuse || client == null) {
            try {
                HttpParams params = createParams(60*1000);
                // Make a new client
                client = new DefaultHttpClient(createConnectionManager(60*1000), params);
            } catch (Exception e) {
                return new DefaultHttpClient();
            }
        }
        return client;
    }

    private static HttpParams createParams(int timeout) {
        final HttpParams httpParams = new BasicHttpParams();

        // Set timeout for making connection
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);

        // Set timeout for reading from socket (getting response)
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        // Set the max connection per route
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(30));
        // Set total max connections
        ConnManagerParams.setMaxTotalConnections(httpParams, 100);

        // Set buffer size
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192 * 1);

        return httpParams;
    }

    private static ClientConnectionManager createConnectionManager(int timeout) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, KeyManagementException, UnrecoverableKeyException {
        if (connectionManager == null) {
            // 以下schemeRegistry.register方法是关键：
            // plain：通过plain socket通信，即不加密通信。
            // ssl：通过SSL/TLS安全通信
            SchemeRegistry schemeRegistry = new SchemeRegistry();

            // Instantiate an empty keystore
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new TrustAllSslSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));

            connectionManager = new ThreadSafeClientConnManager(createParams(60*1000), schemeRegistry);
        }

        return connectionManager;
    }


    public static class TrustAllSslSocketFactory extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TrustAllSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManager tm = new TortavioX509TrustManager();
            sslContext.init(null, new TrustManager[]{tm}, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
