/*
 * Shows one project's task list and lets the user start a new report from a task. Online, the list
 * is paged from the server under one of three filters. Offline at start, it comes from the local
 * MyTask table, minus tasks that already have an UpdateInfo draft. mHandler is the hub: it is
 * handed to the task adapter, the picture grid adapter and the image uploader, and it dispatches
 * on msg.what. Message 5 leads, through a network-choice dialog, to the sign-in popup, which
 * builds an UpdateInfo draft keyed by a fresh UUID; photos picked there are stored as
 * PictureInfoOrRecordInfo rows under that key. Submitting saves the draft and opens the online or
 * offline questionnaire page, and header counters plus a token-claim dialog come from the local
 * database and the server.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.velsalor.newxunchabao_xun.adapter.MyReportedTaskAdapter;
import com.velsalor.newxunchabao_xun.adapter.ReceiveTaskDialogAdapter;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.dialog.ReceiveTaskDialog;
import com.velsalor.newxunchabao_xun.dialog.UploadProgressDialog;
import com.velsalor.newxunchabao_xun.dialog.UploadTypeDialog;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.MyTask;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo;
import com.velsalor.newxunchabao_xun.entity.QuestionnaireInfo;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.TokenInfo;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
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
 * 项目详情
 */
public class ReportedProjectInfoActivity extends BaseActivity {
    /**
     * Last page merged into mMyTaskList. A refresh resets it to 1 and a successful load-more
     * advances it by one, so the next load-more asks for pageNo + 1.
     */
    private int pageNo = 1;
    /**
     * Starts as the intent extra, but messages 5 and 66 overwrite it with the projectID they
     * carry. Every later query, upload path and intent uses whatever value it holds at that
     * moment.
     */
    private String projectId;
    /**
     * Page count from the most recent successful list response; getMyTaskList compares it with
     * pageNo to decide whether load-more has reached the end.
     */
    private int totalPages = 0;
    /**
     * Backing list of the online adapter. It is cleared on refresh and appended on load-more, and
     * both happen inside runOnUiThread blocks.
     */
    private List<MyTask> mMyTaskList;
    private MyReportedTaskAdapter mMyReportedTaskAdapter;
    private String projectname;
    /**
     * Address view of the current sign-in popup. It is null until getPopupWindow first runs and is
     * replaced by each new popup; initAddress and the map result (8888) write into it.
     */
    private TextView tv_address;
    /**
     * Besides choosing the request branch in getMyTaskList, it is passed to every setData call so
     * the adapter knows which filter the items came from.
     */
    private String type = "0";//0、1为请求的isReport值，2为已删除
    private ReportConfigOut reportConfigOut;
    private BaseConfigOut baseConfigOut;//基本配置项
    /**
     * Starts at 1, so sign-in fields are shown unless message 5 brings a reportConfigOut with
     * another value. init does not copy it from the intent's config.
     */
    private int isSignIn = 1;//签到
    /**
     * Holds "有网" or "无网", set by the dialog that message 5 opens. It decides online or offline
     * photo handling, is stored in the draft's value11, and chooses which questionnaire page opens
     * after submit.
     */
    private String uploadFlag="有网";
    /**
     * Local paths shown in the sign-in photo grid. Online, a path is added only when its upload
     * succeeds (message 6); offline, the picker result fills it directly.
     */
    private final List<String> pictureList = new ArrayList<>();// 签到图片
    private List<PictureInfoOrRecordInfo> pictureInfoList_signIn;//签到
    /**
     * Pictures from the latest picker result. Online, the upload loop walks it by the index
     * uploadCount. Offline, its indices line up with pictureList, which lets message 10 remove the
     * same position from both.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    private UploadTypeDialog mUploadTypeDialog;
    private MyGridView myGridView;
    /**
     * Index of the picture being uploaded and also the count of finished ones, whether they
     * succeeded or failed. With 3 pictures: 444 uploads index 0, the result sets 1 and posts 444
     * for index 1, and so on until 3 stops the loop.
     */
    private int uploadCount = 0;// 已处理的图片张数
    /**
     * Set to the batch size when a picker result starts an upload; cases 6 and 7 stop posting 444
     * once uploadCount reaches it.
     */
    private int totalCount = 0; // 要上传的图片总数
    private String hash;// hash值,上传阿里云时，创建文件夹使用。
    private String subProjectID;
    private String taskID;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, here the
     * UI thread, so every case below may touch views directly.
     */
    private final Handler mHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Uploads mSelectPictures[uploadCount] under a key that reuses the file name after
                // the last slash: /sdcard/DCIM/a.jpg becomes
                // zipoutput/<projectId>/<hash>/case/pic/a.jpg. Cases 6 and 7 post 444 again, so
                // pictures go up strictly one at a time.
                case 444:
                    // 上传当前这张图片
                    MyApp.mService.asyncPutImage("zipoutput/" + projectId + "/" + hash + "/case/pic/" + mSelectPictures.get(uploadCount).getRealPath().substring(mSelectPictures.get(uploadCount).getRealPath().lastIndexOf("/") + 1), mSelectPictures.get(uploadCount).getRealPath(), mHandler);
                    break;
                // Takes a task's questionnaire, configs and area data, then asks online or
                // offline. The choice must come before getPopupWindow, because the popup copies
                // uploadFlag into the new draft when it is built. Closing with the close control
                // opens no popup.
                case 5:
                    questionnaireInfo = (QuestionnaireInfo) msg.getData().getSerializable("questionnaire");
                    baseConfigOut = (BaseConfigOut) msg.getData().getSerializable("baseConfigOut");
                    reportConfigOut = (ReportConfigOut) msg.getData().getSerializable("reportConfigOut");
                    // From here on, the task's own projectID and taskID replace the screen's, so
                    // the new draft, its photo rows and the upload paths belong to the task's
                    // project.
                    projectId = msg.getData().getString("projectID");
                    subProjectID = msg.getData().getString("subProjectID");
                    taskID = msg.getData().getString("taskID");
                    totalAreaName= msg.getData().getString("totalAreaName");
                    areaName= msg.getData().getString("areaname");
                    areaDescription= msg.getData().getString("areaDescription");
                    // isSignIn changes only when the message carries a config; otherwise it keeps
                    // its previous value, which is 1 before any message.
                    if (reportConfigOut != null) {
                        isSignIn = reportConfigOut.getIsSignIn();
                        reportConfigOut.getIsWatermark(); //是否开启水印
                    }
                    // No dialog is built when ActivityUtil.isDestroy reports this activity gone,
                    // for example when the message arrives after the user has left.
                    if (!ActivityUtil.isDestroy(ReportedProjectInfoActivity.this)) {
                        mUploadTypeDialog = new UploadTypeDialog(ReportedProjectInfoActivity.this, R.style.dialog, "请选择网络环境").setNegativeButton("无网络").setPositiveButton("有网络").setTitle("提示");
                        mUploadTypeDialog.show();
                        // Both buttons record the choice first and then build the popup, so the
                        // draft and the picker branches see the chosen flag.
                        mUploadTypeDialog.submitTxt.setOnClickListener(view -> {
                            uploadFlag="有网";
                            mUploadTypeDialog.dismiss();
                            getPopupWindow();
                        });
                        mUploadTypeDialog.cancelTxt.setOnClickListener(view -> {
                            uploadFlag="无网";
                            mUploadTypeDialog.dismiss();
                            getPopupWindow();
                        });
                        mUploadTypeDialog.close.setOnClickListener(view -> mUploadTypeDialog.dismiss());
                    }
                    break;
                // Deletes the sign-in picture at "position" (0 if absent). Its DB row is found by
                // local path, the current draft id and type "signIn", so updateInfo must already
                // exist, which means a popup was built. The grid is then rebuilt.
                case 10:
                    int position = msg.getData().getInt("position", 0);
                    String localPath = pictureList.get(position);
                    try {
                        PictureInfoOrRecordInfo info = MyApp.dbUtils.findFirst(Selector.from(PictureInfoOrRecordInfo.class).where("localPath", "=", localPath).and("newRepotItemID", "=", updateInfo.getNewRepotItemID()).and("type", "=", "signIn"));
                        if (info != null) {
                            MyApp.dbUtils.delete(info);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Online, mSelectPictures holds only the latest picked batch and does not line
                    // up with pictureList, so only the offline branch removes from it at the same
                    // index.
                    pictureList.remove(position);
                    if("无网".equals(uploadFlag)) { //离线上报
                        mSelectPictures.remove(position);
                    }
                    saveImageData();
                    break;
                // Reloads the list, then deletes every local UpdateInfo draft for the projectID
                // and taskID in the message. Both fields are also overwritten here.
                case 66:
                    mXRecyclerView.refresh();
                    projectId = msg.getData().getString("projectID");
                    taskID = msg.getData().getString("taskID");
                    try {
                        // The list request itself is posted 1000 ms after onRefresh, so the drafts
                        // deleted here are normally gone before getMyTaskList filters tasks
                        // against them.
                        List<UpdateInfo> updateInfos = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("projectID", "=", projectId).and("taskID", "=", taskID));
                        if (updateInfos != null && updateInfos.size() > 0) {
                            MyApp.dbUtils.deleteAll(updateInfos);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                // Queues initAddress on ThreadUtil by reflection. getMethod finds public methods
                // only, so renaming initAddress or making it non-public throws
                // NoSuchMethodException here and the address is never filled.
                case 302:
                    try {
                        ThreadUtil.getInstance().add(ReportedProjectInfoActivity.this.getClass().getMethod("initAddress"), ReportedProjectInfoActivity.this);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;
                // One picture finished uploading. The count and progress bar advance, the next
                // upload is queued if any remain, the local path joins the grid, and matching DB
                // rows are marked "上传成功". The queued 444 runs only after this case returns, since
                // both share the looper.
                case 6:
                    uploadCount = uploadCount + 1;
                    if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                        uploadProgressDialog.jindu.setText("" + uploadCount + "/" + totalCount);
                        uploadProgressDialog.progressbar.setProgress(uploadCount);
                    }
                    if (uploadCount < totalCount) {
                        Message msg444 = Message.obtain();
                        msg444.what = 444;
                        mHandler.sendMessage(msg444);
                    }
                    String uploadOssUrl = msg.getData().getString("uploadOssUrl");//上传完毕返回的路径
                    String filePath = msg.getData().getString("localFile");//本地路径
                    LogUtil.i(uploadOssUrl);
                    //加入图片列表并刷新适配器
                    pictureList.add(filePath);
                    saveImageData();
                    List<PictureInfoOrRecordInfo> allPictures=null;
                    try {
                        // Rows are matched by exact remote path. Online picks saved their
                        // aliyunpath with the Constant.ALIYU_BUCKET prefix, so uploadOssUrl has to
                        // come back in that same form for the status to change.
                        allPictures = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("aliyunpath","=",uploadOssUrl));
                        if(allPictures.size()>0){
                            for(int i=0;i<allPictures.size();i++){
                                PictureInfoOrRecordInfo pictureInfoOrRecordInfo = allPictures.get(i);
                                pictureInfoOrRecordInfo.setUploadType("上传成功");
                                MyApp.dbUtils.update(pictureInfoOrRecordInfo,"uploadType");
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // mSelectPictures.size() equals totalCount here because both were set from the
                    // same picker batch, so the dialog closes after the last result, success or
                    // not.
                    if (uploadCount == mSelectPictures.size()) {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing())
                            uploadProgressDialog.dismiss();
                    }
                    break;
                // The failed picture is not added to pictureList, and its DB row keeps "未上传".
                // Counting it as done still lets the loop reach totalCount and the dialog close.
                case 7:// 照片上传失败 图片长传失败还是要继续上传下一张图片
                    uploadCount = uploadCount + 1;
                    if (uploadCount < totalCount) {
                        Message msg444 = Message.obtain();
                        msg444.what = 444;
                        mHandler.sendMessage(msg444);
                    }
                    if (uploadCount == mSelectPictures.size()) {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing())
                            uploadProgressDialog.dismiss();
                    }
                    // The server message is only logged; the user sees a fixed toast.
                    String message = msg.getData().getString("message");
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    LogUtil.i(message);
                    break;
                // Starts TrackService with TrackService.Control.PLAY under the "Key" extra, using
                // the application context so the start does not depend on this activity.
                case 77788:
                    Context ctx = getApplicationContext();
                    Intent it = new Intent(ctx, TrackService.class);
                    Bundle bd = new Bundle();
                    bd.putSerializable("Key", TrackService.Control.PLAY);
                    it.putExtras(bd);
                    ReportedProjectInfoActivity.this.startService(it);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Id of the draft being composed. getPopupWindow replaces it with a fresh UUID, and picture
     * rows, the saved UpdateInfo and the questionnaire intent are all keyed by it.
     */
    private String newRepotItemId;
    /**
     * Optional filter for the offline task query; when empty, every cached task of the project is
     * shown.
     */
    private String spId;
    private String areaDescription;
    private String areaName;
    private String totalAreaName;
    /**
     * Draft built by getPopupWindow and filled in on submit. Message 10 reads its id, so picture
     * deletion needs a popup to have been built first.
     */
    private UpdateInfo updateInfo;
    private UploadProgressDialog uploadProgressDialog;
    private ReceiveTaskDialog receiveTaskDialog;
    private QuestionnaireInfo questionnaireInfo;
    private ReceiveTaskDialogAdapter receiveTaskDialogAdapter = null;
    /**
     * Locally stored tokens for this project whose value1 is "上报". initView shows receiveTask only
     * when the list has entries, and the claim dialog lists them.
     */
    private List<TokenInfo> tokenInfoList = null;
    private TokenInfo SelectedTokenInfo;
    /**
     * ConcurrentSkipListMap keeps keys sorted, so the JSON body always lists isDelete, isReport,
     * pageNo, pageSize and projectId in that order.
     */
    private Map<String, String> reqBody;
    /**
     * Index of the chosen token in the claim dialog: -1 until the dialog first opens, reset to 0
     * each time it opens.
     */
    private int selectPosition = -1;

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;
    @BindView(R.id.layout_shibai)
    RelativeLayout layoutShibai;
    @BindView(R.id.layout_queshi)
    RelativeLayout layoutQueshi;
    @BindView(R.id.layout_caogao)
    RelativeLayout layoutCaogao;
    @BindView(R.id.layout_pass)
    RelativeLayout layoutPass;
    @BindView(R.id.receiveTask)
    TextView receiveTask;
    @BindView(R.id.projectName)
    TextView projectName;
    @BindView(R.id.pull_to_refresh_listview)
    XRecyclerView mXRecyclerView;
    @BindView(R.id.layout_beibohui)
    RelativeLayout layoutBeibohui;
    @BindView(R.id.tv_shibai)
    TextView tvShibai;
    @BindView(R.id.tv_queshi)
    TextView tvQueshi;
    @BindView(R.id.tv_caogao)
    TextView tvCaogao;
    @BindView(R.id.radiobutton1)
    AppRadioButton radiobutton1;
    @BindView(R.id.radiobutton2)
    AppRadioButton radiobutton2;
    @BindView(R.id.radiobutton3)
    AppRadioButton radiobutton3;
    @BindView(R.id.radiogroup)
    RadioGroup radiogroup;
    @BindView(R.id.tv_beibohui)
    TextView tvBeibohui;
    @BindView(R.id.iv_toTop)
    ImageView ivToTop;
    @BindView(R.id.appbarLayout)
    AppBarLayout appbarLayout;
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.listview_lixian)
    RecyclerView mRecyclerView;
    @BindView(R.id.text_tip)
    TextView textTip;
    @BindView(R.id.download)
    TextView download;
    @BindView(R.id.queshi)
    TextView queshi;
    @BindView(R.id.beibohui)
    TextView beibohui;
    @BindView(R.id.caogao)
    TextView caogao;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_info;
    }

    /**
     * Reads the intent extras, wires both lists, then picks the data source by current
     * connectivity. Online, the pull-to-refresh list loads from the server. Offline, the plain
     * RecyclerView shows cached tasks. The counters are filled last in both cases.
     */
    @Override
    protected void init() {
        // Colours the status bar to match the expanded header; the app bar listener in initView
        // switches it when the header collapses.
        StatusBarUtils.setWindowStatusBarColor(ReportedProjectInfoActivity.this, R.color.mainColor);//设置状态栏
        projectId = getIntent().getStringExtra("projectId");
        spId = getIntent().getStringExtra("spId");
        projectname = getIntent().getStringExtra("projectName");
        baseConfigOut = (BaseConfigOut) getIntent().getSerializableExtra("baseConfigOut");//基本配置
        reportConfigOut = (ReportConfigOut) getIntent().getSerializableExtra("reportConfigOut");//上报配置
        // Only names longer than 16 characters are split, and always after the eighth. A
        // 20-character name shows characters 0–7, a line break, then 8–19.
        if (!TextUtils.isEmpty(projectname) && projectname.length() > 16) projectName.setText(projectname.substring(0, 8) + "\n" + projectname.substring(8, projectname.length()));
        else projectName.setText(projectname);
        // Runs before refresh() so the adapter and loading listener that refresh drives are
        // already attached.
        initView();
        // Connectivity is checked once here; going on or offline later does not switch lists.
        if (NetUtils.isNetworkConnected(getApplicationContext())) { //有网
            mXRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mXRecyclerView.refresh();
        } else { //无网
            mXRecyclerView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // Offline: cached tasks for the project, narrowed by spId when one was passed.
            List<MyTask> myTaskList = null;
            try {
                if(!PWUtils.isEmpty(spId)){
                    myTaskList = MyApp.dbUtils.findAll(Selector.from(MyTask.class).where("projectId", "=", projectId).and("spId","=",spId));
                }else{
                    myTaskList = MyApp.dbUtils.findAll(Selector.from(MyTask.class).where("projectId", "=", projectId));
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Each cached task is either removed, when a draft exists, or marked by whether its
            // questionnaire JSON is cached under <taskId>questionnaireObj.
            if (myTaskList != null && myTaskList.size() > 0) {
                for (int i = 0; i < myTaskList.size(); i++) {
                    try {
                        UpdateInfo updateInfo = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo.class).where("taskID", "=", myTaskList.get(i).getId()));
                        // The i-- keeps the loop on the element that shifted into the removed
                        // slot, so consecutive drafted tasks are all dropped.
                        if (updateInfo != null) {//与本地草稿进行对比  如果在草稿中已存在 从列表中删除
                            myTaskList.remove(i);
                            i--;
                        } else {
                            //判断本地有没有该项目的问卷
                            if (!TextUtils.isEmpty(MyApp.acache.getAsString(myTaskList.get(i).getId() + "questionnaireObj"))) {
                                //已经下载过了
                                myTaskList.get(i).setIsDownloadQueJson(1);
                            } else {
                                //没有下载过
                                myTaskList.get(i).setIsDownloadQueJson(0);
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // Replaces the adapter that initView created with one built in offline mode ("离线")
                // over the filtered cache list.
                if (myTaskList.size() > 0) {
                    mMyReportedTaskAdapter = new MyReportedTaskAdapter(myTaskList, ReportedProjectInfoActivity.this, mHandler, type,"离线");
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    // Same spacing as the online list: 0 on three sides and 20 below each item.
                    // initView adds a decoration only to mXRecyclerView, so this list needs its
                    // own.
                    HashMap<String, Integer> map = new HashMap<>();
                    map.put("top_space", 0);
                    map.put("bottom_space", 20);
                    map.put("left_space", 0);
                    map.put("right_space", 0);
                    mRecyclerView.addItemDecoration(new SpacesItemDecoration(map, true));
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setAdapter(mMyReportedTaskAdapter);
                }
            } else {
                // Reached when the query failed or found no tasks; if every cached task had a
                // draft, nothing is shown and no toast appears.
                Toast.makeText(getApplicationContext(), "暂无网络且无缓存 ", Toast.LENGTH_SHORT).show();
            }
        }
        // Both counters run in either mode. getRejectedNmu needs the network, and its failed
        // callback does nothing, so offline the rejected count keeps whatever the layout shows.
        getAbnormalCaseNum();
        getRejectedNmu();
    }
    /**
     * Must stay public because case 302 finds it by name. GaoDeTrackUtil writes into tv_address
     * once the permission check allows it.
     */
    @SuppressLint("MissingPermission")
    public void initAddress() {
        if (Build.VERSION.SDK_INT >= 23) {
            // The request (code 50) is made only when both coarse and fine location are denied;
            // either one granted is enough to go ahead.
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 50);
            } else {
                GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
            }
        } else {
            GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
        }
    }

    /**
     * Fetches the rejected count for projectId and puts the raw result string into tvBeibohui.
     */
    private void getRejectedNmu() {
        NetUtils.getInstance().getDataAsynFromNet(ReportedProjectInfoActivity.this, Constant.BASE_URL + Constant.GET_REJECTED_NUM + "?projectId=" + projectId, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String str = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.optInt("code");
                    // A code other than 200 shows the server's message; a JSON parse error is only
                    // printed, leaving the count unchanged.
                    if (code == 200) {
                        //成功
                        String result = jsonObject.optString("result");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvBeibohui.setText(result);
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
     * Counts three local categories for projectId and writes them to the header: drafts marked
     * "上报失败", picture or record rows not yet "上传成功" whose report is "上报成功", and drafts still
     * "未上报". Each count has its own try block, so one failing query leaves the others shown.
     */
    private void getAbnormalCaseNum() {
        //获取失败数量
        try {
            // The counts are read synchronously from the database on the calling thread.
            List<UpdateInfo> allReportList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("projectID", "=", projectId).and("uploadType", "=", "上报失败"));
            LogUtil.i(allReportList.size() + "");
            tvShibai.setText(allReportList.size() + "");
        } catch (DbException e) {
            e.printStackTrace();
        }
        //获取缺失数量
        try {
            // Starts from every unfinished upload row of the project, then keeps only those whose
            // report already went through.
            List<PictureInfoOrRecordInfo> allReportList = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("projectId", "=", projectId).and("uploadType", "!=", "上传成功"));
            // Filters in place. A row whose draft is "上报成功" is kept, and continue skips the i--.
            // Any other row is removed, and i-- revisits the same index. For rows [A ok, B no
            // draft, C ok], B is removed and the count is 2.
            for (int i=0;i<allReportList.size();i++){
                PictureInfoOrRecordInfo pictureInfoOrRecordInfo = allReportList.get(i);
                try {
                    UpdateInfo updateInfo = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo.class).where("newRepotItemID","=",pictureInfoOrRecordInfo.getNewRepotItemID()));
                    if(updateInfo!=null){
                        if(updateInfo.getUploadType().equals("上报成功")){
                            continue;
                        }else{
                            allReportList.remove(i);
                        }
                    }else{
                        allReportList.remove(i);
                    }
                    i--;
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // The shown number counts rows, not reports: one successful report with three missing
            // pictures adds 3.
            tvQueshi.setText(allReportList.size() + "");
        } catch (DbException e) {
            e.printStackTrace();
        }
        //获取草稿数量
        try {
            // Drafts saved by this screen's submit start as "未上报", so each started report counts
            // here until its status changes.
            List<UpdateInfo> allReportList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("projectID", "=", projectId).and("uploadType", "=", "未上报"));
            tvCaogao.setText(allReportList.size() + "");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the first draft id and hash, then wires the online list with refresh and load-more,
     * the app bar colour switch, the claim button and the filter radio group.
     */
    private void initView() {
        // This UUID feeds only the hash; getPopupWindow replaces newRepotItemId before any draft
        // is saved.
        newRepotItemId = PWUtils.getUUID();
        // Java's % keeps the sign, so the value ranges from -29999 to 29999. For example, hashCode
        // 123456 gives "3456".
        hash = newRepotItemId.hashCode() % 30000 + "";
        mMyTaskList = new ArrayList<>();
        // Created empty in online mode; getMyTaskList fills it through setData.
        mMyReportedTaskAdapter = new MyReportedTaskAdapter(mMyTaskList, ReportedProjectInfoActivity.this, mHandler, type,"有网");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        HashMap<String, Integer> map = new HashMap<>();
        map.put("top_space", 0);
        map.put("bottom_space", 20);
        map.put("left_space", 0);
        map.put("right_space", 0);
        mXRecyclerView.addItemDecoration(new SpacesItemDecoration(map, true));// 设置空格
        mXRecyclerView.setLayoutManager(linearLayoutManager);
        mXRecyclerView.setAdapter(mMyReportedTaskAdapter);
        // Both callbacks wait 1000 ms before requesting. Load-more asks for pageNo + 1, but the
        // field itself advances only when that page's response arrives.
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh always asks for page 1 with the current filter type.
                new Handler().postDelayed(() -> getMyTaskList(1, type, "刷新"), 1000);
            }
            @Override
            public void onLoadMore() {
                // A quick second load-more before the first response returns asks for the same
                // page again, since pageNo has not moved yet.
                new Handler().postDelayed(() -> getMyTaskList(pageNo + 1, type, "加载更多"), 1000);
            }
        });
        //展开收缩监听
        appbarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                //展开状态
                if (state == State.EXPANDED) {
                    ivToTop.setVisibility(View.GONE);
                    StatusBarUtils.setWindowStatusBarColor(ReportedProjectInfoActivity.this, R.color.mainColor);//设置状态栏
                    //收缩状态
                } else if (state == State.COLLAPSED) {
                    StatusBarUtils.setWindowStatusBarColor(ReportedProjectInfoActivity.this, R.color.background_gray);//设置状态栏
                    ivToTop.setVisibility(View.VISIBLE);
                    //中间状态
                } else {
                    ivToTop.setVisibility(View.GONE);
                    StatusBarUtils.setWindowStatusBarColor(ReportedProjectInfoActivity.this, R.color.mainColor);//设置状态栏
                }
            }
        });
        // Tokens are read once here, so tokens claimed later show up in the dialog only after the
        // screen is opened again.
        try {
            tokenInfoList = MyApp.dbUtils.findAll(Selector.from(TokenInfo.class).where("projectID", "=", projectId).and("value1", "=", "上报"));
            if(tokenInfoList!=null&&tokenInfoList.size()>0){
                receiveTask.setVisibility(View.VISIBLE);
            }else{
                receiveTask.setVisibility(View.GONE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        //监听单选按钮事件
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
                default:
                    break;
            }
        });
    }

    /**
     * Posts one page request for the chosen filter and merges the result into mMyTaskList on the
     * UI thread. "0" and "1" send isDelete "0" with isReport set to the filter, while "2" sends
     * isDelete "1" without isReport. The pageNo parameter shadows the field, hence the explicit
     * ReportedProjectInfoActivity.this.pageNo in the callbacks.
     */
    private void getMyTaskList(final int pageNo, String type, final String flag) {
        switch (type) {
            case "0":
                radiobutton1.setChecked(true);
                // A new map per call, so parameters from an earlier filter never carry over;
                // reqBody is a field but only read here.
                reqBody = new ConcurrentSkipListMap<>();
                reqBody.put("isDelete", "0"); //未删除状态
                reqBody.put("projectId", projectId);
                reqBody.put("isReport", type);
                reqBody.put("pageNo", String.valueOf(pageNo));
                reqBody.put("pageSize", String.valueOf(10));
                // Serialized with fastjson; the page number and size go as strings, for example
                // "pageNo":"2","pageSize":"10".
                String s = JSON.toJSONString(reqBody);
                try {
                    NetUtils.getInstance().post(1, ReportedProjectInfoActivity.this, Constant.BASE_URL + Constant.GET_MY_TASK_LIST, s, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String str = Objects.requireNonNull(response.body()).string();
                            Log.i("11111111111", str);
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    // The result object holds records and pages. The count badge
                                    // for this filter is computed locally from the merged list,
                                    // not from a server total.
                                    JSONObject result = jsonObject.optJSONObject("result");//records记录、pages总页数
                                    JSONArray records = result.optJSONArray("records");
                                    // Stored before the records are parsed, so the UI block below
                                    // compares pageNo against this response's page count.
                                    totalPages = result.optInt("pages");// 获取总页数
                                    final List<MyTask> pageTasks = new ArrayList<>();
                                    for (int i = 0; i < records.length(); i++) {
                                        JSONObject object = (JSONObject) records.get(i);
                                        MyTask myTask = new MyTask();
                                        myTask.setIsReport(object.optString("isReport"));
                                        myTask.setAreaDescription(object.optString("areaDescription"));
                                        myTask.setType(object.optString("type"));
                                        myTask.setUserId(object.optString("userId"));
                                        myTask.setSpId(object.optString("spId"));
                                        myTask.setAreaCode(object.optString("areaCode"));
                                        myTask.setAreaId(object.optString("areaId"));
                                        myTask.setAreaName(object.optString("areaName"));
                                        myTask.setCreateTime(object.optString("createTime"));
                                        myTask.setName(object.optString("name"));
                                        myTask.setId(object.optString("id"));
                                        myTask.setQuestionnaireName(object.optString("questionnaireTitle"));
                                        myTask.setProjectId(object.optString("projectId"));
                                        myTask.setReceiveType(object.optString("receiveType"));
                                        //判断本地有没有该任务的问卷
                                        if (!TextUtils.isEmpty(MyApp.acache.getAsString(object.optString("id") + "questionnaireObj"))) {
                                            myTask.setIsDownloadQueJson(1);
                                        } else {
                                            myTask.setIsDownloadQueJson(0);
                                        }
                                        // Copies the feature switches from reportConfigOut. When
                                        // it is missing, it is parsed from the cache entry
                                        // <projectId>reportConfigOut and stored in the field, so
                                        // later records, the popup and the pass-list intent use it
                                        // too.
                                        if (reportConfigOut != null) {//判断基本配置不为空
                                            myTask.setIsAnswerModify(reportConfigOut.getIsAnswerModify());
                                            myTask.setIsAudioRecord(reportConfigOut.getIsAudioRecord());
                                            myTask.setIsSignIn(reportConfigOut.getIsSignIn());
                                            myTask.setIsSignOut(reportConfigOut.getIsSignOut());
                                            myTask.setIsTrackRecord(reportConfigOut.getIsTrackRecord());
                                            myTask.setIsAreaRepeatable(reportConfigOut.getIsAreaRepeatable());
                                        } else {//判断基本配置为空
                                            // If the cache entry is missing or yields nothing, the
                                            // field stays null, and these tasks keep MyTask's
                                            // default switch values.
                                            reportConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(MyApp.acache.getAsString(projectId + "reportConfigOut")), ReportConfigOut.class);
                                            if (reportConfigOut != null) {
                                                myTask.setIsAnswerModify(reportConfigOut.getIsAnswerModify());
                                                myTask.setIsAudioRecord(reportConfigOut.getIsAudioRecord());
                                                myTask.setIsSignIn(reportConfigOut.getIsSignIn());
                                                myTask.setIsSignOut(reportConfigOut.getIsSignOut());
                                                myTask.setIsTrackRecord(reportConfigOut.getIsTrackRecord());
                                                myTask.setIsAreaRepeatable(reportConfigOut.getIsAreaRepeatable());
                                            }
                                        }
                                        // Tasks that already have a local draft are left out of
                                        // this page, so a page can hold fewer than 10 items, even
                                        // none.
                                        try {
                                            List<UpdateInfo> updateInfos = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("taskID", "=", object.optString("id")));
                                            if (updateInfos == null || updateInfos.size() <= 0) {//本地草稿中没有该任务时才加入列表
                                                pageTasks.add(myTask);
                                            }
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // All list changes happen on the UI thread, after parsing has
                                    // finished on the callback thread.
                                    ReportedProjectInfoActivity.this.runOnUiThread(() -> {
                                        if ("刷新".equals(flag))
                                            mMyTaskList.clear();
                                        mMyTaskList.addAll(pageTasks);
                                        int size = mMyTaskList.size();
                                        // The badge counts tasks loaded so far, not a server
                                        // total. After two pages of 10 with 3 drafted tasks, it
                                        // shows 17.
                                        radiobutton1.setNumberDot(true, size + "");
                                        if (size > 0) {
                                            textTip.setVisibility(View.GONE);
                                            mXRecyclerView.setVisibility(View.VISIBLE);
                                        } else {
                                            textTip.setVisibility(View.VISIBLE);
                                            mXRecyclerView.setVisibility(View.GONE);
                                        }
                                        // pageNo advances before the comparison. With 3 pages,
                                        // loading page 2 sets pageNo to 2, which is below 3, so
                                        // more may load. Loading page 3 sets it to 3 and marks no
                                        // more.
                                        if ("加载更多".equals(flag)) {
                                            ReportedProjectInfoActivity.this.pageNo++;
                                            // pageNo here is the parameter, which is equal to the
                                            // field's new value after a successful load-more.
                                            if (pageNo < totalPages) {// 判断是否到最后一页
                                                if (mXRecyclerView != null) {
                                                    mXRecyclerView.loadMoreComplete();
                                                    mMyReportedTaskAdapter.setData(mMyTaskList,type,"有网");
                                                }
                                            } else {
                                                if (mXRecyclerView != null) {
                                                    mXRecyclerView.setNoMore(true);
                                                    mMyReportedTaskAdapter.setData(mMyTaskList,type,"有网");
                                                }
                                            }
                                        } else {
                                            // A refresh resets pageNo to 1 whatever page was
                                            // requested and ends the refresh spinner.
                                            mMyReportedTaskAdapter.setData(mMyTaskList,type,"有网");
                                            ReportedProjectInfoActivity.this.pageNo = 1;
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
                                if ("刷新".equals(flag))
                                    runOnUiThread(() -> mXRecyclerView.refreshComplete());
                            }
                        }
                        // Ends whichever spinner is running: refreshComplete only for a refresh,
                        // loadMoreComplete in every case.
                        @Override
                        public void failed(Call call, IOException e) {
                            runOnUiThread(() -> {
                                if ("刷新".equals(flag))
                                    mXRecyclerView.refreshComplete();
                                mXRecyclerView.loadMoreComplete();
                            });
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "1":
                radiobutton2.setChecked(true);
                reqBody = new ConcurrentSkipListMap<>();
                reqBody.put("isDelete", "0"); //未删除状态
                reqBody.put("projectId", projectId);
                reqBody.put("isReport", type);
                reqBody.put("pageNo", String.valueOf(pageNo));
                reqBody.put("pageSize", String.valueOf(10));
                String s1 = JSON.toJSONString(reqBody);
                try {
                    NetUtils.getInstance().post(1, ReportedProjectInfoActivity.this, Constant.BASE_URL + Constant.GET_MY_TASK_LIST, s1, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String str = Objects.requireNonNull(response.body()).string();
                            Log.i("11111111111", str);
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    JSONObject result = jsonObject.optJSONObject("result");//records记录、total所有记录数、pages总页数
                                    JSONArray records = result.optJSONArray("records");
                                    totalPages = result.optInt("pages");// 获取总页数
                                    // Unlike filter "0", the badge shows the server's total, and
                                    // the empty state is decided from that total, not from the
                                    // loaded list.
                                    int total = result.optInt("total");//获取总数量
                                    // Posted before the records are parsed, so the badge and empty
                                    // state can update ahead of the list itself.
                                    ReportedProjectInfoActivity.this.runOnUiThread(new Runnable() {
                                        @SuppressLint("SetTextI18n")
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
                                    for (int i = 0; i < records.length(); i++) {
                                        JSONObject object = (JSONObject) records.get(i);
                                        MyTask myTask = new MyTask();
                                        myTask.setIsReport(object.optString("isReport"));
                                        myTask.setAreaDescription(object.optString("areaDescription"));
                                        myTask.setType(object.optString("type"));
                                        myTask.setUserId(object.optString("userId"));
                                        myTask.setSpId(object.optString("spId"));
                                        myTask.setAreaCode(object.optString("areaCode"));
                                        myTask.setAreaId(object.optString("areaId"));
                                        myTask.setAreaName(object.optString("areaName"));
                                        myTask.setCreateTime(object.optString("createTime"));
                                        myTask.setName(object.optString("name"));
                                        myTask.setQuestionnaireName(object.optString("questionnaireTitle"));
                                        myTask.setId(object.optString("id"));
                                        myTask.setProjectId(object.optString("projectId"));
                                        myTask.setReceiveType(object.optString("receiveType"));
                                        if (reportConfigOut != null) {//判断基本配置不为空
                                            myTask.setIsAnswerModify(reportConfigOut.getIsAnswerModify());
                                            myTask.setIsAudioRecord(reportConfigOut.getIsAudioRecord());
                                            myTask.setIsSignIn(reportConfigOut.getIsSignIn());
                                            myTask.setIsSignOut(reportConfigOut.getIsSignOut());
                                            myTask.setIsTrackRecord(reportConfigOut.getIsTrackRecord());
                                            myTask.setIsAreaRepeatable(reportConfigOut.getIsAreaRepeatable());
                                        } else {//判断基本配置为空
                                            reportConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(MyApp.acache.getAsString(projectId + "reportConfigOut")), ReportConfigOut.class);
                                            if (reportConfigOut != null) {
                                                myTask.setIsAnswerModify(reportConfigOut.getIsAnswerModify());
                                                myTask.setIsAudioRecord(reportConfigOut.getIsAudioRecord());
                                                myTask.setIsSignIn(reportConfigOut.getIsSignIn());
                                                myTask.setIsSignOut(reportConfigOut.getIsSignOut());
                                                myTask.setIsTrackRecord(reportConfigOut.getIsTrackRecord());
                                                myTask.setIsAreaRepeatable(reportConfigOut.getIsAreaRepeatable());
                                            }
                                        }
                                        // Every record is kept here, drafted or not, and
                                        // isDownloadQueJson is not set for this filter.
                                        pageTasks.add(myTask);
                                    }
                                    ReportedProjectInfoActivity.this.runOnUiThread(() -> {
                                        if ("刷新".equals(flag))
                                            mMyTaskList.clear();
                                        mMyTaskList.addAll(pageTasks);
                                        if ("加载更多".equals(flag)) {
                                            ReportedProjectInfoActivity.this.pageNo++;
                                            if (pageNo < totalPages) {// 判断是否到最后一页
                                                if (mXRecyclerView != null) {
                                                    mXRecyclerView.loadMoreComplete();
                                                    mMyReportedTaskAdapter.setData(mMyTaskList,type,"有网");
                                                }
                                            } else {
                                                if (mXRecyclerView != null) {
                                                    mXRecyclerView.setNoMore(true);
                                                    mMyReportedTaskAdapter.setData(mMyTaskList,type,"有网");
                                                }
                                            }
                                        } else {
                                            mMyReportedTaskAdapter.setData(mMyTaskList,type,"有网");
                                            ReportedProjectInfoActivity.this.pageNo = 1;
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
                                if ("刷新".equals(flag))
                                    runOnUiThread(() -> mXRecyclerView.refreshComplete());
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            runOnUiThread(() -> {
                                if ("刷新".equals(flag))
                                    mXRecyclerView.refreshComplete();
                                mXRecyclerView.loadMoreComplete();
                            });
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "2":
                radiobutton3.setChecked(true);
                reqBody = new ConcurrentSkipListMap<>();
                // Deleted tasks: isReport is left out of the body entirely, and isDelete is "1".
                reqBody.put("isDelete", "1"); //已删除状态
                reqBody.put("projectId", projectId);
                reqBody.put("pageNo", String.valueOf(pageNo));
                reqBody.put("pageSize", String.valueOf(10));
                String s2 = JSON.toJSONString(reqBody);
                try {
                    NetUtils.getInstance().post(1, ReportedProjectInfoActivity.this, Constant.BASE_URL + Constant.GET_MY_TASK_LIST, s2, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String str = Objects.requireNonNull(response.body()).string();
                            Log.i("11111111111", str);
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    JSONObject result = jsonObject.optJSONObject("result");//records记录、total所有记录数、pages总页数
                                    JSONArray records = result.optJSONArray("records");
                                    totalPages = result.optInt("pages");// 获取总页数
                                    int total = result.optInt("total");//获取总数量
                                    ReportedProjectInfoActivity.this.runOnUiThread(new Runnable() {
                                        @SuppressLint("SetTextI18n")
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
                                    for (int i = 0; i < records.length(); i++) {
                                        JSONObject object = (JSONObject) records.get(i);
                                        MyTask myTask = new MyTask();
                                        // Only deleted-task items carry the project name, taken
                                        // from the intent extra.
                                        myTask.setProjectName(projectname);
                                        myTask.setIsReport(object.optString("isReport"));
                                        myTask.setAreaDescription(object.optString("areaDescription"));
                                        myTask.setType(object.optString("type"));
                                        myTask.setUserId(object.optString("userId"));
                                        myTask.setSpId(object.optString("spId"));
                                        myTask.setAreaCode(object.optString("areaCode"));
                                        myTask.setAreaId(object.optString("areaId"));
                                        myTask.setQuestionnaireName(object.optString("questionnaireTitle"));
                                        myTask.setAreaName(object.optString("areaName"));
                                        myTask.setCreateTime(object.optString("createTime"));
                                        myTask.setName(object.optString("name"));
                                        myTask.setId(object.optString("id"));
                                        myTask.setProjectId(object.optString("projectId"));
                                        myTask.setReceiveType(object.optString("receiveType"));
                                        if (reportConfigOut != null) {//判断基本配置不为空
                                            myTask.setIsAnswerModify(reportConfigOut.getIsAnswerModify());
                                            myTask.setIsAudioRecord(reportConfigOut.getIsAudioRecord());
                                            myTask.setIsSignIn(reportConfigOut.getIsSignIn());
                                            myTask.setIsSignOut(reportConfigOut.getIsSignOut());
                                            myTask.setIsTrackRecord(reportConfigOut.getIsTrackRecord());
                                            myTask.setIsAreaRepeatable(reportConfigOut.getIsAreaRepeatable());
                                        } else {//判断基本配置为空
                                            reportConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(MyApp.acache.getAsString(projectId + "reportConfigOut")), ReportConfigOut.class);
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
                                    ReportedProjectInfoActivity.this.runOnUiThread(() -> {
                                        if ("刷新".equals(flag))
                                            mMyTaskList.clear();
                                        mMyTaskList.addAll(pageTasks);
                                        if ("加载更多".equals(flag)) {
                                            ReportedProjectInfoActivity.this.pageNo++;
                                            if (pageNo < totalPages) {// 判断是否到最后一页
                                                if (mXRecyclerView != null) {
                                                    mXRecyclerView.loadMoreComplete();
                                                    mMyReportedTaskAdapter.setData(mMyTaskList,type,"有网");
                                                }
                                            } else {
                                                if (mXRecyclerView != null) {
                                                    mXRecyclerView.setNoMore(true);
                                                    mMyReportedTaskAdapter.setData(mMyTaskList,type,"有网");
                                                }
                                            }
                                        } else {
                                            mMyReportedTaskAdapter.setData(mMyTaskList,type,"有网");
                                            ReportedProjectInfoActivity.this.pageNo = 1;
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
                                if ("刷新".equals(flag))
                                    runOnUiThread(() -> mXRecyclerView.refreshComplete());
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            runOnUiThread(() -> {
                                if ("刷新".equals(flag))
                                    mXRecyclerView.refreshComplete();
                                mXRecyclerView.loadMoreComplete();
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
     * Starts a new draft and shows the sign-in sheet. Each call makes a fresh UpdateInfo and UUID,
     * so photos picked in an earlier sheet stay under the old id and are not attached to this one.
     * getImageData at the end clears the grid for the new draft.
     */
    private void getPopupWindow() {//弹出窗口
        updateInfo = new UpdateInfo();
        newRepotItemId = PWUtils.getUUID();
        // The network choice, the not-yet-reported status and the folder hash go into generic
        // value fields, which later screens read from the saved draft.
        updateInfo.setValue11(uploadFlag);
        updateInfo.setUploadType("未上报");
        updateInfo.setValue2(areaDescription);
        updateInfo.setValue1("未上传");
        updateInfo.setValue3(hash);
        updateInfo.setProjectName(projectname);
        // The questionnaire from message 5 is stored as JSON; submit proceeds only when its
        // queJson is non-empty.
        updateInfo.setQuestionnaire(JSON.toJSONString(questionnaireInfo));
        updateInfo.setDataIndexCode("");
        updateInfo.setDataIndexId("");
        updateInfo.setDataIndexName("");
        updateInfo.setNewRepotItemID(newRepotItemId);
        updateInfo.setProjectID(projectId);
        updateInfo.setAreaName(areaName);
        updateInfo.setTotalAreaName(totalAreaName);
        updateInfo.setTaskID(taskID);
        updateInfo.setSubProjectID(subProjectID);
        updateInfo.setTerminalType(PWUtils.getSystemModel());
        // Inflated without a parent; the PopupWindow supplies the window.
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popupwindow_gridview3, null, false);
        // The last argument makes the window focusable, which the description EditText needs in
        // order to receive keyboard input.
        PopupWindow popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);// 取得焦点
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 透明背景
        PWUtils.backgroundAlpha(0.5f, ReportedProjectInfoActivity.this);//设置屏幕透明度
        popupWindow.setOnDismissListener(new PopupDismissListener(ReportedProjectInfoActivity.this));//在dismiss中恢复透明度
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // 90 percent of the display height: on a 2000-pixel screen, the sheet is 1800 pixels tall.
        popupWindow.setHeight(Math.round(height * 0.9f));
        popupWindow.setAnimationStyle(R.style.pop_shop_anim);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        myGridView = popupWindow_view.findViewById(R.id.gridView);
        ImageView xiala = popupWindow_view.findViewById(R.id.xiala);
        ImageView image_empty = popupWindow_view.findViewById(R.id.image_empty);
        EditText description = popupWindow_view.findViewById(R.id.description);
        ScrollView scrollView = popupWindow_view.findViewById(R.id.scrollView);
        xiala.setOnClickListener(view -> popupWindow.dismiss());
        RelativeLayout layout_dingwei = popupWindow_view.findViewById(R.id.layout_dingwei);
        LinearLayout layout_zhaopian = popupWindow_view.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = popupWindow_view.findViewById(R.id.tv_qiandaoxinxi);
        TextView tv_areaDescription = popupWindow_view.findViewById(R.id.tv_areaDescription);
        // This local view shadows the areaDescription field, so the field is read below as
        // ReportedProjectInfoActivity.this.areaDescription.
        TextView areaDescription = popupWindow_view.findViewById(R.id.areaDescription);
        RelativeLayout layout_areaDescription = popupWindow_view.findViewById(R.id.layout_areaDescription);
        tv_address = popupWindow_view.findViewById(R.id.address);
        areaDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Lets the scrollable description text scroll inside the ScrollView. On down and move the
        // parent is told not to intercept; on up it may intercept again.
        areaDescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {//请求父布局不拦截
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {// 离开的时候让父布局接管
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event to the TextView, whose ScrollingMovementMethod
                // does the scrolling.
                return false;
            }
        });
        // With neither a description nor sign-in, only the empty image is shown and the submit
        // button is the sole control left.
        if (PWUtils.isEmpty(ReportedProjectInfoActivity.this.areaDescription) && isSignIn != 1) {//如果地址描述信息为空，而且不需要回填签到地址
            image_empty.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
            tv_qiandaoxinxi.setVisibility(View.GONE);
            layout_dingwei.setVisibility(View.GONE);
            layout_zhaopian.setVisibility(View.GONE);
            layout_areaDescription.setVisibility(View.GONE);
            tv_areaDescription.setVisibility(View.GONE);
        } else {
            image_empty.setVisibility(View.GONE);
            // With sign-in on, the location, photo and note sections are shown. The location row
            // opens the map for a manual address (result 8888), and 302 fills the address
            // automatically.
            if (isSignIn == 1) {
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
                // The map's result updates only the visible text; submit reads the location from
                // SharePreferenceUtils.
                layout_dingwei.setOnClickListener(view -> startActivityForResult(new Intent(getApplicationContext(), GaodeMapActivity.class), 8888));
                // Posted rather than called directly, so initAddress runs through ThreadUtil after
                // this method has set tv_address.
                mHandler.sendEmptyMessage(302);
            } else {
                description.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
            }

            if (!PWUtils.isEmpty(ReportedProjectInfoActivity.this.areaDescription)) {//地址描述信息不为空
                layout_areaDescription.setVisibility(View.VISIBLE);
                tv_areaDescription.setVisibility(View.VISIBLE);
                areaDescription.setText(ReportedProjectInfoActivity.this.areaDescription);
            } else {
                layout_areaDescription.setVisibility(View.GONE);
                tv_areaDescription.setVisibility(View.GONE);
            }
        }
        // A one-element array so the lambda can keep the saved scroll offset between layout
        // passes.
        int[] blv = {0};
        //监听键盘的隐藏与显示
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> doScrollEvent(scrollView, blv, description));
        View submitBtn = popupWindow_view.findViewById(R.id.button);
        // The sign-in fields are always filled, but saving and navigation happen only inside the
        // questionnaire check. With no questionnaire, or an empty queJson, a click changes nothing
        // visible.
        submitBtn.setOnClickListener(view -> {
            if (isSignIn == 1) {
                // Location and coordinate come from the temporary values in SharePreferenceUtils,
                // and the coordinate is written as "latitude,longitude".
                updateInfo.setSignInLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                updateInfo.setSignInCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
            } else {
                updateInfo.setSignInLocation("");
                updateInfo.setSignInCoordinate("");
            }
            // The sign-in time is the moment of submit, not of opening the sheet.
            updateInfo.setSignInTime(new Date(System.currentTimeMillis()));
            updateInfo.setSignInDescription(description.getText() + "");
            // A DbException anywhere in this block skips the save and the navigation, leaving the
            // sheet open.
            if (questionnaireInfo != null && !TextUtils.isEmpty(questionnaireInfo.getQueJson())) {
                try {
                    //录音
                    updateInfo.setRecordAudio("");
                    //图片
                    StringBuffer buffer = null;
                    try {
                        // Only sign-in pictures of this draft are read; records and other types
                        // under the same id are ignored.
                        pictureInfoList_signIn = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", newRepotItemId).and("type", "=", "signIn").and("style", "=", "picture"));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (pictureInfoList_signIn != null) {
                        if (pictureInfoList_signIn.size() > 0) {
                            // Joins the remote paths with commas: two rows give "p1,p2". No rows,
                            // or a failed query, give an empty string.
                            for (int i = 0; i < pictureInfoList_signIn.size(); i++) {
                                if (buffer == null) {
                                    buffer = new StringBuffer();
                                } else {
                                    buffer.append(",");
                                }
                                buffer.append(pictureInfoList_signIn.get(i).getAliyunpath());
                            }
                            updateInfo.setSignInPhoto(buffer.toString());
                        } else {
                            updateInfo.setSignInPhoto("");
                        }
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    updateInfo.setSignOutPhoto("");
                    updateInfo.setSignOutDescription("");
                    updateInfo.setSignOutLocation("");
                    updateInfo.setSignOutCoordinate("");
                    // The sign-out time is taken right after the sign-in time, so the difference
                    // is normally 0 seconds and answerTime becomes 100. The elapsed seconds are
                    // used only when at least one second separates the two calls.
                    Date signInTime = updateInfo.getSignInTime();
                    Date date = new Date(System.currentTimeMillis());
                    updateInfo.setSignOutTime(date);
                    int time2 = (int) ((date.getTime() - signInTime.getTime()) / 1000);
                    // Any non-positive difference, including a clock that stepped backwards, is
                    // replaced by 100.
                    if (time2 <= 0) {
                        updateInfo.setAnswerTime(100);
                    } else {
                        updateInfo.setAnswerTime(time2);
                    }
                    //先删除以前相同newRepotItemId的草稿
                    List<UpdateInfo> update = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", newRepotItemId));
                    // newRepotItemId is fresh for each popup, so this normally finds nothing; it
                    // keeps a single row per id if the same draft is saved again.
                    if (update.size() > 0) {
                        MyApp.dbUtils.deleteAll(update);
                    }
                    //保存草稿
                    MyApp.dbUtils.save(updateInfo);
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    // The draft and its photos are passed by id, not as objects, together with
                    // both configs and the "report" origin flag.
                    Intent intent;
                    if("有网".equals(uploadFlag)){  //在线上报
                        intent = new Intent(ReportedProjectInfoActivity.this, QuestionnaireOnLineActivity.class);
                    }else{
                        intent = new Intent(ReportedProjectInfoActivity.this, QuestionnaireOffLineAcitvity.class);
                    }
                    // reportConfigOut may be the copy getMyTaskList loaded from the cache, or null
                    // if neither source had one.
                    intent.putExtra("reportConfigOut", reportConfigOut);
                    intent.putExtra("baseConfigOut", baseConfigOut);
                    intent.putExtra("from", "report");//外部上报
                    intent.putExtra("newRepotItemID", newRepotItemId);
                    startActivity(intent);
                    // This screen closes after the questionnaire opens, so returning from it does
                    // not land back here.
                    finish();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        // Clears the lists and builds the grid for this sheet. It needs myGridView, which is
        // assigned above.
        getImageData();
    }
    /**
     * Builds a new MyGridViewAdapter over pictureList (9 cells at most, with the handler for
     * deletions) and reattaches it. Before any popup exists, myGridView is null and nothing
     * happens.
     */
    private void saveImageData() {  //刷新适配器
        MyGridViewAdapter myGridViewAdapter = new MyGridViewAdapter(pictureList, ReportedProjectInfoActivity.this, 9, mHandler, 1);
        if (myGridView != null) {
            myGridView.setAdapter(myGridViewAdapter);
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, View view, final int i, long l) {
                    // Index pictureList.size() is the cell right after the last picture, the only
                    // tap that opens the picker; taps on pictures do nothing here.
                    if (i == pictureList.size()) {
                        if("有网".equals(uploadFlag)){  //在线上报
                            mSelectPictures.clear();
                            // Online, the picker allows only the free slots: with 4 uploaded
                            // pictures, up to 5 more.
                            ImageUtil.selectPicture(ReportedProjectInfoActivity.this,true, PictureConfig.MULTIPLE,9 - pictureList.size(), mSelectPictures,PictureConfig.CHOOSE_REQUEST);
                        }else{
                            // Offline, the picker always allows 9, because its result replaces
                            // pictureList and every stored sign-in picture row of this draft.
                            ImageUtil.selectPictureWithCompress(ReportedProjectInfoActivity.this,true, PictureConfig.MULTIPLE,9 , mSelectPictures,PictureConfig.CHOOSE_REQUEST);
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets both picture lists and the grid whenever a new draft sheet is shown.
     */
    private void getImageData(){
        mSelectPictures.clear();
        pictureList.clear();
        saveImageData();
    }

    /**
     * 输入法弹出时监听事件
     * @param scrollView  scrollview
     * @param blv  int[]
     * @param view  EditText[]
     */
    private void doScrollEvent(ScrollView scrollView, int[] blv, EditText... view) {
        // r is the visible part of the window, whose bottom moves up when the soft keyboard
        // appears.
        Rect r = new Rect();
        scrollView.getWindowVisibleDisplayFrame(r);
        // The ScrollView's height is compared with the window frame's bottom; the difference grows
        // with the keyboard's height.
        int screenHeight = scrollView.getHeight();
        // Height covered by the soft keyboard
        int heightDifference = screenHeight - r.bottom;
        int by = scrollView.getScrollY();
        EditText editText = null;
        // Only the first focused field is considered; with none focused, nothing scrolls and the
        // saved offset is kept.
        for (EditText editText1 : view) {
            if (editText1.isFocused()) {
                editText = editText1;
                break;
            }
        }
        if (editText != null) {
            if (heightDifference > 100) {
                // Keyboard up (over 100 pixels hidden): the current offset is saved, then the view
                // scrolls just enough to bring the field's bottom above the visible frame. If the
                // field ends at 1500 and the frame at 1200, it scrolls by 300.
                int[] lc = new int[2];
                // Saved the state of the scroller
                blv[0] = by;
                editText.getLocationInWindow(lc);
                int el = lc[1] + editText.getHeight();
                if (el > r.bottom) {
                    scrollView.scrollBy(0, el - r.bottom);
                }
            } else {
                // Keyboard down: the view returns to the offset saved before the keyboard opened,
                // then stores the current offset so later layout passes do not scroll again.
                if (blv[0] != by) {
                    scrollView.scrollTo(0, blv[0]);
                }
                // Reading the offset after the restore keeps blv[0] equal to the current position
                // when the keyboard next appears.
                blv[0] = scrollView.getScrollY();
            }
        }
    }
    /**
     * Handles results of pages started from here: CHOOSE_REQUEST for the picture picker, 8888 for the map,
     * 8848 for receiving a task and 3828 for battery settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored, including a picker cancel, so the grid and
        // stored rows stay as they were.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // Already ignoring battery optimizations: the device-specific background settings page
            // chosen by FcfrtAppBhUtils.checkPhoneFirm() opens. Otherwise the exemption is
            // requested again. An unmatched firm string does nothing.
            case 3828:
                if (FcfrtAppBhUtils.isIgnoringBatteryOptimizations(ReportedProjectInfoActivity.this)) {
                    switch (FcfrtAppBhUtils.checkPhoneFirm()) {
                        case "isHuawei":
                            //通过代码跳转华为后台管理
                            FcfrtAppBhUtils.goHuaweiSetting(ReportedProjectInfoActivity.this);
                            break;
                        case "isXiaomi":
                            //通过代码跳转小米后台管理
                            FcfrtAppBhUtils.goXiaomiSetting(ReportedProjectInfoActivity.this);
                            break;
                        case "isOppo":
                            //通过代码跳转OPPO后台管理
                            FcfrtAppBhUtils.goOPPOSetting(ReportedProjectInfoActivity.this);
                            break;
                        case "isVivo":
                            //通过代码跳转VIVO后台管理
                            FcfrtAppBhUtils.goVIVOSetting(ReportedProjectInfoActivity.this);
                            break;
                        case "isMeizu":
                            //通过代码跳转魅族后台管理
                            FcfrtAppBhUtils.goMeizuSetting(ReportedProjectInfoActivity.this);
                            break;
                        case "isSmartisan":
                            //通过代码跳转锤子后台管理
                            FcfrtAppBhUtils.goSmartisanSetting(ReportedProjectInfoActivity.this);
                            break;
                        case "isSamsung":
                            //通过代码跳转三星后台管理
                            FcfrtAppBhUtils.goSamsungSetting(ReportedProjectInfoActivity.this);
                            break;
                        case "isLetv":
                            //通过代码跳转乐视后台管理
                            FcfrtAppBhUtils.goLetvSetting(ReportedProjectInfoActivity.this);
                            break;
                    }
                } else {
                    FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(ReportedProjectInfoActivity.this);
                }
                break;
            // The picker result replaces the previous batch. Online pictures are uploaded one by
            // one and join the grid as they succeed; offline pictures are shown at once and stored
            // for later upload.
            case PictureConfig.CHOOSE_REQUEST:
                //覆盖逻辑
                List<LocalMedia> tempSelectPictureList = PictureSelector.obtainMultipleResult(data);
                mSelectPictures.clear();
                if("有网".equals(uploadFlag)){  //在线上报
                    // Online, every picked picture gets a DB row under the current draft with the
                    // bucket-prefixed remote path and status "未上传" before its upload starts.
                    mSelectPictures.addAll(Objects.requireNonNull(tempSelectPictureList));
                    if (mSelectPictures.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Earlier online rows of this draft are not deleted, so picking twice adds
                    // rows rather than replacing them.
                    for (int i = 0; i < mSelectPictures.size(); i++) {
                        String localPath = mSelectPictures.get(i).getRealPath();
                        PictureInfoOrRecordInfo pictureInfoOrRecordInfo = new PictureInfoOrRecordInfo();
                        pictureInfoOrRecordInfo.setLocalPath(localPath);
                        pictureInfoOrRecordInfo.setAliyunpath(Constant.ALIYU_BUCKET + "zipoutput/" + projectId + "/" + hash + "/case/pic/" + localPath.substring(localPath.lastIndexOf("/") + 1));
                        pictureInfoOrRecordInfo.setType("signIn");
                        pictureInfoOrRecordInfo.setStyle("picture");
                        pictureInfoOrRecordInfo.setProjectId(projectId);
                        pictureInfoOrRecordInfo.setUploadType("未上传");
                        pictureInfoOrRecordInfo.setNewRepotItemID(newRepotItemId);
                        try {
                            MyApp.dbUtils.save(pictureInfoOrRecordInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // The counters are reset before 444 is queued, because 444 reads
                    // mSelectPictures.get(uploadCount).
                    totalCount = mSelectPictures.size();
                    uploadCount = 0;
                    // Without a network, the rows stay "未上传", nothing uploads, and the grid gains
                    // no pictures.
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        mHandler.sendEmptyMessage(444);//开始上传
                        if (!ActivityUtil.isDestroy(ReportedProjectInfoActivity.this)) {
                            uploadProgressDialog = new UploadProgressDialog(ReportedProjectInfoActivity.this, R.style.CustomDialogStyle);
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
                }else{  // 离线上报
                    // Offline, the previous pictures are dropped from the grid and their rows
                    // deleted, so the stored set always equals this pick.
                    pictureList.clear();
                    // Deletion is matched by draft id, type "signIn" and style "picture", the same
                    // keys submit uses to gather photo paths.
                    try {
                        List<PictureInfoOrRecordInfo> allPictures = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", newRepotItemId).and("type", "=", "signIn").and("style", "=", "picture"));
                        if(allPictures!=null){
                            MyApp.dbUtils.deleteAll(allPictures);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Unlike the online branch, no requireNonNull here; the list is added as
                    // returned.
                    mSelectPictures.addAll(tempSelectPictureList);
                    if (mSelectPictures.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The grid is rebuilt after each added path, so it ends showing the whole
                    // pick. The remote path is stored without the bucket prefix.
                    for (int i = 0; i < mSelectPictures.size(); i++) {
                        String localPath = mSelectPictures.get(i).getRealPath();
                        pictureList.add(localPath);
                        saveImageData();
                        PictureInfoOrRecordInfo pictureInfoOrRecordInfo = new PictureInfoOrRecordInfo();
                        pictureInfoOrRecordInfo.setLocalPath(localPath);
                        // Same key as the one 444 would upload to, so a later upload of this file
                        // lands where the row says.
                        pictureInfoOrRecordInfo.setAliyunpath("zipoutput/" + projectId + "/" + hash + "/case/pic/" + localPath.substring(localPath.lastIndexOf("/") + 1));
                        pictureInfoOrRecordInfo.setType("signIn");
                        pictureInfoOrRecordInfo.setStyle("picture");
                        pictureInfoOrRecordInfo.setProjectId(projectId);
                        pictureInfoOrRecordInfo.setUploadType("未上传");
                        pictureInfoOrRecordInfo.setNewRepotItemID(newRepotItemId);
                        try {
                            MyApp.dbUtils.save(pictureInfoOrRecordInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // The map page returns its address in the "address" extra. This only changes the
            // visible text; the submitted location still comes from SharePreferenceUtils.
            case 8888:
                String address = data.getStringExtra("address");
                tv_address.setText(address);
                break;
            // Returning from a claimed task's area selection reloads the list so the new task
            // appears.
            case 8848: //刷新
                mXRecyclerView.refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Header clicks: back, scroll to top, server lists of passed/invalid and rejected cases, the
     * local failed, missing and draft lists, and the claim dialog. The three local lists share
     * AbnormalCaseActivity and are told apart by the "type" extra 0, 1 or 2, in the same order as
     * the tvShibai, tvQueshi and tvCaogao counters.
     */
    @OnClick({R.id.back, R.id.layout_pass, R.id.layout_shibai, R.id.layout_queshi, R.id.layout_caogao, R.id.receiveTask, R.id.iv_toTop, R.id.layout_beibohui, R.id.layout_back})
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.back:
            case R.id.layout_back:
                finish();
                break;
            // Expands the header by zeroing the behaviour's offset, which jumps without animation,
            // then hides the button itself.
            case R.id.iv_toTop://回到顶部
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appbarLayout.getLayoutParams();
                CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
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
            case R.id.layout_pass://通过和作废的列表
                // Stores "列表" for the two server lists and "上报" for the three local ones before
                // opening them.
                SharePreferenceUtils.getInstance(getApplicationContext()).settempQuestionnaireType("列表");
                intent.setClass(ReportedProjectInfoActivity.this, PassedAndInvalidCaseActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("projectName", projectname);
                if(reportConfigOut!=null) {
                    // The "isSinIn" and "isSinOut" extras are added only when a config is loaded;
                    // otherwise the next screen gets neither.
                    intent.putExtra("isSinIn",reportConfigOut.getIsSignIn());
                    intent.putExtra("isSinOut",reportConfigOut.getIsSignOut());
                }
                startActivity(intent);
                break;
            case R.id.layout_beibohui://被驳回的列表
                SharePreferenceUtils.getInstance(getApplicationContext()).settempQuestionnaireType("列表");
                intent.setClass(ReportedProjectInfoActivity.this, RejectedCaseActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("projectName", projectname);
                if(reportConfigOut!=null) {
                    intent.putExtra("isSinIn",reportConfigOut.getIsSignIn());
                }
                startActivity(intent);
                break;
            case R.id.layout_shibai://失败的列表
                SharePreferenceUtils.getInstance(getApplicationContext()).settempQuestionnaireType("上报");
                intent.setClass(ReportedProjectInfoActivity.this, AbnormalCaseActivity.class);
                // 0 opens the failed list, matching the tvShibai count.
                intent.putExtra("type", 0);
                intent.putExtra("projectId", projectId);
                intent.putExtra("projectName", projectname);
                startActivity(intent);
                break;
            case R.id.layout_queshi://缺失的列表
                SharePreferenceUtils.getInstance(getApplicationContext()).settempQuestionnaireType("上报");
                intent.setClass(ReportedProjectInfoActivity.this, AbnormalCaseActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("projectId", projectId);
                intent.putExtra("projectName", projectname);
                startActivity(intent);
                break;
            case R.id.layout_caogao://草稿的列表
                SharePreferenceUtils.getInstance(getApplicationContext()).settempQuestionnaireType("上报");
                intent.setClass(ReportedProjectInfoActivity.this, AbnormalCaseActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("projectId", projectId);
                intent.putExtra("projectName", projectname);
                startActivity(intent);
                break;
            // Opens the claim dialog with the first token preselected. Tapping a row moves the
            // selection, and the button decrypts the selected token. The network is checked both
            // when the dialog opens and on submit.
            case R.id.receiveTask:
                if(NetUtils.isNetworkConnected(ReportedProjectInfoActivity.this)) {
                    if(!ActivityUtil.isDestroy(ReportedProjectInfoActivity.this)){
                        receiveTaskDialog = new ReceiveTaskDialog(ReportedProjectInfoActivity.this, R.style.CustomDialogStyle);
                        receiveTaskDialog.showDialog();
                        // get(0) depends on receiveTask being visible only when tokenInfoList had
                        // entries in initView.
                        final List finalTokenInfoList = tokenInfoList;
                        selectPosition = 0;
                        receiveTaskDialogAdapter = new ReceiveTaskDialogAdapter(finalTokenInfoList, ReportedProjectInfoActivity.this, selectPosition);
                        receiveTaskDialog.listview.setAdapter(receiveTaskDialogAdapter);
                        // Preselected so the button works even if the user taps no row.
                        SelectedTokenInfo = (TokenInfo) finalTokenInfoList.get(0);
                        receiveTaskDialog.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                selectPosition = i;
                                receiveTaskDialogAdapter.setData(finalTokenInfoList, selectPosition);
                                SelectedTokenInfo = (TokenInfo) finalTokenInfoList.get(i);

                            }
                        });
                        receiveTaskDialog.layout_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (receiveTaskDialog != null && receiveTaskDialog.isShowing())
                                    receiveTaskDialog.dismiss();
                            }
                        });
                        // Decryption runs only with a network connection; the dialog stays open
                        // until the request succeeds.
                        receiveTaskDialog.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (NetUtils.isNetworkConnected(getApplicationContext())) { //有网
                                    decryptToken(SelectedTokenInfo.getToken());
                                } else { //无网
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
                }else runOnUiThread(() -> ToastUtils.makeToast(getApplicationContext(),"暂无网络，无法领取"));
                break;
            default:
                break;
        }
    }

    /**
     * Sends the token, URL-encoded, to the server. On code 200, the claim time is recorded in the
     * local TokenInfo, creating one with value1 "上报" if none matches; the dialog closes and
     * SelectAreaActivity opens for result 8848, which refreshes this list.
     */
    private void decryptToken(String token) {
        //解密Token
        NetUtils.getInstance().getDataAsynFromNet(ReportedProjectInfoActivity.this, Constant.BASE_URL + Constant.DECRYPT_TOKEN + "?taskReceiveToken=" + Uri.encode(token), new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String str = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // The projectId read next shadows the field, so the claimed task's
                        // project, not this screen's, goes into the token row and the next page.
                        JSONObject result = jsonObject.optJSONObject("result");
                        //领取任务
                        String projectId = result.optString("projectId");
                        String subProjectId = result.optString("subProjectId");
                        String questionnaireId = result.optString("questionnaireId");
                        LogUtil.i(questionnaireId);
                        String questionnaireTitle = result.optString("questionnaireTitle");
                        String subProjectName = result.optString("subProjectName");

                        try {
                            // Looked up by exact token; only the first match is updated when
                            // several rows share it.
                            List<TokenInfo> tokenInfos = MyApp.dbUtils.findAll(Selector.from(TokenInfo.class).where("token", "=", token));
                            Date date = new Date(System.currentTimeMillis());
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dateStr = simpleDateFormat.format(date);
                            // The receive time is stored as text in yyyy-MM-dd HH:mm:ss form, in
                            // the device's time zone.
                            if (tokenInfos != null && tokenInfos.size() > 0) {
                                TokenInfo item = (TokenInfo) tokenInfos.get(0);
                                item.setReceiveTime(dateStr);
                                MyApp.dbUtils.update(item);
                            } else {
                                TokenInfo localTokenInfo = new TokenInfo();
                                localTokenInfo.setProjectName(projectId);
                                localTokenInfo.setSubProjectName(subProjectName);
                                localTokenInfo.setProjectID(projectId);
                                localTokenInfo.setReceiveTime(dateStr);
                                localTokenInfo.setSubProjectID(subProjectId);
                                localTokenInfo.setQuestionnaireID(questionnaireId);
                                localTokenInfo.setQuestionnaireName(questionnaireTitle);
                                localTokenInfo.setValue1("上报");
                                localTokenInfo.setToken(token);
                                MyApp.dbUtils.save(localTokenInfo);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        //关闭dialog
                        if (receiveTaskDialog != null && receiveTaskDialog.isShowing())
                            receiveTaskDialog.dismiss();
                        // The flag "上报" and the ids from the decrypted token tell the area page
                        // which project, subproject and questionnaire the claim is for.
                        Intent intent = new Intent(ReportedProjectInfoActivity.this, SelectAreaActivity.class);
                        intent.putExtra("projectId", projectId);
                        intent.putExtra("subProjectId", subProjectId);
                        intent.putExtra("flag", "上报");
                        intent.putExtra("questionnaireId", questionnaireId);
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
                // A network failure shows the exception text; the dialog stays open so the user
                // can try again.
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show());
            }
        });
    }
}
