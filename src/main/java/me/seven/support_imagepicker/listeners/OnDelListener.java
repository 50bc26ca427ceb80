/*
 * Handles deleting one image at a position and reports the outcome through the passed callback.
 */
package me.seven.support_imagepicker.listeners;

import android.content.Context;

import me.seven.support_imagepicker.model.ImageItem;

public interface OnDelListener {

    void onImageDel(Context pContext, ImageItem pImageItem, int position, OnDelResultCallback pCallback);

}
