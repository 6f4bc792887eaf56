/*
 * Adds one encrypted code parameter to share links, built from the share source, the current user,
 * the device type, the app version and the MAC address.
 */
package com.obtara.easylive.social.sharing;

import com.obtara.easylive.api.CommonParams;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.DesUtils;

public class ShareUrls {
    /**
     * Links containing add_param=false come back unchanged. The whole ampersand-led parameter
     * string is encrypted as one value. The separator is "?" unless the URL already has a query,
     * in which case it is "&". An encryption failure yields an empty code value.
     */
    public static String appendShareParams(String targetUrl, String shareSource) {
        if (!CommonUtil.isEmpty(targetUrl) && targetUrl.contains("add_param=false")) {
            return targetUrl;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("&source=").append(shareSource);
        sb.append("&curuser=").append(CommonParams.getUserId());
        sb.append("&device=android");
        sb.append("&version=").append(DeviceUtils.getVersionName());
        sb.append("&macaddress=").append(DeviceUtils.getMacAddress());
        String signstr = signParams(sb.toString());

        sb.setLength(0);
        sb.append(targetUrl);
        if (targetUrl.indexOf("?") > -1){
            sb.append("&code=").append(signstr);
        } else {
            sb.append("?code=").append(signstr);
        }
        return sb.toString();
    }

    // Encrypts the share parameters; returns "" if encryption fails
    private static String signParams(String paramString) {
        String result = "";
        try {
            result = DesUtils.encryptUrlSafe("YOUR_SHARE_SIGN_KEY", paramString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
