package com.velsalor.newxunchabao_xun.runtimepermissions;

/**
 * Told the outcome of a PermissionsManager request: onGranted once everything asked for is held,
 * otherwise onDenied with the first permission that was refused.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
