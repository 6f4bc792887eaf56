/*
 * Response for the mic-link list: the seat limit, the number waiting in the queue, and the users
 * currently connected.
 */
package com.obtara.easylive.model.mc;

import java.io.Serializable;
import java.util.List;

public class MCUserListResult implements Serializable {
    /**
     * 最多麦克风数目
     */
    public int max;
    /**
     * 等待队列中用户数目
     */
    public int waiting;
    /**
     * 连麦用户列表
     */
    public List<MCUser> list;
}
