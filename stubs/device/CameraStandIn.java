/*
 * Stand-in for the device's camera app (test class path only): answers the ACTION_IMAGE_CAPTURE
 * intent that an activity started by writing a real photo to the intent's output Uri and returning
 * RESULT_OK to that activity.
 */
package device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

public class CameraStandIn {

    /**
     * Takes a width x height photo for the capture intent that the activity started last.
     */
    public static void takePhoto(Activity activity, int width, int height) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (null == request || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            throw new IllegalStateException("no capture intent was started");
        }
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(30, 90, 160));
        canvas.clipRect(0, height / 2, width, height);
        canvas.drawColor(Color.rgb(60, 140, 60));
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }
}
