/*
 * Shows the caller's indicator list and returns the tapped item. init reads a JSON array from a
 * static field on HomeActivity or WaitReportActivity, chosen by the "from" extra, and parses it
 * into dataIndexInfoList. That same list backs the adapter and the click handler, so a list
 * position maps straight to the entry sent back as the "data" extra with RESULT_OK.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.SelectDataIndexListAdapter;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.DataIndexInfo;
import com.velsalor.newxunchabao_xun.entity.ProjectConfig;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择指标类型。指标数据是调用方放在静态字段 dataIndex 里的 JSON 数组(HomeActivity / WaitReportActivity，
 * 由 extra "from" 区分)；选中后以 extra "data" 返回 DataIndexInfo。
 */
public class SelectDataIndexActivity extends BaseActivity {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.text_tip)
    TextView textTip;
    /**
     * Filled once in init and not changed afterwards, so adapter positions and click positions
     * always point at the same entries.
     */
    private final List<DataIndexInfo> dataIndexInfoList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_data_index;
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        ProjectConfig projectConfig = (ProjectConfig) getIntent().getSerializableExtra("projectConfig");
        // The title keeps its layout text unless the project config carries a non-empty alias; for
        // example, an alias "X" gives the title "选择X".
        if (projectConfig != null && !TextUtils.isEmpty(projectConfig.getDataIndexAlias())) {
            title.setText("选择" + projectConfig.getDataIndexAlias());
        }
        String dataIndex;
        // Any "from" value other than "WaitReportActivity", including a missing extra, falls back
        // to HomeActivity's data.
        if ("WaitReportActivity".equals(getIntent().getStringExtra("from"))) {
            dataIndex = WaitReportActivity.dataIndex;
        } else {
            dataIndex = HomeActivity.dataIndex;
        }
        LogUtil.i("dataIndex===" + dataIndex);
        // If the JSON is malformed, the exception is only printed and the list stays empty, so the
        // empty-tip branch below is shown instead of a crash. A null parse result is skipped in
        // the same way.
        try {
            List<DataIndexInfo> list = JSON.parseArray(dataIndex, DataIndexInfo.class);
            if (list != null) {
                dataIndexInfoList.addAll(list);
            }
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
        if (dataIndexInfoList.size() > 0) {
            listview.setVisibility(View.VISIBLE);
            textTip.setVisibility(View.GONE);
        } else {
            listview.setVisibility(View.GONE);
            textTip.setVisibility(View.VISIBLE);
        }
        listview.setAdapter(new SelectDataIndexListAdapter(dataIndexInfoList, this));
        // Picking an item ends the screen at once, so the caller gets exactly one result per
        // visit.
        listview.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra("data", dataIndexInfoList.get(position));
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @OnClick(R.id.back)
    public void onViewClicked(View view) {
        finish();
    }
}
