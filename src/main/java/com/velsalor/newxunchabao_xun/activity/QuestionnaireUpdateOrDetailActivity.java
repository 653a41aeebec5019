/*
 * Lets a user view or edit one saved questionnaire report inside a WebView that loads a bundled
 * page, then submits the changed answers to the server. init reads the report from the intent and
 * builds the WebView. Once the page finishes loading, it hands the page the survey definition,
 * stored answers, report id and mode through initSurvey. The page talks back through JsJavaBridge,
 * which holds mHandler; the handler's numbered messages open the sign-out popup, pick and upload
 * photos, record and upload audio, and push uploaded URLs back into the page. The popup's button
 * fetches the project config, builds a request body, posts it to an endpoint chosen by the report
 * status and, on success, deletes the local copy and finishes. A report-wide recording, when
 * present, is checked on remote storage and can be played in a dialog.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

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
import com.velsalor.newxunchabao_xun.aliyun.AliyunUtils;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.dialog.AudioPlayDialog;
import com.velsalor.newxunchabao_xun.dialog.RecordAudioDialog;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.ReportInfo;
import com.velsalor.newxunchabao_xun.entity.ReportItemUpdate;
import com.velsalor.newxunchabao_xun.jsandandroid.JsJavaBridge;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
import com.velsalor.newxunchabao_xun.runtimepermissions.PermissionsManager;
import com.velsalor.newxunchabao_xun.runtimepermissions.PermissionsResultAction;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.DateUtils;
import com.velsalor.newxunchabao_xun.utils.FileUtils;
import com.velsalor.newxunchabao_xun.utils.ImageUtil;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;
import com.velsalor.newxunchabao_xun.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is spread over fields declared throughout the class: the report being edited, the
 * picture list shown in the popup grid, the media player and its timer, and reqBody, which is
 * rebuilt before each use.
 */
