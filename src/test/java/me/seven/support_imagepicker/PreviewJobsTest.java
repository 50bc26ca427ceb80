/*
 * Checks the preview screens that ImagePickerAgent opens for a list of three captioned images:
 * previewOnly, which shows no delete, and previewForDel, with and without an OnDelListener. Each
 * test starts the screen from caller and drives its delete button, back button and photo taps. It
 * then passes the screen's result through deliver, so that remaining and deleted hold what
 * ImagePickerResultHelper handed back.
 */
package me.seven.support_imagepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

import me.seven.support_imagepicker.config.Config;
import me.seven.support_imagepicker.custom.activity.CustomPreviewActivity;
import me.seven.support_imagepicker.listeners.OnDelListener;
import me.seven.support_imagepicker.listeners.OnDelResultCallback;
import me.seven.support_imagepicker.model.ImageItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Previewing a list, with and without delete.
 */
public class PreviewJobsTest extends PickerTestBase {

    /**
     * JUnit builds a new instance for each test, so the list starts empty and holds exactly the
     * three items from setUpList.
     */
    private final ArrayList<ImageItem> list = new ArrayList<>();
    /**
     * Set by recordingListener: the position it was asked to delete (-1 until it is asked) and the
     * callback it must answer through.
     */
    private int askedPosition = -1;
    private OnDelResultCallback answer;

    @Before
    public void setUpList() throws Exception {
        for (int i = 0; i < 3; i++) {
            ImageItem item = new ImageItem();
            // Red levels 0, 80 and 160 make three different files in one folder, and the captions
            // "caption 0" to "caption 2" let a test see which item is shown.
            item.path = image("Album", i + ".png", Color.rgb(80 * i, 0, 0), 30, 30, 1000).getAbsolutePath();
            item.content = "caption " + i;
            list.add(item);
        }
    }

    /**
     * Only records the request and never answers it, so each test decides after the click whether
     * the delete succeeds or fails.
     */
    private final OnDelListener recordingListener = new OnDelListener() {
        @Override
        public void onImageDel(Context pContext, ImageItem pImageItem, int position, OnDelResultCallback pCallback) {
            askedPosition = position;
            answer = pCallback;
        }
    };

    @Test
    public void previewOnlyShowsNoDeleteAndATapCloses() {
        ImagePickerAgent.getIntance().previewOnly(caller, list, 1);
        CustomPreviewActivity preview = open(caller, CustomPreviewActivity.class);
        // previewOnly hides the toolbar, which is where the delete button lives.
        assertEquals(View.GONE, preview.findViewById(R.id.id_rl_toolbar).getVisibility());
        assertEquals("caption 1", text(preview, R.id.id_content));
        tapPhoto(preview);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void deleteWithoutListenerRemovesAtOnceAndBackReturnsBothLists() {
        ImageItem last = list.get(2);
        ImagePickerAgent.getIntance().previewForDel(caller, list, 2, null);
        CustomPreviewActivity preview = open(caller, CustomPreviewActivity.class);
        // Deleting the last of three items moves the screen to the item before it, so "caption 1"
        // shows next.
        preview.findViewById(R.id.id_btn_del).performClick();
        idle();
        assertEquals("caption 1", text(preview, R.id.id_content));
        // With a delete preview, a tap hides the toolbar instead of closing the screen.
        tapPhoto(preview);
        assertEquals(View.GONE, preview.findViewById(R.id.id_rl_toolbar).getVisibility());
        preview.findViewById(R.id.id_btn_back).performClick();
        // Leaving by the back button still reports the change: two items remain and deleted holds
        // the removed last item.
        assertTrue(deliver(preview, Config.REQUEST_CODE_PREVIEW_DELETE));
        assertEquals(2, remaining.size());
        assertEquals(last, deleted.get(0));
    }

    @Test
    public void deleteListenerGetsThePositionShownAndItsSuccessRemovesTheImage() {
        ImageItem shown = list.get(1);
        ImagePickerAgent.getIntance().previewForDel(caller, list, 1, recordingListener);
        CustomPreviewActivity preview = open(caller, CustomPreviewActivity.class);
        preview.findViewById(R.id.id_btn_del).performClick();
        // The listener gets the index of the item on screen, 1 here, before anything is removed.
        assertEquals(1, askedPosition);
        // Only this success call removes the item, and its message is shown as a toast.
        answer.delSuccess(shown, "deleted");
        assertEquals("deleted", toast());
        preview.onBackPressed();
        assertTrue(deliver(preview, Config.REQUEST_CODE_PREVIEW_DELETE));
        assertEquals(2, remaining.size());
        assertFalse(remaining.contains(shown));
    }

    @Test
    public void deleteListenerFailureShowsTheMessageAndRemovesNothing() {
        ImagePickerAgent.getIntance().previewForDel(caller, list, 0, recordingListener);
        CustomPreviewActivity preview = open(caller, CustomPreviewActivity.class);
        preview.findViewById(R.id.id_btn_del).performClick();
        // On failure the message is toasted and the same item, caption 0, stays on screen.
        answer.delFailure("not allowed");
        assertEquals("not allowed", toast());
        assertEquals("caption 0", text(preview, R.id.id_content));
        preview.onBackPressed();
        // Nothing was deleted, so the result from the back press is not one the helper handles and
        // deliver gives false.
        assertFalse(deliver(preview, Config.REQUEST_CODE_PREVIEW_DELETE));
    }

    @Test
    public void deletingTheLastImageClosesWithTheResult() {
        // A copy of the first item only, so the one-item list is separate from list.
        ArrayList<ImageItem> one = new ArrayList<>(list.subList(0, 1));
        ImagePickerAgent.getIntance().previewForDel(caller, one, 0, null);
        CustomPreviewActivity preview = open(caller, CustomPreviewActivity.class);
        preview.findViewById(R.id.id_btn_del).performClick();
        // Removing the only image finishes the screen at once, without a back press.
        assertTrue(preview.isFinishing());
        assertTrue(deliver(preview, Config.REQUEST_CODE_PREVIEW_DELETE));
        assertTrue(remaining.isEmpty());
        assertEquals(1, deleted.size());
    }
}
