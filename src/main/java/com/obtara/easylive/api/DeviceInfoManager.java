/*
 * Keeps one process-wide record of the device's Android ID, serial and two IMEI values, and
 * attaches it to outgoing requests. The record is filled either from a JSON file named .address in
 * the config directory or by querying the platform, and each fresh query rewrites that file.
 * getDeviceIdentifier is the only method that fills the record, so appendDeviceParams and
 * getDeviceQuery send whatever it last stored. The file read and the file write hold the same
 * lock.
 */
package com.obtara.easylive.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.request.GetRequest;
import com.obtara.easylive.net.callback.ApiRequest;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

public class DeviceInfoManager {
    private static DeviceInfoManager sInstance;
    /**
     * Single shared record; every path updates its fields in place, so a reference returned
     * earlier reflects later reloads.
     */
    private static DeviceIdentifier deviceIdentifier = new DeviceIdentifier();
    /**
     * Held by both file methods so a save and a load in this process never interleave on .address.
     */
    private static final Object LOCK = new Object();

    /**
     * Created on the first call and reused afterwards.
     */
    public static DeviceInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfoManager();
        }
        return sInstance;
    }

    private DeviceInfoManager() {
    }

    public DeviceIdentifier getDeviceIdentifier(Context context, boolean forceReload) {
        if (forceReload) {//recollect
            // forceReload queries the platform every time and overwrites the saved file.
            collectDeviceInfo(context, deviceIdentifier);
        } else {//else use cache
            // The record counts as unfilled only when Android ID and serial are both null or
            // empty; if either is set nothing is reloaded, e.g. an ID with an empty serial is
            // returned as it stands.
            if (TextUtils.isEmpty(deviceIdentifier.getAndroidId()) && TextUtils.isEmpty(deviceIdentifier.getSerial())) {
                DeviceIdentifier loaded = loadDeviceIdentifier();
                if (loaded != null) {
                    Log.d("ssaid1", "getDeviceIdentifier from file...");
                    // Fields are copied into the shared record rather than swapping the reference,
                    // so holders of the old object see the loaded values.
                    deviceIdentifier.setAndroidId(loaded.getAndroidId());
                    deviceIdentifier.setSerial(loaded.getSerial());
                    deviceIdentifier.setImei1(loaded.getImei1());
                    deviceIdentifier.setImei2(loaded.getImei2());
                } else {
                    Log.d("ssaid1", "getDeviceIdentifier...");
                    // With no usable file the platform is queried, which also writes the file for
                    // the next start.
                    collectDeviceInfo(context, deviceIdentifier);
                }
            }
        }

        return deviceIdentifier;
    }

    public void appendDeviceParams(ApiRequest request) {
        // Sends the same four parameters as the GetRequest overload below, for the ApiRequest
        // type.
        request.addParam("ssaid", deviceIdentifier.getAndroidId())
                .addParam("serial", deviceIdentifier.getSerial())
                .addParam("imei1", deviceIdentifier.getImei1())
                .addParam("imei2", deviceIdentifier.getImei2());
    }

    public void appendDeviceParams(GetRequest request) {
        request.params("ssaid", deviceIdentifier.getAndroidId())
                .params("serial", deviceIdentifier.getSerial())
                .params("imei1", deviceIdentifier.getImei1())
                .params("imei2", deviceIdentifier.getImei2());
    }

    public String getDeviceQuery() {
        // Values are concatenated as they are, starting with '&' so the text can follow an
        // existing query; e.g. ID a1, serial denied and empty IMEIs give
        // &ssaid=a1&serial=denied&imei1=&imei2=, and a null value becomes the text null.
        return "&ssaid=" + deviceIdentifier.getAndroidId()
                + "&serial=" + deviceIdentifier.getSerial()
                + "&imei1=" + deviceIdentifier.getImei1()
                + "&imei2=" + deviceIdentifier.getImei2();
    }

    private static void collectDeviceInfo(Context context, DeviceIdentifier deviceIdentifier) {
        String serial = "";
        String imei1 = "";
        String imei2 = "";
        // Unset values stay as empty strings, e.g. both IMEIs when TelephonyManager is null.
        String ssaid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        /**
         * Android 8.0以上API和以下API获取IMEI和Serial的方法不同。
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0以上
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // On API 26 and above the serial also needs READ_PHONE_STATE; without it serial
                // and both IMEIs are set to denied.
                serial = Build.getSerial();
                if (tm != null) {
                    imei1 = tm.getImei(0);
                    imei2 = tm.getImei(1);
                }
            } else {
                Log.d("uuid", "not READ_PHONE_STATE");
                serial = "denied";
                imei1 = "denied";
                imei2 = "denied";
            }
        } else {
            // Below API 26 the serial is read without any permission check, so only the IMEIs can
            // become denied.
            serial = Build.SERIAL;
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (tm != null) {
                    // API 23 to 25 can read both SIM slots; below 23 only imei1 is read and imei2
                    // stays empty.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0 -- 8.0
                        imei1 = tm.getDeviceId(0);
                        imei2 = tm.getDeviceId(1);
                    } else {
                        imei1 = tm.getDeviceId();
                    }
                }
            } else {
                // 8.0之下没有READ_PHONE_STATE权限的情况
                Log.d("uuid", "< 8.0 not READ_PHONE_STATE");
                imei1 = "denied";
                imei2 = "denied";
            }
        }

        deviceIdentifier.setAndroidId(ssaid);
        deviceIdentifier.setSerial(serial);
        deviceIdentifier.setImei1(imei1);
        deviceIdentifier.setImei2(imei2);

        // Every collection overwrites the saved file, including records holding denied values.
        DeviceInfoManager.saveDeviceIdentifier(deviceIdentifier);
    }

    /**
     * Serialises the record with Gson and overwrites .address; an IOException is only printed, so
     * a failed save leaves the previous file, or none.
     */
    private static void saveDeviceIdentifier(DeviceIdentifier deviceIdentifier) {
        synchronized (LOCK) {
            File newFolder = StorageUtils.getConfigDir();
            File fileAddress = new File(newFolder, ".address");

            FileWriter writer = null;
            String addressStr = new Gson().toJson(deviceIdentifier);

            try {
                writer = new FileWriter(fileAddress);
                writer.write(addressStr);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(writer);
            }
        }
    }

    /**
     * Reads the whole file in 256-character chunks and parses it as a JSON object; returns null
     * when the file is absent or on an I/O or JSON syntax error.
     */
    private static DeviceIdentifier loadDeviceIdentifier() {
        synchronized (LOCK) {
            File newFolder = StorageUtils.getConfigDir();
            File fileAddress = new File(newFolder, ".address");

            try {
                if (fileAddress.exists()) {
                    FileInputStream in = new FileInputStream(fileAddress);
                    InputStreamReader input = new InputStreamReader(in);
                    StringBuilder output = new StringBuilder();
                    char[] buff = new char[256];
                    int len;

                    try {
                        while ((len = input.read(buff, 0, buff.length)) != -1) {
                            output.append(buff, 0, len);
                        }
                    } finally {
                        // The reader is closed even when reading fails part way.
                        IOUtils.closeQuietly(input);
                    }
                    JsonParser parser = new JsonParser();
                    JsonElement addressElement = parser.parse(output.toString());
                    if (addressElement != null) {
                        JsonObject addressObj = addressElement.getAsJsonObject();
                        return new Gson().fromJson(addressObj, DeviceIdentifier.class);
                    }
                }
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
