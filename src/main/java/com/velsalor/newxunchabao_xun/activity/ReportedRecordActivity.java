/*
 * Lists a project task's reported records in a paged pull-to-refresh list and opens a bottom sheet
 * for a chosen record. getData posts the task and project ids with a page number, maps the
 * returned records into ReportItem objects and either replaces or extends the list adapter. The
 * shared mHandler is handed to the list adapter, the photo grid adapter and the upload service;
 * its what-codes open the editable sign-in sheet (5) or the read-only sign-in/sign-out sheet (51),
 * and add (6) or remove (10) sign-in photos. Photo and description changes are written into the
 * shared reportItemUpdate and saved column by column through MyApp.dbUtils, so a sheet must be
 * open before those messages arrive.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.DbException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.MyGridView;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter2;
import com.velsalor.newxunchabao_xun.adapter.ReportedRecordListAdapter;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.ReportItem;
import com.velsalor.newxunchabao_xun.entity.ReportItemUpdate;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.library.PullToRefreshBase;
import com.velsalor.newxunchabao_xun.library.PullToRefreshListView;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.ImageUtil;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;
import com.velsalor.newxunchabao_xun.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Screen setup runs through the BaseActivity hooks overridden here: init reads the launch extras
 * and loads the first page, and getLayoutId names the layout that the BindView ids below are
 * looked up in.
 */
public class ReportedRecordActivity extends BaseActivity {


