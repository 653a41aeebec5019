/*
 * Hosts a questionnaire page from the app's assets in a WebView for one report record, and handles
 * the photo, audio and upload work around it. init loads the UpdateInfo row keyed by the intent's
 * newRepotItemID, reads feature flags from the config extras, builds the WebView and starts or
 * replays a whole-session recording; once the page finishes loading, cached answers and the survey
 * definition are handed to the page's initSurvey. Page scripts reach native code through the
 * JsJavaBridge registered as "android", and work is routed through mHandler message codes: photo
 * picking, audio capture, one-at-a-time upload chains and the sign-out popup. The popup's submit
 * button joins photo paths, computes answer time, builds answerJson, writes the record and posts
 * it with uploadDatas, whose reply sets uploadType on the rows with that id and leaves the screen.
 * The back key and back button instead offer to save or discard the record locally.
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
import android.media.MediaRecorder;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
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
import com.velsalor.newxunchabao_xun.entity.QuestionnairePicture;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.gaodeutils.GaodeMapActivity;
import com.velsalor.newxunchabao_xun.jsandandroid.JsJavaBridge;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
import com.velsalor.newxunchabao_xun.runtimepermissions.PermissionsManager;
import com.velsalor.newxunchabao_xun.runtimepermissions.PermissionsResultAction;
import com.velsalor.newxunchabao_xun.service.RecordService;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.DateUtils;
import com.velsalor.newxunchabao_xun.utils.ImageUtil;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;
import com.velsalor.newxunchabao_xun.utils.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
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
 * Most paths dereference updateInfo, which init sets only when a stored row matches
 * newRepotItemID. Without one, no WebView is built, the back key falls through to the default
 * handling and the back button just finishes. The field from equal to "local_fix" marks a record
 * reopened from the local folder: it skips the live recording, prefills the sign-out popup and
 * returns to AbnormalCaseActivity after an upload.
 */
public class QuestionnaireOnLineActivity extends BaseActivity {

