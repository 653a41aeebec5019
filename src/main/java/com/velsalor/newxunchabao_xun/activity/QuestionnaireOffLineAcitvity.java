/*
 * Runs one offline case. init loads the UpdateInfo draft by newRepotItemID, fills jsonStr from it,
 * and shows the asset questionnaire page in a WebView wired to JsJavaBridge, which reports back
 * through mHandler. When the page signals completion (message 5), the global recording stops and
 * the sign-out popup opens. Its button calls submit, which copies file addresses and sign-out
 * fields into the draft. Online, answers are rebuilt from saved QuestionnaireChildEntity rows and
 * pending files upload one at a time, each 2/3 message starting the next. The last message
 * triggers uploadDatas. Draft, file and answer rows all share newRepotItemID.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import com.alibaba.fastjson.JSON;
import com.czt.mp3recorder.MP3Recorder;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.MyGridView;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.dialog.AudioPlayDialog;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.dialog.RecordAudioDialog;
import com.velsalor.newxunchabao_xun.dialog.UploadProgressDialog;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo;
import com.velsalor.newxunchabao_xun.entity.QuestionnaireChildEntity;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.gaodeutils.GaodeMapActivity;
import com.velsalor.newxunchabao_xun.jsandandroid.JsJavaBridge;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
import com.velsalor.newxunchabao_xun.service.RecordService;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.DateUtils;
import com.velsalor.newxunchabao_xun.utils.ImageUtil;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线问卷（上报）. Opens the UpdateInfo draft saved under newRepotItemID by ReportedProjectInfoActivity
 * (from "report") or AbnormalCaseActivity (from "local_fix"). Photos and recordings stay on the device;
 * submitting with a network uploads them and posts REPORT, without one it only updates the draft.
 */
public class QuestionnaireOffLineAcitvity extends BaseActivity {

    /**
     * RecordService keeps the global recording in mr and ticks its timer into time.
     */
    public static MediaRecorder mr;
    /**
     * Assigned in init before the missing-draft check, so the static field points at this screen's
     * view whenever the activity starts.
     */
    public static TextView time;

    @BindView(R.id.img_before)
    TextView imgBefore;
    @BindView(R.id.img_luyin)
    ImageView imgLuyin;
    @BindView(R.id.pro_webview)
    ProgressBar proWebview;
    @BindView(R.id.layout)
    LinearLayout layout;

    /**
     * Built in initView rather than taken from the layout, so it stays null when the draft is
     * missing; onDestroy detaches and destroys it.
     */
    private WebView mWebview;
    private String from;
    /**
     * Keys the UpdateInfo row, its file rows, its answer rows and the cached page answers in
     * MyApp.acache.
     */
    private String newRepotItemID = "";
    private UpdateInfo updateInfo;
    private BaseConfigOut baseConfigOut;
    /**
     * Questionnaire JSON from the draft, sent to the page as surveyJSON.
     */
    private String jsonStr;
    /**
     * JSON array text; uploadDatas parses it into a list of strings and leaves the field out when
     * it is empty.
     */
    private String ignoreDataIndexIdList;
    private int needAudio = 0;//1 需要全局录音
    private int isSignOut = 1;//1 签退需要拍照和定位
    private String localPath;//本地修复时的全局录音文件
    private MediaPlayer mediaPlayer;
    private Timer playTimer;
    private MP3Recorder mp3Recorder;
    private RecordAudioDialog recordAudioDialog;
    private final List<String> pictureList = new ArrayList<>();//签退照片本地路径
    /**
     * Picker output list, cleared before each picker launch so earlier selections are not passed
     * again.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    private PopupWindow popWindow;
    /**
     * Views inside the sign-out popup; they stay null until getPopupWindow has run.
     */
    private MyGridView myGridView;
    private EditText editText;
    private TextView tv_address;
    /**
     * Set once the popup is built. fillDraft reads editText only after that, since before then the
     * popup views do not exist.
     */
    private boolean isOpenPop = false;
    /**
     * Snapshot of the draft's not-yet-uploaded files, taken at the start of an upload run.
     * uploadCount is both the index of the file in flight and the number finished, whether they
     * succeeded or failed.
     */
    private List<PictureInfoOrRecordInfo> uploadList;
    private int uploadCount = 0;
    private int failedCount = 0;
    private UploadProgressDialog uploadProgressDialog;
    private CommomDialog commomDialog;

