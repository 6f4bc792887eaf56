package com.obtara.easylive.model;

import java.io.Serializable;

/***
 * 社区热榜 房间信息
 */
public class HotRankInfo implements Serializable{
    /**
     * Declares no serialVersionUID, so the computed default is used.
     */
    public int ranking;//排名
    public String msg;//文字描述
}
