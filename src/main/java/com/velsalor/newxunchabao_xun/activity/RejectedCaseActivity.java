/*
 * Shows a paged, pull-to-refresh list of one project's rejected cases, loaded by posting
 * projectId, pageNo and pageSize to the server and mapping each returned record into a ReportItem.
 * The list adapter and grid adapter get mHandler, and handler messages drive the rest: message 5
 * opens a bottom popup for one case, and messages 6 and 10 add or remove a photo. The popup shows
 * sign-in details, the property-area text, a photo grid and an edit button that opens
 * QuestionnaireUpdateOrDetailActivity. Photo and description edits are written straight to the
 * local database through MyApp.dbUtils, one column at a time. getPopupWindow must run before photo
 * messages arrive, because it sets reportItemUpdate, updateInfo and myGridView.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.velsalor.newxunchabao_xun.adapter.RejectedCaseAdapter;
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
 * 任务列表---被驳回的案件
 */
public class RejectedCaseActivity extends BaseActivity {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;

    @BindView(R.id.pull_to_refresh_listview)
    PullToRefreshListView pullToRefreshListview;
    @BindView(R.id.text_tip)
    TextView textTip;
    /**
     * Last page merged into the adapter. It resets to 1 on a page-1 load and grows only when a
     * later page is appended, so a bottom pull asks for pageNo + 1.
     */
    private int pageNo = 1;
    /**
     * Page count from the "pages" field of the latest successful response. Zero shows the empty
     * tip instead of the list, and a requested page above it gets the "reached the end" toast.
     */
    private int totalPages = 0;
    /**
     * Rebuilt on every request. The skip-list map keeps its keys sorted, so the JSON body lists
     * pageNo, pageSize, projectId in that order. It rejects null values, so a missing projectId
     * extra makes put throw a NullPointerException.
     */
    private Map<String, String> reqBody;
    private ListView mListview;
    /**
     * Case shown in the open popup. Message 5 sets it, and the popup fields, the photo messages
     * and the upload path all read it.
     */
    private ReportItemUpdate reportItemUpdate;
    private RejectedCaseAdapter mRejectedCaseAdapter;
    private String projectName;
    private String projectId;
    private String label;
    private TextView tv_address;
    private MyGridView myGridView;
    private PopupWindow popWindow;
    /**
     * Created anew for each popup. It carries the case id, the questionnaire version id and the
     * comma-joined photo string that the photo messages rebuild.
     */
    private UpdateInfo updateInfo;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * case below runs on the main thread and may touch views directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Starts as null so the first photo gets no leading comma.
            StringBuffer stringBuffer= null;
            switch (msg.what) {
                // 打开案件信息弹窗
                case 5:
                    // The sender puts the case into the message bundle under "reportItemUpdate". A
                    // missing case shows a toast instead of a popup.
                    reportItemUpdate = (ReportItemUpdate) msg.getData().getSerializable("reportItemUpdate");
                    if (reportItemUpdate != null) {
                        // Skips the popup if the activity is already finishing or gone, since a
                        // PopupWindow cannot attach to a destroyed window.
                        if (!ActivityUtil.isDestroy(RejectedCaseActivity.this)) {
                            getPopupWindow();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "案件信息获取失败!", Toast.LENGTH_LONG).show();
                    }
                    break;
                // 图片上传成功
                case 6:
                    // A finished upload. The new URL is added at the end of the list, and the grid
                    // is rebound before the joined string is rebuilt.
                    String uploadOssUrl = msg.getData().getString("uploadOssUrl");
                    LogUtil.i(uploadOssUrl);
                    pictureList.add(uploadOssUrl);
                    saveImageData();
                    if (pictureList != null && pictureList.size() > 0) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            // Joins the list with commas in list order, for example ["a", "b",
                            // "c"] becomes "a,b,c". An empty list stores "".
                            if (stringBuffer == null) {
                                stringBuffer = new StringBuffer();
                            } else {
                                stringBuffer.append(",");
                            }
                            stringBuffer.append(pictureList.get(i));
                        }
                        updateInfo.setSignInPhoto(stringBuffer.toString());
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    // 本地更改数据
                    reportItemUpdate.setSign_in_photo(updateInfo.getSignInPhoto());

