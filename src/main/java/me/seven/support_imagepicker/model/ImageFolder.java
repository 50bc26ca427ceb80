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
        return null == path ? 0 : path.toLowerCase().hashCode();
    }
}
