/*
 * Gives the picker's default look: a light status bar, a white toolbar with its bottom line shown,
 * and this module's own placeholder and checked-state drawables, leaving the color getters and the
 * default checked icon unset.
 */
package me.seven.support_imagepicker.styles;

import android.view.Window;

import me.seven.support_imagepicker.R;
import me.seven.support_utils.sys.StatusbarUtil;

public class DefaultImagePickerStyle implements IImagePickerStyle {

    @Override
    public void statusBarLightMode(Window window) {
        StatusbarUtil.setStatusBarLightMode(window, true);
    }

    @Override
    public int getToolbarBackgroundColorRes() {
        // The color comes from the platform's resources, not this module's, so it is the stock
        // white.
        return android.R.color.white;
    }

    @Override
    public boolean isToolbarBottomLineShow() {
        return true;
    }

    /**
     * A value of 0 is not a valid Android resource id, so this and the other getters returning 0
     * name no resource.
     */
    @Override
    public int getAccentColorStateList() {
        return 0;
    }

    @Override
    public int getTitleTextColor() {
        return 0;
    }

    @Override
    public int getMenuColorStateList() {
        return 0;
    }

    @Override
    public int getImageDefaultRes() {
        return R.mipmap.ipk_image_default;
    }

    @Override
    public int getDefaultCheckedDrawableRes() {
        return 0;
    }

    @Override
    public int getImageCheckedDrawableRes() {
        return R.drawable.ipk_selector_checked_2;
    }
}
