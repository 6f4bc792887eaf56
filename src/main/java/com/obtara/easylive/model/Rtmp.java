/*
 * Serializable stream endpoint record for a user id, with publish and subscribe URLs and an int
 * flag, mapped by Gson from the annotated JSON keys. Identity is the uid alone: equals and
 * hashCode ignore the URLs and the flag. Two helpers compute values instead of storing them: the
 * probe size is read from the global server config on each call, and the host is parsed out of the
 * publish URL.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.utils.CommonUtil;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

public class Rtmp implements Serializable {

    private static final long serialVersionUID = -1736066523659065550L;

    private long uid;

    @SerializedName("publish_url")
    private String publishUrl;

    @SerializedName("subscribe_url")
    private String subscribeUrl;

    @SerializedName("isneedtryngb")
    private int isNeedNGB;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the high 32 bits of the long into the low ones before the cast, so the high bits
        // affect the hash; uid 5 gives 31*1 + 5 = 36.
        result = prime * result + (int) (uid ^ (uid >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals an Rtmp, even with
        // the same uid.
        if (getClass() != obj.getClass())
            return false;
        Rtmp other = (Rtmp) obj;
        if (uid != other.uid)
            return false;
        return true;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public String getPublishUrl() {
        return publishUrl;
    }

    public void setPublishUrl(String publishUrl) {
        this.publishUrl = publishUrl;
    }

    public String getSubscribeUrl() {
        return subscribeUrl;
    }

    public void setSubscribeUrl(String subscribeUrl) {
        this.subscribeUrl = subscribeUrl;
    }

    public int getIsNeedNGB() {
        return isNeedNGB;
    }

    public void setIsNeedNGB(int isNeedNGB) {
        this.isNeedNGB = isNeedNGB;
    }

    public int getProbeSize() {
        return GlobalConfigManager.getInstance().getServerConfig().getProbeSize();
    }

    public String getWSIP() {
        // An empty publish URL yields the four-letter text null rather than a null reference, and
        // a malformed one yields an empty string. A URL with no host part makes getHost return
        // null.
        if (CommonUtil.isEmpty(publishUrl))
            return "null";

        URI uri;
        try {
            uri = new URI(publishUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return "";
        }
        return uri.getHost();
    }
}
