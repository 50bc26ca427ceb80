package me.seven.support_imagepicker.styles;

import me.seven.support_framework.widget.imageview.CropImageView;

/**
 * 图片裁剪配置
 */
public interface IImageCropStyle {

    //////////////////设置输出图片的尺寸//////////////////
    /**
     * 指定输出图片X轴的宽度
     */
    int getOutput_X();

    /**
     * 指定输出图片Y轴的高度
     */
    int getOutput_Y();

    //////////////////设置CropView的显示样式//////////////////
    /**
     * 预览中裁剪框的宽度
     */
    int getFocusWidth();

    /**
     * 预览中裁剪框的高度
     */
    int getFocusHeight();

    /**
     * 预览中裁剪框的形状
     */
    CropImageView.Style getShape();
}
