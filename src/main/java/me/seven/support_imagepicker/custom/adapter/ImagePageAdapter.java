/*
 * Pager adapter showing one zoomable PhotoView per image, loaded at screen size through the
 * agent's ImageLoader. A photo tap is passed to the PhotoViewClickListener when one is set.
 */
package me.seven.support_imagepicker.custom.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.seven.support_imagepicker.ImagePickerAgent;
import me.seven.support_imagepicker.model.ImageItem;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePageAdapter extends PagerAdapter {

    private final Activity mActivity;
    private final int screenWidth;
    private final int screenHeight;
    private List<ImageItem> images;
    private PhotoViewClickListener listener;

    public ImagePageAdapter(Activity activity, List<ImageItem> images) {
        this.mActivity = activity;
        this.images = images;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Keeps the given list (it may be the same, edited object) and rebuilds the pages.
     */
    public void setNewList(List<ImageItem> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mActivity);
        ImagePickerAgent.getIntance().getImageLoader().displayImage(mActivity, images.get(position).path,
                photoView, screenWidth, screenHeight);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (null != listener) {
                    listener.OnPhotoTapListener(view, x, y);
                }
            }
        });
        container.addView(photoView);
        return photoView;
    }

    @Override
    public int getCount() {
        return null == images ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * POSITION_NONE makes the pager recreate every page after notifyDataSetChanged, so pages of
     * removed images are dropped.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface PhotoViewClickListener {
        void OnPhotoTapListener(View view, float x, float y);
    }
}
