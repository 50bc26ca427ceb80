/*
 * Shows a swipeable full-screen preview of the image list passed in the intent, lets the user mark
 * or unmark the current page, and returns the selection. Nothing is built until the storage
 * permissions are granted. Then the intent is parsed, the pager and styling are set up, and
 * listeners are attached. Page changes refresh the title and checkbox through showValues, and
 * checkbox clicks edit selectedImages, whose order gives each badge number. Back returns RESULT_OK
 * while the OK button returns RESULT_CODE_DO_OK, both carrying the selection.
 */
package me.seven.support_imagepicker.custom.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

import me.seven.support_framework.base.activity.BaseActivity;
import me.seven.support_framework.custom.dialog.ToastDialog;
import me.seven.support_framework.custom.permission.PermissionsManager;
import me.seven.support_framework.custom.permission.PermissionsResultAction;
import me.seven.support_imagepicker.ImagePickerAgent;
import me.seven.support_imagepicker.R;
import me.seven.support_imagepicker.config.Config;
import me.seven.support_imagepicker.custom.adapter.ImagePageAdapter;
import me.seven.support_imagepicker.model.ImageItem;
import me.seven.support_utils.format.ObjectUtil;
import me.seven.support_utils.format.StringUtil;

public class ImageGridPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 所有图片
     */
    protected List<ImageItem> mImageItems;
    /**
     * Kept in the order images were picked, so an item's index plus one is its badge number; stays
     * null if the caller passed none, and is created on the first check.
     */
    protected List<ImageItem> selectedImages;
    /**
     * Index into mImageItems of the page on screen; showValues and the checkbox handler both read
     * it.
     */
    protected int mCurrentPosition = 0;
    /**
     * Checking is refused once the selection size reaches this; the default leaves no practical
     * cap.
     */
    protected int selectLimit = Integer.MAX_VALUE;

    /**
     * Controls whether the original-size checkbox is visible and whether its state goes into the
     * result.
     */
    private boolean is_show_origin = false;
    /**
     * Initial checked state of that checkbox, applied only when it is shown.
     */
    private boolean is_origin = false;

    private ImagePageAdapter pageAdapter = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipk_activity_image_preview);
        // 申请读写权限
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // The order matters: parseIntent fills the lists the adapter needs, and
                        // setListeners uses the adapter that initViews creates.
                        parseIntent();
                        initViews();
                        setListeners();
                        // A ViewPager fires onPageSelected only when the item changes, so moving
                        // to page 0 would not refresh the title or checkbox; that case calls
                        // showValues directly.
                        if (mCurrentPosition > 0) {
                            getViewPager(R.id.id_vp_images).setCurrentItem(mCurrentPosition);
                        } else {
                            showValues();
                        }
                        // Sets the OK button from the size of the selection passed in.
                        onSelectedChange(ObjectUtil.getCount(selectedImages));
                    }

                    @Override
                    public void onDenied(String permission) {
                        // On refusal, closes without setting any result.
                        ToastDialog.showAutoDurationToast(ImageGridPreviewActivity.this, R.string.text_ipk_12);
                        finish();
                    }
                });
    }

    @Override
    protected void statusBarLightMode() {
        // Without a configured picker style, falls back to the base status bar handling.
        if (null == ImagePickerAgent.getIntance().getPickerStyle()) {
            super.statusBarLightMode();
        } else {
            // 状态栏图标颜色
            ImagePickerAgent.getIntance().getPickerStyle().statusBarLightMode(getWindow());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the results to PermissionsManager so that the pending onGranted or onDenied
        // action runs.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back also returns RESULT_OK with the current selection, so the caller sees any changes
        // made here even when they were not confirmed.
        Intent pIntent = new Intent();
        pIntent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED, (ArrayList<ImageItem>) selectedImages);
        if (is_show_origin) {
            pIntent.putExtra(Config.EXTRAS_KEY_NAME_IS_ORIGIN, getCheckBox(R.id.id_btn_origin).isChecked());
        }
        setResult(Activity.RESULT_OK, pIntent);
        finish();
    }

    private void parseIntent() {
        // Extras arrive as Serializable lists of ImageItem; the keys must match what the caller
        // put in. Position, limit and origin flags keep their field defaults when absent.
        mImageItems = (List<ImageItem>) getIntent().getSerializableExtra(Config.EXTRAS_KEY_NAME_IMAGE_SOURCE);
        selectedImages = (List<ImageItem>) getIntent().getSerializableExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED);
        mCurrentPosition = getIntent().getIntExtra(Config.EXTRAS_KEY_NAME_IMAGE_CURRENT, mCurrentPosition);
        selectLimit = getIntent().getIntExtra(Config.EXTRAS_KEY_NAME_SELECTED_LIMIT, selectLimit);
        is_show_origin = getIntent().getBooleanExtra(Config.EXTRAS_KEY_NAME_IS_SHOW_ORIGIN, is_show_origin);
        is_origin = getIntent().getBooleanExtra(Config.EXTRAS_KEY_NAME_IS_ORIGIN, is_origin);
    }

    private void initViews() {
        pageAdapter = new ImagePageAdapter(ImageGridPreviewActivity.this, mImageItems);
        getViewPager(R.id.id_vp_images).setAdapter(pageAdapter);

        if (is_show_origin) {
            getView(R.id.id_btn_origin).setVisibility(View.VISIBLE);
            getCheckBox(R.id.id_btn_origin).setChecked(is_origin);
        } else {
            getView(R.id.id_btn_origin).setVisibility(View.GONE);
        }

        // Each style resource is applied only when its id is positive; 0 leaves the layout
        // default.
        if (ImagePickerAgent.getIntance().getPickerStyle().getAccentColorStateList() > 0) {
            getButton(R.id.id_btn_ok).setTextColor(getResources().getColorStateList(ImagePickerAgent.getIntance().getPickerStyle().getAccentColorStateList()));
        }

        if (ImagePickerAgent.getIntance().getPickerStyle().getDefaultCheckedDrawableRes() > 0) {
            getCheckBox(R.id.id_btn_origin).setButtonDrawable(ImagePickerAgent.getIntance().getPickerStyle().getDefaultCheckedDrawableRes());
        }

        if (ImagePickerAgent.getIntance().getPickerStyle().getImageCheckedDrawableRes() > 0) {
            getCheckBox(R.id.id_selected).setBackgroundResource(ImagePickerAgent.getIntance().getPickerStyle().getImageCheckedDrawableRes());
        }
    }

    private void setListeners() {
        pageAdapter.setPhotoViewClickListener(new ImagePageAdapter.PhotoViewClickListener() {
            @Override
            public void OnPhotoTapListener(View view, float x, float y) {
                onImageSingleTap();
            }
        });
        getViewPager(R.id.id_vp_images).setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Update the position before showValues reads it.
                mCurrentPosition = position;
                showValues();
            }
        });
        getView(R.id.id_btn_back).setOnClickListener(this);
        getView(R.id.id_btn_ok).setOnClickListener(this);
        // The frame around the checkbox forwards its taps through performClick, so both go through
        // the same id_selected branch.
        getView(R.id.id_fl_selected).setOnClickListener(this);
        getView(R.id.id_selected).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.id_btn_ok) {
            // Does nothing with an empty selection; onSelectedChange also disables the button
            // then.
            if (ObjectUtil.isEmpty(selectedImages)) return;
            Intent pIntent = new Intent();
            pIntent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED, (ArrayList<ImageItem>) selectedImages);
            if (is_show_origin) {
                pIntent.putExtra(Config.EXTRAS_KEY_NAME_IS_ORIGIN, getCheckBox(R.id.id_btn_origin).isChecked());
            }
            // Uses a result code distinct from RESULT_OK so the caller can tell a confirm apart
            // from a back press.
            setResult(Config.RESULT_CODE_DO_OK, pIntent);
            finish();
        } else if (v.getId() == R.id.id_fl_selected) {
            getView(R.id.id_selected).performClick();
        } else if (v.getId() == R.id.id_selected) {
            // A CheckBox toggles itself before calling onClick, so isChecked is the state the user
            // just asked for.
            if (getCheckBox(R.id.id_selected).isChecked()) {
                // At the limit the toggle is undone and the badge cleared; for example, with a
                // limit of 9 and 9 selected, a tenth check shows the toast and unchecks.
                if (null != selectedImages && selectedImages.size() >= selectLimit) {
                    ToastDialog.showToast(ImageGridPreviewActivity.this, getResources().getString(R.string.text_ipk_7, selectLimit));
                    getCheckBox(R.id.id_selected).setChecked(false);
                    getCheckBox(R.id.id_selected).setText("");
                } else {
                    if (null == selectedImages) selectedImages = new ArrayList<>();
                    // Appended at the end, so the badge equals the new size: with two already
                    // selected, the third shows "3".
                    selectedImages.add(mImageItems.get(mCurrentPosition));
                    getCheckBox(R.id.id_selected).setText(selectedImages.size() + "");
                    onSelectedChange(selectedImages.size());
                }
            } else {
                // remove and contains match through ImageItem.equals, not identity. Later items'
                // badge numbers shift down, but they only refresh when their page is shown again.
                selectedImages.remove(mImageItems.get(mCurrentPosition));
                getCheckBox(R.id.id_selected).setText("");
                onSelectedChange(selectedImages.size());
            }
        }
    }

    private void showValues() {
        getTextView(R.id.id_title)
                .setText(StringUtil.format(this, R.string.text_ipk_8, mCurrentPosition + 1, mImageItems.size()));
        if (null != selectedImages && selectedImages.contains(mImageItems.get(mCurrentPosition))) {
            getCheckBox(R.id.id_selected).setChecked(true);
            // The badge is the 1-based pick order, found by indexOf, which uses ImageItem.equals.
            getCheckBox(R.id.id_selected).setText((selectedImages.indexOf(mImageItems.get(mCurrentPosition)) + 1) + "");
        } else {
            getCheckBox(R.id.id_selected).setChecked(false);
            getCheckBox(R.id.id_selected).setText("");
        }
    }

    private void onImageSingleTap() {
        // Both bars follow the toolbar's visibility. Each animation is set before the visibility
        // changes so it plays on that hide or show.
        if (getView(R.id.id_rl_toolbar).getVisibility() == View.VISIBLE) {
            getView(R.id.id_rl_toolbar).setAnimation(AnimationUtils.loadAnimation(this, R.anim.ipk_top_out));
            getView(R.id.id_rl_bottombar).setAnimation(AnimationUtils.loadAnimation(this, R.anim.ipk_fade_out));
            getView(R.id.id_rl_toolbar).setVisibility(View.GONE);
            getView(R.id.id_rl_bottombar).setVisibility(View.GONE);
        } else {
            getView(R.id.id_rl_toolbar).setAnimation(AnimationUtils.loadAnimation(this, R.anim.ipk_top_in));
            getView(R.id.id_rl_bottombar).setAnimation(AnimationUtils.loadAnimation(this, R.anim.ipk_fade_in));
            getView(R.id.id_rl_toolbar).setVisibility(View.VISIBLE);
            getView(R.id.id_rl_bottombar).setVisibility(View.VISIBLE);
        }
    }

    private void onSelectedChange(int size) {
        // OK is enabled only when at least one image is selected. The label gets a count prefix:
        // size 3 gives "3 " plus the text, size 0 gives the text alone.
        getView(R.id.id_btn_ok).setEnabled(size > 0);
        getButton(R.id.id_btn_ok)
                .setText((size > 0 ? size + " " : "") + getResources().getString(R.string.text_ipk_4));
    }
}
