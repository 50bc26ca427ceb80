/*
 * Receives picker outcomes: a multi-pick list with an original-size flag, one picked image, or the
 * selected and full lists after a deletion.
 */
package me.seven.support_imagepicker.listeners;

import java.util.List;

import me.seven.support_imagepicker.model.ImageItem;

public interface OnImagePickerResultCallback {

    /**
     * 多选结果
     * @param pImageItems 结果列表
     * @param is_origin 是否是原图
     */
    void onMultiResult(List<ImageItem> pImageItems, boolean is_origin);

    /**
     * 单选结果
     * @param pImageItem 图片
     */
    void onSingleReulst(ImageItem pImageItem);

    /**
     * 删除结果
     */
    void onDeleteResult(List<ImageItem> pSelectedImage, List<ImageItem> pImages);
}
