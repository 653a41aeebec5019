package com.velsalor.newxunchabao_xun.activity;
import android.Manifest;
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
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;
import com.velsalor.newxunchabao_xun.entity.QuestionnaireChildEntity;
import com.velsalor.newxunchabao_xun.entity.QuestionnairePicture;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Offline questionnaire activity. Its message handler drives audio recording, picture
// selection, picture deletion and the upload progress.
public class QuestionnaireOffLineActivity_HC extends BaseActivity {

    private final String url = "file:///android_asset/index.html";

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    /**
     * History button; init makes it visible for every session, and onClick opens
     * HistoryQuestionnaireActivity from it.
     */
    @BindView(R.id.img_before)
    TextView imgBefore;
    /**
     * Record button, shown by init only for new sessions whose report needs audio; tapping it (or
     * the timer) sends a STOP command to RecordService.
     */
    @BindView(R.id.img_luyin)
    ImageView imgLuyin;
    /**
     * Progress bar above the page; the chrome client in initView shows it while the load progress
     * is below 100 and hides it at 100.
     */
    @BindView(R.id.pro_webview)
    ProgressBar proWebview;
    /**
     * Built in code by initView and added to layout rather than bound from the layout, so
     * onDestroy can detach it from its parent before destroying it. It stays null when init finds
     * no record, and onDestroy sets it back to null.
     */
    private WebView mWebview;
    /**
     * Settings of mWebview, kept so the lifecycle methods can switch JavaScript on in onResume and
     * off in onPause and onStop; the null checks there cover screens where initView never ran.
     */
    private WebSettings mWebSettings;
    @BindView(R.id.layout)
    LinearLayout layout;
    /**
     * Photo grid inside the closing popup; it is null until getPopupWindow inflates the popup,
     * which is why saveImageData checks it before setting the adapter.
     */
    private MyGridView myGridView;
    private MyGridViewAdapter myGridViewAdapter;
    /**
     * Report key read from the intent in init. The same value ties together the UpdateInfo_HC row,
     * its PictureInfoOrRecordInfo_HC rows, the answers cached in MyApp.acache and the id sent to
     * the page; QuestionnaireChildEntity rows are matched on it as parentId.
     */
    private String newRepotItemID = "";
    /**
     * Report row loaded by newRepotItemID in init. The back key, onClick, the popup and
     * uploadDatas read it without a null check, so they rely on init having found the row; fields
     * are changed in memory and then written with update, or with delete and save.
     */
    private UpdateInfo_HC updateInfo_hecha;
    /**
     * Intent extra; uploadDatas adds its onlineVersion to the request body when the extra was
     * present.
     */
    private BaseConfigOut baseConfigOut;
    /**
     * Intent extra whose isAudioRecord, isSignOut, isWatermark and isSignIn values init copies
     * into the int flags below, but only when both config extras are present.
     */
    private ReportConfigOut reportConfigOut;
    /**
     * Sorted request map. It is replaced by a new ConcurrentSkipListMap both when the page is
     * initialised and when the report is posted, so the two uses never share entries.
     */
    private Map<String, Object> reqBody;
    /**
     * Raw text of the questionnaire's ignoreDataIndexIdList value; uploadDatas parses it as a list
     * of strings and sends it only when it is non-empty.
     */
    private String ignoreDataIndexIdList;
    /**
     * Case 10 removes a position here and the picture with the same path from mSelectPictures.
     */
    private List<String> pictureList = new ArrayList<String>();
    /**
     * Sign-in and sign-out picture rows split from pictureInfoListAll by their type field. They
     * are reassigned only when the query returns at least one row, so after an empty query they
     * keep whatever an earlier split built.
     */
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListSignIn;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListSignOut;
    /**
     * All picture rows of the report, re-read by each save or submit handler before the split into
     * sign-in and sign-out lists.
     */
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListAll;
    /**
     * Upload queue built by uploadImagesAndRecords from this report's rows that are not yet marked
     * as uploaded; case 444 uploads the entry at index uploadCount, and cases 2 and 3 compare
     * uploadCount with its size to detect the last file.
     */
    private List<PictureInfoOrRecordInfo_HC> mPictureInfoOrRecordInfoList;
    /**
     * Picker selection for the sign-out grid; saveImageData hands it to the picker as the current
     * selection, onActivityResult refills it, and case 10 removes entries by path.
     */
    private ArrayList<LocalMedia> mSelectPictures = new ArrayList<LocalMedia>();
    /**
     * Picker selection for photos the page asks for through case 345; it is cleared before each
     * request and refilled from the result under request code 9999.
     */
    private final ArrayList<LocalMedia> mSelectPictures1 = new ArrayList<LocalMedia>();
    /**
     * Save prompt shown by both the back key and the back button; each shows a new instance.
     */
    private CommomDialog commomDialog;
    /**
     * Survey definition taken from the queJson key of the questionnaire text by getData and sent
     * to the page as surveyJSON.
     */
    private String jsonStr;
    /**
     * Progress dialog of the current upload run, created by uploadImagesAndRecords and closed by
     * case 2 or 3 after the last file.
     */
    private UploadProgressDialog uploadProgressDialog;
    private RecordAudioDialog recordAudioDialog;
    /**
     * Report flags copied from reportConfigOut. needAudio starts at 0 and the sign-in and sign-out
     * flags at 1; the code compares them with 1, and the local fix popup also with 0, to pick
     * recording and photo handling.
     */
    private int needAudio = 0;
    private int isSignOut = 1;
    private int isWatermark = 1;
    private int isSignIn = 1;
    /**
     * Prompt shown by uploadDatas when the server answers with code 13015.
     */
    private CommomDialog mCommonDialog;
    /**
     * Intent extra. The value "local_fix" selects the rework path and any other value, null
     * included, the new-report path, since each test is written as "local_fix".equals(from).
     */
    private String from;
    private String time_address = "";
    /**
     * Recorder started by case 456 or by the code 22 permission result. It is set back to null
     * when start throws, so the stop buttons and onDestroy skip it.
     */
    private MP3Recorder mp3Recorder;
    public static MediaRecorder mr;
    /**
     * Name of the file the MP3 recorder writes: a UUID from PWUtils plus ".mp3", placed in the
     * external storage root. The full path also goes to SharePreferenceUtils through
     * settempAudioPath2, and the stop button reads it back from there rather than from this field.
     */
    public static String audioName2_mp3;

    /**
     * Duration label bound in init with findViewById. In local fix mode it shows the stored
     * recording's length, and tapping it opens the playback dialog.
     */
    public static TextView time;
    /**
     * Closing popup built by getPopupWindow. The submit branches and every uploadDatas callback
     * call isShowing on it, so they need the popup to have been created first.
     */
    private PopupWindow popWindow;
    /**
     * Address label inside the popup. The map helper writes into it from initAddress and the code
     * 50 permission result, and the map screen result (request 8888) replaces its text.
     */
    private TextView tv_address;

    /**
     * Sign-out description box in the popup. The back handlers read it only when isOpenPop is
     * true, because before the popup opens this field is still null.
     */
    private EditText editText;
    private AudioPlayDialog audioPlayDialog;

    /**
     * Path of the stored full-session recording in local fix mode, from the first matching record
     * row. It can hold the text "null", so both readers test for that as well as for an empty
     * value.
     */
    private String localPath;
    /**
     * Player for the stored recording. init may prepare one only to read its duration, and each
     * tap on start in the playback dialog releases the current one and builds a new one.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Timer that refreshes the playback seek bar once a second; each new playback cancels the
     * previous one, and closing the dialog or destroying the activity cancels it too.
     */
    private Timer seekBarTimer = null;
    /**
     * count and stringBuffer collect the paths of one page photo pick (request 9999) so they reach
     * the page in a single setPhotoData call once the last path has been added.
     */
    private int count = 0;
    private StringBuffer stringBuffer = null;
    /**
     * Set true when getPopupWindow runs and not reset anywhere in this class; the back handlers
     * use it to decide whether the popup's description and the temporary map location are saved.
     */
    private boolean isOpenPop = false;
    /**
     * uploadCount counts finished files in the current upload run and doubles as the index of the
     * next one; totalCount is the queue size. uploadImagesAndRecords sets both at the start of a
     * run.
     */
    private int uploadCount = 0;
    private int totalCount = 0;


