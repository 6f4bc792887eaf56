/*
 * Wraps an external karaoke device object with the same lifecycle as the other helpers: openDevice
 * runs b() and a(0) and applies the NONE preset, setPreMode forwards a code for each of the six
 * EchoEnum values, setMicVolume forwards 0 to 8, and closeDevice calls c() and drops the
 * reference. Each method acts only while device.a() returns true, and once closed the null field
 * turns every call into a no-op.
 */
package com.obtara.easylive.live.publisher.recording;

import android.content.Context;

import com.obtara.easylive.config.Logger;

public class SamsungKaraokeMediaHelper implements KaraokeMediaHelper {

    com.e.a.a_2 device;
    private final String tag = "SamsungKaraokeMediaHelper";


    public SamsungKaraokeMediaHelper(Context context){
        device = new com.e.a.a_2(context);
    }

    @Override
    public void openDevice() {
        Logger.log(tag, "enter SamsungKaraokeMediaHelper openMeituDevice()....");

        if (device != null && device.a()) {
            device.b();

            device.a(0);

            Logger.log(tag, "enter SamsungKaraokeMediaHelper openMeituDevice() setPreModeParam().....");
            setPreMode(EchoEnum.NONE);
        }
    }

    @Override
    public void closeDevice() {
        Logger.log(tag, "enter SamsungKaraokeMediaHelper closeMeituDevice()....");

        // Nulling the field after c() means a later openDevice on this instance does nothing;
        // build a new helper instead.
        if(device != null && device.a()){
            device.c();
            device = null;
        }
    }

    /**
     * 设置预设模式
     */
    public void setPreMode(EchoEnum echo) {

        if (device != null && device.a()) {
            // Codes differ from the other helpers: NONE 0, KTV 1, RECORD 2, HIGH 3, LOW 4, VALLEY
            // 5, covering every constant.
            switch (echo) {
                case NONE:
                    Logger.log(tag, "SamsungKaraokeMediaHelper setPreModeParam NONE");
                    device.b(0);
                    break;
                case KTV:
                    Logger.log(tag, "SamsungKaraokeMediaHelper setPreModeParam KTV");
                    device.b(1);
                    break;
                case LOW:
                    Logger.log(tag, "SamsungKaraokeMediaHelper setPreModeParam LOW");
                    device.b(4);
                    break;
                case HIGH:
                    Logger.log(tag, "SamsungKaraokeMediaHelper setPreModeParam HIGH");
                    device.b(3);
                    break;
                case RECORD:
                    Logger.log(tag, "SamsungKaraokeMediaHelper setPreModeParam RECORD");
                    device.b(2);
                    break;
                case VALLEY:
                    Logger.log(tag, "SamsungKaraokeMediaHelper setPreModeParam VALLEY");
                    device.b(5);
                    break;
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
        Logger.log(tag, "enter SamsungKaraokeMediaHelper setMicVolume() micVolume="+micVolume);
        if(device != null && device.a() && micVolume >= 0 && micVolume <= 8)
            device.c(micVolume);
    }

    @Override
    public void setVolume(float volume) {
        // Truncates volume times 8, so 0.3 gives 2; results outside 0 to 8 are logged by
        // setMicVolume and then ignored.
        setMicVolume((int) (volume * 8));
    }
}
