/*
 * Turns results from screens launched by ImagePickerAgent into calls on an
 * OnImagePickerResultCallback. Each supported pair of result code and request code maps to exactly
 * one callback method, and all other pairs are left untouched.
 */
package me.seven.support_imagepicker;

import android.content.Intent;

import java.util.ArrayList;

import me.seven.support_imagepicker.config.Config;
import me.seven.support_imagepicker.listeners.OnImagePickerResultCallback;
import me.seven.support_imagepicker.model.ImageItem;

public class ImagePickerResultHelper {

    /**
     * Returns true only when a known pair matched and the callback ran. Results for custom request
     * codes passed to takeImage or chooseImages return false, as do cancelled results. The
     * callback and intent must be non-null whenever a pair matches.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent intent, OnImagePickerResultCallback callback) {
        boolean isParsed = false;
        if (resultCode == Config.RESULT_CODE_DO_OK) {
            // The selected list comes with the original-image flag, which defaults to false when
            // the extra is missing.
            if (requestCode == Config.REQUEST_CODE_CHOOSE_IMAGES) {
                //multi picker
                callback.onMultiResult(
                        (ArrayList<ImageItem>) intent.getSerializableExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED),
                        intent.getBooleanExtra(Config.EXTRAS_KEY_NAME_IS_ORIGIN, false)
                );
                isParsed = true;
            } else if (requestCode == Config.REQUEST_CODE_CHOOSE_IMAGES_SINGLE) {
                //single picker
                callback.onSingleReulst(
                        (ImageItem) intent.getSerializableExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED)
                );
                // Single choice and camera capture use the same extra key and both call
                // onSingleReulst.
                isParsed = true;
            } else if (requestCode == Config.REQUEST_CODE_TAKE_IMAGE) {
                //take image
                callback.onSingleReulst(
                        (ImageItem) intent.getSerializableExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED)
                );
                isParsed = true;
            }
        } else if (resultCode == Config.RESULT_CODE_DO_DELETE) {
            // The delete result carries both the remaining selected list and the list of deleted
            // items.
            if (requestCode == Config.REQUEST_CODE_PREVIEW_DELETE) {
                //delete callback
                callback.onDeleteResult(
                        (ArrayList<ImageItem>) intent.getSerializableExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED),
                        (ArrayList<ImageItem>) intent.getSerializableExtra(Config.EXTRAS_KEY_NAME_IMAGE_DELETED)
                );
                isParsed = true;
            }
        }
        return isParsed;
    }
}
