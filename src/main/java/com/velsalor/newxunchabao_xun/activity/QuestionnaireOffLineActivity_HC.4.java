package com.velsalor.newxunchabao_xun.activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.MyGridView;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;
import com.velsalor.newxunchabao_xun.entity.QuestionnaireChildEntity;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
import com.velsalor.newxunchabao_xun.gaodeutils.GaodeMapActivity;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @desc:  问卷
 **/
public class QuestionnaireOffLineActivity_HC extends BaseActivity {
    private MyGridView myGridView;
    private TextView tv_address;
    /**
     * A new instance is created each time the popup is built, and the submit handlers dismiss it
     * before leaving the activity.
     */
    private PopupWindow popWindow;
    private EditText editText;
    /**
     * In local fix mode, holds local paths of sign-out pictures. It is replaced from the database
     * only when saved ones exist.
     */
    private List<String> pictureList;
    /**
     * "local_fix" selects the repair flow; any other value, null included, selects the new-report
     * flow.
     */
    private String from;
    private Handler mHandler;
    // 1 需要照片  0 不需要照片
    private int isSignIn;
    // 1 需要照片  0 不需要照片
    private int isSignOut;
    //1 需要录音  0 不需要录音
    private int needAudio;
    /**
     * The record being submitted. Every submit handler writes its fields and stores it.
     */
    private UpdateInfo_HC updateInfo_hecha;
    /**
     * Filled on submit with all picture rows of newRepotItemID, then split into the two lists
     * below.
     */
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListAll;
    /**
     * Null until a submit finds at least one picture; null is written as no photos.
     */
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListSignIn;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoListSignOut;

    //唯一标识，照片和录音记录按它保存到上传表当中
    private String newRepotItemID = "";

    /**
     * Set to true when the popup is built.
     */
    private boolean isOpenPop;

