// Stand-in for the maker's Volley fork (com.tortavio.volley.error.NoConnectionError): no connection could be made.
package com.tortavio.volley.error;

public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
    }

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
