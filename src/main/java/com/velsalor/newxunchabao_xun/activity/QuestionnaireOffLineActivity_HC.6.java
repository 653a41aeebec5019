package com.velsalor.newxunchabao_xun.activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import butterknife.OnClick;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.dialog.AudioPlayDialog;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
import com.velsalor.newxunchabao_xun.service.RecordService;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for filling in an offline check record. Back asks whether to save or discard it,
 * img_before opens the history list, and the recording buttons either stop recording or, when from
 * is "local_fix", play the locally stored audio file.
 */
public class QuestionnaireOffLineActivity_HC extends BaseActivity {

    private UpdateInfo_HC updateInfo_hecha;
    private String from;
    private String newRepotItemID = "";
    private String localPath;
    private CommomDialog commomDialog;
    private int needAudio;
    private boolean isOpenPop;
    private MediaPlayer mediaPlayer;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListAll;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListSignIn;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListSignOut;
    private EditText editText;
    private AudioPlayDialog audioPlayDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_questionnaire_off_line_acitvity;
    }

    @OnClick({R.id.back, R.id.img_before, R.id.img_luyin, R.id.time})
    public void onClick(View view) {
        // One intent serves both the RecordService call and the later navigation. setClass
        // replaces the target, but the bundle extras stay on it when it is reused to open
        // ReportedProjectInfoActivity.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.back:
                final String projectID_last_back = updateInfo_hecha.getProjectID();
                final String projectName_last_back = updateInfo_hecha.getProjectName();

                commomDialog = new CommomDialog(QuestionnaireOffLineActivity_HC.this, R.style.dialog, "是否保存当前案件记录?", (dialog, confirm) -> {
                    if (confirm) {
                        // A "local_fix" record has no recording service to stop, so that step is
                        // skipped. On discard, the record is also not deleted.
                        if (!"local_fix".equals(from)) {
                            // The earlier service intent is stopped before a STOP control is sent
                            // to RecordService with this item's identifiers.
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
                        }

                        // The recording link is refreshed only when the item needs audio. Only the
                        // first matching whole-session recording is used.
                        if (needAudio == 1) {
                            List<PictureInfoOrRecordInfo_HC> recordInfoHcList;
                            try {
                                recordInfoHcList = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "quanjuluyin").and("style", "=", "record"));
                                if (recordInfoHcList != null && recordInfoHcList.size() > 0) {
                                    PictureInfoOrRecordInfo_HC recordInfoHc = recordInfoHcList.get(0);
                                    updateInfo_hecha.setRecordAudio(Constant.ALIYU_BUCKET + recordInfoHc.getAliyunpath());
                                } else {
                                    // This clears any stale link when no recording row exists.
                                    updateInfo_hecha.setRecordAudio("");
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            // Pictures are split by type into sign-in and sign-out lists. Types
                            // other than those two are ignored.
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


                        // Both null and empty lists store an empty string, so the photo field is
                        // never left unset by this step.
                        if (pictureInfoListSignIn != null) {
                            if (pictureInfoListSignIn.size() > 0) {
                                StringBuffer mStringbBuffer = null;
                                // Paths are joined with commas, each with the bucket prefix. For
                                // example, "a.jpg" and "b.jpg" give
                                // BUCKET+"a.jpg,"+BUCKET+"b.jpg".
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

                        // The sign-out description, address and coordinates come from the pop-up
                        // and the saved temporary location only when it was opened. Otherwise they
                        // are blanked.
                        if (isOpenPop) {
                            updateInfo_hecha.setSignOutDescription(editText.getText() + "");
                            updateInfo_hecha.setSignOutLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                            // The coordinate is stored as "latitude,longitude".
                            updateInfo_hecha.setSignOutCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() +
                                    "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
                            Date signInDate = updateInfo_hecha.getSignInTime();
                            Date signOutDate = new Date(System.currentTimeMillis());
                            updateInfo_hecha.setSignOutTime(signOutDate);
                            // Elapsed time is in whole seconds, for example a sign-in at 10:00:00
                            // and a sign-out at 10:05:30 give 330000 ms / 1000 = 330.
                            int durTime = (int) ((signOutDate.getTime() - signInDate.getTime()) / 1000);
                            // A zero or negative span, such as from a device clock set backwards,
                            // is stored as 100 instead.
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
                            // Same seconds rule as the pop-up branch, so the answer time is
                            // recorded whether or not sign-out details were entered.
                            int durTime = (int) ((signOutDate.getTime() - signInDate.getTime()) / 1000);
                            if (durTime <= 0) {
                                updateInfo_hecha.setAnswerTime(100);
                            } else {
                                updateInfo_hecha.setAnswerTime(durTime);
                            }
                        }
                        try {
                            // A failed update is only logged, and the screen still navigates away
                            // afterwards.
                            MyApp.dbUtils.update(updateInfo_hecha);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Choosing not to save still stops recording. It then removes the record,
                        // except in "local_fix" mode.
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

                    // Whatever the choice, a normal session returns to the project's reported
                    // list, while "local_fix" just closes this screen.
                    if (!"local_fix".equals(from)) {
                        intent.setClass(QuestionnaireOffLineActivity_HC.this, ReportedProjectInfoActivity.class);
                        intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                        intent.putExtra("spId", updateInfo_hecha.getSubProjectID());
                        intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                    // The dialog is dismissed after finish() so it is not left attached to a
                    // closing activity.
                    dialog.dismiss();
                }).setTitle("提示").setPositiveButton("保存").setNegativeButton("暂不保存");
                commomDialog.show();
                break;

            case R.id.img_before://调用历史记录
                intent.setClass(getApplicationContext(), HistoryQuestionnaireActivity.class);
                intent.putExtra("areaId", updateInfo_hecha.getAreaId());
                intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                intent.putExtra("questionnaireId", updateInfo_hecha.getQuestionnaireID());
                startActivity(intent);
                break;

            case R.id.img_luyin://录音
            // The time view behaves exactly like the recording button.
            case R.id.time:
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
                    // localPath can hold the literal text "null", so that case is treated like an
                    // empty path.
                    if (!"null".equals(localPath) && !TextUtils.isEmpty(localPath)) {
                        audioPlayDialog = new AudioPlayDialog(QuestionnaireOffLineActivity_HC.this, R.style.CustomDialogStyle);
                        audioPlayDialog.showDialog();
                        audioPlayDialog.start_music.setOnClickListener(v -> {
                            // Each tap on start builds a new player and plays the file from the
                            // beginning.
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
                        // the player only exists once start has been tapped
                        audioPlayDialog.pause_music.setOnClickListener(v -> {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                        });
                        audioPlayDialog.restart_music.setOnClickListener(v -> {
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                        });
                        // The seek bar is wired up before any player exists, and playback progress
                        // is only updated once start is tapped.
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
