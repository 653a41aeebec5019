package com.velsalor.newxunchabao_xun.activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;
import com.velsalor.newxunchabao_xun.entity.QuestionnairePicture;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.jsandandroid.JsJavaBridge;
import com.velsalor.newxunchabao_xun.runtimepermissions.PermissionsManager;
import com.velsalor.newxunchabao_xun.runtimepermissions.PermissionsResultAction;
import com.velsalor.newxunchabao_xun.service.RecordService;
import com.velsalor.newxunchabao_xun.utils.DateUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireOffLineActivity_HC extends BaseActivity {
    @BindView(R.id.img_before)
    TextView imgBefore;
    @BindView(R.id.img_luyin)
    ImageView imgLuyin;
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.pro_webview)
    ProgressBar proWebview;
    private String jsonStr;
    private String ignoreDataIndexIdList;
    private WebView mWebview;
    private WebSettings mWebSettings;
    private ReportConfigOut reportConfigOut;
    private BaseConfigOut baseConfigOut;
    /**
     * Static, so it points at the time label of the most recently created instance and can be
     * reached from other classes.
     */
    public static TextView time;
    private Handler mHandler;
    private String from;
    private UpdateInfo_HC updateInfo_hecha;
    private String newRepotItemID = "";
    private MediaPlayer mediaPlayer;
    private String localPath;
    private TextView tv_address;
    private Map<String, Object> reqBody;
    private int needAudio, isWatermark, isSignIn, isSignOut;

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        requestPermissions();
        imgBefore.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        newRepotItemID = intent.getStringExtra("newRepotItemID");
        try {
            updateInfo_hecha = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", newRepotItemID));
        } catch (DbException e) {
            e.printStackTrace();
        }
        time = findViewById(R.id.time);
        // With no stored record for this id, nothing below runs and the screen stays empty.
        if (updateInfo_hecha != null) {
            reportConfigOut = (ReportConfigOut) getIntent().getSerializableExtra("reportConfigOut");
            baseConfigOut = (BaseConfigOut) getIntent().getSerializableExtra("baseConfigOut");
            // If either config extra is missing, all four flags stay 0, so recording is hidden.
            if (reportConfigOut != null && baseConfigOut != null) {
                needAudio = reportConfigOut.getIsAudioRecord();
                isSignOut = reportConfigOut.getIsSignOut();
                isWatermark = reportConfigOut.getIsWatermark();
                isSignIn = reportConfigOut.getIsSignIn();
            }

            initView();

            if (needAudio == 1) {// 需要录音
                // A local fix only shows the length of the existing recording. Other entries start
                // a new recording through RecordService.
                if ("local_fix".equals(from)) {
                    try {
                        List<PictureInfoOrRecordInfo_HC> quanjuluyin = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "quanjuluyin").and("style", "=", "record"));
                        if (quanjuluyin != null && quanjuluyin.size() > 0) {
                            localPath = quanjuluyin.get(0).getLocalPath();
                            // The stored path may be the literal text "null", so it is rejected
                            // along with empty paths.
                            if (!("null".equals(localPath)) && !TextUtils.isEmpty(localPath)) {
                                if (mediaPlayer == null) {
                                    mediaPlayer = new MediaPlayer();
                                }
                                try {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(localPath);
                                    mediaPlayer.prepare();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // getDuration is in milliseconds. For example, 125000 ms gives 125
                                // seconds for the time label.
                                int duration = mediaPlayer.getDuration() / 1000;

                                time.setText(DateUtils.calculateTime(duration));
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    time.setVisibility(View.VISIBLE);
                    imgLuyin.setVisibility(View.VISIBLE);
                    // From API 23 the microphone permission must be granted at runtime. When it is
                    // missing, the permissions are requested with code 2 and the service is not
                    // started here.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        } else {
                            Intent intentRecord = new Intent(this, RecordService.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Key", RecordService.Control.PLAY);
                            bundle.putString("newRepotItemID", newRepotItemID);
                            bundle.putString("projectId", updateInfo_hecha.getProjectID());
                            bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                            bundle.putString("activity", "QuestionnaireOffLineAcitvity");
                            intentRecord.putExtras(bundle);
                            startService(intentRecord);
                        }
                    } else {
                        Intent intentRecord = new Intent(this, RecordService.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Key", RecordService.Control.PLAY);
                        bundle.putString("newRepotItemID", newRepotItemID);
                        bundle.putString("projectId", updateInfo_hecha.getProjectID());
                        bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                        bundle.putString("activity", "QuestionnaireOffLineAcitvity");
                        intentRecord.putExtras(bundle);
                        startService(intentRecord);
                    }

                }
            } else {
                time.setVisibility(View.GONE);
                imgLuyin.setVisibility(View.GONE);
            }

            try {
                // Makes sure the table exists, so queries on QuestionnairePicture do not fail on a
                // fresh database.
                MyApp.dbUtils.createTableIfNotExist(QuestionnairePicture.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // This runs after initView has started loading the page. Page callbacks arrive on the
            // main thread only after init returns, so jsonStr is set by the time onPageFinished
            // reads it.
            getData();
        }

    }

    // 高德定位
    public void initAddress() {
        if (Build.VERSION.SDK_INT >= 23) {
            // A request (code 50) is made only when both location permissions are denied. Either
            // one granted is enough to start locating.
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 50);
            } else {
                GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
            }
        } else {
            GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
        }
    }

    /**
     * 申请多个权限
     */
    private void requestPermissions() {
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Toast.makeText(QuestionnaireOffLineActivity_HC.this, "权限已同意", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(QuestionnaireOffLineActivity_HC.this, "Permission " + permission + " has been denied", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getData() {
        if (updateInfo_hecha != null) {
            String questionnaire = updateInfo_hecha.getQuestionnaire();
            if (!TextUtils.isEmpty(questionnaire)) {
                try {
                    JSONObject object = new JSONObject(Objects.requireNonNull(questionnaire));
                    // optString returns "" for a missing key, so these fields become empty strings
                    // rather than null once the questionnaire parses.
                    jsonStr = object.optString("queJson");
                    ignoreDataIndexIdList = object.optString("ignoreDataIndexIdList");
                    String queVersionId = object.optString("queVersionId");
                    // The ids are set on the in-memory record only. This method does not write
                    // them back to the database.
                    updateInfo_hecha.setQueVersionID(queVersionId);
                    String questionnaireId = object.optString("questionnaireId");
                    updateInfo_hecha.setQuestionnaireID(questionnaireId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initView() {
        /**
         * H5混合布局
         */
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mWebview = new WebView(this);
        mWebview.setLayoutParams(layoutParams);
        // The padding is in pixels, so the left margin varies with screen density.
        int leftPadding = 10;// 左边边距
        int topPadding = 0;// 上边边距
        int rightPadding = 0;// 右边边距
        int bottomPadding = 0;// 底部边距
        mWebview.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        layout.addView(mWebview);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书错误时取消加载
            }
        });
        // The bridge object is exposed to page scripts as the global name "android".
        mWebview.addJavascriptInterface(new JsJavaBridge(this, this, mWebview, mHandler), "android");
        // 配置webSettings
        mWebSettings = mWebview.getSettings();
        PWUtils.initWebSetting(mWebSettings, this);

        mWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 更新进度条
                if (newProgress == 100) {
                    // At 100 the bar is hidden. Any lower value shows it again, so a new load
                    // brings it back.
                    proWebview.setVisibility(View.GONE);
                } else {
                    if (proWebview.getVisibility() == View.GONE) {
                        proWebview.setVisibility(View.VISIBLE);
                    }
                    proWebview.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

        });
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Android 8.0 以下由本 WebView 自行加载链接
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Posting defers the call until after the current page-finished callback has
                // returned.
                mWebview.post(new Runnable() {
                    @Override
                    public void run() {
                        // evaluateJavascript only exists from KitKat on, so below that initSurvey
                        // is never called.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // A ConcurrentSkipListMap keeps its keys sorted (answerData, id, mode,
                            // surveyJSON) and throws NullPointerException on a null value. So
                            // every value put here must be non-null.
                            reqBody = new ConcurrentSkipListMap<>();
                            // Saved answers are cached under the report item id. With no cache
                            // entry the survey starts with an empty answer map.
                            JSONObject answerJsons = MyApp.acache.getAsJSONObject(newRepotItemID);
                            if (answerJsons != null) {
                                String jsonStr = answerJsons.optString("answerData");
                                // An answerData value that parses to null would make the put below
                                // throw.
                                Map map = JSON.parseObject(jsonStr, Map.class);
                                reqBody.put("answerData", map);
                            } else {
                                reqBody.put("answerData", new HashMap<>());

                            }
                            reqBody.put("id", newRepotItemID);
                            // This is the field filled by getData, not the local jsonStr above,
                            // which only exists inside the if block.
                            reqBody.put("surveyJSON", jsonStr);
                            reqBody.put("mode", "edit");
                            // Serialized twice: the first call turns the map into JSON text, and
                            // the second wraps that text as a quoted JS string literal. So
                            // initSurvey receives a string, not an object. For example,
                            // {"mode":"edit"} becomes "{\"mode\":\"edit\"}".
                            String paramStr = JSON.toJSONString(JSON.toJSONString(reqBody));
                            if (mWebview != null) {
                                mWebview.post(() -> mWebview.evaluateJavascript("javascript:initSurvey("+paramStr+")", value -> {
                                }));
                            }
                        }
                    }
                });
            }

        });

        runWebView("file:///android_asset/index.html");
    }

    private void runWebView(String url) {
        runOnUiThread(() -> {
            // An empty url leaves the current WebView content untouched.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // A blank page is loaded, then history and cache are dropped (disk files too), so the
            // asset page loads fresh and back navigation has nothing earlier to return to.
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();
            mWebview.clearCache(true);
            mWebview.loadUrl(url);
        });
    }
}
