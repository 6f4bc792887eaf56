/*
 * Parses numeric strings leniently, trimming whitespace and returning a fallback instead of
 * throwing on blank or malformed input.
 */
package com.obtara.easylive.utils;

public class ParseUtils {

    /**
     * 解析int，异常返回默认值
     */
    public static int parseInt(String value, int defvalue) {
        if(CommonUtil.isEmpty(value)) {
            return defvalue;
        }
        try {
            // Trimming lets " 42 " parse as 42, while "4.2" or a value beyond int range falls back
            // to defvalue.
            return Integer.parseInt(value.trim());
        } catch(Exception e) { }
        return defvalue;
    }

    /**
     * 解析float，异常返回0
     */
    public static float parseFloat(String value){
        if (value == null || value.length() == 0 || value.trim().length() == 0) {
            return 0;
        }
        try {
            return Float.valueOf(value.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 解析int，发生异常返回0
     */
    public static int parseIntOrZero(String value) {
        return parseInt(value, 0);
    }

    public static int toInt(long value) {
        Long l = Long.valueOf(value);
        // Narrowing keeps only the low 32 bits, e.g. 4294967297L becomes 1.
        return l.intValue();
    }

    /**
     * Returns 0 for empty or unparsable input, so a real 0 cannot be told apart from a failure.
     */
    public static long parseLong(String value) {
        if (CommonUtil.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
