/*
 * Shows a paged, pull-to-refresh list of rectification records for one project, filtered by the
 * review status passed in the Intent. init reads the status, project id and project name, turns
 * the status into numeric status codes in mList, sets up the list and requests page 1.
 * getZhengGaiList posts projectId, statusList, pageNo and pageSize as JSON. Its callback parses
 * the result into MyTask objects and uses runOnUiThread to switch the empty tip, fill or extend
 * the adapter, and end the refresh. Pulling down reloads page 1, pulling up asks for pageNo + 1,
 * and pageNo advances only after a page has been appended.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyTaskListviewAdapter_ZG;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.MyTask;
import com.velsalor.newxunchabao_xun.library.PullToRefreshBase;
import com.velsalor.newxunchabao_xun.library.PullToRefreshListView;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

import java.io.IOException;
import java.util.ArrayList;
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
 * 整改
 */
public class ZhengGaiWaitActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.pull_to_refresh_listview)
    PullToRefreshListView pullToRefreshListview;
    @BindView(R.id.text_tip)
    TextView textTip;
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;
    /**
     * Rebuilt on each request as a ConcurrentSkipListMap, so keys serialize in sorted order
     * (pageNo, pageSize, projectId, statusList); that map rejects null values, so projectId must
     * be present in the Intent.
     */
    private Map<String, Object> reqBody;
    /**
     * This default is overwritten in init by the "status" extra (pending review, rejected,
     * approved).
     */
    private String status = "待审核";//待审核  被驳回  审核通过
    /**
     * pageNo is the last page merged into the adapter; totalPages holds the "pages" value from the
     * latest successful response.
     */
    private int pageNo = 1, totalPages = 0;
    private MyTaskListviewAdapter_ZG mMyZhengGaiaskAdapter;
    private ListView mListview;
    private String projectId;
    private String projectname;
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int ID = msg.what;
            super.handleMessage(msg);
        }

    };
    private String label;
    /**
     * Status codes sent as statusList with every request; filled once in init from the status
     * extra and never changed afterwards.
     */
    private List<Integer> mList = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_zheng_gai_wait;
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this,R.color.mainColor);
        // The extra must be one of the three case strings; any other value leaves mList empty and
        // the title unchanged, so statusList is sent empty.
        status = getIntent().getStringExtra("status");
        projectId = getIntent().getStringExtra("projectId");
        projectname = getIntent().getStringExtra("projectName");
        // Example: "待审核" sets the title and sends statusList [1, 2], while "被驳回" sends [4].
        switch (status) {
            case "待审核":
                title.setText("待审核");
                mList.add(1);
                mList.add(2);
                break;
            case "被驳回":
                title.setText("被驳回");
                mList.add(4);
                break;
            case "审核通过":
                title.setText("审核通过");
                mList.add(3);
                break;
        }
        // The view setup runs before the first request so that mListview and the listener exist
        // when the callback fills the list.
        initView();
        getZhengGaiList(1);
    }

    private void initView() {
        // BOTH turns on the header (pull down) and the footer (pull up); the listener tells them
        // apart with isHeaderShown.
        pullToRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListview.setScrollingWhileRefreshingEnabled(false);//是否允许在刷新时滚动
        mListview = pullToRefreshListview.getRefreshableView();
        // The labels are reset on every pull because the header and footer share the same loading
        // proxy, so each direction writes its own text before loading.
        pullToRefreshListview.setOnRefreshListener(refreshView -> {
            if (refreshView.isHeaderShown()) {
                label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                pullToRefreshListview.getLoadingLayoutProxy()
                        .setRefreshingLabel("正在加载");// 刷新时
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel(
                        "下拉刷新");// 下来达到一定距离时，显示的提示
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel(
                        "释放开始刷新");// 释放时

                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel("最后加载时间:" + label);
                getZhengGaiList(1);
            } else {
                label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                pullToRefreshListview.getLoadingLayoutProxy()
                        .setRefreshingLabel("正在加载");// 刷新时
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel(
                        "上拉加载更多");// 下来达到一定距离时，显示的提示
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel(
                        "释放开始加载");// 释放时
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel("最后加载时间:" + label);
                // pageNo is not raised here; the callback raises it only after the page is
                // appended, so a failed or empty load leaves pageNo unchanged and the next pull
                // requests the same page again.
                getZhengGaiList(pageNo + 1);
            }
        });
        mListview = pullToRefreshListview.getRefreshableView();

    }

    private void getZhengGaiList(final int page) {
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("statusList", mList);
        // Page number and page size are sent as strings, and the page size is fixed at 10 records.
        reqBody.put("pageNo", String.valueOf(page));
        reqBody.put("pageSize", String.valueOf(10));
        String params = JSON.toJSONString(reqBody);
        try {
            NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_ZHENGGAI_DATA_INDEX_LIST, params, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is kept as a string; requireNonNull
                    // throws if the response has no body.
                    String string = Objects.requireNonNull(response.body()).string();
                    Log.i("11111111111", string);
                    try {
                        JSONObject jsonObject = new JSONObject(string);

                        // Only code 200 counts as success; any other code shows the server's
                        // "message" in a toast and ends the refresh.
                        if (jsonObject.optInt("code") == 200) {
                            JSONObject jsonObjectRes = jsonObject.optJSONObject("result");
                            JSONArray jsonArray = jsonObjectRes.optJSONArray("records");
                            // totalPages is updated from every successful response, whichever page
                            // was asked for.
                            final int pages = jsonObjectRes.optInt("pages");
                            totalPages = pages;
                            final List<MyTask> taskList = new ArrayList<>();
                            // The list or the empty tip is chosen by the page count, not by the
                            // number of records: pages 0 hides the list and shows textTip.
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
                                        textTip.setVisibility(View.VISIBLE);
                                        pullToRefreshListview.setVisibility(View.GONE);
                                    }
                                });
                            }
                            // getJSONObject throws JSONException on a malformed entry; the catch
                            // below then ends the refresh, and none of this page's records are
                            // shown.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                MyTask myTask = new MyTask();
                                myTask.setDepartmentId(object.optString("departmentId"));
                                myTask.setDepartmentName(object.optString("departmentName"));
                                myTask.setAnswerBaseId(object.optString("answerBaseId"));
                                myTask.setDataIndexName(object.optString("dataIndexName"));
                                myTask.setCreateTime(object.optString("createTime"));
                                myTask.setReformCreateTime(object.optString("reformCreateTime"));
                                myTask.setCurrentAuditAdvice(object.optString("currentAuditAdvice"));
                                myTask.setId(object.optString("id"));
                                myTask.setDataIndexId(object.optString("dataIndexId"));
                                // optString returns "" for missing fields and optInt returns 0 for
                                // a missing status.
                                myTask.setStatus(object.optInt("status"));
                                // Project id and name come from the Intent, not from the record,
                                // so every row carries the project this screen was opened for.
                                myTask.setProjectId(projectId);
                                myTask.setProjectName(projectname);
                                taskList.add(myTask);
                            }
                            if (taskList.size() > 0) {
                                runOnUiThread(() -> {
                                    // The first non-empty result creates the adapter and sets
                                    // pageNo to 1, whatever page was asked for.
                                    if (mMyZhengGaiaskAdapter == null) {
                                        mMyZhengGaiaskAdapter = new MyTaskListviewAdapter_ZG(taskList, ZhengGaiWaitActivity.this, mHandler, "1");
                                        mListview.setAdapter(mMyZhengGaiaskAdapter);
                                        pageNo = 1;
                                    } else {
                                        // Page 1 replaces the rows; a later page is appended.
                                        // Example: pageNo 2, pull up asks for page 3, ten records
                                        // come back with pages 5, so they are appended and pageNo
                                        // becomes 3.
                                        if (page == 1) {
                                            mMyZhengGaiaskAdapter.setData(taskList, "1");
                                            pageNo = 1;
                                        } else {
                                            // A page number above the reported page count shows an
                                            // end-of-list toast instead of appending, and pageNo
                                            // stays the same.
                                            if (page > pages) {
                                                Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                            } else {
                                                mMyZhengGaiaskAdapter.addAll(taskList, "1");
                                                pageNo++;
                                            }
                                        }
                                    }
                                    // onRefreshComplete runs on every path, so the header or
                                    // footer indicator always stops.
                                    pullToRefreshListview.onRefreshComplete();
                                });
                            } else {
                                runOnUiThread(() -> {
                                    // An empty page 1 installs a new empty adapter so that old
                                    // rows are cleared; an empty later page leaves the rows and
                                    // pageNo as they were.
                                    if (page == 1) {
                                        mMyZhengGaiaskAdapter = new MyTaskListviewAdapter_ZG(taskList, ZhengGaiWaitActivity.this, mHandler, "1");
                                        mMyZhengGaiaskAdapter.notifyDataSetChanged();
                                        mListview.setAdapter(mMyZhengGaiaskAdapter);
                                    }
                                    pullToRefreshListview.onRefreshComplete();
                                });
                            }
                        } else {
                            runOnUiThread(() -> {
                                Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                pullToRefreshListview.onRefreshComplete();
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure only ends the refresh; the list keeps its current rows.
                        runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    // A network failure only stops the indicator, so the user can pull again to
                    // retry the same page.
                    runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The back icon and its surrounding layout both close the screen.
     */
    @OnClick({R.id.back, R.id.layout_back})
    public void onClick() {
        finish();
    }
}
