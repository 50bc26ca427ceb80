/*
 * Checks the rules beneath the picker screens: how ImageDataSource groups the media store's rows
 * into folders, when ImageItem and ImageFolder count as equal, and which request and result codes
 * ImagePickerResultHelper claims. Loading reports through a callback, so load clears loaded and
 * polls the main looper until the callback has set it.
 */
package me.seven.support_imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import device.MediaStoreStandIn;
import me.seven.support_imagepicker.config.Config;
import me.seven.support_imagepicker.listeners.SimpleOnImagePickerResultCallback;
import me.seven.support_imagepicker.model.ImageFolder;
import me.seven.support_imagepicker.model.ImageItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the jobs: loading folders, telling images apart, reading results.
 */
public class RulesTest extends PickerTestBase {

    /**
     * Set by the ImageDataSource callback; null means it has not answered yet.
     */
    private List<ImageFolder> loaded;

    /** A media store that answers no cursor. */
    public static class NoCursor extends MediaStoreStandIn {
        /**
         * Answers every query with null, so the data source has to handle having no cursor at all.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }
    }

    private List<ImageFolder> load(String path) throws Exception {
        loaded = null;
        // Constructing the source is enough to start the load. A null path loads every folder,
        // while a path keeps only the images under it.
        new ImageDataSource(caller, path, imageFolders -> loaded = imageFolders);
        waitFor(() -> loaded != null);
        return loaded;
    }

    @Test
    public void dataSourceGroupsByDirectoryNewestFirstAndFiltersByPath() throws Exception {
        // The seconds are A/1 at 1000, B/1 at 2000 and A/2 at 3000. Newest first, A/2 comes first,
        // so folder A comes first with A/2 as its cover and A/1 second in its images, and B
        // follows.
        File a1 = image("A", "1.png", Color.RED, 10, 10, 1000);
        File b1 = image("B", "1.png", Color.RED, 10, 10, 2000);
        File a2 = image("A", "2.png", Color.RED, 10, 10, 3000);
        List<ImageFolder> folders = load(null);
        assertEquals(2, folders.size());
        assertEquals("A", folders.get(0).name);
        assertEquals(a2.getAbsolutePath(), folders.get(0).cover.path);
        assertEquals(a1.getAbsolutePath(), folders.get(0).images.get(1).path);
        assertEquals(b1.getParent(), folders.get(1).path);
        // The loaded list is also kept on the agent as the same object.
        assertSame(folders, ImagePickerAgent.getIntance().getImageFolders());

        folders = load(b1.getParent());
        assertEquals(1, folders.size());
        assertEquals("B", folders.get(0).name);
    }

    @Test
    public void dataSourceWithoutACursorGivesNoFolders() throws Exception {
        // Replaces the provider for authority "media" for this test only.
        Robolectric.setupContentProvider(NoCursor.class, "media");
        assertTrue(load(null).isEmpty());
    }

    @Test
    public void imageItemsAreTheSameByIdAndPathWhateverTheCaseAndAnUnknownTime() {
        ImageItem picked = new ImageItem();
        picked.path = "/sdcard/DCIM/a.jpg";
        picked.addTime = 1700;
        // The path differs only in case and addTime is left unset, yet it still counts as the same
        // image as picked.
        ImageItem reloaded = new ImageItem();
        reloaded.path = "/SDCARD/DCIM/A.JPG";
        ArrayList<ImageItem> selection = new ArrayList<>();
        selection.add(picked);
        assertTrue(selection.contains(reloaded));
        // Two known, differing times make the items different.
        reloaded.addTime = 1600;
        assertFalse(selection.contains(reloaded));
        reloaded.addTime = 1700;
        // A differing photoId also makes them different, even with equal path and time.
        reloaded.photoId = 2;
        assertFalse(selection.contains(reloaded));

        ImageFolder shown = new ImageFolder();
        shown.path = "/sdcard/DCIM";
        ImageFolder chosen = new ImageFolder();
        chosen.path = "/sdcard/DCIM";
        // Folders are equal when their paths are equal.
        assertEquals(shown, chosen);
        chosen.path = "/sdcard/Pictures";
        assertNotEquals(shown, chosen);
    }

    @Test
    public void resultHelperLeavesForeignCodesToTheApp() {
        Intent data = new Intent().putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED, new ImageItem());
        // Fails the test if the helper ever hands this result on.
        SimpleOnImagePickerResultCallback untouched = new SimpleOnImagePickerResultCallback() {
            @Override
            public void onSingleReulst(ImageItem pImageItem) {
                throw new AssertionError("not the library's result");
            }
        };
        // Request code 1 is not the library's; the single-pick code with plain RESULT_OK rather
        // than the library's result code is refused; and the preview code with the delete result
        // code is refused. In all three cases the helper leaves the result to the app.
        assertFalse(ImagePickerResultHelper.onActivityResult(1, Config.RESULT_CODE_DO_OK, data, untouched));
        assertFalse(ImagePickerResultHelper.onActivityResult(Config.REQUEST_CODE_CHOOSE_IMAGES_SINGLE, Activity.RESULT_OK, data, untouched));
        assertFalse(ImagePickerResultHelper.onActivityResult(Config.REQUEST_CODE_PREVIEW, Config.RESULT_CODE_DO_DELETE, data, untouched));
    }
}
