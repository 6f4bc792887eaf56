// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class MiAccountInfo implements Parcelable {
    private final long uid;
    private final String sessionId;
    private final String nikename;
    private final String sign;

    public MiAccountInfo(long uid, String sessionId, String nikename, String sign) {
        this.uid = uid;
        this.sessionId = sessionId;
        this.nikename = nikename;
        this.sign = sign;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(sessionId);
        dest.writeString(nikename);
        dest.writeString(sign);
    }

    public static final Creator<MiAccountInfo> CREATOR = new Creator<MiAccountInfo>() {
        @Override
        public MiAccountInfo createFromParcel(Parcel in) {
            return new MiAccountInfo(in.readLong(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public MiAccountInfo[] newArray(int size) {
            return new MiAccountInfo[size];
        }
    };
}
