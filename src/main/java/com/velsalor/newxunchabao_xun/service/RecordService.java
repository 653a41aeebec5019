/*
 * Records microphone audio to an AMR-WB file and shows the elapsed time on whichever questionnaire
 * activity asked for it. Each start intent's extras carry a PLAY or STOP control plus ids that are
 * kept in static fields, so the timer task and the stop path can both read them. PLAY starts a
 * one-second timer and creates the MediaRecorder held in the `mr` field of the activity named by
 * the "activity" extra. STOP, or the 30-minute limit, cancels the timer, stops and releases that
 * recorder, and saves a database row for the recording. A STOP intent must carry the same
 * "activity" value as PLAY, or the recorder is not found.
 */
package com.velsalor.newxunchabao_xun.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.activity.QuestionnaireOffLineAcitvity;
import com.velsalor.newxunchabao_xun.activity.QuestionnaireOnLineActivity;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo;
import com.velsalor.newxunchabao_xun.utils.DateUtils;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/*
 * RecordService.java
 * 服务
 */

public class RecordService extends Service {
    public static Timer timer;
    public static TimerTask timerTask;
    /**
     * The ids and names are static, so they outlive a single intent and stay shared with the rest
     * of the app while the process lives.
     */
    public static String newRepotItemID_hashcode;
    public static String newRepotItemID;
    public static String projectId;
    public static String audioName_amr;
    /**
     * `audioName_mp3` also acts as a pending-save marker: it is set when recording starts, and
     * cleared when prepare fails or after the row is saved.
     */
    public static String audioName_mp3;
    /**
     * This is matched against exact activity class-name strings; any other value gives a timer
     * with no recorder and no display.
     */
    public static String from;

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
        // A null intent, or one without extras, does nothing.
        if (null != intent) bundle = intent.getExtras();
        if (null != bundle) {
            Control control = (Control) bundle.getSerializable("Key");
            // These fields are overwritten before the control is checked, so a STOP intent's ids
            // are the ones written into the saved row.
            newRepotItemID = bundle.getString("newRepotItemID");
            projectId = bundle.getString("projectId");
            newRepotItemID_hashcode = bundle.getString("newRepotItemID_hashcode");
            from = bundle.getString("activity");

            if (null != control) {
                switch (control) {
                    case PLAY:
                        startService(MyApp.serviceIntent2);
                        startRecordItem();
                        LogUtil.i("开始录音");
                        break;
                    case STOP:
                        LogUtil.i("停止录音");
                        stopRecord();
                        break;
                }
            }
        }
        // The default start mode from the superclass is kept.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void startRecordItem() {
        timer = new Timer();
        timerTask = new TimerTask() {
            // `cnt` holds the seconds shown and is incremented only inside the main-thread
            // runnable.
            int cnt = 0;

            @Override
            public void run() {
                //在主线程更新计时显示
                new Handler(Looper.getMainLooper()).post(() -> {
                    if ("QuestionnaireOnLineActivity".equals(from)) {
                        QuestionnaireOnLineActivity.time.setText(DateUtils.getStringTime(cnt++));
                        // The first tick shows 0 and makes `cnt` 1. After 1800 ticks `cnt` equals
                        // 60*30, about 30 minutes in, and recording stops with a toast.
                        if (cnt == 60 * 30) {
                            Toast.makeText(getApplicationContext(), "最多录制30分钟", Toast.LENGTH_LONG).show();
                            if (!timerTask.cancel()) {
                                timerTask.cancel();
                                timer.cancel();
                            }
                            stopRecord();
                        }
                    } else if ("QuestionnaireOffLineAcitvity".equals(from)) {
                        QuestionnaireOffLineAcitvity.time.setText(DateUtils.getStringTime(cnt++));
                        if (cnt == 60 * 30) {
                            Toast.makeText(getApplicationContext(), "最多录制30分钟", Toast.LENGTH_LONG).show();
                            if (!timerTask.cancel()) {
                                timerTask.cancel();
                                timer.cancel();
                            }
                            stopRecord();
                        }
                    }

                });
            }
        };
        // There is no initial delay, and the period is 1000 ms.
        timer.schedule(timerTask, 0, 1000);
        if ("QuestionnaireOnLineActivity".equals(from)) {
            if (null == QuestionnaireOnLineActivity.mr) {
                // The file is named by a fresh UUID in the external storage root; the .amr and
                // .mp3 names share that UUID.
                File dir = new File(Environment.getExternalStorageDirectory() + "/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String uuid = PWUtils.getUUID();
                audioName_amr = uuid + ".amr";
                audioName_mp3 = uuid + ".mp3";
                File file = new File(dir, audioName_amr);
                // A failed createNewFile is only logged; the recorder is still pointed at the
                // path.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // MediaRecorder needs this order: source, output format, encoder, output file,
                // then prepare and start. Setting the encoder before the format throws
                // IllegalStateException.
                QuestionnaireOnLineActivity.mr = new MediaRecorder();
                QuestionnaireOnLineActivity.mr.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
                QuestionnaireOnLineActivity.mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                QuestionnaireOnLineActivity.mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);

                QuestionnaireOnLineActivity.mr.setOutputFile(file.getAbsolutePath());
                try {
                    QuestionnaireOnLineActivity.mr.prepare();
                    QuestionnaireOnLineActivity.mr.start();
                    Log.i("1111111111", "startRecord: " + file.getAbsolutePath());
                    // The saved path is read back in stopRecord as the row's local path.
                    SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing the name makes stopRecord skip the database insert for a recording
                    // that never started.
                    audioName_mp3 = null;
                }
            }
        } else if ("QuestionnaireOffLineAcitvity".equals(from)) {
            // This mirrors the online branch, using the offline activity's recorder field.
            if (null == QuestionnaireOffLineAcitvity.mr) {
                File dir = new File(Environment.getExternalStorageDirectory() + "/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String uuid = PWUtils.getUUID();
                audioName_amr = uuid + ".amr";
                audioName_mp3 = uuid + ".mp3";
                File file = new File(dir, audioName_amr);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                QuestionnaireOffLineAcitvity.mr = new MediaRecorder();
                QuestionnaireOffLineAcitvity.mr.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
                QuestionnaireOffLineAcitvity.mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                QuestionnaireOffLineAcitvity.mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);

                QuestionnaireOffLineAcitvity.mr.setOutputFile(file.getAbsolutePath());
                try {
                    QuestionnaireOffLineAcitvity.mr.prepare();
                    QuestionnaireOffLineAcitvity.mr.start();
                    Log.i("1111111111", "startRecord: " + file.getAbsolutePath());
                    SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    audioName_mp3 = null;
                }
            }
        }
    }

    /**
     * This runs on a STOP intent or from the timer's 30-minute check, so it may run on the main
     * thread.
     */
    private void stopRecord() {
        if (null != timerTask) {
            timerTask.cancel();
            timer.cancel();
        }

        if ("QuestionnaireOnLineActivity".equals(from)) {
            if (null != QuestionnaireOnLineActivity.mr) {
                try {
                    QuestionnaireOnLineActivity.mr.stop();
                } catch (IllegalStateException e) {
                    // After a failed stop, the same recorder is still released below.
                    e.printStackTrace();
                }
                QuestionnaireOnLineActivity.mr.release();
                // Clearing the field lets the next PLAY build a new recorder, because
                // startRecordItem only creates one when the field is null.
                QuestionnaireOnLineActivity.mr = null;
            }

        } else if ("QuestionnaireOffLineAcitvity".equals(from)) {
            if (null != QuestionnaireOffLineAcitvity.mr) {
                try {
                    QuestionnaireOffLineAcitvity.mr.stop();
                } catch (IllegalStateException e) {
                    // As in the online branch, a failed stop is logged and the recorder is still
                    // released.
                    e.printStackTrace();
                }
                QuestionnaireOffLineAcitvity.mr.release();
                QuestionnaireOffLineAcitvity.mr = null;
            }
        }
        // A row is saved only for a recording that started and has not yet been saved. Clearing
        // the name below keeps a second STOP from adding a duplicate row.
        if (!TextUtils.isEmpty(audioName_mp3)) {
            PictureInfoOrRecordInfo info = new PictureInfoOrRecordInfo();
            info.setLocalPath(SharePreferenceUtils.getInstance(getApplicationContext()).gettempAudioPath());
            // For example, projectId "p1", hashcode "h1" and name "abc.mp3" give
            // "zipoutput/p1/h1/case/audio/abc.mp3".
            info.setAliyunpath("zipoutput/" + projectId + "/" + newRepotItemID_hashcode + "/case/audio/" + audioName_mp3);
            info.setNewRepotItemID(newRepotItemID);
            info.setUploadType("未上传");
            info.setType("quanjuluyin");
            info.setStyle("record");
            info.setProjectId(projectId);
            try {
                // A DbException is only logged, and the name is cleared anyway, so a failed save
                // is not retried.
                MyApp.dbUtils.save(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
            audioName_mp3 = null;
        }
    }
}
