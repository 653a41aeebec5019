/*
 * Shows one task's reported cases as a paged list with pull-to-refresh, split into three tabs for
 * type "0", "1" and "2". getData posts a request whose callback parses the JSON into ReportItem
 * objects, then on the UI thread it installs, replaces or extends the MyReportedAdapter and
 * updates pageNo. mHandler is handed to the adapters and the OSS service, and it drives everything
 * after the list: messages 5 and 51 open an editable or a read-only popup for a case, 6 and 10 add
 * or remove a sign-in photo, and 666 reloads the first page. The editable popup holds shared state
 * in reportItemUpdate, updateInfo, pictureList and myGridView, and writes changed fields to
 * MyApp.dbUtils. A popup therefore has to be open before a photo result or a photo message
 * arrives.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.tu.loadingdialog.LoadingDailog;
import com.lidroid.xutils.exception.DbException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.MyGridView;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter2;
import com.velsalor.newxunchabao_xun.adapter.MyReportedAdapter;
import com.velsalor.newxunchabao_xun.adapter.SelectAreaListAdapter;
import com.velsalor.newxunchabao_xun.aliyun.AliyunUtils;
import com.velsalor.newxunchabao_xun.aliyun.OssService;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.dialog.SelectDialog;
import com.velsalor.newxunchabao_xun.entity.AreaInfo;
import com.velsalor.newxunchabao_xun.entity.ProjectConfig;
import com.velsalor.newxunchabao_xun.entity.ReportItem;
import com.velsalor.newxunchabao_xun.entity.ReportItemUpdate;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.library.PullToRefreshBase;
import com.velsalor.newxunchabao_xun.library.PullToRefreshListView;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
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

//已上报的案件列表
public class MyReportedActivity extends BaseActivity {
    /**
     * Bound by ButterKnife in onCreate. A click reaches onViewClicked, which closes the screen.
     */
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    /**
     * Pulling down reloads page 1 of the current tab. Pulling up asks for page pageNo + 1. Both
     * paths go through the refresh listener set in initView.
     */
    @BindView(R.id.pull_to_refresh_listview)
    PullToRefreshListView pullToRefreshListview;
    /**
     * The three tab buttons match type "0", "1" and "2" in that order. getData checks the button
     * for the type it loads, so the tab shown stays in step with the request.
     */
    @BindView(R.id.radiobutton1)
    RadioButton radiobutton1;
    @BindView(R.id.radiobutton2)
    RadioButton radiobutton2;
    @BindView(R.id.radiobutton3)
    RadioButton radiobutton3;
    @BindView(R.id.radiogroup)
    RadioGroup radiogroup;
    @BindView(R.id.text_tip)
    TextView textTip;
    @BindView(R.id.download)
    TextView download;
    /**
     * When it is non-null, its area and data-index aliases replace the row labels in both popups.
     * When it is null, the labels from the layout are left as they are.
     */
    private ProjectConfig projectConfig;
    private String string_projectConfig;
    private MyReportedAdapter adapter;
    /**
     * The last page held by the adapter. A first-page load resets it to 1, and it goes up by one
     * only after a later page has been appended.
     */
    private int pageNo = 1;
    /**
     * Taken from "totalPage" in the latest list response. The UI step compares it with the page
     * that was requested so it can stop at the end.
     */
    private int totalPages = 0;
    private String projectId;
    private String label;
    private ListView mListview;
    private LoadingDailog dialog;
    /**
     * Rebuilt before each request, so the list query and the area query never share entries.
     * ConcurrentSkipListMap keeps its keys in sorted order.
     */
    private Map<String, String> reqBody;
    private String sub_project_id;
    /**
     * The current tab. The refresh listener and handler message 666 both reuse it. init overwrites
     * it from the "type" extra, and getData switches on it, so it must be one of the three strings
     * "0", "1" or "2" for a request to be sent.
     */
    private String type = "0";
    /**
     * An optional filter. It is added to the request only when it is non-empty, and it is copied
     * into every ReportItem that is built.
     */
    private String questionnaireID = null;
    /**
     * The case opened in a popup. Handler messages 5 and 51 set it from a Bundle. Photo,
     * description and area edits are written back into it and then into the local database.
     */
    private ReportItemUpdate reportItemUpdate;
    private List<AreaInfo> areaInfoList;
    private TextView tvArea;
    private TextView tv_dataIndex;
    private TextView tv_address;
    private SelectDialog selectDialog;
    private RelativeLayout layout_areaDescription;
    private TextView areaDescription;
    private TextView tv_areaDescription;
    private final int isSignIn = 1;//是否有签到功能 1有签到功能    0无签到功能
    private final int hasArea = 1;//是否有区域功能 1有区域功能    0无区域功能
    private final int hasDataIndex = 1;//是否有指标功能 1有指标功能    0无指标功能
    /**
     * Read from the intent with a default of 0. It is handed unchanged to every MyReportedAdapter
     * this screen creates.
     */
    private int isAnswerModify = 0;
    private final int isWatermark = 1;//是否有水印功能 1有(默认)     0无
    /**
     * Built in init before any picture can be picked. onActivityResult uses it to upload each
     * chosen image, and it is given mHandler so it can report back.
     */
    private OssService mService;
    /**
     * The photo grid of the editable popup. getPopupWindow sets it before it calls saveImageData,
     * and saveImageData needs it to be non-null.
     */
    private MyGridView myGridView;
    /**
     * Sign-in photo URLs of the case being edited, kept in order. Messages 6 and 10 join it with
     * commas into the stored sign_in_photo string.
     */
    private List<String> pictureList = new ArrayList<>();
    private final List<String> imageListSignInPass = new ArrayList<>();//通过的签到图片列表
    private final List<String> imageListSignOutPass = new ArrayList<>();//通过的签出图片列表
    /**
     * Picker output, reused for each pick. It is cleared before the picker opens and again before
     * a result is copied in.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    /**
     * The area path built up while the user walks down the area tree. It is null whenever no level
     * has been chosen yet.
     */
    private StringBuffer stringBuffer = null;
    private String taskId;
    /**
     * Rebuilt for each popup with the case id and questionnaire version. Messages 6 and 10 also
     * store the joined sign-in photo string in it.
     */
    private  UpdateInfo updateInfo;

    @Override
    protected void init() {
        // Extras are read before initView and the first getData because the refresh listener, the
        // tab listener and the request all use projectId, type, taskId and questionnaireID.
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        projectId = getIntent().getStringExtra("projectId");
        sub_project_id = getIntent().getStringExtra("sub_project_id");
        isAnswerModify = getIntent().getIntExtra("isAnswerModify", 0);
        type = getIntent().getStringExtra("type");
                taskId = getIntent().getStringExtra("taskID");
        questionnaireID = getIntent().getStringExtra("questionnaireID");
        // The loading dialog is shared by every request. The back key can cancel it, but a touch
        // outside it cannot.
        dialog = new LoadingDailog.Builder(this).setMessage("加载中...").setCancelable(true).setCancelOutside(false).create();
        mService = AliyunUtils.initAliyun(this);//初始化阿里云oss
        initView();
        getData(1, type);
    }

    private void initView() {
        // BOTH turns on the pull-down header and the pull-up footer. Scrolling while a refresh
        // runs is turned off, so a second gesture cannot start an overlapping page request.
        pullToRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListview.setScrollingWhileRefreshingEnabled(false);//滑动加载时，禁止滑动，防止多次加载
        mListview = pullToRefreshListview.getRefreshableView();
        //上拉或下拉刷新的监听器
        pullToRefreshListview.setOnRefreshListener(refreshView -> {
            // The header is shown only for a pull-down, which reloads page 1. Otherwise the footer
            // asks for the next page, so with pageNo at 2 it requests page 3. pageNo only changes
            // once that page has been appended.
            if (refreshView.isHeaderShown()) {
                // 下拉刷新操作
                label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");// 刷新时
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("下拉刷新");// 下来达到一定距离时，显示的提示
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");// 释放时显示的提示
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
                getData(1, type);
            } else {
                //上拉刷新操作
                label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");// 刷新时
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("上拉加载更多");// 下来达到一定距离时，显示的提示
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");// 释放时显示的提示
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
                getData(pageNo + 1, type);
            }
        });
        mListview = pullToRefreshListview.getRefreshableView();

        // type is set before getData, so later refreshes and handler message 666 stay on the tab
        // the user picked. Each tab change starts again from page 1.
        radiogroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radiobutton1:
                    type = "0";
                    getData(1,"0");
                    break;
                case R.id.radiobutton2:
                    type = "1";
                    getData(1,"1");
                    break;
                case R.id.radiobutton3:
                    type = "2";
                    getData(1,"2");
                    break;
                default:
                    break;
            }
        });
    }

    private void getData(int pageCode, String type) {
        // Shown for every request. Each success, error and failure path below dismisses it.
        dialog.show();
        // The three branches share page size, paging and adapter handling. "0" posts to
        // GET_REPORTED_TASK_List with no status and takes each item's status from the JSON. "1"
        // and "2" post to GET_MY_TASK with status set to the type, and "2" also stamps taskId on
        // each item.
        switch (type) {
            case "0":
                radiobutton1.setChecked(true);
                reqBody = new ConcurrentSkipListMap<>();
                reqBody.put("taskId", taskId);
                // questionnaireId is sent only when the field holds non-empty text, so a null or
                // blank value leaves the filter out.
                if (questionnaireID != null && !TextUtils.isEmpty(questionnaireID)){
                    reqBody.put("questionnaireId", questionnaireID);
                }
                reqBody.put("currentPage", String.valueOf(pageCode));
                // Five items per page. totalPage in the response is counted in these pages.
                reqBody.put("pageSize", String.valueOf(5));
                // The callbacks are not treated as running on the UI thread. Every change to the
                // list, the toasts or the refresh indicator is posted with runOnUiThread.
                NetUtils.getInstance().postDataAsynToNet(1, this, Constant.BASE_URL + Constant.GET_REPORTED_TASK_List, reqBody, new NetUtils.MyNetCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        // The body can be read only once, so it is kept as a string. A missing
                        // body makes requireNonNull throw NullPointerException, which the catch
                        // below does not list.
                        String string = Objects.requireNonNull(response.body()).string();
                        Log.i("11111111111", string);
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            // Only code 200 is treated as a result. Any other code toasts the
                            // server's "message" and stops the refresh indicator.
                            if (jsonObject.optInt("code") == 200) {
                                JSONObject jsonObject1 = jsonObject.optJSONObject("result");
                                // A missing "result" or "list" makes requireNonNull throw
                                // NullPointerException. The catch below does not cover that.
                                JSONArray jsonArray = Objects.requireNonNull(jsonObject1).optJSONArray("list");
                                // totalPages is set here on the network callback, before the UI
                                // step reads it.
                                totalPages = jsonObject1.optInt("totalPage");
                                List<ReportItem> reportItemList = new ArrayList<>();
                                for (int i = 0; i < Objects.requireNonNull(jsonArray).length(); i++) {
                                    // Each list entry must be a JSON object. Any other value
                                    // throws ClassCastException, which is caught below and only
                                    // ends the loading state.
                                    JSONObject jo = (JSONObject) jsonArray.get(i);
                                    ReportItem reportItem = new ReportItem();
                                    reportItem.setQuestionnaireId(questionnaireID);
                                    // optString gives "" for a missing key, so absent fields are
                                    // empty strings rather than null.
                                    reportItem.setStatus(jo.optString("status"));
                                    reportItem.setCreate_time(jo.optString("create_time"));
                                    reportItem.setAreaName(jo.optString("areaName"));
                                    reportItem.setDataIndexName(jo.optString("dataIndexName"));
                                    reportItem.setSign_in_location(jo.optString("sign_in_location"));
                                    reportItem.setSign_out_location(jo.optString("sign_out_location"));
                                    reportItem.setCurrent_base_id(jo.optString("current_base_id"));
                                    reportItem.setOperateId(jo.optString("id"));
                                    reportItem.setApproval_advice(jo.optString("approval_advice"));
                                    reportItem.setReject_reason(jo.optString("reject_reason"));
                                    reportItem.setAns_id(jo.optString("ans_id"));
                                    reportItem.setQue_version_id(jo.optString("que_version_id"));
                                    reportItem.setProject_id(jo.optString("project_id"));
                                    reportItem.setSub_project_id(jo.optString("sub_project_id"));
                                    reportItemList.add(reportItem);
                                }
                                // A non-empty page either becomes the list or is added to it. An
                                // empty page is handled in the else branch.
                                if (reportItemList.size() > 0) {
                                    runOnUiThread(() -> {
                                        // The first response that has items always creates the
                                        // adapter, even for a later page. It then treats that
                                        // response as page 1.
                                        if (adapter == null) {
                                            adapter = new MyReportedAdapter(reportItemList, MyReportedActivity.this, type, mHandler, isAnswerModify);
                                            mListview.setAdapter(adapter);
                                            pageNo = 1;
                                        } else {
                                            // For example, with totalPages 3: page 1 replaces the
                                            // items and sets pageNo to 1, and page 2 appends and
                                            // sets pageNo to 2. A page 4 would only toast that the
                                            // end is reached, and it leaves the items and pageNo
                                            // alone.
                                            if (pageCode == 1) {
                                                adapter.setData(reportItemList, type);
                                                pageNo = 1;
                                            } else {
                                                if (pageCode > totalPages) {
                                                    Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    adapter.addAll(reportItemList, type);
                                                    pageNo++;
                                                }

                                            }
                                        }
                                        // The pull-to-refresh view keeps showing its loading
                                        // header or footer until this call.
                                        pullToRefreshListview.onRefreshComplete();
                                    });

                                } else {
                                    //获取最后一页的数据为0 ，则提示没有更多数据
                                    runOnUiThread(() -> {
                                        // An empty first page installs an empty adapter, so items
                                        // from the previous tab or load disappear. An empty later
                                        // page leaves the list as it is and only shows the
                                        // end-of-list toast.
                                        if (pageCode == 1) {
                                            adapter = new MyReportedAdapter(reportItemList, MyReportedActivity.this, type, mHandler, isAnswerModify);
                                            adapter.notifyDataSetChanged();
                                            mListview.setAdapter(adapter);
                                        }
                                        Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                        pullToRefreshListview.onRefreshComplete();
                                    });
                                }
                            } else {
                                runOnUiThread(() -> {
                                    Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                    pullToRefreshListview.onRefreshComplete();
                                });
                            }
                            // Runs on the callback thread after the UI work has been posted. It
                            // ends the loading state for both the success and the error-code
                            // branches.
                            dialog.dismiss();
                        } catch (JSONException | ClassCastException e) {
                            e.printStackTrace();
                            // Parse errors stop the spinner and the refresh indicator. Items that
                            // are already shown are kept.
                            runOnUiThread(() -> {
                                dialog.dismiss();
                                pullToRefreshListview.onRefreshComplete();
                            });
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        runOnUiThread(
                                () -> pullToRefreshListview.onRefreshComplete()
                        );
                        dialog.dismiss();
                    }
                });
                break;
            // Same flow as tab "0", but it sends status "1" to GET_MY_TASK. Items built here get
            // no status field.
            case "1":
                radiobutton2.setChecked(true);
                reqBody = new ConcurrentSkipListMap<>();
                reqBody.put("taskId", taskId);
                if (questionnaireID != null && !TextUtils.isEmpty(questionnaireID)){
                    reqBody.put("questionnaireId", questionnaireID);
                }
                // status carries the tab value, so the server filters on it. Tab "0" does not send
                // this key.
                reqBody.put("status", type);
                reqBody.put("currentPage", String.valueOf(pageCode));
                reqBody.put("pageSize", String.valueOf(5));
                NetUtils.getInstance().postDataAsynToNet(1, this, Constant.BASE_URL + Constant.GET_MY_TASK, reqBody, new NetUtils.MyNetCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        String string = Objects.requireNonNull(response.body()).string();
                        Log.i("11111111111", string);
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            if (jsonObject.optInt("code") == 200) {
                                JSONObject jsonObject1 = jsonObject.optJSONObject("result");
                                JSONArray jsonArray = Objects.requireNonNull(jsonObject1).optJSONArray("list");
                                totalPages = jsonObject1.optInt("totalPage");

                                List<ReportItem> reportItemList = new ArrayList<>();
                                for (int i = 0; i < Objects.requireNonNull(jsonArray).length(); i++) {
                                    JSONObject jo = (JSONObject) jsonArray.get(i);
                                    ReportItem reportItem = new ReportItem();
                                    reportItem.setQuestionnaireId(questionnaireID);
                                    reportItem.setCreate_time(jo.optString("create_time"));
                                    reportItem.setAreaName(jo.optString("areaName"));
                                    reportItem.setDataIndexName(jo.optString("dataIndexName"));
                                    reportItem.setSign_in_location(jo.optString("sign_in_location"));
                                    reportItem.setSign_out_location(jo.optString("sign_out_location"));
                                    reportItem.setCurrent_base_id(jo.optString("current_base_id"));
                                    reportItem.setOperateId(jo.optString("id"));
                                    reportItem.setApproval_advice(jo.optString("approval_advice"));
                                    reportItem.setReject_reason(jo.optString("reject_reason"));
                                    reportItem.setAns_id(jo.optString("ans_id"));
                                    reportItem.setQue_version_id(jo.optString("que_version_id"));
                                    reportItem.setProject_id(jo.optString("project_id"));
                                    reportItem.setSub_project_id(jo.optString("sub_project_id"));
                                    reportItemList.add(reportItem);
                                }
                                if (reportItemList.size() > 0) {
                                    runOnUiThread(() -> {
                                        if (adapter == null) {
                                            adapter = new MyReportedAdapter(reportItemList, MyReportedActivity.this, type, mHandler, isAnswerModify);
                                            mListview.setAdapter(adapter);
                                            pageNo = 1;
                                        } else {
                                            if (pageCode == 1) {
                                                adapter.setData(reportItemList, type);
                                                pageNo = 1;
                                            } else {
                                                if (pageCode > totalPages) {
                                                    Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    adapter.addAll(reportItemList, type);
                                                    pageNo++;
                                                }

                                            }
                                        }

                                        pullToRefreshListview.onRefreshComplete();
                                    });

                                } else {
                                    //获取最后一页的数据为0 ，则提示没有更多数据
                                    runOnUiThread(() -> {
                                        if (pageCode == 1) {
                                            adapter = new MyReportedAdapter(reportItemList, MyReportedActivity.this, type, mHandler, isAnswerModify);
                                            adapter.notifyDataSetChanged();
                                            mListview.setAdapter(adapter);
                                        }
                                        Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                        pullToRefreshListview.onRefreshComplete();
                                    });
                                }
                            } else {
                                // This branch also dismisses the dialog inside the posted action,
                                // on top of the dismiss that follows.
                                runOnUiThread(() -> {
                                    dialog.dismiss();
                                    Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                    pullToRefreshListview.onRefreshComplete();
                                });
                            }
                            dialog.dismiss();
                        } catch (JSONException | ClassCastException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> {
                                dialog.dismiss();
                                pullToRefreshListview.onRefreshComplete();
                            });
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        runOnUiThread(
                                () -> pullToRefreshListview.onRefreshComplete()
                        );
                        dialog.dismiss();
                    }
                });
                break;
            // Same flow as tab "1", but with status "2". Each item built here also gets this
            // screen's taskId.
            case "2":
                radiobutton3.setChecked(true);
                reqBody = new ConcurrentSkipListMap<>();
                reqBody.put("taskId", taskId);
                if (questionnaireID != null && !TextUtils.isEmpty(questionnaireID)){
                    reqBody.put("questionnaireId", questionnaireID);
                }
                reqBody.put("status", type);
                reqBody.put("currentPage", String.valueOf(pageCode));
                reqBody.put("pageSize", String.valueOf(5));
                NetUtils.getInstance().postDataAsynToNet(1, this, Constant.BASE_URL + Constant.GET_MY_TASK, reqBody, new NetUtils.MyNetCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        String string = Objects.requireNonNull(response.body()).string();
                        Log.i("11111111111", string);
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            if (jsonObject.optInt("code") == 200) {
                                JSONObject jsonObject1 = jsonObject.optJSONObject("result");
                                JSONArray jsonArray = Objects.requireNonNull(jsonObject1).optJSONArray("list");
                                totalPages = jsonObject1.optInt("totalPage");
                                List<ReportItem> reportItemList = new ArrayList<>();
                                for (int i = 0; i < Objects.requireNonNull(jsonArray).length(); i++) {
                                    JSONObject jo = (JSONObject) jsonArray.get(i);
                                    ReportItem reportItem = new ReportItem();
                                    // Only this tab copies taskId into each ReportItem. The other
                                    // two tabs leave it unset.
                                    reportItem.setTaskId(taskId);
                                    reportItem.setQuestionnaireId(questionnaireID);
                                    reportItem.setCreate_time(jo.optString("create_time"));
                                    reportItem.setAreaName(jo.optString("areaName"));
                                    reportItem.setDataIndexName(jo.optString("dataIndexName"));
                                    reportItem.setSign_in_location(jo.optString("sign_in_location"));
                                    reportItem.setSign_out_location(jo.optString("sign_out_location"));
                                    reportItem.setCurrent_base_id(jo.optString("current_base_id"));
                                    reportItem.setOperateId(jo.optString("id"));
                                    reportItem.setApproval_advice(jo.optString("approval_advice"));
                                    reportItem.setReject_reason(jo.optString("reject_reason"));
                                    reportItem.setAns_id(jo.optString("ans_id"));
                                    reportItem.setQue_version_id(jo.optString("que_version_id"));
                                    reportItem.setProject_id(jo.optString("project_id"));
                                    reportItem.setSub_project_id(jo.optString("sub_project_id"));
                                    reportItemList.add(reportItem);
                                }
                                if (reportItemList.size() > 0) {
                                    runOnUiThread(() -> {
                                        if (adapter == null) {
                                            adapter = new MyReportedAdapter(reportItemList, MyReportedActivity.this, type, mHandler, isAnswerModify);
                                            mListview.setAdapter(adapter);
                                            pageNo = 1;
                                        } else {
                                            if (pageCode == 1) {
                                                adapter.setData(reportItemList, type);
                                                pageNo = 1;
                                            } else {
                                                if (pageCode > totalPages) {
                                                    Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    adapter.addAll(reportItemList, type);
                                                    pageNo++;
                                                }

                                            }
                                        }
                                        pullToRefreshListview.onRefreshComplete();
                                    });

                                } else {
                                    //获取最后一页的数据为0 ，则提示没有更多数据
                                    runOnUiThread(() -> {
                                        if (pageCode == 1) {
                                            adapter = new MyReportedAdapter(reportItemList, MyReportedActivity.this, type, mHandler, isAnswerModify);
                                            adapter.notifyDataSetChanged();
                                            mListview.setAdapter(adapter);
                                        }
                                        Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                        pullToRefreshListview.onRefreshComplete();
                                    });
                                }
                            } else {
                                runOnUiThread(() -> {
                                    dialog.dismiss();
                                    Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                    pullToRefreshListview.onRefreshComplete();
                                });
                            }
                            dialog.dismiss();
                        } catch (JSONException | ClassCastException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> {
                                dialog.dismiss();
                                pullToRefreshListview.onRefreshComplete();
                            });
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        runOnUiThread(
                                () -> pullToRefreshListview.onRefreshComplete()
                        );
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_reported;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler to the views of this activity.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.back})
    public void onViewClicked(View view) {
        // back is the only view listed, so the only action is to finish the screen.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and returns false, so the key is not reported as
        // handled. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 待审核PopupWindow：可编辑（签到信息）
     */
    private void getPopupWindow() {
        // Must run with reportItemUpdate non-null, which handler message 5 checks. updateInfo is
        // rebuilt here so the photo messages 6 and 10 write into this case's id and version.
        updateInfo = new UpdateInfo();
        updateInfo.setId(reportItemUpdate.getId());
        updateInfo.setQueVersionID(reportItemUpdate.getQue_version_id());
        View mView = LayoutInflater.from(this).inflate(R.layout.popupwindow_wait_check, null, false);
        // The popup is focusable, so the description EditText can take focus and show the
        // keyboard. The resize mode lets the content shrink above the keyboard.
        PopupWindow popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dims the activity to half alpha while the popup is open. The dismiss listener is given
        // this activity.
        PWUtils.backgroundAlpha(0.5f, this);
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The height is 90% of the screen, so a 2000-pixel display gives round(1800.0) = 1800
        // pixels.
        popupWindow.setHeight(Math.round(dm.heightPixels * 0.9f));
        popupWindow.setAnimationStyle(R.style.pop_shop_anim);
        //显示PopupWindow
        View rootView = getWindow().getDecorView();
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        myGridView = mView.findViewById(R.id.gridView);
        RelativeLayout layout_dingwei = mView.findViewById(R.id.layout_dingwei);
        RelativeLayout layout_area = mView.findViewById(R.id.layout_area);
        TextView line = mView.findViewById(R.id.line);
        RelativeLayout layout_dataIndex = mView.findViewById(R.id.layout_dataIndex);
        LinearLayout layout_zhaopian = mView.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = mView.findViewById(R.id.tv_qiandaoxinxi);//签到信息
        TextView areaLabel = mView.findViewById(R.id.tv_aaaa);//归属区域
        TextView dataIndexLabel = mView.findViewById(R.id.fff);//指标类型

        tv_areaDescription = mView.findViewById(R.id.tv_areaDescription);
        areaDescription = mView.findViewById(R.id.areaDescription);
        areaDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        //解决描述文本滚动与父控件滚动的冲突
        areaDescription.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 按下时 通知父控件不要干扰
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // 移动时 通知父控件不要干扰
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 抬起时 允许父控件拦截
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            // Returning false lets the TextView's scrolling movement method still handle the event
            // after the parent has been told to stop intercepting it.
            return false;
        });
        layout_areaDescription = mView.findViewById(R.id.layout_areaDescription);
        // An alias, when set, renames both the area row and its description heading, for example
        // alias X gives "X关联信息". A blank alias falls back to the fixed labels.
        if (projectConfig != null) {
            if (!TextUtils.isEmpty(projectConfig.getAreaAlias())) {
                areaLabel.setText(projectConfig.getAreaAlias());
                tv_areaDescription.setText(projectConfig.getAreaAlias() + "关联信息");
            } else {
                areaLabel.setText("归属区域");
                tv_areaDescription.setText("归属区域关联信息");
            }
            if (!TextUtils.isEmpty(projectConfig.getDataIndexAlias())) {
                dataIndexLabel.setText(projectConfig.getDataIndexAlias());
            } else {
                dataIndexLabel.setText("指标类型");
            }
        }

        // The layout may hide these sections, so the popup forces the sign-in, area and data-index
        // sections on.
        layout_dingwei.setVisibility(View.VISIBLE);
        layout_zhaopian.setVisibility(View.VISIBLE);
        tv_qiandaoxinxi.setVisibility(View.VISIBLE);
        layout_area.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        layout_dataIndex.setVisibility(View.VISIBLE);
        String sign_in_photo = reportItemUpdate.getSign_in_photo();
        pictureList.clear();
        // "", null and the literal "null" all mean no photos. Otherwise a comma list such as
        // "a.jpg,b.jpg" gives two entries. The equals checks are written so that a null value
        // never has a method called on it.
        if (!"".equals(sign_in_photo) && sign_in_photo != null && !"null".equals(sign_in_photo)) {
            String[] split = sign_in_photo.split(",");
            if (split.length > 0) {
                // Arrays.asList is fixed-size, so its items are copied into pictureList. That
                // keeps pictureList open to the add and remove done by messages 6 and 10.
                List<String> strings = Arrays.asList(split);
                pictureList.addAll(strings);
            }
        } else {
            pictureList = new ArrayList<>();
        }
        // Must come after myGridView has been found above, because saveImageData sets the adapter
        // on it.
        saveImageData();

        ImageView popXiaLa = mView.findViewById(R.id.xiala);
        popXiaLa.setOnClickListener(v -> {
            //取消
            popupWindow.dismiss();
        });

        tvArea = mView.findViewById(R.id.tv_area);
        tv_dataIndex = mView.findViewById(R.id.tv_dataIndex);
        tv_address = mView.findViewById(R.id.address);
        // The rows start with the case's stored values. Choosing an area later replaces tvArea's
        // text.
        tvArea.setText(reportItemUpdate.getAreaName());
        tv_dataIndex.setText(PWUtils.getString(reportItemUpdate.getDataIndexName()));
        tv_address.setText(PWUtils.getString(reportItemUpdate.getSign_in_location()));

        EditText et_description = mView.findViewById(R.id.description);
        et_description.setText(PWUtils.getString(reportItemUpdate.getSign_in_description()));

        View btnEdit = mView.findViewById(R.id.button);
        // Opens the questionnaire editor with the whole case in "edit" mode, then closes the
        // popup.
        btnEdit.setOnClickListener(v -> {
            //问卷填写
            Intent intent = new Intent(MyReportedActivity.this, QuestionnaireUpdateOrDetailActivity.class);
            intent.putExtra("reportItemUpdate", reportItemUpdate);
            intent.putExtra("type", "edit");
            startActivity(intent);
            popupWindow.dismiss();

        });

        // Each tap on the area row fetches the area tree again for this case's project and
        // sub-project, then opens the picker.
        layout_area.setOnClickListener(view ->
                //设置区域
                getAreaInfoById(reportItemUpdate.getProject_id(), reportItemUpdate.getSub_project_id(), tvArea));
        et_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A debounce: each change cancels the pending runnable and schedules it again 2
                // seconds later. Typing with gaps under 2 seconds therefore gives one message 200,
                // 2 seconds after the last change.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 2 * 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change stores the full text in the case and updates only the
                // sign_in_description column. A DbException is only printed.
                reportItemUpdate.setSign_in_description(s.toString());
                try {
                    MyApp.dbUtils.update(reportItemUpdate, "sign_in_description");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Posted by the description watcher after the debounce delay. It only sends message 200 to
     * mHandler.
     */
    private final Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            //开始执行mHandler
            mHandler.sendEmptyMessage(200);
        }
    };
    /**
     * Created by the no-argument constructor while the activity object is built, so it is tied to
     * that thread's looper and handleMessage runs there. The adapters, the OSS service and this
     * activity all post to it.
     */
    private final Handler mHandler = new Handler() {

        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The case arrives as a Serializable under "reportItemUpdate". If it is missing, a
                // toast is shown and no popup opens.
                case 5:
                    reportItemUpdate = (ReportItemUpdate) msg.getData().getSerializable("reportItemUpdate");
                    if (reportItemUpdate != null) {
                        getPopupWindow();
                    } else {
                        Toast.makeText(getApplicationContext(), "案件信息获取失败!", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Adds the uploaded URL under "uploadOssUrl" to the list and redraws the grid. It
                // then joins the list with commas, so ["a", "b"] plus "c" becomes "a,b,c". It
                // needs the edit popup's updateInfo, reportItemUpdate and myGridView to be set.
                case 6://图片上传到oss服务器成功
                    Bundle data = msg.getData();
                    String uploadOssUrl = data.getString("uploadOssUrl");
                    LogUtil.i(uploadOssUrl);
                    pictureList.add(uploadOssUrl);
                    saveImageData();
                    StringBuffer imageStrBuffer = null;
                    if (pictureList != null && pictureList.size() > 0) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (imageStrBuffer == null) {
                                imageStrBuffer = new StringBuffer();
                            } else {
                                imageStrBuffer.append(",");
                            }
                            imageStrBuffer.append(pictureList.get(i));
                        }
                        updateInfo.setSignInPhoto(imageStrBuffer.toString());
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    // The joined string goes into the case and only its sign_in_photo column is
                    // written. A DbException is only printed.
                    reportItemUpdate.setSign_in_photo(updateInfo.getSignInPhoto());
                    try {
                        MyApp.dbUtils.update(reportItemUpdate, "sign_in_photo");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    runOnUiThread(() ->
                            ToastUtils.showLong("修改失败", MyReportedActivity.this)
                    );
                    break;
                // The end of the description debounce. It only writes a log line.
                case 200:
                    Log.d("111111111111", "handleMessage() returned:" + "输入完成 ");
                    break;
                // Like message 5, but it opens the read-only popup for the case.
                case 51:
                    reportItemUpdate = (ReportItemUpdate) msg.getData().getSerializable("reportItemUpdate");
                    if (reportItemUpdate != null) {
                        getPopupWindow2();
                    } else {
                        Toast.makeText(getApplicationContext(), "案件信息获取失败!", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Removes the photo at the Bundle's "position", which defaults to 0 and must be a
                // valid index into pictureList. Joining is the same as in message 6, so ["a", "b",
                // "c"] without index 1 gives "a,c", and removing the only photo stores "".
                case 10://删除图片
                    StringBuffer string = null;
                    int deletePosition = msg.getData().getInt("position", 0);
                    if (pictureList != null && pictureList.size() > 0) {
                        pictureList.remove(deletePosition);
                    }
                    saveImageData();
                    if (pictureList != null && pictureList.size() > 0) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (string == null) {
                                string = new StringBuffer();
                            } else {
                                string.append(",");
                            }
                            string.append(pictureList.get(i));
                        }
                        updateInfo.setSignInPhoto(string.toString());
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    reportItemUpdate.setSign_in_photo(updateInfo.getSignInPhoto());
                    try {
                        MyApp.dbUtils.update(reportItemUpdate, "sign_in_photo");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reloads page 1 of the tab that is currently selected.
                case 666:
                    getData(1, type);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 审核通过：只显示数据
     */
    private void getPopupWindow2() {
        // Like the edit popup, this needs reportItemUpdate to be set, which message 51 checks
        // first. Here the case is only displayed.
        updateInfo = new UpdateInfo();
        updateInfo.setId(reportItemUpdate.getId());
        updateInfo.setQueVersionID(reportItemUpdate.getQue_version_id());
        View mView = LayoutInflater.from(this).inflate(R.layout.popupwindow_pass, null, false);
        PopupWindow popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        PWUtils.backgroundAlpha(0.5f, this);
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.setHeight(Math.round(dm.heightPixels * 0.9f));
        popupWindow.setAnimationStyle(R.style.pop_shop_anim);
        //显示PopupWindow
        View rootView = getWindow().getDecorView();
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        MyGridView gv_signIn = mView.findViewById(R.id.gridView);
        MyGridView gv_signOut = mView.findViewById(R.id.gridView2);
        RelativeLayout layout_dingwei = mView.findViewById(R.id.layout_dingwei);
        RelativeLayout layout_dingwei2 = mView.findViewById(R.id.layout_dingwei2);
        LinearLayout layout_zhaopian = mView.findViewById(R.id.layout_zhaopian);
        LinearLayout layout_zhaopian2 = mView.findViewById(R.id.layout_zhaopian2);
        TextView tv_qianchuxinxi = mView.findViewById(R.id.tv_qianchuxinxi);//签出信息
        TextView tv_qiandaoxinxi = mView.findViewById(R.id.tv_qiandaoxinxi);//签到信息
        TextView areaLabel = mView.findViewById(R.id.tv_aaaa);//归属区域
        TextView dataIndexLabel = mView.findViewById(R.id.fff);//指标类型
        // Only an alias that is set replaces a label. There is no fallback text, so otherwise the
        // layout's own labels stay.
        if (projectConfig != null) {
            if (!TextUtils.isEmpty(projectConfig.getAreaAlias())) {
                areaLabel.setText(projectConfig.getAreaAlias());
            }
            if (!TextUtils.isEmpty(projectConfig.getDataIndexAlias())) {
                dataIndexLabel.setText(projectConfig.getDataIndexAlias());
            }
        }
        layout_dingwei.setVisibility(View.VISIBLE);
        layout_zhaopian.setVisibility(View.VISIBLE);
        tv_qiandaoxinxi.setVisibility(View.VISIBLE);
        layout_dingwei2.setVisibility(View.VISIBLE);
        layout_zhaopian2.setVisibility(View.VISIBLE);
        tv_qianchuxinxi.setVisibility(View.VISIBLE);
        RelativeLayout layout_area = mView.findViewById(R.id.layout_area);
        TextView line = mView.findViewById(R.id.line);
        RelativeLayout layout_dataIndex = mView.findViewById(R.id.layout_dataIndex);
        layout_area.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        layout_dataIndex.setVisibility(View.VISIBLE);
        String sign_in_photo = reportItemUpdate.getSign_in_photo();//获取通过的签到照片
        // The two lists are final fields that every open of this popup reuses, so they are emptied
        // before they are filled from the current case.
        imageListSignInPass.clear();
        imageListSignOutPass.clear();
        String sign_out_photo = reportItemUpdate.getSign_out_photo();//获取通过的签出照片
        // The same rule as in the edit popup: "", null and "null" leave the list empty, and a
        // comma list is split into its entries.
        if (!"".equals(sign_in_photo) && sign_in_photo != null && !"null".equals(sign_in_photo)) {
            String[] split = sign_in_photo.split(",");
            if (split.length > 0) {
                List<String> strings = Arrays.asList(split);
                imageListSignInPass.addAll(strings);
            }
        }
        if (!"".equals(sign_out_photo) && sign_out_photo != null && !"null".equals(sign_out_photo)) {
            String[] split1 = sign_out_photo.split(",");
            if (split1.length > 0) {
                List<String> strings = Arrays.asList(split1);
                imageListSignOutPass.addAll(strings);
            }
        }
        // Each list gets its own read-only grid, one for sign-in photos and one for sign-out
        // photos.
        saveImageData_pass(gv_signIn, imageListSignInPass);
        saveImageData_pass(gv_signOut, imageListSignOutPass);

        ImageView popXiaLa = mView.findViewById(R.id.xiala);
        popXiaLa.setOnClickListener(v -> {
            //取消
            popupWindow.dismiss();
        });
        tvArea = mView.findViewById(R.id.tv_area);
        tv_dataIndex = mView.findViewById(R.id.tv_dataIndex);
        tv_address = mView.findViewById(R.id.address);
        TextView tv_address2 = mView.findViewById(R.id.address2);
        tvArea.setText(reportItemUpdate.getAreaName());
        tv_dataIndex.setText(PWUtils.getString(reportItemUpdate.getDataIndexName()));
        tv_address.setText(PWUtils.getString(reportItemUpdate.getSign_in_location()));
        tv_address2.setText(PWUtils.getString(reportItemUpdate.getSign_out_location()));//签出位置

        TextView description = mView.findViewById(R.id.description);
        TextView description1 = mView.findViewById(R.id.description2);//签出描述
        description.setText(PWUtils.getString(reportItemUpdate.getSign_in_description()));
        description1.setText(PWUtils.getString(reportItemUpdate.getSign_out_description()));//签出描述
        View btnConfirm = mView.findViewById(R.id.button);
        // Opens the questionnaire screen in "display" mode with the case. This popup stays open
        // when it does.
        btnConfirm.setOnClickListener(v -> {
            //查看问卷
            Intent intent = new Intent(MyReportedActivity.this, QuestionnaireUpdateOrDetailActivity.class);
            intent.putExtra("type", "display");
            intent.putExtra("reportItemUpdate", reportItemUpdate);  //直接传递操作对象
            startActivity(intent);
        });

    }

    /**
     * MyGridViewAdapter2 gets only the list and the context, with no handler, so this grid cannot
     * post photo messages back.
     */
    private void saveImageData_pass(MyGridView gridView, List<String> list) {
        //根据gridview适配器回显图片
        MyGridViewAdapter2 myGridViewAdapter = new MyGridViewAdapter2(list, MyReportedActivity.this);
        gridView.setAdapter(myGridViewAdapter);

    }

    private void getAreaInfoById(String proId, String sub_project_id, TextView tv_area) {
        // This replaces the shared reqBody, so it must not be reused while a list request is being
        // built.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", proId);
        reqBody.put("subProjectId", PWUtils.getString(sub_project_id));
        NetUtils.getInstance().postDataAsynToNet(1, MyReportedActivity.this, Constant.BASE_URL + Constant.GET_AREAINFO, reqBody, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = Objects.requireNonNull(response.body()).string();
                LogUtil.i(string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("result");
                        // "area" holds a JSON array as a string, which fastjson turns into
                        // AreaInfo objects. An empty or "null" string opens no picker.
                        String area = Objects.requireNonNull(jsonObject1).optString("area");
                        runOnUiThread(() -> {
                            dialog.dismiss();
                            if (!TextUtils.isEmpty(area) && !"null".equals(area)) {
                                areaInfoList = new ArrayList<>(com.alibaba.fastjson.JSONArray.parseArray(area, AreaInfo.class));
                                showSelectDialog(areaInfoList, tv_area);
                            }
                        });

                    } else {
                        runOnUiThread(() -> {
                            dialog.dismiss();
                            // On an error code the server message is shown and no picker opens. A
                            // JSONException is only printed, and the screen shows nothing for it.
                            Toast.makeText(MyReportedActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(() -> {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void showSelectDialog(List<AreaInfo> areaInfoList, final TextView tv_area) {
        // Every open starts with an empty area path, so names from a dialog the user left before
        // reaching a leaf are not kept.
        selectDialog = new SelectDialog(MyReportedActivity.this, R.style.CustomDialogStyle);
        stringBuffer = null;
        selectDialog.showDialog();
        initList(areaInfoList, tv_area);
    }

    private void initList(List<AreaInfo> areaInfoList, final TextView tv_area) {
        // The dialog's list is bound again for each level, because choosing a non-leaf calls this
        // method with that node's children. An empty list binds nothing.
        if (areaInfoList.size() > 0) {
            SelectAreaListAdapter adapter = new SelectAreaListAdapter(areaInfoList, MyReportedActivity.this);
            selectDialog.listView.setAdapter(adapter);
            selectDialog.listView.setOnItemClickListener((parent, view, position, id) -> {
                // Tapped names build a path with ">" between levels, such as "A>B>C", shown in the
                // dialog. The path is reset to null when the dialog opens and when a leaf is chosen.
                if (stringBuffer == null) {
                    stringBuffer = new StringBuffer();
                    stringBuffer.append(areaInfoList.get(position).getName());
                } else {
                    stringBuffer.append(">").append(areaInfoList.get(position).getName());
                }
                selectDialog.textView.setText(stringBuffer);
                // isLeafNode 0 marks an inner node. If it has children the dialog moves down a
                // level. If it has none, a toast shows and the last name is cut from the path, so
                // "A>B>C" becomes "A>B" and a single "A" becomes null.
                if (areaInfoList.get(position).getIsLeafNode() == 0) {
                    if ((areaInfoList.get(position).getChildren() != null) && (areaInfoList.get(position).getChildren().size() > 0)) {
                        initList(areaInfoList.get(position).getChildren(), tv_area);
                    } else {
                        Toast.makeText(getApplicationContext(), "当前指标不可用,请联系项目经理!", Toast.LENGTH_LONG).show();
                        stringBuffer = stringBuffer.lastIndexOf(">") < 0 ? null : new StringBuffer(stringBuffer.substring(0, stringBuffer.lastIndexOf(">")));
                    }
                } else {
                    //当前为最后一级
                    tv_area.setText(areaInfoList.get(position).getName());
                    // Online, the description is fetched for the leaf id. Offline, the description
                    // section is shown with fixed text instead.
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        getAreaDescription(areaInfoList.get(position).getId());//地块描述
                    } else {
                        tv_areaDescription.setVisibility(View.VISIBLE);
                        layout_areaDescription.setVisibility(View.VISIBLE);
                        areaDescription.setText("暂无网络,获取地块描述失败");
                    }
                    selectDialog.dismiss();
                    // Only areaId, areaCode and areaName are written for the case. The path is
                    // then cleared for the next selection.
                    reportItemUpdate.setAreaId(areaInfoList.get(position).getId());
                    reportItemUpdate.setAreaCode(areaInfoList.get(position).getCode());
                    reportItemUpdate.setAreaName(areaInfoList.get(position).getName());
                    try {
                        MyApp.dbUtils.update(reportItemUpdate, "areaId", "areaCode", "areaName");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    stringBuffer = null;
                }
            });

        }
    }

    /**
     * 获取地块描述
     */
    private void getAreaDescription(String id) {
        // A GET whose URL ends with the area id. The reply's "result" is read as the description
        // text.
        NetUtils.getInstance().getDataAsynFromNet(MyReportedActivity.this, Constant.BASE_URL + Constant.GET_AREA_DESCRIPTION + id, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = Objects.requireNonNull(response.body()).string();
                LogUtil.showAll(string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.optInt("code") == 200) {
                        final String description = jsonObject.optString("result");
                        runOnUiThread(() -> {
                            // A missing or empty "result" hides both description views. Any other
                            // text shows them with that text.
                            if (TextUtils.isEmpty(description)) {
                                tv_areaDescription.setVisibility(View.GONE);
                                layout_areaDescription.setVisibility(View.GONE);
                            } else {
                                tv_areaDescription.setVisibility(View.VISIBLE);
                                layout_areaDescription.setVisibility(View.VISIBLE);
                                areaDescription.setText(description);
                            }

                        });
                    } else {
                        // An error code and a network failure both show the section with a fixed
                        // failure text. A JSONException is only printed, and the views stay as
                        // they were.
                        runOnUiThread(() -> {
                            Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                            tv_areaDescription.setVisibility(View.VISIBLE);
                            layout_areaDescription.setVisibility(View.VISIBLE);
                            areaDescription.setText("地块描述获取失败");

                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    tv_areaDescription.setVisibility(View.VISIBLE);
                    layout_areaDescription.setVisibility(View.VISIBLE);
                    areaDescription.setText("地块描述获取失败");
                });

            }
        });
    }

    /**
     * A new MyGridViewAdapter is built on each call, with at most 9 photos and mHandler for
     * deletes. This redraws the whole grid from pictureList.
     */
    private void saveImageData() {
        //根据gridview适配器，保存和回显图片
        MyGridViewAdapter myGridViewAdapter = new MyGridViewAdapter(pictureList, MyReportedActivity.this, 9, mHandler, 1);

        myGridView.setAdapter(myGridViewAdapter);
        myGridView.setOnItemClickListener((parent, view, position, id) -> {
            // Only a tap on the position one past the last picture opens the picker, and taps on
            // existing pictures do nothing here. The picker may return at most 9 minus the current
            // count, so with 3 pictures up to 6 more can be chosen. CHOOSE_REQUEST must match the request
            // code checked in onActivityResult.
            if (position == pictureList.size()) {
                // Earlier picks are dropped, so only this session's choices are passed to the
                // picker.
                mSelectPictures.clear();
                // External storage root with a trailing slash. It is passed to ImageUtil as the
                // path argument of the picker call.
                String spath = Environment.getExternalStorageDirectory() + "/";
                ImageUtil.selectPictureWithCompress(MyReportedActivity.this, true, PictureConfig.MULTIPLE, (9 - pictureList.size()), mSelectPictures, PictureConfig.CHOOSE_REQUEST, spath);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker result returns with no change.
        if (resultCode != RESULT_OK) {
            return;
        }

        // CHOOSE_REQUEST is the request code passed to the picker in saveImageData.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> mLocalMedia = PictureSelector.obtainMultipleResult(data);
            mSelectPictures.clear();
            // The picker must return a list: a null result makes requireNonNull throw. An empty
            // list only shows the failed-selection toast.
            mSelectPictures.addAll(Objects.requireNonNull(mLocalMedia));
            if (mSelectPictures.isEmpty()) {
                Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < mSelectPictures.size(); i++) {
                    String cameraPath;
                    // The compressed file is uploaded when there is one. Otherwise the real path
                    // on the device is used.
                    if (mSelectPictures.get(i).isCompressed()) {
                        cameraPath = mSelectPictures.get(i).getCompressPath();
                    } else {
                        cameraPath = mSelectPictures.get(i).getRealPath();
                    }
                    // Each image is uploaded on its own under "app/reportitem/<case id>/case/pic/"
                    // plus the file name after the last slash, so "/x/IMG_1.jpg" gives a key
                    // ending "IMG_1.jpg". reportItemUpdate must already be set by the edit popup.
                    // Handler message 6 expects the uploaded URL under "uploadOssUrl".
                    mService.asyncPutImage("app/reportitem/" + reportItemUpdate.getId() + "/case/pic/" + cameraPath.substring(cameraPath.lastIndexOf("/") + 1), cameraPath, mHandler);
                }
            }
        }
    }
}
