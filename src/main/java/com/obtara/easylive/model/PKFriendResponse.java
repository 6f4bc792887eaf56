/*
 * Response that carries the PK friend list on top of the common response fields.
 */
package com.obtara.easylive.model;

import com.obtara.easylive.model.user.BaseCommonResponse;

import java.util.List;

public class PKFriendResponse extends BaseCommonResponse {
    public List<PKFriend> list;
}
