/*
 * Shows a saved questionnaire report in a WebView so it can be edited and resubmitted, and replays
 * the report's whole-session recording when one exists. The report arrives as a serialized
 * ReportItemUpdate in the launching intent; once the bundled page finishes loading, its question
 * JSON and saved answers are pushed in through initSurvey. The page and the upload service talk
 * back through mHandler, whose message codes drive photo picking, audio recording, the sign-out
 * popup and upload results. Photo and recording results are handed back to the page through
 * JavaScript calls. Submitting fetches the project configuration first, then posts the edited
 * report to one of two endpoints chosen by its status, and deletes the local copy on success.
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

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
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

public class QuestionnaireUpdateOrDetailActivity_HC extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.img_luyin)
    ImageView imgLuyin;
    @BindView(R.id.pro_webview)
    ProgressBar proWebview;
    @BindView(R.id.layout)
    LinearLayout activityContract;
    /**
     * Question definition JSON, passed to the page as surveyJSON once it has loaded.
     */
    private String jsonStr;
    /**
     * Saved answers as a JSON string; parsed into a Map before it is handed to the page as
     * answerData.
     */
    private String answerJson;
    /**
     * Page mode sent to initSurvey as "mode". init overwrites this default with the intent's
     * "type" extra, which is null when the extra is absent.
     */
    private String type = "edit";
    //添加图片
    private MyGridView myGridView;
    private PopupWindow popWindow;
    /**
     * URLs of uploaded sign-out photos, in display order. Every add or remove rebuilds the grid
     * and re-joins this list with commas into the report's sign_out_photo.
     */
    private List<String> pictureList = new ArrayList<>();//已经上传的图片
    /**
     * Selection buffer for the sign-out photo grid (request code CHOOSE_REQUEST), kept apart from
     * mSelectPicture1, which serves photos requested by the page.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    /**
     * Used as a debounce by the description field: every keystroke removes and re-posts it with a
     * 2000 ms delay. When it finally runs it sends code 200, which reaches the default branch of
     * mHandler.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(200);
        }
    };
    /**
     * Comma-joined form of pictureList, e.g. ["a","b"] becomes "a,b". It is empty when the list is
     * empty.
     */
    String tempPic = "";
    private ReportItemUpdate reportItemUpdate;
    /**
     * Read from the intent with a default of 1. At 1, init looks for an existing recording to
     * offer playback; any other value hides the playback controls.
     */
    private int IsAudioRecord = 1;//是否录音过1录过，2没录过
    /**
     * Read from the intent with a default of 1. At 1 the sign-out popup shows location, photos and
     * description; otherwise it shows only an empty placeholder.
     */
    private int IsSignOut = 1;//是否签出过1录过，2没录过
    private String audioPath;
    private AudioPlayDialog audioPlayDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_questionnaire_update_or_detail;
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        requestPermissions();
        // The report is required for nearly everything below. Without it the WebView is never
        // created and dirPic stays null.
        reportItemUpdate = (ReportItemUpdate) getIntent().getSerializableExtra("reportItemUpdate");
        type = getIntent().getStringExtra("type");
        IsAudioRecord = getIntent().getIntExtra("IsAudioRecord", 1);
        IsSignOut = getIntent().getIntExtra("IsSignOut", 1);
        if (reportItemUpdate != null) {
            jsonStr = reportItemUpdate.getQue_json();
            answerJson = reportItemUpdate.getAnswer_json();
            // Report id, reused in every upload object key ("zipoutput/<id>/...") and sent to the
            // page as "id".
            newRepotItemId = reportItemUpdate.getId();
            initView();
            // The folder name carries the current millisecond timestamp, e.g.
            // "xunchabao/<millis>/case/pic", so each opening of the screen gets its own folder.
            // Recordings from case 456 are written into it under external storage.
            String timestamp = System.currentTimeMillis() + "";
            dirPic = "xunchabao" + "/" + timestamp + "/" + "case/pic";

            //创建初始文件夹
            FileUtils mFileUtils = new FileUtils();
            mFileUtils.createFiles(dirPic);
        }
        if (IsAudioRecord == 1) {
            audioPath = reportItemUpdate.getRecord_audio();
            LogUtil.i(audioPath + "///////////////////");
            if (!TextUtils.isEmpty(audioPath) && !"null".equals(audioPath)) {
                // Everything after the first "com/" is used as the storage object key. If "com/"
                // does not occur, the array has length 1 and the recording is treated as missing.
                String[] audioPathArray = audioPath.split("com/");
                // The existence check asks the storage server, so it runs on its own thread, and the
                // recording prepares asynchronously; neither blocks the screen on a slow network.
                new Thread(() -> {
                    boolean exists = audioPathArray != null && audioPathArray.length > 1
                            && AliyunUtils.doesFileExist(this, audioPathArray[1]);
                    runOnUiThread(() -> {
                        // The background check may finish after the user has left the screen.
                        // Touching views or creating a player at that point would act on a
                        // destroyed activity.
                        if (isDestroyed()) {
                            return;
                        }
                        //文件存在时显示按钮
                        if (exists) {
                            time.setVisibility(View.VISIBLE);
                            imgLuyin.setVisibility(View.VISIBLE);
                            //加入计时功能
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                            }
                            try {
                                //释放播放器
                                mediaPlayer.reset();
                                //设置播放地址 本地地址/网络地址
                                mediaPlayer.setDataSource(audioPath);
                                //准备开始播放
                                mediaPlayer.setOnPreparedListener(mp -> {
                                    // The duration is in milliseconds and is truncated to whole
                                    // seconds, e.g. 125300 ms gives 125, before DateUtils formats
                                    // it.
                                    int duration = mp.getDuration();
                                    int second = duration / 1000;
                                    time.setText(DateUtils.calculateTime(second));
                                });
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not go on to call a completion listener. The playback controls
                                // are hidden because the source cannot be prepared.
                                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                                    Toast.makeText(this, "全局录音文件异常", Toast.LENGTH_LONG).show();
                                    time.setVisibility(View.GONE);
                                    imgLuyin.setVisibility(View.GONE);
                                    return true;
                                });
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(this, "全局录音文件异常", Toast.LENGTH_LONG).show();
                                time.setVisibility(View.GONE);
                                imgLuyin.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(QuestionnaireUpdateOrDetailActivity_HC.this, "全局录音文件异常", Toast.LENGTH_LONG).show();
                            time.setVisibility(View.GONE);
                            imgLuyin.setVisibility(View.GONE);
                        }
                    });
                }).start();
            } else {
                time.setVisibility(View.GONE);
                imgLuyin.setVisibility(View.GONE);
            }
        } else {
            time.setVisibility(View.GONE);
            imgLuyin.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for every permission declared in the manifest that is not yet granted, and reports the
     * outcome with a toast per result. The photo and recording paths below still check their own
     * permissions before use.
     */
    private void requestPermissions() {
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(QuestionnaireUpdateOrDetailActivity_HC.this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Toast.makeText(QuestionnaireUpdateOrDetailActivity_HC.this, "权限已同意", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(QuestionnaireUpdateOrDetailActivity_HC.this, "Permission " + permission + "被拒绝", Toast.LENGTH_SHORT).show();
            }
        });
    }

    WebView mWebView;
    WebSettings mWebSettings;

    @SuppressLint("JavascriptInterface")
    private void initView() {

        // The WebView is built in code and added to the layout container. onDestroy must therefore
        // remove it from that container before destroying it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //初始化控件
        mWebView = new WebView(this);
        // Fills the parent in both directions. The 10 px left padding keeps page content off the
        // screen edge.
        mWebView.setLayoutParams(layoutParams);
        //防止贴边
        mWebView.setPadding(10, 0, 0, 0);
        //将webview添加到界面
        activityContract.addView(mWebView);

        //处理SSL证书错误
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时取消加载
                handler.cancel();
            }
        });
        //给H5加入Android交互类名
        mWebView.addJavascriptInterface(
                new JsJavaBridge(this, QuestionnaireUpdateOrDetailActivity_HC.this, mWebView, mHandler),
                "android");
        mWebSettings = mWebView.getSettings();
        //初始化WebView
        PWUtils.initWebSetting(mWebSettings, this);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden once loading completes. It becomes visible again if a later load reports
                // less than 100.
                if (newProgress == 100) {
                    proWebview.setVisibility(View.GONE);
                } else {
                    if (proWebview.getVisibility() == View.GONE)
                        proWebview.setVisibility(View.VISIBLE);
                    proWebview.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // openOutside gets the first chance at every link; when it returns true the
                // WebView loads nothing.
                if (JsJavaBridge.openOutside(view.getContext(), url)) {
                    return true;
                }
                // Below API 26 the URL is loaded into the same view by hand and reported as
                // handled. From API 26 on, returning false lets the WebView load it itself.
                if (Build.VERSION.SDK_INT < 26) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                // The survey is injected only after the page has finished, so initSurvey is
                // already defined when it is called.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // 此处获取json数据
                            reqBody = new TreeMap<>();

                            Map map = JSON.parseObject(answerJson, Map.class);

                            reqBody.put("answerData", map);
                            reqBody.put("id", newRepotItemId);
                            reqBody.put("surveyJSON", jsonStr);
                            reqBody.put("mode", type);
                            // The map is serialized twice. The second pass wraps the first JSON
                            // text in a quoted string literal with escaped quotes, so {"id":"5"}
                            // becomes "{\"id\":\"5\"}" and initSurvey receives a string argument
                            // that it has to parse itself.
                            String ss = JSON.toJSONString(reqBody);
                            ss = JSON.toJSONString(ss);
                            String finalSs = ss;
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The callback ignores whatever initSurvey returns.
                                    mWebView.evaluateJavascript("javascript:initSurvey(" + finalSs + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                        }
                                    });
                                }
                            });

                        }
                    }
                });
            }
        });
        mWebView.loadUrl("file:///android_asset/index.html");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history, and only closes the activity when the page
        // has nowhere to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The timer task reads mediaPlayer's position, so the timer is stopped before the player
        // is released.
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (mWebView != null) {
            // The view is emptied, its history is cleared and it is detached from the layout
            // before destroy(). Nulling the field afterwards lets later code tell that it is gone.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // 清空历史记录
            mWebView.clearHistory();
            activityContract.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //JS 激活
        mWebSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 解除激活
        mWebSettings.setJavaScriptEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker returns nothing to upload, so only RESULT_OK continues.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 9999:
                if (data != null) {
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    mSelectPicture1.clear();
                    mSelectPicture1.addAll(list);
                    if (mSelectPicture1.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < mSelectPicture1.size(); i++) {
                        String localPath;
                        // The compressed copy is preferred when the picker produced one; otherwise
                        // the original file path is used.
                        if (mSelectPicture1.get(i).isCompressed()) {
                            //压缩的图片
                            localPath = mSelectPicture1.get(i).getCompressPath();
                        } else {
                            localPath = mSelectPicture1.get(i).getRealPath();
                        }
                        //调用上传图片-----本地文件名
                        String fileName = localPath.substring(localPath.lastIndexOf("/") + 1);
                        String objectKey = "zipoutput/" + newRepotItemId + "/" + "case/pic/" + fileName;
                        // The upload runs asynchronously and reports back to mHandler with a
                        // message code.
                        MyApp.mService.asyncPutImage(objectKey, localPath, mHandler);//上传图片
                    }
                }
                break;
            // Photos picked from the sign-out grid (request code CHOOSE_REQUEST). They go through
            // asyncPutImage1 rather than asyncPutImage.
            case PictureConfig.CHOOSE_REQUEST:
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                mSelectPictures.clear();
                mSelectPictures.addAll(list);
                if (mSelectPictures.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < mSelectPictures.size(); i++) {
                    String localPath;
                    if (mSelectPictures.get(i).isCompressed()) {
                        //压缩的图片
                        localPath = mSelectPictures.get(i).getCompressPath();
                    } else {
                        localPath = mSelectPictures.get(i).getRealPath();
                    }
                    //调用上传图片-----本地文件名
                    String fileName = localPath.substring(localPath.lastIndexOf("/") + 1);
                    // The key has the same layout as in case 9999; reportItemUpdate.getId() is the
                    // same value as newRepotItemId.
                    String objectKey = "zipoutput/" + reportItemUpdate.getId() + "/" + "case/pic/" + fileName;
                    MyApp.mService.asyncPutImage1(objectKey, localPath, mHandler);//上传图片
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set in init from the report and used by uploads and by the page injection.
     */
    private String newRepotItemId;
    /**
     * Request body shared by two flows: the survey payload built in onPageFinished and the submit
     * body built in analyzeData. Whichever ran last owns the contents.
     */
    private Map<String, Object> reqBody;
    /**
     * Recorder started in case 456 and stopped by either button of the recording dialog.
     */
    private MP3Recorder mp3Recorder;
    private RecordAudioDialog recordAudioDialog;
    private String dirPic;//文件夹目录
    private String audioName2Mp3;//录音文件名mp3

    /**
     * Created on the thread that constructs the activity, which is the main thread, so every
     * branch below runs there. Message codes are the protocol between the JS bridge, the upload
     * service and this screen.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5://显示添加签到信息
                    // The message can arrive after the activity has been torn down; a popup cannot
                    // be shown on a destroyed window.
                    if (!ActivityUtil.isDestroy(QuestionnaireUpdateOrDetailActivity_HC.this))
                        getPopupWindow();
                    break;
                case 6://点击照片回调上传oss,javascript onclick返回
                    // The uploaded photo URL is passed to the page's setPhotoData together with
                    // the question name kept in preferences. Only the name is escaped for the JS
                    // string literal.
                    String uploadOssUrl1 = msg.getData().getString("uploadOssUrl");
                    LogUtil.i(uploadOssUrl1);
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.post(() -> mWebView.evaluateJavascript("javascript:setPhotoData('" + uploadOssUrl1
                                            + "','" + JsJavaBridge.escapeJs(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName()) + "')",
                                    value -> LogUtil.i("js返回的结果： " + value)));
                        }
                    });
                    break;
                case 2://上传成功
                    // The database row whose aliyunpath equals the uploaded object key is marked
                    // "上传成功". The first match is the one updated.
                    String objectKey1 = msg.getData().getString("objectkey");
                    try {
                        List<PictureInfoOrRecordInfo> list = MyApp.dbUtils.findAll(Selector
                                .from(PictureInfoOrRecordInfo.class).where("aliyunpath", "=", objectKey1));
                        PictureInfoOrRecordInfo infoOrRecordInfo = list.get(0);
                        infoOrRecordInfo.setUploadType("上传成功");
                        MyApp.dbUtils.update(infoOrRecordInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    String localAudioPath = msg.getData().getString("uploadOssUrl");
                    LogUtil.i(localAudioPath);
                    break;
                case 3://上传失败
                    // The same lookup as case 2, but the row is marked "上传失败".
                    String objectKey = msg.getData().getString("objectkey");
                    try {
                        List<PictureInfoOrRecordInfo> list = MyApp.dbUtils.findAll(Selector
                                .from(PictureInfoOrRecordInfo.class).where("aliyunpath", "=", objectKey));
                        PictureInfoOrRecordInfo infoOrRecordInfo = list.get(0);
                        infoOrRecordInfo.setUploadType("上传失败");
                        MyApp.dbUtils.update(infoOrRecordInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case 66://添加图片成功
                    // A sign-out photo upload finished. Its URL is appended, the grid is rebuilt,
                    // and the joined list is written into the report so the next submit sends it
                    // as signOutPhoto.
                    String uploadOssUrl = msg.getData().getString("uploadOssUrl");
                    LogUtil.i(uploadOssUrl);
                    pictureList.add(uploadOssUrl);
                    saveImageData();
                    StringBuffer sb1 = null;
                    if (pictureList != null && pictureList.size() > 0) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (sb1 == null) {
                                sb1 = new StringBuffer();
                            } else {
                                sb1.append(",");
                            }
                            sb1.append(pictureList.get(i));
                        }
                        tempPic = sb1.toString();
                    } else {
                        tempPic = "";
                    }
                    reportItemUpdate.setSign_out_photo(tempPic);
                    break;
                case 7:
                case 9:
                case 77:
                    // runOnUiThread runs the action at once when it is called from the main
                    // thread, which is where this handler runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLong("修改失败", QuestionnaireUpdateOrDetailActivity_HC.this);
                        }
                    });
                    break;
                case 345://选择图片
                    // At most nine photos per page question. The count already used comes from
                    // preferences; for example, 6 stored photos leave room for 3 more, and 9 or
                    // more shows the limit toast instead.
                    int sizeCount = 9 - SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5picCount();
                    if (sizeCount > 0) {
                        mSelectPicture1.clear();
                        if (Build.VERSION.SDK_INT >= 23) {
                            // Camera permission is checked from API 23 on. If it is missing,
                            // permissions are requested with code 3 and the picker is not opened
                            // in this pass.
                            if (checkSelfPermission(Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(QuestionnaireUpdateOrDetailActivity_HC.this,
                                        new String[]{
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA}, 3);
                            } else {
                                // The picker returns through onActivityResult with request code
                                // 9999, which uploads each chosen file.
                                ImageUtil.selectPictureWithCompress(QuestionnaireUpdateOrDetailActivity_HC.this, true, PictureConfig.MULTIPLE, sizeCount, mSelectPicture1, 9999);
                            }
                        } else {
                            ImageUtil.selectPictureWithCompress(QuestionnaireUpdateOrDetailActivity_HC.this, true, PictureConfig.MULTIPLE, sizeCount, mSelectPicture1, 9999);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "最多选择9张", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 8:
                    // A recording upload URL is handed to the page's stopRecording together with
                    // the current question name, both escaped for the JS string.
                    String answerJsonUrl = msg.getData().getString("uploadOssUrl");
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.post(() -> mWebView.evaluateJavascript("javascript:stopRecording('" + JsJavaBridge.escapeJs(answerJsonUrl)
                                            + "','" + JsJavaBridge.escapeJs(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName()) + "')",
                                    value -> LogUtil.i("js返回的结果： " + value)));
                        }
                    });
                    break;
                case 456://录音
                    // The dialog's imageView button dismisses it and stops the recorder without
                    // uploading; the pause_music button set further down stops and uploads.
                    recordAudioDialog = new RecordAudioDialog(QuestionnaireUpdateOrDetailActivity_HC.this, R.style.CustomDialogStyle);
                    recordAudioDialog.showDialog();
                    recordAudioDialog.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordAudioDialog.dismiss();
                            if (mp3Recorder != null) {
                                mp3Recorder.stop();
                            }
                        }
                    });
                    if (Build.VERSION.SDK_INT >= 23) {
                        int permissionCheck = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                        // Without record permission the request is made with code 22 and no
                        // recorder is started, so the stop buttons find mp3Recorder null or left
                        // over from an earlier recording.
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(QuestionnaireUpdateOrDetailActivity_HC.this,
                                    new String[]{
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, 22);
                        } else {
                            // Each recording gets a UUID file name inside dirPic. The full path is
                            // stored in preferences because the stop handler reads it back from
                            // there.
                            audioName2Mp3 = PWUtils.getUUID() + ".mp3";
                            mp3Recorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory() + "/" + dirPic + "/", audioName2Mp3));
                            try {
                                mp3Recorder.start();
                                SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + dirPic + "/" + audioName2Mp3);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        audioName2Mp3 = PWUtils.getUUID() + ".mp3";
                        mp3Recorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory() + "/" + dirPic + "/", audioName2Mp3));
                        try {
                            mp3Recorder.start();
                            SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + dirPic + "/" + audioName2Mp3);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    recordAudioDialog.pause_music.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordAudioDialog.dismiss();
                            if (mp3Recorder != null) {
                                mp3Recorder.stop();
                                // The upload key uses the same audio file name as the local path,
                                // e.g. "zipoutput/<id>/case/audio/<uuid>.mp3". It is uploaded in
                                // multiple parts and its result comes back through mHandler.
                                String tempAudioPath2 = SharePreferenceUtils.getInstance(getApplicationContext()).gettempAudioPath2();
                                String objectKey = "zipoutput/" + newRepotItemId + "/" + "case/audio/" + audioName2Mp3;
                                MyApp.mService.asyncMultipartUpload1(objectKey, tempAudioPath2, mHandler);//上传音频
                            }
                        }
                    });
                    break;
                case 10://删除图片
                    // The position comes from the grid adapter's message and defaults to 0. The
                    // list is then re-joined exactly as in case 66, so removing the only photo
                    // leaves sign_out_photo as "".
                    int removePosition = msg.getData().getInt("position", 0);
                    if (pictureList != null && pictureList.size() > 0) {
                        pictureList.remove(removePosition);
                    }
                    saveImageData();
                    StringBuffer sb3 = null;
                    if (pictureList != null && pictureList.size() > 0) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (sb3 == null) {
                                sb3 = new StringBuffer();
                            } else {
                                sb3.append(",");
                            }
                            sb3.append(pictureList.get(i));
                        }
                        tempPic = sb3.toString();
                    } else {
                        tempPic = "";
                    }
                    reportItemUpdate.setSign_out_photo(tempPic);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * A single player is shared by the preload in init and the playback dialog; the dialog's start
     * button releases it and builds a new one.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Set by updateSeekBar and cancelled on restart, on completion and in onDestroy.
     */
    private Timer seekBarTimer;
    /**
     * Selection buffer for photos requested by the page (request code 9999).
     */
    private final ArrayList<LocalMedia> mSelectPicture1 = new ArrayList<>();


    @OnClick({R.id.back, R.id.img_luyin, R.id.time})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.img_luyin:
            case R.id.time:
                // The literal "null" counts as missing, as it does in init.
                if ("null".equals(audioPath) || TextUtils.isEmpty(audioPath)) {
                    Toast.makeText(getApplicationContext(), "文件读取失败!", Toast.LENGTH_LONG).show();
                    return;
                }
                //加入播放音频功能
                audioPlayDialog = new AudioPlayDialog(QuestionnaireUpdateOrDetailActivity_HC.this, R.style.CustomDialogStyle);
                audioPlayDialog.showDialog();
                // Each press throws away the previous timer and player and starts fresh from the
                // beginning. prepare() is synchronous, so start and the seek-bar timer only run
                // once the source is ready.
                audioPlayDialog.start_music.setOnClickListener(v -> {
                    if (seekBarTimer != null) {
                        seekBarTimer.cancel();
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();
                    try {
                        //释放播放器
                        mediaPlayer.reset();
                        //设置播放地址 本地地址/网络地址
                        mediaPlayer.setDataSource(audioPath);
                        //准备开始播放
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        updateSeekBar(audioPlayDialog);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
                //暂停
                audioPlayDialog.pause_music.setOnClickListener(v -> mediaPlayer.pause());
                //重新播放
                audioPlayDialog.restart_music.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mediaPlayer.start();
                    }
                });
                // Drags on the seek bar take effect only when the finger is lifted.
                setSeekBarChange(audioPlayDialog);
                break;
            default:
                break;
        }
    }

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
                // The bar's maximum is set to the duration in milliseconds, so its progress value
                // maps directly to a playback position.
                seekTo(audioPlayDialog.seekBar.getProgress());
            }
        });
    }

    public void seekTo(int currentPosition) {
        mediaPlayer.seekTo(currentPosition);
    }

    /**
     * Polls the player once a second and mirrors its position on the dialog's seek bar; for
     * example, 30 s into a 90 s clip gives progress 30000 out of a maximum of 90000.
     */
    private void updateSeekBar(AudioPlayDialog audioPlayDialog) {
        //得到音乐的总时间
        int duration = mediaPlayer.getDuration();
        final Timer timer = new Timer();
        seekBarTimer = timer;
        //重新创建任务
        final TimerTask[] task = {new TimerTask() {
            @Override
            public void run() {
                //得到当前播放位置
                int currentPosition = mediaPlayer.getCurrentPosition();
                audioPlayDialog.seekBar.setMax(duration);
                audioPlayDialog.seekBar.setProgress(currentPosition);
            }
        }};
        // The first run happens at once and then every 1000 ms, on the Timer's own thread.
        timer.schedule(task[0], 0, 1000);
        //完成事件
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                timer.cancel();
                task[0].cancel();
            }
        });
    }


    /**
     * Builds the sign-out popup afresh each time message 5 arrives. It fills the popup from the
     * report's sign-out photo, description and location fields, and its fields write edits
     * straight back into the report.
     */
    private void getPopupWindow() {
        View popupWindowView = LayoutInflater.from(QuestionnaireUpdateOrDetailActivity_HC.this).inflate(R.layout.popupwindow3, null, false);
        popWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //防止虚拟软键盘被弹出菜单遮住
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //背景变暗
        PWUtils.backgroundAlpha(0.5f, QuestionnaireUpdateOrDetailActivity_HC.this);
        popWindow.setOnDismissListener(new PopupDismissListener(QuestionnaireUpdateOrDetailActivity_HC.this));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The value is the screen height despite the variable's name; the popup takes 90% of it,
        // e.g. 2000 px gives 1800 px.
        int screensowidth = displayMetrics.heightPixels;
        popWindow.setHeight(Math.round(screensowidth * 0.9f));
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // myGridView has to be assigned here before saveImageData runs; until then saveImageData
        // builds an adapter but has no grid to attach it to.
        myGridView = popupWindowView.findViewById(R.id.gridView);//添加图片
        //经纬度获取
        RelativeLayout locationLayout = popupWindowView.findViewById(R.id.layout_dingwei);
        //添加图片按钮，可隐藏
        LinearLayout layoutZhaopian = popupWindowView.findViewById(R.id.layout_zhaopian);
        TextView tvQiandaoxinxi = popupWindowView.findViewById(R.id.tv_qiandaoxinxi);
        ImageView imageEmpty = popupWindowView.findViewById(R.id.image_empty);
        EditText description = popupWindowView.findViewById(R.id.description);
        if (IsSignOut == 1) {
            locationLayout.setVisibility(View.VISIBLE);
            layoutZhaopian.setVisibility(View.VISIBLE);
            tvQiandaoxinxi.setVisibility(View.VISIBLE);
            imageEmpty.setVisibility(View.GONE);
            description.setVisibility(View.VISIBLE);
        } else {
            imageEmpty.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            layoutZhaopian.setVisibility(View.GONE);
            tvQiandaoxinxi.setVisibility(View.GONE);
        }
        //签出照片回显
        String sign_out_photo = reportItemUpdate.getSign_out_photo();
        // Both the empty string and the literal "null" mean there are no photos. Otherwise the
        // stored comma list is split back into pictureList, e.g. "a,b" becomes two entries.
        if (sign_out_photo != null && !"".equals(sign_out_photo) && !"null".equals(sign_out_photo)) {
            pictureList.clear();
            String[] listUrl = sign_out_photo.split(",");
            if (listUrl.length > 0) {
                pictureList.addAll(Arrays.asList(listUrl));
            }
        } else {
            pictureList = new ArrayList<>();
        }
        saveImageData();
        ImageView ivXiala = popupWindowView.findViewById(R.id.xiala);
        ivXiala.setOnClickListener(v -> popWindow.dismiss());

        //签出描述回显
        description.setText(PWUtils.getString(reportItemUpdate.getSign_out_description()));

        //定位信息回显
        TextView tvAddress = popupWindowView.findViewById(R.id.address);

        tvAddress.setText(PWUtils.getString(reportItemUpdate.getSign_out_location()));

        View button = popupWindowView.findViewById(R.id.button);
        // Submitting starts with a configuration fetch; see getReportInfo.
        button.setOnClickListener(v -> modifyReportItem());

        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 2000);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String description = s.toString();
                // Each change is stored on the report right away, so a submit sends whatever text
                // is showing at that moment.
                reportItemUpdate.setSign_out_description(description);
            }
        });
    }

    // 提交修改
    private void modifyReportItem() {
        // Chain: the project configuration is fetched, analyzeData builds the request body from
        // it, and then the report is posted to the endpoint that matches its status.
        getReportInfo(reportItemUpdate.getProject_id());
    }

    /**
     * A new adapter is built on every call, so the grid always reflects the current pictureList.
     */
    private void saveImageData() {
        //给GridView添加监听事件
        MyGridViewAdapter adapter = new MyGridViewAdapter(pictureList, QuestionnaireUpdateOrDetailActivity_HC.this, 9, mHandler, 2);
        if (myGridView != null) {
            myGridView.setAdapter(adapter);
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //点击添加按钮时选择图片
                    if (position == pictureList.size()) {
                        mSelectPictures.clear();
                        ImageUtil.selectPictureWithCompress(QuestionnaireUpdateOrDetailActivity_HC.this, true, PictureConfig.MULTIPLE, 9 - pictureList.size(), mSelectPictures, PictureConfig.CHOOSE_REQUEST);
                    }
                }
            });
        }
    }

    private void getReportInfo(String projectId) {
        // Requests the report configuration for the project. The callbacks run off the main
        // thread, so every toast goes through runOnUiThread.
        NetUtils.getInstance().getDataAsynFromNet(getApplicationContext(), Constant.BASE_URL + Constant.GET_REPORT_CONFIG_HECHA +
                "?projectId=" + projectId, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String reportBody = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", reportBody);
                try {
                    JSONObject jsonObject = new JSONObject(reportBody);
                    // Only code 200 continues. The result is analyzed first and then cached under
                    // the project id with "hecha" appended.
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        analyzeData(Objects.requireNonNull(result), projectId);
                        MyApp.acache.put(projectId + "hecha", result);
                    } else {
                        runOnUiThread(() -> Toast.makeText(QuestionnaireUpdateOrDetailActivity_HC.this,
                                jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(QuestionnaireUpdateOrDetailActivity_HC.this,
                        "修改失败", Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Caches the verification and base configuration strings under keys prefixed with the project
     * id, and builds and submits the request body only when both configurations parse to objects.
     */
    private void analyzeData(JSONObject result, String projectId) {
        //解析配置数据并缓存
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.setBaseConfigOut(result.optString("baseConfigOut"));
        reportInfo.setReportConfigOut(result.optString("reportConfigOut"));

        //verificationConfigOut 是提交数据时的字段验证
        MyApp.acache.put(projectId + "verificationConfigOut", result.optString("verificationConfigOut"));
        MyApp.acache.put(projectId + "baseConfigOut", result.optString("baseConfigOut"));
        // baseConfigOut supplies onlineVersion; verificationConfigOut is parsed here only to
        // decide whether to continue.
        BaseConfigOut baseConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(
                com.alibaba.fastjson.JSONObject.parseObject(result.optString("baseConfigOut")), BaseConfigOut.class);
        ReportConfigOut baseConfigOut1 = com.alibaba.fastjson.JSONObject.toJavaObject(
                com.alibaba.fastjson.JSONObject.parseObject(result.optString("verificationConfigOut")), ReportConfigOut.class);

        if (baseConfigOut1 != null && baseConfigOut != null) {
            // Replaces the shared body with a sorted map, so keys are serialized in alphabetical
            // order.
            reqBody = new ConcurrentSkipListMap<>();
            reqBody.put("ansCode", reportItemUpdate.getAns_code());
            List<ReportItemUpdate> listAll = null;
            try {
                // The answers come from the local database row with the same id when one exists;
                // otherwise the JSON carried in by the intent is used.
                listAll = MyApp.dbUtils.findAll(Selector.from(ReportItemUpdate.class).where("id", "=", reportItemUpdate.getId()));
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (listAll != null && listAll.size() > 0) {
                ReportItemUpdate itemUpdate = listAll.get(0);
                reqBody.put("answerJson", itemUpdate.getAnswer_json());
            } else {
                reqBody.put("answerJson", reportItemUpdate.getAnswer_json());
            }
            reqBody.put("id", reportItemUpdate.getId());
            // The answer time is always sent as "100".
            reqBody.put("answerTime", "100");
            reqBody.put("projectId", reportItemUpdate.getProject_id());
            reqBody.put("onlineVersion", baseConfigOut.getOnlineVersion());
            reqBody.put("queVersionId", reportItemUpdate.getQue_version_id());
            // Optional fields are left out of the body entirely when empty, rather than being sent
            // as empty values.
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

            String string = JSON.toJSONString(reqBody);
            //开始提交答案
            try {
                // Status "0" and "2" post to different endpoints with the same body; any other
                // status sends nothing, and the screen stays open.
                switch (reportItemUpdate.getStatus()) {
                    case "0"://等待上传
                        NetUtils.getInstance().post2(QuestionnaireUpdateOrDetailActivity_HC.this,
                                SharePreferenceUtils.getInstance(getApplicationContext()).gettempMidengToken(),
                                Constant.BASE_URL + Constant.UPDATE_REPORT_ANSWER_HECHA, string, new NetUtils.MyNetCall() {
                                    @Override
                                    public void success(Call call, Response response) throws
                                            IOException {
                                        String reportConfigJson = Objects.requireNonNull(response.body()).string();
                                        /*处理答案上传结果
                                         */
                                        LogUtil.i(reportConfigJson);
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(reportConfigJson);
                                            // Success is decided by the code field in the response
                                            // body, not by the HTTP status.
                                            if (jsonObject1.optInt("code") == 200) {
                                                runOnUiThread(() -> {
                                                    Toast.makeText(QuestionnaireUpdateOrDetailActivity_HC.this,
                                                            "修改成功", Toast.LENGTH_LONG).show();
                                                    // Closes the popup before finishing.
                                                    if (popWindow.isShowing()) {
                                                        popWindow.dismiss();
                                                    }
                                                    // finish() does not end the rest of this runnable,
                                                    // so the local rows for this id are still deleted
                                                    // afterwards.
                                                    finish();
                                                    //删除本地保存的修改记录
                                                    try {
                                                        List<ReportItemUpdate> listAll = MyApp.dbUtils.findAll(Selector.from(ReportItemUpdate.class).where("id", "=", reportItemUpdate.getId()));
                                                        if (listAll != null && listAll.size() > 0) {
                                                            MyApp.dbUtils.deleteAll(listAll);
                                                        }
                                                    } catch (DbException e) {
                                                        e.printStackTrace();
                                                    }
                                                });
                                            } else {
                                                // The server's own message is shown, and both the
                                                // screen and the local record stay as they are.
                                                runOnUiThread(() -> Toast.makeText(QuestionnaireUpdateOrDetailActivity_HC.this,
                                                        jsonObject1.optString("message"), Toast.LENGTH_LONG).show());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failed(Call call, IOException e) {
                                        runOnUiThread(() -> Toast.makeText(QuestionnaireUpdateOrDetailActivity_HC.this,
                                                "修改失败", Toast.LENGTH_LONG).show());
                                    }
                                });

                        break;
                    case "2"://再次修改的驳回报告
                        NetUtils.getInstance().post2(QuestionnaireUpdateOrDetailActivity_HC.this,
                                SharePreferenceUtils.getInstance(getApplicationContext()).gettempMidengToken(),
                                Constant.BASE_URL + Constant.UPDATE_REJECT_REPORT_ANSWER_HECHA, string, new NetUtils.MyNetCall() {
                                    @Override
                                    public void success(Call call, Response response) throws
                                            IOException {
                                        String reportConfigJson = Objects.requireNonNull(response.body()).string();
                                        /*处理答案上传结果
                                         */
                                        LogUtil.i(reportConfigJson);
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(reportConfigJson);
                                            if (jsonObject1.optInt("code") == 200) {
                                                runOnUiThread(() -> {
                                                    Toast.makeText(QuestionnaireUpdateOrDetailActivity_HC.this,
                                                            "修改成功", Toast.LENGTH_LONG).show();
                                                    // The same completion steps as the status "0"
                                                    // branch: toast, close the popup, finish, then
                                                    // delete the local rows with this id.
                                                    if (popWindow.isShowing()) {
                                                        popWindow.dismiss();
                                                    }
                                                    finish();
                                                    //删除本地保存的修改记录
                                                    try {
                                                        List<ReportItemUpdate> listAll = MyApp.dbUtils.findAll(Selector.from(ReportItemUpdate.class).where("id", "=", reportItemUpdate.getId()));
                                                        if (listAll != null && listAll.size() > 0) {
                                                            MyApp.dbUtils.deleteAll(listAll);
                                                        }
                                                    } catch (DbException e) {
                                                        e.printStackTrace();
                                                    }
                                                });
                                            } else {
                                                runOnUiThread(() -> Toast.makeText(QuestionnaireUpdateOrDetailActivity_HC.this,
                                                        jsonObject1.optString("message"), Toast.LENGTH_LONG).show());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failed(Call call, IOException e) {
                                        runOnUiThread(() -> Toast.makeText(QuestionnaireUpdateOrDetailActivity_HC.this,
                                                "修改失败", Toast.LENGTH_LONG).show());
                                    }
                                });

                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