    /**
     * Hub for events from the page bridge, the grid adapter and the upload call, each of which is
     * given this handler. Built without a Looper argument, it is tied to the thread that creates
     * the activity, so each case runs there and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            int what = msg.what;
            switch (what) {
                // Starts the address lookup through ThreadUtil by reflection. getMethod finds
                // public methods only, so initAddress has to stay public and keep this exact name;
                // otherwise this case just prints a NoSuchMethodException.
                case 302:
                    try {
                        ThreadUtil.getInstance().add(QuestionnaireOffLineActivity_HC.this.getClass().getMethod("initAddress"), QuestionnaireOffLineActivity_HC.this);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;
                // Opens the recording dialog and starts an MP3 recording into a new file. The
                // dialog's image only stops the recorder, while its pause_music button stops it
                // and hands the file to the page.
                case 456:
                    recordAudioDialog = new RecordAudioDialog(QuestionnaireOffLineActivity_HC.this, R.style.CustomDialogStyle);
                    recordAudioDialog.showDialog();
                    // The image closes the dialog and stops the recorder without telling the page,
                    // so no stopRecording call is made for this file.
                    recordAudioDialog.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mp3Recorder != null) {
                                mp3Recorder.stop();
                            }
                            recordAudioDialog.dismiss();
                        }
                    });
                    // From API 23 the audio permission is checked at run time. When it is missing
                    // only the request with code 22 is made, and onRequestPermissionsResult starts
                    // the recorder once the first permission is granted; below 23 the recorder
                    // starts at once.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (QuestionnaireOffLineActivity_HC.this.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(QuestionnaireOffLineActivity_HC.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
                        } else {
                            audioName2_mp3 = PWUtils.getUUID() + ".mp3";
                            mp3Recorder = new MP3Recorder(new java.io.File(Environment.getExternalStorageDirectory() + "/", audioName2_mp3));
                            try {
                                mp3Recorder.start();
                                // The path is stored only after start succeeds, so a failed start
                                // leaves the previous recording's path in the preferences.
                                SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + audioName2_mp3);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A failed start leaves mp3Recorder null, so the stop handlers do
                                // not call stop on a recorder that never ran.
                                mp3Recorder = null;
                            }
                        }
                    } else {
                        audioName2_mp3 = PWUtils.getUUID() + ".mp3";
                        mp3Recorder = new MP3Recorder(new java.io.File(Environment.getExternalStorageDirectory() + "/", audioName2_mp3));
                        try {
                            mp3Recorder.start();
                            SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + audioName2_mp3);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mp3Recorder = null;
                        }
                    }
                    // pause_music ends the recording: it stops the recorder and calls the page's
                    // stopRecording with the saved file path and the question name from
                    // gettempH5questionName, both passed through JsJavaBridge.escapeJs so quotes
                    // in them cannot break the script string.
                    recordAudioDialog.pause_music.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordAudioDialog.dismiss();
                            if (mp3Recorder != null) {
                                mp3Recorder.stop();
                                String audioPath = SharePreferenceUtils.getInstance(getApplicationContext()).gettempAudioPath2();
                                LogUtil.i(audioPath);
                                // evaluateJavascript exists from API 19 (KITKAT); on older
                                // versions the recording stops but the page is not told about the
                                // file.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    mWebview.post(() -> {
                                        mWebview.evaluateJavascript("javascript:stopRecording('" + JsJavaBridge.escapeJs(audioPath) + "','" + JsJavaBridge.escapeJs(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName()) + "')", value -> {
                                            LogUtil.i("js返回的结果： " + value);
                                        });
                                    });
                                }
                            }
                        }
                    });
                    break;
                // One file finished uploading. uploadCount moves on first, so for 3 files the text
                // reads 1/3 after the first result, then 2/3 and 3/3.
                case 2:
                    uploadCount++;
                    if (uploadProgressDialog != null) {
                        if (uploadProgressDialog.isShowing()) {
                            // The text and bar are updated only while the dialog is showing;
                            // uploadImagesAndRecords sets the bar's maximum to the queue size, so
                            // progress 3 of 3 fills it.
                            uploadProgressDialog.jindu.setText(uploadCount + "/" + totalCount);
                            uploadProgressDialog.progressbar.setProgress(uploadCount);
                        }
                    }
                    // Uploads are sequential: the next file is requested only after this result
                    // arrives, and only while uploadCount is below totalCount.
                    if (uploadCount < totalCount) {
                        mHandler.sendEmptyMessage(444);
                    }
                    // The uploaded file is identified by the objectkey string in the message data;
                    // every row whose aliyunpath equals it is marked "上传成功", which keeps it out of
                    // the next queue that uploadImagesAndRecords builds.
                    String objectkey = msg.getData().getString("objectkey");
                    try {
                        List<PictureInfoOrRecordInfo_HC> pictureInfoOrRecordInfoList = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("aliyunpath", "=", objectkey));
                        if (pictureInfoOrRecordInfoList.size() > 0) {
                            for (int i = 0; i < pictureInfoOrRecordInfoList.size(); i++) {
                                PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo = pictureInfoOrRecordInfoList.get(i);
                                pictureInfoOrRecordInfo.setUploadType("上传成功");
                                MyApp.dbUtils.update(pictureInfoOrRecordInfo, "uploadType");
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // uploadCount equals the queue size only after the last result, so this is
                    // where the dialog closes, value1 on the report row is set and the report
                    // itself is posted by uploadDatas.
                    if (uploadCount == mPictureInfoOrRecordInfoList.size()) {
                        if (uploadProgressDialog != null) {
                            if (uploadProgressDialog.isShowing()) {
                                uploadProgressDialog.dismiss();
                            }
                        }
                        Toast.makeText(getApplicationContext(), "图片音频上传完成", Toast.LENGTH_LONG).show();
                        try {
                            // value1 on the report row records that its files are done;
                            // uploadImagesAndRecords sets the same mark when nothing is pending.
                            UpdateInfo_HC updateInfo = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", newRepotItemID));
                            if (updateInfo != null) {
                                updateInfo.setValue1("图片,音频上传成功");
                                MyApp.dbUtils.update(updateInfo, "value1");
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    }
                    break;
                // A failed file still counts as finished so the queue can move on. Its row keeps
                // its uploadType, so a later uploadImagesAndRecords run queues it again; the
                // progress bar and text are not changed here.
                case 3:
                    uploadCount++;
                    if (uploadCount < totalCount) {
                        mHandler.sendEmptyMessage(444);
                    }
                    // After the last result the report is still posted by uploadDatas, whatever
                    // the earlier files' outcomes were.
                    if (uploadCount == mPictureInfoOrRecordInfoList.size()) {
                        Toast.makeText(getApplicationContext(), "图片音频全部上传失败", Toast.LENGTH_LONG).show();
                        if (uploadProgressDialog != null) {
                            if (uploadProgressDialog.isShowing()) {
                                uploadProgressDialog.dismiss();
                            }
                        }
                        uploadDatas();
                    }
                    // The failure text comes from the message string in the message data and is
                    // only logged.
                    LogUtil.i(msg.getData().getString("message"));
                    break;
                // Uploads the queue entry at index uploadCount through MyApp.mService, passing
                // this handler for the result. uploadImagesAndRecords resets uploadCount to 0
                // before the first 444, and cases 2 and 3 send 444 only while uploadCount is below
                // totalCount, which keeps the index in range.
                case 444:
                    PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo = mPictureInfoOrRecordInfoList.get(uploadCount);
                    MyApp.mService.asyncMultipartUpload(pictureInfoOrRecordInfo.getAliyunpath(), pictureInfoOrRecordInfo.getLocalPath(), mHandler);
                    break;
                case 10:
                    // A missing position defaults to 0. mSelectPictures is matched by path, since
                    // in local fix mode it holds only newly picked pictures.
                    int position = msg.getData().getInt("position", 0);
                    // The path is read before the list entry is removed, since it is still needed
                    // for the database match and for the mSelectPictures match below.
                    String path = pictureList.get(position);
                    try {
                        // Deletes the stored sign-out picture row for this path and report, so the
                        // file is neither queued for upload nor joined into signOutPhoto later.
                        PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo_hc = MyApp.dbUtils.findFirst(Selector.from(PictureInfoOrRecordInfo_HC.class)
                                .where("localPath", "=", path)
                                .and("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID())
                                .and("type", "=", "signOut"));
                        if (pictureInfoOrRecordInfo_hc != null) {
                            MyApp.dbUtils.delete(pictureInfoOrRecordInfo_hc);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (pictureList != null) {
                        if (pictureList.size() > 0) {
                            pictureList.remove(position);
                        }
                    }
                    if (mSelectPictures != null) {
                        for (int k = 0; k < mSelectPictures.size(); k++) {
                            if (path != null && path.equals(mSelectPictures.get(k).getRealPath())) {
                                // Only the first picture with this path is removed; the loop stops
                                // right after it.
                                mSelectPictures.remove(k);
                                break;
                            }
                        }
                    }
                    // saveImageData builds a new adapter over pictureList, so the grid redraws
                    // without the removed picture.
                    saveImageData();
                    break;
                // Opens the picker for photos the page requests. The page's current count comes
                // from gettempH5picCount and at most 9 are allowed in total: with 4 already set
                // the picker allows 5 more, and with 9 or more only a toast is shown.
                case 345:
                    int maxImg = 9;
                    int imgCount = SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5picCount();
                    int imageNum = maxImg - imgCount;
                    if (imageNum > 0) {
                        // Cleared so pictures from an earlier page request are not passed to the
                        // picker as already chosen.
                        mSelectPictures1.clear();
                        if (Build.VERSION.SDK_INT >= 23) {
                            // When camera permission is missing only the request with code 3 is
                            // made, and the picker does not open in this pass.
                            if (QuestionnaireOffLineActivity_HC.this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(QuestionnaireOffLineActivity_HC.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 3);
                            } else {
                                // The picker result comes back to onActivityResult under request
                                // code 9999, where the chosen paths are sent to the page.
                                ImageUtil.selectPictureWithCompress(QuestionnaireOffLineActivity_HC.this, true, PictureConfig.MULTIPLE, imageNum, mSelectPictures1, 9999);
                            }
                        } else {
                            ImageUtil.selectPictureWithCompress(QuestionnaireOffLineActivity_HC.this, true, PictureConfig.MULTIPLE, imageNum, mSelectPictures1, 9999);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "最多选择" + maxImg + "张", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Ends a session: outside local fix mode the recording service is told to stop,
                // then the closing popup opens.
                case 5:
                    if (!"local_fix".equals(from)) {
                        // The service running under MyApp.serviceIntent2 is stopped first, then
                        // RecordService receives a STOP command with the same extras that init
                        // sends with PLAY.
                        if (MyApp.serviceIntent2 != null) {
                            stopService(MyApp.serviceIntent2);
                        }
                        Intent intent = new Intent(QuestionnaireOffLineActivity_HC.this, RecordService.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Key", RecordService.Control.STOP);
                        bundle.putString("newRepotItemID", newRepotItemID);
                        bundle.putString("projectId", updateInfo_hecha.getProjectID());
                        bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                        bundle.putString("activity", "QuestionnaireOffLineAcitvity");
                        intent.putExtras(bundle);
                        startService(intent);
                    }
                    // A PopupWindow needs a live window, so the popup is not opened once
                    // ActivityUtil reports the activity destroyed.
                    if (!ActivityUtil.isDestroy(QuestionnaireOffLineActivity_HC.this)) {
                        getPopupWindow();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sets up the screen from the intent: it loads the report row, copies the config flags, builds
     * the WebView and either shows the saved recording's length (local fix) or starts the
     * recording service. When no row matches newRepotItemID everything after the lookup is
     * skipped, so no page is loaded and updateInfo_hecha stays null.
     */
    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        // Asks PermissionsManager for the manifest's permissions; the callbacks only show toasts,
        // and the recording, camera and location paths still check their own permissions before
        // use.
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
        // The timer label is bound before the record check, so the static field is set even when
        // no record is found.
        time = findViewById(R.id.time);
        if (updateInfo_hecha != null) {
            reportConfigOut = (ReportConfigOut) getIntent().getSerializableExtra("reportConfigOut");
            baseConfigOut = (BaseConfigOut) getIntent().getSerializableExtra("baseConfigOut");
            // If either config extra is missing, the four flags keep their field defaults, so
            // recording is hidden.
            if (reportConfigOut != null && baseConfigOut != null) {
                needAudio = reportConfigOut.getIsAudioRecord();
                isSignOut = reportConfigOut.getIsSignOut();
                isWatermark = reportConfigOut.getIsWatermark();
                isSignIn = reportConfigOut.getIsSignIn();
            }

            // initView starts loading the page; its page-finished callback later reads jsonStr,
            // which getData at the end of this method fills in.
            initView();

            if (needAudio == 1) {// 需要录音
                if ("local_fix".equals(from)) {
                    try {
                        // Only the first quanjuluyin record row of this report is used; with none,
                        // localPath stays null and the timer keeps its layout text.
                        List<PictureInfoOrRecordInfo_HC> quanjuluyin = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "quanjuluyin").and("style", "=", "record"));
                        if (quanjuluyin != null && quanjuluyin.size() > 0) {
                            localPath = quanjuluyin.get(0).getLocalPath();
                            // The stored path can be the text "null", which counts as missing just
                            // like an empty path.
                            if (!("null".equals(localPath)) && !TextUtils.isEmpty(localPath)) {
                                if (mediaPlayer == null) {
                                    mediaPlayer = new MediaPlayer();
                                }
                                try {
                                    // reset and a synchronous prepare make getDuration readable
                                    // here. It returns milliseconds, so 125,000 ms becomes 125
                                    // seconds before DateUtils.calculateTime formats it for the
                                    // label.
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(localPath);
                                    mediaPlayer.prepare();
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
                } else {
                    // A new session shows the timer and record button and asks RecordService to
                    // PLAY. Without the audio permission only the request with code 2 is made, and
                    // onRequestPermissionsResult starts the service when it is granted.
                    time.setVisibility(View.VISIBLE);
                    imgLuyin.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        } else {
                            // The extras (command, report key, project id, value3 and the activity
                            // tag) are the same set that the later STOP commands send.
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
                // Reports without audio hide both the timer and the record button, so the
                // recording service is never started for them.
                time.setVisibility(View.GONE);
                imgLuyin.setVisibility(View.GONE);
            }

            try {
                // Creates the QuestionnairePicture table when it is absent; a failure is only
                // printed.
                MyApp.dbUtils.createTableIfNotExist(QuestionnairePicture.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            getData();
        }

    }

    // 高德定位
    public void initAddress() {
        // A permission request with code 50 is made only when both coarse and fine location are
        // denied. If either is granted, or below API 23, GaoDeTrackUtil starts at once and writes
        // the address into tv_address, which the popup must already have bound.
        if (Build.VERSION.SDK_INT >= 23) {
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
        // The callbacks only show a toast; a denial does not close the activity or stop init.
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
        // Reads the questionnaire JSON stored on the report row. A missing row or empty text
        // leaves jsonStr and ignoreDataIndexIdList unset, and a parse error is only printed.
        if (updateInfo_hecha != null) {
            String questionnaire = updateInfo_hecha.getQuestionnaire();
            if (!TextUtils.isEmpty(questionnaire)) {
                try {
                    JSONObject object = new JSONObject(Objects.requireNonNull(questionnaire));
                    // optString returns an empty string for a missing key, so absent values become
                    // "" rather than null.
                    jsonStr = object.optString("queJson");
                    ignoreDataIndexIdList = object.optString("ignoreDataIndexIdList");
                    String queVersionId = object.optString("queVersionId");
                    // The version and questionnaire ids are set on the in-memory row only; they
                    // reach the database when a later handler updates or re-saves the row, and
                    // uploadDatas reads them from the row.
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
        // The WebView is built in code and matches its parent in both directions, with a 10-pixel
        // left padding and none elsewhere.
        mWebview = new WebView(this);
        mWebview.setLayoutParams(layoutParams);
        int leftPadding = 10;// 左边边距
        int topPadding = 0;// 上边边距
        int rightPadding = 0;// 右边边距
        int bottomPadding = 0;// 底部边距
        mWebview.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        // Added to the bound layout container, which is the parent that onDestroy removes it from.
        layout.addView(mWebview);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书错误时取消加载
            }
        });
        // The bridge is exposed to page scripts as the global object android and receives this
        // activity, the WebView and mHandler, so page calls can reach the handler cases.
        mWebview.addJavascriptInterface(new JsJavaBridge(this, this, mWebview, mHandler), "android");
        // 配置webSettings
        mWebSettings = mWebview.getSettings();
        PWUtils.initWebSetting(mWebSettings, this);

        mWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 更新进度条
                if (newProgress == 100) {
                    proWebview.setVisibility(View.GONE);
                } else {
                    // The bar is shown again when a new load starts after an earlier one reached
                    // 100.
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
        // Links go to JsJavaBridge.openOutside first, and if it takes the link nothing more
        // happens here. Otherwise, before Android 8.0 the link is loaded into this view by hand,
        // and from 8.0 returning false lets the WebView load it itself.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (JsJavaBridge.openOutside(view.getContext(), url)) {
                    return true;
                }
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

                // After the page has loaded, the survey is started from a task posted to the
                // view's thread.
                mWebview.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // A ConcurrentSkipListMap keeps keys sorted, so this payload
                            // serialises as answerData, id, mode, surveyJSON in that order.
                            reqBody = new ConcurrentSkipListMap<>();
                            // Answers cached under the report key in MyApp.acache are restored
                            // from their answerData text; with no cache entry an empty map is
                            // sent, so the survey starts blank.
                            JSONObject answerJsons = MyApp.acache.getAsJSONObject(newRepotItemID);
                            if (answerJsons != null) {
                                String jsonStr = answerJsons.optString("answerData");
                                Map map = JSON.parseObject(jsonStr, Map.class);
                                reqBody.put("answerData", map);
                            } else {
                                reqBody.put("answerData", new HashMap<>());

                            }
                            reqBody.put("id", newRepotItemID);
                            reqBody.put("surveyJSON", PWUtils.getString(jsonStr));
                            // The mode is fixed to "edit" for every load from this screen.
                            reqBody.put("mode", "edit");
                            // Serialising twice turns the JSON object into a JSON string literal:
                            // a body like {"id":"a"} becomes "{\"id\":\"a\"}", which drops into
                            // the script call as one quoted string argument for initSurvey.
                            String paramStr = JSON.toJSONString(JSON.toJSONString(reqBody));
                            // The view can be gone by the time this task runs, after onDestroy has
                            // nulled the field.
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

    /**
     * Runs on the UI thread. An empty url is ignored; otherwise the view is blanked and its
     * history and cache cleared before the page loads, so neither an older page nor a cached copy
     * is shown.
     */
    private void runWebView(String url) {
        runOnUiThread(() -> {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();
            mWebview.clearCache(true);
            mWebview.loadUrl(url);
        });
    }

    //返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens a save prompt instead of leaving; any other key gets the default
        // handling.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Project id, sub-project id and name are captured before the dialog, and the
                // navigation after it uses these copies.
                final String projectId = updateInfo_hecha.getProjectID();
                final String spId = updateInfo_hecha.getSubProjectID();
                final String projectName = updateInfo_hecha.getProjectName();
                commomDialog = new CommomDialog(QuestionnaireOffLineActivity_HC.this,R.style.dialog,"是否保存当前案件记录?", (dialog, confirm) -> {

                        // Save: the page steps back if it can, recording stops outside local fix
                        // mode, and the row's audio, photo, sign-out and timing fields are
                        // refreshed and written back with update.
                        if (confirm){
                            if (mWebview.canGoBack()){
                                mWebview.goBack();//返回上一页面
                            }
                            if (!"local_fix".equals(from)){
                                if (MyApp.serviceIntent2 != null){
                                    stopService(MyApp.serviceIntent2);
                                }
                                Intent stopIntent2 = new Intent(QuestionnaireOffLineActivity_HC.this, RecordService.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("Key", RecordService.Control.STOP);
                                bundle.putString("newRepotItemID",newRepotItemID);
                                bundle.putString("projectId",updateInfo_hecha.getProjectID());
                                bundle.putString("newRepotItemID_hashcode",updateInfo_hecha.getValue3());
                                bundle.putString("activity","QuestionnaireOffLineAcitvity");
                                stopIntent2.putExtras(bundle);
                                startService(stopIntent2);
                            }
                            // recordAudio becomes ALIYU_BUCKET plus the aliyunpath of the first
                            // quanjuluyin record row, or an empty string when there is none;
                            // without audio it keeps its current value.
                            if (needAudio == 1 ){
                                //录音保存录音文件
                                try {
                                    List<PictureInfoOrRecordInfo_HC> recordInfoList = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class)
                                            .where("newRepotItemID","=",newRepotItemID)
                                            .and("type","=","quanjuluyin")
                                            .and("style","=","record"));
                                    if (recordInfoList != null && recordInfoList.size() > 0){
                                        PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo_hc = recordInfoList.get(0);
                                        updateInfo_hecha.setRecordAudio(Constant.ALIYU_BUCKET + pictureInfoOrRecordInfo_hc.getAliyunpath());
                                    }else {
                                        updateInfo_hecha.setRecordAudio("");
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            //保存图片数据
                            try {
                                // All picture rows of the report are read and split by type; rows
                                // whose type is neither signIn nor signOut are left out of both
                                // lists.
                                pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class)
                                        .where("newRepotItemID","=",newRepotItemID)
                                        .and("style","=","picture"));
                                if (pictureInfoListAll != null && pictureInfoListAll.size() > 0){
                                    pictureInfoListSignIn = new ArrayList<>();
                                    pictureInfoListSignOut = new ArrayList<>();
                                    for (int i = 0; i < pictureInfoListAll.size(); i++) {
                                        if ("signIn".equals(pictureInfoListAll.get(i).getType())){
                                            pictureInfoListSignIn.add(pictureInfoListAll.get(i));
                                        }else if ("signOut".equals(pictureInfoListAll.get(i).getType())){
                                            pictureInfoListSignOut.add(pictureInfoListAll.get(i));
                                        }
                                    }
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // Paths are joined with commas, each prefixed by ALIYU_BUCKET: with
                            // prefix B and aliyunpaths p1 and p2 the field becomes "Bp1,Bp2". A
                            // missing or empty list gives an empty string.
                            if (pictureInfoListSignIn != null) {
                                if (pictureInfoListSignIn.size() > 0) {
                                    StringBuffer signInBuffer = null;
                                    //根据数据库里图片的阿里云路径拼接
                                    for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                        if (signInBuffer == null) {
                                            signInBuffer = new StringBuffer();
                                        } else {
                                            signInBuffer.append(",");
                                        }
                                        signInBuffer.append(Constant.ALIYU_BUCKET);
                                        signInBuffer.append(pictureInfoListSignIn.get(i).getAliyunpath());
                                    }
                                    updateInfo_hecha.setSignInPhoto(signInBuffer.toString());
                                }else {
                                    updateInfo_hecha.setSignInPhoto("");
                                }
                            }else {
                                updateInfo_hecha.setSignInPhoto("");
                            }
                            if (pictureInfoListSignOut != null) {
                                if (pictureInfoListSignOut.size() > 0) {
                                    StringBuffer signOutBuffer = null;
                                    for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                        if (signOutBuffer == null) {
                                            signOutBuffer = new StringBuffer();
                                        } else {
                                            signOutBuffer.append(",");
                                        }
                                        signOutBuffer.append(Constant.ALIYU_BUCKET);
                                        signOutBuffer.append(pictureInfoListSignOut.get(i).getAliyunpath());
                                    }
                                    updateInfo_hecha.setSignOutPhoto(signOutBuffer.toString());
                                }else {
                                    updateInfo_hecha.setSignOutPhoto("");
                                }
                            }else {
                                updateInfo_hecha.setSignOutPhoto("");
                            }
                            //以下是上传的案件信息
                            if (isOpenPop){
                                // Once the popup has been opened, its description and the
                                // temporary map address from SharePreferenceUtils are saved, and
                                // the coordinate is written as latitude, a comma, then longitude.
                                updateInfo_hecha.setSignOutDescription("" + editText.getText());
                                updateInfo_hecha.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                                updateInfo_hecha.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude()+ "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                                Date signIn = updateInfo_hecha.getSignInTime();
                                Date signOut = new Date(System.currentTimeMillis());
                                updateInfo_hecha.setSignOutTime(signOut);
                                // The gap is cast to int after dividing by 1000: 330,500 ms gives
                                // 330 seconds.
                                int time = (int) ((signOut.getTime() - signIn.getTime()) / 1000);
                                if (time <= 0){
                                    updateInfo_hecha.setAnswerTime(100);//默认值
                                }else {
                                    updateInfo_hecha.setAnswerTime(time);//签退时间减去签到时间，单位秒
                                }
                            }else {
                                // Without the popup the sign-out description, location and
                                // coordinate are blanked, but the sign-out time and answer time
                                // are still set.
                                updateInfo_hecha.setSignOutDescription("");
                                updateInfo_hecha.setSignOutLocation("");
                                updateInfo_hecha.setSignOutCoordinate("");
                                Date signIn = updateInfo_hecha.getSignInTime();
                                Date signOut = new Date(System.currentTimeMillis());
                                updateInfo_hecha.setSignOutTime(signOut);
                                int time = (int) ((signOut.getTime() - signIn.getTime()) / 1000);
                                if (time <= 0){
                                    updateInfo_hecha.setAnswerTime(100);//默认值
                                }else {
                                    updateInfo_hecha.setAnswerTime(time);//签退时间减去签到时间，单位秒
                                }
                            }
                            try {
                                // The row is updated in place, keeping its database identity; a
                                // failure is only printed.
                                MyApp.dbUtils.update(updateInfo_hecha);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }else {
                            // Don't save: outside local fix mode recording stops and the report
                            // row is deleted from the database; in local fix mode nothing is
                            // changed.
                            if (!"local_fix".equals(from)){
                                if (MyApp.serviceIntent2 != null){
                                    stopService(MyApp.serviceIntent2);
                                }
                                Intent stopIntent2 = new Intent(QuestionnaireOffLineActivity_HC.this, RecordService.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("Key", RecordService.Control.STOP);
                                bundle.putString("newRepotItemID",newRepotItemID);
                                bundle.putString("projectId",updateInfo_hecha.getProjectID());
                                bundle.putString("newRepotItemID_hashcode",updateInfo_hecha.getValue3());
                                bundle.putString("activity","QuestionnaireOffLineAcitvity");
                                stopIntent2.putExtras(bundle);
                                startService(stopIntent2);
                                try {
                                    MyApp.dbUtils.delete(updateInfo_hecha);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        // After either choice a new session opens HeChaProjectInfoActivity for the
                        // project and closes this screen, while local fix mode only closes this
                        // screen.
                        if (!"local_fix".equals(from)){
                            Intent intent = new Intent(QuestionnaireOffLineActivity_HC.this, HeChaProjectInfoActivity.class);//返回到项目详情界面
                            intent.putExtra("projectId",projectId);
                            intent.putExtra("spId",spId);
                            intent.putExtra("projectName",projectName);
                            startActivity(intent);
                            finish();
                        }else {
                            finish();
                        }
                        dialog.dismiss();
                });
                // Returning true consumes the back key, so the activity stays open until the
                // dialog is answered.
                commomDialog.setTitle("提示").setPositiveButton("保存").setNegativeButton("暂不保存").show();
                return true;
        }
        // Other keys reach the base class unchanged.
        return super.onKeyDown(keyCode, event);

    }
    /**
     * 结束页面时清理并销毁WebView
     */
    @Override
    protected void onDestroy() {
        // The view is blanked, cleared, removed from its parent and only then destroyed, and the
        // field is nulled so later posted tasks that check it find no view.
        if (mWebview != null) {
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();
            mWebview.clearCache(true);
            ((ViewGroup) mWebview.getParent()).removeView(mWebview); //先从父布局移除再销毁
            mWebview.destroy();
            mWebview = null;
        }
        // The playback timer, player and recorder are stopped and released so nothing keeps
        // running after the screen closes.
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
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
    protected void onResume() {
        super.onResume();
        // JavaScript is enabled while the activity is in the foreground and disabled again in
        // onPause and onStop.
        if (mWebSettings != null){
            mWebSettings.setJavaScriptEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWebSettings != null){
            mWebSettings.setJavaScriptEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebSettings != null){
            mWebSettings.setJavaScriptEnabled(false);
        }
    }

    /**
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker or map screen changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {

                    case PictureConfig.CHOOSE_REQUEST:
                        // Grid picker result: the picker was given mSelectPictures as its current
                        // selection, so the result is taken as the full new selection.
                        List<LocalMedia> pictures = PictureSelector.obtainMultipleResult(data);
                        mSelectPictures.clear();
                        // In a new session the result replaces all sign-out photos: pictureList is
                        // emptied and every stored signOut picture row of the report is deleted
                        // before new rows are saved. In local fix mode the existing entries stay
                        // and new paths are appended.
                        if (!"local_fix".equals(from)){
                            pictureList.clear();
                            try {
                                List<PictureInfoOrRecordInfo_HC> infoList = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class)
                                        .where("newRepotItemID", "=", newRepotItemID)
                                        .and("type", "=", "signOut")
                                        .and("style","=","picture"));
                                if (infoList != null){
                                    MyApp.dbUtils.deleteAll(infoList);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        mSelectPictures.addAll(pictures);
                        // An empty result only shows a toast and leaves pictureList as it is.
                        if (mSelectPictures.isEmpty()){
                            Toast.makeText(getApplicationContext(),"照片选取失败",Toast.LENGTH_SHORT).show();
                        }else {
                            for (int i = 0; i < mSelectPictures.size(); i++) {
                                String path = mSelectPictures.get(i).getRealPath();
                                // Paths already in pictureList are skipped, so a picture kept from
                                // the stored record is neither listed nor saved twice.
                                if (pictureList.contains(path)) {
                                    continue;
                                }
                                pictureList.add(path);
                                // The grid adapter is rebuilt after each added path, before its
                                // database row is saved.
                                saveImageData();
                                PictureInfoOrRecordInfo_HC picData = new PictureInfoOrRecordInfo_HC();
                                picData.setLocalPath(path);
                                // The upload key is zipoutput/projectId/value3/case/pic/ plus the
                                // file name: for /storage/DCIM/a.jpg only the last segment a.jpg
                                // is appended.
                                picData.setAliyunpath("zipoutput" + "/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + path.substring(path.lastIndexOf("/") + 1));
                                picData.setType("signOut");
                                picData.setProjectId(updateInfo_hecha.getProjectID());
                                picData.setStyle("picture");
                                // New rows start as "未上传", so the next upload queue includes them.
                                picData.setUploadType("未上传");
                                picData.setNewRepotItemID(newRepotItemID);
                                try {
                                    MyApp.dbUtils.save(picData);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case 8888:
                        // Result of the map screen opened from layout_dingwei; its address extra
                        // replaces the popup's address text.
                        String address = data.getStringExtra("address");
                        tv_address.setText(address);
                        break;
                    case 9999:
                        if (data != null && resultCode == RESULT_OK) {
                            // Page photo pick: count and stringBuffer are reset so paths from an
                            // earlier pick are not sent again.
                            count = 0;//图片选取数量，用于区分js请求分启的时机
                            stringBuffer = null;
                            List<LocalMedia> pictures1 = PictureSelector.obtainMultipleResult(data);
                            mSelectPictures1.clear();
                            mSelectPictures1.addAll(pictures1);
                            if (mSelectPictures1.isEmpty()){
                                Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                            }else {
                                for (int i = 0; i < mSelectPictures1.size(); i++) {
                                    String path = mSelectPictures1.get(i).getRealPath();
                                    // Paths are joined with commas; picking /p/a.jpg and /p/b.jpg
                                    // builds "/p/a.jpg,/p/b.jpg".
                                    if (stringBuffer == null) {
                                        stringBuffer = new StringBuffer();
                                        stringBuffer.append(path);
                                    }else {
                                        stringBuffer.append(",").append(path);
                                    }
                                    //添加每一个选取的图片路径，当全部选完之后再一次性发送给js
                                    count++;
                                    // count reaches the list size only on the last path, so
                                    // setPhotoData is called once per non-empty pick, with the
                                    // joined paths and the question name from
                                    // gettempH5questionName, both escaped.
                                    if (count == mSelectPictures1.size()){
                                        if (mWebview != null){
                                            mWebview.post(() -> {
                                                //转义反斜杠和单引号，避免破坏js字符串
                                                mWebview.evaluateJavascript("javascript:setPhotoData('"
                                                        + JsJavaBridge.escapeJs(stringBuffer.toString()) + "','"
                                                        + JsJavaBridge.escapeJs(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName())+"')", value -> LogUtil.i("js返回的结果： " + value));

                                            });
                                        }
                                    }
                                }
                            }


                        }
                        break;
                    default:
                        break;
                }

        }
    }

    //播放语音的时候设置进度条的变化
    private void setSeekBarChange( AudioPlayDialog audioPlayDialog){
      // When the user lets go of the seek bar, playback jumps to its progress. updateSeekBar sets
      // the bar's maximum to the duration in milliseconds, so progress is a position in
      // milliseconds.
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
    //用于拖动改变播放进度
    public void seekTo(int position) {
           // Needs mediaPlayer to exist; the seek bar listener passes a position in milliseconds.
           mediaPlayer.seekTo(position);

    }
    //实时更新进度条
    private void updateSeekBar(AudioPlayDialog audioPlayDialog) {
        // 获取音频文件的总时长
        int duration = mediaPlayer.getDuration();

        // 创建 Timer 对象，用于定时更新进度条
        if (seekBarTimer != null) {
            // An earlier timer is cancelled first so only one task updates the bar.
            seekBarTimer.cancel();
        }
        final Timer timer = new Timer();
        seekBarTimer = timer;
        // Each run sets the bar's maximum to the duration and its progress to the current
        // position; the task runs on the Timer's own thread, not on the UI thread.
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 获取当前播放位置
                int currentPosition = mediaPlayer.getCurrentPosition();

                // 更新进度条
                audioPlayDialog.seekBar.setMax(duration);
                audioPlayDialog.seekBar.setProgress(currentPosition);
            }
        };

        // 每 1000 毫秒更新一次进度条
        timer.schedule(task, 0, 1000);

        // 在播放完毕时取消 Timer
        mediaPlayer.setOnCompletionListener(mp -> {
            // On completion the timer and its task are cancelled, so the bar stays at its last
            // position.
            timer.cancel();
            task.cancel();
        });
    }

    /**
     * Builds and shows the bottom popup that finishes a questionnaire. The value "local_fix" in
     * from reworks a saved record and returns to AbnormalCaseActivity_HC. Any other value, null
     * included, saves a new report and goes to HeChaProjectInfoActivity. Within each flow,
     * isSignIn and isSignOut decide which parts of the popup are visible and which photo fields
     * are filled. updateInfo_hecha must be set before opening in local fix mode, where it is read
     * at once, and in every mode before submit. pictureList must be non-null in local fix mode,
     * and mHandler must be non-null when isSignOut is 1 in the other mode.
     */
    private void getPopupWindow() {
        // Marks the popup as opened, which the back handlers use to decide what sign-out data to
        // keep.
        isOpenPop = true;
        LayoutInflater inflater = LayoutInflater.from(this);

        View pop_view = inflater.inflate(R.layout.popupwindow_gridview2, null, false);
        // The popup spans the screen width and is focusable, so the description box can take
        // keyboard input.
        popWindow = new PopupWindow(pop_view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // The window resizes for the soft keyboard so the description box is not covered by it.
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        // A background drawable is set so the popup can be closed by touching outside it.
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The activity is dimmed to half opacity while the popup shows, and PopupDismissListener
        // is attached for the dismiss.
        PWUtils.backgroundAlpha(0.5f, QuestionnaireOffLineActivity_HC.this);
        popWindow.setOnDismissListener(new PopupDismissListener(QuestionnaireOffLineActivity_HC.this));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // The popup takes 90% of the screen height: on a 2,000-pixel screen Math.round(1800.0f)
        // gives 1,800 pixels.
        popWindow.setHeight(Math.round(height * 0.9f));
        popWindow.setAnimationStyle(R.style.pop_shop_anim);

        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        myGridView = pop_view.findViewById(R.id.gridView);

        ImageView xiala = pop_view.findViewById(R.id.xiala);
        // The xiala arrow closes the popup without saving anything.
        xiala.setOnClickListener(v -> popWindow.dismiss());

        RelativeLayout layout_dingwei = pop_view.findViewById(R.id.layout_dingwei);
        LinearLayout layout_zhaopian = pop_view.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = pop_view.findViewById(R.id.tv_qiandaoxinxi);
        editText = pop_view.findViewById(R.id.description);
        tv_address = pop_view.findViewById(R.id.address);
        ImageView image_empty = pop_view.findViewById(R.id.image_empty);
        // Local fix: sign-out parts are shown only when isSignOut is 1, and the stored
        // description, sign-out photos and location are loaded into them.
        if ("local_fix".equals(from)) {
            //本地修复时
            if (isSignOut == 1) {
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
                image_empty.setVisibility(View.GONE);
            } else {
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                image_empty.setVisibility(View.VISIBLE);
            }
            // The stored description is written to the box even when the box is hidden, and the
            // submit reads it back from there.
            editText.setText(PWUtils.getString(updateInfo_hecha.getSignOutDescription()));
            try {
                // Stored sign-out picture paths replace pictureList only when at least one row
                // exists; otherwise the list keeps what it already holds.
                List<PictureInfoOrRecordInfo_HC> picSignOutlist = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()).and("type", "=", "signOut").and("style", "=", "picture"));
                if (picSignOutlist.size() > 0) {
                    pictureList.clear();
                    for (int i = 0; i < picSignOutlist.size(); i++) {
                        pictureList.add(picSignOutlist.get(i).getLocalPath());
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // With no stored sign-out location a fresh lookup starts through initAddress;
            // otherwise the stored text is shown.
            if (TextUtils.isEmpty(updateInfo_hecha.getSignOutLocation())) {
                //如果数据库中保存的签退位置为空，则重新获取位置
                initAddress();
            } else {
                tv_address.setText(PWUtils.getString(updateInfo_hecha.getSignOutLocation()));
            }

            // Submit in local fix mode. The record's audio and photo fields are refreshed from the
            // database, the sign-in and sign-out combination decides which fields are filled, and
            // the row is then uploaded when online, or only updated before returning to
            // AbnormalCaseActivity_HC.
            pop_view.findViewById(R.id.button).setOnClickListener(v -> {
                // recordAudio comes from the first quanjuluyin record row when audio is needed and
                // is emptied when it is not.
                if (needAudio == 1) {
                    try {
                        List<PictureInfoOrRecordInfo_HC> picQuanjuluyinlist = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "quanjuluyin").and("style", "=", "record"));
                        if (picQuanjuluyinlist != null && picQuanjuluyinlist.size() > 0) {
                            PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo_hc = picQuanjuluyinlist.get(0);
                            updateInfo_hecha.setRecordAudio(Constant.ALIYU_BUCKET + pictureInfoOrRecordInfo_hc.getAliyunpath());
                        } else {
                            updateInfo_hecha.setRecordAudio("");
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    updateInfo_hecha.setRecordAudio("");
                }

                try {
                    pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));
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

                // Sign-in and sign-out both enabled: both photo fields are built from the split
                // rows.
                if (isSignIn == 1 && isSignOut == 1) {
                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            StringBuffer buffer = null;
                            for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                if (buffer == null) {
                                    buffer = new StringBuffer();
                                } else {
                                    buffer.append(",");
                                }
                                buffer.append(Constant.ALIYU_BUCKET + pictureInfoListSignIn.get(i).getAliyunpath());
                            }
                            updateInfo_hecha.setSignInPhoto(buffer.toString());
                        } else {
                            updateInfo_hecha.setSignInPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignInPhoto("");
                    }
                    if (pictureInfoListSignOut != null) {
                        if (pictureInfoListSignOut.size() > 0) {
                            StringBuffer buffer = null;
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (buffer == null) {
                                    buffer = new StringBuffer();
                                } else {
                                    buffer.append(",");
                                }
                                buffer.append(Constant.ALIYU_BUCKET + pictureInfoListSignOut.get(i).getAliyunpath());
                            }
                            updateInfo_hecha.setSignOutPhoto(buffer.toString());
                        } else {
                            updateInfo_hecha.setSignOutPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignOutPhoto("");
                    }
                    // The description is taken from the box as text; an empty box gives an empty
                    // string.
                    updateInfo_hecha.setSignOutDescription(editText.getText() + "");
                    // Local fix keeps the location and coordinate the record holds at click time.
                    // Without a stored location, the temporary map position is used, as the
                    // new-report handler does.
                    if (TextUtils.isEmpty(updateInfo_hecha.getSignOutLocation())) {
                        updateInfo_hecha.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                        updateInfo_hecha.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                    }
                    Date signInTime = updateInfo_hecha.getSignInTime();
                    Date signOutTime = new Date(System.currentTimeMillis());
                    updateInfo_hecha.setSignOutTime(signOutTime);
                    long timeLong = signOutTime.getTime() - signInTime.getTime();
                    //毫秒除以1000得到秒，不大于0时记为100
                    int answerTime = (int) (timeLong / 1000);
                    // For example a gap of 61,900 ms is stored as 61 seconds.
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {
                        updateInfo_hecha.setAnswerTime(answerTime);
                    }

                    // Online: photo and audio answers are turned into upload rows, the answers are
                    // packed into answerJson, the row is updated and the upload run starts.
                    // Offline: only the row is updated.
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        try {
                            // takephoto answers are rebuilt as upload rows. The report's existing
                            // questionnaire picture rows are deleted first, but only when at least
                            // one takephoto answer exists, so the older rows stay otherwise.
                            List<QuestionnaireChildEntity> photoEntities = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("questionType", "=", "takephoto").and("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (photoEntities != null && photoEntities.size() > 0) {
                                List<PictureInfoOrRecordInfo_HC> modelBeans_1 = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire").and("style", "=", "picture"));
                                if (modelBeans_1 != null && modelBeans_1.size() > 0) {
                                    MyApp.dbUtils.deleteAll(modelBeans_1);
                                }
                                for (int i = 0; i < photoEntities.size(); i++) {
                                    String answerJson = photoEntities.get(i).getAnswer();
                                    String questionName = photoEntities.get(i).getName();
                                    // Each answer is read as a JSON array of local paths. A parse
                                    // error ends this whole block through the catch, so answers
                                    // after a bad one get no rows, while the rows deleted above
                                    // stay deleted.
                                    JSONArray array = new JSONArray(answerJson);
                                    for (int j = 0; j < array.length(); j++) {
                                        PictureInfoOrRecordInfo_HC modelBean = new PictureInfoOrRecordInfo_HC();
                                        modelBean.setLocalPath(array.optString(j));
                                        // The key follows the grid photos' pattern,
                                        // zipoutput/projectId/value3/case/pic/ plus the file name;
                                        // /x/img1.jpg gives img1.jpg.
                                        modelBean.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + array.optString(j).substring((array.optString(j).lastIndexOf("/") + 1)));
                                        modelBean.setType("questionnaire");
                                        modelBean.setStyle("picture");
                                        // The question name links the row back to its answer when
                                        // the answer map is built below.
                                        modelBean.setQuestionName(questionName);
                                        modelBean.setProjectId(updateInfo_hecha.getProjectID());
                                        modelBean.setUploadType("未上传");
                                        modelBean.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(modelBean);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }


                        try {
                            // The same rebuild for takeaudio answers, using record rows instead of
                            // picture rows.
                            List<QuestionnaireChildEntity> photoEntities = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("questionType", "=", "takeaudio").and("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (photoEntities != null && photoEntities.size() > 0) {
                                List<PictureInfoOrRecordInfo_HC> modelBeans_1 = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire").and("style", "=", "record"));
                                if (modelBeans_1 != null && modelBeans_1.size() > 0) {
                                    MyApp.dbUtils.deleteAll(modelBeans_1);
                                }
                                for (int i = 0; i < photoEntities.size(); i++) {
                                    String answerJson = photoEntities.get(i).getAnswer();
                                    String questionName = photoEntities.get(i).getName();
                                    JSONArray array = new JSONArray(answerJson);
                                    for (int j = 0; j < array.length(); j++) {
                                        PictureInfoOrRecordInfo_HC modelBean = new PictureInfoOrRecordInfo_HC();
                                        modelBean.setLocalPath(array.optString(j));
                                        modelBean.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "//case/audio/" + array.optString(j).substring((array.optString(j).lastIndexOf("/") + 1)));
                                        modelBean.setType("questionnaire");
                                        modelBean.setStyle("record");
                                        modelBean.setQuestionName(questionName);
                                        modelBean.setProjectId(updateInfo_hecha.getProjectID());
                                        modelBean.setUploadType("未上传");
                                        modelBean.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(modelBean);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }

                        // Builds the answer map sent as answerJson: one entry per question name,
                        // converting each stored answer text to the type its question needs.
                        Map<String, Object> map = new HashMap<>();
                        try {
                            List<QuestionnaireChildEntity> temp = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (temp != null && temp.size() > 0) {
                                for (int j = 0; j < temp.size(); j++) {
                                    if ("checkbox".equals(temp.get(j).getQuestionType())) {
                                        // checkbox answers containing [ are parsed as JSON arrays,
                                        // so ["A","B"] becomes a two-item list, while an answer
                                        // such as A stays text.
                                        if (temp.get(j).getAnswer().contains("[")) {
                                            map.put(temp.get(j).getName(), JSON.parseArray(temp.get(j).getAnswer()));
                                        } else {
                                            map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                        }
                                    } else if ("takephoto".equals(temp.get(j).getQuestionType())) {
                                        // Photo and audio questions answer with the list of
                                        // ALIYU_BUCKET plus aliyunpath of their rows. Empty paths
                                        // are left out, and a question with no rows gets an empty
                                        // list.
                                        List<PictureInfoOrRecordInfo_HC> modelBeans = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("questionName", "=", temp.get(j).getName()).and("newRepotItemID", "=", temp.get(j).getParentId()).and("style", "=", "picture"));
                                        if (modelBeans != null && modelBeans.size() > 0) {
                                            List<String> aliyunPaths = new ArrayList<>();
                                            for (int k = 0; k < modelBeans.size(); k++) {
                                                if (!PWUtils.isEmpty(modelBeans.get(k).getAliyunpath())) {
                                                    aliyunPaths.add(Constant.ALIYU_BUCKET + modelBeans.get(k).getAliyunpath());
                                                }
                                            }
                                            map.put(temp.get(j).getName(), aliyunPaths);
                                        } else {
                                            map.put(temp.get(j).getName(), new ArrayList<String>());
                                        }
                                    } else if ("takeaudio".equals(temp.get(j).getQuestionType())) {
                                        List<PictureInfoOrRecordInfo_HC> modelBeans = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("questionName", "=", temp.get(j).getName()).and("newRepotItemID", "=", temp.get(j).getParentId()).and("style", "=", "record"));
                                        if (modelBeans != null && modelBeans.size() > 0) {
                                            List<String> aliyunPaths = new ArrayList<>();
                                            for (int k = 0; k < modelBeans.size(); k++) {
                                                if (!PWUtils.isEmpty(modelBeans.get(k).getAliyunpath())) {
                                                    aliyunPaths.add(Constant.ALIYU_BUCKET + modelBeans.get(k).getAliyunpath());
                                                }
                                            }
                                            map.put(temp.get(j).getName(), aliyunPaths);
                                        } else {
                                            map.put(temp.get(j).getName(), new ArrayList<String>());
                                        }
                                    } else if ("matrix".equals(temp.get(j).getQuestionType()) || "matrixdropdown".equals(temp.get(j).getQuestionType())) {
                                        // matrix and matrixdropdown answers are parsed as JSON
                                        // objects.
                                        map.put(temp.get(j).getName(), JSON.parseObject(temp.get(j).getAnswer()));
                                    } else if ("boolean".equals(temp.get(j).getQuestionType())) {
                                        // Boolean.parseBoolean gives true only for "true" in any
                                        // letter case, so "yes" or an empty answer becomes false.
                                        map.put(temp.get(j).getName(), Boolean.parseBoolean(temp.get(j).getAnswer()));
                                    } else {
                                        map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        // The map is stored as JSON in answerJson, and uploadDatas sends that
                        // text.
                        String answerJsonOfITEM = JSON.toJSONString(map);
                        updateInfo_hecha.setAnswerJson(answerJsonOfITEM);
                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        // Starts the upload run; uploadDatas posts the report after the last file,
                        // or at once when nothing is pending.
                        uploadImagesAndRecords();
                    } else {
                        // Offline in local fix mode: the row is saved and the user returns to
                        // AbnormalCaseActivity_HC; no files or report are sent from here.
                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                        // Local fix returns to AbnormalCaseActivity_HC with the project ID and name.
                        Intent intent = new Intent(getApplicationContext(), AbnormalCaseActivity_HC.class);
                        intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                        intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                        startActivity(intent);
                        finish();
                    }
                } else if (isSignIn == 0 && isSignOut == 1) {
                    updateInfo_hecha.setSignInPhoto("");
                    if (pictureInfoListSignOut != null) {
                        if (pictureInfoListSignOut.size() > 0) {
                            StringBuffer buffer = null;
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (buffer == null) {
                                    buffer = new StringBuffer();
                                } else {
                                    buffer.append(",");
                                }
                                buffer.append(Constant.ALIYU_BUCKET);
                                buffer.append(pictureInfoListSignOut.get(i).getAliyunpath());
                            }
                            updateInfo_hecha.setSignOutPhoto(buffer.toString());
                        } else {
                            updateInfo_hecha.setSignOutPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignOutPhoto("");
                    }
                    updateInfo_hecha.setSignOutDescription(editText.getText() + "");
                    if (TextUtils.isEmpty(updateInfo_hecha.getSignOutLocation())) {
                        updateInfo_hecha.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                        updateInfo_hecha.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                    }
                    Date signInTime = updateInfo_hecha.getSignInTime();
                    Date signOutTime = new Date(System.currentTimeMillis());
                    updateInfo_hecha.setSignOutTime(signOutTime);
                    long timeLong = signOutTime.getTime() - signInTime.getTime();
                    //毫秒除以1000得到秒，不大于0时记为100
                    int answerTime = (int) (timeLong / 1000);
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {
                        updateInfo_hecha.setAnswerTime(answerTime);
                    }

                    // Online handling below matches the combined branch: answer rows are rebuilt,
                    // answerJson is stored and the upload run starts.
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        try {
                            List<QuestionnaireChildEntity> photoEntities = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("questionType", "=", "takephoto").and("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (photoEntities != null && photoEntities.size() > 0) {
                                List<PictureInfoOrRecordInfo_HC> modelBeans_1 = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire").and("style", "=", "picture"));
                                if (modelBeans_1 != null && modelBeans_1.size() > 0) {
                                    MyApp.dbUtils.deleteAll(modelBeans_1);
                                }
                                for (int i = 0; i < photoEntities.size(); i++) {
                                    String answerJson = photoEntities.get(i).getAnswer();
                                    String questionName = photoEntities.get(i).getName();
                                    JSONArray array = new JSONArray(answerJson);
                                    for (int j = 0; j < array.length(); j++) {
                                        PictureInfoOrRecordInfo_HC modelBean = new PictureInfoOrRecordInfo_HC();
                                        modelBean.setLocalPath(array.optString(j));
                                        // Same key pattern as the grid photos:
                                        // zipoutput/projectId/value3/case/pic/ plus the file name.
                                        modelBean.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + array.optString(j).substring((array.optString(j).lastIndexOf("/") + 1)));
                                        modelBean.setType("questionnaire");
                                        modelBean.setQuestionName(questionName);
                                        modelBean.setUploadType("未上传");
                                        modelBean.setStyle("picture");
                                        modelBean.setProjectId(updateInfo_hecha.getProjectID());
                                        modelBean.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(modelBean);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }


                        try {
                            List<QuestionnaireChildEntity> photoEntities = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("questionType", "=", "takeaudio").and("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (photoEntities != null && photoEntities.size() > 0) {
                                List<PictureInfoOrRecordInfo_HC> modelBeans_1 = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire").and("style", "=", "record"));
                                if (modelBeans_1 != null && modelBeans_1.size() > 0) {
                                    MyApp.dbUtils.deleteAll(modelBeans_1);
                                }
                                for (int i = 0; i < photoEntities.size(); i++) {
                                    String answerJson = photoEntities.get(i).getAnswer();
                                    String questionName = photoEntities.get(i).getName();
                                    JSONArray array = new JSONArray(answerJson);
                                    for (int j = 0; j < array.length(); j++) {
                                        PictureInfoOrRecordInfo_HC modelBean = new PictureInfoOrRecordInfo_HC();
                                        modelBean.setLocalPath(array.optString(j));
                                        modelBean.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/audio/" + array.optString(j).substring((array.optString(j).lastIndexOf("/") + 1)));
                                        modelBean.setType("questionnaire");
                                        modelBean.setStyle("record");
                                        modelBean.setProjectId(updateInfo_hecha.getProjectID());
                                        modelBean.setQuestionName(questionName);
                                        modelBean.setUploadType("未上传");
                                        modelBean.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(modelBean);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }


                        Map<String, Object> map = new HashMap<>();
                        try {
                            List<QuestionnaireChildEntity> temp = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (temp != null && temp.size() > 0) {
                                for (int j = 0; j < temp.size(); j++) {
                                    if ("checkbox".equals(temp.get(j).getQuestionType())) {
                                        if (temp.get(j).getAnswer().contains("[")) {
                                            map.put(temp.get(j).getName(), JSON.parseArray(temp.get(j).getAnswer()));
                                        } else {
                                            map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                        }
                                    } else if ("takephoto".equals(temp.get(j).getQuestionType())) {
                                        List<PictureInfoOrRecordInfo_HC> modelBeans = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("questionName", "=", temp.get(j).getName()).and("newRepotItemID", "=", temp.get(j).getParentId()).and("style", "=", "picture"));
                                        if (modelBeans != null && modelBeans.size() > 0) {
                                            List<String> aliyunPaths = new ArrayList<>();
                                            for (int k = 0; k < modelBeans.size(); k++) {
                                                if (!PWUtils.isEmpty(modelBeans.get(k).getAliyunpath())) {
                                                    aliyunPaths.add(Constant.ALIYU_BUCKET + modelBeans.get(k).getAliyunpath());
                                                }
                                            }
                                            map.put(temp.get(j).getName(), aliyunPaths);
                                        } else {
                                            map.put(temp.get(j).getName(), new ArrayList<String>());
                                        }
                                    } else if ("takeaudio".equals(temp.get(j).getQuestionType())) {
                                        List<PictureInfoOrRecordInfo_HC> modelBeans = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("questionName", "=", temp.get(j).getName()).and("newRepotItemID", "=", temp.get(j).getParentId()).and("style", "=", "record"));
                                        if (modelBeans != null && modelBeans.size() > 0) {
                                            List<String> aliyunPaths = new ArrayList<>();
                                            for (int k = 0; k < modelBeans.size(); k++) {
                                                if (!PWUtils.isEmpty(modelBeans.get(k).getAliyunpath())) {
                                                    aliyunPaths.add(Constant.ALIYU_BUCKET + modelBeans.get(k).getAliyunpath());
                                                }
                                            }
                                            map.put(temp.get(j).getName(), aliyunPaths);
                                        } else {
                                            map.put(temp.get(j).getName(), new ArrayList<String>());
                                        }
                                    } else if ("matrix".equals(temp.get(j).getQuestionType()) || "matrixdropdown".equals(temp.get(j).getQuestionType())) {
                                        map.put(temp.get(j).getName(), JSON.parseObject(temp.get(j).getAnswer()));
                                    } else if ("boolean".equals(temp.get(j).getQuestionType())) {
                                        map.put(temp.get(j).getName(), Boolean.parseBoolean(temp.get(j).getAnswer()));
                                    } else {
                                        map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        String answerJsonOfITEM = JSON.toJSONString(map);
                        updateInfo_hecha.setAnswerJson(answerJsonOfITEM);
                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        uploadImagesAndRecords();
                    } else {
                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                        Intent intent = new Intent(getApplicationContext(), AbnormalCaseActivity_HC.class);
                        intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                        intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                        startActivity(intent);
                        finish();
                    }
                } else if (isSignOut == 0 && isSignIn == 1) {
                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            StringBuffer buffer = null;
                            for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                if (buffer == null) {
                                    buffer = new StringBuffer();
                                } else {
                                    buffer.append(",");
                                }
                                buffer.append(Constant.ALIYU_BUCKET);
                                buffer.append(pictureInfoListSignIn.get(i).getAliyunpath());
                            }
                            updateInfo_hecha.setSignInPhoto(buffer.toString());
                        } else {
                            updateInfo_hecha.setSignInPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignInPhoto("");
                    }
                    updateInfo_hecha.setSignOutPhoto("");
                    updateInfo_hecha.setSignOutDescription(editText.getText() + "");
                    // The location and coordinate setters are given their own current values, so
                    // both stay as stored.
                    updateInfo_hecha.setSignOutLocation(updateInfo_hecha.getSignOutLocation());
                    updateInfo_hecha.setSignOutCoordinate(updateInfo_hecha.getSignOutCoordinate());
                    Date signInTime = updateInfo_hecha.getSignInTime();
                    Date signOutTime = new Date(System.currentTimeMillis());
                    updateInfo_hecha.setSignOutTime(signOutTime);
                    long timeLong = signOutTime.getTime() - signInTime.getTime();
                    //毫秒除以1000得到秒，不大于0时记为100
                    int answerTime = (int) (timeLong / 1000);
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {
                        updateInfo_hecha.setAnswerTime(answerTime);
                    }

                    // Online handling is the same rebuild, answer packing and upload run as in the
                    // other combinations.
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        try {
                            List<QuestionnaireChildEntity> photoEntities = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("questionType", "=", "takephoto").and("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (photoEntities != null && photoEntities.size() > 0) {
                                List<PictureInfoOrRecordInfo_HC> modelBeans_1 = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire").and("style", "=", "picture"));
                                if (modelBeans_1 != null && modelBeans_1.size() > 0) {
                                    MyApp.dbUtils.deleteAll(modelBeans_1);
                                }
                                for (int i = 0; i < photoEntities.size(); i++) {
                                    String answerJson = photoEntities.get(i).getAnswer();
                                    String questionName = photoEntities.get(i).getName();
                                    JSONArray array = new JSONArray(answerJson);
                                    for (int j = 0; j < array.length(); j++) {
                                        PictureInfoOrRecordInfo_HC modelBean = new PictureInfoOrRecordInfo_HC();
                                        modelBean.setLocalPath(array.optString(j));
                                        modelBean.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + array.optString(j).substring((array.optString(j).lastIndexOf("/") + 1)));
                                        modelBean.setType("questionnaire");
                                        modelBean.setQuestionName(questionName);
                                        modelBean.setUploadType("未上传");
                                        modelBean.setStyle("picture");
                                        modelBean.setProjectId(updateInfo_hecha.getProjectID());
                                        modelBean.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(modelBean);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }


                        try {
                            List<QuestionnaireChildEntity> photoEntities = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("questionType", "=", "takeaudio").and("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (photoEntities != null && photoEntities.size() > 0) {
                                List<PictureInfoOrRecordInfo_HC> modelBeans_1 = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire").and("style", "=", "record"));
                                if (modelBeans_1 != null && modelBeans_1.size() > 0) {
                                    MyApp.dbUtils.deleteAll(modelBeans_1);
                                }
                                for (int i = 0; i < photoEntities.size(); i++) {
                                    String answerJson = photoEntities.get(i).getAnswer();
                                    String questionName = photoEntities.get(i).getName();
                                    JSONArray array = new JSONArray(answerJson);
                                    for (int j = 0; j < array.length(); j++) {
                                        PictureInfoOrRecordInfo_HC modelBean = new PictureInfoOrRecordInfo_HC();
                                        modelBean.setLocalPath(array.optString(j));
                                        modelBean.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/audio/" + array.optString(j).substring((array.optString(j).lastIndexOf("/") + 1)));
                                        modelBean.setType("questionnaire");
                                        modelBean.setQuestionName(questionName);
                                        modelBean.setUploadType("未上传");
                                        modelBean.setStyle("record");
                                        modelBean.setProjectId(updateInfo_hecha.getProjectID());
                                        modelBean.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(modelBean);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }


                        Map<String, Object> map = new HashMap<>();
                        try {
                            List<QuestionnaireChildEntity> temp = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (temp != null && temp.size() > 0) {
                                for (int j = 0; j < temp.size(); j++) {
                                    if ("checkbox".equals(temp.get(j).getQuestionType())) {
                                        if (temp.get(j).getAnswer().contains("[")) {
                                            map.put(temp.get(j).getName(), JSON.parseArray(temp.get(j).getAnswer()));
                                        } else {
                                            map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                        }
                                    } else if ("takephoto".equals(temp.get(j).getQuestionType())) {
                                        List<PictureInfoOrRecordInfo_HC> modelBeans = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("questionName", "=", temp.get(j).getName()).and("newRepotItemID", "=", temp.get(j).getParentId()).and("style", "=", "picture"));
                                        if (modelBeans != null && modelBeans.size() > 0) {
                                            List<String> aliyunPaths = new ArrayList<>();
                                            for (int k = 0; k < modelBeans.size(); k++) {
                                                if (!PWUtils.isEmpty(modelBeans.get(k).getAliyunpath())) {
                                                    aliyunPaths.add(Constant.ALIYU_BUCKET + modelBeans.get(k).getAliyunpath());
                                                }
                                            }
                                            map.put(temp.get(j).getName(), aliyunPaths);
                                        } else {
                                            map.put(temp.get(j).getName(), new ArrayList<String>());
                                        }
                                    } else if ("takeaudio".equals(temp.get(j).getQuestionType())) {
                                        List<PictureInfoOrRecordInfo_HC> modelBeans = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("questionName", "=", temp.get(j).getName()).and("newRepotItemID", "=", temp.get(j).getParentId()).and("style", "=", "record"));
                                        if (modelBeans != null && modelBeans.size() > 0) {
                                            List<String> aliyunPaths = new ArrayList<>();
                                            for (int k = 0; k < modelBeans.size(); k++) {
                                                if (!PWUtils.isEmpty(modelBeans.get(k).getAliyunpath())) {
                                                    aliyunPaths.add(Constant.ALIYU_BUCKET + modelBeans.get(k).getAliyunpath());
                                                }
                                            }
                                            map.put(temp.get(j).getName(), aliyunPaths);
                                        } else {
                                            map.put(temp.get(j).getName(), new ArrayList<String>());
                                        }
                                    } else if ("matrix".equals(temp.get(j).getQuestionType()) || "matrixdropdown".equals(temp.get(j).getQuestionType())) {
                                        map.put(temp.get(j).getName(), JSON.parseObject(temp.get(j).getAnswer()));
                                    } else if ("boolean".equals(temp.get(j).getQuestionType())) {
                                        map.put(temp.get(j).getName(), Boolean.parseBoolean(temp.get(j).getAnswer()));
                                    } else {
                                        map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        String answerJsonOfITEM = JSON.toJSONString(map);
                        updateInfo_hecha.setAnswerJson(answerJsonOfITEM);
                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        uploadImagesAndRecords();
                    } else {
                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                        Intent intent = new Intent(getApplicationContext(), AbnormalCaseActivity_HC.class);
                        intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                        intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Neither enabled: both photo fields and the sign-out location and coordinate
                    // are emptied; the description, times and answers are still saved.
                    updateInfo_hecha.setSignOutDescription(editText.getText() + "");
                    updateInfo_hecha.setSignOutLocation("");
                    updateInfo_hecha.setSignOutCoordinate("");
                    updateInfo_hecha.setSignInPhoto("");
                    updateInfo_hecha.setSignOutPhoto("");
                    Date signInTime = updateInfo_hecha.getSignInTime();
                    Date signOutTime = new Date(System.currentTimeMillis());
                    updateInfo_hecha.setSignOutTime(signOutTime);
                    long timeLong = signOutTime.getTime() - signInTime.getTime();
                    //毫秒除以1000得到秒，不大于0时记为100
                    int answerTime = (int) (timeLong / 1000);
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {
                        updateInfo_hecha.setAnswerTime(answerTime);
                    }

                    // Online handling again rebuilds answer rows and starts the upload run;
                    // offline only the row is updated.
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        try {
                            List<QuestionnaireChildEntity> photoEntities = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("questionType", "=", "takephoto").and("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (photoEntities != null && photoEntities.size() > 0) {
                                List<PictureInfoOrRecordInfo_HC> modelBeans_1 = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire").and("style", "=", "picture"));
                                if (modelBeans_1 != null && modelBeans_1.size() > 0) {
                                    MyApp.dbUtils.deleteAll(modelBeans_1);
                                }
                                for (int i = 0; i < photoEntities.size(); i++) {
                                    String answerJson = photoEntities.get(i).getAnswer();
                                    String questionName = photoEntities.get(i).getName();
                                    JSONArray array = new JSONArray(answerJson);
                                    for (int j = 0; j < array.length(); j++) {
                                        PictureInfoOrRecordInfo_HC modelBean = new PictureInfoOrRecordInfo_HC();
                                        modelBean.setLocalPath(array.optString(j));
                                        modelBean.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + array.optString(j).substring((array.optString(j).lastIndexOf("/") + 1)));
                                        modelBean.setType("questionnaire");
                                        modelBean.setProjectId(updateInfo_hecha.getProjectID());
                                        modelBean.setStyle("picture");
                                        modelBean.setQuestionName(questionName);
                                        modelBean.setUploadType("未上传");
                                        modelBean.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(modelBean);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }


                        try {
                            List<QuestionnaireChildEntity> photoEntities = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("questionType", "=", "takeaudio").and("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (photoEntities != null && photoEntities.size() > 0) {
                                List<PictureInfoOrRecordInfo_HC> modelBeans_1 = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire").and("style", "=", "record"));
                                if (modelBeans_1 != null && modelBeans_1.size() > 0) {
                                    MyApp.dbUtils.deleteAll(modelBeans_1);
                                }
                                for (int i = 0; i < photoEntities.size(); i++) {
                                    String answerJson = photoEntities.get(i).getAnswer();
                                    String questionName = photoEntities.get(i).getName();
                                    JSONArray array = new JSONArray(answerJson);
                                    for (int j = 0; j < array.length(); j++) {
                                        PictureInfoOrRecordInfo_HC modelBean = new PictureInfoOrRecordInfo_HC();
                                        modelBean.setLocalPath(array.optString(j));
                                        modelBean.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/audio/" + array.optString(j).substring((array.optString(j).lastIndexOf("/") + 1)));
                                        modelBean.setType("questionnaire");
                                        modelBean.setStyle("record");
                                        modelBean.setProjectId(updateInfo_hecha.getProjectID());
                                        modelBean.setQuestionName(questionName);
                                        modelBean.setUploadType("未上传");
                                        modelBean.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(modelBean);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }
                        Map<String, Object> map = new HashMap<>();
                        try {
                            List<QuestionnaireChildEntity> temp = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (temp != null && temp.size() > 0) {
                                for (int j = 0; j < temp.size(); j++) {
                                    if ("checkbox".equals(temp.get(j).getQuestionType())) {
                                        if (temp.get(j).getAnswer().contains("[")) {
                                            map.put(temp.get(j).getName(), JSON.parseArray(temp.get(j).getAnswer()));
                                        } else {
                                            map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                        }
                                    } else if ("takephoto".equals(temp.get(j).getQuestionType())) {
                                        List<PictureInfoOrRecordInfo_HC> modelBeans = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("questionName", "=", temp.get(j).getName()).and("newRepotItemID", "=", temp.get(j).getParentId()).and("style", "=", "picture"));
                                        if (modelBeans != null && modelBeans.size() > 0) {
                                            List<String> aliyunPaths = new ArrayList<>();
                                            for (int k = 0; k < modelBeans.size(); k++) {
                                                if (!PWUtils.isEmpty(modelBeans.get(k).getAliyunpath())) {
                                                    aliyunPaths.add(Constant.ALIYU_BUCKET + modelBeans.get(k).getAliyunpath());
                                                }
                                            }
                                            map.put(temp.get(j).getName(), aliyunPaths);
                                        } else {
                                            map.put(temp.get(j).getName(), new ArrayList<String>());
                                        }
                                    } else if ("takeaudio".equals(temp.get(j).getQuestionType())) {
                                        List<PictureInfoOrRecordInfo_HC> modelBeans = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("questionName", "=", temp.get(j).getName()).and("newRepotItemID", "=", temp.get(j).getParentId()).and("style", "=", "record"));
                                        if (modelBeans != null && modelBeans.size() > 0) {
                                            List<String> aliyunPaths = new ArrayList<>();
                                            for (int k = 0; k < modelBeans.size(); k++) {
                                                if (!PWUtils.isEmpty(modelBeans.get(k).getAliyunpath())) {
                                                    aliyunPaths.add(Constant.ALIYU_BUCKET + modelBeans.get(k).getAliyunpath());
                                                }
                                            }
                                            map.put(temp.get(j).getName(), aliyunPaths);
                                        } else {
                                            map.put(temp.get(j).getName(), new ArrayList<String>());
                                        }
                                    } else if ("matrix".equals(temp.get(j).getQuestionType()) || "matrixdropdown".equals(temp.get(j).getQuestionType())) {
                                        map.put(temp.get(j).getName(), JSON.parseObject(temp.get(j).getAnswer()));
                                    } else if ("boolean".equals(temp.get(j).getQuestionType())) {
                                        map.put(temp.get(j).getName(), Boolean.parseBoolean(temp.get(j).getAnswer()));
                                    } else {
                                        map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        String answerJsonOfITEM = JSON.toJSONString(map);
                        updateInfo_hecha.setAnswerJson(answerJsonOfITEM);
                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadImagesAndRecords();
                    } else {
                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                        Intent intent = new Intent(getApplicationContext(), AbnormalCaseActivity_HC.class);
                        intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                        intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            //非本地修复时
            if (isSignOut == 1) {
                // New session with sign-out: the address area opens the map screen (request 8888),
                // and message 302 starts a location lookup.
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
                image_empty.setVisibility(View.GONE);
                layout_dingwei.setOnClickListener(v -> startActivityForResult(new Intent(getApplicationContext(), GaodeMapActivity.class), 8888));
                mHandler.sendEmptyMessage(302);
                // Submit for a new session. It works like the local fix handler, except that the
                // sign-out location is taken from the temporary map position in every case, the
                // row is saved by deleting and re-inserting it, and offline it returns to
                // HeChaProjectInfoActivity.
                pop_view.findViewById(R.id.button).setOnClickListener(v -> {
                    // recordAudio is set only when audio is needed; otherwise it keeps its current
                    // value.
                    if (needAudio == 1) {
                        try {
                            List<PictureInfoOrRecordInfo_HC> picQuanjuluyinlist = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "quanjuluyin").and("style", "=", "record"));
                            if (picQuanjuluyinlist != null && picQuanjuluyinlist.size() > 0) {
                                PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo_hc = picQuanjuluyinlist.get(0);
                                updateInfo_hecha.setRecordAudio(Constant.ALIYU_BUCKET + pictureInfoOrRecordInfo_hc.getAliyunpath());
                            } else {
                                updateInfo_hecha.setRecordAudio("");
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));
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

                    // Sign-in photos are joined only when isSignIn is 1, while sign-out photos are
                    // joined in this branch regardless.
                    if (isSignIn == 1) {
                        if (pictureInfoListSignIn != null) {
                            if (pictureInfoListSignIn.size() > 0) {
                                StringBuffer buffer = null;
                                for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                    if (buffer == null) {
                                        buffer = new StringBuffer();
                                    } else {
                                        buffer.append(",");
                                    }
                                    buffer.append(Constant.ALIYU_BUCKET);
                                    buffer.append(pictureInfoListSignIn.get(i).getAliyunpath());
                                }
                                updateInfo_hecha.setSignInPhoto(buffer.toString());
                            } else {
                                updateInfo_hecha.setSignInPhoto("");
                            }
                        } else {
                            updateInfo_hecha.setSignInPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignInPhoto("");
                    }
                    if (pictureInfoListSignOut != null) {
                        if (pictureInfoListSignOut.size() > 0) {
                            StringBuffer buffer = null;
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (buffer == null) {
                                    buffer = new StringBuffer();
                                } else {
                                    buffer.append(",");
                                }
                                buffer.append(Constant.ALIYU_BUCKET + pictureInfoListSignOut.get(i).getAliyunpath());
                            }
                            updateInfo_hecha.setSignOutPhoto(buffer.toString());
                        } else {
                            updateInfo_hecha.setSignOutPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignOutPhoto("");
                    }
                    updateInfo_hecha.setSignOutDescription(editText.getText() + "");
                    // The location and coordinates come from the temporary values in
                    // SharePreferenceUtils, the coordinate written as latitude,longitude.
                    updateInfo_hecha.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                    updateInfo_hecha.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                    Date signInTime = updateInfo_hecha.getSignInTime();
                    Date signOutTime = new Date(System.currentTimeMillis());
                    updateInfo_hecha.setSignOutTime(signOutTime);
                    long timeLong = signOutTime.getTime() - signInTime.getTime();
                    //毫秒除以1000得到秒，不大于0时记为100
                    int answerTime = (int) (timeLong / 1000);
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {
                        updateInfo_hecha.setAnswerTime(answerTime);
                    }

                    // Online: rebuild answer rows, store answerJson, replace the row and start the
                    // upload run.
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        try {
                            List<QuestionnaireChildEntity> photoEntities = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("questionType", "=", "takephoto").and("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (photoEntities != null && photoEntities.size() > 0) {
                                List<PictureInfoOrRecordInfo_HC> modelBeans_1 = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire").and("style", "=", "picture"));
                                if (modelBeans_1 != null && modelBeans_1.size() > 0) {
                                    MyApp.dbUtils.deleteAll(modelBeans_1);
                                }
                                for (int i = 0; i < photoEntities.size(); i++) {
                                    String answerJson = photoEntities.get(i).getAnswer();
                                    String questionName = photoEntities.get(i).getName();
                                    JSONArray array = new JSONArray(answerJson);
                                    for (int j = 0; j < array.length(); j++) {
                                        PictureInfoOrRecordInfo_HC modelBean = new PictureInfoOrRecordInfo_HC();
                                        modelBean.setLocalPath(array.optString(j));
                                        modelBean.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + array.optString(j).substring((array.optString(j).lastIndexOf("/") + 1)));
                                        modelBean.setType("questionnaire");
                                        modelBean.setStyle("picture");
                                        modelBean.setProjectId(updateInfo_hecha.getProjectID());
                                        modelBean.setQuestionName(questionName);
                                        modelBean.setUploadType("未上传");
                                        modelBean.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(modelBean);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            List<QuestionnaireChildEntity> photoEntities = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("questionType", "=", "takeaudio").and("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (photoEntities != null && photoEntities.size() > 0) {
                                List<PictureInfoOrRecordInfo_HC> modelBeans_1 = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire").and("style", "=", "record"));
                                if (modelBeans_1 != null && modelBeans_1.size() > 0) {
                                    MyApp.dbUtils.deleteAll(modelBeans_1);
                                }
                                for (int i = 0; i < photoEntities.size(); i++) {
                                    String answerJson = photoEntities.get(i).getAnswer();
                                    String questionName = photoEntities.get(i).getName();
                                    JSONArray array = new JSONArray(answerJson);
                                    for (int j = 0; j < array.length(); j++) {
                                        PictureInfoOrRecordInfo_HC modelBean = new PictureInfoOrRecordInfo_HC();
                                        modelBean.setLocalPath(array.optString(j));
                                        modelBean.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/audio/" + array.optString(j).substring((array.optString(j).lastIndexOf("/") + 1)));
                                        modelBean.setType("questionnaire");
                                        modelBean.setStyle("record");
                                        modelBean.setProjectId(updateInfo_hecha.getProjectID());
                                        modelBean.setQuestionName(questionName);
                                        modelBean.setUploadType("未上传");
                                        modelBean.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(modelBean);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }

                        Map<String, Object> map = new HashMap<>();
                        try {
                            List<QuestionnaireChildEntity> temp = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (temp != null && temp.size() > 0) {
                                for (int j = 0; j < temp.size(); j++) {
                                    if ("checkbox".equals(temp.get(j).getQuestionType())) {
                                        if (temp.get(j).getAnswer().contains("[")) {
                                            map.put(temp.get(j).getName(), JSON.parseArray(temp.get(j).getAnswer()));
                                        } else {
                                            map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                        }
                                    } else if ("takephoto".equals(temp.get(j).getQuestionType())) {
                                        List<PictureInfoOrRecordInfo_HC> modelBeans = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("questionName", "=", temp.get(j).getName()).and("newRepotItemID", "=", temp.get(j).getParentId()).and("style", "=", "picture"));
                                        if (modelBeans != null && modelBeans.size() > 0) {
                                            List<String> aliyunPaths = new ArrayList<>();
                                            for (int k = 0; k < modelBeans.size(); k++) {
                                                if (!PWUtils.isEmpty(modelBeans.get(k).getAliyunpath())) {
                                                    aliyunPaths.add(Constant.ALIYU_BUCKET + modelBeans.get(k).getAliyunpath());
                                                }
                                            }
                                            map.put(temp.get(j).getName(), aliyunPaths);
                                        } else {
                                            map.put(temp.get(j).getName(), new ArrayList<String>());
                                        }
                                    } else if ("takeaudio".equals(temp.get(j).getQuestionType())) {
                                        List<PictureInfoOrRecordInfo_HC> modelBeans = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("questionName", "=", temp.get(j).getName()).and("newRepotItemID", "=", temp.get(j).getParentId()).and("style", "=", "record"));
                                        if (modelBeans != null && modelBeans.size() > 0) {
                                            List<String> aliyunPaths = new ArrayList<>();
                                            for (int k = 0; k < modelBeans.size(); k++) {
                                                if (!PWUtils.isEmpty(modelBeans.get(k).getAliyunpath())) {
                                                    aliyunPaths.add(Constant.ALIYU_BUCKET + modelBeans.get(k).getAliyunpath());
                                                }
                                            }
                                            map.put(temp.get(j).getName(), aliyunPaths);
                                        } else {
                                            map.put(temp.get(j).getName(), new ArrayList<String>());
                                        }
                                    } else if ("matrix".equals(temp.get(j).getQuestionType()) || "matrixdropdown".equals(temp.get(j).getQuestionType())) {
                                        map.put(temp.get(j).getName(), JSON.parseObject(temp.get(j).getAnswer()));
                                    } else if ("boolean".equals(temp.get(j).getQuestionType())) {
                                        map.put(temp.get(j).getName(), Boolean.parseBoolean(temp.get(j).getAnswer()));
                                    } else {
                                        map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        String answerJsonOfITEM = JSON.toJSONString(map);
                        updateInfo_hecha.setAnswerJson(answerJsonOfITEM);
                        try {
                            //删除旧记录后重新保存
                            List<UpdateInfo_HC> updateitems = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()));
                            // Every row with this report key is deleted and the in-memory row
                            // saved again, so one row for the report is left when both steps
                            // succeed.
                            if (updateitems.size() > 0) {
                                MyApp.dbUtils.deleteAll(updateitems);
                            }
                            MyApp.dbUtils.save(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        // The upload run ends in uploadDatas, which handles the navigation away
                        // from this screen.
                        uploadImagesAndRecords();
                    } else {
                        //删除旧记录后重新保存
                        try {
                            // Offline the row is replaced in the same way and no upload starts.
                            List<UpdateInfo_HC> updateitems = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (updateitems.size() > 0) {
                                MyApp.dbUtils.deleteAll(updateitems);
                            }
                            MyApp.dbUtils.save(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        if (popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                        // A new report goes to HeChaProjectInfoActivity, which also receives
                        // the sub-project ID as spId.
                        Intent intent = new Intent(getApplicationContext(), HeChaProjectInfoActivity.class);
                        intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                        // A new report passes the sub-project id as spId, which the local fix path
                        // does not send.
                        intent.putExtra("spId", updateInfo_hecha.getSubProjectID());
                        intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                // New session without sign-out: the location, photo and description parts are
                // hidden, and the submit empties the sign-out photo, location and coordinate.
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                image_empty.setVisibility(View.VISIBLE);
                pop_view.findViewById(R.id.button).setOnClickListener(v -> {
                    if (needAudio == 1) {
                        try {
                            List<PictureInfoOrRecordInfo_HC> picQuanjuluyinlist = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "quanjuluyin").and("style", "=", "record"));
                            if (picQuanjuluyinlist != null && picQuanjuluyinlist.size() > 0) {
                                PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo_hc = picQuanjuluyinlist.get(0);
                                updateInfo_hecha.setRecordAudio(Constant.ALIYU_BUCKET + pictureInfoOrRecordInfo_hc.getAliyunpath());
                            } else {
                                updateInfo_hecha.setRecordAudio("");
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        updateInfo_hecha.setRecordAudio("");
                    }

                    // Picture rows are read and split only when isSignIn is 1; otherwise the
                    // sign-in photo is emptied without a query.
                    if (isSignIn == 1) {
                        try {
                            pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));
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
                                StringBuffer buffer = null;
                                for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                    if (buffer == null) {
                                        buffer = new StringBuffer();
                                    } else {
                                        buffer.append(",");
                                    }
                                    buffer.append(Constant.ALIYU_BUCKET + pictureInfoListSignIn.get(i).getAliyunpath());
                                }
                                updateInfo_hecha.setSignInPhoto(buffer.toString());
                            } else {
                                updateInfo_hecha.setSignInPhoto("");
                            }
                        } else {
                            updateInfo_hecha.setSignInPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignInPhoto("");
                    }
                    updateInfo_hecha.setSignOutPhoto("");
                    updateInfo_hecha.setSignOutDescription(editText.getText() + "");
                    updateInfo_hecha.setSignOutLocation("");
                    updateInfo_hecha.setSignOutCoordinate("");
                    Date signInTime = updateInfo_hecha.getSignInTime();
                    Date signOutTime = new Date(System.currentTimeMillis());
                    updateInfo_hecha.setSignOutTime(signOutTime);
                    long timeLong = signOutTime.getTime() - signInTime.getTime();
                    //毫秒除以1000得到秒，不大于0时记为100
                    int answerTime = (int) (timeLong / 1000);
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {
                        updateInfo_hecha.setAnswerTime(answerTime);
                    }

                    // Online handling matches the other new-session branch: rebuild answer rows,
                    // store answerJson, replace the row and upload.
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        try {
                            List<QuestionnaireChildEntity> photoEntities = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("questionType", "=", "takephoto").and("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (photoEntities != null && photoEntities.size() > 0) {
                                List<PictureInfoOrRecordInfo_HC> modelBeans_1 = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire").and("style", "=", "picture"));
                                if (modelBeans_1 != null && modelBeans_1.size() > 0) {
                                    MyApp.dbUtils.deleteAll(modelBeans_1);
                                }
                                for (int i = 0; i < photoEntities.size(); i++) {
                                    String answerJson = photoEntities.get(i).getAnswer();
                                    String questionName = photoEntities.get(i).getName();
                                    JSONArray array = new JSONArray(answerJson);
                                    for (int j = 0; j < array.length(); j++) {
                                        PictureInfoOrRecordInfo_HC modelBean = new PictureInfoOrRecordInfo_HC();
                                        modelBean.setLocalPath(array.optString(j));
                                        modelBean.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + array.optString(j).substring((array.optString(j).lastIndexOf("/") + 1)));
                                        modelBean.setType("questionnaire");
                                        modelBean.setStyle("picture");
                                        modelBean.setProjectId(updateInfo_hecha.getProjectID());
                                        modelBean.setQuestionName(questionName);
                                        modelBean.setUploadType("未上传");
                                        modelBean.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(modelBean);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            List<QuestionnaireChildEntity> photoEntities = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("questionType", "=", "takeaudio").and("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (photoEntities != null && photoEntities.size() > 0) {
                                List<PictureInfoOrRecordInfo_HC> modelBeans_1 = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire").and("style", "=", "record"));
                                if (modelBeans_1 != null && modelBeans_1.size() > 0) {
                                    MyApp.dbUtils.deleteAll(modelBeans_1);
                                }
                                for (int i = 0; i < photoEntities.size(); i++) {
                                    String answerJson = photoEntities.get(i).getAnswer();
                                    String questionName = photoEntities.get(i).getName();
                                    JSONArray array = new JSONArray(answerJson);
                                    for (int j = 0; j < array.length(); j++) {
                                        PictureInfoOrRecordInfo_HC modelBean = new PictureInfoOrRecordInfo_HC();
                                        modelBean.setLocalPath(array.optString(j));
                                        modelBean.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/audio/" + array.optString(j).substring((array.optString(j).lastIndexOf("/") + 1)));
                                        modelBean.setType("questionnaire");
                                        modelBean.setProjectId(updateInfo_hecha.getProjectID());
                                        modelBean.setStyle("record");
                                        modelBean.setQuestionName(questionName);
                                        modelBean.setUploadType("未上传");
                                        modelBean.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(modelBean);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }

                        Map<String, Object> map = new HashMap<>();
                        try {
                            List<QuestionnaireChildEntity> temp = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (temp != null && temp.size() > 0) {
                                for (int j = 0; j < temp.size(); j++) {
                                    if ("checkbox".equals(temp.get(j).getQuestionType())) {
                                        if (temp.get(j).getAnswer().contains("[")) {
                                            map.put(temp.get(j).getName(), JSON.parseArray(temp.get(j).getAnswer()));
                                        } else {
                                            map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                        }
                                    } else if ("takephoto".equals(temp.get(j).getQuestionType())) {
                                        List<PictureInfoOrRecordInfo_HC> modelBeans = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("questionName", "=", temp.get(j).getName()).and("newRepotItemID", "=", temp.get(j).getParentId()).and("style", "=", "picture"));
                                        if (modelBeans != null && modelBeans.size() > 0) {
                                            List<String> aliyunPaths = new ArrayList<>();
                                            for (int k = 0; k < modelBeans.size(); k++) {
                                                if (!PWUtils.isEmpty(modelBeans.get(k).getAliyunpath())) {
                                                    aliyunPaths.add(Constant.ALIYU_BUCKET + modelBeans.get(k).getAliyunpath());
                                                }
                                            }
                                            map.put(temp.get(j).getName(), aliyunPaths);
                                        } else {
                                            map.put(temp.get(j).getName(), new ArrayList<String>());
                                        }
                                    } else if ("takeaudio".equals(temp.get(j).getQuestionType())) {
                                        List<PictureInfoOrRecordInfo_HC> modelBeans = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("questionName", "=", temp.get(j).getName()).and("newRepotItemID", "=", temp.get(j).getParentId()).and("style", "=", "record"));
                                        if (modelBeans != null && modelBeans.size() > 0) {
                                            List<String> aliyunPaths = new ArrayList<>();
                                            for (int k = 0; k < modelBeans.size(); k++) {
                                                if (!PWUtils.isEmpty(modelBeans.get(k).getAliyunpath())) {
                                                    aliyunPaths.add(Constant.ALIYU_BUCKET + modelBeans.get(k).getAliyunpath());
                                                }
                                            }
                                            map.put(temp.get(j).getName(), aliyunPaths);
                                        } else {
                                            map.put(temp.get(j).getName(), new ArrayList<String>());
                                        }
                                    } else if ("matrix".equals(temp.get(j).getQuestionType()) || "matrixdropdown".equals(temp.get(j).getQuestionType())) {
                                        map.put(temp.get(j).getName(), JSON.parseObject(temp.get(j).getAnswer()));
                                    } else if ("boolean".equals(temp.get(j).getQuestionType())) {
                                        map.put(temp.get(j).getName(), Boolean.parseBoolean(temp.get(j).getAnswer()));
                                    } else {
                                        map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        String answerJsonOfITEM = JSON.toJSONString(map);
                        updateInfo_hecha.setAnswerJson(answerJsonOfITEM);
                        try {
                            //删除旧记录后重新保存
                            List<UpdateInfo_HC> updateitems = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (updateitems.size() > 0) {
                                MyApp.dbUtils.deleteAll(updateitems);
                            }
                            MyApp.dbUtils.save(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        uploadImagesAndRecords();
                    } else {
                        //删除旧记录后重新保存
                        try {
                            List<UpdateInfo_HC> updateitems = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (updateitems.size() > 0) {
                                MyApp.dbUtils.deleteAll(updateitems);
                            }
                            MyApp.dbUtils.save(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        if (popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                        Intent intent = new Intent(getApplicationContext(), HeChaProjectInfoActivity.class);
                        intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                        intent.putExtra("spId", updateInfo_hecha.getSubProjectID());
                        intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
        // The grid is bound at the end, after either branch has run and the popup's grid view
        // exists.
        saveImageData();
    }

    /**
     * Posts the finished report to Constant.BASE_URL plus REPORT_HECHA with the token from
     * gettempMidengToken, then marks the row and leaves the screen. Code 200 sets uploadType to
     * "核查成功", code 13015 offers to delete the local row, and any other code or a failure sets
     * "核查失败". Each path returns to AbnormalCaseActivity_HC in local fix mode, or to
     * HeChaProjectInfoActivity with spId otherwise.
     */
    private void uploadDatas() {
        // The sorted map serialises its keys alphabetically. ConcurrentSkipListMap rejects null
        // values, which is why recordAudio is added only when it is set.
        reqBody = new ConcurrentSkipListMap<>();
        if (baseConfigOut != null){
            reqBody.put("onlineVersion", baseConfigOut.getOnlineVersion());
        }
        if (!TextUtils.isEmpty(ignoreDataIndexIdList)){
            // The ignore list text is parsed into strings so it is sent as a JSON array rather
            // than as one quoted string.
            List<String> ignoreDataIndexIdArray = JSON.parseArray(ignoreDataIndexIdList, String.class);
            reqBody.put("ignoreDataIndexIdList",ignoreDataIndexIdArray);
        }
        reqBody.put("queVersionId", updateInfo_hecha.getQueVersionID());
        reqBody.put("questionnaireId", updateInfo_hecha.getQuestionnaireID());
        // answerJson is already JSON text, so it goes into the body as a string value rather than
        // as a nested object.
        reqBody.put("answerJson", updateInfo_hecha.getAnswerJson());
        reqBody.put("terminalType", updateInfo_hecha.getTerminalType());
        // signInTime and signOutTime are Date values and are written in fastjson's default form
        // for dates.
        reqBody.put("signInTime", updateInfo_hecha.getSignInTime());
        reqBody.put("signInCoordinate", updateInfo_hecha.getSignInCoordinate());
        reqBody.put("signInLocation", updateInfo_hecha.getSignInLocation());
        reqBody.put("signOutCoordinate", updateInfo_hecha.getSignOutCoordinate());
        reqBody.put("signOutLocation", updateInfo_hecha.getSignOutLocation());
        reqBody.put("answerTime", updateInfo_hecha.getAnswerTime());
        reqBody.put("taskId", updateInfo_hecha.getTaskID());
        reqBody.put("projectId", updateInfo_hecha.getProjectID());
        reqBody.put("signOutTime", updateInfo_hecha.getSignOutTime());
        reqBody.put("subProjectId", updateInfo_hecha.getSubProjectID());
        reqBody.put("signInPhoto", updateInfo_hecha.getSignInPhoto());
        reqBody.put("signOutPhoto", updateInfo_hecha.getSignOutPhoto());
        reqBody.put("signInDescription", updateInfo_hecha.getSignInDescription());
        reqBody.put("signOutDescription", updateInfo_hecha.getSignOutDescription());

        if (updateInfo_hecha.getRecordAudio() != null){
            reqBody.put("recordAudio", updateInfo_hecha.getRecordAudio());
        }

        String json = JSON.toJSONString(reqBody);
        try {
            NetUtils.getInstance().post2(QuestionnaireOffLineActivity_HC.this, SharePreferenceUtils.getInstance(getApplicationContext()).gettempMidengToken(), Constant.BASE_URL + Constant.REPORT_HECHA, json, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // The body is read as text once; text that is not JSON reaches failed through
                    // the catch below.
                    String string = Objects.requireNonNull(response.body()).string();
                    LogUtil.i(string);
                    try {
                        JSONObject object = new JSONObject(string);
                        if (object.optInt("code") == 200) {
                            // UI work and navigation are posted with runOnUiThread because this
                            // callback may run off the UI thread.
                            runOnUiThread  (()-> {
                                    Toast.makeText(getApplicationContext(), "核查成功", Toast.LENGTH_LONG).show();
                                    if (popWindow.isShowing()) {
                                        popWindow.dismiss();
                                    }
                                    Intent intent;
                                    if ("local_fix".equals(from)){
                                        intent = new Intent(getApplicationContext(), AbnormalCaseActivity_HC.class);
                                    }else {
                                        intent = new Intent(getApplicationContext(), HeChaProjectInfoActivity.class);
                                        intent.putExtra("spId", updateInfo_hecha.getSubProjectID());
                                    }
                                    intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                                    intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                                    startActivity(intent);
                                    finish();
                                    // finish does not stop this block, so the row's uploadType is
                                    // still set to "核查成功" after the navigation starts.
                                    try {
                                        List<UpdateInfo_HC> lists = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()));
                                        if (lists.size() > 0) {
                                            for (int i = 0; i < lists.size(); i++) {
                                                lists.get(i).setUploadType("核查成功");
                                            }
                                            MyApp.dbUtils.updateAll(lists, "uploadType");
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                            });
                        } else if (object.optInt("code") == 13015) {
                            // Server code 13015: a dialog with a delete button is shown.
                            // Confirming deletes the local row, and in both cases the popup closes
                            // and the user is sent back.
                            runOnUiThread(() -> {
                                    mCommonDialog = new CommomDialog(QuestionnaireOffLineActivity_HC.this, R.style.dialog, "任务已上报，不可再次上报,是否删除此条记录?", (dialog, confirm) -> {
                                        if (confirm) {
                                            try {
                                                MyApp.dbUtils.delete(updateInfo_hecha);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        mCommonDialog.dismiss();
                                        if (popWindow.isShowing()) {
                                            popWindow.dismiss();
                                        }
                                        Intent intent;
                                        if ("local_fix".equals(from)){
                                            intent = new Intent(getApplicationContext(), AbnormalCaseActivity_HC.class);
                                        }else {
                                            intent = new Intent(getApplicationContext(), HeChaProjectInfoActivity.class);
                                            intent.putExtra("spId", updateInfo_hecha.getSubProjectID());
                                        }
                                        intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                                        intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                                        startActivity(intent);
                                        finish();
                                        
                                    }).setTitle("提示").setPositiveButton("删除");
                                    mCommonDialog.show();
                            });
                        } else {
                            // Any other code shows the server's message text, marks the row "核查失败"
                            // and returns.
                            runOnUiThread(() -> {
                                    Toast.makeText(getApplicationContext(), object.optString("message"), Toast.LENGTH_LONG).show();
                                    try {
                                        List<UpdateInfo_HC> lists = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()));
                                        if (lists.size() > 0) {
                                            for (int i = 0; i < lists.size(); i++) {
                                                lists.get(i).setUploadType("核查失败");
                                            }
                                            MyApp.dbUtils.updateAll(lists, "uploadType");
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    if (popWindow.isShowing()) {
                                        popWindow.dismiss();
                                    }
                                    Intent intent;
                                    if ("local_fix".equals(from)){
                                        intent = new Intent(getApplicationContext(), AbnormalCaseActivity_HC.class);
                                    }else {
                                        intent = new Intent(getApplicationContext(), HeChaProjectInfoActivity.class);
                                        intent.putExtra("spId", updateInfo_hecha.getSubProjectID());
                                    }
                                    intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                                    intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                                    startActivity(intent);
                                    finish();
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error is wrapped in an IOException and handled exactly like a
                        // network failure.
                        failed(call, new IOException(e));
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    // Failure: a toast, the row marked "核查失败", and the same return navigation as
                    // the other outcomes.
                    runOnUiThread(() -> {
                            Toast.makeText(getApplicationContext(), "核查失败", Toast.LENGTH_LONG).show();
                            try {
                                List<UpdateInfo_HC> lists = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()));
                                if (lists.size() > 0) {
                                    for (int i = 0; i < lists.size(); i++) {
                                        lists.get(i).setUploadType("核查失败");
                                    }
                                    MyApp.dbUtils.updateAll(lists, "uploadType");
                                }
                            } catch (DbException ex) {
                                ex.printStackTrace();
                            }
                            if (popWindow.isShowing()) {
                                popWindow.dismiss();
                            }
                            Intent intent;
                            if ("local_fix".equals(from)){
                                intent = new Intent(getApplicationContext(), AbnormalCaseActivity_HC.class);
                            }else {
                                intent = new Intent(getApplicationContext(), HeChaProjectInfoActivity.class);
                                intent.putExtra("spId", updateInfo_hecha.getSubProjectID());
                            }
                            intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                            intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                            startActivity(intent);
                            finish();
                    });
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //保存图片与语音
    private void saveImageData() {
        // Builds a new adapter over pictureList on each call, with a limit of 9 and mHandler,
        // which is where grid deletions arrive as message 10; the grid is bound only once the
        // popup has created it.
        myGridViewAdapter = new MyGridViewAdapter(pictureList, QuestionnaireOffLineActivity_HC.this, 9, mHandler,2);
        if (myGridView != null) {
            myGridView.setAdapter(myGridViewAdapter);
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The cell after the last picture, at index pictureList.size(), is the add
                    // cell; it opens the picker for up to 9 with mSelectPictures preselected, and
                    // the result arrives as CHOOSE_REQUEST.
                    if (i == pictureList.size()) {
                        ImageUtil.selectPictureWithCompress(QuestionnaireOffLineActivity_HC.this, true, PictureConfig.MULTIPLE ,
                                9, mSelectPictures, PictureConfig.CHOOSE_REQUEST);
                    }
                }
            });
        }
    }

    //上传图片与语音
    public void uploadImagesAndRecords() {
        // Collects this report's rows that are not marked "上传成功" and uploads them one at a time
        // through mHandler; with none pending, value1 is set on the report row and the report is
        // posted straight away.
        try {
            mPictureInfoOrRecordInfoList = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("uploadType", "!=", "上传成功"));
            if (mPictureInfoOrRecordInfoList.size() > 0) {
                // For example, 3 pending files give a dialog max of 3, and the text reads
                // uploadCount/3; uploadCount starts again from 0 for each run.
                uploadCount = 0;
                totalCount = mPictureInfoOrRecordInfoList.size();
                // If the activity is gone the dialog is skipped, but the upload still starts.
                if (!ActivityUtil.isDestroy(this)) {
                    uploadProgressDialog = new UploadProgressDialog(this, R.style.CustomDialogStyle);
                    uploadProgressDialog.showDialog();
                    // The bar's maximum is the number of pending files, so each finished file adds
                    // one step.
                    uploadProgressDialog.progressbar.setMax(mPictureInfoOrRecordInfoList.size());
                    uploadProgressDialog.jindu.setText(uploadCount + "/" + totalCount);
                }
                mHandler.sendEmptyMessage(444);
            } else {
                // Nothing pending: the report row's value1 is marked before posting, as case 2
                // does after a full run.
                UpdateInfo_HC temp = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", newRepotItemID));
                if (temp != null) {
                    temp.setValue1("图片,音频上传成功");
                    MyApp.dbUtils.update(temp, "value1");
                }
                uploadDatas();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case checks only the first grant result: for code 22 a granted audio permission
        // starts recording even when storage is refused.
        switch (requestCode) {
            case 22:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same recorder start as message 456, run once the audio permission arrives;
                    // the file again goes to the external storage root.
                    audioName2_mp3 = PWUtils.getUUID() + ".mp3";
                    mp3Recorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory() + "/", audioName2_mp3));//存储卡根目录
                    try {
                        mp3Recorder.start();
                        SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + audioName2_mp3);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mp3Recorder = null;
                    }
                } else {
                    Toast.makeText(this, "请开启录音权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                // Starts RecordService with PLAY, as init does when the permission was already
                // held.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, RecordService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Key", RecordService.Control.PLAY);
                    bundle.putString("newRepotItemID", newRepotItemID);
                    bundle.putString("projectId", updateInfo_hecha.getProjectID());
                    bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                    bundle.putString("activity","QuestionnaireOffLineAcitvity");
                    intent.putExtras(bundle);
                    startService(intent);
                } else {
                    Toast.makeText(this, "请开启录音权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 50:
                // The address lookup runs once location is granted; a denial leaves the address
                // text unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout that ButterKnife binds the annotated views from.
        return R.layout.activity_questionnaire_off_line_acitvity;
    }

    @OnClick({R.id.back, R.id.img_before, R.id.img_luyin, R.id.time})
    public void onClick(View view) {
        // One intent serves both the RecordService call and the later navigation. setClass
        // replaces the target, but the bundle extras stay on it when it is reused to open
        // HeChaProjectInfoActivity.
        Intent intent = new Intent();
        // Handles the back button, history button, record button and timer; the back and history
        // cases read updateInfo_hecha without a null check.
        switch (view.getId()) {
            case R.id.back:
                final String projectID_last_back = updateInfo_hecha.getProjectID();
                final String projectName_last_back = updateInfo_hecha.getProjectName();

                commomDialog = new CommomDialog(QuestionnaireOffLineActivity_HC.this, R.style.dialog, "是否保存当前案件记录?", (dialog, confirm) -> {
                    // Save: the same steps as the back key's save path, except that the page is
                    // not stepped back first.
                    if (confirm) {
                        if (!"local_fix".equals(from)) {
                            if (MyApp.serviceIntent2 != null) {
                                stopService(MyApp.serviceIntent2);
                            }
                            // setClass points the shared intent at RecordService; its STOP extras
                            // stay on it when the intent is later reused for navigation.
                            intent.setClass(QuestionnaireOffLineActivity_HC.this, RecordService.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Key", RecordService.Control.STOP);
                            bundle.putString("newRepotItemID", newRepotItemID);
                            bundle.putString("projectId", updateInfo_hecha.getProjectID());
                            bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                            bundle.putString("activity", "QuestionnaireOffLineAcitvity");
                            intent.putExtras(bundle);
                            startService(intent);
                        }

                        if (needAudio == 1) {
                            List<PictureInfoOrRecordInfo_HC> recordInfoHcList;
                            try {
                                recordInfoHcList = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "quanjuluyin").and("style", "=", "record"));
                                if (recordInfoHcList != null && recordInfoHcList.size() > 0) {
                                    PictureInfoOrRecordInfo_HC recordInfoHc = recordInfoHcList.get(0);
                                    updateInfo_hecha.setRecordAudio(Constant.ALIYU_BUCKET + recordInfoHc.getAliyunpath());
                                } else {
                                    updateInfo_hecha.setRecordAudio("");
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));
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
                                StringBuffer mStringbBuffer = null;
                                for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                    if (mStringbBuffer == null) {
                                        mStringbBuffer = new StringBuffer();
                                    } else {
                                        mStringbBuffer.append(",");
                                    }
                                    mStringbBuffer.append(Constant.ALIYU_BUCKET).append(pictureInfoListSignIn.get(i).getAliyunpath());
                                }
                                updateInfo_hecha.setSignInPhoto(mStringbBuffer.toString());
                            } else {
                                updateInfo_hecha.setSignInPhoto("");
                            }
                        } else {
                            updateInfo_hecha.setSignInPhoto("");
                        }

                        if (pictureInfoListSignOut != null) {
                            if (pictureInfoListSignOut.size() > 0) {
                                StringBuffer mStringbBuffer = null;
                                for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                    if (mStringbBuffer == null) {
                                        mStringbBuffer = new StringBuffer();
                                    } else {
                                        mStringbBuffer.append(",");
                                    }
                                    mStringbBuffer.append(Constant.ALIYU_BUCKET).append(pictureInfoListSignOut.get(i).getAliyunpath());
                                }
                                updateInfo_hecha.setSignOutPhoto(mStringbBuffer.toString());
                            } else {
                                updateInfo_hecha.setSignOutPhoto("");
                            }
                        } else {
                            updateInfo_hecha.setSignOutPhoto("");
                        }

                        // With the popup opened, its description and the temporary map location
                        // are saved; otherwise they are blanked, and in both cases sign-out time
                        // and answer time are set.
                        if (isOpenPop) {
                            updateInfo_hecha.setSignOutDescription(editText.getText() + "");
                            updateInfo_hecha.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                            updateInfo_hecha.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() +
                                    "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                            Date signInDate = updateInfo_hecha.getSignInTime();
                            Date signOutDate = new Date(System.currentTimeMillis());
                            updateInfo_hecha.setSignOutTime(signOutDate);
                            // Answer time in whole seconds, with 100 stored for a gap of 0 or
                            // less; 45,200 ms gives 45.
                            int durTime = (int) ((signOutDate.getTime() - signInDate.getTime()) / 1000);
                            if (durTime <= 0) {
                                updateInfo_hecha.setAnswerTime(100);
                            } else {
                                updateInfo_hecha.setAnswerTime(durTime);
                            }
                        } else {
                            updateInfo_hecha.setSignOutDescription("");
                            updateInfo_hecha.setSignOutLocation("");
                            updateInfo_hecha.setSignOutCoordinate("");
                            Date signInDate = updateInfo_hecha.getSignInTime();
                            Date signOutDate = new Date(System.currentTimeMillis());
                            updateInfo_hecha.setSignOutTime(signOutDate);
                            int durTime = (int) ((signOutDate.getTime() - signInDate.getTime()) / 1000);
                            if (durTime <= 0) {
                                updateInfo_hecha.setAnswerTime(100);
                            } else {
                                updateInfo_hecha.setAnswerTime(durTime);
                            }
                        }
                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Don't save: outside local fix mode recording stops and the report row is
                        // deleted; in local fix mode nothing is changed.
                        if (!"local_fix".equals(from)) {
                            if (MyApp.serviceIntent2 != null) {
                                stopService(MyApp.serviceIntent2);
                            }
                            intent.setClass(QuestionnaireOffLineActivity_HC.this, RecordService.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Key", RecordService.Control.STOP);
                            bundle.putString("newRepotItemID", newRepotItemID);
                            bundle.putString("projectId", updateInfo_hecha.getProjectID());
                            bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                            bundle.putString("activity", "QuestionnaireOffLineAcitvity");
                            intent.putExtras(bundle);
                            startService(intent);

                            try {
                                MyApp.dbUtils.delete(updateInfo_hecha);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Whatever the choice, a normal session returns to the project's 核查
                    // list, while "local_fix" just closes this screen.
                    if (!"local_fix".equals(from)) {
                        intent.setClass(QuestionnaireOffLineActivity_HC.this, HeChaProjectInfoActivity.class);
                        intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                        intent.putExtra("spId", updateInfo_hecha.getSubProjectID());
                        intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                    dialog.dismiss();
                }).setTitle("提示").setPositiveButton("保存").setNegativeButton("暂不保存");
                commomDialog.show();
                break;

            case R.id.img_before://调用历史记录
                // Opens HistoryQuestionnaireActivity with the report's area, project and
                // questionnaire ids.
                intent.setClass(getApplicationContext(), HistoryQuestionnaireActivity.class);
                intent.putExtra("areaId", updateInfo_hecha.getAreaId());
                intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                intent.putExtra("questionnaireId", updateInfo_hecha.getQuestionnaireID());
                startActivity(intent);
                break;

            case R.id.img_luyin://录音
            case R.id.time:
                // In a new session the record button and timer stop the recording service; in
                // local fix mode they open playback of the stored recording.
                if (!"local_fix".equals(from)) {
                    if (MyApp.serviceIntent2 != null) {
                        stopService(MyApp.serviceIntent2);
                    }
                    intent.setClass(QuestionnaireOffLineActivity_HC.this, RecordService.class);
                    Bundle bundle_lvyin = new Bundle();
                    bundle_lvyin.putSerializable("Key", RecordService.Control.STOP);
                    bundle_lvyin.putString("newRepotItemID", newRepotItemID);
                    bundle_lvyin.putString("projectId", updateInfo_hecha.getProjectID());
                    bundle_lvyin.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                    bundle_lvyin.putString("activity", "QuestionnaireOffLineAcitvity");
                    intent.putExtras(bundle_lvyin);
                    startService(intent);
                } else {
                    // Playback needs a stored path that is neither empty nor the text "null";
                    // otherwise only a toast is shown.
                    if (!"null".equals(localPath) && !TextUtils.isEmpty(localPath)) {
                        audioPlayDialog = new AudioPlayDialog(QuestionnaireOffLineActivity_HC.this, R.style.CustomDialogStyle);
                        audioPlayDialog.showDialog();
                        // Closing the dialog cancels the seek-bar timer.
                        audioPlayDialog.setOnDismissListener(dialog -> {
                            if (seekBarTimer != null) {
                                seekBarTimer.cancel();
                            }
                        });
                        audioPlayDialog.start_music.setOnClickListener(v -> {
                            // Each tap on start releases the previous player, builds a new one and
                            // plays the file from the beginning.
                            if (seekBarTimer != null) {
                                seekBarTimer.cancel();
                            }
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(localPath);
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                // The seek-bar timer starts only after prepare and start succeed;
                                // an IOException is only printed.
                                updateSeekBar(audioPlayDialog);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        });
                        // the player only exists once start has been tapped
                        audioPlayDialog.pause_music.setOnClickListener(v -> {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                        });
                        // restart_music resumes the current player from where pause left it.
                        audioPlayDialog.restart_music.setOnClickListener(v -> {
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                        });
                        // Lets the user drag the seek bar to move playback.
                        setSeekBarChange(audioPlayDialog);
                    } else {
                        Toast.makeText(getApplicationContext(), "文件读取失败!", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            default:
                break;
        }
    }

}
