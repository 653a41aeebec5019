/*
 * Lets the user edit and resubmit one rectification record. init takes the previous result,
 * explanation, photo list and questionnaire from the extras, then shows the questionnaire in a
 * WebView. Photos come from the grid's add cell and go through PictureSelector, then into
 * onActivityResult, which uploads each one. The upload result comes back to mHandler, which
 * appends the returned URL to pictureList and rebuilds the grid. Deleting a photo also goes
 * through mHandler. The submit button maps the checked radio button to 0, 1 or 2 and posts the
 * full record to REFORM, closing the screen when the server answers with code 200.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.MyGridView;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter_ZG;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.Picture_ZG;
import com.velsalor.newxunchabao_xun.utils.ImageUtil;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;
import com.velsalor.newxunchabao_xun.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改一条整改：带着上次提交的整改结果、说明和照片打开，改完后重新提交 REFORM。
 */
public class ZhengGaiUpdateActivity extends BaseActivity {
    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.radiobutton1)
    RadioButton radiobutton1;
    @BindView(R.id.radiobutton2)
    RadioButton radiobutton2;
    @BindView(R.id.radiobutton3)
    RadioButton radiobutton3;
    @BindView(R.id.edittext)
    EditText edittext;
    @BindView(R.id.gridView)
    MyGridView gridView;
    private final String url = "file:///android_asset/index.html";
    private String projectId, id;
    private String questionJson, answerJson;
    /**
     * Name and size of the photo whose upload result is being handled; each upload's handler sets
     * them just before forwarding the message.
     */
    private String pic_name;
    private long pic_size;
    /**
     * The record's current photos. It is both the grid's data and the reformFileList sent by
     * submit, so every add or delete must go through mHandler to keep the two in step.
     */
    private final List<Picture_ZG> pictureList = new ArrayList<>();

    /**
     * 6 照片上传成功，7 上传失败，10 删除 position 处的照片
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    String uploadOssUrl = msg.getData().getString("uploadOssUrl");
                    LogUtil.i(uploadOssUrl);
                    // Each uploaded photo gets type "1", the current time in milliseconds, the
                    // local file size and a fresh UUID, all stored as strings.
                    Picture_ZG pic = new Picture_ZG();
                    pic.setType("1");
                    pic.setName(pic_name);
                    pic.setCreateTime(System.currentTimeMillis() + "");
                    pic.setSize(pic_size + "");
                    pic.setUid(PWUtils.getUUID());
                    pic.setUrl(uploadOssUrl);
                    pictureList.add(pic);
                    saveImageData();
                    break;
                case 7:
                    ToastUtils.showLong("上传失败", ZhengGaiUpdateActivity.this);
                    break;
                case 10:
                    int position = msg.getData().getInt("position", 0);
                    // The position comes from the grid's delete button. The size check skips a
                    // stale position, and the grid is rebuilt either way.
                    if (pictureList.size() > position) {
                        pictureList.remove(position);
                    }
                    saveImageData();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zheng_gai_update;
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        projectId = intent.getStringExtra("projectId");
        questionJson = intent.getStringExtra("questionJson");
        answerJson = intent.getStringExtra("answerJson");
        edittext.setText(PWUtils.getString(intent.getStringExtra("reformExplain")));
        // The default of -1 leaves every radio button unchecked, so submit refuses until the user
        // picks one.
        switch (intent.getIntExtra("reformResult", -1)) {
            case 0:
                radiobutton1.setChecked(true);
                break;
            case 1:
                radiobutton2.setChecked(true);
                break;
            case 2:
                radiobutton3.setChecked(true);
                break;
        }
        List<Picture_ZG> list = (List<Picture_ZG>) intent.getSerializableExtra("pictureList");
        if (list != null) {
            pictureList.addAll(list);
        }
        // Builds the grid once even with no photos, so the add cell is there from the start.
        saveImageData();
        if (PWUtils.isEmpty(questionJson) || PWUtils.isEmpty(answerJson)) {
            Toast.makeText(getApplicationContext(), "问卷信息获取失败", Toast.LENGTH_LONG).show();
        } else {
            initWebView();
        }
    }

    private void saveImageData() {
        // A new adapter is built on every change instead of notifying the old one, which also
        // re-applies the click listener below. It allows at most 9 photos and gives mHandler to
        // the delete buttons.
        gridView.setAdapter(new MyGridViewAdapter_ZG(pictureList, ZhengGaiUpdateActivity.this, 9, mHandler, 3));
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            //最后一格是添加照片
            if (position == pictureList.size()) {
                // The picker may return only the remaining slots; for example, with 4 photos it
                // allows up to 5 more.
                ImageUtil.selectPictureWithCompress(ZhengGaiUpdateActivity.this, true, PictureConfig.MULTIPLE, 9 - pictureList.size(), new ArrayList<LocalMedia>(), PictureConfig.CHOOSE_REQUEST);
            }
        });
    }

    private void initWebView() {
        PWUtils.initWebSetting(webview.getSettings(), this);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient() {
            //页面加载完成后以只读模式初始化问卷
            @Override
            public void onPageFinished(WebView view, String url) {
                Map<String, Object> params = new ConcurrentSkipListMap<>();
                params.put("answerData", JSON.parseObject(answerJson, Map.class));
                params.put("surveyJSON", questionJson);
                params.put("mode", "display");
                String str = JSON.toJSONString(JSON.toJSONString(params));
                webview.post(() -> webview.evaluateJavascript("javascript:initSurvey(" + str + ")", result -> {
                }));
            }
        });
        webview.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results meant for any other request code.
        if (resultCode != RESULT_OK || requestCode != PictureConfig.CHOOSE_REQUEST) {
            return;
        }
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
        if (selectList == null || selectList.isEmpty()) {
            Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        for (LocalMedia media : selectList) {
            // Prefers the compressed file when the picker made one, otherwise the original path.
            String pic_path = media.isCompressed() ? media.getCompressPath() : media.getRealPath();
            final String name = media.getFileName();
            final long size = media.getSize();
            // The storage key ends with the file's own name. For projectId "P1" and path
            // "/a/b/img.jpg" it is "zipoutput/P1/<hash>/case/pic/img.jpg", where <hash> is
            // projectId.hashCode() % 30000, a value from -29999 to 29999.
            String key = "zipoutput/" + projectId + "/" + projectId.hashCode() % 30000 + "/case/pic/" + pic_path.substring(pic_path.lastIndexOf("/") + 1);
            // Each upload gets its own Handler, so the name and size captured for this file travel
            // with its result message.
            MyApp.mService.asyncPutImage(key, pic_path, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    pic_name = name;
                    pic_size = size;
                    // Calls mHandler's method directly rather than sending a new message, so
                    // pic_name and pic_size are read right after being set.
                    mHandler.handleMessage(msg);
                }
            });
        }
    }

    @OnClick({R.id.back, R.id.button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.button:
                int reformResult;
                // The radio button order matches the server codes used in init: first 0, second 1,
                // third 2.
                int checkedId = radioGroup.getCheckedRadioButtonId();
                if (checkedId == radiobutton1.getId()) {
                    reformResult = 0;
                } else if (checkedId == radiobutton2.getId()) {
                    reformResult = 1;
                } else if (checkedId == radiobutton3.getId()) {
                    reformResult = 2;
                } else {
                    Toast.makeText(getApplicationContext(), "请先选择整改结果!", Toast.LENGTH_LONG).show();
                    return;
                }
                submit(reformResult);
                break;
        }
    }

    private void submit(int reformResult) {
        Map<String, Object> reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("id", id);
        // Appending "" turns the Editable into a String, so an empty field is sent as "".
        reqBody.put("reformExplain", edittext.getText() + "");
        // The list is serialised by fastjson, so each Picture_ZG is sent with the fields set in
        // mHandler or the ones it was passed with.
        reqBody.put("reformFileList", pictureList);
        reqBody.put("reformResult", reformResult);
        try {
            NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.REFORM, JSON.toJSONString(reqBody), new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String json = Objects.requireNonNull(response.body()).string();
                    Log.i("11111111111", json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.optInt("code") == 200) {
                            // Finishes without setResult, so the caller sees no result data and
                            // must refresh on its own.
                            runOnUiThread(() -> {
                                Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_LONG).show();
                                finish();
                            });
                        } else {
                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_LONG).show());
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
}
