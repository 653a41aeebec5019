/*
 * Drives the home screen. A four-button radio group sets the mode in `type` ("0" to "3"). Each of
 * the first three modes fetches its own project list from the server. Modes "0" and "2" also count
 * locally unsent items from the xUtils database before caching the list in MyApp.acache and
 * showing it, or before showing it in a bottom popup when the request status is "2". Task tokens,
 * typed in or scanned as a QR code, are decrypted by the server, stored as TokenInfo rows and open
 * SelectAreaActivity; an OK result from that screen refreshes the matching list. On start the
 * screen requests permissions, falls back to the cached list when offline, and runs an update
 * check on a worker thread that reports to the main thread through handler1.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyOfflineProjectAdapter;
import com.velsalor.newxunchabao_xun.adapter.MyOnlineProjectAdapter;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.dialog.SaoYiSaoDialog;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;
import com.velsalor.newxunchabao_xun.entity.Project;
import com.velsalor.newxunchabao_xun.entity.TokenInfo;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
import com.velsalor.newxunchabao_xun.runtimepermissions.PermissionsManager;
import com.velsalor.newxunchabao_xun.runtimepermissions.PermissionsResultAction;
import com.velsalor.newxunchabao_xun.update.UpdateInfo;
import com.velsalor.newxunchabao_xun.update.UpdateInfoService;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.AntiShakeUtils;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.PackageUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;
import com.velsalor.newxunchabao_xun.utils.ToastUtils;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    @BindView(R.id.logo)
    ImageView logo;

    /**
     * Request body shared by the three list fetchers; each call replaces it with a fresh sorted
     * map before serialising, so earlier requests never leak keys into later ones.
     */
    private Map<String, Object> reqBody;

    @BindView(R.id.icon1)
    ImageView icon1;
    @BindView(R.id.radiobutton1)
    RadioButton radiobutton1;
    @BindView(R.id.jinru)
    ImageView jinru;
    @BindView(R.id.icon2)
    ImageView icon2;
    @BindView(R.id.radiobutton2)
    RadioButton radiobutton2;
    @BindView(R.id.jinru2)
    ImageView jinru2;
    @BindView(R.id.icon3)
    ImageView icon3;
    @BindView(R.id.radiobutton3)
    RadioButton radiobutton3;
    @BindView(R.id.jinru3)
    ImageView jinru3;
    @BindView(R.id.icon4)
    ImageView icon4;
    @BindView(R.id.radiobutton4)
    RadioButton radiobutton4;
    @BindView(R.id.jinru4)
    ImageView jinru4;
    @BindView(R.id.icon5)
    ImageView icon5;
    @BindView(R.id.textview2)
    TextView textview2;
    @BindView(R.id.jinru5)
    ImageView jinru5;
    @BindView(R.id.radiogroup)
    RadioGroup radiogroup;
    @BindView(R.id.image_saoma)
    ImageView imageSaoma;
    @BindView(R.id.sao)
    TextView sao;
    @BindView(R.id.saoyisao)
    LinearLayout saoyisao;
    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.layout_text_tip)
    LinearLayout layoutTextTip;
    @BindView(R.id.gerenzhongxin)
    LinearLayout gerenzhongxin;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.ssss)
    TextView ssss;
    @BindView(R.id.layout_zhixingzhong)
    RelativeLayout layoutZhixingzhong;
    @BindView(R.id.xiaxian)
    TextView xiaxian;
    @BindView(R.id.layout_setting1)
    LinearLayout layoutSetting1;
    @BindView(R.id.layout_setting2)
    LinearLayout layoutSetting2;
    @BindView(R.id.exit)
    Button exit;
    @BindView(R.id.layout_uploadDb)
    RelativeLayout layoutUploadDb;
    @BindView(R.id.layout_cleanCash)
    RelativeLayout layoutCleanCash;
    @BindView(R.id.layout_permision)
    RelativeLayout layoutPermision;
    @BindView(R.id.layout_about)
    RelativeLayout layoutAbout;
    @BindView(R.id.layout_xieyi)
    RelativeLayout layoutXieyi;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.mine)
    LinearLayout mine;

    /**
     * Replaced with a new adapter each time a list is shown rather than updated in place, so the
     * ListView always shows the list from the latest successful response.
     */
    private MyOnlineProjectAdapter mMyProjectAdapter;
    /**
     * Response callbacks compare this field with their own mode value, so a list that arrives
     * after the user has switched tabs is still cached but not drawn over the new tab.
     */
    private String type = "0";//0:上报, 1:整改, 2:核查, 3:个人中心
    /**
     * Every tab switch resets this to "1", and only the xiaxian click sets it to "2", so after the
     * offline popup is opened the field stays "2" until the next tab change. The fetch methods
     * take the value as a parameter that shadows this field inside them.
     */
    private String status = "1";//1:待办列表, 2:离线项目列表

    @BindView(R.id.text_tip)
    TextView textTip;

    /**
     * Screen setup: status bar colour, the permission request, the tab listener, then either a
     * live fetch or the cached list. At this point type is still "0", so the first fetch and the
     * offline fallback both use the 上报 list.
     */
    @Override
    protected void init() {
        //设置状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(MainActivity.this, R.color.mainColor);

        // The permission request does not block. The network fetch below starts whether or not the
        // user has answered the permission prompt yet.
        requestPermissions();//检查权限

        initView();

        // Connectivity is checked only once here. If the network drops later, the fetch fails
        // through its failed callback instead of falling back to the cache.
        boolean isConnected = NetUtils.isNetworkConnected(getApplicationContext());
        if (isConnected) {//存在网络
            getProjectList(status);

            //检查更新
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below API 23 the update info is read from APP_UPDATE_URL, otherwise from
                // APP_UPDATE_URLS. Either way the request runs off the main thread inside
                // checkUpdate.
                checkUpdate(Constant.APP_UPDATE_URL);//检查更新
            } else {
                checkUpdate(Constant.APP_UPDATE_URLS);//检查更新
            }

        } else {//不存在网络
            // The offline fallback reads the list that getProjectList stored for status "1" under
            // the bare phone-number key. The cast assumes the cached object is that List<Project>;
            // a missing key yields null and drops to the empty-state branch.
            List<Project> cacheList = (List<Project>) MyApp.acache.getAsObject(SharePreferenceUtils.getInstance(getApplicationContext()).getPhone());
            if (cacheList != null) {
                mListview.setVisibility(View.VISIBLE);
                layoutTextTip.setVisibility(View.GONE);

                // The adapter gets the current type ("0" at startup), so rows are built for the 上报
                // mode.
                mMyProjectAdapter = new MyOnlineProjectAdapter(cacheList, MainActivity.this, type);
                mListview.setAdapter(mMyProjectAdapter);

            } else {
                // With no network and no cache, the empty-state tip replaces the list. The scan
                // button keeps whatever visibility the layout gave it.
                Toast.makeText(getApplicationContext(), "暂无网络且无缓存 ", Toast.LENGTH_SHORT).show();
                layoutTextTip.setVisibility(View.VISIBLE);
                mListview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the scan entry's first visibility from type and installs the tab listener that keeps
     * every view's visibility in step with the chosen mode.
     */
    private void initView() {
        if ("0".equals(type)) {
            saoyisao.setVisibility(View.VISIBLE);
        } else {
            saoyisao.setVisibility(View.GONE);
        }
        // Each case sets type and resets status to "1" before fetching. That is why a tab switch
        // after opening the offline popup fetches the to-do list again rather than the offline
        // one.
        radiogroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radiobutton1://上报
                    type = "0";
                    status = "1";
                    logo.setVisibility(View.VISIBLE);
                    saoyisao.setVisibility(View.VISIBLE);
                    gerenzhongxin.setVisibility(View.GONE);
                    layoutZhixingzhong.setVisibility(View.VISIBLE);
                    layoutSetting1.setVisibility(View.GONE);
                    layoutSetting2.setVisibility(View.GONE);
                    exit.setVisibility(View.GONE);

                    // Only the list request is sent here. The list and tip visibility are decided
                    // later in the response callback, so the previous tab's list stays on screen
                    // until the response arrives.
                    getProjectList(status);
                    break;

                case R.id.radiobutton2://整改
                    type = "1";
                    status = "1";
                    logo.setVisibility(View.VISIBLE);
                    // Scanning is hidden in the 整改 mode; the onClick handler also refuses scanning
                    // unless type is "0" or "2".
                    saoyisao.setVisibility(View.GONE);
                    gerenzhongxin.setVisibility(View.GONE);
                    layoutZhixingzhong.setVisibility(View.VISIBLE);
                    layoutSetting1.setVisibility(View.GONE);
                    layoutSetting2.setVisibility(View.GONE);
                    exit.setVisibility(View.GONE);

                    // This list is fetched without any local abnormal-item counting, unlike modes
                    // "0" and "2".
                    getZhengGaiProjectList(status);
                    break;

                case R.id.radiobutton3://核查
                    type = "2";
                    status = "1";
                    logo.setVisibility(View.VISIBLE);
                    // The 核查 mode shows the scan entry like mode "0". Its scan result is routed to
                    // decryptToken_hecha by the checked radio button.
                    saoyisao.setVisibility(View.VISIBLE);
                    gerenzhongxin.setVisibility(View.GONE);
                    layoutZhixingzhong.setVisibility(View.VISIBLE);
                    layoutSetting1.setVisibility(View.GONE);
                    layoutSetting2.setVisibility(View.GONE);
                    exit.setVisibility(View.GONE);

                    // Refreshes the 核查 list, counting local failures against UpdateInfo_HC rows
                    // instead of UpdateInfo rows.
                    getHeChaProjectList(status);
                    break;

                case R.id.radiobutton4://个人中心
                    // Refreshes the personal-centre labels each time this tab is chosen: a fixed
                    // size text, the version name with a leading "v", and the user name and phone
                    // stored in shared preferences.
                    ssss.setText("5.2M");
                    version.setText("v" + PackageUtils.getVersionName(getApplicationContext()));

                    type = "3";
                    status = "1";
                    logo.setVisibility(View.GONE);
                    saoyisao.setVisibility(View.GONE);
                    gerenzhongxin.setVisibility(View.VISIBLE);
                    name.setText(SharePreferenceUtils.getInstance(getApplicationContext()).getUserName());
                    phone.setText(SharePreferenceUtils.getInstance(getApplicationContext()).getPhone());
                    layoutZhixingzhong.setVisibility(View.GONE);
                    // The list and tip are hidden directly here because no fetch runs for this
                    // mode to set their visibility.
                    mListview.setVisibility(View.GONE);
                    layoutTextTip.setVisibility(View.GONE);

                    layoutSetting1.setVisibility(View.VISIBLE);
                    layoutSetting2.setVisibility(View.VISIBLE);
                    exit.setVisibility(View.VISIBLE);
                    break;
            }
        });
    }

    /**
     * 获取项目列表
     */
    private void getProjectList(String status) {
        // A ConcurrentSkipListMap keeps its keys sorted, so the body always iterates in the order
        // pageNo, pageSize, status regardless of insertion order.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("pageNo", String.valueOf(1));
        // Only page 1 with up to 100 records is requested, and no further pages are fetched.
        // Projects beyond the first 100 returned by the server are not shown.
        reqBody.put("pageSize", String.valueOf(100));
        reqBody.put("status", status);

        String params = JSON.toJSONString(reqBody);
        try {
            // The response arrives in MyNetCall callbacks, and every UI change inside them is
            // posted with runOnUiThread. The leading 1 is passed straight to NetUtils.post.
            NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_PROJECT_LIST, params, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is read into a string first; the same
                    // string is logged and parsed.
                    String responseString = Objects.requireNonNull(response.body()).string();
                    Log.i("11111111111", responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Only a JSON code of 200 counts as success. Any other code, including a
                        // missing one that optInt reads as 0, takes the message branch below.
                        if (jsonObject.optInt("code") == 200) {
                            List<Project> projectList = new ArrayList<>();

                            JSONObject result = jsonObject.optJSONObject("result");
                            // A null or empty records array leaves projectList empty, which leads
                            // to the empty-state branch on the UI thread.
                            JSONArray records = result.optJSONArray("records");
                            if (records != null && records.length() > 0) {
                                for (int i = 0; i < records.length(); i++) {
                                    JSONObject project = null;
                                    try {
                                        project = (JSONObject) records.get(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Project entry = new Project();

                                    // optString returns "" for a missing projectId. The database
                                    // queries below then match rows whose project id is the empty
                                    // string.
                                    String prjectID = project.optString("projectId");
                                    entry.setProjectID(prjectID);
                                    entry.setName(project.optString("name"));
                                    entry.setNo(project.optString("no"));
                                    entry.setCreateTime(project.optString("createTime"));

                                    // The abnormal count adds two local tallies: report rows
                                    // marked 上报失败, plus picture or record rows not yet uploaded
                                    // whose parent report did reach the server.
                                    int anliCount = 0;//补充本地异常项目数统计
                                    int iSuccess;
                                    try {
                                        // Counts UpdateInfo rows for this project whose uploadType
                                        // equals the 上报失败 literal. A DbException skips this tally
                                        // and leaves anliCount unchanged.
                                        iSuccess = MyApp.dbUtils.findAll(Selector.from(com.velsalor.newxunchabao_xun.entity.UpdateInfo.class).where("projectID", "=", prjectID).and("uploadType", "=", "上报失败")).size();
                                        anliCount += iSuccess;
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Starts from every picture or record row of the project
                                        // whose uploadType is not 上传成功. The loop below keeps only
                                        // those whose report was reported successfully.
                                        List<PictureInfoOrRecordInfo> recordInfos = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("projectId", "=", prjectID).and("uploadType", "!=", "上传成功"));

                                        // The loop filters recordInfos in place; its size after
                                        // the loop is what gets counted.
                                        for (int j = 0; j < recordInfos.size(); j++) {
                                            PictureInfoOrRecordInfo pictureInfoOrRecordInfo = recordInfos.get(j);
                                            try {
                                                //根据 PictureInfoOrRecordInfo的newRepotItemID去UpdateInfo找uploadType
                                                com.velsalor.newxunchabao_xun.entity.UpdateInfo updateInfo = MyApp.dbUtils.findFirst(Selector.from(com.velsalor.newxunchabao_xun.entity.UpdateInfo.class).where("newRepotItemID", "=", pictureInfoOrRecordInfo.getNewRepotItemID()));
                                                if (updateInfo != null) {
                                                    if (updateInfo.getUploadType().equals("上报成功")) {
                                                        continue;
                                                    } else {
                                                        // Removing at index j shifts the next row into slot
                                                        // j, so j is decremented to visit that slot again.
                                                        // Example: with rows [A,B,C] and A removed at j=0, j
                                                        // becomes -1, the loop increments it to 0, and B is
                                                        // checked next.
                                                        recordInfos.remove(j);
                                                        j--;
                                                    }

                                                } else {
                                                    // Rows with no matching UpdateInfo by newRepotItemID
                                                    // are dropped, the same as rows whose report is not
                                                    // 上报成功.
                                                    recordInfos.remove(j);
                                                    j--;
                                                }

                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // For example, 2 failed reports plus 3 remaining picture
                                        // rows give an abnormal count of 5. If the query above
                                        // threw, this line is skipped and only the first tally
                                        // counts.
                                        anliCount += recordInfos.size();

                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }

                                    entry.setAbnormalNum(anliCount);//补充本地异常项目数

                                    projectList.add(entry);
                                }
                            }
                            // The list was built on the callback thread and is handed to the UI
                            // thread only after it is complete, so the adapter never sees a list
                            // that is still growing.
                            runOnUiThread(() -> {
                                if (projectList.size() > 0) {
                                    switch (status) {
                                        case "1"://待办列表
                                            // The 上报 list is cached under the user's phone number;
                                            // the 整改 and 核查 tabs cache theirs under their own
                                            // keys. init reads this key when there is no network.
                                            MyApp.acache.put(SharePreferenceUtils.getInstance(getApplicationContext()).getPhone(), (Serializable) projectList);
                                            // The cache write above runs for any current tab, but
                                            // the list is drawn only while the 上报 mode is still
                                            // selected, so a late response cannot overwrite
                                            // another tab's list.
                                            if (!"0".equals(type)) break;

                                            mListview.setVisibility(View.VISIBLE);
                                            layoutTextTip.setVisibility(View.GONE);

                                            mMyProjectAdapter = new MyOnlineProjectAdapter(projectList, MainActivity.this, type);
                                            mListview.setAdapter(mMyProjectAdapter);

                                            break;
                                        // Status "2" shows the result in the bottom popup instead
                                        // of the main list and does not touch the cache.
                                        case "2"://离线待办列表
                                            // Skips the popup if the activity is already
                                            // destroyed, since PopupWindow.showAtLocation needs a
                                            // live window.
                                            if (!ActivityUtil.isDestroy(MainActivity.this)) {
                                                getPopupWindow(projectList);
                                            }
                                            break;
                                    }

                                } else {
                                    // An empty result with status "1" shows the tip and the
                                    // button, which onClick treats like the scan entry, so the
                                    // user can claim a task from the empty state.
                                    switch (status) {
                                        case "1":
                                            mListview.setVisibility(View.GONE);
                                            layoutTextTip.setVisibility(View.VISIBLE);

                                            button.setVisibility(View.VISIBLE);
                                            break;
                                        case "2":
                                            if (!ActivityUtil.isDestroy(MainActivity.this)) {
                                                getPopupWindow(new ArrayList<>());
                                            }
                                            break;
                                    }
                                }
                            });
                        } else {
                            // The server's message is shown as a toast, then the same empty-state
                            // handling as an empty list is applied for the requested status.
                            runOnUiThread(() -> {
                                Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();

                                switch (status) {
                                    case "1":
                                        mListview.setVisibility(View.GONE);
                                        layoutTextTip.setVisibility(View.VISIBLE);

                                        button.setVisibility(View.VISIBLE);
                                        break;
                                    case "2":
                                        if (!ActivityUtil.isDestroy(MainActivity.this)) {
                                            getPopupWindow(new ArrayList<>());
                                        }
                                        break;
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure is routed through failed, so bad JSON shows the same
                        // toast and empty state as a network error.
                        failed(call, new IOException(e));
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    runOnUiThread(() -> {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                        switch (status) {
                            case "1":
                                mListview.setVisibility(View.GONE);
                                layoutTextTip.setVisibility(View.VISIBLE);

                                button.setVisibility(View.VISIBLE);
                                break;
                            case "2":
                                if (!ActivityUtil.isDestroy(MainActivity.this)) {
                                    getPopupWindow(new ArrayList<>());
                                }
                                break;
                        }
                    });
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 整改 项目列表
     */
    private void getZhengGaiProjectList(String status) {
        // Same request shape as getProjectList (page 1, up to 100 records) but against
        // GET_ZHENGGAI_PROJECT_LIST. No local abnormal count is computed, so each Project keeps
        // its default abnormal number.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("pageNo", String.valueOf(1));
        reqBody.put("pageSize", String.valueOf(100));
        reqBody.put("status", status);

        String params = JSON.toJSONString(reqBody);
        try {
            // The callbacks mirror getProjectList apart from the cache key, the mode check and the
            // button visibility.
            NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_ZHENGGAI_PROJECT_LIST, params, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String responseString = Objects.requireNonNull(response.body()).string();
                    Log.i("11111111111", responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.optInt("code") == 200) {
                            List<Project> projectList = new ArrayList<>();

                            JSONObject result = jsonObject.optJSONObject("result");
                            JSONArray records = result.optJSONArray("records");
                            if (records != null && records.length() > 0) {
                                for (int i = 0; i < records.length(); i++) {
                                    JSONObject project = null;
                                    try {
                                        project = (JSONObject) records.get(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Project entry = new Project();

                                    entry.setProjectID(project.optString("projectId"));
                                    entry.setName(project.optString("name"));
                                    entry.setNo(project.optString("no"));
                                    entry.setCreateTime(project.optString("createTime"));

                                    projectList.add(entry);
                                }
                            }
                            runOnUiThread(() -> {
                                if (projectList.size() > 0) {
                                    switch (status) {
                                        case "1"://待办列表
                                            // Cached under the phone number plus "zhenggai", so it
                                            // does not overwrite the 上报 list stored under the bare
                                            // phone key.
                                            MyApp.acache.put(SharePreferenceUtils.getInstance(getApplicationContext()).getPhone() + "zhenggai", (Serializable) projectList);
                                            // Drawn only while type is still "1", the 整改 mode this
                                            // request was made for.
                                            if (!"1".equals(type)) break;

                                            mListview.setVisibility(View.VISIBLE);
                                            layoutTextTip.setVisibility(View.GONE);

                                            mMyProjectAdapter = new MyOnlineProjectAdapter(projectList, MainActivity.this, type);
                                            mListview.setAdapter(mMyProjectAdapter);

                                            break;
                                        case "2"://离线待办列表
                                            if (!ActivityUtil.isDestroy(MainActivity.this)) {
                                                getPopupWindow(projectList);
                                            }
                                            break;
                                    }

                                } else {
                                    switch (status) {
                                        case "1":
                                            mListview.setVisibility(View.GONE);
                                            layoutTextTip.setVisibility(View.VISIBLE);

                                            // In this mode the empty state hides the button,
                                            // because onClick allows scanning only for types "0"
                                            // and "2".
                                            button.setVisibility(View.GONE);
                                            break;
                                        case "2":
                                            if (!ActivityUtil.isDestroy(MainActivity.this)) {
                                                getPopupWindow(new ArrayList<>());
                                            }
                                            break;
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(() -> {
                                Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();

                                switch (status) {
                                    case "1":
                                        mListview.setVisibility(View.GONE);
                                        layoutTextTip.setVisibility(View.VISIBLE);

                                        button.setVisibility(View.GONE);
                                        break;
                                    case "2":
                                        if (!ActivityUtil.isDestroy(MainActivity.this)) {
                                            getPopupWindow(new ArrayList<>());
                                        }
                                        break;
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failed(call, new IOException(e));
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    runOnUiThread(() -> {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();

                        switch (status) {
                            case "1":
                                mListview.setVisibility(View.GONE);
                                layoutTextTip.setVisibility(View.VISIBLE);

                                button.setVisibility(View.GONE);
                                break;
                            case "2":
                                if (!ActivityUtil.isDestroy(MainActivity.this)) {
                                    getPopupWindow(new ArrayList<>());
                                }
                                break;
                        }
                    });
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 核查 项目列表
     */
    private void getHeChaProjectList(String status) {
        // Same paging and status rules as getProjectList, but against GET_PROJECT_LIST_HECHA, with
        // local counts taken from the _HC entity tables.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("pageNo", String.valueOf(1));
        reqBody.put("pageSize", String.valueOf(100));
        reqBody.put("status", status);

        String params = JSON.toJSONString(reqBody);
        try {
            NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_PROJECT_LIST_HECHA, params, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String responseString = Objects.requireNonNull(response.body()).string();
                    Log.i("11111111111", responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.optInt("code") == 200) {
                            List<Project> projectList = new ArrayList<>();

                            JSONObject result = jsonObject.optJSONObject("result");
                            JSONArray records = result.optJSONArray("records");
                            if (records != null && records.length() > 0) {
                                for (int i = 0; i < records.length(); i++) {
                                    JSONObject project = null;
                                    try {
                                        project = (JSONObject) records.get(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Project entry = new Project();

                                    String projectID = project.optString("projectId");
                                    entry.setProjectID(projectID);
                                    entry.setName(project.optString("name"));
                                    entry.setNo(project.optString("no"));
                                    entry.setCreateTime(project.optString("createTime"));

                                    //补充本地异常项目数PictureInfo_HC
                                    int anliCount = 0;
                                    int iSuccess;
                                    try {
                                        // Counts UpdateInfo_HC rows for this project marked 核查失败;
                                        // a DbException leaves this tally at zero.
                                        iSuccess = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("projectID", "=", projectID).and("uploadType", "=", "核查失败")).size();
                                        anliCount += iSuccess;
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Picture or record rows of this project not yet uploaded
                                        // are filtered by the loop below, with the same in-place
                                        // removal and index step-back as getProjectList.
                                        List<PictureInfoOrRecordInfo_HC> recordInfos = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("projectId", "=", projectID).and("uploadType", "!=", "上传成功"));

                                        for (int j = 0; j < recordInfos.size(); j++) {
                                            PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo = recordInfos.get(j);
                                            try {
                                                //根据 PictureInfo_HC的newRepotItemID去UpdateInfo_HC找uploadType
                                                UpdateInfo_HC updateInfo = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", pictureInfoOrRecordInfo.getNewRepotItemID()));
                                                if (updateInfo != null) {
                                                    // Only rows whose parent UpdateInfo_HC is 核查成功 stay
                                                    // in the count. Rows with a different status or no
                                                    // parent row are removed.
                                                    if (updateInfo.getUploadType().equals("核查成功")) {
                                                        continue;
                                                    } else {
                                                        recordInfos.remove(j);
                                                        j--;
                                                    }

                                                } else {
                                                    recordInfos.remove(j);
                                                    j--;
                                                }

                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        anliCount += recordInfos.size();

                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    entry.setAbnormalNum(anliCount);//补充本地异常项目数

                                    projectList.add(entry);
                                }
                            }
                            runOnUiThread(() -> {
                                if (projectList.size() > 0) {
                                    switch (status) {
                                        case "1"://待办列表
                                            // Cached under the phone number plus "hecha", kept
                                            // apart from the other two modes' caches.
                                            MyApp.acache.put(SharePreferenceUtils.getInstance(getApplicationContext()).getPhone() + "hecha", (Serializable) projectList);
                                            // Drawn only while type is still "2", so a response
                                            // that arrives after a tab change is cached but not
                                            // shown.
                                            if (!"2".equals(type)) break;

                                            mListview.setVisibility(View.VISIBLE);
                                            layoutTextTip.setVisibility(View.GONE);

                                            mMyProjectAdapter = new MyOnlineProjectAdapter(projectList, MainActivity.this, type);
                                            mListview.setAdapter(mMyProjectAdapter);

                                            break;
                                        case "2"://离线待办列表
                                            if (!ActivityUtil.isDestroy(MainActivity.this)) {
                                                getPopupWindow(projectList);
                                            }
                                            break;
                                    }
                                } else {
                                    switch (status) {
                                        case "1":
                                            mListview.setVisibility(View.GONE);
                                            layoutTextTip.setVisibility(View.VISIBLE);

                                            button.setVisibility(View.VISIBLE);
                                            break;
                                        case "2":
                                            if (!ActivityUtil.isDestroy(MainActivity.this)) {
                                                getPopupWindow(new ArrayList<>());
                                            }
                                            break;
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(() -> {
                                Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();

                                switch (status) {
                                    case "1":
                                        mListview.setVisibility(View.GONE);
                                        layoutTextTip.setVisibility(View.VISIBLE);

                                        button.setVisibility(View.VISIBLE);
                                        break;
                                    case "2":
                                        if (!ActivityUtil.isDestroy(MainActivity.this)) {
                                            getPopupWindow(new ArrayList<>());
                                        }
                                        break;
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failed(call, new IOException(e));
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    runOnUiThread(() -> {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();

                        switch (status) {
                            case "1":
                                mListview.setVisibility(View.GONE);
                                layoutTextTip.setVisibility(View.VISIBLE);

                                button.setVisibility(View.VISIBLE);
                                break;
                            case "2":
                                if (!ActivityUtil.isDestroy(MainActivity.this)) {
                                    getPopupWindow(new ArrayList<>());
                                }
                                break;
                        }
                    });
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫一扫解密token上报
     */
    private void decryptToken_shangbao(final String qrCode) {
        // The token goes into the query string through Uri.encode, so characters such as &, = or
        // spaces in a scanned code cannot break the URL.
        NetUtils.getInstance().getDataAsynFromNet(MainActivity.this, Constant.BASE_URL + Constant.DECRYPT_TOKEN + "?taskReceiveToken=" + Uri.encode(qrCode), new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String jsonStr = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.optInt("code") == 200) {

                        JSONObject result = jsonObject.optJSONObject("result");

                        String projectId = result.optString("projectId");
                        String subProjectId = result.optString("subProjectId");
                        String questionnaireId = result.optString("questionnaireId");
                        String questionnaireTitle = result.optString("questionnaireTitle");
                        String subProjectName = result.optString("subProjectName");

                        //保存 任务令牌和接收任务时间 到本地
                        try {
                            // Looks up an existing TokenInfo row by the raw token, so claiming the
                            // same token twice updates one row instead of adding a duplicate.
                            List<TokenInfo> all = MyApp.dbUtils.findAll(Selector.from(TokenInfo.class).where("token", "=", qrCode));

                            Date date = new Date(System.currentTimeMillis());
                            // Receive time is local device time formatted as yyyy-MM-dd HH:mm:ss,
                            // e.g. a claim at 9:05 in the morning gives "…-… 09:05:00".
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String receiveTime = format.format(date);

                            // On a repeat claim only the receive time changes; the stored project,
                            // questionnaire and type fields keep their first values.
                            if (all != null && all.size() > 0) {
                                TokenInfo tokenInfo = all.get(0);
                                tokenInfo.setReceiveTime(receiveTime);

                                MyApp.dbUtils.update(tokenInfo);

                            } else {
                                // A first claim stores every id and title from the decrypted
                                // result together with the token itself.
                                TokenInfo tokenInfo = new TokenInfo();
                                tokenInfo.setProjectName(projectId);
                                tokenInfo.setSubProjectName(subProjectName);
                                tokenInfo.setProjectID(projectId);
                                tokenInfo.setReceiveTime(receiveTime);
                                tokenInfo.setSubProjectID(subProjectId);
                                tokenInfo.setQuestionnaireID(questionnaireId);
                                tokenInfo.setQuestionnaireName(questionnaireTitle);
                                tokenInfo.setToken(qrCode);
                                // value1 records which flow claimed the token; decryptToken_hecha
                                // writes 核查 here instead.
                                tokenInfo.setValue1("上报");

                                MyApp.dbUtils.save(tokenInfo);
                            }

                        } catch (DbException e) {
                            // A database error only prints a stack trace, and navigation to the
                            // area screen goes ahead anyway.
                            e.printStackTrace();
                        }

                        //进入选择区域页
                        Intent intent = new Intent(MainActivity.this, SelectAreaActivity.class);
                        intent.putExtra("projectId", projectId);
                        intent.putExtra("subProjectId", subProjectId);
                        intent.putExtra("flag", "上报");//上报或者核查
                        intent.putExtra("questionnaireId", questionnaireId);
                        // The request code 8848 is what onActivityResult matches to refresh the 上报
                        // list after an OK result.
                        startActivityForResult(intent, 8848);

                    } else {
                        // A non-200 answer shows the server's message and does not store the token
                        // or navigate.
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException e) {
                    // A malformed body only prints the stack trace; no toast or UI change follows.
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * 扫一扫解密token核查
     */
    private void decryptToken_hecha(final String qrCode) {
        // Mirrors decryptToken_shangbao but uses the DECRYPT_TOKEN_HECHA endpoint, tags the stored
        // token as 核查, and opens the area screen with request code 8849.
        NetUtils.getInstance().getDataAsynFromNet(MainActivity.this, Constant.BASE_URL + Constant.DECRYPT_TOKEN_HECHA + "?taskReceiveToken=" + Uri.encode(qrCode), new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String jsonStr = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.optInt("code") == 200) {

                        JSONObject result = jsonObject.optJSONObject("result");

                        String projectId = result.optString("projectId");
                        String subProjectId = result.optString("subProjectId");
                        String questionnaireId = result.optString("questionnaireId");
                        String questionnaireTitle = result.optString("questionnaireTitle");
                        String subProjectName = result.optString("subProjectName");

                        //保存 任务令牌和接收任务时间 到本地
                        try {
                            List<TokenInfo> all = MyApp.dbUtils.findAll(Selector.from(TokenInfo.class).where("token", "=", qrCode));

                            Date date = new Date(System.currentTimeMillis());
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String receiveTime = format.format(date);

                            if (all != null && all.size() > 0) {
                                TokenInfo tokenInfo = all.get(0);
                                tokenInfo.setReceiveTime(receiveTime);

                                MyApp.dbUtils.update(tokenInfo);

                            } else {
                                TokenInfo tokenInfo = new TokenInfo();
                                tokenInfo.setProjectName(projectId);
                                tokenInfo.setSubProjectName(subProjectName);
                                tokenInfo.setProjectID(projectId);
                                tokenInfo.setReceiveTime(receiveTime);
                                tokenInfo.setSubProjectID(subProjectId);
                                tokenInfo.setQuestionnaireID(questionnaireId);
                                tokenInfo.setQuestionnaireName(questionnaireTitle);
                                tokenInfo.setToken(qrCode);
                                // Tags this token row as claimed through the 核查 flow, keeping it
                                // apart from 上报 tokens in the same TokenInfo table.
                                tokenInfo.setValue1("核查");

                                MyApp.dbUtils.save(tokenInfo);
                            }

                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        //进入选择区域页
                        Intent intent = new Intent(MainActivity.this, SelectAreaActivity.class);
                        intent.putExtra("projectId", projectId);
                        intent.putExtra("subProjectId", subProjectId);
                        intent.putExtra("flag", "核查");//上报或者核查
                        intent.putExtra("questionnaireId", questionnaireId);
                        // Request code 8849 makes onActivityResult refresh the 核查 list when the
                        // area screen returns OK.
                        startActivityForResult(intent, 8849);

                    } else {
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * 扫一扫结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch below needs RESULT_OK, so a cancelled area screen or scanner leaves the
        // lists untouched.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 8848://上报
                // Uses the literal "1" rather than the status field, so returning from the area
                // screen always refreshes the to-do list even if the field was left at "2".
                getProjectList("1");
                break;

            case 1://扫二维码
                if (data != null) {//扫描一扫
                    // The scanner result carries the decoded text in the codedContent extra, and a
                    // null Intent is ignored.
                    String codedContent = data.getStringExtra("codedContent");
                    LogUtil.i(codedContent);

                    // The result is routed by the tab checked now. With the 整改 or personal tab
                    // checked, neither case matches and the scanned code is dropped.
                    switch (radiogroup.getCheckedRadioButtonId()) {
                        case R.id.radiobutton1://上报一指通
                            decryptToken_shangbao(codedContent);
                            break;

                        case R.id.radiobutton3://核查一指通
                            decryptToken_hecha(codedContent);
                            break;
                    }
                }
                break;

            case 8849://核查
                // 核查 claims return here with 8849 and refresh the 核查 list with status "1".
                getHeChaProjectList("1");//核查返回后刷新核查列表
                break;
        }
    }

    /**
     * Builds a bottom sheet listing offline projects, or an empty tip when data is null or empty.
     * Callers pass an empty list on errors so the sheet still opens with the tip.
     */
    private void getPopupWindow(List<Project> data) {
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.dialog_offline_project, null, false);
        // 创建 PopupWindow 对象，指定宽度和高度
        final PopupWindow popWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // 设置可以获取焦点
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // 设置软键盘模式为调整大小
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setTouchable(true);
        // 设置此参数获得焦点，否则无法点击
        popWindow.setFocusable(true);
        //设置透明背景
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dims the activity window to half alpha while the sheet is open. PopupDismissListener is
        // given the activity on dismiss, presumably to restore it.
        PWUtils.backgroundAlpha(0.5f, MainActivity.this);
        //关闭监听
        popWindow.setOnDismissListener(new PopupDismissListener(MainActivity.this));
        // The height set in the constructor is overridden here to 90% of the screen height,
        // rounded; e.g. a 2000 px tall display gives an 1800 px sheet.
        DisplayMetrics d2 = new DisplayMetrics();
        //获取窗口管理
        getWindowManager().getDefaultDisplay().getMetrics(d2);
        //设置窗体的高为屏幕高度的90%
        popWindow.setHeight(Math.round(d2.heightPixels * 0.9f));

        //设置进入退出动画
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        // 显示位置
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // These views are looked up in the popup's own inflated layout, not the activity's, even
        // though the ids match the main screen's listview and layout_text_tip.
        ListView listview = popupWindow_view.findViewById(R.id.listview);
        LinearLayout layout_text_tip = popupWindow_view.findViewById(R.id.layout_text_tip);
        if (data != null && data.size() > 0) {
            listview.setVisibility(View.VISIBLE);
            layout_text_tip.setVisibility(View.GONE);

            // The offline adapter is given the fetched list directly. Each call creates a new
            // popup and adapter, so repeated clicks stack separate sheets.
            listview.setAdapter(new MyOfflineProjectAdapter(data, MainActivity.this));
        } else {
            listview.setVisibility(View.GONE);
            layout_text_tip.setVisibility(View.VISIBLE);
        }

        RelativeLayout relativeLayout = popupWindow_view.findViewById(R.id.relativeLayout);
        // A tap on the root layout closes the sheet; the isShowing check avoids dismissing it
        // twice.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWindow != null) {
                    if (popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Back press needs two presses within 5 seconds to exit. Example: first press at time t stores
     * t; a second press at t+3000 ms exits, while one at t+6000 ms only shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //物理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first back press after launch always shows the toast
            // instead of exiting.
            if ((System.currentTimeMillis() - exitTime) > 5000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                ActivityUtil.getInstance().exitSystem(MainActivity.this);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void requestPermissions() {
        // Asks for every permission declared in the manifest that is not yet granted and reports
        // the outcome with a toast: one for full grant, one naming each denied permission.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Toast.makeText(MainActivity.this, "权限已同意", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(MainActivity.this, "Permission " + permission + "被拒绝", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 检查更新
     *
     * @param url
     */
    private void checkUpdate(final String url) {
        // Fetches update info on a plain background thread and signals handler1 with what 0. Any
        // exception, including a network failure, is printed and no message is sent, so no dialog
        // appears.
        new Thread() {
            @Override
            public void run() {
                try {
                    updateInfoService = new UpdateInfoService(MainActivity.this);
                    //包装成UpdateInfo对象
                    info = updateInfoService.getUpDateInfo(url);
                    //发送消息到主线程
                    handler1.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //用于发消息
    private final Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // handler1 was created while the activity was being constructed on the main thread, so
            // this runs on the main thread and can show dialogs. Messages other than 0 pass
            // through untouched.
            switch (msg.what) {
                case 0://接受子线程消息
                    // Relies on checkUpdate having assigned updateInfoService and info before
                    // sending message 0.
                    boolean needUpdate = updateInfoService.isNeedUpdate();
                    if (needUpdate) {//还是调用service对象的方法，判断是否需要更新
                        showUpdateDialog();
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Written by the update thread and read by showUpdateDialog on the main thread after message 0
     * arrives.
     */
    private UpdateInfo info;
    /**
     * Created in checkUpdate, then reused by handler1 for the version check and by downFile for
     * the download.
     */
    private UpdateInfoService updateInfoService;

    //显示升级提示
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.icon);
        // The title shows the server-supplied version string after a fixed prefix.
        builder.setTitle("可升级APP至版本" + info.getVersion());
        // Turns literal backslash-n pairs in the description into real line breaks, e.g. "a\\nb"
        // shows on two lines.
        builder.setMessage(info.getDescription().replace("\\n", "\n"));
        // Not cancelable, so the dialog can be closed only through one of its two buttons.
        builder.setCancelable(false);

        // The download starts only when external storage is mounted; otherwise a toast explains
        // why and nothing is downloaded.
        builder.setPositiveButton("立即更新", (dialog, which) -> {
            //检查SD卡是否可用
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //下载最新APK
                downFile(info.getUrl());
                builder.create().dismiss();
            } else {
                Toast.makeText(this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
            }
        });

        // The negative button only closes the dialog. The next launch checks for an update again.
        builder.setNegativeButton("下次更新", (dialog, which) -> {
            builder.create().dismiss();
        });
        builder.create().show();
    }

    /* 下载最新APK */
    private ProgressDialog progressDialog;

    /**
     * Shows a non-cancellable horizontal progress dialog starting at 0, then hands it to the
     * service along with handler1, so the service can update it as the download runs.
     */
    private void downFile(final String url) {
        progressDialog = new ProgressDialog(this);    //进度条，在下载的时候实时更新进度，提高用户友好度
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);//触摸其他位置，不消失
        progressDialog.setCancelable(false);//不能取消
        progressDialog.setProgress(0);
        progressDialog.show();

        // Passes handler1 so the download can signal the main thread. handler1 acts only on what
        // 0, so any other codes from the download are ignored there.
        updateInfoService.downLoadFile(url, progressDialog, handler1);
    }

    /**
     * Dismisses the download progress dialog whenever the activity pauses, so the progress bar
     * disappears once the user leaves this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dismisses the progress dialog a second time on destroy in case it was shown again after the
     * last pause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles every ButterKnife-bound click on this screen. The scan entry and the empty-state
     * button share the claim flow.
     */
    @OnClick({R.id.saoyisao, R.id.layout_uploadDb, R.id.layout_cleanCash, R.id.layout_permision, R.id.layout_about,
            R.id.layout_xieyi, R.id.exit, R.id.xiaxian, R.id.button})
    public void onClick(View view) {
        // One Intent is shared by the navigation cases. The logout case fills it inside the dialog
        // callback, so the Intent is configured only after the user confirms.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.saoyisao:
            case R.id.button:
                // Claiming a task is allowed only in modes "0" and "2"; in other modes the click
                // does nothing.
                if ("0".equals(type) || "2".equals(type)) {//上报和核查才可以扫一扫
                    boolean connected = NetUtils.isNetworkConnected(MainActivity.this);
                    if (connected) {
                        if (!ActivityUtil.isDestroy(MainActivity.this)) {
                            //弹出自定义对话框
                            saoYiSaoDialog = new SaoYiSaoDialog(this, R.style.CustomDialogStyle);
                            // Reset on each opening so the submit button refuses to proceed until
                            // the user picks scan or manual entry in this dialog.
                            isSelect = false;
                            saoYiSaoDialog.showDialog();

                            // Choosing the scan option closes the dialog and opens the scanner.
                            // Choosing manual entry reveals the text field and waits for submit.
                            saoYiSaoDialog.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    if (checkedId == saoYiSaoDialog.radiobutton1.getId()) {//扫描二维码
                                        isSelect = true;

                                        saoYiSaoDialog.edittext.setVisibility(View.GONE);

                                        if (saoYiSaoDialog != null && saoYiSaoDialog.isShowing()) {
                                            saoYiSaoDialog.dismiss();
                                        }

                                        //大于23 要动态获取权限
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // On API 23 and above without camera permission,
                                            // camera and storage permissions are requested with
                                            // code 1, and the scanner is not started from here.
                                            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                //未授权，申请授权(从相册选择图片需要读取存储卡的权限)
                                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.CAMERA
                                                }, 1);
                                            } else {
                                                // Opens the QR scanner; its result comes back to
                                                // onActivityResult under case 1 with the decoded
                                                // text.
                                                PWUtils.Zxing(MainActivity.this, MainActivity.this, new Intent());
                                            }
                                        } else {
                                            PWUtils.Zxing(MainActivity.this, MainActivity.this, new Intent());
                                        }

                                    } else if (checkedId == saoYiSaoDialog.radiobutton2.getId()) {//手动输入
                                        isSelect = true;
                                        saoYiSaoDialog.edittext.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            // Submit sends the typed token to the decrypt call for the checked
                            // main tab. An empty field shows a prompt and keeps the dialog open.
                            saoYiSaoDialog.submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isSelect) {
                                        if (!TextUtils.isEmpty(saoYiSaoDialog.edittext.getText() + "")) {
                                            if (saoYiSaoDialog != null && saoYiSaoDialog.isShowing()) {
                                                saoYiSaoDialog.dismiss();
                                            }

                                            // Routed by the main screen's tab, not the dialog, so
                                            // a token typed while the 核查 tab is checked goes to
                                            // the 核查 endpoint.
                                            switch (radiogroup.getCheckedRadioButtonId()) {
                                                case R.id.radiobutton1://上报一指通
                                                    decryptToken_shangbao(saoYiSaoDialog.edittext.getText() + "");
                                                    break;

                                                case R.id.radiobutton3://核查一指通
                                                    decryptToken_hecha(saoYiSaoDialog.edittext.getText() + "");
                                                    break;
                                            }

                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), "请输入任务口令!", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "请先选择领取方式!", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            });
                            // Cancel only closes the dialog; any text already typed is lost with
                            // it.
                            saoYiSaoDialog.cancle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (saoYiSaoDialog != null && saoYiSaoDialog.isShowing()) {
                                        saoYiSaoDialog.dismiss();
                                    }
                                }
                            });
                        }
                    } else {//无网络时无法领取
                        // Offline, a toast explains the task cannot be claimed and no dialog
                        // opens.
                        runOnUiThread(() -> ToastUtils.makeToast(getApplicationContext(), "暂无网络，无法领取"));
                    }
                }
                break;

            case R.id.layout_about:
                // Shows the installed version name as a toast rather than opening a separate
                // screen.
                ToastUtils.makeToast(getApplicationContext(), "版本号:" + PackageUtils.getVersionName(getApplicationContext()));
                break;

            case R.id.layout_permision:
                intent.setClass(getApplicationContext(), BackgroundSettingActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_uploadDb:
                // On API 23 and above without read permission, storage permissions are requested
                // with code 10 and the upload does not start from this click.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        , Manifest.permission.READ_EXTERNAL_STORAGE
                                        , Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
                                }
                                , 10);
                    } else {
                        uploadDb();
                    }
                } else {
                    uploadDb();
                }

                break;

            case R.id.layout_cleanCash:
                dialog = new CommomDialog(this, R.style.dialog, "清理缓存,草稿箱中保存的问卷信息将一并清理,确定清理吗?",
                        (dialog, confirm) -> {
                            if (confirm) {
                                // Clears all of MyApp.acache, including the three cached project
                                // lists, so an offline start after this shows the no-cache tip.
                                MyApp.acache.clear();
                                Toast.makeText(getApplicationContext(), "清理完毕", Toast.LENGTH_SHORT).show();
                                // Sets the size label to a fixed "0M" after clearing.
                                ssss.setText("0M");
                            }
                            dialog.dismiss();
                        }).setTitle("提示").setPositiveButton("确定");
                dialog.show();
                break;

            case R.id.layout_xieyi:
                intent.setClass(getApplicationContext(), AgreeMentActivity.class);
                startActivity(intent);
                break;

            case R.id.exit:
                dialog = new CommomDialog(this, R.style.dialog, "确定要退出当前账号?",
                        (dialog, confirm) -> {
                            if (confirm) {
                                // CLEAR_TOP together with finish() removes this screen, so
                                // pressing back from the login screen does not return here.
                                intent.setClass(getApplicationContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                            dialog.dismiss();
                        }).setTitle("提示").setPositiveButton("确认");
                dialog.show();
                break;

            case R.id.xiaxian:
                // Ignores a second tap within 800 ms, so a double tap cannot open two popups.
                if (AntiShakeUtils.isInvalidClick(xiaxian, 800L)) {//防抖
                    return;
                }

                // Sets the shared status field to "2" before fetching. The field stays "2" until a
                // tab change resets it.
                status = "2";
                // Fetches the offline list for the current mode. Type "3" has no case, so nothing
                // is fetched from the personal tab.
                switch (type) {
                    case "0":
                        getProjectList(status);
                        break;
                    case "1":
                        getZhengGaiProjectList(status);
                        break;
                    case "2":
                        getHeChaProjectList(status);
                        break;
                }
                break;
        }
    }

    /**
     * Reused by the cache-clear and logout confirmations; each click replaces it with a new
     * dialog.
     */
    private CommomDialog dialog;
    /**
     * Holds the claim dialog opened most recently, so its listeners can read its radio buttons and
     * text field.
     */
    private SaoYiSaoDialog saoYiSaoDialog;
    /**
     * True once the user has picked scan or manual entry in the current dialog; submit refuses to
     * proceed while false.
     */
    private boolean isSelect = false;

    /**
     * 数据上传(问卷本地数据库)
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Receives the database upload result: what 8 means success and 9 failure. Any other
            // code is ignored.
            switch (msg.what) {
                case 8://上传成功
                    ToastUtils.showLong("数据库文件上传成功", getApplicationContext());
                    break;

                case 9://上传失败
                    ToastUtils.showLong("数据库文件上传失败", getApplicationContext());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Time of the last back press that showed the exit toast, in milliseconds since the epoch; 0
     * until the first press.
     */
    private long exitTime = 0;

    /**
     * Uploads this user's local database file, named from the phone number followed by
     * "pw1013.db", and reports the result through mHandler.
     */
    public void uploadDb() {
        //上传本地数据库
        String app_db_path = getApplicationContext().getDatabasePath(SharePreferenceUtils.getInstance(getApplicationContext()).getPhone() + "pw1013.db").getAbsolutePath();

        // The remote object key puts the same file name under appfiles/user_db/. For phone number
        // P the key is appfiles/user_db/ + P + "pw1013.db", so each user has one remote copy.
        String filePath = "appfiles/user_db/" + SharePreferenceUtils.getInstance(getApplicationContext()).getPhone() + "pw1013.db";

        // The upload runs asynchronously in MyApp.mService; the result comes back as message 8 or
        // 9 on mHandler.
        MyApp.mService.asyncMultipartUpload1(filePath, app_db_path, mHandler);
    }

    /**
     * Supplies activity_main2 as this screen's layout to BaseActivity.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main2;
    }
}
