package com.velsalor.newxunchabao_xun.activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import com.czt.mp3recorder.MP3Recorder;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.luck.picture.lib.entity.LocalMedia;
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
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
import com.velsalor.newxunchabao_xun.service.RecordService;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.ImageUtil;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Offline questionnaire activity. Its message handler drives audio recording, picture
// selection, picture deletion and the upload progress.
public class QuestionnaireOffLineActivity_HC extends BaseActivity {

    private final String url = "file:///android_asset/index.html";

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.img_before)
    TextView imgBefore;
    @BindView(R.id.img_luyin)
    ImageView imgLuyin;
    @BindView(R.id.pro_webview)
    ProgressBar proWebview;
    private WebView mWebview;
    private WebSettings mWebSettings;
    @BindView(R.id.layout)
    LinearLayout layout;
    private MyGridView myGridView;
    private MyGridViewAdapter myGridViewAdapter;
    private String newRepotItemID = "";
    private UpdateInfo_HC updateInfo_hecha;
    private BaseConfigOut baseConfigOut;
    private ReportConfigOut reportConfigOut;
    private Map<String, Object> reqBody;
    private String ignoreDataIndexIdList;
    /**
     * Kept index-aligned with mSelectPictures. Case 10 removes the same position from both.
     */
    private List<String> pictureList = new ArrayList<String>();
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListSignIn;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListSignOut;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListAll;
    private List<PictureInfoOrRecordInfo_HC> mPictureInfoOrRecordInfoList;
    private ArrayList<LocalMedia> mSelectPictures = new ArrayList<LocalMedia>();
    private final ArrayList<LocalMedia> mSelectPictures1 = new ArrayList<LocalMedia>();
    private CommomDialog commomDialog;
    private String jsonStr;
    private UploadProgressDialog uploadProgressDialog;
    private RecordAudioDialog recordAudioDialog;
    private int needAudio = 0;
    private int isSignOut = 1;
    private int isWatermark = 1;
    private int isSignIn = 1;
    private CommomDialog mCommonDialog;
    private String from;
    private String time_address = "";
    private MP3Recorder mp3Recorder;
    /**
     * Static, so this is shared by every instance of the activity and outlives any one of them.
     */
    public static MediaRecorder mr;
    public static String audioName2_mp3;

    public static TextView time;
    private PopupWindow popWindow;
    private TextView tv_address;

    private EditText editText;
    private AudioPlayDialog audioPlayDialog;

    private String localPath;
    private MediaPlayer mediaPlayer = null;
    private int count = 0;
    private StringBuffer stringBuffer = null;
    private boolean isOpenPop = false;
    private int uploadCount = 0;
    private int totalCount = 0;


    /**
     * Every message code is handled on the thread that owns this handler. Codes 2, 3 and 444 form
     * the upload chain, 456 records audio, 10 deletes a picture, 345 opens the picture picker and
     * 5 stops the recording service and shows the popup.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            int what = msg.what;
            switch (what) {
                case 302:
                    try {
                        // initAddress is looked up by name on the runtime class, and getMethod
                        // finds only public methods. Renaming it, or making it non-public, raises
                        // NoSuchMethodException, which is only printed, so the address is silently
                        // never loaded.
                        ThreadUtil.getInstance().add(QuestionnaireOffLineActivity_HC.this.getClass().getMethod("initAddress"), QuestionnaireOffLineActivity_HC.this);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;
                case 456:
                    recordAudioDialog = new RecordAudioDialog(QuestionnaireOffLineActivity_HC.this, R.style.CustomDialogStyle);
                    recordAudioDialog.showDialog();
                    recordAudioDialog.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing stops the recording without telling the page. Only
                            // pause_music passes the file back.
                            if (mp3Recorder != null) {
                                mp3Recorder.stop();
                            }
                            recordAudioDialog.dismiss();
                        }
                    });
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (QuestionnaireOffLineActivity_HC.this.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            // The dialog is already showing, but no recording starts in this pass.
                            // Its buttons still dismiss it, and stop is skipped while mp3Recorder
                            // is null.
                            ActivityCompat.requestPermissions(QuestionnaireOffLineActivity_HC.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
                        } else {
                            // Each recording gets a fresh UUID file name in the root of external
                            // storage.
                            audioName2_mp3 = PWUtils.getUUID() + ".mp3";
                            mp3Recorder = new MP3Recorder(new java.io.File(Environment.getExternalStorageDirectory() + "/", audioName2_mp3));
                            try {
                                mp3Recorder.start();
                                // The path is saved only after start succeeds. If start throws,
                                // the previous saved path stays in place.
                                SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + audioName2_mp3);
                            } catch (IOException e) {
                                e.printStackTrace();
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
                        }
                    }
                    recordAudioDialog.pause_music.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordAudioDialog.dismiss();
                            if (mp3Recorder != null) {
                                mp3Recorder.stop();
                                String audioPath = SharePreferenceUtils.getInstance(getApplicationContext()).gettempAudioPath2();
                                LogUtil.i(audioPath);
                                // evaluateJavascript exists from KITKAT on. On older versions the
                                // page is never given the recording.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    // Posting runs the call on the WebView's thread.
                                    mWebview.post(() -> {
                                        mWebview.evaluateJavascript("javascript:stopRecording('" + audioPath + "','" + SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName() + "')", value -> {
                                            LogUtil.i("js返回的结果： " + value);
                                        });
                                    });
                                }
                            }
                        }
                    });
                    break;
                case 2:
                    // The count advances on success here and on failure in case 3, so it counts
                    // finished attempts, not successes.
                    uploadCount++;
                    if (uploadProgressDialog != null) {
                        if (uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.jindu.setText(uploadCount + "/" + totalCount);
                            uploadProgressDialog.progressbar.setProgress(uploadCount);
                        }
                    }
                    // Uploads run one at a time, and each result starts the next. With totalCount
                    // 3, results 1 and 2 each send 444, and result 3 sends nothing.
                    if (uploadCount < totalCount) {
                        mHandler.sendEmptyMessage(444);
                    }
                    String objectkey = msg.getData().getString("objectkey");
                    try {
                        // Every row whose aliyunpath equals the returned key is marked, so
                        // duplicate rows that share a path are all updated.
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
                    // The end of the chain is checked against the list size, while the next upload
                    // is gated by totalCount. uploadDatas runs only on the result that makes
                    // uploadCount equal the list size.
                    if (uploadCount == mPictureInfoOrRecordInfoList.size()) {
                        if (uploadProgressDialog != null) {
                            if (uploadProgressDialog.isShowing()) {
                                uploadProgressDialog.dismiss();
                            }
                        }
                        Toast.makeText(getApplicationContext(), "图片音频上传完成", Toast.LENGTH_LONG).show();
                        try {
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
                case 3:
                    uploadCount++;
                    if (uploadCount < totalCount) {
                        mHandler.sendEmptyMessage(444);
                    }
                    // uploadDatas also runs when the last result is a failure, so the record data
                    // is sent whether or not the files succeeded.
                    if (uploadCount == mPictureInfoOrRecordInfoList.size()) {
                        Toast.makeText(getApplicationContext(), "图片音频全部上传失败", Toast.LENGTH_LONG).show();
                        if (uploadProgressDialog != null) {
                            if (uploadProgressDialog.isShowing()) {
                                uploadProgressDialog.dismiss();
                            }
                        }
                        uploadDatas();
                    }
                    LogUtil.i(msg.getData().getString("message"));
                    break;
                case 444:
                    // The number of finished results is also the index of the next item to send.
                    // After the first result uploadCount is 1, so item 1 goes next. The handler is
                    // passed along so the upload can report back through it.
                    PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo = mPictureInfoOrRecordInfoList.get(uploadCount);
                    MyApp.mService.asyncMultipartUpload(pictureInfoOrRecordInfo.getAliyunpath(), pictureInfoOrRecordInfo.getLocalPath(), mHandler);
                    break;
                case 10:
                    // A missing position defaults to 0. The same index is used for pictureList and
                    // mSelectPictures, so the two lists must stay in step.
                    int position = msg.getData().getInt("position", 0);
                    String path = pictureList.get(position);
                    try {
                        // findFirst deletes at most one row: the signOut picture with this local
                        // path for the current record.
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
                    // A list is trimmed only if it is not empty. An index past its end still
                    // throws.
                    if (pictureList != null) {
                        if (pictureList.size() > 0) {
                            pictureList.remove(position);
                        }
                    }
                    if (mSelectPictures != null) {
                        if (mSelectPictures.size() > 0) {
                            mSelectPictures.remove(position);
                        }
                    }
                    saveImageData();
                    break;
                case 345:
                    // At most 9 pictures per question in total. For example, if the page has 4, up
                    // to 5 more may be picked. With 9 or more, only the toast is shown.
                    int maxImg = 9;
                    int imgCount = SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5picCount();
                    int imageNum = maxImg - imgCount;
                    if (imageNum > 0) {
                        // The picker gets a cleared list, so it starts with no previous selection
                        // each time.
                        mSelectPictures1.clear();
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (QuestionnaireOffLineActivity_HC.this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                // When permission is missing, this pass only asks for it and opens
                                // no picker.
                                ActivityCompat.requestPermissions(QuestionnaireOffLineActivity_HC.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 3);
                            } else {
                                ImageUtil.selectPictureWithCompress(QuestionnaireOffLineActivity_HC.this, true, 2, imageNum, mSelectPictures1, 9999);
                            }
                        } else {
                            ImageUtil.selectPictureWithCompress(QuestionnaireOffLineActivity_HC.this, true, 2, imageNum, mSelectPictures1, 9999);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "最多选择" + maxImg + "张", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 5:
                    // When from is "local_fix", the recording service is left untouched.
                    if (!"local_fix".equals(from)) {
                        // Any running service intent is stopped before the STOP command is sent
                        // with the record and project identifiers.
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
                    // The message can arrive after the activity is destroyed, and a popup cannot
                    // be shown then.
                    if (!ActivityUtil.isDestroy(QuestionnaireOffLineActivity_HC.this)) {
                        getPopupWindow();
                    }
                    break;
            }
            // Codes not listed above fall through to the default handling and do nothing here.
            super.handleMessage(msg);
        }
    };

}
