/*
 * Shows one rectification record as read-only. init collects the project, department and record
 * ids from the extras, and getTaskInfo posts them to GET_ZHENGGAI_INFO. The success callback
 * parses the response, stores questionJson and answerJson in fields, and collects photo URLs. It
 * then hands the result, explanation and URLs to showInfo on the UI thread. showInfo fills the
 * text views and the photo grid, and starts the WebView only when both questionnaire strings
 * arrived. The WebView's page-finished hook then feeds those strings to the local survey page in
 * display mode.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyViews.MyGridView;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter2;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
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
 * 查看一条整改(只读)：问卷答案、整改结果、整改说明和整改照片。
 */
public class ZhengGaiInfoActivity extends BaseActivity {
    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.tv_explain)
    TextView tvExplain;
    @BindView(R.id.layout_zhaopian)
    LinearLayout layoutZhaopian;
    @BindView(R.id.gridView)
    MyGridView gridView;
    /**
     * Local asset page that provides the initSurvey JavaScript function called after loading.
     */
    private final String url = "file:///android_asset/index.html";
    private String projectId, departmentId, id;
    /**
     * Written by the network callback and read later by showInfo and onPageFinished, so they must
     * be set before initWebView runs.
     */
    private String questionJson, answerJson;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zheng_gai_info;
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        departmentId = getIntent().getStringExtra("departmentId");
        id = getIntent().getStringExtra("id");
        projectId = getIntent().getStringExtra("projectId");
        getTaskInfo();
    }

    /**
     * 获取整改详情
     */
    private void getTaskInfo() {
        // A sorted map puts the JSON keys in alphabetical order. ConcurrentSkipListMap rejects
        // null values, so each of the three id extras must be present.
        Map<String, Object> reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("departmentId", departmentId);
        reqBody.put("id", id);
        reqBody.put("type", String.valueOf(1));
        try {
            NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_ZHENGGAI_INFO, JSON.toJSONString(reqBody), new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String json = Objects.requireNonNull(response.body()).string();
                    Log.i("11111111111", json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Only code 200 counts as success; for any other code the server's
                        // "message" is shown as a toast and nothing is displayed.
                        if (jsonObject.optInt("code") == 200) {
                            JSONObject result = Objects.requireNonNull(jsonObject.optJSONObject("result"));
                            questionJson = result.optString("questionJson");
                            answerJson = result.optString("answerJson");
                            String reformExplain = result.optString("reformExplain");
                            // optInt returns 0 when the field is missing, which showInfo shows as
                            // "已整改".
                            int reformResult = result.optInt("reformResult");
                            List<String> pictureList = new ArrayList<>();
                            JSONArray fileArray = result.optJSONArray("reformFileList");
                            if (fileArray != null) {
                                for (int i = 0; i < fileArray.length(); i++) {
                                    JSONObject fileObject = fileArray.getJSONObject(i);
                                    // Only file entries whose type is 1 are collected into the
                                    // photo grid; other entries are ignored.
                                    if (fileObject.optInt("type") == 1) {
                                        pictureList.add(fileObject.optString("url"));
                                    }
                                }
                            }
                            // View updates happen only inside runOnUiThread, so the parsed values
                            // are passed through the lambda while the questionnaire strings go
                            // through the fields.
                            runOnUiThread(() -> showInfo(reformResult, reformExplain, pictureList));
                        } else {
                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());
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
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showInfo(int reformResult, String reformExplain, List<String> pictureList) {
        // 0, 1 and 2 map to fully, partly and not rectified. Any other value leaves tvResult with
        // its layout text.
        switch (reformResult) {
            case 0:
                tvResult.setText("已整改");
                break;
            case 1:
                tvResult.setText("部分整改");
                break;
            case 2:
                tvResult.setText("未整改");
                break;
        }
        tvExplain.setText(reformExplain);
        // With no photos, the whole photo section is hidden rather than showing an empty grid.
        if (pictureList.size() > 0) {
            layoutZhaopian.setVisibility(View.VISIBLE);
            gridView.setAdapter(new MyGridViewAdapter2(pictureList, this));
        } else {
            layoutZhaopian.setVisibility(View.GONE);
        }
        // The survey page cannot be built without both strings, so the WebView is never loaded in
        // that case and only a toast is shown.
        if (PWUtils.isEmpty(questionJson) || PWUtils.isEmpty(answerJson)) {
            Toast.makeText(getApplicationContext(), "问卷信息获取失败", Toast.LENGTH_LONG).show();
        } else {
            initWebView();
        }
    }

    private void initWebView() {
        PWUtils.initWebSetting(webview.getSettings(), this);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient() {
            //页面加载完成后以只读模式初始化问卷
            @Override
            public void onPageFinished(WebView view, String url) {
                Map<String, Object> params = new ConcurrentSkipListMap<>();
                // answerJson is parsed into a Map so it is embedded as a JSON object, while
                // questionJson stays a plain string value.
                params.put("answerData", JSON.parseObject(answerJson, Map.class));
                params.put("surveyJSON", questionJson);
                params.put("mode", "display");
                // Serialising twice turns the JSON object into a quoted, escaped JavaScript string
                // literal, so initSurvey receives one string argument. For example,
                // {"mode":"display"} becomes "{\"mode\":\"display\"}".
                String str = JSON.toJSONString(JSON.toJSONString(params));
                // Posting to the WebView queues the script call on the view's thread after the
                // page-finished callback returns.
                webview.post(() -> webview.evaluateJavascript("javascript:initSurvey(" + str + ")", result -> {
                }));
            }
        });
        webview.loadUrl(url);
    }

    @OnClick(R.id.back)
    public void onViewClicked(View view) {
        finish();
    }
}
