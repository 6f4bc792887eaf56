/*
 * Orders ArtistAndTag objects by a key built from the first character of each trimmed name. A CJK
 * ideograph is prefixed with its first toneless lowercase pinyin reading, and an uppercase ASCII
 * letter with its lowercase form; the character itself always follows. For example, "Beyond" gives
 * "bB" and "beyond" gives "b", so "beyond" sorts first. Keys are cached per instance, while the
 * building buffer is static and shared by all instances.
 */
package com.obtara.easylive.live.song.util;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.ArtistAndTag;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class ArtistComparator implements Comparator {
    static HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();

    static {
        pinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    static StringBuilder pinyinBuffer = new StringBuilder();

    private Map<String, String> pinyinCache = new HashMap<>(1024);

    @Override
    public int compare(Object o1, Object o2) {
        return compareTags((ArtistAndTag) o1, (ArtistAndTag) o2);
    }

    public int compareTags(ArtistAndTag o1, ArtistAndTag o2) {
        String key1 = toSortKey(o1.getName());
        String key2 = toSortKey(o2.getName());
        return key1.compareTo(key2);
    }

    private String toSortKey(String item) {
        String comp = pinyinCache.get(item);
        if (comp != null) {
            return comp;
        }
        pinyinBuffer.setLength(0);
        char[] chars = item.trim().toCharArray();
        try {
            // Only U+4E00 to U+9FA5 count as ideographs; for a character with several readings,
            // the first one returned is used.
            if (Character.toString(chars[0]).matches("[\\u4E00-\\u9FA5]+")) {
                String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(chars[0], pinyinFormat);
                pinyinBuffer.append(pinyinArray[0]);
            } else if (chars[0] >= 'A' && chars[0] <= 'Z') {
                pinyinBuffer.append(Character.toString(chars[0]).toLowerCase());
            }

            // Lowercase letters, digits and other characters get no prefix, so their key is just
            // the character.
            pinyinBuffer.append(chars[0]);

        } catch (Exception e) {
            Logger.error("ArtistComparator", e.toString());
        }
        comp = pinyinBuffer.toString();
        // The cache is keyed by the untrimmed name, so " A" and "A" are cached separately, though
        // they share the same key.
        pinyinCache.put(item, comp);
        return comp;
    }
}
