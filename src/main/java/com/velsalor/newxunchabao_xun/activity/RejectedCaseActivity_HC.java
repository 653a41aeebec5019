/*
 * Shows a paged list of rejected cases for one project and lets the user reopen a case in a bottom
 * popup to edit it. getData posts projectId, pageNo and pageSize 10, then merges the records into
 * RejectedCaseAdapter_HC. The list reloads on pull-down and loads the next page on pull-up.
 * mHandler is given to the list adapter, the photo grid adapter and the upload service, and its
 * messages drive the rest: 5 opens the popup for a ReportItemUpdate, 6 and 10 add or remove
 * sign-in photos, 7 reports a failed upload, and 666 reloads page 1. The popup, the photo grid,
 * the description box and the questionnaire button all share reportItemUpdate, updateInfo and
 * pictureList, which message 5 sets up. Photo and description edits are saved to the local
 * database one column at a time.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.app.Activity;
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
import com.velsalor.newxunchabao_xun.adapter.RejectedCaseAdapter_HC;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.ReportItem;
import com.velsalor.newxunchabao_xun.entity.ReportItemUpdate;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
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
 * 被驳回案件列表
 */
public class RejectedCaseActivity_HC extends BaseActivity {

    /**
     * Inner ListView of the pull-to-refresh widget; the adapter is attached here, not to the
     * wrapper.
     */
    private ListView mListview;

