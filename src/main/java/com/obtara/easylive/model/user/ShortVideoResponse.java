/*
 * Extends the base response with a list of ShortVideo items.
 */
package com.obtara.easylive.model.user;

import com.obtara.easylive.model.personal.ShortVideo;

import java.util.List;

public class ShortVideoResponse extends BaseCommonResponse {
    public List<ShortVideo> list;
}
