/*
 * Runs an elapsed-time counter in a shared floating view while location tracking is active. A PLAY
 * control starts a one-second timer that writes the count into ImageViewWithText's static text
 * view on the main thread, starts another service and initialises GaoDe location. A STOP control
 * hides the window view, clears the second text view, stops location and cancels the timer. The
 * timer fields are instance state, so STOP can cancel only the timer that PLAY created in the same
 * running service instance.
 */
package com.velsalor.newxunchabao_xun.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.ImageViewWithText;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.utils.DateUtils;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.WindowUtils;

import java.util.Timer;
import java.util.TimerTask;

/*
 * TrackService.java
 * 服务
 */

public class TrackService extends Service {
    /**
     * These fields hold the PLAY timer until a later STOP intent to the same instance cancels it.
     */
    private Timer timer;
    private TimerTask timerTask;

    public enum Control {
        PLAY, STOP
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = null;
        if (null != intent) bundle = intent.getExtras();
        if (null != bundle) {
            Control control = (Control) bundle.getSerializable("Key");
            if (null != control) {
                switch (control) {
                    case PLAY:
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            // The count is incremented inside the posted runnable, so the display
                            // reads 0, 1, 2… seconds.
                            int cnt = 0;

                            @Override
                            public void run() {
                                //在主线程更新计时显示
                                new Handler(Looper.getMainLooper()).post(() -> ImageViewWithText.mTextView.setText(DateUtils.getStringTime(cnt++)));
                            }
                        };
                        // The first update runs at once, then one runs every 1000 ms.
                        timer.schedule(timerTask, 0, 1000);
                        startService(MyApp.serviceIntent);
                        // Location is initialised with the application instance, not the service
                        // context.
                        GaoDeTrackUtil.initLocation(MyApp.getInstance());
                        LogUtil.i("开始定位");
                        break;
                    case STOP:
                        WindowUtils.hideWindowView();
                        LogUtil.i("停止定位");
                        // The second text view is cleared only if it exists.
                        if (ImageViewWithText.mTextView2 != null) ImageViewWithText.mTextView2.setText("");
                        GaoDeTrackUtil.stopLocation();
                        // This check covers a STOP that arrives with no earlier PLAY.
                        if (timerTask != null && timer != null) {
                            timerTask.cancel();//将原任务从队列中移除
                            timer.cancel();
                        }
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