public class QuestionnaireUpdateOrDetailActivity extends BaseActivity {


    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.pro_webview)
    ProgressBar proWebview;
    @BindView(R.id.layout)
    LinearLayout layout;

    /**
     * Created in code by initView rather than bound from the layout, and set back to null in
     * onDestroy; mWebSettings holds its settings object, which onResume and onStop toggle.
     */
    WebView mWebView;
    WebSettings mWebSettings;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.img_luyin)
    ImageView imgLuyin;

    /**
     * Overwritten in init by the "type" intent extra, which getStringExtra returns as null when
     * the extra is absent; the value reaches the page as "mode".
     */
    private String type = "edit";
    /**
     * Intent copy of the report; the popup and the submission read and write it in place, for
     * example its sign-out photo list and sign-out description.
     */
    private ReportItemUpdate reportItemUpdate;
    /**
     * Survey definition text from the report, passed to the page unchanged as surveyJSON.
     */
    private String jsonStr;
    /**
     * Saved answers text; fastjson parses it into a map before it goes to the page, so it arrives
     * there as a nested object rather than a string.
     */
    private String answerJson;
    /**
     * Report id, used in the page payload and as the folder name inside the upload object keys for
     * photos and audio.
     */
    private String newRepotItemId;
    private PopupWindow popWindow;
    private AudioPlayDialog audioPlayDialog;
    /**
     * Remote address of the report-wide recording; an empty value or the literal text "null" means
     * there is none.
     */
    private String audioPath;
    private RecordAudioDialog recordAudioDialog;
    private MP3Recorder mp3Recorder;
    /**
     * File name of the current recording, a new UUID plus ".mp3", reused as the last part of its
     * upload key.
     */
    private String audioName2Mp3;
    /**
     * Folder relative to external storage, made distinct per opening by the current time in
     * milliseconds; new recordings are written into it.
     */
    private String dirPic;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_questionnaire_update_or_detail;
    }

    /**
     * Reads the report and the two flags from the intent, builds the WebView only when a report
     * was passed, then decides whether the recording controls are shown.
     */
    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        requestPermissions();
        // getSerializableExtra returns null when the extra is absent, in which case no WebView is
        // built and no folder is created.
        reportItemUpdate = (ReportItemUpdate) getIntent().getSerializableExtra("reportItemUpdate");
        type = getIntent().getStringExtra("type");
        // Both flags fall back to 1 when the extras are missing; 1 shows the recording controls
        // here and the sign-out section of the popup.
        IsAudioRecord = getIntent().getIntExtra("IsAudioRecord", 1);
        IsSignOut = getIntent().getIntExtra("IsSignOut", 1);
        if (reportItemUpdate != null) {
            jsonStr = reportItemUpdate.getQue_json();
            answerJson = reportItemUpdate.getAnswer_json();
            newRepotItemId = reportItemUpdate.getId();
            initView();
            String l = System.currentTimeMillis() + "";
            // A clock value of 123456 ms gives the folder xunchabao/123456/case/pic, which
            // FileUtils.createFiles is asked to create.
            dirPic = "xunchabao/" + l + "/case/pic";
            FileUtils fileUtils = new FileUtils();
            fileUtils.createFiles(dirPic);
        }
        if (IsAudioRecord == 1) {
            audioPath = reportItemUpdate.getRecord_audio();
            LogUtil.i(audioPath + "///////////////////");
            // Both the empty string and the literal text "null" count as no recording, and the
            // duration text and play icon are hidden.
            if (TextUtils.isEmpty(audioPath) || "null".equals(audioPath)) {
                time.setVisibility(View.GONE);
                imgLuyin.setVisibility(View.GONE);
            } else {
                // The object key is split[1], the text after the first "com/" and up to any second
                // one; a value ending in com/a/b.mp3 gives a/b.mp3. Without that marker there is
                // no key, so the recording is reported as faulty.
                String[] split = audioPath.split("com/");
                if (split != null && split.length > 1) {
                    // The existence check asks the storage server, so it runs on its own thread, and
                    // the recording prepares asynchronously; neither blocks the screen on a slow network.
                    new Thread(() -> {
                        boolean doesFileExist = AliyunUtils.doesFileExist(this, split[1]);
                        runOnUiThread(() -> {
                            // The background thread can finish after the screen has closed; this
                            // check keeps the callback from touching views of a destroyed
                            // activity.
                            if (isDestroyed()) {
                                return;
                            }
                            if (doesFileExist) {
                                time.setVisibility(View.VISIBLE);
                                imgLuyin.setVisibility(View.VISIBLE);
                                // An existing player is reused; reset() returns it to the idle
                                // state, so setDataSource is allowed even when the player was used
                                // before.
                                if (mediaPlayer == null) {
                                    mediaPlayer = new MediaPlayer();
                                }
                                try {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(audioPath);
                                    mediaPlayer.setOnPreparedListener(mp -> {
                                        // getDuration is in milliseconds and integer division
                                        // drops the remainder, so 65432 ms becomes 65 seconds
                                        // before DateUtils.calculateTime formats it.
                                        int duration = mp.getDuration() / 1000;
                                        String s = DateUtils.calculateTime(duration);
                                        time.setText(s);
                                    });
                                    // Returning true marks the error as handled, so MediaPlayer
                                    // does not go on to call a completion listener; the controls
                                    // are hidden instead.
                                    mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                                        Toast.makeText(this, "全局录音文件异常", Toast.LENGTH_LONG).show();
                                        time.setVisibility(View.GONE);
                                        imgLuyin.setVisibility(View.GONE);
                                        return true;
                                    });
                                    // Preparation runs in the background; the duration text is
                                    // only filled in when the prepared listener fires.
                                    mediaPlayer.prepareAsync();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(this, "全局录音文件异常", Toast.LENGTH_LONG).show();
                                    time.setVisibility(View.GONE);
                                    imgLuyin.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(this, "全局录音文件异常", Toast.LENGTH_LONG).show();
                                time.setVisibility(View.GONE);
                                imgLuyin.setVisibility(View.GONE);
                            }
                        });
                    }).start();
                } else {
                    Toast.makeText(this, "全局录音文件异常", Toast.LENGTH_LONG).show();
                    time.setVisibility(View.GONE);
                    imgLuyin.setVisibility(View.GONE);
                }
            }
        } else {
            time.setVisibility(View.GONE);
            imgLuyin.setVisibility(View.GONE);
        }
    }

    /**
     * Hands PermissionsManager this activity with a callback that shows one toast when permissions
     * are granted and one per denied permission name.
     */
    private void requestPermissions() {
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            public void onGranted() {
                Toast.makeText(QuestionnaireUpdateOrDetailActivity.this, "权限已同意", Toast.LENGTH_SHORT).show();
            }

            public void onDenied(String permission) {
                Toast.makeText(QuestionnaireUpdateOrDetailActivity.this, "Permission " + permission + "被拒绝", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds a full-size WebView to the layout, exposes JsJavaBridge to page scripts under the name
     * "android", applies the shared settings, then loads the bundled page. Survey data is pushed
     * only from onPageFinished, after the page and its initSurvey function have loaded.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initView() {
        //创建LayoutParams
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView = new WebView(this);
        mWebView.setLayoutParams(params);
        mWebView.setPadding(10, 0, 0, 0);
        layout.addView(mWebView);
        // Cancels the request on any SSL certificate error instead of proceeding with it.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        /**js调用Android代码的一个纽带*/
        mWebView.addJavascriptInterface(new JsJavaBridge(this, this, mWebView, mHandler), "android");
        mWebSettings = mWebView.getSettings();
        PWUtils.initWebSetting(mWebSettings, this);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            //监听加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; below that it is shown again if hidden, so a later page
                // load inside the WebView also shows its progress.
                if (newProgress == 100) {
                    proWebview.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (proWebview.getVisibility() == View.GONE) {
                        proWebview.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    }
                    proWebview.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }
        });///在webview里面点击跳转别的网页时防止用打开系统浏览器
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When JsJavaBridge.openOutside reports that it has handled the URL, returning
                // true stops this WebView from loading it as well.
                if (JsJavaBridge.openOutside(view.getContext(), url)) {
                    return true;
                }
                // Below API 26 the URL is loaded into this same WebView and true is returned. From
                // API 26 on, returning false lets the WebView load it itself. Either way,
                // navigation stays inside the WebView.
                if (Build.VERSION.SDK_INT < 26) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

            public void onPageFinished(WebView view, String url) {//页面加载完成
                // Posting to the WebView defers the work until the current callback has returned,
                // and runs it on the thread that owns the WebView.
                mWebView.post(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        // evaluateJavascript needs API 19 (KITKAT); on older systems this block is
                        // skipped and initSurvey is never called.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // TreeMap keeps its keys sorted, so the JSON keys always come out in
                            // order: answerData, id, mode, surveyJSON. A null value (no stored
                            // answers) is left out of the JSON. The reqBody field is replaced again
                            // when the answer is submitted.
                            reqBody = new TreeMap<>();
                            // The stored answers are parsed into a map so they are nested as an
                            // object inside the payload rather than as escaped text.
                            Map ansData = JSON.parseObject(answerJson, Map.class);
                            reqBody.put("answerData", ansData);
                            reqBody.put("id", newRepotItemId);
                            reqBody.put("surveyJSON", jsonStr);
                            reqBody.put("mode", type);
                            // Serialising twice turns the JSON text into a JSON string literal: a
                            // map holding id a becomes {"id":"a"} and then "{\"id\":\"a\"}", which
                            // drops into initSurvey(...) as one quoted, escaped JavaScript string
                            // argument.
                            String s = JSON.toJSONString(JSON.toJSONString(reqBody));
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.evaluateJavascript("javascript:initSurvey(" + s + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {//此处为 js 返回的结果
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {//页面开始加载
            }
        });
        // The bundled asset page; onPageFinished above fires after it loads and sends it the
        // survey.
        mWebView.loadUrl("file:///android_asset/index.html");
    }

    /**
     * Back first walks the WebView's own history; only when there is no earlier page does the key
     * reach the activity and close it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mWebView.canGoBack())) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The WebView is blanked, its history cleared and detached from the layout before destroy(),
     * then set to null. The seek-bar timer is cancelled and the player released so neither
     * outlives the screen.
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            layout.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * JavaScript is switched on while the screen is visible and off again in onStop, so page
     * scripts stop running in the background; mWebSettings is set by initView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mWebSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWebSettings.setJavaScriptEnabled(false);
    }

    /**
     * Handles the two picture-picker results. Each picked file is uploaded under the report's pic
     * folder, and mHandler is passed to the upload service.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks return before the selection lists are touched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 9999 is the request code used by message 345, the picker the page asks for, as
            // opposed to the popup grid's CHOOSE_REQUEST below.
            case 9999:
                if (data != null) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    mSelectPicture1.clear();
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                    mSelectPicture1.addAll(selectList);
                    // An empty selection shows a failure toast and uploads nothing.
                    if (mSelectPicture1.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < mSelectPicture1.size(); i++) {
                        String picPath;
                        LocalMedia picPath1 = mSelectPicture1.get(i);
                        // The compressed copy is uploaded when the picker made one; otherwise the
                        // file at its real path is used.
                        if (mSelectPicture1.get(i).isCompressed()) {
                            picPath = picPath1.getCompressPath();
                        } else {
                            picPath = picPath1.getRealPath();
                        }
                        // Only the file name is kept: /storage/x/IMG_1.jpg gives IMG_1.jpg and the
                        // key zipoutput/<id>/case/pic/IMG_1.jpg. With no slash, lastIndexOf is -1
                        // and substring(0) keeps the whole path.
                        int i1 = picPath.lastIndexOf("/");
                        String substring = picPath.substring(i1 + 1);
                        String pathString = "zipoutput/" + newRepotItemId + "/case/pic/" + substring;
                        // Page photos go through asyncPutImage here, popup photos through
                        // asyncPutImage1 below; both calls receive mHandler.
                        MyApp.mService.asyncPutImage(pathString, picPath, mHandler);
                    }
                }
                break;
            // Request code CHOOSE_REQUEST comes from the add cell of the picture grid in the popup.
            // newRepotItemId and reportItemUpdate.getId() hold the same value, so both branches
            // upload under the same report folder.
            case PictureConfig.CHOOSE_REQUEST:
                // 图片选择结果回调
                List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                mSelectPictures.clear();
                mSelectPictures.addAll(localMedia);
                if (mSelectPictures.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < mSelectPictures.size(); i++) {
                    String picPath;
                    LocalMedia picPath1 = mSelectPictures.get(i);
                    if (mSelectPictures.get(i).isCompressed()) {
                        picPath = picPath1.getCompressPath();
                    } else {
                        picPath = picPath1.getRealPath();
                    }
                    int i1 = picPath.lastIndexOf("/");
                    String substring = picPath.substring(i1 + 1);
                    String pathString = "zipoutput/" + reportItemUpdate.getId() + "/case/pic/" + substring;
                    MyApp.mService.asyncPutImage1(pathString, picPath, mHandler);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Seeks only when the user lets go of the thumb, so dragging does not seek the player at every
     * step.
     */
    private void setSeekBarChange(AudioPlayDialog audioPlayDialog) {
        audioPlayDialog.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTo(audioPlayDialog.seekBar.getProgress());
            }
        });
    }

    /**
     * The position is in milliseconds, the unit the seek bar uses, since updateSeekBar sets its
     * max to the player's duration in milliseconds.
     */
    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    /**
     * Starts a Timer that copies the player position into the dialog's seek bar each second. The
     * Timer is stored in seekBarTimer so a new playback or onDestroy can cancel it.
     */
    private void updateSeekBar(AudioPlayDialog audioPlayDialog) {
        final int duration = mediaPlayer.getDuration();
        final Timer timer = new Timer();
        seekBarTimer = timer;
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not on the main thread.
                int currentPosition = mediaPlayer.getCurrentPosition();
                audioPlayDialog.seekBar.setMax(duration);
                audioPlayDialog.seekBar.setProgress(currentPosition);
            }
        };
        // A delay of 0 updates the bar at once, then every 1000 ms.
        timer.schedule(task, 0, 1000);
        // When playback ends, both timer and task are cancelled so the bar stops updating; this
        // replaces any completion listener set earlier on the same player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                timer.cancel();
                task.cancel();
            }
        });
    }

    /**
     * Sends message 200 to mHandler; the description watcher in the popup posts it with a 2 second
     * delay.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            mHandler.sendEmptyMessage(200);
        }
    };

    /**
     * Comma-joined list of popup photo URLs, copied into the report's sign-out photo field after
     * each change to pictureList.
     */
    String tempPic = "";
    /**
     * Created in a field initializer while the activity is built on the main thread, so its
     * messages are handled on the main looper. The bridge, the grid adapter and the upload service
     * are all given this handler, and the message code chooses the action.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Message 5 opens the sign-out popup unless the activity is already being
                // destroyed.
                case 5:
                    if (!ActivityUtil.isDestroy(QuestionnaireUpdateOrDetailActivity.this)) {
                        getPopupWindow();
                    }
                    break;
                // Message 6 carries an uploaded photo URL in its "uploadOssUrl" entry and hands it
                // to the page together with the question name kept in shared preferences.
                case 6:
                    Bundle data2 = msg.getData();
                    String uploadOssUrl1 = data2.getString("uploadOssUrl");
                    LogUtil.i(uploadOssUrl1);
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both values are placed between single quotes. The URL is used as
                            // it is and must not contain a single quote or a backslash, or the
                            // script text breaks; the question name is escaped.
                            mWebView.post(() -> mWebView.evaluateJavascript("javascript:setPhotoData" + "('" + uploadOssUrl1 + "','" + JsJavaBridge.escapeJs(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName()) + "')", value -> LogUtil.i("js返回的结果： " + value)));
                        }
                    });
                    break;
                // Message 8 does the same for an uploaded audio URL, through the page's
                // stopRecording function.
                case 8:
                    Bundle data3 = msg.getData();
                    String uploadOssUrl12 = data3.getString("uploadOssUrl");
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The uploaded audio URL and the stored question name are handed to
                            // the page inside single quotes, both escaped.
                            mWebView.post(() -> mWebView.evaluateJavascript("javascript:stopRecording" + "('" + JsJavaBridge.escapeJs(uploadOssUrl12) + "','" + JsJavaBridge.escapeJs(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName()) + "')", value -> LogUtil.i("js返回的结果： " + value)));
                        }
                    });
                    break;
                // Message 10 removes the picture at the given position, then rebuilds the grid and
                // the joined field; a missing position defaults to 0.
                case 10:
                    Bundle data4 = msg.getData();
                    int position = data4.getInt("position", 0);
                    if (pictureList != null && pictureList.size() > 0) {
                        // The position must lie inside the list, or remove throws
                        // IndexOutOfBoundsException.
                        pictureList.remove(position);
                    }
                    saveImageData();
                    if (pictureList != null && pictureList.size() > 0) {
                        // Joins without a trailing comma: [a, b, c] gives a,b,c, and an empty list
                        // gives the empty string.
                        StringBuffer buffer = null;
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (buffer == null) {
                                buffer = new StringBuffer();
                            } else {
                                buffer.append(",");
                            }
                            buffer.append(pictureList.get(i));
                        }
                        tempPic = buffer.toString();
                    } else {
                        tempPic = "";
                    }
                    reportItemUpdate.setSign_out_photo(tempPic);
                    break;
                // Message 345 opens the picker for photos the page asks for, allowing up to 9 for
                // the current question.
                case 345:
                    int maxPictures = 9;
                    // With 4 photos already counted in shared preferences the picker allows 9 - 4
                    // = 5; at 9 or more nothing opens and a limit toast is shown.
                    int temppicCount = maxPictures - SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5picCount();
                    if (temppicCount > 0) {
                        mSelectPicture1.clear();
                        // 基础权限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Only the camera permission is checked; if it is missing, storage and
                            // camera permissions are requested with code 3 and the picker is not
                            // opened for this message.
                            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(QuestionnaireUpdateOrDetailActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 3);
                            } else {
                                ImageUtil.selectPictureWithCompress(QuestionnaireUpdateOrDetailActivity.this, true, PictureConfig.MULTIPLE, temppicCount, mSelectPicture1, 9999);
                            }
                        } else {
                            // Below API 23 permissions are granted at install time, so the picker
                            // opens directly.
                            ImageUtil.selectPictureWithCompress(QuestionnaireUpdateOrDetailActivity.this, true, PictureConfig.MULTIPLE, temppicCount, mSelectPicture1, 9999);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "最多选择" + maxPictures + "张", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Message 66 appends an uploaded popup photo URL, then rebuilds the grid and the
                // joined field the same way message 10 does.
                case 66:
                    Bundle data5 = msg.getData();
                    String uploadOssUrl5 = data5.getString("uploadOssUrl");
                    LogUtil.i(uploadOssUrl5);
                    pictureList.add(uploadOssUrl5);
                    saveImageData();
                    if (pictureList != null && pictureList.size() > 0) {
                        StringBuffer buffer = null;
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (buffer == null) {
                                buffer = new StringBuffer();
                            } else {
                                buffer.append(",");
                            }
                            buffer.append(pictureList.get(i));
                        }
                        tempPic = buffer.toString();
                    } else {
                        tempPic = "";
                    }
                    reportItemUpdate.setSign_out_photo(tempPic);
                    break;
                // Messages 7, 9 and 77 all show the same failure toast; handleMessage already runs
                // on the main thread, so runOnUiThread runs the toast straight away.
                case 7:
                case 9:
                case 77:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLong("修改失败", QuestionnaireUpdateOrDetailActivity.this);
                        }
                    });
                    break;
                // Message 456 opens the recording dialog and starts an MP3 recording into dirPic
                // on external storage, checking the record permission first on API 23 and up.
                case 456:
                    recordAudioDialog = new RecordAudioDialog(QuestionnaireUpdateOrDetailActivity.this, R.style.CustomDialogStyle);
                    recordAudioDialog.showDialog();
                    recordAudioDialog.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog's image closes it and stops the recording without
                            // uploading it.
                            recordAudioDialog.dismiss();
                            if (mp3Recorder != null) {
                                mp3Recorder.stop();
                            }
                        }
                    });
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            // Without record permission the request is made with code 22 and no
                            // new recorder is started.
                            ActivityCompat.requestPermissions(QuestionnaireUpdateOrDetailActivity.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
                        } else {
                            String uuid5 = PWUtils.getUUID();
                            audioName2Mp3 = uuid5 + ".mp3";
                            // Each recording is named after a new UUID, so successive recordings
                            // do not overwrite each other in the folder.
                            mp3Recorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory() + "/" + dirPic + "/", audioName2Mp3));
                            try {
                                mp3Recorder.start();
                                // The full path is saved in shared preferences, where the stop
                                // button reads it back for the upload.
                                SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + dirPic + "/" + audioName2Mp3);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Below API 23 the recorder starts without a runtime permission check.
                        String uuid5 = PWUtils.getUUID();
                        audioName2Mp3 = uuid5 + ".mp3";
                        mp3Recorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory() + "/" + dirPic + "/", audioName2Mp3));
                        try {
                            mp3Recorder.start();
                            SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + dirPic + "/" + audioName2Mp3);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The stop button ends the recording and uploads it in parts to
                    // zipoutput/<id>/case/audio/<uuid>.mp3, passing mHandler.
                    recordAudioDialog.pause_music.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordAudioDialog.dismiss();
                            if (mp3Recorder != null) {
                                mp3Recorder.stop();
                                String tempAudioPath2 = SharePreferenceUtils.getInstance(getApplicationContext()).gettempAudioPath2();
                                String pathString = "zipoutput/" + newRepotItemId + "/case/audio/" + audioName2Mp3;
                                MyApp.mService.asyncMultipartUpload1(pathString, tempAudioPath2, mHandler);
                            }
                        }
                    });
                    break;
                // Message 2 marks the upload record whose aliyunpath equals the "objectkey" entry
                // as succeeded. Only the first matching row is changed, and a row with that key
                // must exist.
                case 2:
                    Bundle data = msg.getData();
                    String objectkey = data.getString("objectkey");
                    try {
                        List<PictureInfoOrRecordInfo> infoOrRecordInfos = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("aliyunpath", "=", objectkey));
                        PictureInfoOrRecordInfo pictureInfoOrRecordInfo = infoOrRecordInfos.get(0);
                        pictureInfoOrRecordInfo.setUploadType("上传成功");
                        MyApp.dbUtils.update(pictureInfoOrRecordInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Bundle data1 = msg.getData();
                    String uploadOssUrl2 = data1.getString("uploadOssUrl");
                    LogUtil.i(uploadOssUrl2);
                    break;
                // Message 3 marks the matching upload record as failed, with the same first-row
                // lookup as message 2.
                case 3:
                    Bundle data11 = msg.getData();
                    String objectkey1 = data11.getString("objectkey");
                    try {
                        List<PictureInfoOrRecordInfo> infoOrRecordInfos = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("aliyunpath", "=", objectkey1));
                        PictureInfoOrRecordInfo pictureInfoOrRecordInfo = infoOrRecordInfos.get(0);
                        pictureInfoOrRecordInfo.setUploadType("上传失败");
                        MyApp.dbUtils.update(pictureInfoOrRecordInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Back closes the screen; the play icon and the duration text both open the player dialog for
     * audioPath.
     */
    @OnClick({R.id.back, R.id.img_luyin, R.id.time})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.img_luyin:
            case R.id.time:
                if ("null".equals(audioPath) || TextUtils.isEmpty(audioPath)) {
                    Toast.makeText(getApplicationContext(), "文件读取失败!", Toast.LENGTH_LONG).show();
                } else {
                    audioPlayDialog = new AudioPlayDialog(this, R.style.CustomDialogStyle);
                    audioPlayDialog.showDialog();
                    // Each press of start discards the old timer and player and builds a fresh
                    // player, so playback always begins at the start of the recording.
                    audioPlayDialog.start_music.setOnClickListener(v -> {
                        if (seekBarTimer != null) {
                            seekBarTimer.cancel();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(audioPath);
                            // prepare() returns only when the source is ready; start and the
                            // seek-bar timer follow it. An IOException skips both and leaves the
                            // new player unstarted.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            updateSeekBar(audioPlayDialog);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    });
                    // Pause and restart act on whichever player is current at the time of the
                    // click.
                    audioPlayDialog.pause_music.setOnClickListener(v -> mediaPlayer.pause());
                    audioPlayDialog.restart_music.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mediaPlayer.start();
                        }
                    });
                    setSeekBarChange(audioPlayDialog);
                }
                break;
        }
    }

    /**
     * Shared by init's duration check and the player dialog; released and set to null in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Timer of the current playback, cancelled before a new playback starts and in onDestroy.
     */
    private Timer seekBarTimer;

    /**
     * Builds the sign-out popup: fills it from the report, shows the photo grid, and wires the
     * description field and the submit button. Each call inflates a new view and replaces
     * popWindow and myGridView.
     */
    private void getPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow3, null, false);
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        PWUtils.backgroundAlpha(0.5f, this);  //设置屏幕透明度
        popWindow.setOnDismissListener(new PopupDismissListener(this));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        // Ninety percent of the screen height: a 2000 pixel tall display gives a 1800 pixel popup.
        popWindow.setHeight(Math.round((float) height * 0.9f));
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        popWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        myGridView = contentView.findViewById(R.id.gridView);

        RelativeLayout layout_dingwei = contentView.findViewById(R.id.layout_dingwei);
        LinearLayout layout_zhaopian = contentView.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = contentView.findViewById(R.id.tv_qiandaoxinxi);
        ImageView image_empty = contentView.findViewById(R.id.image_empty);
        EditText description = contentView.findViewById(R.id.description);
        // IsSignOut 1 shows the location, photos, sign-out label and description; any other value
        // shows only the empty image.
        if (IsSignOut == 1) {
            layout_dingwei.setVisibility(View.VISIBLE);
            layout_zhaopian.setVisibility(View.VISIBLE);
            tv_qiandaoxinxi.setVisibility(View.VISIBLE);
            image_empty.setVisibility(View.GONE);
            description.setVisibility(View.VISIBLE);
        } else {
            image_empty.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
            layout_dingwei.setVisibility(View.GONE);
            layout_zhaopian.setVisibility(View.GONE);
            tv_qiandaoxinxi.setVisibility(View.GONE);
        }
        // The report's photo field is the comma-joined text that messages 10 and 66 write.
        String sign_out_photo = reportItemUpdate.getSign_out_photo();
        // A missing or empty value or the literal text "null" starts an empty list. Any other value
        // is split on commas, the same format the handler writes.
        if (TextUtils.isEmpty(sign_out_photo) || "null".equals(sign_out_photo)) {
            pictureList = new ArrayList<>();
        } else {
            // The list is cleared in place and refilled from the split; a value made only of
            // commas, such as ",,", splits into zero parts and leaves the list empty.
            pictureList.clear();
            String[] split = sign_out_photo.split(",");
            if (split.length > 0) {
                pictureList.addAll(Arrays.asList(split));
            }
        }
        // Binds the rebuilt list to the grid now that myGridView exists.
        saveImageData();
        ImageView xiala = contentView.findViewById(R.id.xiala);
        // The arrow only closes the popup; the description typed so far has already been copied
        // into the report.
        xiala.setOnClickListener(v -> popWindow.dismiss());
        description.setText(PWUtils.getString(reportItemUpdate.getSign_out_description()));

        TextView address = contentView.findViewById(R.id.address);
        address.setText(PWUtils.getString(reportItemUpdate.getSign_out_location()));
        View button = contentView.findViewById(R.id.button);
        button.setOnClickListener(v -> modifyReportItem());
        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the pending runnable and posts it again, so message 200
                // is sent once, 2 seconds after typing stops.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 2000);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text goes straight into the report, which analyzeData later sends as
                // signOutDescription.
                reportItemUpdate.setSign_out_description(s.toString());
            }
        });


    }

    /**
     * Submission goes through the config request: getReportInfo fetches the project config and, on
     * success, analyzeData builds and posts the body.
     */
    private void modifyReportItem() {
        String project_id = reportItemUpdate.getProject_id();
        getReportInfo(project_id);
    }

    /**
     * Replaced by each user: onPageFinished stores a TreeMap for the page, analyzeData a
     * ConcurrentSkipListMap for the server.
     */
    private Map<String, Object> reqBody;
    /**
     * Rebuilds the grid adapter over pictureList with a limit of 9 and mHandler; called after
     * every change to the list.
     */
    private void saveImageData() {
        MyGridViewAdapter adapter = new MyGridViewAdapter(pictureList, this, 9, mHandler, 2);
        // Before the popup has been shown there is no grid, so only the list changes.
        if (myGridView != null) {

            myGridView.setAdapter(adapter);

            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The position equal to the list size is the cell after the last picture. For
                    // example, with 4 pictures, cell 4 opens the picker for up to 5 more,
                    // returning with code CHOOSE_REQUEST.
                    if (position == pictureList.size()) {
                        mSelectPictures.clear();
                        ImageUtil.selectPictureWithCompress(QuestionnaireUpdateOrDetailActivity.this, true, PictureConfig.MULTIPLE, 9 - pictureList.size(), mSelectPictures, PictureConfig.CHOOSE_REQUEST);
                    }
                }
            });
        }
    }

    /**
     * URLs of the sign-out photos; replaced by a new list when the report has none, otherwise
     * cleared and refilled each time the popup opens.
     */
    private List<String> pictureList = new ArrayList<>();
    private MyGridView myGridView;

    /**
     * Picker selections: mSelectPictures for the popup grid with CHOOSE_REQUEST, mSelectPicture1
     * for the page's picker with 9999.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    private final ArrayList<LocalMedia> mSelectPicture1 = new ArrayList<>();

    /**
     * GETs the project config with the project id as a query parameter. Code 200 leads to
     * analyzeData and caches the result under the project id; any other code shows the server's
     * message.
     */
    private void getReportInfo(String projectId) {
        NetUtils.getInstance().getDataAsynFromNet(getApplicationContext(), Constant.BASE_URL + Constant.GET_REPORT_CONFIG + "?projectId=" + projectId, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // requireNonNull throws NullPointerException if the response has no body.
                String json = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        analyzeData(Objects.requireNonNull(result), projectId);
                        MyApp.acache.put(projectId, result);
                    } else {
                        runOnUiThread(() -> Toast.makeText(QuestionnaireUpdateOrDetailActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(QuestionnaireUpdateOrDetailActivity.this, "修改失败", Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Caches both config strings under the project id plus a suffix, parses each with fastjson,
     * and builds and posts the body only when both parse to objects.
     */
    private void analyzeData(JSONObject result, String projectId) {
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.setBaseConfigOut(result.optString("baseConfigOut"));
        reportInfo.setReportConfigOut(result.optString("reportConfigOut"));
        MyApp.acache.put(projectId + "reportConfigOut", result.optString("reportConfigOut"));
        MyApp.acache.put(projectId + "baseConfigOut", result.optString("baseConfigOut"));
        BaseConfigOut baseConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(result.optString("baseConfigOut")), BaseConfigOut.class);
        ReportConfigOut reportConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(result.optString("reportConfigOut")), ReportConfigOut.class);
        if (reportConfigOut != null) {
            if (baseConfigOut != null) {
                // Sorted keys give a fixed JSON field order. ConcurrentSkipListMap rejects null
                // values with NullPointerException, so every value put here without a check must
                // be non-null; the optional fields are added only when PWUtils.isEmpty returns
                // false.
                reqBody = new ConcurrentSkipListMap<>();
                reqBody.put("ansCode", reportItemUpdate.getAns_code());
                List<ReportItemUpdate> reportItem4s = null;
                try {
                    // Looks up the stored copy of the report by id; when one exists, its
                    // answer_json is sent instead of the intent copy's.
                    reportItem4s = MyApp.dbUtils.findAll(Selector.from(ReportItemUpdate.class).where("id", "=", reportItemUpdate.getId()));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (reportItem4s != null && reportItem4s.size() > 0) {
                    ReportItemUpdate reportItemUpdate1 = reportItem4s.get(0);
                    reqBody.put("answerJson", reportItemUpdate1.getAnswer_json());
                } else {
                    reqBody.put("answerJson", reportItemUpdate.getAnswer_json());
                }
                reqBody.put("id", reportItemUpdate.getId());
                reqBody.put("answerTime", "100");
                reqBody.put("projectId", reportItemUpdate.getProject_id());
                reqBody.put("onlineVersion", baseConfigOut.getOnlineVersion());
                reqBody.put("queVersionId", reportItemUpdate.getQue_version_id());
                if (!PWUtils.isEmpty(reportItemUpdate.getRecord_audio())) {
                    reqBody.put("recordAudio", reportItemUpdate.getRecord_audio());
                }
                if (!PWUtils.isEmpty(reportItemUpdate.getSign_in_description())) {
                    reqBody.put("signInDescription", reportItemUpdate.getSign_in_description());
                }
                if (!PWUtils.isEmpty(reportItemUpdate.getSign_in_photo())) {
                    reqBody.put("signInPhoto", reportItemUpdate.getSign_in_photo());
                }
                if (!PWUtils.isEmpty(reportItemUpdate.getSign_out_photo())) {
                    reqBody.put("signOutPhoto", reportItemUpdate.getSign_out_photo());
                }
                if (!PWUtils.isEmpty(reportItemUpdate.getSign_out_description())) {
                    reqBody.put("signOutDescription", reportItemUpdate.getSign_out_description());
                }
                if (!PWUtils.isEmpty(reportItemUpdate.getSub_project_id())) {
                    reqBody.put("subProjectId", reportItemUpdate.getSub_project_id());
                }
                reqBody.put("taskId", reportItemUpdate.getTaskId());
                // The status then picks the endpoint: "0" uses UPDATE_REPORT_ANSWER, "2" uses
                // UPDATE_REJECT_REPORT_ANSWER, and any other value sends nothing. A null status
                // makes the string switch throw NullPointerException.
                String s = JSON.toJSONString(reqBody);
                try {
                    switch (reportItemUpdate.getStatus()) {
                        case "0":
                            // post2 sends the JSON body together with the token kept in shared
                            // preferences.
                            NetUtils.getInstance().post2(QuestionnaireUpdateOrDetailActivity.this,
                                    SharePreferenceUtils.getInstance(getApplicationContext()).gettempMidengToken(),
                                    Constant.BASE_URL + Constant.UPDATE_REPORT_ANSWER, s, new NetUtils.MyNetCall() {
                                        @Override
                                        public void success(Call call, Response response) throws IOException {
                                            String string = Objects.requireNonNull(response.body()).string();
                                            LogUtil.i(string);
                                            try {
                                                JSONObject jsonObject = new JSONObject(string);
                                                int code = jsonObject.optInt("code");
                                                if (code == 200) {
                                                    runOnUiThread(() -> {
                                                        Toast.makeText(QuestionnaireUpdateOrDetailActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                                                        if (popWindow.isShowing()) {
                                                            popWindow.dismiss();
                                                        }
                                                        // finish() does not end this block, so the local
                                                        // rows with this id are still deleted after it.
                                                        finish();
                                                        try {
                                                            List<ReportItemUpdate> reportItem4s = MyApp.dbUtils.findAll(Selector.from(ReportItemUpdate.class).where("id", "=", reportItemUpdate.getId()));
                                                            if (reportItem4s != null && reportItem4s.size() > 0) {
                                                                MyApp.dbUtils.deleteAll(reportItem4s);
                                                            }
                                                        } catch (DbException e) {
                                                            e.printStackTrace();
                                                        }
                                                    });
                                                } else {
                                                    // A non-200 reply shows the server's message and
                                                    // leaves the screen, the popup and the local copy as
                                                    // they were.
                                                    runOnUiThread(() -> Toast.makeText(QuestionnaireUpdateOrDetailActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void failed(Call call, IOException e) {
                                            runOnUiThread(() -> Toast.makeText(QuestionnaireUpdateOrDetailActivity.this, "修改失败", Toast.LENGTH_LONG).show());
                                        }
                                    });
                            break;
                        case "2":
                            NetUtils.getInstance().post2(QuestionnaireUpdateOrDetailActivity.this, SharePreferenceUtils.getInstance(getApplicationContext()).gettempMidengToken(),
                                    Constant.BASE_URL + Constant.UPDATE_REJECT_REPORT_ANSWER, s, new NetUtils.MyNetCall() {
                                        @Override
                                        public void success(Call call, Response response) throws IOException {
                                            String string = Objects.requireNonNull(response.body()).string();
                                            LogUtil.i(string);
                                            try {
                                                JSONObject jsonObject = new JSONObject(string);
                                                int code = jsonObject.optInt("code");
                                                if (code == 200) {
                                                    runOnUiThread(() -> {
                                                        Toast.makeText(QuestionnaireUpdateOrDetailActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                                                        // Closes the popup before finishing.
                                                        if (popWindow.isShowing()) {
                                                            popWindow.dismiss();
                                                        }
                                                        finish();
                                                        try {
                                                            List<ReportItemUpdate> reportItem4s = MyApp.dbUtils.findAll(Selector.from(ReportItemUpdate.class).where("id", "=", reportItemUpdate.getId()));
                                                            if (reportItem4s != null && reportItem4s.size() > 0) {
                                                                MyApp.dbUtils.deleteAll(reportItem4s);
                                                            }
                                                        } catch (DbException e) {
                                                            e.printStackTrace();
                                                        }

                                                    });
                                                } else {
                                                    runOnUiThread(() -> Toast.makeText(QuestionnaireUpdateOrDetailActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void failed(Call call, IOException e) {
                                            runOnUiThread(() -> Toast.makeText(QuestionnaireUpdateOrDetailActivity.this, "修改失败", Toast.LENGTH_LONG).show());
                                        }
                                    });
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Flags read from the intent in init; both are 1 when the extras are absent.
     */
    private int IsAudioRecord = 1;
    private int IsSignOut = 1;
}
