/*
 * Shows a project's verification tasks in three server-paged tabs, falling back to cached MyTask
 * rows when there is no connection, and lets the user start a new report that begins with a
 * sign-in step. Message 5 on mHandler carries a task's configuration and ids. It asks for online
 * or offline mode and then opens a bottom popup that builds an UpdateInfo_HC record, collects
 * sign-in pictures and location, saves the record and moves on to the online or offline
 * questionnaire screen. Picked pictures arrive in onActivityResult; online they upload one at a
 * time through messages 444, 6 and 7, which share uploadCount and totalCount. Counter badges come
 * from the local database and one server call, and receiving a task by token runs through
 * decryptToken to SelectAreaActivity.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.google.android.material.appbar.AppBarLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.AppRadioButton;
import com.velsalor.newxunchabao_xun.MyViews.MyGridView;
import com.velsalor.newxunchabao_xun.MyViews.SpacesItemDecoration;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter;
import com.velsalor.newxunchabao_xun.adapter.MyTaskAdapter_HC;
import com.velsalor.newxunchabao_xun.adapter.ReceiveTaskDialogAdapter;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.dialog.ReceiveTaskDialog;
import com.velsalor.newxunchabao_xun.dialog.UploadProgressDialog;
import com.velsalor.newxunchabao_xun.dialog.UploadTypeDialog;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.MyTask;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;
import com.velsalor.newxunchabao_xun.entity.QuestionnaireInfo;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.TokenInfo;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.gaodeutils.GaodeMapActivity;
import com.velsalor.newxunchabao_xun.lister.AppBarStateChangeListener;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
import com.velsalor.newxunchabao_xun.service.TrackService;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.FcfrtAppBhUtils;
import com.velsalor.newxunchabao_xun.utils.ImageUtil;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;
import com.velsalor.newxunchabao_xun.utils.ThreadUtil;
import com.velsalor.newxunchabao_xun.utils.ToastUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is shared through fields rather than parameters: the handler writes task ids and
 * configs that getPopupWindow, its submit button and the picker result read later, so message 5
 * must have filled them before the popup opens.
 */
