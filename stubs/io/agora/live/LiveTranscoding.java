/*
 * Stand-in for the Agora RTC SDK 2.x (io.agora.rtc / io.agora.live), which no registry here serves:
 * only the members the app calls. No media leaves the device; engine callbacks are delivered as
 * the SDK delivers them.
 */
package io.agora.live;

import java.util.ArrayList;

/** The layout of the mixed stream sent to CDN (rtmp) addresses. */
public class LiveTranscoding {

    public enum AudioSampleRateType {
        TYPE_32000(32000), TYPE_44100(44100), TYPE_48000(48000);

        private final int value;

        AudioSampleRateType(int value) {
            this.value = value;
        }

        public static int getValue(AudioSampleRateType type) {
            return type.value;
        }
    }

    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public float alpha = 1.0f;
        public int audioChannel;
    }

    public int width = 360;
    public int height = 640;
    public int videoBitrate = 400;
    public int videoFramerate = 15;
    public boolean lowLatency;
    public int videoGop = 30;
    public AudioSampleRateType audioSampleRate = AudioSampleRateType.TYPE_44100;
    public int audioBitrate = 48;
    public int audioChannels = 1;
    public String userConfigExtraInfo;

    private final ArrayList<TranscodingUser> transcodingUsers = new ArrayList<>();

    public int addUser(TranscodingUser user) {
        if (user == null || user.uid == 0) {
            return -2;
        }
        for (int i = 0; i < transcodingUsers.size(); i++) {
            if (transcodingUsers.get(i).uid == user.uid) {
                transcodingUsers.set(i, user);
                return 0;
            }
        }
        transcodingUsers.add(user);
        return 0;
    }

    public ArrayList<TranscodingUser> getUsers() {
        return transcodingUsers;
    }

    public int getUserCount() {
        return transcodingUsers.size();
    }
}
