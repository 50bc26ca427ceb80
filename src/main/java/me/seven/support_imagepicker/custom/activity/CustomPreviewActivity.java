/*
 * Shows images passed in the launching intent in a swipeable pager, starting at a given index,
 * with an optional delete button. Setup waits for storage permission: only when it is granted are
 * the intent parsed, views built and listeners attached, in that order. A delete either happens at
 * once or is handed to a delete listener registered on ImagePickerAgent, which reports back
 * through the lazily made callback. Each successful delete moves the image from mImageItems into
 * deleteImageItems, and on leaving both lists go back as the activity result, but only if
 * something was deleted.
 */
package me.seven.support_imagepicker.custom.activity;

import android.Manifest;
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
import me.seven.support_imagepicker.listeners.OnDelResultCallback;
import me.seven.support_imagepicker.model.ImageItem;
import me.seven.support_utils.format.ObjectUtil;
import me.seven.support_utils.format.StringUtil;

/**
 * 图片预览
 */
public class CustomPreviewActivity extends BaseActivity implements View.OnClickListener {
    /** 当前选中的第几张图片 **/
    protected int mCurrentPosition = 0;
    /** 需要展示的图片 **/
    protected List<ImageItem> mImageItems;

    /** 是否呈现删除按钮 **/
    private boolean isShowBtn = false;

    /**
     * Created in initViews; setListeners and afterDelSuccess dereference it, so they must run
     * after initViews.
     */
    private ImagePageAdapter pageAdapter = null;

    /** 需要删除的图片数据 **/
    protected List<ImageItem> deleteImageItems;

    /**
     * Built on first use by getOnDelResultCallback and then reused for every delete request.
     */
    private OnDelResultCallback onDelResultCallback = null;

    /**
     * Its success path runs the same bookkeeping as a local delete, while its failure path only
     * shows the error text and leaves the lists and pages unchanged.
     */
    public OnDelResultCallback getOnDelResultCallback() {
        if (null == onDelResultCallback) {
            onDelResultCallback = new OnDelResultCallback() {
                @Override
                public void delSuccess(ImageItem image, String msg) {
                    afterDelSuccess(image, msg);
                }

                @Override
                public void delFailure(String error) {
                    ToastDialog.showToast(CustomPreviewActivity.this, error);
                }
            };
        }

        return onDelResultCallback;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ipk_activity_image_preview_del);

