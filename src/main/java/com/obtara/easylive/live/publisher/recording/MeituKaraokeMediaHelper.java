/*
 * Drives one external karaoke device object: openDevice runs its start-up calls and resets the
 * preset to NONE, setPreMode and setMicVolume forward codes and levels, and closeDevice ends the
 * session. Every call first needs device.a() to return true, and closeDevice nulls the field, so
 * any later call, openDevice included, does nothing.
 */
package com.obtara.easylive.live.publisher.recording;

import android.content.Context;

import com.obtara.easylive.config.Logger;

public class MeituKaraokeMediaHelper implements KaraokeMediaHelper {

    com.c.a.a.a_2 device;
    private final String tag = "MeituKaraokeMediaHelper";

    public MeituKaraokeMediaHelper(Context context){
        device = new com.c.a.a.a_2(context);
    }

    @Override
    public void openDevice() {
        if (device != null && device.a()) {
            device.b();
            device.a(0);
            setPreMode(EchoEnum.NONE);
        }
    }

    @Override
    public void closeDevice() {
        Logger.log(tag, "enter MeituHelper closeMeituDevice()....");

        if(device != null && device.a()){
            device.c();
            // Clearing the field makes this helper single-use; a new instance is needed to open
            // the device again.
            device = null;
        }
    }

    /**
     * 设置预设模式
     */
    public void setPreMode(EchoEnum echo) {

        // Maps NONE, KTV, LOW and HIGH to codes 1, 4, 2 and 3; RECORD and VALLEY send nothing.
        if (device != null && device.a()) {
            switch (echo) {
                case NONE:
                    Logger.log(tag, "MeituHelper setPreModeParam NONE");
                    device.b(1);
                    break;
                case KTV:
                    Logger.log(tag, "MeituHelper setPreModeParam KTV");
                    device.b(4);
                    break;
                case LOW:
                    Logger.log(tag, "MeituHelper setPreModeParam LOW");
                    device.b(2);
                    break;
                case HIGH:
                    Logger.log(tag, "MeituHelper setPreModeParam HIGH");
                    device.b(3);
                    break;
                case RECORD:
                default:
                    break;
            }
        }
    }

    /**
     * 设置话筒音量
     * micVolume [0,8]
     */
    public void setMicVolume(int micVolume) {
        if(device != null && device.a() && micVolume >= 0 && micVolume <= 8)
            device.c(micVolume);
    }

    @Override
    public void setVolume(float volume) {
        // Scales 0..1 to 0..8 by truncation: 0.5 gives 4, 0.99 gives 7, and 1.2 gives 9, which
        // setMicVolume drops.
        setMicVolume((int) (volume * 8));
    }
}
