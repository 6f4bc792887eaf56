package com.obtara.easylive.model;

import java.io.Serializable;

public class RequestForLiveResult implements Serializable {
    /**
     * Only the desc text is read from the response. It is null if the key is absent.
     */
    public String desc;
}
