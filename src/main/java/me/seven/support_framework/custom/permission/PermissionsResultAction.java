package me.seven.support_framework.custom.permission;

/**
 * What to do once the permissions asked through PermissionsManager are granted or refused.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    /**
     * @param permission the first permission that was refused
     */
    public abstract void onDenied(String permission);
}