    /**
     * Views bound by ButterKnife from the layout returned by getLayoutId; both back views finish
     * the activity through onClick.
     */
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.text_tip)
    TextView textTip;
    @BindView(R.id.pull_to_refresh_listview)
    PullToRefreshListView pullToRefreshListview;
    /**
     * Launch extras read once in init; projectId and taskId go into every page request, and
     * projectId is also copied into each ReportItem built from a response.
     */
    private String projectId;
    private String projectName;
    private String taskId;
    /**
     * Rebuilt on every getData call, so a request never carries keys left over from an earlier
     * one.
     */
    private Map<String, String> reqBody;
    private ListView mListview;
    /**
     * Last page merged into the adapter; pull-up asks for pageNo + 1, and this is only moved
     * forward once that page's records are actually appended.
     */
    private int pageNo = 1;
    /**
     * Page count from the latest successful response; it stays 0 until the first page has arrived.
     */
    private int totalPages = 0;
    private ReportedRecordListAdapter mReportedRecordListAdapter;
    private String label;
    private PopupWindow popWindow;
    private ReportItemUpdate reportItemUpdate;
    private UpdateInfo updateInfo;
    private MyGridView myGridView;
    private TextView tv_address;
    /**
     * Feature flags from the launch intent, defaulting to 1 when the extra is absent; the sheets
     * treat 1 as "show this section", and IsAnswerModify is passed to the list adapter with each
     * data set.
     */
    private int IsAnswerModify = 1;
    private int IsSignIn = 1;
    private int IsSignOut = 1;
    private int IsAudioRecord = 1;
    /**
     * Area text from the intent; when it is empty the sheets hide the area block, and combined
     * with disabled sign-in it triggers the empty-state image.
     */
    private String areaDescription;

    /**
     * Built with the no-argument Handler constructor on the main thread while the activity is
     * created, so every case below runs on the UI thread and can touch views directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Opens the editable sign-in sheet for the record sent in the bundle; the sheet is
                // skipped when the activity is already finishing, since showing a popup then would
                // fail.
                case 5:
                    reportItemUpdate = (ReportItemUpdate) msg.getData().getSerializable("reportItemUpdate");
                    if (null != reportItemUpdate) {
                        if (!ActivityUtil.isDestroy(ReportedRecordActivity.this)) {
                            getPopupWindow();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "案件信息获取失败!", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 6: {
                    // Appends one uploaded photo URL and rebuilds the grid, so the new image
                    // appears at the end before the add cell.
                    String uploadOssUrl = msg.getData().getString("uploadOssUrl");
                    LogUtil.i(uploadOssUrl);
                    pictureList.add(uploadOssUrl);
                    saveImageData();
                    // Joins the list with commas and no trailing separator, e.g. ["a.jpg","b.jpg"]
                    // gives "a.jpg,b.jpg"; an empty list stores "" instead.
                    StringBuffer image = null;
                    if (null != pictureList && pictureList.size() > 0) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (null == image) {
                                image = new StringBuffer();
                            } else {
                                image.append(",");
                            }
                            image.append(pictureList.get(i));
                        }
                        updateInfo.setSignInPhoto(image.toString());
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    reportItemUpdate.setSign_in_photo(updateInfo.getSignInPhoto());
                    try {
                        // Only the sign_in_photo column is written, so other fields held in
                        // reportItemUpdate are left as stored.
                        MyApp.dbUtils.update(reportItemUpdate, "sign_in_photo");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Same guard as case 5, but opens the read-only sheet that shows both sign-in and
                // sign-out data.
                case 51:
                    reportItemUpdate = (ReportItemUpdate) msg.getData().getSerializable("reportItemUpdate");
                    if (null != reportItemUpdate) {
                        if (!ActivityUtil.isDestroy(ReportedRecordActivity.this)) {
                            getPopupWindow2();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "案件信息获取失败!", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 10: {
                    // Removes the photo at the sent grid position, falling back to index 0 when no
                    // position is in the bundle, then re-saves the joined string exactly as case 6
                    // does.
                    int position = msg.getData().getInt("position", 0);
                    if (null != pictureList && pictureList.size() > 0) {
                        pictureList.remove(position);
                    }
                    saveImageData();
                    StringBuffer image = null;
                    if (null != pictureList && pictureList.size() > 0) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (null == image) {
                                image = new StringBuffer();
                            } else {
                                image.append(",");
                            }
                            image.append(pictureList.get(i));
                        }
                        updateInfo.setSignInPhoto(image.toString());
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    reportItemUpdate.setSign_in_photo(updateInfo.getSignInPhoto());
                    try {
                        MyApp.dbUtils.update(reportItemUpdate, "sign_in_photo");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Reached two seconds after the last keystroke in the sign-in description via
                // mRunnable; it only logs, because the text is already saved on each edit.
                case 200:
                    Log.d("111111111111", "handleMessage() returned:输入完成 ");
                    break;
                // The handler already runs on the main thread, so the runOnUiThread wrapper
                // executes the toast at once.
                case 7:
                    runOnUiThread(() -> ToastUtils.showLong("修改失败", ReportedRecordActivity.this));
                    break;
            }
            // Handler's own handleMessage does nothing, so any unmatched what-code is simply
            // dropped.
            super.handleMessage(msg);
        }
    };
    /**
     * Sign-in photo URLs of the record in the editable sheet, kept in display order; not final
     * because getPopupWindow may swap in a fresh list, and saveImageData must run after that so
     * its adapter holds the current instance.
     */
    private List<String> pictureList = new ArrayList<>();
    /**
     * Photo lists for the read-only sheet; final and cleared on every open, so their grid adapters
     * keep pointing at the same list objects.
     */
    private final List<String> imageListSignInPass = new ArrayList<>();
    private final List<String> imageListSignOutPass = new ArrayList<>();
    /**
     * Picker selection buffer; it is filled by the picker call and refilled from the result in
     * onActivityResult before each upload run.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        // Strings come back null when the extra is absent; int flags fall back to 1.
        projectId = getIntent().getStringExtra("projectId");
        projectName = getIntent().getStringExtra("projectName");
        taskId = getIntent().getStringExtra("taskId");
        IsAnswerModify = getIntent().getIntExtra("IsAnswerModify", 1);
        IsSignIn = getIntent().getIntExtra("IsSignIn", 1);
        IsSignOut = getIntent().getIntExtra("IsSignOut", 1);
        IsAudioRecord = getIntent().getIntExtra("IsAudioRecord", 1);
        areaDescription = getIntent().getStringExtra("areaDescription");
        // initView must come first so mListview exists before the first page's response sets its
        // adapter.
        initView();
        getData(1);
    }

    /**
     * Configures the pull-to-refresh list so pulling down reloads page 1 and pulling up requests
     * the next page.
     */
    private void initView() {
        // BOTH enables the header for pull-down and the footer for pull-up; scrolling is blocked
        // during a refresh so a second pull cannot start while a request is in flight.
        pullToRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListview.setScrollingWhileRefreshingEnabled(false);
        mListview = pullToRefreshListview.getRefreshableView();
        pullToRefreshListview.setOnRefreshListener(refreshView -> {
            // The header is shown only for a pull-down, which lets one listener tell a refresh
            // from a load-more.
            if (refreshView.isHeaderShown()) {
                //下拉刷新
                label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
                getData(1);
            } else {
                //上拉加载
                label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
                // Asks for the page after the last one merged, e.g. after pages 1 and 2 have
                // loaded this requests page 3.
                getData(pageNo + 1);
            }
        });
        mListview = pullToRefreshListview.getRefreshableView();
    }


    /**
     * Fetches one page of ten records and merges it into the list on the UI thread; the parameter
     * shadows the field, so the field is written through ReportedRecordActivity.this.
     */
    private void getData(int pageNo) {
        // The sorted map makes the serialized JSON list its keys alphabetically (pageNo, pageSize,
        // projectId, taskId), so the body is laid out the same way on every call.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("taskId", taskId);
        reqBody.put("projectId", projectId);
        reqBody.put("pageNo", String.valueOf(pageNo));
        reqBody.put("pageSize", String.valueOf(10));
        String body = JSON.toJSONString(reqBody);
        try {
            NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_REPORTED_LIST, body, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // The body can only be read once, so it is kept in a local and reused for
                    // logging and parsing.
                    String string = response.body().string();
                    Log.i("11111111111", string);
                    JSONObject resultJSON = null;
                    try {
                        resultJSON = new JSONObject(string);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                        return;
                    }
                    // Only code 200 counts as success; the records sit under result.records and
                    // the page count under result.pages.
                    if (resultJSON.optInt("code") == 200) {    //接口调用成功

                        JSONObject result = resultJSON.optJSONObject("result");
                        JSONArray recordArray = Objects.requireNonNull(result).optJSONArray("records");
                        totalPages = result.optInt("pages");
                        final List<ReportItem> reportItemList = new ArrayList<>();
                        // Each record becomes a ReportItem with the projectId added; optString and
                        // optInt return empty strings or 0 for missing fields instead of throwing.
                        for (int i = 0; i < Objects.requireNonNull(recordArray).length(); i++) {
                            JSONObject reportItemJson = null;
                            try {
                                reportItemJson = (JSONObject) recordArray.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ReportItem reportItem = new ReportItem();
                            reportItem.setProject_id(projectId);
                            //添加数据到当前的reportItem
                            reportItem.setSign_out_location(reportItemJson.optString("signOutLocation"));
                            reportItem.setStatus(reportItemJson.optString("currentStatus"));
                            reportItem.setApproval_advice(reportItemJson.optString("currentApprovalAdvice"));
                            reportItem.setQue_version_id(reportItemJson.optString("queVersionId"));
                            reportItem.setCreate_time(reportItemJson.optString("createTime"));
                            reportItem.setAreaName(reportItemJson.optString("areaName"));
                            reportItem.setSign_in_location(reportItemJson.optString("signInLocation"));
                            reportItem.setCurrent_base_id(reportItemJson.optString("id"));
                            reportItem.setOperateIsDeleted(reportItemJson.optInt("operateIsDeleted"));
                            reportItemList.add(reportItem);
                        }
                        // Non-empty pages go to the adapter on the UI thread, because views may
                        // not be changed from the thread that delivers this callback.
                        if (reportItemList.size() > 0) {
                            runOnUiThread(() -> {
                                // The first adapter is normally created by the getData(1) call
                                // from init; the field is set to the page that filled it.
                                if (null == mReportedRecordListAdapter) {
                                    mReportedRecordListAdapter = new ReportedRecordListAdapter(reportItemList, ReportedRecordActivity.this, mHandler,IsAnswerModify);
                                    mListview.setAdapter(mReportedRecordListAdapter);
                                    ReportedRecordActivity.this.pageNo = pageNo;
                                } else {
                                    // A page-1 response replaces the whole list and resets the
                                    // page counter, so a pull-down always starts paging again from
                                    // the top.
                                    if (pageNo == 1) {
                                        mReportedRecordListAdapter.setData(reportItemList,IsAnswerModify);
                                        ReportedRecordActivity.this.pageNo = 1;
                                    } else {
                                        // With totalPages 3, a request for page 4 that still
                                        // returns records shows the end-of-list toast and leaves
                                        // both the adapter and pageNo unchanged.
                                        if (pageNo > totalPages) { //判断是否到底了
                                            Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                        } else {
                                            mReportedRecordListAdapter.addAll(reportItemList,IsAnswerModify);
                                            ReportedRecordActivity.this.pageNo += 1;
                                        }
                                    }
                                }
                                pullToRefreshListview.onRefreshComplete();
                            });
                        } else {
                            runOnUiThread(() -> {
                                // An empty first page swaps in a new adapter over the empty list
                                // so old rows disappear; an empty later page only ends the loading
                                // indicator and leaves pageNo as it was.
                                if (pageNo == 1) {
                                    mReportedRecordListAdapter = new ReportedRecordListAdapter(reportItemList, ReportedRecordActivity.this, mHandler,IsAnswerModify);
                                    mReportedRecordListAdapter.notifyDataSetChanged();
                                    mListview.setAdapter(mReportedRecordListAdapter);
                                }
                                pullToRefreshListview.onRefreshComplete();
                            });
                        }
                    } else {
                        // Copied into an effectively final local so the lambda can read the
                        // server's message text.
                        JSONObject finalResultJSON = resultJSON;
                        runOnUiThread(() -> {
                            Toast.makeText(getApplicationContext(), finalResultJSON.optString("message"), Toast.LENGTH_LONG).show();
                            pullToRefreshListview.onRefreshComplete();
                        });
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Both the arrow and its surrounding layout finish the activity.
     */
    @OnClick({R.id.back, R.id.layout_back})
    public void onClick() {
        finish();
    }

    /**
     * Shows the editable sign-in sheet for reportItemUpdate; it rebuilds updateInfo from the
     * record's id and question version, loads its sign-in photos into pictureList, and saves
     * description edits straight to the database.
     */
    private void getPopupWindow() {
        updateInfo = new UpdateInfo();
        updateInfo.setId(reportItemUpdate.getId());//案件ID
        updateInfo.setQueVersionID(reportItemUpdate.getQue_version_id());
        //加载布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_wait_check, null, false);
        // Focusable is passed as true so the sheet's EditText can take keyboard input and touches
        // outside dismiss it.
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //允许输入法弹出
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //不遮挡输入框
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //可触
        popWindow.setTouchable(true);
        //点击外部能否取消(只能用于点击外部自动取消，不能消除按钮点击关闭)
        popWindow.setFocusable(true);
        // 设置pop透明效果
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置为1f是不透明
        PWUtils.backgroundAlpha(0.5f, ReportedRecordActivity.this);
        // 设置pop关闭监听，用于改变背景透明度
        popWindow.setOnDismissListener(new PopupDismissListener(ReportedRecordActivity.this));
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenHeight = dm.heightPixels;
        // The sheet takes 90% of the screen height, e.g. a 2000 px display gives 1800 px, and is
        // anchored to the bottom of the decor view.
        popWindow.setHeight(Math.round(mScreenHeight * 0.9f));
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        myGridView = contentView.findViewById(R.id.gridView);
        RelativeLayout layout_dingwei = contentView.findViewById(R.id.layout_dingwei);
        LinearLayout layout_zhaopian = contentView.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = contentView.findViewById(R.id.tv_qiandaoxinxi);
        ImageView image_empty = contentView.findViewById(R.id.image_empty);
        EditText description = contentView.findViewById(R.id.description);
        TextView tv_areaDescription = contentView.findViewById(R.id.tv_areaDescription);
        TextView areaDescription_tv = contentView.findViewById(R.id.areaDescription);
        RelativeLayout layout_areaDescription = contentView.findViewById(R.id.layout_areaDescription);
        areaDescription_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Asks the parent to stop intercepting touches from press until release so the scrollable
        // area text scrolls itself rather than moving the sheet; returning false still lets the
        // TextView's movement method handle the event.
        areaDescription_tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //当手指按下的时候
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //当手指滑动的时候
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //当手指离开的时候
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        // The empty-state image shows only when sign-in is off and there is no area text;
        // otherwise the sign-in block and the area block are each switched on their own flag or
        // text.
        if (PWUtils.isEmpty(areaDescription) && IsSignIn != 1) {
            image_empty.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
            tv_qiandaoxinxi.setVisibility(View.GONE);
            layout_dingwei.setVisibility(View.GONE);
            layout_zhaopian.setVisibility(View.GONE);
            layout_areaDescription.setVisibility(View.GONE);
            tv_areaDescription.setVisibility(View.GONE);
        } else {
            image_empty.setVisibility(View.GONE);
            // Sign-in block includes location, photos, heading and editable description, all shown
            // or hidden together.
            if (IsSignIn == 1) {
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
            }

            if (!PWUtils.isEmpty(areaDescription)) {    //若区域描述不为空显示该条字段
                layout_areaDescription.setVisibility(View.VISIBLE);
                tv_areaDescription.setVisibility(View.VISIBLE);
                areaDescription_tv.setText(areaDescription);
            } else {
                layout_areaDescription.setVisibility(View.GONE);
                tv_areaDescription.setVisibility(View.GONE);
            }
        }
        // A null, empty or literal "null" string means no photos; otherwise the string is split on
        // commas, e.g. "a.jpg,b.jpg" gives two entries, while "," splits to a zero-length array
        // and adds none.
        String sign_in_photo = reportItemUpdate.getSign_in_photo();
        pictureList.clear();
        if (!"".equals(sign_in_photo) && sign_in_photo != null && !"null".equals(sign_in_photo)) {
            String[] split = sign_in_photo.split(",");
            if (split.length > 0) {
                pictureList.addAll(Arrays.asList(split));
            }
        } else {
            // The else branch replaces pictureList with a new empty list; saveImageData right
            // after builds its adapter around whichever list the field holds now.
            pictureList = new ArrayList<>();
        }
        //对九宫格图片data数据进行初始添加
        saveImageData();

        //返回
        ImageView xiala = contentView.findViewById(R.id.xiala);
        // The arrow only closes the sheet; photos and description have already been saved as they
        // changed.
        xiala.setOnClickListener(v -> popWindow.dismiss());
        //地址
        tv_address = contentView.findViewById(R.id.address);
        tv_address.setText(PWUtils.getString(reportItemUpdate.getSign_in_location()));
        //描述信息
        description.setText(PWUtils.getString(reportItemUpdate.getSign_in_description()));
        //答题按钮
        View button = contentView.findViewById(R.id.button);
        // Opens the questionnaire screen in "edit" mode with the current record and the sign-out
        // and audio flags, then closes this sheet.
        button.setOnClickListener(v -> {
            Intent intent = new Intent(ReportedRecordActivity.this, QuestionnaireUpdateOrDetailActivity.class);
            intent.putExtra("reportItemUpdate", reportItemUpdate);
            intent.putExtra("IsSignOut", IsSignOut);
            intent.putExtra("IsAudioRecord", IsAudioRecord);
            intent.putExtra("type", "edit");
            startActivity(intent);
            popWindow.dismiss();
        });
        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the pending mRunnable and schedules it again, so it fires
                // only after two seconds with no further change.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 2000);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saves the full description text on every change, writing only the
                // sign_in_description column.
                reportItemUpdate.setSign_in_description(editable.toString());
                try {
                    MyApp.dbUtils.update(reportItemUpdate, "sign_in_description");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the read-only sheet with both sign-in and sign-out sections; unlike getPopupWindow it
     * keeps its grids in locals, uses plain TextViews for descriptions and attaches no save
     * listeners.
     */
    private void getPopupWindow2() {
        updateInfo = new UpdateInfo();
        updateInfo.setId(reportItemUpdate.getId());//案件ID
        updateInfo.setQueVersionID(reportItemUpdate.getQue_version_id());

        //加载布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_pass2, null, false);
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //允许输入法弹出
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //不遮挡输入框
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //可触
        popWindow.setTouchable(true);
        //点击外部能否取消(只能用于点击外部自动取消，不能消除按钮点击关闭)
        popWindow.setFocusable(true);
        // 设置pop透明效果
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置为1f是不透明
        PWUtils.backgroundAlpha(0.5f, ReportedRecordActivity.this);
        // 设置pop关闭监听，用于改变背景透明度
        popWindow.setOnDismissListener(new PopupDismissListener(ReportedRecordActivity.this));
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenHeight = dm.heightPixels;
        popWindow.setHeight(Math.round(mScreenHeight * 0.9f));
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // These locals shadow the myGridView field, so the field keeps pointing at the editable
        // sheet's grid and photo messages never rebuild this sheet's grids.
        MyGridView myGridView = contentView.findViewById(R.id.gridView);
        MyGridView myGridView2 = contentView.findViewById(R.id.gridView2);
        RelativeLayout layout_dingwei = contentView.findViewById(R.id.layout_dingwei);
        RelativeLayout layout_dingwei2 = contentView.findViewById(R.id.layout_dingwei2);
        LinearLayout layout_zhaopian = contentView.findViewById(R.id.layout_zhaopian);
        LinearLayout layout_zhaopian2 = contentView.findViewById(R.id.layout_zhaopian2);
        TextView tv_qianchuxinxi = contentView.findViewById(R.id.tv_qianchuxinxi);
        TextView tv_qiandaoxinxi = contentView.findViewById(R.id.tv_qiandaoxinxi);
        ImageView image_empty = contentView.findViewById(R.id.image_empty);
        TextView description = contentView.findViewById(R.id.description);
        TextView description2 = contentView.findViewById(R.id.description2);
        TextView tv_areaDescription = contentView.findViewById(R.id.tv_areaDescription);
        TextView areaDescription_tv = contentView.findViewById(R.id.areaDescription);
        RelativeLayout layout_areaDescription = contentView.findViewById(R.id.layout_areaDescription);

        areaDescription_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        areaDescription_tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //当手指按下的时候
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //当手指滑动的时候
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //当手指离开的时候
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        // The empty-state image needs all three: sign-in off, sign-out off and no area text;
        // otherwise each section follows its own flag.
        if (IsSignIn != 1 && IsSignOut != 1 && PWUtils.isEmpty(areaDescription)) {
            image_empty.setVisibility(View.VISIBLE);
            layout_dingwei.setVisibility(View.GONE);
            layout_zhaopian.setVisibility(View.GONE);
            tv_qiandaoxinxi.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            layout_dingwei2.setVisibility(View.GONE);
            layout_zhaopian2.setVisibility(View.GONE);
            tv_qianchuxinxi.setVisibility(View.GONE);
            description2.setVisibility(View.GONE);
            layout_areaDescription.setVisibility(View.GONE);
            tv_areaDescription.setVisibility(View.GONE);
        } else {
            image_empty.setVisibility(View.GONE);
            if (IsSignIn == 1) {
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
            } else {
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                description.setVisibility(View.GONE);
            }

            // Sign-out section mirrors the sign-in one and depends only on IsSignOut.
            if (IsSignOut == 1) {
                layout_dingwei2.setVisibility(View.VISIBLE);
                layout_zhaopian2.setVisibility(View.VISIBLE);
                tv_qianchuxinxi.setVisibility(View.VISIBLE);
                description2.setVisibility(View.VISIBLE);
            } else {
                layout_dingwei2.setVisibility(View.GONE);
                layout_zhaopian2.setVisibility(View.GONE);
                tv_qianchuxinxi.setVisibility(View.GONE);
                description2.setVisibility(View.GONE);
            }

            if (!PWUtils.isEmpty(areaDescription)) {    //若区域描述不为空显示该条字段
                layout_areaDescription.setVisibility(View.VISIBLE);
                tv_areaDescription.setVisibility(View.VISIBLE);
                areaDescription_tv.setText(areaDescription);
            } else {
                layout_areaDescription.setVisibility(View.GONE);
                tv_areaDescription.setVisibility(View.GONE);
            }
        }

        //图片
        String sign_in_photo = reportItemUpdate.getSign_in_photo();
        // Both lists are cleared before parsing so photos from a previously opened record do not
        // carry over; the same empty, null and "null" rules as getPopupWindow apply.
        imageListSignInPass.clear();
        imageListSignOutPass.clear();
        String sign_out_photo = reportItemUpdate.getSign_out_photo();
        if (!"".equals(sign_in_photo) && sign_in_photo != null && !"null".equals(sign_in_photo)) {
            String[] split = sign_in_photo.split(",");
            if (split.length > 0) {
                imageListSignInPass.addAll(Arrays.asList(split));
            }
        }
        if (!"".equals(sign_out_photo) && sign_out_photo != null && !"null".equals(sign_out_photo)) {
            String[] split = sign_out_photo.split(",");
            if (split.length > 0) {
                imageListSignOutPass.addAll(Arrays.asList(split));
            }
        }
        //对九宫格图片data数据进行初始添加
        saveImageData_pass(myGridView, imageListSignInPass);
        // Each grid gets its own adapter over its own list, so sign-in and sign-out photos stay
        // apart.
        saveImageData_pass(myGridView2, imageListSignOutPass);


        //返回
        ImageView xiala = contentView.findViewById(R.id.xiala);
        xiala.setOnClickListener(v -> popWindow.dismiss());
        //地址
        tv_address = contentView.findViewById(R.id.address);
        TextView tv_address2 = contentView.findViewById(R.id.address2);
        tv_address.setText(PWUtils.getString(reportItemUpdate.getSign_in_location()));
        tv_address2.setText(PWUtils.getString(reportItemUpdate.getSign_out_location()));
        //描述信息
        description.setText(PWUtils.getString(reportItemUpdate.getSign_in_description()));
        description2.setText(PWUtils.getString(reportItemUpdate.getSign_out_description()));

        //答题按钮
        View button = contentView.findViewById(R.id.button);
        button.setOnClickListener(v -> {
            Intent intent = new Intent(ReportedRecordActivity.this, QuestionnaireUpdateOrDetailActivity.class);
            intent.putExtra("reportItemUpdate", reportItemUpdate);
            intent.putExtra("IsSignOut", IsSignOut);
            intent.putExtra("IsAudioRecord", IsAudioRecord);
            // Same hand-off as the editable sheet, but with type "display" for a view-only
            // questionnaire.
            intent.putExtra("type", "display");
            startActivity(intent);
            popWindow.dismiss();
        });
    }

    /**
     * Binds a read-only grid adapter to the given grid; the list parameter shadows the pictureList
     * field, and a missing grid is skipped.
     */
    private void saveImageData_pass(MyGridView myGridView, List<String> pictureList) {
        MyGridViewAdapter2 myGridViewAdapter = new MyGridViewAdapter2(pictureList, ReportedRecordActivity.this);
        if (null != myGridView) {
            myGridView.setAdapter(myGridViewAdapter);
        }
    }

    /**
     * Rebuilds the editable photo grid from pictureList; it is called after every change to the
     * list so the grid stays in step with it.
     */
    private void saveImageData() {
        // A new adapter is made on each call, with the handler passed in and 9 as the photo limit
        // used by the picker below.
        MyGridViewAdapter myGridViewAdapter = new MyGridViewAdapter(pictureList, ReportedRecordActivity.this, 9, mHandler, 1);
        // myGridView is null until getPopupWindow has run, so before that this only builds an
        // adapter and attaches nothing.
        if (null != myGridView) {
            myGridView.setAdapter(myGridViewAdapter);
            myGridView.setOnItemClickListener((parent, view, position, id) -> {
                // Position equal to the photo count is the cell after the last photo; only that
                // cell opens the picker. The limit keeps the total at 9, e.g. 6 photos allow 3
                // more. Request code CHOOSE_REQUEST must match onActivityResult.
                if (position == pictureList.size()) {
                    mSelectPictures.clear();
                    int maxSelectNum = 9 - pictureList.size();
                    //选择照片
                    ImageUtil.selectPictureWithCompress(ReportedRecordActivity.this, true, PictureConfig.MULTIPLE, maxSelectNum, mSelectPictures, PictureConfig.CHOOSE_REQUEST);
                }
            });
        }
    }

    /**
     * Handles the photo picker result by uploading each chosen file; the grid and the stored
     * record are updated later through the handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks return here, so nothing is uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:    //选择照片返回
                List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                mSelectPictures.clear();
                // The picker's result list replaces the buffer; an empty selection shows a toast
                // and uploads nothing.
                mSelectPictures.addAll(Objects.requireNonNull(localMediaList));
                if (mSelectPictures.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    for (int i = 0; i < mSelectPictures.size(); i++) {
                        String mPath;
                        // The compressed file is uploaded when the picker produced one, otherwise
                        // the original file.
                        if (mSelectPictures.get(i).isCompressed()) {
                            mPath = mSelectPictures.get(i).getCompressPath();
                        } else {
                            mPath = mSelectPictures.get(i).getRealPath();
                        }
                        // The object key is built from the record id and the file name after the
                        // last slash, e.g. id 42 and path /sdcard/DCIM/IMG_1.jpg give
                        // "zipoutput/42/case/pic/IMG_1.jpg"; mHandler is passed with each upload,
                        // and its case 6 is where an uploaded URL joins pictureList.
                        MyApp.mService.asyncPutImage("zipoutput/" + reportItemUpdate.getId() + "/case/pic/" + mPath.substring(mPath.lastIndexOf("/") + 1), mPath, mHandler);
                    }
                }
                break;
        }
    }


    /**
     * 输入停止两秒后发送输入完成消息
     */
    private final Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Posts the what-code 200 that the handler only logs.
            mHandler.sendEmptyMessage(200);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reported_record;
    }
}
