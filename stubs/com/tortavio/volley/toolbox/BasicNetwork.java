// Stand-in for the maker's Volley fork (com.tortavio.volley.toolbox.BasicNetwork): sends a request through an HTTP stack and maps failures to errors.
package com.tortavio.volley.toolbox;

import com.tortavio.volley.Cache;
import com.tortavio.volley.Network;
import com.tortavio.volley.NetworkResponse;
import com.tortavio.volley.Request;
import com.tortavio.volley.error.NetworkError;
import com.tortavio.volley.error.NoConnectionError;
import com.tortavio.volley.error.ServerError;
import com.tortavio.volley.error.TimeoutError;
import com.tortavio.volley.error.VolleyError;
import com.tortavio.volley.toolbox.http.HttpStack;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class BasicNetwork implements Network {
    private final HttpStack httpStack;

    public BasicNetwork(HttpStack httpStack) {
        this.httpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        Map<String, String> extraHeaders = new HashMap<>();
        Cache.Entry entry = request.getCacheEntry();
        if (entry != null) {
            if (entry.etag != null) {
                extraHeaders.put("If-None-Match", entry.etag);
            }
            if (entry.lastModified > 0) {
                extraHeaders.put("If-Modified-Since", HttpHeaderParser.formatDate(entry.lastModified));
            }
        }
        NetworkResponse response;
        try {
            response = httpStack.performRequest(request, extraHeaders);
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e);
        } catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
            throw new NoConnectionError(e);
        } catch (IOException e) {
            throw new NetworkError(e);
        }
        int status = response.statusCode;
        if (status == 304) {
            return new NetworkResponse(304, null, response.headers, true);
        }
        if (status < 200 || status > 299) {
            throw new ServerError(response);
        }
        return response;
    }
}
