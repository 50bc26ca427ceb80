/*
 * Serializable group of images sharing one parent directory, carried in an intent from the folder
 * list back to the grid. Two folders are equal when their paths match, ignoring case.
 */
package me.seven.support_imagepicker.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable {

    /**
     * 文件夹名称
     */
    public String name;

    /**
     * 文件夹路径
     */
    public String path;

    /**
     * 封面图片（最新一张）
     */
    public ImageItem cover;

    /**
     * 文件夹中的图片
     */
    public ArrayList<ImageItem> images;

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (!(pObj instanceof ImageFolder)) {
            return false;
        }
        String other = ((ImageFolder) pObj).path;
        // Two null paths count as equal; one null path never matches a non-null one.
        return null == path ? null == other : path.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        // Folds each code point the way equalsIgnoreCase compares it (upper, then lower case), so
        // paths that differ only in case, and are therefore equal, hash the same.
        int hash = 0;
        if (null != path) {
            for (int i = 0, cp; i < path.length(); i += Character.charCount(cp)) {
                cp = path.codePointAt(i);
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(cp));
            }
        }
        return hash;
    }
}