    /**
     * Builds and shows the bottom popup that finishes a questionnaire. The value "local_fix" in
     * from reworks a saved record and returns to AbnormalCaseActivity. Any other value, null
     * included, saves a new report and goes to ReportedProjectInfoActivity. Within each flow,
     * isSignIn and isSignOut decide which parts of the popup are visible and which photo fields
     * are filled. updateInfo_hecha must be set before opening in local fix mode, where it is read
     * at once, and in every mode before submit. pictureList must be non-null in local fix mode,
     * and mHandler must be non-null when isSignOut is 1 in the other mode.
     */
    private void getPopupWindow() {
        isOpenPop = true;
        LayoutInflater inflater = LayoutInflater.from(this);

        View pop_view = inflater.inflate(R.layout.popupwindow_gridview2, null, false);
        popWindow = new PopupWindow(pop_view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A focusable popup with INPUT_METHOD_NEEDED and ADJUST_RESIZE lets the soft keyboard open
        // for the description field and resize the popup instead of covering it.
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        // A background drawable is set so the back key and touches outside can dismiss the popup
        // on older platform versions as well.
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dismiss listener is registered right after dimming, so closing by the arrow, the
        // back key or an outside touch all reach it.
        PWUtils.backgroundAlpha(0.5f, QuestionnaireOffLineActivity_HC.this);
        popWindow.setOnDismissListener(new PopupDismissListener(QuestionnaireOffLineActivity_HC.this));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Replaces the WRAP_CONTENT height from the constructor with 90% of the screen height,
        // rounded. A 2000 px tall display gives 1800 px, and 1333 px gives 1200 (1199.7 rounded).
        popWindow.setHeight(Math.round(height * 0.9f));
        popWindow.setAnimationStyle(R.style.pop_shop_anim);

        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        myGridView = (MyGridView) pop_view.findViewById(R.id.gridView);

        ImageView xiala = (ImageView) pop_view.findViewById(R.id.xiala);
        xiala.setOnClickListener(v -> popWindow.dismiss());

        RelativeLayout layout_dingwei = (RelativeLayout) pop_view.findViewById(R.id.layout_dingwei);
        LinearLayout layout_zhaopian = (LinearLayout) pop_view.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = (TextView) pop_view.findViewById(R.id.tv_qiandaoxinxi);
        editText = (EditText) pop_view.findViewById(R.id.description);
        tv_address = (TextView) pop_view.findViewById(R.id.address);
        ImageView image_empty = (ImageView) pop_view.findViewById(R.id.image_empty);
        // The literal is compared first so that a null from takes the new-report flow instead of
        // throwing.
        if ("local_fix".equals(from)) {
            //本地修复时
            if (isSignOut == 1) {
                // When sign-out needs photos, the location row, photo area, heading and
                // description are shown and the empty placeholder is hidden. The else branch is
                // the exact inverse.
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
            // Pre-fills the description saved at the previous sign-out, so resubmitting without
            // edits writes the same text back.
            editText.setText(PWUtils.getString(updateInfo_hecha.getSignOutDescription()));
            try {
                // Only sign-out pictures are loaded back into pictureList. The list is cleared and
                // refilled only when at least one saved row is found. With none, or on a
                // DbException, pictureList keeps what it already holds.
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
            if (TextUtils.isEmpty(updateInfo_hecha.getSignOutLocation())) {
                //如果数据库中保存的签退位置为空，则重新获取位置
                initAddress();
            } else {
                tv_address.setText(PWUtils.getString(updateInfo_hecha.getSignOutLocation()));
            }

            // Submit handler for local fix. The steps run in this order: audio field, photo lists,
            // photo fields, description and timing. Then it takes either the online path (rebuild
            // media rows, build answerJson, update, upload) or the offline path (update and
            // leave). The record is updated in place, unlike the new-report handlers, which delete
            // it and save it again.
            pop_view.findViewById(R.id.button).setOnClickListener(v -> {
                if (needAudio == 1) {
                    try {
                        // Only the first quanjuluyin record is used, even if several exist. A
                        // DbException leaves recordAudio as it was, while needAudio other than 1
                        // clears it.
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
                    // Splits this item's pictures into sign-in and sign-out by type; rows of any
                    // other type, such as questionnaire, are ignored. The two lists are only
                    // replaced when the query returns rows. On an empty result or a DbException
                    // they keep what they held before, which is null until some submit has found a
                    // picture. The null checks below write an empty photo field in that case.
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

                // Four combinations of the flags. Any value other than 0 or 1 reaches the last
                // else, which clears both photo fields like the both-zero case.
                if (isSignIn == 1 && isSignOut == 1) {
                    if (pictureInfoListSignIn != null) {
                        if (pictureInfoListSignIn.size() > 0) {
                            // Joins the URLs with commas and no leading or trailing comma, because
                            // buffer stays null until the first item. Rows with paths p1 and p2
                            // give BUCKETp1,BUCKETp2, where BUCKET is Constant.ALIYU_BUCKET. A
                            // null aliyun path is appended as the text "null".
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
                    // Appending "" turns the Editable into a String; an empty field stores "".
                    updateInfo_hecha.setSignOutDescription(editText.getText() + "");
                    // Writes back whatever location and coordinate the record holds at click time.
                    // Local fix therefore keeps its stored position instead of reading the
                    // temporary map position as the new-report handler does.
                    updateInfo_hecha.setSignOutLocation(updateInfo_hecha.getSignOutLocation());
                    updateInfo_hecha.setSignOutCoordinate(updateInfo_hecha.getSignOutCoordinate());
                    // signInTime must be set on the record, since getTime is called on it.
                    Date signInTime = updateInfo_hecha.getSignInTime();
                    Date signOutTime = new Date(System.currentTimeMillis());
                    updateInfo_hecha.setSignOutTime(signOutTime);
                    // Worked example for the seconds value: signed in at 10:00:00.000 and
                    // submitted at 10:05:30.400 gives 330400 ms, which is 330 s after integer
                    // division. Less than one second, or a sign-in time later than now, gives 0 or
                    // less, so 100 is stored instead. The cast to int only wraps for spans beyond
                    // about 68 years.
                    long timeLong = signOutTime.getTime() - signInTime.getTime();
                    //毫秒除以1000得到秒，不大于0时记为100
                    int answerTime = (int) (timeLong / 1000);
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {
                        updateInfo_hecha.setAnswerTime(answerTime);
                    }

                    // Online, media rows and answerJson are rebuilt before the record is stored
                    // and uploadImagesAndRecords runs. Offline, only the fields set above are
                    // stored, answerJson keeps its previous value, and the activity is left at
                    // once.
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        try {
                            // Runs only when the item has at least one takephoto question. With
                            // none, the existing questionnaire picture rows are left as they are
                            // and nothing is deleted.
                            List<QuestionnaireChildEntity> photoEntities = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("questionType", "=", "takephoto").and("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (photoEntities != null && photoEntities.size() > 0) {
                                List<PictureInfoOrRecordInfo_HC> modelBeans_1 = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemID).and("type", "=", "questionnaire").and("style", "=", "picture"));
                                if (modelBeans_1 != null && modelBeans_1.size() > 0) {
                                    // Deleting before re-inserting stops repeated submits from
                                    // piling up duplicate rows. Every questionnaire picture of
                                    // this item is rebuilt from the current answers.
                                    MyApp.dbUtils.deleteAll(modelBeans_1);
                                }
                                for (int i = 0; i < photoEntities.size(); i++) {
                                    String answerJson = photoEntities.get(i).getAnswer();
                                    String questionName = photoEntities.get(i).getName();
                                    // Each takephoto answer must be a JSON array of local file
                                    // paths. A JSONException ends the whole block, so later
                                    // questions get no rows, while the deletion above has already
                                    // been done.
                                    JSONArray array = new JSONArray(answerJson);
                                    for (int j = 0; j < array.length(); j++) {
                                        PictureInfoOrRecordInfo_HC modelBean = new PictureInfoOrRecordInfo_HC();
                                        modelBean.setLocalPath(array.optString(j));
                                        modelBean.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + array.optString(j).substring((array.optString(j).lastIndexOf("/") + 1)));
                                        modelBean.setType("questionnaire");
                                        modelBean.setStyle("picture");
                                        modelBean.setQuestionName(questionName);
                                        modelBean.setProjectId(updateInfo_hecha.getProjectID());
                                        // New rows are marked "未上传", the not-uploaded state.
                                        modelBean.setUploadType("未上传");
                                        modelBean.setNewRepotItemID(newRepotItemID);
                                        // A failed save of one row is only logged, and the loop
                                        // carries on with the next file.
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
                            // Same rebuild for takeaudio answers, with style record and a
                            // case/audio folder in the key.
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

                        // Answer map keyed by question name and serialized into answerJson. It is
                        // built after the media rows above because takephoto and takeaudio entries
                        // are read back from those rows. A repeated question name keeps the value
                        // of the last such question, and HashMap gives no fixed key order in the
                        // JSON.
                        Map<String, Object> map = new HashMap<>();
                        try {
                            List<QuestionnaireChildEntity> temp = MyApp.dbUtils.findAll(Selector.from(QuestionnaireChildEntity.class).where("parentId", "=", updateInfo_hecha.getNewRepotItemID()));
                            if (temp != null && temp.size() > 0) {
                                for (int j = 0; j < temp.size(); j++) {
                                    if ("checkbox".equals(temp.get(j).getQuestionType())) {
                                        // A checkbox answer containing "[" is parsed as a JSON
                                        // array so it is written as an array; any other checkbox
                                        // answer is kept as the raw string.
                                        if (temp.get(j).getAnswer().contains("[")) {
                                            map.put(temp.get(j).getName(), JSON.parseArray(temp.get(j).getAnswer()));
                                        } else {
                                            map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                        }
                                    } else if ("takephoto".equals(temp.get(j).getQuestionType())) {
                                        // Rows are matched by question name and the question's
                                        // parentId. Rows with an empty aliyun path are skipped,
                                        // and a question with no rows still gets an empty list so
                                        // its key is always present.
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
                                        // Matrix and matrixdropdown answers are stored as JSON
                                        // text. Parsing them back makes them nest as objects in
                                        // answerJson instead of appearing as quoted strings.
                                        map.put(temp.get(j).getName(), JSON.parseObject(temp.get(j).getAnswer()));
                                    } else if ("boolean".equals(temp.get(j).getQuestionType())) {
                                        // Boolean.parseBoolean gives true only for "true" in any
                                        // letter case; anything else, null included, becomes
                                        // false.
                                        map.put(temp.get(j).getName(), Boolean.parseBoolean(temp.get(j).getAnswer()));
                                    } else {
                                        map.put(temp.get(j).getName(), temp.get(j).getAnswer());
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        // answerJson is set before the record is written, so the stored row
                        // carries the same answers as the map.
                        String answerJsonOfITEM = JSON.toJSONString(map);
                        updateInfo_hecha.setAnswerJson(answerJsonOfITEM);
                        try {
                            // A DbException here is only logged, and uploadImagesAndRecords still
                            // runs afterwards.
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
                        // Dismissed before finish, because a popup still attached to a finishing
                        // activity is reported by Android as a leaked window.
                        if (popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                        // Local fix returns to AbnormalCaseActivity with the project ID and name.
                        Intent intent = new Intent(getApplicationContext(), AbnormalCaseActivity.class);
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
                                // Same comma join as above, with the prefix and the path appended
                                // separately.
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

                    // Same online and offline steps as in the branch where both flags are set.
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
                        Intent intent = new Intent(getApplicationContext(), AbnormalCaseActivity.class);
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

                    // Same online and offline steps as in the branch where both flags are set.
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
                        Intent intent = new Intent(getApplicationContext(), AbnormalCaseActivity.class);
                        intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                        intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Neither flag set. Both photo fields, the location and the coordinate are
                    // cleared, and only description and timing are kept.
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

                    // Same online and offline steps as in the branch where both flags are set.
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
                        Intent intent = new Intent(getApplicationContext(), AbnormalCaseActivity.class);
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
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
                image_empty.setVisibility(View.GONE);
                // Tapping the location row opens GaodeMapActivity, whose result returns under
                // request code 8888.
                layout_dingwei.setOnClickListener(v -> startActivityForResult(new Intent(getApplicationContext(), GaodeMapActivity.class), 8888));
                // mHandler must be non-null at this point; message 302 is posted once each time
                // the popup is built.
                mHandler.sendEmptyMessage(302);
                // Submit handler for a new report that needs sign-out photos. Location and
                // coordinate come from the temporary map position, and the record is deleted and
                // saved again instead of updated.
                pop_view.findViewById(R.id.button).setOnClickListener(v -> {
                    // With needAudio other than 1, recordAudio is left as it is here, while the
                    // other handlers clear it.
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

                    // Sign-in photos are written only when isSignIn is 1. Sign-out photos are
                    // always written, since this handler is only attached when isSignOut is 1.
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
                    // Location comes from the temporary map address in shared preferences. The
                    // coordinate is written as latitude,longitude: 31.23 and 121.47 give
                    // "31.23,121.47".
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

                    // Same rebuild of questionnaire media rows and answer map as in the local fix
                    // handler.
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
                        // A new report goes to ReportedProjectInfoActivity, which also receives
                        // the sub-project ID as spId.
                        Intent intent = new Intent(getApplicationContext(), ReportedProjectInfoActivity.class);
                        intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                        intent.putExtra("spId", updateInfo_hecha.getSubProjectID());
                        intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                // No sign-out photos needed. The location row, photo area, heading and description
                // are hidden. The hidden description field is still read on submit, so whatever
                // text it holds is written.
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                image_empty.setVisibility(View.VISIBLE);
                // Submit handler for a new report without sign-out photos. The sign-out photo,
                // location and coordinate are cleared on every submit.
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

                    // Pictures are queried only when sign-in photos are needed. The sign-out list
                    // is filled by the same split but not used in this handler.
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

                    // Same rebuild of questionnaire media rows and answer map as in the local fix
                    // handler.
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
                        // Same single-row rule as in the sign-out handler: rows with this
                        // newRepotItemID are deleted, then the record is saved.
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
                        Intent intent = new Intent(getApplicationContext(), ReportedProjectInfoActivity.class);
                        intent.putExtra("projectId", updateInfo_hecha.getProjectID());
                        intent.putExtra("spId", updateInfo_hecha.getSubProjectID());
                        intent.putExtra("projectName", updateInfo_hecha.getProjectName());
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
        // Runs once, when the popup is built and after the listeners are attached, not on each
        // submit.
        saveImageData();
    }

}
