/*
 * Serializable record of one guard entry held in public fields; getUserLevel reads the nested user
 * level.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class AnchorGuard implements Serializable {
    public int level;
    public int userid;
    public int angellevel;
    public int userexp;
    public int remaindays;
    public String headphoto;
    public String nickname;
    public String nickname_blob;
    public LevelInfo levelinfo;

    public int itemType;

    public int getUserLevel() {
        // Either link may be null, so 0 is returned when levelinfo or its user level is absent.
        if (levelinfo != null && levelinfo.getUserlevel() != null) {
            return levelinfo.getUserlevel().getLevel();
        }
        return 0;
    }
}
