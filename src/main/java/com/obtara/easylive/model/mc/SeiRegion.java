package com.obtara.easylive.model.mc;

import java.io.Serializable;

public class SeiRegion implements Serializable{
    //uid
    public int uid;
    //区域  竖向 点
    public int y;
    //区域  横向 间隔
    public int w;
    //区域  竖向 间隔
    public int h;
    /**
     * volume spans 0 to 255, so 128 is roughly half scale.
     */
    public int alpha;
    //区域  激励层次
    public int zorder;
    //声音音量, 0-255
    public int volume;
}
