/*
 * Shows the reported records of one task as a paginated list and lets the user open any record in
 * an edit popup or a read-only popup. getData posts taskId, projectId, page number and a page size
 * of 10, then fills or extends the list adapter on the UI thread. Pull-down reloads page 1 and
 * pull-up asks for pageNo + 1. The list adapter is given mHandler; a message with what 5 or 51
 * carries a ReportItemUpdate that opens the edit or view popup. In the edit popup, picked photos
 * are uploaded through MyApp.mService with mHandler, and messages 6 and 10 add or remove a URL,
 * rejoin the list and write sign_in_photo to the local database. A message 5 must come first,
 * because those steps read reportItemUpdate and updateInfo, which only the popups set.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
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
import com.velsalor.newxunchabao_xun.adapter.ReportedRecordListAdapter_HC;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.ReportItem;
import com.velsalor.newxunchabao_xun.entity.ReportItemUpdate;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.library.PullToRefreshBase;
import com.velsalor.newxunchabao_xun.library.PullToRefreshListView;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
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

/**
 * Supplies BaseActivity's init and getLayoutId hooks; the views below are bound by ButterKnife
 * from activity_reported_record.
 */
public class ReportedRecordActivity_HC extends BaseActivity {


    @BindView(R.id.text_tip)
    TextView textTip;
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    /**
     * Both header and footer refresh are enabled on it; its inner ListView is kept in mListview
     * and receives the records adapter.
     */
    @BindView(R.id.pull_to_refresh_listview)
    PullToRefreshListView pullToRefreshListview;
    /**
     * Sent with taskId in every list request and copied onto each ReportItem built from the
     * response.
     */
    private String projectId;
    private String projectName;
    private String taskId;
    /**
     * Last page merged into the list; a pull-up requests pageNo + 1, and the value returns to 1
     * whenever page 1 is reloaded.
     */
    private int pageNo = 1;
    private ListView mListview;
    /**
     * Page count from the "pages" field of the latest successful response, used to spot a request
     * past the end.
     */
    private int totalPages = 0;
    /**
     * Formatted current date and time, shown as the last-updated text of whichever refresh layout
     * is active.
     */
    private String label;
    /**
     * Read from the intent; when non-empty, both popups show it in a scrollable area section.
     */
    private String areaDescription;
    /**
     * A sorted map, so the JSON keys always come out in natural String order: pageNo, pageSize,
     * projectId, taskId. ConcurrentSkipListMap rejects null values, so a missing projectId or
     * taskId extra makes put throw a NullPointerException.
     */
    private Map<String, String> reqBody;
    /**
     * Each flag defaults to 1 when the extra is absent. IsAnswerModify goes to the list adapter,
     * IsSignIn and IsSignOut choose popup sections, and IsSignOut and IsAudioRecord are passed on
     * to the questionnaire screen.
     */
    private int IsAnswerModify = 1;
    private int IsSignIn = 1;
    private int IsSignOut = 1;
    private int IsAudioRecord = 1;
    private ReportedRecordListAdapter_HC mReportedRecordListAdapter;
    /**
     * Holds whichever popup was opened last; the dismiss arrow and the questionnaire callbacks
     * close it through this field.
     */
    private PopupWindow popWindow;
    private TextView tv_address;
    /**
     * Photo grid of the edit popup only. It stays null until getPopupWindow first runs, and until
     * then saveImageData binds nothing.
     */
    private MyGridView myGridView;
    /**
     * Rebuilt on each popup open; cases 6 and 10 store the comma-joined photo string in it before
     * copying it to reportItemUpdate.
     */
    private UpdateInfo updateInfo;
    /**
     * Record picked through message 5 or 51. It is shared by the popups, the photo messages, the
     * description watcher, onActivityResult and the questionnaire launcher.
     */
    private ReportItemUpdate reportItemUpdate;
    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity, the
     * main thread, and every case below runs there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //修改按钮
                case 5:
                    // Case 5 opens the editable popup. A record that can't be read gives a toast
                    // instead, and no popup opens once the activity is being destroyed.
                    Bundle data5 = msg.getData();
                    reportItemUpdate = (ReportItemUpdate) data5.getSerializable("reportItemUpdate");
                    if (reportItemUpdate != null) {
                        if (!ActivityUtil.isDestroy(ReportedRecordActivity_HC.this)) {
                            getPopupWindow();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "案件信息获取失败!", Toast.LENGTH_LONG).show();
                    }
                    break;
                //查看按钮
                case 51:
                    // Case 51 follows the same checks as case 5 but opens the read-only popup with
                    // sign-in and sign-out details.
                    reportItemUpdate = (ReportItemUpdate) msg.getData().getSerializable("reportItemUpdate");
                    if (reportItemUpdate != null) {
                        if (!ActivityUtil.isDestroy(ReportedRecordActivity_HC.this)) {
                            getPopupWindow2();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "案件信息获取失败!", Toast.LENGTH_LONG).show();
                    }

