/*
 * Runs the example (README's example command): plays the person who picks two images of the folder
 * named by -Dimages, served through the media-store stand-in, and hands the pick back to the
 * example's screen, which prints what it gets.
 */
package example;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import device.MediaStoreStandIn;
import me.seven.support_imagepicker.R;
import me.seven.support_imagepicker.custom.activity.ImageGridActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void pickTwo() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").setFolder(new File(System.getProperty("images", "")));
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Intent request = shadowOf(example).getNextStartedActivityForResult().intent;
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, request).setup().get();
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.id_recycler_view);
        // The images load in the background and reach the grid through the main looper.
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (list.getAdapter().getItemCount() < 2) {
            System.out.println("nothing could be picked: the grid shows " + list.getAdapter().getItemCount() + " images");
            return;
        }
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_selected).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_selected).performClick();
        grid.findViewById(R.id.id_btn_ok).performClick();
        shadowOf(example).receiveResult(request, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
    }
}
