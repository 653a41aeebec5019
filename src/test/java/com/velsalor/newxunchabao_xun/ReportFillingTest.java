/*
 * Drives the app's report-filling screens under Robolectric against a local HTTP server, then
 * checks both the local database rows and what the server received. setUp logs in through the API,
 * stores the token and account in SharePreferenceUtils, grants the permissions and sets a GPS fix,
 * so each test starts signed in at the same coordinates. Each test claims a fresh task with
 * claimTask and walks the screens through helpers such as signIn, pick, latestPopup and
 * nextStarted. It then reads back UpdateInfo and PictureInfoOrRecordInfo rows through
 * MyApp.dbUtils, and the server's stored objects and answers.
 */
package com.velsalor.newxunchabao_xun;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.velsalor.newxunchabao_xun.activity.AbnormalCaseActivity;
import com.velsalor.newxunchabao_xun.activity.MainActivity;
import com.velsalor.newxunchabao_xun.activity.QuestionnaireOffLineAcitvity;
import com.velsalor.newxunchabao_xun.activity.QuestionnaireOnLineActivity;
import com.velsalor.newxunchabao_xun.activity.ReportedProjectInfoActivity;
import com.velsalor.newxunchabao_xun.dialog.UploadTypeDialog;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.jsandandroid.JsJavaBridge;
import com.velsalor.newxunchabao_xun.service.RecordService;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandInServer;

