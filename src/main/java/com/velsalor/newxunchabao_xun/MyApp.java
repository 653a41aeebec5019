/*
 * Application subclass that builds process-wide state once at startup and exposes it through
 * static fields: the application context, shared image-loading options, a disk cache, intents for
 * two foreground services, a per-user local database and an object-storage client. Other code
 * reads these statics, so they only hold values after onCreate has run. The window layout params
 * instance is shared with the draggable floating view, which moves itself by changing it.
 */
package com.velsalor.newxunchabao_xun;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.aliyun.AliyunUtils;
import com.velsalor.newxunchabao_xun.aliyun.OssService;
import com.velsalor.newxunchabao_xun.entity.MyTask;
import com.velsalor.newxunchabao_xun.entity.MyTrack;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;
import com.velsalor.newxunchabao_xun.entity.Point;
import com.velsalor.newxunchabao_xun.entity.QuestionnaireChildEntity;
import com.velsalor.newxunchabao_xun.entity.TokenInfo;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
import com.velsalor.newxunchabao_xun.service.LocationForcegroundService;
import com.velsalor.newxunchabao_xun.service.RecordForcegroundService;
import com.velsalor.newxunchabao_xun.utils.ACache;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApp extends Application {
    private static Context mContext;
    public static RequestOptions requestOptions;

    public static DbUtils dbUtils;
    public static Intent serviceIntent;
    public static Intent serviceIntent2;
    public static ACache acache;

    public static OssService mService;//阿里云存储

    @Override
    protected void attachBaseContext(Context base) {
        // Installing multidex here, before onCreate, lets classes in secondary dex files load when
        // onCreate and the libraries it sets up first touch them.
        super.attachBaseContext(base);
        //分包
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mContext must be assigned first, because getInstance, used below to build the storage
        // client, returns it.
        mContext = getApplicationContext();
        acache=ACache.get(mContext);
        // Shared Glide options: the launcher icon shows while loading, both original and
        // transformed images are cached on disk, and cached images are re-encoded at quality 90.
        requestOptions = new RequestOptions()
                .placeholder(R.mipmap.ic_launcher)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .encodeQuality(90);

        //初始化crash上报
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        // The service intents are only built here, not started; callers pass them to start or stop
        // the location and recording services.
        serviceIntent = new Intent();
        serviceIntent.setClass(mContext, LocationForcegroundService.class);

        serviceIntent2 = new Intent();
        serviceIntent2.setClass(mContext, RecordForcegroundService.class);

        //数据库以登录用户的手机号命名
        String dbName = SharePreferenceUtils.getInstance(mContext).getPhone() + "pw1013.db";
        // The file name is read from preferences once per process, so the database opened is the
        // one for the phone number stored at launch time.
        dbUtils = DbUtils.create(mContext, dbName);//创建数据库
        // With transactions turned off, DbUtils does not wrap its multi-row operations in a
        // transaction.
        dbUtils.configAllowTransaction(false);
        dbUtils.configDebug(true);//是否打印sql
        try {
            // Each call does nothing when the entity's table already exists, so this runs on every
            // launch without touching stored rows.
            dbUtils.createTableIfNotExist(QuestionnaireChildEntity.class);
            dbUtils.createTableIfNotExist(UpdateInfo.class);
            dbUtils.createTableIfNotExist(UpdateInfo_HC.class);
            dbUtils.createTableIfNotExist(PictureInfoOrRecordInfo.class);
            dbUtils.createTableIfNotExist(PictureInfoOrRecordInfo_HC.class);
            dbUtils.createTableIfNotExist(MyTrack.class);
            dbUtils.createTableIfNotExist(Point.class);
            dbUtils.createTableIfNotExist(TokenInfo.class);
            dbUtils.createTableIfNotExist(MyTask.class);
        } catch (DbException e) {
            // A failure is only printed and startup continues; tables listed after the failing one
            // are not created.
            e.printStackTrace();
        }
        //aliyun信息初始化
        mService = AliyunUtils.initAliyun(MyApp.getInstance());
    }

    /**
     * Returns the application context saved in onCreate, which is null until onCreate runs.
     */
    public static Context getInstance() {
        return mContext;
    }

    //悬浮窗
    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    /**
     * Returns the same instance on every call, so any x or y a view writes into it is seen by
     * every other holder.
     */
    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }
}
