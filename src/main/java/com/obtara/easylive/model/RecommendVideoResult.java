/*
 * Serializable wrapper exposing one public list of VideoInfoEntity items, null until filled.
 */
package com.obtara.easylive.model;

import com.obtara.easylive.model.shortvideo.VideoInfoEntity;

import java.io.Serializable;
import java.util.List;

public class RecommendVideoResult implements Serializable {
    public List<VideoInfoEntity> list;
}