    /**
     * Created on the first response that has records, or replaced by an empty one when page 1
     * comes back empty.
     */
    private RejectedCaseAdapter_HC mRejectedCaseAdapter;
    /**
     * 上一次刷新时间
     */
    private String label;
    /**
     * projectId comes from the intent, is sent with every list request and is copied into every
     * ReportItem built from the response.
     */
    private String projectId, projectName;
    /**
     * Rebuilt on every request; a ConcurrentSkipListMap keeps its keys sorted, so the JSON body is
     * built in key order.
     */
    private Map<String, String> reqBody;
    /**
     * pageNo is the last page merged into the list, so load-more asks for pageNo + 1; totalPages
     * is the server's "pages" value from the latest response.
     */
    private int pageNo = 1, totalPages = 0;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.pull_to_refresh_listview)
    PullToRefreshListView pullToRefreshListview;
    /**
     * Photo grid inside the popup; it stays null until the first popup opens, and saveImageData
     * does not bind it while null.
     */
    private MyGridView myGridView;
    private PopupWindow popWindow;
    private TextView tv_address;

    /**
     * The case shown in the popup; message 5 sets it, and the description watcher, the photo
     * messages and the questionnaire fetch change it in place.
     */
    private ReportItemUpdate reportItemUpdate;
    /**
     * Recreated each time the popup opens; it holds the comma-joined sign-in photo string before
     * that string is copied into reportItemUpdate.
     */
    private UpdateInfo_HC updateInfo;

    /**
     * Created on the thread that builds the activity, so handleMessage runs there. The UI and
     * database work below relies on that.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String uploadOssUrl;
            // Used only to join photo URLs within one message, so each join starts from an empty
            // buffer.
            StringBuffer sb = null;
            switch (msg.what) {
                // Sent by mRunnable once typing in the description has paused for 2 seconds; it
                // only logs.
                case 200:
                    // 输入完成
                    Log.d("111111111111", "handleMessage() returned:输入完成 ");
                    break;
                // Reloads the list from the first page.
                case 666:
                    getData(1);
                    break;
                // Opens the popup only if the activity is still alive, because showing a
                // PopupWindow on a destroyed window fails; a missing payload only shows a toast.
                case 5:
                    //获取案件基本信息
                    reportItemUpdate = (ReportItemUpdate) msg.getData()
                            .getSerializable("reportItemUpdate");
                    if (reportItemUpdate != null) {
                        if (!ActivityUtil.isDestroy(RejectedCaseActivity_HC.this)) {
                            getPopupWindow();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "案件信息获取失败!", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Adds the uploaded photo URL, rebinds the grid, then rejoins every URL with
                // commas. For example ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg"; the comma is added
                // only once the buffer exists, so there is no leading comma.
                case 6:
                    //添加上传oss的签到照片
                    uploadOssUrl = msg.getData().getString("uploadOssUrl");
                    LogUtil.i(uploadOssUrl);
                    pictureList.add(uploadOssUrl);
                    saveImageData();
                    if (pictureList != null && pictureList.size() > 0) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (sb == null) {
                                sb = new StringBuffer();
                            } else {
                                sb.append(",");
                            }
                            sb.append(pictureList.get(i));
                        }
                        updateInfo.setSignInPhoto(sb.toString());
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    // Only the sign_in_photo column is written, so other fields of the stored row
                    // keep their values; a database error is logged and the in-memory value stays
                    // changed.
                    reportItemUpdate.setSign_in_photo(updateInfo
                            .getSignInPhoto());
                    try {
                        MyApp.dbUtils.update(reportItemUpdate,
                                "sign_in_photo");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                // Only a toast is shown; pictureList and the stored photos stay as they were.
                case 7:
                    //上传oss的签到照片失败
                    RejectedCaseActivity_HC.this.runOnUiThread(() -> ToastUtils.showLong("修改失败", RejectedCaseActivity_HC.this));
                    break;
                // Removes the photo at the sent position (0 if the extra is missing), then
                // rebuilds the grid and saves exactly as case 6 does. Removing the last photo
                // stores "".
                case 10:
                    //删除签到照片
                    int position = msg.getData().getInt("position", 0);
                    if (pictureList != null && pictureList.size() > 0) {
                        pictureList.remove(position);
                    }
                    saveImageData();
                    if (pictureList != null && pictureList.size() > 0) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (sb == null) {
                                sb = new StringBuffer();
                            } else {
                                sb.append(",");
                            }
                            sb.append(pictureList.get(i));
                        }
                        updateInfo.setSignInPhoto(sb.toString());
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    reportItemUpdate.setSign_in_photo(updateInfo
                            .getSignInPhoto());
                    try {
                        MyApp.dbUtils.update(reportItemUpdate,
                                "sign_in_photo");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Read from the intent extra "isSinIn" with default 1; 1 shows the sign-in location, photos
     * and description in the popup, and any other value hides them.
     */
    private int IsSignIn = 1; //1为有签到
    private final List<String> imageListSignInPass = new ArrayList<>();
    private final List<String> imageListSignOutPass = new ArrayList<>();

    /**
     * Reads the project and sign-in flag from the intent, sets up the list, then loads page 1;
     * initView must run first so the refresh listener and mListview exist before results arrive.
     */
    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        projectId = getIntent().getStringExtra("projectId");
        projectName = getIntent().getStringExtra("projectName");
        IsSignIn = getIntent().getIntExtra("isSinIn", 1);
        initView();
        getData(1);
    }

    private void initView() {
        // BOTH turns on pull-down refresh (header) and pull-up load-more (footer); scrolling is
        // locked while a load runs, so only one gesture starts a request at a time.
        pullToRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListview.setScrollingWhileRefreshingEnabled(false);// 是否允许刷新的时候可以滚动
        mListview = pullToRefreshListview.getRefreshableView();
        // A visible header means the user pulled down; otherwise the footer was pulled. Each
        // branch sets its own labels and a "last loaded" timestamp.
        pullToRefreshListview.setOnRefreshListener(refreshLayout -> {
            if (refreshLayout.isHeaderShown()) {// 下拉刷新
                label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel(
                        "正在加载");
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel(
                        "下拉刷新");
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel(
                        "释放开始刷新");
                refreshLayout.getLoadingLayoutProxy().setLastUpdatedLabel(
                        "最后加载时间:" + label);
                // Pull-down always restarts from page 1; the response then replaces the list.
                getData(1);
            } else {// 加载更多
                label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel(
                        "正在加载");
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel(
                        "上拉加载更多");
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel(
                        "释放开始加载");
                refreshLayout.getLoadingLayoutProxy().setLastUpdatedLabel(
                        "最后加载时间:" + label);
                // Load-more asks for the page after the last merged one; for example, with pageNo
                // 2 it requests page 3.
                getData(pageNo + 1);
            }

        });
        mListview = pullToRefreshListview.getRefreshableView();
    }

    //获取案件列表
    private void getData(int pageNum) {

        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("pageNo", String.valueOf(pageNum));
        // Page size is fixed at 10 records.
        reqBody.put("pageSize", String.valueOf(10));

        String requestJson = JSON.toJSONString(reqBody);
        try {
            // The callbacks do not touch views directly; each UI change goes through
            // runOnUiThread.
            NetUtils.getInstance().post(1, this, Constant.BASE_URL
                    + Constant.REJECTED_TASK_LIST_HECHA, requestJson, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // The response body can be read only once, so it is kept in responseInfo for
                    // parsing and logging.
                    String responseInfo = response.body().string();
                    Log.i("11111111111", responseInfo);
                    JSONObject jsonObject = null;
                    try {
                        // If the body is not JSON, the refresh spinner is stopped and nothing else
                        // changes.
                        jsonObject = new JSONObject(responseInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        RejectedCaseActivity_HC.this.runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                        return;
                    }
                    assert jsonObject != null;
                    int code = jsonObject.optInt("code");
                    // Only code 200 is treated as success; any other code shows the server's
                    // "message" in a toast.
                    if (code == 200) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        JSONArray records = Objects.requireNonNull(result).optJSONArray("records");
                        // When totalPages is 0 the list is hidden and textTip is shown, even
                        // before the records are looked at.
                        totalPages = result.optInt("pages");
                        if (totalPages > 0) {
                            RejectedCaseActivity_HC.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pullToRefreshListview.setVisibility(View.VISIBLE);
                                    textTip.setVisibility(View.GONE);
                                }
                            });

                        } else {
                            RejectedCaseActivity_HC.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textTip.setVisibility(View.VISIBLE);
                                    pullToRefreshListview.setVisibility(View.GONE);
                                }
                            });
                        }
                        final List<ReportItem> reportItemList = new ArrayList<>();
                        // Each record becomes a ReportItem. The project id comes from this
                        // request, not the record, and the record's "id" is stored as
                        // current_base_id.
                        for (int i = 0; i < Objects.requireNonNull(records).length(); i++) {
                            JSONObject item = null;
                            try {
                                item = (JSONObject) records.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ReportItem reportItem = new ReportItem();
                            assert item != null;
                            reportItem.setProject_id(projectId);
                            reportItem.setSign_out_location(item
                                    .optString("signOutLocation"));
                            reportItem.setOperateId(item.optString("operateId"));
                            reportItem.setStatus(item
                                    .optString("currentStatus"));
                            reportItem.setApproval_advice(item
                                    .optString("currentApprovalAdvice"));
                            reportItem.setUserName(item.optString("userName"));
                            reportItem.setQue_version_id(item
                                    .optString("queVersionId"));
                            reportItem.setTerminalType(item
                                    .optString("terminalType"));
                            reportItem.setCreate_time(item
                                    .optString("createTime"));
                            reportItem.setAreaName(item
                                    .optString("areaName"));
                            reportItem.setSign_in_location(item
                                    .optString("signInLocation"));
                            reportItem.setTaskId(item.optString("taskId"));
                            reportItem.setCurrent_base_id(item.optString("id"));
                            reportItemList.add(reportItem);
                        }

                        // Merges a non-empty page. For example, with pageNo 1 and totalPages 3, a
                        // pull-up requests page 2, the items are appended and pageNo becomes 2. A
                        // request for page 4 only shows "已经到底了！" and drops the items.
                        if (reportItemList.size() > 0) {
                            RejectedCaseActivity_HC.this.runOnUiThread(() -> {

                                // The first adapter is built from whichever page arrived and
                                // pageNo is reset to 1, so the first load should be page 1.
                                if (mRejectedCaseAdapter == null) {
                                    mRejectedCaseAdapter = new RejectedCaseAdapter_HC(reportItemList, RejectedCaseActivity_HC.this,
                                            mHandler);
                                    mListview.setAdapter(mRejectedCaseAdapter);
                                    pageNo = 1;
                                } else {
                                    if (pageNum == 1) {
                                        mRejectedCaseAdapter.setData(reportItemList);
                                        pageNo = 1;
                                    } else if (pageNum > totalPages) {
                                        Toast.makeText(getApplicationContext(), "已经到底了！",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        mRejectedCaseAdapter.addAll(reportItemList);
                                        pageNo = pageNo + 1;
                                    }
                                }
                                pullToRefreshListview.onRefreshComplete();
                            });
                        } else {
                            // An empty page 1 installs a new empty adapter so old rows disappear;
                            // an empty later page leaves the list unchanged.
                            RejectedCaseActivity_HC.this.runOnUiThread(() -> {
                                if (pageNum == 1) {
                                    mRejectedCaseAdapter = new RejectedCaseAdapter_HC(reportItemList, RejectedCaseActivity_HC.this,
                                            mHandler);
                                    mRejectedCaseAdapter.notifyDataSetChanged();
                                    mListview.setAdapter(mRejectedCaseAdapter);
                                }
                                pullToRefreshListview.onRefreshComplete();
                            });
                        }
                    } else {
                        // Copied into an effectively final local so the lambda can read it.
                        JSONObject finalJsonObject = jsonObject;
                        RejectedCaseActivity_HC.this.runOnUiThread(() -> {
                            Toast.makeText(getApplicationContext(), finalJsonObject.optString("message"), Toast.LENGTH_LONG).show();
                            pullToRefreshListview.onRefreshComplete();
                        });
                    }
                }

                // A network failure only stops the refresh animation; the list and pageNo are
                // unchanged.
                @Override
                public void failed(Call call, IOException e) {
                    RejectedCaseActivity_HC.this.runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty-state tip, shown instead of the list when the server reports zero pages.
     */
    @BindView(R.id.text_tip)
    TextView textTip;

    /**
     * 案件信息弹出窗口
     */
    private void getPopupWindow() {
        // Recreated for each popup, so a joined photo string from an earlier case never carries
        // over.
        this.updateInfo = new UpdateInfo_HC();
        updateInfo.setId(reportItemUpdate.getId());
        updateInfo.setQueVersionID(reportItemUpdate.getQue_version_id());

        View view = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_wait_check, null, false);

        // The popup is focusable and asks for the soft keyboard, so the description EditText can
        // take input; ADJUST_RESIZE shrinks the window when the keyboard opens.
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dims the activity behind the popup to half opacity; the dismiss listener is given this
        // activity.
        PWUtils.backgroundAlpha(0.5f, this);
        popWindow.setOnDismissListener(new PopupDismissListener(this));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // Height is 90% of the screen, rounded; for example, 2000 px high gives 1800 px.
        popWindow.setHeight(Math.round(screenHeight * 0.9f));
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        myGridView = view.findViewById(R.id.gridView);
        RelativeLayout layout_dingwei = view
                .findViewById(R.id.layout_dingwei);
        LinearLayout layout_zhaopian = view
                .findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = view.findViewById(R.id.tv_qiandaoxinxi);
        ImageView image_empty = view.findViewById(R.id.image_empty);
        TextView tv_areaDescription = view.findViewById(R.id.tv_areaDescription);
        TextView tv_areaDescriptionValue = view.findViewById(R.id.areaDescription);
        RelativeLayout layout_areaDescription = view.findViewById(R.id.layout_areaDescription);
        EditText description = view.findViewById(R.id.description);

        String value2 = reportItemUpdate.getValue2();
        tv_areaDescriptionValue.setMovementMethod(ScrollingMovementMethod.getInstance());
        // While a finger is down or moving on the area description, the parent is told not to take
        // the touch, so this view can scroll its own text; on release the parent may take touches
        // again. Returning false keeps the normal touch handling.
        tv_areaDescriptionValue.setOnTouchListener(new View.OnTouchListener() {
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
                return false;
            }
        });
        //        判断无签到
        if (PWUtils.isEmpty(value2) && IsSignIn != 1) {
            image_empty.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
            tv_qiandaoxinxi.setVisibility(View.GONE);
            layout_dingwei.setVisibility(View.GONE);
            layout_zhaopian.setVisibility(View.GONE);
            layout_areaDescription.setVisibility(View.GONE);
            tv_areaDescription.setVisibility(View.GONE);
        } else {
            image_empty.setVisibility(View.GONE);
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

            if (!PWUtils.isEmpty(value2)) {
                layout_areaDescription.setVisibility(View.VISIBLE);
                tv_areaDescription.setVisibility(View.VISIBLE);
                tv_areaDescriptionValue.setText(value2);
            } else {
                layout_areaDescription.setVisibility(View.GONE);
                tv_areaDescription.setVisibility(View.GONE);
            }
        }
        // The stored photo string is a comma list; "a.jpg,b.jpg" gives two entries, while "", null
        // or the text "null" gives an empty list.
        String sign_in_photo = reportItemUpdate.getSign_in_photo();
        pictureList.clear();
        // "".equals is checked first and handles null by returning false, so the later null check
        // still guards the "null" test and the split.
        if (!"".equals(sign_in_photo) && sign_in_photo != null && !"null".equals(sign_in_photo)) {
            String[] split = sign_in_photo.split(",");
            if (split.length > 0) {
                pictureList.addAll(Arrays.asList(split));
            }
        } else {
            pictureList = new ArrayList<>();
        }
        // The grid now exists, so this binds the loaded photos and the add cell.
        saveImageData();


        ImageView image_xiala = view.findViewById(R.id.xiala);
        image_xiala.setOnClickListener(v -> popWindow.dismiss());

        tv_address = view.findViewById(R.id.address);

        String sign_in_location = reportItemUpdate.getSign_in_location();
        tv_address.setText(PWUtils.getString(sign_in_location));

        String reportDescription = reportItemUpdate.getSign_in_description();

        description.setText(PWUtils.getString(reportDescription));

        // The questionnaire is fetched by this case's version id; the popup closes only after the
        // request finishes.
        view.findViewById(R.id.button).setOnClickListener(v -> getQuestionaireInfo(reportItemUpdate.getQue_version_id()));
        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounces typing: each change cancels the pending mRunnable and posts it again 2
                // seconds later, so message 200 fires only after a 2-second pause.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 2000);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change is written to the sign_in_description column right away, apart from
                // the debounce; a database error is only logged.
                reportItemUpdate.setSign_in_description(s.toString());
                try {
                    MyApp.dbUtils.update(reportItemUpdate,
                            "sign_in_description");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取问卷信息
     *
     * @param queVersionId
     */
    private void getQuestionaireInfo(String queVersionId) {
        NetUtils.getInstance().getDataAsynFromNet(getApplicationContext(), Constant.BASE_URL
                + Constant.GET_QUESTIONAIRE_INFOS + "?queVersionId=" + queVersionId, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String responseInfo = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", responseInfo);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        assert result != null;
                        String queJson = result.optString("queJson");
                        // queJson is set before the entity is put into the intent, so the next
                        // screen receives the questionnaire with it.
                        reportItemUpdate.setQue_json(queJson);
                        RejectedCaseActivity_HC.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //启动问卷
                                Intent intent = new Intent(RejectedCaseActivity_HC.this,
                                        QuestionnaireUpdateOrDetailActivity_HC.class);
                                // The whole entity goes as a serializable extra; the popup is
                                // dismissed only if it is still showing.
                                intent.putExtra("reportItemUpdate", reportItemUpdate);
                                intent.putExtra("type", "edit");
                                startActivity(intent);
                                if (popWindow.isShowing()) {
                                    popWindow.dismiss();
                                }
                            }
                        });
                    } else {
                        RejectedCaseActivity_HC.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "问卷信息获取失败", Toast.LENGTH_LONG).show();
                                popWindow.dismiss();
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    RejectedCaseActivity_HC.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "问卷信息获取失败", Toast.LENGTH_LONG).show();
                            popWindow.dismiss();
                        }
                    });
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                RejectedCaseActivity_HC.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "问卷信息获取失败", Toast.LENGTH_LONG).show();
                        popWindow.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Photo URLs of the case in the popup; the grid shows these and an add cell after them, at
     * index size.
     */
    private List<String> pictureList = new ArrayList<>();

    /**
     * Builds a new grid adapter from pictureList each time (up to 9 photos, with mHandler for
     * delete messages) and sets the click handler for the add cell.
     */
    private void saveImageData() {
        MyGridViewAdapter mMyGridViewAdapter = new MyGridViewAdapter(
                pictureList, this, 9, mHandler, 1);// 绑定图片数据
        MyGridView myGridView = this.myGridView;

        if (myGridView != null) {
            myGridView.setAdapter(mMyGridViewAdapter);// 刷新GridView内容，里面自动调用一次getview
            myGridView.setOnItemClickListener((adapterView, view, i, l) -> {
                // 注意int i这个赋值为点击的position
                if (i == pictureList.size()) {
                    // 如果是最后一个，跳到选择拍摄照片界面
                    mSelectPictures.clear();
                    ImageUtil.selectPictureWithCompress(this, true, PictureConfig.MULTIPLE, 9 - pictureList.size(), mSelectPictures, PictureConfig.CHOOSE_REQUEST);
                }
            });
        }
    }

    /**
     * Passed to the picker as the preselected list and cleared before each pick, so nothing starts
     * selected; the result is copied back here.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns without a message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path;
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            mSelectPictures.clear();
            mSelectPictures.addAll(Objects.requireNonNull(selectList));
            // An empty selection shows a toast and uploads nothing.
            if (mSelectPictures.isEmpty()) {
                Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            for (int i = 0; i < mSelectPictures.size(); i++) {
                // The compressed file is uploaded when there is one; otherwise the original file's
                // path is used.
                if (mSelectPictures.get(i).isCompressed()) {
                    path = mSelectPictures.get(i).getCompressPath();
                } else {
                    path = mSelectPictures.get(i).getRealPath();
                }
                //上传至阿里oss服务器上
                MyApp.mService.asyncPutImage("zipoutput/" + reportItemUpdate.getId()+ "/" + "case" + "/" + "pic" + "/" + path.substring(path.lastIndexOf("/") + 1), path, mHandler);
            }

        }
    }

    /**
     * Posted again on every text change, so it runs only after typing stops.
     */
    private final Runnable mRunnable = new Runnable() {

        // 输入停止后通知输入完成
        @Override
        public void run() {
            mHandler.sendEmptyMessage(200);
        }
    };

    /**
     * The back icon and its surrounding layout both close this screen.
     */
    @OnClick({R.id.back, R.id.layout_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.layout_back:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated for this activity; the bound views above must exist in it.
        return R.layout.activity_rejected_case_he_cha;
    }
}
