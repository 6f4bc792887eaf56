/*
 * Contract for dispatching an ApiRequest and deciding from a VolleyError whether to retry.
 */
package com.obtara.easylive.net.callback;

import com.tortavio.volley.error.VolleyError;

public interface RequestHandler {
    <K>void dispatch(ApiRequest apiRequest);
    boolean shouldRetry(VolleyError error);
}
