package com.obtara.easylive.model.mc;

import com.obtara.easylive.model.Rtmp;

import java.io.Serializable;

/**
 * Channel and transcoding settings for a mic session. Modes such as pattern, livetype and
 * audioscenario are integer codes listed per field. clearcolor packs RGB into one int. If packed
 * as 0xRRGGBB, red is 0xFF0000, which is 16711680.
 */
public class ChannelInfo implements Serializable {
    /**
     * 频道名称
     */
    public String channelname;
    /**
     * 频道 Key
     */
    public String channelkey;
    /**
     * 频道信息
     */
    public String channelinfo;
    /**
     * 直播 rtmp 信息
     */
    public Rtmp rtmp;
    /**
     * 视频流 id  配置
     */
    public int videoprofile;
    /**
     * 音频流 id 配置
     */
    public int audioprofile;
    /**
     * 频道场景，一般取值 1 或 2，1 为直播场景，2 为活动直播场景，目前跟直播场景一样
     */
    public int channelprofile;
    /**
     * 模式: 0 为自由模式（自由上麦，满 12 人后进 入等待队列)，  1 为自动模式（等待房间内所有人上麦 权限），2 为老板模式（老板连麦） ，3 为 1V1 直播模式
     */
    public int pattern;
    /**
     * 音频场景 1 为默认场景，2 为聊天室场景，3 为 K 歌场景（可同时加载 音效伴奏）
     */
    public int audioscenario;
    /**
     * No field has an initializer, so any value missing from the data stays 0 or null.
     */
    public int videoWidth;
    public int videoHeight;
    public int minBitRate;
    public int maxBitRate;
    public int avgBitRate;
    /**
     * 视频横排布局的最大数目，默认是 4
     */
    public int horizontalmargin;
    /**
     * 视频竖排布局的最大数目，默认是 4
     */
    public int verticalmargin;
    /**
     * 是否应该优先选择帧率
     */
    public int preferframerateoverimagequality;
    /**
     * 视频流 id
     */
    public int streamid;
    /**
     * 转码输出：是否交换宽高
     */
    public int swapwidthandheight;
    /**
     * 唯一 Id
     */
    public int pkid;
    /**
     * 直播类型: 0 为视频  1 为音频，2 为版规 3 为 sdk直播，pk时使用
     */
    public int livetype;
    /**
     * 横排子视频流的横向偏移
     */
    public int horizontalgap;
    /**
     * 竖排子视频流的悬向编移
     */
    public int verticalgap;
    /**
     * 第几排
     */
    public int childposition;
    /**
     * 子视频流宽
     */
    public int childwidth;
    /**
     * 子视频流高
     */
    public int childheight;
    /**
     * 高
     */
    public int transcodingheight;
    /**
     * 宽
     */
    public int transcodingwidth;
    /**
     * 转码后码率
     */
    public int transcodingrate;
    /**
     * 每秒帧数
     */
    public int transcodingfps;
    /**
     * 频率
     */
    public int frame_rate;
    /**
     * 转码输出背景，需要将颜色值转换成 RGB 表示后用整数表示
     */
    public int clearcolor;
    /**
     * Stun Server
     */
    public String stunserver;
    /**
     * 客户端直推：1 为是，0 为不是，默认是 1
     */
    public int platform;
}
