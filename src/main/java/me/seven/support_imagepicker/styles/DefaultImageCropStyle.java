/*
 * Supplies fixed crop settings: an 800 by 800 output image and a 600 by 600 rectangular crop frame
 * shown in the preview.
 */
package me.seven.support_imagepicker.styles;

import me.seven.support_framework.widget.imageview.CropImageView;

public class DefaultImageCropStyle implements IImageCropStyle {

    /**
     * Output width and height match, so the saved image is square like the focus frame.
     */
    @Override
    public int getOutput_X() {
        return 800;
    }

    @Override
    public int getOutput_Y() {
        return 800;
    }

    @Override
    public int getFocusWidth() {
        return 600;
    }

    @Override
    public int getFocusHeight() {
        return 600;
    }

    @Override
    public CropImageView.Style getShape() {
        return CropImageView.Style.RECTANGLE;
    }
}
