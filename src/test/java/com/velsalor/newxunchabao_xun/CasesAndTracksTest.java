/*
 * Robolectric end-to-end tests of one user's project screens against the server TestServer
 * provides: rejected and pending answers are edited and resubmitted, passed, voided and deleted
 * records and one task's history are browsed, and GPS tracks are started, ended, listed and
 * uploaded. setUp logs in through the real API, saves the account and token as the login screen
 * would, reruns the application's onCreate and grants runtime permissions; tearDown drains the
 * main looper and resets process-wide statics. Tests drive screens by taps, wait with await for
 * replies that come on network threads, and check results both in views and in the server's stored
 * answers and tracks.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.velsalor.newxunchabao_xun.MyViews.ImageViewWithText;
import com.velsalor.newxunchabao_xun.activity.HistoryTrackListActivity;
import com.velsalor.newxunchabao_xun.activity.HistoryTrackMapActivity;
import com.velsalor.newxunchabao_xun.activity.PassedAndInvalidCaseActivity;
import com.velsalor.newxunchabao_xun.activity.QuestionnaireUpdateOrDetailActivity;
import com.velsalor.newxunchabao_xun.activity.RejectedCaseActivity;
import com.velsalor.newxunchabao_xun.activity.ReportedProjectInfoActivity;
import com.velsalor.newxunchabao_xun.activity.ReportedRecordActivity;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.MyTrack;
import com.velsalor.newxunchabao_xun.entity.Point;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.ReportItemUpdate;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.jsandandroid.JsJavaBridge;
import com.velsalor.newxunchabao_xun.library.PullToRefreshListView;
import com.velsalor.newxunchabao_xun.service.TrackService;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.WindowUtils;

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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandInServer;

import static com.velsalor.newxunchabao_xun.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rejected, edited, passed / voided / deleted records, one task's history, and GPS tracks, as user
 * 周强 on his own project 1057 (seed.json: tasks 57101–57105, answers 572xx).
 */
@RunWith(RobolectricTestRunner.class)
public class CasesAndTracksTest {
    /**
     * The logged-in phone and project id; helpers build request bodies, URLs and local track rows
     * from them.
     */
    private static final String PHONE = "13800000057";
    private static final String PROJECT = "1057";
    /**
     * Body type for the JSON posts api sends.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client for the test's own calls to the server, apart from the app's networking.
     */
    private final OkHttpClient http = new OkHttpClient();
    private Application app;
    private StandInServer server;
    private SharePreferenceUtils prefs;
    /**
     * Login token from setUp; api sends it on every call, so the test's own calls still act as
     * this user after a test overwrites the saved token.
     */
    private String token;
    /** Task-list replies the project screen has shown. */
    private final int[] projectReplies = {0};

    /**
     * Each test starts from a fresh login, so the token, account and app statics never carry over
     * from a previous test.
     */
    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.get();
        // Clears any floating ball an earlier test left before the app restarts.
        WindowUtils.hideWindowView();
        prefs = SharePreferenceUtils.getInstance(app);
        // What LoginActivity saves after LOGIN_IN, then the next start of the process.
        JSONObject login = api(Constant.LOGIN_IN, map("username", PHONE, "password", "123456"), null);
        // The reply's result.token; api has already asserted code 200, so a failed login stops
        // here.
        token = login.getJSONObject("result").getString("token");
        prefs.setUserAccount("周强", PHONE, "123456");
        prefs.setToken(token);
        // Runs after the account and token are saved, so the restarted app reads them back as on a
        // real second start.
        app.onCreate();
        // Granted up front so screens that need camera, location, storage or audio go on without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Runs after every test, including one that failed partway.
     */
    @After
    public void tearDown() {
        // ButterKnife re-enables clicks through a message on the main looper; a test leaves none pending.
        shadowOf(Looper.getMainLooper()).idle();
        // The floating ball and the fix listener are process-wide statics.
        WindowUtils.hideWindowView();
        // Ends location updates so a track test's fixes cannot reach the next test.
        GaoDeTrackUtil.stopLocation();
        // A static view that outlives the activity; its text is emptied so the next test does not
        // see this run's value.
        if (ImageViewWithText.mTextView2 != null) {
            ImageViewWithText.mTextView2.setText("");
        }
    }

    // ---- rejected cases

