// Stand-in for com.tortavio.aidl.AccessToken, the token type of the maker's partner-app sign-in (passed over AIDL),
// which the tree lacks.
package com.tortavio.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessToken implements Parcelable {
    private final String access_token;

    public AccessToken(String accessToken) {
        this.access_token = accessToken;
    }

    public String getAccess_token() {
        return access_token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(access_token);
    }

    public static final Creator<AccessToken> CREATOR = new Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel in) {
            return new AccessToken(in.readString());
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}
