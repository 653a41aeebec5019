/*
 * Runs as a foreground service with an ongoing, low-importance notification, so the process keeps
 * working while the app is in the background. The system creates it through the no-argument
 * constructor with its own channel and text. Subclasses pass theirs through the protected
 * constructor.
 */
package com.velsalor.newxunchabao_xun.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.velsalor.newxunchabao_xun.R;

/*
 * LocationForcegroundService.java
 * 前台服务：记录轨迹期间保持定位不被系统回收（RecordForcegroundService 换一组通知文字）
 */

public class LocationForcegroundService extends Service {
    private final String channelId;
    private final int notificationId;
    private final String channelName;
    private final String text;

    public LocationForcegroundService() {
        this("location_foreground", 1001, "轨迹记录", "正在记录轨迹");
    }

    protected LocationForcegroundService(String channelId, int notificationId, String channelName, String text) {
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.channelName = channelName;
        this.text = text;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command posts the notification again under the same id, which replaces the
        // old one instead of adding a second.
        startForeground(notificationId, buildNotification());
        // Asks the system to recreate the service after killing it. The intent is not read, so a
        // restart with a null intent behaves the same.
        return START_STICKY;
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26. Creating a channel whose id already
            // exists leaves that channel in place.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
        }
        // Tapping the notification brings the app back to the front.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = launch == null ? null
                : PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        // Removes the notification along with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