    @Test
    public void rejectedCaseGetsAPhotoAndANoteAndIsResubmitted() throws Exception {
        // openProject builds the screen with the project's real configs from the server.
        ReportedProjectInfoActivity project = openProject();
        // The rejected-cases tile only queues an activity start; started() takes that intent so
        // the screen is built with the extras the app set.
        tap(project.findViewById(R.id.layout_beibohui));
        RejectedCaseActivity rejected = Robolectric.buildActivity(RejectedCaseActivity.class, started(RejectedCaseActivity.class))
                .setup().get();
        // row waits until the list holds a row for this area, since the rejected list fills from a
        // network reply.
        View row = row(list(rejected), R.id.areaName, "卢沟桥街道");
        assertEquals("驳回原因：现场照片缺失，请补充后重新提交", text(row, R.id.tv_reason));

        tap(row);
        // popup(null) accepts any showing popup, as none was open before this tap.
        View sheet = popup(null).getContentView();
        assertEquals("北京市丰台区卢沟桥街道签到点", text(sheet, R.id.address));
        assertEquals("卢沟桥至宛平城", text(sheet, R.id.areaDescription));
        EditText note = sheet.findViewById(R.id.description);
        assertEquals("桥东侧", note.getText().toString());

        // The grid's add cell opens the picker; the picked photo goes to OSS and into sign_in_photo.
        GridView grid = sheet.findViewById(R.id.gridView);
        // 188 is the request code pick waits for; it keeps clicking the grid's first cell until a
        // start with that code appears, then returns one photo.
        pick(rejected, 188, () -> grid.performItemClick(null, 0, 0), "rejected57201.jpg");
        // Two cells means the picked photo was added; await covers the upload, which runs off the
        // main thread.
        await(() -> grid.getAdapter().getCount() == 2);
        // The object key is answer id 57201, then case/pic, then the picked file's name; the saved
        // photo URL must end with it.
        String key = "zipoutput/57201/case/pic/rejected57201.jpg";
        assertNotNull(server.object(key));
        note.setText("桥东侧，已补拍现场照片");

        // The sheet's button does not submit; it hands the edited item to the edit screen, checked
        // below.
        tap(sheet.findViewById(R.id.button));
        Intent toEdit = started(QuestionnaireUpdateOrDetailActivity.class);
        assertEquals("edit", toEdit.getStringExtra("type"));
        ReportItemUpdate item = (ReportItemUpdate) toEdit.getSerializableExtra("reportItemUpdate");
        assertEquals("2", item.getStatus());
        // The failure message is the photo URL itself, so a wrong prefix or key shows in the
        // report.
        assertTrue(item.getSign_in_photo(), item.getSign_in_photo().endsWith(key));

        // The edit screen resubmits it: the rejected answer goes back to review.
        QuestionnaireUpdateOrDetailActivity editor = Robolectric.buildActivity(QuestionnaireUpdateOrDetailActivity.class, toEdit)
                .setup().get();
        // Remembered so popup() waits for a newer popup instead of returning this one.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        // Calls the page's complete hook directly, as the questionnaire page would through
        // window.android.
        bridge(editor).complete();
        tap(popup(before).getContentView().findViewById(R.id.button));
        // The editor finishes only after the server's reply, so the test polls rather than
        // asserting at once.
        await(editor::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Read from the server's stored answers: status back to 0, the new note and the photo key.
        JSONObject answer = answer("57201");
        assertEquals("0", answer.getString("currentStatus"));
        assertEquals("桥东侧，已补拍现场照片", answer.getString("signInDescription"));
        assertTrue(answer.getString("signInPhoto").endsWith(key));

        // A pull that the server refuses still ends the refresh.
        prefs.setToken("stale");
        PullToRefreshListView pull = rejected.findViewById(R.id.pull_to_refresh_listview);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 100 and 900, up at 900: an 890 px drag down, far enough to
        // trigger the refresh.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 900},
                {MotionEvent.ACTION_UP, 900}}) {
            // Every event shares downTime t; x stays at 50 and y comes from the step.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 50, step[1], 0));
        }
        // Waits for the refusal toast, which comes after the server's reply on another thread.
        await(() -> "Token失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The pull view's first child hidden again shows the refresh ended despite the error.
        assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
    }

    // ---- editing a pending answer

    @Test
    public void pendingAnswerIsChangedOnThePageWithAPhotoAndResubmitted() throws Exception {
        // What ReportedRecordActivity hands over for a pending answer of a project that allows edits, after its adapter
        // has stored a one-time token for the resubmission.
        prefs.settempMidengToken(once());
        // answerItem copies the answer from GET_ANSWER_INFOS into a ReportItemUpdate with status
        // 0; IsSignOut 1 and IsAudioRecord 0 are the project's flags.
        Intent intent = new Intent(app, QuestionnaireUpdateOrDetailActivity.class)
                .putExtra("reportItemUpdate", answerItem("57221", "0")).putExtra("IsSignOut", 1)
                .putExtra("IsAudioRecord", 0).putExtra("type", "edit");
        QuestionnaireUpdateOrDetailActivity editor = Robolectric.buildActivity(QuestionnaireUpdateOrDetailActivity.class, intent)
                .setup().get();
        // The editor adds its WebView as the first child of its layout container; webView reads it
        // from there.
        WebView page = webView(editor);
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());

