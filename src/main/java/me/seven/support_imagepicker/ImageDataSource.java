/*
 * Scans the MediaStore for images on a background thread, newest first, and groups them by parent
 * directory. The result is stored on ImagePickerAgent and delivered on the UI thread.
 */
package me.seven.support_imagepicker;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.seven.support_imagepicker.model.ImageFolder;
import me.seven.support_imagepicker.model.ImageItem;

public class ImageDataSource {

    /**
     * Each of these columns is read with getColumnIndexOrThrow, so a missing one throws and ends
     * the scan.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED};

    /**
     * 图片加载完成回调，在主线程调用
     */
    public interface OnImagesLoadedListener {
        void onImagesLoaded(List<ImageFolder> imageFolders);
    }

    /**
     * Starts loading at once. A null path scans all images; otherwise only files whose path
     * starts with it.
     */
    public ImageDataSource(final Activity activity, final String path, final OnImagesLoadedListener listener) {
        // Each new instance starts its own scan thread; if load throws, the folders are not stored
        // and the listener is never called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageFolder> folders = load(activity, path);
                // Stored on the background thread before the UI-thread callback is posted, so the
                // listener can read them from the agent as well.
                ImagePickerAgent.getIntance().setImageFolders(folders);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener must not be null; it gets the same list that was stored.
                        listener.onImagesLoaded(folders);
                    }
                });
            }
        }).start();
    }

    private static List<ImageFolder> load(Activity activity, String path) {
        // LinkedHashMap keeps folders in the order first seen, i.e. by their newest image.
        Map<String, ImageFolder> folders = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // The filter is a text prefix match with LIKE, so "/sdcard/DCIM" also matches paths
            // beginning "/sdcard/DCIM2"; rows come newest first by DATE_ADDED.
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    null == path ? null : MediaStore.Images.Media.DATA + " like ?",
                    null == path ? null : new String[]{path + "%"},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor yields an empty folder list.
            while (null != cursor && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                File dir = new File(item.path).getParentFile();
                // Both ids take the same MediaStore _ID.
                item._id = item.photoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                item.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                item.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                item.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                item.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                item.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                item.addTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));

                // Folders are keyed by the parent's absolute path, so images of one directory
                // always share a folder.
                ImageFolder folder = folders.get(dir.getAbsolutePath());
                if (null == folder) {
                    folder = new ImageFolder();
                    folder.name = dir.getName();
                    folder.path = dir.getAbsolutePath();
                    folder.cover = item; // 第一张即最新一张
                    folder.images = new ArrayList<>();
                    folders.put(folder.path, folder);
                }
                folder.images.add(item);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // A copy in first-seen order, which by the newest-first sort puts the folder holding the
        // newest image first.
        return new ArrayList<>(folders.values());
    }
}
