/*
 * Drives the crop screen and the camera screen end to end and checks the bitmaps that come out.
 * The crop cases reach ImageCropActivity through a single pick with crop. They check which pixels
 * the saved 800x800 crop holds after a drag, and the transparent corners of a circle crop. A
 * failed save must keep the screen open. The photo cases answer ImageTakeActivity's camera request
 * with CameraStandIn.takePhoto or a cancel, then check what the caller receives.
 */
package me.seven.support_imagepicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;

import java.io.File;

import device.CameraStandIn;
import me.seven.support_framework.widget.imageview.CropImageView;
import me.seven.support_imagepicker.config.Config;
import me.seven.support_imagepicker.custom.activity.ImageCropActivity;
import me.seven.support_imagepicker.custom.activity.ImageGridActivity;
import me.seven.support_imagepicker.custom.activity.ImageTakeActivity;
import me.seven.support_imagepicker.model.ImageItem;
import me.seven.support_imagepicker.styles.DefaultImageCropStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cropping a picked image and taking a photo, with and without crop.
 */
public class CropAndPhotoTest extends PickerTestBase {

    /** The crop screen of the only image of a single pick with crop. */
    private ImageCropActivity openCrop() throws Exception {
        // Single pick with crop on: tapping the only image goes straight to the crop screen
        // instead of returning to the caller.
        ImagePickerAgent.getIntance().chooseSingle(caller, true);
        ImageGridActivity grid = openGrid(caller, 1);
        cell(grid, 0, R.id.id_image).performClick();
        return open(grid, ImageCropActivity.class);
    }

    /** Crops the only image of the grid, after dragging it by dx, and returns the saved crop. */
    private Bitmap crop(float dx) throws Exception {
        ImageCropActivity crop = openCrop();
        CropImageView view = (CropImageView) crop.findViewById(R.id.id_crop_image);
        // A down, move and up at the same y drags the picture sideways by dx touch pixels, with
        // nothing vertical; dx 0 leaves the frame centred.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200 + dx, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200 + dx, 200, 0));
        crop.findViewById(R.id.id_btn_ok).performClick();
        waitFor(crop::isFinishing);
        // The crop screen answers with RESULT_CODE_DO_CROP, and its result carries the ImageItem
        // of the saved file; ImageTakeActivity relays that code as RESULT_CODE_DO_OK.
        assertEquals(Config.RESULT_CODE_DO_CROP, shadowOf(crop).getResultCode());
        ImageItem item = (ImageItem) shadowOf(crop).getResultIntent().getSerializableExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED);
        return BitmapFactory.decodeFile(item.path);
    }

    /** JPEG keeps colours only near their values. */
    private static boolean isRed(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 50;
    }

    @Test
    public void cropSavesThePixelsUnderTheFrameAndFollowsADrag() throws Exception {
        // 400x200, red left half, blue right half: the 600px frame covers it scaled by 3, so it
        // shows x 100..300 of the image, half red, half blue.
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 200, 200);
        canvas.drawColor(Color.RED);
        write(source, new File(images, "Camera/halves.png"), 1000);

        // Spread over 800 output pixels, the frame's image x 100..300 puts output x 100 at image x
        // 125 (red half) and output x 700 at image x 275 (blue half).
        Bitmap centred = crop(0);
        assertEquals(800, centred.getWidth());
        assertEquals(800, centred.getHeight());
        assertTrue(isRed(centred.getPixel(100, 400)));
        assertFalse(isRed(centred.getPixel(700, 400)));

        // Dragged 300px left (100 image pixels), the frame shows x 200..400: all blue.
        Bitmap dragged = crop(-300);
        assertFalse(isRed(dragged.getPixel(100, 400)));
    }

    @Test
    public void circleCropIsTransparentOutsideTheCircle() throws Exception {
        // A 100x100 all-red image, so any pixel that is not red in the crop comes from the circle
        // mask.
        image("Camera", "red.png", Color.RED, 100, 100, 1000);
        ImagePickerAgent.getIntance().setCropStyle(new DefaultImageCropStyle() {
            @Override
            public CropImageView.Style getShape() {
                return CropImageView.Style.CIRCLE;
            }
        });
        Bitmap round = crop(0);
        // Pixel (5,5) sits in the corner outside the inscribed circle, and (400,400) at the centre
        // of the 800px crop is inside it.
        assertEquals(Color.TRANSPARENT, round.getPixel(5, 5));
        assertEquals(Color.RED, round.getPixel(400, 400));
    }

    @Test
    public void aCropThatCannotBeWrittenShowsTheMessageAndTheScreenStays() throws Exception {
        File blocker = image("Camera", "red.png", Color.RED, 100, 100, 1000);
        // The new cache path lies under an existing image file, so no folder can be made there and
        // the crop cannot be written.
        ImagePickerAgent.getIntance().init(new File(blocker, "cache").getAbsolutePath(), ImagePickerAgent.getIntance().getImageLoader());
        ImageCropActivity crop = openCrop();
        crop.findViewById(R.id.id_btn_ok).performClick();
        waitFor(() -> "The crop could not be saved".equals(toast()));
        // On a failed save the screen stays open, so the user can try again or back out.
        assertFalse(crop.isFinishing());
    }

    @Test
    public void takeImageReturnsThePhoto() throws Exception {
        ImagePickerAgent.getIntance().takeImage(caller, false);
        ImageTakeActivity take = open(caller, ImageTakeActivity.class);
        // The photo is 64x48, a size that can be told apart from the 800px crop output in the next
        // case.
        CameraStandIn.takePhoto(take, 64, 48);
        assertTrue(take.isFinishing());
        assertTrue(deliver(take, Config.REQUEST_CODE_TAKE_IMAGE));
        // ImageTakeActivity writes the photo into the agent's cache folder, so the delivered path
        // must sit directly in it.
        assertEquals(ImagePickerAgent.getIntance().getCacheFolder(), new File(single.path).getParentFile());
        assertEquals(64, BitmapFactory.decodeFile(single.path).getWidth());
    }

    @Test
    public void takeImageWithCropReturnsTheCrop() throws Exception {
        ImagePickerAgent.getIntance().takeImage(caller, true);
        ImageTakeActivity take = open(caller, ImageTakeActivity.class);
        // With crop on, the captured photo does not return yet; ImageTakeActivity opens the crop
        // screen on it.
        CameraStandIn.takePhoto(take, 64, 48);
        ImageCropActivity crop = open(take, ImageCropActivity.class);
        crop.findViewById(R.id.id_btn_ok).performClick();
        waitFor(crop::isFinishing);
        // Feeds the crop result back into ImageTakeActivity under REQUEST_CODE_CROP_IMAGES, which
        // relays it and finishes.
        returnTo(take, crop);
        assertTrue(take.isFinishing());
        assertTrue(deliver(take, Config.REQUEST_CODE_TAKE_IMAGE));
        // Width 800 shows that the caller got the cropped file, not the 64px photo.
        assertEquals(800, BitmapFactory.decodeFile(single.path).getWidth());
    }

    @Test
    public void aCancelledCameraClosesWithoutAResult() {
        ImagePickerAgent.getIntance().takeImage(caller, false);
        ImageTakeActivity take = open(caller, ImageTakeActivity.class);
        // A cancelled camera reaches the branch of onActivityResult that sets no result and only
        // finishes.
        shadowOf(take).receiveResult(shadowOf(take).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(take.isFinishing());
        assertFalse(deliver(take, Config.REQUEST_CODE_TAKE_IMAGE));
    }
}
