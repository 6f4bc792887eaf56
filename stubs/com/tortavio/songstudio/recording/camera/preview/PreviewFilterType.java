// Stand-in for com.tortavio.songstudio.recording.camera.preview.PreviewFilterType, the camera preview filters of the
// maker's A/V engine. The values are what the app stores in its preferences ("live_publish_video_filter").
package com.tortavio.songstudio.recording.camera.preview;

public enum PreviewFilterType {
    PREVIEW_NONE(0, "无"),
    PREVIEW_COOL(1, "清凉"),
    PREVIEW_TIANJING(2, "天净"),
    PREVIEW_XIANGYABAI(3, "象牙白"),
    PREVIEW_MENGJING(4, "梦境"),
    PREVIEW_SENXI(5, "森系"),
    PREVIEW_JAPANESE(6, "日系"),
    PREVIEW_ORIGIN(7, "原图"),
    PREVIEW_WHITENING(8, "美白"),
    PREVIEW_THIN_FACE(9, "瘦脸");

    private final int value;
    private final String name;

    PreviewFilterType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** Unknown values give PREVIEW_NONE. */
    public static PreviewFilterType getPreviewTypeByValue(int value) {
        for (PreviewFilterType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return PREVIEW_NONE;
    }
}
