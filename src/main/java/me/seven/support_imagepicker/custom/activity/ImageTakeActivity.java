/*
 * Layout-less screen that takes one photo with the system camera. After the camera and storage
 * permissions are granted it creates an empty file in the agent's cache folder, shares it through
 * the library's FileProvider and starts the camera. A captured photo is returned as an ImageItem,
 * optionally after a pass through ImageCropActivity; a cancel at any step closes with no result.
 */
package me.seven.support_imagepicker.custom.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import java.io.File;

import me.seven.support_framework.base.activity.BaseActivity;
import me.seven.support_framework.custom.dialog.ToastDialog;
import me.seven.support_framework.custom.permission.PermissionsManager;
import me.seven.support_framework.custom.permission.PermissionsResultAction;
import me.seven.support_imagepicker.ImagePickerAgent;
import me.seven.support_imagepicker.R;
import me.seven.support_imagepicker.config.Config;
import me.seven.support_imagepicker.model.ImageItem;

/**
 * 拍照
 */
public class ImageTakeActivity extends BaseActivity {

    private boolean is_crop = false;//是否裁剪

    /**
     * Path of the file the camera writes to; null until the camera is started.
     */
    private String takePath = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        is_crop = getIntent().getBooleanExtra(Config.EXTRAS_KEY_NAME_IS_CROP, false);

        //权限管理
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                new PermissionsResultAction() {
                    public void onGranted() {
                        takePicture();
                    }

                    public void onDenied(String permission) {
                        ToastDialog.showAutoDurationToast(ImageTakeActivity.this, R.string.text_ipk_12);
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

    private void takePicture() {
        File folder = ImagePickerAgent.getIntance().getCacheFolder();
        folder.mkdirs();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        takePath = file.getAbsolutePath();
        // The camera app may write only through a content Uri granted by the library's provider.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".imagepicker.provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, Config.REQUEST_CODE_TAKE_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Config.REQUEST_CODE_TAKE_IMAGE && resultCode == RESULT_OK) {
            ImageItem item = toImageItem(new File(takePath));
            if (is_crop) {
                Intent crop = new Intent(this, ImageCropActivity.class);
                crop.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SOURCE, item);
                // The crop result comes back here under REQUEST_CODE_CROP_IMAGES.
                startActivityForResult(crop, Config.REQUEST_CODE_CROP_IMAGES);
                return;
            }
            Intent result = new Intent();
            result.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED, item);
            setResult(Config.RESULT_CODE_DO_OK, result);
        } else if (requestCode == Config.REQUEST_CODE_CROP_IMAGES && resultCode == Config.RESULT_CODE_DO_CROP) {
            // The cropped item is passed on unchanged under the library's OK code.
            setResult(Config.RESULT_CODE_DO_OK, data);
        }
        // Anything else (camera or crop cancelled) closes with no result.
        finish();
    }

    private ImageItem toImageItem(File file) {
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        item.name = file.getName();
        item.size = file.length();
        item.mimeType = "image/jpeg";
        item.addTime = file.lastModified() / 1000;
        // Bounds-only decode: reads the size without loading pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.path, options);
        item.width = options.outWidth;
        item.height = options.outHeight;
        return item;
    }
}
