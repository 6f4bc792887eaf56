/*
 * Metadata carried in a stream: version, server timestamp in seconds, application payload and a
 * list of regions.
 */
package com.obtara.easylive.model.mc;

import java.io.Serializable;
import java.util.List;

public class SeiData implements Serializable {
    //当前版本号
    public String ver;
    //秒，流ID，他为服务器拉流到的时间戳，需要转换成本机的时间戳
    public long ts;
    //应用数据
    public String app_data;
    //坐标集合
    public List<SeiRegion> regions;
}
