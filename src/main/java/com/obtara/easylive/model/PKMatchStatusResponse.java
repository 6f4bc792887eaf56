/*
 * Response whose status field reports whether PK matching is in progress, using the two constants
 * below.
 */
package com.obtara.easylive.model;

import com.obtara.easylive.model.user.BaseCommonResponse;

public class PKMatchStatusResponse extends BaseCommonResponse {

    public static final int STATUS_NOT_MATHING = 0; //当前没有匹配
    public static final int STATUS_MATHING = 1; //匹配中

    public int status;//0 没有匹配pk中 1 已经匹配pk中


}
