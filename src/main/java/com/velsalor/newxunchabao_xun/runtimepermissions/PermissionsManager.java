package com.velsalor.newxunchabao_xun.runtimepermissions;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks at run time for the manifest's dangerous permissions that are not held yet. The answer comes
 * back through the activity's result registry, so the calling screen needs no
 * onRequestPermissionsResult of its own for it.
 */
public class PermissionsManager {
    private static PermissionsManager mInstance;
    private int mRequestCount;

    public static synchronized PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    public synchronized void requestAllManifestPermissionsIfNecessary(ComponentActivity activity, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : getManifestPermissions(activity)) {
            if (stateOf(activity, permission) == Permissions.DENIED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("PermissionsManager#" + (++mRequestCount),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    boolean allGranted = true;
                    for (String permission : missing) {
                        if (!Boolean.TRUE.equals(result.get(permission))) {
                            allGranted = false;
                            action.onDenied(permission);
                            break;
                        }
                    }
                    if (allGranted) {
                        action.onGranted();
                    }
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }

    private String[] getManifestPermissions(ComponentActivity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return info.requestedPermissions;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    /**
     * DENIED for a permission that is not held and can be asked for at run time (a dangerous one).
     * Permissions granted at install time, or never grantable at run time, count as GRANTED: there
     * is nothing to ask. A name this system does not know is NOT_FOUND and is not asked for.
     */
    private Permissions stateOf(ComponentActivity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return Permissions.GRANTED;
        }
        PermissionInfo info;
        try {
            info = activity.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return isPlatformPermission(permission) ? Permissions.DENIED : Permissions.NOT_FOUND;
        }
        if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_DANGEROUS) {
            return Permissions.GRANTED;
        }
        return Permissions.DENIED;
    }

    /**
     * A name the package manager does not describe is still asked for when this platform
     * defines it (Manifest.permission); otherwise it is newer than the system and cannot be had.
     */
    private boolean isPlatformPermission(String permission) {
        for (Field field : Manifest.permission.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && permission.equals(field.get(null))) {
                    return true;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
