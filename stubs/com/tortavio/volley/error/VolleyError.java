// Stand-in for the maker's Volley fork (com.tortavio.volley.error.VolleyError): base of all request errors.
package com.tortavio.volley.error;

import com.tortavio.volley.NetworkResponse;

/**
 * An error of a request. {@link #errorCode} is the HTTP status when there was one, or a code the
 * caller sets; {@link #networkResponse} is the answer the server gave, if any.
 */
public class VolleyError extends Exception {
    public int errorCode;
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
        if (response != null) {
            errorCode = response.statusCode;
        }
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
