/*
 * Share channels, each with a name and an integer type, plus static lookups from a channel to its
 * label string and icon drawable resources.
 */
package com.obtara.easylive;

import com.tortavio.live.R;

public enum HXShareType {
    QQ("QQ", 0),
    QZONE("QZONE", 1),
    WEIXIN("WEIXIN", 2),
    WEIXIN_SNS("WEIXIN_SNS", 3),
    SINAWEIBO("SINAWEIBO", 4),
    TORTAVIO("TORTAVIO", 5),
    OTHER("OTHER", 6),
    LOCAL("LOCAL", 7),
    DELETE_VIDEO("DELETE_VIDEO", 8);

    /**
     * Enum constants are shared process-wide, so setName or setType on a constant changes what
     * every caller of getName or getType sees.
     */
    private String name;
    private int type;

    /**
     * The type values 0 to 8 follow declaration order here, but getType returns the stored field,
     * not ordinal(), so the two can differ after setType.
     */
    private HXShareType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * OTHER has no case and falls through to share_channel_other. A null argument throws
     * NullPointerException at the switch.
     */
    public static int getTextResIdWithType4ScreenRecord(HXShareType type) {
        switch (type) {
            case QQ:
                return R.string.share_channel_qq;
            case QZONE:
                return R.string.share_channel_qqzone;
            case WEIXIN:
                return R.string.share_channel_weixin;
            case WEIXIN_SNS:
                return R.string.share_channel_weixin_sns2;
            case SINAWEIBO:
                return R.string.share_channel_weibo;
            case TORTAVIO:
                return R.string.share_channel_tortavio2;
            case LOCAL:
                return R.string.share_channel_local;
            case DELETE_VIDEO:
                return R.string.share_channel_delete_video;
            default:
                return R.string.share_channel_other;
        }
    }

    /**
     * OTHER and any constant without a case get the TORTAVIO icon. A null type throws
     * NullPointerException at the switch.
     */
    public static int getIconResIdWithType(HXShareType type){
        switch (type) {
            case QQ:
                return R.drawable.el_ic_share_qq_icon_normal;
            case QZONE:
                return R.drawable.el_ic_share_qqzone_icon_normal;
            case WEIXIN:
                return R.drawable.el_ic_share_wx_icon_normal;
            case WEIXIN_SNS:
                return R.drawable.el_ic_share_friends_icon_normal;
            case SINAWEIBO:
                return R.drawable.el_ic_share_sina_icon_normal;
            case TORTAVIO:
                return R.drawable.el_ic_share_tortavio_icon_normal;
            case LOCAL:
                return R.drawable.el_ic_share_local_icon_normal;
            case DELETE_VIDEO:
                return R.drawable.el_ic_share_delete_video_icon_normal;
            default:
                return R.drawable.el_ic_share_tortavio_icon_normal;
        }
    }

}
