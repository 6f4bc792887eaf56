package com.obtara.easylive.api;

/**
 * The device ids sent with some requests (ssaid, serial, imei1, imei2). DeviceInfoManager keeps one
 * shared instance and saves it as JSON.
 */
public class DeviceIdentifier {
    private String androidId;
    private String serial;
    private String imei1;
    private String imei2;

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getImei1() {
        return imei1;
    }

    public void setImei1(String imei1) {
        this.imei1 = imei1;
    }

    public String getImei2() {
        return imei2;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }
}
