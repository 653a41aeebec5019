/*
 * Shows a floating overlay view, started with the text "00:00:00", through the WindowManager while
 * a track is being recorded. Tapping it opens a confirmation dialog whose submit button runs
 * finishTrack. finishTrack stops TrackService, builds a MyTrack from the stored start and end
 * times, saves it to the local database, and starts an upload when the network is connected. The
 * static mView, mWindowManager and isShown are shared by showPopupWindow and hideWindowView, so
 * hideWindowView only removes a view that an earlier showPopupWindow added.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.ImageViewWithText;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.dialog.TrackDialog;
import com.velsalor.newxunchabao_xun.entity.MyTrack;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.service.TrackService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WindowUtils {
    public static ImageViewWithText mView;
    private static WindowManager mWindowManager;

    private boolean isWindowDismiss = true;
    private static final String LOG_TAG = "111111111";
    private CommomDialog commomDialog;
    public static Boolean isShown = false;

    public static void showPopupWindow(final Context context, final TextView textView, final String projectName, final String projectId, final String subProjectId, final String taskId, final String terminalId) {
        // A one-element array lets the click lambda assign the dialog and the inner button
        // listener dismiss it, since lambdas can capture only effectively final locals.
        final TrackDialog[] trackDialog = new TrackDialog[1];
        // Stops a second overlay from being added; only hideWindowView clears isShown again.
        if (isShown) {
            return;
        }
        SharePreferenceUtils.getInstance(context).setViewIsShow(true);
        isShown = true;
        Context applicationContext = context.getApplicationContext();
        mWindowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        mView = new ImageViewWithText(context, "00:00:00");
        // Each tap builds a new dialog, so several taps can stack several dialogs.
        mView.setOnClickListener(view -> {
            // The dialog uses the application instance rather than an activity, which is why it
            // needs an overlay window type below. Any button other than submit only dismisses it.
            trackDialog[0] = new TrackDialog(MyApp.getInstance(), R.style.dialog, "您确定结束记录此项目吗?结束会将会停止记录您的执行轨迹,请确保任务完成再结束", "end", (dialog, which) -> {
                switch (which) {
                    case R.id.submit:
                        finishTrack(context, textView, projectId, subProjectId, taskId, terminalId);
                        break;
                    default:
                        break;
                }
                trackDialog[0].dismiss();
            }).setTitle(projectName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                trackDialog[0].getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                trackDialog[0].getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            trackDialog[0].show();
        });
        int width = mWindowManager.getDefaultDisplay().getWidth();
        int height = mWindowManager.getDefaultDisplay().getHeight();

        // System window types are not allowed for apps from Android O on, so O and later switch to
        // TYPE_APPLICATION_OVERLAY.
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // The params object comes from MyApp and is changed in place here.
        WindowManager.LayoutParams mLayoutParams = ((MyApp)applicationContext.getApplicationContext()).getWindowParams();
        mLayoutParams.type = type;
        mLayoutParams.format = 1;
        mLayoutParams.flags = 296 | 65536;
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        // With START|TOP gravity, x equals the display width and y a quarter of the height. For
        // example, 1080x1920 gives x=1080 and y=480, which puts the view at the right edge, a
        // quarter of the way down.
        mLayoutParams.x = width;
        mLayoutParams.y = height/4;
        mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindowManager.addView(mView, mLayoutParams);
    }

    /**
     * Clears isShown so showPopupWindow can add the view again. It does not reset the
     * shared-preference flag.
     */
    public static void hideWindowView() {
        // 移除悬浮球
        if (isShown && null != mView) {
            Log.i(LOG_TAG, "hidePopupWindow");
            mView.removeAllViews();
            mWindowManager.removeView(mView);
            isShown = false;
        }
    }

    public static void finishTrack(Context context, final TextView textView, String projectId, String subProjectId, String taskId, String terminalId) {
        SharePreferenceUtils.getInstance(context).setViewIsShow(false);
        if(ImageViewWithText.mTextView2 != null){
            ImageViewWithText.mTextView2.setText("");
        }
        // The STOP command goes to TrackService as the Control enum under "Key". After that,
        // MyApp.serviceIntent is stopped if it is set.
        Intent intent = new Intent(context, TrackService.class);
        textView.setText("记录轨迹");
        Bundle bundle = new Bundle();
        bundle.putSerializable("Key", TrackService.Control.STOP);
        intent.putExtras(bundle);
        context.startService(intent);
        if(MyApp.serviceIntent != null){
            context.stopService(MyApp.serviceIntent);
        }

        // The end time is stored first and then read back, so the record and its interval both use
        // this moment.
        SharePreferenceUtils.getInstance(context).setEndTime(System.currentTimeMillis());
        MyTrack track = new MyTrack();
        // These raw-number strings are overwritten below with formatted dates.
        track.setStartTime(SharePreferenceUtils.getInstance(context).getStartTime() + "");
        track.setEndTime(SharePreferenceUtils.getInstance(context).getEndTime() + "");
        track.setProjectId(projectId);
        track.setSub_project_id(subProjectId);
        track.setTaskId(taskId);
        //上传状态改成默认没有上传
        track.setUploadType("未上传");
        String Date1 = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date1 = formatter.format(new Date(Long.parseLong(
                String.valueOf(SharePreferenceUtils.getInstance(context).getStartTime()))));
        track.setStartTime(Date1);

        track.setEndTime(formatter.format(new Date(Long.parseLong(
                String.valueOf(SharePreferenceUtils.getInstance(context).getEndTime())))));
        long startTIme = SharePreferenceUtils.getInstance(context).getStartTime();
        long endTIme = SharePreferenceUtils.getInstance(context).getEndTime();
        // The interval is end minus start in the stored units. If both are milliseconds, a
        // ten-minute session gives 600000.
        long IntervalTime = endTIme - startTIme;
        track.setIntervalTime(IntervalTime + "");
        track.setSid("543298");
        track.setTid(SharePreferenceUtils.getInstance(context).getterminalId() + "");
        track.setWebkey("YOUR_AMAP_WEB_KEY");
        //判断是否已经存在该记录

        try {
            // Rows with the same formatted start time are deleted before saving, so finishing one
            // session twice leaves one row. A DbException is only printed, and the upload is still
            // attempted.
            List<MyTrack> findAll = MyApp.dbUtils.findAll(Selector.from(
                    MyTrack.class).where("startTime", "=", Date1));
            if (findAll != null && findAll.size() > 0) {
                MyApp.dbUtils.deleteAll(findAll);
            }
            MyApp.dbUtils.save(track);

        } catch (DbException e) {
            e.printStackTrace();
        }

        //网络判断成功后才能上传数据
        if(NetUtils.isNetworkConnected(context)){
            // Only runs when connected; otherwise the record stays saved as not uploaded. new
            // Handler() binds to the calling thread's Looper.
            GaoDeTrackUtil.createTrack(context, track.getStartTime(), new Handler(), terminalId);
    	}
    }

}
