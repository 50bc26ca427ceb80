/*
 * Holds the picker's shared settings (cache folder, image loader, picker and crop styles, folder
 * list, delete listener) in one instance and launches the take, grid and preview screens. Each
 * launch method builds an Intent, fills it with Config extra keys, and starts it from an Activity,
 * Fragment or Context. The request codes it uses are the ones ImagePickerResultHelper later
 * matches. Call init before getCacheFolder, because a null path makes the File constructor throw.
 * Styles fall back to defaults that are created on first read.
 */
package me.seven.support_imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.seven.support_imagepicker.config.Config;
import me.seven.support_imagepicker.custom.activity.CustomPreviewActivity;
import me.seven.support_imagepicker.custom.activity.ImageGridActivity;
import me.seven.support_imagepicker.custom.activity.ImageTakeActivity;
import me.seven.support_imagepicker.listeners.ImageLoader;
import me.seven.support_imagepicker.listeners.OnDelListener;
import me.seven.support_imagepicker.model.ImageFolder;
import me.seven.support_imagepicker.model.ImageItem;
import me.seven.support_imagepicker.styles.DefaultImageCropStyle;
import me.seven.support_imagepicker.styles.DefaultImagePickerStyle;
import me.seven.support_imagepicker.styles.IImageCropStyle;
import me.seven.support_imagepicker.styles.IImagePickerStyle;

public class ImagePickerAgent {

    /**
     * Stored as a path string; getCacheFolder wraps it in a new File object on every call.
     */
    private String cacheFolder = null;
    private IImagePickerStyle pickerStyle = null;
    private IImageCropStyle cropStyle = null;
    private ImageLoader imageLoader = null;
    /**
     * Has no default, so getImageFolders returns null until setImageFolders has been called.
     */
    private List<ImageFolder> imageFolders;

    /**
     * Returns this so calls can be chained, e.g. getIntance().init(path,
     * loader).setPickerStyle(style).
     */
    public ImagePickerAgent init(String cacheFolder, ImageLoader loader) {
        this.cacheFolder = cacheFolder;
        this.imageLoader = loader;
        return this;
    }


    /**
     * Creates and keeps a DefaultImagePickerStyle on first read when none was set, so callers
     * never receive null here.
     */
    public IImagePickerStyle getPickerStyle() {
        if (null == pickerStyle) {
            pickerStyle = new DefaultImagePickerStyle();
        }
        return pickerStyle;
    }

    /**
     * Passing null makes the next getPickerStyle call create a fresh default.
     */
    public ImagePickerAgent setPickerStyle(IImagePickerStyle pickerStyle) {
        this.pickerStyle = pickerStyle;
        return this;
    }

    /**
     * Same lazy default as getPickerStyle, using DefaultImageCropStyle.
     */
    public IImageCropStyle getCropStyle() {
        if (null == cropStyle) {
            cropStyle = new DefaultImageCropStyle();
        }
        return cropStyle;
    }

    public ImagePickerAgent setCropStyle(IImageCropStyle cropStyle) {
        this.cropStyle = cropStyle;
        return this;
    }

    public File getCacheFolder() {
        return new File(cacheFolder);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public List<ImageFolder> getImageFolders() {
        return imageFolders;
    }

    public void setImageFolders(List<ImageFolder> imageFolders) {
        this.imageFolders = imageFolders;
    }

    /**
     * Set only by previewForDel and shared through the single instance, so each previewForDel call
     * replaces the previous listener.
     */
    private OnDelListener onDelListener = null;

    public OnDelListener getOnDelListener() {
        return onDelListener;
    }

    public void takeImage(Activity activity, boolean is_crop) {
        takeImage(activity, is_crop, Config.REQUEST_CODE_TAKE_IMAGE);
    }

    /**
     * ImagePickerResultHelper recognises only Config.REQUEST_CODE_TAKE_IMAGE for camera results,
     * so a custom code here must be handled by the caller.
     */
    public void takeImage(Activity activity, boolean is_crop, int requestCode) {
        Intent intent = new Intent(activity, ImageTakeActivity.class);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IS_CROP, is_crop);
        activity.startActivityForResult(intent, requestCode);
    }

    public void takeImage(Fragment fragment, boolean is_crop) {
        takeImage(fragment, is_crop, Config.REQUEST_CODE_TAKE_IMAGE);
    }

