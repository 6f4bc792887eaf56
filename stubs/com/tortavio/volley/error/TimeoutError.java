// Stand-in for the maker's Volley fork (com.tortavio.volley.error.TimeoutError): the connection or the read timed out.
package com.tortavio.volley.error;

public class TimeoutError extends VolleyError {
    public TimeoutError() {
    }

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