    /**
     * 5 问卷完成, 345 问卷选照片, 456 问卷录音 (JsJavaBridge); 10 删除签退照片 (MyGridViewAdapter);
     * 2 / 3 one file uploaded or failed (OssService).
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 5:
                    // The recording is stopped before the popup opens, and the popup is skipped
                    // once the activity is being destroyed.
                    stopGlobalRecord();
                    if (!ActivityUtil.isDestroy(QuestionnaireOffLineAcitvity.this)) {
                        getPopupWindow();
                    }
                    break;
                case 345:
                    // The remaining picks are 9 minus the photos the current question already
                    // holds. With 6 stored, 3 may be chosen; with 9 or more, only a toast appears.
                    int imageNum = 9 - SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5picCount();
                    if (imageNum <= 0) {
                        Toast.makeText(getApplicationContext(), "最多选择9张", Toast.LENGTH_LONG).show();
                    } else if (ContextCompat.checkSelfPermission(QuestionnaireOffLineAcitvity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Only CAMERA is checked, but the storage permissions are requested with
                        // it under code 3. Code 3 has no branch in onRequestPermissionsResult, so
                        // the page has to send 345 again after the grant.
                        ActivityCompat.requestPermissions(QuestionnaireOffLineAcitvity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 3);
                    } else {
                        mSelectPictures.clear();
                        // The result arrives in onActivityResult under request code 9999 and is
                        // passed to the page as comma-separated paths.
                        ImageUtil.selectPictureWithCompress(QuestionnaireOffLineAcitvity.this, true, PictureConfig.MULTIPLE, imageNum, mSelectPictures, 9999);
                    }
                    break;
                case 456:
                    recordQuestionAudio();
                    break;
                case 10:
                    // The position defaults to 0 when absent. The removed path is matched against
                    // the signOut picture rows, so the deleted photo is neither reported nor
                    // uploaded.
                    String path = pictureList.remove(msg.getData().getInt("position", 0));
                    for (PictureInfoOrRecordInfo info : findRows("signOut", "picture")) {
                        if (path.equals(info.getLocalPath())) {
                            try {
                                MyApp.dbUtils.delete(info);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    showSignOutPictures();
                    break;
                // Success and failure both advance uploadCount, and the next upload starts only
                // from here, so files go up strictly one after another. With three files where the
                // second fails, the counter reads 1/3, 2/3, 3/3. Then the dialog closes, value1
                // records the failure, and the report is still posted.
                case 2:
                case 3:
                    if (msg.what == 2) {
                        markUploaded(msg.getData().getString("objectkey"));
                    } else {
                        failedCount++;
                        LogUtil.i(msg.getData().getString("message"));
                    }
                    uploadCount++;
                    if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                        uploadProgressDialog.jindu.setText(uploadCount + "/" + uploadList.size());
                        uploadProgressDialog.progressbar.setProgress(uploadCount);
                    }
                    if (uploadCount < uploadList.size()) {
                        uploadNext();
                    } else {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.dismiss();
                        }
                        // 文件上传失败时也提交问卷，失败的文件留在本地异常（缺失）里补传
                        Toast.makeText(getApplicationContext(), failedCount == 0 ? "图片音频上传完成" : "图片音频上传失败", Toast.LENGTH_LONG).show();
                        setValue1(failedCount == 0 ? "图片,音频上传成功" : "图片,音频上传失败");
                        uploadDatas();
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_questionnaire_off_line_acitvity;
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        imgBefore.setVisibility(View.GONE);
        from = getIntent().getStringExtra("from");
        newRepotItemID = getIntent().getStringExtra("newRepotItemID");
        try {
            // findFirst returns null for an unknown id. The method then returns right after
            // binding time and leaves no WebView; onClick then just finishes and the back key acts
            // normally.
            updateInfo = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", newRepotItemID));
        } catch (DbException e) {
            e.printStackTrace();
        }
        time = findViewById(R.id.time);
        if (updateInfo == null) {
            return;
        }
        ReportConfigOut reportConfigOut = (ReportConfigOut) getIntent().getSerializableExtra("reportConfigOut");
        baseConfigOut = (BaseConfigOut) getIntent().getSerializableExtra("baseConfigOut");
        // Both config extras are required. If either is missing the defaults stay: no global
        // recording, and the sign-out location and photos are still asked for.
        if (reportConfigOut != null && baseConfigOut != null) {
            needAudio = reportConfigOut.getIsAudioRecord();
            isSignOut = reportConfigOut.getIsSignOut();
        }
        // getData runs before initView, so jsonStr is set by the time the page finishes loading
        // and reads it.
        getData();
        initView();
        if (needAudio != 1) {
            time.setVisibility(View.GONE);
            imgLuyin.setVisibility(View.GONE);
        } else if ("local_fix".equals(from)) {
            // 本地修复不再录音，只显示已有全局录音的时长，点击可播放
            List<PictureInfoOrRecordInfo> records = findRows("quanjuluyin", "record");
            if (records.size() > 0) {
                localPath = records.get(0).getLocalPath();
                // The literal text "null" counts as no path, the same as an empty one.
                if (!"null".equals(localPath) && !TextUtils.isEmpty(localPath)) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(localPath);
                        mediaPlayer.prepare();
                        // getDuration is in milliseconds. Dividing by 1000 gives the whole seconds
                        // that DateUtils.calculateTime formats, so 125400 ms becomes 125.
                        time.setText(DateUtils.calculateTime(mediaPlayer.getDuration() / 1000));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            time.setVisibility(View.VISIBLE);
            imgLuyin.setVisibility(View.VISIBLE);
            // Request code 2 is resumed in onRequestPermissionsResult, which starts the recording
            // once audio permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                recordService(RecordService.Control.PLAY);
            }
        }
    }

    // 问卷JSON、忽略的指标和问卷版本取自草稿中保存的问卷
    private void getData() {
        // An empty saved questionnaire leaves jsonStr and ignoreDataIndexIdList null and the ids
        // unchanged.
        if (TextUtils.isEmpty(updateInfo.getQuestionnaire())) {
            return;
        }
        try {
            JSONObject object = new JSONObject(updateInfo.getQuestionnaire());
            jsonStr = object.optString("queJson");
            ignoreDataIndexIdList = object.optString("ignoreDataIndexIdList");
            // The two ids are set only on the in-memory draft. They reach the database with the
            // next saveDraft and the server through uploadDatas.
            updateInfo.setQueVersionID(object.optString("queVersionId"));
            updateInfo.setQuestionnaireID(object.optString("questionnaireId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mWebview = new WebView(this);
        mWebview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mWebview.setPadding(10, 0, 0, 0);
        layout.addView(mWebview);
        // The bridge is registered under the name android before loadUrl, so the page's scripts
        // find it on first load; it sends its requests back through mHandler.
        mWebview.addJavascriptInterface(new JsJavaBridge(this, this, mWebview, mHandler), "android");
        PWUtils.initWebSetting(mWebview.getSettings(), this);
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                proWebview.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                proWebview.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bridge's openOutside decides each navigation; returning true keeps the
                // WebView from loading the URL itself.
                return JsJavaBridge.openOutside(view.getContext(), url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 草稿答案由JsJavaBridge缓存在newRepotItemID下
                Map<String, Object> reqBody = new ConcurrentSkipListMap<>();
                JSONObject answers = MyApp.acache.getAsJSONObject(newRepotItemID);
                // With no cached answers, or no answerData in them, an empty map is sent so the
                // page still receives an object.
                Map<String, Object> answerData = answers == null ? null : JSON.parseObject(answers.optString("answerData"));
                reqBody.put("answerData", answerData != null ? answerData : new HashMap<>());
                reqBody.put("id", newRepotItemID);
                reqBody.put("surveyJSON", PWUtils.getString(jsonStr));
                reqBody.put("mode", "edit");
                // Serialised twice. The first call turns the map into JSON text; the second turns
                // that text into a quoted string literal. So {"id":"a"} is passed as
                // "{\"id\":\"a\"}", and initSurvey receives one string argument.
                String param = JSON.toJSONString(JSON.toJSONString(reqBody));
                mWebview.post(() -> mWebview.evaluateJavascript("javascript:initSurvey(" + param + ")", null));
            }
        });
        mWebview.loadUrl("file:///android_asset/index.html");
    }

    // 定位，结果写入签退地址
    private void initAddress() {
        // Permission is requested only when neither coarse nor fine location is granted; code 50
        // resumes locating in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 50);
        } else {
            GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
        }
    }

    /**
     * 全局录音 PLAY / STOP. RecordService saves the file as a "quanjuluyin" row when it stops.
     */
    private void recordService(RecordService.Control control) {
        Intent intent = new Intent(this, RecordService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Key", control);
        bundle.putString("newRepotItemID", newRepotItemID);
        bundle.putString("projectId", updateInfo.getProjectID());
        // value3 goes to the service under the key newRepotItemID_hashcode. ossKey uses the same
        // value as the case folder in every object key.
        bundle.putString("newRepotItemID_hashcode", updateInfo.getValue3());
        bundle.putString("activity", "QuestionnaireOffLineAcitvity");
        intent.putExtras(bundle);
        // Both PLAY and STOP are delivered as start commands carrying the Control value under Key.
        startService(intent);
    }

    // 本地修复的案件没有全局录音
    private void stopGlobalRecord() {
        // Called from the completion message, the save dialog and the timer tap, so it may run
        // more than once; each call sends another STOP.
        if (needAudio == 1 && !"local_fix".equals(from)) {
            if (MyApp.serviceIntent2 != null) {
                stopService(MyApp.serviceIntent2);
            }
            recordService(RecordService.Control.STOP);
        }
    }

    // 问卷题目录音：录到存储卡根目录，停止后把本地路径交给页面
    private void recordQuestionAudio() {
        recordAudioDialog = new RecordAudioDialog(this, R.style.CustomDialogStyle);
        recordAudioDialog.showDialog();
        // The dialog image cancels: the recorder stops but the page receives nothing.
        recordAudioDialog.imageView.setOnClickListener(v -> {
            if (mp3Recorder != null) {
                mp3Recorder.stop();
                mp3Recorder = null;
            }
            recordAudioDialog.dismiss();
        });
        // pause_music finishes: after stopping, the path saved by startMp3Recorder goes to the
        // page through stopRecording. If recording never started, nothing is sent.
        recordAudioDialog.pause_music.setOnClickListener(v -> {
            recordAudioDialog.dismiss();
            if (mp3Recorder != null) {
                mp3Recorder.stop();
                mp3Recorder = null;
                callJs("stopRecording", SharePreferenceUtils.getInstance(getApplicationContext()).gettempAudioPath2());
            }
        });
        // The dialog is already showing while permission is asked; code 22 starts the recorder
        // after the grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
        } else {
            startMp3Recorder();
        }
    }

