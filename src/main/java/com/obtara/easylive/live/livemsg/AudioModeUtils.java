/*
 * Routes voice-call audio between a wired headset and the loudspeaker. updateForHeadset asks
 * AudioManager whether a wired headset is plugged in and passes the answer to setAudioMode.
 * setAudioMode first requests focus on the voice-call stream and then sets the speakerphone.
 * abandonAudioFocus gives that focus back using the same static listener, since focus is released
 * by listener identity.
 */
package com.obtara.easylive.live.livemsg;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.obtara.easylive.config.Logger;

public class AudioModeUtils {

    /**
     * One shared instance lets abandonAudioFocus release exactly the request made in setAudioMode.
     */
    private static final AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    };

    @SuppressWarnings("deprecation")
    public static void setAudioMode(Context mContext, boolean isHeadset) {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int result = am.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        Log.d("AudioPlayModeUtils", "result == " + result);
        // With a headset the audio mode is left as it is and only the speakerphone is switched
        // off. Without one, the mode is reset to normal before the speaker is turned on.
        if (isHeadset) {
            am.setSpeakerphoneOn(false);
        } else {
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(true);
        }
    }

    /**
     * Gives back the focus that setAudioMode requested, so other audio can play again.
     */
    @SuppressWarnings("deprecation")
    public static void abandonAudioFocus(Context mContext) {
        if (mContext == null) {
            return;
        }
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(afChangeListener);
    }


    /**
     * 修改音频外放模式
     */
    public static void updateForHeadset(Context context) {

        if (context == null) {
            return;
        }

        //设置正确的音频输出方式:有耳机:耳机模式;无耳机：外放模式
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Any exception from the headset check or the routing is logged and swallowed, so callers
        // never see it.
        try {
            boolean headset = mAudioManager.isWiredHeadsetOn();
            setAudioMode(context, headset);
        } catch (Exception e) {
            Logger.error("AudioPlayModeUtils", "check headset error");
        }
    }
}
