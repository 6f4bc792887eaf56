/*
 * Extends the base response with total, max and a list of PhotoInfo entries.
 */
package com.obtara.easylive.model.user;

import java.util.ArrayList;

public class GalleryListResult extends BaseCommonResponse {
    public int total;
    public int max;
    public ArrayList<PhotoInfo> list;
}
