/*
 * Gate for starting a track. With overlay permission it shows the floating ball, marks the task on
 * it, changes the button text and messages the host to start tracking. Without permission it only
 * opens the system permission screen, so the user must start again after granting it.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.velsalor.newxunchabao_xun.MyViews.ImageViewWithText;

/**
 * Starts a track: shows the floating timer ball (WindowUtils) once the app may draw over other
 * apps, otherwise sends the user to that permission first.
 */
public class FloatWindowManager {
    //通知宿主启动 TrackService
    private static final int MSG_START_TRACK = 77788;
    private static FloatWindowManager instance;

    private FloatWindowManager() {
    }

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public void applyOrShowFloatWindow(Context context, TextView textView, String taskName, Handler handler, String projectId, String subProjectId, String taskId, String flag) {
        if (checkPermission(context)) {
            WindowUtils.showPopupWindow(context, textView, taskName, projectId, subProjectId, taskId, flag);
            //悬浮球记下正在记录轨迹的任务
            ImageViewWithText.mTextView2.setText(taskId);
            textView.setText("结束轨迹");
            handler.sendEmptyMessage(MSG_START_TRACK);
        } else {
            applyPermission(context);
        }
    }

    private boolean checkPermission(Context context) {
        // Before API 23 overlay permission is granted at install time, so only newer versions need
        // the runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    //悬浮窗权限设置页
    private void applyPermission(Context context) {
        Toast.makeText(context, "请开启悬浮窗权限后再记录轨迹", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
