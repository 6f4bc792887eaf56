/*
 * Controls an external karaoke device object like the other helpers, but with extra calls:
 * openDevice adds d(1) and b(0) after b(), closeDevice calls d(0) before c(), presets go through
 * c(int) and volume through a(int). Every method needs device.a() to return true, and closeDevice
 * nulls the field, ending this instance's use.
 */
package com.obtara.easylive.live.publisher.recording;

import android.content.Context;
import android.util.Log;

public class VivoKaraokeMediaHelper implements KaraokeMediaHelper {

    com.vivo.a.a_2 device;
    public VivoKaraokeMediaHelper(Context context) {
        device = new com.vivo.a.a_2(context);
    }

    /**
     * 打开外接设备
     */
    @Override
    public void openDevice() {
        if (null != device && device.a()) {
            device.b();
            device.d(1);
            device.b(0);
            setPreMode(EchoEnum.NONE);
        }
    }

    @Override
    public void closeDevice() {
        if (null != device && device.a()) {
            device.d(0);
            device.c();
            device = null;
        }
    }

    /**
     * 设置预设模式
     */
    public void setPreMode(EchoEnum echo) {

        if (device != null && device.a()) {
            // Only NONE, KTV, LOW and HIGH send a code (1, 4, 2, 3); RECORD and VALLEY make no
            // call.
            switch (echo) {
                case NONE:
                    Log.i("VIVOX5_helper", "setPreModeParam NONE");
                    device.c(1);
                    break;
                case KTV:
                    Log.i("VIVOX5_helper", "setPreModeParam KTV");
                    device.c(4);
                    break;
                case LOW:
                    Log.i("VIVOX5_helper", "setPreModeParam LOW");
                    device.c(2);
                    break;
                case HIGH:
                    Log.i("VIVOX5_helper", "setPreModeParam HIGH");
                    device.c(3);
                    break;
            }
        }
    }

    /**
     * 设置话筒音量
     */
    public void setMicVolume(int micVolume) {
        if (null != device && device.a() && micVolume >= 0 && micVolume <= 8)
            device.a(micVolume);
    }

    @Override
    public void setVolume(float volume) {
        // Truncates volume times 8, so 0.75 becomes 6; values that land outside 0 to 8 are
        // silently ignored.
        setMicVolume((int) (volume * 8));
    }
}
