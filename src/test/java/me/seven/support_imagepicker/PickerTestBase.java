package me.seven.support_imagepicker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import device.MediaStoreStandIn;
import example.ExampleActivity;
import me.seven.support_imagepicker.custom.activity.ImageGridActivity;
import me.seven.support_imagepicker.listeners.OnImagePickerResultCallback;
import me.seven.support_imagepicker.model.ImageItem;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the library's screens as an app does and hands their results to ImagePickerResultHelper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PickerTestBase {

    protected Application app;
    protected File images;
    /** The app's screen that calls ImagePickerAgent. */
    protected Activity caller;
    /** What the helper handed the caller's callback. */
    protected ImageItem single;
    protected List<ImageItem> multi, remaining, deleted;
    protected boolean origin;

    @Before
    public void setUpAgent() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots that it read first, and each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        images = new File(app.getExternalFilesDir(null), "Pictures");
        ImagePickerAgent.getIntance().init(new File(app.getCacheDir(), "picker").getAbsolutePath(), new ExampleActivity.FileImageLoader())
                .setPickerStyle(null).setCropStyle(null);
        ImagePickerAgent.getIntance().setImageFolders(null);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").setFolder(images);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A solid image file in images/dir, added at the given second. */
    protected File image(String dir, String name, int color, int width, int height, long second) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        return write(bitmap, new File(new File(images, dir), name), second);
    }

    protected static File write(Bitmap bitmap, File file, long second) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(second * 1000);
        return file;
    }

    /** The screen that `from` started last, created and shown. */
    protected <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }

    /** Passes the finished child's result to the screen that started it. */
    protected void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** What the caller's onActivityResult does with the finished screen's result. */
    protected boolean deliver(Activity screen, int requestCode) {
        return ImagePickerResultHelper.onActivityResult(requestCode, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent(), new OnImagePickerResultCallback() {
                    @Override
                    public void onMultiResult(List<ImageItem> pImageItems, boolean is_origin) {
                        multi = pImageItems;
                        origin = is_origin;
                    }

                    @Override
                    public void onSingleReulst(ImageItem pImageItem) {
                        single = pImageItem;
                    }

                    @Override
                    public void onDeleteResult(List<ImageItem> pSelectedImage, List<ImageItem> pImages) {
                        remaining = pSelectedImage;
                        deleted = pImages;
                    }
                });
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background loads and saves post to it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The grid that `from` started, once it shows count images. */
    protected ImageGridActivity openGrid(Activity from, int count) throws Exception {
        ImageGridActivity grid = open(from, ImageGridActivity.class);
        waitFor(() -> grid.getListDatas().size() == count);
        return grid;
    }

    /** A view of a grid cell. */
    protected static View cell(Activity grid, int position, int id) {
        idle();
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.id_recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** What the person sees as the text of a view. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A tap on the photo shown in a preview. */
    protected static void tapPhoto(Activity preview) {
        PhotoView photo = (PhotoView) ((ViewGroup) preview.findViewById(R.id.id_vp_images)).getChildAt(0);
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static ShadowActivity.IntentForResult started(Activity activity) {
        return shadowOf(activity).peekNextStartedActivityForResult();
    }
}
