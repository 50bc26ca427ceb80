package me.seven.support_framework.custom.dialog;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen.
 */
public class ToastDialog {

    /**
     * Texts longer than this stay on screen for the long duration.
     */
    private static final int LONG_TEXT = 20;

    public static void showToast(Context context, @StringRes int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * A null or empty message shows nothing.
     */
    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showAutoDurationToast(Context context, @StringRes int resId) {
        String msg = context.getString(resId);
        show(context, msg, msg.length() > LONG_TEXT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    private static void show(Context context, String msg, int duration) {
        if (null == msg || msg.isEmpty()) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
