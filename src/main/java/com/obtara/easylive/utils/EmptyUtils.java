package com.obtara.easylive.utils;

import java.util.Collection;
import java.util.List;

/**
 * 判断数据是否为空的工具类
 */
public class EmptyUtils {

    /**
     * 是否为空
     *
     * @param object 泛型数据
     *
     * @return 是否为空
     */
    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * 是否不为空
     *
     * @param object 泛型数据
     *
     * @return 是否不为空
     */
    public static boolean isNotNull(Object object) {
        return !isNull(object);
    }

    /**
     * 是否不为空
     *
     * @param collection 列表数据
     *
     * @return 是否不为空
     */
    public static boolean isNotNull(Collection<?> collection) {
        // Checks only for null; an empty collection still returns true here.
        return !isNull((Object) collection);
    }

    /**
     * 是否为空
     *
     * @param list 列表数据
     *
     * @return 是否为空
     */
    public static boolean isEmpty(List<?> list) {
        // The null check short-circuits, so list.isEmpty() is never called on null.
        return isNull(list) || list.isEmpty();
    }

    /**
     * 是否不为空
     *
     * @param list 列表数据
     *
     * @return 是否不为空
     */
    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }

    /**
     * 是否为空白
     *
     * @param string 字符串
     *
     * @return 是否空白
     */
    public static boolean isBlank(String string) {
        // Whitespace-only strings count as blank, e.g. "  " is blank because trim() leaves
        // nothing.
        return string == null || string.length() == 0 || string.trim().length() == 0;
    }

    /**
     * Null, an empty string, array, collection or map are empty; any other object is not.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) return true;
        if (object instanceof CharSequence) return ((CharSequence) object).length() == 0;
        if (object instanceof Collection) return ((Collection<?>) object).isEmpty();
        if (object instanceof java.util.Map) return ((java.util.Map<?, ?>) object).isEmpty();
        if (object.getClass().isArray()) return java.lang.reflect.Array.getLength(object) == 0;
        return false;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }
}
