/*
 * Picks which camera preview filters and icon file names to offer, based on a server config value.
 * When getLivefilterpolicy() returns 0, the seven live filters and the live icon list are used;
 * otherwise the four default filters and the default icon list are used. getDefaultFilter returns
 * PREVIEW_NONE either way, which is also the first entry of both filter arrays.
 */
package com.obtara.easylive.model.live;

import com.tortavio.songstudio.recording.camera.preview.PreviewFilterType;
import com.obtara.easylive.global.GlobalConfigManager;

public class PreviewFilterConfig {

    private static final PreviewFilterType liveFilters[] =
        {
        PreviewFilterType.PREVIEW_NONE,
        PreviewFilterType.PREVIEW_COOL,
        PreviewFilterType.PREVIEW_TIANJING,
        PreviewFilterType.PREVIEW_XIANGYABAI,
        PreviewFilterType.PREVIEW_MENGJING,
        PreviewFilterType.PREVIEW_SENXI,
        PreviewFilterType.PREVIEW_JAPANESE};

    private static final String liveFilterIcons[] =
        {
        "filter_preview_none.png",
        "filter_preview_qinliang.png",
        "filter_preview_tianjing.png",
        "filter_preview_xiangyabai.png",
        "filter_preview_mengjing.png",
        "filter_preview_senxi.png",
        "filter_preview_rixi.png",
        "filter_preview_soulian.png" };


    private static final PreviewFilterType defaultFilters[] =
        {
            PreviewFilterType.PREVIEW_NONE,
            PreviewFilterType.PREVIEW_ORIGIN,
            PreviewFilterType.PREVIEW_WHITENING,
            PreviewFilterType.PREVIEW_COOL
    };

    private static final String defaultFilterIcons[] =
        {
        "filter_preview_none.png",
        "filter_preview_origin.png",
        "filter_preview_whitening.png",
        "filter_preview_cool.png",
        "filter_preview_thin_face.png" };


    /**
     * Each call rereads the server config and caches nothing, so getFilters and getFilterIcons
     * each check the policy on their own.
     */
    public static boolean isFilterPolicyOn() {
        return GlobalConfigManager.getInstance().getServerConfig().getLivefilterpolicy() == 0;
    }

    public static PreviewFilterType[] getFilters() {
        // Returns the shared static array itself, so writing into it changes what every later call
        // sees.
        return isFilterPolicyOn() ? liveFilters : defaultFilters;
    }

    public static String[] getFilterIcons() {
        return isFilterPolicyOn() ? liveFilterIcons : defaultFilterIcons;
    }

    public static PreviewFilterType getDefaultFilter() {
        return PreviewFilterType.PREVIEW_NONE;
    }
}