public class HeChaProjectInfoActivity extends BaseActivity {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.layout5)
    RelativeLayout layout5;
    @BindView(R.id.projectName)
    TextView projectName;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.pull_to_refresh_listview)
    XRecyclerView mXRecyclerView;
    @BindView(R.id.listview_lixian)
    RecyclerView mRecyclerView;
    @BindView(R.id.relayout)
    RelativeLayout relayout;
    @BindView(R.id.text4)
    TextView text4;
    @BindView(R.id.quchuli)
    TextView quchuli;
    @BindView(R.id.relativeLayout_quchuli)
    RelativeLayout relativeLayoutQuchuli;
    @BindView(R.id.jinggao)
    ImageView jinggao;
    @BindView(R.id.finish)
    TextView finish;
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;
    @BindView(R.id.text_tip)
    TextView textTip;
    @BindView(R.id.mytask)
    RelativeLayout mytask;
    @BindView(R.id.receiveTask)
    TextView receiveTask;
    /**
     * Last page merged into the list; a refresh resets it to 1 and each successful load-more adds
     * one, so onLoadMore always asks for pageNo + 1.
     */
    private int pageNo = 1;
    /**
     * Page count from the last response's result.pages; a load-more for page pageNum stops paging
     * once pageNum is no longer below it.
     */
    private int totalPages = 0;
    private String projectname;
    private String areaDescription;
    /**
     * Folder segment of every picture storage key (zipoutput/projectId/hash/case/pic/name); set
     * once in initView and reused by each upload and picture row from this screen.
     */
    private String hash;
    private UploadProgressDialog uploadProgressDialog;
    private MyGridView myGridView;
    private QuestionnaireInfo questionnaireInfo;
    /**
     * Dispatches on msg.what. The handler is created with the activity on the main thread, so
     * every case may touch views directly, which the upload chain and list reloads rely on.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // Case 5 copies a task's configs and ids from the bundle into fields;
                    // getPopupWindow and the popup's submit button read them later to fill the new
                    // report.
                    questionnaireInfo = (QuestionnaireInfo) msg.getData()
                            .getSerializable("questionnaire");
                    baseConfigOut = (BaseConfigOut) msg.getData()
                            .getSerializable("baseConfigOut");
                    reportConfigOut = (ReportConfigOut) msg.getData()
                            .getSerializable("reportConfigOut");
                    projectId = msg.getData().getString("projectID");
                    subProjectID = msg.getData().getString("subProjectID");
                    taskID = msg.getData().getString("taskID");
                    totalAreaName = msg.getData().getString("totalAreaName");

                    areaName = msg.getData().getString("areaname");
                    areaId = msg.getData().getString("areaId");
                    areaDescription = msg.getData().getString("areaDescription");
                    // With no reportConfigOut in the message, isSignIn keeps its previous value (1
                    // at start), and that value decides whether the popup shows the sign-in
                    // section.
                    if (reportConfigOut != null) {
                        isSignIn = reportConfigOut.getIsSignIn();
                        reportConfigOut.getIsWatermark();
                    }


                    // The mode dialog is shown only while the activity is alive, since a dialog
                    // needs a live window. Both mode buttons set uploadFlag before calling
                    // getPopupWindow, so the popup, the picker and the submit button all see the
                    // chosen mode.
                    if (!ActivityUtil.isDestroy(HeChaProjectInfoActivity.this)) {

                        mUploadTypeDialog = new UploadTypeDialog(HeChaProjectInfoActivity.this, R.style.dialog, "请选择网络环境").setNegativeButton("无网络").setPositiveButton("有网络").setTitle("提示");
                        mUploadTypeDialog.show();


                        mUploadTypeDialog.submitTxt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The positive button selects "有网", which later means immediate
                                // picture upload and the online questionnaire.
                                uploadFlag = "有网";
                                mUploadTypeDialog.dismiss();
                                getPopupWindow();
                            }
                        });

                        mUploadTypeDialog.cancelTxt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The negative button selects "无网", which later means pictures are
                                // only stored locally and the offline questionnaire opens.
                                uploadFlag = "无网";
                                mUploadTypeDialog.dismiss();
                                getPopupWindow();
                            }
                        });

                        // Closing the dialog without a choice leaves uploadFlag as it was and
                        // opens no popup.
                        mUploadTypeDialog.close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mUploadTypeDialog.dismiss();
                            }
                        });


                    }


                    break;
                case 10:
                    // Case 10 removes the grid picture at the given position: first its sign-in
                    // row, matched by local path, the current report id and type "signIn", then
                    // the in-memory entry, then the grid is rebuilt.
                    int position = msg.getData().getInt("position", 0);
                    String picpath = pictureList.get(position);
                    try {
                        PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo_hc = MyApp.dbUtils.findFirst(Selector.from(PictureInfoOrRecordInfo_HC.class).where("localPath", "=", picpath).and("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()).and("type", "=", "signIn"));
                        if (pictureInfoOrRecordInfo_hc != null) {
                            MyApp.dbUtils.delete(pictureInfoOrRecordInfo_hc);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    pictureList.remove(position);
                    // Offline, pictureList was filled in the same order as mSelectPictures, so the
                    // same index removes the matching picked item; online, mSelectPictures holds
                    // only the last upload batch and is not touched here.
                    if ("无网".equals(uploadFlag)) {
                        mSelectPictures.remove(position);
                    }
                    saveImageData();
                    break;
                case 302:
                    try {
                        // Case 302 hands initAddress to ThreadUtil by reflection. getMethod finds
                        // only public methods, which is why initAddress is public; renaming it
                        // lands in the NoSuchMethodException branch, which only prints a stack
                        // trace.
                        ThreadUtil.getInstance().add(HeChaProjectInfoActivity.this.getClass().getMethod("initAddress"), HeChaProjectInfoActivity.this);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }

                    break;
                case 66:
                    // Case 66 reloads the list, then deletes every local UpdateInfo_HC row for the
                    // projectID and taskID carried in the message.
                    mXRecyclerView.refresh();
                    projectId = msg.getData().getString("projectID");
                    taskID = msg.getData().getString("taskID");
                    try {
                        List<UpdateInfo_HC> updateInfo_hechaList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("projectID", "=", projectId).and("taskID", "=", taskID));
                        if (updateInfo_hechaList != null && updateInfo_hechaList.size() > 0) {
                            MyApp.dbUtils.deleteAll(updateInfo_hechaList);
                        }


                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    // Case 7 counts a failed picture as finished so the chain still moves on: with
                    // a batch of 3, a failure on the second gives uploadCount 2, and 444 then
                    // uploads the third.
                    uploadCount += 1;
                    if (uploadCount < totalCount) {
                        mHandler.sendEmptyMessage(444);
                    }
                    // The progress dialog closes when the finished count equals the batch size,
                    // whether the last picture succeeded or failed.
                    if (uploadCount == mSelectPictures.size()) {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.dismiss();
                        }
                    }
                    String json = msg.getData().getString("message");
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    LogUtil.i(json);
                    break;
                case 6:
                    // Case 6 records a successful upload: the dialog shows uploadCount/totalCount,
                    // e.g. 2/3 after the second of three, and the next picture is requested while
                    // the count is still below totalCount.
                    uploadCount += 1;
                    if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                        uploadProgressDialog.jindu.setText(uploadCount + "/" + totalCount);
                        uploadProgressDialog.progressbar.setProgress(uploadCount);
                    }
                    if (uploadCount < totalCount) {
                        mHandler.sendEmptyMessage(444);
                    }
                    final String uploadOssUrl = msg.getData().getString("uploadOssUrl");

                    String localFile = msg.getData().getString("localFile");
                    LogUtil.i(uploadOssUrl);
                    // The grid shows the local file path, not the uploaded address, and online
                    // pictures reach the grid only here, one per success.
                    pictureList.add(localFile);
                    saveImageData();
                    try {
                        // Every picture row whose aliyunpath equals the uploaded address is marked
                        // "上传成功", which removes it from the pending-picture count in
                        // getAbnormalCaseNum.
                        List<PictureInfoOrRecordInfo_HC> pictureInfoOrRecordInfo_hcList = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("aliyunpath", "=", uploadOssUrl));
                        if (pictureInfoOrRecordInfo_hcList.size() > 0) {
                            for (int i = 0; i < pictureInfoOrRecordInfo_hcList.size(); i++) {
                                PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo_hc = pictureInfoOrRecordInfo_hcList.get(i);
                                pictureInfoOrRecordInfo_hc.setUploadType("上传成功");
                                MyApp.dbUtils.update(pictureInfoOrRecordInfo_hc, "uploadType");
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    if (uploadCount == mSelectPictures.size()) {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.dismiss();
                        }
                    }
                    break;
                case 444:
                    // Case 444 uploads mSelectPictures at index uploadCount, so uploadCount must
                    // be below the list size when it is sent. The key is the folder path plus the
                    // text after the last slash, e.g. /sdcard/DCIM/a.jpg gives
                    // zipoutput/projectId/hash/case/pic/a.jpg; mHandler is passed along with the
                    // local path.
                    MyApp.mService.asyncPutImage("zipoutput/" + projectId + "/" + hash + "/case/pic/" + mSelectPictures.get(uploadCount).getRealPath().substring(mSelectPictures.get(uploadCount).getRealPath().lastIndexOf("/") + 1), mSelectPictures.get(uploadCount).getRealPath(), mHandler);

                    break;

                case 77788:
                    // Case 77788 starts TrackService with TrackService.Control.PLAY stored in the
                    // intent extras under the key "Key".
                    Context context = getApplicationContext();
                    //开始追踪
                    Intent trackServiceIntent = new Intent(context, TrackService.class);
                    Bundle trackServciceIntentBundle = new Bundle();
                    trackServciceIntentBundle.putSerializable("Key",
                            TrackService.Control.PLAY);
                    trackServiceIntent.putExtras(trackServciceIntentBundle);
                    startService(trackServiceIntent);
                    break;

            }
            super.handleMessage(msg);
        }
    };
    private String subProjectID;
    /**
     * Defaults to 1, so the popup shows the sign-in section unless a config read in message 5 says
     * otherwise.
     */
    private int isSignIn = 1;
    private String areaId;
    private String areaName;
    private BaseConfigOut baseConfigOut;
    private ReportConfigOut reportConfigOut;
    private String totalAreaName;
    private String taskID;
    private UpdateInfo_HC updateInfo_hecha;
    /**
     * Id of the report being built. initView sets one to derive hash, getPopupWindow replaces it
     * per popup, and the picture rows and the saved UpdateInfo_HC are all linked through it.
     */
    private String newRepotItemId;
    /**
     * Backing list of the pull-to-refresh adapter; getMyTaskList clears or appends it on the UI
     * thread and passes it to setData.
     */
    private List<MyTask> mMyTaskList;

    @BindView(R.id.radiobutton1)
    AppRadioButton radiobutton1;
    @BindView(R.id.radiobutton2)
    AppRadioButton radiobutton2;
    @BindView(R.id.radiobutton3)
    AppRadioButton radiobutton3;
    @BindView(R.id.radiogroup)
    RadioGroup radiogroup;
    @BindView(R.id.layout_contain)
    LinearLayout layoutContain;
    @BindView(R.id.beibohui_number)
    TextView beibohuiNumber;
    @BindView(R.id.layout_beibohui)
    RelativeLayout layoutBeibohui;
    @BindView(R.id.yichang_number)
    TextView yichangNumber;
    @BindView(R.id.caogaoxiang_number)
    TextView caogaoxiangNumber;
    @BindView(R.id.layout_caogao)
    RelativeLayout layoutCaogao;
    private String projectId;
    private Map<String, String> reqBody;
    /**
     * Mode chosen in the network dialog; "有网" routes pictures to immediate upload and the online
     * questionnaire, any other value to local storage and the offline questionnaire.
     */
    private String uploadFlag = "有网";
    private TextView tv_address;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoList_signIn;
    /**
     * File paths shown in the picture grid, whose adapter is built with a limit of 9.
     */
    private final List<String> pictureList = new ArrayList<>();
    /**
     * Current picker batch: online it holds only the pictures being uploaded now, offline it holds
     * the whole picked set, kept index-for-index with pictureList.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    /**
     * Index of the next picture to upload and the number finished so far; cases 6 and 7 advance it
     * and the picker result resets it to 0.
     */
    private int uploadCount = 0;
    private int totalCount = 0;
    @BindView(R.id.appbarLayout)
    AppBarLayout appbarLayout;
    @BindView(R.id.iv_toTop)
    ImageView ivToTop;
    private UploadTypeDialog mUploadTypeDialog;
    /**
     * Selected tab as sent to getMyTaskList, one of "0", "1" or "2", set by the radio group and
     * passed to the adapters.
     */
    private String type = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_he_cha_project_info;
    }

    /**
     * Starts the location lookup that writes into tv_address. On API 23 and later, when neither
     * coarse nor fine location is granted, it only requests both with code 50 and returns without
     * starting the lookup.
     */
    public void initAddress() {
        if (Build.VERSION.SDK_INT >= 23) {
            // 检查该权限是否已经获取
            int i = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int j = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            // 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
            if (i != PackageManager.PERMISSION_GRANTED && j != PackageManager.PERMISSION_GRANTED) {
                // 如果没有授予该权限，就去提示用户请求
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 50);
            } else {

                GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
            }
        } else {
            GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
        }

    }


    /**
     * Builds the draft report and the bottom sheet where the user signs in; one call per chosen
     * task.
     */
    private void getPopupWindow() {
        // A fresh UpdateInfo_HC and report id are made per popup; uploadType starts as "未核查", the
        // value getAbnormalCaseNum counts as a draft, and the questionnaire is stored as fastjson
        // text.
        updateInfo_hecha = new UpdateInfo_HC();
        newRepotItemId = PWUtils.getUUID();

        // value11 holds the chosen mode, value3 the hash and value2 the area description, value1
        // starts as "未上传", and the three data index fields are blank.
        updateInfo_hecha.setValue11(uploadFlag);
        updateInfo_hecha.setUploadType("未核查");
        updateInfo_hecha.setValue2(areaDescription);
        updateInfo_hecha.setValue1("未上传");
        updateInfo_hecha.setValue3(hash);
        updateInfo_hecha.setProjectName(projectname);
        updateInfo_hecha.setQuestionnaire(JSON.toJSONString(questionnaireInfo));
        updateInfo_hecha.setDataIndexCode("");
        updateInfo_hecha.setDataIndexId("");
        updateInfo_hecha.setDataIndexName("");
        updateInfo_hecha.setNewRepotItemID(newRepotItemId);
        updateInfo_hecha.setProjectID(projectId);
        updateInfo_hecha.setAreaName(areaName);
        updateInfo_hecha.setAreaId(areaId);
        updateInfo_hecha.setTotalAreaName(totalAreaName);
        updateInfo_hecha.setTaskID(taskID);
        updateInfo_hecha.setSubProjectID(subProjectID);
        updateInfo_hecha.setTerminalType(PWUtils.getSystemModel());
        View view;
        PopupWindow popupWindow;

        view = LayoutInflater.from(this).inflate(R.layout.popupwindow_gridview3, null, false);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A focusable popup with INPUT_METHOD_NEEDED and ADJUST_RESIZE lets the description field
        // take the keyboard and resize the window, which is what the layout listener and
        // doScrollEvent react to.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window is dimmed to 0.5 alpha while the popup is open; PopupDismissListener receives
        // the dismissal.
        PWUtils.backgroundAlpha(0.5f, this);//设置屏幕透明度
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // Height is 90% of the screen height, rounded, e.g. 2000 px gives 1800 px, and the sheet
        // is shown from the bottom of the decor view.
        int popupHeight = Math.round(screenHeight * 0.9f);
        popupWindow.setHeight(popupHeight);
        popupWindow.setAnimationStyle(R.style.pop_shop_anim);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        myGridView = view.findViewById(R.id.gridView);

        ImageView xiala = view.findViewById(R.id.xiala);
        ImageView image_empty = view.findViewById(R.id.image_empty);
        EditText description = view.findViewById(R.id.description);


        ScrollView scrollView = view.findViewById(R.id.scrollView);

        // The pull-down arrow dismisses the popup without saving anything.
        xiala.setOnClickListener(v -> popupWindow.dismiss());
        final RelativeLayout layout_dingwei = view.findViewById(R.id.layout_dingwei);
        LinearLayout layout_zhaopian = view.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = view.findViewById(R.id.tv_qiandaoxinxi);
        TextView tv_areaDescription = view.findViewById(R.id.tv_areaDescription);
        TextView areaDescription1 = view.findViewById(R.id.areaDescription);
        RelativeLayout layout_areaDescription = view.findViewById(R.id.layout_areaDescription);

        // Kept in a field so the location lookup started by message 302 and the map result in
        // onActivityResult can both write into it.
        tv_address = view.findViewById(R.id.address);

        areaDescription1.setMovementMethod(ScrollingMovementMethod.getInstance());
        //设置手动滚动 TextView
        areaDescription1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }

        });


        // With no area description and sign-in off there is nothing to show, so only the empty
        // image appears. Otherwise the sign-in and description sections are decided separately,
        // e.g. isSignIn 0 with a description shows just the description.
        if (PWUtils.isEmpty(areaDescription) && isSignIn != 1) {
            image_empty.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
            tv_qiandaoxinxi.setVisibility(View.GONE);
            layout_dingwei.setVisibility(View.GONE);
            layout_zhaopian.setVisibility(View.GONE);
            layout_areaDescription.setVisibility(View.GONE);
            tv_areaDescription.setVisibility(View.GONE);
        } else {
            image_empty.setVisibility(View.GONE);
            if (isSignIn == 1) {
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
                // The location row opens GaodeMapActivity with request code 8888; the chosen
                // address comes back through onActivityResult into tv_address.
                layout_dingwei.setOnClickListener(v -> {
                    startActivityForResult(new Intent(getApplicationContext(), GaodeMapActivity.class), 8888);
                });
                // The location lookup starts only when the sign-in section is visible, by posting
                // message 302.
                mHandler.sendEmptyMessage(302);
            } else {
                description.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
            }
            if (!PWUtils.isEmpty(areaDescription)) {
                layout_areaDescription.setVisibility(View.VISIBLE);
                tv_areaDescription.setVisibility(View.VISIBLE);
                areaDescription1.setText(areaDescription);
            } else {
                layout_areaDescription.setVisibility(View.GONE);
                tv_areaDescription.setVisibility(View.GONE);
            }
        }


        // One-element array so the layout lambda can carry the scroll position from before the
        // keyboard opened from one layout pass to the next.
        final int[] statusBarHeight = {0};
        // Runs on every layout pass, including the resize caused by the soft keyboard under
        // SOFT_INPUT_ADJUST_RESIZE.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            doScrollEvent(scrollView, statusBarHeight, description);
        });


        View button = view.findViewById(R.id.button);
        // Submit records the sign-in location and a "latitude,longitude" coordinate from
        // SharePreferenceUtils temp values, the current time and the typed text; with sign-in off
        // the location fields are blank.
        button.setOnClickListener(v -> {
            if (isSignIn == 1) {
                updateInfo_hecha.setSignInLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                updateInfo_hecha.setSignInCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
            } else {
                updateInfo_hecha.setSignInLocation("");
                updateInfo_hecha.setSignInCoordinate("");
            }
            updateInfo_hecha.setSignInTime(new Date(System.currentTimeMillis()));
            updateInfo_hecha.setSignInDescription("" + description.getText());


            // The report is saved and the questionnaire opened only when the questionnaire has
            // JSON text; otherwise the click changes only the in-memory record and the popup stays
            // open.
            if (questionnaireInfo != null && !TextUtils.isEmpty(questionnaireInfo.getQueJson())) {
                try {

                    updateInfo_hecha.setRecordAudio("");
                    try {
                        // Sign-in pictures are read back from the database for this report id
                        // rather than from the grid, so they carry the storage paths set in
                        // onActivityResult.
                        pictureInfoList_signIn = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemId).and("type", "=", "signIn").and("style", "=", "picture"));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (pictureInfoList_signIn != null) {
                        // Joins storage paths with commas and no trailing comma, e.g. rows a and b
                        // give "a,b"; a null result or no rows store an empty string.
                        StringBuffer sbuf = null;
                        if (pictureInfoList_signIn.size() > 0) {
                            for (int i = 0; i < pictureInfoList_signIn.size(); i++) {

                                if (sbuf == null) {
                                    sbuf = new StringBuffer();
                                } else {
                                    sbuf.append(",");
                                }
                                sbuf.append(pictureInfoList_signIn.get(i).getAliyunpath());
                            }
                            updateInfo_hecha.setSignInPhoto(sbuf.toString());
                        } else {
                            updateInfo_hecha.setSignInPhoto("");
                        }
                    } else {
                        updateInfo_hecha.setSignInPhoto("");
                    }


                    // Sign-out fields are cleared here; sign-out time is set to now so answer time
                    // can be derived.
                    updateInfo_hecha.setSignOutPhoto("");
                    updateInfo_hecha.setSignOutDescription("");
                    updateInfo_hecha.setSignOutLocation("");
                    updateInfo_hecha.setSignOutCoordinate("");

                    // Answer time is whole seconds from sign-in to now. Both stamps are taken in
                    // this click, so it is often 0, e.g. 300 ms gives 0; a value of 0 or less is
                    // stored as 100.
                    Date signintime = updateInfo_hecha.getSignInTime();
                    Date signouttime = new Date(System.currentTimeMillis());
                    updateInfo_hecha.setSignOutTime(signouttime);
                    int answerTime = (int) ((signouttime.getTime() - signintime.getTime()) / 1000);
                    if (answerTime <= 0) {
                        updateInfo_hecha.setAnswerTime(100);
                    } else {
                        updateInfo_hecha.setAnswerTime(answerTime);
                    }

                    // Rows with the same report id are deleted before saving, so one UpdateInfo_HC
                    // per id remains even if submit runs twice.
                    List<UpdateInfo_HC> hcUpdateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", newRepotItemId));
                    if (hcUpdateInfoList.size() > 0) {
                        MyApp.dbUtils.deleteAll(hcUpdateInfoList);
                    }

                    MyApp.dbUtils.save(updateInfo_hecha);
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    Intent intent;
                    // The chosen mode picks the questionnaire screen; both configs, the source
                    // "report" and the report id travel in the intent, and this screen finishes
                    // after starting it.
                    if ("有网".equals(uploadFlag)) {
                        intent = new Intent(this, QuestionnaireOnLineActivity_HC.class);
                    } else {

                        intent = new Intent(this, QuestionnaireOffLineActivity_HC.class);
                    }
                    intent.putExtra("reportConfigOut", reportConfigOut);
                    intent.putExtra("baseConfigOut", baseConfigOut);
                    intent.putExtra("from", "report");
                    intent.putExtra("newRepotItemID", newRepotItemId);
                    startActivity(intent);
                    finish();
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        });
        // Starts the grid empty for the new report, which also binds the add-picture click to the
        // now-existing myGridView.
        getImageData();


    }

    /**
     * 监听软件盘弹起事件
     *
     * @param scrollView 根布局
     * @param inputs     需要进行处理的输入框
     */
    private void doScrollEvent(ScrollView scrollView, int[] statusBarHeight, EditText... inputs) {
        Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        scrollView.getWindowVisibleDisplayFrame(r);
        // e.g. a height of 1800 with a visible bottom of 1100 gives 700, read as an open keyboard.
        final int heightDiff = scrollView.getHeight() - r.bottom;

        //获取scrollView在窗口的可视位置
        int scrollY = scrollView.getScrollY();

        for (EditText input : inputs) {
            if (!input.isFocused()) {
                continue;
            }
            // With the keyboard open, the scroll position is saved and the view scrolls by how far
            // the input's bottom sits below the visible frame, e.g. bottom 1300 against 1100
            // scrolls 200.
            if (heightDiff > 100) {
                //这里就是我们当前正在输入的view在软键盘弹起来后，所在的最底层的y值
                int[] location = new int[2];
                statusBarHeight[0] = scrollY;
                input.getLocationInWindow(location);
                int bottom = location[1] + input.getHeight();
                if (bottom > r.bottom) {
                    int delta = bottom - r.bottom;
                    scrollView.scrollBy(0, delta);
                }
            } else {
                // With the keyboard closed, the saved position is restored and then read back, so
                // the next pass compares against where the view really is.
                if (statusBarHeight[0] != scrollY) {
                    scrollView.scrollTo(0, statusBarHeight[0]);
                }
                statusBarHeight[0] = scrollView.getScrollY();
            }
            break;
        }
    }

    /**
     * Rebuilds the grid adapter from pictureList every time (limit 9, mHandler for item actions)
     * and rebinds the add-cell click; before the popup exists myGridView is null and nothing is
     * bound.
     */
    private void saveImageData() {
        MyGridViewAdapter myGridViewAdapter = new MyGridViewAdapter(pictureList, this, 9, mHandler, 1);
        if (myGridView != null) {
            myGridView.setAdapter(myGridViewAdapter);
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A click at position == pictureList.size() is treated as the add-picture
                    // cell. Request code CHOOSE_REQUEST brings the result back to onActivityResult.
                    if (position == pictureList.size()) {
                        // Online, each pick is a new upload batch, so the batch list is cleared
                        // and the limit is what remains of 9, e.g. 3 shown allow 6 more. Offline,
                        // the picker gets the full 9 and the current batch, and the result
                        // replaces the whole set.
                        if ("有网".equals(uploadFlag)) {
                            mSelectPictures.clear();
                            ImageUtil.selectPicture(HeChaProjectInfoActivity.this, true, PictureConfig.MULTIPLE, 9 - pictureList.size(), mSelectPictures, PictureConfig.CHOOSE_REQUEST);
                        } else {

                            ImageUtil.selectPictureWithCompress(HeChaProjectInfoActivity.this, true, PictureConfig.MULTIPLE, 9, mSelectPictures, PictureConfig.CHOOSE_REQUEST);
                        }

                    }
                }
            });
        }

    }

    /**
     * Clears both picture lists so a new report starts with no pictures, then rebuilds the grid.
     */
    private void getImageData() {
        mSelectPictures.clear();
        pictureList.clear();
        saveImageData();
    }


    private String spId;

    /**
     * Reads project data from the intent, sets up the list, then fills it from the server when
     * connected or from cached MyTask rows when not, and finally fills the counters.
     */
    @Override
    protected void init() {

        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        projectId = getIntent().getStringExtra("projectId");
        spId = getIntent().getStringExtra("spId");
        projectname = getIntent().getStringExtra("projectName");
        baseConfigOut = (BaseConfigOut) getIntent().getSerializableExtra("baseConfigOut");
        // The report config arrives under the extra key "verificationConfigOut"; when it is null,
        // getMyTaskList reads it from the cache instead.
        reportConfigOut = (ReportConfigOut) getIntent().getSerializableExtra("verificationConfigOut");


        // Names longer than 16 characters are split after the 8th, e.g. 20 characters become 8, a
        // line break and the other 12.
        if (!TextUtils.isEmpty(projectname) && projectname.length() > 16) {
            projectName.setText(projectname.substring(0, 8) + "\n" + projectname.substring(8, projectname.length()));
        } else {
            projectName.setText(projectname);
        }


        initView();
        if (NetUtils.isNetworkConnected(getApplicationContext())) {
            mXRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            // refresh() fires the loading listener's onRefresh, which loads page 1 of the current
            // tab after a 1000 ms delay.
            mXRecyclerView.refresh();
        } else {
            mXRecyclerView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            List<MyTask> myTaskList = null;
            try {
                // spId narrows the cached tasks only when the intent supplies a non-empty one.
                if (!PWUtils.isEmpty(spId)) {
                    myTaskList = MyApp.dbUtils.findAll(Selector.from(MyTask.class).where("projectId", "=", projectId).and("spId", "=", spId));
                } else {
                    myTaskList = MyApp.dbUtils.findAll(Selector.from(MyTask.class).where("projectId", "=", projectId));
                }

            } catch (DbException e) {
                e.printStackTrace();
            }
            if (myTaskList != null && myTaskList.size() > 0) {
                // Tasks that already have a local UpdateInfo_HC are dropped, with i-- so the item
                // shifted into the removed slot is still checked. The rest are flagged 1 or 0 by
                // whether the cache holds text under the task id plus "questionnaireObj".
                for (int i = 0; i < myTaskList.size(); i++) {
                    UpdateInfo_HC updateInfo_hecha = null;
                    try {
                        updateInfo_hecha = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo_HC.class).where("taskID", "=", myTaskList.get(i).getId()));
                        if (updateInfo_hecha != null) {
                            myTaskList.remove(i);
                            i--;
                        } else {
                            String questionnaireObj = MyApp.acache.getAsString(myTaskList.get(i).getId() + "questionnaireObj");
                            if (!TextUtils.isEmpty(questionnaireObj)) {
                                myTaskList.get(i).setIsDownloadQueJson(1);
                            } else {
                                myTaskList.get(i).setIsDownloadQueJson(0);
                            }
                        }

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                if (myTaskList.size() > 0) {
                    // Offline, the plain RecyclerView gets a new adapter, also stored in
                    // myHeCHaTaskAdapter, with the same spacing map as the online list: 20 at the
                    // bottom, 0 elsewhere.
                    myHeCHaTaskAdapter = new MyTaskAdapter_HC(myTaskList, this, mHandler, type);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    //设置布局管理器
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    HashMap<String, Integer> spacemap = new HashMap<>();
                    spacemap.put("top_space", 0);
                    spacemap.put("bottom_space", 20);
                    spacemap.put("left_space", 0);
                    spacemap.put("right_space", 0);
                    SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(spacemap, true);
                    mRecyclerView.addItemDecoration(spacesItemDecoration);
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setAdapter(myHeCHaTaskAdapter);
                }

            } else {
                // With no connection and no cached tasks only a toast appears; both lists stay
                // empty.
                Toast.makeText(getApplicationContext(), "暂无网络且无缓存 ", Toast.LENGTH_SHORT).show();
            }
        }
        // Counters are filled on every start, online or not: abnormal and draft counts from the
        // database, the rejected count from the server.
        getAbnormalCaseNum();
        getRejectedNmu();
    }

    private MyTaskAdapter_HC myHeCHaTaskAdapter;

    /**
     * Creates the report id and hash, binds the pull-to-refresh list to mMyTaskList, and wires the
     * app bar, the receive-task button and the tab group.
     */
    private void initView() {
        newRepotItemId = PWUtils.getUUID();
        // hash is the id's hashCode remainder by 30000, so it lies between -29999 and 29999, e.g.
        // a hashCode of 123456 gives "3456".
        hash = "" + (newRepotItemId.hashCode() % 30000);
        mMyTaskList = new ArrayList<>();
        myHeCHaTaskAdapter = new MyTaskAdapter_HC(mMyTaskList, this, mHandler, type);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        //设置布局管理器
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        HashMap<String, Integer> spacemap = new HashMap<>();
        spacemap.put("top_space", 0);
        spacemap.put("bottom_space", 20);
        spacemap.put("left_space", 0);
        spacemap.put("right_space", 0);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(spacemap, true);
        mXRecyclerView.addItemDecoration(spacesItemDecoration);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setAdapter(myHeCHaTaskAdapter);
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Both loads run 1000 ms after the gesture; load-more asks for the page after
                // pageNo, and pageNo advances only when that page arrives.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getMyTaskList(1, type, "刷新");
                    }

                }, 1000);

            }

            @Override
            public void onLoadMore() {

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getMyTaskList(pageNo + 1, type, "加载更多");
                    }

                }, 1000);

            }
        });

        // Expanded or midway keeps the main status bar color and hides the to-top button;
        // collapsed switches to gray and shows it.
        appbarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    //展开状态
                    ivToTop.setVisibility(View.GONE);
                    StatusBarUtils.setWindowStatusBarColor(HeChaProjectInfoActivity.this, R.color.mainColor);
                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    StatusBarUtils.setWindowStatusBarColor(HeChaProjectInfoActivity.this, R.color.background_gray);
                    ivToTop.setVisibility(View.VISIBLE);
                } else {
                    //中间状态
                    ivToTop.setVisibility(View.GONE);
                    StatusBarUtils.setWindowStatusBarColor(HeChaProjectInfoActivity.this, R.color.mainColor);
                }
            }
        });


        try {
            // Stored tokens for this project with value1 "核查" fill the receive dialog; the receive
            // button is visible only when at least one exists, which is what lets onClick read
            // index 0.
            tokenInfoList = MyApp.dbUtils.findAll(Selector.from(TokenInfo.class).where("projectID", "=", projectId).and("value1", "=", "核查"));
            if (tokenInfoList != null && tokenInfoList.size() > 0) {
                receiveTask.setVisibility(View.VISIBLE);
            } else {
                receiveTask.setVisibility(View.GONE);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }


        // Changing tab sets type and refreshes, so each switch reloads page 1 of the new tab and
        // replaces the list.
        radiogroup.setOnCheckedChangeListener((group, checkedId) -> {

            switch (checkedId) {
                case R.id.radiobutton1:
                    type = "0";
                    mXRecyclerView.refresh();
                    break;
                case R.id.radiobutton2:
                    type = "1";
                    mXRecyclerView.refresh();
                    break;
                case R.id.radiobutton3:
                    type = "2";
                    mXRecyclerView.refresh();
                    break;
            }

        });
    }

    /**
     * 获取任务列表
     */
    private void getMyTaskList(int pageNum, String type, String flag) {
        switch (type) {
            case "0":
                radiobutton1.setChecked(true);
                // The sorted map keeps the request keys in key order; isVerification carries the
                // tab value and the page size is fixed at 10.
                reqBody = new ConcurrentSkipListMap<>();
                reqBody.put("isDelete", "0");
                reqBody.put("projectId", projectId);
                reqBody.put("isVerification", type);
                reqBody.put("pageNo", String.valueOf(pageNum));

                reqBody.put("pageSize", String.valueOf(10));
                String json = JSON.toJSONString(reqBody);
                try {
                    NetUtils.getInstance().post(1, HeChaProjectInfoActivity.this, Constant.BASE_URL + Constant.GET_MY_TASK_LIST_HECHA, json, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            // The body is read once as a string; requireNonNull turns a missing
                            // body into a NullPointerException inside this callback.
                            String responseStr = Objects.requireNonNull(response.body()).string();
                            Log.i("11111111111", responseStr);
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);

                                // Only code 200 is parsed; any other code shows the server's
                                // message field as a long toast.
                                if (jsonObject.optInt("code") == 200) {
                                    JSONObject jsonObject2 = jsonObject.optJSONObject("result");
                                    JSONArray myTaskArr = jsonObject2.optJSONArray("records");

                                    totalPages = jsonObject2.optInt("pages");
                                    final List<MyTask> pageTasks = new ArrayList<>();
                                    // Each record is copied field by field; optString gives an
                                    // empty string for a missing key, and questionnaireTitle
                                    // becomes the questionnaire name.
                                    for (int i = 0; i < myTaskArr.length(); i++) {
                                        JSONObject obj = (JSONObject) myTaskArr.get(i);
                                        MyTask myTask = new MyTask();

                                        myTask.setIsReport(obj.optString("isReport"));
                                        myTask.setAreaDescription(obj.optString("areaDescription"));
                                        myTask.setType(obj.optString("type"));
                                        myTask.setUserId(obj.optString("userId"));
                                        myTask.setSpId(obj.optString("spId"));
                                        myTask.setAreaCode(obj.optString("areaCode"));
                                        myTask.setAreaId(obj.optString("areaId"));
                                        myTask.setAreaName(obj.optString("areaName"));
                                        myTask.setCreateTime(obj.optString("createTime"));
                                        myTask.setName(obj.optString("name"));
                                        myTask.setId(obj.optString("id"));
                                        myTask.setQuestionnaireName(obj.optString("questionnaireTitle"));
                                        myTask.setProjectId(obj.optString("projectId"));
                                        myTask.setReceiveType(obj.optString("receiveType"));
                                        // Each task copies its flags from reportConfigOut. When
                                        // that is null, the config cached under projectId plus
                                        // "verificationConfigOut" is parsed and stored in the
                                        // field, so later tasks, pages and tabs reuse it.
                                        if (reportConfigOut != null) {
                                            myTask.setIsAnswerModify(reportConfigOut.getIsAnswerModify());
                                            myTask.setIsAudioRecord(reportConfigOut.getIsAudioRecord());
                                            myTask.setIsSignIn(reportConfigOut.getIsSignIn());
                                            myTask.setIsSignOut(reportConfigOut.getIsSignOut());
                                            myTask.setIsTrackRecord(reportConfigOut.getIsTrackRecord());
                                            myTask.setIsAreaRepeatable(reportConfigOut.getIsAreaRepeatable());
                                        } else {
                                            //无配置时从缓存读取核查配置
                                            com.alibaba.fastjson.JSONObject configObj = com.alibaba.fastjson.JSONObject.parseObject(MyApp.acache.getAsString(projectId + "verificationConfigOut"));
                                            reportConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(configObj, ReportConfigOut.class);
                                            if (reportConfigOut != null) {
                                                myTask.setIsAnswerModify(reportConfigOut.getIsAnswerModify());
                                                myTask.setIsAudioRecord(reportConfigOut.getIsAudioRecord());
                                                myTask.setIsSignIn(reportConfigOut.getIsSignIn());
                                                myTask.setIsSignOut(reportConfigOut.getIsSignOut());
                                                myTask.setIsTrackRecord(reportConfigOut.getIsTrackRecord());
                                                myTask.setIsAreaRepeatable(reportConfigOut.getIsAreaRepeatable());
                                            }
                                        }
                                        //已在本地核查过的任务不再显示
                                        try {
                                            // On a database error the task is also left out, since
                                            // it is added only after a successful empty lookup.
                                            List<UpdateInfo_HC> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("taskID", "=", obj.optString("id")));
                                            if (updateInfoList == null || updateInfoList.size() <= 0) {
                                                pageTasks.add(myTask);
                                            }
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }


                                    // pageTasks is built on the callback thread and only handed
                                    // over; list changes, badge and adapter updates all run on the
                                    // UI thread.
                                    runOnUiThread(() -> {
                                        if ("刷新".equals(flag)) {
                                            mMyTaskList.clear();
                                        }
                                        mMyTaskList.addAll(pageTasks);
                                        // Tab 0's badge counts the merged list, so it grows with
                                        // each page, e.g. 10 after page 1 and 18 after a second
                                        // page of 8.
                                        int size = mMyTaskList.size();
                                        radiobutton1.setNumberDot(true, size + "");
                                        if (size > 0) {
                                            textTip.setVisibility(View.GONE);
                                            mXRecyclerView.setVisibility(View.VISIBLE);
                                        } else {
                                            textTip.setVisibility(View.VISIBLE);
                                            mXRecyclerView.setVisibility(View.GONE);
                                        }
                                        // Load-more advances pageNo, then stops paging when the
                                        // page just loaded is the last, e.g. with 3 pages, loading
                                        // page 3 calls setNoMore.
                                        if ("加载更多".equals(flag)) {
                                            pageNo++;
                                            if (pageNum < totalPages) {
                                                if (mXRecyclerView != null) {
                                                    mXRecyclerView.loadMoreComplete();
                                                    myHeCHaTaskAdapter.setData(mMyTaskList, type);
                                                }
                                            } else if (mXRecyclerView != null) {
                                                mXRecyclerView.setNoMore(true);
                                                myHeCHaTaskAdapter.setData(mMyTaskList, type);
                                            }
                                        } else {
                                            myHeCHaTaskAdapter.setData(mMyTaskList, type);
                                            pageNo = 1;
                                            if (mXRecyclerView != null) {
                                                mXRecyclerView.refreshComplete();
                                            }
                                        }
                                    });

                                } else {
                                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed response ends only a refresh spinner; the list and
                                // pageNo stay as they were.
                                if ("刷新".equals(flag)) {
                                    runOnUiThread(() -> mXRecyclerView.refreshComplete());
                                }
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            // On a network failure, the spinner for this load is stopped. The
                            // list and pageNo stay unchanged.
                            runOnUiThread(() -> {
                                if ("刷新".equals(flag)) {
                                    mXRecyclerView.refreshComplete();
                                } else {
                                    mXRecyclerView.loadMoreComplete();
                                }
                            });
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
                    break;
            case "1":
                radiobutton2.setChecked(true);
                // Tab 1 sends isVerification "1" and, unlike tab 0, keeps every returned task
                // without checking local reports.
                reqBody = new ConcurrentSkipListMap<>();
                reqBody.put("isDelete", "0");
                reqBody.put("projectId", projectId);
                reqBody.put("isVerification", type);
                reqBody.put("pageNo", String.valueOf(pageNum));

                reqBody.put("pageSize", String.valueOf(10));
                String json1 = JSON.toJSONString(reqBody);
                try {
                    NetUtils.getInstance().post(1, HeChaProjectInfoActivity.this, Constant.BASE_URL + Constant.GET_MY_TASK_LIST_HECHA, json1, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String responseStr = Objects.requireNonNull(response.body()).string();
                            Log.i("11111111111", responseStr);
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);

                                if (jsonObject.optInt("code") == 200) {
                                    JSONObject jsonObject2 = jsonObject.optJSONObject("result");
                                    JSONArray myTaskArr = jsonObject2.optJSONArray("records");

                                    totalPages = jsonObject2.optInt("pages");
                                    // Badge and empty tip use the server total, which spans all
                                    // pages, not just the items loaded so far.
                                    int total = jsonObject2.optInt("total");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            radiobutton2.setNumberDot(true, total + "");
                                            if (total > 0) {
                                                textTip.setVisibility(View.GONE);
                                                mXRecyclerView.setVisibility(View.VISIBLE);
                                            } else {
                                                textTip.setVisibility(View.VISIBLE);
                                                mXRecyclerView.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    final List<MyTask> pageTasks = new ArrayList<>();
                                    for (int i = 0; i < myTaskArr.length(); i++) {
                                        JSONObject obj = (JSONObject) myTaskArr.get(i);
                                        MyTask myTask = new MyTask();

                                        myTask.setIsReport(obj.optString("isReport"));
                                        myTask.setAreaDescription(obj.optString("areaDescription"));
                                        myTask.setType(obj.optString("type"));
                                        myTask.setUserId(obj.optString("userId"));
                                        myTask.setSpId(obj.optString("spId"));
                                        myTask.setAreaCode(obj.optString("areaCode"));
                                        myTask.setAreaId(obj.optString("areaId"));
                                        myTask.setAreaName(obj.optString("areaName"));
                                        myTask.setCreateTime(obj.optString("createTime"));
                                        myTask.setName(obj.optString("name"));
                                        myTask.setId(obj.optString("id"));
                                        myTask.setQuestionnaireName(obj.optString("questionnaireTitle"));
                                        myTask.setProjectId(obj.optString("projectId"));
                                        myTask.setReceiveType(obj.optString("receiveType"));
                                        if (reportConfigOut != null) {
                                            myTask.setIsAnswerModify(reportConfigOut.getIsAnswerModify());
                                            myTask.setIsAudioRecord(reportConfigOut.getIsAudioRecord());
                                            myTask.setIsSignIn(reportConfigOut.getIsSignIn());
                                            myTask.setIsSignOut(reportConfigOut.getIsSignOut());
                                            myTask.setIsTrackRecord(reportConfigOut.getIsTrackRecord());
                                            myTask.setIsAreaRepeatable(reportConfigOut.getIsAreaRepeatable());
                                        } else {
                                            //无配置时从缓存读取核查配置
                                            com.alibaba.fastjson.JSONObject configObj = com.alibaba.fastjson.JSONObject.parseObject(MyApp.acache.getAsString(projectId + "verificationConfigOut"));
                                            reportConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(configObj, ReportConfigOut.class);
                                            if (reportConfigOut != null) {
                                                myTask.setIsAnswerModify(reportConfigOut.getIsAnswerModify());
                                                myTask.setIsAudioRecord(reportConfigOut.getIsAudioRecord());
                                                myTask.setIsSignIn(reportConfigOut.getIsSignIn());
                                                myTask.setIsSignOut(reportConfigOut.getIsSignOut());
                                                myTask.setIsTrackRecord(reportConfigOut.getIsTrackRecord());
                                                myTask.setIsAreaRepeatable(reportConfigOut.getIsAreaRepeatable());
                                            }
                                        }
                                        pageTasks.add(myTask);
                                    }


                                    runOnUiThread(() -> {
                                        if ("刷新".equals(flag)) {
                                            mMyTaskList.clear();
                                        }
                                        mMyTaskList.addAll(pageTasks);
                                        if ("加载更多".equals(flag)) {
                                            pageNo++;
                                            if (pageNum < totalPages) {
                                                if (mXRecyclerView != null) {
                                                    mXRecyclerView.loadMoreComplete();
                                                    myHeCHaTaskAdapter.setData(mMyTaskList, type);
                                                }
                                            } else if (mXRecyclerView != null) {
                                                mXRecyclerView.setNoMore(true);
                                                myHeCHaTaskAdapter.setData(mMyTaskList, type);
                                            }
                                        } else {
                                            myHeCHaTaskAdapter.setData(mMyTaskList, type);
                                            pageNo = 1;
                                            if (mXRecyclerView != null) {
                                                mXRecyclerView.refreshComplete();
                                            }
                                        }
                                    });

                                } else {
                                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if ("刷新".equals(flag)) {
                                    runOnUiThread(() -> mXRecyclerView.refreshComplete());
                                }
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            runOnUiThread(() -> {
                                if ("刷新".equals(flag)) {
                                    mXRecyclerView.refreshComplete();
                                } else {
                                    mXRecyclerView.loadMoreComplete();
                                }
                            });
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
                    break;
            case "2":
                radiobutton3.setChecked(true);
                // Tab 2 sends isDelete "1" and no isVerification field; the rest of the request
                // matches the other tabs.
                reqBody = new ConcurrentSkipListMap<>();
                reqBody.put("isDelete", "1");
                reqBody.put("projectId", projectId);
                reqBody.put("pageNo", String.valueOf(pageNum));

                reqBody.put("pageSize", String.valueOf(10));
                String json2 = JSON.toJSONString(reqBody);
                try {
                    NetUtils.getInstance().post(1, HeChaProjectInfoActivity.this, Constant.BASE_URL + Constant.GET_MY_TASK_LIST_HECHA, json2, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String responseStr = Objects.requireNonNull(response.body()).string();
                            Log.i("11111111111", responseStr);
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);

                                if (jsonObject.optInt("code") == 200) {
                                    JSONObject jsonObject2 = jsonObject.optJSONObject("result");
                                    JSONArray myTaskArr = jsonObject2.optJSONArray("records");

                                    totalPages = jsonObject2.optInt("pages");
                                    int total = jsonObject2.optInt("total");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            radiobutton3.setNumberDot(true, total + "");
                                            if (total > 0) {
                                                textTip.setVisibility(View.GONE);
                                                mXRecyclerView.setVisibility(View.VISIBLE);
                                            } else {
                                                textTip.setVisibility(View.VISIBLE);
                                                mXRecyclerView.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    final List<MyTask> pageTasks = new ArrayList<>();
                                    for (int i = 0; i < myTaskArr.length(); i++) {
                                        JSONObject obj = (JSONObject) myTaskArr.get(i);
                                        MyTask myTask = new MyTask();

                                        // Only tab 2 gives each task this screen's projectname.
                                        myTask.setProjectName(projectname);
                                        myTask.setIsReport(obj.optString("isReport"));
                                        myTask.setAreaDescription(obj.optString("areaDescription"));
                                        myTask.setType(obj.optString("type"));
                                        myTask.setUserId(obj.optString("userId"));
                                        myTask.setSpId(obj.optString("spId"));
                                        myTask.setAreaCode(obj.optString("areaCode"));
                                        myTask.setAreaId(obj.optString("areaId"));
                                        myTask.setAreaName(obj.optString("areaName"));
                                        myTask.setCreateTime(obj.optString("createTime"));
                                        myTask.setName(obj.optString("name"));
                                        myTask.setId(obj.optString("id"));
                                        myTask.setQuestionnaireName(obj.optString("questionnaireTitle"));
                                        myTask.setProjectId(obj.optString("projectId"));
                                        myTask.setReceiveType(obj.optString("receiveType"));
                                        if (reportConfigOut != null) {
                                            myTask.setIsAnswerModify(reportConfigOut.getIsAnswerModify());
                                            myTask.setIsAudioRecord(reportConfigOut.getIsAudioRecord());
                                            myTask.setIsSignIn(reportConfigOut.getIsSignIn());
                                            myTask.setIsSignOut(reportConfigOut.getIsSignOut());
                                            myTask.setIsTrackRecord(reportConfigOut.getIsTrackRecord());
                                            myTask.setIsAreaRepeatable(reportConfigOut.getIsAreaRepeatable());
                                        } else {
                                            //无配置时从缓存读取核查配置
                                            com.alibaba.fastjson.JSONObject configObj = com.alibaba.fastjson.JSONObject.parseObject(MyApp.acache.getAsString(projectId + "verificationConfigOut"));
                                            reportConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(configObj, ReportConfigOut.class);
                                            if (reportConfigOut != null) {
                                                myTask.setIsAnswerModify(reportConfigOut.getIsAnswerModify());
                                                myTask.setIsAudioRecord(reportConfigOut.getIsAudioRecord());
                                                myTask.setIsSignIn(reportConfigOut.getIsSignIn());
                                                myTask.setIsSignOut(reportConfigOut.getIsSignOut());
                                                myTask.setIsTrackRecord(reportConfigOut.getIsTrackRecord());
                                                myTask.setIsAreaRepeatable(reportConfigOut.getIsAreaRepeatable());
                                            }
                                        }
                                        pageTasks.add(myTask);
                                    }


                                    runOnUiThread(() -> {
                                        if ("刷新".equals(flag)) {
                                            mMyTaskList.clear();
                                        }
                                        mMyTaskList.addAll(pageTasks);
                                        if ("加载更多".equals(flag)) {
                                            pageNo++;
                                            if (pageNum < totalPages) {
                                                if (mXRecyclerView != null) {
                                                    mXRecyclerView.loadMoreComplete();
                                                    myHeCHaTaskAdapter.setData(mMyTaskList, type);
                                                }
                                            } else if (mXRecyclerView != null) {
                                                mXRecyclerView.setNoMore(true);
                                                myHeCHaTaskAdapter.setData(mMyTaskList, type);
                                            }
                                        } else {
                                            myHeCHaTaskAdapter.setData(mMyTaskList, type);
                                            pageNo = 1;
                                            if (mXRecyclerView != null) {
                                                mXRecyclerView.refreshComplete();
                                            }
                                        }
                                    });

                                } else {
                                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if ("刷新".equals(flag)) {
                                    runOnUiThread(() -> mXRecyclerView.refreshComplete());
                                }
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            runOnUiThread(() -> {
                                if ("刷新".equals(flag)) {
                                    mXRecyclerView.refreshComplete();
                                } else {
                                    mXRecyclerView.loadMoreComplete();
                                }
                            });
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * 获取被驳回的数量
     */
    private void getRejectedNmu() {
        // The rejected count is the result field as a string, shown as is; a network failure is
        // ignored and the label keeps its text.
        NetUtils.getInstance().getDataAsynFromNet(this, Constant.BASE_URL + Constant.GET_REJECTED_NUM_HECHA + "?projectId=" + projectId, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String responseStr = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);

                    if (jsonObject.optInt("code") == 200) {


                        String num = jsonObject.optString("result");
                        LogUtil.i(num);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                beibohuiNumber.setText(num);
                            }
                        });


                    } else {
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Running total written by getAbnormalCaseNum, which adds to it instead of resetting; init
     * calls that method once per screen.
     */
    private int abnormalNum = 0;

    /**
     * 获取异常和草稿箱的数量
     */
    private void getAbnormalCaseNum() {

        try {
            List<UpdateInfo_HC> updateInfo_hechaList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("projectID", "=", projectId).and("uploadType", "=", "核查失败"));
            abnormalNum = abnormalNum + updateInfo_hechaList.size();
        } catch (DbException e) {
            e.printStackTrace();
        }


        try {
            List<PictureInfoOrRecordInfo_HC> pictureInfoOrRecordInfo_hcList = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("projectId", "=", projectId).and("uploadType", "!=", "上传成功"));
            // A pending picture is kept only if its report row exists and is marked "核查成功"; i--
            // re-checks the same index after each removal.
            for (int i = 0; i < pictureInfoOrRecordInfo_hcList.size(); i++) {
                PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo_hc = pictureInfoOrRecordInfo_hcList.get(i);
                try {
                    UpdateInfo_HC updateInfo_hecha = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", pictureInfoOrRecordInfo_hc.getNewRepotItemID()));
                    if (updateInfo_hecha != null) {
                        if (!updateInfo_hecha.getUploadType().equals("核查成功")) {
                            pictureInfoOrRecordInfo_hcList.remove(i);
                            i--;
                        }
                    } else {
                        pictureInfoOrRecordInfo_hcList.remove(i);
                        i--;
                    }

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            abnormalNum = abnormalNum + pictureInfoOrRecordInfo_hcList.size();
        } catch (DbException e) {
            e.printStackTrace();
        }
        yichangNumber.setText("" + abnormalNum);


        try {
            // "未核查" is the value getPopupWindow gives each new report, so this counts saved
            // reports that still hold it.
            List<UpdateInfo_HC> updateInfo_hcList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("projectID", "=", projectId).and("uploadType", "=", "未核查"));
            caogaoxiangNumber.setText("" + updateInfo_hcList.size());
        } catch (DbException e) {
            e.printStackTrace();
        }


    }

    /**
     * 解密Token
     */

    private void decryptToken(final String token) {
        NetUtils.getInstance().getDataAsynFromNet(this, Constant.BASE_URL + Constant.DECRYPT_TOKEN_HECHA + "?taskReceiveToken=" + Uri.encode(token), new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String responseStr = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);

                    if (jsonObject.optInt("code") == 200) {
                        JSONObject jsonObject2 = jsonObject.optJSONObject("result");
                        String projectId = jsonObject2.optString("projectId");
                        String subProjectId = jsonObject2.optString("subProjectId");
                        final String questionnaireId = jsonObject2.optString("questionnaireId");
                        LogUtil.i(questionnaireId);
                        final String questionnaireName = jsonObject2.optString("questionnaireTitle");
                        String projectName = jsonObject2.optString("subProjectName");

                        try {
                            // Tokens are matched by value: an existing row gets only a new receive
                            // time in yyyy-MM-dd HH:mm:ss, while a new row stores the decoded ids,
                            // names and value1 "核查", the value initView filters on.
                            List<TokenInfo> TokenInfoList = MyApp.dbUtils.findAll(Selector.from(TokenInfo.class).where("token", "=", token));
                            Date date = new Date(System.currentTimeMillis());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            final String dateformater = sdf.format(date);


                            if (TokenInfoList != null && TokenInfoList.size() > 0) {
                                TokenInfo tokenInfo = TokenInfoList.get(0);
                                tokenInfo.setReceiveTime(dateformater);
                                MyApp.dbUtils.update(tokenInfo);

                            } else {
                                TokenInfo tokenInfo = new TokenInfo();
                                tokenInfo.setProjectName(projectId);
                                tokenInfo.setSubProjectName(projectName);
                                tokenInfo.setProjectID(projectId);
                                tokenInfo.setReceiveTime(dateformater);
                                tokenInfo.setSubProjectID(subProjectId);
                                tokenInfo.setQuestionnaireID(questionnaireId);
                                tokenInfo.setQuestionnaireName(questionnaireName);
                                tokenInfo.setValue1("核查");
                                tokenInfo.setToken(token);
                                MyApp.dbUtils.save(tokenInfo);
                            }


                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        if (receiveTaskDialog != null && receiveTaskDialog.isShowing()) {
                            receiveTaskDialog.dismiss();
                        }
                        Intent intent = new Intent(HeChaProjectInfoActivity.this, SelectAreaActivity.class);
                        intent.putExtra("projectId", projectId);
                        intent.putExtra("subProjectId", subProjectId);
                        intent.putExtra("flag", "核查");

                        intent.putExtra("questionnaireId", questionnaireId);
                        // Request code 8848 makes onActivityResult refresh the list when the area
                        // screen returns RESULT_OK.
                        startActivityForResult(intent, 8848);

                    } else {
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                // A network failure shows the exception text as a long toast; the dialog stays
                // open.
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Receive-dialog state: the tokens shown, the highlighted index and the token the confirm
     * button sends.
     */
    private ReceiveTaskDialog receiveTaskDialog;
    private ReceiveTaskDialogAdapter receiveTaskDialogAdapter = null;
    private List<TokenInfo> tokenInfoList = null;
    private int selectPosition = -1;
    private TokenInfo SelectedTokenInfo;

    /**
     * Routes clicks for the header, counters, to-top and receive buttons; the intent is built up
     * front and used only by the branches that start a screen.
     */
    @OnClick({R.id.back, R.id.relativeLayout_quchuli, R.id.finish, R.id.iv_toTop, R.id.layout_beibohui, R.id.layout_back, R.id.layout_caogao, R.id.receiveTask})
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_toTop:
                //置顶
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appbarLayout.getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                if (behavior instanceof AppBarLayout.Behavior) {
                    AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                    int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
                    if (topAndBottomOffset != 0) {
                        appBarLayoutBehavior.setTopAndBottomOffset(0);
                    }
                    if (ivToTop.getVisibility() == View.VISIBLE) {
                        ivToTop.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.layout_caogao:
                //草稿箱
                SharePreferenceUtils.getInstance(getApplicationContext()).settempQuestionnaireType("上报");
                intent.setClass(this, AbnormalCaseActivity_HC.class);
                intent.putExtra("type", 2);
                intent.putExtra("projectId", projectId);
                intent.putExtra("projectName", projectname);
                startActivity(intent);

                break;
            case R.id.layout_beibohui:
                //被驳回
                SharePreferenceUtils.getInstance(getApplicationContext()).settempQuestionnaireType("列表");
                intent.setClass(this, RejectedCaseActivity_HC.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("projectName", projectname);
                if (reportConfigOut != null) {
                    // The sign-in flag goes under the extra key "isSinIn" only when a config is
                    // loaded.
                    intent.putExtra("isSinIn", reportConfigOut.getIsSignIn());
                }
                startActivity(intent);
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.relativeLayout_quchuli:
                SharePreferenceUtils.getInstance(getApplicationContext()).settempQuestionnaireType("上报");
                intent.setClass(this, AbnormalCaseActivity_HC.class);
                intent.putExtra("type", 0);
                intent.putExtra("projectId", projectId);
                intent.putExtra("projectName", projectname);
                startActivity(intent);
                break;

            case R.id.back:

                finish();
                break;
            case R.id.finish:
                SharePreferenceUtils.getInstance(getApplicationContext()).settempQuestionnaireType("列表");
                intent.setClass(this, PassedAndInvalidCaseActivity_HC.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("projectName", projectname);
                if (reportConfigOut != null) {
                    // Sign-in and sign-out flags use the extra keys "isSinIn" and "isSinOut", and
                    // are added only when a config is loaded.
                    intent.putExtra("isSinIn", reportConfigOut.getIsSignIn());
                    intent.putExtra("isSinOut", reportConfigOut.getIsSignOut());
                }
                startActivity(intent);
                break;
            case R.id.receiveTask:
                // Receiving needs a connection both to open the dialog and again when confirming.
                if (NetUtils.isNetworkConnected(this)) {
                    if (!ActivityUtil.isDestroy(this)) {

                        receiveTaskDialog = new ReceiveTaskDialog(this, R.style.CustomDialogStyle);
                        receiveTaskDialog.showDialog();
                        // The first token is preselected, so confirming works without a tap;
                        // tapping another row moves the highlight and the selection together.
                        selectPosition = 0;
                        receiveTaskDialogAdapter = new ReceiveTaskDialogAdapter(tokenInfoList, this, selectPosition);
                        receiveTaskDialog.listview.setAdapter(receiveTaskDialogAdapter);
                        SelectedTokenInfo = tokenInfoList.get(0);
                        receiveTaskDialog.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                selectPosition = position;
                                receiveTaskDialogAdapter.setData(tokenInfoList, selectPosition);
                                SelectedTokenInfo = tokenInfoList.get(position);
                            }
                        });

                        receiveTaskDialog.layout_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (receiveTaskDialog != null && receiveTaskDialog.isShowing()) {
                                    receiveTaskDialog.dismiss();
                                }

                            }
                        });
                        receiveTaskDialog.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetUtils.isNetworkConnected(getApplicationContext())) {
                                    decryptToken(SelectedTokenInfo.getToken());
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "暂无网络 ", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            }
                        });


                    }
                } else {
                    runOnUiThread(() -> ToastUtils.makeToast(getApplicationContext(), "暂无网络，无法领取"));
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This local type is an index for the manufacturer switch and hides the tab field; -1
        // matches no case.
        int type = -1;
        // Every branch needs RESULT_OK; a cancelled picker, map or area screen changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 8848:
                mXRecyclerView.refresh();
                break;
            case 3828:

                // Result 3828 first asks for an exemption from battery optimization; if already
                // exempt, the manufacturer string picks a settings page to open, and an unlisted
                // maker opens none.
                if (!FcfrtAppBhUtils.isIgnoringBatteryOptimizations(this)) {
                    FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(this);
                } else {
                    String property = FcfrtAppBhUtils.checkPhoneFirm();
                    switch (property) {
                        case "isHuawei":
                            type = 0;
                            break;
                        case "isXiaomi":
                            type = 1;
                            break;
                        case "isOppo":
                            type = 2;
                            break;
                        case "isVivo":
                            type = 3;
                            break;
                        case "isMeizu":
                            type = 4;
                            break;
                        case "isSmartisan":
                            type = 5;
                            break;
                        case "isSamsung":
                            type = 6;
                            break;
                        case "isLetv":
                            type = 7;
                            break;
                    }

                    switch (type) {
                        case 0:
                            //华为
                            FcfrtAppBhUtils.goHuaweiSetting(this);
                            break;
                        case 1:
                            //小米
                            FcfrtAppBhUtils.goXiaomiSetting(this);
                            break;
                        case 2:
                            //OPPO
                            FcfrtAppBhUtils.goOPPOSetting(this);
                            break;
                        case 3:
                            //VIVO
                            FcfrtAppBhUtils.goVIVOSetting(this);
                            break;
                        case 4:
                            //魅族
                            FcfrtAppBhUtils.goMeizuSetting(this);
                            break;
                        case 5:
                            //锤子
                            FcfrtAppBhUtils.goSmartisanSetting(this);
                            break;
                        case 6:
                            //三星
                            FcfrtAppBhUtils.goSamsungSetting(this);
                            break;
                        case 7:
                            //乐视
                            FcfrtAppBhUtils.goLetvSetting(this);
                            break;
                    }
                }
                break;
            case 8888:
                // Result 8888 comes from the map screen opened in the popup; its address replaces
                // the location text, so tv_address must already be set by getPopupWindow.
                String address = data.getStringExtra("address");
                tv_address.setText(address);
                break;
            case PictureConfig.CHOOSE_REQUEST:
                List<LocalMedia> select = PictureSelector.obtainMultipleResult(data);
                // Request code CHOOSE_REQUEST comes back from the picker opened in saveImageData. The batch
                // list is cleared first, so it holds only this pick.
                mSelectPictures.clear();
                // Online, each picked picture gets a pending row linked to the report id, with
                // Constant.ALIYU_BUCKET plus the same key case 444 uploads to, so case 6 can find
                // it by that address.
                if ("有网".equals(uploadFlag)) {
                    mSelectPictures.addAll(Objects.requireNonNull(select));
                    if (mSelectPictures.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < mSelectPictures.size(); i++) {
                        String mPicturePath = mSelectPictures.get(i).getRealPath();
                        PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo_hc = new PictureInfoOrRecordInfo_HC();
                        pictureInfoOrRecordInfo_hc.setLocalPath(mPicturePath);
                        pictureInfoOrRecordInfo_hc.setAliyunpath(Constant.ALIYU_BUCKET + "zipoutput/" + projectId + "/" + hash + "/case/pic/" + mPicturePath.substring(mPicturePath.lastIndexOf("/") + 1));
                        pictureInfoOrRecordInfo_hc.setType("signIn");
                        pictureInfoOrRecordInfo_hc.setStyle("picture");
                        pictureInfoOrRecordInfo_hc.setProjectId(projectId);
                        pictureInfoOrRecordInfo_hc.setUploadType("未上传");
                        pictureInfoOrRecordInfo_hc.setNewRepotItemID(newRepotItemId);
                        try {
                            MyApp.dbUtils.save(pictureInfoOrRecordInfo_hc);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    // The chain starts at index 0 and the dialog shows 0/N; pictures join the grid
                    // only in case 6 as each upload succeeds.
                    totalCount = mSelectPictures.size();
                    uploadCount = 0;
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        mHandler.sendEmptyMessage(444);
                        if (!ActivityUtil.isDestroy(this)) {
                            uploadProgressDialog = new UploadProgressDialog(this, R.style.CustomDialogStyle);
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

                } else {
                    // Offline, the previous pick is discarded from both the grid and the database,
                    // so each pick replaces the whole sign-in set.
                    pictureList.clear();
                    try {
                        List<PictureInfoOrRecordInfo_HC> pictureInfoList_signIn = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", newRepotItemId).and("type", "=", "signIn").and("style", "=", "picture"));
                        if (pictureInfoList_signIn != null) {

                            MyApp.dbUtils.deleteAll(pictureInfoList_signIn);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    mSelectPictures.addAll(select);

                    if (mSelectPictures.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Each path is added to the grid, which is rebuilt after every addition, and
                    // saved as a pending row whose path is the storage key without the bucket
                    // prefix.
                    for (int i = 0; i < mSelectPictures.size(); i++) {
                        String mPicturePath = mSelectPictures.get(i).getRealPath();
                        pictureList.add(mPicturePath);
                        saveImageData();
                        PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo_hc = new PictureInfoOrRecordInfo_HC();
                        pictureInfoOrRecordInfo_hc.setLocalPath(mPicturePath);
                        pictureInfoOrRecordInfo_hc.setAliyunpath("zipoutput/" + projectId + "/" + hash + "/case/pic/" + mPicturePath.substring(mPicturePath.lastIndexOf("/") + 1));
                        pictureInfoOrRecordInfo_hc.setType("signIn");
                        pictureInfoOrRecordInfo_hc.setStyle("picture");
                        pictureInfoOrRecordInfo_hc.setProjectId(projectId);
                        pictureInfoOrRecordInfo_hc.setUploadType("未上传");
                        pictureInfoOrRecordInfo_hc.setNewRepotItemID(newRepotItemId);

                        try {
                            MyApp.dbUtils.save(pictureInfoOrRecordInfo_hc);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;
        }

    }
}
