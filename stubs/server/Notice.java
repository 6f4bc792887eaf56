/*
 * Stand-in for the app's backend: a system notice for one user, in the shape of the app's
 * notice message model (getusernotice).
 */
package server;

import com.google.gson.JsonObject;

public final class Notice {

    /** Big types the app groups notices by (official notice, official activity, info). */
    public static final int BIGTYPE_NOTICE = 2;
    public static final int BIGTYPE_ACTIVITY = 3;
    public static final int BIGTYPE_INFO = 4;

    public final long noticeid;
    public final int userid;
    public final int bigtypeid;
    public final int typeid;
    public final String title;
    public final String content;
    public final String icon;
    public final String clickurl;
    /** Seconds since the epoch, as the app reads addtime. */
    public final long addtime;
    /** Set once the notice was handed to the app by getusernotice. */
    boolean delivered;

    Notice(long noticeid, int userid, int bigtypeid, int typeid, String title, String content,
           String icon, String clickurl) {
        this.noticeid = noticeid;
        this.userid = userid;
        this.bigtypeid = bigtypeid;
        this.typeid = typeid;
        this.title = title;
        this.content = content;
        this.icon = icon;
        this.clickurl = clickurl == null ? "" : clickurl;
        this.addtime = System.currentTimeMillis() / 1000;
    }

    public boolean isDelivered() {
        return delivered;
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("userid", userid);
        o.addProperty("bigtypeid", bigtypeid);
        o.addProperty("typeid", typeid);
        o.addProperty("title", title);
        o.addProperty("icon", icon);
        o.addProperty("content", content);
        o.addProperty("clickurl", clickurl);
        o.addProperty("extra", "");
        o.addProperty("img", "");
        o.addProperty("addtime", addtime);
        o.addProperty("noticeid", noticeid);
        return o;
    }
}
