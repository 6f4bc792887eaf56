/*
 * Serializable model of a push payload, built from its JSON text and passed between components as
 * an Intent extra. build reads the id, title, content, url, iscb and image fields and keeps the
 * raw JSON in data. getJsonString and toString return that raw JSON, and click reports send it.
 * isMessage and isCallBack interpret the url and iscb fields.
 */
package com.obtara.easylive.push;

import android.net.Uri;

import com.obtara.easylive.utils.CommonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Redirect implements Serializable {
    public static final int ACTION_LOCALMESSAGE_ID = 1020;
    public static final String ACTION_LOCALMESSAGE = "message";
    /**
     * Fixed value, so deserialization does not depend on a computed class hash.
     */
    private static final long serialVersionUID = 5992389219098051257L;
    //消息标题
    private String title;
    //消息内容
    private String content;
    //消息参数
    private String redirectUrl;
    //是否上报服务器
    private String isCallBack;
    //消息声音设置
    private boolean soundConfig;
    public final String data;
    private int messageid;

    private String image = "";

    private Redirect(String title, String content, String redirectUrl, String isCallBack, String data, String image) {
        this.title = title;
        this.content = content;
        this.redirectUrl = redirectUrl;
        this.isCallBack = isCallBack;
        this.data = data;
        this.image = image;

    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    public int getMessageId() {
        return this.messageid;
    }

    public void setMessageId(int messageid) {
        this.messageid = messageid;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param soundConfig the soundConfig to set
     */
    public void setSoundConfig(boolean soundConfig) {
        this.soundConfig = soundConfig;
    }

    /**
     * 获取消息URL
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public boolean isMessage() {
        if (CommonUtil.isEmpty(this.redirectUrl)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(this.redirectUrl);
            String ac = uri.getQueryParameter("ac");
            if (!uri.isHierarchical() || CommonUtil.isEmpty(ac)) {
                return false;
            }
            return ("familychat".equals(ac) || "userchat".equals(ac));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isCallBack() {
        // True only for the exact string "1"; an absent iscb field reads as empty, so it gives
        // false.
        return "1".equals(isCallBack);
    }

    public static Redirect build(String url) {
        Redirect redirect = null;
        try {
            JSONObject json = new JSONObject(url);
            // id is required: a missing or non-numeric id throws JSONException, as malformed JSON
            // does, and build returns null. The other fields use optString, which yields an empty
            // string when a field is absent.
            int id = json.getInt("id");
            String title = json.optString("title");
            String content = json.optString("content");
            String redirectUrl = json.optString("url");
            String isCallBack = json.optString("iscb");
            String image = json.optString("image");
            // The whole input string is kept as data rather than a rebuilt JSON.
            redirect = new Redirect(title, content, redirectUrl, isCallBack, url, image);
            redirect.setMessageId(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return redirect;
    }

    public String getJsonString() {
        return data;
    }

    @Override
    public String toString() {
        return data;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
