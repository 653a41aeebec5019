/*
 * Shows one inspection project's rectification items in three status tabs, with three status
 * counters and a pull-to-refresh, paged list. init reads the project id and name from the intent,
 * sets up the list and tabs, starts the first refresh and requests the counters. Each refresh or
 * load-more posts a JSON body of projectId, a status list and page fields, then parses the records
 * into MyTask objects. It either replaces the adapter's rows (refresh) or appends to them (load
 * more). The fields pageNo, totalPages and type carry paging and tab state between these
 * asynchronous calls, and every view update runs through runOnUiThread.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.google.android.material.appbar.AppBarLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyViews.AppRadioButton;
import com.velsalor.newxunchabao_xun.MyViews.SpacesItemDecoration;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyTaskAdapter_ZG;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.MyTask;
import com.velsalor.newxunchabao_xun.lister.AppBarStateChangeListener;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
 * Screen for one project's rectification items. The bound views are the header, three counter
 * panels, the tab group and the refreshable list; only mXRecyclerView is used for paging.
 */
public class ZhengGaiProjectInfoActivity extends BaseActivity {
  @BindView(R.id.back)
  ImageView back;
  @BindView(R.id.projectName)
  TextView projectName;
  @BindView(R.id.layout_back)
  LinearLayout layoutBack;
  @BindView(R.id.iv_toTop)
  ImageView ivToTop;
  @BindView(R.id.daishenhe)
  TextView daishenhe;
  @BindView(R.id.tv_daishenhe)
  TextView tvDaishenhe;
  @BindView(R.id.mytask)
  RelativeLayout mytask;
  @BindView(R.id.layout_daishenhe)
  RelativeLayout layoutDaishenhe;
  @BindView(R.id.beibohui)
  TextView beibohui;
  @BindView(R.id.tv_beibohui)
  TextView tvBeibohui;
  @BindView(R.id.layout_beibohui)
  RelativeLayout layoutBeibohui;
  @BindView(R.id.pass)
  TextView pass;
  @BindView(R.id.tv_pass)
  TextView tvPass;
  @BindView(R.id.layout_pass)
  RelativeLayout layoutPass;
  @BindView(R.id.relayout)
  RelativeLayout relayout;
  @BindView(R.id.radiobutton1)
  AppRadioButton radiobutton1;
  @BindView(R.id.radiobutton2)
  AppRadioButton radiobutton2;
  @BindView(R.id.radiobutton3)
  AppRadioButton radiobutton3;
  @BindView(R.id.radiogroup)
  RadioGroup radiogroup;
  @BindView(R.id.linearLayout)
  LinearLayout linearLayout;
  @BindView(R.id.listview_lixian)
  RecyclerView mRecyclerView;
  @BindView(R.id.pull_to_refresh_listview)
  XRecyclerView mXRecyclerView;
  @BindView(R.id.text_tip)
  TextView textTip;
  @BindView(R.id.layout)
  LinearLayout layout;
  @BindView(R.id.title)
  TextView title;
  @BindView(R.id.appbarLayout)
  AppBarLayout appbarLayout;
  /**
   * 当前页
   */
  private int pageNo = 1;
  /**
   * 总页数
   */
  private int totalPages = 0;
  /**
   * 当前选中的标签："0"、"1"、"2"
   */
  private String type = "0";
  /**
   * Rebound to a new list on every getZhengGaiList call, so it holds only the most recent
   * response's records, not everything on screen.
   */
  private List<MyTask> mMyTaskList;
  private MyTaskAdapter_ZG mMyZhengGaiaskAdapter;
  /**
   * Both come from intent extras in init. projectId goes into every request body and every MyTask,
   * and projectname is passed to each MyTask and to the screens opened from onClick.
   */
  private String projectId, projectname;
  /**
   * Status codes for the next request. Rebuilt before each post and serialized at once, so
   * reassigning it later does not change a body that was already sent.
   */
  private List<Integer> mList;
  /**
   * A ConcurrentSkipListMap keeps keys in sorted order, so the JSON always lists pageNo, pageSize,
   * projectId, statusList in that order. It rejects null values, so a missing projectId extra
   * makes put throw NullPointerException.
   */
  private Map<String, Object> reqBody;

