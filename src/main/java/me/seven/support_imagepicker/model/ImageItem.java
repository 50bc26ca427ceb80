/*
 * Serializable record of one image's file and media fields, carried between activities in intent
 * extras. Equality compares photoId and the path ignoring case, plus addTime only when both sides
 * have one, so list contains, remove and indexOf treat such items as the same.
 */
package me.seven.support_imagepicker.model;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /**
     * 文件名称
     */
    public String name;

    /**
     * 文件路径
     */
    public String path;

    /**
     * 文件大小
     */
    public long size;

    public int height;

    public int width;

    /**
     * 文件的 MIME 类型
     */
    public String mimeType;

    /**
     * 图片添加的时间
     */
    public long addTime;

    public int status;
    public String content;

    public int photoId;
    public int _id;
    public String key;


    @Override
    public boolean equals(Object pObj) {
        if (null == pObj || !(pObj instanceof ImageItem)) {
            return false;
        }
        if (pObj instanceof ImageItem) {
            // An addTime of 0 on either side counts as unknown: with the same photoId and path, 0
            // against 1700 is equal, while 1600 against 1700 is not.
            return photoId == ((ImageItem) pObj).photoId
                    && path.equalsIgnoreCase(((ImageItem) pObj).path)
                    && (addTime == 0 || ((ImageItem) pObj).addTime == 0 || addTime == ((ImageItem) pObj).addTime);
        }
        return super.equals(pObj);
    }

}