        // The page (index.html) answers through window.android.
        JsJavaBridge js = bridge(editor);
        // The value is JSON text, hence the inner quotes; the stored q1 is the decoded string.
        js.saveAnswer("57221", "q1", "radiogroup", "\"脏乱\"");
        // 9999 is the request code this screen's takePhoto uses; pick retries the call until the
        // picker start with that code appears.
        pick(editor, 9999, () -> js.takePhoto("q3", 0), "answer57221.jpg");
        // After the upload the screen calls setPhotoData in the page; waiting on the last
        // evaluated script covers the upload thread.
        await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("answer57221.jpg"));
        String call = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("javascript:setPhotoData('") && call.endsWith("','q3')"));
        // The URL is the first quoted argument: the text after the opening quote up to the first
        // quote-comma-quote separator.
        String url = call.substring("javascript:setPhotoData('".length(), call.indexOf("','"));
        assertTrue(url, url.endsWith("zipoutput/57221/case/pic/answer57221.jpg"));
        assertNotNull(server.object("zipoutput/57221/case/pic/answer57221.jpg"));
        // The page would store the photo list itself; here the test stores a one-element JSON
        // array holding that URL.
        js.saveAnswer("57221", "q3", "takephoto", JSON.toJSONString(Collections.singletonList(url)));

        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        // complete opens the sign-out sheet; its note ends up in signOutDescription, asserted
        // below.
        js.complete();
        View sheet = popup(before).getContentView();
        ((EditText) sheet.findViewById(R.id.description)).setText("宛平城南门已复查");
        tap(sheet.findViewById(R.id.button));
        await(editor::isFinishing);

        JSONObject answer = answer("57221");
        assertEquals("0", answer.getString("currentStatus"));
        assertEquals("宛平城南门已复查", answer.getString("signOutDescription"));
        JSONObject answers = JSON.parseObject(answer.getString("answerJson"));
        assertEquals("脏乱", answers.getString("q1"));
        // q4 was not set in this test, yet the stored answers must hold it as false.
        assertEquals(false, answers.getBoolean("q4"));
        assertEquals(url, answers.getJSONArray("q3").getString(0));
        // No local ReportItemUpdate row for this id is left after the resubmission.
        assertNull(MyApp.dbUtils.findFirst(Selector.from(ReportItemUpdate.class).where("id", "=", "57221")));
    }

    // ---- passed, voided and deleted records

    @Test
    public void passedVoidedAndDeletedRecordsAreShownReadOnly() throws Exception {
        ReportedProjectInfoActivity project = openProject();
        // The passed tile opens the record screen; isSinOut 1 on its intent is the project's
        // sign-out flag.
        tap(project.findViewById(R.id.layout_pass));
        Intent intent = started(PassedAndInvalidCaseActivity.class);
        assertEquals(1, intent.getIntExtra("isSinOut", 0));
        PassedAndInvalidCaseActivity records = Robolectric.buildActivity(PassedAndInvalidCaseActivity.class, intent).setup().get();
        // One ListView serves all three tabs; the checks below reuse it after each tab change.
        ListView list = list(records);

        View passed = row(list, R.id.areaName, "右安门街道");
        assertEquals(View.GONE, passed.findViewById(R.id.yishanchu).getVisibility());
        // The four-argument row returns null at once instead of waiting, which is how absence is
        // asserted.
        assertNull("a deleted task's answer is not in 通过", row(list, R.id.areaName, "太平桥街道", false));
        tap(passed);
        View sheet = popup(null).getContentView();
        assertEquals("北京市丰台区右安门街道签到点", text(sheet, R.id.address));
        assertEquals("北京市丰台区右安门街道签出点", text(sheet, R.id.address2));
        assertEquals("南口", text(sheet, R.id.description));
        assertEquals("已巡查完毕", text(sheet, R.id.description2));
        tap(sheet.findViewById(R.id.button));
        Intent toDetail = started(QuestionnaireUpdateOrDetailActivity.class);
        // A passed record opens read-only, with type display rather than edit.
        assertEquals("display", toDetail.getStringExtra("type"));
        assertEquals("57212", ((ReportItemUpdate) toDetail.getSerializableExtra("reportItemUpdate")).getId());

        // The second tab reloads from the server; the wait is for the row with its void marker
        // shown, since the passed row of the same area may still be on screen meanwhile.
        tap(records.findViewById(R.id.radiobutton2));
        await(() -> visible(row(list, R.id.areaName, "右安门街道", false), R.id.zuofei));
        assertEquals("作废原因：重复上报", text(row(list, R.id.areaName, "右安门街道"), R.id.tv_reason));

        // The third tab lists deleted tasks' records, marked by the deleted-tag view.
        tap(records.findViewById(R.id.radiobutton3));
        View deleted = row(list, R.id.areaName, "太平桥街道");
        assertEquals(View.VISIBLE, deleted.findViewById(R.id.yishanchu).getVisibility());
        // Checked after the deleted row appeared, so the list has already switched tabs when the
        // passed area is found absent.
        assertNull(row(list, R.id.areaName, "右安门街道", false));
    }

    // ---- one task's history

    @Test
    public void aTasksHistoryShowsEachStateAndOpensEditOrDisplay() throws Exception {
        ReportedProjectInfoActivity project = openProject();
        // Waits for the first list reply before switching tabs, so the second reply counted next
        // belongs to the new tab.
        taskRow(project, 1, "西罗园街道");
        tap(project.findViewById(R.id.radiobutton2));
        // The task row's history button starts ReportedRecordActivity for task 57102.
        tap(taskRow(project, 2, "右安门街道").findViewById(R.id.report_record));
        Intent intent = started(ReportedRecordActivity.class);
        assertEquals("57102", intent.getStringExtra("taskId"));
        ReportedRecordActivity history = Robolectric.buildActivity(ReportedRecordActivity.class, intent).setup().get();
        ListView list = list(history);

        // Rows are found by their status text; each state shows a different button label or
        // reason.
        View pending = row(list, R.id.status, "待审核");
        assertEquals("修改", text(pending, R.id.edit));
        assertEquals("查看", text(row(list, R.id.status, "审核通过"), R.id.edit));
        assertEquals("驳回原因：答案不完整", text(row(list, R.id.status, "被驳回"), R.id.tv_reason));
        View voided = row(list, R.id.status, "已作废");
        assertEquals("作废原因：重复上报", text(voided, R.id.tv_reason));
        assertEquals(View.VISIBLE, voided.findViewById(R.id.zuofei).getVisibility());

        tap(pending);
        // The first popup of this screen, so any showing popup will do.
        PopupWindow editSheet = popup(null);
        assertEquals("北口", ((EditText) editSheet.getContentView().findViewById(R.id.description)).getText().toString());
        tap(editSheet.getContentView().findViewById(R.id.button));
        Intent toEdit = started(QuestionnaireUpdateOrDetailActivity.class);
        assertEquals("edit", toEdit.getStringExtra("type"));
        // -1 as the default makes an absent extra fail the check against 0.
        assertEquals(0, toEdit.getIntExtra("IsAudioRecord", -1));
        assertEquals("57211", ((ReportItemUpdate) toEdit.getSerializableExtra("reportItemUpdate")).getId());

        // A second row's tap shows a new popup; popup(editSheet) waits past the first one.
        tap(row(list, R.id.status, "审核通过"));
        // An approved record's sheet only shows its note, and its button opens the display mode.
        View viewSheet = popup(editSheet).getContentView();
        assertEquals("南口", text(viewSheet, R.id.description));
        tap(viewSheet.findViewById(R.id.button));
        Intent toDisplay = started(QuestionnaireUpdateOrDetailActivity.class);
        assertEquals("display", toDisplay.getStringExtra("type"));
        assertEquals("57212", ((ReportItemUpdate) toDisplay.getSerializableExtra("reportItemUpdate")).getId());

        // A task deleted after the list was shown: its rejected record reads 已删除 and opens for viewing only.
        View gone = taskRow(project, 2, "大红门街道");
        // Deleted through the API after the row was bound, so the screen still offers this task's
        // history.
        api(Constant.DELETE_TASK + "?projectId=" + PROJECT + "&taskId=57105", null, null);
        tap(gone.findViewById(R.id.report_record));
        // started() skips earlier queued starts; the history screen started by this tap is the one
        // built here.
        ReportedRecordActivity goneHistory = Robolectric.buildActivity(ReportedRecordActivity.class, started(ReportedRecordActivity.class))
                .setup().get();
        // Remembered so the popup wait below skips the popup this screen may already hold.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        tap(row(list(goneHistory), R.id.status, "已删除"));
        tap(popup(before).getContentView().findViewById(R.id.button));
        Intent toDeleted = started(QuestionnaireUpdateOrDetailActivity.class);
        assertEquals("display", toDeleted.getStringExtra("type"));
        assertEquals("57215", ((ReportItemUpdate) toDeleted.getSerializableExtra("reportItemUpdate")).getId());
    }

    // ---- starting and ending a track

    @Test
    public void startingATrackShowsTheBallAndStoresEachFix() throws Exception {
        // startTrack leaves the track running with TrackService created and given its PLAY
        // command.
        TrackRun run = startTrack();
        // The six seconds on the looper clock separate the fixes; both are then expected as stored
        // points.
        fix(39.850, 116.220);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        fix(39.852, 116.224);

        List<Point> points = MyApp.dbUtils.findAll(Selector.from(Point.class));
        assertEquals(2, points.size());
        // Point stores longitude first, so the second fix reads 116.224,39.852.
        assertEquals("116.224,39.852", points.get(1).getLocation());
        // The latest latitude is also kept in preferences.
        assertEquals("39.852", prefs.gettemplatitude());
        assertTrue(WindowUtils.isShown);
        assertTrue(prefs.getViewIsShow());
        // The ball's text is filled later on the main thread, hence the wait.
        await(() -> ImageViewWithText.mTextView.getText().length() > 0);
        // Stops the service so no track keeps running into tearDown; startId 2 follows the PLAY
        // command's 1.
        run.service.withIntent(control(TrackService.Control.STOP)).startCommand(0, 2);
    }

    /**
     * The same start as the test above, then the task row's button ends the track and the saved
     * track is uploaded.
     */
    @Test
    public void endingATrackSavesItAndUploadsItsFixes() throws Exception {
        // A terminal id must exist before the track starts; it is created through the track
        // service and saved later, hence the wait.
        GaoDeTrackUtil.createTerminalId(app, PHONE);
        await(() -> !prefs.getterminalId().isEmpty());
        TrackRun run = startTrack();
        fix(39.850, 116.220);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        fix(39.852, 116.224);

        // The same button now ends the track; dialog(run.startDialog) waits for a dialog newer
        // than the start one.
        tap(run.button);
        Dialog end = dialog(run.startDialog);
        tap(end.findViewById(R.id.submit));
        assertEquals("记录轨迹", run.button.getText().toString());
        assertFalse(prefs.getViewIsShow());
        // The screen asks for a stop by starting TrackService with Control.STOP under key Key;
        // Robolectric only records that start, so the test forwards it to the controller.
        Intent stop = service(TrackService.class);
        assertEquals(TrackService.Control.STOP, stop.getSerializableExtra("Key"));
        run.service.withIntent(stop).startCommand(0, 2);
        assertFalse(WindowUtils.isShown);

        MyTrack[] saved = new MyTrack[1];
        // Polls the first MyTrack row until it reads uploaded; the array keeps the last row read
        // for the checks below.
        await(() -> "已上传".equals((saved[0] = firstTrack()).getUploadType()));
        assertEquals("57104", saved[0].getTaskId());
        JSONObject onServer = serverTrack("57104", saved[0].getTrid());
        assertEquals(saved[0].getStartTime(), onServer.getString("startTime"));
        // The fixes are 0.002° lat and 0.004° lng apart: about 222 m and 342 m at this latitude,
        // roughly 408 m in all, so above 300.
        assertTrue(onServer.getIntValue("distance") > 300);
    }

    /**
     * Like the test above, but the end dialog is opened from the floating ball instead of the task
     * row.
     */
    @Test
    public void theFloatingBallEndsTheTrackToo() throws Exception {
        GaoDeTrackUtil.createTerminalId(app, PHONE);
        await(() -> !prefs.getterminalId().isEmpty());
        TrackRun run = startTrack();
        fix(39.850, 116.220);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        fix(39.851, 116.222);

        // A tap on the ball: the ball takes a touch that does not move as a click (a move drags it).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Down and up at the same point 80 ms apart, so nothing moves and the ball opens the end
        // dialog.
        long t = SystemClock.uptimeMillis();
        WindowUtils.mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        WindowUtils.mView.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 20, 20, 0));
        tap(dialog(run.startDialog).findViewById(R.id.submit));
        assertEquals("记录轨迹", run.button.getText().toString());
        // No STOP intent is checked here; the next started TrackService intent is forwarded as
        // sent.
        run.service.withIntent(service(TrackService.class)).startCommand(0, 2);
        assertFalse(WindowUtils.isShown);
        MyTrack[] saved = new MyTrack[1];
        await(() -> "已上传".equals((saved[0] = firstTrack()).getUploadType()));
        // Fixes 0.001° lat and 0.002° lng apart give about 111 m and 171 m, roughly 204 m, so
        // above 150.
        assertTrue(serverTrack("57104", saved[0].getTrid()).getIntValue("distance") > 150);
    }

    // ---- history tracks

    @Test
    public void historyTracksShowOnTheMapAndALocalTrackIsUploaded() throws Exception {
        GaoDeTrackUtil.createTerminalId(app, PHONE);
        await(() -> !prefs.getterminalId().isEmpty());
        // The terminal id the server's trace and the local tracks below share.
        String tid = prefs.getterminalId();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long t0 = System.currentTimeMillis();
        // A track already on the server: trace and fixes at the track service, then registered as GaoDeTrackUtil does.
        String trid = form("/track/trace/add", "tid", tid).getJSONObject("data").getString("trid");
        // Three fixes one minute apart, locatetime in epoch ms; the map screen later expects
        // exactly these three.
        form("/track/point/upload", "tid", tid, "trid", trid, "points", "[{\"location\":\"116.380,39.860\",\"locatetime\":" + t0
                + "},{\"location\":\"116.382,39.862\",\"locatetime\":" + (t0 + 60000) + "},{\"location\":\"116.384,39.863\",\"locatetime\":"
                + (t0 + 120000) + "}]");
        // Registers the trace with a one-time token; distance 420 and intervalTime 120000 become
        // the row's distance and duration texts.
        api("/app/report/track/add", map("projectId", PROJECT, "subProjectId", "1157", "taskId", "57102", "key", "YOUR_AMAP_WEB_KEY",
                "sid", "543298", "tid", tid, "trId", trid, "startTime", f.format(new Date(t0)), "endTime", f.format(new Date(t0 + 120000)),
                "intervalTime", "120000", "startPlace", "北京市丰台区右安门外大街", "endPlace", "北京市丰台区右安门东街", "distance", "420"), once());
        // A track ended offline: a MyTrack row and its fixes.
        MyTrack local = localTrack("57102", t0 - 3600000, t0 - 3000000);
        // Points carry no track id; both fall inside that window, at t0 minus 3500 s and minus
        // 3100 s.
        savePoint("116.381,39.861", f.format(new Date(t0 - 3500000)));
        savePoint("116.385,39.864", f.format(new Date(t0 - 3100000)));
        // A failed track of another task stays out of this task's list.
        MyTrack other = localTrack("57104", t0 - 7200000, t0 - 7100000);
        // Marked failed, and only that column is written back.
        other.setUploadType("上传失败");
        MyApp.dbUtils.update(other, "uploadType");

        ReportedProjectInfoActivity project = openProject();
        taskRow(project, 1, "西罗园街道");
        tap(project.findViewById(R.id.radiobutton2));
        tap(taskRow(project, 2, "右安门街道").findViewById(R.id.track_record));
        Intent intent = started(HistoryTrackListActivity.class);
        // Type 0 is what the row's track button passes here.
        assertEquals("0", intent.getStringExtra("type"));
        HistoryTrackListActivity tracks = Robolectric.buildActivity(HistoryTrackListActivity.class, intent).setup().get();

        View onServer = row(list(tracks), R.id.qidian, "起点：北京市丰台区右安门外大街");
        assertEquals("距离：420m", text(onServer, R.id.distance));
        // The expected duration is computed with the app's own formatter, so the check does not
        // depend on its wording.
        assertEquals("用时：" + com.velsalor.newxunchabao_xun.utils.DateUtils.formatTime(120000), text(onServer, R.id.time2));
        tap(onServer);
        Intent toMap = started(HistoryTrackMapActivity.class);
        assertEquals(trid, toMap.getStringExtra("trid"));
        // startMap guards the screen's wait on its lock while it is built.
        HistoryTrackMapActivity map = startMap(toMap);
        assertEquals("终点：北京市丰台区右安门东街", text(map.getWindow().getDecorView(), R.id.zhongdian));
        // mPolyline is set once the track's fixes arrive; latLngList then holds the three uploaded
        // points.
        await(() -> field(map, "mPolyline") != null);
        assertEquals(3, ((List<?>) field(map, "latLngList")).size());

        // The second tab lists this task's local tracks only.
        tap(tracks.findViewById(R.id.radiobutton2));
        ListView offline = tracks.findViewById(R.id.listview);
        // Matching the bare label takes the first row, as only this task's local track should be
        // listed.
        View pending = row(offline, R.id.qidian, "起点：");
        assertEquals(View.VISIBLE, pending.findViewById(R.id.upload).getVisibility());
        tap(pending.findViewById(R.id.upload));
        // An uploaded track leaves the offline list.
        await(() -> offline.getAdapter().getCount() == 0);
        MyTrack uploaded = MyApp.dbUtils.findFirst(Selector.from(MyTrack.class).where("startTime", "=", local.getStartTime()));
        assertEquals("已上传", uploaded.getUploadType());
        // Two tracks of task 57102 on the server: the one registered above and the one just
        // uploaded.
        assertEquals(2, serverTracks("57102").size());
        // Back on the history tab, the list shows both tracks now on the server.
        tap(tracks.findViewById(R.id.radiobutton1));
        ListView history = list(tracks);
        // Counts data rows only: the pull list's header and footer views are subtracted.
        await(() -> history.getAdapter().getCount() - history.getHeaderViewsCount() - history.getFooterViewsCount() == 2);
    }

    /**
     * A local track with no stored fixes cannot be uploaded, so the upload button asks to delete
     * it instead.
     */
    @Test
    public void aLocalTrackWithoutFixesIsOfferedForDeletion() throws Exception {
        long now = System.currentTimeMillis();
        // No points are saved, so this track has nothing to upload.
        localTrack("57102", now - 600000, now - 300000);
        // Built directly with the extras the task row's track button would pass.
        HistoryTrackListActivity tracks = Robolectric.buildActivity(HistoryTrackListActivity.class,
                new Intent(app, HistoryTrackListActivity.class).putExtra("type", "0").putExtra("projectId", PROJECT)
                        .putExtra("taskId", "57102")).setup().get();
        tap(tracks.findViewById(R.id.radiobutton2));
        ListView offline = tracks.findViewById(R.id.listview);
        // With no fixes the start place shows as unknown.
        View row = row(offline, R.id.qidian, "起点：未知");
        // Remembered so dialog() waits for the confirm dialog the tap opens.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(row.findViewById(R.id.upload));
        Dialog ask = dialog(before);
        assertEquals("未查询到有效轨迹点,是否删除?", text(ask.getWindow().getDecorView(), R.id.content));
        tap(ask.findViewById(R.id.submit));
        assertEquals(0, offline.getAdapter().getCount());
        // After confirming, no MyTrack row is left in the database.
        assertNull(firstTrack());
    }

    // ---- the steps that starting and ending a track share

    private static final class TrackRun {
        /**
         * State shared by the start and end steps: the task row's track button, the start dialog
         * so a later dialog can be told apart, and the service controller.
         */
        TextView button;
        Dialog startDialog;
        ServiceController<TrackService> service;
    }

    /** 记录轨迹 on task 57104's row, confirm, and the TrackService PLAY the screen starts. */
    private TrackRun startTrack() throws IOException {
        // Overlay permission lets the floating ball be shown.
        ShadowSettings.setCanDrawOverlays(true);
        ReportedProjectInfoActivity project = openProject();
        TrackRun run = new TrackRun();
        // The row is bound after the list's first reply.
        run.button = taskRow(project, 1, "西罗园街道").findViewById(R.id.report_track);
        assertEquals("记录轨迹", run.button.getText().toString());
        // Remembered so dialog() waits for the start dialog and not an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(run.button);
        run.startDialog = dialog(before);
        assertEquals("丰台片区", text(run.startDialog.getWindow().getDecorView(), R.id.title));
        // Confirming flips the button to its end label and stores a one-time token, both asserted
        // next.
        tap(run.startDialog.findViewById(R.id.submit));
        assertEquals("结束轨迹", run.button.getText().toString());
        assertFalse(prefs.gettempMidengToken2().isEmpty());
        // Runs what the confirm posted, including the TrackService start.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the start, so the test builds TrackService from that intent and
        // runs its first command with startId 1.
        run.service = Robolectric.buildService(TrackService.class, service(TrackService.class)).create().startCommand(0, 1);
        return run;
    }

    /**
     * Feeds one GPS fix with 5 m accuracy and current wall and elapsed times, then idles the main
     * looper so listeners see it before returning.
     */
    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A TrackService intent carrying a control value under the key the service reads.
     */
    private Intent control(TrackService.Control c) {
        return new Intent(app, TrackService.class).putExtra("Key", c);
    }

    /**
     * Takes started services in order, skipping other components, until one of this class; the
     * queue running out fails the test.
     */
    private Intent service(Class<?> cls) {
        Intent next;
        do {
            // Each intent taken is gone from the queue, so a later call sees only newer starts.
            next = shadowOf(app).getNextStartedService();
            assertNotNull("no " + cls.getSimpleName() + " started", next);
        } while (next.getComponent() == null || !cls.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /**
     * Wraps the checked database exception so it can be used inside await lambdas; null when no
     * row exists.
     */
    private MyTrack firstTrack() {
        try {
            return MyApp.dbUtils.findFirst(Selector.from(MyTrack.class));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Saves a MyTrack row as an offline-ended track: not uploaded, times to the second, interval
     * end minus start in ms; starting 600000 ms and ending 300000 ms ago gives 300000.
     */
    private MyTrack localTrack(String taskId, long start, long end) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        MyTrack t = new MyTrack();
        t.setProjectId(PROJECT);
        t.setSub_project_id("1157");
        t.setTaskId(taskId);
        t.setUploadType("未上传");
        t.setStartTime(f.format(new Date(start)));
        t.setEndTime(f.format(new Date(end)));
        t.setIntervalTime(String.valueOf(end - start));
        t.setSid("543298");
        // Uses the current terminal id, which is empty unless a test created one first.
        t.setTid(prefs.getterminalId());
        t.setWebkey("YOUR_AMAP_WEB_KEY");
        MyApp.dbUtils.save(t);
        return t;
    }

    /**
     * Saves one stored fix; location is longitude then latitude, time in the same format as
     * tracks.
     */
    private void savePoint(String location, String time) throws Exception {
        Point p = new Point();
        p.setLocation(location);
        p.setNowtime(time);
        MyApp.dbUtils.save(p);
    }

    /**
     * Searches the task's first server page by trId; a missing track fails with an AssertionError.
     */
    private JSONObject serverTrack(String taskId, String trid) throws IOException {
        JSONArray all = serverTracks(taskId);
        for (int i = 0; i < all.size(); i++) {
            if (trid.equals(all.getJSONObject(i).getString("trId"))) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("track " + trid + " not on the server");
    }

    /**
     * Only the first page of ten is read, so an eleventh track would not be found.
     */
    private JSONArray serverTracks(String taskId) throws IOException {
        return api(Constant.GET_TRACK_LIST, map("projectId", PROJECT, "taskId", taskId, "pageNo", "1", "pageSize", "10"), null)
                .getJSONObject("result").getJSONArray("records");
    }

    // ---- screens

    /** ReportedProjectInfoActivity as MyOnlineProjectAdapter opens it, with the project's configs from GET_REPORT_CONFIG. */
    private ReportedProjectInfoActivity openProject() throws IOException {
        // Fetches the project's configs and passes them as extras, as MyOnlineProjectAdapter
        // would.
        JSONObject cfg = api(Constant.GET_REPORT_CONFIG + "?projectId=" + PROJECT, null, null).getJSONObject("result");
        // spId is put explicitly as null.
        Intent intent = new Intent(app, ReportedProjectInfoActivity.class).putExtra("projectId", PROJECT).putExtra("spId", (String) null)
                .putExtra("projectName", "丰台区市容巡查")
                .putExtra("reportConfigOut", JSON.toJavaObject(cfg.getJSONObject("reportConfigOut"), ReportConfigOut.class))
                .putExtra("baseConfigOut", JSON.toJavaObject(cfg.getJSONObject("baseConfigOut"), BaseConfigOut.class));
        ReportedProjectInfoActivity project = Robolectric.buildActivity(ReportedProjectInfoActivity.class, intent).setup().get();
        // Reset per screen so taskRow counts only this screen's list replies.
        projectReplies[0] = 0;
        ((RecyclerView) project.findViewById(R.id.pull_to_refresh_listview)).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    // Every list notification counts as one reply.
                    @Override
                    public void onChanged() {
                        projectReplies[0]++;
                    }
                });
        return project;
    }

    /**
     * The task's row as the list's adapter binds it, after the screen's n-th list reply. Each reply refills the
     * adapter's list on the network thread and notifies on the main thread, so the test waits for the notice before
     * anything lays the list out (a layout in between sees a half-filled list).
     */
    private View taskRow(ReportedProjectInfoActivity project, int replies, String area) {
        // The screen's refresh loads its page one second after the pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits until the screen has notified at least this many times.
        await(() -> projectReplies[0] >= replies);
        RecyclerView list = project.findViewById(R.id.pull_to_refresh_listview);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binds each row into a fresh holder instead of laying out the RecyclerView, so no
            // layout can see a half-filled list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // contains lets the caller pass part of the area name.
            if (text(holder.itemView, R.id.areaName).contains(area)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no task in " + area);
    }

    /**
     * The ListView inside the pull wrapper, which holds the rows.
     */
    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    /** The row of a list whose text view contains the text, once the app's replies have filled the list. */
    private static View row(ViewGroup list, int textId, String text) {
        // A one-slot array lets the lambda hand back the match.
        View[] found = new View[1];
        await(() -> (found[0] = row(list, textId, text, false)) != null);
        return found[0];
    }

    /**
     * Measures and lays out at 1080 by 6000 px so the list creates child views for rows that fit,
     * then scans them; rows beyond that height are not found. The boolean only picks this no-wait
     * overload.
     */
    private static View row(ViewGroup list, int textId, String text, boolean unused) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && t.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean visible(View row, int id) {
        // A null row counts as not visible, so it can be polled while the list changes.
        return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        // Assumes the id names a TextView under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A user's tap: ButterKnife's click debounce and the screens' 800 ms guards both pass. */
    private static void tap(View v) {
        // One second of looper time lets both guards pass before the click; idle afterwards runs
        // what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for a showing popup other than before; null accepts any.
     */
    private PopupWindow popup(PopupWindow before) {
        await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow() != before
                && shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * Same as popup, for dialogs.
     */
    private static Dialog dialog(Dialog before) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Like service(), but for activity starts; the intents it skips are consumed.
     */
    private Intent started(Class<?> cls) {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
            assertNotNull("nothing started " + cls.getSimpleName(), next);
        } while (next.getComponent() == null || !cls.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /**
     * The photo picker's part: it returns one picture file for the request the screen made. The gallery ignores a
     * second opening within 800 ms of the last (its DoubleUtils, on the real clock), so like a user the test taps again
     * until it opens.
     */
    private void pick(Activity screen, int requestCode, Runnable tap, String name) throws IOException {
        // Holds the matching start found inside the await lambda.
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        await(() -> {
            tap.run();
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every start-for-result on each try, keeping one with the asked code.
            for (ShadowActivity.IntentForResult i = shadowOf(screen).getNextStartedActivityForResult(); i != null;
                    i = shadowOf(screen).getNextStartedActivityForResult()) {
                if (i.requestCode == requestCode) {
                    opened[0] = i;
                }
            }
            return opened[0] != null;
        });
        ShadowActivity.IntentForResult asked = opened[0];
        // A small file of fixed bytes under the given name; that name becomes the last segment of
        // the uploaded object key.
        File photo = new File(app.getFilesDir(), name);
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setRealPath(photo.getPath());
        media.setMimeType("image/jpeg");
        // Delivers RESULT_OK with the picker's result extras for one LocalMedia, answering the
        // same intent the screen started.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    private static WebView webView(Activity screen) {
        // The screen's WebView is the first child of its layout container.
        return (WebView) ((LinearLayout) screen.findViewById(R.id.layout)).getChildAt(0);
    }

    private static JsJavaBridge bridge(Activity screen) {
        // The object the screen registered under the name android.
        return (JsJavaBridge) shadowOf(webView(screen)).getJavascriptInterface("android");
    }

    /**
     * HistoryTrackMapActivity.onCreate waits on a static lock for its first SEARCH_TRACK reply; a reply that notifies
     * before the wait starts would leave it waiting for good, so a late notify rescues such a run.
     */
    private static HistoryTrackMapActivity startMap(Intent intent) throws Exception {
        // The screen's static lock, read by reflection.
        Field f = HistoryTrackMapActivity.class.getDeclaredField("lock");
        f.setAccessible(true);
        Object lock = f.get(null);
        // Notifies all waiters on the lock every three seconds until interrupted, so a missed
        // notify delays the screen by at most one round.
        Thread rescue = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(3000);
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            } catch (InterruptedException e) {
                // the screen is up
            }
        });
        // A daemon thread cannot keep the JVM alive if the interrupt is never reached.
        rescue.setDaemon(true);
        rescue.start();
        try {
            // setup runs onCreate on this thread and blocks while the screen waits on the lock.
            return Robolectric.buildActivity(HistoryTrackMapActivity.class, intent).setup().get();
        } finally {
            // Ends the notify loop after setup, whether it succeeded or threw.
            rescue.interrupt();
        }
    }

    /**
     * Reads a field declared on the object's own class, not a superclass.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the stand-in server, as the app calls it

    private JSONObject api(String path, Object body, String onceToken) throws IOException {
        // GET when body is null, otherwise POST of the body as JSON; the reply must carry code
        // 200.
        Request.Builder b = new Request.Builder().url(Constant.BASE_URL + path);
        if (token != null) {
            b.header("X-Access-Token", token);
        }
        if (onceToken != null) {
            // The one-time token header, for calls that need it.
            b.header("X-Idempotent-Token", onceToken);
        }
        b.method(body == null ? "GET" : "POST", body == null ? null : RequestBody.create(JSON_TYPE, JSON.toJSONString(body)));
        try (Response r = http.newCall(b.build()).execute()) {
            JSONObject reply = JSON.parseObject(r.body().string());
            // The reply's text is the failure message.
            assertEquals(reply.toString(), 200, reply.getIntValue("code"));
            return reply;
        }
    }

    private String once() throws IOException {
        // A fresh one-time token from GET_GENERATE_TOKEN, taken from result.
        return api(Constant.GET_GENERATE_TOKEN, null, null).getString("result");
    }

    /**
     * Posts a form to the track-service paths with key and sid first, then the name/value pairs;
     * errcode 10000 is required.
     */
    private JSONObject form(String path, String... kv) throws IOException {
        FormBody.Builder f = new FormBody.Builder().add("key", "YOUR_AMAP_WEB_KEY").add("sid", "543298");
        // Takes pairs; an odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < kv.length; i += 2) {
            f.add(kv[i], kv[i + 1]);
        }
        try (Response r = http.newCall(new Request.Builder().url(Constant.BASE_URL + path).post(f.build()).build()).execute()) {
            JSONObject reply = JSON.parseObject(r.body().string());
            assertEquals(reply.toString(), 10000, reply.getIntValue("errcode"));
            return reply;
        }
    }

    private JSONObject answer(String id) {
        // Searches the server's stored answers by id; a missing answer fails with an
        // AssertionError.
        for (JSONObject a : server.answers()) {
            if (id.equals(a.getString("id"))) {
                return a;
            }
        }
        throw new AssertionError("no answer " + id);
    }

    /** ReportedRecordListAdapter.getRejectReportItemById: GET_ANSWER_INFOS as a ReportItemUpdate. */
    private ReportItemUpdate answerItem(String id, String status) throws IOException {
        // Fetches one answer by its base id and copies the reply's camelCase fields into the
        // entity's setters.
        JSONObject r = api(Constant.GET_ANSWER_INFOS + "?projectId=" + PROJECT + "&answerBaseId=" + id, null, null).getJSONObject("result");
        ReportItemUpdate u = new ReportItemUpdate();
        u.setProject_id(PROJECT);
        u.setId(r.getString("id"));
        u.setTaskId(r.getString("taskId"));
        u.setQue_version_id(r.getString("queVersionId"));
        u.setAns_code(r.getString("ansCode"));
        u.setTerminalType(r.getString("terminalType"));
        u.setUserName(r.getString("userName"));
        u.setAnswer_json(r.getString("answerJson"));
        u.setQue_json(r.getString("queJson"));
        u.setAreaId(r.getString("areaId"));
        u.setAreaName(r.getString("areaName"));
        u.setSignInTime(r.getString("signInTime"));
        u.setSign_in_location(r.getString("signInLocation"));
        u.setSign_in_photo(r.getString("signInPhoto"));
        u.setSign_in_description(r.getString("signInDescription"));
        u.setSignOutTime(r.getString("signOutTime"));
        u.setSign_out_location(r.getString("signOutLocation"));
        u.setSign_out_photo(r.getString("signOutPhoto"));
        u.setSign_out_description(r.getString("signOutDescription"));
        u.setRecord_audio(r.getString("recordAudio"));
        u.setAnswerTime(r.getString("answerTime"));
        u.setCreate_time(r.getString("createTime"));
        // Status comes from the caller rather than the reply, so the same answer can be opened as
        // pending or rejected.
        u.setStatus(status);
        return u;
    }

    private static Map<String, Object> map(Object... kv) {
        // LinkedHashMap keeps the given order in the JSON body; every even-position argument must
        // be a String.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
