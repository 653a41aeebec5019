/*
 * Lets the user pick areas from a tree that is loaded from the server one level at a time, then
 * claims tasks for the chosen area ids. init reads the project, sub-project and questionnaire ids
 * and a mode flag from the launching Intent, and fetches the first level from either the report
 * endpoints (上报) or the check endpoints (核查). Tapping a row fetches that row's children, and the
 * reply either inserts them below the row or removes its descendants, on the UI thread. mHandler,
 * handed to each TreeViewAdapter, keeps selectElements. The button fetches a token and then posts
 * selectElements to the claim endpoint of the same mode, finishing with RESULT_OK on success.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.TreeViewAdapter;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.AreaInfo;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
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
 * @name 选择省市
 */
public class SelectAreaActivity extends BaseActivity {

    /**
     * Views injected by ButterKnife; layoutBack and back both close the screen in onClick, and
     * button starts the claim of the chosen areas.
     */
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.text_tip)
    TextView textTip;
    /**
     * Shows the area tree as a flat list: a tap on a row inserts its children right after it or
     * removes its descendants, so tree depth is carried only by each AreaInfo's level.
     */
    @BindView(R.id.pull_to_refresh_listview)
    ListView listview;
    private ArrayList<AreaInfo> elements;
    /**
     * Rebuilt on each successful child reply as the rows shown at tap time followed by the fetched
     * children; the expand step scans it for rows whose parentId matches the tapped row.
     */
    private ArrayList<AreaInfo> elementsData;

    /**
     * Read once from the launching Intent in init and sent unchanged in every area request and
     * claim request.
     */
    private String projectId;
    private String subProjectId;
    private String questionnaireId;
    /**
     * Holds the rows parsed from the latest area reply; each parse assigns a new list, so
     * reassigning it does not change a list object already handed to an adapter.
     */
    private List<AreaInfo> mAreaInfoList;
    /**
     * Area ids the user has chosen, kept free of duplicates by mHandler; it stays null until the
     * first add message and is sent as areaIdList when claiming.
     */
    private List<String> selectElements;

    /**
     * Chooses between the report endpoints (上报) and the check endpoints (核查); init overwrites this
     * default with the Intent extra, which is null when the extra is absent.
     */
    private String flag = "上报";
    /**
     * Request body shared by every request method and rebuilt on each call. ConcurrentSkipListMap
     * iterates keys in sorted order, so the JSON lists keys alphabetically whatever order they are
     * put in, and it throws NullPointerException on a null value, so each value put here must be
     * non-null.
     */
    private Map<String, Object> reqBody;

    /**
     * Handed to each TreeViewAdapter; passing it in is the only route shown by which
     * selectElements gets filled. Message what 2 adds and what 3 removes the id stored under the
     * bundle key areaId. Created as a field, it binds to the looper of the thread that constructs
     * the activity, so handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Removes the id only when it is present; a repeated remove message for the same
                // id changes nothing.
                case 3: // 删除
                    if (selectElements.contains(msg.getData().getString("areaId")))
                        selectElements.remove(msg.getData().getString("areaId"));
                    break;
                case 2: // 添加
                    // The list is created lazily on the first add message.
                    if (selectElements == null)
                        selectElements = new ArrayList<>();
                    // Adding only ids that are absent keeps the list duplicate-free: two add
                    // messages for id 7 leave a single 7.
                    if (!selectElements.contains(msg.getData().getString("areaId")))
                        selectElements.add(msg.getData().getString("areaId"));
                    break;
                default:
                    break;
            }

            // Hands the message on to the base Handler after the selection is updated.
            super.handleMessage(msg);
        }
    };

    /**
     * Loads the first level of the tree with an empty code. An empty or missing flag falls into
     * the report branch, exactly like 上报.
     */
    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        projectId = getIntent().getStringExtra("projectId");
        subProjectId = getIntent().getStringExtra("subProjectId");
        questionnaireId = getIntent().getStringExtra("questionnaireId");
        // getStringExtra returns null when the extra is absent, which PWUtils.isEmpty is checked
        // against before the switch runs.
        flag = getIntent().getStringExtra("flag");
        if (!PWUtils.isEmpty(flag)) {
            // A flag other than 上报 or 核查 matches no case, so no request is sent and the list stays
            // empty.
            switch (flag) {
                case "上报": // 上报
                    getAreaInfoById_shangbao(projectId, subProjectId, questionnaireId, "");
                    break;
                case "核查": // 核查
                    getAreaInfoById_hecha(projectId, subProjectId, questionnaireId, "");
                    break;
            }
        } else {
            getAreaInfoById_shangbao(projectId, subProjectId, questionnaireId, "");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_area;
    }

    /**
     * 获取任务省市列表 我的上报任务
     */
    private void getAreaInfoById_shangbao(String projectId, String subProjectId, String questionnaireId, String areaId) {
        // Builds the first-level request; the caller's areaId goes out as code, and init always
        // passes an empty string here.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("subProjectId", PWUtils.getString(subProjectId));
        reqBody.put("questionnaireId", questionnaireId);
        reqBody.put("code", areaId);
        String json = JSON.toJSONString(reqBody);
        try {
            // Posts the JSON to the report area endpoint; the reply arrives in success or failed,
            // and all view and toast work inside them goes through runOnUiThread.
            NetUtils.getInstance().post(1, this,
                    Constant.BASE_URL + Constant.GET_AREA_LIST, json, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            // The body is read once into a string; a null body makes
                            // requireNonNull throw NullPointerException instead of parsing.
                            String result = Objects.requireNonNull(response.body()).string();
                            LogUtil.i(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // optInt yields 0 when code is missing or not a number, so such a
                                // reply falls into the error-message branch.
                                int code1 = jsonObject.optInt("code");

                                if (code1 == 200) {
                                    JSONArray ja = jsonObject.optJSONArray("result");
                                    // A missing or empty result array shows the no-plots toast and
                                    // leaves the current list untouched.
                                    if (ja != null && ja.length() > 0) {
                                        // Each entry becomes an AreaInfo; optString gives an empty
                                        // string and optInt gives 0 for absent fields, so a node
                                        // without isLeafNode is treated as expandable later,
                                        // because only the value 1 stops expansion.
                                        mAreaInfoList = new ArrayList<AreaInfo>();
                                        for (int i = 0, count = ja.length(); i < count; i++) {
                                            JSONObject jsonObject2 = (JSONObject) ja.get(i);
                                            AreaInfo areaInfo = new AreaInfo();
                                            areaInfo.setId(jsonObject2.optString("id"));
                                            areaInfo.setParentId(jsonObject2.optString("parentId"));
                                            areaInfo.setName(jsonObject2.optString("name"));
                                            areaInfo.setLevel(jsonObject2.optInt("level"));
                                            areaInfo.setCode(jsonObject2.optString("code"));
                                            areaInfo.setIsLeafNode(jsonObject2.optInt("isLeafNode"));
                                            areaInfo.setSort(jsonObject2.optInt("sort"));
                                            mAreaInfoList.add(areaInfo);
                                        }

                                        // Adapter and click listener are created on the UI thread;
                                        // each top-level reply installs a new adapter, dropping
                                        // any rows expanded under the previous one.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // The parsed list is passed for both list arguments,
                                                // together with mHandler and this activity.
                                                final TreeViewAdapter tvAdapter = new TreeViewAdapter(mAreaInfoList, mAreaInfoList, mHandler,
                                                        SelectAreaActivity.this);

                                                listview.setAdapter(tvAdapter);
                                                // A tap does not change the list right away; it asks
                                                // the server for the row's children, and the reply
                                                // decides whether the row expands or collapses.
                                                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view,
                                                                            int position, long id) {
                                                        // 选择树节点
                                                        AreaInfo element = (AreaInfo) tvAdapter.getItem(position);
                                                        // The list returned by getElements is what the
                                                        // expand and collapse steps edit in place before
                                                        // calling notifyDataSetChanged.
                                                        List<AreaInfo> elements = tvAdapter.getElements();

                                                        // The list is captured when the row is tapped, and the
                                                        // row's index is looked up again when the reply arrives.
                                                        getAreaInfoById_shangbao2(projectId, subProjectId, questionnaireId, element, position, tvAdapter, elements);
                                                    }
                                                });

                                            }
                                        });

                                    } else {
                                        runOnUiThread(() -> {
                                            Toast.makeText(SelectAreaActivity.this, "该层级下暂无可领取地块", Toast.LENGTH_LONG).show();
                                        });
                                    }

                                } else {
                                    runOnUiThread(() -> {
                                        Toast.makeText(SelectAreaActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                    });
                                }

                            } catch (JSONException e) {
                                // A reply that is not valid JSON is only printed; no toast appears
                                // and the list stays as it was.
                                e.printStackTrace();
                            }

                        }

                        // Called when the request itself fails; the user sees a network error
                        // toast.
                        @Override
                        public void failed(Call call, IOException e) {
                            runOnUiThread(() -> {
                                Toast.makeText(SelectAreaActivity.this, "加载失败，请检查网络", Toast.LENGTH_LONG).show();
                            });
                        }
                    });
        } catch (IOException e) {
            // An IOException thrown while starting the request is only printed.
            e.printStackTrace();

        }

    }

    /**
     * 获取任务省市列表 树形结构2 我的上报任务
     */
    private void getAreaInfoById_shangbao2(String projectId, String subProjectId, String questionnaireId, AreaInfo element, final int position, final TreeViewAdapter tvAdapter, final List<AreaInfo> elements) {
        // Child request: same endpoint as the first level, with the tapped row's code as code. The
        // put order differs from the first-level method, but the sorted map gives the serialized
        // JSON the same key order.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("questionnaireId", questionnaireId);
        reqBody.put("subProjectId", PWUtils.getString(subProjectId));
        reqBody.put("code", element.getCode());
        String json = JSON.toJSONString(reqBody);
        try {
            NetUtils.getInstance().post(1, this,
                    Constant.BASE_URL + Constant.GET_AREA_LIST, json, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String result = Objects.requireNonNull(response.body()).string();
                            LogUtil.i(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code1 = jsonObject.optInt("code");

                                if (code1 == 200) {
                                    // Starts from a copy of the rows shown at tap time, so the
                                    // expand loop scans the old rows first and then the new
                                    // children.
                                    elementsData = new ArrayList<>();
                                    elementsData.addAll(elements);

                                    JSONArray ja = jsonObject.optJSONArray("result");
                                    if (ja != null && ja.length() > 0) {
                                        mAreaInfoList = new ArrayList<AreaInfo>();
                                        for (int i = 0, count = ja.length(); i < count; i++) {
                                            JSONObject jsonObject2 = (JSONObject) ja.get(i);
                                            AreaInfo areaInfo = new AreaInfo();
                                            areaInfo.setId(jsonObject2.optString("id"));
                                            areaInfo.setParentId(jsonObject2.optString("parentId"));
                                            areaInfo.setName(jsonObject2.optString("name"));
                                            areaInfo.setLevel(jsonObject2.optInt("level"));
                                            areaInfo.setCode(jsonObject2.optString("code"));
                                            areaInfo.setIsLeafNode(jsonObject2.optInt("isLeafNode"));
                                            areaInfo.setSort(jsonObject2.optInt("sort"));
                                            mAreaInfoList.add(areaInfo);
                                        }

                                        // Appending after the visible rows keeps the fetched
                                        // children in server order for the expand loop.
                                        elementsData.addAll(mAreaInfoList);

                                        // The tree is edited on the UI thread because the
                                        // adapter's list is what the ListView draws from.
                                        runOnUiThread(() -> {
                                            // Leaf rows never expand or collapse: the children
                                            // request was still sent, but its reply is discarded
                                            // here.
                                            if (element.getIsLeafNode() == 1) { // 判断是否是子节点
                                                return;
                                            }
                                            // If the row has left the list since the tap, for
                                            // example because its parent was collapsed before this
                                            // reply arrived, indexOf returns -1 and nothing
                                            // changes.
                                            int current = elements.indexOf(element);
                                            if (current < 0) {
                                                return;
                                            }
                                            // Collapsing collects the run of rows after the tapped
                                            // one whose level is deeper, stopping at the first row
                                            // of the same or a shallower level. Example: rows
                                            // A(1), A1(2), A1a(3), B(1) with A at index 0: indexes
                                            // 1 and 2 are collected, index 3 ends the scan,
                                            // leaving A, B.
                                            if (element.isExpanded()) {
                                                element.setExpanded(false);
                                                List<AreaInfo> removeChildren = new ArrayList<AreaInfo>();
                                                for (int i = current + 1; i < elements.size(); i++) {
                                                    if (element.getLevel() >= elements.get(i).getLevel()) {
                                                        break;
                                                    }
                                                    removeChildren.add(elements.get(i));
                                                }
                                                // Rows are removed only after the scan, so the
                                                // loop's indexes stay valid while it runs.
                                                elements.removeAll(removeChildren);
                                                tvAdapter.notifyDataSetChanged();
                                            } else {
                                                // Expanding inserts every item of elementsData whose
                                                // parentId equals the tapped id directly below the
                                                // row, in the order found, each marked collapsed.
                                                // Example: tapped row at index 2 with children C1
                                                // and C2 puts C1 at 3 and C2 at 4, because n starts
                                                // at 1 and grows after each insert.
                                                element.setExpanded(true);
                                                int n = 1;
                                                for (AreaInfo item : elementsData) {
                                                    if (element.getId().equals(item.getParentId())) {
                                                        item.setExpanded(false);
                                                        elements.add(current + n, item);
                                                        n++;
                                                    }
                                                }
                                                // The list was changed in place, so the adapter is
                                                // told to redraw.
                                                tvAdapter.notifyDataSetChanged();
                                            }
                                        });


                                    } else {
                                        // An empty child list only shows the no-plots toast; the
                                        // tapped row keeps its current expanded or collapsed
                                        // state.
                                        runOnUiThread(() -> {
                                            Toast.makeText(SelectAreaActivity.this, "该层级下暂无可领取地块", Toast.LENGTH_LONG).show();
                                        });
                                    }

                                } else {
                                    // Any code other than 200 shows the server's message field as
                                    // a toast.
                                    runOnUiThread(() -> {
                                        Toast.makeText(SelectAreaActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                    });
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            // A failed child request leaves the tree as it was and shows the
                            // network error toast.
                            runOnUiThread(() -> {
                                Toast.makeText(SelectAreaActivity.this, "加载失败，请检查网络", Toast.LENGTH_LONG).show();
                            });
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    /**
     * 获取任务省市列表 我的核查任务
     */
    private void getAreaInfoById_hecha(String projectId, String subProjectId, String questionnaireId, String areaId) {
        // Same flow as the report version but against the check endpoint; the tap listener it
        // installs calls getAreaInfoById_hecha2, so a screen opened in check mode stays on check
        // endpoints for every level.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("subProjectId", PWUtils.getString(subProjectId));
        reqBody.put("questionnaireId", questionnaireId);
        reqBody.put("code", areaId);
        String json = JSON.toJSONString(reqBody);
        try {
            NetUtils.getInstance().post(1, this,
                    Constant.BASE_URL + Constant.GET_AREA_LIST_HECHA, json, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String result = Objects.requireNonNull(response.body()).string();
                            LogUtil.i(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // As in report mode, a missing code reads as 0 and shows the
                                // server message instead of rows.
                                int code1 = jsonObject.optInt("code");

                                if (code1 == 200) {
                                    JSONArray ja = jsonObject.optJSONArray("result");
                                    if (ja != null && ja.length() > 0) {
                                        // Fields are parsed exactly as in report mode, with the
                                        // same defaults for absent fields.
                                        mAreaInfoList = new ArrayList<AreaInfo>();
                                        for (int i = 0, count = ja.length(); i < count; i++) {
                                            JSONObject jsonObject2 = (JSONObject) ja.get(i);
                                            AreaInfo areaInfo = new AreaInfo();
                                            areaInfo.setId(jsonObject2.optString("id"));
                                            areaInfo.setParentId(jsonObject2.optString("parentId"));
                                            areaInfo.setName(jsonObject2.optString("name"));
                                            areaInfo.setLevel(jsonObject2.optInt("level"));
                                            areaInfo.setCode(jsonObject2.optString("code"));
                                            areaInfo.setIsLeafNode(jsonObject2.optInt("isLeafNode"));
                                            areaInfo.setSort(jsonObject2.optInt("sort"));
                                            mAreaInfoList.add(areaInfo);
                                        }

                                        // Each check-mode top-level reply also installs a new
                                        // adapter and listener, replacing whatever tree was shown.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                final TreeViewAdapter tvAdapter = new TreeViewAdapter(mAreaInfoList, mAreaInfoList, mHandler,
                                                        SelectAreaActivity.this);

                                                listview.setAdapter(tvAdapter);
                                                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view,
                                                                            int position, long id) {
                                                        // 选择树节点
                                                        AreaInfo element = (AreaInfo) tvAdapter.getItem(position);
                                                        List<AreaInfo> elements = tvAdapter.getElements();

                                                        // The tapped row and the adapter's list are captured
                                                        // at tap time and handed to the check-mode child
                                                        // loader.
                                                        getAreaInfoById_hecha2(projectId, subProjectId, questionnaireId, element, position, tvAdapter, elements);
                                                    }
                                                });

                                            }
                                        });

                                    } else {
                                        runOnUiThread(() -> {
                                            Toast.makeText(SelectAreaActivity.this, "该层级下暂无可领取地块", Toast.LENGTH_LONG).show();
                                        });
                                    }

                                } else {
                                    runOnUiThread(() -> {
                                        Toast.makeText(SelectAreaActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                    });
                                }

                            } catch (JSONException e) {
                                // Unparsable replies are only printed, leaving the screen
                                // unchanged.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            runOnUiThread(() -> {
                                Toast.makeText(SelectAreaActivity.this, "加载失败，请检查网络", Toast.LENGTH_LONG).show();
                            });
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    /**
     * 获取任务省市列表 树形结构2 我的核查任务
     */
    private void getAreaInfoById_hecha2(String projectId, String subProjectId, String questionnaireId, AreaInfo element, final int position, final TreeViewAdapter tvAdapter, final List<AreaInfo> elements) {
        // Check-mode child request: the tapped row's code is sent to the check area endpoint.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("questionnaireId", questionnaireId);
        reqBody.put("subProjectId", PWUtils.getString(subProjectId));
        reqBody.put("code", element.getCode());
        String json = JSON.toJSONString(reqBody);
        try {
            NetUtils.getInstance().post(1, this,
                    Constant.BASE_URL + Constant.GET_AREA_LIST_HECHA, json, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String result = Objects.requireNonNull(response.body()).string();
                            LogUtil.i(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code1 = jsonObject.optInt("code");

                                if (code1 == 200) {
                                    // Rebuilt per reply as the rows shown at tap time followed by
                                    // the new children, as in report mode.
                                    elementsData = new ArrayList<>();
                                    elementsData.addAll(elements);

                                    JSONArray ja = jsonObject.optJSONArray("result");
                                    if (ja != null && ja.length() > 0) {
                                        mAreaInfoList = new ArrayList<AreaInfo>();
                                        for (int i = 0, count = ja.length(); i < count; i++) {
                                            JSONObject jsonObject2 = (JSONObject) ja.get(i);
                                            AreaInfo areaInfo = new AreaInfo();
                                            areaInfo.setId(jsonObject2.optString("id"));
                                            areaInfo.setParentId(jsonObject2.optString("parentId"));
                                            areaInfo.setName(jsonObject2.optString("name"));
                                            areaInfo.setLevel(jsonObject2.optInt("level"));
                                            areaInfo.setCode(jsonObject2.optString("code"));
                                            areaInfo.setIsLeafNode(jsonObject2.optInt("isLeafNode"));
                                            areaInfo.setSort(jsonObject2.optInt("sort"));
                                            mAreaInfoList.add(areaInfo);
                                        }

                                        elementsData.addAll(mAreaInfoList);

                                        runOnUiThread(() -> {
                                            // Leaf rows ignore the reply, even though the request
                                            // was sent.
                                            if (element.getIsLeafNode() == 1) { // 判断是否是子节点
                                                return;
                                            }
                                            // A row that has left the list since the tap gives -1
                                            // and leaves the tree unchanged.
                                            int current = elements.indexOf(element);
                                            if (current < 0) {
                                                return;
                                            }
                                            // Collapsing removes the deeper-level rows that follow
                                            // the tapped row up to the first row at the same or a
                                            // shallower level.
                                            if (element.isExpanded()) {
                                                element.setExpanded(false);
                                                List<AreaInfo> removeChildren = new ArrayList<AreaInfo>();
                                                for (int i = current + 1; i < elements.size(); i++) {
                                                    if (element.getLevel() >= elements.get(i).getLevel()) {
                                                        break;
                                                    }
                                                    removeChildren.add(elements.get(i));
                                                }
                                                elements.removeAll(removeChildren);
                                                tvAdapter.notifyDataSetChanged();
                                            } else {
                                                // Expanding inserts the matching children below the
                                                // row in elementsData order, each marked collapsed.
                                                element.setExpanded(true);
                                                int n = 1;
                                                for (AreaInfo item : elementsData) {
                                                    if (element.getId().equals(item.getParentId())) {
                                                        item.setExpanded(false);
                                                        elements.add(current + n, item);
                                                        n++;
                                                    }
                                                }
                                                tvAdapter.notifyDataSetChanged();
                                            }
                                        });


                                    } else {
                                        // An empty child list only shows the no-plots toast.
                                        runOnUiThread(() -> {
                                            Toast.makeText(SelectAreaActivity.this, "该层级下暂无可领取地块", Toast.LENGTH_LONG).show();
                                        });
                                    }

                                } else {
                                    // Non-200 codes show the server's message.
                                    runOnUiThread(() -> {
                                        Toast.makeText(SelectAreaActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                    });
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            runOnUiThread(() -> {
                                Toast.makeText(SelectAreaActivity.this, "加载失败，请检查网络", Toast.LENGTH_LONG).show();
                            });
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    /**
     * Back views close the screen. The button claims the selected areas in two requests: fetch a
     * token, then post the selection to the claim endpoint of the current mode.
     */
    @OnClick({R.id.layout_back, R.id.back, R.id.button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
            case R.id.back:
                finish();
                break;
            case R.id.button:
                // Nothing is requested while the selection is null (no add message yet) or empty
                // (every id removed again); a toast asks for a selection instead.
                if (selectElements != null && selectElements.size() > 0) {
                    // The token request is a GET whose result string becomes the token passed to
                    // the claim request.
                    NetUtils.getInstance().getDataAsynFromNet(SelectAreaActivity.this,
                            Constant.BASE_URL + Constant.GET_GENERATE_TOKEN,
                            new NetUtils.MyNetCall() {
                                @Override
                                public void success(Call call, Response response) throws IOException {
                                    String result = Objects.requireNonNull(response.body()).string();
                                    LogUtil.i(result);
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        int code1 = jsonObject.optInt("code");
                                        // Any other code ends here with no toast and no claim.
                                        if (code1 == 200) {
                                            String tokenId = jsonObject.optString("result");
                                            // 未传 flag 时与 init 一致，按上报处理
                                            switch (PWUtils.isEmpty(flag) ? "上报" : flag) {
                                                case "上报": // 上报
                                                    receiveTask_shangbao(projectId, subProjectId, questionnaireId, tokenId);
                                                    break;
                                                case "核查": // 核查
                                                    receiveTask_hecha(projectId, subProjectId, questionnaireId, tokenId);
                                                    break;
                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A malformed token reply shows the exception text.
                                        runOnUiThread(() -> Toast.makeText(SelectAreaActivity.this, e.toString(), Toast.LENGTH_LONG).show());
                                    }
                                }

                                @Override
                                public void failed(Call call, IOException e) {
                                    // A failed token request shows the exception text and claims
                                    // nothing.
                                    runOnUiThread(() -> Toast.makeText(SelectAreaActivity.this, e.toString(), Toast.LENGTH_LONG).show());
                                }
                            });

                } else {
                    // onClick already runs on the UI thread, so runOnUiThread runs this toast
                    // immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "请先选择一个地块!", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                break;


        }
    }

    /**
     * 上报任务 领取任务
     */
    private void receiveTask_shangbao(String projectId, String subProjectId, String questionnaireId, String token) {
        // Claim body: the three ids plus the selected area ids as areaIdList; toJSONString
        // serializes the list at once, so later selection changes do not alter this request.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("subProjectId", PWUtils.getString(subProjectId));
        reqBody.put("areaIdList", selectElements);
        reqBody.put("questionnaireId", questionnaireId);
        String json = JSON.toJSONString(reqBody);
        try {
            // post2 sends the body together with the token from GET_GENERATE_TOKEN to the report
            // claim endpoint.
            NetUtils.getInstance().post2(SelectAreaActivity.this, token,
                    Constant.BASE_URL + Constant.RECEIVE_TASK, json,
                    new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String result = Objects.requireNonNull(response.body()).string();
                            LogUtil.i(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code1 = jsonObject.optInt("code");
                                // On 200 the screen shows a success toast, returns RESULT_OK with
                                // an empty Intent to the activity that started it, and closes.
                                if (code1 == 200) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "领取成功!", Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent();
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });

                                } else {
                                    // Other codes show the server's message and keep the screen
                                    // open, so the same selection can be claimed again.
                                    runOnUiThread(() -> {
                                        Toast.makeText(SelectAreaActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                    });
                                }
                            } catch (JSONException e) {
                                // An unparsable reply is only printed; the screen stays open with
                                // its selection.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            // Network failures show the exception text.
                            runOnUiThread(() -> {
                                Toast.makeText(SelectAreaActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                            });
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 核查任务 领取任务
     */
    private void receiveTask_hecha(String projectId, String subProjectId, String questionnaireId, String token) {
        // Same body as the report claim, sent to the check claim endpoint; which one runs depends
        // only on flag at click time.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("subProjectId", PWUtils.getString(subProjectId));
        reqBody.put("areaIdList", selectElements);
        reqBody.put("questionnaireId", questionnaireId);
        String json = JSON.toJSONString(reqBody);
        try {
            NetUtils.getInstance().post2(SelectAreaActivity.this, token,
                    Constant.BASE_URL + Constant.RECEIVE_TASK_HECHA, json,
                    new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String result = Objects.requireNonNull(response.body()).string();
                            LogUtil.i(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code1 = jsonObject.optInt("code");
                                // On 200 the check claim ends like the report claim: toast,
                                // RESULT_OK, finish.
                                if (code1 == 200) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "领取成功!", Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent();
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });

                                } else {
                                    // Other codes show the server's message and keep the screen
                                    // open.
                                    runOnUiThread(() -> {
                                        Toast.makeText(SelectAreaActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            // Network failures show the exception text.
                            runOnUiThread(() -> {
                                Toast.makeText(SelectAreaActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                            });
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
