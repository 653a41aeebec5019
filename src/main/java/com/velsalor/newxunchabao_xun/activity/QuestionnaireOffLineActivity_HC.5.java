package com.velsalor.newxunchabao_xun.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.czt.mp3recorder.MP3Recorder;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.luck.picture.lib.entity.LocalMedia;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.MyGridView;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.dialog.UploadProgressDialog;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
import com.velsalor.newxunchabao_xun.service.RecordService;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.ImageUtil;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireOffLineActivity_HC extends BaseActivity {
   
     private UploadProgressDialog uploadProgressDialog;
    private int uploadCount,totalCount;
    private Handler mHandler;
   
    private List<String> pictureList;//已选择图片和语音更新list
    private MyGridView myGridView;
    private ArrayList<LocalMedia> mSelectPictures;   //选择的图片集
    private MyGridViewAdapter myGridViewAdapter;
    private PopupWindow popWindow;
    private CommomDialog mCommonDialog;
    private String from;
    private String ignoreDataIndexIdList;
    private String newRepotItemID = "";
    private Map<String, Object> reqBody;
    private BaseConfigOut baseConfigOut;

    private void uploadDatas() {
        // ConcurrentSkipListMap rejects null values, so every value put into reqBody must be
        // non-null or put() throws NullPointerException; that is why baseConfigOut and recordAudio
        // are checked first. Its keys are kept sorted, so the JSON body lists its fields in
        // alphabetical key order.
        reqBody = new ConcurrentSkipListMap<>();
        if (baseConfigOut != null){
            reqBody.put("onlineVersion", baseConfigOut.getOnlineVersion());
        }
        if (!TextUtils.isEmpty(ignoreDataIndexIdList)){
            // ignoreDataIndexIdList must hold a JSON array of strings, and it is sent as a real
            // array rather than as the raw string.
            List<String> ignoreDataIndexIdArray = JSON.parseArray(ignoreDataIndexIdList, String.class);
            reqBody.put("ignoreDataIndexIdList",ignoreDataIndexIdArray);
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

        if (updateInfo_hecha.getRecordAudio() != null){
            reqBody.put("recordAudio", updateInfo_hecha.getRecordAudio());
        }

        String json = JSON.toJSONString(reqBody);
        try {
            NetUtils.getInstance().post2(QuestionnaireOffLineActivity_HC.this, SharePreferenceUtils.getInstance(getApplicationContext()).gettempMidengToken(), Constant.BASE_URL + Constant.REPORT, json, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String string = Objects.requireNonNull(response.body()).string();
                    LogUtil.i(string);
                    try {
                        JSONObject object = new JSONObject(string);
                        // Three outcomes: code 200 marks the record verified, 13015 means the task
                        // was already reported, and any other code counts as a verification
                        // failure.
                        if (object.optInt("code") == 200) {
                            // The reply is handled on the UI thread because it shows toasts and
                            // dialogs and dismisses popWindow.
                            runOnUiThread  (()-> {
                                    Toast.makeText(getApplicationContext(), "核查成功", Toast.LENGTH_LONG).show();
                                    // popWindow must already exist before a reply arrives, or
                                    // isShowing() throws a NullPointerException.
                                    if (popWindow.isShowing()) {
                                        popWindow.dismiss();
                                    }
                                    Intent intent;
                                    if ("local_fix".equals(from)){
                                        intent = new Intent(getApplicationContext(), AbnormalCaseActivity.class);
                                    }else {
                                        intent = new Intent(getApplicationContext(), ReportedProjectInfoActivity.class);
                                        intent.putExtra("spId", updateInfo_hecha.getSubProjectID());
                                    }
                                    intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                                    intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                                    startActivity(intent);
                                    // finish() only schedules the close, so the status update
                                    // below still runs after it.
                                    finish();
                                    try {
                                        // Every local row with the same newRepotItemID is updated,
                                        // and only its uploadType column is written.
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
                            runOnUiThread(() -> {
                                    // The local record is deleted only if the user confirms; in
                                    // both cases the screen closes and returns to the same list as
                                    // in the other outcomes.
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
                                            intent = new Intent(getApplicationContext(), AbnormalCaseActivity.class);
                                        }else {
                                            intent = new Intent(getApplicationContext(), ReportedProjectInfoActivity.class);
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
                            // The server's own message is shown and the record is marked as failed
                            // instead of removed.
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
                                        intent = new Intent(getApplicationContext(), AbnormalCaseActivity.class);
                                    }else {
                                        intent = new Intent(getApplicationContext(), ReportedProjectInfoActivity.class);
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
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    // A network failure is handled like a server rejection: the same failed status
                    // and the same navigation.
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
                                intent = new Intent(getApplicationContext(), AbnormalCaseActivity.class);
                            }else {
                                intent = new Intent(getApplicationContext(), ReportedProjectInfoActivity.class);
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
        // Selected pictures and recordings are shown from pictureList, so the adapter is rebuilt
        // around that same list.
        myGridViewAdapter = new MyGridViewAdapter(pictureList, QuestionnaireOffLineActivity_HC.this, 9, mHandler,2);
        if (myGridView != null) {
            myGridView.setAdapter(myGridViewAdapter);
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The cell at index pictureList.size() comes after the last item; only a tap
                    // there opens the picker, and taps on existing items do nothing here.
                    if (i == pictureList.size()) {
                        ImageUtil.selectPictureWithCompress(QuestionnaireOffLineActivity_HC.this, true, 2 ,
                                9, mSelectPictures, 188);
                    }
                }
            });
        }
    }

    //上传图片与语音
    public void uploadImagesAndRecords() {
        try {
            // Only attachments for this newRepotItemID that are not yet marked 上传成功 are picked up,
            // so a repeated call resends just the pending files.
            mPictureInfoOrRecordInfoList = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("uploadType", "!=", "上传成功"));
            if (mPictureInfoOrRecordInfoList.size() > 0) {
                // For example, 3 pending files give a dialog max of 3, and the text reads
                // uploadCount/3; uploadCount is not reset here.
                totalCount = mPictureInfoOrRecordInfoList.size();
                // The progress dialog is skipped if the activity is already destroyed, but message
                // 444 is still sent and the uploads still start.
                if (!ActivityUtil.isDestroy(this)) {
                    uploadProgressDialog = new UploadProgressDialog(this, R.style.CustomDialogStyle);
                    uploadProgressDialog.showDialog();
                    uploadProgressDialog.progressbar.setMax(mPictureInfoOrRecordInfoList.size());
                    uploadProgressDialog.jindu.setText(uploadCount + "/" + totalCount);
                }
                // From here mHandler drives the attachment uploads; the questionnaire itself is
                // submitted from this method only when nothing is pending.
                mHandler.sendEmptyMessage(444);
            } else {
                // With no pending attachments, value1 is marked first and then the answers are
                // submitted. If no row matches, the marking is skipped and the submission still
                // happens.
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
     * This is static, so the latest recording name is shared by every instance of this activity.
     */
    public static String audioName2_mp3 ;//音频名称
    private MP3Recorder mp3Recorder;
    private UpdateInfo_HC updateInfo_hecha;
    private List<PictureInfoOrRecordInfo_HC> mPictureInfoOrRecordInfoList;
    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry of grantResults is checked. An empty result, as when the request is
        // cancelled, counts as denied.
        switch (requestCode) {
            case 22:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Each recording gets a fresh UUID name, so earlier files in the storage root
                    // are never overwritten.
                    audioName2_mp3 = PWUtils.getUUID() + ".mp3";
                    mp3Recorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory() + "/", audioName2_mp3));//存储卡根目录
                    try {
                        mp3Recorder.start();
                        // The path is saved only after start() succeeds, so a failed start leaves
                        // the previously saved path unchanged.
                        SharePreferenceUtils.getInstance(getApplicationContext()).settempAudioPath2(Environment.getExternalStorageDirectory() + "/" + audioName2_mp3);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "请开启录音权限", Toast.LENGTH_SHORT).show();
                }
                break;
            // Request code 2 plays audio through RecordService rather than recording here.
            // updateInfo_hecha must already be loaded, because its project id and value3 are read.
            case 2:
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
        }
    }
}
