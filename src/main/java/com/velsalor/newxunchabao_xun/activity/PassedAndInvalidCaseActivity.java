/*
 * Shows a project's passed, invalid or deleted inspection cases in a paged pull-to-refresh list,
 * and opens a bottom popup with sign-in and sign-out details for a case the list reports. init
 * reads the project id and the sign-in/sign-out flags from the launching Intent, then loads page 1
 * of the passed tab. The radio group rewrites the shared type field and reloads page 1; pull-down
 * reloads page 1 and pull-up asks for pageNo + 1. getData posts a JSON page request to one of
 * three endpoints, and each response rebuilds ReportItem rows and updates the shared adapter,
 * pageNo and totalPages on the UI thread. The adapter sends a chosen case back through mHandler as
 * message 51, and that message builds the popup.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyViews.MyGridView;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter2;
import com.velsalor.newxunchabao_xun.adapter.PassAndInvalidCaseAdapter;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.ReportItem;
import com.velsalor.newxunchabao_xun.entity.ReportItemUpdate;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.library.PullToRefreshBase;
import com.velsalor.newxunchabao_xun.library.PullToRefreshListView;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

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

public class PassedAndInvalidCaseActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;
    @BindView(R.id.radiobutton1)
    RadioButton radiobutton1;
    @BindView(R.id.radiobutton2)
    RadioButton radiobutton2;
    @BindView(R.id.radiobutton3)
    RadioButton radiobutton3;
    @BindView(R.id.radiogroup)
    RadioGroup radiogroup;
    @BindView(R.id.pull_to_refresh_listview)
    PullToRefreshListView pullToRefreshListview;
    @BindView(R.id.text_tip)
    TextView textTip;
    /**
     * Inner ListView of the pull-to-refresh widget; every adapter built in getData is attached to
     * this view, not to the wrapper.
     */
    private ListView mListview;
    /**
     * One adapter shared by all three tabs. The first response that has rows creates it. A later
     * page-1 response with rows replaces its rows, a later page with rows appends to it, and a
     * page-1 response with no rows swaps in a new empty adapter.
     */
    private PassAndInvalidCaseAdapter mPassAndInvalidCaseAdapter;
    private String projectId;
    /**
     * Highest page currently shown. Pull-up requests pageNo + 1, and pageNo only moves forward
     * after that page came back with rows and was not past totalPages; any page-1 load or first
     * adapter creation sets it back to 1.
     */
    private int pageNo = 1;
    /**
     * Page count from the latest successful response's "pages" field. Zero hides the list and
     * shows textTip instead, and later-page responses are compared against it to detect the end.
     */
    private int totalPages = 0;
    /**
     * Formatted time of the latest pull gesture, shown as the last-updated label of the loading
     * header or footer.
     */
    private String label;
    private ReportItemUpdate reportItemUpdate;
    private UpdateInfo updateInfo;
    private PopupWindow popWindow;
    /**
     * Rebuilt from scratch on every getData call, so no keys carry over from an earlier request.
     */
    private Map<String, String> reqBody;
    /**
     * getData runs while this holds the value of the tab being requested, and responses compare
     * their own request type with it to drop results from a tab the user has left.
     */
    private int type = 0;//0已通过 1无效 2已删除
    private TextView tv_address;
    private String projectName;
    /**
     * Filled from the launching Intent and equal to 1 when the extra is absent; 1 shows the
     * sign-in section of the popup (IsSinOut does the same for the sign-out section), and any
     * other value hides it.
     */
    private int IsSinIn = 1;
    private int IsSinOut = 1;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_passed_case;
    }

    /**
     * Reads the Intent extras before initView and getData because getData puts projectId into
     * every request body.
     */
    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);//改变系统栏的背景颜色
        // Extra keys must match the sender exactly.
        projectId=getIntent().getStringExtra("projectId");
        projectName = getIntent().getStringExtra("projectName");
        // Both flags fall back to 1 when the sender leaves them out, so the popup then shows both
        // sign-in and sign-out sections.
        IsSinIn = getIntent().getIntExtra("isSinIn", 1);
        IsSinOut = getIntent().getIntExtra("isSinOut", 1);
        // Listeners are attached before the first load so a pull or tab change during that load
        // already routes to getData.
        initView();

        // type is still 0 here, so the screen opens on the passed-case list, page 1.
        getData(1, type);
    }

    private void initView() {
        // BOTH turns on the pull-down header at the top and the pull-up footer at the bottom; both
        // fire the same listener below.
        pullToRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
        // The list cannot be scrolled while a refresh is running, so rows stay put until the
        // response updates the adapter.
        pullToRefreshListview.setScrollingWhileRefreshingEnabled(false);
        mListview = pullToRefreshListview.getRefreshableView();
        // One listener serves both gestures: a visible header means a pull-down at the top,
        // anything else is a pull-up at the bottom.
        pullToRefreshListview.setOnRefreshListener(refreshView -> {
            // 如果下拉到顶部
            if (refreshView.isHeaderShown()) {
                // Current time formatted with date, time and abbreviated names, used only for the
                // last-updated label.
                label = DateUtils.formatDateTime(getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                // 修改Label
                pullToRefreshListview.getLoadingLayoutProxy()
                        .setRefreshingLabel("正在加载");
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel(
                        "下拉刷新");
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel(
                        "释放开始刷新");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        "最后加载时间:" + label);
                // Pull-down always reloads page 1 of the current tab; the response then replaces
                // the rows and resets pageNo to 1.
                getData(1, type);
            } else {
                label = DateUtils.formatDateTime(getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                // 修改Label
                pullToRefreshListview.getLoadingLayoutProxy()
                        .setRefreshingLabel("正在加载");
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel(
                        "上拉加载更多");
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel(
                        "释放开始加载");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        "最后加载时间:" + label);
                // Pull-up asks for the page after the last shown one: with pageNo 2 this requests
                // page 3, and pageNo becomes 3 only if page 3 returns rows and 3 does not exceed
                // totalPages.
                getData(pageNo + 1, type);
            }

        });

        mListview = pullToRefreshListview.getRefreshableView();

        // Each tab writes the field type before calling getData, so a response still in flight for
        // the previous tab fails the type check in its callback and is dropped.
        radiogroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radiobutton1:
                    type=0;
                    // Passed tab; page 1 replaces whatever rows the shared adapter holds from
                    // another tab.
                    getData(1, 0);
                    break;
                case R.id.radiobutton2:
                    type=1;
                    // Invalid tab, loaded from its own endpoint with the same paging fields.
                    getData(1, 1);
                    break;
                case R.id.radiobutton3:
                    type=2;
                    // Deleted tab; its rows all get the fixed status string set in the third
                    // branch.
                    getData(1, 2);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Sends one page request for the given tab and fills the list from the reply. The three
     * branches differ only in endpoint and in how the row status is set; each parses code,
     * result.pages and result.records the same way, posts every view change with runOnUiThread,
     * and calls onRefreshComplete on each path except the stale-tab return. The parameter type
     * shadows the field of the same name.
     */
    private void getData(int page, int type) {
        // ConcurrentSkipListMap does not accept null values, so a null projectId from the Intent
        // makes this put throw NullPointerException before any request is sent.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("pageNo", String.valueOf(page));
        // Page size is fixed at 10; the server's "pages" count in the reply is based on whatever
        // size it applies to this request.
        reqBody.put("pageSize", String.valueOf(10));

        // Every value in the body is a string, e.g. page 2 goes out as "2", not as a number.
        String json = JSON.toJSONString(reqBody);

        // type picks the endpoint: 0 passed, 1 invalid, 2 deleted; any other value sends nothing
        // and leaves the refresh indicator as it is.
        switch (type) {
            case 0://通过
                try {
                    // An IOException thrown by post itself is caught below and only printed;
                    // neither callback runs for it.
                    NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_PASS_TASK_LIST, json, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            // The body is read into a string once, before any check, and logged in
                            // full.
                            String string = response.body().string();
                            Log.i("11111111111", string);
                            // Compares the type this request was made for with the field, which
                            // may have changed since: request tab 0, switch to tab 1 before the
                            // reply, and this reply returns here without touching the list.
                            if (type != PassedAndInvalidCaseActivity.this.type) {
                                return;
                            }
                            JSONObject jsonObject = null;
                            // A body that is not a JSON object ends the refresh animation and
                            // leaves the list, pageNo and totalPages unchanged.
                            try {
                                jsonObject = new JSONObject(string);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                                return;
                            }
                            // Only code 200 is treated as success; any other code, including a
                            // missing one (optInt gives 0), shows the server's "message" instead.
                            if (jsonObject.optInt("code")==200){
                                JSONObject result = jsonObject.optJSONObject("result");
                                // A success reply without a "result" object makes requireNonNull
                                // throw NullPointerException here, inside the callback.
                                JSONArray records = Objects.requireNonNull(result).optJSONArray("records");

                                // totalPages is written before any UI update, so the page check in
                                // the runnable below sees this reply's value.
                                totalPages = result.optInt("pages");
                                // pages > 0 shows the list and hides the tip; pages of 0 or
                                // missing hides the list and shows textTip.
                                if (totalPages>0){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() { pullToRefreshListview.setVisibility(View.VISIBLE);textTip.setVisibility(View.GONE); }
                                    });
                                }else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullToRefreshListview.setVisibility(View.GONE);
                                            textTip.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }

                                // Rows are built off the UI thread into a fresh list that is
                                // handed to the adapter afterwards.
                                final List<ReportItem> reportItemList = new ArrayList<>();
                                // A missing "records" array makes requireNonNull throw on the
                                // first loop test.
                                for (int i = 0; i < Objects.requireNonNull(records).length(); i++) {
                                    JSONObject getJSONObject = null;
                                    try {
                                        // Each element is expected to be a JSON object; its fields
                                        // are copied one by one with optString, which yields an
                                        // empty string for an absent key.
                                        getJSONObject = (JSONObject) records.get(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    ReportItem item = new ReportItem();
                                    // project_id comes from the activity's projectId, not from the
                                    // record.
                                    item.setProject_id(projectId);
                                    item.setSign_out_location(getJSONObject.optString("signOutLocation"));//签出地址
                                    item.setOperateId(getJSONObject.optString("operateId"));//operateId
                                    // Passed rows take currentStatus ("1") from the record; only
                                    // the deleted tab marks its rows "999".
                                    item.setStatus(getJSONObject.optString("currentStatus"));//状态
                                    item.setApproval_advice(getJSONObject.optString("currentApprovalAdvice"));//审批内容
                                    item.setUserName(getJSONObject.optString("userName"));//上传姓名
                                    item.setQue_version_id(getJSONObject.optString("queVersionId"));//questionairId
                                    item.setTerminalType(getJSONObject.optString("terminalType"));//上传终端类型
                                    item.setCreate_time(getJSONObject.optString("createTime"));//巡查时间
                                    item.setAreaName(getJSONObject.optString("areaName"));//范围名称
                                    item.setSign_in_location(getJSONObject.optString("signInLocation"));//签到地址
                                    item.setTaskId(getJSONObject.optString("taskId"));
                                    // The record's "id" is stored as current_base_id, while
                                    // "taskId" is kept separately as taskId.
                                    item.setCurrent_base_id(getJSONObject.optString("id"));//任务id
                                    reportItemList.add(item);


                                }

                                // A page with rows either creates, replaces or extends the
                                // adapter; an empty page only matters when it is page 1.
                                if (reportItemList.size() > 0) {
                                    //设置到的UI线程中
                                    runOnUiThread(() -> {
                                        // The very first reply with rows creates the adapter
                                        // whatever page it was for, and pageNo starts at 1.
                                        if (mPassAndInvalidCaseAdapter == null) {
                                            mPassAndInvalidCaseAdapter = new PassAndInvalidCaseAdapter(
                                                    reportItemList, PassedAndInvalidCaseActivity.this,mHandler);
                                            mListview.setAdapter(mPassAndInvalidCaseAdapter);
                                            pageNo = 1;
                                        }else if (page ==1) {
                                            mPassAndInvalidCaseAdapter.setData(reportItemList);
                                            pageNo = 1;// 重置页面
                                        } else {
                                            // 判断是否还有数据
                                            if (page > totalPages) {
                                                Toast.makeText(getApplicationContext(),
                                                        "已经到底了！", Toast.LENGTH_SHORT)
                                                        .show();
                                            } else {
                                                mPassAndInvalidCaseAdapter.addAll(reportItemList);
                                                // pageNo advances by exactly one per appended page,
                                                // keeping it equal to the page just added.
                                                pageNo = pageNo + 1;
                                            }
                                        }
                                        // 刷新完成
                                        pullToRefreshListview.onRefreshComplete();
                                    });
                                }else {
                                    // No rows: for page 1 the list is emptied by attaching a new
                                    // adapter over the empty list; for later pages the shown rows
                                    // stay and only the refresh animation stops.
                                    runOnUiThread(() -> {
                                        if (page == 1) {
                                            // The old adapter is replaced rather than cleared, so
                                            // the next reply with rows on a later page appends to
                                            // this new empty one.
                                            mPassAndInvalidCaseAdapter = new PassAndInvalidCaseAdapter(
                                                    reportItemList, PassedAndInvalidCaseActivity.this,mHandler);
                                            mPassAndInvalidCaseAdapter.notifyDataSetChanged();
                                            mListview.setAdapter(mPassAndInvalidCaseAdapter);
                                        }
                                        // 刷新完成
                                        pullToRefreshListview.onRefreshComplete();
                                    });

                                }
                            }else {
                                // Copied into a final local so the lambda can read it.
                                JSONObject finalJsonObject = jsonObject;
                                runOnUiThread(() -> {
                                    // Shows the server's "message" text for the failing code and
                                    // stops the refresh animation; rows and paging state are left
                                    // alone.
                                    Toast.makeText(getApplicationContext(), finalJsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                    pullToRefreshListview.onRefreshComplete();
                                });
                            }


                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            // A network failure only stops the refresh animation; the rows, pageNo
                            // and totalPages from the last good reply stay as they were.
                            runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());

                        }
                    });
                } catch (IOException e) {
                    // Only printed; the refresh indicator started by a pull is not completed on
                    // this path.
                    e.printStackTrace();
                }
                break;
                // Invalid cases: same request body and same parsing as the passed branch, against
                // a different endpoint.
                case 1://无效
                    try {
                        NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_INVALID_TASK_LIST, json, new NetUtils.MyNetCall() {
                            @Override
                            public void success(Call call, Response response) throws IOException {
                                String string = response.body().string();
                                Log.i("11111111111", string);
                                // Same stale-tab check: a reply for tab 1 arriving after the user
                                // moved to tab 0 or 2 is ignored.
                                if (type != PassedAndInvalidCaseActivity.this.type) {
                                    return;
                                }
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(string);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                                    return;
                                }
                                // Same success test on "code" as the passed branch.
                                if (jsonObject.optInt("code")==200){
                                    JSONObject result = jsonObject.optJSONObject("result");
                                    JSONArray records = Objects.requireNonNull(result).optJSONArray("records");

                                    // Overwrites the shared totalPages with the invalid list's
                                    // page count.
                                    totalPages = result.optInt("pages");
                                    if (totalPages>0){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() { pullToRefreshListview.setVisibility(View.VISIBLE);textTip.setVisibility(View.GONE); }
                                        });
                                    }else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pullToRefreshListview.setVisibility(View.GONE);
                                                textTip.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }

                                    // Rows for the invalid tab are built exactly like passed rows.
                                    final List<ReportItem> reportItemList = new ArrayList<>();
                                    for (int i = 0; i < Objects.requireNonNull(records).length(); i++) {
                                        JSONObject getJSONObject = null;
                                        try {
                                            getJSONObject = (JSONObject) records.get(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        ReportItem item = new ReportItem();
                                        item.setProject_id(projectId);
                                        item.setSign_out_location(getJSONObject.optString("signOutLocation"));//签出地址
                                        item.setOperateId(getJSONObject.optString("operateId"));//operateId
                                        // Status is taken from the record's currentStatus, as in
                                        // the passed branch.
                                        item.setStatus(getJSONObject.optString("currentStatus"));//状态
                                        item.setApproval_advice(getJSONObject.optString("currentApprovalAdvice"));//审批内容
                                        item.setUserName(getJSONObject.optString("userName"));//上传姓名
                                        item.setQue_version_id(getJSONObject.optString("queVersionId"));//questionairId
                                        item.setTerminalType(getJSONObject.optString("terminalType"));//上传终端类型
                                        item.setCreate_time(getJSONObject.optString("createTime"));//巡查时间
                                        item.setAreaName(getJSONObject.optString("areaName"));//范围名称
                                        item.setSign_in_location(getJSONObject.optString("signInLocation"));//签到地址
                                        item.setTaskId(getJSONObject.optString("taskId"));
                                        item.setCurrent_base_id(getJSONObject.optString("id"));//任务id
                                        reportItemList.add(item);


                                    }

                                    // Same create, replace or append rules as the passed branch,
                                    // on the same shared adapter.
                                    if (reportItemList.size() > 0) {
                                        //设置到的UI线程中
                                        runOnUiThread(() -> {
                                            if (mPassAndInvalidCaseAdapter == null) {
                                                mPassAndInvalidCaseAdapter = new PassAndInvalidCaseAdapter(
                                                        reportItemList, PassedAndInvalidCaseActivity.this,mHandler);
                                                mListview.setAdapter(mPassAndInvalidCaseAdapter);
                                                pageNo = 1;
                                            }else if (page ==1) {
                                                mPassAndInvalidCaseAdapter.setData(reportItemList);
                                                pageNo = 1;// 重置页面
                                            } else {
                                                // 判断是否还有数据
                                                if (page > totalPages) {
                                                    Toast.makeText(getApplicationContext(),
                                                            "已经到底了！", Toast.LENGTH_SHORT)
                                                            .show();
                                                } else {
                                                    mPassAndInvalidCaseAdapter.addAll(reportItemList);
                                                    // pageNo moves to the page just appended.
                                                    pageNo = pageNo + 1;
                                                }
                                            }
                                            // 刷新完成
                                            pullToRefreshListview.onRefreshComplete();
                                        });
                                    }else {
                                        // An empty page 1 empties the list by attaching a new
                                        // adapter over an empty list.
                                        runOnUiThread(() -> {
                                            if (page == 1) {
                                                mPassAndInvalidCaseAdapter = new PassAndInvalidCaseAdapter(
                                                        reportItemList, PassedAndInvalidCaseActivity.this,mHandler);
                                                mPassAndInvalidCaseAdapter.notifyDataSetChanged();
                                                mListview.setAdapter(mPassAndInvalidCaseAdapter);
                                            }
                                            // 刷新完成
                                            pullToRefreshListview.onRefreshComplete();
                                        });

                                    }
                                }else {
                                    JSONObject finalJsonObject = jsonObject;
                                   // Non-200 reply: toast the server message and stop the refresh
                                   // animation.
                                   runOnUiThread(() -> {
                                       Toast.makeText(getApplicationContext(), finalJsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                       pullToRefreshListview.onRefreshComplete();
                                   });
                                }


                            }

                            @Override
                            public void failed(Call call, IOException e) {
                                // Network failure on the invalid list: only the refresh animation
                                // stops.
                                runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());

                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                break;

            // Deleted cases use their own endpoint but the same body and paging logic.
            case 2://已删除
                try {
                    NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.DELETED_TASK_LIST, json, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String string = response.body().string();
                            Log.i("11111111111", string);
                            // Drops the reply when the user has switched away from the deleted tab
                            // before it arrived.
                            if (type != PassedAndInvalidCaseActivity.this.type) {
                                return;
                            }
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(string);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                                return;
                            }
                            // Same success test and parsing steps as the other two branches.
                            if (jsonObject.optInt("code")==200){
                                JSONObject result = jsonObject.optJSONObject("result");
                                JSONArray records = Objects.requireNonNull(result).optJSONArray("records");

                                // Shared totalPages now reflects the deleted list.
                                totalPages = result.optInt("pages");
                                if (totalPages>0){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() { pullToRefreshListview.setVisibility(View.VISIBLE);textTip.setVisibility(View.GONE); }
                                    });
                                }else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullToRefreshListview.setVisibility(View.GONE);
                                            textTip.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }

                                // Rows built the same way as in the other tabs apart from the
                                // status value.
                                final List<ReportItem> reportItemList = new ArrayList<>();
                                for (int i = 0; i < Objects.requireNonNull(records).length(); i++) {
                                    JSONObject getJSONObject = null;
                                    try {
                                        getJSONObject = (JSONObject) records.get(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    ReportItem item = new ReportItem();
                                    item.setProject_id(projectId);
                                    item.setSign_out_location(getJSONObject.optString("signOutLocation"));//签出地址
                                    item.setOperateId(getJSONObject.optString("operateId"));//operateId
                                    // The record's currentStatus is not read in this branch; every
                                    // row here gets the same fixed status string.
                                    item.setStatus("999");//状态
                                    item.setApproval_advice(getJSONObject.optString("currentApprovalAdvice"));//审批内容
                                    item.setUserName(getJSONObject.optString("userName"));//上传姓名
                                    item.setQue_version_id(getJSONObject.optString("queVersionId"));//questionairId
                                    item.setTerminalType(getJSONObject.optString("terminalType"));//上传终端类型
                                    item.setCreate_time(getJSONObject.optString("createTime"));//巡查时间
                                    item.setAreaName(getJSONObject.optString("areaName"));//范围名称
                                    item.setSign_in_location(getJSONObject.optString("signInLocation"));//签到地址
                                    item.setTaskId(getJSONObject.optString("taskId"));
                                    item.setCurrent_base_id(getJSONObject.optString("id"));//任务id
                                    reportItemList.add(item);


                                }

                                // Same adapter update rules as the other branches, on the same
                                // shared adapter.
                                if (reportItemList.size() > 0) {
                                    //设置到的UI线程中
                                    runOnUiThread(() -> {
                                        if (mPassAndInvalidCaseAdapter == null) {
                                            mPassAndInvalidCaseAdapter = new PassAndInvalidCaseAdapter(
                                                    reportItemList, PassedAndInvalidCaseActivity.this,mHandler);
                                            mListview.setAdapter(mPassAndInvalidCaseAdapter);
                                            pageNo = 1;
                                        }else if (page ==1) {
                                            mPassAndInvalidCaseAdapter.setData(reportItemList);
                                            pageNo = 1;// 重置页面
                                        } else {
                                            // 判断是否还有数据
                                            if (page > totalPages) {
                                                Toast.makeText(getApplicationContext(),
                                                        "已经到底了！", Toast.LENGTH_SHORT)
                                                        .show();
                                            } else {
                                                mPassAndInvalidCaseAdapter.addAll(reportItemList);
                                                // pageNo advances only after rows were appended.
                                                pageNo = pageNo + 1;
                                            }
                                        }
                                        // 刷新完成
                                        pullToRefreshListview.onRefreshComplete();
                                    });
                                }else {
                                    runOnUiThread(() -> {
                                        // Empty page 1 clears the shown rows by attaching a new
                                        // empty adapter.
                                        if (page == 1) {
                                            mPassAndInvalidCaseAdapter = new PassAndInvalidCaseAdapter(
                                                    reportItemList, PassedAndInvalidCaseActivity.this,mHandler);
                                            mPassAndInvalidCaseAdapter.notifyDataSetChanged();
                                            mListview.setAdapter(mPassAndInvalidCaseAdapter);
                                        }
                                        // 刷新完成
                                        pullToRefreshListview.onRefreshComplete();
                                    });

                                }
                            }else {
                                JSONObject finalJsonObject = jsonObject;
                               // Non-200 reply: show the message and stop the refresh animation.
                               runOnUiThread(() -> {
                                   Toast.makeText(getApplicationContext(), finalJsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                   pullToRefreshListview.onRefreshComplete();
                               });
                            }


                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            // Network failure on the deleted list leaves the rows untouched.
                            runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());

                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }

        break;
    }

    }

    /**
     * Both the back arrow and its surrounding layout close the screen with finish.
     */
    @OnClick({R.id.back, R.id.layout_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * Handed to every adapter created in getData, which uses it to report a chosen case back to
     * this activity. The no-argument Handler binds to the Looper of the thread that builds the
     * activity, so handleMessage runs there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only message 51 is acted on; every message, handled or not, still reaches
            // super.handleMessage.
            if (msg.what == 51) {
                // The case arrives as a Serializable in the message's Bundle under
                // "reportItemUpdate".
                reportItemUpdate = (ReportItemUpdate) msg.getData().getSerializable("reportItemUpdate");
                if (reportItemUpdate != null) {
                    // The popup is built only while ActivityUtil.isDestroy reports the activity as
                    // not destroyed, since it attaches to this window's decor view.
                    if (!ActivityUtil.isDestroy(PassedAndInvalidCaseActivity.this)) {
                        getPopupWindow2();
                    }
                } else {
                    // A message without the case object shows a failure toast instead of the
                    // popup.
                    Toast.makeText(getApplicationContext(), "案件信息获取失败!", Toast.LENGTH_LONG).show();
                }
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Builds and shows the case-detail popup for reportItemUpdate, which must already be set by
     * mHandler. It shows the window first, then fills photos, addresses, descriptions and the area
     * text according to IsSinIn, IsSinOut and whether an area description exists; the button opens
     * the full questionnaire in display mode.
     */
    private void getPopupWindow2() {
        // updateInfo is rebuilt for each popup from the case's id and questionnaire version id.
        updateInfo = new UpdateInfo();
        updateInfo.setId(reportItemUpdate.getId());
        updateInfo.setQueVersionID(reportItemUpdate.getQue_version_id());
        View inflate = LayoutInflater.from(PassedAndInvalidCaseActivity.this).inflate(R.layout.popupwindow_pass2, null, false);

        // Full screen width; the focusable flag lets the popup take focus and key input from the
        // activity.
        popWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Input method is allowed and the popup resizes when the soft keyboard opens.
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置可触摸
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);

        // 设置非popwindow外的区域变暗
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popWindow.setBackgroundDrawable(dw);
        // Dims the activity to half alpha while the popup is up; the dismiss listener receives the
        // activity so it can act on it when the popup closes.
        PWUtils.backgroundAlpha(0.5f, PassedAndInvalidCaseActivity.this);
        popWindow.setOnDismissListener(new PopupDismissListener(PassedAndInvalidCaseActivity.this));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // Popup height is 90% of the screen height, rounded: a 2000-pixel screen gives 1800
        // pixels.
        int windowPopHeight = Math.round(screenHeight * 0.90f); //获取自定义Popupwindow的高度
        popWindow.setHeight(windowPopHeight);
        // 设置Popwindow弹出窗体的动画效果
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        // Shown anchored to the bottom of the decor view; the views looked up afterwards belong to
        // the inflated content, so filling them after showing still updates the visible popup.
        popWindow.showAtLocation(PassedAndInvalidCaseActivity.this.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);

        MyGridView gridView = inflate.findViewById(R.id.gridView);// 签到图片展示
        MyGridView gridView2 = inflate.findViewById(R.id.gridView2);// 签出图片展示
        RelativeLayout layout_dingwei =  inflate.findViewById(R.id.layout_dingwei);
        RelativeLayout layout_dingwei2 =  inflate.findViewById(R.id.layout_dingwei2);
        LinearLayout tv_zhaopian =  inflate.findViewById(R.id.layout_zhaopian);
        LinearLayout tv_zhaopian2 =  inflate.findViewById(R.id.layout_zhaopian2);
        TextView tv_qianchuxinxi = inflate.findViewById(R.id.tv_qianchuxinxi);
        TextView tv_qiandaoxinxi = inflate.findViewById(R.id.tv_qiandaoxinxi);
        ImageView imageview = inflate.findViewById(R.id.image_empty);
        TextView description =  inflate.findViewById(R.id.description);
        TextView description2 =  inflate.findViewById(R.id.description2);
        TextView tv_area_description =  inflate.findViewById(R.id.tv_areaDescription);
        TextView tv_area_description2 =  inflate.findViewById(R.id.areaDescription);
        RelativeLayout layout_areaDescription = inflate.findViewById(R.id.layout_areaDescription);

        // value2 holds the area description; empty or not decides whether the area section shows
        // and, together with the two flags, whether the empty image replaces everything.
        String values2 = reportItemUpdate.getValue2();
        tv_area_description2.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Lets the area text scroll inside the popup: the parent is told not to intercept touches
        // on down and move, and may intercept again on up.
        tv_area_description2.setOnTouchListener(new View.OnTouchListener() {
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
                // Returning false leaves the event to the TextView, so its scrolling movement
                // method still handles it.
                return false;
            }
        });
        // Only when sign-in and sign-out are both off and there is no area description is the
        // empty image shown and every section hidden.
        if (IsSinIn != 1 && IsSinOut != 1 && PWUtils.isEmpty(values2)) {
            imageview.setVisibility(View.VISIBLE);
            layout_dingwei.setVisibility(View.GONE);
            tv_zhaopian.setVisibility(View.GONE);
            tv_qiandaoxinxi.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            layout_dingwei2.setVisibility(View.GONE);
            tv_zhaopian2.setVisibility(View.GONE);
            tv_qianchuxinxi.setVisibility(View.GONE);
            description2.setVisibility(View.GONE);
            layout_areaDescription.setVisibility(View.GONE);
            tv_area_description.setVisibility(View.GONE);
        } else {
            imageview.setVisibility(View.GONE);
            // Each flag controls its own section: IsSinIn 1 with IsSinOut 0 shows the sign-in
            // location, photos, header and description and hides all four sign-out views.
            if (IsSinIn == 1) {
                layout_dingwei.setVisibility(View.VISIBLE);
                tv_zhaopian.setVisibility(View.VISIBLE);
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
            }else {
                layout_dingwei.setVisibility(View.GONE);
                tv_zhaopian.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                description.setVisibility(View.GONE);
            }

            if (IsSinOut == 1) {
                layout_dingwei2.setVisibility(View.VISIBLE);
                tv_zhaopian2.setVisibility(View.VISIBLE);
                tv_qianchuxinxi.setVisibility(View.VISIBLE);
                description2.setVisibility(View.VISIBLE);
            }else {
                layout_dingwei2.setVisibility(View.GONE);
                tv_zhaopian2.setVisibility(View.GONE);
                tv_qianchuxinxi.setVisibility(View.GONE);
                description2.setVisibility(View.GONE);
            }
            // The area section shows whenever value2 is non-empty, independent of the two flags.
            if (!PWUtils.isEmpty(values2)){
                layout_areaDescription.setVisibility(View.VISIBLE);
                tv_area_description.setVisibility(View.VISIBLE);
                tv_area_description2.setText(values2);
            }else {
                layout_areaDescription.setVisibility(View.GONE);
                tv_area_description.setVisibility(View.GONE);
            }
        }


        String sign_in_photo = reportItemUpdate.getSign_in_photo();
        // Both photo lists are fields reused by every popup, so they are cleared before this
        // case's photos are added.
        imageListSignInPass.clear();
        imageListSignOutPass.clear();
        String sign_out_photo = reportItemUpdate.getSign_out_photo();


        // A photo field that is empty, null or the literal text "null" adds no photos.
        if (!"".equals(sign_in_photo) && sign_in_photo != null && !"null".equals(sign_in_photo)) {
            // Photos are a comma-separated string: "a.jpg,b.jpg" becomes two grid entries.
            String[] split = sign_in_photo.split(",");
            if (split.length > 0) {
                List<String> asList = Arrays.asList(split);
                imageListSignInPass.addAll(asList);
            }
        }
        if (!"".equals(sign_out_photo) && sign_out_photo != null && !"null".equals(sign_out_photo)) {
            String[] split = sign_out_photo.split(",");
            if (split.length > 0) {
                List<String> asList = Arrays.asList(split);
                imageListSignOutPass.addAll(asList);
            }
        }

        // Each grid gets a new adapter over the field list, so sign-in and sign-out photos show in
        // their own grids.
        saveImageData_pass(gridView, imageListSignInPass);
        saveImageData_pass(gridView2, imageListSignOutPass);

        /**
         * 下拉弹窗销毁
         */
        ImageView xiala = inflate.findViewById(R.id.xiala);
        // The arrow image closes the popup; the dismiss listener set above then runs.
        xiala.setOnClickListener(v -> {
            popWindow.dismiss();
        });

        // Addresses and descriptions go through PWUtils.getString before display.
        tv_address = inflate.findViewById(R.id.address);
        TextView tv_address2 = inflate.findViewById(R.id.address2);

        /**
         * 签到签出地址
         */
        tv_address.setText(PWUtils.getString(reportItemUpdate.getSign_in_location()));
        tv_address2.setText(PWUtils.getString(reportItemUpdate.getSign_out_location()));
        /**
         * 签到签出描述
         */
        description.setText(PWUtils.getString(reportItemUpdate.getSign_in_description()));
        // Descriptions are set even when their section is hidden, so the values are already in
        // place in the views.
        description2.setText(PWUtils.getString(reportItemUpdate.getSign_out_description()));

        // Opens the full questionnaire for this case in read-only "display" mode and closes the
        // popup.
        View button = inflate.findViewById(R.id.button);
        button.setOnClickListener(v -> {
            Intent intent = new Intent(PassedAndInvalidCaseActivity.this, QuestionnaireUpdateOrDetailActivity.class);
            // The whole case object is passed as an extra, so ReportItemUpdate must be
            // Serializable or Parcelable for putExtra to accept it.
            intent.putExtra("reportItemUpdate", reportItemUpdate);
            intent.putExtra("type", "display");
            startActivity(intent);
            popWindow.dismiss();
        });
    }

    /**
     * 签到签出信息
     */
    private void saveImageData_pass(MyGridView grid,
                                    List<String> imageList) {
        // Builds a grid adapter over the given list; it is attached only when the grid view was
        // found in the layout.
        MyGridViewAdapter2 adapter = new MyGridViewAdapter2(imageList, PassedAndInvalidCaseActivity.this);
        if (grid != null) {
            grid.setAdapter(adapter);
        }
    }

    /**
     * Photo URLs or paths for the sign-in grid (and the sign-out grid below), refilled for each
     * popup.
     */
    private final List<String> imageListSignInPass = new ArrayList<>();//签到照片
    private final List<String> imageListSignOutPass = new ArrayList<>();//签出照片

    /**
     * Posts message 200 to mHandler when run; handleMessage has no branch for 200, so that message
     * reaches only super.handleMessage.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(200);
        }
    };
}
