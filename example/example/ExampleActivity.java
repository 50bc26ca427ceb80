/*
 * The library's example: an app's screen that lets the person pick up to nine images, with the
 * original-size toggle, and prints what it gets back.
 */
package example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import me.seven.support_imagepicker.ImagePickerAgent;
import me.seven.support_imagepicker.ImagePickerResultHelper;
import me.seven.support_imagepicker.listeners.ImageLoader;
import me.seven.support_imagepicker.listeners.SimpleOnImagePickerResultCallback;
import me.seven.support_imagepicker.model.ImageItem;

public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the shared picker once per screen creation with a folder under the app cache and
        // the loader below, then at once asks for up to nine images; the result comes back through
        // onActivityResult.
        ImagePickerAgent.getIntance().init(new File(getCacheDir(), "picked").getAbsolutePath(), new FileImageLoader());
        ImagePickerAgent.getIntance().chooseMulti(this, true, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper reports through its return value whether it handled this result; picked
        // images arrive in onMultiResult together with the original-size flag.
        boolean parsed = ImagePickerResultHelper.onActivityResult(requestCode, resultCode, data, new SimpleOnImagePickerResultCallback() {
            @Override
            public void onMultiResult(List<ImageItem> pImageItems, boolean is_origin) {
                for (ImageItem item : pImageItems) {
                    System.out.println("picked: " + item.path);
                }
                System.out.println("original: " + is_origin);
            }
        });
        // A false return from the helper, such as an unrelated request or a cancelled pick, ends
        // here.
        if (!parsed) {
            System.out.println("nothing was picked");
        }
    }

    /**
     * Decodes the file at about the asked size into the view.
     */
    public static class FileImageLoader implements ImageLoader {

        @Override
        public void displayImage(Context pContext, String pImagePath, ImageView pImageView, int dw, int dh) {
            // Decodes in two passes: the first reads only the size, the second decodes with the
            // chosen sample size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pImagePath, options);
            options.inSampleSize = 1;
            // Doubles the sample size while the halved image still meets both wanted sizes, e.g.
            // 4000x3000 for 500x400 gives 4 (decoded as 1000x750), since 8 would make the height
            // 375. A zero or negative wanted size leaves it at 1, the full size.
            while (dw > 0 && dh > 0 && options.outWidth / (options.inSampleSize * 2) >= dw && options.outHeight / (options.inSampleSize * 2) >= dh) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            pImageView.setImageBitmap(BitmapFactory.decodeFile(pImagePath, options));
        }

        /**
         * Holds no cache, so there is nothing to clear.
         */
        @Override
        public void clearMemoryCache() {
        }
    }
}
