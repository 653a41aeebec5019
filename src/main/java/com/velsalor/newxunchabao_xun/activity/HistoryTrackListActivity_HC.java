/*
 * Lists a task's recorded tracks in one of two modes chosen by type. Mode "0" pages through tracks
 * fetched from the server for a chosen month. Mode "1" reads tracks stored locally whose upload
 * state is one of two not-uploaded values. init reads the intent extras and the mode, and initView
 * wires pull-to-refresh, the mode radio group and the month picker, each of which calls getData to
 * fill the matching list. The server path parses responses on the network callback and switches to
 * the UI thread before it touches the adapter, pageNo or the refresh state, while mHandler is
 * handed to every adapter and reacts to messages 777 and 888 by reloading the local list or
 * deleting one track after confirmation.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.app.Dialog;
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
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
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

public class HistoryTrackListActivity_HC extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.radiobutton1)
    RadioButton radiobutton1;
    @BindView(R.id.radiobutton2)
    RadioButton radiobutton2;
    @BindView(R.id.radiogroup)
    RadioGroup radiogroup;
    private TextView tvTime;
    /**
     * Year-month pattern whose output is both the visible label and, read back from tvTime, the
     * selectDate value sent to the server, so changing the pattern changes the request.
     */
    private SimpleDateFormat simpleDateFormat;
    TimePickerView pvTime;
    private MyHistroyTracksAdapter adapter;
    /**
     * Holds the local database list; the server path builds its own local list and never writes
     * this field.
     */
    private List<MyTrack> myTrackList;
    @BindView(R.id.pull_to_refresh_listview)
    PullToRefreshListView pullToRefreshListview;
    private ListView mListView;
    private ListView mListView2;
    /**
     * Last page merged into the server list: a pull-up requests pageNo + 1, only a successful
     * append advances it, and any first-page load resets it to 1.
     */
    private int pageNo = 1;
    /**
     * Page count from the most recent server response; it is written on the network thread and
     * read on the UI thread to stop paging past the end.
     */
    private int totalPages = 0; //总页数
    private String label;
    private String projectId;
    private String taskId;
    /**
     * Current mode, "0" for the paged server list or "1" for locally stored tracks; init
     * overwrites it from the intent and the radio group switches it.
     */
    private String type = "0";

    /**
     * Kept in a field so the dialog's own close listener can dismiss it.
     */
    private CommomDialog mCommonDialog;

    @BindView(R.id.text_tip)
    TextView textTip;

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(HistoryTrackListActivity_HC.this, R.color.white);

        // Only "0" and "1" are handled below, and switching on a null String throws
        // NullPointerException, so the type extra must be present.
        type = getIntent().getStringExtra("type");
        projectId = getIntent().getStringExtra("projectId");
        taskId = getIntent().getStringExtra("taskId");
        mListView2 = findViewById(R.id.listview);
        // mListView is the ListView inside the pull-to-refresh widget and receives server results,
        // while mListView2 receives local results.
        mListView = pullToRefreshListview.getRefreshableView();
        tvTime = findViewById(R.id.tv_time);
        simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        // The label starts at the current month, so the first server request asks for this month's
        // tracks.
        tvTime.setText(simpleDateFormat.format(new Date()));
        switch (type) {
            case "0":
                tvTime.setVisibility(View.VISIBLE);
                break;
            case "1":
                tvTime.setVisibility(View.GONE);
                break;
        }

        // Must run before getData, which relies on the views and listeners that initView sets up.
        initView();
        getData(1, type);

    }

    /**
     * Shows the list that matches the starting mode and attaches pull-to-refresh only in server
     * mode, then installs the radio-group and month-picker listeners for both modes.
     */
    private void initView() {

        switch (type) {
            case "0":
                pullToRefreshListview.setVisibility(View.VISIBLE);
                mListView2.setVisibility(View.GONE);

                // BOTH enables the header pull for a reload and the footer pull for the next page,
                // and scrolling is blocked while a refresh is showing.
                pullToRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
                pullToRefreshListview.setScrollingWhileRefreshingEnabled(false);
                mListView = pullToRefreshListview.getRefreshableView();
                // 上提加载 下拉刷新
                pullToRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The header is shown only for a pull-down from the top, which reloads
                        // page 1; otherwise the footer was pulled and the page after pageNo is
                        // requested, e.g. pageNo 2 asks for page 3.
                        if (refreshView.isHeaderShown()) {
                            // 下拉刷新
                            label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                            pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                            pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");

                            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
                            // 开始加载
                            getData(1, type);
                        } else {
                            // 上拉加载
                            label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            pullToRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");

                            pullToRefreshListview.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                            pullToRefreshListview.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");

                            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
                            // 上拉加载更多...
                            getData(pageNo + 1, type);

                        }

                    }
                });
                mListView = pullToRefreshListview.getRefreshableView();
                break;
            case "1":
                pullToRefreshListview.setVisibility(View.GONE);
                mListView2.setVisibility(View.VISIBLE);
                break;
        }
        // Switching mode swaps which list is visible, stores the new type and reloads page 1;
        // getData then re-checks the same button, and because the checked id does not change, this
        // listener does not fire again.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radiobutton1://已上传

                        pullToRefreshListview.setVisibility(View.VISIBLE);
                        mListView2.setVisibility(View.GONE);
                        type = "0";
                        tvTime.setVisibility(View.VISIBLE);
                        getData(1, type);
                        break;
                    case R.id.radiobutton2://未上传

                        pullToRefreshListview.setVisibility(View.GONE);
                        mListView2.setVisibility(View.VISIBLE);
                        type = "1";
                        tvTime.setVisibility(View.GONE);
                        // Writes an empty value through settempMidengToken2 each time local mode
                        // is chosen, before the local list is read.
                        SharePreferenceUtils.getInstance(getApplicationContext()).settempMidengToken2("");
                        getData(1, type);
                        break;
                }
            }
        });


        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on every tap, and it shows only the year and month columns
                // to match the label format.
                pvTime = new TimePickerBuilder(HistoryTrackListActivity_HC.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // Paging restarts at page 1 because the request's selectDate is read from
                        // this label.
                        tvTime.setText(simpleDateFormat.format(date));
                        getData(1, type);
                        pvTime.dismiss();
                    }
                }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                }).setItemVisibleCount(3)
                        .setLineSpacingMultiplier(3.0f)
                        .setContentTextSize(18)
                        .setType(new boolean[]{true, true, false, false, false, false})
                        .setTextColorCenter(getResources().getColor(R.color.mainColor))
                        .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                            @Override
                            public void customLayout(View v) {
                                v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // returnData hands the wheel's current date to the
                                        // OnTimeSelectListener above, which sets the label,
                                        // reloads and dismisses; the second button only dismisses.
                                        pvTime.returnData();
                                    }
                                });
                                v.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pvTime.dismiss();
                                    }
                                });
                            }
                        })
                        .build();
                pvTime.show();
            }
        });


    }


    /**
     * Loads page n for the given mode, with the parameter shadowing the field so callers pass the
     * mode explicitly. Server mode posts asynchronously and returns at once, while local mode
     * queries and sets the adapter synchronously on the calling thread.
     */
    private void getData(int n, String type) {

        switch (type) {
            case "0":
                // Keeps the radio buttons in step with the requested mode; if the checked id
                // changes, the group listener runs and itself calls getData for page 1.
                radiobutton1.setChecked(true);
                // This map keeps its keys sorted and rejects null values, so a null projectId or
                // taskId throws NullPointerException here before any request is made; the page
                // size is fixed at 10.
                Map pMap = new ConcurrentSkipListMap();
                pMap.put("projectId", projectId);
                pMap.put("taskId", taskId);
                pMap.put("selectDate", tvTime.getText() + "");
                pMap.put("pageNo", String.valueOf(n));
                pMap.put("pageSize", String.valueOf(10));
                String json = JSON.toJSONString(pMap);

                try {
                    NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_TRACK_LIST_HECHA, json, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            // Runs on the network callback thread, and a null body throws here;
                            // all view and adapter work below is posted with runOnUiThread.
                            String result = Objects.requireNonNull(response.body()).string();
                            Log.i("11111111111", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Only code 200 counts as success; any other code shows the
                                // server's message in a toast.
                                if (jsonObject.optInt("code") == 200) {
                                    JSONObject resultObject = jsonObject.optJSONObject("result");
                                    JSONArray recordList = Objects.requireNonNull(resultObject).optJSONArray("records");
                                    // A missing pages field yields 0 from optInt.
                                    totalPages = resultObject.optInt("pages");
                                    List<MyTrack> myTrackList = new ArrayList<>();
                                    // A missing records array throws NullPointerException from
                                    // requireNonNull, not JSONException.
                                    for (int i = 0; i < Objects.requireNonNull(recordList).length(); i++) {
                                        JSONObject jsonObject2 = (JSONObject) recordList.get(i);
                                        MyTrack myTrack = new MyTrack();
                                        myTrack.setWebkey(jsonObject2.optString("key"));
                                        myTrack.setTrid(jsonObject2.optString("trId"));
                                        myTrack.setStartTime(jsonObject2.optString("startTime"));
                                        myTrack.setEndTime(jsonObject2.optString("endTime"));
                                        myTrack.setIntervalTime(jsonObject2.optString("intervalTime"));
                                        myTrack.setStartAddress(jsonObject2.optString("startPlace"));
                                        myTrack.setEndAddress(jsonObject2.optString("endPlace"));
                                        myTrack.setDistance(jsonObject2.optString("distance"));
                                        myTrack.setTid(jsonObject2.optString("tid"));
                                        myTrack.setSid(jsonObject2.optString("sid"));
                                        myTrackList.add(myTrack);
                                    }
                                    if (myTrackList.size() > 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A new adapter is made for the server list when
                                                // none exists yet, or when the current one was last
                                                // attached to the local list; this path always
                                                // resets pageNo to 1, even when n is above 1.
                                                if (adapter == null || mListView2.getAdapter() == adapter) {
                                                    adapter = new MyHistroyTracksAdapter(myTrackList, HistoryTrackListActivity_HC.this, type, mHandler, "核查");
                                                    mListView.setAdapter(adapter);
                                                    pageNo = 1;
                                                } else {//列表已经显示过了（已经加载并显示过第一页了）
                                                    // With a server adapter already showing, page 1
                                                    // replaces its rows, a page past totalPages only
                                                    // shows a toast, and any other page appends and
                                                    // advances pageNo. E.g. with totalPages 3 and pageNo
                                                    // 2, n 3 appends and pageNo becomes 3, while n 4
                                                    // would show the toast and append nothing.
                                                    if (n == 1) {//是第一页
                                                        adapter.setData(myTrackList, type);
                                                        pageNo = 1;
                                                    } else if (n > totalPages) {
                                                        Toast.makeText(getApplicationContext(), "已经到底了！", Toast.LENGTH_SHORT).show();
                                                    } else {//不是第一页
                                                        adapter.addAll(myTrackList, type);
                                                        pageNo = pageNo + 1;
                                                    }
                                                }

                                                // Every server branch, including errors and
                                                // failures, ends by closing the refresh indicator so
                                                // the list can be pulled again.
                                                pullToRefreshListview.onRefreshComplete();
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // An empty first page installs an empty adapter so
                                                // earlier rows disappear; an empty later page leaves
                                                // the list as it is.
                                                if (n == 1) {
                                                    adapter = new MyHistroyTracksAdapter(myTrackList, HistoryTrackListActivity_HC.this, type, mHandler, "核查");
                                                    adapter.notifyDataSetChanged();
                                                    mListView.setAdapter(adapter);
                                                }
                                                pullToRefreshListview.onRefreshComplete();
                                            }
                                        });

                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                            pullToRefreshListview.onRefreshComplete();
                                        }
                                    });

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed JSON is only logged, but the refresh indicator still
                                // closes.
                                runOnUiThread(() -> pullToRefreshListview.onRefreshComplete());
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pullToRefreshListview.onRefreshComplete();
                                }
                            });
                        }
                    });
                } catch (IOException e) {
                    // An IOException from starting the post is only logged.
                    e.printStackTrace();
                }
                break;
            case "1":
                radiobutton2.setChecked(true);

                //获取数据库中未上传的轨迹
                try {
                    // Selects this task's rows whose uploadType matches either of the two
                    // not-uploaded values; WhereBuilder groups the OR so it joins the taskId
                    // condition as a single AND term.
                    myTrackList = MyApp.dbUtils.findAll(Selector.from(MyTrack.class).where("taskId", "=", taskId).and(WhereBuilder.b("uploadType", "=", "未上传").or("uploadType", "=", "上传失败")));
                    if (myTrackList != null && myTrackList.size() > 0) {
                        // Compares start-time strings in reverse natural order so the greatest
                        // string comes first; whether that is the newest track depends on the
                        // stored format.
                        Collections.sort(myTrackList, (item1, item2) -> {
                            String rank1 = item1.getStartTime();
                            String rank2 = item2.getStartTime();
                            return rank2.compareTo(rank1);
                        });

                    } else {
                        // An empty result still gets an empty adapter so the list clears, and a
                        // toast tells the user there is nothing to show.
                        myTrackList = new ArrayList<>();
                        Toast.makeText(getApplicationContext(), "暂无未上传轨迹", Toast.LENGTH_LONG).show();
                    }
                    adapter = new MyHistroyTracksAdapter(myTrackList, HistoryTrackListActivity_HC.this, type, mHandler, "核查");
                    mListView2.setAdapter(adapter);

                } catch (DbException e) {
                    // A database error is only logged, and the previous adapter stays in place.
                    e.printStackTrace();
                }
                break;
        }
    }


    @OnClick(R.id.back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_tracks;
    }


    /**
     * Created on the thread that builds the activity, so messages are handled on the main thread;
     * this same handler is given to every adapter built in this class.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // 777 repeats the local-list query and rebuilds the adapter with the current type,
                // without a toast when the list is empty.
                case 777: //本地轨迹

                    try {
                        myTrackList = MyApp.dbUtils.findAll(Selector.from(MyTrack.class).where("taskId", "=", taskId).and(WhereBuilder.b("uploadType", "=", "未上传").or("uploadType", "=", "上传失败")));
                        if (myTrackList != null && myTrackList.size() > 0) {

                            Collections.sort(myTrackList, (o1, o2) -> {
                                String rank1 = o1.getStartTime();
                                String rank2 = o2.getStartTime();
                                return rank2.compareTo(rank1);
                            });

                        } else {
                            myTrackList = new ArrayList<>();
                        }
                        adapter = new MyHistroyTracksAdapter(myTrackList, HistoryTrackListActivity_HC.this, type, mHandler, "核查");
                        mListView2.setAdapter(adapter);

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case 888: //删除无效的本地轨迹

                    // The track to delete arrives as a Serializable under the key myTrack in the
                    // message's bundle.
                    MyTrack delTrack = (MyTrack) msg.getData().getSerializable("myTrack");
                    mCommonDialog = new CommomDialog(HistoryTrackListActivity_HC.this, R.style.dialog, "未查询到有效轨迹点,是否删除?", new CommomDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            // Only a confirmed choice deletes the row and reloads the local list;
                            // in either case the dialog is dismissed.
                            if (confirm) {

                                try {
                                    MyApp.dbUtils.delete(delTrack);
                                    myTrackList = MyApp.dbUtils.findAll(Selector.from(MyTrack.class).where("taskId", "=", taskId).and(WhereBuilder.b("uploadType", "=", "未上传").or("uploadType", "=", "上传失败")));
                                    if (myTrackList != null && myTrackList.size() > 0) {

                                        Collections.sort(myTrackList, (o1, o2) -> {
                                            String rank1 = o1.getStartTime();
                                            String rank2 = o2.getStartTime();
                                            return rank2.compareTo(rank1);
                                        });

                                    } else {
                                        myTrackList = new ArrayList<>();
                                    }
                                    adapter = new MyHistroyTracksAdapter(myTrackList, HistoryTrackListActivity_HC.this, type, mHandler, "核查");
                                    mListView2.setAdapter(adapter);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                            }
                            mCommonDialog.dismiss();
                        }
                    }).setTitle("提示").setPositiveButton("删除");
                    mCommonDialog.show();
                    break;
            }
            // Messages with any other what value only reach the base Handler.
            super.handleMessage(msg);
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and returns false instead of passing the key on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
