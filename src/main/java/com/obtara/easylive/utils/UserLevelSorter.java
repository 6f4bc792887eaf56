package com.obtara.easylive.utils;

import com.obtara.easylive.model.SimpleUserInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders user lists for display.
 */
public class UserLevelSorter {

    /**
     * Sorts in place, highest level first; equal levels are ordered by user level, then keep
     * their original order.
     */
    public static void sortByCompareLevel(List<SimpleUserInfo> list) {
        if (list == null || list.size() < 2) {
            return;
        }
        Collections.sort(list, new Comparator<SimpleUserInfo>() {
            @Override
            public int compare(SimpleUserInfo a, SimpleUserInfo b) {
                if (a == b) return 0;
                if (a == null) return 1;
                if (b == null) return -1;
                int c = compareInt(b.getLevel(), a.getLevel());
                return c != 0 ? c : compareInt(b.getUserlevel(), a.getUserlevel());
            }
        });
    }

    private static int compareInt(int x, int y) {
        return x < y ? -1 : (x == y ? 0 : 1);
    }
}
