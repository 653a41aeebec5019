package com.velsalor.newxunchabao_xun.activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.dialog.AudioPlayDialog;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
import com.velsalor.newxunchabao_xun.service.RecordService;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 离线问卷
 */
public class QuestionnaireOffLineActivity_HC extends BaseActivity {
    private String newRepotItemID = "";
    private WebView mWebview;
    private String from;
    private UpdateInfo_HC updateInfo_hecha;
    private List<String> pictureList;
    private ArrayList<LocalMedia> mSelectPictures;
    private final ArrayList<LocalMedia> mSelectPictures1;
    private WebSettings mWebSettings;//webview设置
    private int needAudio;//是否需要采集语音
    private CommomDialog commomDialog;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListAll;//数据库所有图片数据
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListSignIn;//数据库签到图片数据
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListSignOut;//数据库签退图片数据
    private EditText editText;
    private TextView tv_address;
    private MediaPlayer mediaPlayer;
    private int count;//记录选取了几张图片
    private StringBuffer stringBuffer;//拼接图片本地跨路径（逗号分隔）
    private boolean isOpenPop;
    //返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Read once when back is pressed and passed to the project page after the dialog
                // closes.
                final String projectId = updateInfo_hecha.getProjectID();
                final String spId = updateInfo_hecha.getSubProjectID();
                final String projectName = updateInfo_hecha.getProjectName();
                // Confirm saves the record. Cancel stops the recording and deletes the record,
                // except in local_fix mode, where cancel stops and deletes nothing.
                commomDialog = new CommomDialog(QuestionnaireOffLineActivity_HC.this,R.style.dialog,"是否保存当前案件记录?", (dialog, confirm) -> {

                        if (confirm){
                            if (mWebview.canGoBack()){
                                mWebview.goBack();//返回上一页面
                            }
                            // The recording service is stopped only outside local_fix. The STOP
                            // intent carries the item ID, the project ID and value3.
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
                            // Only the first quanjuluyin record row is used, and with none the
                            // audio field is set to empty. On DbException the field keeps its
                            // previous value.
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
                                // Only rows typed signIn or signOut are sorted into the two lists;
                                // other picture types are left out.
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
                            if (pictureInfoListSignIn != null) {
                                if (pictureInfoListSignIn.size() > 0) {
                                    // Each path gets the bucket prefix and entries are
                                    // comma-separated. For example, paths a.jpg and b.jpg give
                                    // BUCKET+"a.jpg,"+BUCKET+"b.jpg". An empty list, or one never
                                    // built, stores an empty string.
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
                                updateInfo_hecha.setSignOutDescription("" + editText.getText());
                                updateInfo_hecha.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                                // Stored as "latitude,longitude".
                                updateInfo_hecha.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude()+ "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                                Date signIn = updateInfo_hecha.getSignInTime();
                                Date signOut = new Date(System.currentTimeMillis());
                                updateInfo_hecha.setSignOutTime(signOut);
                                // Elapsed seconds from sign-in to now, e.g. 09:00:00 to 09:05:30
                                // gives 330. A result of zero or less falls back to 100.
                                // getSignInTime must not be null here.
                                int time = (int) ((signOut.getTime() - signIn.getTime()) / 1000);
                                if (time <= 0){
                                    updateInfo_hecha.setAnswerTime(100);//默认值
                                }else {
                                    updateInfo_hecha.setAnswerTime(time);//签退时间减去签到时间，单位秒
                                }
                            }else {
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
                                // A failed update is only logged; the activity still closes below.
                                MyApp.dbUtils.update(updateInfo_hecha);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }else {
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
                                    // The record is deleted only outside local_fix, after the
                                    // recording service is told to stop.
                                    MyApp.dbUtils.delete(updateInfo_hecha);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        // Outside local_fix the project page is reopened with the IDs read when
                        // back was pressed; in local_fix mode the activity just closes.
                        if (!"local_fix".equals(from)){
                            Intent intent = new Intent(QuestionnaireOffLineActivity_HC.this, ReportedProjectInfoActivity.class);//返回到项目详情界面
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
                commomDialog.setTitle("提示").setPositiveButton("保存").setNegativeButton("暂不保存").show();
                // Returning true consumes the back key, so the activity only closes through the
                // dialog callback.
                return true;
        }
        return super.onKeyDown(keyCode, event);

    }
    /**
     * 结束页面时清理并销毁WebView
     */
    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            // Replaces the current page with a blank one before history and cache are cleared.
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();
            mWebview.clearCache(true);
            ((ViewGroup) mWebview.getParent()).removeView(mWebview); //先从父布局移除再销毁
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JavaScript is on only while the activity is in the foreground; onPause and onStop turn
        // it off. The null check covers settings not yet assigned.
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
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; any other result changes nothing.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {

                    // Outside local_fix a new pick replaces the earlier sign-out set: pictureList
                    // is cleared and the stored signOut picture rows for this item are deleted
                    // before the new rows are saved. In local_fix mode the new paths and rows are
                    // added to the old ones.
                    case 188:
                        List<LocalMedia> pictures = PictureSelector.obtainMultipleResult(data);
                        mSelectPictures.clear();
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
                        if (mSelectPictures.isEmpty()){
                            Toast.makeText(getApplicationContext(),"照片选取失败",Toast.LENGTH_SHORT).show();
                        }else {
                            for (int i = 0; i < mSelectPictures.size(); i++) {
                                String path = mSelectPictures.get(i).getRealPath();
                                pictureList.add(path);
                                saveImageData();
                                PictureInfoOrRecordInfo_HC picData = new PictureInfoOrRecordInfo_HC();
                                picData.setLocalPath(path);
                                // The upload key is built from the project ID, value3 and the file
                                // name after the last slash. For example, project "P1", value3
                                // "H7" and path "/sdcard/DCIM/a.jpg" give
                                // "zipoutput/P1/H7/case/pic/a.jpg". A path with no slash is used
                                // whole, since lastIndexOf returns -1.
                                picData.setAliyunpath("zipoutput" + "/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + path.substring(path.lastIndexOf("/") + 1));
                                picData.setType("signOut");
                                picData.setProjectId(updateInfo_hecha.getProjectID());
                                picData.setStyle("picture");
                                // New rows start marked as not uploaded.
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
                        // This branch reads data without a null check.
                        String address = data.getStringExtra("address");
                        tv_address.setText(address);
                        break;
                    case 9999:
                        if (data != null && resultCode == RESULT_OK) {
                            // Both are reset for each result so paths from an earlier pick are not
                            // joined into this one.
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
                                    if (stringBuffer == null) {
                                        stringBuffer = new StringBuffer();
                                        stringBuffer.append(path);
                                    }else {
                                        stringBuffer.append(",").append(path);
                                    }
                                    //添加每一个选取的图片路径，当全部选完之后再一次性发送给js
                                    count++;
                                    // count equals the list size only on the last pass, so
                                    // setPhotoData runs once with every path joined. For example,
                                    // three picks give "p1,p2,p3".
                                    if (count == mSelectPictures1.size()){
                                        if (mWebview != null){
                                            // The lambda reads stringBuffer when it runs, not when
                                            // it is posted, so stringBuffer must not be reset
                                            // between the post and its execution.
                                            mWebview.post(() -> {
                                                //转义反斜杠和单引号，避免破坏js字符串
                                                mWebview.evaluateJavascript("javascript:setPhotoData('"
                                                        + stringBuffer.toString().replace("\\", "\\\\").replace("'", "\\'") + "','"
                                                        + String.valueOf(SharePreferenceUtils.getInstance(getApplicationContext()).gettempH5questionName()).replace("\\", "\\\\").replace("'", "\\'")+"')", value -> LogUtil.i("js返回的结果： " + value));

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
      // Seeking happens only when the thumb is released, not on every progress change while
      // dragging.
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
           // position is in milliseconds, the same unit as the seek bar, whose max is set to the
           // duration.
           mediaPlayer.seekTo(position);

    }
    //实时更新进度条
    private void updateSeekBar(AudioPlayDialog audioPlayDialog) {
        // 获取音频文件的总时长
        int duration = mediaPlayer.getDuration();

        // 创建 Timer 对象，用于定时更新进度条
        final Timer timer = new Timer();
        // Runs on the Timer thread every 1000 ms, starting at once; the max is set again on each
        // tick.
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
            timer.cancel();
            task.cancel();
        });
    }

}
