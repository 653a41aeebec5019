/*
 * Shows one project's records as a paged, pull-to-refresh list and lets the user open a detail
 * popup for a record, then a questionnaire screen. A radio group picks one of three server lists.
 * getData posts a paged request and maps each returned record into a ReportItem. It then replaces
 * or extends the list adapter, which is handed mHandler. A handler message with what 51 carries a
 * ReportItemUpdate, and getPopupWindow2 shows it in a bottom popup; the popup's button calls
 * getQuestionaireInfo, which fetches the questionnaire JSON and starts
 * QuestionnaireUpdateOrDetailActivity_HC. The state shared across these steps is type, pageNo,
 * totalPages, the adapter, reportItemUpdate and popWindow.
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
import com.velsalor.newxunchabao_xun.adapter.PassAndInvalidCaseAdapter_HC;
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

/**
 * Views are bound by ButterKnife through the BindView fields. The base class asks getLayoutId for
 * the layout and calls init once the activity is set up.
 */
public class PassedAndInvalidCaseActivity_HC extends BaseActivity {

    @BindView(R.id.back)
    ImageView   back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.pull_to_refresh_listview)
    PullToRefreshListView pullToRefreshListview;
    @BindView(R.id.radiobutton1)
    RadioButton radiobutton1;
    @BindView(R.id.radiobutton2)
    RadioButton radiobutton2;
    @BindView(R.id.radiobutton3)
    RadioButton radiobutton3;
    @BindView(R.id.radiogroup)
    RadioGroup radiogroup;
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;
    @BindView(R.id.text_tip)
    TextView textTip;
    /**
     * Holds the most recent pull time, formatted as date and time, shown as the last-updated text
     * on the refresh header or footer.
     */
    private String label;
    private String projectId;
    private ListView mListview;
    /**
     * Number of the last page merged into the adapter; a pull-up asks for pageNo + 1, and a
     * successful page-1 load resets it to 1.
     */
    private int pageNo = 1;//默认从第一页开始
    /**
     * Page count from the server's "pages" field in the latest response, used to detect a request
     * past the end and to choose between the list and the empty tip.
     */
    private int totalPages = 0;
    /**
     * Selected list: 0 uses GET_PASS_TASK_LIST_HECHA, 1 uses GET_INVALID_TASK_LIST_HECHA and 2
     * uses DELETED_TASK_LIST_HECHA. Responses for any other value are dropped, so it must be set
     * before the request is sent.
     */
    private int type = 0;

    private PopupWindow popWindow;
    private TextView tv_address;
    private String projectName;
    /**
     * Set from each message with what 51 and read later by the popup and by the questionnaire
     * request, so a newer message replaces what an older popup's button will send.
     */
    private ReportItemUpdate reportItemUpdate;//点击查看详情对应的条目
    private UpdateInfo updateInfo;
    private PassAndInvalidCaseAdapter_HC mPassAndInvalidCaseAdapter;
    /**
     * The 1 defaults match the intent extras' defaults; any value other than 1 hides the matching
     * group in the popup.
     */
    private int IsSinIn = 1;
    private int IsSinOut = 1;
    /**
     * Rebuilt on every getData call, so it always reflects the latest request only.
     */
    private Map<String, String> reqBody;

    /**
     * Messages other than what 51 are only passed to super. The handler is created on the thread
     * that builds the activity and is handed to every adapter instance built in getData.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 51) {
                // The payload is read from the message's Bundle under "reportItemUpdate"; a
                // missing entry yields null and shows the failure toast instead of a popup.
                reportItemUpdate = (ReportItemUpdate) msg.getData().getSerializable("reportItemUpdate");
                if (reportItemUpdate != null) {
                    // The popup needs a live window to attach to, so it is skipped when
                    // ActivityUtil.isDestroy reports this activity.
                    if (!ActivityUtil.isDestroy(PassedAndInvalidCaseActivity_HC.this)) {
                        getPopupWindow2();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "案件信息获取失败!", Toast.LENGTH_LONG).show();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * These two lists are refilled on each popup and shared with the grid adapters, which keep a
     * reference to them.
     */
    private final List<String> imageListSignInPass = new ArrayList<>();
    private final List<String> imageListSignOutPass = new ArrayList<>();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(200);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_passed_case;
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        projectId = getIntent().getStringExtra("projectId");
        projectName = getIntent().getStringExtra("projectName");
        IsSinIn = getIntent().getIntExtra("isSinIn", 1);
        IsSinOut = getIntent().getIntExtra("isSinOut", 1);
        initView();
        getData(1, type);
    }

    private void initView() {
        // BOTH enables pull-down at the header and pull-up at the footer. Disabling scrolling
        // while refreshing keeps the list still until onRefreshComplete runs.
        pullToRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListview.setScrollingWhileRefreshingEnabled(false);
        mListview = pullToRefreshListview.getRefreshableView();
        // The callback tells a pull-down from a pull-up by whether the header is showing. For
        // example, with pageNo at 2, a pull-up requests page 3 while a pull-down requests page 1
        // again. Each branch also resets the loading labels, because the header and footer share
        // one label proxy.
        pullToRefreshListview.setOnRefreshListener(refreshView -> {
            // Update the LastUpdatedLabel 这一段下拉刷新的时候显示的时间
            if (refreshView.isHeaderShown()) {
                label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
                getData(1, type);
            } else {
                label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
                getData(pageNo + 1, type);
            }
        });
        mListview = pullToRefreshListview.getRefreshableView();
        // The field type is assigned before getData, so a response for the previous tab that
        // arrives later fails the type check in success and is ignored. Each switch reloads from
        // page 1.
        radiogroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radiobutton1:
                    type = 0;
                    getData(1, 0);
                    break;
                case R.id.radiobutton2:
                    type = 1;
                    getData(1, 1);
                    break;
                case R.id.radiobutton3:
                    type = 2;
                    getData(1, 2);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Every request carries projectId, the page number and a fixed page size of 10. The page
     * parameter is captured by the callbacks to decide between replacing and appending.
     */
    private void getData(final int page, int type) {
        // A ConcurrentSkipListMap keeps keys sorted, so the JSON keys come out as pageNo,
        // pageSize, projectId. It rejects null values, so a null projectId extra makes put throw.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("pageNo", String.valueOf(page));
        reqBody.put("pageSize", String.valueOf(10));
        String reqJson = JSON.toJSONString(reqBody);
        switch (type) {
            case 0:
                try {
                    // The first argument, 1, is passed to NetUtils as given. Only a synchronous
                    // IOException from post reaches the catch below; request failures go to
                    // failed.
                    NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_PASS_TASK_LIST_HECHA, reqJson, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String responseText = response.body().string();
                            Log.i("11111111111", responseText);
                            // The lambda argument type is compared with the field, so a response
                            // for a tab the user has left ends here without touching the list. In
                            // that case the refresh indicator is not completed by this call.
                            if (type != PassedAndInvalidCaseActivity_HC.this.type) {
                                return;
                            }
                            // The variable starts as null and is assigned in the try, so it is not
                            // effectively final. That is why errorObject is copied below before
                            // use in a lambda. A body that is not JSON only ends the refresh
                            // animation.
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                                return;
                            }
                            // optInt gives 0 when "code" is missing, so such a body takes the
                            // error branch and toasts the "message" field (empty when absent).
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                JSONObject result = jsonObject.optJSONObject("result");
                                // A success body without a "result" object or without a "records"
                                // array makes requireNonNull throw a NullPointerException instead
                                // of showing the empty state.
                                JSONArray jsonArray = Objects.requireNonNull(result).optJSONArray("records");
                                totalPages = result.optInt("pages");
                                // Visibility follows totalPages alone. With "pages": 0, the list
                                // is hidden and textTip is shown, even before the records are
                                // examined.
                                if (totalPages > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullToRefreshListview.setVisibility(View.VISIBLE);
                                            textTip.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullToRefreshListview.setVisibility(View.GONE);
                                            textTip.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                // Each record is mapped field by field. optString yields an empty
                                // string for an absent key, and projectId is taken from the
                                // activity, not from the record.
                                final List<ReportItem> reportItemList = new ArrayList<>();
                                for (int i = 0; i < Objects.requireNonNull(jsonArray).length(); i++) {
                                    JSONObject obj = null;
                                    try {
                                        // The element is cast to JSONObject; a JSONException from
                                        // get is only printed, and the loop goes on with obj still
                                        // null.
                                        obj = (JSONObject) jsonArray.get(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    ReportItem reportItem = new ReportItem();
                                    reportItem.setProject_id(projectId);
                                    reportItem.setSign_out_location(obj.optString("signOutLocation"));
                                    reportItem.setOperateId(obj.optString("operateId"));
                                    reportItem.setStatus(obj.optString("currentStatus"));
                                    reportItem.setApproval_advice(obj.optString("currentApprovalAdvice"));
                                    reportItem.setUserName(obj.optString("userName"));
                                    reportItem.setQue_version_id(obj.optString("queVersionId"));
                                    reportItem.setTerminalType(obj.optString("terminalType"));
                                    reportItem.setCreate_time(obj.optString("createTime"));
                                    reportItem.setAreaName(obj.optString("areaName"));
                                    reportItem.setSign_in_location(obj.optString("signInLocation"));
                                    reportItem.setTaskId(obj.optString("taskId"));
                                    reportItem.setCurrent_base_id(obj.optString("id"));
                                    reportItemList.add(reportItem);
                                }
                                // A non-empty page updates the adapter; an empty page only matters
                                // on page 1, where it clears the list.
                                if (reportItemList.size() > 0) {
                                    runOnUiThread(() -> {
                                        // The first non-empty result creates the adapter and
                                        // attaches it. After that, setData and addAll reuse it, so
                                        // the list keeps its view across pages and tabs.
                                        if (mPassAndInvalidCaseAdapter == null) {
                                            mPassAndInvalidCaseAdapter = new PassAndInvalidCaseAdapter_HC(reportItemList, PassedAndInvalidCaseActivity_HC.this, mHandler);
                                            mListview.setAdapter(mPassAndInvalidCaseAdapter);
                                            pageNo = 1;
                                        } else {
                                            if (page == 1) {
                                                mPassAndInvalidCaseAdapter.setData(reportItemList);
                                                pageNo = 1;
                                            } else {
                                                // A later page is appended only if page does not
                                                // exceed totalPages. For example, with totalPages 3
                                                // and pageNo 3, a pull-up asks for page 4, which
                                                // shows the end-of-list toast and leaves pageNo at
                                                // 3. With pageNo 2, page 3 is appended and pageNo
                                                // becomes 3.
                                                if (page > totalPages) {
                                                    Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    mPassAndInvalidCaseAdapter.addAll(reportItemList);
                                                    pageNo += 1;
                                                }
                                            }
                                        }
                                        // onRefreshComplete runs on every path that reaches the
                                        // UI, so the header or footer spinner never stays open
                                        // after a response.
                                        pullToRefreshListview.onRefreshComplete();
                                    });
                                } else {
                                    runOnUiThread(() -> {
                                        if (page == 1) {
                                            // An empty first page replaces the adapter with one
                                            // over an empty list, so rows from the previous tab or
                                            // an earlier load disappear. An empty later page
                                            // leaves the list and pageNo as they are.
                                            mPassAndInvalidCaseAdapter = new PassAndInvalidCaseAdapter_HC(reportItemList, PassedAndInvalidCaseActivity_HC.this, mHandler);
                                            mPassAndInvalidCaseAdapter.notifyDataSetChanged();
                                            mListview.setAdapter(mPassAndInvalidCaseAdapter);
                                        }
                                        pullToRefreshListview.onRefreshComplete();
                                    });
                                }
                            } else {
                                // The copy is final, so the UI lambda can use it; the server's
                                // "message" text is shown as it is returned.
                                JSONObject errorObject = jsonObject;
                                runOnUiThread(() -> {
                                    Toast.makeText(getApplicationContext(), errorObject.optString("message"), Toast.LENGTH_LONG).show();
                                    pullToRefreshListview.onRefreshComplete();
                                });
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            // A failed request only stops the spinner. The list keeps its previous
                            // contents and pageNo is not changed.
                            runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // Same request body and response handling as the first tab, against the
                    // GET_INVALID_TASK_LIST_HECHA endpoint.
                    NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_INVALID_TASK_LIST_HECHA, reqJson, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String responseText = response.body().string();
                            Log.i("11111111111", responseText);
                            // Drops this response if the user has switched away from tab 1 before
                            // it arrived.
                            if (type != PassedAndInvalidCaseActivity_HC.this.type) {
                                return;
                            }
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                                return;
                            }
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                JSONObject result = jsonObject.optJSONObject("result");
                                JSONArray jsonArray = Objects.requireNonNull(result).optJSONArray("records");
                                // totalPages is overwritten by whichever tab's response last
                                // passed the type check, so the end-of-list test always uses the
                                // current tab's count.
                                totalPages = result.optInt("pages");
                                if (totalPages > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullToRefreshListview.setVisibility(View.VISIBLE);
                                            textTip.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullToRefreshListview.setVisibility(View.GONE);
                                            textTip.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                final List<ReportItem> reportItemList = new ArrayList<>();
                                // The loop bound calls requireNonNull on every pass; a missing
                                // "records" array throws on the first check.
                                for (int i = 0; i < Objects.requireNonNull(jsonArray).length(); i++) {
                                    JSONObject obj = null;
                                    try {
                                        obj = (JSONObject) jsonArray.get(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    ReportItem reportItem = new ReportItem();
                                    reportItem.setProject_id(projectId);
                                    reportItem.setSign_out_location(obj.optString("signOutLocation"));
                                    reportItem.setOperateId(obj.optString("operateId"));
                                    reportItem.setStatus(obj.optString("currentStatus"));
                                    reportItem.setApproval_advice(obj.optString("currentApprovalAdvice"));
                                    reportItem.setUserName(obj.optString("userName"));
                                    reportItem.setQue_version_id(obj.optString("queVersionId"));
                                    reportItem.setTerminalType(obj.optString("terminalType"));
                                    reportItem.setCreate_time(obj.optString("createTime"));
                                    reportItem.setAreaName(obj.optString("areaName"));
                                    reportItem.setSign_in_location(obj.optString("signInLocation"));
                                    reportItem.setTaskId(obj.optString("taskId"));
                                    reportItem.setCurrent_base_id(obj.optString("id"));
                                    reportItemList.add(reportItem);
                                }
                                if (reportItemList.size() > 0) {
                                    runOnUiThread(() -> {
                                        // Because one adapter is shared by all three tabs,
                                        // switching tabs goes through setData on page 1 rather
                                        // than creating a new adapter.
                                        if (mPassAndInvalidCaseAdapter == null) {
                                            mPassAndInvalidCaseAdapter = new PassAndInvalidCaseAdapter_HC(reportItemList, PassedAndInvalidCaseActivity_HC.this, mHandler);
                                            mListview.setAdapter(mPassAndInvalidCaseAdapter);
                                            pageNo = 1;
                                        } else {
                                            if (page == 1) {
                                                mPassAndInvalidCaseAdapter.setData(reportItemList);
                                                pageNo = 1;
                                            } else {
                                                // Same end-of-list rule as the first tab: a page
                                                // past totalPages is not appended.
                                                if (page > totalPages) {
                                                    Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    mPassAndInvalidCaseAdapter.addAll(reportItemList);
                                                    pageNo += 1;
                                                }
                                            }
                                        }
                                        pullToRefreshListview.onRefreshComplete();
                                    });
                                } else {
                                    runOnUiThread(() -> {
                                        if (page == 1) {
                                            // Clears the rows left from another tab when the
                                            // invalid list's first page comes back empty.
                                            mPassAndInvalidCaseAdapter = new PassAndInvalidCaseAdapter_HC(reportItemList, PassedAndInvalidCaseActivity_HC.this, mHandler);
                                            mPassAndInvalidCaseAdapter.notifyDataSetChanged();
                                            mListview.setAdapter(mPassAndInvalidCaseAdapter);
                                        }
                                        pullToRefreshListview.onRefreshComplete();
                                    });
                                }
                            } else {
                                // Error codes keep the current rows and only report the server
                                // message.
                                JSONObject errorObject = jsonObject;
                                runOnUiThread(() -> {
                                    Toast.makeText(getApplicationContext(), errorObject.optString("message"), Toast.LENGTH_LONG).show();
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
                break;
            case 2:
                try {
                    // Third tab, posting to DELETED_TASK_LIST_HECHA; parsing matches the other
                    // tabs except for the status field.
                    NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.DELETED_TASK_LIST_HECHA, reqJson, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String responseText = response.body().string();
                            Log.i("11111111111", responseText);
                            // Same stale-response guard, for tab 2.
                            if (type != PassedAndInvalidCaseActivity_HC.this.type) {
                                return;
                            }
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                                return;
                            }
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                JSONObject result = jsonObject.optJSONObject("result");
                                JSONArray jsonArray = Objects.requireNonNull(result).optJSONArray("records");
                                totalPages = result.optInt("pages");
                                if (totalPages > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullToRefreshListview.setVisibility(View.VISIBLE);
                                            textTip.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullToRefreshListview.setVisibility(View.GONE);
                                            textTip.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                final List<ReportItem> reportItemList = new ArrayList<>();
                                for (int i = 0; i < Objects.requireNonNull(jsonArray).length(); i++) {
                                    JSONObject obj = null;
                                    try {
                                        obj = (JSONObject) jsonArray.get(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    ReportItem reportItem = new ReportItem();
                                    reportItem.setProject_id(projectId);
                                    reportItem.setSign_out_location(obj.optString("signOutLocation"));
                                    reportItem.setOperateId(obj.optString("operateId"));
                                    // Records from this list get the fixed status "999" instead of
                                    // the server's currentStatus, so the adapter receives that
                                    // value for every deleted-list row.
                                    reportItem.setStatus("999");
                                    reportItem.setApproval_advice(obj.optString("currentApprovalAdvice"));
                                    reportItem.setUserName(obj.optString("userName"));
                                    reportItem.setQue_version_id(obj.optString("queVersionId"));
                                    reportItem.setTerminalType(obj.optString("terminalType"));
                                    reportItem.setCreate_time(obj.optString("createTime"));
                                    reportItem.setAreaName(obj.optString("areaName"));
                                    reportItem.setSign_in_location(obj.optString("signInLocation"));
                                    reportItem.setTaskId(obj.optString("taskId"));
                                    reportItem.setCurrent_base_id(obj.optString("id"));
                                    reportItemList.add(reportItem);
                                }
                                if (reportItemList.size() > 0) {
                                    runOnUiThread(() -> {
                                        if (mPassAndInvalidCaseAdapter == null) {
                                            // Whichever tab answers first with rows creates the
                                            // shared adapter.
                                            mPassAndInvalidCaseAdapter = new PassAndInvalidCaseAdapter_HC(reportItemList, PassedAndInvalidCaseActivity_HC.this, mHandler);
                                            mListview.setAdapter(mPassAndInvalidCaseAdapter);
                                            pageNo = 1;
                                        } else {
                                            if (page == 1) {
                                                mPassAndInvalidCaseAdapter.setData(reportItemList);
                                                pageNo = 1;
                                            } else {
                                                // A pull-up past the server's page count only
                                                // toasts; pageNo keeps the last page that was
                                                // loaded.
                                                if (page > totalPages) {
                                                    Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    mPassAndInvalidCaseAdapter.addAll(reportItemList);
                                                    pageNo += 1;
                                                }
                                            }
                                        }
                                        pullToRefreshListview.onRefreshComplete();
                                    });
                                } else {
                                    runOnUiThread(() -> {
                                        if (page == 1) {
                                            // An empty first page shows an empty adapter, so the
                                            // list holds no rows.
                                            mPassAndInvalidCaseAdapter = new PassAndInvalidCaseAdapter_HC(reportItemList, PassedAndInvalidCaseActivity_HC.this, mHandler);
                                            mPassAndInvalidCaseAdapter.notifyDataSetChanged();
                                            mListview.setAdapter(mPassAndInvalidCaseAdapter);
                                        }
                                        pullToRefreshListview.onRefreshComplete();
                                    });
                                }
                            } else {
                                JSONObject errorObject = jsonObject;
                                runOnUiThread(() -> {
                                    Toast.makeText(getApplicationContext(), errorObject.optString("message"), Toast.LENGTH_LONG).show();
                                    pullToRefreshListview.onRefreshComplete();
                                });
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            // Network failure on this tab also just ends the refresh animation.
                            runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Both the back icon and its surrounding layout close the screen.
     */
    @OnClick({R.id.back, R.id.layout_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the detail popup for reportItemUpdate. Visibility is driven by IsSinIn, IsSinOut and
     * the record's value2, and the photo grids are filled from comma-separated photo strings. The
     * popup's button starts the questionnaire fetch for the record's queVersionId.
     */
    private void getPopupWindow2() {
        // updateInfo only copies the record's id and questionnaire version id, replacing any
        // earlier instance.
        updateInfo = new UpdateInfo();
        updateInfo.setId(reportItemUpdate.getId());
        updateInfo.setQueVersionID(reportItemUpdate.getQue_version_id());
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_pass2, null, false);//关联布局
        // The constructor's WRAP_CONTENT height is overridden below by setHeight. The focusable
        // flag lets the popup take input and be dismissed by touches outside it.
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); //创建窗口
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);//给PopupWindow添加软键盘
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);// 使其聚集
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dims the activity to half opacity while the popup is open. PopupDismissListener receives
        // the dismissal.
        PWUtils.backgroundAlpha(0.5f, PassedAndInvalidCaseActivity_HC.this);
        popWindow.setOnDismissListener(new PopupDismissListener(PassedAndInvalidCaseActivity_HC.this));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // PopupWindow的高度为屏幕的90%
        float height = dm.heightPixels * 0.9f;
        popWindow.setHeight(Math.round(height));
        // The popup is anchored to the decor view at the bottom with no offset, so it slides up
        // over the list.
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        //显示在下部
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        final MyGridView grid = view.findViewById(R.id.gridView);
        final MyGridView grid2 = view.findViewById(R.id.gridView2);//签出
        RelativeLayout layout_dingwei = view.findViewById(R.id.layout_dingwei);//定位
        RelativeLayout layout_dingwei2 = view.findViewById(R.id.layout_dingwei2);//定位
        LinearLayout layout_zhaopian = view.findViewById(R.id.layout_zhaopian);//照片
        LinearLayout layout_zhaopian2 = view.findViewById(R.id.layout_zhaopian2);//签出 照片
        TextView text_description2 = view.findViewById(R.id.tv_qianchuxinxi);//签出信息
        TextView textView26 = view.findViewById(R.id.tv_qiandaoxinxi);//签到信息
        ImageView image_empty = view.findViewById(R.id.image_empty);//什么都没有的时候的占位图
        TextView text_description = view.findViewById(R.id.description);//签到 description
        TextView description2 = view.findViewById(R.id.description2);//签离 description
        TextView tv_value2 = view.findViewById(R.id.tv_areaDescription);//描述
        TextView textView22 = view.findViewById(R.id.areaDescription);//描述
        RelativeLayout layout_areaDescription = view.findViewById(R.id.layout_areaDescription);//描述
        String value = reportItemUpdate.getValue2();
        // textView22 scrolls its own text, so it must keep touch events from its scrolling parent.
        textView22.setMovementMethod(ScrollingMovementMethod.getInstance());
        // On down and move the parent is asked not to intercept, so drags scroll the text; on up
        // the parent may intercept again. Returning false lets the TextView still handle the event
        // itself.
        textView22.setOnTouchListener(new View.OnTouchListener() {//让textView可以滑动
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
        // The placeholder image appears only when both IsSinIn and IsSinOut differ from 1 and
        // value2 is empty; then every content group is hidden.
        if (IsSinIn != 1 && IsSinOut != 1 && PWUtils.isEmpty(value)) {
            image_empty.setVisibility(View.VISIBLE);
            layout_dingwei.setVisibility(View.GONE);
            layout_zhaopian.setVisibility(View.GONE);
            textView26.setVisibility(View.GONE);
            text_description.setVisibility(View.GONE);
            layout_dingwei2.setVisibility(View.GONE);
            layout_zhaopian2.setVisibility(View.GONE);
            text_description2.setVisibility(View.GONE);
            description2.setVisibility(View.GONE);
            layout_areaDescription.setVisibility(View.GONE);
            tv_value2.setVisibility(View.GONE);
        } else {
            //什么都没勾选的时候图片占位显示,反之则隐藏
            image_empty.setVisibility(View.GONE);
            // Each group is shown or hidden on its own. For example, with IsSinIn 0, IsSinOut 1
            // and empty value2, only the sign-out location, photos and description show.
            if (IsSinIn == 1) {
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                textView26.setVisibility(View.VISIBLE);
                text_description.setVisibility(View.VISIBLE);
            } else {
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
                textView26.setVisibility(View.GONE);
                text_description.setVisibility(View.GONE);
            }
            if (IsSinOut == 1) {
                layout_dingwei2.setVisibility(View.VISIBLE);
                layout_zhaopian2.setVisibility(View.VISIBLE);
                text_description2.setVisibility(View.VISIBLE);
                description2.setVisibility(View.VISIBLE);
            } else {
                layout_dingwei2.setVisibility(View.GONE);
                layout_zhaopian2.setVisibility(View.GONE);
                text_description2.setVisibility(View.GONE);
                description2.setVisibility(View.GONE);
            }
            // The area description block depends only on value2, whatever the two flags are.
            if (!PWUtils.isEmpty(value)) {
                layout_areaDescription.setVisibility(View.VISIBLE);
                tv_value2.setVisibility(View.VISIBLE);
                textView22.setText(value);
            } else {
                layout_areaDescription.setVisibility(View.GONE);
                tv_value2.setVisibility(View.GONE);
            }
        }
        //赋值签到图片
        String pic = reportItemUpdate.getSign_in_photo();
        // Clearing first keeps photos from a previously opened record out of this popup, since the
        // lists are fields reused across popups.
        imageListSignInPass.clear();
        imageListSignOutPass.clear();
        String pic2 = reportItemUpdate.getSign_out_photo();
        // A null, empty or literal "null" photo string adds nothing. Otherwise each
        // comma-separated entry becomes one image, so "a.jpg,b.jpg" gives two.
        if (!"".equals(pic) && pic != null && !"null".equals(pic)) {
            String[] strings = pic.split(",");
            // split drops trailing empty strings, so a string like "," yields a zero-length array,
            // and this check then adds nothing.
            if (strings.length > 0) {
                String[] images = strings;
                List<String> arrayList = new ArrayList<>(Arrays.asList(images));
                imageListSignInPass.addAll(arrayList);
            }
        }
        if (!"".equals(pic2) && pic2 != null && !"null".equals(pic2)) {
            String[] strings2 = pic2.split(",");
            if (strings2.length > 0) {
                String[] images = strings2;
                List<String> arrayList = new ArrayList<>(Arrays.asList(images));
                imageListSignOutPass.addAll(arrayList);
            }
        }
        // Each grid gets a new adapter over the field list, built after the lists are filled.
        saveImageData_pass(grid, imageListSignInPass);
        saveImageData_pass(grid2, imageListSignOutPass);
        ImageView imageView = view.findViewById(R.id.xiala);
        // The arrow image is the popup's close control.
        imageView.setOnClickListener(view11 -> popWindow.dismiss());
        tv_address = view.findViewById(R.id.address);
        TextView tv_address2 = view.findViewById(R.id.address2);
        // Location and description texts go through PWUtils.getString before display instead of
        // being set directly.
        tv_address.setText(PWUtils.getString(reportItemUpdate.getSign_in_location()));
        tv_address2.setText(PWUtils.getString(reportItemUpdate.getSign_out_location()));
        text_description.setText(PWUtils.getString(reportItemUpdate.getSign_in_description()));
        description2.setText(PWUtils.getString(reportItemUpdate.getSign_out_description()));
        View button = view.findViewById(R.id.button);
        // The button reads reportItemUpdate when tapped, not when the popup was built.
        button.setOnClickListener(view12 -> getQuestionaireInfo(reportItemUpdate.getQue_version_id()));
    }

    /**
     * Wraps the given list in a new MyGridViewAdapter2 and attaches it; a missing grid view is
     * skipped without error.
     */
    private void saveImageData_pass(MyGridView gv_batchpic, List<String> imageListSignInPassed) {
        MyGridViewAdapter2 adapter = new MyGridViewAdapter2(imageListSignInPassed, PassedAndInvalidCaseActivity_HC.this);
        if (gv_batchpic != null) {
            gv_batchpic.setAdapter(adapter);
        }
    }

    /**
     * Requests the questionnaire for queVersionId with a GET, passing the id as a query parameter.
     * On success it stores the returned queJson on reportItemUpdate and opens the questionnaire
     * screen. Every outcome dismisses popWindow.
     */
    private void getQuestionaireInfo(final String queVersionId) {
        NetUtils.getInstance().getDataAsynFromNet(getApplicationContext(), Constant.BASE_URL + Constant.GET_QUESTIONAIRE_INFOS + "?queVersionId=" + queVersionId, new NetUtils.MyNetCall() {

            @Override
            public void failed(Call call, IOException e) {
                // A network failure shows the failure toast and closes the popup, so the user
                // returns to the list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "问卷信息获取失败", Toast.LENGTH_LONG).show();
                        popWindow.dismiss();
                    }
                });
            }

            @Override
            public void success(Call call, Response response) throws IOException {
                // requireNonNull makes a response without a body throw here instead of being
                // parsed.
                String responseText = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", responseText);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseText);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // queJson is taken from the "result" object and stored on the shared
                        // reportItemUpdate before it is put into the intent. A missing result
                        // object throws a NullPointerException, which the JSONException catch
                        // below does not handle.
                        String queJson = jsonObject.optJSONObject("result").optString("queJson");
                        reportItemUpdate.setQue_json(queJson);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The next screen gets the whole updated record plus type
                                // "display"; the popup is dismissed after startActivity.
                                Intent intent = new Intent(PassedAndInvalidCaseActivity_HC.this, QuestionnaireUpdateOrDetailActivity_HC.class);
                                intent.putExtra("reportItemUpdate", reportItemUpdate);
                                intent.putExtra("type", "display");
                                startActivity(intent);
                                popWindow.dismiss();
                            }
                        });
                    } else {
                        // A non-200 code shows the same failure toast as a network error and
                        // closes the popup.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "问卷信息获取失败", Toast.LENGTH_LONG).show();
                                popWindow.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A body that is not JSON also shows the failure toast and closes the popup.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "问卷信息获取失败", Toast.LENGTH_LONG).show();
                            popWindow.dismiss();
                        }
                    });
                }
            }
        });
    }
}
