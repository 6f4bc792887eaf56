// Stand-in for the maker's Volley fork (com.tortavio.volley.Network): performs one request over HTTP.
package com.tortavio.volley;

import com.tortavio.volley.error.VolleyError;

public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
