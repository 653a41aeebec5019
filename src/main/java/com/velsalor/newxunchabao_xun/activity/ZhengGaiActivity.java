/*
 * Shows a rectification form for one project item: init clears the photo grid, reads the
 * identifiers from the launching Intent and posts them to fetch a questionnaire, whose question
 * and answer JSON are then pushed into a local WebView page through initSurvey. Photos picked
 * through the grid's add cell are uploaded one at a time by MyApp.mService, which is handed
 * mHandler; case 6 appends a Picture_ZG record, case 10 removes one, and both rebuild the grid.
 * The submit button maps the checked radio button to reformResult and posts it with the
 * explanation text and pictureList, then opens ZhengGaiProjectInfoActivity on success. pictureList
 * is the state shared by the grid, the handler and the submit request.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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
import com.velsalor.newxunchabao_xun.jsandandroid.JsJavaBridge;
import com.velsalor.newxunchabao_xun.utils.ImageUtil;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;
import com.velsalor.newxunchabao_xun.utils.ToastUtils;

import java.io.File;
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

public class ZhengGaiActivity extends BaseActivity {
    /**
     * These view fields are filled by ZhengGaiActivity_ViewBinding and set back to null by its
     * unbind, so code that can run late has to allow for null.
     */
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.radiobutton1)
    RadioButton radiobutton1;
    @BindView(R.id.radiobutton2)
    RadioButton radiobutton2;
    @BindView(R.id.radiobutton3)
    RadioButton radiobutton3;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.gridView)
    MyGridView gridView;
    @BindView(R.id.layout_zhaopian)
    LinearLayout layoutZhaopian;
    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.edittext)
    EditText edittext;
    /**
     * Bundled asset page; it is loaded only after the questionnaire data has arrived, so that
     * onPageFinished has data to hand to initSurvey.
     */
    private final String url = "file:///android_asset/index.html";
    WebSettings mWebSettings;


    /**
     * Shared by the fetch, the survey payload and the submit request; each use replaces it with a
     * fresh ConcurrentSkipListMap, which keeps its keys in sorted order.
     */
    private Map<String, Object> reqBody;
    private String dataIndexId,questionJson,answerJson;
    private String departmentId;
    private String projectId,projectName;

    private String id;
    /**
     * 0, 1 or 2 for the three radio buttons; 9 means that none is checked and blocks submission.
     */
    private int reformResult;

    /**
     * Uploaded photos in the order their uploads finished; the grid shows them, delete messages
     * index into them, and submit sends them as reformFileList.
     */
    private final List<Picture_ZG> pictureList = new ArrayList<>();
    private String answerBaseId;
    /**
     * Holds only the latest selector result, cleared on each pick so that photos already handled
     * are not uploaded a second time.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, the
     * main thread; that is why cases 6 and 10 can change pictureList and the grid directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 6:
                    // 上传成功，记录图片信息
                    String uploadOssUrl = msg.getData().getString("uploadOssUrl");
                    LogUtil.i(uploadOssUrl);
                    // Name and size come from the uploaded file itself, as several uploads may be
                    // under way at once.
                    File uploaded = new File(msg.getData().getString("localFile"));
                    Picture_ZG pic = new Picture_ZG();
                    pic.setType("1");
                    pic.setName(uploaded.getName());
                    pic.setCreateTime(System.currentTimeMillis()+"");
                    pic.setSize(uploaded.length()+"");
                    pic.setUid(PWUtils.getUUID());
                    pic.setUrl(uploadOssUrl);
                    pictureList.add(pic);
                    saveImageData();
                    break;
                case 7:
                    // 上传失败
                    runOnUiThread(() -> ToastUtils.showLong("上传失败", ZhengGaiActivity.this));
                    break;
                case 10:
                    // 删除图片
                    int position = msg.getData().getInt("position", 0);
                    if (pictureList != null && pictureList.size() > 0) {
                        pictureList.remove(position);
                    }
                    saveImageData();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this,R.color.white);
        // Building the empty grid first makes the add cell usable before any network data arrives.
        getImageData();

        departmentId = getIntent().getStringExtra("departmentId");
        id = getIntent().getStringExtra("id");
        projectId = getIntent().getStringExtra("projectId");
        projectName = getIntent().getStringExtra("projectName");
        answerBaseId = getIntent().getStringExtra("answerBaseId");
        dataIndexId = getIntent().getStringExtra("dataIndexId");
        //动态调访问网络的函数
        getTaskInfo();

    }

    /**
     * Posts projectId, departmentId, answerBaseId and dataIndexId as JSON. The callbacks wrap
     * every UI change in runOnUiThread. Only code 200 with non-empty questionJson and answerJson
     * reaches initWebView; any other code shows the server's message field.
     */
    private void getTaskInfo() {

        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("departmentId", departmentId);
        reqBody.put("answerBaseId", answerBaseId);
        reqBody.put("dataIndexId", dataIndexId);
        String params = JSON.toJSONString(reqBody);

        try {
            NetUtils.getInstance().post(1, ZhengGaiActivity.this, Constant.BASE_URL+
                    Constant.GET_QUESTIONAIRE_INFO, params, new NetUtils.MyNetCall() {


                @Override
                public void success(Call call, Response response) throws IOException {
                    String json = Objects.requireNonNull(response.body()).string();
                    Log.i("11111111111",json);
                    try {
                        JSONObject jsonObject1 = new JSONObject(json);
                        int stateCode = jsonObject1.optInt("code");
                        if (stateCode==200) {
                            JSONObject result = jsonObject1.optJSONObject("result");
                            // Both values are kept in fields as well as passed on, because
                            // onPageFinished reads answerJson and questionJson later.
                            questionJson = result.optString("questionJson");
                            answerJson = result.optString("answerJson");
                            runOnUiThread(() -> {
                                if (PWUtils.isEmpty(questionJson)||PWUtils.isEmpty(answerJson)){
                                    Toast.makeText(getApplicationContext(), "问卷信息获取失败", Toast.LENGTH_LONG).show();
                                }else {
                                    initWebView(questionJson,answerJson);
                                }
                            });

                        }else{
                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject1.optString("message")
                            , Toast.LENGTH_LONG).show());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "问卷信息获取失败", Toast.LENGTH_LONG).show());
                    }

                }

                @Override
                public void failed(Call call, IOException e) {
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "问卷信息获取失败", Toast.LENGTH_LONG).show());

                }
            });


        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the grid from scratch: a new adapter over pictureList with a capacity of nine and a
     * new click listener. It is called after every add and every delete so the grid always matches
     * the list.
     */
    private void saveImageData() {
        MyGridViewAdapter_ZG myGridViewAdapter = new MyGridViewAdapter_ZG(pictureList, ZhengGaiActivity.this, 9, mHandler, 3);
        // gridView is null once the bindings are cleared, so an upload message that arrives late
        // updates pictureList but skips the grid.
        if (gridView != null) {
            gridView.setAdapter(myGridViewAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cell just past the last photo is the add button. The selector is limited
                    // to the remaining slots: with 4 photos, at most 5 more can be picked. Request
                    // code CHOOSE_REQUEST is matched in onActivityResult.
                    if (position == pictureList.size()) {
                        //当前按钮是添加照片按钮，跳转到相机
                        ImageUtil.selectPictureWithCompress(ZhengGaiActivity.this, true, PictureConfig.MULTIPLE, 9 - pictureList.size()
                                , new ArrayList<LocalMedia>(), PictureConfig.CHOOSE_REQUEST);
                    }
                }
            });
        }
    }

    /**
     * Resets both photo lists and redraws the grid with only the add cell.
     */
    private void getImageData() {
        mSelectPictures.clear();
        pictureList.clear();

        saveImageData();
    }
    private void initWebView(String questionJson,String answerJson) {
        // The second setWebViewClient call further down replaces this client once it runs.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }
        });
        //此对象设置js和安卓之间的通信方法
        JsJavaBridge myJavaScriptInterface =
                new JsJavaBridge(this, ZhengGaiActivity.this,
                        webview,mHandler);
        // Pages in this WebView can reach the bridge as window.android; the bridge also receives
        // mHandler, the same handler the upload messages use.
        webview.addJavascriptInterface(myJavaScriptInterface, "android");

        //设置WebView的属性，此时可以去执行JavaScript脚本
        mWebSettings = webview.getSettings();
        PWUtils.initWebSetting(mWebSettings, this);
        //使用自定义的WebChromeClient可以获得更多对页面的操作权限

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        //添加WebViewClient，可以设置在WebView中打开链接
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that JsJavaBridge.openOutside accepts are consumed here. Below API 26,
                // other links are loaded by hand in this view; from API 26 on, returning false
                // lets the WebView load them itself.
                if (JsJavaBridge.openOutside(view.getContext(), url)) {
                    return true;
                }
                if (Build.VERSION.SDK_INT < 26) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                //数据加载完成后，调用js的方法

                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        // evaluateJavascript exists only from API 19, so older devices load the
                        // page but never receive survey data.
                        if (Build.VERSION.SDK_INT >= 19) {
                            reqBody = new ConcurrentSkipListMap<>();
                            // answerJson is parsed into a map so it nests as an object, while
                            // questionJson stays a plain string. reqBody then serializes as
                            // {answerData:{...},mode:"display",surveyJSON:"..."}.
                            Map map = JSON.parseObject(answerJson,Map.class);
                            reqBody.put("answerData", map);
                            reqBody.put("surveyJSON",questionJson);
                            reqBody.put("mode", "display");
                            // Serializing twice turns that JSON text into a quoted string literal,
                            // so initSurvey is called with a string argument, not an object.
                            String params = JSON.toJSONString(JSON.toJSONString(reqBody));
                            webview.post(() -> webview.evaluateJavascript("javascript:initSurvey(" + params + ")",
                                    result -> {

                                    }));

                        }
                    }
                });
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
        });


        //加载需要显示的网页
        runWebView(url);
    }

    /**
     * 子线程操作web init
     *
     * @param url 网址
     */
    private void runWebView(String url) {

        // Work runs on the UI thread; an empty url leaves the current page untouched. Otherwise
        // the view is blanked, its history and cache are cleared, and then the url is loaded.
        runOnUiThread(() -> {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webview.clearHistory();
            webview.clearCache(true);
            webview.loadUrl(url);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zheng_gai;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here and changes nothing.
        if (resultCode != RESULT_OK) {

            return;
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            mSelectPictures.clear();
            // requireNonNull throws if the selector gives back no list at all.
            mSelectPictures.addAll(Objects.requireNonNull(selectList));

            if (mSelectPictures.isEmpty()) {
                Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            for (int i = 0; i < mSelectPictures.size(); i++) {
                String pic_path;
                // The compressed copy is uploaded when one exists; otherwise the original file
                // path is used.
                if (mSelectPictures.get(i).isCompressed()) {
                    pic_path = mSelectPictures.get(i).getCompressPath();// 压缩后文件的本地路径
                } else {
                    //不进行压缩处理 存本地路径
                    pic_path = mSelectPictures.get(i).getRealPath();
                }

                String s = "zipoutput" + "/" + projectId + "/" + projectId.hashCode() % 30000 + "/" + "case"
                        + "/" + "pic" + "/" + pic_path.substring(pic_path.lastIndexOf("/") + 1);
                // Each picked file starts its own upload; results come back through mHandler as
                // separate messages, in whatever order the uploads finish.
                MyApp.mService.asyncPutImage(s, pic_path, mHandler);

            }

        }
    }
    @OnClick({R.id.button, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ZhengGaiActivity.this.finish();
                break;
            case R.id.button:
                // getCheckedRadioButtonId returns -1 when nothing is checked, which matches none
                // of the three ids, so reformResult becomes 9. For example, with radiobutton2
                // checked, reformResult is 1.
                if (radioGroup.getCheckedRadioButtonId() == radiobutton1.getId()) {
                    reformResult = 0;
                } else if (radioGroup.getCheckedRadioButtonId() == radiobutton2.getId()) {
                    reformResult = 1;
                }
                else if (radioGroup.getCheckedRadioButtonId() == radiobutton3.getId()) {
                    reformResult = 2;
                } else {
                    reformResult = 9;
                }
                if (reformResult==9){
                    // onClick already runs on the UI thread, so this toast is shown immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "请先选择整改结果!", Toast.LENGTH_LONG).show();
                        }
                    });

                }else {
                    reqBody = new ConcurrentSkipListMap<>();
                    reqBody.put("projectId", projectId);
                    reqBody.put("id", id);
                    // Appending "" turns the Editable into a String; an empty field sends an empty
                    // string.
                    reqBody.put("reformExplain",edittext.getText()+"");
                    // Only photos whose upload has already succeeded are in pictureList, so an
                    // upload still under way is not included in the request.
                    reqBody.put("reformFileList", pictureList);
                    reqBody.put("reformResult", reformResult);
                    String params = JSON.toJSONString(reqBody);
                    try {
                        NetUtils.getInstance().post(1, ZhengGaiActivity.this, Constant.BASE_URL+
                                Constant.REFORM, params, new NetUtils.MyNetCall() {
                            @Override
                            public void success(Call call, Response response) throws IOException {
                                String json = Objects.requireNonNull(response.body()).string();
                                Log.i("11111111111",json);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(json);
                                    int stateCode = jsonObject1.optInt("code");
                                    if (stateCode==200) {
                                        jsonObject1.optJSONObject("result");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_LONG).show();
                                                // Returns to the project screen using the projectId
                                                // and projectName taken from the launching Intent,
                                                // then closes this form.
                                                Intent intent = new Intent(getApplicationContext(), ZhengGaiProjectInfoActivity.class);
                                                intent.putExtra("projectId", projectId);
                                                intent.putExtra("projectName", projectName);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                                ZhengGaiActivity.this.finish();
                                            }
                                        });

                                    }else{
                                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject1.optString("message"), Toast.LENGTH_LONG).show());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_LONG).show());
                                }
                            }

                            @Override
                            public void failed(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }
}
