package me.seven.support_utils.sys;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class StatusbarUtil {

    /**
     * Dark status-bar icons on a light bar (true) or light icons (false), where the platform has them.
     */
    public static void setStatusBarLightMode(Window window, boolean isLight) {
        if (null == window || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (isLight) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
