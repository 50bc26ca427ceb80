/*
 * Image-loading contract: draws a path into an ImageView at a given size and clears cached images.
 */
package me.seven.support_imagepicker.listeners;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Context pContext, String pImagePath, ImageView pImageView, int dw, int dh);

    void clearMemoryCache();
}