    private void startMp3Recorder() {
        // Each recording gets a new UUID-named .mp3 file at the root of external storage.
        String path = Environment.getExternalStorageDirectory() + "/" + PWUtils.getUUID() + ".mp3";
        mp3Recorder = new MP3Recorder(new File(path));
        try {
            mp3Recorder.start();
            // The path is stored only after start succeeds. On failure mp3Recorder is cleared, so
            // both dialog buttons just close the dialog.
            SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(path);
        } catch (IOException e) {
            e.printStackTrace();
            mp3Recorder = null;
        }
    }

    // 调用页面的setPhotoData / stopRecording，第二个参数是发起请求的题目
    private void callJs(String function, String paths) {
        String script = "javascript:" + function + "('" + JsJavaBridge.escapeJs(paths) + "','" + JsJavaBridge.escapeJs(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName()) + "')";
        // Nothing is sent if the WebView is already gone. The call is posted so that
        // evaluateJavascript runs on the view's thread.
        if (mWebview != null) {
            mWebview.post(() -> mWebview.evaluateJavascript(script, value -> LogUtil.i("js返回的结果： " + value)));
        }
    }

    @OnClick({R.id.back, R.id.img_luyin, R.id.time})
    public void onClick(View view) {
        // Without a draft, every bound button just closes the screen.
        if (updateInfo == null) {
            finish();
            return;
        }
        if (view.getId() == R.id.back) {
            showSaveDialog();
        } else if (!"local_fix".equals(from)) {
            // img_luyin and time share one action. While recording, they stop the global
            // recording; in local_fix, they open the player for the saved one.
            stopGlobalRecord();
        } else {
            playGlobalRecord();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the save dialog only when a draft is loaded; otherwise it
        // behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && updateInfo != null) {
            showSaveDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 保存：写入签退信息和照片、录音地址；暂不保存：删除草稿（本地修复的案件保留）
    private void showSaveDialog() {
        commomDialog = new CommomDialog(this, R.style.dialog, "是否保存当前案件记录?", (dialog, confirm) -> {
            // The recording is stopped whichever button is pressed.
            stopGlobalRecord();
            if (confirm) {
                fillDraft();
                saveDraft();
            } else if (!"local_fix".equals(from)) {
                // Declining deletes only the UpdateInfo row here; its file and answer rows are not
                // touched. A local_fix draft is kept and the screen just finishes.
                try {
                    MyApp.dbUtils.delete(updateInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            dialog.dismiss();
            if ("local_fix".equals(from)) {
                finish();
            } else {
                backToList();
            }
        });
        commomDialog.setTitle("提示").setPositiveButton("保存").setNegativeButton("暂不保存").show();
    }

    private void playGlobalRecord() {
        // localPath is set only in init for local_fix with audio; otherwise this toast is all that
        // happens.
        if ("null".equals(localPath) || TextUtils.isEmpty(localPath)) {
            Toast.makeText(getApplicationContext(), "文件读取失败!", Toast.LENGTH_LONG).show();
            return;
        }
        AudioPlayDialog audioPlayDialog = new AudioPlayDialog(this, R.style.CustomDialogStyle);
        audioPlayDialog.showDialog();
        audioPlayDialog.setOnDismissListener(dialog -> {
            if (playTimer != null) {
                playTimer.cancel();
            }
        });
        audioPlayDialog.start_music.setOnClickListener(v -> {
            try {
                // The player was already prepared in init, and setDataSource is allowed only from
                // the idle state, so the player is reset on every start.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(localPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // 播放时每秒刷新进度条，播放完毕停止
            if (playTimer != null) {
                // A previous timer is cancelled so repeated starts do not leave several tasks
                // updating the same seek bar.
                playTimer.cancel();
            }
            Timer timer = new Timer();
            playTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    audioPlayDialog.seekBar.setMax(mediaPlayer.getDuration());
                    audioPlayDialog.seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
            }, 0, 1000);
            // Playback reaching its end cancels this run's timer; dismissing the dialog cancels
            // whichever timer is current.
            mediaPlayer.setOnCompletionListener(mp -> timer.cancel());
        });
        audioPlayDialog.pause_music.setOnClickListener(v -> mediaPlayer.pause());
        audioPlayDialog.restart_music.setOnClickListener(v -> mediaPlayer.start());
        audioPlayDialog.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the user releases the thumb, not during the drag.
                mediaPlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * 签退信息弹窗 (popupwindow_gridview2): sign-out location, photos and description, and the submit button.
     */
    private void getPopupWindow() {
        isOpenPop = true;
        View popView = LayoutInflater.from(this).inflate(R.layout.popupwindow_gridview2, null, false);
        popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        PWUtils.backgroundAlpha(0.5f, this);
        popWindow.setOnDismissListener(new PopupDismissListener(this));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The height is 90% of the screen; for example, round(2340 × 0.9) = 2106 pixels.
        popWindow.setHeight(Math.round(displayMetrics.heightPixels * 0.9f));
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        myGridView = popView.findViewById(R.id.gridView);
        editText = popView.findViewById(R.id.description);
        tv_address = popView.findViewById(R.id.address);
        popView.findViewById(R.id.xiala).setOnClickListener(v -> popWindow.dismiss());
        // With isSignOut other than 1, the location, photo and description sections hide and the
        // empty image shows; the submit button works either way.
        int signOutVisibility = isSignOut == 1 ? View.VISIBLE : View.GONE;
        popView.findViewById(R.id.layout_dingwei).setVisibility(signOutVisibility);
        popView.findViewById(R.id.layout_zhaopian).setVisibility(signOutVisibility);
        popView.findViewById(R.id.tv_qiandaoxinxi).setVisibility(signOutVisibility);
        editText.setVisibility(signOutVisibility);
        popView.findViewById(R.id.image_empty).setVisibility(isSignOut == 1 ? View.GONE : View.VISIBLE);
        if (isSignOut == 1) {
            // Request code 8888 returns the picked address in onActivityResult.
            popView.findViewById(R.id.layout_dingwei).setOnClickListener(v -> startActivityForResult(new Intent(getApplicationContext(), GaodeMapActivity.class), 8888));
            // 本地修复时带出已保存的签退描述、照片和位置
            if ("local_fix".equals(from)) {
                editText.setText(PWUtils.getString(updateInfo.getSignOutDescription()));
                // Clearing first keeps a reopened popup from listing the stored photos twice.
                pictureList.clear();
                for (PictureInfoOrRecordInfo info : findRows("signOut", "picture")) {
                    pictureList.add(info.getLocalPath());
                }
            }
            // A saved location is shown only in local_fix; otherwise the device is located again.
            if ("local_fix".equals(from) && !TextUtils.isEmpty(updateInfo.getSignOutLocation())) {
                tv_address.setText(updateInfo.getSignOutLocation());
            } else {
                initAddress();
            }
        }
        popView.findViewById(R.id.button).setOnClickListener(v -> submit());
        showSignOutPictures();
    }

    private void showSignOutPictures() {
        if (myGridView == null) {
            return;
        }
        // A new adapter is made each time from pictureList, with a limit of 9; its delete taps
        // come back as message 10.
        myGridView.setAdapter(new MyGridViewAdapter(pictureList, this, 9, mHandler, 2));
        // 最后一格是添加按钮
        myGridView.setOnItemClickListener((adapterView, view, i, l) -> {
            if (i == pictureList.size()) {
                mSelectPictures.clear();
                // Only the free slots can be picked: with 4 photos, 9 - 4 = 5.
                ImageUtil.selectPictureWithCompress(this, true, PictureConfig.MULTIPLE, 9 - pictureList.size(), mSelectPictures, PictureConfig.CHOOSE_REQUEST);
            }
        });
    }

    // 有网时上传文件并上报，无网时只保存草稿
    private void submit() {
        fillDraft();
        if (NetUtils.isNetworkConnected(getApplicationContext())) {
            // answerJson is rebuilt only when online; offline, the draft keeps whatever answerJson
            // it had.
            updateInfo.setAnswerJson(buildAnswerJson());
            saveDraft();
            // saveDraft comes before the upload, so the draft holds the sign-out data even if the
            // report later fails.
            uploadImagesAndRecords();
        } else {
            saveDraft();
            Toast.makeText(getApplicationContext(), "暂无网络,离线缓存", Toast.LENGTH_LONG).show();
            popWindow.dismiss();
            backToList();
        }
    }

    private void fillDraft() {
        if (needAudio == 1) {
            List<PictureInfoOrRecordInfo> records = findRows("quanjuluyin", "record");
            // Only the first quanjuluyin row is used. Its address is ALIYU_BUCKET plus the object
            // key, and it is set whether or not the file has been uploaded yet.
            updateInfo.setRecordAudio(records.size() > 0 ? Constant.ALIYU_BUCKET + records.get(0).getAliyunpath() : "");
        } else {
            updateInfo.setRecordAudio("");
        }
        // The addresses come from the stored keys alone, before any upload runs.
        updateInfo.setSignInPhoto(joinUrls(findRows("signIn", "picture")));
        updateInfo.setSignOutPhoto(joinUrls(findRows("signOut", "picture")));
        // Popup fields are read only once the popup has been opened and sign-out is enabled;
        // editText is null before that.
        if (isOpenPop && isSignOut == 1) {
            updateInfo.setSignOutDescription(editText.getText() + "");
            // 本地修复保留已保存的签退位置
            if (!"local_fix".equals(from) || TextUtils.isEmpty(updateInfo.getSignOutLocation())) {
                SharePreferenceUtils sp = SharePreferenceUtils.getInstance(getApplicationContext());
                // Location and coordinates come from the last values stored in
                // SharePreferenceUtils, written as latitude,longitude.
                updateInfo.setSignOutLocation(sp.gettempGaodeAddres());
                updateInfo.setSignOutCoordinate(sp.gettemplatitude() + "," + sp.gettemplongitude());
            }
        } else if (!"local_fix".equals(from)) {
            // Outside local_fix, an unopened popup or disabled sign-out blanks the three sign-out
            // fields; local_fix keeps the saved ones.
            updateInfo.setSignOutDescription("");
            updateInfo.setSignOutLocation("");
            updateInfo.setSignOutCoordinate("");
        }
        // 签退时间减去签到时间，单位秒，不大于0时记为100
        Date signOutTime = new Date();
        updateInfo.setSignOutTime(signOutTime);
        // Signing in at 10:00:00 and saving at 10:12:30 gives 750 seconds. A clock set back before
        // sign-in gives a negative value.
        int answerTime = (int) ((signOutTime.getTime() - updateInfo.getSignInTime().getTime()) / 1000);
        updateInfo.setAnswerTime(answerTime <= 0 ? 100 : answerTime);
    }

    private void saveDraft() {
        try {
            // Writes every column of the draft; a database error is only logged and the caller
            // carries on.
            MyApp.dbUtils.update(updateInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private List<PictureInfoOrRecordInfo> findRows(String type, String style) {
        List<PictureInfoOrRecordInfo> rows = null;
        try {
            rows = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", type).and("style", "=", style));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Never returns null: a query error or no match gives an empty list, so callers can loop
        // without checks.
        return rows != null ? rows : new ArrayList<>();
    }

    // 阿里云地址，逗号分隔
    private static String joinUrls(List<PictureInfoOrRecordInfo> rows) {
        StringBuilder builder = new StringBuilder();
        for (PictureInfoOrRecordInfo info : rows) {
            // Two rows with keys k1 and k2 give ALIYU_BUCKET+k1,ALIYU_BUCKET+k2; no rows give an
            // empty string.
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(Constant.ALIYU_BUCKET).append(info.getAliyunpath());
        }
        return builder.toString();
    }

    private String ossKey(String localPath, String folder) {
        // Only the file name is kept. For /sdcard/a/b.jpg in project P, with value3 H and folder
        // pic, the key is zipoutput/P/H/case/pic/b.jpg. A path without a slash is used whole.
        return "zipoutput/" + updateInfo.getProjectID() + "/" + updateInfo.getValue3() + "/case/" + folder + "/" + localPath.substring(localPath.lastIndexOf("/") + 1);
    }

    private PictureInfoOrRecordInfo newFileRow(String localPath, String aliyunpath, String type, String style) {
        PictureInfoOrRecordInfo info = new PictureInfoOrRecordInfo();
        info.setLocalPath(localPath);
        info.setAliyunpath(aliyunpath);
        info.setType(type);
        info.setStyle(style);
        info.setProjectId(updateInfo.getProjectID());
        // Marked 未上传 so the next upload run picks it up, since that run selects every row not yet
        // 上传成功.
        info.setUploadType("未上传");
        info.setNewRepotItemID(newRepotItemID);
        return info;
    }

    /**
     * answerJson from the answers JsJavaBridge saved (QuestionnaireChildEntity, parentId = newRepotItemID).
     * Photo and audio answers hold local paths: each file is registered for upload and the answer
     * gets its public address.
     */
    private String buildAnswerJson() {
        Map<String, Object> map = new HashMap<>();
        try {
            // Earlier questionnaire file rows are deleted first, so rebuilding on every submit
            // does not register the same files twice. The signIn, signOut and recording rows stay.
            List<PictureInfoOrRecordInfo> oldFiles = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire"));
            if (oldFiles != null && oldFiles.size() > 0) {
                MyApp.dbUtils.deleteAll(oldFiles);
            }
            List<QuestionnaireChildEntity> answers = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("parentId", "=", newRepotItemID));
            if (answers == null) {
                answers = new ArrayList<>();
            }
            for (QuestionnaireChildEntity entity : answers) {
                String type = entity.getQuestionType();
                String answer = entity.getAnswer();
                if ("takephoto".equals(type) || "takeaudio".equals(type)) {
                    boolean photo = "takephoto".equals(type);
                    List<String> urls = new ArrayList<>();
                    // The answer holds a JSON array of local paths. Each path becomes a new row to
                    // upload, and its public address replaces the path in the answer.
                    for (String path : JSON.parseArray(answer, String.class)) {
                        String key = ossKey(path, photo ? "pic" : "audio");
                        MyApp.dbUtils.save(newFileRow(path, key, "questionnaire", photo ? "picture" : "record"));
                        urls.add(Constant.ALIYU_BUCKET + key);
                    }
                    map.put(entity.getName(), urls);
                } else if ("checkbox".equals(type) && answer.contains("[")) {
                    // Checkbox answers are parsed as an array only when they contain [; otherwise
                    // the raw text is kept.
                    map.put(entity.getName(), JSON.parseArray(answer));
                } else if ("matrix".equals(type) || "matrixdropdown".equals(type)) {
                    map.put(entity.getName(), JSON.parseObject(answer));
                } else if ("boolean".equals(type)) {
                    // parseBoolean gives true only for the text true, with case ignored; anything
                    // else, null included, is false.
                    map.put(entity.getName(), Boolean.parseBoolean(answer));
                } else {
                    map.put(entity.getName(), answer);
                }
            }
        } catch (DbException e) {
            // A database error stops the loop, and the map built so far is still serialised.
            e.printStackTrace();
        }
        return JSON.toJSONString(map);
    }

    // 逐个上传未上传成功的图片和录音（OssService 回 2/3），全部结束后上报
    private void uploadImagesAndRecords() {
        try {
            // Selects every file row of this draft not yet marked 上传成功: sign-in, sign-out,
            // recording and questionnaire files alike, including ones that failed on an earlier
            // submit.
            uploadList = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", newRepotItemID).and("uploadType", "!=", "上传成功"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // With nothing pending, the report is posted at once.
        if (uploadList == null || uploadList.isEmpty()) {
            setValue1("图片,音频上传成功");
            uploadDatas();
            return;
        }
        uploadCount = 0;
        failedCount = 0;
        uploadProgressDialog = new UploadProgressDialog(this, R.style.CustomDialogStyle);
        uploadProgressDialog.showDialog();
        // The bar's maximum equals the file count, so setProgress(uploadCount) reaches full on the
        // last message.
        uploadProgressDialog.progressbar.setMax(uploadList.size());
        uploadProgressDialog.jindu.setText("0/" + uploadList.size());
        uploadNext();
    }

    private void uploadNext() {
        PictureInfoOrRecordInfo info = uploadList.get(uploadCount);
        // Starts the file at index uploadCount. mHandler's 2/3 branch calls this again for the
        // next file, so only one upload is in flight.
        MyApp.mService.asyncMultipartUpload(info.getAliyunpath(), info.getLocalPath(), mHandler);
    }

    private void markUploaded(String objectkey) {
        try {
            // Rows are matched by object key alone, so every row with that key is marked,
            // whichever draft it belongs to. Only the uploadType column is written.
            List<PictureInfoOrRecordInfo> rows = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("aliyunpath", "=", objectkey));
            if (rows != null) {
                for (PictureInfoOrRecordInfo info : rows) {
                    info.setUploadType("上传成功");
                    MyApp.dbUtils.update(info, "uploadType");
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void setValue1(String value1) {
        updateInfo.setValue1(value1);
        try {
            // Updates only value1; this call leaves other in-memory changes to the draft unsaved.
            MyApp.dbUtils.update(updateInfo, "value1");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void uploadDatas() {
        // ConcurrentSkipListMap rejects null values, so the optional fields are checked first.
        Map<String, Object> reqBody = new ConcurrentSkipListMap<>();
        if (baseConfigOut != null) {
            reqBody.put("onlineVersion", baseConfigOut.getOnlineVersion());
        }
        if (!TextUtils.isEmpty(ignoreDataIndexIdList)) {
            // Sent as an array of strings, not as the stored text.
            reqBody.put("ignoreDataIndexIdList", JSON.parseArray(ignoreDataIndexIdList, String.class));
        }
        reqBody.put("queVersionId", updateInfo.getQueVersionID());
        reqBody.put("questionnaireId", updateInfo.getQuestionnaireID());
        reqBody.put("answerJson", updateInfo.getAnswerJson());
        reqBody.put("terminalType", updateInfo.getTerminalType());
        reqBody.put("signInTime", updateInfo.getSignInTime());
        reqBody.put("signInCoordinate", updateInfo.getSignInCoordinate());
        reqBody.put("signInLocation", updateInfo.getSignInLocation());
        reqBody.put("signOutCoordinate", updateInfo.getSignOutCoordinate());
        reqBody.put("signOutLocation", updateInfo.getSignOutLocation());
        reqBody.put("answerTime", updateInfo.getAnswerTime());
        reqBody.put("taskId", updateInfo.getTaskID());
        reqBody.put("projectId", updateInfo.getProjectID());
        reqBody.put("signOutTime", updateInfo.getSignOutTime());
        reqBody.put("subProjectId", updateInfo.getSubProjectID());
        reqBody.put("signInPhoto", updateInfo.getSignInPhoto());
        reqBody.put("signOutPhoto", updateInfo.getSignOutPhoto());
        reqBody.put("signInDescription", updateInfo.getSignInDescription());
        reqBody.put("signOutDescription", updateInfo.getSignOutDescription());
        if (updateInfo.getRecordAudio() != null) {
            reqBody.put("recordAudio", updateInfo.getRecordAudio());
        }
        try {
            // The token from gettempMidengToken is passed to post2 along with the body.
            NetUtils.getInstance().post2(this, SharePreferenceUtils.getInstance(getApplicationContext()).gettempMidengToken(), Constant.BASE_URL + Constant.REPORT, JSON.toJSONString(reqBody), new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String string = Objects.requireNonNull(response.body()).string();
                    LogUtil.i(string);
                    try {
                        JSONObject object = new JSONObject(string);
                        int code = object.optInt("code");
                        // Code 200 marks the draft 上报成功 and leaves. Code 13015 means already
                        // reported and asks whether to delete the draft. Any other code shows the
                        // server message and marks the draft 上报失败.
                        if (code == 200) {
                            runOnUiThread(() -> reportFinished("上报成功", "上报成功"));
                        } else if (code == 13015) {
                            runOnUiThread(() -> {
                                // Whenever this callback runs, the popup closes and the screen
                                // leaves. Only a confirm deletes the draft, and uploadType stays
                                // as it was.
                                commomDialog = new CommomDialog(QuestionnaireOffLineAcitvity.this, R.style.dialog, "任务已上报，不可再次上报,是否删除此条记录?", (dialog, confirm) -> {
                                    if (confirm) {
                                        try {
                                            MyApp.dbUtils.delete(updateInfo);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    dialog.dismiss();
                                    popWindow.dismiss();
                                    backToList();
                                }).setTitle("提示").setPositiveButton("删除");
                                commomDialog.show();
                            });
                        } else {
                            runOnUiThread(() -> reportFinished(object.optString("message"), "上报失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON is treated as a failed report.
                        runOnUiThread(() -> reportFinished("上报失败", "上报失败"));
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    // A network failure also marks the draft 上报失败, and the draft remains stored.
                    runOnUiThread(() -> reportFinished("上报失败", "上报失败"));
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void reportFinished(String message, String uploadType) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        updateInfo.setUploadType(uploadType);
        try {
            // Only uploadType is written, so the draft row stays with its new state.
            MyApp.dbUtils.update(updateInfo, "uploadType");
        } catch (DbException e) {
            e.printStackTrace();
        }
        popWindow.dismiss();
        backToList();
    }

    // 本地修复回到本地异常列表，其他回到项目详情
    private void backToList() {
        Intent intent;
        if ("local_fix".equals(from)) {
            intent = new Intent(getApplicationContext(), AbnormalCaseActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), ReportedProjectInfoActivity.class);
            // Only the report screen gets spId; both targets get the project id and name.
            intent.putExtra("spId", updateInfo.getSubProjectID());
        }
        intent.putExtra("projectId", updateInfo.getProjectID());
        intent.putExtra("projectName", updateInfo.getProjectName());
        startActivity(intent);
        // finish removes this screen, so pressing back from the list does not return to the
        // finished questionnaire.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and missing data are ignored for all three request codes.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST://签退照片
                for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
                    String path = media.getRealPath();
                    pictureList.add(path);
                    try {
                        // Each chosen photo gets its file row at once, with its object key.
                        // Message 10 later matches that row by local path to delete it.
                        MyApp.dbUtils.save(newFileRow(path, ossKey(path, "pic"), "signOut", "picture"));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                showSignOutPictures();
                break;
            case 8888://地图选点
                tv_address.setText(data.getStringExtra("address"));
                break;
            case 9999://问卷照片，本地路径逗号分隔交给页面
                StringBuilder paths = new StringBuilder();
                for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
                    if (paths.length() > 0) {
                        paths.append(",");
                    }
                    paths.append(media.getRealPath());
                }
                // With no usable paths, nothing goes to the page; only a toast appears.
                if (paths.length() == 0) {
                    Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                } else {
                    callJs("setPhotoData", paths.toString());
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. For the audio requests 22 and 2 that is RECORD_AUDIO;
        // for code 50 it is coarse location.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if ((requestCode == 22 || requestCode == 2) && !granted) {
            Toast.makeText(this, "请开启录音权限", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 22) {
            startMp3Recorder();
        } else if (requestCode == 2) {
            recordService(RecordService.Control.PLAY);
        } else if (requestCode == 50 && granted) {
            // Locating starts only after a grant; a denied request does nothing further and leaves
            // the address as it is.
            GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            layout.removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
        if (playTimer != null) {
            playTimer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // A question recording still running when the screen closes is stopped here.
        if (mp3Recorder != null) {
            mp3Recorder.stop();
            mp3Recorder = null;
        }
        super.onDestroy();
    }
}
