package me.seven.support_framework.custom.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions and keeps each action until the answer for its permissions comes
 * back through notifyPermissionsChange; each action is answered once.
 */
public class PermissionsManager {

    private static final int REQUEST_CODE = 7730;
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    /**
     * Waiting actions and the permissions each of them asked for.
     */
    private final Map<PermissionsResultAction, List<String>> pendingActions = new LinkedHashMap<>();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Calls onGranted at once when every permission is held, else asks the system for those that
     * are missing.
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pendingActions.put(action, missing);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Answers every waiting action whose permissions are all in this result: onDenied with the
     * first refused one, else onGranted.
     */
    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        List<String> answered = Arrays.asList(permissions);
        Map<PermissionsResultAction, List<String>> ready = new LinkedHashMap<>();
        synchronized (this) {
            Iterator<Map.Entry<PermissionsResultAction, List<String>>> it = pendingActions.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<PermissionsResultAction, List<String>> entry = it.next();
                if (answered.containsAll(entry.getValue())) {
                    ready.put(entry.getKey(), entry.getValue());
                    it.remove();
                }
            }
        }
        for (Map.Entry<PermissionsResultAction, List<String>> entry : ready.entrySet()) {
            String refused = null;
            for (String permission : entry.getValue()) {
                if (grantResults[answered.indexOf(permission)] != PackageManager.PERMISSION_GRANTED) {
                    refused = permission;
                    break;
                }
            }
            if (null == refused) {
                entry.getKey().onGranted();
            } else {
                entry.getKey().onDenied(refused);
            }
        }
    }
}
