/*
 * Stand-in for the device's media store (test class path only): a ContentProvider for authority
 * "media" that answers the Images query from the image files under a folder that the caller names,
 * each column computed from the file itself. Install it with
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").setFolder(folder).
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unlike the system media store, this stub ignores the Uri and builds its rows from the files at
 * each query, so _ID is just the file's place in the sorted list.
 */
public class MediaStoreStandIn extends ContentProvider {

    private File folder;

    public MediaStoreStandIn setFolder(File folder) {
        this.folder = folder;
        return this;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Rows for the files under the folder that decode as images; a selection "_data like ?" keeps
     * the paths that start with its argument (without the trailing %); a sort order on date_added
     * is honoured.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = new ArrayList<>();
        collect(folder, files);
        // Any selection is read as one path prefix from its first argument, where the real
        // provider evaluates the SQL selection.
        String prefix = null == selection ? "" : selectionArgs[0].replace("%", "");
        MatrixCursor cursor = new MatrixCursor(projection);
        int id = 0;
        if (null != sortOrder && sortOrder.startsWith(MediaStore.Images.Media.DATE_ADDED)) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified() / 1000, b.lastModified() / 1000);
                }
            });
            if (sortOrder.toUpperCase().endsWith("DESC")) {
                Collections.reverse(files);
            }
        }
        for (File file : files) {
            id++;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            if (bounds.outWidth <= 0 || !file.getAbsolutePath().startsWith(prefix)) {
                continue;
            }
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                row.add(value(column, id, file, bounds));
            }
        }
        return cursor;
    }

    private static Object value(String column, int id, File file, BitmapFactory.Options bounds) {
        switch (column) {
            case MediaStore.Images.Media._ID:
                return id;
            case MediaStore.Images.Media.DISPLAY_NAME:
                return file.getName();
            case MediaStore.Images.Media.DATA:
                return file.getAbsolutePath();
            case MediaStore.Images.Media.SIZE:
                return file.length();
            case MediaStore.Images.Media.WIDTH:
                return bounds.outWidth;
            case MediaStore.Images.Media.HEIGHT:
                return bounds.outHeight;
            case MediaStore.Images.Media.MIME_TYPE:
                return bounds.outMimeType;
            case MediaStore.Images.Media.DATE_ADDED:
                return file.lastModified() / 1000;
            default:
                return null;
        }
    }

    /**
     * The files under dir.
     */
    private static void collect(File dir, List<File> files) {
        File[] children = null == dir ? null : dir.listFiles();
        if (null == children) {
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                collect(file, files);
            } else {
                files.add(file);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes do nothing here: insert gives null, and delete and update report no rows, where the
     * real media store changes its rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
