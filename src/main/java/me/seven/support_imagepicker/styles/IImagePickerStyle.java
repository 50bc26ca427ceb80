/*
 * Defines the theme hooks the image picker reads: a callback that styles the status bar through
 * the window, plus the toolbar look and resource ids for colors and drawables.
 */
package me.seven.support_imagepicker.styles;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.Window;

/**
 * 可自定义相册选择主题样式
 */
public interface IImagePickerStyle {

    /**
     * 页面状态栏样式
     */
    void statusBarLightMode(Window window);

    /**
     * 标题栏背景色
     */
    int getToolbarBackgroundColorRes();

    /**
     * 标题栏是否底部Line显示
     */
    boolean isToolbarBottomLineShow();

    /**
     * 重点色
     */
    @ColorRes
    int getAccentColorStateList();

    /**
     * Color resource id for the toolbar title text.
     */
    @ColorRes
    int getTitleTextColor();

    /**
     * Color resource for menu items, which may be a color state list, so it can change with item
     * state.
     */
    @ColorRes
    int getMenuColorStateList();

    /**
     * 设置图片默认加载图
     */
    @DrawableRes
    int getImageDefaultRes();

    /**
     * 默认选中图标
     */
    @DrawableRes
    int getDefaultCheckedDrawableRes();

    /**
     * 图片选中状态显示
     */
    @DrawableRes
    int getImageCheckedDrawableRes();
}
