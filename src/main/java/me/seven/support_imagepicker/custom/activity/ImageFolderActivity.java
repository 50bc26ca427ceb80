/*
 * Lists image folders and returns the tapped one to the caller. The folders come from the list
 * already held by ImagePickerAgent when it is non-empty, otherwise from a new ImageDataSource scan
 * whose listener pushes the results into the list; both paths run only after storage permission is
 * granted. Toolbar color, divider line, menu and title colors come from the agent's picker style.
 * Each row shows a square cover thumbnail, the folder name and its image count, and tapping a row
 * ends the page with RESULT_OK and that folder.
 */
package me.seven.support_imagepicker.custom.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.List;

import me.seven.support_framework.base.activity.BaseListActivity;
import me.seven.support_framework.base.adapter.BaseViewHolder;
import me.seven.support_framework.custom.dialog.ToastDialog;
import me.seven.support_framework.custom.permission.PermissionsManager;
import me.seven.support_framework.custom.permission.PermissionsResultAction;
import me.seven.support_imagepicker.ImageDataSource;
import me.seven.support_imagepicker.ImagePickerAgent;
import me.seven.support_imagepicker.R;
import me.seven.support_imagepicker.config.Config;
import me.seven.support_imagepicker.model.ImageFolder;
import me.seven.support_utils.format.ObjectUtil;

/**
 * 图片文件夹选择
 */
public class ImageFolderActivity extends BaseListActivity<ImageFolder> {
    /**
     * Thumbnail side length in pixels, read from a dimension resource on first bind and reused for
     * later rows.
     */
    private int image_width = 0;

    /**
     * Created on first use by getOnImagesLoadedListener and handed to the ImageDataSource scan.
     */
    private ImageDataSource.OnImagesLoadedListener onImagesLoadedListener = null;

    /**
     * A null or empty result clears the list through setNewList(null) rather than keeping older
     * rows.
     */
    public ImageDataSource.OnImagesLoadedListener getOnImagesLoadedListener() {
        if (null == onImagesLoadedListener) {
            onImagesLoadedListener = new ImageDataSource.OnImagesLoadedListener() {
                @Override
                public void onImagesLoaded(List<ImageFolder> imageFolders) {
                    //数据加载完成
                    if (ObjectUtil.isEmpty(imageFolders)) {
                        setNewList(null);
                        return;
                    }

                    setNewList(imageFolders);
                }
            };
        }

        return onImagesLoadedListener;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置样式
        getView(R.id.id_toolbar).setBackgroundColor(getResources().getColor(
                ImagePickerAgent.getIntance().getPickerStyle().getToolbarBackgroundColorRes()));
        getView(R.id.id_tool_line).setVisibility(ImagePickerAgent.getIntance().getPickerStyle().isToolbarBottomLineShow() ? View.VISIBLE : View.GONE);

        // The menu action only closes the page, like back, so the caller gets no folder.
        super.initMenuAction(R.string.text_ipk_1, ImagePickerAgent.getIntance().getPickerStyle().getMenuColorStateList(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //权限管理
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                new PermissionsResultAction() {
                    public void onGranted() {
                        // A fresh scan runs only when the agent holds no folders; the
                        // ImageDataSource object is not kept, and its results arrive only through
                        // the listener.
                        if (ObjectUtil.isEmpty(ImagePickerAgent.getIntance().getImageFolders())) {
                            //加载所有的图片
                            new ImageDataSource(ImageFolderActivity.this, null, getOnImagesLoadedListener());
                        } else {
                            //设置已有图片
                            setNewList(ImagePickerAgent.getIntance().getImageFolders());
                        }
                    }

                    // Without storage permission the page closes without a result.
                    public void onDenied(String permission) {
                        ToastDialog.showAutoDurationToast(ImageFolderActivity.this, R.string.text_ipk_12);
                        finish();
                    }
                });
    }

    @Override
    protected void statusBarLightMode() {
        if (null == ImagePickerAgent.getIntance().getPickerStyle()) {
            super.statusBarLightMode();
        } else {
            ImagePickerAgent.getIntance().getPickerStyle().statusBarLightMode(getWindow());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //注销
        if (null != onImagesLoadedListener) {
            // Only the field is cleared; a later call to the getter would build a new listener.
            onImagesLoadedListener = null;
        }
    }

    /**
     * Hides the up arrow in the toolbar.
     */
    protected boolean displayHomeAsUpEnabled() {
        return false;
    }

    protected int getTitleResID() {
        return R.string.text_ipk_5;
    }

    @Override
    protected int setTitleTextColor() {
        // A positive color from the picker style wins, otherwise the base class default is used.
        if (ImagePickerAgent.getIntance().getPickerStyle().getTitleTextColor() > 0) {
            return ImagePickerAgent.getIntance().getPickerStyle().getTitleTextColor();
        } else {
            return super.setTitleTextColor();
        }
    }

    protected int onItemResId() {
        return R.layout.ipk_item_image_folder;
    }

    @Override
    protected void convertItem(BaseViewHolder holder, final ImageFolder folder, int position) {
        // Resolved once and reused by every later row.
        if (image_width <= 0) {
            image_width = getResources().getDimensionPixelOffset(R.dimen.x156);
        }

        // The configured default image is set as the cover's background only when a positive
        // resource id is given.
        if (ImagePickerAgent.getIntance().getPickerStyle().getImageDefaultRes() > 0) {
            holder.getImageView(R.id.id_cover).setBackgroundResource(ImagePickerAgent.getIntance().getPickerStyle().getImageDefaultRes());
        }

        // Requests the folder's cover image as a square of image_width on each side.
        ImagePickerAgent.getIntance().getImageLoader().displayImage(this, folder.cover.path,
                holder.getImageView(R.id.id_cover), image_width, image_width);
        holder.getTextView(R.id.id_name).setText(folder.name);
        // Appending an empty string makes the count text, so setText does not treat the number as
        // a string resource id.
        holder.getTextView(R.id.id_count).setText(ObjectUtil.getCount(folder.images) + "");

        //点击
        holder.getView(R.id.id_folder_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // folder is final so each row's click listener keeps its own folder.
                onFolderClick(folder);
            }
        });
    }

    private void onFolderClick(ImageFolder folder) {
        Intent intent = new Intent();
        // The chosen folder travels under the EXTRAS_NAME_FOLDER key alongside RESULT_OK.
        intent.putExtra(Config.EXTRAS_NAME_FOLDER, folder);
        setResult(RESULT_OK, intent);
        finish();
    }
}
