/*
 * Receives a delete outcome: the removed item with a message, or a failure message.
 */
package me.seven.support_imagepicker.listeners;

import me.seven.support_imagepicker.model.ImageItem;

public interface OnDelResultCallback {

    void delSuccess(ImageItem pItem, String pMsg);

    void delFailure(String msg);
}
