/*
 * Null-tolerant helpers: a null collection or text counts as empty, and a null collection counts
 * zero items, so callers need no separate null check first.
 */
package me.seven.support_utils.format;

import java.util.Collection;

/**
 * Null-safe checks of collections and text.
 */
public class ObjectUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return null == text || text.length() == 0;
    }

    /**
     * 0 for null.
     */
    public static int getCount(Collection<?> collection) {
        return null == collection ? 0 : collection.size();
    }
}