import static com.velsalor.newxunchabao_xun.TestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in on a task, the questionnaire online, the whole-visit recording, the offline report uploaded later,
 * and the local abnormal cases. User 13800000016 and its project 1016 (whole-visit recording on) are this class's own.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFillingTest {
    /**
     * Content type of every POST body that api sends.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Login username; setUp signs in with it and saves it as the account.
     */
    private static final String PHONE = "13800000016";
    /**
     * Project used for claims, screens and storage keys of the form
     * zipoutput/PROJECT/value3/case/pic or audio/file name.
     */
    private static final String PROJECT = "1016";
    /**
     * Sub-project sent with each RECEIVE_TASK claim and expected on the drafts that sign-in
     * creates.
     */
    private static final String SUB_PROJECT = "1116";
    /**
     * claimTask tries these areas in order and uses the first one whose RECEIVE_TASK reply has
     * code 200; if none does, the test fails.
     */
    private static final String[] AREAS = {"5161", "5162", "5163", "5164", "5165", "5166", "5167", "5168", "5181", "5182", "5183", "5184"};

    /**
     * The test's own client for direct API calls, separate from the app's networking.
     */
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Robolectric's application, used for prefs, system services, started intents and popups.
     */
    private Application app;
    /**
     * Source of server.object(key) for uploaded bytes and server.answers() for submitted reports.
     */
    private StandInServer server;
    /**
     * JUnit builds a new instance for each test, so this is null during setUp's LOGIN_IN call, and
     * api sends no access token for that call.
     */
    private String token;
    /**
     * Start id handed to RecordService.startCommand; deliver pre-increments it, so ids run 1, 2, 3
     * within a test.
     */
    private int startId;

    @Before
    public void setUp() throws IOException {
        // Each test gets Robolectric's application afresh.
        app = RuntimeEnvironment.getApplication();
        // TestServer.get supplies the server that the app's Constant.BASE_URL calls reach.
        server = TestServer.get();
        // What LoginActivity keeps after LOGIN_IN.
        JSONObject login = ok(api(Constant.LOGIN_IN, map("password", "123456", "username", PHONE), null)).getJSONObject("result");
        // Kept for api's X-Access-Token header on all later calls in the test.
        token = login.getString("token");
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(app);
        // The real name comes from the login reply's userInfo.
        prefs.setUserAccount(login.getJSONObject("userInfo").getString("realname"), PHONE, "123456");
        prefs.setToken(token);
        // Granted up front so the camera, audio, location and storage checks in the screens find
        // them allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's GPS fix at the site.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled or the simulated fix below is not reported to listeners.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The drafts' sign-in and sign-out coordinates are latitude and longitude joined by a
        // comma, so this fix reads as "39.9366,116.4034".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9366);
        fix.setLongitude(116.4034);
        // Stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        // The sign-in sheet's address field fills from this fix, and signIn waits for that.
        shadowOf(lm).simulateLocation(fix);
    }

    // ---- signing in on a task

    /** ButterKnife re-enables clicks through a message on the main looper; a test leaves none pending. */
    @After
    public void idleMainLooper() {
        // Runs whatever is still queued on the main looper so nothing carries over into the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInOnATaskSavesTheDraftWithItsUploadedPhotoAndOpensTheOnlineQuestionnaire() throws IOException {
        // A newly claimed task, so this test's draft and answer are not mixed with another test's.
        JSONObject task = claimTask();
        File photo = picture("sign");
        // Online sign-in with a photo: the photo is uploaded while the sheet is still open, before
        // the questionnaire starts.
        Intent next = signIn(PROJECT, task, true, photo, "东口门楼");

        // The online choice leads to the online questionnaire, with the project's config passed
        // along as serializable extras.
        assertEquals(QuestionnaireOnLineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("report", next.getStringExtra("from"));
        // 1 is the value that turns whole-visit recording on for this project.
        assertEquals(1, ((ReportConfigOut) next.getSerializableExtra("reportConfigOut")).getIsAudioRecord());
        assertEquals("1", ((BaseConfigOut) next.getSerializableExtra("baseConfigOut")).getStatus());
        // Sign-in leaves a non-empty gettempMidengToken in the prefs for the report that follows.
        assertFalse(SharePreferenceUtils.getInstance(app).gettempMidengToken().isEmpty());

        // The draft row is looked up by the newRepotItemID that the screen passes on.
        UpdateInfo draft = draft(next.getStringExtra("newRepotItemID"));
        assertEquals("未上报", draft.getUploadType());
        assertEquals("有网", draft.getValue11());
        assertEquals(task.getString("id"), draft.getTaskID());
        assertEquals(SUB_PROJECT, draft.getSubProjectID());
        assertEquals(task.getString("areaName"), draft.getTotalAreaName());
        assertEquals(task.getString("areaDescription"), draft.getValue2());
        assertEquals("东口门楼", draft.getSignInDescription());
        // Comes from the GPS fix set in setUp.
        assertEquals("39.9366,116.4034", draft.getSignInCoordinate());
        assertFalse(draft.getSignInLocation().isEmpty());
        assertEquals("3101", JSON.parseObject(draft.getQuestionnaire()).getString("queVersionId"));
        // value3 is part of the storage path, so all of a report's files share one folder.
        String key = "zipoutput/" + PROJECT + "/" + draft.getValue3() + "/case/pic/" + photo.getName();
        // The draft keeps the bucket prefix plus the key, while the server stores the bytes under
        // the bare key.
        assertEquals(Constant.ALIYU_BUCKET + key, draft.getSignInPhoto());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.object(key));
    }

    // ---- the questionnaire online

    @Test
    public void theQuestionnaireIsAnsweredWithAPhotoAndReportedOnline() throws IOException {
        JSONObject task = claimTask();
        Intent next = signIn(PROJECT, task, true, null, "");
        String id = next.getStringExtra("newRepotItemID");
        // setup takes the activity through create, start and resume.
        QuestionnaireOnLineActivity screen = Robolectric.buildActivity(QuestionnaireOnLineActivity.class, next).setup().get();
        WebView web = webView(screen);
        // The WebView has loaded index.html.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/index.html");
        idle();
        // The last script the screen ran on the WebView.
        String init = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(init, init.startsWith("javascript:initSurvey(") && init.contains(id) && init.contains("路面是否清洁"));

        // The bridge the screen registered for the page under the name "android"; the test calls
        // it as the page would.
        JsJavaBridge page = (JsJavaBridge) shadowOf(web).getJavascriptInterface("android");
        // Answers are passed as JSON text: quoted strings, arrays and bare booleans, which turn up
        // parsed inside answerJson below.
        page.saveAnswer(id, "q1", "radiogroup", "\"一般\"");
        page.saveAnswer(id, "q2", "checkbox", "[\"乱贴广告\",\"占道经营\"]");
        File photo = picture("q3");
        // 9999 is the request code for a questionnaire photo; the sign-in grid uses 188.
        pick(screen, 9999, () -> page.takePhoto("q3", 0), photo);
        // Online, the photo is uploaded first, and only then handed back to the page as a URL
        // through setPhotoData.
        await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("javascript:setPhotoData("));
        // The URL is the first argument of setPhotoData('url','q3').
        String url = jsArgument(shadowOf(web).getLastEvaluatedJavascript());
        String key = "zipoutput/" + PROJECT + "/" + draft(id).getValue3() + "/case/pic/" + photo.getName();
        assertEquals(Constant.ALIYU_BUCKET + key, url);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.object(key));
        // The page stores the URL as the answer to the photo question.
        page.saveAnswer(id, "q3", "takephoto", JSON.toJSONString(new String[]{url}));
        page.saveAnswer(id, "q4", "boolean", "true");
        page.saveAnswer(id, "q5", "comment", "\"东口有占道经营\"");
        // complete ends the questionnaire and opens the sign-out sheet as a popup.
        page.complete();
        idle();

        // No popup was noted before, so any popup that is showing counts.
        View sheet = latestPopup(null);
        ((EditText) sheet.findViewById(R.id.description)).setText("已离开");
        sheet.findViewById(R.id.button).performClick();
        // The screen finishes once the report is accepted, and then starts the project screen.
        await(screen::isFinishing);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PROJECT, nextStarted(ReportedProjectInfoActivity.class).getStringExtra("projectId"));

        // At most one answer per task is allowed; answerOf asserts this.
        JSONObject answer = answerOf(task);
        assertEquals(JSON.parseObject("{\"q1\":\"一般\",\"q2\":[\"乱贴广告\",\"占道经营\"],\"q3\":[\"" + url + "\"],\"q4\":true,"
                + "\"q5\":\"东口有占道经营\"}"), JSON.parseObject(answer.getString("answerJson")));
        assertEquals("3101", answer.getString("queVersionId"));
        assertEquals("已离开", answer.getString("signOutDescription"));
        // Sign-out uses the same GPS fix as sign-in.
        assertEquals("39.9366,116.4034", answer.getString("signOutCoordinate"));
        assertEquals("上报成功", draft(id).getUploadType());
    }

    // ---- the whole-visit recording

    @Test
    public void theWholeVisitIsRecordedAndItsAudioUploadedWithTheReport() throws IOException {
        JSONObject task = claimTask();
        Intent next = signIn(PROJECT, task, true, null, "");
        String id = next.getStringExtra("newRepotItemID");
        QuestionnaireOnLineActivity screen = Robolectric.buildActivity(QuestionnaireOnLineActivity.class, next).setup().get();
        // The recording timer, visible because the config has isAudioRecord 1.
        TextView time = screen.findViewById(R.id.time);
        assertEquals(View.VISIBLE, time.getVisibility());

        // RecordService gets what the screen sends (PLAY); the microphone's part is the sound that lands in its file.
        ServiceController<RecordService> recorder = Robolectric.buildService(RecordService.class).create();
        // Opening the screen sent exactly one PLAY command.
        assertEquals(1, deliver(recorder, RecordService.Control.PLAY));
        // RecordService saves the path of its new .amr file in the prefs.
        String amr = SharePreferenceUtils.getInstance(app).gettempAudioPath();
        assertTrue(amr, amr.endsWith(".amr") && new File(amr).exists());
        // These bytes stand in the file for what the microphone recorded, and are later compared
        // byte for byte with the uploaded object.
        byte[] sound = "#!AMR-WB\n the visit".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(amr).toPath(), sound);
        // The timer must tick to one second before recording is stopped.
        await(() -> "00:00:01".equals(time.getText().toString()));

        // Tapping the record icon sends one STOP and stores a quanjuluyin row for the file.
        tap(screen, R.id.img_luyin);
        assertEquals(1, deliver(recorder, RecordService.Control.STOP));
        PictureInfoOrRecordInfo audio = only(rows(id, "quanjuluyin"));
        // The key keeps the local file's name but with .mp3 in place of .amr.
        String key = "zipoutput/" + PROJECT + "/" + draft(id).getValue3() + "/case/audio/"
                + new File(amr).getName().replace(".amr", ".mp3");
        // This row keeps the bare key, without the bucket prefix.
        assertEquals(key, audio.getAliyunpath());
        assertEquals(amr, audio.getLocalPath());
        // The audio stays on the device until the report is submitted.
        assertEquals("未上传", audio.getUploadType());

        JsJavaBridge page = (JsJavaBridge) shadowOf(webView(screen)).getJavascriptInterface("android");
        page.saveAnswer(id, "q1", "radiogroup", "\"清洁\"");
        page.complete();
        idle();
        // Finishing the questionnaire stops the recording once more.
        assertEquals(1, deliver(recorder, RecordService.Control.STOP));
        latestPopup(null).findViewById(R.id.button).performClick();
        // The report and the audio upload finish separately, so both conditions are awaited.
        await(() -> screen.isFinishing() && "上传成功".equals(only(rows(id, "quanjuluyin")).getUploadType()));
        // The submitted answer points at the audio by bucket prefix plus key.
        assertEquals(Constant.ALIYU_BUCKET + key, answerOf(task).getString("recordAudio"));
        assertArrayEquals(sound, server.object(key));
    }

    // ---- the offline report uploaded later

    @Test
    public void aReportSavedOfflineIsUploadedLaterFromTheDrafts() throws IOException {
        JSONObject task = claimTask();
        File signPhoto = picture("sign");
        // Offline sign-in with a photo: the photo is only recorded and is not uploaded.
        Intent next = signIn(PROJECT, task, false, signPhoto, "西口");
        assertEquals(QuestionnaireOffLineAcitvity.class.getName(), next.getComponent().getClassName());
        String id = next.getStringExtra("newRepotItemID");
        String folder = "zipoutput/" + PROJECT + "/" + draft(id).getValue3() + "/case/pic/";
        // Nothing has reached the server yet.
        assertNull(server.object(folder + signPhoto.getName()));

        // At the site there is no network.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is how the screens see "no network".
        shadowOf(cm).setActiveNetworkInfo(null);
        QuestionnaireOffLineAcitvity offline = Robolectric.buildActivity(QuestionnaireOffLineAcitvity.class, next).setup().get();
        JsJavaBridge page = (JsJavaBridge) shadowOf(webView(offline)).getJavascriptInterface("android");
        page.saveAnswer(id, "q1", "radiogroup", "\"脏乱\"");
        File photo = picture("q3");
        pick(offline, 9999, () -> page.takePhoto("q3", 0), photo);
        idle();
        // Offline, the page receives the photo's local path rather than a URL.
        assertEquals("javascript:setPhotoData('" + photo.getPath() + "','q3')", shadowOf(webView(offline)).getLastEvaluatedJavascript());
        page.saveAnswer(id, "q3", "takephoto", JSON.toJSONString(new String[]{photo.getPath()}));
        page.complete();
        idle();
        latestPopup(null).findViewById(R.id.button).performClick();
        idle();
        // Without network the report is cached: the screen finishes and the draft stays 未上报.
        assertEquals("暂无网络,离线缓存", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
        assertEquals("未上报", draft(id).getUploadType());
        // The draft already holds the photo's future location, bucket prefix plus key, though
        // nothing is uploaded.
        assertEquals(Constant.ALIYU_BUCKET + folder + signPhoto.getName(), draft(id).getSignInPhoto());
        // The server received no answer for the task.
        assertNull(answerOf(task));

        // Back online: 草稿 → 编辑 → the sign-in sheet → the questionnaire again → 提交.
        shadowOf(cm).setActiveNetworkInfo(network);
        // With type 2 the list shows the 未上报 drafts; here that is just this one.
        AbnormalCaseActivity drafts = Robolectric.buildActivity(AbnormalCaseActivity.class, new Intent(app, AbnormalCaseActivity.class)
                .putExtra("type", 2).putExtra("projectId", PROJECT).putExtra("projectName", "胡同环境巡查")).setup().get();
        ListView list = drafts.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        // Noted so latestPopup waits for the popup that the edit button opens, not an older one.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        // getView builds a fresh row whose click listeners are wired, so the test clicks on that
        // row directly.
        list.getAdapter().getView(0, null, list).findViewById(R.id.edit).performClick();
        latestPopup(before).findViewById(R.id.button).performClick();
        Intent fix = nextStarted(QuestionnaireOffLineAcitvity.class);
        // A draft opened for editing carries from local_fix and keeps its newRepotItemID.
        assertEquals("local_fix", fix.getStringExtra("from"));
        assertEquals(id, fix.getStringExtra("newRepotItemID"));

        QuestionnaireOffLineAcitvity again = Robolectric.buildActivity(QuestionnaireOffLineAcitvity.class, fix).setup().get();
        // Again noted so the sign-out sheet is told apart from the sign-in sheet above.
        before = shadowOf(app).getLatestPopupWindow();
        ((JsJavaBridge) shadowOf(webView(again)).getJavascriptInterface("android")).complete();
        idle();
        latestPopup(before).findViewById(R.id.button).performClick();
        await(again::isFinishing);
        // After a local_fix report the app goes back to the abnormal-case screen.
        nextStarted(AbnormalCaseActivity.class);
        assertEquals("上报成功", draft(id).getUploadType());
        // value1 records how the report's files did; here both uploads succeeded.
        assertEquals("图片,音频上传成功", draft(id).getValue1());
        JSONObject answer = answerOf(task);
        // The offline answer's local photo path was replaced by the bucket URL when it was
        // submitted.
        assertEquals(JSON.parseObject("{\"q1\":\"脏乱\",\"q3\":[\"" + Constant.ALIYU_BUCKET + folder + photo.getName() + "\"]}"),
                JSON.parseObject(answer.getString("answerJson")));
        assertEquals(Constant.ALIYU_BUCKET + folder + signPhoto.getName(), answer.getString("signInPhoto"));
        assertEquals("西口", answer.getString("signInDescription"));
        // The sign-in photo and the questionnaire photo were both uploaded with the delayed
        // report.
        assertArrayEquals(Files.readAllBytes(signPhoto.toPath()), server.object(folder + signPhoto.getName()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.object(folder + photo.getName()));
    }

    // ---- the local abnormal cases

    @Test
    public void localAbnormalCasesAreResubmittedUploadedAndDeleted() throws Exception {
        JSONObject task = claimTask();
        // Three local reports are set up: one failed, one reported with a pending recording, and
        // one draft; each screen below must pick out only its own.
        UpdateInfo failed = localReport(task, "上报失败");
        UpdateInfo reported = localReport(task, "上报成功");
        // A real file, so the missing-files upload has bytes to send.
        File audio = new File(app.getFilesDir(), PWUtils.getUUID() + ".amr");
        Files.write(audio.toPath(), "#!AMR-WB\n missing".getBytes(StandardCharsets.UTF_8));
        String audioKey = "zipoutput/" + PROJECT + "/" + reported.getValue3() + "/case/audio/" + audio.getName().replace(".amr", ".mp3");
        PictureInfoOrRecordInfo pending = new PictureInfoOrRecordInfo();
        pending.setLocalPath(audio.getPath());
        pending.setAliyunpath(Constant.ALIYU_BUCKET + audioKey); // as the online screen stores it
        pending.setNewRepotItemID(reported.getNewRepotItemID());
        pending.setUploadType("未上传");
        pending.setType("quanjuluyin");
        pending.setStyle("record");
        pending.setProjectId(PROJECT);
        MyApp.dbUtils.save(pending);
        // The draft left for the delete step.
        UpdateInfo kept = localReport(task, "未上报");

        // 失败: 上报 again.
        AbnormalCaseActivity screen = Robolectric.buildActivity(AbnormalCaseActivity.class, new Intent(app, AbnormalCaseActivity.class)
                .putExtra("type", 0).putExtra("projectId", PROJECT).putExtra("projectName", "胡同环境巡查")).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(task.getString("areaName"), ((TextView) row.findViewById(R.id.totalAreaName)).getText().toString());
        // The row's upload button reports the failed case again.
        row.findViewById(R.id.upload).performClick();
        await(() -> "上报成功".equals(draft(failed.getNewRepotItemID()).getUploadType()));
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        // localReport writes its upload type into answerJson, which shows that the failed report
        // is the one the server got.
        assertEquals("{\"q1\":\"上报失败\"}", answerOf(task).getString("answerJson"));

        // 缺失: the recording of a reported case is uploaded.
        screen.findViewById(R.id.radiobutton2).performClick();
        assertEquals("音频:1", ((TextView) screen.findViewById(R.id.audio_num)).getText().toString());
        // tap first lets the click debounce pass.
        tap(screen, R.id.tv_upload);
        // The screen finishes once its uploads are done.
        await(() -> screen.isFinishing() && "上传成功".equals(only(rows(reported.getNewRepotItemID(), "quanjuluyin")).getUploadType()));
        assertArrayEquals(Files.readAllBytes(audio.toPath()), server.object(audioKey));

        // 草稿: deleted after confirming.
        AbnormalCaseActivity drafts = Robolectric.buildActivity(AbnormalCaseActivity.class, new Intent(app, AbnormalCaseActivity.class)
                .putExtra("type", 2).putExtra("projectId", PROJECT).putExtra("projectName", "胡同环境巡查")).setup().get();
        ListView draftList = drafts.findViewById(R.id.listview);
        assertEquals(1, draftList.getAdapter().getCount());
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        // The row's delete button opens a popup that has its own delete button, which then asks
        // for confirmation.
        draftList.getAdapter().getView(0, null, draftList).findViewById(R.id.shanchu).performClick();
        latestPopup(before).findViewById(R.id.shanchu).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("该地块尚未完成上报,确定要删除吗?", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        confirm.findViewById(R.id.submit).performClick();
        idle();
        // Confirming removes the draft row from the database.
        assertNull(draft(kept.getNewRepotItemID()));
        // The adapter is refreshed, and the empty list brings a toast.
        assertEquals(0, draftList.getAdapter().getCount());
        assertEquals("暂无未上报数据", ShadowToast.getTextOfLatestToast());
    }

    // ---- rules the jobs rest on

    @Test
    public void aReportTheServerRefusesIsKeptAsFailedAndCounted() throws IOException {
        JSONObject task = claimTask();
        Intent next = signIn(PROJECT, task, true, null, "");
        String id = next.getStringExtra("newRepotItemID");
        QuestionnaireOnLineActivity screen = Robolectric.buildActivity(QuestionnaireOnLineActivity.class, next).setup().get();
        JsJavaBridge page = (JsJavaBridge) shadowOf(webView(screen)).getJavascriptInterface("android");
        page.saveAnswer(id, "q1", "radiogroup", "\"清洁\"");
        // Meanwhile the task is deleted (the task list's 删除).
        ok(api(Constant.DELETE_TASK + "?projectId=" + PROJECT + "&taskId=" + task.getString("id"), null, null));
        page.complete();
        idle();
        latestPopup(null).findViewById(R.id.button).performClick();
        await(screen::isFinishing);
        // The server's refusal message is shown, and the draft is kept as 上报失败 instead of being
        // dropped.
        assertEquals("任务不存在或已删除", ShadowToast.getTextOfLatestToast());
        assertEquals("上报失败", draft(id).getUploadType());
        assertNull(answerOf(task));

        // The project screen the app opened after the failure shows the failed count 1 and the
        // draft count 0.
        ReportedProjectInfoActivity project = Robolectric.buildActivity(ReportedProjectInfoActivity.class,
                nextStarted(ReportedProjectInfoActivity.class)).setup().get();
        assertEquals("1", ((TextView) project.findViewById(R.id.tv_shibai)).getText().toString());
        assertEquals("0", ((TextView) project.findViewById(R.id.tv_caogao)).getText().toString());
    }

    @Test
    public void editingAnOnlineDraftUploadsTheAddedSignInPhotoAtOnceAndReportsFromTheOnlineQuestionnaire() throws Exception {
        JSONObject task = claimTask();
        // A 有网 draft, so editing it leads to the online questionnaire.
        UpdateInfo kept = localReport(task, "未上报");
        AbnormalCaseActivity drafts = Robolectric.buildActivity(AbnormalCaseActivity.class, new Intent(app, AbnormalCaseActivity.class)
                .putExtra("type", 2).putExtra("projectId", PROJECT).putExtra("projectName", "胡同环境巡查")).setup().get();
        ListView list = drafts.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.edit).performClick();
        View sheet = latestPopup(null);
        GridView grid = sheet.findViewById(R.id.gridView);
        File photo = picture("sign");
        // For an online draft, a photo added on the sign-in sheet is uploaded at once, as a signIn
        // row.
        pick(drafts, 188, () -> grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0), photo);
        String key = "zipoutput/" + PROJECT + "/" + kept.getValue3() + "/case/pic/" + photo.getName();
        await(() -> "上传成功".equals(only(rows(kept.getNewRepotItemID(), "signIn")).getUploadType()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.object(key));
        sheet.findViewById(R.id.button).performClick();

        // The draft's 有网 flag selects the online questionnaire for the edit.
        Intent fix = nextStarted(QuestionnaireOnLineActivity.class);
        assertEquals("local_fix", fix.getStringExtra("from"));
        QuestionnaireOnLineActivity screen = Robolectric.buildActivity(QuestionnaireOnLineActivity.class, fix).setup().get();
        JsJavaBridge page = (JsJavaBridge) shadowOf(webView(screen)).getJavascriptInterface("android");
        page.saveAnswer(kept.getNewRepotItemID(), "q1", "radiogroup", "\"一般\"");
        page.complete();
        idle();
        latestPopup(null).findViewById(R.id.button).performClick();
        await(screen::isFinishing);
        nextStarted(AbnormalCaseActivity.class);
        assertEquals("上报成功", draft(kept.getNewRepotItemID()).getUploadType());
        JSONObject answer = answerOf(task);
        assertEquals("{\"q1\":\"一般\"}", answer.getString("answerJson"));
        // The photo added while editing becomes the report's sign-in photo.
        assertEquals(Constant.ALIYU_BUCKET + key, answer.getString("signInPhoto"));
    }

    @Test
    public void anOfflineReportWhoseFileFailsToUploadIsStillReportedAndTheFileListedAsMissing() throws Exception {
        JSONObject task = claimTask();
        // A 未上报 draft that is reported through the offline screen below.
        UpdateInfo draft = localReport(task, "未上报");
        // The sign-in photo was taken offline and has since been removed from the phone.
        PictureInfoOrRecordInfo photo = new PictureInfoOrRecordInfo();
        // The file does not exist, so its upload cannot succeed.
        photo.setLocalPath(new File(app.getFilesDir(), "removed.jpg").getPath());
        photo.setAliyunpath("zipoutput/" + PROJECT + "/" + draft.getValue3() + "/case/pic/removed.jpg");
        photo.setNewRepotItemID(draft.getNewRepotItemID());
        photo.setUploadType("未上传");
        photo.setType("signIn");
        photo.setStyle("picture");
        photo.setProjectId(PROJECT);
        MyApp.dbUtils.save(photo);
        // A fresh token from GET_GENERATE_TOKEN, like the one sign-in leaves in the prefs.
        SharePreferenceUtils.getInstance(app).settempMidengToken(once());

        // As AbnormalCaseActivity's sign-in sheet opens it for a 无网 draft.
        JSONObject cfg = ok(api(Constant.GET_REPORT_CONFIG + "?projectId=" + PROJECT, null, null)).getJSONObject("result");
        QuestionnaireOffLineAcitvity screen = Robolectric.buildActivity(QuestionnaireOffLineAcitvity.class,
                new Intent(app, QuestionnaireOffLineAcitvity.class).putExtra("newRepotItemID", draft.getNewRepotItemID())
                        .putExtra("from", "local_fix")
                        .putExtra("reportConfigOut", JSON.toJavaObject(cfg.getJSONObject("reportConfigOut"), ReportConfigOut.class))
                        .putExtra("baseConfigOut", JSON.toJavaObject(cfg.getJSONObject("baseConfigOut"), BaseConfigOut.class)))
                .setup().get();
        ((JsJavaBridge) shadowOf(webView(screen)).getJavascriptInterface("android")).complete();
        idle();
        latestPopup(null).findViewById(R.id.button).performClick();
        await(screen::isFinishing);
        assertEquals("上报成功", draft(draft.getNewRepotItemID()).getUploadType());
        // The report is accepted and marked 上报成功 even though the file failed; value1 records the
        // failure.
        assertEquals("图片,音频上传失败", draft(draft.getNewRepotItemID()).getValue1());
        // The answer still points where the photo would have been uploaded.
        assertEquals(Constant.ALIYU_BUCKET + photo.getAliyunpath(), answerOf(task).getString("signInPhoto"));

        AbnormalCaseActivity missing = Robolectric.buildActivity(AbnormalCaseActivity.class, new Intent(app, AbnormalCaseActivity.class)
                .putExtra("type", 1).putExtra("projectId", PROJECT).putExtra("projectName", "胡同环境巡查")).setup().get();
        // Type 1 lists files still missing; the failed photo counts here.
        assertEquals("图片:1", ((TextView) missing.findViewById(R.id.pic_num)).getText().toString());
        // Its upload fails again; the progress counts it and the button comes back for another try.
        tap(missing, R.id.tv_upload);
        // The progress reads done/total, so 1/1 counts the failed try as done.
        await(() -> "1/1".equals(((TextView) missing.findViewById(R.id.jindu)).getText().toString()));
        // The upload button comes back so the user can try again.
        assertEquals(View.VISIBLE, missing.findViewById(R.id.tv_upload).getVisibility());
    }

    @Test
    public void withoutNetworkACachedTaskIsStartedFromTheCachedConfigAndQuestionnaire() throws IOException {
        JSONObject task = claimTask();
        // Online: the project from the main list, then 缓存任务 on the task.
        MainActivity main = TestServer.startMain();
        ListView projects = main.findViewById(R.id.listview);
        View[] projectRow = new View[1];
        // The adapter is null until the project list loads, so each pass checks for it before
        // scanning rows by name.
        await(() -> {
            for (int i = 0; projects.getAdapter() != null && i < projects.getAdapter().getCount(); i++) {
                View v = projects.getAdapter().getView(i, null, projects);
                if ("胡同环境巡查".equals(((TextView) v.findViewById(R.id.textview2)).getText().toString())) {
                    projectRow[0] = v;
                }
            }
            return projectRow[0] != null;
        });
        // Lets the click debounce pass before the row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        projectRow[0].performClick();
        Intent open = nextStarted(ReportedProjectInfoActivity.class);
        // The online task list is the pull-to-refresh list.
        View row = taskRow(Robolectric.buildActivity(ReportedProjectInfoActivity.class, open).setup().get(),
                R.id.pull_to_refresh_listview, task.getString("areaName"));
        TextView cache = row.findViewById(R.id.download_queJson);
        assertEquals("缓存任务", cache.getText().toString());
        // Caching stores the task's config and questionnaire for later offline use.
        tap(row, R.id.download_queJson);
        await(() -> "已缓存".equals(cache.getText().toString()));

        // Later, without network, the cached task is reported offline.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Rebuilt from the same intent, now offline; cached tasks are listed in listview_lixian.
        ReportedProjectInfoActivity offline = Robolectric.buildActivity(ReportedProjectInfoActivity.class, open).setup().get();
        Intent next = signIn(offline, R.id.listview_lixian, task, false, null, "");
        UpdateInfo draft = draft(next.getStringExtra("newRepotItemID"));
        // Offline sign-in marks the draft 无网, yet it carries the questionnaire and config cached
        // earlier.
        assertEquals("无网", draft.getValue11());
        assertEquals("3101", JSON.parseObject(draft.getQuestionnaire()).getString("queVersionId"));
        assertEquals(1, ((ReportConfigOut) next.getSerializableExtra("reportConfigOut")).getIsAudioRecord());
    }

    @Test
    public void aTaskOfAProjectTakenOfflineCannotBeStarted() throws IOException {
        // Claims an area in another project; the header token from once() is sent with the claim.
        ok(api(Constant.RECEIVE_TASK, map("projectId", "1017", "subProjectId", "1117", "areaIdList", Arrays.asList("5171"),
                "questionnaireId", "3001"), once()));
        ReportedProjectInfoActivity screen = projectScreen("1017");
        View row = taskRow(screen, R.id.pull_to_refresh_listview, "簋街");
        tap(row, R.id.report);
        // Tapping report on an offline project shows only this message.
        await(() -> "该项目已下线,请联系项目经理!".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // The network choice dialog never opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UploadTypeDialog);
    }

    // ---- signing in on a task as a user goes through it

    /**
     * ReportedProjectInfoActivity as the project row opens it: 上报 on the task's row, 有网络 / 无网络, the sign-in sheet
     * (the GPS address, a photo when given, the description), 提交. Returns the questionnaire screen's intent.
     */
    private Intent signIn(String projectId, JSONObject task, boolean online, File photo, String description) {
        // The online task list of a freshly opened project screen.
        return signIn(projectScreen(projectId), R.id.pull_to_refresh_listview, task, online, photo, description);
    }

    private Intent signIn(ReportedProjectInfoActivity screen, int listId, JSONObject task, boolean online, File photo, String description) {
        // The row's report button opens the network-choice dialog.
        tap(taskRow(screen, listId, task.getString("areaName")), R.id.report);
        // The dialog must be an UploadTypeDialog and showing before its buttons are used.
        await(() -> ShadowDialog.getLatestDialog() instanceof UploadTypeDialog && ShadowDialog.getLatestDialog().isShowing());
        UploadTypeDialog choice = (UploadTypeDialog) ShadowDialog.getLatestDialog();
        // submitTxt picks online and cancelTxt picks offline.
        assertEquals("请选择网络环境", ((TextView) choice.findViewById(R.id.content)).getText().toString());
        (online ? choice.submitTxt : choice.cancelTxt).performClick();

        // The sign-in sheet is shown as a popup.
        View sheet = latestPopup(null);
        assertEquals(task.getString("areaDescription"), ((TextView) sheet.findViewById(R.id.areaDescription)).getText().toString());
        TextView address = sheet.findViewById(R.id.address);
        // The address is filled in from the GPS fix; the sheet is submitted only after that.
        await(() -> address.getText().length() > 0);
        if (photo != null) {
            GridView grid = sheet.findViewById(R.id.gridView);
            // 188 is the sign-in grid's request code; item 0 opens the gallery.
            pick(screen, 188, () -> grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0), photo);
            // Online, the photo is uploaded as soon as it is picked, so the test waits for the
            // signIn row to read 上传成功; offline there is no upload to wait for.
            if (online) {
                await(() -> {
                    List<PictureInfoOrRecordInfo> r = rowsOfType("signIn");
                    return r.size() == 1 && "上传成功".equals(r.get(0).getUploadType());
                });
            }
            // The grid count reaching 2 marks the picked photo as shown.
            await(() -> grid.getAdapter().getCount() == 2);
        }
        ((EditText) sheet.findViewById(R.id.description)).setText(description);
        // Submitting finishes the project screen and starts the questionnaire.
        sheet.findViewById(R.id.button).performClick();
        assertTrue(screen.isFinishing());
        return nextStarted(online ? QuestionnaireOnLineActivity.class : QuestionnaireOffLineAcitvity.class);
    }

    /** ReportedProjectInfoActivity with the extras MyOnlineProjectAdapter sends after GET_REPORT_CONFIG. */
    private ReportedProjectInfoActivity projectScreen(String projectId) {
        try {
            // The config that MyOnlineProjectAdapter would fetch before opening the screen.
            JSONObject cfg = ok(api(Constant.GET_REPORT_CONFIG + "?projectId=" + projectId, null, null)).getJSONObject("result");
            Intent intent = new Intent(app, ReportedProjectInfoActivity.class)
                    .putExtra("projectId", projectId)
                    .putExtra("spId", (String) null)
                    .putExtra("projectName", projectId.equals(PROJECT) ? "胡同环境巡查" : "夜市摊点巡查")
                    .putExtra("reportConfigOut", JSON.toJavaObject(cfg.getJSONObject("reportConfigOut"), ReportConfigOut.class))
                    .putExtra("baseConfigOut", JSON.toJavaObject(cfg.getJSONObject("baseConfigOut"), BaseConfigOut.class));
            return Robolectric.buildActivity(ReportedProjectInfoActivity.class, intent).setup().get();
        } catch (IOException e) {
            // Wrapped so signIn can call this without declaring IOException.
            throw new IllegalStateException(e);
        }
    }

    /** The task list's row for an area, once the delayed first refresh (online) has loaded it. */
    private static View taskRow(ReportedProjectInfoActivity screen, int listId, String areaName) {
        // Advances the main looper one second so the delayed first refresh runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rv = screen.findViewById(listId);
        View[] row = new View[1];
        await(() -> {
            // A RecyclerView makes child views only when it lays out, so each pass measures and
            // lays it out at a fixed 1080 by 4000 before scanning.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 4000);
            for (int i = 0; i < rv.getChildCount(); i++) {
                // Rows without an areaName view are skipped.
                TextView name = rv.getChildAt(i).findViewById(R.id.areaName);
                if (name != null && areaName.equals(name.getText().toString())) {
                    row[0] = rv.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    // ---- screens

    /** A user's tap: the click debounce and the screens' guards have passed. */
    private static void tap(Activity a, int id) {
        // Searches the whole window, so views outside the content view are found too.
        tap(a.getWindow().getDecorView(), id);
    }

    private static void tap(View root, int id) {
        // One second of main-looper time lets click debounces and delayed guards pass before the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.findViewById(id).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content of the popup shown last, once it is a new one. */
    private View latestPopup(PopupWindow before) {
        // One-element array so the lambda can hand the popup back.
        PopupWindow[] pop = new PopupWindow[1];
        await(() -> {
            pop[0] = shadowOf(app).getLatestPopupWindow();
            // A popup counts only if it is showing and differs from before; with null, any showing
            // popup counts.
            return pop[0] != null && pop[0] != before && pop[0].isShowing();
        });
        return pop[0].getContentView();
    }

    private static WebView webView(Activity screen) {
        // The screens put their WebView as a direct child of R.id.layout.
        ViewGroup layout = screen.findViewById(R.id.layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WebView) {
                return (WebView) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no WebView");
    }

    /** The first argument of a javascript:f('a','b') call. */
    private static String jsArgument(String script) {
        // For "javascript:setPhotoData('u','q3')" start points just past "('", and the substring
        // ends at "','", giving "u".
        int start = script.indexOf("('") + 2;
        return script.substring(start, script.indexOf("','", start));
    }

    /**
     * The user's tap opens the gallery for this request; the picture comes back as PictureSelector returns it. The
     * gallery ignores a second opening within 800 ms of the last (its DoubleUtils, on the real clock), so like a user
     * the test taps again until it opens.
     */
    private static void pick(Activity screen, int requestCode, Runnable tap, File photo) {
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        await(() -> {
            // Each pass taps again, idles, then drains every started-for-result intent, keeping
            // the last one with this request code.
            tap.run();
            idle();
            for (ShadowActivity.IntentForResult i = shadowOf(screen).getNextStartedActivityForResult(); i != null;
                    i = shadowOf(screen).getNextStartedActivityForResult()) {
                if (i.requestCode == requestCode) {
                    opened[0] = i;
                }
            }
            return opened[0] != null;
        });
        // Built the way PictureSelector returns a picked image, with path and realPath both
        // pointing at the file.
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setRealPath(photo.getPath());
        media.setMimeType("image/jpeg");
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        // The result reaches the screen's onActivityResult with the intent that opened the
        // gallery.
        shadowOf(screen).receiveResult(opened[0].intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
    }

    private File picture(String name) throws IOException {
        // The UUID makes each file name, and so each storage key, unique across tests.
        File file = new File(app.getFilesDir(), name + "_" + PWUtils.getUUID() + ".jpg");
        Files.write(file.toPath(), ("\u00ff\u00d8 photo " + file.getName()).getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /** The next screen of that class the app starts (the ones started before it are passed over). */
    private Intent nextStarted(Class<?> screen) {
        Intent[] started = new Intent[1];
        await(() -> {
            // Intents are consumed as they are read, so ones of other classes before the match are
            // dropped, and the loop stops at the first match.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && started[0] == null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Runs the RecordService commands the app has started since the last call, as Android delivers them; returns how many. */
    private int deliver(ServiceController<RecordService> recorder, RecordService.Control expected) {
        int n = 0;
        // Drains all started services, so each call sees only what came after the last one.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && RecordService.class.getName().equals(i.getComponent().getClassName())) {
                // Each command carries its Control under the "Key" extra and must match what the
                // test expects.
                assertEquals(expected, i.getSerializableExtra("Key"));
                // Runs onStartCommand with a new start id, as Android delivers it.
                recorder.withIntent(i).startCommand(0, ++startId);
                n++;
            }
        }
        return n;
    }

    // ---- local rows

    private static UpdateInfo draft(String newRepotItemID) {
        try {
            // Returns null when no row matches, which the delete test asserts.
            return MyApp.dbUtils.findFirst(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", newRepotItemID));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<PictureInfoOrRecordInfo> rows(String newRepotItemID, String type) {
        try {
            List<PictureInfoOrRecordInfo> r = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class)
                    .where("newRepotItemID", "=", newRepotItemID).and("type", "=", type));
            // An empty list in place of null, so only() fails with a size message.
            return r == null ? new ArrayList<>() : r;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<PictureInfoOrRecordInfo> rowsOfType(String type) {
        try {
            List<PictureInfoOrRecordInfo> r = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("type", "=", type));
            return r == null ? new ArrayList<>() : r;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T only(List<T> list) {
        // On failure the message shows the list.
        assertEquals(list.toString(), 1, list.size());
        return list.get(0);
    }

    /** A report as QuestionnaireOnLineActivity leaves it after submitting (answers and version filled in). */
    private UpdateInfo localReport(JSONObject task, String uploadType) throws Exception {
        String id = PWUtils.getUUID();
        UpdateInfo u = new UpdateInfo();
        u.setNewRepotItemID(id);
        u.setValue11("有网");
        u.setValue1("未上传");
        u.setValue2(task.getString("areaDescription"));
        // value3 is the hash modulo 30000, so it lies between -29999 and 29999; a hash of 70001
        // gives "10001" and one of -5 gives "-5". It forms part of the storage key.
        u.setValue3(id.hashCode() % 30000 + "");
        u.setUploadType(uploadType);
        u.setProjectID(PROJECT);
        u.setProjectName("胡同环境巡查");
        u.setSubProjectID(SUB_PROJECT);
        u.setTaskID(task.getString("id"));
        u.setAreaName(task.getString("name"));
        u.setTotalAreaName(task.getString("areaName"));
        u.setQuestionnaire("{\"questionnaireId\":\"3001\",\"queVersionId\":\"3101\",\"title\":\"环境卫生巡查表\",\"ignoreDataIndexIdList\":[]}");
        u.setQuestionnaireID("3001");
        u.setQueVersionID("3101");
        // Puts the upload type into the answer, so the server's stored answer shows which report
        // was sent.
        u.setAnswerJson("{\"q1\":\"" + uploadType + "\"}");
        u.setTerminalType(PWUtils.getSystemModel());
        // Signed in 600000 ms, ten minutes, before sign-out, which matches an answerTime of 600
        // seconds.
        u.setSignInTime(new Date(System.currentTimeMillis() - 600000));
        u.setSignInLocation("北京市东城区南锣鼓巷");
        u.setSignInCoordinate("39.9366,116.4034");
        u.setSignInDescription("");
        u.setSignInPhoto("");
        u.setSignOutTime(new Date());
        u.setSignOutLocation("北京市东城区南锣鼓巷");
        u.setSignOutCoordinate("39.9370,116.4036");
        u.setSignOutDescription("");
        u.setSignOutPhoto("");
        u.setRecordAudio("");
        u.setAnswerTime(600);
        // Stored directly through dbUtils; the screens read it as they would a real report.
        MyApp.dbUtils.save(u);
        return u;
    }

    // ---- the stand-in server, as the app calls it

    /** Claims a free area of the project (SelectAreaActivity's RECEIVE_TASK) and returns the new task. */
    private JSONObject claimTask() throws IOException {
        for (String area : AREAS) {
            // Each claim carries a fresh idempotency token from once().
            JSONObject claimed = api(Constant.RECEIVE_TASK, map("projectId", PROJECT, "subProjectId", SUB_PROJECT,
                    "areaIdList", Arrays.asList(area), "questionnaireId", "3001"), once());
            // A non-200 reply means the area cannot be claimed, so the next one is tried.
            if (claimed.getIntValue("code") != 200) {
                continue;
            }
            // The claimed task is found on the first page of up to 10 unreported tasks by its
            // areaId.
            JSONArray tasks = ok(api(Constant.GET_MY_TASK_LIST, map("projectId", PROJECT, "pageNo", "1", "pageSize", "10",
                    "isReport", "0"), null)).getJSONObject("result").getJSONArray("records");
            for (int i = 0; i < tasks.size(); i++) {
                if (area.equals(tasks.getJSONObject(i).getString("areaId"))) {
                    return tasks.getJSONObject(i);
                }
            }
        }
        // fail throws, so the return below is never reached.
        fail("no free area left in project " + PROJECT);
        return null;
    }

    /** The server's answer for a task, or null. */
    private JSONObject answerOf(JSONObject task) {
        JSONObject found = null;
        // Scans every answer the server holds and matches on taskId.
        for (JSONObject a : server.answers()) {
            if (task.getString("id").equals(a.getString("taskId"))) {
                // A second answer for the same task fails the test.
                assertNull("more than one answer", found);
                found = a;
            }
        }
        return found;
    }

    private JSONObject api(String path, Object body, String once) throws IOException {
        // Calls go straight to Constant.BASE_URL with the same headers the app sends.
        Request.Builder b = new Request.Builder().url(Constant.BASE_URL + path);
        if (token != null) {
            b.header("X-Access-Token", token);
        }
        if (once != null) {
            // The idempotency header is sent only when a token is given, as on RECEIVE_TASK
            // claims.
            b.header("X-Idempotent-Token", once);
        }
        // A null body sends a GET; anything else is posted as fastjson JSON.
        if (body == null) {
            b.get();
        } else {
            b.post(RequestBody.create(JSON_TYPE, JSON.toJSONString(body)));
        }
        // try-with-resources closes the response after its body is read.
        try (Response r = http.newCall(b.build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    private String once() throws IOException {
        // The token is the string under "result".
        return ok(api(Constant.GET_GENERATE_TOKEN, null, null)).getString("result");
    }

    private static JSONObject ok(JSONObject reply) {
        // Anything but code 200 fails the test, with the whole reply as the message.
        assertEquals(reply.toString(), 200, reply.getIntValue("code"));
        return reply;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments come in key and value pairs; LinkedHashMap keeps their order in the JSON body,
        // and an odd count throws at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