    /**
     * Created in initView and added to layout; onDestroy destroys it and sets it to null, and the
     * null checks in onPageFinished and handler case 66 test for that.
     */
    WebView mWebview;
    /**
     * Settings of mWebview. JavaScript is switched off in onPause and onStop and back on in
     * onResume, so page scripts run only while the activity is resumed.
     */
    WebSettings mWebSettings;
    private PopupWindow popWindow;
    /**
     * Answer map rebuilt from nothing on each initAnswerJson call, keyed by question name, then
     * serialized into answerJson.
     */
    private Map<String, Object> map;
    private EditText editText;
    private MyGridView myGridView;
    /**
     * Rows of style picture for this record, queried again before every save or submit; the two
     * lists below are split from it by type.
     */
    private List<PictureInfoOrRecordInfo> pictureInfoListAll;
    /**
     * Sign-in and sign-out parts of pictureInfoListAll. Both stay null until a query returns at
     * least one picture, after which each non-empty query replaces them; a null or empty list is
     * saved as an empty photo string.
     */
    private List<PictureInfoOrRecordInfo> pictureInfoListSignIn;
    private List<PictureInfoOrRecordInfo> pictureInfoListSignOut;
    private MyGridViewAdapter myGridViewAdapter;
    /**
     * Survey definition read from the questionnaire's queJson field by getData; it stays null if
     * the record has no questionnaire text or the text fails to parse.
     */
    private String jsonStr;
    /**
     * Key shared by the UpdateInfo row, the picture and recording rows, the ACache answer entry
     * and every RecordService request sent from here.
     */
    private String newRepotItemID = "";
    private TextView tv_address;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.img_before)
    TextView imgBefore;
    @BindView(R.id.img_luyin)
    ImageView imgLuyin;
    private UpdateInfo updateInfo;
    private Map<String, Object> reqBody;
    @BindView(R.id.pro_webview)
    ProgressBar proWebview;
    private CommomDialog commomDialog;
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.title)
    TextView title;
    private CommomDialog mCommonDialog;
    /**
     * JSON array text taken from the questionnaire; uploadDatas parses it into a list of strings
     * and sends it only when it is not empty.
     */
    private String ignoreDataIndexIdList;
    private String time_address = "";
    /**
     * Intent extra. The value "local_fix" means the record was reopened from the local folder,
     * which changes recording, the popup's content and where each flow navigates.
     */
    private String from;
    /**
     * Survey page served from the app's assets, loaded once by initView through runWebView.
     */
    private final String url = "file:///android_asset/index.html";
    /**
     * Dialog shown while an in-page audio answer is recorded, built by handler case 456.
     */
    private RecordAudioDialog recordAudioDialog;
    /**
     * Recorder for in-page audio answers; started by handler case 456 or by permission code 22,
     * stopped by the recording dialog's buttons or by onDestroy, and set back to null when start
     * fails.
     */
    private MP3Recorder mp3Recorder;
    /**
     * File name of the latest in-page recording. Being static, it is shared by every instance of
     * this activity.
     */
    public static String audioName2_mp3;
    public static MediaRecorder mr;
    /**
     * Local paths shown in the sign-out photo grid. The picker may fill it up to 9 entries;
     * handler case 6 appends a path after a successful upload and case 10 removes one.
     */
    private List<String> pictureList = new ArrayList<>();
    /**
     * Sign-out photos picked through the grid (request CHOOSE_REQUEST); handler case 444 uploads
     * them in order, using uploadCount as the index.
     */
    private ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    /**
     * Photos picked for a page question (request 9999); handler case 555 uploads them in order,
     * using uploadCount1 as the index. Being final, the list is cleared and refilled but never
     * replaced.
     */
    private final ArrayList<LocalMedia> mSelectPictures1 = new ArrayList<>();
    private final ArrayList<LocalMedia> mSelectPictures2 = new ArrayList<>();
    /**
     * init replaces these four flags from reportConfigOut only when both config extras are
     * present; otherwise the defaults written here apply for the whole session.
     */
    private int needAudio = 0;//默认是0，不要
    private int isSignOut = 1;//默认是1，要
    private int isWatermark = 1;//默认是1，要
    private int isSignIn = 1;//默认是1，要
    /**
     * Duration label for the whole-session recording, looked up in init. Being static, it refers
     * to the label of whichever instance ran init last.
     */
    public static TextView time;
    /**
     * Player for the stored session recording. init prepares it only to read the duration, and
     * each start tap in the playback dialog replaces it with a new one; onDestroy releases it.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Timer that refreshes the playback seek bar; only one is held here, and cancelSeekBarTimer
     * stops and forgets it.
     */
    private Timer seekBarTimer;
    /**
     * Local file of the stored session recording, read in init only for a reopened record; the
     * literal text "null" is treated like an empty path.
     */
    private String localPath;
    private AudioPlayDialog audioPlayDialog;
    /**
     * Per-report settings passed in the intent; they supply the four flags above.
     */
    private ReportConfigOut reportConfigOut;
    /**
     * Base settings passed in the intent; uploadDatas sends its onlineVersion when it is present.
     */
    private BaseConfigOut baseConfigOut;

    /**
     * Runs setup in a fixed order: general permissions, intent extras, record lookup, then only
     * with a record the flags, WebView, recording and survey text. getData runs last, after
     * initView has started loading the page; the survey text it sets is read only later, when
     * onPageFinished builds the payload.
     */
    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        //动态申请权限
        requestPermissions();
        imgBefore.setVisibility(View.GONE);
        // from and newRepotItemID come from the launching intent and decide every later lookup and
        // branch.
        from = getIntent().getStringExtra("from");
        newRepotItemID = getIntent().getStringExtra("newRepotItemID");
        try {
            // If nothing matches or the query throws, updateInfo stays null and the whole block
            // below is skipped, leaving an empty screen.
            updateInfo = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", newRepotItemID));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Looked up by id instead of through ButterKnife, since ButterKnife cannot bind static
        // fields.
        time = findViewById(R.id.time);
        if (updateInfo != null) {
            Intent intent = getIntent();
            reportConfigOut = (ReportConfigOut) intent.getSerializableExtra("reportConfigOut");
            baseConfigOut = (BaseConfigOut) intent.getSerializableExtra("baseConfigOut");
            // Both extras must be present before any flag is read; with either one missing every
            // flag keeps its default, so needAudio stays 0 and no recording is set up.
            if (reportConfigOut != null && baseConfigOut != null) {
                needAudio = reportConfigOut.getIsAudioRecord();
                isSignOut = reportConfigOut.getIsSignOut();
                isWatermark = reportConfigOut.getIsWatermark();
                isSignIn = reportConfigOut.getIsSignIn();

            }
            // Builds the WebView and starts loading the page before the recording state is
            // handled.
            initView();
            // With recording wanted, a normal record starts RecordService with PLAY, while a
            // reopened record only reads the stored recording's length for display.
            if (needAudio == 1) {//需要
                if (!"local_fix".equals(from)) {//正常的，异常的不要
                    time.setVisibility(View.VISIBLE);
                    imgLuyin.setVisibility(View.VISIBLE);
                    // On API 23 and later a missing RECORD_AUDIO grant defers the start: request
                    // code 2 is answered in onRequestPermissionsResult, which sends the same PLAY
                    // request.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        } else {
                            // Every PLAY and STOP request in this class carries the same extras:
                            // the record id, project id, value3 from the record and the name of
                            // this screen.
                            Intent intent1 = new Intent(this, RecordService.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Key", RecordService.Control.PLAY);
                            bundle.putString("newRepotItemID", newRepotItemID);
                            bundle.putString("projectId", updateInfo.getProjectID());
                            bundle.putString("newRepotItemID_hashcode", updateInfo.getValue3());
                            bundle.putString("activity", "QuestionnaireOnLineActivity");
                            intent1.putExtras(bundle);
                            startService(intent1);

                        }
                    } else {
                        // Before API 23 permissions are granted at install, so the service is
                        // started at once.
                        Intent intent1 = new Intent(this, RecordService.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Key", RecordService.Control.PLAY);
                        bundle.putString("newRepotItemID", newRepotItemID);
                        bundle.putString("projectId", updateInfo.getProjectID());
                        bundle.putString("newRepotItemID_hashcode", updateInfo.getValue3());
                        bundle.putString("activity", "QuestionnaireOnLineActivity");
                        intent1.putExtras(bundle);
                        startService(intent1);
                    }
                } else {
                    try {
                        // Only the first row of type quanjuluyin and style record is used, even if
                        // several exist.
                        List<PictureInfoOrRecordInfo> signin_photo_list = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "quanjuluyin").and("style", "=", "record"));
                        if (signin_photo_list != null && signin_photo_list.size() > 0) {
                            PictureInfoOrRecordInfo picintent = signin_photo_list.get(0);
                            localPath = picintent.getLocalPath();
                            LogUtil.i(localPath);
                            // A missing path or the text "null" leaves the duration label as it is
                            // and creates no player.
                            if (!"null".equals(localPath) && !TextUtils.isEmpty(localPath)) {
                                // The player is created once here and reused; the playback dialog
                                // later replaces it.
                                if (mediaPlayer == null) {
                                    mediaPlayer = new MediaPlayer();
                                }
                                try {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(localPath);
                                    mediaPlayer.prepare();
                                    // MediaPlayer reports milliseconds. 125000 ms becomes 125
                                    // seconds before formatting.
                                    int duration = mediaPlayer.getDuration() / 1000;
                                    time.setText(DateUtils.calculateTime(duration));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Without recording both the duration label and the microphone icon are hidden, so
                // onViewClicked cannot be reached through them.
                time.setVisibility(View.GONE);
                imgLuyin.setVisibility(View.GONE);
            }

            // Makes sure the QuestionnairePicture table exists; a failure is only logged.
            try {
                MyApp.dbUtils.createTableIfNotExist(QuestionnairePicture.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Fills jsonStr, ignoreDataIndexIdList and the questionnaire ids from the record.
            getData();
        }

    }

    /**
     * Kept public with no parameters because handler case 302 finds it by name with getMethod,
     * which sees only public methods; renaming it or narrowing its access makes that lookup throw
     * NoSuchMethodException. The permission request is made only when both coarse and fine
     * location are denied, and request code 50 resumes in onRequestPermissionsResult. Every call
     * in this class comes after getPopupWindow has assigned tv_address, which receives the
     * resolved address.
     */
    public void initAddress() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        50);
            } else {
                //获得地址位置和时间
                GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
            }
        } else {
            //获得地址位置和时间
            GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
        }

    }

    /**
     * Asks for every permission declared in the manifest through PermissionsManager. The outcome
     * is only reported by toast; the feature-specific paths below still make their own checks.
     */
    private void requestPermissions() {
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Toast.makeText(QuestionnaireOnLineActivity.this, "权限已同意", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(QuestionnaireOnLineActivity.this, "Permission " + permission + " has been denied", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the questionnaire JSON stored on the record. optString returns "" for a missing key,
     * so an absent queVersionId or questionnaireId becomes "" rather than null. These two ids
     * change only the in-memory updateInfo and reach the database with the next update or save. On
     * a parse error nothing is set and jsonStr stays null.
     */
    private void getData() {
        if (updateInfo != null) {
            String questionnaireStr = updateInfo.getQuestionnaire();
            if (!TextUtils.isEmpty(questionnaireStr)) {
                try {
                    // requireNonNull cannot throw here, since isEmpty already rejected a null
                    // string.
                    JSONObject questionnaireObject = new JSONObject(Objects.requireNonNull(questionnaireStr));
                    jsonStr = questionnaireObject.optString("queJson");
                    ignoreDataIndexIdList = questionnaireObject.optString("ignoreDataIndexIdList");
                    LogUtil.i(jsonStr);
                    String queVersionId = questionnaireObject.optString("queVersionId");
                    updateInfo.setQueVersionID(queVersionId);
                    String questionnaireId = questionnaireObject.optString("questionnaireId");
                    updateInfo.setQuestionnaireID(questionnaireId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the WebView in code and adds it to layout filling both directions. The bridge
     * receives this activity, the WebView and mHandler, and page scripts reach it under the name
     * android.
     */
    @SuppressLint({"JavascriptInterface", "WrongViewCast"})
    private void initView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebview = new WebView(this);
        mWebview.setLayoutParams(layoutParams);
        mWebview.setPadding(10, 0, 0, 0);
        layout.addView(mWebview);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        // Passing mHandler lets page actions be handled by the handler cases below on the main
        // thread.
        mWebview.addJavascriptInterface(new JsJavaBridge(QuestionnaireOnLineActivity.this, QuestionnaireOnLineActivity.this, mWebview, mHandler), "android");
        mWebSettings = mWebview.getSettings();
        PWUtils.initWebSetting(mWebSettings, this);

        mWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {


                // At 100 the bar hides; any lower value shows it again and sets it, so a later
                // navigation brings it back. For example a value of 35 makes the bar visible at
                // 35.
                if (progress == 100) {
                    proWebview.setVisibility(View.GONE);
                } else {
                    if (proWebview.getVisibility() == View.GONE) {
                        proWebview.setVisibility(View.VISIBLE);
                    }
                    proWebview.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

        });

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // openOutside decides first; when it returns true the WebView does not load the
                // URL at all.
                if (JsJavaBridge.openOutside(view.getContext(), url)) {
                    return true;
                }
                // Below Android 8.0 the URL is loaded explicitly and the event consumed; from 8.0
                // on, returning false lets the WebView load it itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Posted so the payload is built after the current callback has returned.
                mWebview.post(new Runnable() {
                    @Override
                    public void run() {
                        // evaluateJavascript exists only from API 19, so older devices never
                        // receive initSurvey.
                        if (Build.VERSION.SDK_INT >= 19) {
                            // ConcurrentSkipListMap keeps its keys in sorted order, so the payload
                            // always lists answerData, id, mode and surveyJSON in that order. It
                            // also rejects null values, so a null jsonStr, left when getData found
                            // no questionnaire text or could not parse it, is sent as "".
                            reqBody = new ConcurrentSkipListMap<>();
                            // Answers cached in ACache under the record id bring back earlier
                            // input: the stored object's answerData text is parsed into a map.
                            // Without a cache entry an empty map is sent and the survey opens
                            // blank.
                            JSONObject jsonObject = MyApp.acache.getAsJSONObject(newRepotItemID);
                            if (jsonObject != null) {
                                Map<String, Object> map = JSON.parseObject(jsonObject.optString("answerData"), Map.class);
                                reqBody.put("answerData", map);
                            } else {
                                Map<String, Object> reqBodyreal = new HashMap<>();
                                reqBody.put("answerData", reqBodyreal);
                            }
                            reqBody.put("id", newRepotItemID);
                            reqBody.put("surveyJSON", PWUtils.getString(jsonStr));
                            reqBody.put("mode", "edit");
                            // Serialized twice: the first call gives the map's JSON text, the
                            // second turns that text into a quoted JSON string, so initSurvey
                            // receives a single string argument. For example {"id":"7"} becomes
                            // "{\"id\":\"7\"}".
                            String jsonStr1 = JSON.toJSONString(reqBody);
                            jsonStr1 = JSON.toJSONString(jsonStr1);
                            LogUtil.i(jsonStr1);
                            String finalJsonStr = jsonStr1;
                            // Skipped when onDestroy has already cleared mWebview.
                            if (mWebview != null) {
                                mWebview.post(() -> mWebview.evaluateJavascript("javascript:initSurvey(" + finalJsonStr + ")",
                                        value -> {

                                        }));
                            }
                        }
                    }
                });

            }


        });

        runWebView(url);
    }


    /**
     * Runs on the UI thread, and an empty URL does nothing. A blank page is loaded and history and
     * cache, disk files included since clearCache gets true, are cleared before the real load, so
     * the WebView starts with no back entries and no cached copy.
     */
    private void runWebView(final String url) {

        runOnUiThread(() -> {
            if (TextUtils.isEmpty(url)) return;

            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();
            mWebview.clearCache(true);
            mWebview.loadUrl(url);

        });
    }

    /**
     * Only the back key with a record is taken over; returning true consumes it even before the
     * user answers. Both dialog choices leave the screen. The project id, sub-project id and name
     * are copied when the key is pressed and used for navigation afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && updateInfo != null) {//监听到了后退按钮的事件
            final String projectID = updateInfo.getProjectID();
            final String subProjectID = updateInfo.getSubProjectID();
            final String projectName = updateInfo.getProjectName();
            commomDialog = new CommomDialog(QuestionnaireOnLineActivity.this, R.style.dialog, "是否保存当前案件记录?", (dialog, confirm) -> {
                if (confirm) {
                    //都保存到本地
                    if (mWebview.canGoBack()) {
                        mWebview.goBack();
                    }
                    // For a normal record the session recording is stopped by stopping
                    // serviceIntent2 and then sending STOP; reopened records have no recording to
                    // stop.
                    if (!"local_fix".equals(from)) {
                        //需要停止录音，本地异常的案件没有录音
                        if (MyApp.serviceIntent2 != null) {
                            stopService(MyApp.serviceIntent2);
                        }
                        Intent serviceIntent = new Intent(this, RecordService.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("Key", RecordService.Control.STOP);
                        bundle1.putString("newRepotItemID", newRepotItemID);
                        bundle1.putString("projectId", updateInfo.getProjectID());
                        bundle1.putString("newRepotItemID_hashcode", updateInfo.getValue3());
                        bundle1.putString("activity", "QuestionnaireOnLineActivity");//用此activity判断后采取后续措施
                        serviceIntent.putExtras(bundle1);
                        startService(serviceIntent);
                    }


                    //全局录音,检测当前是否存在录音
                    initQuanJuRecord(false);
                    // Photo rows are read again so the saved photo strings match what is stored
                    // now.
                    try {
                        pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));
                        if (pictureInfoListAll != null && pictureInfoListAll.size() > 0) {
                            pictureInfoListSignIn = new ArrayList<>();
                            pictureInfoListSignOut = new ArrayList<>();
                            for (int i = 0; i < pictureInfoListAll.size(); i++) {
                                if ("signIn".equals(pictureInfoListAll.get(i).getType())) {
                                    pictureInfoListSignIn.add(pictureInfoListAll.get(i));
                                } else if ("signOut".equals(pictureInfoListAll.get(i).getType())) {
                                    pictureInfoListSignOut.add(pictureInfoListAll.get(i));
                                }
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    // Paths are joined with commas in query order, so aliyun paths p1 and p2 give
                    // "p1,p2"; an empty or null list gives "".
                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            StringBuffer signInPhoto = null;
                            for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                if (signInPhoto == null) {
                                    signInPhoto = new StringBuffer();
                                } else {
                                    signInPhoto.append(",");
                                }
                                signInPhoto.append(pictureInfoListSignIn.get(i).getAliyunpath());
                            }
                            updateInfo.setSignInPhoto(signInPhoto.toString());
                        } else {
                            updateInfo.setSignInPhoto("");
                        }
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    if (pictureInfoListSignOut != null) {
                        if (pictureInfoListSignOut.size() > 0) {
                            StringBuffer signOutPhoto = null;
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (signOutPhoto == null) {
                                    signOutPhoto = new StringBuffer();
                                } else {
                                    signOutPhoto.append(",");
                                }
                                signOutPhoto.append(pictureInfoListSignOut.get(i).getAliyunpath());
                            }
                            updateInfo.setSignOutPhoto(signOutPhoto.toString());
                        } else {
                            updateInfo.setSignOutPhoto("");
                        }
                    } else {
                        updateInfo.setSignOutPhoto("");
                    }


                    // With the popup opened, the typed description and the last stored address and
                    // coordinates are saved; otherwise the sign-out text fields are blanked.
                    // Sign-out time is set to now in both cases.
                    if (isOpenPop) {
                        updateInfo.setSignOutDescription(editText.getText() + "");
                        updateInfo.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                        updateInfo.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                        Date startTimeDate = updateInfo.getSignInTime();
                        Date endTimeDate = new Date(System.currentTimeMillis());
                        updateInfo.setSignOutTime(endTimeDate);
                        // Answer time is the whole seconds from sign-in to now: sign-in at
                        // 10:00:00 and now at 10:05:30 give 330. A negative result, as with a
                        // clock set back, also falls to the 100 default.
                        int signTime = (int) ((endTimeDate.getTime() - startTimeDate.getTime()) / 1000);
                        if (signTime <= 0) {
                            //两者相等 打开界面相同时间关闭，填充默认100s
                            updateInfo.setAnswerTime(100);
                        } else {
                            updateInfo.setAnswerTime(signTime);
                        }
                    } else {
                        updateInfo.setSignOutDescription("");
                        updateInfo.setSignOutLocation("");
                        updateInfo.setSignOutCoordinate("");
                        Date startTimeDate = updateInfo.getSignInTime();
                        Date endTimeDate = new Date(System.currentTimeMillis());
                        updateInfo.setSignOutTime(endTimeDate);
                        int signTime = (int) ((endTimeDate.getTime() - startTimeDate.getTime()) / 1000);
                        if (signTime <= 0) {
                            //两者相等 打开界面相同时间关闭，填充默认100s
                            updateInfo.setAnswerTime(100);
                        } else {
                            updateInfo.setAnswerTime(signTime);
                        }

                    }
                    try {
                        // Writes the row in place; nothing is uploaded on this path.
                        MyApp.dbUtils.update(updateInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    //清除当前数据
                    if (!"local_fix".equals(from)) {
                        //需要停止录音，本地异常的案件没有录音
                        if (MyApp.serviceIntent2 != null) {
                            stopService(MyApp.serviceIntent2);
                        }
                        Intent serviceIntent = new Intent(this, RecordService.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("Key", RecordService.Control.STOP);
                        bundle1.putString("newRepotItemID", newRepotItemID);
                        bundle1.putString("projectId", updateInfo.getProjectID());
                        bundle1.putString("newRepotItemID_hashcode", updateInfo.getValue3());
                        bundle1.putString("activity", "QuestionnaireOnLineActivity");//用此activity判断后采取后续措施
                        serviceIntent.putExtras(bundle1);
                        startService(serviceIntent);
                        try {
                            MyApp.dbUtils.delete(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Normal records return to ReportedProjectInfoActivity with project id,
                // sub-project id and name; reopened records just close.
                if (!"local_fix".equals(from)) {
                    Intent intent = new Intent(QuestionnaireOnLineActivity.this, ReportedProjectInfoActivity.class);
                    intent.putExtra("projectId", projectID);
                    intent.putExtra("spId", subProjectID);
                    intent.putExtra("projectName", projectName);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                dialog.dismiss();
            }).setTitle("提示");
            commomDialog.setPositiveButton("保存");
            commomDialog.setNegativeButton("暂不保存");
            commomDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }


    /**
     * The duration label and microphone icon share one action. For a normal record a tap stops the
     * session recording by stopping serviceIntent2 and sending STOP, and nothing here starts it
     * again. For a reopened record it opens a player for the stored file.
     */
    @OnClick({R.id.back, R.id.img_luyin, R.id.time})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.time:
            case R.id.img_luyin:
                if (!"local_fix".equals(from)) {
                    //需要停止录音，本地异常的案件没有录音
                    if (MyApp.serviceIntent2 != null) {
                        stopService(MyApp.serviceIntent2);
                    }
                    Intent serviceIntent = new Intent(this, RecordService.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("Key", RecordService.Control.STOP);
                    bundle1.putString("newRepotItemID", newRepotItemID);
                    bundle1.putString("projectId", updateInfo.getProjectID());
                    bundle1.putString("newRepotItemID_hashcode", updateInfo.getValue3());
                    bundle1.putString("activity", "QuestionnaireOnLineActivity");//用此activity判断后采取后续措施
                    serviceIntent.putExtras(bundle1);
                    startService(serviceIntent);
                } else {
                    // A missing path or the text "null" only shows a read-failure toast, and no
                    // dialog opens.
                    if ("null".equals(localPath) || TextUtils.isEmpty(localPath)) {
                        Toast.makeText(getApplicationContext(), "文件读取失败!", Toast.LENGTH_LONG).show();
                    } else {
                        // A new dialog is built on each tap; its buttons are wired below before
                        // any playback starts.
                        audioPlayDialog = new AudioPlayDialog(this, R.style.CustomDialogStyle);
                        audioPlayDialog.showDialog();
                        // A fresh player is created on each start tap and the previous one is
                        // released. Pause and restart act on whichever player was created last.
                        audioPlayDialog.start_music.setOnClickListener(view1 -> {
                            //开始播放录音
                            cancelSeekBarTimer();
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(localPath);
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                updateSeekBar(audioPlayDialog);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        });
                        audioPlayDialog.pause_music.setOnClickListener(view12 -> {
                            mediaPlayer.pause();
                            cancelSeekBarTimer();
                        });
                        audioPlayDialog.restart_music.setOnClickListener(view13 -> {
                            mediaPlayer.start();
                            updateSeekBar(audioPlayDialog);
                        });

                        // Seeking is attached after the buttons and always acts on whichever
                        // player is current.
                        setSeekBarChange(audioPlayDialog);
                    }
                }
                break;
            // Without a record there is nothing to save, so the screen just closes.
            case R.id.back:
                if (updateInfo == null) {
                    finish();
                    break;
                }
                // Same save-or-discard flow as the back key, with two differences: the page
                // history is not stepped back, and the project fields are read when the user
                // answers rather than when the button is pressed.
                commomDialog = new CommomDialog(QuestionnaireOnLineActivity.this, R.style.dialog, "是否保存当前案件记录?", (dialog, confirm) -> {
                    final String projectID = updateInfo.getProjectID();
                    final String projectName = updateInfo.getProjectName();
                    final String subProjectID = updateInfo.getSubProjectID();
                    if (confirm) {
                        if (!"local_fix".equals(from)) {
                            //需要停止录音，本地异常的案件没有录音
                            if (MyApp.serviceIntent2 != null) {
                                stopService(MyApp.serviceIntent2);
                            }
                            Intent serviceIntent = new Intent(this, RecordService.class);
                            Bundle bundle1 = new Bundle();
                            bundle1.putSerializable("Key", RecordService.Control.STOP);
                            bundle1.putString("newRepotItemID", newRepotItemID);
                            bundle1.putString("projectId", updateInfo.getProjectID());
                            bundle1.putString("newRepotItemID_hashcode", updateInfo.getValue3());
                            bundle1.putString("activity", "QuestionnaireOnLineActivity");//用此activity判断后采取后续措施
                            serviceIntent.putExtras(bundle1);
                            startService(serviceIntent);
                        }


                        //全局录音,检测当前是否存在录音
                        initQuanJuRecord(false);
                        try {
                            pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));
                            if (pictureInfoListAll != null && pictureInfoListAll.size() > 0) {
                                pictureInfoListSignIn = new ArrayList<>();
                                pictureInfoListSignOut = new ArrayList<>();
                                for (int i = 0; i < pictureInfoListAll.size(); i++) {
                                    if ("signIn".equals(pictureInfoListAll.get(i).getType())) {
                                        pictureInfoListSignIn.add(pictureInfoListAll.get(i));
                                    } else if ("signOut".equals(pictureInfoListAll.get(i).getType())) {
                                        pictureInfoListSignOut.add(pictureInfoListAll.get(i));
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        // Photo strings follow the same comma-joined rule as in onKeyDown.
                        if (pictureInfoListSignIn != null) {
                            if (pictureInfoListSignIn.size() > 0) {
                                StringBuffer signInPhoto = null;
                                for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                    if (signInPhoto == null) {
                                        signInPhoto = new StringBuffer();
                                    } else {
                                        signInPhoto.append(",");
                                    }
                                    signInPhoto.append(pictureInfoListSignIn.get(i).getAliyunpath());
                                }
                                updateInfo.setSignInPhoto(signInPhoto.toString());
                            } else {
                                updateInfo.setSignInPhoto("");
                            }
                        } else {
                            updateInfo.setSignInPhoto("");
                        }
                        if (pictureInfoListSignOut != null) {
                            if (pictureInfoListSignOut.size() > 0) {
                                StringBuffer signOutPhoto = null;
                                for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                    if (signOutPhoto == null) {
                                        signOutPhoto = new StringBuffer();
                                    } else {
                                        signOutPhoto.append(",");
                                    }
                                    signOutPhoto.append(pictureInfoListSignOut.get(i).getAliyunpath());
                                }
                                updateInfo.setSignOutPhoto(signOutPhoto.toString());
                            } else {
                                updateInfo.setSignOutPhoto("");
                            }
                        } else {
                            updateInfo.setSignOutPhoto("");
                        }


                        // Sign-out fields and answer time follow the same rules as in onKeyDown,
                        // including the 100 second default.
                        if (isOpenPop) {
                            updateInfo.setSignOutDescription(editText.getText() + "");
                            updateInfo.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                            updateInfo.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                            Date startTimeDate = updateInfo.getSignInTime();
                            Date endTimeDate = new Date(System.currentTimeMillis());
                            updateInfo.setSignOutTime(endTimeDate);
                            int signTime = (int) ((endTimeDate.getTime() - startTimeDate.getTime()) / 1000);
                            if (signTime <= 0) {
                                //两者相等 打开界面相同时间关闭，填充默认100s
                                updateInfo.setAnswerTime(100);
                            } else {
                                updateInfo.setAnswerTime(signTime);
                            }
                        } else {
                            updateInfo.setSignOutDescription("");
                            updateInfo.setSignOutLocation("");
                            updateInfo.setSignOutCoordinate("");
                            Date startTimeDate = updateInfo.getSignInTime();
                            Date endTimeDate = new Date(System.currentTimeMillis());
                            updateInfo.setSignOutTime(endTimeDate);
                            int signTime = (int) ((endTimeDate.getTime() - startTimeDate.getTime()) / 1000);
                            if (signTime <= 0) {
                                //两者相等 打开界面相同时间关闭，填充默认100s
                                updateInfo.setAnswerTime(100);
                            } else {
                                updateInfo.setAnswerTime(signTime);
                            }

                        }
                        // Only the local row is updated; the report is not posted from here.
                        try {
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //清除当前数据
                        if (!"local_fix".equals(from)) {
                            //需要停止录音，本地异常的案件没有录音
                            if (MyApp.serviceIntent2 != null) {
                                stopService(MyApp.serviceIntent2);
                            }
                            Intent serviceIntent = new Intent(this, RecordService.class);
                            Bundle bundle1 = new Bundle();
                            bundle1.putSerializable("Key", RecordService.Control.STOP);
                            bundle1.putString("newRepotItemID", newRepotItemID);
                            bundle1.putString("projectId", updateInfo.getProjectID());
                            bundle1.putString("newRepotItemID_hashcode", updateInfo.getValue3());
                            bundle1.putString("activity", "QuestionnaireOnLineActivity");//用此activity判断后采取后续措施
                            serviceIntent.putExtras(bundle1);
                            startService(serviceIntent);
                            try {
                                MyApp.dbUtils.delete(updateInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Normal records return to the project screen, reopened ones just close.
                    if (!"local_fix".equals(from)) {
                        Intent intent = new Intent(QuestionnaireOnLineActivity.this, ReportedProjectInfoActivity.class);
                        intent.putExtra("projectId", projectID);
                        intent.putExtra("spId", subProjectID);
                        intent.putExtra("projectName", projectName);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                    dialog.dismiss();
                }).setTitle("提示").setPositiveButton("保存").setNegativeButton("暂不保存");
                commomDialog.show();
                break;
        }
    }


    /**
     * 音频播放拖动事件
     *
     * @param audioPlayDialog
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
                // Seeks only when the thumb is released, not on each progress change, so the
                // timer's own setProgress calls never trigger a seek.
                seekTo(audioPlayDialog.seekBar.getProgress());
            }
        });
    }

    /**
     * Takes milliseconds, matching the seek bar range set in updateSeekBar; mediaPlayer must
     * already exist.
     */
    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    /**
     * The seek bar's maximum is the duration in milliseconds, so its progress and seekTo both use
     * milliseconds. A 65000 ms clip gives a maximum of 65000. The timer ticks every second from 0
     * ms and is cancelled on completion, on pause, before a new start and at destroy.
     */
    private void updateSeekBar(AudioPlayDialog audioPlayDialog) {
        // Read once; every tick reuses this value as the bar's maximum.
        final int duration = mediaPlayer.getDuration();//音频总时长
        // Cancelling first keeps one refresh timer at a time, even when start and restart are
        // tapped repeatedly.
        cancelSeekBarTimer();
        Timer timer = new Timer();
        seekBarTimer = timer;
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                int currentPosition = mediaPlayer.getCurrentPosition();//音频当前进度
                audioPlayDialog.seekBar.setMax(duration);
                audioPlayDialog.seekBar.setProgress(currentPosition);
            }
        };
        timer.schedule(task, 0, 1000);
        // Completion cancels this timer while seekBarTimer still refers to it; a later
        // cancelSeekBarTimer call cancels it again, which Timer permits.
        mediaPlayer.setOnCompletionListener(mp -> {
            timer.cancel();
            task.cancel();
        });

    }

    /**
     * Does nothing when no timer is held, and clears the reference so the next updateSeekBar
     * starts with a fresh one.
     */
    private void cancelSeekBarTimer() {
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
            seekBarTimer = null;
        }
    }

    /**
     * Set by getPopupWindow and never cleared; once true, both back flows read editText and the
     * stored location.
     */
    private boolean isOpenPop = false;

    /**
     * 签退信息弹窗
     */
    private void getPopupWindow() {
        // Set before anything else, so the back flows treat sign-out input as present from now on.
        isOpenPop = true;
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_gridview2, null, false);
        // Focusable, so the description field can take keyboard input; with the resize mode below
        // the window adjusts around the keyboard.
        popWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dims the activity behind the popup to half; the dismiss listener receives the activity.
        PWUtils.backgroundAlpha(0.5f, QuestionnaireOnLineActivity.this);
        popWindow.setOnDismissListener(new PopupDismissListener(QuestionnaireOnLineActivity.this));
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        int screenHeight = display.heightPixels;//屏幕高度
        // The popup takes 90 percent of the screen height: a 2000 px tall screen gives 1800 px.
        popWindow.setHeight(Math.round(screenHeight * 0.9f));
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Grid and address views exist only from here on; saveImageData and initAddress depend on
        // them.
        myGridView = view.findViewById(R.id.gridView);
        ImageView xiala = view.findViewById(R.id.xiala);
        xiala.setOnClickListener(v -> popWindow.dismiss());
        RelativeLayout layout_dingwei = view.findViewById(R.id.layout_dingwei);
        LinearLayout layout_zhaopian = view.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = view.findViewById(R.id.tv_qiandaoxinxi);
        editText = view.findViewById(R.id.description);
        tv_address = view.findViewById(R.id.address);
        ImageView image_empty = view.findViewById(R.id.image_empty);
        // The local-folder path reopens a saved record. It reloads the signOut photos already
        // stored for it, and the sign-out location is kept from the record rather than taken from
        // the cached location, unless the record has none stored.
        if ("local_fix".equals(from)) {//填写本地异常
            //判断是否是自行离线拍照还是签退拍照(签退才拍，拍照变色)
            if (isSignOut == 1) {
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
                editText.setText(PWUtils.getString(updateInfo.getSignOutDescription()));
                image_empty.setVisibility(View.GONE);
                try {
                    List<PictureInfoOrRecordInfo> pictureInfoListSignOut = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", updateInfo.getNewRepotItemID()).and("type", "=", "signOut").and("style", "=", "picture"));
                    // pictureList is replaced only when saved photos are found; with none it keeps
                    // its current entries.
                    if (pictureInfoListSignOut.size() > 0) {
                        pictureList.clear();
                        for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                            pictureList.add(pictureInfoListSignOut.get(i).getLocalPath());
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                //判断是否签退输入地址栏信息
                if (TextUtils.isEmpty(updateInfo.getSignOutLocation())) {
                    initAddress();
                } else {
                    tv_address.setText(PWUtils.getString(updateInfo.getSignOutLocation()));
                }

            } else {
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                image_empty.setVisibility(View.VISIBLE);
            }
            // Submit for a reopened record: starts the session recording upload, reloads photos,
            // then fills fields by the four combinations of isSignIn and isSignOut.
            View button = view.findViewById(R.id.button);
            button.setOnClickListener(v -> {

                //检测是否有全局录音，有则上传
                initQuanJuRecord(true);

                try {
                    pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));
                    if (pictureInfoListAll != null && pictureInfoListAll.size() > 0) {
                        pictureInfoListSignIn = new ArrayList<>();
                        pictureInfoListSignOut = new ArrayList<>();
                        for (int i = 0; i < pictureInfoListAll.size(); i++) {
                            if ("signIn".equals(pictureInfoListAll.get(i).getType())) {
                                pictureInfoListSignIn.add(pictureInfoListAll.get(i));
                            } else if ("signOut".equals(pictureInfoListAll.get(i).getType())) {
                                pictureInfoListSignOut.add(pictureInfoListAll.get(i));
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                //保存照片
                if (isSignIn == 1 && isSignOut == 1) {
                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            StringBuffer signInPhoto = null;
                            for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                if (signInPhoto == null) {
                                    signInPhoto = new StringBuffer();
                                } else {
                                    signInPhoto.append(",");
                                }
                                signInPhoto.append(pictureInfoListSignIn.get(i).getAliyunpath());
                            }
                            updateInfo.setSignInPhoto(signInPhoto.toString());
                        } else {
                            updateInfo.setSignInPhoto("");
                        }
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    if (pictureInfoListSignOut != null) {
                        if (pictureInfoListSignOut.size() > 0) {
                            StringBuffer signOutPhoto = null;
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (signOutPhoto == null) {
                                    signOutPhoto = new StringBuffer();
                                } else {
                                    signOutPhoto.append(",");
                                }
                                signOutPhoto.append(pictureInfoListSignOut.get(i).getAliyunpath());
                            }
                            updateInfo.setSignOutPhoto(signOutPhoto.toString());
                        } else {
                            updateInfo.setSignOutPhoto("");
                        }
                    } else {
                        updateInfo.setSignOutPhoto("");
                    }
                    updateInfo.setSignOutDescription(editText.getText() + "");
                    // A reopened record keeps its original sign-out location and coordinate. Without
                    // a stored location, the resolved address and coordinates are used.
                    if (TextUtils.isEmpty(updateInfo.getSignOutLocation())) {
                        updateInfo.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                        updateInfo.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                    }
                    // Answer time uses the same seconds rule, with 100 for a zero or negative
                    // span.
                    Date startTimeDate = updateInfo.getSignInTime();
                    Date endTimeDate = new Date(System.currentTimeMillis());
                    updateInfo.setSignOutTime(endTimeDate);
                    int signTime = (int) ((endTimeDate.getTime() - startTimeDate.getTime()) / 1000);
                    if (signTime <= 0) {
                        //两者相等 打开界面相同时间关闭，填充默认100s
                        updateInfo.setAnswerTime(100);
                    } else {
                        updateInfo.setAnswerTime(signTime);
                    }
                    // Only with a connection are the answers built, the record updated and
                    // uploadDatas called; without one a toast is shown and the values set above
                    // stay only on the in-memory record.
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        initAnswerJson();

                        try {
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "暂无网络,离线缓存", Toast.LENGTH_LONG).show());
                    }

                } else if (isSignIn == 0 && isSignOut == 1) {
                    updateInfo.setSignInPhoto("");
                    if (pictureInfoListSignOut != null) {
                        if (pictureInfoListSignOut.size() > 0) {
                            StringBuffer signOutPhoto = null;
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (signOutPhoto == null) {
                                    signOutPhoto = new StringBuffer();
                                } else {
                                    signOutPhoto.append(",");
                                }
                                signOutPhoto.append(pictureInfoListSignOut.get(i).getAliyunpath());
                            }
                            updateInfo.setSignOutPhoto(signOutPhoto.toString());
                        } else {
                            updateInfo.setSignOutPhoto("");
                        }
                    } else {
                        updateInfo.setSignOutPhoto("");
                    }
                    updateInfo.setSignOutDescription(editText.getText() + "");
                    if (TextUtils.isEmpty(updateInfo.getSignOutLocation())) {
                        updateInfo.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                        updateInfo.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                    }
                    Date startTimeDate = updateInfo.getSignInTime();
                    Date endTimeDate = new Date(System.currentTimeMillis());
                    updateInfo.setSignOutTime(endTimeDate);
                    int signTime = (int) ((endTimeDate.getTime() - startTimeDate.getTime()) / 1000);
                    if (signTime <= 0) {
                        //两者相等 打开界面相同时间关闭，填充默认100s
                        updateInfo.setAnswerTime(100);
                    } else {
                        updateInfo.setAnswerTime(signTime);
                    }
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        initAnswerJson();
                        try {
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "暂无网络,离线缓存", Toast.LENGTH_LONG).show());
                    }

                } else if (isSignIn == 1 && isSignOut == 0) {
                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            StringBuffer signInPhoto = null;
                            for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                if (signInPhoto == null) {
                                    signInPhoto = new StringBuffer();
                                } else {
                                    signInPhoto.append(",");
                                }
                                signInPhoto.append(pictureInfoListSignIn.get(i).getAliyunpath());
                            }
                            updateInfo.setSignInPhoto(signInPhoto.toString());
                        } else {
                            updateInfo.setSignInPhoto("");
                        }
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    updateInfo.setSignOutPhoto("");
                    updateInfo.setSignOutDescription("");
                    updateInfo.setSignOutLocation("");
                    updateInfo.setSignOutCoordinate("");
                    Date startTimeDate = updateInfo.getSignInTime();
                    Date endTimeDate = new Date(System.currentTimeMillis());
                    updateInfo.setSignOutTime(endTimeDate);
                    int signTime = (int) ((endTimeDate.getTime() - startTimeDate.getTime()) / 1000);
                    if (signTime <= 0) {
                        //两者相等 打开界面相同时间关闭，填充默认100s
                        updateInfo.setAnswerTime(100);
                    } else {
                        updateInfo.setAnswerTime(signTime);
                    }
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        initAnswerJson();
                        try {
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "暂无网络,离线缓存", Toast.LENGTH_LONG).show());
                    }

                } else {
                    updateInfo.setSignOutDescription("");
                    updateInfo.setSignOutLocation("");
                    updateInfo.setSignOutCoordinate("");
                    updateInfo.setSignInPhoto("");
                    updateInfo.setSignOutPhoto("");
                    Date startTimeDate = updateInfo.getSignInTime();
                    Date endTimeDate = new Date(System.currentTimeMillis());
                    updateInfo.setSignOutTime(endTimeDate);
                    int signTime = (int) ((endTimeDate.getTime() - startTimeDate.getTime()) / 1000);
                    if (signTime <= 0) {
                        //两者相等 打开界面相同时间关闭，填充默认100s
                        updateInfo.setAnswerTime(100);
                    } else {
                        updateInfo.setAnswerTime(signTime);
                    }
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        initAnswerJson();
                        try {
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "暂无网络,离线缓存", Toast.LENGTH_LONG).show());
                    }

                }
            });

        } else if (isSignOut == 1) {//正常上报，需要签退
            layout_dingwei.setVisibility(View.VISIBLE);
            layout_zhaopian.setVisibility(View.VISIBLE);
            tv_qiandaoxinxi.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
            image_empty.setVisibility(View.GONE);
            // The map picker returns through request 8888 and only changes the address text shown;
            // the location saved on submit comes from the stored preferences.
            layout_dingwei.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), GaodeMapActivity.class);
                startActivityForResult(intent, 8888);
            });
            // Handler case 302 resolves the current address through initAddress on ThreadUtil.
            mHandler.sendEmptyMessage(302);
            View button = view.findViewById(R.id.button);
            button.setOnClickListener(v -> {


                //检测是否有全局录音，有则上传
                initQuanJuRecord(true);

                try {
                    pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));
                    if (pictureInfoListAll != null && pictureInfoListAll.size() > 0) {
                        pictureInfoListSignIn = new ArrayList<>();
                        pictureInfoListSignOut = new ArrayList<>();
                        for (int i = 0; i < pictureInfoListAll.size(); i++) {
                            if ("signIn".equals(pictureInfoListAll.get(i).getType())) {
                                pictureInfoListSignIn.add(pictureInfoListAll.get(i));
                            } else if ("signOut".equals(pictureInfoListAll.get(i).getType())) {
                                pictureInfoListSignOut.add(pictureInfoListAll.get(i));
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                //保存照片
                if (isSignIn == 1) {
                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            StringBuffer signInPhoto = null;
                            for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                if (signInPhoto == null) {
                                    signInPhoto = new StringBuffer();
                                } else {
                                    signInPhoto.append(",");
                                }
                                signInPhoto.append(pictureInfoListSignIn.get(i).getAliyunpath());
                            }
                            updateInfo.setSignInPhoto(signInPhoto.toString());
                        } else {
                            updateInfo.setSignInPhoto("");
                        }
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                } else {
                    updateInfo.setSignInPhoto("");
                }
                if (pictureInfoListSignOut != null) {
                    if (pictureInfoListSignOut.size() > 0) {
                        StringBuffer signOutPhoto = null;
                        for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                            if (signOutPhoto == null) {
                                signOutPhoto = new StringBuffer();
                            } else {
                                signOutPhoto.append(",");
                            }
                            signOutPhoto.append(pictureInfoListSignOut.get(i).getAliyunpath());
                        }
                        updateInfo.setSignOutPhoto(signOutPhoto.toString());
                    } else {
                        updateInfo.setSignOutPhoto("");
                    }
                } else {
                    updateInfo.setSignOutPhoto("");
                }
                updateInfo.setSignOutDescription(editText.getText() + "");
                // Location comes from the stored address, and the coordinate joins latitude and
                // longitude with a comma, so 31.2 and 121.5 give "31.2,121.5".
                updateInfo.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                updateInfo.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                Date startTimeDate = updateInfo.getSignInTime();
                Date endTimeDate = new Date(System.currentTimeMillis());
                updateInfo.setSignOutTime(endTimeDate);
                int signTime = (int) ((endTimeDate.getTime() - startTimeDate.getTime()) / 1000);
                if (signTime <= 0) {
                    //两者相等 打开界面相同时间关闭，填充默认100s
                    updateInfo.setAnswerTime(100);
                } else {
                    updateInfo.setAnswerTime(signTime);
                }
                if (NetUtils.isNetworkConnected(getApplicationContext())) {
                    initAnswerJson();

                    try {
                        // Every row with this id is deleted and the current object saved afresh,
                        // leaving one row for the record when the save succeeds.
                        List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                        if (updateInfoList.size() > 0) {
                            MyApp.dbUtils.deleteAll(updateInfoList);
                        }
                        MyApp.dbUtils.save(updateInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    uploadDatas();
                } else {
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "暂无网络,离线缓存", Toast.LENGTH_LONG).show());
                }


            });
        } else {//正常上报，不需要签退
            layout_dingwei.setVisibility(View.GONE);
            layout_zhaopian.setVisibility(View.GONE);
            tv_qiandaoxinxi.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            image_empty.setVisibility(View.VISIBLE);
            View button = view.findViewById(R.id.button);
            button.setOnClickListener(v -> {

                //检测是否有全局录音，有则上传
                initQuanJuRecord(true);

                //保存照片
                if (isSignIn == 1) {
                    try {
                        pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));
                        if (pictureInfoListAll != null && pictureInfoListAll.size() > 0) {
                            pictureInfoListSignIn = new ArrayList<>();
                            pictureInfoListSignOut = new ArrayList<>();
                            for (int i = 0; i < pictureInfoListAll.size(); i++) {
                                if ("signIn".equals(pictureInfoListAll.get(i).getType())) {
                                    pictureInfoListSignIn.add(pictureInfoListAll.get(i));
                                } else if ("signOut".equals(pictureInfoListAll.get(i).getType())) {
                                    pictureInfoListSignOut.add(pictureInfoListAll.get(i));
                                }
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            StringBuffer signInPhoto = null;
                            for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                if (signInPhoto == null) {
                                    signInPhoto = new StringBuffer();
                                } else {
                                    signInPhoto.append(",");
                                }
                                signInPhoto.append(pictureInfoListSignIn.get(i).getAliyunpath());
                            }
                            updateInfo.setSignInPhoto(signInPhoto.toString());
                        } else {
                            updateInfo.setSignInPhoto("");
                        }
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                } else {
                    updateInfo.setSignInPhoto("");
                }
                updateInfo.setSignOutPhoto("");
                updateInfo.setSignOutDescription("");
                updateInfo.setSignOutLocation("");
                updateInfo.setSignOutCoordinate("");
                Date startTimeDate = updateInfo.getSignInTime();
                Date endTimeDate = new Date(System.currentTimeMillis());
                updateInfo.setSignOutTime(endTimeDate);
                int signTime = (int) ((endTimeDate.getTime() - startTimeDate.getTime()) / 1000);
                if (signTime <= 0) {
                    //两者相等 打开界面相同时间关闭，填充默认100s
                    updateInfo.setAnswerTime(100);
                } else {
                    updateInfo.setAnswerTime(signTime);
                }
                if (NetUtils.isNetworkConnected(getApplicationContext())) {
                    initAnswerJson();

                    try {
                        List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                        if (updateInfoList.size() > 0) {
                            MyApp.dbUtils.deleteAll(updateInfoList);
                        }
                        MyApp.dbUtils.save(updateInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    uploadDatas();
                } else {
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "暂无网络,离线缓存", Toast.LENGTH_LONG).show());
                }

            });
        }
        // The grid is bound after the branch above, so paths loaded for a reopened record appear
        // at once.
        saveImageData();
    }

    /**
     * Sets recordAudio from the stored session recording: the bucket prefix plus the first
     * matching row's aliyunpath, or "" when recording is off or no row exists. With isUpdate true
     * and a connection it also starts the upload and hands over mHandler, whose case 2 marks the
     * row by objectkey. The save paths pass false, so they never upload. A DbException leaves
     * recordAudio as it was.
     */
    private void initQuanJuRecord(boolean isUpdate) {
        if (needAudio == 1) {
            try {
                List<PictureInfoOrRecordInfo> audioList = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "quanjuluyin").and("style", "=", "record"));
                if (audioList != null && audioList.size() > 0) {
                    PictureInfoOrRecordInfo audioInfo = audioList.get(0);
                    updateInfo.setRecordAudio(Constant.ALIYU_BUCKET + audioInfo.getAliyunpath());
                    //将录音上传至阿里云
                    if (isUpdate) {
                        if (NetUtils.isNetworkConnected(getApplicationContext())) {
                            MyApp.mService.asyncMultipartUpload(audioInfo.getAliyunpath(), audioInfo.getLocalPath(), mHandler);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "暂无网络,无法上传全局录音", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                } else {
                    updateInfo.setRecordAudio("");
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {//不需要
            updateInfo.setRecordAudio("");
        }
    }

    /**
     * Turns the stored answer rows for this record into typed JSON values. Rows are matched by
     * parentId equal to the record id; a later row with the same name replaces an earlier one in
     * the map.
     */
    private void initAnswerJson() {
        map = new HashMap<>();
        try {
            List<QuestionnaireChildEntity> entityList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("parentId", "=", updateInfo.getNewRepotItemID()));
            if (entityList != null && entityList.size() > 0) {

                for (int i = 0; i < entityList.size(); i++) {
                    if ("checkbox".equals(entityList.get(i).getQuestionType())) {
                        // A checkbox answer containing "[" is parsed as an array, so ["A","B"] is
                        // sent as a JSON array instead of the string "[\"A\",\"B\"]"; other
                        // checkbox answers stay plain strings.
                        if (entityList.get(i).getAnswer().contains("[")) {
                            map.put(entityList.get(i).getName(), JSON.parseArray(entityList.get(i).getAnswer()));
                        } else {
                            map.put(entityList.get(i).getName(), entityList.get(i).getAnswer());
                        }
                    } else if ("takephoto".equals(entityList.get(i).getQuestionType())) {
                        // Photo and audio answers are always parsed as arrays of uploaded paths.
                        map.put(entityList.get(i).getName(), JSON.parseArray(entityList.get(i).getAnswer()));
                    } else if ("takeaudio".equals(entityList.get(i).getQuestionType())) {
                        map.put(entityList.get(i).getName(), JSON.parseArray(entityList.get(i).getAnswer()));
                    } else if ("matrix".equals(entityList.get(i).getQuestionType()) || "matrixdropdown".equals(entityList.get(i).getQuestionType())) {
                        // Matrix answers are parsed as JSON objects.
                        map.put(entityList.get(i).getName(), JSON.parseObject(entityList.get(i).getAnswer()));
                    } else if ("boolean".equals(entityList.get(i).getQuestionType())) {
                        // parseBoolean gives true only for "true" in any letter case; any other
                        // text or null gives false.
                        map.put(entityList.get(i).getName(), Boolean.parseBoolean(entityList.get(i).getAnswer()));
                    } else {
                        map.put(entityList.get(i).getName(), entityList.get(i).getAnswer());
                    }
                }

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // With no rows or a failed query the map stays empty and answerJson becomes "{}".
        String answerJson = JSON.toJSONString(map);
        updateInfo.setAnswerJson(answerJson);
    }

    /**
     * Builds the report body from the record and posts it; every reply leaves the screen except an
     * exception thrown by post2, which is only logged. ConcurrentSkipListMap keeps keys sorted and
     * rejects null values, so each value put here must be non-null; recordAudio is checked first
     * so a null one is left out.
     */
    private void uploadDatas() {
        reqBody = new ConcurrentSkipListMap<>();
        // onlineVersion is sent only when the base settings were passed in.
        if (baseConfigOut != null) {
            reqBody.put("onlineVersion", baseConfigOut.getOnlineVersion());
        }

        if (!TextUtils.isEmpty(ignoreDataIndexIdList)) {
            // The stored text is parsed into a list of strings before it is sent.
            List<String> beans = JSON.parseArray(ignoreDataIndexIdList, String.class);
            reqBody.put("ignoreDataIndexIdList", beans);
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

        // fastjson serializes the sorted map, so keys appear in alphabetical order in the body.
        String reqJson = JSON.toJSONString(reqBody);

        try {
            // Posts with the stored token to BASE_URL plus REPORT; the callbacks below return to
            // the UI thread before touching views.
            NetUtils.getInstance().post2(this, SharePreferenceUtils.getInstance(getApplicationContext()).gettempMidengToken(), Constant.BASE_URL + Constant.REPORT, reqJson, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String string = Objects.requireNonNull(response.body()).string();
                    LogUtil.i(string);
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        // The outcome is decided by the code field of the reply; a missing field
                        // reads as 0 and is treated as a failure.
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            // Success: toast, close the popup, navigate, then mark every row with
                            // this id "上报成功". finish only schedules the close, so the status
                            // update after it still runs in this lambda.
                            QuestionnaireOnLineActivity.this.runOnUiThread(() -> {
                                Toast.makeText(getApplicationContext(), "上报成功", Toast.LENGTH_LONG).show();
                                // popWindow is set here, since uploadDatas is called only from the
                                // popup's buttons.
                                if (popWindow.isShowing()) {
                                    popWindow.dismiss();
                                }
                                Intent intent;
                                // A reopened record returns to AbnormalCaseActivity, which gets no
                                // spId.
                                if ("local_fix".equals(from)) {//表示从本地异常文件夹进入
                                    intent = new Intent(getApplicationContext(), AbnormalCaseActivity.class);
                                } else {
                                    intent = new Intent(getApplicationContext(), ReportedProjectInfoActivity.class);
                                    intent.putExtra("spId", updateInfo.getSubProjectID());
                                }

                                intent.putExtra("projectId", updateInfo.getProjectID());
                                intent.putExtra("projectName", updateInfo.getProjectName());
                                startActivity(intent);
                                finish();
                                try {
                                    List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                                    if (updateInfoList.size() > 0) {
                                        for (int i = 0; i < updateInfoList.size(); i++) {
                                            updateInfoList.get(i).setUploadType("上报成功");
                                        }
                                        MyApp.dbUtils.updateAll(updateInfoList, "uploadType");
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            });

                        } else if (code == 13015) {//重复上报
                            // The dialog offers deletion: confirming deletes the record, and
                            // either choice closes the popup and navigates as on success. Row
                            // statuses are not changed.
                            QuestionnaireOnLineActivity.this.runOnUiThread(() -> {
                                mCommonDialog = new CommomDialog(QuestionnaireOnLineActivity.this, R.style.dialog, "任务已上报，不可再次上报,是否删除此条记录?", (dialog, confirm) -> {
                                    if (confirm) {
                                        try {
                                            MyApp.dbUtils.delete(updateInfo);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mCommonDialog.dismiss();
                                    if (popWindow.isShowing()) {
                                        popWindow.dismiss();
                                    }
                                    Intent intent;
                                    if ("local_fix".equals(from)) {//表示从本地异常文件夹进入
                                        intent = new Intent(getApplicationContext(), AbnormalCaseActivity.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(), ReportedProjectInfoActivity.class);
                                        intent.putExtra("spId", updateInfo.getSubProjectID());
                                    }

                                    intent.putExtra("projectId", updateInfo.getProjectID());
                                    intent.putExtra("projectName", updateInfo.getProjectName());
                                    startActivity(intent);
                                    finish();
                                }).setTitle("提示").setPositiveButton("删除");
                                mCommonDialog.show();
                            });

                        } else {
                            // Any other code shows the server's message, marks the rows "上报失败" and
                            // leaves as on success.
                            QuestionnaireOnLineActivity.this.runOnUiThread(() -> {
                                Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                try {
                                    List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                                    if (updateInfoList.size() > 0) {
                                        for (int i = 0; i < updateInfoList.size(); i++) {
                                            updateInfoList.get(i).setUploadType("上报失败");
                                        }
                                        MyApp.dbUtils.updateAll(updateInfoList, "uploadType");
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                if (popWindow.isShowing()) {
                                    popWindow.dismiss();
                                }
                                Intent intent;
                                if ("local_fix".equals(from)) {//表示从本地异常文件夹进入
                                    intent = new Intent(getApplicationContext(), AbnormalCaseActivity.class);
                                } else {
                                    intent = new Intent(getApplicationContext(), ReportedProjectInfoActivity.class);
                                    intent.putExtra("spId", updateInfo.getSubProjectID());
                                }

                                intent.putExtra("projectId", updateInfo.getProjectID());
                                intent.putExtra("projectName", updateInfo.getProjectName());
                                startActivity(intent);
                                finish();

                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparseable reply is handled exactly like a transport failure.
                        failed(call, new IOException(e));
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    QuestionnaireOnLineActivity.this.runOnUiThread(() -> {
                        Toast.makeText(getApplicationContext(), "上报失败", Toast.LENGTH_LONG).show();
                        try {
                            List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                            if (updateInfoList.size() > 0) {
                                for (int i = 0; i < updateInfoList.size(); i++) {
                                    updateInfoList.get(i).setUploadType("上报失败");
                                }
                                MyApp.dbUtils.updateAll(updateInfoList, "uploadType");
                            }
                        } catch (DbException e2) {
                            e2.printStackTrace();
                        }
                        if (popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                        Intent intent;
                        if ("local_fix".equals(from)) {//表示从本地异常文件夹进入
                            intent = new Intent(getApplicationContext(), AbnormalCaseActivity.class);
                        } else {
                            intent = new Intent(getApplicationContext(), ReportedProjectInfoActivity.class);
                            intent.putExtra("spId", updateInfo.getSubProjectID());
                        }

                        intent.putExtra("projectId", updateInfo.getProjectID());
                        intent.putExtra("projectName", updateInfo.getProjectName());
                        startActivity(intent);
                        finish();
                    });

                }
            });
        } catch (IOException e) {
            // If post2 itself throws, the popup stays open and nothing is marked.
            e.printStackTrace();
        }


    }

    /**
     * 显示和保存离线拍照
     */
    private void saveImageData() {
        // A new adapter over the same pictureList is made on each call, with 9 as the cap;
        // mHandler is passed, and case 10 removes a photo by position.
        myGridViewAdapter = new MyGridViewAdapter(pictureList, this, 9, mHandler, 2);
        // The grid exists only after getPopupWindow; earlier calls only build the adapter.
        if (myGridView != null) {
            myGridView.setAdapter(myGridViewAdapter);
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap at index pictureList.size(), one past the last photo, opens the
                    // picker; taps on photos are ignored here.
                    if (position == pictureList.size()) {

                        mSelectPictures.clear();
                        // The picker may add only as many pictures as remain under the cap of 9.
                        // With 3 photos already listed, up to 6 more can be picked. The result
                        // returns as request CHOOSE_REQUEST.
                        ImageUtil.selectPictureWithCompress(QuestionnaireOnLineActivity.this, true, PictureConfig.MULTIPLE, 9 - pictureList.size(), mSelectPictures, PictureConfig.CHOOSE_REQUEST);
                    }
                }
            });

        }
    }

    /**
     * Only the first grant result is checked: RECORD_AUDIO for codes 2 and 22, ACCESS_COARSE_LOCATION
     * for code 50. Request code 3 falls through to default, so that action runs only when triggered
     * again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case reads only the first entry of grantResults, as the comment above describes.
        switch (requestCode) {
            case 2:
                //2是全局录音动态权限请求的返回结果
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Sends the same PLAY request that init would have sent with the permission
                    // already granted.
                    Intent intent3 = new Intent(this, RecordService.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putSerializable("Key", RecordService.Control.PLAY);
                    bundle3.putString("newRepotItemID", newRepotItemID);
                    bundle3.putString("projectId", updateInfo.getProjectID());
                    bundle3.putString("newRepotItemID_hashcode", updateInfo.getValue3());
                    bundle3.putString("activity", "QuestionnaireOnLineActivity");
                    intent3.putExtras(bundle3);
                    startService(intent3);

                } else {
                    Toast.makeText(this, "请开启录音权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 22:
                //动态申请录音权限的回掉
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Starts an in-page recording exactly as handler case 456 does, storing the
                    // file path in preferences for the stop button.
                    QuestionnaireOnLineActivity.audioName2_mp3 = PWUtils.getUUID() + ".mp3";
                    mp3Recorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory() + "/", QuestionnaireOnLineActivity.audioName2_mp3));
                    try {
                        mp3Recorder.start();
                        SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + QuestionnaireOnLineActivity.audioName2_mp3);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mp3Recorder = null;
                    }
                } else {
                    Toast.makeText(this, "请开启录音权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 50:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resolves the address into tv_address now that location access is granted.
                    GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
                }
                break;
            default:
                break;
        }
    }


    /**
     * Created during field initialization; since activities are constructed on the main thread,
     * the no-argument Handler binds to the main looper and every case runs there. Codes 444, 555
     * and 302 are sent from this class, and mHandler is also handed to the bridge, the grid
     * adapter and the upload calls.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    //删除离线拍照
                    int index = msg.getData().getInt("position", 0);
                    String localPathIndex = pictureList.get(index);
                    try {
                        PictureInfoOrRecordInfo picintent = MyApp.dbUtils.findFirst(Selector.from(PictureInfoOrRecordInfo.class).where("localPath", "=", localPathIndex).and("newRepotItemID", "=", updateInfo.getNewRepotItemID()).and("type", "=", "signOut"));
                        if (picintent != null) {
                            MyApp.dbUtils.delete(picintent);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (pictureList != null && pictureList.size() > 0) {
                        pictureList.remove(index);
                    }
                    saveImageData();
                    break;
                case 2:
                    //全局录音上传成功
                    String objectKey = msg.getData().getString("objectkey");
                    LogUtil.i(objectKey);
                    try {
                        // The row whose aliyunpath equals the reported objectkey is marked "上传成功".
                        PictureInfoOrRecordInfo recordInfo = MyApp.dbUtils.findFirst(Selector.from(PictureInfoOrRecordInfo.class).where("aliyunpath", "=", objectKey));
                        if (recordInfo != null) {
                            recordInfo.setUploadType("上传成功");
                            MyApp.dbUtils.update(recordInfo, "uploadType");
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), "全局录音上传成功", Toast.LENGTH_SHORT).show();
                    break;

                case 6:
                    //离线拍照上传成功
                    uploadCount++;
                    if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                        uploadProgressDialog.jindu.setText(uploadCount + "/" + totalCount);
                        uploadProgressDialog.progressbar.setProgress(uploadCount);
                    }
                    if (uploadCount < totalCount) {
                        mHandler.sendEmptyMessage(444);
                    }
                    String uploadOssUrl = msg.getData().getString("uploadOssUrl");
                    String localFile = msg.getData().getString("localFile");
                    LogUtil.i(uploadOssUrl);
                    // A photo joins the grid only after its upload succeeds.
                    pictureList.add(localFile);
                    saveImageData();
                    try {
                        // Every row whose aliyunpath equals the reported URL is marked "上传成功".
                        List<PictureInfoOrRecordInfo> pictureInfoOrRecordInfo = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("aliyunpath", "=", uploadOssUrl));
                        if (pictureInfoOrRecordInfo.size() > 0) {
                            for (int i = 0; i < pictureInfoOrRecordInfo.size(); i++) {
                                PictureInfoOrRecordInfo pictureInfoOrRecordInfo1 = pictureInfoOrRecordInfo.get(i);
                                pictureInfoOrRecordInfo1.setUploadType("上传成功");
                                MyApp.dbUtils.update(pictureInfoOrRecordInfo1, "uploadType");
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // mSelectPictures.size() equals totalCount from onActivityResult, so the
                    // dialog closes after the last upload.
                    if (uploadCount == mSelectPictures.size()) {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.dismiss();
                            uploadProgressDialog = null;
                        }
                    }
                    break;
                case 7:
                    // A failure still counts as done, so the chain moves on; the failed photo is
                    // not added to the grid and its row stays "未上传".
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    uploadCount++;
                    if (uploadCount < totalCount) {
                        mHandler.sendEmptyMessage(444);
                    }
                    if (uploadCount == mSelectPictures.size()) {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.dismiss();
                            uploadProgressDialog = null;
                        }
                    }
                    break;
                case 444:
                    //离线图片上传
                    MyApp.mService.asyncPutImage("zipoutput/" + updateInfo.getProjectID() + "/" + updateInfo.getValue3() + "/case/pic/" + mSelectPictures.get(uploadCount).getRealPath().substring(mSelectPictures.get(uploadCount).getRealPath().lastIndexOf("/") + 1), mSelectPictures.get(uploadCount).getRealPath(), mHandler);
                    break;
                case 5:
                    // Stops the session recording for a normal record, then opens the sign-out
                    // popup unless the activity is already destroyed.
                    if (!"local_fix".equals(from)) {
                        //需要停止录音，本地异常的案件没有录音
                        if (MyApp.serviceIntent2 != null) {
                            stopService(MyApp.serviceIntent2);
                        }
                        Intent serviceIntent = new Intent(QuestionnaireOnLineActivity.this, RecordService.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("Key", RecordService.Control.STOP);
                        bundle1.putString("newRepotItemID", newRepotItemID);
                        bundle1.putString("projectId", updateInfo.getProjectID());
                        bundle1.putString("newRepotItemID_hashcode", updateInfo.getValue3());
                        bundle1.putString("activity", "QuestionnaireOnLineActivity");//用此activity判断后采取后续措施
                        serviceIntent.putExtras(bundle1);
                        startService(serviceIntent);
                    }
                    if (!ActivityUtil.isDestroy(QuestionnaireOnLineActivity.this)) {
                        getPopupWindow();
                    }
                    break;
                case 555:
                    // Same key shape as case 444, but for page question photos indexed by
                    // uploadCount1.
                    MyApp.mService.asyncPutImage1("zipoutput/" + updateInfo.getProjectID() + "/" + updateInfo.getValue3() + "/case/pic/" + mSelectPictures1.get(uploadCount1).getRealPath().substring(mSelectPictures1.get(uploadCount1).getRealPath().lastIndexOf("/") + 1), mSelectPictures1.get(uploadCount1).getRealPath(), mHandler);
                    break;
                case 66:
                    //图片上传成功
                    String uploadOssUrl2 = msg.getData().getString("uploadOssUrl");
                    LogUtil.i(uploadOssUrl2);
                    // The page gets the uploaded URL and the current question name from
                    // preferences through setPhotoData.
                    if (mWebview != null) {
                        mWebview.post(() -> mWebview.evaluateJavascript("javascript:setPhotoData('" + uploadOssUrl2 + "','" + JsJavaBridge.escapeJs(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName()) + "')",
                                value -> LogUtil.i( "js返回的结果： " + value)));//传入两个值，父框架问题字段和上传后的图片地址
                    }
                    // Advances the question photo chain the same way case 6 advances the sign-out
                    // chain.
                    uploadCount1++;
                    if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                        uploadProgressDialog.jindu.setText(uploadCount1 + "/" + totalCount1);
                        uploadProgressDialog.progressbar.setProgress(uploadCount1);
                    }

                    if (uploadCount1 < totalCount1) {
                        mHandler.sendEmptyMessage(555);
                    }
                    try {
                        List<PictureInfoOrRecordInfo> picintent = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("aliyunpath", "=", uploadOssUrl2));
                        if (picintent.size() > 0) {
                            for (int i = 0; i < picintent.size(); i++) {
                                PictureInfoOrRecordInfo pictureInfoOrRecordInfo1 = picintent.get(i);
                                pictureInfoOrRecordInfo1.setUploadType("上传成功");
                                MyApp.dbUtils.update(pictureInfoOrRecordInfo1, "uploadType");
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (uploadCount1 == mSelectPictures1.size()) {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.dismiss();
                            uploadProgressDialog = null;
                        }
                    }
                    break;
                case 77:
                    // A failed question photo still counts as done so the chain continues; the
                    // message text is only logged.
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    uploadCount1++;
                    if (uploadCount1 < totalCount1) {
                        mHandler.sendEmptyMessage(555);
                    }
                    if (uploadCount1 == mSelectPictures1.size()) {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.dismiss();
                            uploadProgressDialog = null;
                        }
                    }
                    String message = msg.getData().getString("message");
                    LogUtil.i(message);
                    break;
                case 8://线上拍照的录音上传成功
                    String uploadOssUrl3 = msg.getData().getString("uploadOssUrl");
                    // Only on API 19 and later does the page receive stopRecording with the URL
                    // and question name.
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebview.post(() -> mWebview.evaluateJavascript("javascript:stopRecording('" + JsJavaBridge.escapeJs(uploadOssUrl3) + "','" + JsJavaBridge.escapeJs(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName()) + "')",
                                value -> LogUtil.i( "js返回的结果： " + value)));//传入两个值
                    }
                    try {
                        // The first row whose aliyunpath equals the URL is marked "上传成功".
                        PictureInfoOrRecordInfo picintent = MyApp.dbUtils.findFirst(Selector.from(PictureInfoOrRecordInfo.class).where("aliyunpath", "=", uploadOssUrl3));
                        if (picintent != null) {
                            picintent.setUploadType("上传成功");
                            MyApp.dbUtils.update(picintent, "uploadType");
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), "录音上传成功", Toast.LENGTH_SHORT).show();
                    break;
                case 345:
                    //选取问卷照片
                    if (SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5picCount() < 9) {
                        mSelectPictures1.clear();
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (checkSelfPermission(Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(QuestionnaireOnLineActivity.this, new String[]{
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA},
                                        3);
                            } else {
                                int number = 9 - SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5picCount();
                                ImageUtil.selectPicture(QuestionnaireOnLineActivity.this, true, PictureConfig.MULTIPLE, number, mSelectPictures1, 9999);

                            }
                        } else {
                            int number = 9 - SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5picCount();
                            ImageUtil.selectPicture(QuestionnaireOnLineActivity.this, true, PictureConfig.MULTIPLE, number, mSelectPictures1, 9999);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "最多选择9张", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 456:
                    //线上拍照的录音
                    recordAudioDialog = new RecordAudioDialog(QuestionnaireOnLineActivity.this, R.style.CustomDialogStyle);
                    recordAudioDialog.showDialog();
                    // Tapping the image stops the recorder and closes the dialog without saving a
                    // row or uploading.
                    recordAudioDialog.imageView.setOnClickListener(v -> {
                        if (mp3Recorder != null) {
                            mp3Recorder.stop();
                        }
                        recordAudioDialog.dismiss();
                    });
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(QuestionnaireOnLineActivity.this, new String[]{
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    22);
                        } else {
                            // The file goes to the root of external storage under a UUID name; its
                            // full path is stored in preferences for the stop button.
                            audioName2_mp3 = PWUtils.getUUID() + ".mp3";
                            mp3Recorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory() + "/", audioName2_mp3));
                            try {
                                mp3Recorder.start();
                                SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + audioName2_mp3);
                            } catch (IOException e) {
                                e.printStackTrace();
                                mp3Recorder = null;
                            }
                        }
                    } else {
                        audioName2_mp3 = PWUtils.getUUID() + ".mp3";
                        mp3Recorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory() + "/", audioName2_mp3));
                        try {
                            mp3Recorder.start();
                            SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + audioName2_mp3);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mp3Recorder = null;
                        }
                    }

                    // Stopping here saves a questionnaire record row marked "未上传" and uploads it
                    // when a connection exists; case 8 later marks it uploaded.
                    recordAudioDialog.pause_music.setOnClickListener(v -> {
                        recordAudioDialog.dismiss();
                        if (mp3Recorder != null) {
                            mp3Recorder.stop();
                            String tempAudioPath2 = SharePreferenceUtils.getInstance(getApplicationContext()).gettempAudioPath2();
                            PictureInfoOrRecordInfo picintent = new PictureInfoOrRecordInfo();
                            picintent.setLocalPath(tempAudioPath2);
                            // The stored aliyunpath and the upload key below both contain
                            // "//case/audio/", so they differ only by the bucket prefix and the
                            // lookup in case 8 can match them.
                            picintent.setAliyunpath(Constant.ALIYU_BUCKET + "zipoutput/" + updateInfo.getProjectID() + "/" + updateInfo.getValue3() + "/" + "/case/audio/" + tempAudioPath2.substring(tempAudioPath2.lastIndexOf("/") + 1));
                            picintent.setType("questionnaire");
                            picintent.setStyle("record");
                            picintent.setProjectId(updateInfo.getProjectID());
                            picintent.setUploadType("未上传");
                            picintent.setNewRepotItemID(newRepotItemID);
                            try {
                                MyApp.dbUtils.save(picintent);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            if (NetUtils.isNetworkConnected(getApplicationContext())) {
                                MyApp.mService.asyncMultipartUpload1("zipoutput/" + updateInfo.getProjectID() + "/" + updateInfo.getValue3() + "//case/audio/" + tempAudioPath2.substring(tempAudioPath2.lastIndexOf("/") + 1), tempAudioPath2, mHandler);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "暂无网络,无法上传录音", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    });

                    break;
                case 302://高德地图地址定位
                    try {
                        // ThreadUtil receives the Method and this activity; a failed lookup is
                        // only logged and no address is resolved.
                        Class<? extends QuestionnaireOnLineActivity> aClass = QuestionnaireOnLineActivity.this.getClass();
                        Method getData = aClass.getMethod("initAddress");
                        ThreadUtil.getInstance().add(getData, QuestionnaireOnLineActivity.this);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // Passed on after every case, including unknown codes.
            super.handleMessage(msg);
        }
    };

    /**
     * Progress of the sign-out upload chain; uploadCount is also the index case 444 uploads next,
     * and both are reset in onActivityResult.
     */
    private int uploadCount = 0;
    private int totalCount = 0;
    /**
     * Progress of the page question upload chain, used by cases 555, 66 and 77 in the same way.
     */
    private int totalCount1 = 0;
    private int uploadCount1 = 0;
    /**
     * Progress dialog shared by both upload chains; set back to null when a chain finishes.
     */
    private UploadProgressDialog uploadProgressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, including a cancelled picker.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                //离线签退照片
                List<LocalMedia> signOutPhotoList = PictureSelector.obtainMultipleResult(data);
                mSelectPictures.clear();
                mSelectPictures.addAll(signOutPhotoList);
                // An empty pick shows a toast and starts no uploads.
                if (mSelectPictures.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < mSelectPictures.size(); i++) {
                    String uploadlocalPath = mSelectPictures.get(i).getRealPath();
                    PictureInfoOrRecordInfo picintent = new PictureInfoOrRecordInfo();
                    picintent.setLocalPath(uploadlocalPath);
                    picintent.setAliyunpath(Constant.ALIYU_BUCKET + "zipoutput/" + updateInfo.getProjectID() + "/" + updateInfo.getValue3() + "/case/pic/" + uploadlocalPath.substring(uploadlocalPath.lastIndexOf("/") + 1));
                    picintent.setType("signOut");
                    picintent.setStyle("picture");
                    picintent.setProjectId(updateInfo.getProjectID());
                    picintent.setUploadType("未上传");
                    picintent.setNewRepotItemID(newRepotItemID);
                    try {
                        MyApp.dbUtils.save(picintent);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                //总张数
                totalCount = mSelectPictures.size();
                uploadCount = 0;
                if (NetUtils.isNetworkConnected(getApplicationContext())) {
                    // The first upload is queued before the dialog is built; the handler runs it
                    // only after this method returns, so the dialog already exists then.
                    mHandler.sendEmptyMessage(444);
                    if (!ActivityUtil.isDestroy(QuestionnaireOnLineActivity.this)) {
                        uploadProgressDialog = new UploadProgressDialog(QuestionnaireOnLineActivity.this, R.style.CustomDialogStyle);
                        uploadProgressDialog.showDialog();
                        uploadProgressDialog.progressbar.setMax(mSelectPictures.size());
                        uploadProgressDialog.jindu.setText(uploadCount + "/" + totalCount);
                    }

                } else {
                    // Without a connection the rows stay "未上传" and the grid is unchanged, since
                    // photos are added to it only after upload.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "暂无网络,无法上传图片!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
            case 9999:
                if (data != null && resultCode == RESULT_OK) {
                    // Same handling as the sign-out photos, but rows get type questionnaire and
                    // the chain runs through case 555.
                    List<LocalMedia> snappedPhotoList = PictureSelector.obtainMultipleResult(data);
                    mSelectPictures1.clear();
                    mSelectPictures1.addAll(snappedPhotoList);
                    if (mSelectPictures1.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < mSelectPictures1.size(); i++) {
                        String uploadlocalPath = mSelectPictures1.get(i).getRealPath();
                        PictureInfoOrRecordInfo picintent = new PictureInfoOrRecordInfo();
                        picintent.setLocalPath(uploadlocalPath);
                        picintent.setAliyunpath(Constant.ALIYU_BUCKET + "zipoutput/" + updateInfo.getProjectID() + "/" + updateInfo.getValue3() + "/case/pic/" + uploadlocalPath.substring(uploadlocalPath.lastIndexOf("/") + 1));
                        picintent.setType("questionnaire");
                        picintent.setStyle("picture");
                        picintent.setProjectId(updateInfo.getProjectID());
                        picintent.setUploadType("未上传");
                        picintent.setNewRepotItemID(newRepotItemID);
                        try {
                            MyApp.dbUtils.save(picintent);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    //总张数
                    totalCount1 = mSelectPictures1.size();
                    uploadCount1 = 0;
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        mHandler.sendEmptyMessage(555);
                        if (!ActivityUtil.isDestroy(QuestionnaireOnLineActivity.this)) {
                            uploadProgressDialog = new UploadProgressDialog(QuestionnaireOnLineActivity.this, R.style.CustomDialogStyle);
                            uploadProgressDialog.showDialog();
                            uploadProgressDialog.progressbar.setMax(mSelectPictures1.size());
                            uploadProgressDialog.jindu.setText(uploadCount1 + "/" + totalCount1);
                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "暂无网络,无法上传图片!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
            case 8888:
                // The address picked on the map is only shown; nothing is saved here.
                String addr = data.getStringExtra("address");
                tv_address.setText(addr);

                break;
            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Bound views and click handlers are available only after this call.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // The WebView is blanked, cleared and detached from its parent before destroy, then set to
        // null so later posts skip it.
        if (mWebview != null) {
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();
            mWebview.clearCache(true);
            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
        // Stops the seek bar timer, releases the player and stops any in-page recording still
        // running.
        cancelSeekBarTimer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mp3Recorder != null) {
            mp3Recorder.stop();
            mp3Recorder = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_questionnaire;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // JavaScript is enabled again when the activity returns to the foreground.
        if (mWebSettings != null) {
            mWebSettings.setJavaScriptEnabled(true);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // JavaScript is disabled whenever the activity is no longer visible.
        if (mWebSettings != null) {
            mWebSettings.setJavaScriptEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // JavaScript is disabled as soon as the activity loses focus.
        if (mWebSettings != null) {
            mWebSettings.setJavaScriptEnabled(false);
        }
    }
}
