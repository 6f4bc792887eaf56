/*
 * Wraps the SessionInfo list returned for the follow page. The list is null until it is set or
 * deserialized.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class MainHotTabFollowPageFollowResult implements Serializable {

    private List<SessionInfo> list;

    public List<SessionInfo> getList() {
        return list;
    }

    public void setList(List<SessionInfo> list) {
        this.list = list;
    }
}