                    break;


                case 10:
                    //删除图片

                    int position = msg.getData().getInt("position", 0);
                    // Case 10 removes the photo at the given index, which defaults to 0 when the
                    // message has none. The size check skips removal on an empty list, but the
                    // grid and the stored string are still rebuilt.
                    if (pictureList != null && pictureList.size() > 0) {
                        pictureList.remove(position);

                    }
                    // Rebuilds the grid adapter so the removed photo and the add tile are redrawn
                    // from the current list.
                    saveImageData();
                    // Joins the URLs with commas, for example ["u1","u2"] becomes "u1,u2"; an
                    // empty list becomes "". The result goes into updateInfo, so this needs a
                    // prior getPopupWindow.
                    StringBuffer buffer = null;
                    if (pictureList != null && pictureList.size() > 0) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (buffer == null) {
                                buffer = new StringBuffer();
                            } else {
                                buffer.append(",");
                            }

                            buffer.append(pictureList.get(i));
                        }
                        updateInfo.setSignInPhoto(buffer.toString());
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    reportItemUpdate.setSign_in_photo(updateInfo.getSignInPhoto());

                    try {
                        // Writes only the sign_in_photo column of the local row. A database error
                        // is printed and the in-memory value stays changed.
                        MyApp.dbUtils.update(reportItemUpdate, "sign_in_photo");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    // handleMessage already runs on the main thread, so runOnUiThread shows the
                    // failure toast at once.
                    runOnUiThread(() -> ToastUtils.showLong("修改失败", ReportedRecordActivity_HC.this));

                    break;
                case 6:
                    //上传图片
                    String uploadOssUrl = msg.getData().getString("uploadOssUrl");
                    LogUtil.i(uploadOssUrl);
                    pictureList.add(uploadOssUrl);
                    saveImageData();
                    StringBuffer buffer2 = null;
                    if (pictureList != null && pictureList.size() > 0) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (buffer2 == null) {
                                buffer2 = new StringBuffer();
                            } else {
                                buffer2.append(",");
                            }

                            buffer2.append(pictureList.get(i));
                        }
                        updateInfo.setSignInPhoto(buffer2.toString());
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
                //输入停止两秒后
                case 200:
                    // Case 200 comes from mRunnable about two seconds after the last edit of the
                    // description field, and it only writes a log line.
                    Log.d("111111111111", "handleMessage() returned:输入完成 ");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * URLs of the photos in the edit popup. It is not final because getPopupWindow replaces it
     * with a new empty list when the record has no photos.
     */
    private List<String> pictureList = new ArrayList<>();
    /**
     * Sign-in and sign-out photo lists of the read-only popup, cleared and refilled each time it
     * opens.
     */
    private final List<String> imageListSignInPass = new ArrayList<>();
    private final List<String> imageListSignOutPass = new ArrayList<>();

    @Override
    protected void init() {
        // Extras must be read before getData(1), since the request body is built from projectId
        // and taskId.
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);

        projectId = getIntent().getStringExtra("projectId");
        projectName = getIntent().getStringExtra("projectname");
        taskId = getIntent().getStringExtra("taskId");
        IsAnswerModify = getIntent().getIntExtra("IsAnswerModify", 1);
        IsSignIn = getIntent().getIntExtra("IsSignIn", 1);
        IsSignOut = getIntent().getIntExtra("IsSignOut", 1);
        IsAudioRecord = getIntent().getIntExtra("IsAudioRecord", 1);
        areaDescription = getIntent().getStringExtra("areaDescription");

        initView();
        getData(1);
    }

    //初始化列表和下拉刷新
    private void initView() {
        // BOTH turns on pull-down to reload and pull-up to load more; the listener tells the two
        // apart with isHeaderShown.
        pullToRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
        // Stops the list from scrolling while a request is in flight.
        pullToRefreshListview.setScrollingWhileRefreshingEnabled(false);
        mListview = pullToRefreshListview.getRefreshableView();
        pullToRefreshListview.setOnRefreshListener(refreshView -> {
            if (refreshView.isHeaderShown()) {
                // Date and time in abbreviated form for the header's last-updated text; the header
                // labels are also reset on each pull.
                label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);

                getData(1);
            } else {
                label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);

                // Asks for the page after the last merged one, for example pageNo 2 requests page
                // 3. pageNo only changes when the response is applied.
                getData(pageNo + 1);
            }
        });
        mListview = pullToRefreshListview.getRefreshableView();
    }

    //获取已上报记录
    private void getData(final int page) {
        // A fresh map for each call, so overlapping requests do not share or overwrite one body.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("taskId", taskId);
        reqBody.put("projectId", projectId);
        reqBody.put("pageNo", String.valueOf(page));
        reqBody.put("pageSize", String.valueOf(10));
        String requestbody = JSON.toJSONString(reqBody);

        try {
            //上报详情
            NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_REPORTED_LIST_hecha, requestbody, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // The body is read once into a String and reused for logging and parsing.
                    String json = response.body().string();
                    Log.i("11111111111", json);
                    JSONObject jsonObject = null;
                    try {
                        // Unparseable JSON only stops the refresh indicator; the list and pageNo
                        // stay as they were.
                        jsonObject = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                        return;
                    }
                    // optInt gives 0 when "code" is missing, so such a reply takes the error
                    // branch and shows its "message" text.
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        // requireNonNull throws a NullPointerException if "result" or "records" is
                        // missing from a 200 reply.
                        JSONArray jsonArray = Objects.requireNonNull(result).optJSONArray("records");
                        // Updated before the page checks below, so they compare against the newest
                        // page count.
                        totalPages = result.optInt("pages");

                        final List<ReportItem> reportItemList = new ArrayList<>();
                        for (int i = 0; i < Objects.requireNonNull(jsonArray).length(); i++) {
                            JSONObject jsonObject1 = null;
                            try {
                                jsonObject1 = (JSONObject) jsonArray.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // optString returns "" for a missing key and optInt returns 0, so
                            // missing fields become empty or zero rather than null.
                            ReportItem info = new ReportItem();
                            info.setProject_id(projectId);
                            //签退地点
                            info.setSign_out_location(jsonObject1.optString("signOutLocation"));
                            //案件状态
                            info.setStatus(jsonObject1.optString("currentStatus"));
                            //案件审批建议
                            info.setApproval_advice(jsonObject1.optString("currentApprovalAdvice"));
                            //问卷id
                            info.setQue_version_id(jsonObject1.optString("queVersionId"));
                            //创建时间
                            info.setCreate_time(jsonObject1.optString("createTime"));
                            //区域名称
                            info.setAreaName(jsonObject1.optString("areaName"));
                            //签到地点
                            info.setSign_in_location(jsonObject1.optString("signInLocation"));
                            //上报id
                            info.setCurrent_base_id(jsonObject1.optString("id"));
                            //删除状态
                            info.setOperateIsDeleted(jsonObject1.optInt("operateIsDeleted"));
                            reportItemList.add(info);
                        }
                        if (reportItemList.size() > 0) {
                            runOnUiThread(() -> {
                                // The first non-empty response creates the adapter and sets pageNo
                                // to the page that filled it.
                                if (mReportedRecordListAdapter == null) {
                                    mReportedRecordListAdapter = new ReportedRecordListAdapter_HC(reportItemList, ReportedRecordActivity_HC.this, mHandler, IsAnswerModify);
                                    mListview.setAdapter(mReportedRecordListAdapter);
                                    pageNo = page;
                                } else {
                                    // Page 1 replaces the rows. A page past totalPages only shows
                                    // the end toast. Any other page is appended: with pageNo 1 and
                                    // totalPages 3, a pull-up asks for page 2, appends it and sets
                                    // pageNo to 2.
                                    if (page == 1) {
                                        mReportedRecordListAdapter.setData(reportItemList, IsAnswerModify);
                                        pageNo = 1;
                                    } else if (page > totalPages) {
                                        Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        mReportedRecordListAdapter.addAll(reportItemList, IsAnswerModify);
                                        // Adding one matches the requested page, since pull-up
                                        // always asks for pageNo + 1.
                                        pageNo += 1;
                                    }
                                }
                                pullToRefreshListview.onRefreshComplete();
                            });
                        } else {
                            runOnUiThread(() -> {
                                // An empty page 1 installs an empty adapter so old rows disappear.
                                // An empty later page leaves the list and pageNo unchanged, so the
                                // next pull-up asks for the same page again.
                                if (page == 1) {
                                    mReportedRecordListAdapter = new ReportedRecordListAdapter_HC(reportItemList, ReportedRecordActivity_HC.this, mHandler, IsAnswerModify);
                                    mReportedRecordListAdapter.notifyDataSetChanged();
                                    mListview.setAdapter(mReportedRecordListAdapter);
                                }
                                pullToRefreshListview.onRefreshComplete();
                            });
                        }

                    } else {
                        // Server errors show the reply's "message" field as a long toast.
                        JSONObject errorObject = jsonObject;
                        runOnUiThread(() -> {
                            Toast.makeText(getApplicationContext(), errorObject.optString("message"), Toast.LENGTH_LONG).show();
                            pullToRefreshListview.onRefreshComplete();
                        });
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    // A network failure only stops the refresh indicator; no message is shown.
                    runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());

                }
            });
        } catch (IOException e) {
            // An IOException thrown while sending is only printed, and the refresh indicator is
            // not stopped on this path.
            e.printStackTrace();
        }

    }

    /**
     * Both the back arrow and its surrounding layout close the activity.
     */
    @OnClick({R.id.layout_back, R.id.back})
    public void onClick() {
        finish();
    }


    //修改按钮弹出的窗口
    private void getPopupWindow() {
        updateInfo = new UpdateInfo();
        updateInfo.setId(reportItemUpdate.getId());
        updateInfo.setQueVersionID(reportItemUpdate.getQue_version_id());

        //加载弹窗布局
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_wait_check, null, false);
        // The popup is focusable and asks for the input method, so the description field can take
        // keyboard input, with the window resizing around it.
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dims the activity behind the popup; PopupDismissListener is attached so dismissal can
        // react to that state.
        PWUtils.backgroundAlpha(0.5F, this);
        popWindow.setOnDismissListener(new PopupDismissListener(this));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The height is 90 percent of the screen, rounded: a 2000-pixel display gives 1800.
        int screenHeight = dm.heightPixels;
        float scale = (float) 0.9;
        int height = Math.round(screenHeight * scale);
        popWindow.setHeight(height);
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        myGridView = view.findViewById(R.id.gridView);
        RelativeLayout layout_dingwei = view.findViewById(R.id.layout_dingwei);
        LinearLayout layout_zhaopian = view.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = view.findViewById(R.id.tv_qiandaoxinxi);
        ImageView textTip = view.findViewById(R.id.image_empty);

        EditText description = view.findViewById(R.id.description);
        TextView tv_areaDescription = view.findViewById(R.id.tv_areaDescription);
        TextView areaDescription_tv = view.findViewById(R.id.areaDescription);
        RelativeLayout layout_areaDescription = view.findViewById(R.id.layout_areaDescription);

        areaDescription_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // While a finger is down or moving, the parent is told not to intercept, so the area text
        // scrolls on its own. Releasing on ACTION_UP hands control back, and returning false lets
        // the TextView still handle the event.
        areaDescription_tv.setOnTouchListener(new View.OnTouchListener() {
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



        // The sign-in sections show only when IsSignIn is 1, and the area section only when
        // areaDescription is non-empty. If neither holds, only the empty-state image remains; for
        // example IsSignIn 0 with text "x" hides sign-in and shows the area.
        if (!PWUtils.isEmpty(areaDescription)||IsSignIn==1) {
            textTip.setVisibility(View.GONE);
            if (IsSignIn == 1){
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
            }else {
                description.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
            }
            if (!PWUtils.isEmpty(areaDescription)){
                layout_areaDescription.setVisibility(View.VISIBLE);
                tv_areaDescription.setVisibility(View.VISIBLE);
                areaDescription_tv.setText(areaDescription);
            }else {
                layout_areaDescription.setVisibility(View.GONE);
                tv_areaDescription.setVisibility(View.GONE);
            }

        }else {
            textTip.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
            tv_qiandaoxinxi.setVisibility(View.GONE);
            layout_dingwei.setVisibility(View.GONE);
            layout_zhaopian.setVisibility(View.GONE);

            layout_areaDescription.setVisibility(View.GONE);
            tv_areaDescription.setVisibility(View.GONE);
        }


        String sign_in_photo = reportItemUpdate.getSign_in_photo();
        pictureList.clear();
        // Null, "" or the literal "null" means no photos. Otherwise the string is split on commas,
        // for example "u1,u2" gives two entries.
        if ("".equals(sign_in_photo) || sign_in_photo == null || "null".equals(sign_in_photo)) {
            pictureList = new ArrayList<>();
        } else {
            String[] split = sign_in_photo.split(",");
            if (split.length > 0) {
                pictureList.addAll(Arrays.asList(split));

            }


        }

        // Binds the grid only after pictureList is filled, so the add tile sits at index
        // pictureList.size().
        saveImageData();

        ImageView xiala = view.findViewById(R.id.xiala);
        xiala.setOnClickListener(v -> popWindow.dismiss());

        tv_address = view.findViewById(R.id.address);
        tv_address.setText(PWUtils.getString(reportItemUpdate.getSign_in_location()));

        // The text is set before the watcher is added, so filling the field does not write back to
        // the database.
        description.setText(PWUtils.getString(reportItemUpdate.getSign_in_description()));

        View button = view.findViewById(R.id.button);
        // "可修改" makes getQuestionaireInfo start the questionnaire screen with type "edit".
        button.setOnClickListener(v -> getQuestionaireInfo(reportItemUpdate.getQue_version_id(), "可修改"));


        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: each change cancels the pending runnable and schedules it again 2000
                // ms later, so message 200 fires only after two quiet seconds.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 2000);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change is written to the sign_in_description column at once and is not
                // held back by the debounce.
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
     * Posted with a delay by the description watcher, it turns the pause into message 200 on
     * mHandler.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(200);

        }
    };

    //查看按钮弹出的窗口
    private void getPopupWindow2() {
        updateInfo = new UpdateInfo();
        updateInfo.setId(reportItemUpdate.getId());
        updateInfo.setQueVersionID(reportItemUpdate.getQue_version_id());

        //加载弹窗布局
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_pass2, null, false);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        PWUtils.backgroundAlpha(0.5F, this);
        popWindow.setOnDismissListener(new PopupDismissListener(this));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        float scale = (float) 0.9;
        int height = Math.round(screenHeight * scale);
        popWindow.setHeight(height);
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        MyGridView myGridView = view.findViewById(R.id.gridView);
        MyGridView myGridView2 = view.findViewById(R.id.gridView2);
        RelativeLayout layout_dingwei = view.findViewById(R.id.layout_dingwei);
        RelativeLayout layout_dingwei2 = view.findViewById(R.id.layout_dingwei2);
        LinearLayout layout_zhaopian = view.findViewById(R.id.layout_zhaopian);
        LinearLayout layout_zhaopian2 = view.findViewById(R.id.layout_zhaopian2);
        TextView tv_qianchuxinxi = view.findViewById(R.id.tv_qianchuxinxi);
        TextView tv_qiandaoxinxi = view.findViewById(R.id.tv_qiandaoxinxi);
        ImageView textTip = view.findViewById(R.id.image_empty);

        TextView description = view.findViewById(R.id.description);
        TextView description2 = view.findViewById(R.id.description2);
        TextView tv_areaDescription = view.findViewById(R.id.tv_areaDescription);
        TextView areaDescription_tv = view.findViewById(R.id.areaDescription);
        RelativeLayout layout_areaDescription = view.findViewById(R.id.layout_areaDescription);

        areaDescription_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        areaDescription_tv.setOnTouchListener(new View.OnTouchListener() {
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



        // The placeholder image shows only when IsSignIn and IsSignOut are both not 1 and
        // areaDescription is empty. Otherwise each section follows its own flag or text.
        if (IsSignIn == 1 || IsSignOut == 1 || !PWUtils.isEmpty(areaDescription)) {
            textTip.setVisibility(View.GONE);
            if (IsSignIn == 1) {
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
            } else {
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                description.setVisibility(View.GONE);
            }
            if (IsSignOut == 1) {
                layout_dingwei2.setVisibility(View.VISIBLE);
                layout_zhaopian2.setVisibility(View.VISIBLE);
                tv_qianchuxinxi.setVisibility(View.VISIBLE);
                description2.setVisibility(View.VISIBLE);
            } else {
                layout_dingwei2.setVisibility(View.GONE);
                layout_zhaopian2.setVisibility(View.GONE);
                tv_qianchuxinxi.setVisibility(View.GONE);
                description2.setVisibility(View.GONE);
            }
            if (!PWUtils.isEmpty(areaDescription)){
                layout_areaDescription.setVisibility(View.VISIBLE);
                tv_areaDescription.setVisibility(View.VISIBLE);
                areaDescription_tv.setText(areaDescription);
            }else {
                layout_areaDescription.setVisibility(View.GONE);
                tv_areaDescription.setVisibility(View.GONE);
            }

        } else {
            textTip.setVisibility(View.VISIBLE);
            layout_dingwei.setVisibility(View.GONE);
            layout_zhaopian.setVisibility(View.GONE);
            tv_qiandaoxinxi.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            layout_dingwei2.setVisibility(View.GONE);
            layout_zhaopian2.setVisibility(View.GONE);
            tv_qianchuxinxi.setVisibility(View.GONE);
            description2.setVisibility(View.GONE);

            layout_areaDescription.setVisibility(View.GONE);
            tv_areaDescription.setVisibility(View.GONE);
        }


        String sign_in_photo = reportItemUpdate.getSign_in_photo();

        // Both lists are cleared first so photos from an earlier record don't remain; sign-in and
        // sign-out strings are parsed the same way as in the edit popup.
        imageListSignInPass.clear();
        imageListSignOutPass.clear();
        String sign_out_photo = reportItemUpdate.getSign_out_photo();
        if (!"".equals(sign_in_photo) && sign_in_photo != null && !"null".equals(sign_in_photo)) {
            String[] split = sign_in_photo.split(",");
            if (split.length > 0) {
                imageListSignInPass.addAll(Arrays.asList(split));
            }
        }
        if (!"".equals(sign_out_photo) && sign_out_photo != null && !"null".equals(sign_out_photo)) {
            String[] split = sign_out_photo.split(",");
            if (split.length > 0) {
                imageListSignOutPass.addAll(Arrays.asList(split));
            }
        }


        // These grids get MyGridViewAdapter2, which receives no handler or limit, unlike the edit
        // grid.
        saveImageData_pass(myGridView, imageListSignInPass);

        saveImageData_pass(myGridView2, imageListSignOutPass);

        ImageView xiala = view.findViewById(R.id.xiala);
        xiala.setOnClickListener(v -> popWindow.dismiss());

        tv_address = view.findViewById(R.id.address);
        TextView tv_address2 = view.findViewById(R.id.address2);
        tv_address.setText(PWUtils.getString(reportItemUpdate.getSign_in_location()));
        tv_address2.setText(PWUtils.getString(reportItemUpdate.getSign_out_location()));


        description.setText(PWUtils.getString(reportItemUpdate.getSign_in_description()));
        description2.setText(PWUtils.getString(reportItemUpdate.getSign_out_description()));


        View button = view.findViewById(R.id.button);
        // Any label other than "可修改" makes the questionnaire screen open with type "display".
        button.setOnClickListener(v -> getQuestionaireInfo(reportItemUpdate.getQue_version_id(), "不可修改"));

    }

    /**
     * Binds a photo list to a grid, skipping the binding when the layout has no such grid.
     */
    private void saveImageData_pass(MyGridView myGridView, List<String> imageList) {
        MyGridViewAdapter2 adapter = new MyGridViewAdapter2(imageList, ReportedRecordActivity_HC.this);
        if (myGridView != null) {
            myGridView.setAdapter(adapter);


        }


    }

    /**
     * 获取问卷json串，成功后打开问卷修改或详情页面
     */
    private void getQuestionaireInfo(String queVersionId, final String type) {
        // The version id is added to the query string as is, and the reply's queJson is required
        // before the next screen can open.
        NetUtils.getInstance().getDataAsynFromNet(getApplicationContext(), Constant.BASE_URL + Constant.GET_QUESTIONAIRE_INFOS + "?queVersionId=" + queVersionId, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", string);

                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // optJSONObject returns null if "result" is absent, and the chained call
                        // then throws a NullPointerException that the JSONException catch does not
                        // handle.
                        String queJson = jsonObject.optJSONObject("result").optString("queJson");
                        // The questionnaire JSON is stored on the shared record, which is passed
                        // whole as the "reportItemUpdate" extra.
                        reportItemUpdate.setQue_json(queJson);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ReportedRecordActivity_HC.this, QuestionnaireUpdateOrDetailActivity_HC.class);
                                intent.putExtra("reportItemUpdate", reportItemUpdate);
                                intent.putExtra("IsSignOut", IsSignOut);
                                intent.putExtra("IsAudioRecord", IsAudioRecord);
                                if ("可修改".equals(type)) {
                                    intent.putExtra("type", "edit");
                                } else {
                                    intent.putExtra("type", "display");
                                }
                                startActivity(intent);
                                // The popup is closed only after the new activity has been
                                // started.
                                popWindow.dismiss();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "问卷信息获取失败", Toast.LENGTH_LONG).show();
                                popWindow.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed; no toast is shown and the popup stays open.
                    e.printStackTrace();
                }


            }

            @Override
            public void failed(Call call, IOException e) {
                // A network failure shows the same toast as a non-200 reply and closes the popup.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "问卷信息获取失败", Toast.LENGTH_LONG).show();
                        popWindow.dismiss();
                    }
                });
            }
        });
    }


    /**
     * Rebuilds the edit grid from pictureList with a limit of 9 and mHandler, then wires the tap
     * on the trailing add tile.
     */
    private void saveImageData() {
        MyGridViewAdapter adapter = new MyGridViewAdapter(pictureList, ReportedRecordActivity_HC.this, 9, mHandler, 1);
        if (myGridView != null) {
            myGridView.setAdapter(adapter);

            myGridView.setOnItemClickListener((parent, view, position, id) -> {

                // 点击最后的添加项时选择图片
                if (position == pictureList.size()) {
                    mSelectPictures.clear();
                    // The picker allows only the remaining slots. For example, 4 existing pictures
                    // leave room for 5 more. CHOOSE_REQUEST is the request code checked in onActivityResult.
                    ImageUtil.selectPictureWithCompress(ReportedRecordActivity_HC.this, true, PictureConfig.MULTIPLE, 9 - pictureList.size(), mSelectPictures, PictureConfig.CHOOSE_REQUEST);
                }
            });
        }
    }

    /**
     * Picker selection buffer, cleared before each launch and refilled in onActivityResult.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            mSelectPictures.clear();
            // Replaces any earlier selection with the new picker result; an empty result gives a
            // toast and uploads nothing.
            mSelectPictures.addAll(PictureSelector.obtainMultipleResult(data));
            if (mSelectPictures.isEmpty()) {
                Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            for (int i = 0; i < mSelectPictures.size(); i++) {
                String path;
                // The compressed file is preferred, and the original path is used only when no
                // compressed copy exists.
                if (mSelectPictures.get(i).isCompressed()) {
                    path = mSelectPictures.get(i).getCompressPath();

                } else {
                    path = mSelectPictures.get(i).getRealPath();
                }
                // The remote key is built from the record id and the file name, for example id 42
                // and path /sdcard/a/b.jpg give zipoutput/42/case/pic/b.jpg. mHandler is handed
                // over, and case 6 above reads an "uploadOssUrl" from its message.
                MyApp.mService.asyncPutImage("zipoutput/" + reportItemUpdate.getId() + "/case/pic/" + path.substring(path.lastIndexOf("/") + 1), path, mHandler);


            }


        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reported_record;
    }

}
