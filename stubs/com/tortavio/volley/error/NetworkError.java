// Stand-in for the maker's Volley fork (com.tortavio.volley.error.NetworkError): the request failed on the network.
package com.tortavio.volley.error;

import com.tortavio.volley.NetworkResponse;

public class NetworkError extends VolleyError {
    public NetworkError() {
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }

    public NetworkError(NetworkResponse response) {
        super(response);
    }
}
