/*
 * Hosts a survey page loaded from app assets in a WebView and fills it with the stored survey
 * definition and any cached answers. It also collects sign-out photos, location, a description and
 * audio before one record, keyed by newRepotItemID, is saved and reported. init reads the
 * UpdateInfo and ProjectConfig extras, builds the WebView with a JavaScript bridge, and either
 * starts the whole-visit recording or loads it back for playback. mHandler is shared with the
 * bridge, the photo grid and the OSS upload, and dispatches numbered messages; case 5 opens the
 * sign-out popup, whose submit button rewrites the question media rows, queues the zip upload
 * through message 101, builds the answer JSON and persists the record, reporting it through
 * uploadDatas when online. The back key and back icon only store sign-out fields and answer time,
 * with no report; the flags needAudio, isSignIn, isSignOut and the from value local_fix choose
 * which of these paths run.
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

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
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
import com.velsalor.newxunchabao_xun.aliyun.OssService;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.dialog.AudioPlayDialog;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.dialog.RecordAudioDialog;
import com.velsalor.newxunchabao_xun.entity.PictureInfo;
import com.velsalor.newxunchabao_xun.entity.ProjectConfig;
import com.velsalor.newxunchabao_xun.entity.QuestionnaireChildEntity;
import com.velsalor.newxunchabao_xun.entity.QuestionnairePicture;
import com.velsalor.newxunchabao_xun.entity.RecordItem;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.gaodeutils.GaodeMapActivity;
import com.velsalor.newxunchabao_xun.jsandandroid.JsJavaBridge;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
import com.velsalor.newxunchabao_xun.runtimepermissions.PermissionsManager;
import com.velsalor.newxunchabao_xun.runtimepermissions.PermissionsResultAction;
import com.velsalor.newxunchabao_xun.service.RecordService;
import com.velsalor.newxunchabao_xun.utils.FileUtils;
import com.velsalor.newxunchabao_xun.utils.ImageUtil;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;
import com.velsalor.newxunchabao_xun.utils.ThreadUtil;
import com.velsalor.newxunchabao_xun.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

public class QuestionnaireActivity extends BaseActivity {

    /**
     * Local asset page loaded once by initView through runWebView. The activity calls the page
     * functions initSurvey, stopRecording and setPhotoData on it through evaluateJavascript, so
     * the asset must define them under those names.
     */
    private static final String url = "file:///android_asset/index.html";
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.img_luyin)
    ImageView imgLuyin;
    @BindView(R.id.pro_webview)
    ProgressBar proWebview;
    /**
     * Static and looked up with findViewById in init rather than bound, so it refers to the view
     * of the most recently initialised instance. init shows it only when recording is configured,
     * and in local_fix sets it to the stored recording's length in seconds.
     */
    public static TextView time;
    @BindView(R.id.layout)
    LinearLayout layout;
    /**
     * Relative folder names copied from UpdateInfo in init. Each is joined to the external storage
     * root with a slash before use, for example root + "/" + dir_pic for the picker's output
     * folder.
     */
    private String dir_pic;
    /**
     * Static like time; answer recordings from message 456 and permission result 22 are written as
     * root/dir_audio/<uuid>.mp3.
     */
    public static String dir_audio;
    private String dir_video;
    /**
     * Folder that compressionData zips whole, subfolders included, into the upload archive.
     */
    private String dir_case;
    /**
     * Parent folder for the archives; compressionData makes one subfolder per run, named by the
     * current millisecond time, so runs never overwrite each other's hh.zip.
     */
    private String dir_yasuobao;
    /**
     * Created in init by AliyunUtils.initAliyun and used only by compressionData for the multipart
     * upload of the zip.
     */
    private OssService mService;
    /**
     * Upload progress dialog: back cancels it, an outside touch does not. The local_fix submit
     * shows it at once, uploadDatas shows it if not yet showing, and the report reply or failure
     * dismisses it.
     */
    private LoadingDailog dailog;
    /**
     * Key for every row this screen reads or writes (PictureInfo, RecordItem, UpdateInfo) and for
     * the answers cached in MyApp.acache. init overwrites the empty default with the intent extra,
     * which getStringExtra returns as null when the extra is absent.
     */
    private String newRepotItemID = "";//当前记录业务id
    /**
     * Local paths of the sign-out photos shown in the popup grid. Deletion removes a position
     * here and the picture with the same path from mSelectPictures.
     */
    private List<String> pictureList = new ArrayList<>();
    private MyGridViewAdapter myGridViewAdapter;
    /**
     * The literal local_fix means an existing saved record is being edited: no live recording
     * runs, the popup is prefilled from the record, and submit updates the stored row instead of
     * replacing it.
     */
    private String from;
    /**
     * Scratch value for the photo location text from FileUtils.getPhotoLocation; each save sets it
     * just before building a PictureInfo and stores it as that row's picInfo.
     */
    private String time_address = "";
    /**
     * Sign-out selection handed to the picker at request CHOOSE_REQUEST. onActivityResult refills
     * it from each result, and message 10 removes the entry whose path matches a deleted grid
     * photo.
     */
    private ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    /**
     * A separate list for H5 question photos (request 9999), so that picker does not overwrite the
     * sign-out selection held in mSelectPictures (request CHOOSE_REQUEST).
     */
    private final ArrayList<LocalMedia> mSelectPictures1 = new ArrayList<>();
    /**
     * Set only inside getPopupWindow. saveImageData dereferences it, so the popup must have been
     * built before any grid rebuild, including the ones from onActivityResult and message 10.
     */
    private MyGridView myGridView;
    /**
     * Taken from the project config when present. A value of 1 shows the time label and recorder
     * icon, starts the whole-visit recording outside local_fix, and makes the save paths write
     * recordAudio.
     */
    private int needAudio = 0;//0-不需要 1-需要
    /**
     * Defaults to 1 until the project config overrides it. Together with isSignIn it picks the
     * branch the popup's submit button runs, and 0 hides the location and photo rows of the popup.
     */
    private int isSignOut = 1;// 是否需要外拍签退 1-需要 0-不需要
    private int isWatermark = 1;// 是否添加水印 1-需要 0-不需要
    /**
     * With 1, the save paths join the sign-in photo rows into signInPhoto; with 0 the submit
     * branches write an empty signInPhoto.
     */
    private int isSignIn = 1;//是否需要外拍签入 1-需要 0-不需要

    /**
     * Created in code rather than inflated, then added to the bound layout. onDestroy blanks it,
     * detaches it from its parent, destroys it and sets the field to null.
     */
    WebView mWebview;
    /**
     * Switched by onResume, onPause and onStop so page scripts run only while the activity is in
     * the foreground.
     */
    WebSettings mWebSettings;
    /**
     * Survey definition taken from the queJson field of the questionnaire JSON by getData;
     * onPageFinished sends it to the page as surveyJSON after passing it through
     * PWUtils.getString.
     */
    private String jsonStr;
    /**
     * Recorder for a single audio answer, created on message 456 or on permission result 22. It is
     * set back to null when start throws, so the stop handlers skip it; onDestroy stops any that
     * is still set.
     */
    private MP3Recorder mp3Recorder;
    /**
     * Random file name from PWUtils.getUUID plus .mp3. The full path is also stored in preferences
     * as tempAudioPath2, which the stop button reads back before calling the page.
     */
    public static String audioName2_mp3;
    public static MediaRecorder mr;
    /**
     * Playback dialog for the stored whole-visit recording in local_fix; each tap on the time
     * label or recorder icon builds a new one.
     */
    private AudioPlayDialog audioPlayDialog;
    /**
     * In local_fix, init prepares it only to read the duration. Each start press releases it and
     * makes a new prepared player; onDestroy releases whichever player is current.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * The most recent progress timer. It is cancelled when the playback dialog is dismissed,
     * before each new start, and in onDestroy.
     */
    private Timer seekBarTimer;
    /**
     * Local file of the first quanjuluyin RecordItem of this record, loaded by init in local_fix.
     * The four-letter text null is treated the same as an empty path.
     */
    private String localPath;
    private RecordAudioDialog recordAudioDialog;
    /**
     * Reused for two different payloads: the initSurvey argument built in onPageFinished and the
     * report body built in uploadDatas. Each use assigns a new map, so neither sees the other's
     * keys.
     */
    private Map<String, Object> reqBody;
    /**
     * Read from the intent only when the updateInfo extra is present. It supplies the flag fields
     * and the projectVersion sent in the report.
     */
    private ProjectConfig projectConfig;
    /**
     * The record being edited. Every save path mutates this object and writes it back, and
     * uploadDatas builds the report from it, so its fields must be filled before the report is
     * sent.
     */
    private UpdateInfo updateInfo;
    /**
     * All PictureInfo rows of this record, reloaded on each save and split by type into the
     * sign-in and sign-out lists declared further down.
     */
    private List<PictureInfo> pictureInfoListAll;

    /**
     * Built on the main thread with the no-argument constructor, so handleMessage always runs on
     * the main looper. The same handler goes to the page bridge, the grid adapter and the OSS
     * upload; the code in this class sends only 101 and 302 itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 2 and 3 look up the record whose aliyun_yasuobao equals the objectkey in the
            // message bundle. compressionData passes that same column value as the object key to
            // asyncMultipartUpload, which is how a result finds its row.
            switch (msg.what) {
                case 2:
                    // get(0) takes the first row with that key; updating it stores the success
                    // text in value1 so the record list can show the media upload outcome.
                    String yasuobao_objectkey = msg.getData().getString("objectkey");
                    try {
                        List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                                .where("aliyun_yasuobao", "=", yasuobao_objectkey));
                        UpdateInfo updateInfo = updateInfoList.get(0);
                        updateInfo.setValue1("图片,音频上传成功");
                        MyApp.dbUtils.update(updateInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Failure counterpart of case 2: same lookup by object key, with the failure
                    // text written to value1.
                    String local_yasuobao = msg.getData().getString("objectkey");
                    try {
                        List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                                .where("aliyun_yasuobao", "=", local_yasuobao));
                        UpdateInfo updateInfo = updateInfoList.get(0);
                        updateInfo.setValue1("图片,音频上传失败");
                        MyApp.dbUtils.update(updateInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                // Opens the sign-out popup and, outside local_fix, ends the whole-visit recording.
                // It first calls stopService on the intent kept in MyApp.serviceIntent2, then
                // sends RecordService a STOP command carrying the record id under Key and
                // newRepotItemID.
                case 5:
                    getPopupWindow();
                    if (!"local_fix".equals(from)) {
                        if (MyApp.serviceIntent2 != null) {
                            stopService(MyApp.serviceIntent2);
                        }
                        Intent intent = new Intent(QuestionnaireActivity.this, RecordService.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Key", RecordService.Control.STOP);
                        bundle.putString("newRepotItemID", newRepotItemID);
                        intent.putExtras(bundle);
                        startService(intent);
                    }
                    break;
                // Runs compressionData on a ThreadUtil thread so zipping does not block the main
                // thread. Class.getMethod finds public methods only, which is why compressionData
                // must stay public and keep its name; otherwise NoSuchMethodException is only
                // logged and no zip is made.
                case 101:
                    try {
                        ThreadUtil.getInstance().add(QuestionnaireActivity.this.getClass().getMethod("compressionData"), QuestionnaireActivity.this);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    // The position defaults to 0 when the message has none. The database row is
                    // found by the local path and deleted before the file itself. The index is
                    // then removed from pictureList, and the entry with the same path from
                    // mSelectPictures. The size checks only guard against empty lists.
                    int position = msg.getData().getInt("position", 0);
                    // pictureList.get throws IndexOutOfBoundsException for a position at or past
                    // the list end, so the sender must pass a position that is still in the grid.
                    String delete_path = pictureList.get(position);
                    try {
                        PictureInfo pictureInfo = MyApp.dbUtils.findFirst(Selector.from(PictureInfo.class)
                                .where("localPath", "=", delete_path));
                        if (pictureInfo != null) {
                            MyApp.dbUtils.delete(pictureInfo);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    FileUtils.deleteFile(delete_path);
                    if (pictureList != null && pictureList.size() > 0) {
                        pictureList.remove(position);
                    }
                    if (mSelectPictures != null && mSelectPictures.size() > 0) {
                        for (int i = 0; i < mSelectPictures.size(); i++) {
                            LocalMedia media = mSelectPictures.get(i);
                            // Matches a picked item by the same rule used when it was added in
                            // onActivityResult: the compressed path when compressed, else the real
                            // path. Only the first match is removed, then the loop stops.
                            if (delete_path.equals(media.isCompressed() ? media.getCompressPath() : media.getRealPath())) {
                                mSelectPictures.remove(i);
                                break;
                            }
                        }
                    }
                    // Rebuilds the adapter over the trimmed pictureList so the deleted photo
                    // leaves the grid.
                    saveImageData();
                    break;
                // Sent by getPopupWindow outside local_fix when sign-out is required. It starts
                // initAddress by reflection on a ThreadUtil thread, as case 101 does for
                // compressionData.
                case 302:
                    try {
                        ThreadUtil.getInstance().add(QuestionnaireActivity.this.getClass().getMethod("initAddress"), QuestionnaireActivity.this);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;
                // Opens the photo picker for the current H5 question. The count stored in
                // preferences as tempH5picCount caps the total at 9: with 4 already stored,
                // max_picture1 is 5; with 9 or more it is 0 or less, and only the toast shows.
                case 345:
                    int num1 = SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5picCount();
                    int max_picture1 = 9 - num1;
                    if (max_picture1 > 0) {
                        // Emptied so the picker opens without the previous question's selection
                        // and its result replaces, not extends, the last one.
                        mSelectPictures1.clear();
                        // On Android 6 and later a missing camera permission sends a request with
                        // code 3 instead of opening the picker, so this message then opens
                        // nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // 判断是否有访问的权限
                            if (checkSelfPermission(Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // 申请访问的权限
                                ActivityCompat.requestPermissions(QuestionnaireActivity.this, new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA
                                }, 3);
                            } else {
                                // Compressed multi-select written under root/dir_pic; the result
                                // arrives in onActivityResult as request 9999.
                                ImageUtil.selectPictureWithCompress(QuestionnaireActivity.this, true, PictureConfig.MULTIPLE, max_picture1, mSelectPictures1, 9999,
                                        Environment.getExternalStorageDirectory() + "/" + dir_pic);
                            }
                        } else {
                            ImageUtil.selectPictureWithCompress(QuestionnaireActivity.this, true, PictureConfig.MULTIPLE, max_picture1, mSelectPictures1, 9999,
                                    Environment.getExternalStorageDirectory() + "/" + dir_pic);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "最多选择9张", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Records one audio answer. It shows the dialog, starts an MP3Recorder at
                // root/dir_audio/<uuid>.mp3 (or asks for RECORD_AUDIO with code 22 first), and
                // wires the dialog's image and pause buttons.
                case 456:
                    recordAudioDialog = new RecordAudioDialog(QuestionnaireActivity.this, R.style.CustomDialogStyle);
                    recordAudioDialog.showDialog();
                    // This button stops the recorder and closes the dialog without calling the
                    // page, so the file is written but the question gets no path; the pause button
                    // below is the one that reports it.
                    recordAudioDialog.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mp3Recorder != null) {
                                mp3Recorder.stop();
                            }
                            recordAudioDialog.dismiss();
                        }
                    });
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 判断是否有访问的权限
                        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            // 申请访问的权限
                            ActivityCompat.requestPermissions(QuestionnaireActivity.this, new String[]{Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 22);
                        } else {
                            // The path goes to preferences only after start succeeds. On
                            // IOException the recorder is dropped to null, so both buttons skip
                            // stopping it and the page is not called.
                            audioName2_mp3 = PWUtils.getUUID() + ".mp3";
                            mp3Recorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory() + "/" + dir_audio + "/", audioName2_mp3));
                            try {
                                mp3Recorder.start();
                                SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + dir_audio + "/" + audioName2_mp3);
                            } catch (IOException e) {
                                e.printStackTrace();
                                mp3Recorder = null;
                            }
                        }
                    } else {
                        audioName2_mp3 = PWUtils.getUUID() + ".mp3";
                        mp3Recorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory() + "/" + dir_audio + "/", audioName2_mp3));
                        try {
                            mp3Recorder.start();
                            SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + dir_audio + "/" + audioName2_mp3);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mp3Recorder = null;
                        }
                    }
                    // Stops recording and passes the saved path and the current question name from
                    // preferences to the page's stopRecording. Both are run through
                    // JsJavaBridge.escapeJs because they are placed inside single quotes in the
                    // script text.
                    recordAudioDialog.pause_music.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordAudioDialog.dismiss();
                            if (mp3Recorder != null) {
                                mp3Recorder.stop();
                                String path = SharePreferenceUtils.getInstance(getApplicationContext()).gettempAudioPath2();
                                LogUtil.i(path);
                                // evaluateJavascript exists from API 19; on older versions the
                                // recording is stopped and saved but the page is never told its
                                // path.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    //Java 语言调用 JavaScript 的代码
                                    mWebview.post(() -> {
                                        //此方法为 Android 4.4 新增重要方法，为 WebView 提供与 JavaScript 进行交互的轻量级的方式
                                        mWebview.evaluateJavascript("javascript:stopRecording('" + JsJavaBridge.escapeJs(path) + "','" + JsJavaBridge.escapeJs(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName()) + "')", value -> {
                                            //此回调在 UI 线程中执行。                 value 为js的返回值
                                            LogUtil.i("js返回的结果： " + value);
                                        });

                                    });
                                }
                            }
                        }
                    });
                    break;
            }
            // Runs after every case, including codes that match no case above.
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getLayoutId() {
        // Layout resource this activity hands to its base class.
        return R.layout.activity_questionnaire;
    }

    @Override
    protected void init() {
        // Built once per activity and reused by the local_fix submit and uploadDatas.
        dailog = new LoadingDailog.Builder(this)
                .setMessage("上传中...")
                .setCancelable(true)
                .setCancelOutside(false)
                .create();
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        // Asks for every manifest permission up front. The callbacks only show toasts, so the
        // steps below still check each permission they need and request it again when missing.
        requestPermissions();
        from = getIntent().getStringExtra("from");
        newRepotItemID = getIntent().getStringExtra("newRepotItemID");
        updateInfo = (UpdateInfo) getIntent().getSerializableExtra("updateInfo");
        time = findViewById(R.id.time);
        // Without the updateInfo extra init returns here, and no folders, views, recording or
        // upload service are set up. The projectConfig extra is read only in this branch.
        if (updateInfo != null) {
            projectConfig = (ProjectConfig) getIntent().getSerializableExtra("projectConfig");
            if (projectConfig != null) {
                // Each flag is copied from the config's report settings; when the config extra is
                // absent, needAudio stays 0 and the sign-in and sign-out flags stay 1.
                needAudio = projectConfig.getConfigReportVo().getIsAudioRecord();
                isSignOut = projectConfig.getConfigReportVo().getIsSignOut();
                isWatermark = projectConfig.getConfigReportVo().getIsWatermark();
                isSignIn = projectConfig.getConfigReportVo().getIsSignIn();
            }
        } else {
            return;
        }
        // Folders must be set before initView and before recording starts, because the service
        // bundle and the picker both read them.
        dir_pic = updateInfo.getDir_pic();
        dir_audio = updateInfo.getDir_audio();
        dir_video = updateInfo.getDir_video();
        dir_case = updateInfo.getDir_case();
        dir_yasuobao = updateInfo.getDir_yasuobao();
        initView();
        // With needAudio 1 outside local_fix, live recording starts through RecordService with
        // command PLAY. In local_fix nothing records; the saved recording is only loaded so the
        // time label can show its length.
        if (needAudio == 1) {
            if (!"local_fix".equals(from)) {
                time.setVisibility(View.VISIBLE);
                imgLuyin.setVisibility(View.VISIBLE);
                // On Android 6 and later a missing RECORD_AUDIO permission defers the start to
                // onRequestPermissionsResult with code 2.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 判断是否有访问的权限
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        // 申请访问的权限
                        ActivityCompat.requestPermissions(QuestionnaireActivity.this, new String[]{Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 2);
                    } else {
                        // The command goes under Key, with the record id and the audio folder
                        // beside it.
                        Intent intent = new Intent(QuestionnaireActivity.this, RecordService.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Key", RecordService.Control.PLAY);
                        bundle.putString("newRepotItemID", newRepotItemID);
                        bundle.putString("dir_audio", updateInfo.getDir_audio());
                        intent.putExtras(bundle);
                        startService(intent);
                    }
                } else {
                    Intent intent = new Intent(QuestionnaireActivity.this, RecordService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Key", RecordService.Control.PLAY);
                    bundle.putString("newRepotItemID", newRepotItemID);
                    bundle.putString("dir_audio", updateInfo.getDir_audio());
                    intent.putExtras(bundle);
                    startService(intent);
                }
            } else {
                try {
                    // Whole-visit recordings are RecordItem rows of type quanjuluyin for this
                    // record; the first match is used and any others are ignored.
                    List<RecordItem> recordListTemp = MyApp.dbUtils.findAll(Selector.from(RecordItem.class).where("newRepotItemID", "=", newRepotItemID)
                            .and("type", "=", "quanjuluyin"));
                    if (recordListTemp != null && recordListTemp.size() > 0) {
                        localPath = recordListTemp.get(0).getLocalPath();
                        LogUtil.i(localPath);
                        if (!"null".equals(localPath) && !TextUtils.isEmpty(localPath)) {
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                            }
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(localPath);
                                mediaPlayer.prepare();
                                // getDuration is in milliseconds and integer division truncates,
                                // so a 95,700 ms file gives 95 seconds, which
                                // PWUtils.calculateTime turns into the label text.
                                int duration = mediaPlayer.getDuration() / 1000;
                                LogUtil.i(duration + "////////////////////////////");
                                time.setText(PWUtils.calculateTime(duration));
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
            time.setVisibility(View.GONE);
            imgLuyin.setVisibility(View.GONE);
        }
        // Created here, but only compressionData uses it, and that runs only after a submit sends
        // message 101.
        mService = AliyunUtils.initAliyun(this);
        try {
            // Makes sure the QuestionnairePicture table exists; a DbException is only logged.
            MyApp.dbUtils.createTableIfNotExist(QuestionnairePicture.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // getData sets jsonStr before the page can finish loading, because load callbacks reach
        // the main thread only after init returns.
        getData();
    }

    //定位
    private TextView tv_address;

    /**
     * Public so message 302 can start it by reflection on a ThreadUtil thread. The local_fix popup
     * also calls it directly. Location starts if either coarse or fine location is granted. The
     * request is made only when both are denied.
     * tv_address must already be set by getPopupWindow.
     */
    public void initAddress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 判断是否有访问的权限
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // 申请访问的权限
                ActivityCompat.requestPermissions(QuestionnaireActivity.this, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                }, 50);
            } else {
                GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
            }
        } else {
            GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
        }
    }


    private void requestPermissions() {
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Toast.makeText(QuestionnaireActivity.this, "权限已同意", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(QuestionnaireActivity.this, "Permission " + permission + " has been denied",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the survey JSON stored on the intent's UpdateInfo. queJson becomes jsonStr, while
     * queVersionId and surveyId are set on that UpdateInfo as queVersionID and questionnaireID,
     * which uploadDatas later sends. An empty or unparsable value leaves jsonStr null, and
     * optString turns any missing key into an empty string.
     */
    private void getData() {
        Intent intent = getIntent();
        UpdateInfo updateInfo = (UpdateInfo) intent.getSerializableExtra("updateInfo");
        if (updateInfo != null) {
            String queJson = updateInfo.getQuestionnaire();
            LogUtil.i(queJson);
            if (!TextUtils.isEmpty(queJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(Objects.requireNonNull(queJson));
                    jsonStr = jsonObject.optString("queJson");
                    updateInfo.setQueVersionID(jsonObject.optString("queVersionId"));
                    updateInfo.setQuestionnaireID(jsonObject.optString("surveyId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the WebView in code, fills the bound layout with it, and registers the bridge under
     * the name android, so page scripts reach it as window.android. A chrome client drives
     * proWebview and a view client sends initSurvey after each finished load; the asset page is
     * then loaded through runWebView.
     */
    private void initView() {
        //创建WebView
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebview = new WebView(this);
        mWebview.setLayoutParams(params2);
        mWebview.setPadding(10, 0, 0, 0);
        layout.addView(mWebview);
        //证书有误的https请求不再继续加载
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        //给H5添加调用本地的方法
        mWebview.addJavascriptInterface(new JsJavaBridge(this, QuestionnaireActivity.this, mWebview, mHandler), "android");
        //WebSettings的初始设置
        mWebSettings = mWebview.getSettings();
        // PWUtils.initWebSetting applies the base settings; JavaScript is then switched per
        // lifecycle state in onResume, onPause and onStop.
        PWUtils.initWebSetting(mWebSettings, this);
        //进度条
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again and sets its progress, so
                // each new load brings the bar back from the start.
                if (newProgress == 100) {
                    proWebview.setVisibility(View.GONE);
                } else {
                    if (proWebview.getVisibility() == View.GONE)
                        proWebview.setVisibility(View.VISIBLE);
                    proWebview.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's own load, so a link
                // JsJavaBridge.openOutside accepts is handled outside the WebView only.
                if (JsJavaBridge.openOutside(view.getContext(), url)) {
                    return true;
                }
                // Below Android 8.0 the URL is loaded here and the event consumed. From 8.0 on,
                // returning false lets the WebView load it itself.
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

            // Fires for each completed load, so a reload rebuilds reqBody and calls initSurvey
            // again with fresh data from the cache.
            @Override
            public void onPageFinished(WebView view, String url) {
                mWebview.post(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // A sorted map, so the payload keys always come out as answerData, id,
                            // mode, surveyJSON. ConcurrentSkipListMap rejects null values, so
                            // newRepotItemID must be non-null by the time the page finishes
                            // loading; a null jsonStr is sent as an empty string.
                            reqBody = new ConcurrentSkipListMap<>();
                            // Cached answers live in MyApp.acache under the record id. Their
                            // answerData text is parsed by fastjson into a map; without a cache
                            // entry an empty map is sent and the page starts with no answers.
                            JSONObject jsonObject = MyApp.acache.getAsJSONObject(newRepotItemID);
                            if (jsonObject != null) {
                                @SuppressWarnings("unchecked")
                                final Map<String, Object> maps = JSON.parseObject(jsonObject.optString("answerData"), Map.class);
                                reqBody.put("answerData", maps);
                            } else {
                                reqBody.put("answerData", new HashMap<>());
                            }
                            reqBody.put("id", newRepotItemID);
                            reqBody.put("surveyJSON", PWUtils.getString(jsonStr));
                            reqBody.put("mode", "edit");
                            //第一个toJSONString把对象转成String字符串，第二个把String转成json字符串
                            final String ss = JSON.toJSONString(JSON.toJSONString(reqBody));
                            LogUtil.showAll("ss========" + ss);
                            //Java 语言调用 JavaScript 的代码
                            mWebview.post(() -> {
                                //此方法为 Android 4.4 新增重要方法，为 WebView 提供与 JavaScript 进行交互的轻量级的方式
                                mWebview.evaluateJavascript("javascript:initSurvey(" + ss + ")", value -> {
                                    //此回调在 UI 线程中执行。                 value 为js的返回值

                                });

                            });
                        }
                    }
                });
            }
        });
        //加载页面
        runWebView(url);
    }


    /**
     * Always runs on the UI thread, as WebView calls require, and an empty URL does nothing. A
     * blank page is loaded and history and cache are cleared first, so each call starts from a
     * fresh page rather than a cached copy.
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

    private CommomDialog commomDialog;

    /**
     * Back is always consumed and turned into the save dialog; every other key goes to the base
     * class. Confirming saves and finishes the screen, while dismissing the dialog leaves
     * everything as it was.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            commomDialog = new CommomDialog(QuestionnaireActivity.this, R.style.dialog, "是否保存当前案件记录?", (dialog, confirm) -> {
                if (confirm) {
                    // If the page has history it steps back one entry; the activity still finishes
                    // further down.
                    if (mWebview.canGoBack()) {
                        mWebview.goBack();
                    }
                    // Outside local_fix the whole-visit recording is stopped by the same two steps
                    // as message 5.
                    if (!"local_fix".equals(from)) {
                        if (MyApp.serviceIntent2 != null) {
                            stopService(MyApp.serviceIntent2);
                        }
                        Intent intent = new Intent(QuestionnaireActivity.this, RecordService.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Key", RecordService.Control.STOP);
                        bundle.putString("newRepotItemID", newRepotItemID);
                        intent.putExtras(bundle);
                        startService(intent);
                    }
                    // recordAudio becomes the bucket prefix plus the remote path of the first
                    // quanjuluyin row, or empty when there is none. With needAudio 0 this path
                    // leaves recordAudio untouched.
                    if (needAudio == 1) {
                        try {
                            List<RecordItem> recordListTemp = MyApp.dbUtils.findAll(Selector.from(RecordItem.class).where("newRepotItemID", "=", newRepotItemID)
                                    .and("type", "=", "quanjuluyin"));
                            if (recordListTemp != null && recordListTemp.size() > 0) {
                                RecordItem recordItem = recordListTemp.get(0);
                                LogUtil.i(recordItem.getLocalPath());
                                updateInfo.setRecordAudio(Constant.ALIYU_BUCKET + recordItem.getAliyunpath());
                            } else {
                                updateInfo.setRecordAudio("");
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Rows are split by type; rows of other types, such as questionnaire, fall
                        // into neither list.
                        pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                .where("newRepotItemID", "=", newRepotItemID));
                        if (pictureInfoListAll != null && pictureInfoListAll.size() > 0) {
                            // The two lists are created only when rows exist, so with no rows they
                            // keep whatever an earlier save in this activity put there, or stay
                            // null.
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
                    // Joins remote paths with commas, each prefixed by Constant.ALIYU_BUCKET. Rows
                    // app/x/1.jpg and app/x/2.jpg give BUCKET + app/x/1.jpg, a comma, then BUCKET
                    // + app/x/2.jpg; no rows give an empty string.
                    StringBuffer stringBufferSignIn = null;
                    StringBuffer stringBufferSignOut = null;
                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                if (stringBufferSignIn == null) {
                                    stringBufferSignIn = new StringBuffer();
                                    stringBufferSignIn.append(Constant.ALIYU_BUCKET);
                                    stringBufferSignIn.append(pictureInfoListSignIn.get(i).getAliyunpath());
                                } else {
                                    stringBufferSignIn.append(",");
                                    stringBufferSignIn.append(Constant.ALIYU_BUCKET);
                                    stringBufferSignIn.append(pictureInfoListSignIn.get(i).getAliyunpath());
                                }
                            }
                            updateInfo.setSignInPhoto(stringBufferSignIn.toString());
                        } else {
                            updateInfo.setSignInPhoto("");
                        }
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    if (pictureInfoListSignOut != null) {
                        if (pictureInfoListSignOut.size() > 0) {
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (stringBufferSignOut == null) {
                                    stringBufferSignOut = new StringBuffer();
                                    stringBufferSignOut.append(Constant.ALIYU_BUCKET);
                                    stringBufferSignOut.append(pictureInfoListSignOut.get(i).getAliyunpath());
                                } else {
                                    stringBufferSignOut.append(",");
                                    stringBufferSignOut.append(Constant.ALIYU_BUCKET);
                                    stringBufferSignOut.append(pictureInfoListSignOut.get(i).getAliyunpath());
                                }
                            }
                            updateInfo.setSignOutPhoto(stringBufferSignOut.toString());
                        } else {
                            updateInfo.setSignOutPhoto("");
                        }
                    } else {
                        updateInfo.setSignOutPhoto("");
                    }
                    // isOpenPop is true once the popup has been built, and only then do editText
                    // and the location preferences hold sign-out input. Otherwise the description,
                    // location and coordinate are cleared, but the times are still set.
                    if (isOpenPop) {
                        updateInfo.setSignOutDescription(editText.getText() + "");
                        updateInfo.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                        updateInfo.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                        Date signInTime = updateInfo.getSignInTime();
                        Date date = new Date(System.currentTimeMillis());
                        updateInfo.setSignOutTime(date);
                        // answerTime is whole seconds from sign-in to now: a difference of 750,900
                        // ms gives 750. signInTime must already be set on the record for the
                        // subtraction.
                        long diff = date.getTime() - signInTime.getTime();
                        int answerTime = (int) (diff / 1000);
                        updateInfo.setAnswerTime(answerTime);
                    } else {
                        updateInfo.setSignOutDescription("");
                        updateInfo.setSignOutLocation("");
                        updateInfo.setSignOutCoordinate("");
                        Date signInTime = updateInfo.getSignInTime();
                        Date date = new Date(System.currentTimeMillis());
                        updateInfo.setSignOutTime(date);
                        long diff = date.getTime() - signInTime.getTime();
                        int answerTime = (int) (diff / 1000);
                        updateInfo.setAnswerTime(answerTime);
                    }
                    try {
                        // update writes the existing row; this path stores the record and never
                        // reports it to the server.
                        MyApp.dbUtils.update(updateInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
                dialog.dismiss();
            }).setTitle("提示").setPositiveButton("保存");
            commomDialog.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Blanks, clears and detaches the WebView before destroy, then stops any progress timer,
     * player and answer recorder this screen started. RecordService is not sent a command here.
     */
    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();
            mWebview.clearCache(true);
            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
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
        // Page scripts run only while resumed; onPause and onStop turn them off again.
        mWebSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWebSettings.setJavaScriptEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebSettings.setJavaScriptEnabled(false);
    }

    /**
     * State for request 9999: count of paths appended and the comma-joined path list. Both are
     * reset at the start of each result so lists from earlier picks never carry over.
     */
    private int count = 0;
    private StringBuffer stringBuffer = null;

    /*
     * 参数说明：
     * requestCode 请求码，即调用startActivityForResult()传递过去的值
     * resultCode 结果码，结果码用于标识返回数据来自哪个新Activity
     * */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. CHOOSE_REQUEST brings sign-out photos from the popup grid, 9999
        // photos for an H5 question, and 8888 an address from GaodeMapActivity.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {// 只有RESULT_OK时才有数据回传
            // CHOOSE_REQUEST results are sign-out photos chosen from the popup grid's add slot.
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Cleared before copying, so mSelectPictures mirrors only the latest picker
                // result.
                mSelectPictures.clear();
                // Outside local_fix a new pick replaces earlier sign-out photos: the grid list is
                // emptied and this record's signOut rows are deleted first. In local_fix the new
                // photos are appended to those loaded from the record.
                if (!"local_fix".equals(from)) {
                    pictureList.clear();
                    try {
                        List<PictureInfo> pictureInfoList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                .where("newRepotItemID", "=", newRepotItemID).and("type", "=", "signOut"));
                        if (pictureInfoList != null) {
                            MyApp.dbUtils.deleteAll(pictureInfoList);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                mSelectPictures.addAll(selectList);
                if (mSelectPictures.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < mSelectPictures.size(); i++) {
                    // Location text is read from the original file, the real path, even when the
                    // compressed copy is the one stored.
                    time_address = FileUtils.getPhotoLocation(mSelectPictures.get(i).getRealPath(), getApplicationContext(), "selectPic");
                    String imgPath;
                    if (mSelectPictures.get(i).isCompressed()) { // 判断原图是否已经被压缩，若压缩了就获取压缩后图片的地址
                        imgPath = mSelectPictures.get(i).getCompressPath();
                    } else {
                        imgPath = mSelectPictures.get(i).getRealPath();
                    }
                    // A path already in the list is skipped, so picking the same photo again in
                    // local_fix adds it only once.
                    if (pictureList.contains(imgPath)) {
                        continue;
                    }
                    pictureList.add(imgPath);
                    // Called for each added photo, so the grid is rebuilt after every one.
                    saveImageData();
                    PictureInfo pictureInfo = new PictureInfo();
                    pictureInfo.setLocalPath(imgPath);
                    // Remote path is the fixed prefix, the record id and the file name after the
                    // last slash: /sdcard/p/a.jpg for record R7 gives
                    // app/reportitem/R7/case/pic/a.jpg. A path without a slash keeps its whole
                    // text, since lastIndexOf returns -1.
                    pictureInfo.setAliyunpath("app/reportitem/" + newRepotItemID + "/case/pic/" + imgPath.substring(imgPath.lastIndexOf("/") + 1));
                    pictureInfo.setPicInfo(time_address);
                    // Type signOut is what the save paths look for when joining signOutPhoto; the
                    // upload type marks the row as not yet reported.
                    pictureInfo.setType("signOut");
                    pictureInfo.setUploadType("未上报");
                    pictureInfo.setNewRepotItemID(newRepotItemID);
                    try {
                        MyApp.dbUtils.save(pictureInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 9999) {
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        // Reset so each result builds a fresh list and count starts from zero.
                        count = 0;
                        stringBuffer = null;
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        mSelectPictures1.clear();
                        mSelectPictures1.addAll(selectList);
                        if (mSelectPictures1.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Same path rule as the sign-out photos: the compressed path when
                        // compressed, else the real path.
                        for (int i = 0; i < mSelectPictures1.size(); i++) {
                            String imgPath = "";
                            if (mSelectPictures1.get(i).isCompressed()) { // 判断原图是否已经被压缩，若压缩了就获取压缩后图片的地址
                                imgPath = mSelectPictures1.get(i).getCompressPath();
                            } else {
                                imgPath = mSelectPictures1.get(i).getRealPath();
                            }
                            // Paths are joined with commas: /p/1.jpg then /p/2.jpg give
                            // /p/1.jpg,/p/2.jpg.
                            if (stringBuffer == null) {
                                stringBuffer = new StringBuffer();
                                stringBuffer.append(imgPath);
                            } else {
                                stringBuffer.append(",").append(imgPath);
                            }
                            ++count;
                            // The page call is posted once, when count reaches the list size after
                            // the last path is appended; with three photos only the third pass
                            // posts it.
                            if (count == mSelectPictures1.size()) {
                                mWebview.post(new Runnable() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void run() {
                                        LogUtil.i(stringBuffer.toString());
                                        //Java 语言调用 JavaScript 的代码
                                        mWebview.post(() -> {
                                            //此方法为 Android 4.4 新增重要方法，为 WebView 提供与 JavaScript 进行交互的轻量级的方式
                                            mWebview.evaluateJavascript("javascript:setPhotoData('" + stringBuffer.toString() + "','" + JsJavaBridge.escapeJs(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName()) + "')", value2 -> {
                                                //此回调在 UI 线程中执行。                 value2 为js的返回值
                                                LogUtil.i("js返回的结果： " + value2);
                                            });

                                        });
                                    }
                                });
                            }
                        }
                    }
                }
            } else if (requestCode == 8888) {
                // The map screen returns its chosen text under address. Only the label changes
                // here; the save paths read the sign-out location from preferences, not from the
                // label.
                String address = data.getStringExtra("address");
                tv_address.setText(address);
            }
        }
    }

    @OnClick({R.id.back, R.id.img_luyin, R.id.time})
    public void onViewClicked(View view) {
        // The back icon shows the same save dialog as the back key but without the WebView back
        // step. The time label and the recorder icon share one action.
        switch (view.getId()) {
            case R.id.back:
                commomDialog = new CommomDialog(QuestionnaireActivity.this, R.style.dialog, "是否保存当前案件记录?", (dialog, confirm) -> {
                    if (confirm) {
                        // Outside local_fix the whole-visit recording is stopped before saving, as
                        // in message 5.
                        if (!"local_fix".equals(from)) {
                            if (MyApp.serviceIntent2 != null) {
                                stopService(MyApp.serviceIntent2);
                            }
                            Intent intent = new Intent(QuestionnaireActivity.this, RecordService.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Key", RecordService.Control.STOP);
                            bundle.putString("newRepotItemID", newRepotItemID);
                            intent.putExtras(bundle);
                            startService(intent);
                        }
                        // recordAudio is written only when needAudio is 1: the first quanjuluyin
                        // row's remote path with the bucket prefix, or empty when there is none.
                        if (needAudio == 1) {
                            try {
                                List<RecordItem> recordListTemp = MyApp.dbUtils.findAll(Selector.from(RecordItem.class).where("newRepotItemID", "=", newRepotItemID)
                                        .and("type", "=", "quanjuluyin"));
                                if (recordListTemp != null && recordListTemp.size() > 0) {
                                    RecordItem recordItem = recordListTemp.get(0);
                                    LogUtil.i(recordItem.getLocalPath());
                                    updateInfo.setRecordAudio(Constant.ALIYU_BUCKET + recordItem.getAliyunpath());
                                } else {
                                    updateInfo.setRecordAudio("");
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                    .where("newRepotItemID", "=", newRepotItemID));
                            // The sign-in and sign-out lists are rebuilt only when the record has
                            // any PictureInfo rows at all.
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
                        StringBuffer stringBufferSignIn = null;
                        StringBuffer stringBufferSignOut = null;
                        // Each list is joined into one comma-separated string of bucket-prefixed
                        // remote paths; a null or empty list gives an empty string.
                        if (pictureInfoListSignIn != null) {
                            if (pictureInfoListSignIn.size() > 0) {
                                for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                    if (stringBufferSignIn == null) {
                                        stringBufferSignIn = new StringBuffer();
                                        stringBufferSignIn.append(Constant.ALIYU_BUCKET);
                                        stringBufferSignIn.append(pictureInfoListSignIn.get(i).getAliyunpath());
                                    } else {
                                        stringBufferSignIn.append(",");
                                        stringBufferSignIn.append(Constant.ALIYU_BUCKET);
                                        stringBufferSignIn.append(pictureInfoListSignIn.get(i).getAliyunpath());
                                    }
                                }
                                updateInfo.setSignInPhoto(stringBufferSignIn.toString());
                            } else {
                                updateInfo.setSignInPhoto("");
                            }
                        } else {
                            updateInfo.setSignInPhoto("");
                        }
                        if (pictureInfoListSignOut != null) {
                            if (pictureInfoListSignOut.size() > 0) {
                                for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                    if (stringBufferSignOut == null) {
                                        stringBufferSignOut = new StringBuffer();
                                        stringBufferSignOut.append(Constant.ALIYU_BUCKET);
                                        stringBufferSignOut.append(pictureInfoListSignOut.get(i).getAliyunpath());
                                    } else {
                                        stringBufferSignOut.append(",");
                                        stringBufferSignOut.append(Constant.ALIYU_BUCKET);
                                        stringBufferSignOut.append(pictureInfoListSignOut.get(i).getAliyunpath());
                                    }
                                }
                                updateInfo.setSignOutPhoto(stringBufferSignOut.toString());
                            } else {
                                updateInfo.setSignOutPhoto("");
                            }
                        } else {
                            updateInfo.setSignOutPhoto("");
                        }
                        // Sign-out input is taken only when the popup was opened; the times are
                        // set either way.
                        if (isOpenPop) {
                            updateInfo.setSignOutDescription(editText.getText() + "");
                            updateInfo.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                            updateInfo.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                            Date signInTime = updateInfo.getSignInTime();
                            Date date = new Date(System.currentTimeMillis());
                            updateInfo.setSignOutTime(date);
                            // Example: a difference of 1,204,300 ms gives an answerTime of 1204
                            // seconds.
                            long diff = date.getTime() - signInTime.getTime();
                            int answerTime = (int) (diff / 1000);
                            updateInfo.setAnswerTime(answerTime);
                        } else {
                            updateInfo.setSignOutDescription("");
                            updateInfo.setSignOutLocation("");
                            updateInfo.setSignOutCoordinate("");
                            Date signInTime = updateInfo.getSignInTime();
                            Date date = new Date(System.currentTimeMillis());
                            updateInfo.setSignOutTime(date);
                            long diff = date.getTime() - signInTime.getTime();
                            int answerTime = (int) (diff / 1000);
                            updateInfo.setAnswerTime(answerTime);
                        }
                        try {
                            // Stores the record without reporting it, then finishes the screen.
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                    dialog.dismiss();
                }).setTitle("提示").setPositiveButton("保存");
                commomDialog.show();
                break;
            // Outside local_fix a tap ends the live recording with the same stop sequence as
            // message 5, without opening the popup. In local_fix it opens the player for the saved
            // file, or shows a toast when the path is empty or the literal null.
            case R.id.time:
            case R.id.img_luyin:
                if (!"local_fix".equals(from)) {
                    if (MyApp.serviceIntent2 != null) {
                        stopService(MyApp.serviceIntent2);
                    }
                    Intent intent = new Intent(QuestionnaireActivity.this, RecordService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Key", RecordService.Control.STOP);
                    bundle.putString("newRepotItemID", newRepotItemID);
                    intent.putExtras(bundle);
                    startService(intent);
                } else {
                    if (!"null".equals(localPath) && !TextUtils.isEmpty(localPath)) {
                        audioPlayDialog = new AudioPlayDialog(QuestionnaireActivity.this, R.style.CustomDialogStyle);
                        audioPlayDialog.showDialog();
                        // Dismissing stops only the progress timer; the player keeps its state
                        // until the next start or onDestroy.
                        audioPlayDialog.setOnDismissListener(dialog -> {
                            if (seekBarTimer != null) {
                                seekBarTimer.cancel();
                            }
                        });
                        audioPlayDialog.start_music.setOnClickListener(view1 -> {
                            // Every press of start releases the previous player and replaces
                            // mediaPlayer with a new, prepared player. Pause and restart act on
                            // whichever player is current, which before the first start is the one
                            // prepared in init.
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
                                updateSeekBar(audioPlayDialog);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        });
                        // Pause and restart act on whichever player is current; MediaPlayer.start
                        // after pause resumes from the paused position.
                        audioPlayDialog.pause_music.setOnClickListener(view12 -> mediaPlayer.pause());
                        audioPlayDialog.restart_music.setOnClickListener(view13 -> mediaPlayer.start());
                        // Registers the seek listener on the dialog's bar.
                        setSeekBarChange(audioPlayDialog);
                    } else {
                        Toast.makeText(getApplicationContext(), "文件读取失败!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Seeks only when the user lets go of the thumb, not on each progress change. The bar's value
     * is in milliseconds because updateSeekBar sets its maximum to the duration.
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

    public void seekTo(int current) {
        // Position in milliseconds; the current player must be prepared, as each start press
        // ensures.
        mediaPlayer.seekTo(current);
    }

    /**
     * A timer thread copies the playback position to the seek bar every 1000 ms. A 95,000 ms file
     * gives a maximum of 95000. The timer stops when playback completes, or when a new start or
     * destroy replaces it.
     */
    private void updateSeekBar(AudioPlayDialog audioPlayDialog) {
        final int duration = mediaPlayer.getDuration();
        final Timer timer = new Timer();
        seekBarTimer = timer;
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                int current;
                try {
                    // A released or reset player throws IllegalStateException, and that tick is
                    // skipped.
                    current = mediaPlayer.getCurrentPosition();
                } catch (IllegalStateException e) {
                    return;
                }
                audioPlayDialog.seekBar.setMax(duration);
                audioPlayDialog.seekBar.setProgress(current);
            }
        };
        // First tick at once, then every 1000 ms on the Timer's own thread.
        timer.schedule(timerTask, 0, 1000);
        // Completion cancels both the timer and its task, so the bar stays at its last update.
        mediaPlayer.setOnCompletionListener(mp -> {
            timer.cancel();
            timerTask.cancel();
        });
    }

    /**
     * Description box of the popup. The back paths read it only when isOpenPop is true, and the
     * popup's submit buttons always read it.
     */
    private EditText editText;

    /**
     * Filled by each save path from pictureInfoListAll; stays null until a save finds rows for
     * this record.
     */
    private List<PictureInfo> pictureInfoListSignIn;
    private List<PictureInfo> pictureInfoListSignOut;
    /**
     * Set true at the top of getPopupWindow and never reset, so a popup that was dismissed still
     * counts as opened.
     */
    private boolean isOpenPop = false;

    /**
     * Builds the sign-out popup, 90% of the screen high, over a background dimmed to 0.5. The
     * fields it sets (isOpenPop, editText, tv_address, myGridView) are read by the save paths,
     * case 10, request CHOOSE_REQUEST and request 8888, so those need this method to have run once. In
     * local_fix, the submit button updates the existing record. Otherwise it replaces the record
     * row. Both then upload if online or go home if offline.
     */
    private void getPopupWindow() {
        isOpenPop = true;
        LayoutInflater inflater = android.view.LayoutInflater.from(QuestionnaireActivity.this);
        final View view = inflater.inflate(R.layout.popupwindow_gridview2, null, false);
        // Focusable, so the description field can take keyboard input.
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //解决popupwindow显示软键盘时，挡住了popupwindow中的输入框
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));    //要为popupWindow设置一个背景才有效
        // Dims the window behind to 0.5; PopupDismissListener receives this activity for the
        // dismiss callback.
        PWUtils.backgroundAlpha(0.5f, QuestionnaireActivity.this);
        popupWindow.setOnDismissListener(new PopupDismissListener(QuestionnaireActivity.this));
        popupWindow.setAnimationStyle(R.style.pop_shop_anim);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        // Rounded height: a 2340 px display gives Math.round(2106.0f), which is 2106 px.
        popupWindow.setHeight(Math.round(height * 0.9f));
        // Anchored to the decor view at the bottom edge.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        myGridView = view.findViewById(R.id.gridView);
        ImageView xiala = view.findViewById(R.id.xiala);
        xiala.setOnClickListener(v -> {
            popupWindow.dismiss();
        });
        RelativeLayout layout_dingwei = view.findViewById(R.id.layout_dingwei);
        LinearLayout layout_zhaopian = view.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = view.findViewById(R.id.tv_qiandaoxinxi);
        editText = view.findViewById(R.id.description);
        tv_address = view.findViewById(R.id.address);
        // local_fix: the fields are prefilled from the stored record and the location row opens
        // the map screen with request 8888.
        if ("local_fix".equals(from)) {
            if (isSignOut == 1) {
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
            } else {
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
            }
            editText.setText(PWUtils.getString(updateInfo.getSignOutDescription()));
            try {
                // Loads this record's signOut photo paths into pictureList for the grid; the list
                // is replaced only when rows exist.
                List<PictureInfo> pictureInfoList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                        .where("newRepotItemID", "=", updateInfo.getNewRepotItemID()).and("type", "=", "signOut"));
                LogUtil.i(pictureInfoList.size() + "");
                if (pictureInfoList.size() > 0) {
                    pictureList.clear();
                    for (int i = 0; i < pictureInfoList.size(); i++) {
                        pictureList.add(pictureInfoList.get(i).getLocalPath());
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Without a stored sign-out location a fresh lookup starts; otherwise the stored text
            // is shown.
            if (TextUtils.isEmpty(updateInfo.getSignOutLocation())) {
                initAddress();
            } else {
                tv_address.setText(PWUtils.getString(updateInfo.getSignOutLocation()));
            }
            layout_dingwei.setOnClickListener(view1 -> {
                startActivityForResult(new Intent(getApplicationContext(), GaodeMapActivity.class), 8888);
            });
            // Submit for local_fix. It fills the photo, description, location and time fields of
            // updateInfo according to isSignIn and isSignOut. Online, it then rebuilds the
            // question media rows, queues the zip upload, builds answerJson, updates the row and
            // reports; offline it updates the row and returns home.
            view.findViewById(R.id.button).setOnClickListener(v -> {
                // Shown before the work starts; uploadDatas shows it only when it is not already
                // showing.
                dailog.show();
                // Unlike the back paths, needAudio 0 here clears recordAudio.
                if (needAudio == 1) {
                    try {
                        List<RecordItem> recordListTemp = MyApp.dbUtils.findAll(Selector.from(RecordItem.class).where("newRepotItemID", "=", newRepotItemID)
                                .and("type", "=", "quanjuluyin"));
                        if (recordListTemp != null && recordListTemp.size() > 0) {
                            RecordItem recordItem = recordListTemp.get(0);
                            LogUtil.i(recordItem.getLocalPath());
                            updateInfo.setRecordAudio(Constant.ALIYU_BUCKET + recordItem.getAliyunpath());
                        } else {
                            updateInfo.setRecordAudio("");
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    updateInfo.setRecordAudio("");
                }
                try {
                    pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                            .where("newRepotItemID", "=", newRepotItemID));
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
                // Four branches cover the flag pairs: both 1, sign-in 0 with sign-out 1, sign-out
                // 0 with sign-in 1, and the rest. They differ only in which photo and location
                // fields are kept before the same online or offline tail.
                if (isSignIn == 1 && isSignOut == 1) {
                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            // The comma goes before each item after the first, so one row gives no
                            // comma and three rows give two.
                            StringBuffer stringBufferSignIn = null;
                            for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                if (stringBufferSignIn == null) {
                                    stringBufferSignIn = new StringBuffer();
                                } else {
                                    stringBufferSignIn.append(",");
                                }
                                stringBufferSignIn.append(Constant.ALIYU_BUCKET + pictureInfoListSignIn.get(i).getAliyunpath());
                            }
                            updateInfo.setSignInPhoto(stringBufferSignIn.toString());
                        } else {
                            updateInfo.setSignInPhoto("");
                        }
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    if (pictureInfoListSignOut != null) {
                        if (pictureInfoListSignOut.size() > 0) {
                            StringBuffer stringBufferSignOut = null;
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (stringBufferSignOut == null) {
                                    stringBufferSignOut = new StringBuffer();
                                } else {
                                    stringBufferSignOut.append(",");
                                }
                                stringBufferSignOut.append(Constant.ALIYU_BUCKET + pictureInfoListSignOut.get(i).getAliyunpath());
                            }
                            updateInfo.setSignOutPhoto(stringBufferSignOut.toString());
                        } else {
                            updateInfo.setSignOutPhoto("");
                        }
                    } else {
                        updateInfo.setSignOutPhoto("");
                    }
                    updateInfo.setSignOutDescription(editText.getText() + "");
                    // local_fix keeps the location and coordinates already stored on the record.
                    // Without a stored location, the latest fix held in preferences is used.
                    if (TextUtils.isEmpty(updateInfo.getSignOutLocation())) {
                        updateInfo.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                        updateInfo.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                    }
                    // Example: sign-in 600,000 ms before now gives an answerTime of 600 seconds.
                    Date signInTime = updateInfo.getSignInTime();
                    Date date = new Date(System.currentTimeMillis());
                    updateInfo.setSignOutTime(date);
                    long diff = date.getTime() - signInTime.getTime();
                    int answerTime = (int) (diff / 1000);
                    updateInfo.setAnswerTime(answerTime);
                    // Media rows are rebuilt and the report sent only when a network is connected;
                    // offline the record is just updated and kept for a later report.
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {

                        try {
                            // takephoto answers hold a JSON array of local paths. If at least one
                            // such question exists, the old questionnaire PictureInfo rows of this
                            // record are deleted once, then one row is saved per path, named by
                            // the same remote-path rule as sign-out photos under case/pic.
                            List<QuestionnaireChildEntity> questionnaireList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("questionType", "=", "takephoto")
                                    .and("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (questionnaireList != null && questionnaireList.size() > 0) {
                                List<PictureInfo> deleteList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                        .where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire"));
                                if (deleteList != null && deleteList.size() > 0) {
                                    MyApp.dbUtils.deleteAll(deleteList);
                                }
                                for (int i = 0; i < questionnaireList.size(); i++) {
                                    QuestionnaireChildEntity questionnaireChildEntity = questionnaireList.get(i);
                                    String answer = questionnaireChildEntity.getAnswer();
                                    String questionName = questionnaireChildEntity.getName();
                                    // An answer that is not a JSON array throws JSONException,
                                    // which ends this whole loop, so later questions get no rows.
                                    JSONArray jsonArray = new JSONArray(answer);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        PictureInfo pictureInfo = new PictureInfo();
                                        time_address = FileUtils.getPhotoLocation(jsonArray.optString(j), getApplicationContext(), "selectPic");
                                        pictureInfo.setLocalPath(jsonArray.optString(j));
                                        // Example: /sdcard/x/q1.jpg for record R7 gives
                                        // app/reportitem/R7/case/pic/q1.jpg.
                                        pictureInfo.setAliyunpath("app/reportitem/" + newRepotItemID + "/case/pic/" + jsonArray.optString(j).substring(jsonArray.optString(j).lastIndexOf("/") + 1));
                                        pictureInfo.setType("questionnaire");
                                        pictureInfo.setQuestionName(questionName);
                                        pictureInfo.setUploadType("未上报");
                                        pictureInfo.setNewRepotItemID(newRepotItemID);
                                        pictureInfo.setPicInfo(time_address);
                                        try {
                                            MyApp.dbUtils.save(pictureInfo);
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
                            // Same rebuild for takeaudio answers into RecordItem rows under
                            // case/audio. The quanjuluyin row survives because only rows of type
                            // questionnaire are deleted.
                            List<QuestionnaireChildEntity> audioList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("questionType", "=", "takeaudio")
                                    .and("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (audioList != null && audioList.size() > 0) {
                                List<RecordItem> deleteList = MyApp.dbUtils.findAll(Selector.from(RecordItem.class)
                                        .where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire"));
                                if (deleteList != null && deleteList.size() > 0) {
                                    MyApp.dbUtils.deleteAll(deleteList);
                                }
                                for (int i = 0; i < audioList.size(); i++) {
                                    QuestionnaireChildEntity questionnaireChildEntity = audioList.get(i);
                                    String answer = questionnaireChildEntity.getAnswer();
                                    String questionName = questionnaireChildEntity.getName();
                                    JSONArray jsonArray = new JSONArray(answer);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        RecordItem recordItem = new RecordItem();
                                        recordItem.setLocalPath(jsonArray.optString(j));
                                        recordItem.setAliyunpath("app/reportitem/" + newRepotItemID + "/case/audio/" + jsonArray.optString(j).substring(jsonArray.optString(j).lastIndexOf("/") + 1));
                                        recordItem.setType("questionnaire");
                                        recordItem.setQuestionName(questionName);
                                        recordItem.setUploadType("未上报");
                                        recordItem.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(recordItem);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }

                        // Queues compressionData on a background thread; the report below does not
                        // wait for the zip upload to finish.
                        mHandler.sendEmptyMessage(101);
                        // One entry per QuestionnaireChildEntity of this record, keyed by question
                        // name, with the value's type chosen by questionType.
                        Map<String, Object> maps = new HashMap<>();
                        try {
                            List<QuestionnaireChildEntity> questionnaireList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (questionnaireList != null && questionnaireList.size() > 0) {
                                for (int j = 0; j < questionnaireList.size(); j++) {
                                    if ("checkbox".equals(questionnaireList.get(j).getQuestionType())) {
                                        // A checkbox answer containing [ is parsed as a JSON
                                        // array, so ["A","B"] becomes a list; A alone stays a
                                        // plain string.
                                        if (questionnaireList.get(j).getAnswer().contains("[")) {
                                            maps.put(questionnaireList.get(j).getName(), JSON.parseArray(questionnaireList.get(j).getAnswer()));
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), questionnaireList.get(j).getAnswer());
                                        }
                                    } else if ("takephoto".equals(questionnaireList.get(j).getQuestionType())) {
                                        // Photo and audio answers become lists of bucket-prefixed
                                        // remote paths from the rows just rebuilt, or an empty
                                        // list when none match.
                                        List<PictureInfo> pictureInfoList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                                .where("questionName", "=", questionnaireList.get(j).getName())
                                                .and("newRepotItemID", "=", questionnaireList.get(j).getParentId()));
                                        if (pictureInfoList != null && pictureInfoList.size() > 0) {
                                            List<String> list = new ArrayList<>();
                                            for (int i = 0; i < pictureInfoList.size(); i++) {
                                                list.add(Constant.ALIYU_BUCKET + pictureInfoList.get(i).getAliyunpath());
                                            }
                                            maps.put(questionnaireList.get(j).getName(), list);
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), new ArrayList<>());
                                        }
                                    } else if ("takeaudio".equals(questionnaireList.get(j).getQuestionType())) {
                                        List<RecordItem> recordItemList = MyApp.dbUtils.findAll(Selector.from(RecordItem.class)
                                                .where("questionName", "=", questionnaireList.get(j).getName())
                                                .and("newRepotItemID", "=", questionnaireList.get(j).getParentId()));
                                        if (recordItemList != null && recordItemList.size() > 0) {
                                            List<String> list = new ArrayList<>();
                                            for (int i = 0; i < recordItemList.size(); i++) {
                                                list.add(Constant.ALIYU_BUCKET + recordItemList.get(i).getAliyunpath());
                                            }
                                            maps.put(questionnaireList.get(j).getName(), list);
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), new ArrayList<>());
                                        }
                                    } else if ("matrix".equals(questionnaireList.get(j).getQuestionType()) || "matrixdropdown".equals(questionnaireList.get(j).getQuestionType())) {
                                        // matrix and matrixdropdown answers are parsed as JSON
                                        // objects and nested as maps.
                                        Map<String, Object> maps_matrix = JSON.parseObject(questionnaireList.get(j).getAnswer());
                                        maps.put(questionnaireList.get(j).getName(), maps_matrix);
                                    } else if ("boolean".equals(questionnaireList.get(j).getQuestionType())) {
                                        // Boolean.parseBoolean is true only for the text true in
                                        // any letter case, so yes or null give false.
                                        maps.put(questionnaireList.get(j).getName(), Boolean.parseBoolean(questionnaireList.get(j).getAnswer()));
                                    } else {
                                        maps.put(questionnaireList.get(j).getName(), questionnaireList.get(j).getAnswer());
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // HashMap order, so the question keys in answerJson can come out in any
                        // order.
                        String answerJson = JSON.toJSONString(maps);
                        updateInfo.setAnswerJson(answerJson);
                        try {
                            // Stored before the report so the row already holds answerJson if the
                            // request fails.
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();

                    } else {
                        try {
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // Offline: HomeActivity opens with from 2 and the task id, and this screen
                        // finishes.
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.putExtra("from", 2);
                        intent.putExtra("tempTaskId", updateInfo.getTaskID());
                        startActivity(intent);
                        finish();
                    }
                } else if (isSignIn == 0 && isSignOut == 1) {
                    updateInfo.setSignInPhoto("");
                    if (pictureInfoListSignOut != null) {
                        if (pictureInfoListSignOut.size() > 0) {
                            StringBuffer stringBufferSignOut = null;
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (stringBufferSignOut == null) {
                                    stringBufferSignOut = new StringBuffer();
                                    stringBufferSignOut.append(Constant.ALIYU_BUCKET);
                                    stringBufferSignOut.append(pictureInfoListSignOut.get(i).getAliyunpath());
                                } else {
                                    stringBufferSignOut.append(",");
                                    stringBufferSignOut.append(Constant.ALIYU_BUCKET);
                                    stringBufferSignOut.append(pictureInfoListSignOut.get(i).getAliyunpath());
                                }
                            }
                            updateInfo.setSignOutPhoto(stringBufferSignOut.toString());
                        } else {
                            updateInfo.setSignOutPhoto("");
                        }
                    } else {
                        updateInfo.setSignOutPhoto("");
                    }
                    updateInfo.setSignOutDescription(editText.getText() + "");
                    // A stored location is kept; only an empty one is filled from the latest
                    // location in preferences.
                    if (TextUtils.isEmpty(updateInfo.getSignOutLocation())) {
                        updateInfo.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                        updateInfo.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                    }
                    Date signInTime = updateInfo.getSignInTime();
                    Date date = new Date(System.currentTimeMillis());
                    updateInfo.setSignOutTime(date);
                    long diff = date.getTime() - signInTime.getTime();
                    int answerTime = (int) (diff / 1000);
                    updateInfo.setAnswerTime(answerTime);
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        try {
                            List<QuestionnaireChildEntity> questionnaireList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("questionType", "=", "takephoto")
                                    .and("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (questionnaireList != null && questionnaireList.size() > 0) {
                                List<PictureInfo> deleteList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                        .where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire"));
                                if (deleteList != null && deleteList.size() > 0) {
                                    MyApp.dbUtils.deleteAll(deleteList);
                                }
                                for (int i = 0; i < questionnaireList.size(); i++) {
                                    QuestionnaireChildEntity questionnaireChildEntity = questionnaireList.get(i);
                                    String answer = questionnaireChildEntity.getAnswer();
                                    String questionName = questionnaireChildEntity.getName();
                                    JSONArray jsonArray = new JSONArray(answer);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        PictureInfo pictureInfo = new PictureInfo();
                                        time_address = FileUtils.getPhotoLocation(jsonArray.optString(j), getApplicationContext(), "selectPic");
                                        pictureInfo.setLocalPath(jsonArray.optString(j));
                                        pictureInfo.setAliyunpath("app/reportitem/" + newRepotItemID + "/case/pic/" + jsonArray.optString(j).substring(jsonArray.optString(j).lastIndexOf("/") + 1));
                                        pictureInfo.setType("questionnaire");
                                        pictureInfo.setQuestionName(questionName);
                                        pictureInfo.setUploadType("未上报");
                                        pictureInfo.setNewRepotItemID(newRepotItemID);
                                        pictureInfo.setPicInfo(time_address);
                                        try {
                                            MyApp.dbUtils.save(pictureInfo);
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
                            List<QuestionnaireChildEntity> audioList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("questionType", "=", "takeaudio")
                                    .and("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (audioList != null && audioList.size() > 0) {
                                List<RecordItem> deleteList = MyApp.dbUtils.findAll(Selector.from(RecordItem.class)
                                        .where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire"));
                                if (deleteList != null && deleteList.size() > 0) {
                                    MyApp.dbUtils.deleteAll(deleteList);
                                }
                                for (int i = 0; i < audioList.size(); i++) {
                                    QuestionnaireChildEntity questionnaireChildEntity = audioList.get(i);
                                    String answer = questionnaireChildEntity.getAnswer();
                                    String questionName = questionnaireChildEntity.getName();
                                    JSONArray jsonArray = new JSONArray(answer);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        RecordItem recordItem = new RecordItem();
                                        recordItem.setLocalPath(jsonArray.optString(j));
                                        recordItem.setAliyunpath("app/reportitem/" + newRepotItemID + "/case/audio/" + jsonArray.optString(j).substring(jsonArray.optString(j).lastIndexOf("/") + 1));
                                        recordItem.setType("questionnaire");
                                        recordItem.setQuestionName(questionName);
                                        recordItem.setUploadType("未上报");
                                        recordItem.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(recordItem);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }

                        // Same background zip and upload as the first branch, queued before the
                        // answer map is built.
                        mHandler.sendEmptyMessage(101);
                        Map<String, Object> maps = new HashMap<>();
                        try {
                            List<QuestionnaireChildEntity> questionnaireList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (questionnaireList != null && questionnaireList.size() > 0) {
                                for (int j = 0; j < questionnaireList.size(); j++) {
                                    if ("checkbox".equals(questionnaireList.get(j).getQuestionType())) {
                                        if (questionnaireList.get(j).getAnswer().contains("[")) {
                                            maps.put(questionnaireList.get(j).getName(), JSON.parseArray(questionnaireList.get(j).getAnswer()));
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), questionnaireList.get(j).getAnswer());
                                        }
                                    } else if ("takephoto".equals(questionnaireList.get(j).getQuestionType())) {
                                        List<PictureInfo> pictureInfoList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                                .where("questionName", "=", questionnaireList.get(j).getName())
                                                .and("newRepotItemID", "=", questionnaireList.get(j).getParentId()));
                                        if (pictureInfoList != null && pictureInfoList.size() > 0) {
                                            List<String> list = new ArrayList<>();
                                            for (int i = 0; i < pictureInfoList.size(); i++) {
                                                list.add(Constant.ALIYU_BUCKET + pictureInfoList.get(i).getAliyunpath());
                                            }
                                            maps.put(questionnaireList.get(j).getName(), list);
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), new ArrayList<>());
                                        }
                                    } else if ("takeaudio".equals(questionnaireList.get(j).getQuestionType())) {
                                        List<RecordItem> recordItemList = MyApp.dbUtils.findAll(Selector.from(RecordItem.class)
                                                .where("questionName", "=", questionnaireList.get(j).getName())
                                                .and("newRepotItemID", "=", questionnaireList.get(j).getParentId()));
                                        if (recordItemList != null && recordItemList.size() > 0) {
                                            List<String> list = new ArrayList<>();
                                            for (int i = 0; i < recordItemList.size(); i++) {
                                                list.add(Constant.ALIYU_BUCKET + recordItemList.get(i).getAliyunpath());
                                            }
                                            maps.put(questionnaireList.get(j).getName(), list);
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), new ArrayList<>());
                                        }
                                    } else if ("matrix".equals(questionnaireList.get(j).getQuestionType()) || "matrixdropdown".equals(questionnaireList.get(j).getQuestionType())) {
                                        Map<String, Object> maps_matrix = JSON.parseObject(questionnaireList.get(j).getAnswer());
                                        maps.put(questionnaireList.get(j).getName(), maps_matrix);
                                    } else if ("boolean".equals(questionnaireList.get(j).getQuestionType())) {
                                        maps.put(questionnaireList.get(j).getName(), Boolean.parseBoolean(questionnaireList.get(j).getAnswer()));
                                    } else {
                                        maps.put(questionnaireList.get(j).getName(), questionnaireList.get(j).getAnswer());
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        String answerJson = JSON.toJSONString(maps);
                        updateInfo.setAnswerJson(answerJson);
                        try {
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        try {
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.putExtra("from", 2);
                        intent.putExtra("tempTaskId", updateInfo.getTaskID());
                        startActivity(intent);
                        finish();
                    }
                } else if (isSignOut == 0 && isSignIn == 1) {
                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            StringBuffer stringBufferSignIn = null;
                            for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                if (stringBufferSignIn == null) {
                                    stringBufferSignIn = new StringBuffer();
                                    stringBufferSignIn.append(Constant.ALIYU_BUCKET);
                                    stringBufferSignIn.append(pictureInfoListSignIn.get(i).getAliyunpath());
                                } else {
                                    stringBufferSignIn.append(",");
                                    stringBufferSignIn.append(Constant.ALIYU_BUCKET);
                                    stringBufferSignIn.append(pictureInfoListSignIn.get(i).getAliyunpath());
                                }
                            }
                            updateInfo.setSignInPhoto(stringBufferSignIn.toString());
                        } else {
                            updateInfo.setSignInPhoto("");
                        }
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    updateInfo.setSignOutPhoto("");
                    updateInfo.setSignOutDescription(editText.getText() + "");
                    updateInfo.setSignOutLocation(updateInfo.getSignOutLocation());
                    updateInfo.setSignOutCoordinate(updateInfo.getSignOutCoordinate());
                    Date signInTime = updateInfo.getSignInTime();
                    Date date = new Date(System.currentTimeMillis());
                    updateInfo.setSignOutTime(date);
                    // Example: a difference of 59,999 ms truncates to 59 seconds.
                    long diff = date.getTime() - signInTime.getTime();
                    int answerTime = (int) (diff / 1000);
                    updateInfo.setAnswerTime(answerTime);
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        try {
                            List<QuestionnaireChildEntity> questionnaireList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("questionType", "=", "takephoto")
                                    .and("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (questionnaireList != null && questionnaireList.size() > 0) {
                                List<PictureInfo> deleteList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                        .where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire"));
                                if (deleteList != null && deleteList.size() > 0) {
                                    MyApp.dbUtils.deleteAll(deleteList);
                                }
                                for (int i = 0; i < questionnaireList.size(); i++) {
                                    QuestionnaireChildEntity questionnaireChildEntity = questionnaireList.get(i);
                                    String answer = questionnaireChildEntity.getAnswer();
                                    String questionName = questionnaireChildEntity.getName();
                                    JSONArray jsonArray = new JSONArray(answer);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        PictureInfo pictureInfo = new PictureInfo();
                                        time_address = FileUtils.getPhotoLocation(jsonArray.optString(j), getApplicationContext(), "selectPic");
                                        pictureInfo.setLocalPath(jsonArray.optString(j));
                                        pictureInfo.setAliyunpath("app/reportitem/" + newRepotItemID + "/case/pic/" + jsonArray.optString(j).substring(jsonArray.optString(j).lastIndexOf("/") + 1));
                                        pictureInfo.setType("questionnaire");
                                        pictureInfo.setQuestionName(questionName);
                                        pictureInfo.setUploadType("未上报");
                                        pictureInfo.setNewRepotItemID(newRepotItemID);
                                        pictureInfo.setPicInfo(time_address);
                                        try {
                                            MyApp.dbUtils.save(pictureInfo);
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
                            List<QuestionnaireChildEntity> audioList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("questionType", "=", "takeaudio")
                                    .and("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (audioList != null && audioList.size() > 0) {
                                List<RecordItem> deleteList = MyApp.dbUtils.findAll(Selector.from(RecordItem.class)
                                        .where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire"));
                                if (deleteList != null && deleteList.size() > 0) {
                                    MyApp.dbUtils.deleteAll(deleteList);
                                }
                                for (int i = 0; i < audioList.size(); i++) {
                                    QuestionnaireChildEntity questionnaireChildEntity = audioList.get(i);
                                    String answer = questionnaireChildEntity.getAnswer();
                                    String questionName = questionnaireChildEntity.getName();
                                    JSONArray jsonArray = new JSONArray(answer);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        RecordItem recordItem = new RecordItem();
                                        recordItem.setLocalPath(jsonArray.optString(j));
                                        recordItem.setAliyunpath("app/reportitem/" + newRepotItemID + "/case/audio/" + jsonArray.optString(j).substring(jsonArray.optString(j).lastIndexOf("/") + 1));
                                        recordItem.setType("questionnaire");
                                        recordItem.setQuestionName(questionName);
                                        recordItem.setUploadType("未上报");
                                        recordItem.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(recordItem);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }
                        // Same background zip and upload as the other branches.
                        mHandler.sendEmptyMessage(101);
                        Map<String, Object> maps = new HashMap<>();
                        try {
                            List<QuestionnaireChildEntity> questionnaireList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (questionnaireList != null && questionnaireList.size() > 0) {
                                for (int j = 0; j < questionnaireList.size(); j++) {
                                    if ("checkbox".equals(questionnaireList.get(j).getQuestionType())) {
                                        if (questionnaireList.get(j).getAnswer().contains("[")) {
                                            maps.put(questionnaireList.get(j).getName(), JSON.parseArray(questionnaireList.get(j).getAnswer()));
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), questionnaireList.get(j).getAnswer());
                                        }
                                    } else if ("takephoto".equals(questionnaireList.get(j).getQuestionType())) {
                                        List<PictureInfo> pictureInfoList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                                .where("questionName", "=", questionnaireList.get(j).getName())
                                                .and("newRepotItemID", "=", questionnaireList.get(j).getParentId()));
                                        if (pictureInfoList != null && pictureInfoList.size() > 0) {
                                            List<String> list = new ArrayList<>();
                                            for (int i = 0; i < pictureInfoList.size(); i++) {
                                                list.add(Constant.ALIYU_BUCKET + pictureInfoList.get(i).getAliyunpath());
                                            }
                                            maps.put(questionnaireList.get(j).getName(), list);
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), new ArrayList<>());
                                        }
                                    } else if ("takeaudio".equals(questionnaireList.get(j).getQuestionType())) {
                                        List<RecordItem> recordItemList = MyApp.dbUtils.findAll(Selector.from(RecordItem.class)
                                                .where("questionName", "=", questionnaireList.get(j).getName())
                                                .and("newRepotItemID", "=", questionnaireList.get(j).getParentId()));
                                        if (recordItemList != null && recordItemList.size() > 0) {
                                            List<String> list = new ArrayList<>();
                                            for (int i = 0; i < recordItemList.size(); i++) {
                                                list.add(Constant.ALIYU_BUCKET + recordItemList.get(i).getAliyunpath());
                                            }
                                            maps.put(questionnaireList.get(j).getName(), list);
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), new ArrayList<>());
                                        }
                                    } else if ("matrix".equals(questionnaireList.get(j).getQuestionType()) || "matrixdropdown".equals(questionnaireList.get(j).getQuestionType())) {
                                        Map<String, Object> maps_matrix = JSON.parseObject(questionnaireList.get(j).getAnswer());
                                        maps.put(questionnaireList.get(j).getName(), maps_matrix);
                                    } else if ("boolean".equals(questionnaireList.get(j).getQuestionType())) {
                                        maps.put(questionnaireList.get(j).getName(), Boolean.parseBoolean(questionnaireList.get(j).getAnswer()));
                                    } else {
                                        maps.put(questionnaireList.get(j).getName(), questionnaireList.get(j).getAnswer());
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        String answerJson = JSON.toJSONString(maps);
                        updateInfo.setAnswerJson(answerJson);
                        try {
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        try {
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.putExtra("from", 2);
                        intent.putExtra("tempTaskId", updateInfo.getTaskID());
                        startActivity(intent);
                        finish();
                    }
                } else {
                    updateInfo.setSignOutDescription(editText.getText() + "");
                    updateInfo.setSignOutLocation("");
                    updateInfo.setSignOutCoordinate("");
                    updateInfo.setSignInPhoto("");
                    updateInfo.setSignOutPhoto("");
                    Date signInTime = updateInfo.getSignInTime();
                    Date date = new Date(System.currentTimeMillis());
                    updateInfo.setSignOutTime(date);
                    long diff = date.getTime() - signInTime.getTime();
                    int answerTime = (int) (diff / 1000);
                    updateInfo.setAnswerTime(answerTime);
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        try {
                            List<QuestionnaireChildEntity> questionnaireList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("questionType", "=", "takephoto")
                                    .and("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (questionnaireList != null && questionnaireList.size() > 0) {
                                List<PictureInfo> deleteList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                        .where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire"));
                                if (deleteList != null && deleteList.size() > 0) {
                                    MyApp.dbUtils.deleteAll(deleteList);
                                }
                                for (int i = 0; i < questionnaireList.size(); i++) {
                                    QuestionnaireChildEntity questionnaireChildEntity = questionnaireList.get(i);
                                    String answer = questionnaireChildEntity.getAnswer();
                                    String questionName = questionnaireChildEntity.getName();
                                    JSONArray jsonArray = new JSONArray(answer);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        PictureInfo pictureInfo = new PictureInfo();
                                        time_address = FileUtils.getPhotoLocation(jsonArray.optString(j), getApplicationContext(), "selectPic");
                                        pictureInfo.setLocalPath(jsonArray.optString(j));
                                        pictureInfo.setAliyunpath("app/reportitem/" + newRepotItemID + "/case/pic/" + jsonArray.optString(j).substring(jsonArray.optString(j).lastIndexOf("/") + 1));
                                        pictureInfo.setType("questionnaire");
                                        pictureInfo.setQuestionName(questionName);
                                        pictureInfo.setUploadType("未上报");
                                        pictureInfo.setNewRepotItemID(newRepotItemID);
                                        pictureInfo.setPicInfo(time_address);
                                        try {
                                            MyApp.dbUtils.save(pictureInfo);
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
                            List<QuestionnaireChildEntity> audioList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("questionType", "=", "takeaudio")
                                    .and("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (audioList != null && audioList.size() > 0) {
                                List<RecordItem> deleteList = MyApp.dbUtils.findAll(Selector.from(RecordItem.class)
                                        .where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire"));
                                if (deleteList != null && deleteList.size() > 0) {
                                    MyApp.dbUtils.deleteAll(deleteList);
                                }
                                for (int i = 0; i < audioList.size(); i++) {
                                    QuestionnaireChildEntity questionnaireChildEntity = audioList.get(i);
                                    String answer = questionnaireChildEntity.getAnswer();
                                    String questionName = questionnaireChildEntity.getName();
                                    JSONArray jsonArray = new JSONArray(answer);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        RecordItem recordItem = new RecordItem();
                                        recordItem.setLocalPath(jsonArray.optString(j));
                                        recordItem.setAliyunpath("app/reportitem/" + newRepotItemID + "/case/audio/" + jsonArray.optString(j).substring(jsonArray.optString(j).lastIndexOf("/") + 1));
                                        recordItem.setType("questionnaire");
                                        recordItem.setQuestionName(questionName);
                                        recordItem.setUploadType("未上报");
                                        recordItem.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(recordItem);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }

                        // Same background zip and upload, even though no sign-in or sign-out
                        // photos are reported in this branch.
                        mHandler.sendEmptyMessage(101);
                        Map<String, Object> maps = new HashMap<>();
                        try {
                            List<QuestionnaireChildEntity> questionnaireList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (questionnaireList != null && questionnaireList.size() > 0) {
                                for (int j = 0; j < questionnaireList.size(); j++) {
                                    if ("checkbox".equals(questionnaireList.get(j).getQuestionType())) {
                                        if (questionnaireList.get(j).getAnswer().contains("[")) {
                                            maps.put(questionnaireList.get(j).getName(), JSON.parseArray(questionnaireList.get(j).getAnswer()));
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), questionnaireList.get(j).getAnswer());
                                        }
                                    } else if ("takephoto".equals(questionnaireList.get(j).getQuestionType())) {
                                        List<PictureInfo> pictureInfoList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                                .where("questionName", "=", questionnaireList.get(j).getName())
                                                .and("newRepotItemID", "=", questionnaireList.get(j).getParentId()));
                                        if (pictureInfoList != null && pictureInfoList.size() > 0) {
                                            List<String> list = new ArrayList<>();
                                            for (int i = 0; i < pictureInfoList.size(); i++) {
                                                list.add(Constant.ALIYU_BUCKET + pictureInfoList.get(i).getAliyunpath());
                                            }
                                            maps.put(questionnaireList.get(j).getName(), list);
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), new ArrayList<>());
                                        }
                                    } else if ("takeaudio".equals(questionnaireList.get(j).getQuestionType())) {
                                        List<RecordItem> recordItemList = MyApp.dbUtils.findAll(Selector.from(RecordItem.class)
                                                .where("questionName", "=", questionnaireList.get(j).getName())
                                                .and("newRepotItemID", "=", questionnaireList.get(j).getParentId()));
                                        if (recordItemList != null && recordItemList.size() > 0) {
                                            List<String> list = new ArrayList<>();
                                            for (int i = 0; i < recordItemList.size(); i++) {
                                                list.add(Constant.ALIYU_BUCKET + recordItemList.get(i).getAliyunpath());
                                            }
                                            maps.put(questionnaireList.get(j).getName(), list);
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), new ArrayList<>());
                                        }
                                    } else if ("matrix".equals(questionnaireList.get(j).getQuestionType()) || "matrixdropdown".equals(questionnaireList.get(j).getQuestionType())) {
                                        Map<String, Object> maps_matrix = JSON.parseObject(questionnaireList.get(j).getAnswer());
                                        maps.put(questionnaireList.get(j).getName(), maps_matrix);
                                    } else if ("boolean".equals(questionnaireList.get(j).getQuestionType())) {
                                        maps.put(questionnaireList.get(j).getName(), Boolean.parseBoolean(questionnaireList.get(j).getAnswer()));
                                    } else {
                                        maps.put(questionnaireList.get(j).getName(), questionnaireList.get(j).getAnswer());
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();

                        }
                        String answerJson = JSON.toJSONString(maps);
                        updateInfo.setAnswerJson(answerJson);
                        try {
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        try {
                            MyApp.dbUtils.update(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.putExtra("from", 2);
                        intent.putExtra("tempTaskId", updateInfo.getTaskID());
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            // Not local_fix with sign-out required: the address label opens the map, a location
            // lookup starts through message 302, and submit replaces the stored row.
            if (isSignOut == 1) {
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                tv_address.setOnClickListener(view1 -> {
                    startActivityForResult(new Intent(getApplicationContext(), GaodeMapActivity.class), 8888);
                });
                mHandler.sendEmptyMessage(302);
                view.findViewById(R.id.button).setOnClickListener(v -> {
                    // needAudio 0 leaves recordAudio as it was, as on the back paths.
                    if (needAudio == 1) {
                        try {
                            List<RecordItem> recordListTemp = MyApp.dbUtils.findAll(Selector.from(RecordItem.class).where("newRepotItemID", "=", newRepotItemID)
                                    .and("type", "=", "quanjuluyin"));
                            if (recordListTemp != null && recordListTemp.size() > 0) {
                                RecordItem recordItem = recordListTemp.get(0);
                                LogUtil.i(recordItem.getLocalPath());
                                updateInfo.setRecordAudio(Constant.ALIYU_BUCKET + recordItem.getAliyunpath());
                            } else {
                                updateInfo.setRecordAudio("");
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                .where("newRepotItemID", "=", newRepotItemID));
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
                    // isSignIn 0 writes an empty signInPhoto whatever rows exist.
                    if (isSignIn == 1) {
                        if (pictureInfoListSignIn != null) {
                            if (pictureInfoListSignIn.size() > 0) {
                                StringBuffer stringBufferSignIn = null;
                                for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                    if (stringBufferSignIn == null) {
                                        stringBufferSignIn = new StringBuffer();
                                    } else {
                                        stringBufferSignIn.append(",");
                                    }
                                    stringBufferSignIn.append(Constant.ALIYU_BUCKET + pictureInfoListSignIn.get(i).getAliyunpath());
                                }
                                updateInfo.setSignInPhoto(stringBufferSignIn.toString());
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
                            StringBuffer stringBufferSignOut = null;
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (stringBufferSignOut == null) {
                                    stringBufferSignOut = new StringBuffer();
                                } else {
                                    stringBufferSignOut.append(",");
                                }
                                stringBufferSignOut.append(Constant.ALIYU_BUCKET + pictureInfoListSignOut.get(i).getAliyunpath());
                            }
                            updateInfo.setSignOutPhoto(stringBufferSignOut.toString());
                        } else {
                            updateInfo.setSignOutPhoto("");
                        }
                    } else {
                        updateInfo.setSignOutPhoto("");
                    }
                    updateInfo.setSignOutDescription(editText.getText() + "");
                    // The location always comes from preferences here, unlike local_fix, which
                    // keeps a stored one.
                    updateInfo.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                    updateInfo.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                    Date signInTime = updateInfo.getSignInTime();
                    Date date = new Date(System.currentTimeMillis());
                    updateInfo.setSignOutTime(date);
                    long diff = date.getTime() - signInTime.getTime();
                    int answerTime = (int) (diff / 1000);
                    updateInfo.setAnswerTime(answerTime);
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        try {
                            List<QuestionnaireChildEntity> questionnaireList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("questionType", "=", "takephoto")
                                    .and("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (questionnaireList != null && questionnaireList.size() > 0) {
                                List<PictureInfo> deleteList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                        .where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire"));
                                if (deleteList != null && deleteList.size() > 0) {
                                    MyApp.dbUtils.deleteAll(deleteList);
                                }
                                for (int i = 0; i < questionnaireList.size(); i++) {
                                    QuestionnaireChildEntity questionnaireChildEntity = questionnaireList.get(i);
                                    String answer = questionnaireChildEntity.getAnswer();
                                    String questionName = questionnaireChildEntity.getName();
                                    JSONArray jsonArray = new JSONArray(answer);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        PictureInfo pictureInfo = new PictureInfo();
                                        time_address = FileUtils.getPhotoLocation(jsonArray.optString(j), getApplicationContext(), "selectPic");
                                        pictureInfo.setLocalPath(jsonArray.optString(j));
                                        pictureInfo.setAliyunpath("app/reportitem/" + newRepotItemID + "/case/pic/" + jsonArray.optString(j).substring(jsonArray.optString(j).lastIndexOf("/") + 1));
                                        pictureInfo.setType("questionnaire");
                                        pictureInfo.setQuestionName(questionName);
                                        pictureInfo.setUploadType("未上报");
                                        pictureInfo.setNewRepotItemID(newRepotItemID);
                                        pictureInfo.setPicInfo(time_address);
                                        try {
                                            MyApp.dbUtils.save(pictureInfo);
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
                            List<QuestionnaireChildEntity> audioList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("questionType", "=", "takeaudio")
                                    .and("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (audioList != null && audioList.size() > 0) {
                                List<RecordItem> deleteList = MyApp.dbUtils.findAll(Selector.from(RecordItem.class)
                                        .where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire"));
                                if (deleteList != null && deleteList.size() > 0) {
                                    MyApp.dbUtils.deleteAll(deleteList);
                                }
                                for (int i = 0; i < audioList.size(); i++) {
                                    QuestionnaireChildEntity questionnaireChildEntity = audioList.get(i);
                                    String answer = questionnaireChildEntity.getAnswer();
                                    String questionName = questionnaireChildEntity.getName();
                                    JSONArray jsonArray = new JSONArray(answer);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        RecordItem recordItem = new RecordItem();
                                        recordItem.setLocalPath(jsonArray.optString(j));
                                        recordItem.setAliyunpath("app/reportitem/" + newRepotItemID + "/case/audio/" + jsonArray.optString(j).substring(jsonArray.optString(j).lastIndexOf("/") + 1));
                                        recordItem.setType("questionnaire");
                                        recordItem.setQuestionName(questionName);
                                        recordItem.setUploadType("未上报");
                                        recordItem.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(recordItem);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(101);
                        Map<String, Object> maps = new HashMap<>();
                        try {
                            List<QuestionnaireChildEntity> questionnaireList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (questionnaireList != null && questionnaireList.size() > 0) {
                                for (int j = 0; j < questionnaireList.size(); j++) {
                                    if ("checkbox".equals(questionnaireList.get(j).getQuestionType())) {
                                        if (questionnaireList.get(j).getAnswer().contains("[")) {
                                            maps.put(questionnaireList.get(j).getName(), JSON.parseArray(questionnaireList.get(j).getAnswer()));
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), questionnaireList.get(j).getAnswer());
                                        }
                                    } else if ("takephoto".equals(questionnaireList.get(j).getQuestionType())) {
                                        List<PictureInfo> pictureInfoList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                                .where("questionName", "=", questionnaireList.get(j).getName())
                                                .and("newRepotItemID", "=", questionnaireList.get(j).getParentId()));
                                        if (pictureInfoList != null && pictureInfoList.size() > 0) {
                                            List<String> list = new ArrayList<>();
                                            for (int i = 0; i < pictureInfoList.size(); i++) {
                                                list.add(Constant.ALIYU_BUCKET + pictureInfoList.get(i).getAliyunpath());
                                            }
                                            maps.put(questionnaireList.get(j).getName(), list);
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), new ArrayList<>());
                                        }
                                    } else if ("takeaudio".equals(questionnaireList.get(j).getQuestionType())) {
                                        List<RecordItem> recordItemList = MyApp.dbUtils.findAll(Selector.from(RecordItem.class)
                                                .where("questionName", "=", questionnaireList.get(j).getName())
                                                .and("newRepotItemID", "=", questionnaireList.get(j).getParentId()));
                                        if (recordItemList != null && recordItemList.size() > 0) {
                                            List<String> list = new ArrayList<>();
                                            for (int i = 0; i < recordItemList.size(); i++) {
                                                list.add(Constant.ALIYU_BUCKET + recordItemList.get(i).getAliyunpath());
                                            }
                                            maps.put(questionnaireList.get(j).getName(), list);
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), new ArrayList<>());
                                        }
                                    } else if ("matrix".equals(questionnaireList.get(j).getQuestionType()) || "matrixdropdown".equals(questionnaireList.get(j).getQuestionType())) {
                                        Map<String, Object> maps_matrix = JSON.parseObject(questionnaireList.get(j).getAnswer());
                                        maps.put(questionnaireList.get(j).getName(), maps_matrix);
                                    } else if ("boolean".equals(questionnaireList.get(j).getQuestionType())) {
                                        maps.put(questionnaireList.get(j).getName(), Boolean.parseBoolean(questionnaireList.get(j).getAnswer()));
                                    } else {
                                        maps.put(questionnaireList.get(j).getName(), questionnaireList.get(j).getAnswer());
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();

                        }
                        String answerJson = JSON.toJSONString(maps);
                        updateInfo.setAnswerJson(answerJson);
                        try {
                            // Delete then save, so any number of UpdateInfo rows for this record
                            // id collapses to the one held in updateInfo.
                            List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                                    .where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                            if (updateInfoList.size() > 0) {
                                MyApp.dbUtils.deleteAll(updateInfoList);
                            }
                            MyApp.dbUtils.save(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        try {
                            // Offline also replaces the row before returning home, so the saved
                            // record carries the new sign-out fields.
                            List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                                    .where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                            if (updateInfoList.size() > 0) {
                                MyApp.dbUtils.deleteAll(updateInfoList);
                            }
                            MyApp.dbUtils.save(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.putExtra("from", 2);
                        intent.putExtra("tempTaskId", updateInfo.getTaskID());
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                // Sign-out not required outside local_fix: the location and photo rows are hidden,
                // and submit clears signOutPhoto and the location.
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                view.findViewById(R.id.button).setOnClickListener(v -> {
                    if (needAudio == 1) {
                        try {
                            List<RecordItem> recordListTemp = MyApp.dbUtils.findAll(Selector.from(RecordItem.class).where("newRepotItemID", "=", newRepotItemID)
                                    .and("type", "=", "quanjuluyin"));
                            if (recordListTemp != null && recordListTemp.size() > 0) {
                                RecordItem recordItem = recordListTemp.get(0);
                                LogUtil.i(recordItem.getLocalPath());
                                updateInfo.setRecordAudio(Constant.ALIYU_BUCKET + recordItem.getAliyunpath());
                            } else {
                                updateInfo.setRecordAudio("");
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        updateInfo.setRecordAudio("");
                    }
                    // Rows are loaded only when sign-in photos are needed; pictureInfoListSignOut
                    // is not read on this branch.
                    if (isSignIn == 1) {
                        try {
                            pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                    .where("newRepotItemID", "=", newRepotItemID));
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
                                StringBuffer stringBufferSignIn = null;
                                for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                    if (stringBufferSignIn == null) {
                                        stringBufferSignIn = new StringBuffer();
                                    } else {
                                        stringBufferSignIn.append(",");
                                    }
                                    stringBufferSignIn.append(Constant.ALIYU_BUCKET + pictureInfoListSignIn.get(i).getAliyunpath());
                                }
                                updateInfo.setSignInPhoto(stringBufferSignIn.toString());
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
                    updateInfo.setSignOutDescription(editText.getText() + "");
                    updateInfo.setSignOutLocation("");
                    updateInfo.setSignOutCoordinate("");
                    Date signInTime = updateInfo.getSignInTime();
                    Date date = new Date(System.currentTimeMillis());
                    updateInfo.setSignOutTime(date);
                    long diff = date.getTime() - signInTime.getTime();
                    int answerTime = (int) (diff / 1000);
                    updateInfo.setAnswerTime(answerTime);
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        try {
                            List<QuestionnaireChildEntity> questionnaireList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("questionType", "=", "takephoto")
                                    .and("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (questionnaireList != null && questionnaireList.size() > 0) {
                                List<PictureInfo> deleteList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                        .where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire"));
                                if (deleteList != null && deleteList.size() > 0) {
                                    MyApp.dbUtils.deleteAll(deleteList);
                                }
                                for (int i = 0; i < questionnaireList.size(); i++) {
                                    QuestionnaireChildEntity questionnaireChildEntity = questionnaireList.get(i);
                                    String answer = questionnaireChildEntity.getAnswer();
                                    String questionName = questionnaireChildEntity.getName();
                                    JSONArray jsonArray = new JSONArray(answer);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        PictureInfo pictureInfo = new PictureInfo();
                                        time_address = FileUtils.getPhotoLocation(jsonArray.optString(j), getApplicationContext(), "selectPic");
                                        pictureInfo.setLocalPath(jsonArray.optString(j));
                                        pictureInfo.setAliyunpath("app/reportitem/" + newRepotItemID + "/case/pic/" + jsonArray.optString(j).substring(jsonArray.optString(j).lastIndexOf("/") + 1));
                                        pictureInfo.setType("questionnaire");
                                        pictureInfo.setQuestionName(questionName);
                                        pictureInfo.setUploadType("未上报");
                                        pictureInfo.setNewRepotItemID(newRepotItemID);
                                        pictureInfo.setPicInfo(time_address);
                                        try {
                                            MyApp.dbUtils.save(pictureInfo);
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
                            List<QuestionnaireChildEntity> audioList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("questionType", "=", "takeaudio")
                                    .and("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (audioList != null && audioList.size() > 0) {
                                List<RecordItem> deleteList = MyApp.dbUtils.findAll(Selector.from(RecordItem.class)
                                        .where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire"));
                                if (deleteList != null && deleteList.size() > 0) {
                                    MyApp.dbUtils.deleteAll(deleteList);
                                }
                                for (int i = 0; i < audioList.size(); i++) {
                                    QuestionnaireChildEntity questionnaireChildEntity = audioList.get(i);
                                    String answer = questionnaireChildEntity.getAnswer();
                                    String questionName = questionnaireChildEntity.getName();
                                    JSONArray jsonArray = new JSONArray(answer);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        RecordItem recordItem = new RecordItem();
                                        recordItem.setLocalPath(jsonArray.optString(j));
                                        recordItem.setAliyunpath("app/reportitem/" + newRepotItemID + "/case/audio/" + jsonArray.optString(j).substring(jsonArray.optString(j).lastIndexOf("/") + 1));
                                        recordItem.setType("questionnaire");
                                        recordItem.setQuestionName(questionName);
                                        recordItem.setUploadType("未上报");
                                        recordItem.setNewRepotItemID(newRepotItemID);
                                        try {
                                            MyApp.dbUtils.save(recordItem);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (DbException | JSONException e) {
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(101);
                        Map<String, Object> maps = new HashMap<>();
                        try {
                            List<QuestionnaireChildEntity> questionnaireList = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class)
                                    .where("parentId", "=", updateInfo.getNewRepotItemID()));
                            if (questionnaireList != null && questionnaireList.size() > 0) {
                                for (int j = 0; j < questionnaireList.size(); j++) {
                                    if ("checkbox".equals(questionnaireList.get(j).getQuestionType())) {
                                        if (questionnaireList.get(j).getAnswer().contains("[")) {
                                            maps.put(questionnaireList.get(j).getName(), JSON.parseArray(questionnaireList.get(j).getAnswer()));
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), questionnaireList.get(j).getAnswer());
                                        }
                                    } else if ("takephoto".equals(questionnaireList.get(j).getQuestionType())) {
                                        List<PictureInfo> pictureInfoList = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                                                .where("questionName", "=", questionnaireList.get(j).getName())
                                                .and("newRepotItemID", "=", questionnaireList.get(j).getParentId()));
                                        if (pictureInfoList != null && pictureInfoList.size() > 0) {
                                            List<String> list = new ArrayList<>();
                                            for (int i = 0; i < pictureInfoList.size(); i++) {
                                                list.add(Constant.ALIYU_BUCKET + pictureInfoList.get(i).getAliyunpath());
                                            }
                                            maps.put(questionnaireList.get(j).getName(), list);
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), new ArrayList<>());
                                        }
                                    } else if ("takeaudio".equals(questionnaireList.get(j).getQuestionType())) {
                                        List<RecordItem> recordItemList = MyApp.dbUtils.findAll(Selector.from(RecordItem.class)
                                                .where("questionName", "=", questionnaireList.get(j).getName())
                                                .and("newRepotItemID", "=", questionnaireList.get(j).getParentId()));
                                        if (recordItemList != null && recordItemList.size() > 0) {
                                            List<String> list = new ArrayList<>();
                                            for (int i = 0; i < recordItemList.size(); i++) {
                                                list.add(Constant.ALIYU_BUCKET + recordItemList.get(i).getAliyunpath());
                                            }
                                            maps.put(questionnaireList.get(j).getName(), list);
                                        } else {
                                            maps.put(questionnaireList.get(j).getName(), new ArrayList<>());
                                        }
                                    } else if ("matrix".equals(questionnaireList.get(j).getQuestionType()) || "matrixdropdown".equals(questionnaireList.get(j).getQuestionType())) {
                                        Map<String, Object> maps_matrix = JSON.parseObject(questionnaireList.get(j).getAnswer());
                                        maps.put(questionnaireList.get(j).getName(), maps_matrix);
                                    } else if ("boolean".equals(questionnaireList.get(j).getQuestionType())) {
                                        maps.put(questionnaireList.get(j).getName(), Boolean.parseBoolean(questionnaireList.get(j).getAnswer()));
                                    } else {
                                        maps.put(questionnaireList.get(j).getName(), questionnaireList.get(j).getAnswer());
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        String answerJson = JSON.toJSONString(maps);
                        updateInfo.setAnswerJson(answerJson);
                        try {
                            // Same delete-then-save replacement as the branch above.
                            List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                                    .where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                            if (updateInfoList.size() > 0) {
                                MyApp.dbUtils.deleteAll(updateInfoList);
                            }
                            MyApp.dbUtils.save(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        try {
                            List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                                    .where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                            if (updateInfoList.size() > 0) {
                                MyApp.dbUtils.deleteAll(updateInfoList);
                            }
                            MyApp.dbUtils.save(updateInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.putExtra("from", 2);
                        intent.putExtra("tempTaskId", updateInfo.getTaskID());
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
        // Builds the grid from pictureList, which local_fix has just loaded; outside local_fix it
        // shows whatever pictureList already holds.
        saveImageData();
    }

    /**
     * Posts the record as JSON to Constant.BASE_URL + Constant.REPORT1 with the token from
     * preferences, using only values already on updateInfo. A reply with code 200 raises the
     * task's success counter and marks every UpdateInfo row of this record as reported. Any other
     * code, an unparsable reply or a transport failure marks them failed; each outcome opens
     * HomeActivity with from 2 and the task id and finishes.
     */
    private void uploadDatas() {
        if (!dailog.isShowing()) {
            dailog.show();
        }
        // ConcurrentSkipListMap throws NullPointerException for a null value, so every getter used
        // below must return non-null; recordAudio is the only one checked first.
        reqBody = new ConcurrentSkipListMap<>();
        // projectVersion is sent only when the config extra was present.
        if (projectConfig != null) {
            reqBody.put("projectVersion", projectConfig.getProjectVersion());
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
        reqBody.put("areaId", updateInfo.getAreaId());
        reqBody.put("areaCode", updateInfo.getAreaCode());
        reqBody.put("areaName", updateInfo.getAreaName());
        reqBody.put("dataIndexId", updateInfo.getDataIndexId());
        reqBody.put("dataIndexCode", updateInfo.getDataIndexCode());
        reqBody.put("dataIndexName", updateInfo.getDataIndexName());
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
        // Keys come out in sorted order, for example answerJson, answerTime, areaCode and then the
        // rest.
        final String answerStr = JSON.toJSONString(reqBody);
        try {
            NetUtils.getInstance().post2(QuestionnaireActivity.this,
                    SharePreferenceUtils.getInstance(getApplicationContext()).gettempMidengToken(),
                    Constant.BASE_URL + Constant.REPORT1,
                    answerStr, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            // The body is read on the network callback thread; the UI and database
                            // work below is moved to runOnUiThread.
                            String info = Objects.requireNonNull(response.body()).string();
                            LogUtil.i(info);
                            try {
                                JSONObject jsonObject = new JSONObject(info);
                                if (jsonObject.optInt("code") == 200) {
                                    runOnUiThread(() -> {
                                        Toast.makeText(getApplicationContext(), "上报成功", Toast.LENGTH_LONG).show();
                                        // Counter stored as text under the task id plus
                                        // REPORT_SUCCESS, so 3 becomes 4. A missing or non-numeric
                                        // value makes parseInt throw NumberFormatException, which
                                        // is caught and leaves the counter as it was.
                                        String tempSuccessNum = MyApp.acache.getAsString(updateInfo.getTaskID()
                                                + "REPORT_SUCCESS");
                                        try {
                                            int successNumInt = Integer.parseInt(tempSuccessNum) + 1;
                                            MyApp.acache.put(updateInfo.getTaskID()
                                                    + "REPORT_SUCCESS", "" + successNumInt);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                        intent.putExtra("tempTaskId", updateInfo.getTaskID());
                                        intent.putExtra("from", 2);
                                        startActivity(intent);
                                        // finish runs before the status update below, which still
                                        // completes within this same block.
                                        finish();
                                        try {
                                            List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                                                    .where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                                            if (updateInfoList.size() > 0) {
                                                for (int z = 0; z < updateInfoList.size(); z++) {
                                                    updateInfoList.get(z).setUploadType("上报成功");
                                                }
                                                // updateAll writes only the uploadType column of
                                                // each row.
                                                MyApp.dbUtils.updateAll(updateInfoList, "uploadType");
                                            }
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    });
                                } else {
                                    runOnUiThread(() -> {
                                        // The server's message text is shown as is.
                                        Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                        try {
                                            List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                                                    .where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                                            if (updateInfoList.size() > 0) {
                                                for (int z = 0; z < updateInfoList.size(); z++) {
                                                    updateInfoList.get(z).setUploadType("上报失败");
                                                }
                                                MyApp.dbUtils.updateAll(updateInfoList, "uploadType");
                                            }
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                        intent.putExtra("from", 2);
                                        intent.putExtra("tempTaskId", updateInfo.getTaskID());
                                        startActivity(intent);
                                        finish();
                                    });
                                }
                                // Dismissed once the reply is parsed, whatever its code.
                                if (dailog.isShowing()) {
                                    dailog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // An unparsable reply is handled as a transport failure, so the
                                // rows are marked failed.
                                failed(call, new IOException(e));
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            if (dailog.isShowing()) {
                                dailog.dismiss();
                            }
                            runOnUiThread(() -> {
                                Toast.makeText(getApplicationContext(), "上报失败", Toast.LENGTH_LONG).show();
                                try {
                                    List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                                            .where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                                    if (updateInfoList.size() > 0) {
                                        for (int z = 0; z < updateInfoList.size(); z++) {
                                            updateInfoList.get(z).setUploadType("上报失败");
                                        }
                                        MyApp.dbUtils.updateAll(updateInfoList, "uploadType");
                                    }
                                } catch (DbException e1) {
                                    e1.printStackTrace();
                                }
                                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                intent.putExtra("from", 2);
                                intent.putExtra("tempTaskId", updateInfo.getTaskID());
                                startActivity(intent);
                                finish();
                            });
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the grid over pictureList with room for 9. Tapping the slot just past the last
     * picture opens the picker (request CHOOSE_REQUEST). That picker allows 9 regardless of how many are
     * listed, because outside local_fix the result replaces the list.
     */
    private void saveImageData() {
        // A new adapter over pictureList with room for 9, replacing any previous adapter and
        // listener on the grid.
        myGridViewAdapter = new MyGridViewAdapter(pictureList, this, 9, mHandler, 2);
        myGridView.setAdapter(myGridViewAdapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 3 photos listed, position 3 is the add slot that opens the picker.
                if (position == pictureList.size()) {
                    ImageUtil.selectPictureWithCompress(QuestionnaireActivity.this, true, PictureConfig.MULTIPLE, 9, mSelectPictures, PictureConfig.CHOOSE_REQUEST,
                            Environment.getExternalStorageDirectory() + "/" + dir_pic);
                }
            }
        });
    }

    /**
     * Zips the whole root/dir_case folder into root/dir_yasuobao/<millis>/hh.zip and records that
     * path on the first UpdateInfo row of this record. It then starts the multipart OSS upload to
     * that row's aliyun_yasuobao key, with mHandler receiving the result as cases 2 and 3.
     */
    public void compressionData() {
        // Millisecond time as folder name: 12345 gives dir_yasuobao/12345/hh.zip, keeping each
        // run's archive apart.
        String compressionName = System.currentTimeMillis() + "";
        String local_yasuobao = dir_yasuobao + "/" + compressionName;
        FileUtils fileUtils = new FileUtils();
        // The folder is created before the stream opens; a FileNotFoundException skips both the
        // database update and the upload.
        fileUtils.createFiles(local_yasuobao);
        try {

            FileOutputStream outputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory()
                    + "/" + local_yasuobao + "/hh.zip"));
            ZipUtils.toZip(getApplicationContext(), Environment.getExternalStorageDirectory() + "/" + dir_case, outputStream, true);
            LogUtil.i("压缩完了" + dir_case + "压缩包路径" + Environment.getExternalStorageDirectory() + "/" + local_yasuobao + "/hh.zip");
            try {
                UpdateInfo updateInfo = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", newRepotItemID));
                updateInfo.setLocal_yasuobao(Environment.getExternalStorageDirectory() + "/" + local_yasuobao + "/hh" + ".zip");
                // Only the local_yasuobao column is written, leaving other fields of the stored
                // row as they are.
                MyApp.dbUtils.update(updateInfo, "local_yasuobao");
                //Aliyun上传压缩包
                mService.asyncMultipartUpload(updateInfo.getAliyun_yasuobao(), updateInfo.getLocal_yasuobao(), mHandler);
            } catch (DbException e) {
                e.printStackTrace();
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * For codes 2 and 22, RECORD_AUDIO is the first permission requested, so grantResults[0] is
     * the audio result. Code 50 starts location once granted. Other request codes, such as 3,
     * fall through without action, and the user has to repeat the tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(QuestionnaireActivity.this, RecordService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Key", RecordService.Control.PLAY);
                    bundle.putString("newRepotItemID", newRepotItemID);
                    intent.putExtras(bundle);
                    startService(intent);
                } else {
                    Toast.makeText(QuestionnaireActivity.this, "请开启录音权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 22:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Starts the answer recorder as message 456 does once audio permission
                    // arrives; the dialog that 456 opened is still showing, so its pause button
                    // reports the path.
                    audioName2_mp3 = PWUtils.getUUID() + ".mp3";
                    mp3Recorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory() + "/" + dir_audio + "/", audioName2_mp3));
                    try {
                        mp3Recorder.start();
                        SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + dir_audio + "/" + audioName2_mp3);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mp3Recorder = null;
                    }
                } else {
                    Toast.makeText(QuestionnaireActivity.this, "请开启录音权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 50:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
                }
                break;
        }
    }

}
