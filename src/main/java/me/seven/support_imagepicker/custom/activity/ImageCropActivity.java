/*
 * Loads one image named by the launching intent, downsampled to about screen size and rotated by
 * the angle BitmapUtil reads from its file, into a CropImageView whose frame shape and size come
 * from the crop style on ImagePickerAgent. The intent is checked before any layout is set, and
 * init runs only after storage permission is granted. Pressing OK asks the view to save the crop
 * into the agent's cache folder; the view reports back to this activity as its save listener, and
 * success returns the new file as a fresh ImageItem before closing.
 */
package me.seven.support_imagepicker.custom.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;

import me.seven.support_framework.base.activity.BaseActivity;
import me.seven.support_framework.custom.dialog.ToastDialog;
import me.seven.support_framework.custom.permission.PermissionsManager;
import me.seven.support_framework.custom.permission.PermissionsResultAction;
import me.seven.support_framework.widget.imageview.CropImageView;
import me.seven.support_imagepicker.ImagePickerAgent;
import me.seven.support_imagepicker.R;
import me.seven.support_imagepicker.config.Config;
import me.seven.support_imagepicker.model.ImageItem;
import me.seven.support_utils.format.ObjectUtil;
import me.seven.support_utils.image.BitmapUtil;

/**
 * 图片裁剪
 */
public class ImageCropActivity extends BaseActivity implements View.OnClickListener, CropImageView.OnBitmapSaveCompleteListener {
    /**
     * Decoded, downsampled source bitmap, kept so onDestroy can recycle it.
     */
    private Bitmap mBitmap;

    /**
     * Source image from the intent, later replaced by an item pointing at the saved crop file.
     */
    private ImageItem imageItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parseIntent();

        //判断图片路径是否有效
        if (null == imageItem || ObjectUtil.isEmpty(imageItem.path)) {
            // A missing item or empty path closes the page before any layout or permission
            // request.
            finish();
            return;
        }

        setContentView(R.layout.ipk_activity_image_crop);

        //权限管理
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                new PermissionsResultAction() {
                    public void onGranted() {
                        init();
                    }

                    public void onDenied(String permission) {
                        ToastDialog.showAutoDurationToast(ImageCropActivity.this, R.string.text_ipk_12);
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

    private void init() {
        // The accent color list is applied to the OK button only when a positive resource id is
        // configured.
        if (ImagePickerAgent.getIntance().getPickerStyle().getAccentColorStateList() > 0) {
            getButton(R.id.id_btn_ok).setTextColor(
                    getResources().getColorStateList(ImagePickerAgent.getIntance().getPickerStyle().getAccentColorStateList()));
        }
        getView(R.id.id_btn_cancel).setOnClickListener(this);
        getView(R.id.id_btn_ok).setOnClickListener(this);

        getCropImageView(R.id.id_crop_image).setOnBitmapSaveCompleteListener(this);
        // Frame shape, width and height all come from the agent's crop style, and the same shape
        // later decides the last argument of the save call.
        getCropImageView(R.id.id_crop_image).setFocusStyle(ImagePickerAgent.getIntance().getCropStyle().getShape());
        getCropImageView(R.id.id_crop_image).setFocusWidth(ImagePickerAgent.getIntance().getCropStyle().getFocusWidth());
        getCropImageView(R.id.id_crop_image).setFocusHeight(ImagePickerAgent.getIntance().getCropStyle().getFocusHeight());

        //缩放图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight in options without allocating pixels,
        // so the sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageItem.path, options);
        DisplayMetrics maxMetrics = getResources().getDisplayMetrics();
        options.inSampleSize = calculateInSampleSize(options, maxMetrics.widthPixels, maxMetrics.heightPixels);
        options.inJustDecodeBounds = false;
        // Second decode, now with inJustDecodeBounds off, loads the pixels at the reduced size.
        mBitmap = BitmapFactory.decodeFile(imageItem.path, options);

        // The view shows a rotated copy produced by its rotate method, using the angle read from
        // the file at imageItem.path.
        getCropImageView(R.id.id_crop_image).setImageBitmap(
                getCropImageView(R.id.id_crop_image).rotate(mBitmap, BitmapUtil.getBitmapDegree(imageItem.path)));
    }

    private void parseIntent() {
        // A missing extra gives null, which onCreate treats as a reason to close.
        imageItem = (ImageItem) getIntent().getSerializableExtra(Config.EXTRAS_KEY_NAME_IMAGE_SOURCE);
    }
    //------------------------------------------ 缩放图片 ---------------------------------------------

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        // Stays 1 when the image fits inside both bounds; otherwise the longer side is divided by
        // the matching bound with integer division. Example: a 4000x3000 image on a 1080x1920
        // screen is wider than tall, so 4000 / 1080 gives 3, which BitmapFactory rounds down to
        // the power of two 2.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = width / reqWidth;
            } else {
                inSampleSize = height / reqHeight;
            }
        }

        return inSampleSize;
    }

    //------------------------------------------ 释放内存 ---------------------------------------------

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity as the view's save listener before the bitmap is released.
        if (null != getCropImageView(R.id.id_crop_image)) {
            getCropImageView(R.id.id_crop_image).setOnBitmapSaveCompleteListener(null);
        }
        // The null and isRecycled checks cover a bitmap that was never decoded or is already
        // freed; recycle releases its pixel memory.
        if (null != mBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    //------------------------------------------ 交互事件 ---------------------------------------------

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_btn_cancel) {
            onBackPressed();
        } else if (view.getId() == R.id.id_btn_ok) {
            // Passes the cache folder, the output width and height from the crop style, and a flag
            // that is true only for the RECTANGLE shape.
            getCropImageView(R.id.id_crop_image).saveBitmapToFile(ImagePickerAgent.getIntance().getCacheFolder(),
                    ImagePickerAgent.getIntance().getCropStyle().getOutput_X(), ImagePickerAgent.getIntance().getCropStyle().getOutput_Y(),
                    ImagePickerAgent.getIntance().getCropStyle().getShape() == CropImageView.Style.RECTANGLE);
        }
    }

    @Override
    public void onBitmapSaveSuccess(File file) {
        // The result carries a new item holding only the saved file's path, not the original
        // image's data.
        imageItem = new ImageItem();
        imageItem.path = file.getAbsolutePath();

        Intent intent = new Intent();
        intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED, imageItem);
        setResult(Config.RESULT_CODE_DO_CROP, intent);
        finish();
    }

    @Override
    public void onBitmapSaveError(File file) {
        // A failed save only shows a toast; the page stays open so OK can be pressed again.
        ToastDialog.showToast(this, R.string.text_ipk_10);
    }
}
