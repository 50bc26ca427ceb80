/*
 * Base screen class whose onCreate first applies the status-bar mode through an overridable hook,
 * then leaves layout to subclasses; its typed getters are thin wrappers over findViewById on the
 * current content view, so they return null before setContentView or for an absent id.
 */
package me.seven.support_framework.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.seven.support_framework.widget.imageview.CropImageView;
import me.seven.support_utils.sys.StatusbarUtil;

/**
 * The screens' base: sets the status bar through statusBarLightMode() and finds the views of the
 * current layout by id (null when absent).
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before a subclass sets its content, so overriding statusBarLightMode changes the
        // bar for every screen built on this class.
        statusBarLightMode();
    }

    /**
     * Dark status-bar icons by default; screens override it.
     */
    protected void statusBarLightMode() {
        StatusbarUtil.setStatusBarLightMode(getWindow(), true);
    }

    public View getView(@IdRes int id) {
        return findViewById(id);
    }

    public Button getButton(@IdRes int id) {
        // findViewById is generic here, so the return type picks the cast; a view of another type
        // under this id throws ClassCastException at the call.
        return findViewById(id);
    }

    public TextView getTextView(@IdRes int id) {
        return findViewById(id);
    }

    public CheckBox getCheckBox(@IdRes int id) {
        return findViewById(id);
    }

    public ViewPager getViewPager(@IdRes int id) {
        return findViewById(id);
    }

    public RelativeLayout getRelativeLayout(@IdRes int id) {
        return findViewById(id);
    }

    public CropImageView getCropImageView(@IdRes int id) {
        return findViewById(id);
    }
}