    /**
     * Starts from the fragment, so the result arrives in the fragment's onActivityResult rather
     * than its activity's.
     */
    public void takeImage(Fragment fragment, boolean is_crop, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ImageTakeActivity.class);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IS_CROP, is_crop);
        fragment.startActivityForResult(intent, requestCode);
    }


    /**
     * Passes limit 0, so no selection-limit extra is sent.
     */
    public void chooseSingle(Activity activity, boolean is_crop) {
        chooseImages(activity, false, false, is_crop, 0, Config.REQUEST_CODE_CHOOSE_IMAGES_SINGLE);
    }


    public void chooseMulti(Activity activity, int limit) {
        chooseMulti(activity, false, limit);
    }

    /**
     * Crop is passed as false because cropping is only offered for single selection.
     */
    public void chooseMulti(Activity activity, boolean is_origin, int limit) {
        chooseImages(activity, true, is_origin, false, limit, Config.REQUEST_CODE_CHOOSE_IMAGES);
    }

    public void chooseImages(Activity activity, boolean is_multi, boolean is_origin, boolean is_crop, int limit, int requestCode) {
        Intent intent = new Intent(activity, ImageGridActivity.class);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IS_MULTI, is_multi);
        // Crop is sent only for single selection. For example, chooseImages(a, true, false, true,
        // 9, code) still sends false.
        intent.putExtra(Config.EXTRAS_KEY_NAME_IS_CROP, (is_multi) ? false : is_crop);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IS_SHOW_ORIGIN, is_origin);
        // A limit of zero or less omits the extra, so the grid screen falls back to its own
        // default.
        if (limit > 0) {
            intent.putExtra(Config.EXTRAS_KEY_NAME_SELECTED_LIMIT, limit);
        }
        activity.startActivityForResult(intent, requestCode);
    }


    public void chooseSingle(Fragment fragment, boolean is_crop) {
        chooseImages(fragment, false, false, is_crop, 0, Config.REQUEST_CODE_CHOOSE_IMAGES_SINGLE);
    }


    public void chooseMulti(Fragment fragment, int limit) {
        chooseMulti(fragment, false, limit);
    }


    public void chooseMulti(Fragment fragment, boolean is_origin, int limit) {
        chooseImages(fragment, true, is_origin, false, limit, Config.REQUEST_CODE_CHOOSE_IMAGES);
    }


    /**
     * Mirrors the Activity overload but launches through the fragment.
     */
    public void chooseImages(Fragment fragment, boolean is_multi, boolean is_origin, boolean is_crop, int limit, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ImageGridActivity.class);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IS_MULTI, is_multi);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IS_CROP, (is_multi) ? false : is_crop);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IS_SHOW_ORIGIN, is_origin);
        if (limit > 0) {
            intent.putExtra(Config.EXTRAS_KEY_NAME_SELECTED_LIMIT, limit);
        }
        fragment.startActivityForResult(intent, requestCode);
    }


    /**
     * The listener is stored before launching so the preview screen can reach it through
     * getOnDelListener.
     */
    public void previewForDel(Activity activity, List<ImageItem> source, int current, OnDelListener delListener) {
        this.onDelListener = delListener;
        preview(activity, source, current, true, Config.REQUEST_CODE_PREVIEW_DELETE);
    }


    public void previewForDel(Fragment fragment, List<ImageItem> source, int current, OnDelListener delListener) {
        this.onDelListener = delListener;
        preview(fragment, source, current, true, Config.REQUEST_CODE_PREVIEW_DELETE);
    }


    /**
     * Passes show_del false and request code 0, so preview starts without expecting a result.
     */
    public void previewOnly(Activity activity, List<ImageItem> source, int current) {
        preview(activity, source, current, false, 0);
    }


    public void previewOnly(Fragment fragment, List<ImageItem> source, int current) {
        preview(fragment, source, current, false, 0);
    }


    private void preview(Activity activity, List<ImageItem> source, int current, boolean show_del, int requestCode) {
        Intent intent = new Intent(activity, CustomPreviewActivity.class);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SHOW_DELETE, show_del);
        // The cast requires source to really be an ArrayList; any other List implementation throws
        // ClassCastException here.
        intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SOURCE, (ArrayList<ImageItem>) source);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_CURRENT, current);
        // A result is requested only when delete is shown and the code is positive; otherwise the
        // screen starts as fire-and-forget.
        if (show_del && requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    private void preview(Fragment fragment, List<ImageItem> source, int current, boolean show_del, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CustomPreviewActivity.class);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SHOW_DELETE, show_del);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SOURCE, (ArrayList<ImageItem>) source);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_CURRENT, current);
        if (show_del && requestCode > 0) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivity(intent);
        }
    }


    /**
     * Needs no Activity or Fragment, so it cannot receive a result and always hides delete.
     */
    public void previewOnly(Context ctx, List<ImageItem> source, int current) {
        Intent intent = new Intent(ctx, CustomPreviewActivity.class);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SHOW_DELETE, false);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SOURCE, (ArrayList<ImageItem>) source);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_CURRENT, current);
        ctx.startActivity(intent);
    }


    /**
     * INSTANCE is built when this holder class is first initialised, which happens on the first
     * getIntance call and only once.
     */
    private static class SingletonHolder {
        static ImagePickerAgent INSTANCE = new ImagePickerAgent();
    }

    public static ImagePickerAgent getIntance() {
        return ImagePickerAgent.SingletonHolder.INSTANCE;
    }

    /**
     * Private so that getIntance is the only way to obtain an instance.
     */
    private ImagePickerAgent() {

    }

    // 反序列化时保持单例
    private Object readResolve() {
        return getIntance();
    }
}
