/*
 * Checks the permission gate of each picker screen. Every permission is refused until a screen
 * asks, and each test answers the screen's request by hand. A refusal must show the refusal toast
 * and finish the screen. A grant must start the screen's work, shown here by the grid loading its
 * image.
 */
package me.seven.support_imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import me.seven.support_imagepicker.config.Config;
import me.seven.support_imagepicker.custom.activity.ImageCropActivity;
import me.seven.support_imagepicker.custom.activity.ImageFolderActivity;
import me.seven.support_imagepicker.custom.activity.ImageGridActivity;
import me.seven.support_imagepicker.custom.activity.ImageGridPreviewActivity;
import me.seven.support_imagepicker.model.ImageItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every screen asks for storage first: a refusal closes it with the toast, a grant starts its work.
 */
public class PermissionTest extends PickerTestBase {

    private ImageItem item;

    @Before
    public void refuseUntilAsked() throws Exception {
        // Refused at app level, so every screen must raise a request of its own and wait for the
        // answer before doing its work.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        item = new ImageItem();
        // One 20x20 image, so the preview and crop screens have a real file to open and the grid
        // has exactly one item to load.
        item.path = image("Camera", "1.png", Color.RED, 20, 20, 1000).getAbsolutePath();
    }

    /** Answers the screen's request for permissions. */
    private static void answer(Activity screen, int result) {
        // Gives every requested permission the same answer and calls the screen's callback
        // directly, as the system would after its dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Lets posted work such as the grid's loading run before the test checks the outcome.
        idle();
    }

    @Test
    public void refusedStorageClosesEveryScreenWithTheToast() throws Exception {
        ArrayList<ImageItem> list = new ArrayList<>();
        list.add(item);
        ImagePickerAgent.getIntance().chooseMulti(caller, 9);
        ImagePickerAgent.getIntance().previewOnly(caller, list, 0);
        ImagePickerAgent.getIntance().takeImage(caller, false);
        Intent folders = new Intent(caller, ImageFolderActivity.class);
        Intent preview = new Intent(caller, ImageGridPreviewActivity.class).putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SOURCE, list);
        Intent crop = new Intent(caller, ImageCropActivity.class).putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SOURCE, item);
        // The three started intents come off the caller in the order of the agent calls above:
        // grid, preview and camera. The folder, grid-preview and crop screens are then built by
        // hand with the extras they read.
        for (Intent intent : Arrays.asList(shadowOf(caller).getNextStartedActivity(), shadowOf(caller).getNextStartedActivity(),
                shadowOf(caller).getNextStartedActivity(), folders, preview, crop)) {
            // Clears toasts of the screen before, so the check below sees only this screen's
            // message.
            ShadowToast.reset();
            String name = intent.getComponent().getClassName();
            Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            // Before the answer the screen must still be open, waiting on its request rather than
            // closing early.
            assertFalse(name, screen.isFinishing());
            answer(screen, PackageManager.PERMISSION_DENIED);
            assertEquals(name, "Storage permission was refused", toast());
            assertTrue(name, screen.isFinishing());
        }
    }

    @Test
    public void grantedWhenAskedTheGridLoads() throws Exception {
        ImagePickerAgent.getIntance().chooseMulti(caller, 9);
        ImageGridActivity grid = open(caller, ImageGridActivity.class);
        // Nothing loads before the grant; after it the grid must find the single image from setup.
        assertTrue(grid.getListDatas().isEmpty());
        answer(grid, PackageManager.PERMISSION_GRANTED);
        waitFor(() -> grid.getListDatas().size() == 1);
        assertEquals(item.path, grid.getListDatas().get(0).path);
    }
}
