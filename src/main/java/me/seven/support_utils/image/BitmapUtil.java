/*
 * Reads a photo file's EXIF orientation tag and turns it into the degrees of rotation needed to
 * show the picture upright, so a caller can rotate a decoded bitmap by the result.
 */
package me.seven.support_utils.image;

import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtil {

    /**
     * The rotation that the file's EXIF orientation asks for: 0, 90, 180 or 270; 0 when unreadable.
     */
    public static int getBitmapDegree(String path) {
        // A file that cannot be read gives 0 through the catch, and a missing tag gives 0 through
        // the ORIENTATION_NORMAL default, so callers can always rotate by whatever comes back.
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also fall to this case, so only the three
                // plain rotations give a non-zero angle.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
