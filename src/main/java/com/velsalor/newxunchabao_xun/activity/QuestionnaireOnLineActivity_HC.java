/*
 * Runs one check report. An asset web page renders the questionnaire, and native work arrives as
 * mHandler messages: photo picking, MP3 recording and uploads, each tracked in
 * PictureInfoOrRecordInfo_HC rows. init() loads the UpdateInfo_HC row for the newRepotItemID extra
 * and builds the WebView. Once loaded, the page receives cached answers and the survey JSON
 * through initSurvey. Message 5 opens a sign-out popup; its button fills the row and posts it in
 * uploadDatas. The from value "local_fix" skips RecordService and changes how the row is saved,
 * and back asks whether to save, deleting the row outside local_fix when declined.
 */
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in instance fields that the handler, the popup buttons and the network callbacks all
 * read and write. updateInfo_hecha is the report row they fill in. It stays null when no row
 * matches the extra, and in that case init() builds nothing else.
 */
public class QuestionnaireOnLineActivity_HC extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.pro_webview)
    ProgressBar proWebview;
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.img_before)
    TextView imgBefore;
    /**
     * Assigned with findViewById in init() rather than bound. Being static, it holds the view of
     * the instance that ran init() most recently. In local_fix mode it shows the length of the
     * stored global recording.
     */
    public static TextView time;
    @BindView(R.id.img_luyin)
    ImageView imgLuyin;

    /**
     * Only the value "local_fix" is ever tested. Any other value, including null, selects normal
     * mode. In normal mode RecordService is started and stopped, declining to save deletes the
     * row, and a submit deletes and re-saves the row.
     */
    private String from;   //现场修复标识
    /**
     * Overwritten in init() by the intent extra, which may be null. It is the key for the report's
     * database queries, for the MyApp.acache lookup of saved answers and for the RecordService
     * bundle.
     */
    private String newRepotItemID = "";
    private String time_address = "";

    /**
     * 收集答案的map
     */
    private Map<String, Object> map;

    /**
     * The report row being edited. Each save path fills its fields and then updates or re-saves
     * it, and uploadDatas reads every request field from it.
     */
    private UpdateInfo_HC updateInfo_hecha;
    private BaseConfigOut baseConfigOut;
    private ReportConfigOut reportConfigOut;
    /**
     * Survey definition taken from the queJson member of the row's questionnaire JSON. It stays
     * null when that JSON is empty or cannot be parsed, and the page then receives an empty
     * string.
     */
    private String jsonStr;
    private CommomDialog commomDialog;
    /**
     * Rebuilt from pictureInfoListAll on each save: rows of type "signIn" go here, rows of type
     * "signOut" go to the next list, and rows of other types are left out of both.
     */
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListSignIn;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListSignOut;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListAll;
    private CommomDialog mCommonDialog;
    /**
     * 声明WebView
     */
    WebView mWebview;
    /**
     * Reused for two payloads: the initSurvey argument built in onPageFinished and the report body
     * built in uploadDatas. Each use replaces it with a new map first.
     */
    private Map<String, Object> reqBody;
    public static MediaRecorder mr;
    public static String audioName2_mp3;
    /**
     * Set to null when start() throws, so the stop listeners and onDestroy skip a recorder that
     * never ran.
     */
    private MP3Recorder mp3Recorder;
    private RecordAudioDialog recordAudioDialog;
    /**
     * Local file of the global recording, read in init() in local_fix mode and played by the time
     * and img_luyin clicks. The literal string "null" is treated like an empty path.
     */
    private String localPath;
    private MediaPlayer mediaPlayer = null;
    private AudioPlayDialog audioPlayDialog;
    private Timer seekBarTimer;

    /**
     * 获取webview的属性
     */
    WebSettings mWebSettings;

    /**
     * Asset page loaded by runWebView. Its script must define initSurvey, stopRecording and
     * setPhotoData, which are the functions this class calls.
     */
    private final String url = "file:///android_asset/index.html";
    private PopupWindow popWindow;
    private MyGridView myGridView;
    // 本地图片路径
    private List<String> pictureList = new ArrayList<>();
    private UploadProgressDialog uploadProgressDialog;
    private MyGridViewAdapter myGridViewAdapter;
    private TextView tv_address;
    private EditText editText;
    /**
     * Picks from the CHOOSE_REQUEST picker. Message 444 uploads the one at index uploadCount, so
     * the list must not change while that chain runs.
     */
    private ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    /**
     * Picks from the 9999 picker for questionnaire photos. Message 555 uploads the one at index
     * uploadCount1.
     */
    private final ArrayList<LocalMedia> mSelectPictures1 = new ArrayList<>();
    private final ArrayList<LocalMedia> mSelectPictures2 = new ArrayList<>();
    /**
     * Flags from ReportConfigOut, where 1 means on. They keep these defaults (audio off; sign-out,
     * watermark and sign-in on) unless both config extras are present.
     */
    private int needAudio = 0;
    private int isSignOut = 1;
    private int isWatermark = 1;
    private int isSignIn = 1;

    /**
     * Created without a Looper argument during construction on the main thread, so every message
     * is handled on the main thread. The handler is also handed to the bridge, the grid adapter
     * and the upload calls.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {


            // Two picture upload chains send one file at a time. 444 starts the file at
            // mSelectPictures[uploadCount]; 6 and 7 count it and post 444 again while files
            // remain. 555, 66, 77 and 9 do the same for mSelectPictures1 and uploadCount1. With
            // three picks, 444 sends index 0, then 6 raises uploadCount to 1, below 3, so 444
            // sends index 1. After the third count no 444 is posted and the dialog closes.
            switch (msg.what) {
                case 2:
                    String objectkey = msg.getData().getString("objectkey");
                    LogUtil.i(objectkey);
                    try {
                        // Only the first row whose aliyunpath equals the reported key is marked as
                        // uploaded. With no match, only the toast appears.
                        PictureInfoOrRecordInfo_HC list = MyApp.dbUtils.findFirst(Selector.from(PictureInfoOrRecordInfo_HC.class).where("aliyunpath", "=", objectkey));
                        if (list != null) {
                            list.setUploadType("上传成功");
                            MyApp.dbUtils.update(list, "uploadType");
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // 处理全局录音
                    Toast.makeText(getApplicationContext(), "全局录音上传成功", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // Outside local_fix the running service intent is stopped, and then
                    // RecordService receives a STOP command carrying the report IDs. That happens
                    // before the popup opens. The popup is skipped when ActivityUtil.isDestroy
                    // reports the activity gone.
                    if (!"local_fix".equals(from)) {
                        if (MyApp.serviceIntent2 != null) {
                            stopService(MyApp.serviceIntent2);
                        }
                        Intent i = new Intent(QuestionnaireOnLineActivity_HC.this, RecordService.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Key", RecordService.Control.STOP);
                        bundle.putString("newRepotItemID", newRepotItemID);
                        bundle.putString("projectId", updateInfo_hecha.getProjectID());
                        bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                        bundle.putString("activity", "QuestionnaireOnLineActivity");
                        i.putExtras(bundle);
                        startService(i);
                    }
                    if (!ActivityUtil.isDestroy(QuestionnaireOnLineActivity_HC.this)) {
                        getPopupWindow();
                    }
                    break;
                case 6:
                    // The count is raised before the next 444 is posted, so 444 reads the
                    // following index instead of sending the same file twice.
                    uploadCount++;
                    if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                        uploadProgressDialog.jindu.setText(uploadCount + "/" + totalCount);
                        uploadProgressDialog.progressbar.setProgress(uploadCount);
                    }
                    if (uploadCount < totalCount) {
                        mHandler.sendEmptyMessage(444);
                    }
                    String path = msg.getData().getString("uploadOssUrl");
                    String localFile = msg.getData().getString("localFile");
                    LogUtil.i(path);


                    // The uploaded file joins the grid at once. saveImageData rebuilds the adapter
                    // so the new path shows.
                    pictureList.add(localFile);
                    saveImageData();

                    try {
                        // 修改数据库
                        List<PictureInfoOrRecordInfo_HC> list = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("aliyunpath", "=", path));
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfoHc = list.get(i);
                                pictureInfoOrRecordInfoHc.setUploadType("上传成功");
                                MyApp.dbUtils.update(pictureInfoOrRecordInfoHc, "uploadType");
                            }
                        }
                    } catch (
                            DbException e) {
                        e.printStackTrace();
                    }

                    // mSelectPictures.size() equals totalCount as set in onActivityResult. The
                    // dialog field is nulled so the next batch creates a fresh dialog.
                    if (uploadCount == mSelectPictures.size()) {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.dismiss();
                            uploadProgressDialog = null;
                        }
                    }

                    break;
                case 7:
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    // A failed file still counts toward uploadCount, so the chain moves on to the
                    // next pick rather than retrying. The failed row keeps its earlier uploadType.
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
                // Hands the uploaded recording key to the page's stopRecording(key, questionName)
                // and marks the row 上传成功. Both values are escaped and placed inside
                // single-quoted JavaScript strings.
                case 8:
                    String uploadOssUrl = msg.getData().getString("uploadOssUrl");

                    // evaluateJavascript exists from API 19. Below that the page is not told about
                    // the upload, though the database row is still marked.
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebview.post(() -> {
// 注意调用的JS方法名要对应上
                            mWebview.evaluateJavascript("javascript:stopRecording('" + JsJavaBridge.escapeJs(uploadOssUrl) + "','" + JsJavaBridge.escapeJs(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName()) + "')",
                                    value -> LogUtil.i("js返回的结果： " + value));
                        });
                    }
                    try {
                        PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfoHc = MyApp.dbUtils.findFirst(Selector.from(PictureInfoOrRecordInfo_HC.class).where("aliyunpath", "=", uploadOssUrl));
                        if (pictureInfoOrRecordInfoHc != null) {
                            pictureInfoOrRecordInfoHc.setUploadType("上传成功");
                            MyApp.dbUtils.update(pictureInfoOrRecordInfoHc, "uploadType");
                        }

                    } catch (
                            DbException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), "录音上传成功", Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    // Handled like 77: a failure in the 555 chain is counted, the chain moves to
                    // the next pick, and the message text is logged.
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
                    LogUtil.i(msg.getData().getString("message"));
                    break;
                case 555:
                    // The object key is built from the project ID, getValue3() and the file name
                    // after the last slash. For realPath "/sdcard/DCIM/a.jpg" with IDs P and H it
                    // is "zipoutput/P/H/case/pic/a.jpg". The matching row stored in
                    // onActivityResult holds Constant.ALIYU_BUCKET followed by this same key.
                    // uploadCount1 must be below mSelectPictures1.size(), or get throws.
                    MyApp.mService.asyncPutImage1("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + mSelectPictures1.get(uploadCount1).getRealPath().substring(mSelectPictures1.get(uploadCount1).getRealPath().lastIndexOf("/") + 1), mSelectPictures1.get(uploadCount1).getRealPath(), mHandler);
                    break;
                case 444:
                    // Same key scheme as 555, applied to the sign-out picks at index uploadCount;
                    // for "/x/b.png" the key ends in "/case/pic/b.png".
                    MyApp.mService.asyncPutImage("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + mSelectPictures.get(uploadCount).getRealPath().substring(mSelectPictures.get(uploadCount).getRealPath().lastIndexOf("/") + 1), mSelectPictures.get(uploadCount).getRealPath(), mHandler);
                    break;
                case 66:// 修改照片成功
                    // The uploaded key goes to the page's setPhotoData together with the question
                    // name read from gettempH5questionName. The counter, progress text and next
                    // 555 post then follow the same order as case 6.
                    String path1 = msg.getData().getString("uploadOssUrl");
                    LogUtil.i(path1);
                    if (mWebview != null) {
                        mWebview.post(() -> {
// 注意调用的JS方法名要对应上
                            mWebview.evaluateJavascript("javascript:setPhotoData('" + path1 + "','" + JsJavaBridge.escapeJs(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName()) + "')",
                                    value -> LogUtil.i("js返回的结果： " + value));
                        });
                    }
                    uploadCount1++;
                    if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                        uploadProgressDialog.jindu.setText(uploadCount1 + "/" + totalCount1);
                        uploadProgressDialog.progressbar.setProgress(uploadCount1);
                    }
                    if (uploadCount1 < totalCount1) {
                        mHandler.sendEmptyMessage(555);
                    }
                    try {
                        // 修改数据库
                        List<PictureInfoOrRecordInfo_HC> list = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("aliyunpath", "=", path1));
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfoHc = list.get(i);
                                pictureInfoOrRecordInfoHc.setUploadType("上传成功");
                                MyApp.dbUtils.update(pictureInfoOrRecordInfoHc, "uploadType");
                            }
                        }
                    } catch (
                            DbException e) {
                        e.printStackTrace();
                    }

                    if (uploadCount1 == mSelectPictures1.size()) {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.dismiss();
                            uploadProgressDialog = null;
                        }
                    }

                    break;
                case 77:// 修改照片失败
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
                    LogUtil.i(msg.getData().getString("message"));

                    break;
                case 10:
                    // The position comes from the message bundle and defaults to 0; it indexes
                    // pictureList. Only a signOut row of this report with that exact local path is
                    // deleted, and then the path leaves the grid.
                    int position = msg.getData().getInt("position", 0);
                    String s = pictureList.get(position);

                    try {
                        PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfoHc = MyApp.dbUtils.findFirst(Selector.from(PictureInfoOrRecordInfo_HC.class).where("localPath", "=", s).and("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()).and("type", "=", "signOut"));
                        if (pictureInfoOrRecordInfoHc != null) {
                            MyApp.dbUtils.delete(pictureInfoOrRecordInfoHc);
                        }

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (pictureList != null && pictureList.size() > 0) {
                        pictureList.remove(position);
                    }
                    saveImageData();
                    break;
                case 345:
                    // The picker may add only 9 minus the photo count stored under tempH5picCount.
                    // With 4 stored it allows 5, and with 9 or more it shows the limit toast. On
                    // API 23+ without camera permission, the permissions are requested with code 3
                    // and no picker opens this time.
                    int tempH5picCount = SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5picCount();
                    int count = 9 - tempH5picCount;
                    if (count > 0) {

                        mSelectPictures1.clear();
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(QuestionnaireOnLineActivity_HC.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 3);
                            } else {
                                ImageUtil.selectPicture(QuestionnaireOnLineActivity_HC.this, true, PictureConfig.MULTIPLE, count, mSelectPictures1, 9999);
                            }
                        } else {
                            ImageUtil.selectPicture(QuestionnaireOnLineActivity_HC.this, true, PictureConfig.MULTIPLE, count, mSelectPictures1, 9999);
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "最多选择9张", Toast.LENGTH_LONG).show();
                    }

                    break;
                case 302:
                    try {
                        // initAddress is looked up by name through reflection and queued on
                        // ThreadUtil. That is why it must stay public under that name. Renaming it
                        // only prints a NoSuchMethodException and skips the address lookup.
                        ThreadUtil.getInstance().add(QuestionnaireOnLineActivity_HC.this.getClass().getMethod("initAddress"), QuestionnaireOnLineActivity_HC.this);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;
                case 456:

                    // The dialog is shown first. Recording starts right away only if RECORD_AUDIO
                    // is already granted; otherwise it starts under request code 22 once the user
                    // grants it.
                    recordAudioDialog = new RecordAudioDialog(QuestionnaireOnLineActivity_HC.this, R.style.CustomDialogStyle);
                    recordAudioDialog.showDialog();
                    recordAudioDialog.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing through this image stops the recorder, but it saves no row
                            // and uploads nothing, so the file stays only on disk.
                            if (mp3Recorder != null) {
                                mp3Recorder.stop();
                            }
                            recordAudioDialog.dismiss();
                        }
                    });
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(QuestionnaireOnLineActivity_HC.this, new String[]{Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
                        } else {
                            // The file gets a fresh UUID name ending in .mp3 at the external
                            // storage root. Its full path is stored in preferences so the stop
                            // listener reads back the same path.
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
                    // Stopping here saves a row of type questionnaire and style record, marked
                    // 未上传, before any upload starts, so the row exists even offline.
                    // asyncMultipartUpload1 receives the same key without the bucket prefix; for
                    // "/s/u.mp3" the key ends "//case/audio/u.mp3".
                    recordAudioDialog.pause_music.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            recordAudioDialog.dismiss();
                            if (mp3Recorder != null) {
                                mp3Recorder.stop();
                                String audiopath = SharePreferenceUtils.getInstance(getApplicationContext()).gettempAudioPath2();
                                PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfoHc = new PictureInfoOrRecordInfo_HC();
                                pictureInfoOrRecordInfoHc.setLocalPath(audiopath);
                                pictureInfoOrRecordInfoHc.setAliyunpath(Constant.ALIYU_BUCKET + "zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "//case/audio/" + audiopath.substring(audiopath.lastIndexOf("/") + 1));
                                pictureInfoOrRecordInfoHc.setType("questionnaire");
                                pictureInfoOrRecordInfoHc.setStyle("record");
                                pictureInfoOrRecordInfoHc.setProjectId(updateInfo_hecha.getProjectID());
                                pictureInfoOrRecordInfoHc.setUploadType("未上传");
                                pictureInfoOrRecordInfoHc.setNewRepotItemID(newRepotItemID);
                                //先保存数据库
                                try {
                                    MyApp.dbUtils.save(pictureInfoOrRecordInfoHc);
                                } catch (
                                        DbException e) {
                                    e.printStackTrace();
                                }
                                if (NetUtils.isNetworkConnected(getApplicationContext())) {
                                    MyApp.mService.asyncMultipartUpload1("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "//case/audio/" + audiopath.substring(audiopath.lastIndexOf("/") + 1), audiopath, mHandler);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "暂无网络,无法上传录音", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                            }
                        }
                    });


                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Becomes true once the sign-out popup has been built. The back-save paths then take the
     * description and location from the popup and preferences instead of blanking them.
     */
    private boolean isOpenPop = false;
    /**
     * uploadCount and totalCount drive the 444 chain, and uploadCount1 and totalCount1 drive the
     * 555 chain. Both pairs are reset in onActivityResult before their chain starts.
     */
    private int uploadCount = 0;
    private int totalCount = 0;
    private int totalCount1 = 0;
    private int uploadCount1 = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_questionnaire;

    }


    /**
     * Reads the extras and loads the report row. Only when the row exists does it apply the config
     * flags, build the page, start or replay the global recording and parse the questionnaire.
     */
    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);

        // The bulk request only shows toasts with its result. The specific checks below still
        // request their own permissions with their own codes.
        requestPermissions();
        imgBefore.setVisibility(View.VISIBLE);
        from = getIntent().getStringExtra("from");
        newRepotItemID = getIntent().getStringExtra("newRepotItemID");
        try {
            updateInfo_hecha = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", newRepotItemID));
        } catch (DbException e) {
            e.printStackTrace();
        }
        time = findViewById(R.id.time);


        // With no matching row nothing else is set up: no WebView is created and the page never
        // loads.
        if (updateInfo_hecha != null) {
            reportConfigOut = (ReportConfigOut) getIntent().getSerializableExtra("reportConfigOut");
            baseConfigOut = (BaseConfigOut) getIntent().getSerializableExtra("baseConfigOut");
            // Both extras must be present for any flag to change. If either is missing, all four
            // flags keep their field defaults.
            if (reportConfigOut != null && baseConfigOut != null) {
                needAudio = reportConfigOut.getIsAudioRecord();
                isSignOut = reportConfigOut.getIsSignOut();
                isWatermark = reportConfigOut.getIsWatermark();
                isSignIn = reportConfigOut.getIsSignIn();
            }
            initView();
            if (needAudio == 1) {
                // In normal mode RecordService is sent PLAY once RECORD_AUDIO is granted. On API
                // 23+ without that permission, the start waits for request code 2 in
                // onRequestPermissionsResult.
                if (!"local_fix".equals(from)) {
                    time.setVisibility(View.VISIBLE);
                    imgLuyin.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(QuestionnaireOnLineActivity_HC.this, new String[]{Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

                        } else {
                            Intent i = new Intent(QuestionnaireOnLineActivity_HC.this, RecordService.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Key", RecordService.Control.PLAY);
                            bundle.putString("newRepotItemID", newRepotItemID);
                            bundle.putString("projectId", updateInfo_hecha.getProjectID());
                            bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                            bundle.putString("activity", "QuestionnaireOnLineActivity");
                            i.putExtras(bundle);
                            startService(i);
                        }
                    } else {
                        Intent i = new Intent(QuestionnaireOnLineActivity_HC.this, RecordService.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Key", RecordService.Control.PLAY);
                        bundle.putString("newRepotItemID", newRepotItemID);
                        bundle.putString("projectId", updateInfo_hecha.getProjectID());
                        bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                        bundle.putString("activity", "QuestionnaireOnLineActivity");
                        i.putExtras(bundle);
                        startService(i);
                    }
                } else {
                    // In local_fix mode nothing is recorded. The first global recording row of
                    // this report is prepared in a MediaPlayer only to show its length; 125000 ms
                    // gives 125 seconds for DateUtils.calculateTime.
                    try {
                        List<PictureInfoOrRecordInfo_HC> list = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "quanjuluyin").and("style", "=", "record"));
                        if (list != null && list.size() > 0) {
                            PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfoHc = list.get(0);
                            localPath = pictureInfoOrRecordInfoHc.getLocalPath();
                            LogUtil.i(localPath);
                            if (!"null".equals(localPath) && !TextUtils.isEmpty(localPath)) {
                                if (mediaPlayer == null) {
                                    mediaPlayer = new MediaPlayer();
                                }
                                try {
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
                    } catch (
                            DbException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                time.setVisibility(View.GONE);
                imgLuyin.setVisibility(View.GONE);
            }
            try {
                // Ensures the QuestionnairePicture table exists before any code that reads it. A
                // failure is only printed.
                MyApp.dbUtils.createTableIfNotExist(QuestionnairePicture.class);
            } catch (DbException e) {
                e.printStackTrace();
            }

            // getData runs after initView, yet jsonStr is ready in time. onPageFinished arrives in
            // a later main-thread callback, after init() has returned.
            getData();

        }

    }


    /**
     * 反射调用要写到这
     */

    public void initAddress() {
        // Location permission is requested with code 50 only when both coarse and fine are denied,
        // so either one granted is enough to start the lookup. Every caller runs after
        // getPopupWindow has assigned tv_address, which the lookup fills.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(QuestionnaireOnLineActivity_HC.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,}, 50);

            } else {
                GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
            }

        } else {
            GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
        }
    }


    private void requestPermissions() {
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(QuestionnaireOnLineActivity_HC.this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Toast.makeText(QuestionnaireOnLineActivity_HC.this, "权限已同意", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(QuestionnaireOnLineActivity_HC.this, "Permission " + permission + " has been denied", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 解析问卷调查数据
     */
    private void getData() {
        // optString turns missing keys into empty strings. The two IDs are set only on the
        // in-memory row and reach the database with the next update or save.
        if (updateInfo_hecha != null) {
            String questionnaire = updateInfo_hecha.getQuestionnaire();
            if (!TextUtils.isEmpty(questionnaire)) {
                try {
                    JSONObject jsonObject = new JSONObject(Objects.requireNonNull(questionnaire));
                    jsonStr = jsonObject.optString("queJson");
                    LogUtil.i(jsonStr);
                    String queVersionId = jsonObject.optString("queVersionId");
                    updateInfo_hecha.setQueVersionID(queVersionId);
                    String questionnaireId = jsonObject.optString("questionnaireId");
                    updateInfo_hecha.setQuestionnaireID(questionnaireId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initView() {
        // The WebView is built in code and added to the layout container to fill it. The bridge is
        // registered under the name "android" with this activity and mHandler, so the page's
        // script can post handler messages.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //必须实例化一个 WebView 控件
        mWebview = new WebView(this);
        mWebview.setLayoutParams(layoutParams);
        mWebview.setPadding(10, 0, 0, 0);
        layout.addView(mWebview);

        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {//网页存在证书问题时，停止加载
                handler.cancel();
            }
        });


        /**
         * 增加js交互接口
         */
        mWebview.addJavascriptInterface(new JsJavaBridge(this, QuestionnaireOnLineActivity_HC.this, mWebview, mHandler), "android");

        //获取webView的相关属性
        mWebSettings = mWebview.getSettings();
        //设置属性
        PWUtils.initWebSetting(mWebSettings, this);

        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears with the new value for any lower progress, so
                // a reload shows it again.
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

        //使用WebView加载html页面
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs that JsJavaBridge.openOutside claims are not loaded here. Below Android O
                // the URL is loaded into the same view and reported as handled. From O on,
                // returning false lets the WebView load it itself.
                if (JsJavaBridge.openOutside(view.getContext(), url)) {
                    return true;
                }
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
                mWebview.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 19) {
                            // ConcurrentSkipListMap rejects null values, so answerData and
                            // newRepotItemID must be non-null here or put throws; a null jsonStr
                            // is sent as an empty string.
                            // The map also keeps its keys in sorted order.
                            reqBody = new ConcurrentSkipListMap<>();
                            // Answers saved earlier for this report are read from MyApp.acache
                            // under newRepotItemID. Their answerData member is itself JSON text,
                            // parsed into a Map. With no cache entry, the page gets an empty
                            // object.
                            JSONObject jsonObject = MyApp.acache.getAsJSONObject(newRepotItemID);

                            if (jsonObject != null) {
                                Map<String, Object> answerData = JSON.parseObject(jsonObject.optString("answerData"), Map.class);
                                reqBody.put("answerData", answerData);
                            } else {
                                reqBody.put("answerData", new HashMap<>());
                            }
                            reqBody.put("id", newRepotItemID);
                            reqBody.put("surveyJSON", jsonStr == null ? "" : jsonStr);
                            reqBody.put("mode", "edit");
                            // The map is serialized twice: first to JSON text, then that text to a
                            // JSON string literal. That way it fits into initSurvey(...) as one
                            // quoted argument; {"id":"7"} becomes "{\"id\":\"7\"}".
                            String s = JSON.toJSONString(reqBody);
                            s = JSON.toJSONString(s);
                            LogUtil.i(s);
                            String finalS = s;
                            if (mWebview != null) {
                                mWebview.post(() -> {
// 注意调用的JS方法名要对应上
                                    mWebview.evaluateJavascript("javascript:initSurvey(" + finalS + ")",
                                            value -> {
                                            });
                                });
                            }
                        }
                    }
                });
            }
        });
        runWebView(url);
    }


    //线程相关
    private void runWebView(final String url) {
        // Runs on the UI thread, because WebView calls must. A blank page and cleared history and
        // cache come first, so the asset page loads fresh and back navigation has nothing earlier
        // to return to.
        runOnUiThread(() -> {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            //清空WebView
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //清空历史记录
            mWebview.clearHistory();
            //清空缓存
            mWebview.clearCache(true);
            //接受url并重新装载页面
            mWebview.loadUrl(url);
        });
    }

    /**
     * Back is consumed and replaced by a save dialog. Each choice ends by leaving: normal mode
     * opens HeChaProjectInfoActivity and finishes, while local_fix just finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String projectID = updateInfo_hecha.getProjectID();
            String subProjectID = updateInfo_hecha.getSubProjectID();
            String projectName = updateInfo_hecha.getProjectName();
            commomDialog = new CommomDialog(QuestionnaireOnLineActivity_HC.this, R.style.dialog, "是否保存当前案件记录?", (dialog, confirm) -> {
                if (confirm) {
                    if (mWebview.canGoBack()) {
                        mWebview.goBack();
                    }
                    if (!"local_fix".equals(from)) {
                        if (MyApp.serviceIntent2 != null) {
                            stopService(MyApp.serviceIntent2);
                        }
                        Intent i = new Intent(QuestionnaireOnLineActivity_HC.this, RecordService.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Key", RecordService.Control.STOP);
                        bundle.putString("newRepotItemID", newRepotItemID);
                        bundle.putString("projectId", updateInfo_hecha.getProjectID());
                        bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                        bundle.putString("activity", "QuestionnaireOnLineActivity");
                        i.putExtras(bundle);
                        startService(i);
                    }
                    // Sets recordAudio on the row from the stored global recording without
                    // uploading it; uploads happen only from the popup button.
                    initQuanJuRecord(false);
                    try {
                        // Photo rows of this report are split by type. Each list becomes a
                        // comma-joined string of aliyunpath values: keys A, B and C give "A,B,C",
                        // and an empty or null list gives "".
                        pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));

                        if (pictureInfoListAll != null && pictureInfoListAll.size() > 0) {
                            pictureInfoListSignIn = new ArrayList<>();
                            pictureInfoListSignOut = new ArrayList<>();
                            for (int j = 0; j < pictureInfoListAll.size(); j++) {
                                if ("signIn".equals(pictureInfoListAll.get(j).getType())) {
                                    pictureInfoListSignIn.add(pictureInfoListAll.get(j));

                                } else if ("signOut".equals(pictureInfoListAll.get(j).getType())) {
                                    pictureInfoListSignOut.add(pictureInfoListAll.get(j));

                                }
                            }

                        }
                    } catch (
                            DbException e) {
                        e.printStackTrace();
                    }
                    //签到信息
                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            StringBuffer sb1 = null;
                            for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                if (sb1 == null) {
                                    sb1 = new StringBuffer();
                                } else {
                                    sb1.append(",");
                                }
                                sb1.append(pictureInfoListSignIn.get(i).getAliyunpath());

                            }

                            updateInfo_hecha.setSignInPhoto(sb1.toString());
                        } else {
                            updateInfo_hecha.setSignInPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignInPhoto("");
                    }
                    if (pictureInfoListSignOut != null) {
                        if (pictureInfoListSignOut.size() > 0) {
                            StringBuffer sb = null;
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (sb == null) {
                                    sb = new StringBuffer();
                                } else {
                                    sb.append(",");
                                }
                                sb.append(pictureInfoListSignOut.get(i).getAliyunpath());

                            }
                            updateInfo_hecha.setSignOutPhoto(sb.toString());
                        } else {
                            updateInfo_hecha.setSignOutPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignOutPhoto("");
                    }
                    // Sign-out text and location come from the popup and preferences only after
                    // the popup was opened; otherwise they are blanked. The coordinate is stored
                    // as "latitude,longitude".
                    if (isOpenPop) {

                        updateInfo_hecha.setSignOutDescription(editText.getText() + "");
                        updateInfo_hecha.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                        updateInfo_hecha.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                        Date signInTime = updateInfo_hecha.getSignInTime();

                        Date signOutTime = new Date(System.currentTimeMillis());
                        updateInfo_hecha.setSignOutTime(signOutTime);
                        // Seconds between sign-in and now. Signing in at 10:00:00 and saving at
                        // 10:05:30 gives 330000 ms, so 330. A zero or negative span, such as after
                        // a clock set back, stores 100 instead. getSignInTime must not return null
                        // here.
                        int answerTime = (int) ((signOutTime.getTime() - signInTime.getTime()) / 1000);
                        if (answerTime <= 0) {
                            updateInfo_hecha.setAnswerTime(100);
                        } else {
                            updateInfo_hecha.setAnswerTime(answerTime);
                        }
                    } else {
                        updateInfo_hecha.setSignOutDescription("");
                        updateInfo_hecha.setSignOutLocation("");
                        updateInfo_hecha.setSignOutCoordinate("");
                        Date signInTime = updateInfo_hecha.getSignInTime();

                        Date signOutTime = new Date(System.currentTimeMillis());
                        updateInfo_hecha.setSignOutTime(signOutTime);
                        int answerTime = (int) ((signOutTime.getTime() - signInTime.getTime()) / 1000);
                        if (answerTime <= 0) {
                            updateInfo_hecha.setAnswerTime(100);
                        } else {
                            updateInfo_hecha.setAnswerTime(answerTime);
                        }
                    }

                    try {
                        MyApp.dbUtils.update(updateInfo_hecha);
                    } catch (
                            DbException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Declining in normal mode stops recording and deletes the report row. In
                    // local_fix nothing is stopped or deleted.
                    if (!"local_fix".equals(from)) {
                        if (MyApp.serviceIntent2 != null) {
                            stopService(MyApp.serviceIntent2);
                        }
                        Intent i = new Intent(QuestionnaireOnLineActivity_HC.this, RecordService.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Key", RecordService.Control.STOP);
                        bundle.putString("newRepotItemID", newRepotItemID);
                        bundle.putString("projectId", updateInfo_hecha.getProjectID());
                        bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                        bundle.putString("activity", "QuestionnaireOnLineActivity");
                        i.putExtras(bundle);
                        startService(i);

                        try {
                            MyApp.dbUtils.delete(updateInfo_hecha);
                        } catch (
                                DbException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (!"local_fix".equals(from)) {
                    Intent intent = new Intent(QuestionnaireOnLineActivity_HC.this, HeChaProjectInfoActivity.class);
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


            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @OnClick({R.id.back, R.id.img_before, R.id.time, R.id.img_luyin})
    public void onViewClicked(View view) {
        // One Intent serves every case. In the back case it first targets RecordService and is
        // later re-aimed with setClass at HeChaProjectInfoActivity, so the STOP bundle extras
        // travel along with the project extras.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.back:
                // Same dialog and the same save, decline and navigation steps as onKeyDown, except
                // that the IDs are read inside the callback.
                commomDialog = new CommomDialog(QuestionnaireOnLineActivity_HC.this, R.style.dialog, "是否保存当前案件记录?", (dialog, confirm) -> {
                    String projectID = updateInfo_hecha.getProjectID();
                    String projectName = updateInfo_hecha.getProjectName();
                    String subProjectID = updateInfo_hecha.getSubProjectID();
                    if (confirm) {


                        if (!"local_fix".equals(from)) {
                            if (MyApp.serviceIntent2 != null) {
                                stopService(MyApp.serviceIntent2);
                            }
                            intent.setClass(QuestionnaireOnLineActivity_HC.this, RecordService.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Key", RecordService.Control.STOP);
                            bundle.putString("newRepotItemID", newRepotItemID);
                            bundle.putString("projectId", updateInfo_hecha.getProjectID());
                            bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                            bundle.putString("activity", "QuestionnaireOnLineActivity");
                            intent.putExtras(bundle);
                            startService(intent);
                        }
                        initQuanJuRecord(false);
                        try {
                            pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));

                            if (pictureInfoListAll != null && pictureInfoListAll.size() > 0) {
                                pictureInfoListSignIn = new ArrayList<>();
                                pictureInfoListSignOut = new ArrayList<>();
                                for (int j = 0; j < pictureInfoListAll.size(); j++) {
                                    if ("signIn".equals(pictureInfoListAll.get(j).getType())) {
                                        pictureInfoListSignIn.add(pictureInfoListAll.get(j));

                                    } else if ("signOut".equals(pictureInfoListAll.get(j).getType())) {
                                        pictureInfoListSignOut.add(pictureInfoListAll.get(j));

                                    }
                                }

                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        //签到信息
                        if (pictureInfoListSignIn != null) {
                            if (pictureInfoListSignIn.size() > 0) {

                                StringBuffer sb1 = null;
                                for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                    if (sb1 == null) {
                                        sb1 = new StringBuffer();
                                    } else {
                                        sb1.append(",");
                                    }
                                    sb1.append(pictureInfoListSignIn.get(i).getAliyunpath());

                                }

                                updateInfo_hecha.setSignInPhoto(sb1.toString());
                            } else {
                                updateInfo_hecha.setSignInPhoto("");
                            }
                        } else {
                            updateInfo_hecha.setSignInPhoto("");
                        }
                        if (pictureInfoListSignOut != null) {
                            if (pictureInfoListSignOut.size() > 0) {
                                StringBuffer sb = null;
                                for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                    if (sb == null) {
                                        sb = new StringBuffer();
                                    } else {
                                        sb.append(",");
                                    }
                                    sb.append(pictureInfoListSignOut.get(i).getAliyunpath());

                                }

                                updateInfo_hecha.setSignOutPhoto(sb.toString());
                            } else {
                                updateInfo_hecha.setSignOutPhoto("");
                            }
                        } else {
                            updateInfo_hecha.setSignOutPhoto("");
                        }

                        if (isOpenPop) {

                            updateInfo_hecha.setSignOutDescription(editText.getText() + "");
                            updateInfo_hecha.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                            updateInfo_hecha.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                            Date signInTime = updateInfo_hecha.getSignInTime();

                            Date signOutTime = new Date(System.currentTimeMillis());
                            updateInfo_hecha.setSignOutTime(signOutTime);
                            int answerTime = (int) ((signOutTime.getTime() - signInTime.getTime()) / 1000);
                            if (answerTime <= 0) {
                                updateInfo_hecha.setAnswerTime(100);
                            } else {
                                updateInfo_hecha.setAnswerTime(answerTime);
                            }

                        } else {
                            updateInfo_hecha.setSignOutDescription("");
                            updateInfo_hecha.setSignOutLocation("");
                            updateInfo_hecha.setSignOutCoordinate("");
                            Date signInTime = updateInfo_hecha.getSignInTime();

                            Date signOutTime = new Date(System.currentTimeMillis());
                            updateInfo_hecha.setSignOutTime(signOutTime);
                            int answerTime = (int) ((signOutTime.getTime() - signInTime.getTime()) / 1000);
                            if (answerTime <= 0) {
                                updateInfo_hecha.setAnswerTime(100);
                            } else {
                                updateInfo_hecha.setAnswerTime(answerTime);

                            }
                        }

                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (!"local_fix".equals(from)) {
                            if (MyApp.serviceIntent2 != null) {
                                stopService(MyApp.serviceIntent2);
                            }
                            intent.setClass(QuestionnaireOnLineActivity_HC.this, RecordService.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Key", RecordService.Control.STOP);
                            bundle.putString("newRepotItemID", newRepotItemID);
                            bundle.putString("projectId", updateInfo_hecha.getProjectID());
                            bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                            bundle.putString("activity", "QuestionnaireOnLineActivity");
                            intent.putExtras(bundle);
                            startService(intent);

                            try {
                                MyApp.dbUtils.delete(updateInfo_hecha);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (!"local_fix".equals(from)) {
                        intent.setClass(QuestionnaireOnLineActivity_HC.this, HeChaProjectInfoActivity.class);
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
            // Opens the history list for this report's area, project and questionnaire IDs;
            // questionnaireId is the one set by getData.
            case R.id.img_before://考核信息
                intent.setClass(getApplicationContext(), HistoryQuestionnaireActivity.class);
                intent.putExtra("areaId", updateInfo_hecha.getAreaId());
                intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                intent.putExtra("questionnaireId", updateInfo_hecha.getQuestionnaireID());
                startActivity(intent);
                break;
            case R.id.time:
            case R.id.img_luyin:
                // In normal mode a tap stops the recording service. In local_fix it opens a player
                // for localPath, and each start press cancels the old timer, releases the old
                // MediaPlayer and plays from the beginning.
                if (!"local_fix".equals(from)) {
                    if (MyApp.serviceIntent2 != null) {
                        stopService(MyApp.serviceIntent2);
                    }
                    intent.setClass(QuestionnaireOnLineActivity_HC.this, RecordService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Key", RecordService.Control.STOP);
                    bundle.putString("newRepotItemID", newRepotItemID);
                    bundle.putString("projectId", updateInfo_hecha.getProjectID());
                    bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                    bundle.putString("activity", "QuestionnaireOnLineActivity");
                    intent.putExtras(bundle);
                    startService(intent);
                } else {
                    if (!"null".equals(localPath) && !TextUtils.isEmpty(localPath)) {
                        audioPlayDialog = new AudioPlayDialog(QuestionnaireOnLineActivity_HC.this, R.style.CustomDialogStyle);
                        audioPlayDialog.showDialog();
                        audioPlayDialog.start_music.setOnClickListener(view1 -> {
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
                                //开始播放
                                mediaPlayer.start();
                                updateSeekBar(audioPlayDialog);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        });
                        // Pause and restart act on whatever mediaPlayer holds at the moment of the
                        // press, which changes with each start press.
                        audioPlayDialog.pause_music.setOnClickListener(view1 -> mediaPlayer.pause());
                        audioPlayDialog.restart_music.setOnClickListener(view1 -> mediaPlayer.start());
                        setSeekBarChange(audioPlayDialog);

                    } else {
                        Toast.makeText(getApplicationContext(), "文件读取失败!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    private void setSeekBarChange(AudioPlayDialog audioPlayDialog) {
        // Only releasing the thumb seeks, so the player is not moved repeatedly while a drag is in
        // progress.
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
     * seekbar移动对应的跳转到相应部分
     */
    public void seekTo(int progress) {
        // The seek bar's max is the duration in milliseconds, so progress is already a position in
        // milliseconds: 15000 seeks to 15 s.
        mediaPlayer.seekTo(progress);//跳转到指定位置播放
    }

    /**
     * A Timer on its own thread pushes the playback position to the seek bar every 1000 ms,
     * starting at once. It is cancelled when playback completes, the dialog closes, a new
     * playback starts or the activity is destroyed.
     */
    private void updateSeekBar(AudioPlayDialog audioPlayDialog) {
        int duration = mediaPlayer.getDuration();
        Timer timer = new Timer();
        seekBarTimer = timer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!audioPlayDialog.seekBar.isShown()) {
                    timer.cancel();
                    return;
                }
                int currentPosition = mediaPlayer.getCurrentPosition();
                audioPlayDialog.seekBar.setMax(duration);
                audioPlayDialog.seekBar.setProgress(currentPosition);
            }
        };

        timer.schedule(timerTask, 0, 1000);

        //设置播放结束监听
        mediaPlayer.setOnCompletionListener(mediaPlayer1 -> {
            timer.cancel();
            timerTask.cancel();
        });

    }

    /**
     * 弹出框
     */
    private void getPopupWindow() {
        // isOpenPop is set before the view is built, so every later back-save treats the popup
        // data as present.
        isOpenPop = true;
        LayoutInflater inflaterDl = LayoutInflater.from(QuestionnaireOnLineActivity_HC.this);
        //获取自定义布局文件的视图
        View layout = inflaterDl.inflate(R.layout.popupwindow_gridview2, null, false);

        popWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //键盘弹出后挤压
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //可以触摸
        popWindow.setTouchable(true);
        //可以获取焦点
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The activity window is dimmed to half alpha while the popup shows. The dismiss listener
        // receives this activity.
        PWUtils.backgroundAlpha(0.5f, this);//0.0-1.0
        popWindow.setOnDismissListener(new PopupDismissListener(this));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup takes 90% of the screen height, rounded: 2000 px gives 1800 px.
        int height = dm.heightPixels;
        float percent = 0.9f;
        int h = Math.round(height * percent);
        popWindow.setHeight(h);
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        // 设置popWindow的显示和消失动画
        // 在底部显示
        popWindow.showAtLocation(QuestionnaireOnLineActivity_HC.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);


        myGridView = layout.findViewById(R.id.gridView);
        ImageView xiala = layout.findViewById(R.id.xiala);
        xiala.setOnClickListener(v -> popWindow.dismiss());
        //定位信息
        RelativeLayout layout_dingwei = layout.findViewById(R.id.layout_dingwei);
        //签到图片信息
        LinearLayout layout_zhaopian = layout.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = layout.findViewById(R.id.tv_qiandaoxinxi);
        editText = layout.findViewById(R.id.description);
        tv_address = layout.findViewById(R.id.address);
        ImageView image_empty = layout.findViewById(R.id.image_empty);
        // In local_fix the popup shows stored sign-out data: the saved description, the signOut
        // photo rows and the saved location. It looks up the current position only when no
        // location is stored.
        if ("local_fix".equals(from)) {
            // 现场修复查看 单个案件不修改位置信息
            if (isSignOut == 1) {

                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
                editText.setText(PWUtils.getString(updateInfo_hecha.getSignOutDescription()));
                image_empty.setVisibility(View.GONE);

                try {
                    List<PictureInfoOrRecordInfo_HC> list = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()).and("type", "=", "signOut").and("style", "=", "picture"));
                    // pictureList is replaced only when rows exist. With none, it keeps any paths
                    // it already held.
                    if (list.size() > 0) {
                        pictureList.clear();
                        for (int i = 0; i < list.size(); i++) {
                            pictureList.add(list.get(i).getLocalPath());

                        }
                    }
                } catch (
                        DbException e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(updateInfo_hecha.getSignOutLocation())) {
                    initAddress();
                } else {
                    tv_address.setText(PWUtils.getString(updateInfo_hecha.getSignOutLocation()));
                }


            } else {
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                image_empty.setVisibility(View.VISIBLE);

            }
            // The button first uploads the global recording, then fills the row for one of four
            // isSignIn and isSignOut combinations. Any pair other than (1,1), (0,1) and (1,0)
            // falls to the last branch, which blanks both photo fields and all sign-out text.
            layout.findViewById(R.id.button).setOnClickListener(v -> {
                initQuanJuRecord(true);

                try {
                    pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));

                    if (pictureInfoListAll != null && pictureInfoListAll.size() > 0) {
                        pictureInfoListSignIn = new ArrayList<>();
                        pictureInfoListSignOut = new ArrayList<>();
                        for (int j = 0; j < pictureInfoListAll.size(); j++) {
                            if ("signIn".equals(pictureInfoListAll.get(j).getType())) {
                                pictureInfoListSignIn.add(pictureInfoListAll.get(j));

                            } else if ("signOut".equals(pictureInfoListAll.get(j).getType())) {
                                pictureInfoListSignOut.add(pictureInfoListAll.get(j));

                            }
                        }

                    }
                } catch (
                        DbException e) {
                    e.printStackTrace();
                }
                if (isSignIn == 1 && isSignOut == 1) {
                    //签到信息
                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            StringBuffer sb1 = null;
                            for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                if (sb1 == null) {
                                    sb1 = new StringBuffer();
                                } else {
                                    sb1.append(",");
                                }
                                sb1.append(pictureInfoListSignIn.get(i).getAliyunpath());

                            }

                            updateInfo_hecha.setSignInPhoto(sb1.toString());
                        } else {
                            updateInfo_hecha.setSignInPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignInPhoto("");
                    }


                    if (pictureInfoListSignOut != null) {
                        if (pictureInfoListSignOut.size() > 0) {
                            StringBuffer sb = null;
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (sb == null) {
                                    sb = new StringBuffer();
                                } else {
                                    sb.append(",");
                                }
                                sb.append(pictureInfoListSignOut.get(i).getAliyunpath());

                            }
                            updateInfo_hecha.setSignOutPhoto(sb.toString());
                        } else {
                            updateInfo_hecha.setSignOutPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignOutPhoto("");
                    }
                    updateInfo_hecha.setSignOutDescription(editText.getText() + "");
                    // Location and coordinate keep their own stored values. Without a stored
                    // location, they are taken from the current position.
                    if (TextUtils.isEmpty(updateInfo_hecha.getSignOutLocation())) {
                        updateInfo_hecha.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                        updateInfo_hecha.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                    }
                    Date signInTime = updateInfo_hecha.getSignInTime();

                    Date signOutTime = new Date(System.currentTimeMillis());
                    updateInfo_hecha.setSignOutTime(signOutTime);
                    int answerTime = (int) ((signOutTime.getTime() - signInTime.getTime()) / 1000);
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {

                        updateInfo_hecha.setAnswerTime(answerTime);
                    }
                    // Offline, nothing is saved or sent. The answer JSON, the database update and
                    // uploadDatas all run only with a network, so an offline press changes only
                    // the in-memory row.
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        initAnswerJson();

                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(QuestionnaireOnLineActivity_HC.this, "暂无网络,无法提交问卷", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }


                } else if (isSignIn == 0 && isSignOut == 1) {
                    updateInfo_hecha.setSignInPhoto("");

                    if (pictureInfoListSignOut != null) {
                        if (pictureInfoListSignOut.size() > 0) {
                            StringBuffer sb = null;
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (sb == null) {
                                    sb = new StringBuffer();
                                } else {
                                    sb.append(",");
                                }
                                sb.append(pictureInfoListSignOut.get(i).getAliyunpath());

                            }
                            updateInfo_hecha.setSignOutPhoto(sb.toString());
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
                    int answerTime = (int) ((signOutTime.getTime() - signInTime.getTime()) / 1000);
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {

                        updateInfo_hecha.setAnswerTime(answerTime);
                    }
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        initAnswerJson();

                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(QuestionnaireOnLineActivity_HC.this, "暂无网络,无法提交问卷", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else if (isSignOut == 0 && isSignIn == 1) {

                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            StringBuffer sb1 = null;
                            for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                if (sb1 == null) {
                                    sb1 = new StringBuffer();
                                } else {
                                    sb1.append(",");
                                }
                                sb1.append(pictureInfoListSignIn.get(i).getAliyunpath());

                            }

                            updateInfo_hecha.setSignInPhoto(sb1.toString());
                        } else {
                            updateInfo_hecha.setSignInPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignInPhoto("");
                    }


                    updateInfo_hecha.setSignOutPhoto("");
                    updateInfo_hecha.setSignOutDescription("");
                    updateInfo_hecha.setSignOutLocation("");
                    updateInfo_hecha.setSignOutCoordinate("");
                    Date signInTime = updateInfo_hecha.getSignInTime();

                    Date signOutTime = new Date(System.currentTimeMillis());
                    updateInfo_hecha.setSignOutTime(signOutTime);
                    int answerTime = (int) ((signOutTime.getTime() - signInTime.getTime()) / 1000);
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {

                        updateInfo_hecha.setAnswerTime(answerTime);
                    }
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        initAnswerJson();
                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(QuestionnaireOnLineActivity_HC.this, "暂无网络,无法提交问卷", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else {
                    updateInfo_hecha.setSignOutDescription("");
                    updateInfo_hecha.setSignOutLocation("");
                    updateInfo_hecha.setSignOutCoordinate("");
                    updateInfo_hecha.setSignInPhoto("");
                    updateInfo_hecha.setSignOutPhoto("");
                    Date signInTime = updateInfo_hecha.getSignInTime();

                    Date signOutTime = new Date(System.currentTimeMillis());
                    updateInfo_hecha.setSignOutTime(signOutTime);
                    int answerTime = (int) ((signOutTime.getTime() - signInTime.getTime()) / 1000);
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {

                        updateInfo_hecha.setAnswerTime(answerTime);
                    }

                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        initAnswerJson();
                        try {
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(QuestionnaireOnLineActivity_HC.this, "暂无网络,无法提交问卷", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }


                }


            });
        } else {
            // With sign-out on, the location area opens GaodeMapActivity for a result under 8888,
            // and message 302 starts the current-location lookup.
            if (isSignOut == 1) {
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
                image_empty.setVisibility(View.GONE);
                layout_dingwei.setOnClickListener(view -> {
                    startActivityForResult(new Intent(getApplicationContext(), GaodeMapActivity.class), 8888);

                });

                mHandler.sendEmptyMessage(302);
                // Unlike local_fix, location and coordinate always come from preferences here,
                // replacing any stored values.
                layout.findViewById(R.id.button).setOnClickListener(v -> {
                    initQuanJuRecord(true);

                    try {
                        pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));

                        if (pictureInfoListAll != null && pictureInfoListAll.size() > 0) {
                            pictureInfoListSignIn = new ArrayList<>();
                            pictureInfoListSignOut = new ArrayList<>();
                            for (int j = 0; j < pictureInfoListAll.size(); j++) {
                                if ("signIn".equals(pictureInfoListAll.get(j).getType())) {
                                    pictureInfoListSignIn.add(pictureInfoListAll.get(j));

                                } else if ("signOut".equals(pictureInfoListAll.get(j).getType())) {
                                    pictureInfoListSignOut.add(pictureInfoListAll.get(j));

                                }
                            }

                        }
                    } catch (
                            DbException e) {
                        e.printStackTrace();
                    }
                    if (isSignIn == 1) {
                        //签到信息
                        if (pictureInfoListSignIn != null) {
                            if (pictureInfoListSignIn.size() > 0) {
                                StringBuffer sb1 = null;
                                for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                    if (sb1 == null) {
                                        sb1 = new StringBuffer();
                                    } else {
                                        sb1.append(",");
                                    }
                                    sb1.append(pictureInfoListSignIn.get(i).getAliyunpath());

                                }

                                updateInfo_hecha.setSignInPhoto(sb1.toString());
                            } else {
                                updateInfo_hecha.setSignInPhoto("");
                            }
                        } else {
                            updateInfo_hecha.setSignInPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignInPhoto("");
                    }
                    //签退信息
                    if (pictureInfoListSignOut != null) {
                        if (pictureInfoListSignOut.size() > 0) {
                            StringBuffer sb = null;
                            for (int i = 0; i < pictureInfoListSignOut.size(); i++) {
                                if (sb == null) {
                                    sb = new StringBuffer();
                                } else {
                                    sb.append(",");
                                }
                                sb.append(pictureInfoListSignOut.get(i).getAliyunpath());

                            }
                            updateInfo_hecha.setSignOutPhoto(sb.toString());
                        } else {
                            updateInfo_hecha.setSignOutPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignOutPhoto("");
                    }

                    updateInfo_hecha.setSignOutDescription(editText.getText() + "");
                    updateInfo_hecha.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                    updateInfo_hecha.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());

                    Date signInTime = updateInfo_hecha.getSignInTime();

                    Date signOutTime = new Date(System.currentTimeMillis());
                    updateInfo_hecha.setSignOutTime(signOutTime);
                    int answerTime = (int) ((signOutTime.getTime() - signInTime.getTime()) / 1000);
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {

                        updateInfo_hecha.setAnswerTime(answerTime);
                    }

                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        initAnswerJson();
                        try {
                            // Every row with this report ID is deleted and the filled row is saved
                            // anew. This also works when no row exists any more.
                            List<UpdateInfo_HC> list = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (list.size() > 0) {
                                MyApp.dbUtils.deleteAll(list);
                            }
                            MyApp.dbUtils.save(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(QuestionnaireOnLineActivity_HC.this, "暂无网络,无法提交问卷", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                });
            } else {
                // With sign-out off, the popup shows only the empty image and the button.
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                image_empty.setVisibility(View.VISIBLE);

                layout.findViewById(R.id.button).setOnClickListener(v -> {
                    initQuanJuRecord(true);

                    // Photo rows are read only when sign-in is on. Sign-out photo, text and
                    // location are always blanked in this mode.
                    if (isSignIn == 1) {
                        try {
                            pictureInfoListAll = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("style", "=", "picture"));

                            if (pictureInfoListAll != null && pictureInfoListAll.size() > 0) {
                                pictureInfoListSignIn = new ArrayList<>();
                                pictureInfoListSignOut = new ArrayList<>();
                                for (int j = 0; j < pictureInfoListAll.size(); j++) {
                                    if ("signIn".equals(pictureInfoListAll.get(j).getType())) {
                                        pictureInfoListSignIn.add(pictureInfoListAll.get(j));

                                    } else if ("signOut".equals(pictureInfoListAll.get(j).getType())) {
                                        pictureInfoListSignOut.add(pictureInfoListAll.get(j));

                                    }
                                }

                            }
                        } catch (
                                DbException e) {
                            e.printStackTrace();
                        }
                        //签到信息
                        if (pictureInfoListSignIn != null) {
                            if (pictureInfoListSignIn.size() > 0) {
                                StringBuffer sb1 = null;
                                for (int i = 0; i < pictureInfoListSignIn.size(); i++) {
                                    if (sb1 == null) {
                                        sb1 = new StringBuffer();
                                    } else {
                                        sb1.append(",");
                                    }
                                    sb1.append(pictureInfoListSignIn.get(i).getAliyunpath());

                                }

                                updateInfo_hecha.setSignInPhoto(sb1.toString());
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
                    updateInfo_hecha.setSignOutDescription("");
                    updateInfo_hecha.setSignOutLocation("");
                    updateInfo_hecha.setSignOutCoordinate("");
                    Date signInTime = updateInfo_hecha.getSignInTime();

                    Date signOutTime = new Date(System.currentTimeMillis());
                    updateInfo_hecha.setSignOutTime(signOutTime);
                    int answerTime = (int) ((signOutTime.getTime() - signInTime.getTime()) / 1000);
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {

                        updateInfo_hecha.setAnswerTime(answerTime);
                    }

                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        initAnswerJson();
                        try {
                            List<UpdateInfo_HC> list = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (list.size() > 0) {
                                MyApp.dbUtils.deleteAll(list);
                            }
                            MyApp.dbUtils.save(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        uploadDatas();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(QuestionnaireOnLineActivity_HC.this, "暂无网络,无法提交问卷", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                });
            }
        }

        // Runs last because myGridView is assigned only above. Before the popup exists,
        // saveImageData builds an adapter but attaches it to nothing.
        saveImageData();
    }

    private void initQuanJuRecord(boolean isUpload) {
        // Uses only the first global recording row of this report. recordAudio becomes
        // Constant.ALIYU_BUCKET plus its aliyunpath, or "" when there is no row or audio is off.
        // With isUpload true and a network, the file goes to asyncMultipartUpload under its stored
        // aliyunpath.
        if (needAudio == 1) {
            try {
                List<PictureInfoOrRecordInfo_HC> list = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "quanjuluyin").and("style", "=", "record"));
                if (list != null && list.size() > 0) {
                    PictureInfoOrRecordInfo_HC caseInfoOrRecordInfo = list.get(0);

                    updateInfo_hecha.setRecordAudio(Constant.ALIYU_BUCKET + caseInfoOrRecordInfo.getAliyunpath());
                    if (isUpload) {
                        if (NetUtils.isNetworkConnected(getApplicationContext())) {
                            MyApp.mService.asyncMultipartUpload(caseInfoOrRecordInfo.getAliyunpath(), caseInfoOrRecordInfo.getLocalPath(), mHandler);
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
                    updateInfo_hecha.setRecordAudio("");
                }

            } catch (
                    DbException e) {
                e.printStackTrace();
            }
        } else {
            updateInfo_hecha.setRecordAudio("");
        }
    }

    /**
     * 组json串
     */
    private void initAnswerJson() {
        // Each QuestionnaireChildEntity of this report adds one entry keyed by question name. A
        // later entity with the same name overwrites an earlier one.
        map = new HashMap<>();
        //获取相关数据
        try {
            List<QuestionnaireChildEntity> list = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Checkbox answers containing "[" become arrays, so "[\"a\",\"b\"]" gives two
                    // items and "a" stays text. takephoto and takeaudio answers must be JSON
                    // arrays, matrix kinds JSON objects. Boolean answers are true only for "true"
                    // in any letter case.
                    if ("checkbox".equals(list.get(i).getQuestionType())) {
                        if (list.get(i).getAnswer().contains("[")) {
                            map.put(list.get(i).getName(), JSON.parseArray(list.get(i).getAnswer()));
                        } else {
                            map.put(list.get(i).getName(), list.get(i).getAnswer());
                        }

                    } else if ("takephoto".equals(list.get(i).getQuestionType())) {
                        map.put(list.get(i).getName(), JSON.parseArray(list.get(i).getAnswer()));
                    } else if ("takeaudio".equals(list.get(i).getQuestionType())) {
                        map.put(list.get(i).getName(), JSON.parseArray(list.get(i).getAnswer()));
                    } else if ("matrix".equals(list.get(i).getQuestionType()) || "matrixdropdown".equals(list.get(i).getQuestionType())) {
                        map.put(list.get(i).getName(), JSON.parseObject(list.get(i).getAnswer()));
                    } else if ("boolean".equals(list.get(i).getQuestionType())) {
                        map.put(list.get(i).getName(), Boolean.parseBoolean(list.get(i).getAnswer()));
                    } else {
                        map.put(list.get(i).getName(), list.get(i).getAnswer());

                    }

                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // With no entities the map is empty and answerJson becomes "{}".
        String json = JSON.toJSONString(map);
        //回答结果 json串
        updateInfo_hecha.setAnswerJson(json);
    }


    /**
     * 核查 上报
     */
    private void uploadDatas() {
        // The request map rejects null values, so each getter below must return non-null.
        // recordAudio is put only when it is non-null.
        reqBody = new ConcurrentSkipListMap<>();
        if (baseConfigOut != null) {
            reqBody.put("onlineVersion", baseConfigOut.getOnlineVersion());
        }
        reqBody.put("queVersionId", updateInfo_hecha.getQueVersionID());
        reqBody.put("questionnaireId", updateInfo_hecha.getQuestionnaireID());
        reqBody.put("answerJson", updateInfo_hecha.getAnswerJson());
        reqBody.put("terminalType", updateInfo_hecha.getTerminalType());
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
        if (updateInfo_hecha.getRecordAudio() != null) {
            reqBody.put("recordAudio", updateInfo_hecha.getRecordAudio());
        }

        String json = JSON.toJSONString(reqBody);
        try {
            // Posts the JSON with the token kept in preferences to BASE_URL plus REPORT_HECHA. An
            // IOException thrown by the call itself is only printed.
            NetUtils.getInstance().post2(this, SharePreferenceUtils.getInstance(getApplicationContext()).gettempMidengToken(), Constant.BASE_URL + Constant.REPORT_HECHA, json, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // A response without a body throws at requireNonNull.
                    String str = Objects.requireNonNull(response.body()).string();

                    LogUtil.i(str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // 200 means the report was accepted, and 13015 means it was already
                        // reported. Any other code, like a network failure, marks the rows 核查失败
                        // and leaves the page. A body that is not JSON is handled as a failure too.
                        if (jsonObject.optInt("code") == 200) {
                            // On 200 the popup closes and the next screen opens, and finish() runs
                            // before the rows are marked 核查成功. The marking still runs because it
                            // sits in the same posted block.
                            runOnUiThread(() -> {
                                Toast.makeText(getApplicationContext(), "核查成功", Toast.LENGTH_LONG).show();
                                if (popWindow.isShowing()) {
                                    popWindow.dismiss();
                                }
                                Intent intent;
                                if ("local_fix".equals(from)) {
                                    intent = new Intent(getApplicationContext(), AbnormalCaseActivity_HC.class);
                                } else {
                                    intent = new Intent(getApplicationContext(), HeChaProjectInfoActivity.class);
                                    intent.putExtra("spId", updateInfo_hecha.getSubProjectID());
                                }
                                intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                                intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                                startActivity(intent);
                                finish();
                                try {
                                    List<UpdateInfo_HC> list = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()));
                                    if (list.size() > 0) {
                                        for (int k = 0; k < list.size(); k++) {
                                            UpdateInfo_HC updateInfoHeJia = list.get(k);
                                            updateInfoHeJia.setUploadType("核查成功");
                                        }
                                        MyApp.dbUtils.updateAll(list, "uploadType");
                                    }

                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            });


                        } else if (jsonObject.optInt("code") == 13015) {
                            runOnUiThread(() -> {
                                // Only the positive button is set. Confirming deletes the row;
                                // either choice closes the dialog, closes the popup and leaves.
                                mCommonDialog = new CommomDialog(QuestionnaireOnLineActivity_HC.this, R.style.dialog, "任务已上报，不可再次上报,是否删除此条记录?", (dialog, confirm) -> {
                                    if (confirm) {
                                        //删除该数据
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
                                    if ("local_fix".equals(from)) {
                                        intent = new Intent(getApplicationContext(), AbnormalCaseActivity_HC.class);
                                    } else {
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
                            runOnUiThread(() -> {
                                // Other codes show the server's message text, mark every row of
                                // this report 核查失败 and leave the same way as a failed call.
                                Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                try {
                                    List<UpdateInfo_HC> list = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()));

                                    if (list.size() > 0) {
                                        for (int k = 0; k < list.size(); k++) {
                                            UpdateInfo_HC updateInfoHeJia = list.get(k);
                                            updateInfoHeJia.setUploadType("核查失败");
                                        }
                                        MyApp.dbUtils.updateAll(list, "uploadType");
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                if (popWindow.isShowing()) {
                                    popWindow.dismiss();
                                }
                                Intent intent;
                                if ("local_fix".equals(from)) {
                                    intent = new Intent(getApplicationContext(), AbnormalCaseActivity_HC.class);
                                } else {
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
                        failed(call, new IOException(e));
                    }

                }

                @Override
                public void failed(Call call, IOException e) {
                    // Marks every row with this report ID 核查失败 and then leaves. The target is
                    // AbnormalCaseActivity_HC in local_fix and HeChaProjectInfoActivity with the
                    // sub-project ID otherwise.
                    runOnUiThread(() -> {
                        Toast.makeText(getApplicationContext(), "核查失败", Toast.LENGTH_LONG).show();
                        try {
                            List<UpdateInfo_HC> list = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (list.size() > 0) {
                                for (int k = 0; k < list.size(); k++) {
                                    UpdateInfo_HC updateInfoHeJia = list.get(k);
                                    updateInfoHeJia.setUploadType("核查失败");
                                }
                                MyApp.dbUtils.updateAll(list, "uploadType");
                            }
                        } catch (DbException e1) {
                            e1.printStackTrace();
                        }
                        if (popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                        Intent intent;
                        if ("local_fix".equals(from)) {
                            intent = new Intent(getApplicationContext(), AbnormalCaseActivity_HC.class);
                        } else {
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

        } catch (
                IOException e) {
            e.printStackTrace();

        }

    }


    /**
     * 界面显示照片列表
     */
    private void saveImageData() {

        // A new adapter is built and attached on each call, so a change to pictureList shows only
        // after this runs again.
        myGridViewAdapter = new MyGridViewAdapter(pictureList, QuestionnaireOnLineActivity_HC.this, 9, mHandler, 2);
        if (myGridView != null) {
            myGridView.setAdapter(myGridViewAdapter);
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A click at position pictureList.size() opens the picker for the remaining
                    // slots; 4 photos leave 5. The result comes back under CHOOSE_REQUEST and feeds the 444
                    // upload chain.
                    if (position == pictureList.size()) {
                        mSelectPictures.clear();
                        ImageUtil.selectPictureWithCompress(QuestionnaireOnLineActivity_HC.this, true, PictureConfig.MULTIPLE, 9 - pictureList.size(), mSelectPictures, PictureConfig.CHOOSE_REQUEST);
                    }
                }
            });
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For codes 2 and 22 only the first result is checked; that result is RECORD_AUDIO, which
        // is first in both requests.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(QuestionnaireOnLineActivity_HC.this, RecordService.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Key", RecordService.Control.PLAY);
                bundle.putString("newRepotItemID", newRepotItemID);
                bundle.putString("projectId", updateInfo_hecha.getProjectID());
                bundle.putString("newRepotItemID_hashcode", updateInfo_hecha.getValue3());
                bundle.putString("activity", "QuestionnaireOnLineActivity");
                i.putExtras(bundle);
                startService(i);
            } else {
                Toast.makeText(this, "请开启录音权限", Toast.LENGTH_SHORT).show();

            }
        } else if (requestCode == 22) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                audioName2_mp3 = PWUtils.getUUID() + ".mp3";
                mp3Recorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory() + "/", audioName2_mp3));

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

        } else if (requestCode == 50) {
            // Any single grant is enough: coarse granted with fine denied still starts the lookup
            // for tv_address.
            boolean granted = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
            }
            if (granted) {
                GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
            }
        }


    }


    @Override
    protected void onDestroy() {
        // The page is blanked and the view is removed from its container before destroy(). The
        // field is then nulled, so later posted callbacks that check mWebview skip it.
        if (mWebview != null) {
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();
            mWebview.clearCache(true);
            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
        // The seek timer, player and recorder are released so none keeps running after the
        // activity is gone.
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (mp3Recorder != null) {
            mp3Recorder.stop();
            mp3Recorder = null;
        }
        super.onDestroy();
    }


    /**
     * on恢复
     */
    @Override
    protected void onResume() {
        super.onResume();
        // JavaScript is turned back on here and off again in onPause and onStop, so the page can
        // run script only while the activity is in the foreground.
        if (mWebSettings != null) {
            mWebSettings.setJavaScriptEnabled(true);
        }
    }

    /**
     * onstop
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mWebSettings != null) {
            mWebSettings.setJavaScriptEnabled(false);
        }

    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mWebSettings != null) {
            mWebSettings.setJavaScriptEnabled(false);
        }


    }

    /**
     * Request codes: 8888 is the map address, CHOOSE_REQUEST the sign-out photos uploaded through 444, and
     * 9999 the questionnaire photos uploaded through 555. A cancelled result returns without
     * changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 8888) {
            // Only the label changes. The normal-mode submit still takes the location from
            // preferences, not from this text.
            String hebiao_address = data.getStringExtra("address");
            tv_address.setText(hebiao_address);
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
            mSelectPictures.clear();
            mSelectPictures.addAll(localMedias);
            if (mSelectPictures.isEmpty()) {
                Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
            } else {
                // Each pick gets a signOut picture row marked 未上传 before any upload. Its key uses
                // the same scheme message 444 builds, so the success handler can find the row by
                // that key.
                for (int i = 0; i < mSelectPictures.size(); i++) {

                    String realPath = mSelectPictures.get(i).getRealPath();

                    PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfoHc = new PictureInfoOrRecordInfo_HC();
                    pictureInfoOrRecordInfoHc.setLocalPath(realPath);
                    pictureInfoOrRecordInfoHc.setAliyunpath(Constant.ALIYU_BUCKET + "zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + realPath.substring(realPath.lastIndexOf("/") + 1));
                    pictureInfoOrRecordInfoHc.setType("signOut");
                    pictureInfoOrRecordInfoHc.setStyle("picture");
                    pictureInfoOrRecordInfoHc.setProjectId(updateInfo_hecha.getProjectID());
                    pictureInfoOrRecordInfoHc.setUploadType("未上传");
                    pictureInfoOrRecordInfoHc.setNewRepotItemID(newRepotItemID);
                    //先保存数据库
                    try {
                        MyApp.dbUtils.save(pictureInfoOrRecordInfoHc);
                    } catch (
                            DbException e) {
                        e.printStackTrace();
                    }
                }
                totalCount = mSelectPictures.size();
                uploadCount = 0;
                if (NetUtils.isNetworkConnected(getApplicationContext())) {
                    mHandler.sendEmptyMessage(444);
                    // The progress dialog starts at "0/n" with its maximum at the pick count.
                    // Messages 6 and 7 advance it.
                    if (!ActivityUtil.isDestroy(QuestionnaireOnLineActivity_HC.this)) {
                        uploadProgressDialog = new UploadProgressDialog(QuestionnaireOnLineActivity_HC.this, R.style.CustomDialogStyle);
                        uploadProgressDialog.showDialog();
                        uploadProgressDialog.progressbar.setMax(mSelectPictures.size());
                        uploadProgressDialog.jindu.setText(uploadCount + "/" + totalCount);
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
        } else if (requestCode == 9999) {
            if (data != null) {

                if (resultCode == RESULT_OK) {
                    List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
                    mSelectPictures1.clear();
                    mSelectPictures1.addAll(localMedias);
                    if (mSelectPictures1.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                    } else {
                        for (int i = 0; i < mSelectPictures1.size(); i++) {

                            String realPath = mSelectPictures1.get(i).getRealPath();

                            PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfoHc = new PictureInfoOrRecordInfo_HC();
                            pictureInfoOrRecordInfoHc.setLocalPath(realPath);
                            // Rows for the 9999 picks have type questionnaire rather than signOut.
                            // They therefore never enter the sign-in or sign-out photo strings.
                            pictureInfoOrRecordInfoHc.setAliyunpath(Constant.ALIYU_BUCKET + "zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + realPath.substring(realPath.lastIndexOf("/") + 1));
                            pictureInfoOrRecordInfoHc.setType("questionnaire");
                            pictureInfoOrRecordInfoHc.setStyle("picture");
                            pictureInfoOrRecordInfoHc.setProjectId(updateInfo_hecha.getProjectID());
                            pictureInfoOrRecordInfoHc.setUploadType("未上传");
                            pictureInfoOrRecordInfoHc.setNewRepotItemID(newRepotItemID);
                            //先保存数据库
                            try {
                                MyApp.dbUtils.save(pictureInfoOrRecordInfoHc);
                            } catch (
                                    DbException e) {
                                e.printStackTrace();
                            }
                        }
                        // The same reset as for CHOOSE_REQUEST, applied to the 555 chain's counters.
                        totalCount1 = mSelectPictures1.size();
                        uploadCount1 = 0;
                        if (NetUtils.isNetworkConnected(getApplicationContext())) {
                            mHandler.sendEmptyMessage(555);
                            if (!ActivityUtil.isDestroy(QuestionnaireOnLineActivity_HC.this)) {
                                uploadProgressDialog = new UploadProgressDialog(QuestionnaireOnLineActivity_HC.this, R.style.CustomDialogStyle);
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
                }
            }
        }
    }


}
