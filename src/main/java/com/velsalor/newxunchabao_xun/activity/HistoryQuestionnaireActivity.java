/*
 * Lists one page of 核查 answer records for the area, project and questionnaire ids passed in the
 * launching intent. init binds a two-line SimpleAdapter to rows and calls getData once. getData
 * posts the filter, converts each record with toRow inside the callback, and swaps the finished
 * list into rows through runOnUiThread. An empty result brings up the empty view.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import com.alibaba.fastjson.JSON;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

import java.io.IOException;
import java.util.ArrayList;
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
 * 考核信息: the answers already given for this area, project and questionnaire (核查 records,
 * GET_REPORTED_LIST_hecha), newest as the server orders them.
 */
public class HistoryQuestionnaireActivity extends BaseActivity {

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.empty)
    TextView empty;

    /**
     * Backing list shared with the adapter; it is changed only inside runOnUiThread and is
     * followed by notifyDataSetChanged.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_questionnaire;
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        listView.setEmptyView(empty);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        getData();
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }

    private void getData() {
        // ConcurrentSkipListMap sorts its keys, so the JSON fields go out in alphabetical order.
        // It also throws on null values.
        Map<String, Object> reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("areaId", PWUtils.getString(getIntent().getStringExtra("areaId")));
        reqBody.put("projectId", PWUtils.getString(getIntent().getStringExtra("projectId")));
        reqBody.put("questionnaireId", PWUtils.getString(getIntent().getStringExtra("questionnaireId")));
        // Only the first page, of at most 100 records, is requested; nothing here loads further
        // pages.
        reqBody.put("pageNo", "1");
        reqBody.put("pageSize", "100");
        try {
            NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_REPORTED_LIST_hecha, JSON.toJSONString(reqBody), new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String json = Objects.requireNonNull(response.body()).string();
                    LogUtil.i(json);
                    try {
                        JSONObject object = new JSONObject(json);
                        // Any code other than 200 shows the server message and leaves the current
                        // rows as they are.
                        if (object.optInt("code") != 200) {
                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), object.optString("message"), Toast.LENGTH_LONG).show());
                            return;
                        }
                        JSONObject result = object.optJSONObject("result");
                        JSONArray records = result == null ? null : result.optJSONArray("records");
                        List<Map<String, String>> list = new ArrayList<>();
                        // A missing result or records array yields an empty list. That empty list
                        // still replaces the old rows and brings up the empty view.
                        for (int i = 0; records != null && i < records.length(); i++) {
                            list.add(toRow(records.getJSONObject(i)));
                        }
                        runOnUiThread(() -> {
                            rows.clear();
                            rows.addAll(list);
                            adapter.notifyDataSetChanged();
                        });
                    } catch (JSONException e) {
                        // A malformed body is only logged, with no toast and no change to the
                        // list.
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "获取历史记录失败", Toast.LENGTH_LONG).show());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Map<String, String> toRow(JSONObject record) {
        String status;
        // The deleted flag takes precedence over the status: a record with operateIsDeleted 1 and
        // currentStatus "1" is shown as 已删除, not 审核通过. An unknown status leaves the title with
        // only the time.
        if (record.optInt("operateIsDeleted") == 1) {
            status = "已删除";
        } else {
            switch (record.optString("currentStatus")) {
                case "0":
                    status = "待审核";
                    break;
                case "1":
                    status = "审核通过";
                    break;
                case "2":
                    status = "被驳回";
                    break;
                case "3":
                    status = "已作废";
                    break;
                default:
                    status = "";
                    break;
            }
        }
        // The detail has three lines (area name, sign-in address, sign-out address), plus an
        // advice line only when currentApprovalAdvice is non-empty.
        String detail = record.optString("areaName")
                + "\n签到地址：" + record.optString("signInLocation")
                + "\n签出地址：" + record.optString("signOutLocation");
        if (!PWUtils.isEmpty(record.optString("currentApprovalAdvice"))) {
            detail += "\n审核意见：" + record.optString("currentApprovalAdvice");
        }
        Map<String, String> row = new HashMap<>();
        // The keys title and detail match the from-array given to the SimpleAdapter, so they fill
        // text1 and text2.
        row.put("title", record.optString("createTime") + "  " + status);
        row.put("detail", detail);
        return row;
    }
}
