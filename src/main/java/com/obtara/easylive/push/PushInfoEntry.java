/*
 * Groups the three keys one push vendor uses: where its token is stored, where its synced flag is
 * stored, and the request parameter name. Equality and hash cover all three fields and are
 * null-safe, so PushManager's set keeps one entry per distinct key triple.
 */
package com.obtara.easylive.push;

import java.util.Arrays;

/**
 * token记录参数
 */
class PushInfoEntry {
    /**
     * token-->sp-key
     */
    String spTokenKey;
    /**
     * token 是否已经sync的sp-key
     */
    String spTokenSyncKey;
    /**
     * apikey
     */
    String apiParamKey;

    PushInfoEntry(String spTokenKey, String spTokenSyncKey, String apiParamKey) {
        this.spTokenKey = spTokenKey;
        this.spTokenSyncKey = spTokenSyncKey;
        this.apiParamKey = apiParamKey;
    }

    @Override
    public String toString() {
        return "PushInfoEntry{" +
                "spTokenKey='" + spTokenKey + '\'' +
                ", spTokenSyncKey='" + spTokenSyncKey + '\'' +
                ", apiParamKey='" + apiParamKey + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PushInfoEntry pushInfoEntry = (PushInfoEntry) o;
        return isEqual(spTokenKey, pushInfoEntry.spTokenKey)
                && isEqual(spTokenSyncKey, pushInfoEntry.spTokenSyncKey)
                && isEqual(apiParamKey, pushInfoEntry.apiParamKey);
    }

    /**
     * Null-safe comparison: two nulls are equal, and a null never equals a non-null.
     */
    private boolean isEqual(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal entries hash alike.
        return Arrays.hashCode(new Object[]{spTokenKey, spTokenSyncKey, apiParamKey});
    }
}
