/*
 * Shows a task's tracks in one of two modes chosen by the type string: "0" pages through history
 * tracks fetched from the server for the month shown in tvTime, and "1" lists locally stored
 * tracks whose uploadType is 未上传 or 上传失败. init reads the intent extras, sets which views are
 * visible, wires the listeners in initView and loads the first page. getData either posts a JSON
 * request and fills the pull-to-refresh list from the UI thread, or queries the local database
 * synchronously and fills the plain list. mHandler is handed to every adapter it builds, and its
 * codes 888 and 777 rebuild the local list. pageNo, totalPages, adapter, myTrackList and type are
 * shared by the refresh listener, the network callback and the handler.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyHistroyTracksAdapter;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.entity.MyTrack;
import com.velsalor.newxunchabao_xun.library.PullToRefreshBase;
import com.velsalor.newxunchabao_xun.library.PullToRefreshListView;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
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

public class HistoryTrackListActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.pull_to_refresh_listview)
    PullToRefreshListView pullToRefreshListview;
    @BindView(R.id.radiogroup)
    RadioGroup radiogroup;
    /**
     * Refreshable inner list of pullToRefreshListview; server-mode results are set on it, while
     * mListView2 holds local-mode results.
     */
    private ListView mListView;
    private TextView tvTime;
    private ListView mListView2;
    private CommomDialog mCommonDialog;
    /**
     * Last server page shown; set back to 1 when a first page is shown and advanced only after a
     * later page is appended, so a pull-up asks for pageNo + 1.
     */
    private int pageNo = 1;
    private String label;
    private MyHistroyTracksAdapter adapter;
    TimePickerView pvTime;
    private SimpleDateFormat simpleDateFormat;
    private String type = "0";//0历史轨迹列表;1未上传离线轨迹列表
    private String taskId;
    private List<MyTrack> myTrackList;
    private String projectId;
    /**
     * Page count from the latest server response's "pages" field, used to tell whether a pull-up
     * went past the end.
     */
    private int totalPages = 0;
    @BindView(R.id.radiobutton1)
    RadioButton radiobutton1;
    @BindView(R.id.radiobutton2)
    RadioButton radiobutton2;
    @BindView(R.id.text_tip)
    TextView textTip;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_tracks;
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this,R.color.white);
        // The "type" extra must be present, since switching on a null String throws
        // NullPointerException here and in initView and getData.
        type = getIntent().getStringExtra("type");
        projectId = getIntent().getStringExtra("projectId");
        taskId = getIntent().getStringExtra("taskId");
        mListView2 = findViewById(R.id.listview);
        mListView = pullToRefreshListview.getRefreshableView();
        tvTime = findViewById(R.id.tv_time);
        // The text this format puts in tvTime is also sent as selectDate by getData, so the label
        // doubles as the month filter; it starts at the current month.
        simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        Date curDate = new Date();
        tvTime.setText(simpleDateFormat.format(curDate));
        switch (type){
            case "0":
                tvTime.setVisibility(View.VISIBLE);
                break;
            case "1":
                tvTime.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        initView();
        getData(1,type);
    }

    private void initView() {
        switch (type){
            case "0":
                //设置mode
                pullToRefreshListview.setVisibility(View.VISIBLE);
                mListView2.setVisibility(View.GONE);
                // BOTH enables pull-down and pull-up, and the listener tells them apart with
                // isHeaderShown.
                pullToRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
                pullToRefreshListview.setScrollingWhileRefreshingEnabled(false);
                mListView = pullToRefreshListview.getRefreshableView();
                pullToRefreshListview.setOnRefreshListener(refreshView -> {
                    if (refreshView.isHeaderShown()) {
                        label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // 设置刷新中时的文字提示
                        pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                        // 设置下拉刷新中时的文字提示
                        pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                        // 设置释放后刷新时的文字提示
                        pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                        // 设置下拉更新时最后更新时间的提示
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
                        // Pull-down always reloads page 1, which replaces the adapter in the
                        // success callback.
                        getData(1,type);
                    } else {
                        label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                        // 设置上拉加载中时的文字提示
                        pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                        // 设置释放后加载时的文字提示
                        pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                        // 设置上拉加载时最后更新时间的提示
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);

                        // Pull-up asks for the next page. With pageNo 2 this requests page 3; if
                        // the server then reports 2 pages, a toast appears and pageNo stays 2.
                        getData(pageNo+1,type);
                    }
                });
                mListView = pullToRefreshListview.getRefreshableView();
                break;
            case "1":
                pullToRefreshListview.setVisibility(View.GONE);
                mListView2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Switching tabs changes type before reloading, so later pull gestures and handler
        // rebuilds use the new mode.
        radiogroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId){
                case R.id.radiobutton1:
                    pullToRefreshListview.setVisibility(View.VISIBLE);
                    mListView2.setVisibility(View.GONE);
                    type = "0";
                    tvTime.setVisibility(View.VISIBLE);
                    getData(1,type);
                    break;
                case R.id.radiobutton2:
                    pullToRefreshListview.setVisibility(View.GONE);
                    mListView2.setVisibility(View.VISIBLE);
                    type = "1";
                    tvTime.setVisibility(View.GONE);
                    SharePreferenceUtils.getInstance(getApplicationContext()).settempMidengToken2("");
                    getData(1,type);
                    break;
                default:
                    break;
            }
        });
        tvTime.setOnClickListener(view -> {
            // A new picker is built on every click; choosing a month writes it into tvTime and
            // reloads page 1, so the new month becomes the filter.
            pvTime = new TimePickerBuilder(HistoryTrackListActivity.this, (date, v) -> {//选中事件回调
                tvTime.setText(simpleDateFormat.format(date));
                getData(1,type);
                pvTime.dismiss();
            }).setTimeSelectChangeListener(date -> {

            }).setItemVisibleCount(3)
                    .setLineSpacingMultiplier(3f)
                    .setContentTextSize(18)
                    .setType(new boolean[]{true, true, false, false, false, false})// 只显示年月
                    .setTextColorCenter(getResources().getColor(R.color.mainColor))
                    .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                        @Override
                        public void customLayout(View v) {
                            // button calls returnData, which runs the selection callback above;
                            // button2 closes the picker without changing the month.
                            v.findViewById(R.id.button).setOnClickListener(v1 -> pvTime.returnData());

                            v.findViewById(R.id.button2).setOnClickListener(v12 -> pvTime.dismiss());
                        }
                    })
                    .build();
            pvTime.show();
        });

    }

    /**
     * page only matters in server mode; local mode always loads the whole matching set.
     */
    private void getData(int page, String type) {
        switch (type){
            case "0":
                // Checking the matching radio button keeps the tab in line with the mode when this
                // is called from init, refresh or the picker.
                radiobutton1.setChecked(true);
                // A sorted map makes the serialized JSON keys come out in alphabetical order.
                Map<String, String> params = new ConcurrentSkipListMap<>();
                params.put("projectId", projectId);
                params.put("taskId", taskId);
                params.put("selectDate", tvTime.getText()+"");
                params.put("pageNo", String.valueOf(page));
                params.put("pageSize", String.valueOf(10));
                String jsonString = JSON.toJSONString(params);
                try {
                    NetUtils.getInstance().post(1, this,Constant.BASE_URL + Constant.GET_TRACK_LIST, jsonString, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            // The body is read once; a null body throws NullPointerException,
                            // which the JSONException handler below does not catch.
                            String string = Objects.requireNonNull(response.body()).string();
                            Log.i("11111111111", string);
                            try {
                                JSONObject object = new JSONObject(string);
                                // Any code other than 200 shows the server's message instead of
                                // changing the list.
                                if(object.optInt("code")==200){
                                    JSONObject result = object.optJSONObject("result");
                                    JSONArray records = Objects.requireNonNull(result).optJSONArray("records");
                                    // totalPages is updated before the rows are parsed, so the
                                    // page check below uses this response's count.
                                    totalPages = result.optInt("pages");
                                    List<MyTrack> myTrackList = new ArrayList<>();
                                    // A response without "records" throws NullPointerException
                                    // from requireNonNull here.
                                    for (int i = 0; i < Objects.requireNonNull(records).length(); i++) {
                                        JSONObject trackObject = (JSONObject) records.get(i);
                                        MyTrack myTrack = new MyTrack();
                                        // optString yields an empty string for a missing key, so
                                        // absent fields become empty text, not null.
                                        myTrack.setWebkey(trackObject.optString("key"));
                                        myTrack.setTrid(trackObject.optString("trId"));
                                        myTrack.setStartTime(trackObject.optString("startTime"));
                                        myTrack.setEndTime(trackObject.optString("endTime"));
                                        myTrack.setIntervalTime(trackObject.optString("intervalTime"));
                                        myTrack.setStartAddress(trackObject.optString("startPlace"));
                                        myTrack.setEndAddress(trackObject.optString("endPlace"));
                                        myTrack.setDistance(trackObject.optString("distance"));
                                        myTrack.setTid(trackObject.optString("tid"));
                                        myTrack.setSid(trackObject.optString("sid"));
                                        myTrackList.add(myTrack);
                                    }
                                    // With rows present, a fresh adapter is built if none exists
                                    // or page is 1; otherwise rows are appended only when page is
                                    // not past totalPages.
                                    if (myTrackList.size() > 0) {
                                        runOnUiThread(() -> {
                                            if (adapter == null) {
                                                adapter = new MyHistroyTracksAdapter(myTrackList, HistoryTrackListActivity.this, type,mHandler,"上报");
                                                mListView.setAdapter(adapter);
                                                pageNo = 1;
                                            } else {
                                                if (page == 1) {
                                                    adapter = new MyHistroyTracksAdapter(myTrackList, HistoryTrackListActivity.this, type,mHandler,"上报");
                                                    mListView.setAdapter(adapter);
                                                    pageNo = 1;
                                                } else {
                                                    if (page > totalPages) {
                                                        Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        adapter.addAll(myTrackList, type);
                                                        pageNo++;
                                                    }
                                                }
                                            }
                                            // Every branch ends the refresh so the loading header
                                            // or footer does not stay visible.
                                            pullToRefreshListview.onRefreshComplete();
                                        });
                                    } else {
                                        runOnUiThread(() -> {
                                            // An empty page 1 shows an empty list; an empty later
                                            // page only ends the refresh, without a toast.
                                            if (page == 1) {
                                                adapter = new MyHistroyTracksAdapter(myTrackList, HistoryTrackListActivity.this, type,mHandler,"上报");
                                                adapter.notifyDataSetChanged();
                                                mListView.setAdapter(adapter);
                                            }
                                            pullToRefreshListview.onRefreshComplete();
                                        });
                                    }
                                }else{
                                    runOnUiThread(() -> {
                                        Toast.makeText(getApplicationContext(), object.optString("message"), Toast.LENGTH_LONG).show();
                                        pullToRefreshListview.onRefreshComplete();
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed JSON leaves the list unchanged but still ends the
                                // refresh.
                                runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            // A network failure ends the refresh without any message.
                            runOnUiThread(() -> {
                                pullToRefreshListview.onRefreshComplete();
                            });
                        }
                    });
                } catch (IOException e) {
                    // An IOException thrown by post itself is only printed, and the refresh
                    // indicator is not stopped here.
                    e.printStackTrace();
                }
                break;
            case "1":
                radiobutton2.setChecked(true);
                try {
                    // Matches rows for this taskId whose uploadType is either 未上传 or 上传失败; the
                    // query runs on the calling thread.
                    myTrackList = MyApp.dbUtils.findAll(Selector.from(MyTrack.class).where("taskId", "=",taskId).and(WhereBuilder.b("uploadType", "=", "未上传").or("uploadType", "=", "上传失败")));
                    if(myTrackList!=null&&myTrackList.size()>0){
                        // Compares o2 to o1, so start times sort as strings in descending order,
                        // e.g. "10:30" comes before "09:15".
                        Collections.sort(myTrackList, (o1, o2) -> {
                            String s1 = o1.getStartTime();
                            return o2.getStartTime().compareTo(s1);
                        });
                    }else{
                        // An empty list still gets an adapter, so the previous local results are
                        // cleared and a toast says there is nothing to upload.
                        myTrackList = new ArrayList<>();
                        Toast.makeText(getApplicationContext(), "暂无未上传轨迹", Toast.LENGTH_LONG).show();
                    }
                    adapter = new MyHistroyTracksAdapter(myTrackList, HistoryTrackListActivity.this, type, mHandler,"上报");
                    mListView2.setAdapter(adapter);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }



    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 888:
                    // Code 888 expects the track serialized in the message data under "myTrack".
                    MyTrack mTrack = (MyTrack) msg.getData().getSerializable("myTrack");
                    mCommonDialog = new CommomDialog(HistoryTrackListActivity.this, R.style.dialog, "未查询到有效轨迹点,是否删除?", (dialog, confirm) -> {
                        if (confirm) {
                            try {
                                // On confirmation the track row is deleted, then the local list is
                                // rebuilt with the same query and descending order as getData.
                                MyApp.dbUtils.delete(mTrack);
                                myTrackList = MyApp.dbUtils.findAll(Selector.from(MyTrack.class).where("taskId","=",taskId).and(WhereBuilder.b("uploadType","=", "未上传").or("uploadType","=", "上传失败")));
                                if(myTrackList!=null&&myTrackList.size()>0){
                                    Collections.sort(myTrackList, (o1, o2) -> {
                                        String s1 = o1.getStartTime();
                                        return o2.getStartTime().compareTo(s1);
                                    });
                                }else{
                                    myTrackList = new ArrayList<>();
                                }
                                adapter = new MyHistroyTracksAdapter(myTrackList, HistoryTrackListActivity.this, type,mHandler,"上报");
                                mListView2.setAdapter(adapter);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        // The dialog closes whether or not deletion was confirmed.
                        mCommonDialog.dismiss();
                    }).setTitle("提示").setPositiveButton("删除");
                    mCommonDialog.show();
                    break;
                case 777:
                    // Code 777 rebuilds the local list without deleting anything.
                    try {
                        myTrackList = MyApp.dbUtils.findAll(Selector.from(MyTrack.class).where("taskId","=",taskId).and(WhereBuilder.b("uploadType","=", "未上传").or("uploadType","=", "上传失败")));
                        if(myTrackList!=null&&myTrackList.size()>0){
                            Collections.sort(myTrackList, (o1, o2) -> {
                                String s1 = o1.getStartTime();
                                return o2.getStartTime().compareTo(s1);
                            });
                        }else{
                            myTrackList = new ArrayList<>();
                        }
                        // The new adapter takes the current type, which is "1" after the local tab
                        // was chosen.
                        adapter = new MyHistroyTracksAdapter(myTrackList, HistoryTrackListActivity.this, type,mHandler,"上报");
                        mListView2.setAdapter(adapter);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @OnClick(R.id.back)
    public void onViewClicked(View view) {
        // Only the back button is bound, and it just closes the activity.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /*******
     * 捕获返回键监听
     ********/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly and returns false instead of passing the event on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //监听到返回键后执行的动作
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