  /**
   * Bridge for other components: the handler is passed to the adapter, and any message whose what
   * is 666 restarts a refresh of the current tab.
   */
  private final Handler mHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      if (msg.what == 666) {
        // refresh() makes the list call the onRefresh listener set in initView, which reloads page
        // 1 of the selected tab.
        mXRecyclerView.refresh();
      }
      super.handleMessage(msg);
    }
  };

  @Override protected int getLayoutId() {
    return R.layout.activity_zheng_gai_project_info;
  }

  /**
   * Reads the extras before initView, because initView starts the first refresh and every request
   * carries projectId.
   */
  @Override protected void init() {
    StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
    projectId = getIntent().getStringExtra("projectId");
    projectname = getIntent().getStringExtra("projectName");
    // Names longer than 16 characters are split after the eighth character. For example, a
    // 20-character name shows 8 characters, a line break, then the remaining 12. Shorter or empty
    // names are shown unchanged.
    if (!TextUtils.isEmpty(projectname) && projectname.length() > 16) {
      projectName.setText(projectname.substring(0, 8) + "\n" + projectname.substring(8, projectname.length()));
    } else {
      projectName.setText(projectname);
    }
    initView();
    getStatusCount();
  }

  /**
   * Fetches how many items the project has in statuses 1, 4 and 3 and writes them into the three
   * counters. Any failure or non-200 code shows 0 in all three.
   */
  private void getStatusCount() {
    mList = new ArrayList<>();
    mList.add(1);
    mList.add(4);
    mList.add(3);
    reqBody = new ConcurrentSkipListMap<>();
    reqBody.put("projectId", projectId);
    reqBody.put("statusList", mList);
    String json = JSON.toJSONString(reqBody);
    try {
      // NetUtils is not shown. The callback below only touches views through runOnUiThread.
      NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_STATUS_COUNT, json, new NetUtils.MyNetCall() {
        @Override public void success(Call call, Response response) throws IOException {
          String string = Objects.requireNonNull(response.body()).string();
          Log.i("11111111111", string);
          JSONObject jsonObject;
          try {
            jsonObject = new JSONObject(string);
            // Any code other than 200 takes the else branch: the server message is toasted and the
            // counters are zeroed.
            if (jsonObject.optInt("code") == 200) {
              JSONObject result = jsonObject.optJSONObject("result");
              runOnUiThread(new Runnable() {
                @Override public void run() {
                  // The result object is keyed by status code as a string. Key "1" feeds the
                  // pending-review counter, "4" the rejected counter and "3" the approved counter,
                  // the same codes that were sent in statusList.
                  tvDaishenhe.setText(result.optString("1"));
                  tvBeibohui.setText(result.optString("4"));
                  tvPass.setText(result.optString("3"));
                }
              });
            } else {
              runOnUiThread(() -> {
                Toast.makeText(getApplicationContext(), jsonObject.optString("message"),
                    Toast.LENGTH_LONG).show();
                runOnUiThread(new Runnable() {
                  @Override public void run() {
                    tvDaishenhe.setText("0");
                    tvBeibohui.setText("0");
                    tvPass.setText("0");
                  }
                });
              });
            }
          } catch (JSONException e) {
            // A body that is not valid JSON only logs the trace, so the counters keep whatever
            // text they showed before.
            e.printStackTrace();
          }
        }

        // A network failure sets all three counters to 0, the same as a non-200 answer but without
        // a toast.
        @Override public void failed(Call call, IOException e) {
          runOnUiThread(new Runnable() {
            @Override public void run() {
              tvDaishenhe.setText("0");
              tvBeibohui.setText("0");
              tvPass.setText("0");
            }
          });
        }
      });
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the adapter and list, wires paging to getZhengGaiList, starts the first load, and hooks
   * up the tabs and the scroll-to-top button.
   */
  private void initView() {
    mMyTaskList = new ArrayList<>();
    // The adapter starts with the current tab type. Later setData and addAll calls pass the tab
    // that each response belongs to.
    mMyZhengGaiaskAdapter = new MyTaskAdapter_ZG(mMyTaskList, ZhengGaiProjectInfoActivity.this, mHandler, type);
    LinearLayoutManager linearLayoutManager =
        new LinearLayoutManager(getApplicationContext());
    //设置RecyclerView 布局
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    // SpacesItemDecoration reads these four keys: 20 for bottom_space and 0 for every other side.
    HashMap<String, Integer> itemOffsets = new HashMap<>();
    itemOffsets.put("top_space", 0);
    itemOffsets.put("bottom_space", 20);
    itemOffsets.put("left_space", 0);
    itemOffsets.put("right_space", 0);
    mXRecyclerView.addItemDecoration(new SpacesItemDecoration(itemOffsets, true));
    //设置XRecyclerView 布局
    mXRecyclerView.setLayoutManager(linearLayoutManager);
    //设置Adapter
    mXRecyclerView.setAdapter(mMyZhengGaiaskAdapter);
    // Both callbacks wait 1000 ms on a new main-thread Handler before requesting. They read type
    // and pageNo when that delay ends, not when the gesture happened.
    mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override public void onRefresh() {
        //刷新数据
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            // A refresh always asks for page 1. pageNo is reset to 1 only after the answer
            // arrives.
            getZhengGaiList(1, type, "刷新");
          }
        }, 1000);
      }

      @Override public void onLoadMore() {
        //加载更多数据
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            // pageNo is the last page already shown, so this asks for the next page. pageNo
            // advances only after that page loads successfully.
            getZhengGaiList(pageNo + 1, type, "加载更多");
          }
        }, 1000);
      }
    });
    // First load of the default tab "0".
    mXRecyclerView.refresh();
    // Each tab maps to the type string that getZhengGaiList switches on. Changing it and calling
    // refresh reloads page 1 for the new tab, replacing the rows shown.
    radiogroup.setOnCheckedChangeListener((group, checkedId) -> {
      switch (checkedId) {
        case R.id.radiobutton1:
          type = "0";
          mXRecyclerView.refresh();
          break;
        case R.id.radiobutton2:
          type = "1";
          mXRecyclerView.refresh();
          break;
        case R.id.radiobutton3:
          type = "2";
          mXRecyclerView.refresh();
          break;
        default:
          break;
      }
    });

    // The scroll-to-top button is visible only while the app bar is fully collapsed. It is hidden
    // when the bar is expanded or partly open.
    appbarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
      @Override public void onStateChanged(AppBarLayout appBarLayout, State state) {
        if (state == State.EXPANDED) {
          ivToTop.setVisibility(View.GONE);
        } else if (state == State.COLLAPSED) {
          ivToTop.setVisibility(View.VISIBLE);
        } else {
          ivToTop.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Loads one page of ten items for a tab. page is the page number to request. type chooses the
   * status list and tab ("0", "1", "2"; anything else does nothing). flag is "刷新" to replace the
   * rows or "加载更多" to append them.
   */
  private void getZhengGaiList(int page, String type, String flag) {
    // Each call starts a fresh list that holds only the records from this response. A refresh
    // shows it in place of the rows, and a load-more page is appended to the rows already shown.
    final List<MyTask> taskList = mMyTaskList = new ArrayList<>();
    String json;
    // The three branches differ only in the radio button they check and badge, and in the status
    // codes they send. Parsing and paging are the same in all three.
    switch (type) {
      case "0":
        // Keeps the checked tab in step with type. When this actually changes the checked button,
        // the RadioGroup listener runs and starts another refresh for that tab.
        radiobutton1.setChecked(true);
        // Tab "0" requests only status 0.
        mList = new ArrayList<>();
        mList.add(0);
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", this.projectId);
        reqBody.put("statusList", mList);
        // Page fields are sent as strings, for example pageNo "2" and pageSize "10".
        reqBody.put("pageNo", String.valueOf(page));
        reqBody.put("pageSize", String.valueOf(10));
        json = JSON.toJSONString(reqBody);
        try {
          NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_ZHENGGAI_DATA_INDEX_LIST, json, new NetUtils.MyNetCall() {
            @Override public void success(Call call, Response response) throws IOException {
              String string = Objects.requireNonNull(response.body()).string();
              Log.i("11111111111", string);
              try {
                JSONObject jsonObject = new JSONObject(string);
                if (jsonObject.optInt("code") == 200) {
                  JSONObject result = jsonObject.optJSONObject("result");
                  JSONArray jsonArray = result.optJSONArray("records");
                  // totalPages is written here, before the UI runnable below reads it to decide
                  // whether more pages remain.
                  totalPages = result.optInt("pages");
                  int total = result.optInt("total");
                  runOnUiThread(new Runnable() {
                    @Override public void run() {
                      // The tab badge shows the server's total across all pages, not the number of
                      // rows loaded. A total of 0 swaps the list for the text tip.
                      radiobutton1.setNumberDot(true, total + "");
                      if (total > 0) {
                        textTip.setVisibility(View.GONE);
                        mXRecyclerView.setVisibility(View.VISIBLE);
                      } else {
                        textTip.setVisibility(View.VISIBLE);
                        mXRecyclerView.setVisibility(View.GONE);
                      }
                    }
                  });
                  if ("刷新".equals(flag)) {
                    taskList.clear();
                  }
                  // Missing fields become "" through optString and 0 through optInt, so a sparse
                  // record still yields a MyTask. projectId and projectName come from this screen,
                  // not from the record.
                  for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    MyTask myTask = new MyTask();
                    myTask.setDepartmentId(jsonObject2.optString("departmentId"));
                    myTask.setDepartmentName(jsonObject2.optString("departmentName"));
                    myTask.setAnswerBaseId(jsonObject2.optString("answerBaseId"));
                    myTask.setDataIndexName(jsonObject2.optString("dataIndexName"));
                    myTask.setCreateTime(jsonObject2.optString("createTime"));
                    myTask.setCurrentAuditAdvice(jsonObject2.optString("currentAuditAdvice"));
                    myTask.setReformCreateTime(jsonObject2.optString("reformCreateTime"));
                    myTask.setId(jsonObject2.optString("id"));
                    myTask.setDataIndexId(jsonObject2.optString("dataIndexId"));
                    myTask.setProjectId(ZhengGaiProjectInfoActivity.this.projectId);
                    myTask.setProjectName(projectname);
                    myTask.setStatus(jsonObject2.optInt("status"));
                    taskList.add(myTask);
                  }
                  // Paging trace with 3 pages: a refresh shows page 1 and sets pageNo to 1. A
                  // load-more of page 2 appends it, sets pageNo to 2 and, since 2 < 3, ends the
                  // loading state. A load-more of page 3 appends it, sets pageNo to 3 and, since 3
                  // is not < 3, marks the list as having no more pages.
                  runOnUiThread(() -> {
                    if ("加载更多".equals(flag)) {
                      pageNo = pageNo + 1;
                      if (page < totalPages) {
                        if (mXRecyclerView != null) {
                          mXRecyclerView.loadMoreComplete();
                          mMyZhengGaiaskAdapter.addAll(taskList, type);
                        }
                      } else {
                        if (mXRecyclerView != null) {
                          mXRecyclerView.setNoMore(true);
                          mMyZhengGaiaskAdapter.addAll(taskList, type);
                        }
                      }
                    } else {
                      // Replaces the adapter's rows with this page and resets pageNo, so the next
                      // load-more asks for page 2.
                      mMyZhengGaiaskAdapter.setData(taskList, type);
                      pageNo = 1;
                      if (mXRecyclerView != null) {
                        mXRecyclerView.refreshComplete();
                      }
                    }
                  });
                } else {
                  // A non-200 answer shows the server message and calls refreshComplete even for a
                  // load-more. pageNo and the rows stay as they were.
                  runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                    mXRecyclerView.refreshComplete();
                  });
                }
              } catch (JSONException e) {
                // Malformed JSON stops the refresh spinner. Rows parsed before the error are never
                // shown, because the UI merge runnable is not reached.
                e.printStackTrace();
                runOnUiThread(() -> mXRecyclerView.refreshComplete());
              }
            }

            // A network failure ends the spinner of this load. pageNo and the list stay
            // unchanged.
            @Override public void failed(Call call, IOException e) {
              runOnUiThread(() -> {
                if ("刷新".equals(flag)) {
                  mXRecyclerView.refreshComplete();
                } else {
                  mXRecyclerView.loadMoreComplete();
                }
              });
            }
          });
        } catch (IOException e) {
          e.printStackTrace();
        }
        break;
      // Tab "1" requests statuses 1, 2, 3 and 4 together.
      case "1":
        radiobutton2.setChecked(true);
        mList = new ArrayList<>();
        mList.add(1);
        mList.add(2);
        mList.add(3);
        mList.add(4);
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", this.projectId);
        reqBody.put("statusList", mList);
        reqBody.put("pageNo", String.valueOf(page));
        reqBody.put("pageSize", String.valueOf(10));
        json = JSON.toJSONString(reqBody);
        try {
          NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_ZHENGGAI_DATA_INDEX_LIST, json, new NetUtils.MyNetCall() {
            @Override public void success(Call call, Response response) throws IOException {
              String string = Objects.requireNonNull(response.body()).string();
              Log.i("11111111111", string);
              try {
                JSONObject jsonObject = new JSONObject(string);
                if (jsonObject.optInt("code") == 200) {
                  JSONObject result = jsonObject.optJSONObject("result");
                  JSONArray jsonArray = result.optJSONArray("records");
                  totalPages = result.optInt("pages");
                  int total = result.optInt("total");
                  runOnUiThread(new Runnable() {
                    @Override public void run() {
                      radiobutton2.setNumberDot(true, total + "");
                      if (total > 0) {
                        textTip.setVisibility(View.GONE);
                        mXRecyclerView.setVisibility(View.VISIBLE);
                      } else {
                        textTip.setVisibility(View.VISIBLE);
                        mXRecyclerView.setVisibility(View.GONE);
                      }
                    }
                  });
                  if ("刷新".equals(flag)) {
                    taskList.clear();
                  }
                  for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    MyTask myTask = new MyTask();
                    myTask.setDepartmentId(jsonObject2.optString("departmentId"));
                    myTask.setDepartmentName(jsonObject2.optString("departmentName"));
                    myTask.setAnswerBaseId(jsonObject2.optString("answerBaseId"));
                    myTask.setDataIndexName(jsonObject2.optString("dataIndexName"));
                    myTask.setCreateTime(jsonObject2.optString("createTime"));
                    myTask.setCurrentAuditAdvice(jsonObject2.optString("currentAuditAdvice"));
                    myTask.setReformCreateTime(jsonObject2.optString("reformCreateTime"));
                    myTask.setId(jsonObject2.optString("id"));
                    myTask.setDataIndexId(jsonObject2.optString("dataIndexId"));
                    myTask.setProjectId(ZhengGaiProjectInfoActivity.this.projectId);
                    myTask.setProjectName(projectname);
                    myTask.setStatus(jsonObject2.optInt("status"));
                    taskList.add(myTask);
                  }
                  runOnUiThread(() -> {
                    if ("加载更多".equals(flag)) {
                      pageNo = pageNo + 1;
                      if (page < totalPages) {
                        if (mXRecyclerView != null) {
                          mXRecyclerView.loadMoreComplete();
                          mMyZhengGaiaskAdapter.addAll(taskList, type);
                        }
                      } else {
                        if (mXRecyclerView != null) {
                          mXRecyclerView.setNoMore(true);
                          mMyZhengGaiaskAdapter.addAll(taskList, type);
                        }
                      }
                    } else {
                      mMyZhengGaiaskAdapter.setData(taskList, type);
                      pageNo = 1;
                      if (mXRecyclerView != null) {
                        mXRecyclerView.refreshComplete();
                      }
                    }
                  });
                } else {
                  runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                    mXRecyclerView.refreshComplete();
                  });
                }
              } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(() -> mXRecyclerView.refreshComplete());
              }
            }

            @Override public void failed(Call call, IOException e) {
              runOnUiThread(() -> {
                if ("刷新".equals(flag)) {
                  mXRecyclerView.refreshComplete();
                } else {
                  mXRecyclerView.loadMoreComplete();
                }
              });
            }
          });
        } catch (IOException e) {
          e.printStackTrace();
        }
        break;
      // Tab "2" requests only status 5.
      case "2":
        radiobutton3.setChecked(true);
        mList = new ArrayList<>();
        mList.add(5);
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", this.projectId);
        reqBody.put("statusList", mList);
        reqBody.put("pageNo", String.valueOf(page));
        reqBody.put("pageSize", String.valueOf(10));
        json = JSON.toJSONString(reqBody);
        try {
          NetUtils.getInstance().post(1, this, Constant.BASE_URL + Constant.GET_ZHENGGAI_DATA_INDEX_LIST, json, new NetUtils.MyNetCall() {
            @Override public void success(Call call, Response response) throws IOException {
              String string = Objects.requireNonNull(response.body()).string();
              Log.i("11111111111", string);
              try {
                JSONObject jsonObject = new JSONObject(string);
                if (jsonObject.optInt("code") == 200) {
                  JSONObject result = jsonObject.optJSONObject("result");
                  JSONArray jsonArray = result.optJSONArray("records");
                  totalPages = result.optInt("pages");
                  int total = result.optInt("total");
                  runOnUiThread(new Runnable() {
                    @Override public void run() {
                      radiobutton3.setNumberDot(true, total + "");
                      if (total > 0) {
                        textTip.setVisibility(View.GONE);
                        mXRecyclerView.setVisibility(View.VISIBLE);
                      } else {
                        textTip.setVisibility(View.VISIBLE);
                        mXRecyclerView.setVisibility(View.GONE);
                      }
                    }
                  });
                  if ("刷新".equals(flag)) {
                    taskList.clear();
                  }
                  for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    MyTask myTask = new MyTask();
                    myTask.setDepartmentId(jsonObject2.optString("departmentId"));
                    myTask.setDepartmentName(jsonObject2.optString("departmentName"));
                    myTask.setAnswerBaseId(jsonObject2.optString("answerBaseId"));
                    myTask.setDataIndexName(jsonObject2.optString("dataIndexName"));
                    myTask.setCreateTime(jsonObject2.optString("createTime"));
                    myTask.setReformCreateTime(jsonObject2.optString("reformCreateTime"));
                    myTask.setCurrentAuditAdvice(jsonObject2.optString("currentAuditAdvice"));
                    myTask.setId(jsonObject2.optString("id"));
                    myTask.setDataIndexId(jsonObject2.optString("dataIndexId"));
                    myTask.setProjectId(ZhengGaiProjectInfoActivity.this.projectId);
                    myTask.setProjectName(projectname);
                    myTask.setStatus(jsonObject2.optInt("status"));
                    taskList.add(myTask);
                  }
                  runOnUiThread(() -> {
                    if ("加载更多".equals(flag)) {
                      pageNo = pageNo + 1;
                      if (page < totalPages) {
                        if (mXRecyclerView != null) {
                          mXRecyclerView.loadMoreComplete();
                          mMyZhengGaiaskAdapter.addAll(taskList, type);
                        }
                      } else {
                        if (mXRecyclerView != null) {
                          mXRecyclerView.setNoMore(true);
                          mMyZhengGaiaskAdapter.addAll(taskList, type);
                        }
                      }
                    } else {
                      mMyZhengGaiaskAdapter.setData(taskList, type);
                      pageNo = 1;
                      if (mXRecyclerView != null) {
                        mXRecyclerView.refreshComplete();
                      }
                    }
                  });
                } else {
                  runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                    mXRecyclerView.refreshComplete();
                  });
                }
              } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(() -> mXRecyclerView.refreshComplete());
              }
            }

            @Override public void failed(Call call, IOException e) {
              runOnUiThread(() -> {
                if ("刷新".equals(flag)) {
                  mXRecyclerView.refreshComplete();
                } else {
                  mXRecyclerView.loadMoreComplete();
                }
              });
            }
          });
        } catch (IOException e) {
          e.printStackTrace();
        }
        break;
      // An unknown type sends no request, so any spinner that started stays running.
      default:
        break;
    }
  }

  /**
   * One handler for header and counter clicks: scroll to top, open a filtered list for a counter,
   * or close the screen.
   */
  @OnClick({
      R.id.back, R.id.layout_beibohui, R.id.layout_daishenhe, R.id.layout_pass, R.id.iv_toTop, R.id.layout_back
  }) public void onClick(View view) {
    // Every branch shares this intent, which already carries projectName. Only the three counter
    // branches add a target and start it.
    Intent intent = new Intent();
    intent.putExtra("projectName", projectname);
    switch (view.getId()) {
      case R.id.iv_toTop:
        // Setting the AppBarLayout behavior's offset to 0 moves the app bar back to fully
        // expanded. The button is hidden right away, and the state listener keeps it hidden while
        // the bar stays expanded.
        CoordinatorLayout.LayoutParams layoutParams =
            (CoordinatorLayout.LayoutParams) appbarLayout.getLayoutParams();
        // The cast and the instanceof check skip the scroll when the app bar has no
        // AppBarLayout.Behavior.
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
          AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
          int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
          if (topAndBottomOffset != 0) {
            appBarLayoutBehavior.setTopAndBottomOffset(0);
          }
          if (ivToTop.getVisibility() == View.VISIBLE) {
            ivToTop.setVisibility(View.GONE);
          }
        }
        break;
      // Opens the list of rejected items for this project. The status extra is the label string,
      // not a numeric code.
      case R.id.layout_beibohui:
        intent.setClass(this, ZhengGaiWaitActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("status", "被驳回");
        startActivity(intent);
        break;
      // Opens the list of items pending review for this project.
      case R.id.layout_daishenhe:
        intent.setClass(this, ZhengGaiWaitActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("status", "待审核");
        startActivity(intent);
        break;
      // Opens the list of approved items for this project.
      case R.id.layout_pass:
        intent.setClass(this, ZhengGaiWaitActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("status", "审核通过");
        startActivity(intent);
        break;
      // Both the back arrow and its surrounding layout close this screen.
      case R.id.layout_back:
      case R.id.back:
        finish();
        break;
    }
  }
}
