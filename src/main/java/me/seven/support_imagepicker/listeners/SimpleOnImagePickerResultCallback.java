/*
 * Empty implementation of every OnImagePickerResultCallback method, so a subclass overrides only
 * the results it needs; any result it does not override is ignored.
 */
package me.seven.support_imagepicker.listeners;

import java.util.List;

import me.seven.support_imagepicker.model.ImageItem;

public class SimpleOnImagePickerResultCallback implements OnImagePickerResultCallback {
    @Override
    public void onMultiResult(List<ImageItem> pImageItems, boolean is_origin) {

    }

    @Override
    public void onSingleReulst(ImageItem pImageItem) {

    }

    @Override
    public void onDeleteResult(List<ImageItem> pSelectedImage, List<ImageItem> pImages) {

    }
}
