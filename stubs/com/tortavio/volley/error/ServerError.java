// Stand-in for the maker's Volley fork (com.tortavio.volley.error.ServerError): the server answered with an error status.
package com.tortavio.volley.error;

import com.tortavio.volley.NetworkResponse;

public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) {
        super(response);
    }
}
