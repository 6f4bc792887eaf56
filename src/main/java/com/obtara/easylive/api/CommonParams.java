/*
 * Keeps the current session (user id and token) in static fields shared across the process, and
 * builds the common request parameters from them. getAllParams merges the auth fields with device
 * details, and encodeParams turns any map into "&key=value" query text. Call setSession before
 * building requests, or the auth fields are left out.
 */
package com.obtara.easylive.api;

import android.os.Build;
import android.text.TextUtils;

import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CommonParams {

    /**
     * Stays 0 until setSession runs; it is only sent when a token is also present.
     */
    static int userId;
    /**
     * Starts empty, so hasToken is false and getAuthParams adds nothing until setSession stores a
     * non-empty token.
     */
    static String token = "";

    public static String getToken() {
        return token;
    }

    public static int getUserId() {
        return userId;
    }

    /**
     * Replaces both values together; an empty or null token makes hasToken false, so later
     * requests omit the auth fields even though userId keeps the uid.
     */
    public static void setSession(int uid, String token){
        userId = uid;
        CommonParams.token = token;
    }

    public static boolean hasToken(){
        return !TextUtils.isEmpty(token);
    }

    public static Map<String, String> getAllParams() {
        // getAuthParams returns a new HashMap, so adding the device entries changes no shared map,
        // and the device keys never collide with "token" or "curuserid".
        Map<String, String> allParams = getAuthParams();
        allParams.putAll(getDeviceParams());
        return allParams;
    }

    public static Map<String, String> getDeviceParams() {
        Map<String, String> deviceParams = new HashMap<>();
        deviceParams.put("version",DeviceUtils.getVersionName());
        deviceParams.put("macaddress",DeviceUtils.getMacAddress());
        deviceParams.put("channelsrc",DeviceUtils.getChannel(AppContextHolder.getContext()));
        deviceParams.put("deviceid",DeviceUtils.getDeviceId(AppContextHolder.getContext()));
        deviceParams.put("bless","1");
        deviceParams.put("device",Build.BRAND);
        deviceParams.put("systemversion",Build.VERSION.RELEASE);
        deviceParams.put("model",Build.MODEL);
        deviceParams.put("manufacturer",Build.MANUFACTURER);
        // The imei entry is added only when canGetImei allows it and the value is non-empty;
        // otherwise the key is absent.
        if (DeviceUtils.canGetImei(AppContextHolder.getContext())
                && CommonUtil.isNotEmpty(DeviceUtils.getImei(AppContextHolder.getContext()))){
            deviceParams.put("imei",DeviceUtils.getImei(AppContextHolder.getContext()));
        }
        return deviceParams;
    }

    public static Map<String, String> getAuthParams() {
        Map<String, String> authParams = new HashMap<>();
        if (CommonParams.hasToken()){
            authParams.put("token",CommonParams.getToken());
            // The id is sent as decimal text, for example uid 42 becomes "42".
            authParams.put("curuserid",String.valueOf(CommonParams.getUserId()));
        }

        return authParams;
    }

    public static String getEncodedParams() {
        return encodeParams(getAllParams());
    }

    /**
     * Every entry is written as "&key=value", with only the value URL-encoded as UTF-8; a null map
     * gives "", a null value gives "key=". Example: {"num":"10"} gives "&num=10". Order follows
     * HashMap iteration, not insertion.
     */
    public static String encodeParams(Map<String, String> params) {
        StringBuilder paramsBuilder = new StringBuilder();

        if (params == null) {
            return paramsBuilder.toString();
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                paramsBuilder.append("&")
                        .append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, that entry is dropped and the loop goes on with the rest.
                e.printStackTrace();
            }
        }

        return paramsBuilder.toString();
    }

}