                    // 更新数据库表
                    try {
                        MyApp.dbUtils.update(reportItemUpdate, "sign_in_photo");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case 200:
                    // Target of mRunnable, which fires two seconds after the last keystroke in the
                    // sign-in description. This case only logs.
                    Log.d("111111111111", "handleMessage() returned:输入完成 ");
                    break;
                case 666:
                    // Reloads from the first page, which replaces the adapter's data and resets
                    // pageNo to 1.
                    getData(1);
                    break;
                // 删除图片
                case 10:
                    // Index of the photo to drop, defaulting to 0 when absent. remove(int) removes
                    // by position, and an index outside the list throws IndexOutOfBoundsException.
                    int position = msg.getData().getInt("position", 0);
                    if (pictureList != null && pictureList.size() > 0) {
                        pictureList.remove(position);
                    }
                    // Rebinds the grid first so the removed photo disappears before the string is
                    // rebuilt and saved, using the same joining as case 6.
                    saveImageData();
                    if (pictureList != null && pictureList.size() > 0) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (stringBuffer == null) {
                                stringBuffer = new StringBuffer();
                            } else {
                                stringBuffer.append(",");
                            }
                            stringBuffer.append(pictureList.get(i));
                        }
                        updateInfo.setSignInPhoto(stringBuffer.toString());
                    } else {
                        updateInfo.setSignInPhoto("");
                    }
                    // 本地更改数据
                    reportItemUpdate.setSign_in_photo(updateInfo.getSignInPhoto());

                    // 更新数据库表
                    try {
                        MyApp.dbUtils.update(reportItemUpdate, "sign_in_photo");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    // runOnUiThread runs the toast at once here, because handleMessage is already
                    // on the main thread.
                    runOnUiThread(() -> ToastUtils.showLong("修改失败", RejectedCaseActivity.this));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Sign-in flag read from the "isSinIn" extra, defaulting to 1. A value of 1 shows the sign-in
     * section, photos and description in the popup, and any other value hides them.
     */
    private int IsSignIn = 1;
    /**
     * Ordered photo entries for the open case. The popup splits sign_in_photo into it, and each
     * change re-joins it into sign_in_photo. Its size also decides where the "add" cell sits and
     * how many more photos may be picked.
     */
    private List<String> pictureList = new ArrayList<String>();
    private final List<String> imageListSignInPass = new ArrayList<>();
    private final List<String> imageListSignOutPass = new ArrayList<>();


    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(RejectedCaseActivity.this, R.color.mainColor);
        // The extras must be read before getData, because the request body takes projectId from
        // this field.
        projectId = getIntent().getStringExtra("projectId");
        projectName = getIntent().getStringExtra("projectName");
        IsSignIn = getIntent().getIntExtra("isSinIn", 1);
        initView();
        getData(1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rejected_case;
    }

    @OnClick({R.id.back, R.id.layout_back})
    public void onClick() {
        this.finish();
    }


    private void initView() {
        // BOTH turns on the header pull (reload) and the footer pull (next page) on the same list.
        pullToRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
        // 是否在刷新的时候禁止滚动
        pullToRefreshListview.setScrollingWhileRefreshingEnabled(false);
        // The inner ListView that getData later attaches RejectedCaseAdapter to.
        mListview = pullToRefreshListview.getRefreshableView();
        pullToRefreshListview.setOnRefreshListener(refreshView -> {
            // 使用PullToRefreshBase的抽象类来确定刚上刷新还是下拉刷新。
            if (refreshView.isHeaderShown()) {
                // 下拉刷新
                label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                // Update the LastUpdatedLabe
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);

                // A pull from the top always asks for page 1, which makes the response replace the
                // list rather than add to it.
                getData(1);
            } else {
                // 上拉加载底部
                label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                // Update the LastUpdatedLabe
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);

                // Asks for the page after the last merged one, for example page 3 when pageNo is
                // 2. pageNo changes only once that page arrives and is added.
                getData(pageNo + 1);
            }
        });
        mListview = pullToRefreshListview.getRefreshableView();
    }


    /**
     * 获取数据
     */
    private void getData(final int reqPageNo) {
        // The reqPageNo argument goes into the body, and the lambdas below compare against it.
        // This keeps each response tied to the page it asked for, even if pageNo changes in the
        // meantime.
        reqBody = new ConcurrentSkipListMap<String, String>();
        reqBody.put("projectId", projectId);
        reqBody.put("pageNo", String.valueOf(reqPageNo));
        reqBody.put("pageSize", String.valueOf(10));
        String reqBodys = JSON.toJSONString(reqBody);
        try {
            // Every view change inside these callbacks goes through runOnUiThread. Every path,
            // whether success, parse error, server error or network failure, ends with
            // onRefreshComplete so the pull spinner stops.
            NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.REJECTED_TASK_LIST,
                    reqBodys, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            // The response body can be read only once, so the string is kept and
                            // parsed from this copy.
                            String jsonStr = response.body().string();
                            Log.i("11111111111", jsonStr);
                            JSONObject jsonobject = null;
                            try {
                                jsonobject = new JSONObject(jsonStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                                return;
                            }
                            // Only code 200 is treated as data. Any other code shows the server's
                            // "message" field as a toast.
                            if (jsonobject.optInt("code") == 200) {// 请求数据ok
                                JSONObject obj = jsonobject.optJSONObject("result");
                                // A missing "result" object makes requireNonNull throw, and so
                                // does a missing "records" array in the loop condition.
                                JSONArray jsonArray = Objects.requireNonNull(obj).optJSONArray("records");
                                totalPages = obj.optInt("pages");
                                // Chooses between the list and the empty-state tip from the total
                                // page count alone, before looking at this page's records.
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

                                final List<ReportItem> pageItems = new ArrayList<ReportItem>();
                                for (int i = 0; i < Objects.requireNonNull(jsonArray).length(); i++) {
                                    JSONObject recordJsonObject = null;
                                    try {
                                        recordJsonObject = (JSONObject) jsonArray.get(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    ReportItem reportItem = new ReportItem();
                                    // The project id comes from the activity, not from the record.
                                    // The record's "id" is stored as current_base_id.
                                    reportItem.setProject_id(projectId);
                                    reportItem.setSign_out_location(recordJsonObject.optString("signOutLocation"));
                                    reportItem.setOperateId(recordJsonObject.optString("operateId"));
                                    reportItem.setStatus(recordJsonObject.optString("currentStatus"));
                                    reportItem.setApproval_advice(recordJsonObject.optString("currentApprovalAdvice"));
                                    reportItem.setUserName(recordJsonObject.optString("userName"));
                                    reportItem.setQue_version_id(recordJsonObject.optString("queVersionId"));
                                    reportItem.setTerminalType(recordJsonObject.optString("terminalType"));
                                    reportItem.setCreate_time(recordJsonObject.optString("createTime"));
                                    reportItem.setAreaName(recordJsonObject.optString("areaName"));
                                    reportItem.setSign_in_location(recordJsonObject.optString("signInLocation"));
                                    reportItem.setTaskId(recordJsonObject.optString("taskId"));
                                    reportItem.setCurrent_base_id(recordJsonObject.optString("id"));
                                    pageItems.add(reportItem);
                                }

                                if (pageItems.size() > 0) {
                                    runOnUiThread(() -> {
                                        // The first response builds the adapter and sets pageNo to
                                        // 1, whatever page was requested.
                                        if (mRejectedCaseAdapter == null) {
                                            mRejectedCaseAdapter = new RejectedCaseAdapter(
                                                    pageItems, RejectedCaseActivity.this, mHandler);
                                            mListview.setAdapter(mRejectedCaseAdapter);
                                            pageNo = 1;
                                        } else {
                                            // Example: totalPages 3 and pageNo 2. A bottom pull
                                            // requests page 3, which is appended, and pageNo
                                            // becomes 3. A further request for page 4 that still
                                            // returns records only shows the end toast and appends
                                            // nothing.
                                            if (reqPageNo == 1) {
                                                mRejectedCaseAdapter.setData(pageItems);
                                                pageNo = 1;
                                            } else if (reqPageNo > totalPages) {
                                                Toast.makeText(getApplicationContext(), "已经到底了！",
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                mRejectedCaseAdapter.addAll(pageItems);
                                                pageNo++;
                                            }

                                        }
                                        pullToRefreshListview.onRefreshComplete();
                                    });
                                } else {
                                    runOnUiThread(() -> {
                                        // An empty page 1 swaps in a fresh adapter over the empty
                                        // list, which clears any earlier rows. An empty later page
                                        // changes nothing and only stops the spinner.
                                        if (reqPageNo == 1) {
                                            mRejectedCaseAdapter = new RejectedCaseAdapter(
                                                    pageItems, RejectedCaseActivity.this, mHandler);
                                            mRejectedCaseAdapter.notifyDataSetChanged();
                                            mListview.setAdapter(mRejectedCaseAdapter);
                                        }
                                        pullToRefreshListview.onRefreshComplete();
                                    });

                                }
                            } else {
                                // Copied into a final local so the lambda can capture it.
                                JSONObject errorObject = jsonobject;
                                runOnUiThread(() -> {
                                    Toast.makeText(getApplicationContext(),
                                            errorObject.optString("message"), Toast.LENGTH_LONG)
                                            .show();
                                    pullToRefreshListview.onRefreshComplete();

                                });

                            }

                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            runOnUiThread(() -> {
                                pullToRefreshListview.onRefreshComplete();
                            });

                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void getPopupWindow() {
        // A new UpdateInfo per popup, seeded with the case id and the questionnaire version id.
        updateInfo = new UpdateInfo();
        updateInfo.setId(reportItemUpdate.getId());
        updateInfo.setQueVersionID(reportItemUpdate.getQue_version_id());

        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_wait_check, null, false);
        // The focusable flag, with INPUT_METHOD_NEEDED and ADJUST_RESIZE below, lets the
        // description EditText get the soft keyboard and resizes the popup around it.
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dims the activity to half alpha while the popup is up. The dismiss listener receives
        // this activity.
        PWUtils.backgroundAlpha(0.5f, this);
        popWindow.setOnDismissListener(new PopupDismissListener(this));
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        // The popup takes 90% of the screen height, for example 1800 px on a 2000 px display, and
        // is anchored to the bottom of the decor view.
        popWindow.setHeight(Math.round(height * 0.9f));
        popWindow.setAnimationStyle(R.style.pop_shop_anim);
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        myGridView = view.findViewById(R.id.gridView);
        RelativeLayout layoutDingwei = view.findViewById(R.id.layout_dingwei);
        LinearLayout layoutZhaopian = view.findViewById(R.id.layout_zhaopian);
        TextView tvQiandaoxinxi = view.findViewById(R.id.tv_qiandaoxinxi);
        ImageView imageEmpty = view.findViewById(R.id.image_empty);
        // 物业区域描述
        TextView tvAreaDescription = view.findViewById(R.id.tv_areaDescription);
        TextView tvAreaDescriptionContent = view.findViewById(R.id.areaDescription);
        RelativeLayout layoutAreaDescription = view.findViewById(R.id.layout_areaDescription);

        EditText description = view.findViewById(R.id.description);

        // Property-area text for the case. Whether it is empty, together with IsSignIn, decides
        // which popup sections appear.
        String value2 = reportItemUpdate.getValue2();
        tvAreaDescriptionContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Tells the parent not to intercept touches from press through move, so the area text can
        // scroll inside the popup. Release gives interception back. Returning false leaves the
        // event to the scrolling movement method.
        tvAreaDescriptionContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v
                            .getParent()
                            .requestDisallowInterceptTouchEvent(false);

                }
                return false;
            }
        });
        // With no area text and no sign-in, only the empty image shows. Otherwise the sign-in
        // group follows IsSignIn and the area group follows value2, each on its own.
        if (PWUtils.isEmpty(value2) && IsSignIn != 1) {// 不展示物业区域，也不是已签到状态

            description.setVisibility(View.GONE);
            imageEmpty.setVisibility(View.VISIBLE);
            tvQiandaoxinxi.setVisibility(View.GONE);
            layoutDingwei.setVisibility(View.GONE);
            layoutZhaopian.setVisibility(View.GONE);
            layoutAreaDescription.setVisibility(View.GONE);
            tvAreaDescription.setVisibility(View.GONE);

        } else {
            imageEmpty.setVisibility(View.GONE);
            if (IsSignIn == 1) {
                tvQiandaoxinxi.setVisibility(View.VISIBLE);
                layoutDingwei.setVisibility(View.VISIBLE);
                layoutZhaopian.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
                tvQiandaoxinxi.setVisibility(View.GONE);
                layoutDingwei.setVisibility(View.GONE);
                layoutZhaopian.setVisibility(View.GONE);
            }

            if (!PWUtils.isEmpty(value2)) {
                layoutAreaDescription.setVisibility(View.VISIBLE);
                tvAreaDescription.setVisibility(View.VISIBLE);
                tvAreaDescriptionContent.setText(value2);
            } else {
                layoutAreaDescription.setVisibility(View.GONE);
                tvAreaDescription.setVisibility(View.GONE);
            }
        }

        ImageView ivXiala = view.findViewById(R.id.xiala);

        // Splits the stored string on commas, for example "a,b" becomes [a, b]. An empty string,
        // null or the literal "null" gives an empty list, so the grid shows only the add cell.
        String signInPhoto = reportItemUpdate.getSign_in_photo();
        pictureList.clear();
        if (!"".equals(signInPhoto) && signInPhoto != null && !"null".equals(signInPhoto)) {
            String[] dataArray = signInPhoto.split(",");

            if (dataArray != null && dataArray.length > 0) {
                pictureList.addAll(Arrays.asList(dataArray));
            }
        } else {
            pictureList = new ArrayList<String>();
        }
        // Binds the grid now that myGridView exists. Earlier calls from handler messages skip the
        // binding because the grid is still null.
        saveImageData();


        ivXiala.setOnClickListener(v -> {
            popWindow.dismiss();
        });

        tv_address = view.findViewById(R.id.address);
        tv_address.setText(PWUtils.getString(reportItemUpdate.getSign_in_location()));


        description.setText(PWUtils.getString(reportItemUpdate.getSign_in_description()));
        View ivSubmit = view.findViewById(R.id.button);
        // Opens the edit screen with the whole case as an extra and type "edit", then closes the
        // popup if it is still showing.
        ivSubmit.setOnClickListener(v -> {
            Intent intent = new Intent(RejectedCaseActivity.this, QuestionnaireUpdateOrDetailActivity.class);
            intent.putExtra("reportItemUpdate", reportItemUpdate);
            intent.putExtra("type", "edit");
            startActivity(intent);
            if (popWindow.isShowing()) {
                popWindow.dismiss();
            }
        });


        // 签到说明
        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 2000);//两秒
            }

            @Override
            public void afterTextChanged(Editable s) {
                reportItemUpdate.setSign_in_description(s.toString());
                // 更新数据库表
                try {
                    MyApp.dbUtils.update(reportItemUpdate, "sign_in_description");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

    }

    /**
     * Builds a new adapter over the current pictureList each time the list changes, passing a
     * limit of 9 and mHandler so the grid can post messages back.
     */
    private void saveImageData() {
        MyGridViewAdapter myGridViewAdapter = new MyGridViewAdapter(pictureList, RejectedCaseActivity.this, 9, mHandler, 1);
        if (myGridView != null) {
            myGridView.setAdapter(myGridViewAdapter);
            myGridView.setOnItemClickListener((parent, view, position, id) -> {
                // A tap one past the last photo opens the picker. The picker may return up to 9
                // minus the current count, so 5 photos allow 4 more. Request code CHOOSE_REQUEST is matched
                // in onActivityResult.
                if (position == pictureList.size()) {
                    mSelectPictures.clear();
                    ImageUtil.selectPictureWithCompress(RejectedCaseActivity.this, true, PictureConfig.MULTIPLE, 9 - pictureList.size(), mSelectPictures, PictureConfig.CHOOSE_REQUEST);
                }
            });
        }

    }

    /**
     * Reused buffer for picker results. It is cleared before each pick and again when results
     * arrive.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker returns here without touching the photo list.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            mSelectPictures.clear();
            // A null result list makes requireNonNull throw. An empty one shows the
            // selection-failed toast.
            mSelectPictures.addAll(Objects.requireNonNull(selectList));
            if (mSelectPictures.isEmpty()) {
                Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            for (int i = 0; i < mSelectPictures.size(); i++) {
                String imgPath;
                // Uses the compressed file when the picker made one, and the original file path
                // otherwise.
                if (mSelectPictures.get(i).isCompressed()) {
                    imgPath = mSelectPictures.get(i).getCompressPath();
                } else {
                    imgPath = mSelectPictures.get(i).getRealPath();
                }
                // Upload key built from the case id and the file name, for example id 42 and
                // "/sdcard/x/img.jpg" give "zipoutput/42/case/pic/img.jpg". Two files with the
                // same name in one case get the same key.
                final String OSS_IMG_PATH = "zipoutput/"
                        + reportItemUpdate.getId() + "/case/pic/"
                        + imgPath.substring(imgPath.lastIndexOf("/") + 1);
                // Starts one upload per picked file and passes mHandler along. The list grows only
                // when case 6 receives an "uploadOssUrl", one entry per message.
                MyApp.mService.asyncPutImage(OSS_IMG_PATH, imgPath, mHandler);
            }
        }
    }

    /**
     * Shared by the description watcher, which removes and re-posts it on each keystroke, so
     * message 200 is sent only after two quiet seconds.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // runnable的内容会在2秒后执行
            mHandler.sendEmptyMessage(200);
        }
    };


}
