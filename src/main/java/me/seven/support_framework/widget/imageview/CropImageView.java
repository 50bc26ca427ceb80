/*
 * Crop view of the framework package, used by the image picker's crop screen: shows an image
 * behind a centred focus frame (rectangle or circle), lets the user drag and pinch the image while
 * the frame stays covered, and saves the part under the frame to a new file on a background thread.
 */
package me.seven.support_framework.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One Matrix holds the image placement: fitImage resets it, the gestures change it and
 * keepFrameCovered clamps it, and the save inverts it to find which bitmap pixels lie under the
 * frame.
 */
public class CropImageView extends ImageView {

    public enum Style { RECTANGLE, CIRCLE }

    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaveSuccess(File file);

        void onBitmapSaveError(File file);
    }

    /**
     * Frame size in view pixels; the frame is always centred by fitImage.
     */
    private int focusWidth = 250;
    private int focusHeight = 250;
    private Style focusStyle = Style.RECTANGLE;
    private OnBitmapSaveCompleteListener listener;

    private final RectF frame = new RectF();
    private final Matrix matrix = new Matrix();
    private final Path dimPath = new Path();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Lets the save thread hand its result back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * True from the start of a save until its result is posted; only the posted runnable clears
     * it.
     */
    private boolean saving;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without MATRIX scale type the view would ignore setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        dimPaint.setColor(0xAA000000);
        dimPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is two density-independent pixels wide on any screen.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus point, then clamps so pinching out never
                // uncovers the frame.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
        fitImage();
    }

    public void setFocusStyle(Style style) {
        // A null style falls back to RECTANGLE.
        focusStyle = null == style ? Style.RECTANGLE : style;
        invalidate();
    }

    public void setFocusWidth(int px) {
        focusWidth = px;
        // The frame size feeds the cover scale, so the image is refitted and any pan or zoom is
        // lost.
        fitImage();
    }

    public void setFocusHeight(int px) {
        focusHeight = px;
        fitImage();
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the bitmap turned clockwise by degrees; 0 or a null bitmap returns it unchanged.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        // Any multiple of 360, e.g. 720 or -360, returns the same bitmap object; other angles
        // return a new bitmap, with width and height swapped for 90 or 270.
        if (null == bitmap || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage(); // may run from the super constructor, before fields exist
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size moves the frame, so the image is refitted and earlier gestures are
        // dropped.
        fitImage();
    }

    /**
     * Centres the frame in the view and scales the image to cover it, centred on the frame.
     */
    private void fitImage() {
        if (null == matrix) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // E.g. a 1080x1920 view with a 250x250 frame gives the frame 415,835 to 665,1085, centred
        // at 540,960.
        frame.set((w - focusWidth) / 2f, (h - focusHeight) / 2f, (w + focusWidth) / 2f, (h + focusHeight) / 2f);
        Drawable d = getDrawable();
        // Before layout the size is 0, so the matrix is left alone until onSizeChanged calls
        // again.
        if (null != d && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float iw = d.getIntrinsicWidth();
            float ih = d.getIntrinsicHeight();
            float scale = coverScale();
            matrix.setScale(scale, scale);
            // E.g. a 1000x500 image with that frame: scale max(0.25, 0.5) = 0.5 makes it 500x250,
            // placed at 290..790 by 835..1085, so the frame height is exactly filled and the width
            // overhangs.
            matrix.postTranslate(frame.centerX() - iw * scale / 2f, frame.centerY() - ih * scale / 2f);
            setImageMatrix(matrix);
        }
        invalidate();
    }

    private float coverScale() {
        Drawable d = getDrawable();
        return Math.max(frame.width() / d.getIntrinsicWidth(), frame.height() / d.getIntrinsicHeight());
    }

    /**
     * Never lets the image shrink below the cover scale, nor leave any part of the frame uncovered.
     */
    private void keepFrameCovered() {
        Drawable d = getDrawable();
        if (null == d || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float[] v = new float[9];
        matrix.getValues(v);
        float min = coverScale();
        // The matrix only ever receives uniform scales and translations here, so MSCALE_X is the
        // whole zoom.
        if (v[Matrix.MSCALE_X] < min) {
            // Scales back up about the frame centre, e.g. current 0.4 with minimum 0.5 multiplies
            // by 1.25.
            matrix.postScale(min / v[Matrix.MSCALE_X], min / v[Matrix.MSCALE_X], frame.centerX(), frame.centerY());
        }
        RectF b = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(b);
        // Once scaled to at least cover size, the image can fall short on at most one side per
        // axis; e.g. b.left 430 against frame.left 415 gives dx -15, moving the image back onto
        // the frame edge.
        float dx = b.left > frame.left ? frame.left - b.left : b.right < frame.right ? frame.right - b.right : 0;
        float dy = b.top > frame.top ? frame.top - b.top : b.bottom < frame.bottom ? frame.bottom - b.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == getDrawable()) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event first; panning below works on the same events.
        scaleDetector.onTouchEvent(event);
        // Pan by the movement of the pointers' centroid; re-anchor whenever the pointer set changes.
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifted pointer is still in the event, so it is left out of the
        // centroid to keep the image from jumping.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            x += event.getX(i);
            y += event.getY(i);
            n++;
        }
        if (n == 0) {
            return true;
        }
        x /= n;
        y /= n;
        // Only moves translate; down and up events only re-anchor lastX and lastY, so adding or
        // lifting a finger causes no jump.
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepFrameCovered();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(frame.width(), frame.height()) / 2f;
        dimPath.reset();
        // With EVEN_ODD the area inside both the full-view rectangle and the frame shape is left
        // out, so only the outside of the frame is dimmed.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusStyle == Style.CIRCLE) {
            dimPath.addCircle(frame.centerX(), frame.centerY(), radius, Path.Direction.CW);
        } else {
            dimPath.addRect(frame, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);
        if (focusStyle == Style.CIRCLE) {
            canvas.drawCircle(frame.centerX(), frame.centerY(), radius, borderPaint);
        } else {
            canvas.drawRect(frame, borderPaint);
        }
    }

    /**
     * Saves the part of the image under the frame, scaled to outWidth x outHeight, as a new file in
     * folder (JPEG for rectangles, PNG with transparent corners otherwise). The result is reported to
     * the listener on the main thread; calls made while a save is running are ignored.
     */
    public void saveBitmapToFile(final File folder, final int outWidth, final int outHeight, final boolean isSaveRectangle) {
        if (saving) {
            return;
        }
        Drawable d = getDrawable();
        final Bitmap src = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        Matrix inverse = new Matrix();
        // Only a BitmapDrawable can be saved; a non-invertible matrix, such as a zero scale, also
        // fails, and the error listener then gets a null file.
        if (null == src || null == folder || outWidth <= 0 || outHeight <= 0 || !matrix.invert(inverse)) {
            postResult(null, false);
            return;
        }
        // Frame in drawable coordinates, then in the bitmap's own pixels (they differ if densities do).
        final RectF area = new RectF(frame);
        // The inverse takes the frame from view coordinates into the drawable's own coordinates.
        inverse.mapRect(area);
        Matrix toPixels = new Matrix();
        // E.g. a 2000-pixel-wide bitmap whose drawable reports width 1000 doubles the x
        // coordinates.
        toPixels.setScale((float) src.getWidth() / d.getIntrinsicWidth(), (float) src.getHeight() / d.getIntrinsicHeight());
        toPixels.mapRect(area);
        // Set just before the thread starts; every path, including the early failure above, clears
        // it through postResult.
        saving = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                boolean ok = false;
                try {
                    file = newFile(folder, isSaveRectangle ? ".jpg" : ".png");
                    if (!folder.isDirectory() && !folder.mkdirs()) {
                        throw new IOException("cannot create " + folder);
                    }
                    Bitmap out = crop(src, area, outWidth, outHeight, isSaveRectangle);
                    ok = write(out, file, isSaveRectangle);
                } catch (IOException | RuntimeException | OutOfMemoryError e) {
                    ok = false;
                }
                // A failed write can leave a partial file, which is removed before reporting.
                if (!ok && null != file && file.exists()) {
                    file.delete();
                }
                postResult(file, ok);
            }
        }, "CropImageView-save").start();
    }

    private static Bitmap crop(Bitmap src, RectF area, int outWidth, int outHeight, boolean rectangle) {
        // Clamps the area into the bitmap: e.g. left -3.4 becomes 0, and the width is cut so x + w
        // never passes the bitmap's edge and is never below 1.
        int x = Math.max(0, Math.min(src.getWidth() - 1, Math.round(area.left)));
        int y = Math.max(0, Math.min(src.getHeight() - 1, Math.round(area.top)));
        int w = Math.max(1, Math.min(src.getWidth() - x, Math.round(area.width())));
        int h = Math.max(1, Math.min(src.getHeight() - y, Math.round(area.height())));
        // The crop is stretched to exactly outWidth x outHeight, so a mismatched aspect ratio
        // distorts the result.
        Bitmap scaled = Bitmap.createScaledBitmap(Bitmap.createBitmap(src, x, y, w, h), outWidth, outHeight, true);
        if (rectangle) {
            return scaled;
        }
        // Keep only the inscribed oval; everything outside it becomes transparent.
        Bitmap round = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The oval is drawn first as the destination; SRC_IN then keeps the scaled image only
        // where the oval has alpha, leaving the corners transparent.
        canvas.drawOval(new RectF(0, 0, outWidth, outHeight), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaled, 0, 0, paint);
        return round;
    }

    /**
     * Returns a file in folder that does not exist yet, named IMG_<timestamp>[_n]<ext>.
     */
    private static File newFile(File folder, String ext) {
        // Two saves in the same millisecond get IMG_<time>_1 and so on.
        String base = "IMG_" + System.currentTimeMillis();
        File file = new File(folder, base + ext);
        for (int n = 1; file.exists(); n++) {
            file = new File(folder, base + "_" + n + ext);
        }
        return file;
    }

    private static boolean write(Bitmap bitmap, File file, boolean jpeg) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // compress returns false when it cannot encode; quality 90 applies to JPEG and is
            // ignored for PNG.
            return bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
    }

    /**
     * Reports on the main thread, to whichever listener is set at that moment.
     */
    private void postResult(final File file, final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the listener runs, so the listener may start another save at
                // once.
                saving = false;
                if (null == listener) {
                    return;
                }
                if (success) {
                    listener.onBitmapSaveSuccess(file);
                } else {
                    listener.onBitmapSaveError(file);
                }
            }
        });
    }
}