        //权限管理
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                new PermissionsResultAction() {
                    public void onGranted() {
                        parseIntent();

                        initViews();

                        setListeners();

                        // Moving the pager to a nonzero index fires onPageSelected, which
                        // refreshes the title there; index 0 is already current and fires no page
                        // change, so the title is shown directly.
                        if (mCurrentPosition > 0) {
                            getViewPager(R.id.id_vp_images).setCurrentItem(mCurrentPosition);
                        } else {
                            showTitle();
                        }
                    }

                    // Without storage permission the page closes without setting a result.
                    public void onDenied(String permission) {
                        ToastDialog.showAutoDurationToast(CustomPreviewActivity.this, R.string.text_ipk_12);
                        finish();
                    }
                });
    }

    @Override
    protected void statusBarLightMode() {
        // Uses the status bar style configured on ImagePickerAgent when one exists, otherwise the
        // base activity's default.
        if (null == ImagePickerAgent.getIntance().getPickerStyle()) {
            super.statusBarLightMode();
        } else {
            ImagePickerAgent.getIntance().getPickerStyle().statusBarLightMode(getWindow());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding the results lets PermissionsManager run the pending onGranted or onDenied
        // action.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // A result is set only when at least one image was removed; otherwise the caller gets the
        // default result and no data.
        if (!ObjectUtil.isEmpty(deleteImageItems)) {
            Intent intent = new Intent();
            intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED, (ArrayList<ImageItem>) mImageItems);
            intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_DELETED, (ArrayList<ImageItem>) deleteImageItems);
            setResult(Config.RESULT_CODE_DO_DELETE, intent);
        }

        finish();
    }

    private void parseIntent() {
        // The current field values act as defaults, so a missing index stays 0 and a missing flag
        // keeps the delete button hidden.
        mImageItems = (List<ImageItem>) getIntent().getSerializableExtra(Config.EXTRAS_KEY_NAME_IMAGE_SOURCE);
        mCurrentPosition = getIntent().getIntExtra(Config.EXTRAS_KEY_NAME_IMAGE_CURRENT, mCurrentPosition);
        isShowBtn = getIntent().getBooleanExtra(Config.EXTRAS_KEY_NAME_IMAGE_SHOW_DELETE, isShowBtn);
    }

    private void initViews() {
        // The title starts hidden, so the title-text branch of showTitle is skipped unless it is
        // made visible again.
        getView(R.id.id_title).setVisibility(View.GONE);

        //是否显示删除按钮
        getView(R.id.id_btn_del).setVisibility(isShowBtn ? View.VISIBLE : View.GONE);

        // Without the delete button the whole toolbar is hidden, and a tap on an image then closes
        // the page instead of toggling the toolbar.
        if (!isShowBtn) {
            getView(R.id.id_rl_toolbar).setVisibility(View.GONE);
        }

        // The caption starts hidden; showTitle shows it only for images with non-empty content.
        getView(R.id.id_content).setVisibility(View.GONE);

        pageAdapter = new ImagePageAdapter(this, mImageItems);
        getViewPager(R.id.id_vp_images).setAdapter(pageAdapter);
    }

    private void setListeners() {
        pageAdapter.setPhotoViewClickListener(new ImagePageAdapter.PhotoViewClickListener() {
            @Override
            public void OnPhotoTapListener(View view, float x, float y) {
                onImageSingleTap();
            }
        });

        // Keeps mCurrentPosition in step with the visible page, since delete and showTitle both
        // index the list with it.
        getViewPager(R.id.id_vp_images).setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                showTitle();
            }
        });

        getView(R.id.id_btn_back).setOnClickListener(this);
        if (isShowBtn) {
            getView(R.id.id_btn_del).setOnClickListener(this);
        } else {
            // Clearing the listener leaves the hidden button inert.
            getView(R.id.id_btn_del).setOnClickListener(null);
        }
    }

    //----------------------------click-----------------------------------
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_btn_back) {
            onBackPressed();
        } else if (view.getId() == R.id.id_btn_del) {
            //设置了删除监听时交给实现类去处理
            if (null == ImagePickerAgent.getIntance().getOnDelListener()) {
                // With no external delete listener the current image is removed immediately, and
                // the toast gets a null message.
                afterDelSuccess(mImageItems.get(mCurrentPosition), null);
            } else {
                // The listener receives the image, its position and the callback; nothing
                // changes here until it calls delSuccess or delFailure.
                ImagePickerAgent.getIntance().getOnDelListener().onImageDel(this,
                        mImageItems.get(mCurrentPosition), mCurrentPosition,
                        getOnDelResultCallback());
            }
        }
    }

    /**
     * Example: deleting the only image leaves size 0, so onBackPressed returns an empty shown list
     * plus a deleted list holding that one image.
     */
    private void afterDelSuccess(ImageItem image, String msg) {
        ToastDialog.showToast(this, msg);

        if (null == deleteImageItems) {
            deleteImageItems = new ArrayList<>();
        }

        deleteImageItems.add(image);

        // Removes the first element equal to image; the image is recorded as deleted before this
        // step either way.
        mImageItems.remove(image);

        if (mImageItems.size() > 0) {
            //存在，刷新页面
            pageAdapter.setNewList(mImageItems);
            showTitle();
        } else {
            //无图片，则直接关闭页面
            onBackPressed();
        }
    }

    //修改标题
    private void showTitle() {
        //修改标题
        if (getView(R.id.id_title).getVisibility() == View.VISIBLE) {
            // Shows a 1-based position with the total, e.g. position 0 of 5 images passes 1 and 5
            // to the format string.
            getTextView(R.id.id_title).setText(StringUtil.format(this, R.string.text_ipk_8, (mCurrentPosition + 1), mImageItems.size()));
        }

        //修改备注
        String content = mImageItems.get(mCurrentPosition).content;
        // The caption follows the content field of the current image and is cleared and hidden
        // when that field is empty.
        if (ObjectUtil.isEmpty(content)) {
            getTextView(R.id.id_content).setText("");
            getTextView(R.id.id_content).setVisibility(View.GONE);
        } else {
            getTextView(R.id.id_content).setText(content);
            getTextView(R.id.id_content).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 图片的点击事件
     */
    private void onImageSingleTap() {
        // With no delete button a tap behaves like back.
        if (!isShowBtn) {
            //返回上一页
            onBackPressed();
            return;
        }

        //隐藏或者显示标题栏
        if (getRelativeLayout(R.id.id_rl_toolbar).getVisibility() == View.VISIBLE) {
            // The animation is set before the visibility change so the toolbar slides out; the
            // other branch slides it back in.
            getRelativeLayout(R.id.id_rl_toolbar).setAnimation(AnimationUtils.loadAnimation(this, R.anim.ipk_top_out));
            getRelativeLayout(R.id.id_rl_toolbar).setVisibility(View.GONE);
        } else {
            getRelativeLayout(R.id.id_rl_toolbar).setAnimation(AnimationUtils.loadAnimation(this, R.anim.ipk_top_in));
            getRelativeLayout(R.id.id_rl_toolbar).setVisibility(View.VISIBLE);
        }
    }
}
