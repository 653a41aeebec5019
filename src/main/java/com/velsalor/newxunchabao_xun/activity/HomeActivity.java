/*
 * Runs the home screen: it shows the user's projects as a paged carousel with dot indicators, lets
 * the user claim more projects by scanning a code, and opens a bottom sheet that prepares a report
 * before the questionnaire. Most screen updates go through mHandler: server replies, cached lists
 * and scan results all post message 41 with a serialized project list, and that message rebuilds
 * the pager. Message 5 carries a ReportInfo and leads to getPopupWindow, which creates a new
 * UpdateInfo keyed by a fresh UUID. onActivityResult then fills that UpdateInfo with the chosen
 * area, data index, address and sign-in photos, and the sheet's submit button saves it to the
 * local database before starting QuestionnaireActivity. The working folders set by initFiles and
 * the grid built in getPopupWindow must both exist before photos are picked or deleted.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.LoopTransformer;
import com.velsalor.newxunchabao_xun.MyViews.MyGridView;
import com.velsalor.newxunchabao_xun.MyViews.MySwipeRefreshLayout;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter;
import com.velsalor.newxunchabao_xun.adapter.ViewPagerAdapter;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.entity.AreaInfo;
import com.velsalor.newxunchabao_xun.entity.DataIndexInfo;
import com.velsalor.newxunchabao_xun.entity.PictureInfo;
import com.velsalor.newxunchabao_xun.entity.Project;
import com.velsalor.newxunchabao_xun.entity.ProjectConfig;
import com.velsalor.newxunchabao_xun.entity.ReportInfo;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.gaodeutils.GaodeMapActivity;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
import com.velsalor.newxunchabao_xun.service.TrackService;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.AntiShakeUtils;
import com.velsalor.newxunchabao_xun.utils.FcfrtAppBhUtils;
import com.velsalor.newxunchabao_xun.utils.FileUtils;
import com.velsalor.newxunchabao_xun.utils.ImageUtil;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;
import com.velsalor.newxunchabao_xun.utils.ThreadUtil;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeActivity extends FragmentActivity {

    /**
     * The activity itself, kept in a field so inner listeners and network callbacks can pass it
     * wherever a Context is expected.
     */
    private final Context context = HomeActivity.this;
    /**
     * Request body of the most recent network call, replaced on each call; the skip-list map keeps
     * its keys in sorted order.
     */
    private Map<String, String> reqBody;
    /**
     * Projects currently shown in the pager. Null until the first message 41 and replaced by every
     * later one. The scan-result matching reads it, and getTask prepends a new project to a copy
     * of it.
     */
    private List<Project> projectList = null;
    private CommomDialog commomDialog;
    /**
     * Id of the report being prepared in the popup. getPopupWindow sets a new UUID each time it
     * runs. The id keys the UpdateInfo row and the signIn PictureInfo rows, and it is built into
     * the upload paths.
     */
    private String newRepotItemId = "";
    private String projectId;
    private boolean flag = false;//项目状态（true，表示已领取该项目）
    /**
     * Index of the already-claimed project found while matching a scan result; message 3 uses it
     * to move the pager to that page.
     */
    private int samePosition = 0;
    /**
     * Left-side menu created by initSlidingmenu; with touch opening disabled, only the mine icon
     * toggles it.
     */
    private SlidingMenu menu;
    private List<UpdateInfo> updateInfoList;
    private TextView tvArea, tvDataIndex;
    private RelativeLayout layout_areaDescription;
    private TextView tv_areaDescription, areaDescription;//区域关联信息
    /**
     * Both are assigned from reportInfo as a side effect of clicking the area or data-index row,
     * just before the selection screen opens; being public static they are readable as
     * HomeActivity.area and HomeActivity.dataIndex.
     */
    public static String area, dataIndex;
    /**
     * Last selections returned by SelectAreaActivity (request 22222) and SelectDataIndexActivity
     * (request 3333).
     */
    private AreaInfo tempAreaInfo;
    private DataIndexInfo tempDataIndexInfo;
    private String subProjectID;
    /**
     * Relative folder paths set by initFiles; they stay null if storage permission is never
     * granted. Each new UpdateInfo copies them, and dirPic is also the output folder passed to the
     * photo picker.
     */
    private String dirCase, dirPic, dirAudio, dirVideo, dirYaSuoBao;
    /**
     * Local paths of the chosen sign-in photos shown in the grid. Kept index-aligned with
     * mSelectPictures: the picker result fills both lists in one loop, and message 10 removes the
     * same position from each.
     */
    private final List<String> pictureList = new ArrayList<>();
    private ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    /**
     * Report source delivered by message 5; getPopupWindow and the area and data-index clicks read
     * it.
     */
    private ReportInfo reportInfo = null;
    /**
     * Report record under construction, replaced on every popup. Selection results and the submit
     * button fill it in before it is saved and handed to QuestionnaireActivity.
     */
    public static UpdateInfo updateInfo;
    private TextView tv_address;
    private int isSignIn = 1;//是否签到
    private int hasArea = 1;//是否展示归属区域
    private int hasDataIndex = 1;//是否展示指标类型
    /**
     * Parsed from reportInfo in message 5. When parsing gives null, this stays null and isSignIn,
     * hasArea and hasDataIndex keep their previous values, which start at 1 (shown).
     */
    private ProjectConfig projectConfig;
    /**
     * Dot views in page order, rebuilt by initDots. onPageSelected indexes into it up to
     * projectList.size(), so it must always be built from the current list.
     */
    private ArrayList<ImageView> dotsList;
    /**
     * signIn photo rows for the current report, loaded when submit is pressed to build the sign-in
     * photo string.
     */
    private List<PictureInfo> pictureInfoList_signIn;
    private String taskID;

    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.ll_dots)
    LinearLayout llDots;
    @BindView(R.id.mine)
    ImageView mine;
    @BindView(R.id.layout1)
    RelativeLayout layout1;
    @BindView(R.id.layout)
    RelativeLayout layout;
    @BindView(R.id.button1)
    Button button1;//一键领取
    @BindView(R.id.saoma)
    TextView saoma;//扫码领取
    @BindView(R.id.image_saoma)
    ImageView imageSaoma;
    @BindView(R.id.refreshLayout)
    MySwipeRefreshLayout refreshLayout;//下拉刷新
    @BindView(R.id.refresh_view)
    ImageView refreshView;
    @BindView(R.id.relayout1)
    RelativeLayout relayout1;
    @BindView(R.id.relayout2)
    RelativeLayout relayout2;

    /**
     * Handler得到消息后的处理方法
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Message 41 carries a serialized project list under "projectList". A null list
                // changes nothing, an empty list shows the relayout2 placeholder, and a non-empty
                // list gets a new adapter, restores the saved page and rebuilds the dots.
                case 41:
                    Bundle bundle = msg.getData();
                    projectList = (List<Project>) bundle.getSerializable("projectList");


                    if (projectList != null) {
                        // Passing the list size as the selected index selects no dot, because loop
                        // indices stop at size - 1; the saved position is applied further down.
                        initDots(projectList.size());

                        if (projectList.size() > 0) {
                            relayout1.setVisibility(View.VISIBLE);
                            relayout2.setVisibility(View.INVISIBLE);
                            ViewPagerAdapter myPagerAdapter = new ViewPagerAdapter(HomeActivity.this, projectList, mHandler);
                            viewpager.setAdapter(myPagerAdapter);
                            // The saved page is restored only when it still fits the list; for
                            // example, a saved 4 with 3 projects leaves the pager on its current
                            // page.
                            if (SharePreferenceUtils.getInstance(context).getCheck_ViewPager_Position2() < projectList.size()) {
                                viewpager.setCurrentItem(SharePreferenceUtils.getInstance(context).getCheck_ViewPager_Position2());
                            }

                            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                @Override
                                public void onPageSelected(int arg0) {
                                    // arg0 % size maps the page index to a dot. The selected dot
                                    // gets dots_normal and all others dots_focuse, the same
                                    // pairing initDots uses.
                                    for (int i = 0; i < projectList.size(); i++) {
                                        if (i == arg0 % projectList.size()) {
                                            dotsList.get(i).setImageResource(R.drawable.dots_normal);
                                        } else {
                                            dotsList.get(i).setImageResource(R.drawable.dots_focuse);
                                        }
                                    }
                                    // Persists the page so a later message 41 or a restart can
                                    // reopen it.
                                    SharePreferenceUtils.getInstance(context).setCheck_ViewPager_Position2(arg0);
                                }

                                @Override
                                public void onPageScrolled(int arg0, float arg1, int arg2) {
                                }

                                @Override
                                public void onPageScrollStateChanged(int arg0) {
                                }
                            });
                            // Redraws the dots with the saved page selected; a saved page past the
                            // end selects no dot.
                            initDots(SharePreferenceUtils.getInstance(context).getCheck_ViewPager_Position2());

                        } else {
                            relayout1.setVisibility(View.INVISIBLE);
                            relayout2.setVisibility(View.VISIBLE);
                        }

                    }
                    break;
                // Message 10 deletes one sign-in photo at the given position, which defaults to 0.
                // It removes the database row whose localPath matches, the file, and the entries
                // in both lists, then rebuilds the grid. A database failure is printed and the
                // file is still deleted.
                case 10:
                    int position = msg.getData().getInt("position", 0);
                    String imagepath = pictureList.get(position);
                    try {
                        PictureInfo info = MyApp.dbUtils.findFirst(Selector.from(PictureInfo.class).where("localPath", "=", imagepath));
                        if (info != null) {
                            MyApp.dbUtils.delete(info);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    FileUtils.deleteFile(imagepath);
                    // Both lists drop the same index, which relies on their staying aligned as
                    // described at their declaration.
                    pictureList.remove(position);
                    mSelectPictures.remove(position);
                    saveImageData();
                    break;
                // Message 302 starts locating. initAddress is looked up by reflection, so it must
                // stay public and keep its exact name; otherwise NoSuchMethodException is only
                // printed and locating never starts.
                case 302://开始定位
                    try {
                        Method method = HomeActivity.this.getClass().getMethod("initAddress");
                        ThreadUtil.getInstance().add(method, HomeActivity.this);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;
                // Message 77788 starts TrackService with Control.PLAY stored under the "Key"
                // extra.
                case 77788://记录轨迹的服务
                    Intent intent = new Intent(context, TrackService.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("Key", TrackService.Control.PLAY);
                    intent.putExtras(bundle1);
                    startService(intent);
                    break;
                // Message 5 carries the report to prepare: ReportInfo plus the project,
                // sub-project and task ids, all kept in fields for getPopupWindow and the submit
                // button.
                case 5://接收到即将上报的报告的信息
                    reportInfo = (ReportInfo) msg.getData().getSerializable("reportInfo");
                    projectId = msg.getData().getString("projectID");
                    subProjectID = msg.getData().getString("subProjectID");
                    taskID = msg.getData().getString("taskID");

                    // The project configuration arrives as a JSON string inside ReportInfo;
                    // fastjson parses it and binds it to ProjectConfig.
                    JSONObject jsonObject = JSONObject.parseObject(reportInfo.getProjectConfig());
                    projectConfig = JSONObject.toJavaObject(jsonObject, ProjectConfig.class);

                    // The three display flags take the config's values here, so the popup opened
                    // below reflects this report's settings.
                    if (projectConfig != null) {
                        isSignIn = projectConfig.getConfigReportVo().getIsSignIn();
                        projectConfig.getConfigReportVo().getIsWatermark();
                        hasDataIndex = projectConfig.getConfigReportVo().getHasDataIndex();
                        hasArea = projectConfig.getConfigReportVo().getHasArea();
                    }

                    // Called after the flags are set because getPopupWindow reads isSignIn,
                    // hasArea and hasDataIndex to decide which rows to show.
                    getPopupWindow();
                    break;
                // Message 3 moves the pager to the given position; the scan-result handler sends
                // it when the scanned project is already claimed.
                case 3:
                    int position0 = msg.getData().getInt("position");
                    if (viewpager != null) {
                        viewpager.setCurrentItem(position0);
                    }
                    break;
            }
            // Passes the message on to the base Handler after the case has run.
            super.handleMessage(msg);
        }
    };

    /**
     * Request code for the location permission asked in initAddress; onRequestPermissionsResult
     * matches it to start locating once granted.
     */
    private static final int REQUEST_CODE_ASK_CALL_PHONE = 50;

    /**
     * Fills tv_address with the current location. It asks for permission only when both coarse and
     * fine location are denied, so either grant alone starts locating at once. Below API 23 it
     * starts locating directly. Message 302 calls it through reflection.
     */
    public void initAddress() {

        if (Build.VERSION.SDK_INT >= 23) {
            int a = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int b = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (a != PackageManager.PERMISSION_GRANTED && b != PackageManager.PERMISSION_GRANTED) {
                //不具有获取权限，需要进行权限申请
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_CALL_PHONE);
            } else {
                GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
            }
        } else {
            GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the layout, binds the views and loads projects; see refreshView.
        refreshView();

        PWUtils.getTopActivity(getApplicationContext());

        if (Build.VERSION.SDK_INT >= 23) {
            int z = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (z != PackageManager.PERMISSION_GRANTED) {
                //不具有获取权限，需要进行权限申请
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE
                        , android.Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        , 2);
            } else {
                initFiles();
            }
        } else {
            initFiles();
        }
    }

    /**
     * Creates the folders for one session under a millisecond timestamp. With a timestamp of
     * 12345, for example, photos go to xunchabao/12345/case/pic and audio to
     * xunchabao/12345/case/audio. Each later UpdateInfo copies these paths, so every report from
     * this session shares them.
     */
    private void initFiles() {
        String taskTime = System.currentTimeMillis() + "";
        dirCase = "xunchabao/" + taskTime + "/case";
        dirPic = "xunchabao/" + taskTime + "/case/pic";
        dirAudio = "xunchabao/" + taskTime + "/case/audio";
        dirVideo = "xunchabao/" + taskTime + "/case/video";
        // The archive folder has a fixed name, so unlike the others it is the same across
        // sessions.
        dirYaSuoBao = "xunchabaobao/yasuobao";
        FileUtils fu = new FileUtils();
        fu.createFiles(dirPic);
        fu.createFiles(dirAudio);
        fu.createFiles(dirVideo);
        fu.createFiles(dirYaSuoBao);
    }

    //刷新视图
    private void refreshView() {
        // Rebuilds the whole screen from the layout and rebinds the views. It is called at
        // creation, by pull-to-refresh and by the refresh icon, so each call also recreates the
        // sliding menu and reloads the project list.
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        ActivityUtil.getInstance().addActivity(this);

        StatusBarUtils.setWindowStatusBarColor(this, R.color.blue);

        viewpager.setOffscreenPageLimit(2);

        // The "from" extra defaults to 2, which selects the cached path below; only callers that
        // pass 1 trigger a server fetch.
        int from = getIntent().getIntExtra("from", 2);

        //viewPager设置
        viewpager.setClipChildren(false);
        viewpager.setPageTransformer(false, new LoopTransformer());
        viewpager.setCurrentItem(0);

        // Pull-to-refresh repeats the whole rebuild, including the project reload.
        refreshLayout.setOnRefreshListener(() -> {
            refreshView();
        });

        initSlidingmenu();

        // With from == 1 and a network, the list comes from the server and pending uploads are
        // checked; any other case shows the list cached under the user's phone number.
        if (from == 1 && NetUtils.isNetworkConnected(HomeActivity.this.context)) {
            if (NetUtils.isNetworkConnected(getApplicationContext())) {
                getProjectList();
            } else {
                // Fallback used when this second connectivity check reports no network: the cached
                // list for this phone is sent as message 41, or a toast says there is neither
                // network nor cache.
                List<Project> list = (List<Project>) MyApp.acache.getAsObject(SharePreferenceUtils.getInstance(HomeActivity.this.context).getPhone());//缓存
                if (list != null) {

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("projectList", (Serializable) list);
                    msg.setData(bundle);
                    msg.what = 41;
                    mHandler.sendMessage(msg);
                } else {

                    Toast.makeText(getApplicationContext(), "暂无网络且无缓存 ", Toast.LENGTH_SHORT).show();
                }
            }
            // Runs after the fetch starts, without waiting for it, and may show the pending-upload
            // dialog.
            getPicUpdateFailedTask();
        } else {

            // Cached path. The list was stored under the phone number by getProjectList or
            // getTask.
            List<Project> list = (List<Project>) MyApp.acache.getAsObject(SharePreferenceUtils.getInstance(HomeActivity.this.context).getPhone());//缓存
            // The caller may name one task whose success count changed. Its REPORT_SUCCESS is
            // reread from the cache key formed by the id plus "REPORT_SUCCESS", so id 7 reads
            // 7REPORT_SUCCESS. A null id matches no project.
            String tempTaskId = getIntent().getStringExtra("tempTaskId");
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getId().equals(tempTaskId)) {
                        LogUtil.i(MyApp.acache.getAsString(tempTaskId + "REPORT_SUCCESS"));
                        list.get(i).setREPORT_SUCCESS(MyApp.acache.getAsString(tempTaskId + "REPORT_SUCCESS"));
                    }
                }
                // Goes through the handler like the network path, so both share the message 41
                // rendering.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("projectList", (Serializable) list);
                msg.setData(bundle);
                msg.what = 41;
                mHandler.sendMessage(msg);
            } else {
                // An empty or missing cache leaves the pager untouched and only shows a toast.
                Toast.makeText(getApplicationContext(), "暂无网络且无缓存 ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Counts database records whose uploadType marks the report as sent but whose value1 is not
     * the media-uploaded state. If any exist, a dialog shows the count and offers to open
     * UpdatedFailedActivity. A query failure is only printed.
     */
    private void getPicUpdateFailedTask() {
        try {//查询上传未完成的task
            updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("uploadType", "=", "上报成功").and("value1", "!=", "图片,音频上传成功"));
            if (updateInfoList != null && updateInfoList.size() > 0) {
                // Either button dismisses the dialog; only a confirm opens the retry screen.
                commomDialog = new CommomDialog(this, R.style.dialog, "您有" + updateInfoList.size() + "条案件记录尚未上传成功,是否处理?", (dialog, confirm) -> {
                    if (confirm) {
                        Intent intent = new Intent(this, UpdatedFailedActivity.class);
                        startActivity(intent);
                    }
                    dialog.dismiss();
                }).setTitle("提示").setPositiveButton("去处理");
                commomDialog.show();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态创建下标指示器
     */
    private void initDots(int count) {
        dotsList = new ArrayList<ImageView>();
        dotsList.clear();
        llDots.removeAllViews();
        for (int i = 0; i < projectList.size(); i++) {
            final ImageView imageView = new ImageView(context);
            if (i == count) {// 当前位置的点被选中
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.dots_normal));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.dots_focuse));
            }
            // 给每个点添加边距
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PWUtils.dip2px(context, 8), PWUtils.dip2px(context, 8));
            // Each dot is 8dp square with 3dp on the left and right, so dots sit 6dp apart.
            params.setMargins(PWUtils.dip2px(context, 3), 0, PWUtils.dip2px(context, 3), 0);
            // 添加到布局
            llDots.addView(imageView, params);
            dotsList.add(imageView);
        }

    }

    /**
     * 获取项目
     */
    private void getProjectList() {

        reqBody = new ConcurrentSkipListMap<>();
        NetUtils.getInstance().postDataAsynToNet(1, HomeActivity.this, Constant.BASE_URL + Constant.GET_TASK_LIST, reqBody, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                String a = Objects.requireNonNull(response.body()).string();
                LogUtil.i(a);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(a);
                    if (jsonObject.optInt("code") == 200) {
                        final List<Project> projectList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        if (jsonArray != null) {
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    org.json.JSONObject temp = null;
                                    try {
                                        temp = (org.json.JSONObject) jsonArray.get(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Project project = new Project();
                                    // requireNonNull throws if the element could not be read as an
                                    // object, which ends this callback.
                                    project.setProjectID(Objects.requireNonNull(temp).optString("project_id"));
                                    project.setId(temp.optString("id"));
                                    project.setSpId(temp.optString("sp_id"));
                                    project.setReport_questionnaire_id(temp.optString("report_questionnaire_id"));
                                    project.setName(temp.optString("name"));
                                    project.setDescription(temp.optString("description"));
                                    // Counters arrive under the keys "0", "1" and "2": "0" is
                                    // REPORT_SUCCESS, "1" is REPORT_PASS and "2" is REPORT_REJECT.
                                    project.setREPORT_PASS(temp.optString("1"));
                                    project.setREPORT_REJECT(temp.optString("2"));
                                    project.setREPORT_SUCCESS(temp.optString("0"));
                                    project.setIs_track_record(temp.optInt("is_track_record"));
                                    project.setIs_audio_record(temp.optInt("is_audio_record"));
                                    project.setHistroy_track(temp.optInt("trackNum"));
                                    //缓存
                                    MyApp.acache.put(temp.optString("id") + "REPORT_SUCCESS", temp.optString("0"));
                                    MyApp.acache.put(temp.optString("id") + "REPORT_PASS", temp.optString("1"));
                                    MyApp.acache.put(temp.optString("id") + "REPORT_REJECT", temp.optString("2"));

                                    projectList.add(project);
                                }

                                // The whole list is cached under the phone number and read back
                                // when the screen opens without a fetch.
                                MyApp.acache.put(SharePreferenceUtils.getInstance(HomeActivity.this.context).getPhone(), (java.io.Serializable) projectList);
                                // The callback may run off the main thread, so the message is
                                // built inside runOnUiThread before reaching the handler.
                                runOnUiThread(() -> {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("projectList", (java.io.Serializable) projectList);
                                    msg.setData(bundle);
                                    msg.what = 41;
                                    mHandler.sendMessage(msg);
                                });
                            } else {
                                // An empty array still sends message 41 with the empty list, which
                                // shows the no-project placeholder.
                                runOnUiThread(() -> {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("projectList", (java.io.Serializable) projectList);
                                    msg.setData(bundle);
                                    msg.what = 41;
                                    mHandler.sendMessage(msg);
                                });
                            }
                        }
                    } else {
                        // Here projectList is the activity field, because the local list exists
                        // only inside the code-200 block. The current list is resent (a null field
                        // changes nothing in message 41) and the server message is shown.
                        runOnUiThread(() -> {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("projectList", (java.io.Serializable) projectList);
                            msg.setData(bundle);
                            msg.what = 41;
                            mHandler.sendMessage(msg);
                            Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                        });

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

    @OnClick({R.id.button1, R.id.mine, R.id.refresh_view, R.id.image_saoma, R.id.saoma})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button1: //一键领取
            case R.id.image_saoma:
            case R.id.saoma://扫一扫
                if (NetUtils.isNetworkConnected(HomeActivity.this)) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        int z = checkSelfPermission(Manifest.permission.CAMERA);
                        if (z != PackageManager.PERMISSION_GRANTED) {
                            //不具有获取权限，需要进行权限申请
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                            return;
                        } else {
                            // Camera already granted: the scanner opens, and its result returns to
                            // onActivityResult under REQUEST_CODE.
                            PWUtils.Zxing(HomeActivity.this, context, new Intent());
                            return;
                        }
                    }
                    // Below API 23 there is no runtime check and the scanner opens directly.
                    PWUtils.Zxing(HomeActivity.this, context, new Intent());
                } else {
                    runOnUiThread(() -> PWUtils.makeToast(getApplicationContext(), "暂无网络，无法领取"));
                }
                break;

            case R.id.mine://我的
                // The menu cannot be opened by touch, so this toggle is the only way to open it.
                menu.toggle();
                break;

            // Same full rebuild as pull-to-refresh.
            case R.id.refresh_view://刷新
                refreshView();
                break;

        }
    }

    /**
     * 扫描跳转Activity RequestCode
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Builds a left sliding menu that covers 75% of the screen width, attaches it to this
     * activity's content and fills the user name and phone from preferences. Because it is called
     * from refreshView, every refresh creates a new menu.
     */
    private void initSlidingmenu() {

        //slidingmenu
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        double width = wm.getDefaultDisplay().getWidth();//获取屏幕的宽度
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);//滑动的方向
        // TOUCHMODE_NONE stops swiping from opening the menu; the mine icon is used instead.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);//设置触摸的方式
        // For example, a 1080-pixel-wide screen gives an 810-pixel menu.
        menu.setBehindWidth((int) (width * 0.75));
        menu.setFadeDegree(0.35f);
        //关联到一个activity中
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        //设置侧拉菜单布局
        menu.setMenu(R.layout.slidingmenu_layout);

        ((TextView) findViewById(R.id.name)).setText(SharePreferenceUtils.getInstance(context).getUserName());
        ((TextView) findViewById(R.id.phone)).setText(SharePreferenceUtils.getInstance(context).getPhone());

        // Opens settings; a second click on the same view within 800 ms is ignored.
        LinearLayout layout5 = findViewById(R.id.layout5);
        layout5.setOnClickListener(v -> {
            if (AntiShakeUtils.isInvalidClick(layout5, 800)) return;
            Intent intent = new Intent();
            intent.setClass(context, SettingActivity.class);
            startActivity(intent);
        });
    }

    /**
     * 获取任务
     */
    private void getTask(final String projectId, final String subProjectId, String token) {
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("subProjectId", subProjectId);

        NetUtils.getInstance().postDataAsynToNet2(1, token, HomeActivity.this, Constant.BASE_URL + Constant.GET_TASK_, reqBody, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                String a = Objects.requireNonNull(response.body()).string();
                LogUtil.i(a);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(a);
                    if (jsonObject.optInt("code") == 200) {
                        org.json.JSONObject temp = jsonObject.optJSONObject("result");
                        Project project = new Project();
                        project.setId(Objects.requireNonNull(temp).optString("id"));
                        project.setSpId(temp.optString("subProjectId"));
                        // A new claim has no reports yet, so all three counters start at "0",
                        // matching the cache entries written below.
                        project.setREPORT_SUCCESS("0");
                        project.setREPORT_REJECT("0");
                        project.setREPORT_PASS("0");
                        project.setHistroy_track(0);
                        project.setIs_track_record(temp.optInt("isTrackRecord"));
                        project.setProjectID(temp.optString("projectId"));
                        project.setDescription(temp.optString("description"));
                        project.setName(temp.optString("name"));
                        project.setReport_questionnaire_id(temp.optString("questionnaireId"));

                        // Copies the current list so the field changes only when message 41
                        // arrives; for example, [A, B] becomes [new, A, B], or just [new] when no
                        // list exists.
                        final List<Project> projectList = HomeActivity.this.projectList == null ? new ArrayList<>() : new ArrayList<>(HomeActivity.this.projectList);
                        projectList.add(0, project);

                        // The updated list replaces the cache under the phone number, and the
                        // per-task counters are cached as "0".
                        MyApp.acache.put(SharePreferenceUtils.getInstance(HomeActivity.this.context).getPhone(), (java.io.Serializable) projectList);
                        MyApp.acache.put(temp.optString("id") + "REPORT_SUCCESS", "0");
                        MyApp.acache.put(temp.optString("id") + "REPORT_PASS", "0");
                        MyApp.acache.put(temp.optString("id") + "REPORT_REJECT", "0");

                        runOnUiThread(() -> {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("projectList", (java.io.Serializable) projectList);
                            msg.setData(bundle);
                            msg.what = 41;
                            mHandler.sendMessage(msg);
                        });
                    }
                    // Shown for every parsed reply, success or not, so a refused claim still
                    // reports the server's message.
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "领取失败，请检查网络", Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Assigned in getPopupWindow; saveImageData uses it, so the popup must exist before any photo
     * is added or removed.
     */
    private MyGridView myGridView;

    /**
     * 弹出发起判定界面
     */
    private void getPopupWindow() {
        updateInfo = new UpdateInfo();
        newRepotItemId = PWUtils.getUUID();
        updateInfo.setUploadType("未上报");
        updateInfo.setValue1("未上传");
        // Upload path of the report archive; for an id abc it is appxc/abc/casePic/abc.zip.
        String yasuobao = "appxc" + "/" + newRepotItemId + "/casePic/" + newRepotItemId + ".zip";
        updateInfo.setAliyun_yasuobao(yasuobao);
        updateInfo.setQuestionnaire(reportInfo.getQuestionnaire());
        updateInfo.setAreaInfo(reportInfo.getArea());
        updateInfo.setDataindexInfo(reportInfo.getDataIndex());
        updateInfo.setDir_audio(dirAudio);
        updateInfo.setDir_case(dirCase);
        updateInfo.setDir_pic(dirPic);
        updateInfo.setDir_video(dirVideo);
        // Data-index fields start empty and are filled only when request 3333 returns.
        updateInfo.setDataIndexCode("");
        updateInfo.setDataIndexId("");
        updateInfo.setDataIndexName("");
        updateInfo.setDir_yasuobao(dirYaSuoBao);
        updateInfo.setNewRepotItemID(newRepotItemId);
        updateInfo.setProjectID(projectId);
        updateInfo.setTaskID(taskID);
        updateInfo.setSubProjectID(subProjectID);
        updateInfo.setTerminalType(PWUtils.getSystemModel());

        // The layout is inflated without a parent because the PopupWindow becomes its container.
        View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.popupwindow_gridview, null, false);
        PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // INPUT_METHOD_NEEDED with ADJUST_RESIZE lets the keyboard shrink the popup instead of
        // covering the description field.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置PopupWindow的背景
        PWUtils.backgroundAlpha(0.5f, HomeActivity.this);
        // 设置PopupWindow退出监听器, 当PopupWindow消失时,恢复其为原来的颜色
        popupWindow.setOnDismissListener(new PopupDismissListener(HomeActivity.this));
        // 设置PopupWindow的高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取手机屏幕信息
        int height = dm.heightPixels; // 获取屏幕分辨率高
        // For example, a 2000-pixel-high screen gives an 1800-pixel popup.
        int popupHeight = Math.round(height * 0.9f);
        popupWindow.setHeight(popupHeight);

        // 设置PopupWindow的mAnimationStyle属性, 指定  进入和退出 两种动画
        popupWindow.setAnimationStyle(R.style.pop_shop_anim);// 动画效果
        // Shown at the bottom of the decor view so it slides over the whole window.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        //gridview

        myGridView = view.findViewById(R.id.gridView);
        ImageView xiaLa = view.findViewById(R.id.xiala);
        ScrollView scrollView = view.findViewById(R.id.scrollView);

        xiaLa.setOnClickListener(v -> {
            popupWindow.dismiss();// 隐藏popupwindow
        });

        RelativeLayout areaLayout = view.findViewById(R.id.layout_area);
        TextView line = view.findViewById(R.id.line);
        RelativeLayout dataIndexLayout = view.findViewById(R.id.layout_dataIndex);
        RelativeLayout layout___dingwei = view.findViewById(R.id.layout_dingwei);
        LinearLayout zhaopianLayout = view.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = view.findViewById(R.id.tv_qiandaoxinxi);
        tvArea = view.findViewById(R.id.tv_area);

        TextView areaLabel = view.findViewById(R.id.tv_aaaa);//区域
        TextView dataIndexLabel = view.findViewById(R.id.fff);//指标
        tv_areaDescription = view.findViewById(R.id.tv_areaDescription);
        areaDescription = view.findViewById(R.id.areaDescription);
        areaDescription.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Keeps the parent ScrollView from taking the gesture while a finger is down or moving on
        // the area description, so the text scrolls by itself; lifting the finger gives control
        // back.
        areaDescription.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event to the TextView's own scrolling.
                return false;
            }
        });

        layout_areaDescription = view.findViewById(R.id.layout_areaDescription);

        // Custom aliases replace the area and data-index labels; without them the default labels
        // are used. With no config, the layout's own labels stay.
        if (projectConfig != null) {
            if (!TextUtils.isEmpty(projectConfig.getAreaAlias())) {
                areaLabel.setText(projectConfig.getAreaAlias());
                tv_areaDescription.setText(projectConfig.getAreaAlias() + "关联信息");
            } else {
                areaLabel.setText("归属区域");
                tv_areaDescription.setText("归属区域关联信息");
            }

            if (!TextUtils.isEmpty(projectConfig.getDataIndexAlias())) {
                dataIndexLabel.setText(projectConfig.getDataIndexAlias());
            } else {
                dataIndexLabel.setText("指标类型");
            }
        }

        tvDataIndex = view.findViewById(R.id.tv_dataIndex);

        //是否隐藏区域
        if (hasArea == 1) {
            areaLayout.setVisibility(View.VISIBLE);
        } else {
            areaLayout.setVisibility(View.GONE);
        }

        //是否隐藏指标
        if (hasDataIndex == 1) {
            line.setVisibility(View.VISIBLE);
            dataIndexLayout.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.INVISIBLE);
            dataIndexLayout.setVisibility(View.GONE);
        }

        //是否显示签到
        if (isSignIn == 1) {
            tv_qiandaoxinxi.setVisibility(View.VISIBLE);
            layout___dingwei.setVisibility(View.VISIBLE);
            zhaopianLayout.setVisibility(View.VISIBLE);
            // tv_address is bound only in sign-in mode, and initAddress and request 8888 write
            // into it.
            tv_address = view.findViewById(R.id.address);

            layout___dingwei.setOnClickListener(v -> {
                startActivityForResult(new Intent(getApplicationContext(), GaodeMapActivity.class), 8888);
            });

            mHandler.sendEmptyMessage(302);

        } else {
            tv_qiandaoxinxi.setVisibility(View.GONE);
            layout___dingwei.setVisibility(View.GONE);
            zhaopianLayout.setVisibility(View.GONE);
        }

        final EditText editText = view.findViewById(R.id.description);

        // A one-element array, so the layout listener can keep the scroll position from before the
        // keyboard opened.
        final int[] lastScrollY = {0};
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {

            //让EditText在依赖软键盘弹起，进行自动滚动
            doScrollEvent(scrollView, lastScrollY, editText);
        });


        // The area picker opens only when the report has a non-empty area; the click also stores
        // that value in the static area field. The result returns under 22222.
        areaLayout.setOnClickListener(v -> {

            if (reportInfo != null && !TextUtils.isEmpty(area = reportInfo.getArea())) {
                Intent intent = new Intent(getApplicationContext(), SelectAreaActivity.class);
                intent.putExtra("projectConfig", projectConfig);
                intent.putExtra("from", "HomeActivity");
                startActivityForResult(intent, 22222);
            }

        });
        // Same rule for the data index, stored in the static dataIndex field, with the result
        // under 3333.
        dataIndexLayout.setOnClickListener(v -> {
            if (reportInfo != null && !TextUtils.isEmpty(dataIndex = reportInfo.getDataIndex())) {
                Intent intent = new Intent(getApplicationContext(), SelectDataIndexActivity.class);
                intent.putExtra("projectConfig", projectConfig);
                intent.putExtra("from", "HomeActivity");
                startActivityForResult(intent, 3333);
            }
        });
        // Fills in the sign-in and sign-out fields, joins the signIn photo paths, replaces any
        // stored row with this report id, saves the record and opens QuestionnaireActivity.
        // Outside sign-in mode the location and coordinate fields are blank.
        view.findViewById(R.id.button).setOnClickListener(v -> {//上报
            if (isSignIn == 1) {
                // Location and coordinate come from the last values stored in preferences, with
                // the coordinate written as "latitude,longitude".
                updateInfo.setSignInLocation(SharePreferenceUtils.getInstance(getApplicationContext()).gettempGaodeAddres());
                updateInfo.setSignInCoordinate(SharePreferenceUtils.getInstance(getApplicationContext()).gettemplatitude() + "," + SharePreferenceUtils.getInstance(getApplicationContext()).gettemplongitude());
            } else {
                updateInfo.setSignInLocation("");
                updateInfo.setSignInCoordinate("");
            }
            updateInfo.setSignInTime(new Date(System.currentTimeMillis()));
            updateInfo.setSignInDescription(editText.getText() + "");//签到描述
            // The area text must be non-empty unless hasArea has hidden the area row. If the
            // questionnaire is empty, the click does nothing and shows no message.
            if (hasArea != 1 || !TextUtils.isEmpty(tvArea.getText() + "")) {
                if (reportInfo != null && !TextUtils.isEmpty(reportInfo.getQuestionnaire())) {
                    try {
                        updateInfo.setRecordAudio("");
                        try {
                            // A query failure is only printed, and pictureInfoList_signIn keeps
                            // its previous value.
                            pictureInfoList_signIn = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class).where("newRepotItemID", "=", newRepotItemId).and("type", "=", "signIn"));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (pictureInfoList_signIn != null) {
                            if (pictureInfoList_signIn.size() > 0) {
                                // Paths are joined with commas, each prefixed with the bucket
                                // constant; for photos p1 and p2 the result is
                                // bucket+p1,bucket+p2.
                                StringBuffer aliyunSB = null;
                                for (int i = 0; i < pictureInfoList_signIn.size(); i++) {
                                    if (aliyunSB == null) {
                                        aliyunSB = new StringBuffer();
                                    } else {
                                        aliyunSB.append(",");
                                    }
                                    aliyunSB.append(Constant.ALIYU_BUCKET);
                                    aliyunSB.append(pictureInfoList_signIn.get(i).getAliyunpath());
                                }
                                updateInfo.setSignInPhoto(aliyunSB.toString());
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

                        // Sign-in and sign-out are both stamped in this click, so the answer time
                        // is their gap in whole seconds; for example, a 400 ms gap gives 0.
                        Date signInTime = updateInfo.getSignInTime();
                        Date signOutTime = new Date(System.currentTimeMillis());
                        updateInfo.setSignOutTime(signOutTime);
                        long miao = (signOutTime.getTime() - signInTime.getTime()) / 1000;
                        updateInfo.setAnswerTime((int) miao);
                        // Deletes any stored row with this report id first, so pressing submit
                        // again in the same popup leaves a single row.
                        List<UpdateInfo> listtemp = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", newRepotItemId));
                        if (listtemp != null && listtemp.size() > 0) {
                            MyApp.dbUtils.deleteAll(listtemp);
                        }
                        MyApp.dbUtils.save(updateInfo);
                        LogUtil.i(newRepotItemId + "//////////////");
                        // The same UpdateInfo, ProjectConfig and report id go to the questionnaire
                        // with from set to "report".
                        Intent intent = new Intent(HomeActivity.this, QuestionnaireActivity.class);
                        intent.putExtra("updateInfo", updateInfo);
                        intent.putExtra("projectConfig", projectConfig);
                        intent.putExtra("from", "report");
                        intent.putExtra("newRepotItemID", newRepotItemId);
                        startActivity(intent);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "地块不能为空!", Toast.LENGTH_LONG).show());
            }
        });
        // Empties both photo lists and shows an empty grid, so each new popup starts with no
        // photos.
        getImageData();
    }

    /**
     * Builds a new adapter over pictureList with a limit of 9 and passes mHandler, whose message
     * 10 removes a photo by position. It must run after getPopupWindow has set myGridView, and it
     * is called again after every change to pictureList.
     */
    private void saveImageData() {
        // 设置适配器
        MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(pictureList, HomeActivity.this, 9, mHandler, 1);
        myGridView.setAdapter(gridViewAdapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid shows one cell more than there are pictures. A click on that extra cell
                // at index pictureList.size() opens the picker with a limit of 9. Its result
                // returns under request code CHOOSE_REQUEST.
                if (position == pictureList.size()) {
                    ImageUtil.selectPictureWithCompress(HomeActivity.this, true, PictureConfig.MULTIPLE, 9, mSelectPictures, PictureConfig.CHOOSE_REQUEST, Environment.getExternalStorageDirectory() + "/" + dirPic);
                }
            }
        });
    }

    /**
     * Clears both photo lists together to keep them aligned, then redraws the empty grid.
     */
    private void getImageData() {
        mSelectPictures.clear();
        pictureList.clear();
        saveImageData();
    }

    /**
     * 成功扫描二维码后执行方法
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                if (data != null) {
                    // The scanned text is "project" or "project,sub-project": "P1,S1" gives P1 and
                    // S1, while "P1" gives P1 and an empty sub-project.
                    String str = data.getStringExtra("codedContent");
                    String prpojectCode = "";
                    String subProjectCode = "";
                    String[] arg = str.split(",");
                    if (arg.length > 1) {
                        prpojectCode = arg[0];
                        subProjectCode = arg[1];
                    } else {
                        prpojectCode = arg[0];
                    }
                    if (projectList != null) {
                        if (projectList.size() > 0) {
                            // A project counts as already claimed only when both the project id
                            // and the sub-project id match. The first match stops the loop with
                            // flag true, and any other outcome leaves flag false.
                            for (int i = 0; i < projectList.size(); i++) {
                                if (projectList.get(i).getProjectID().equals(prpojectCode) && projectList.get(i).getSpId().equals(subProjectCode)) {
                                    flag = true;
                                    samePosition = i;
                                    break;
                                }
                                flag = false;
                            }

                            // Already claimed: a toast is shown and message 3 moves the pager to
                            // the matching page.
                            if (flag) {
                                runOnUiThread(() -> {
                                    PWUtils.makeToast(context, "该项目已领取");
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("position", samePosition);
                                    msg.setData(bundle);
                                    msg.what = 3;
                                    mHandler.sendMessage(msg);
                                });
                                return;
                            } else {
                                final String finalPrpojectCode = prpojectCode;
                                final String finalSubProjectCode = subProjectCode;
                                // Not yet claimed: the token comes from a GET request, and getTask
                                // claims the project with it. A parse error or network failure is
                                // shown as a toast.
                                NetUtils.getInstance().getDataAsynFromNet(HomeActivity.this, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                                    @Override
                                    public void success(Call call, Response response) throws IOException {
                                        String a = Objects.requireNonNull(response.body()).string();
                                        try {
                                            org.json.JSONObject jsonObject = new org.json.JSONObject(a);
                                            if (jsonObject.optInt("code") == 200) {
                                                String token = jsonObject.optString("result");
                                                getTask(finalPrpojectCode, finalSubProjectCode, token);
                                                flag = false;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show());
                                        }
                                    }

                                    @Override
                                    public void failed(Call call, IOException e) {
                                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show());
                                    }
                                });
                            }
                        } else {
                            // Empty list: nothing can match, so the same token-then-claim sequence
                            // runs directly.
                            final String finalPrpojectCode = prpojectCode;
                            final String finalSubProjectCode = subProjectCode;
                            NetUtils.getInstance().getDataAsynFromNet(HomeActivity.this, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                                @Override
                                public void success(Call call, Response response) throws IOException {
                                    String a = Objects.requireNonNull(response.body()).string();
                                    try {
                                        org.json.JSONObject jsonObject = new org.json.JSONObject(a);
                                        if (jsonObject.optInt("code") == 200) {
                                            String token = jsonObject.optString("result");
                                            getTask(finalPrpojectCode, finalSubProjectCode, token);
                                            flag = false;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show());
                                    }
                                }

                                @Override
                                public void failed(Call call, IOException e) {
                                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show());
                                }
                            });
                        }

                    } else {
                        // No list loaded yet: same token-then-claim sequence.
                        final String finalPrpojectCode = prpojectCode;
                        final String finalSubProjectCode = subProjectCode;
                        NetUtils.getInstance().getDataAsynFromNet(HomeActivity.this, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                            @Override
                            public void success(Call call, Response response) throws IOException {
                                String a = Objects.requireNonNull(response.body()).string();
                                try {
                                    org.json.JSONObject jsonObject = new org.json.JSONObject(a);
                                    if (jsonObject.optInt("code") == 200) {
                                        String token = jsonObject.optString("result");
                                        getTask(finalPrpojectCode, finalSubProjectCode, token);
                                        flag = false;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show());
                                }
                            }

                            @Override
                            public void failed(Call call, IOException e) {
                                runOnUiThread(() -> Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show());
                            }
                        });
                    }
                }
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // The picker was opened with mSelectPictures preselected, so its result is the
                // complete new selection. Both lists and the stored signIn rows for this report
                // are therefore cleared before the result is added.
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                mSelectPictures.clear();
                pictureList.clear();
                try {
                    List<PictureInfo> pictureInfoList_signIn_x = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class).where("newRepotItemID", "=", newRepotItemId).and("type", "=", "signIn"));
                    if (pictureInfoList_signIn_x != null) {
                        MyApp.dbUtils.deleteAll(pictureInfoList_signIn_x);
                    }

                } catch (DbException e) {
                    e.printStackTrace();
                }

                // Adds each picked file, preferring the compressed path, to pictureList and stores
                // a PictureInfo row in the unsent state. An empty result shows a toast instead.
                mSelectPictures.addAll(list);
                if (!mSelectPictures.isEmpty()) {
                    for (int i = 0; i < mSelectPictures.size(); i++) {
                        String locationPic = FileUtils.getPhotoLocation(mSelectPictures.get(i).getRealPath(), getApplicationContext(), "selectPic");
                        String pictureLocalPath = "";
                        if (mSelectPictures.get(i).isCompressed()) {
                            pictureLocalPath = mSelectPictures.get(i).getCompressPath();
                        } else {
                            pictureLocalPath = mSelectPictures.get(i).getRealPath();
                        }
                        pictureList.add(pictureLocalPath);
                        // The grid is rebuilt after each added photo, inside the loop.
                        saveImageData();
                        PictureInfo pictureInfo = new PictureInfo();
                        pictureInfo.setLocalPath(pictureLocalPath);
                        // Upload path built from the report id and the file name; for example, a
                        // local /x/y/a.jpg becomes app/reportitem/<id>/case/pic/a.jpg.
                        pictureInfo.setAliyunpath("app/reportitem/" + newRepotItemId + "/case/pic/" + pictureLocalPath.substring(pictureLocalPath.lastIndexOf("/") + 1));//图片上传路径
                        pictureInfo.setType("signIn");
                        pictureInfo.setUploadType("未上报");
                        pictureInfo.setNewRepotItemID(newRepotItemId);
                        // Location data from getPhotoLocation for the original file is stored with
                        // the picture row.
                        pictureInfo.setPicInfo(locationPic);
                        try {
                            MyApp.dbUtils.save(pictureInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 22222) {
                // Area result: the name goes on screen and the name, id and code go into
                // updateInfo. The description block appears only when the returned description is
                // non-empty.
                tempAreaInfo = (AreaInfo) data.getSerializableExtra("data");

                String temp = data.getStringExtra("areaDescription");

                if (!PWUtils.isEmpty(temp)) {
                    tv_areaDescription.setVisibility(View.VISIBLE);
                    layout_areaDescription.setVisibility(View.VISIBLE);
                    areaDescription.setText(temp);
                } else {
                    tv_areaDescription.setVisibility(View.GONE);
                    layout_areaDescription.setVisibility(View.GONE);
                }

                tvArea.setText(tempAreaInfo.getName());
                updateInfo.setAreaName(tempAreaInfo.getName());
                updateInfo.setAreaId(tempAreaInfo.getId());
                updateInfo.setAreaCode(tempAreaInfo.getCode());
            } else if (requestCode == 3333) {
                // Data-index result: the name is shown and the name, id and code overwrite the
                // empty values set in getPopupWindow.
                tempDataIndexInfo = (DataIndexInfo) data.getSerializableExtra("data");
                tvDataIndex.setText(tempDataIndexInfo.getName());//指标名字

                updateInfo.setDataIndexName(tempDataIndexInfo.getName());
                updateInfo.setDataIndexId(tempDataIndexInfo.getId());
                updateInfo.setDataIndexCode(tempDataIndexInfo.getCode());

            } else if (requestCode == 8888) {
                // The address picked on the map screen replaces the text in tv_address.
                String address = data.getStringExtra("address");
                tv_address.setText(address);
            } else if (requestCode == 3828) {
                // If the app is still subject to battery optimization, the exemption is requested.
                // Otherwise the device vendor's background-run settings page is opened.
                if (!FcfrtAppBhUtils.isIgnoringBatteryOptimizations(this)) {
                    FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(this);
                } else {
                    // Two steps: each recognized vendor string from checkPhoneFirm maps to an
                    // index from 0 to 7, and each index calls the matching settings helper. An
                    // unrecognized string leaves i at -1 and nothing opens.
                    int i = -1;
                    switch (FcfrtAppBhUtils.checkPhoneFirm()) {
                        case "isHuawei":
                            i = 0;
                            break;
                        case "isMeizu":
                            i = 4;
                            break;
                        case "isXiaomi":
                            i = 1;
                            break;
                        case "isSamsung":
                            i = 6;
                            break;
                        case "isSmartisan":
                            i = 5;
                            break;
                        case "isVivo":
                            i = 3;
                            break;
                        case "isOppo":
                            i = 2;
                            break;
                        case "isLetv":
                            i = 7;
                            break;
                    }
                    switch (i) {
                        case 0:
                            FcfrtAppBhUtils.goHuaweiSetting(context);
                            break;
                        case 1:
                            FcfrtAppBhUtils.goXiaomiSetting(context);
                            break;
                        case 2:
                            FcfrtAppBhUtils.goOPPOSetting(context);
                            break;
                        case 3:
                            FcfrtAppBhUtils.goVIVOSetting(context);
                            break;
                        case 4:
                            FcfrtAppBhUtils.goMeizuSetting(context);
                            break;
                        case 5:
                            FcfrtAppBhUtils.goSmartisanSetting(context);
                            break;
                        case 6:
                            FcfrtAppBhUtils.goSamsungSetting(context);
                            break;
                        case 7:
                            FcfrtAppBhUtils.goLetvSetting(context);
                            break;
                    }
                }
            }
        }

    }

    //权限判断和申请
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Dispatches on the request codes used in this activity: 1 for the scanner, 2 for storage
        // from onCreate, and REQUEST_CODE_ASK_CALL_PHONE for location.
        switch (requestCode) {
            case 1:
                // Only the last result, camera, is checked. Results come back in the order of the
                // array passed to requestPermissions.
                if (grantResults.length > 0
                        && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
                    PWUtils.Zxing(HomeActivity.this, context, new Intent());
                } else {
                    Toast.makeText(this, "请开启拍照权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:

                // Index 0 holds the first permission in the onCreate request,
                // READ_EXTERNAL_STORAGE; when it is granted, initFiles creates the folders.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initFiles();
                } else {
                    Toast.makeText(this, "请开启读写权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_ASK_CALL_PHONE:

                // Index 0 holds coarse location, the first permission requested by initAddress;
                // when it is granted, locating starts into tv_address.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
                } else {
                    Toast.makeText(this, "请开启定位权限", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 at first, so the first press always
     * shows the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press within 5000 ms of the hint exits through ActivityUtil. For
            // example, presses 3000 ms apart exit, while presses 6000 ms apart show the hint again
            // and reset the timer.
            if ((System.currentTimeMillis() - exitTime) > 5000) {//1000 = 1s ，3000 = 3s
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                ActivityUtil.getInstance().exitSystem(HomeActivity.this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the focused EditText above the keyboard. When the ScrollView height exceeds the
     * visible bottom by more than 100 pixels, the keyboard counts as open, and the view scrolls
     * just enough to show the field. When the keyboard closes, the view returns to the position
     * saved when the keyboard opened.
     */
    private void doScrollEvent(ScrollView scrollView, final int[] lastScrollY, EditText... editTexts) {
        Rect r = new Rect();
        //获取当前界面可视部分
        scrollView.getWindowVisibleDisplayFrame(r);
        //获取ScrollView的高度
        int screenHeight = scrollView.getHeight();
        //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
        int heightDifference = screenHeight - r.bottom;

        // Saved into lastScrollY when the keyboard opens, so it can be restored when the keyboard
        // closes.
        int currentScrollY = scrollView.getScrollY();

        for (EditText editText : editTexts) {
            // Only a focused field is handled, and the break below ends the loop after the first
            // focused one.
            if (!editText.isFocused()) continue;
            // Example: with a ScrollView 1800 pixels high and a visible bottom at 1000, the
            // difference is 800, so the keyboard counts as open.
            if (heightDifference > 100) {
                lastScrollY[0] = currentScrollY;

                //获取当前界面可视部分,在屏幕中的位置，左上角为（0,0）
                int[] location = new int[2];
                //获取EditText在窗体的坐标，这里的坐标也是左上角为（0，0）。
                //如果不在在一个试图内的话y轴会比实际高（实际应该从当前可视部分的左上角为（0,0）了）
                editText.getLocationInWindow(location);
                int scrollHeight = location[1] + editText.getHeight();

                // Example: a field at y 1100 that is 200 pixels high ends at 1300, past the
                // visible bottom at 1000, so the view scrolls by 300.
                if (scrollHeight > r.bottom) {//如果EditText没有完全显示出来
                    scrollView.scrollBy(0, (scrollHeight - r.bottom + 0));
                }

            } else {
                // The keyboard is closed: the saved position is restored if it differs, and
                // lastScrollY is set to where the view now is.
                if (lastScrollY[0] != currentScrollY) {
                    scrollView.scrollTo(0, lastScrollY[0]);
                }
                lastScrollY[0] = scrollView.getScrollY();
            }
            break;
        }
    }
}
