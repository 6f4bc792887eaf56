/*
 * Client settings mapped by Gson from server JSON. Because the class keeps its implicit
 * no-argument constructor, field initializers act as defaults for any key the JSON omits. Most
 * members are plain getters and setters. Several int flags are read as booleans that are true only
 * for 1, one getter replaces 0 with 600, and the weex map is converted on demand into a cached
 * WeexResource. Fields without an annotation bind to JSON members named exactly like the field.
 */
package com.obtara.easylive.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class ServerConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * When the key is missing, the initial -1 remains, and that is what a reader then sees for
     * both buffer durations.
     */
    @SerializedName("min_buffer_duration")
    private float minBufferDuration = -1;

    @SerializedName("max_buffer_duration")
    private float maxBufferDuration = -1;

    /**
     * Raw key-value form of the weex settings. It is public, so callers can edit it directly, but
     * getWeexResource converts it only once.
     */
    @SerializedName("weexresource")
    public LinkedHashMap<String, String> weexResourceMap;
    /**
     * Cache built from weexResourceMap on the first request; null until then.
     */
    private WeexResource weexResource;

    public float getMinBufferDuration() {
        return minBufferDuration;
    }

    public void setMinBufferDuration(float minBufferDuration) {
        this.minBufferDuration = minBufferDuration;
    }

    public float getMaxBufferDuration() {
        return maxBufferDuration;
    }

    public void setMaxBufferDuration(float maxBufferDuration) {
        this.maxBufferDuration = maxBufferDuration;
    }

    @SerializedName("max_analyze_duration_base")
    private int maxAnalyzeDurationBase[] = new int[]{-1, -1, -1};
    public int[] getMaxAnalyzeDurationBase() {
        return maxAnalyzeDurationBase;
    }
    public void setMaxAnalyzeDurationBase(int[] maxAnalyzeDurationBase) {
        this.maxAnalyzeDurationBase = maxAnalyzeDurationBase;
    }

    @SerializedName("probe_size")
    private int probeSize = 102400;
    public int getProbeSize() {
        return probeSize;
    }
    public void setProbeSize(int probeSize) {
        this.probeSize = probeSize;
    }

    /**
     * 是否播放rtmp地址内容默认0，1播放
     */
    @SerializedName("rtmpinfo")
    private int rtmpinfo;

    public int getRtmpinfo() {
        return rtmpinfo;
    }

    public void setRtmpinfo(int rtmpinfo) {
        this.rtmpinfo = rtmpinfo;
    }

    /**
     * 是否复写probeSize为默认值
     */
    @SerializedName("fpsProbeSizeConfiged")
    private int fpsProbeSizeConfiged;

    public int getFpsProbeSizeConfiged() {
        return fpsProbeSizeConfiged;
    }

    public void setFpsProbeSizeConfiged(int fpsProbeSizeConfiged) {
        this.fpsProbeSizeConfiged = fpsProbeSizeConfiged;
    }

    @SerializedName("splashsreenpic")
    private SplashSreenPic splashsreenpic;

    public SplashSreenPic getSplashsreenpic() {
        return splashsreenpic;
    }

    public void setSplashsreenpic(SplashSreenPic splashsreenpic) {
        this.splashsreenpic = splashsreenpic;
    }

    @SerializedName("updateinfo")
    private UpdateInfo updateinfo;

    public UpdateInfo getUpdateinfo() {
        return updateinfo;
    }

    @SerializedName("androidharddecode")
    private int androidHardDecode;

    public int getAndroidHardDecode() {
        return androidHardDecode;
    }

    @SerializedName("iscanchangbashare")
    private int iscanchangbashare;

    /**
     * True only for exactly 1; the 0 left by a missing key, like any other number, reads as false.
     */
    public boolean isCanTortavioShare() {
        return iscanchangbashare == 1 ? true : false;
    }

    @SerializedName("countrysafe")
    private CountrySafe countrysafe;

    public CountrySafe getCountrysafe() {
        return countrysafe;
    }

    public void setCountrysafe(CountrySafe countrysafe) {
        this.countrysafe = countrysafe;
    }

    @SerializedName("pkconfig")
    private PkConfigInfo pkconfig;

    public int getEnableuserevaluation() {
        return enableuserevaluation;
    }

    public void setEnableuserevaluation(int enableuserevaluation) {
        this.enableuserevaluation = enableuserevaluation;
    }

    /**
     * Declared after its accessors; with no annotation, it binds to the JSON member
     * enableuserevaluation.
     */
    private int enableuserevaluation ;

    public PkConfigInfo getPkconfig() {
        return pkconfig;
    }

    public void setPkconfig(PkConfigInfo pkconfig) {
        this.pkconfig = pkconfig;
    }

    @SerializedName("clientip")
    private String clientIp;

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    @SerializedName("live_userremind_interval")
    private int userRemindInterval;

    public int getUserRemindInterval() {
        // Treats 0, which is also what a missing key leaves, as unset and stores 600 in its place,
        // so the first call changes the object. A value of 300 passes through as 300, and a
        // negative value is returned as is.
        if (userRemindInterval == 0) {
            userRemindInterval = 600;
        }
        return userRemindInterval;
    }

    private int enableAutoBalanceBitRate = 0;
    public int getEnableAutoBalanceBitRate() {
        return enableAutoBalanceBitRate;
    }

    public void setEnableAutoBalanceBitRate(int enableAutoBalanceBitRate) {
        this.enableAutoBalanceBitRate = enableAutoBalanceBitRate;
    }

    /**
     * 以宽为准
     */
    private int videoWidth = 360;

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    /**
     * 以高为准
     */
    private int videoHeight = 640;

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    @SerializedName("isuploaddebugfile")
    private int isuploaddebugfile;

    public boolean isUploadDebugFile()
    {
        return isuploaddebugfile == 1 ;
    }

    public void setIsuploaddebugfile(int isuploaddebugfile) {
        this.isuploaddebugfile = isuploaddebugfile;
    }

    @SerializedName("isrecordandroiddebugfile")
    private int isrecordandroiddebugfile;

    public boolean isRecordAndroidDebugFile() {
        return isrecordandroiddebugfile == 1 ;
    }

    public void setIsrecordandroiddebugfile(int isrecordandroiddebugfile) {
        this.isrecordandroiddebugfile = isrecordandroiddebugfile;
    }

    private ShareVideoConfig sharevideo;

    public ShareVideoConfig getSharevideo() {
        return sharevideo;
    }

    public void setSharevideo(ShareVideoConfig sharevideo) {
        this.sharevideo = sharevideo;
    }

    @SerializedName("summonfans")
    private int summonfans;

    public int getSummonfans() {
        return summonfans;
    }

    public void setSummonfans(int summonfans) {
        this.summonfans = summonfans;
    }

    /**
     * This field and enablesingecho below have getters only, so deserialization is the sole way to
     * set them; both default to 0.
     */
    private int livefilterpolicy;
    public int getLivefilterpolicy() {
        return livefilterpolicy;
    }

    private int enablesingecho;
    public int getEnablesingecho() {
        return enablesingecho;
    }

    public LinkedHashMap<String, String> getWeexResourceMap() {
        return weexResourceMap;
    }

    /**
     * 获取配置生成的WeexResource
     */
    public WeexResource getWeexResource() {
        // Converts by writing the map out as JSON and parsing that text as WeexResource, so the
        // map keys are read as WeexResource member names and unmatched keys are dropped. The
        // result is cached, so later edits to the public map are not seen. A null map returns null
        // and caches nothing.
        if (weexResource == null && weexResourceMap != null) {
            Gson gson = new Gson();
            weexResource = new Gson().fromJson(gson.toJson(weexResourceMap), WeexResource.class);
        }
        return weexResource;
    }

    private int lotteryenable;

    public boolean isLotteryenable() {
        return lotteryenable == 1 ? true : false;
    }

    @SerializedName("collectwebrtclog")
    private int collectwebrtclog;

    public int getCollectwebrtclog() {
        return collectwebrtclog;
    }

    public void setCollectwebrtclog(int collectwebrtclog) {
        this.collectwebrtclog = collectwebrtclog;
    }

    /**
     * Defaults to 1, unlike the other flags, so the check below returns true when the JSON omits
     * this member; only the value 1 counts as true.
     */
    private int enablexiaomipay = 1;
    public boolean enablexiaomipay() {
        return enablexiaomipay == 1 ? true : false;
    }

    /**
     * Neither license string has an annotation, so each binds to a JSON member spelled with the
     * same capital letters as the field.
     */
    private String SenseTimeLicense;
    private String SenseTimeLicenseMd5;

    public String getSenseTimeLicense() {
        return SenseTimeLicense;
    }

    public void setSenseTimeLicense(String senseTimeLicense) {
        SenseTimeLicense = senseTimeLicense;
    }

    public String getSenseTimeLicenseMd5() {
        return SenseTimeLicenseMd5;
    }

    public void setSenseTimeLicenseMd5(String senseTimeLicenseMd5) {
        SenseTimeLicenseMd5 = senseTimeLicenseMd5;
    }

    /**
     * Public long read directly, with no accessor; 0 when the key is absent.
     */
    @SerializedName("enablepkranktime")
    public long enablepkranktime;

}
