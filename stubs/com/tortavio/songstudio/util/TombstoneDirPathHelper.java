// Stand-in for com.tortavio.songstudio.util.TombstoneDirPathHelper of the maker's A/V engine: tells which engine
// build wrote the native crash files ("tombstones") that the app uploads.
package com.tortavio.songstudio.util;

import com.tortavio.songstudio.Songstudio;

public class TombstoneDirPathHelper {

    public static String getVersionNum() {
        return Songstudio.getInstance().getCommitVersion();
    }
}
