/*
 * Gson-mapped container for two ArtistAndTag lists, hot and normal, with an isEmpty check across
 * both.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;
import com.obtara.easylive.utils.EmptyUtils;

import java.io.Serializable;
import java.util.List;

public class ArtistAndTagList implements Serializable {
    private static final long serialVersionUID = 7421882304685248586L;
    @SerializedName("hot")
    private List<ArtistAndTag> hot;
    @SerializedName("normal")
    private List<ArtistAndTag> normal;

    public List<ArtistAndTag> getHot() {
        return hot;
    }

    public void setHot(List<ArtistAndTag> hot) {
        this.hot = hot;
    }

    public List<ArtistAndTag> getNormal() {
        return normal;
    }

    public void setNormal(List<ArtistAndTag> normal) {
        this.normal = normal;
    }
    public boolean isEmpty() {
        // True only when EmptyUtils reports both lists empty; a single non-empty list, say one hot
        // entry and no normal ones, makes this false.
        return EmptyUtils.isEmpty(hot) && EmptyUtils.isEmpty(normal);
    }
}
