/*
 * Runs the app's 核查 and 整改 screens under Robolectric against the server from TestServer.get, which
 * is shared by every test in the JVM, so answers and uploads from other tests may also be on it.
 * setUp logs in over HTTP and stores the token and account in the app's preferences, so the
 * screens send the same identity as the helper calls. Each test builds a screen from the Intent
 * the app itself started (caught by started), drives it with tap, and polls with until while the
 * main looper's clock moves on. Results are checked in two places: the rows the app saved through
 * MyApp.dbUtils, and what the server recorded (answers, stored objects, reform details).
 */
package com.velsalor.newxunchabao_xun;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.velsalor.newxunchabao_xun.activity.AbnormalCaseActivity_HC;
import com.velsalor.newxunchabao_xun.activity.HeChaProjectInfoActivity;
import com.velsalor.newxunchabao_xun.activity.HistoryQuestionnaireActivity;
import com.velsalor.newxunchabao_xun.activity.MainActivity;
import com.velsalor.newxunchabao_xun.activity.PassedAndInvalidCaseActivity_HC;
import com.velsalor.newxunchabao_xun.activity.QuestionnaireOffLineActivity_HC;
import com.velsalor.newxunchabao_xun.activity.QuestionnaireOnLineActivity_HC;
import com.velsalor.newxunchabao_xun.activity.QuestionnaireUpdateOrDetailActivity_HC;
import com.velsalor.newxunchabao_xun.activity.RejectedCaseActivity_HC;
import com.velsalor.newxunchabao_xun.activity.ReportedRecordActivity_HC;
import com.velsalor.newxunchabao_xun.activity.ZhengGaiActivity;
import com.velsalor.newxunchabao_xun.activity.ZhengGaiInfoActivity;
import com.velsalor.newxunchabao_xun.activity.ZhengGaiProjectInfoActivity;
import com.velsalor.newxunchabao_xun.activity.ZhengGaiUpdateActivity;
import com.velsalor.newxunchabao_xun.activity.ZhengGaiWaitActivity;
import com.velsalor.newxunchabao_xun.dialog.UploadTypeDialog;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.ReportItemUpdate;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
import com.velsalor.newxunchabao_xun.jsandandroid.JsJavaBridge;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 核查 and 整改 for the third seed user, whose projects 2002 (核查) and 3002 (整改) no other test uses.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyAndRectifyTest {
    /**
     * The account used twice: once to log in directly in setUp, and again as the account saved in
     * the app's preferences.
     */
    private static final String PHONE = "13800000003";
    /**
     * Content type of every POST body that api sends; GET calls send no body.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private Application app;
    private StandInServer server;
    /**
     * Null until setUp's login returns. Each test gets a new instance, so the login call itself
     * goes out without an X-Access-Token header.
     */
    private String token;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.get();
        // ok fails the test unless the reply's code is 200. The token is then taken from
        // result.token.
        token = ok(api(Constant.LOGIN_IN, map("username", PHONE, "password", "123456"), null)).getJSONObject("result").getString("token");
        // The screens read the account and token from these preferences, so this writes the same
        // values the login screen would leave.
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(app);
        prefs.setUserAccount("赵敏", PHONE, "123456");
        prefs.setToken(token);
    }

    /** ButterKnife re-enables clicks through a message on the main looper; a test leaves none pending. */
    @After
    public void idleMainLooper() {
        // Without this idle, a pending message could run inside the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAVerificationProjectFromItsTabAndBrowsesTheTaskTabs() throws IOException {
        // When the device is online, startMain returns only after the update dialog is showing, so
        // no update-check reply is still pending.
        MainActivity main = TestServer.startMain();
        // Switches MainActivity's project list to this tab. The list fills from a network reply,
        // so the next line polls instead of reading the rows at once.
        tap(main.findViewById(R.id.radiobutton3));
        ListView projects = main.findViewById(R.id.listview);
        until(() -> row(projects, R.id.textview2, "老旧小区燃气设施核查") != null);
        // The tap makes the app fetch the project's config and then start
        // HeChaProjectInfoActivity. started waits for that Intent.
        tap(row(projects, R.id.textview2, "老旧小区燃气设施核查"));

        Intent open = started(HeChaProjectInfoActivity.class);
        assertEquals("2002", open.getStringExtra("projectId"));
        // The config arrives as a Serializable ReportConfigOut extra. The seed project has sign-in
        // switched on (1).
        assertEquals(1, ((ReportConfigOut) open.getSerializableExtra("verificationConfigOut")).getIsSignIn());
        // The screen is built from the exact Intent the app started, so it sees the extras the app
        // really put.
        HeChaProjectInfoActivity hc = Robolectric.buildActivity(HeChaProjectInfoActivity.class, open).setup().get();
        ViewGroup tasks = hc.findViewById(R.id.pull_to_refresh_listview);
        until(() -> row(tasks, R.id.areaName, "朝阳区>望京街道") != null);
        View todo = row(tasks, R.id.areaName, "朝阳区>望京街道");
        assertEquals("核查", text(todo, R.id.report));
        assertEquals("缓存任务", text(todo, R.id.download_queJson));
        // The expected count is read from the server, not written in, so the check follows
        // whatever the seed data holds.
        String rejected = ok(api(Constant.GET_REJECTED_NUM_HECHA + "?projectId=2002", null, null)).getString("result");
        // Polls because the count label only fills in after the screen's own request answers.
        until(() -> rejected.equals(text(hc.getWindow().getDecorView(), R.id.beibohui_number)));

        tap(hc.findViewById(R.id.radiobutton2));
        until(() -> row(tasks, R.id.areaName, "朝阳区>酒仙桥街道") != null);
        // Switching tabs replaces the rows instead of adding to them, so the first tab's area must
        // be gone.
        assertNull(row(tasks, R.id.areaName, "朝阳区>望京街道"));
        assertEquals(View.VISIBLE, row(tasks, R.id.areaName, "朝阳区>酒仙桥街道").findViewById(R.id.report_record).getVisibility());

        tap(hc.findViewById(R.id.radiobutton3));
        // The third tab lists cancelled tasks. They are matched by their reason text, and the area
        // is then read from the same row.
        until(() -> row(tasks, R.id.tv_reason, "取消原因:项目管理员取消分配") != null);
        assertEquals("朝阳区>将台街道", text(row(tasks, R.id.tv_reason, "取消原因:项目管理员取消分配"), R.id.areaName));
    }

    @Test
    public void aTaskCachedOnlineIsListedWhenTheScreenOpensOffline() {
        HeChaProjectInfoActivity online = openVerificationProject();
        ViewGroup tasks = online.findViewById(R.id.pull_to_refresh_listview);
        until(() -> row(tasks, R.id.areaName, "朝阳区>望京街道") != null);
        // download_queJson caches the task's questionnaire on the device; the toast and the label
        // change confirm it.
        tap(row(tasks, R.id.areaName, "朝阳区>望京街道").findViewById(R.id.download_queJson));
        until(() -> "问卷缓存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已缓存", text(row(tasks, R.id.areaName, "朝阳区>望京街道"), R.id.download_queJson));

        // With no active NetworkInfo the app sees no connection for the rest of this test.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A new screen opened offline shows the cached tasks in listview_lixian, a RecyclerView,
        // instead of the online list.
        HeChaProjectInfoActivity offline = openVerificationProject();
        ViewGroup cached = offline.findViewById(R.id.listview_lixian);
        assertEquals(View.VISIBLE, cached.getVisibility());
        // Exactly one task was cached above, so the offline list holds a single item.
        assertEquals(1, ((RecyclerView) cached).getAdapter().getItemCount());
        assertEquals("已缓存", text(row(cached, R.id.areaName, "朝阳区>望京街道"), R.id.download_queJson));
    }

    @Test
    public void signsInFillsTheQuestionnaireAndSubmitsTheVerification() throws Exception {
        // Leaves the UploadTypeDialog showing for area 6104's task, which claimAndVerify has just
        // claimed through the API.
        claimAndVerify("6104", "朝阳区>将台街道");

        // The device: location allowed, a GPS fix at the site.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9712);
        fix.setLongitude(116.4969);
        fix.setTime(System.currentTimeMillis());
        // The fix is fed to the app's LocationManager. That is why the address field below can
        // fill with these coordinates.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // submitTxt picks the online path and brings up the sign-in popup; cancelTxt, used in a
        // later test, picks the offline one.
        tap(((UploadTypeDialog) ShadowDialog.getLatestDialog()).submitTxt);
        View signIn = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("将台路以北老旧小区", text(signIn, R.id.areaDescription));
        // The address shows the coordinates with six decimals: 39.9712 becomes "39.971200". It
        // fills in later, hence the polling.
        until(() -> "39.971200,116.496900".equals(text(signIn, R.id.address)));
        ((EditText) signIn.findViewById(R.id.description)).setText("北侧单元门口");
        // The sign-in button saves a local draft UpdateInfo_HC and starts the online
        // questionnaire, keyed by newRepotItemID.
        tap(signIn.findViewById(R.id.button));

        Intent open = started(QuestionnaireOnLineActivity_HC.class);
        String id = open.getStringExtra("newRepotItemID");
        // The draft is read back from the app's database to check what the sign-in stored before
        // any submit.
        UpdateInfo_HC draft = localRow(id);
        assertEquals("未核查", draft.getUploadType());
        assertEquals("6104", draft.getAreaId());
        assertEquals("北侧单元门口", draft.getSignInDescription());

        QuestionnaireOnLineActivity_HC questionnaire = Robolectric.buildActivity(QuestionnaireOnLineActivity_HC.class, open).setup().get();
        // These are the same calls the questionnaire page's JavaScript makes through
        // window.android, made directly from Java.
        JsJavaBridge page = bridge(questionnaire);
        // Each value is passed JSON-encoded, hence the escaped quotes. answerJson later holds them
        // as plain strings.
        page.saveAnswer(id, "h1", "radiogroup", "\"否\"");
        page.saveAnswer(id, "h2", "text", "\"3\"");
        page.saveAnswer(id, "h4", "comment", "\"2单元灭火器缺失\"");
        page.complete();
        // complete brings up a new confirm popup. The check that its content differs from signIn
        // stops the old sign-in popup from counting.
        until(() -> shadowOf(app).getLatestPopupWindow().getContentView() != signIn && shadowOf(app).getLatestPopupWindow().isShowing());
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button));

        // The questionnaire finishes only after the server has answered the submit.
        until(questionnaire::isFinishing);
        Intent back = started(HeChaProjectInfoActivity.class);
        assertEquals("2002", back.getStringExtra("projectId"));
        assertEquals("核查成功", ShadowToast.getTextOfLatestToast());
        assertEquals("核查成功", localRow(id).getUploadType());
        JSONObject answer = null;
        // The server's answers are shared by every test in the JVM, so the one for this draft is
        // picked out by taskId. If several match, the last one wins.
        for (JSONObject a : server.answers()) {
            if (draft.getTaskID().equals(a.getString("taskId"))) {
                answer = a;
            }
        }
        assertNotNull(answer);
        assertEquals("2", answer.getString("module"));
        assertEquals("北侧单元门口", answer.getString("signInDescription"));
        // The coordinate is sent with four decimals, while the location text keeps the six it was
        // shown with.
        assertEquals("39.9712,116.4969", answer.getString("signInCoordinate"));
        assertEquals("39.971200,116.496900", answer.getString("signInLocation"));
        // Comparing parsed objects makes the check independent of key order in the sent JSON.
        assertEquals(JSON.parseObject("{\"h1\":\"否\",\"h2\":\"3\",\"h4\":\"2单元灭火器缺失\"}"), JSON.parseObject(answer.getString("answerJson")));

        // 缺失: a file of that verification still waiting, stored as the online screen stores it, is uploaded.
        File audio = new File(app.getFilesDir(), "hc-" + System.nanoTime() + ".mp3");
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        String key = "zipoutput/2002/" + draft.getValue3() + "/case/audio/" + audio.getName();
        PictureInfoOrRecordInfo_HC pending = new PictureInfoOrRecordInfo_HC();
        pending.setLocalPath(audio.getPath());
        pending.setAliyunpath(Constant.ALIYU_BUCKET + key);
        pending.setNewRepotItemID(id);
        // The row is marked 未上传 so that AbnormalCaseActivity_HC opened with type 1 finds it as
        // waiting.
        pending.setUploadType("未上传");
        pending.setType("quanjuluyin");
        pending.setStyle("record");
        pending.setProjectId("2002");
        MyApp.dbUtils.save(pending);
        AbnormalCaseActivity_HC missing = Robolectric.buildActivity(AbnormalCaseActivity_HC.class, new Intent(app, AbnormalCaseActivity_HC.class)
                .putExtra("type", 1).putExtra("projectId", "2002").putExtra("projectName", "老旧小区燃气设施核查")).setup().get();
        // tv_upload sends the waiting files. The screen finishes once it is done, which the next
        // line waits for.
        tap(missing.findViewById(R.id.tv_upload));
        until(missing::isFinishing);
        // The server must hold exactly the three bytes written to the local file.
        assertArrayEquals(new byte[]{1, 2, 3}, server.object(key));
        // Only one file row was saved for this id, so findFirst returns it, now marked as
        // uploaded.
        PictureInfoOrRecordInfo_HC uploaded = MyApp.dbUtils.findFirst(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", id));
        assertEquals("上传成功", uploaded.getUploadType());
    }

    @Test
    public void aVerificationTheServerRefusesIsKeptAsFailedListedAsAbnormalAndSentAgain() throws Exception {
        // The draft HeChaProjectInfoActivity's sign-in saves, for task 9303, which the project manager has since cancelled.
        String id = "hc-refused-" + System.nanoTime();
        UpdateInfo_HC draft = new UpdateInfo_HC();
        draft.setValue11("有网");
        draft.setUploadType("未核查");
        draft.setValue1("未上传");
        // String.hashCode can be negative and Java's % keeps the sign, so value3 lies between
        // -29999 and 29999.
        draft.setValue3("" + (id.hashCode() % 30000));
        draft.setProjectName("老旧小区燃气设施核查");
        // The questionnaire body is fetched from task 9301 of the same project; the draft itself
        // is for task 9303.
        draft.setQuestionnaire(ok(api(Constant.GET_ACTIVE_QUERTIONNAIRE + "?projectId=2002&taskId=9301", null, null)).getString("result"));
        draft.setNewRepotItemID(id);
        draft.setProjectID("2002");
        draft.setSubProjectID("2201");
        draft.setTaskID("9303");
        draft.setAreaId("6104");
        draft.setAreaName("三组");
        draft.setTotalAreaName("朝阳区>将台街道");
        draft.setTerminalType(PWUtils.getSystemModel());
        draft.setSignInLocation("北京市朝阳区将台路");
        draft.setSignInCoordinate("39.971,116.497");
        draft.setSignInDescription("");
        draft.setSignInTime(new Date());
        draft.setRecordAudio("");
        draft.setSignOutTime(new Date());
        MyApp.dbUtils.save(draft);
        // Each once() call asks the server for a new token, and this one is put in preferences
        // before the screen opens.
        SharePreferenceUtils.getInstance(app).settempMidengToken(once());
        JSONObject cfg = ok(api(Constant.GET_REPORT_CONFIG_HECHA + "?projectId=2002", null, null)).getJSONObject("result");
        Intent open = new Intent(app, QuestionnaireOnLineActivity_HC.class)
                .putExtra("reportConfigOut", JSON.toJavaObject(cfg.getJSONObject("verificationConfigOut"), ReportConfigOut.class))
                .putExtra("baseConfigOut", JSON.toJavaObject(cfg.getJSONObject("baseConfigOut"), BaseConfigOut.class))
                .putExtra("from", "report").putExtra("newRepotItemID", id);
        QuestionnaireOnLineActivity_HC questionnaire = Robolectric.buildActivity(QuestionnaireOnLineActivity_HC.class, open).setup().get();
        bridge(questionnaire).saveAnswer(id, "h1", "radiogroup", "\"是\"");
        bridge(questionnaire).complete();
        // No popup existed before in this test, so any popup that is showing is the confirm one.
        until(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button));

        until(questionnaire::isFinishing);
        // The server's refusal message reaches the user as a toast. The local row is kept and
        // marked 核查失败.
        assertEquals("任务不存在或已删除", ShadowToast.getTextOfLatestToast());
        assertEquals("核查失败", localRow(id).getUploadType());

        // On finishing, the questionnaire started HeChaProjectInfoActivity, and the screen is
        // built from that Intent.
        HeChaProjectInfoActivity hc = Robolectric.buildActivity(HeChaProjectInfoActivity.class, started(HeChaProjectInfoActivity.class)).setup().get();
        // The failed row just saved is counted in yichang_number.
        assertEquals("1", text(hc.getWindow().getDecorView(), R.id.yichang_number));
        tap(hc.findViewById(R.id.relativeLayout_quchuli));
        Intent abnormal = started(AbnormalCaseActivity_HC.class);
        // Type 0 is the failed list here; type 1 and type 2 are used elsewhere in this class for
        // waiting files and drafts.
        assertEquals(0, abnormal.getIntExtra("type", -1));
        AbnormalCaseActivity_HC list = Robolectric.buildActivity(AbnormalCaseActivity_HC.class, abnormal).setup().get();
        ListView failed = list.findViewById(R.id.listview);
        assertEquals(1, failed.getAdapter().getCount());

        // 上传 sends it again; the server refuses it again, and the row stays failed.
        ShadowToast.reset();
        // getView with a null convertView inflates a new row bound to item 0, so its upload button
        // runs through the adapter's own click wiring.
        tap(failed.getAdapter().getView(0, null, failed).findViewById(R.id.upload));
        until(() -> "任务不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("核查失败", localRow(id).getUploadType());
    }

    @Test
    public void aVerificationSavedOfflineIsSubmittedLaterFromTheDraftsAndShownInTheAreasHistory() throws Exception {
        claimAndVerify("6105", "朝阳区>东风街道");
        // cancelTxt picks the no-network path, so the sign-in button leads to
        // QuestionnaireOffLineActivity_HC.
        tap(((UploadTypeDialog) ShadowDialog.getLatestDialog()).cancelTxt); // 无网络
        View signIn = shadowOf(app).getLatestPopupWindow().getContentView();
        tap(signIn.findViewById(R.id.button));
        Intent open = started(QuestionnaireOffLineActivity_HC.class);
        String id = open.getStringExtra("newRepotItemID");

        // At the site there is no network: the verification is kept as a draft.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored once the offline part is done.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        QuestionnaireOffLineActivity_HC offline = Robolectric.buildActivity(QuestionnaireOffLineActivity_HC.class, open).setup().get();
        bridge(offline).saveAnswer(id, "h1", "radiogroup", "\"否\"");
        bridge(offline).complete();
        until(() -> shadowOf(app).getLatestPopupWindow().getContentView() != signIn && shadowOf(app).getLatestPopupWindow().isShowing());
        View save = shadowOf(app).getLatestPopupWindow().getContentView();
        tap(save.findViewById(R.id.button));
        until(offline::isFinishing);
        assertEquals("2002", started(HeChaProjectInfoActivity.class).getStringExtra("projectId"));
        // Saved offline, the row keeps 未核查: it is a draft and has not been sent.
        assertEquals("未核查", localRow(id).getUploadType());

        // Back online: 草稿 → 编辑 → the sign-in sheet → the questionnaire again → 提交.
        shadowOf(cm).setActiveNetworkInfo(network);
        // Type 2 opens the drafts list, which holds the one draft saved above.
        AbnormalCaseActivity_HC drafts = Robolectric.buildActivity(AbnormalCaseActivity_HC.class, new Intent(app, AbnormalCaseActivity_HC.class)
                .putExtra("type", 2).putExtra("projectId", "2002").putExtra("projectName", "老旧小区燃气设施核查")).setup().get();
        ListView list = drafts.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        // edit reopens the sign-in sheet. The wait needs a popup other than the save one so the
        // old popup cannot pass.
        tap(list.getAdapter().getView(0, null, list).findViewById(R.id.edit));
        until(() -> shadowOf(app).getLatestPopupWindow().getContentView() != save && shadowOf(app).getLatestPopupWindow().isShowing());
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button));
        Intent fix = started(QuestionnaireOffLineActivity_HC.class);
        // Reopened from the drafts, the questionnaire is marked local_fix instead of coming from a
        // sign-in.
        assertEquals("local_fix", fix.getStringExtra("from"));
        QuestionnaireOffLineActivity_HC again = Robolectric.buildActivity(QuestionnaireOffLineActivity_HC.class, fix).setup().get();
        // img_before starts the area's history screen. Its Intent is kept so the screen can be
        // built after the submit.
        tap(again.findViewById(R.id.img_before));
        Intent history = started(HistoryQuestionnaireActivity.class);
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        // No answer is saved again here, so the submitted h1 must be the one kept in the draft, as
        // the check below shows.
        bridge(again).complete();
        until(() -> shadowOf(app).getLatestPopupWindow().getContentView() != sheet && shadowOf(app).getLatestPopupWindow().isShowing());
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button));

        until(again::isFinishing);
        // A questionnaire reopened from the drafts goes back to AbnormalCaseActivity_HC for the
        // same project.
        assertEquals("2002", started(AbnormalCaseActivity_HC.class).getStringExtra("projectId"));
        assertEquals("核查成功", localRow(id).getUploadType());
        String taskId = localRow(id).getTaskID();
        // findFirst().get() throws if the server holds no answer for the task, which fails the
        // test.
        JSONObject answer = server.answers().stream().filter(a -> taskId.equals(a.getString("taskId"))).findFirst().get();
        assertEquals("2", answer.getString("module"));
        assertEquals("否", JSON.parseObject(answer.getString("answerJson")).getString("h1"));

        // 考核信息: the area's history lists that verification.
        HistoryQuestionnaireActivity earlier = Robolectric.buildActivity(HistoryQuestionnaireActivity.class, history).setup().get();
        ListView rows = earlier.findViewById(R.id.listView);
        // The history screen loads over the network, so the test polls until it lists exactly the
        // one verification.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
    }

    @Test
    public void listsRejectedPassedAndRecordedVerificationsAndResubmitsARejectedOne() {
        HeChaProjectInfoActivity hc = openVerificationProject();
        tap(hc.findViewById(R.id.layout_beibohui));
        RejectedCaseActivity_HC rejected = Robolectric.buildActivity(RejectedCaseActivity_HC.class, started(RejectedCaseActivity_HC.class)).setup().get();
        ViewGroup rejectedList = rejected.findViewById(R.id.pull_to_refresh_listview);
        // The reason is matched exactly, full-width colon included. The 整改 rows later use a plain
        // colon.
        until(() -> row(rejectedList, R.id.tv_reason, "驳回原因：灭火器照片不清晰，请重新拍摄") != null);
        View row = row(rejectedList, R.id.tv_reason, "驳回原因：灭火器照片不清晰，请重新拍摄");
        assertEquals("酒仙桥街道", text(row, R.id.areaName));
        tap(row);
        // Tapping a rejected row shows a popup with the stored address before the editor opens.
        until(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("北京市朝阳区酒仙桥路", text(popup, R.id.address));
        tap(popup.findViewById(R.id.button));
        Intent edit = started(QuestionnaireUpdateOrDetailActivity_HC.class);
        ReportItemUpdate item = (ReportItemUpdate) edit.getSerializableExtra("reportItemUpdate");
        // The popup's button passes the rejected item, whose id is 9401, and whose questionnaire
        // still carries its questions.
        assertEquals("9401", item.getId());
        assertTrue(item.getQue_json().contains("灭火器是否在有效期内"));

        QuestionnaireUpdateOrDetailActivity_HC editor = Robolectric.buildActivity(QuestionnaireUpdateOrDetailActivity_HC.class, edit).setup().get();
        // In this editor the first argument is the item id 9401, not a newRepotItemID.
        bridge(editor).saveAnswer("9401", "h1", "radiogroup", "\"是\"");
        bridge(editor).complete();
        until(() -> shadowOf(app).getLatestPopupWindow().getContentView() != popup && shadowOf(app).getLatestPopupWindow().isShowing());
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button));
        until(editor::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A resubmitted item is found by its own id, not by taskId. It goes back with
        // currentStatus "0".
        JSONObject resubmitted = server.answers().stream().filter(a -> "9401".equals(a.getString("id"))).findFirst().get();
        assertEquals("0", resubmitted.getString("currentStatus"));
        assertEquals("是", JSON.parseObject(resubmitted.getString("answerJson")).getString("h1"));

        // hc is still alive under the later screens. Its finish view opens the passed and invalid
        // list.
        tap(hc.findViewById(R.id.finish));
        PassedAndInvalidCaseActivity_HC passed = Robolectric.buildActivity(PassedAndInvalidCaseActivity_HC.class,
                started(PassedAndInvalidCaseActivity_HC.class)).setup().get();
        ViewGroup passedList = passed.findViewById(R.id.pull_to_refresh_listview);
        until(() -> row(passedList, R.id.time1, "上报时间：2024-06-15 09:25:00") != null);
        // Of the two seed rows with report times, only the later one appears in this list.
        assertNull(row(passedList, R.id.time1, "上报时间：2024-06-14 09:20:00"));

        // Back on hc's task list: the second tab's rows carry report_record, which opens the
        // area's reported records.
        tap(hc.findViewById(R.id.radiobutton2));
        ViewGroup tasks = hc.findViewById(R.id.pull_to_refresh_listview);
        until(() -> row(tasks, R.id.areaName, "朝阳区>酒仙桥街道") != null);
        tap(row(tasks, R.id.areaName, "朝阳区>酒仙桥街道").findViewById(R.id.report_record));
        ReportedRecordActivity_HC records = Robolectric.buildActivity(ReportedRecordActivity_HC.class, started(ReportedRecordActivity_HC.class)).setup().get();
        ViewGroup recordList = records.findViewById(R.id.pull_to_refresh_listview);
        // The records list shows both a passed and a waiting record for the area.
        until(() -> row(recordList, R.id.status, "审核通过") != null && row(recordList, R.id.status, "待审核") != null);
    }

    @Test
    public void opensARectificationProjectFromItsTabAndBrowsesItsItems() {
        MainActivity main = TestServer.startMain();
        // On MainActivity the second tab lists 整改 projects, while the third lists 核查 ones.
        tap(main.findViewById(R.id.radiobutton2));
        ListView projects = main.findViewById(R.id.listview);
        until(() -> row(projects, R.id.textview2, "背街小巷设施整改") != null);
        tap(row(projects, R.id.textview2, "背街小巷设施整改"));

        Intent open = started(ZhengGaiProjectInfoActivity.class);
        assertEquals("3002", open.getStringExtra("projectId"));
        ZhengGaiProjectInfoActivity zg = Robolectric.buildActivity(ZhengGaiProjectInfoActivity.class, open).setup().get();
        View screen = zg.getWindow().getDecorView();
        // Both counters come from network replies, so the test polls until each reads 1.
        until(() -> "1".equals(text(screen, R.id.tv_beibohui)) && "1".equals(text(screen, R.id.tv_pass)));
        ViewGroup items = zg.findViewById(R.id.pull_to_refresh_listview);
        until(() -> row(items, R.id.areaName, "人行道破损") != null);
        // Items in the first tab can still be reported, so their report button is visible.
        assertEquals(View.VISIBLE, row(items, R.id.areaName, "人行道破损").findViewById(R.id.report).getVisibility());

        tap(zg.findViewById(R.id.radiobutton2));
        until(() -> row(items, R.id.areaName, "路灯倾斜") != null);
        View rejected = row(items, R.id.areaName, "路灯倾斜");
        assertEquals("审核驳回", text(rejected, R.id.status));
        assertEquals("驳回原因:整改说明不完整", text(rejected, R.id.tv_reason));
        View passed = row(items, R.id.areaName, "井盖松动");
        assertEquals("审核通过", text(passed, R.id.status));
        // Passed items cannot be edited, so their edit button is gone.
        assertEquals(View.GONE, passed.findViewById(R.id.edit).getVisibility());
        assertNull(row(items, R.id.areaName, "人行道破损"));

        // The 已撤销 tab holds more than a page: reaching its end appends page 2 to the rows shown.
        tap(zg.findViewById(R.id.radiobutton3));
        until(() -> row(items, R.id.areaName, "旧案1") != null);
        RecyclerView revoked = (RecyclerView) items;
        // The first page holds ten rows.
        assertEquals(10, revoked.getAdapter().getItemCount());
        // row() has laid the list out 6000 px tall, so its last row is on screen. Reporting an
        // idle scroll state then runs the screen's end-of-list check.
        revoked.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        until(() -> revoked.getAdapter().getItemCount() > 10);
        // The first page's row is still present, so page 2 was added to the rows instead of
        // replacing them.
        assertNotNull(row(items, R.id.areaName, "旧案1"));

        tap(zg.findViewById(R.id.layout_beibohui));
        Intent wait = started(ZhengGaiWaitActivity.class);
        // The counter row opens the list of items with status 被驳回.
        assertEquals("被驳回", wait.getStringExtra("status"));
        ZhengGaiWaitActivity waitList = Robolectric.buildActivity(ZhengGaiWaitActivity.class, wait).setup().get();
        until(() -> row(waitList.findViewById(R.id.pull_to_refresh_listview), R.id.areaName, "路灯倾斜") != null);
    }

    @Test
    public void submitsARectificationWithAPhoto() throws Exception {
        ZhengGaiProjectInfoActivity zg = openRectificationProject();
        ViewGroup items = zg.findViewById(R.id.pull_to_refresh_listview);
        until(() -> row(items, R.id.areaName, "路面坑洼") != null);
        // The report button starts ZhengGaiActivity for item 7101.
        tap(row(items, R.id.areaName, "路面坑洼").findViewById(R.id.report));
        Intent open = started(ZhengGaiActivity.class);
        assertEquals("7101", open.getStringExtra("id"));
        ZhengGaiActivity form = Robolectric.buildActivity(ZhengGaiActivity.class, open).setup().get();

        GridView grid = form.findViewById(R.id.gridView);
        // Two photos in one pick.
        pickPhotos(form, grid, 0, "pothole.jpg", "kerb.jpg");
        // % binds tighter than +, so the key holds "3002".hashCode() % 30000 between the project
        // and "/case/pic/".
        String key = "zipoutput/3002/" + "3002".hashCode() % 30000 + "/case/pic/pothole.jpg";
        // Two photos plus the add cell make three cells.
        until(() -> grid.getAdapter().getCount() == 3);
        // The photo is uploaded when picked, before the form is submitted.
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "pothole.jpg").toPath()), server.object(key));

        tap(form.findViewById(R.id.button));
        // Submitting without a result only shows this toast; the form stays open.
        assertEquals("请先选择整改结果!", ShadowToast.getTextOfLatestToast());
        tap(form.findViewById(R.id.radiobutton1));
        ((EditText) form.findViewById(R.id.edittext)).setText("已填平坑洼");
        tap(form.findViewById(R.id.button));

        until(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3002", started(ZhengGaiProjectInfoActivity.class).getStringExtra("projectId"));
        JSONObject detail = reform("7101");
        assertEquals("已填平坑洼", detail.getString("reformExplain"));
        // radiobutton1 is sent as reformResult 0; the update test's radiobutton2 is sent as 1.
        assertEquals(0, detail.getIntValue("reformResult"));
        Map<String, String> sizes = new LinkedHashMap<>();
        for (Object file : detail.getJSONArray("reformFileList")) {
            JSONObject f = (JSONObject) file;
            assertTrue(f.getString("url").endsWith("/case/pic/" + f.getString("name")));
            sizes.put(f.getString("name"), f.getString("size"));
        }
        // Each file is 7 marker bytes plus one byte per name character: pothole.jpg is 11
        // characters, so 18; kerb.jpg is 8, so 15.
        assertEquals(map("pothole.jpg", "18", "kerb.jpg", "15"), sizes);
    }

    @Test
    public void viewsModifiesAndRevokesSubmittedRectifications() throws Exception {
        ZhengGaiProjectInfoActivity zg = openRectificationProject();
        ViewGroup items = zg.findViewById(R.id.pull_to_refresh_listview);
        tap(zg.findViewById(R.id.radiobutton2));
        until(() -> row(items, R.id.areaName, "墙面涂鸦") != null);
        assertEquals("待审核", text(row(items, R.id.areaName, "墙面涂鸦"), R.id.status));

        // see opens a read-only detail screen, whose fields fill from a network reply.
        tap(row(items, R.id.areaName, "墙面涂鸦").findViewById(R.id.see));
        ZhengGaiInfoActivity info = Robolectric.buildActivity(ZhengGaiInfoActivity.class, started(ZhengGaiInfoActivity.class)).setup().get();
        until(() -> "已清除涂鸦".equals(text(info.getWindow().getDecorView(), R.id.tv_explain)));
        assertEquals("已整改", text(info.getWindow().getDecorView(), R.id.tv_result));

        tap(row(items, R.id.areaName, "墙面涂鸦").findViewById(R.id.edit));
        Intent modify = started(ZhengGaiUpdateActivity.class);
        // The edit screen receives the item's one existing photo as pictureList.
        assertEquals(1, ((List<?>) modify.getSerializableExtra("pictureList")).size());
        ZhengGaiUpdateActivity update = Robolectric.buildActivity(ZhengGaiUpdateActivity.class, modify).setup().get();
        EditText explain = update.findViewById(R.id.edittext);
        assertEquals("已清除涂鸦", explain.getText().toString());
        explain.setText("已清除涂鸦并重新粉刷");
        GridView grid = update.findViewById(R.id.gridView);
        // The existing photo sits in cell 0, so the add cell is cell 1.
        pickPhotos(update, grid, 1, "a1.jpg", "bb22.jpg");
        // One existing photo, two new ones and the add cell make four cells.
        until(() -> grid.getAdapter().getCount() == 4);
        tap(update.findViewById(R.id.radiobutton2));
        tap(update.findViewById(R.id.button));
        until(update::isFinishing);
        JSONObject detail = reform("7102");
        assertEquals("已清除涂鸦并重新粉刷", detail.getString("reformExplain"));
        assertEquals(1, detail.getIntValue("reformResult"));
        // The existing photo stays first in reformFileList, ahead of the new ones.
        assertEquals("wall.jpg", detail.getJSONArray("reformFileList").getJSONObject(0).getString("name"));
        // Each added photo keeps its own name and size.
        Map<String, String> sizes = new LinkedHashMap<>();
        for (Object file : detail.getJSONArray("reformFileList")) {
            sizes.put(((JSONObject) file).getString("name"), ((JSONObject) file).getString("size"));
        }
        // a1.jpg is 6 characters, so its size is 7 + 6 = 13; bb22.jpg is 8 characters, so 15.
        assertEquals("13", sizes.get("a1.jpg"));
        assertEquals("15", sizes.get("bb22.jpg"));

        tap(row(items, R.id.areaName, "废弃自行车").findViewById(R.id.chexiao));
        // After revoking, the item leaves this tab while the other rows stay. It then shows up
        // under the third tab as 已撤销.
        until(() -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
        until(() -> row(items, R.id.areaName, "废弃自行车") == null && row(items, R.id.areaName, "墙面涂鸦") != null);
        tap(zg.findViewById(R.id.radiobutton3));
        until(() -> row(items, R.id.areaName, "废弃自行车") != null);
        assertEquals("已撤销", text(row(items, R.id.areaName, "废弃自行车"), R.id.status));
    }

    // ---- screens as their callers open them

    /** HeChaProjectInfoActivity with the extras MyOnlineProjectAdapter puts after GET_REPORT_CONFIG_HECHA. */
    private HeChaProjectInfoActivity openVerificationProject() {
        JSONObject cfg;
        try {
            // The config is fetched directly; IOException is wrapped because callers include tests
            // that declare no checked exceptions.
            cfg = ok(api(Constant.GET_REPORT_CONFIG_HECHA + "?projectId=2002", null, null)).getJSONObject("result");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The cast picks putExtra(String, String); a bare null would be ambiguous between the
        // overloads.
        Intent open = new Intent(app, HeChaProjectInfoActivity.class).putExtra("projectId", "2002").putExtra("spId", (String) null)
                .putExtra("projectName", "老旧小区燃气设施核查")
                .putExtra("verificationConfigOut", JSON.toJavaObject(cfg.getJSONObject("verificationConfigOut"), ReportConfigOut.class))
                .putExtra("baseConfigOut", JSON.toJavaObject(cfg.getJSONObject("baseConfigOut"), BaseConfigOut.class));
        return Robolectric.buildActivity(HeChaProjectInfoActivity.class, open).setup().get();
    }

    /** Claims the area's task, then taps 核查 on its row; the network choice (UploadTypeDialog) is showing. */
    private void claimAndVerify(String areaId, String areaName) throws IOException {
        // Claims the task through the API, with a fresh idempotent token, before the screen loads,
        // so the area shows up in the task list.
        ok(api(Constant.RECEIVE_TASK_HECHA, map("projectId", "2002", "subProjectId", "2201", "areaIdList", Arrays.asList(areaId),
                "questionnaireId", "3002"), once()));
        ViewGroup tasks = openVerificationProject().findViewById(R.id.pull_to_refresh_listview);
        until(() -> row(tasks, R.id.areaName, areaName) != null);
        tap(row(tasks, R.id.areaName, areaName).findViewById(R.id.report));
        // Waits until the dialog is both the latest one and showing.
        until(() -> ShadowDialog.getLatestDialog() instanceof UploadTypeDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Unlike the 核查 project, this screen is opened with only its id and name.
     */
    private ZhengGaiProjectInfoActivity openRectificationProject() {
        Intent open = new Intent(app, ZhengGaiProjectInfoActivity.class).putExtra("projectId", "3002").putExtra("projectName", "背街小巷设施整改");
        return Robolectric.buildActivity(ZhengGaiProjectInfoActivity.class, open).setup().get();
    }

    /** The page's window.android: the JsJavaBridge the screen registered on its WebView. */
    private static JsJavaBridge bridge(Activity activity) {
        // The first WebView found depth-first in the window is taken as the page's.
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        return (JsJavaBridge) shadowOf(web).getJavascriptInterface("android");
    }

    /**
     * Depth-first search in child order that returns the first view of the class. A view that is
     * itself of the class is returned before its children are searched; the result is null if none
     * matches.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static UpdateInfo_HC localRow(String newRepotItemID) throws Exception {
        // findFirst gives the first matching row, or null when no row has that id.
        return MyApp.dbUtils.findFirst(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", newRepotItemID));
    }

    // ---- the user's hands and eyes

    /** Runs the main looper, moving its clock on, until the condition holds (the lists load 1 s after a refresh). */
    private static void until(BooleanSupplier condition) {
        // await checks the condition, idling the looper and sleeping 20 ms of real time between
        // checks. Each check also moves the fake clock 100 ms, so a load posted 1 s ahead runs
        // after about ten checks.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** A user's tap: past ButterKnife's click debounce and the screens' 800 ms guards. */
    private static void tap(View v) {
        // Moving the clock 1 s first clears the click debounce and the 800 ms guards, so two taps
        // in a row both count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    /** The next screen the app started of that class (waiting for the network reply that starts it). */
    private Intent started(Class<? extends Activity> cls) {
        // One-element array so the lambda can set the result.
        Intent[] found = new Intent[1];
        until(() -> {
            // getNextStartedActivity removes each Intent it returns. Intents of other classes met
            // before the match are dropped, while those after it stay queued.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(app).getNextStartedActivity()) {
                // Intents with no component are skipped.
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Picks the photos, each a small JPEG of its own length, through the grid's add cell. */
    private void pickPhotos(Activity screen, GridView grid, int addCell, String... names) throws IOException {
        // The grid needs a layout pass before getChildAt can return the add cell.
        layOut(grid);
        grid.performItemClick(grid.getChildAt(addCell), addCell, addCell);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The add cell must open the picker with request code 188.
        assertEquals(188, picker.requestCode);
        // JPEG start and end markers around three bytes. copyOf pads with zeros, so each file is 7
        // bytes plus one per name character.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        List<LocalMedia> picked = new ArrayList<>();
        for (String name : names) {
            File photo = new File(app.getFilesDir(), name);
            Files.write(photo.toPath(), Arrays.copyOf(bytes, bytes.length + name.length()));
            LocalMedia media = new LocalMedia();
            media.setPath(photo.getPath());
            media.setRealPath(photo.getPath());
            media.setMimeType("image/jpeg");
            media.setFileName(name);
            media.setSize(photo.length());
            picked.add(media);
        }
        // The picked media travel back in the result Intent, as from the picker, through the
        // screen's onActivityResult.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
    }

    private static void layOut(View v) {
        // Exact 1080 × 6000 specs give short lists room to lay out every row.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
    }

    /** The list row whose view `id` shows `text`, laid out as the screen would, or null. */
    private static View row(ViewGroup list, int id, String text) {
        // The pull-to-refresh wrapper holds the real list, and the search runs on that list.
        if (list instanceof com.velsalor.newxunchabao_xun.library.PullToRefreshListView) {
            list = ((com.velsalor.newxunchabao_xun.library.PullToRefreshListView) list).getRefreshableView();
        }
        // Only laid-out children exist, so rows of a list taller than 6000 px past the bottom
        // would not be found.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView t = child.findViewById(id);
            // The whole text must match, not a part of it.
            if (t != null && text.equals(t.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private static String text(View in, int id) {
        // Throws if the view is missing or is not a TextView, which fails the test at that line.
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    // ---- the stand-in server, called as the app calls it

    private JSONObject reform(String id) throws IOException {
        // A body is given, so this goes out as a POST.
        return ok(api(Constant.GET_ZHENGGAI_INFO, map("projectId", "3002", "departmentId", "802", "id", id, "type", "1"), null))
                .getJSONObject("result");
    }

    private String once() throws IOException {
        // Each call returns a new token from the server.
        return ok(api(Constant.GET_GENERATE_TOKEN, null, null)).getString("result");
    }

    private JSONObject api(String path, Object body, String onceToken) throws IOException {
        // path may already carry a query string, which is kept as given.
        Request.Builder b = new Request.Builder().url(Constant.BASE_URL + path);
        if (token != null) {
            b.header("X-Access-Token", token);
        }
        if (onceToken != null) {
            b.header("X-Idempotent-Token", onceToken);
        }
        if (body == null) {
            b.get();
        } else {
            b.post(RequestBody.create(JSON_TYPE, JSON.toJSONString(body)));
        }
        // try-with-resources closes the response once the body has been read.
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    private static JSONObject ok(JSONObject reply) {
        // The whole reply is the failure message, so a failed call shows what the server answered.
        assertEquals(reply.toString(), 200, reply.getIntValue("code"));
        return reply;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments come in key/value pairs. An odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String key throws ClassCastException. LinkedHashMap keeps the order the pairs
        // were given in.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
