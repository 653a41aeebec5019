/*
 * Robolectric tests drive the app's screens against a local test server and check what the app
 * keeps afterwards in its database, its ACache and its started intents. setUp logs in over HTTP
 * and stores the returned token in SharePreferenceUtils, which makes the screens act as a
 * signed-in user. The api, claim and task helpers call the same endpoints the app calls, so a test
 * can put the server into a given state or read it back. Screen helpers advance the main looper
 * and then wait on conditions. State shared across tests lives in MyApp.dbUtils, MyApp.acache and
 * the server, so each test sets up or asserts only the rows it touches.
 */
package com.velsalor.newxunchabao_xun;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.velsalor.newxunchabao_xun.activity.MainActivity;
import com.velsalor.newxunchabao_xun.activity.ReportedProjectInfoActivity;
import com.velsalor.newxunchabao_xun.activity.SelectAreaActivity;
import com.velsalor.newxunchabao_xun.dialog.ReceiveTaskDialog;
import com.velsalor.newxunchabao_xun.dialog.SaoYiSaoDialog;
import com.velsalor.newxunchabao_xun.entity.AreaInfo;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.MyTask;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.TokenInfo;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.velsalor.newxunchabao_xun.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Claiming and browsing 上报 tasks. They run as user 13800000041 on project 1041 (seed.json:
 * tasks 9141 unreported, 9142 reported, 9143 deleted, 9144 unreported; areas 5415, 5416, 5418 free for the claims here).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportProjectTest {
    private static final String PHONE = "13800000041";
    private static final String PROJECT = "1041";
    private static final String PROJECT_NAME = "河道保洁巡查";
    /**
     * The task code accepted by the server; the scan and typed-code tests expect a token row
     * stored under exactly this value.
     */
    private static final String CODE = "SB-1041-1141";
    /**
     * Content type for every POST body that api sends.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client serves every api call made by this test instance.
     */
    private final OkHttpClient http = new OkHttpClient();
    private Application app;
    /**
     * Null until setUp logs in; api sends it as X-Access-Token only when it is non-null, so the
     * login call goes out without one.
     */
    private String token;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The shared TestServer is obtained before the first request, because the login call below
        // goes to Constant.BASE_URL.
        TestServer.get();
        // What LoginActivity keeps after LOGIN_IN.
        token = api(Constant.LOGIN_IN, map("password", "123456", "username", PHONE), null).getJSONObject("result").getString("token");
        // Storing both the account and the token lets activities started later send the same
        // credentials that api uses.
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(app);
        prefs.setUserAccount("王芳", PHONE, "123456");
        prefs.setToken(token);
    }

    // ---- the server, called as the app calls it

    private JSONObject api(String path, Object body, String once) throws IOException {
        // Every path is resolved against Constant.BASE_URL, so each request reaches the same
        // server the app talks to.
        Request.Builder b = new Request.Builder().url(Constant.BASE_URL + path);
        if (token != null) {
            b.header("X-Access-Token", token);
        }
        // The idempotency header is only needed for claims; claim passes a fresh value from
        // GET_GENERATE_TOKEN and other calls pass null.
        if (once != null) {
            b.header("X-Idempotent-Token", once);
        }
        // A null body means GET; any other body is serialized by fastjson as the JSON of a POST,
        // so map's key order becomes the field order.
        b.method(body == null ? "GET" : "POST", body == null ? null : RequestBody.create(JSON_TYPE, JSON.toJSONString(body)));
        // try-with-resources closes the response after its body has been read.
        try (Response r = http.newCall(b.build()).execute()) {
            JSONObject reply = JSON.parseObject(r.body().string());
            // Any reply whose code is not 200 fails the test, and the whole reply becomes the
            // failure message, so callers only ever receive successful replies.
            assertEquals(reply.toString(), 200, reply.getIntValue("code"));
            return reply;
        }
    }

    /**
     * Builds a request body from alternating keys and values; for example map("pageNo", "1",
     * "pageSize", "100") gives {pageNo=1, pageSize=100} in that order. An odd count throws
     * ArrayIndexOutOfBoundsException at kv[i + 1], and a key that is not a String throws
     * ClassCastException.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** SelectAreaActivity's claim of one area; returns the new task's id. */
    private String claim(String areaId) throws IOException {
        // The one-time token has to be fetched right before RECEIVE_TASK, which sends it as
        // X-Idempotent-Token.
        String once = api(Constant.GET_GENERATE_TOKEN, null, null).getString("result");
        api(Constant.RECEIVE_TASK, map("projectId", PROJECT, "subProjectId", "1141", "areaIdList", Arrays.asList(areaId),
                "questionnaireId", "3001"), once);
        // The id comes from the live list rather than from the RECEIVE_TASK reply; if the area
        // does not show up there, task returns null and this line throws NullPointerException.
        return task(areaId, "0").getString("id");
    }

    /** The user's task on an area in the server's list of live ("0") or deleted ("1") tasks, or null. */
    private JSONObject task(String areaId, String isDelete) throws IOException {
        // Only page 1 of up to 100 records is read, so a task beyond the first 100 would not be
        // found.
        JSONArray records = api(Constant.GET_MY_TASK_LIST, map("isDelete", isDelete, "projectId", PROJECT, "pageNo", "1",
                "pageSize", "100"), null).getJSONObject("result").getJSONArray("records");
        for (int i = 0; i < records.size(); i++) {
            // Returns the first record whose areaId matches; a later record for the same area is
            // never reached.
            if (areaId.equals(records.getJSONObject(i).getString("areaId"))) {
                return records.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- screens

    private static void tap(Activity a, int id) {
        // Moving the main looper clock forward one second first lets any pending main-thread
        // messages run before the click, such as the one that re-enables clicks after an earlier
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }

    /** Like TestServer.await, with the clock moving so the lists' delayed refresh runs. */
    private static void awaitShown(BooleanSupplier condition) {
        await(() -> {
            // Every poll moves the clock on by 100 ms, so delayed posts on the main looper get to
            // run while await keeps retrying.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private void goOffline() {
        // With no active network info, ConnectivityManager reports no connection, and the app
        // takes its offline branches.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private MainActivity startMain() {
        MainActivity main = TestServer.startMain();
        ListView list = main.findViewById(R.id.listview);
        // The main list must hold exactly one row, the project, before any test clicks it.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Clearing what has already been started means the next getNextStartedActivity only sees
        // activities the test itself triggers.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** The extras MyOnlineProjectAdapter sends for the 上报 row, from GET_REPORT_CONFIG. */
    private ReportedProjectInfoActivity startProject() throws IOException {
        // The project id goes in the query string, so api sends a GET with no body.
        JSONObject cfg = api(Constant.GET_REPORT_CONFIG + "?projectId=" + PROJECT, null, null).getJSONObject("result");
        // spId is put explicitly as a null String, so the extra exists but holds null.
        Intent in = new Intent(app, ReportedProjectInfoActivity.class)
                .putExtra("projectId", PROJECT).putExtra("spId", (String) null).putExtra("projectName", PROJECT_NAME)
                .putExtra("reportConfigOut", cfg.getObject("reportConfigOut", ReportConfigOut.class))
                .putExtra("baseConfigOut", cfg.getObject("baseConfigOut", BaseConfigOut.class));
        // setup() takes the activity through create, start and resume, which starts its first
        // task-list load.
        return Robolectric.buildActivity(ReportedProjectInfoActivity.class, in).setup().get();
    }

    /** The laid-out task row showing that area, or null. */
    private static View row(RecyclerView list, String areaName) {
        // Measuring at 1080 by 20000 pixels with no parent gives the RecyclerView enough height to
        // bind and lay out many rows; only the rows laid out as children are searched below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Rows are matched on the text of their areaName view, which holds the full path
            // joined with '>'.
            if (areaName.equals(text(v, R.id.areaName))) {
                return v;
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        TextView t = v.findViewById(id);
        // Returns null when the row has no view with that id, so callers can compare labels
        // without checking first.
        return t == null ? null : t.getText().toString();
    }

    /**
     * Linear scan over the adapter's AreaInfo items; a missing name throws an AssertionError
     * carrying that name rather than returning -1.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((AreaInfo) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** A tap on the row's checkbox, as TreeViewAdapter binds it. */
    private static void tick(ListView list, String name) {
        // getView builds a new bound row each time, and a click on its checkbox goes to whatever
        // listener the adapter attached, just as a real tap would.
        list.getAdapter().getView(position(list, name), null, list).findViewById(R.id.checkbox).performClick();
        // Idling runs anything the click posted, so the next tick or submit sees the updated
        // selection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SelectAreaActivity startSelectArea() {
        Intent in = new Intent(app, SelectAreaActivity.class).putExtra("projectId", PROJECT).putExtra("subProjectId", "1141")
                .putExtra("flag", "上报").putExtra("questionnaireId", "3001");
        SelectAreaActivity a = Robolectric.buildActivity(SelectAreaActivity.class, in).setup().get();
        ListView list = a.findViewById(R.id.pull_to_refresh_listview);
        // At first only the single root area is listed, and the next line checks it.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("通州区", ((AreaInfo) list.getAdapter().getItem(0)).getName());
        int root = 0;
        // Clicking the root expands it; position, id and the index passed to getView are all 0.
        list.performItemClick(list.getAdapter().getView(root, null, list), root, root);
        // Once the children are loaded, the list holds 8 rows, and tick and position can find the
        // areas by name.
        await(() -> list.getAdapter().getCount() == 8);
        return a;
    }

    private static List<TokenInfo> tokenRows() throws Exception {
        // Token rows in the local database whose token column equals CODE; the tests count these
        // to prove a code is stored only once.
        return MyApp.dbUtils.findAll(Selector.from(TokenInfo.class).where("token", "=", CODE));
    }

    /**
     * Wraps the checked exception so the method can be called inside the BooleanSupplier lambdas
     * that await takes; the await conditions compare its result with null.
     */
    private static MyTask storedTask(String id) {
        try {
            return MyApp.dbUtils.findFirst(Selector.from(MyTask.class).where("id", "=", id));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void saveDraft(String taskId) throws Exception {
        // An UpdateInfo row with upload type 未上报 and the task's id stands for an unsent local
        // report on that task.
        UpdateInfo u = new UpdateInfo();
        u.setNewRepotItemID("draft-" + taskId);
        u.setProjectID(PROJECT);
        u.setTaskID(taskId);
        u.setUploadType("未上报");
        MyApp.dbUtils.save(u);
    }

    /**
     * Checks that the intent opens SelectAreaActivity with the project, sub-project, questionnaire
     * and flag taken from the code.
     */
    private static void assertSelectArea(Intent i) {
        assertEquals(SelectAreaActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(PROJECT, i.getStringExtra("projectId"));
        assertEquals("1141", i.getStringExtra("subProjectId"));
        assertEquals("3001", i.getStringExtra("questionnaireId"));
        assertEquals("上报", i.getStringExtra("flag"));
    }

    // ---- the project code

    /** ButterKnife re-enables clicks through a message on the main looper; a test leaves none pending. */
    @After
    public void idleMainLooper() {
        // Idling once more leaves no posted message to run in a later test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedCodeIsDecryptedKeptAndOpensAreaSelection() throws Exception {
        // Granting CAMERA up front lets the dialog's scan choice go straight on to the scanner
        // intent instead of stopping at a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = startMain();
        tap(main, R.id.saoyisao);
        SaoYiSaoDialog dialog = (SaoYiSaoDialog) ShadowDialog.getLatestDialog();
        // radiobutton1 is the scan choice; picking it closes the dialog and launches the scan.
        dialog.radiobutton1.performClick();
        assertFalse(dialog.isShowing());

        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // The result is handed back to the activity through the same request as the scan intent,
        // with the code in the codedContent extra.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", CODE));

        // The next screen opens only after the code has been checked asynchronously, so the test
        // waits instead of reading at once.
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // Request code 8848 is used for area selection both here and in the receive-task dialog
        // test.
        assertEquals(8848, next.requestCode);
        assertSelectArea(next.intent);
        // The decoded code is kept as a single token row holding the project, sub-project and
        // questionnaire details, flagged 上报, with a receive time that is not empty.
        List<TokenInfo> rows = tokenRows();
        assertEquals(1, rows.size());
        TokenInfo t = rows.get(0);
        assertEquals(PROJECT, t.getProjectID());
        assertEquals("1141", t.getSubProjectID());
        assertEquals("通州片区", t.getSubProjectName());
        assertEquals("3001", t.getQuestionnaireID());
        assertEquals("环境卫生巡查表", t.getQuestionnaireName());
        assertEquals("上报", t.getValue1());
        assertFalse(t.getReceiveTime().isEmpty());
    }

    @Test
    public void typedCodeNeedsAChoiceAndAValidCodeAndIsKeptOnce() throws Exception {
        MainActivity main = startMain();
        tap(main, R.id.saoyisao);
        SaoYiSaoDialog dialog = (SaoYiSaoDialog) ShadowDialog.getLatestDialog();
        // Submitting before choosing a method only raises a toast, and no request is made.
        dialog.submit.performClick();
        assertEquals("请先选择领取方式!", ShadowToast.getTextOfLatestToast());
        // radiobutton2 is the typed-code choice; it shows the text field.
        dialog.radiobutton2.performClick();
        assertEquals(View.VISIBLE, dialog.edittext.getVisibility());
        dialog.submit.performClick();
        assertEquals("请输入任务口令!", ShadowToast.getTextOfLatestToast());
        // An unknown code gets the server's rejection toast, starts no activity and stores no
        // token row.
        dialog.edittext.setText("SB-0000-0000");
        dialog.submit.performClick();
        await(() -> "任务令牌无效".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertTrue(tokenRows().isEmpty());

        // The same valid code is entered twice; each entry opens area selection again.
        for (int i = 0; i < 2; i++) {
            tap(main, R.id.saoyisao);
            dialog = (SaoYiSaoDialog) ShadowDialog.getLatestDialog();
            dialog.submit.performClick();
            assertEquals("请先选择领取方式!", ShadowToast.getTextOfLatestToast());
            dialog.radiobutton2.performClick();
            dialog.edittext.setText(CODE);
            dialog.submit.performClick();
            await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
            assertSelectArea(shadowOf(main).getNextStartedActivityForResult().intent);
        }
        // After two accepted entries only one token row exists, so entering a duplicate code does
        // not add a second row.
        assertEquals(1, tokenRows().size());
    }

    // ---- opening a project

    @Test
    public void projectRowFetchesItsConfigCachesItAndOpensTheProject() throws Exception {
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.listview);
        View projectRow = list.getAdapter().getView(0, null, list);
        assertEquals(PROJECT_NAME, text(projectRow, R.id.textview2));
        // A click on the project row fetches the report config before anything opens, so the test
        // waits on the next started activity below.
        projectRow.performClick();

        Intent[] opened = new Intent[1];
        // The array holds the intent caught inside the lambda, which may only assign to an
        // effectively final variable.
        await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ReportedProjectInfoActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(PROJECT, opened[0].getStringExtra("projectId"));
        assertEquals(PROJECT_NAME, opened[0].getStringExtra("projectName"));
        assertEquals("1", ((BaseConfigOut) opened[0].getSerializableExtra("baseConfigOut")).getStatus());
        assertEquals(1, ((ReportConfigOut) opened[0].getSerializableExtra("reportConfigOut")).getIsSignIn());
        // The config is cached under the project id and also under the id suffixed with
        // reportConfigOut and baseConfigOut; the offline test reads those entries back.
        await(() -> MyApp.acache.getAsJSONObject(PROJECT) != null);
        assertEquals(0, JSON.parseObject(MyApp.acache.getAsString(PROJECT + "reportConfigOut")).getIntValue("isTrackRecord"));
        assertEquals("河段", JSON.parseObject(MyApp.acache.getAsString(PROJECT + "baseConfigOut")).getString("areaAlias"));

        // Starting the project from the exact intent the row sent proves its extras are enough to
        // show the project name.
        ReportedProjectInfoActivity project = Robolectric.buildActivity(ReportedProjectInfoActivity.class, opened[0]).setup().get();
        assertEquals(PROJECT_NAME, ((TextView) project.findViewById(R.id.projectName)).getText().toString());
    }

    @Test
    public void offlineAProjectOpensFromTheCachedConfigOnly() {
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.listview);
        // The first click is made online only to fill the cache.
        list.getAdapter().getView(0, null, list).performClick();
        await(() -> MyApp.acache.getAsJSONObject(PROJECT) != null);
        shadowOf(app).clearNextStartedActivities();

        goOffline();
        list.getAdapter().getView(0, null, list).performClick();
        // Offline, the project opens straight from the cache, with no await, and the extras come
        // from the cached config.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportedProjectInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, ((ReportConfigOut) opened.getSerializableExtra("reportConfigOut")).getIsAnswerModify());

        // With the cache emptied, the offline click shows a toast and opens nothing; the expected
        // toast text ends in a space, and it must match exactly.
        MyApp.acache.clear();
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无网络且无缓存 ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- claiming areas

    @Test
    public void tickedAreaIsClaimed() throws Exception {
        SelectAreaActivity select = startSelectArea();
        ListView list = select.findViewById(R.id.pull_to_refresh_listview);
        // The area is a leaf node (isLeafNode 1), the kind a claim is made on.
        assertEquals(1, ((AreaInfo) list.getAdapter().getItem(position(list, "玉桥街道"))).getIsLeafNode());
        tick(list, "玉桥街道");
        tap(select, R.id.button);

        // The activity finishes with RESULT_OK only after the server accepts the claim.
        await(select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("领取成功!", ShadowToast.getTextOfLatestToast());
        // The server now lists a live task for area 5415, with the full path as its name and
        // isReport "0".
        JSONObject task = task("5415", "0");
        assertEquals("通州区>玉桥街道", task.getString("areaName"));
        assertEquals("0", task.getString("isReport"));
    }

    @Test
    public void claimNeedsATickedAreaThatNobodyHolds() {
        SelectAreaActivity select = startSelectArea();
        ListView list = select.findViewById(R.id.pull_to_refresh_listview);
        tap(select, R.id.button);
        assertEquals("请先选择一个地块!", ShadowToast.getTextOfLatestToast());

        // Ticking the same row twice unticks it, so submitting still shows the no-selection toast.
        tick(list, "北苑街道");
        tick(list, "北苑街道");
        tap(select, R.id.button);
        assertEquals("请先选择一个地块!", ShadowToast.getTextOfLatestToast());

        tick(list, "北苑街道");
        tap(select, R.id.button);
        // That area is already held according to the server, so the claim is refused with a toast,
        // and the activity stays open.
        await(() -> "北苑街道已被领取".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(select.isFinishing());
    }

    // ---- the task tabs

    @Test
    public void tabsListUnreportedReportedAndDeletedTasks() throws Exception {
        ReportedProjectInfoActivity project = startProject();
        RecyclerView tasks = project.findViewById(R.id.pull_to_refresh_listview);
        // The unreported tab is the default: its rows offer caching, reporting and deletion, and
        // reported tasks are left out.
        awaitShown(() -> row(tasks, "通州区>北苑街道") != null);
        View open = row(tasks, "通州区>北苑街道");
        assertEquals("环境卫生巡查表", text(open, R.id.totalAreaName));
        assertEquals("缓存任务", text(open, R.id.download_queJson));
        assertEquals("上报", text(open, R.id.report));
        assertEquals(View.VISIBLE, open.findViewById(R.id.shanchu).getVisibility());
        assertNotNull(row(tasks, "通州区>永顺镇"));
        assertNull(row(tasks, "通州区>中仓街道"));

        // radiobutton2 switches to reported tasks, which show a report record and neither delete
        // nor report.
        project.findViewById(R.id.radiobutton2).performClick();
        awaitShown(() -> row(tasks, "通州区>中仓街道") != null);
        View reported = row(tasks, "通州区>中仓街道");
        assertEquals(View.VISIBLE, reported.findViewById(R.id.report_record).getVisibility());
        assertEquals(View.GONE, reported.findViewById(R.id.shanchu).getVisibility());
        assertEquals(View.GONE, reported.findViewById(R.id.report).getVisibility());
        assertNull(row(tasks, "通州区>北苑街道"));

        // radiobutton3 lists deleted tasks together with the reason each was cancelled.
        project.findViewById(R.id.radiobutton3).performClick();
        awaitShown(() -> row(tasks, "通州区>新华街道") != null);
        assertEquals("取消原因:项目管理员取消分配", text(row(tasks, "通州区>新华街道"), R.id.tv_reason));
        assertNull(row(tasks, "通州区>中仓街道"));
    }

    @Test
    public void tasksWithALocalDraftAreHiddenAndOfflineTheCachedTasksAreListed() throws Exception {
        // A local draft for task 9144 keeps that task's row out of the online list.
        saveDraft("9144");
        ReportedProjectInfoActivity online = startProject();
        RecyclerView tasks = online.findViewById(R.id.pull_to_refresh_listview);
        awaitShown(() -> row(tasks, "通州区>北苑街道") != null);
        assertNull(row(tasks, "通州区>永顺镇"));
        // Caching task 9141 stores it locally, so it becomes one of the offline rows.
        row(tasks, "通州区>北苑街道").findViewById(R.id.download_queJson).performClick();
        await(() -> storedTask("9141") != null);

        // Task 9144 is saved locally by hand, so the offline list would have it if the draft did
        // not hide it.
        MyTask cachedWithDraft = new MyTask();
        cachedWithDraft.setId("9144");
        cachedWithDraft.setProjectId(PROJECT);
        cachedWithDraft.setAreaName("通州区>永顺镇");
        MyApp.dbUtils.save(cachedWithDraft);
        goOffline();
        ReportedProjectInfoActivity offline = startProject();
        // Offline, the list of cached tasks is shown instead, and it applies the same draft filter
        // as the online list.
        RecyclerView cached = offline.findViewById(R.id.listview_lixian);
        assertEquals(View.VISIBLE, cached.getVisibility());
        assertEquals("已缓存", text(row(cached, "通州区>北苑街道"), R.id.download_queJson));
        assertNull(row(cached, "通州区>永顺镇"));
    }

    // ---- caching a task

    @Test
    public void cachingATaskStoresItsQuestionnaireAndTheTask() throws Exception {
        ReportedProjectInfoActivity project = startProject();
        RecyclerView tasks = project.findViewById(R.id.pull_to_refresh_listview);
        awaitShown(() -> row(tasks, "通州区>北苑街道") != null);
        // The cache button downloads the task's questionnaire, and its label changes once the
        // download is done.
        row(tasks, "通州区>北苑街道").findViewById(R.id.download_queJson).performClick();

        awaitShown(() -> "已缓存".equals(text(row(tasks, "通州区>北苑街道"), R.id.download_queJson)));
        assertEquals("问卷缓存成功", ShadowToast.getTextOfLatestToast());
        // The questionnaire is cached under the task id followed by questionnaireObj, holding its
        // id, version and JSON.
        JSONObject q = JSON.parseObject(MyApp.acache.getAsString("9141questionnaireObj"));
        assertEquals("3001", q.getString("questionnaireId"));
        assertEquals("3101", q.getString("queVersionId"));
        assertTrue(q.getString("queJson").contains("路面是否清洁"));
        // The task row is written separately, so the test waits for it, then checks that it is
        // flagged signed-in and downloaded.
        await(() -> storedTask("9141") != null);
        MyTask kept = storedTask("9141");
        assertEquals(PROJECT, kept.getProjectId());
        assertEquals("通州区>北苑街道", kept.getAreaName());
        assertEquals(1, kept.getIsSignIn());
        assertEquals(1, kept.getIsDownloadQueJson());
    }

    // ---- receiving a task by its code

    @Test
    public void storedCodeReceivesATaskAndTheListShowsIt() throws Exception {
        // A stored code row with an older receive time makes the receive-task button appear.
        TokenInfo stored = new TokenInfo();
        stored.setProjectName(PROJECT);
        stored.setSubProjectName("通州片区");
        stored.setProjectID(PROJECT);
        stored.setReceiveTime("2024-07-01 08:00:00");
        stored.setSubProjectID("1141");
        stored.setQuestionnaireID("3001");
        stored.setQuestionnaireName("环境卫生巡查表");
        stored.setToken(CODE);
        stored.setValue1("上报");
        MyApp.dbUtils.save(stored);

        ReportedProjectInfoActivity project = startProject();
        RecyclerView tasks = project.findViewById(R.id.pull_to_refresh_listview);
        awaitShown(() -> row(tasks, "通州区>永顺镇") != null);
        assertNull(row(tasks, "通州区>梨园镇"));
        assertEquals(View.VISIBLE, project.findViewById(R.id.receiveTask).getVisibility());
        tap(project, R.id.receiveTask);
        ReceiveTaskDialog dialog = (ReceiveTaskDialog) ShadowDialog.getLatestDialog();
        // The dialog row shows the questionnaire name and sub-project name joined with a double
        // dash.
        assertEquals("环境卫生巡查表--通州片区", text(dialog.listview.getAdapter().getView(0, null, dialog.listview), R.id.name));
        dialog.button.performClick();

        await(() -> shadowOf(project).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult select = shadowOf(project).getNextStartedActivityForResult();
        assertEquals(8848, select.requestCode);
        assertSelectArea(select.intent);
        // The dialog closes only after the posted work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        List<TokenInfo> rows = tokenRows();
        assertEquals(1, rows.size());
        // Receiving through the code overwrites the receive time on the same single row instead of
        // adding another row.
        assertFalse("2024-07-01 08:00:00".equals(rows.get(0).getReceiveTime()));

        // The server-side claim stands in for what SelectAreaActivity would do, so a RESULT_OK can
        // make the list reload and show the new area.
        claim("5418");
        shadowOf(project).receiveResult(select.intent, Activity.RESULT_OK, new Intent());
        awaitShown(() -> row(tasks, "通州区>梨园镇") != null);
    }

    // ---- deleting a task

    @Test
    public void deletedTaskGoesBackToTheServerAndLeavesTheList() throws Exception {
        // A fresh claim gives a task that this test alone deletes.
        String taskId = claim("5416");
        ReportedProjectInfoActivity project = startProject();
        RecyclerView tasks = project.findViewById(R.id.pull_to_refresh_listview);
        awaitShown(() -> row(tasks, "通州区>潞城镇") != null);
        // The draft is saved after the list loads, so the row is still on screen to be deleted.
        saveDraft(taskId);

        // The row's delete button opens a popup menu, whose own delete item opens the confirm
        // dialog.
        row(tasks, "通州区>潞城镇").findViewById(R.id.shanchu).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.shanchu).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("地块删除后,将可被其他人领取,确定删除吗?", text(confirm.findViewById(android.R.id.content), R.id.content));
        confirm.findViewById(R.id.submit).performClick();

        // After confirming, the task moves to the server's deleted list with the same id, its
        // local draft is removed, and the other rows stay.
        awaitShown(() -> row(tasks, "通州区>潞城镇") == null);
        assertNull(task("5416", "0"));
        assertEquals(taskId, task("5416", "1").getString("id"));
        assertNull(MyApp.dbUtils.findFirst(Selector.from(UpdateInfo.class).where("taskID", "=", taskId)));
        assertNotNull(row(tasks, "通州区>北苑街道"));
    }
}
