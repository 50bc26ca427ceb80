package me.seven.support_utils.format;

import android.content.Context;
import android.support.annotation.StringRes;

public class StringUtil {

    /**
     * The string resource formatted with the given arguments.
     */
    public static String format(Context context, @StringRes int resId, Object... args) {
        return context.getString(resId, args);
    }
}
