/*
 * Response body for a fan group user list, holding the listed members in list and a separate self
 * entry, both as FansGroupUserInfo.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * <pre>
 * 粉丝团用户列表数据体
 * </pre>
 */
public class FansGroupResponseData implements Serializable {

    private List<FansGroupUserInfo> list;
    /**
     * Kept apart from list; nothing in this class derives one from the other.
     */
    private FansGroupUserInfo self;

    public List<FansGroupUserInfo> getList() {
        return list;
    }

    public void setList(List<FansGroupUserInfo> list) {
        this.list = list;
    }

    public FansGroupUserInfo getSelf() {
        return self;
    }

    public void setSelf(FansGroupUserInfo self) {
        this.self = self;
    }

}
