// Stand-in for MiLink's PacketData (MiLink SDK, not served by any registry). No MiLink channel exists, so none is ever made.
package com.mi.milink.sdk.aidl;

public class PacketData {
    private byte[] data;
    private int busiCode;
    private int mnsCode;

    public byte[] getData() {
        return data;
    }

    public int getBusiCode() {
        return busiCode;
    }

    public int getMnsCode() {
        return mnsCode;
    }
}
