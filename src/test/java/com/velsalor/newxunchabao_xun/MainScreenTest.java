/*
 * Exercises the screens reached from LoginActivity (agreement, registration, password reset) and
 * MainActivity's four tabs under Robolectric against the server from TestServer.get(). Most tests
 * first log in over HTTP with session() and store the reply the way the app does, so MainActivity
 * can be started without the login UI. Rows, started screens and toasts that depend on network
 * replies are polled through TestServer.await. Each test uses started() to drain the application's
 * queue of started Intents, because Robolectric records them but does not launch them. Local rows
 * saved through MyApp.dbUtils and the MyApp.acache cache are seeded or cleared to steer what the
 * list and the counts show.
 */
package com.velsalor.newxunchabao_xun;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velsalor.newxunchabao_xun.activity.AgreeMentActivity;
import com.velsalor.newxunchabao_xun.activity.BackgroundSettingActivity;
import com.velsalor.newxunchabao_xun.activity.ForgetPswActivity;
import com.velsalor.newxunchabao_xun.activity.LoginActivity;
import com.velsalor.newxunchabao_xun.activity.MainActivity;
import com.velsalor.newxunchabao_xun.activity.RegisteredActivity;
import com.velsalor.newxunchabao_xun.activity.ReportedProjectInfoActivity;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo;
import com.velsalor.newxunchabao_xun.entity.Project;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
import com.velsalor.newxunchabao_xun.update.UpdateInfoService;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandInServer;

import static com.velsalor.newxunchabao_xun.TestServer.await;
import static com.velsalor.newxunchabao_xun.TestServer.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens off LoginActivity and MainActivity's tabs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The Robolectric application; it holds the started-activity queue, permissions and popups the
     * tests inspect.
     */
    private Application app;
    /**
     * Used to read issued SMS codes and objects uploaded to storage.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.get();
    }

    /** What LoginActivity saves after LOGIN_IN. */
    private void session(String phone, String name) throws IOException {
        // The JSON is built by concatenation, so a phone containing a quote would break the body;
        // the request is sent synchronously on the test thread.
        String body = "{\"username\":\"" + phone + "\",\"password\":\"123456\"}";
        Request request = new Request.Builder().url(Constant.BASE_URL + Constant.LOGIN_IN)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build();
        // try-with-resources closes the response once its body has been read in full.
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            JSONObject reply = JSON.parseObject(r.body().string());
            // A reply code other than 200 stops the test here, before anything is stored.
            assertEquals(200, reply.getIntValue("code"));
            SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(app);
            // The stored password is the same fixed one sent in the request.
            prefs.setUserAccount(name, phone, "123456");
            prefs.setToken(reply.getJSONObject("result").getString("token"));
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A user's tap: ButterKnife's click debounce and the screens' 800 ms guard both pass. */
    private static void tap(Activity a, int id) {
        // One second of looper time passes first, so the click guards named above no longer block
        // the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }

    /** The next screen of that class that the app starts (now or once a network reply arrives). */
    private Intent started(Class<?> cls) {
        // A one-element array because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        await(() -> {
            // Drains queued Intents until one matches; Intents for other classes that sit ahead of
            // it are consumed and lost to later calls, so a screen started before the one wanted
            // can no longer be found.
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null && found[0] == null;
                    next = shadowOf(app).getNextStartedActivity()) {
                // Implicit Intents such as the installer's ACTION_VIEW have no component and are
                // skipped.
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The row of the shown project list (MyOnlineProjectAdapter) for a project, once the list has arrived. */
    private View row(MainActivity main, String projectId) {
        // The adapter is null or empty until the project list reply is handled, so the loop below
        // tolerates both.
        ListView list = main.findViewById(R.id.listview);
        View[] found = new View[1];
        await(() -> {
            ListAdapter a = list.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (projectId.equals(((Project) a.getItem(i)).getProjectID())) {
                    // With a null convertView the adapter builds a fresh row rather than returning
                    // the one on screen.
                    found[0] = a.getView(i, null, list);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String text(View row, int id) {
        TextView t = row.findViewById(id);
        // Returns null for a hidden view, so assertNull on it means the label is not shown, not
        // that its text is empty.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    /** ButterKnife re-enables clicks through a message on the main looper; a test leaves none pending. */
    @After
    public void idleMainLooper() {
        // Any pending click re-enable messages are run before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerThenResetThePasswordThenLogInWithIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.yinsixieyi);
        // The agreement screen is built from the Intent the login screen started, so it gets the
        // same extras.
        Activity agreement = Robolectric.buildActivity(AgreeMentActivity.class, started(AgreeMentActivity.class)).setup().get();
        tap(agreement, R.id.back);
        assertTrue(agreement.isFinishing());

        // A number no other test in this file uses, so registering it does not clash with existing
        // accounts.
        String phone = "13955500401";
        tap(login, R.id.register);
        Activity register = Robolectric.buildActivity(RegisteredActivity.class, started(RegisteredActivity.class)).setup().get();
        type(register, R.id.et_phone, phone);
        tap(register, R.id.get_code);
        // The code request completes asynchronously, so this waits until the server has recorded
        // one for this number.
        await(() -> server.lastSmsCode(phone) != null);
        type(register, R.id.etCode, server.lastSmsCode(phone));
        type(register, R.id.etPassword, "abc123");
        type(register, R.id.etPassword2, "abc123");
        tap(register, R.id.submit);
        await(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        tap(login, R.id.forgetPsw);
        Activity forget = Robolectric.buildActivity(ForgetPswActivity.class, started(ForgetPswActivity.class)).setup().get();
        type(forget, R.id.et_phone, phone);
        tap(forget, R.id.get_code);
        await(() -> server.lastSmsCode(phone) != null);
        type(forget, R.id.etCode, server.lastSmsCode(phone));
        type(forget, R.id.etPassword, "xyz789");
        type(forget, R.id.etPassword2, "xyz789");
        tap(forget, R.id.submit);
        await(forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_phone, phone);
        type(login, R.id.etPayPwd, "xyz789");
        ((CheckBox) login.findViewById(R.id.cb_yinsixieyi)).setChecked(true);
        tap(login, R.id.login);
        await(login::isFinishing);
        // Only checks that MainActivity was started; the Intent itself is discarded.
        started(MainActivity.class);
        assertEquals(phone, SharePreferenceUtils.getInstance(app).getPhone());
    }

    @Test
    public void projectListsOfTheThreeModulesWithTheLocalAbnormalCounts() throws Exception {
        session("13800000001", "张明");
        // 上报 1001: one failed report, one pending photo under a reported case (counted), one under a draft (not).
        UpdateInfo failed = new UpdateInfo();
        failed.setProjectID("1001");
        failed.setNewRepotItemID("ms-failed");
        failed.setUploadType("上报失败");
        UpdateInfo reported = new UpdateInfo();
        reported.setProjectID("1001");
        reported.setNewRepotItemID("ms-reported");
        reported.setUploadType("上报成功");
        UpdateInfo draft = new UpdateInfo();
        draft.setProjectID("1001");
        draft.setNewRepotItemID("ms-draft");
        draft.setUploadType("未上报");
        // The three upload states set above decide which rows count toward the project's abnormal
        // label.
        for (UpdateInfo u : Arrays.asList(failed, reported, draft)) {
            MyApp.dbUtils.save(u);
        }
        // Each pair is {case id, photo upload state}; all three photos belong to project 1001.
        for (String[] p : new String[][]{{"ms-reported", "未上传"}, {"ms-reported", "上传成功"}, {"ms-draft", "未上传"}}) {
            PictureInfoOrRecordInfo pic = new PictureInfoOrRecordInfo();
            pic.setProjectId("1001");
            pic.setNewRepotItemID(p[0]);
            pic.setUploadType(p[1]);
            MyApp.dbUtils.save(pic);
        }
        // A failed verification under project 2001 yields the verification tab's label checked
        // further down.
        UpdateInfo_HC failedHc = new UpdateInfo_HC();
        failedHc.setProjectID("2001");
        failedHc.setNewRepotItemID("ms-failed-hc");
        failedHc.setUploadType("核查失败");
        MyApp.dbUtils.save(failedHc);

        MainActivity main = startMain();
        View report = row(main, "1001");
        assertEquals("城市环境卫生巡查", text(report, R.id.textview2));
        // 2 = the failed report (1) plus the pending photo under the reported case (1); the
        // uploaded photo and the draft's photo add 0.
        assertEquals("2项异常", text(report, R.id.textview1));
        ListAdapter shown = ((ListView) main.findViewById(R.id.listview)).getAdapter();
        for (int i = 0; i < shown.getCount(); i++) {
            // Project 1002 must not appear in the first tab's list.
            assertFalse("offline project listed", "1002".equals(((Project) shown.getItem(i)).getProjectID()));
        }
        // The fetched list is cached under the user's phone, which the offline test depends on.
        assertNotNull(MyApp.acache.getAsObject("13800000001"));

        // A click on the freshly built row must start the report screen with the project's extras.
        report.performClick();
        Intent open = started(ReportedProjectInfoActivity.class);
        assertEquals("1001", open.getStringExtra("projectId"));
        assertEquals("城市环境卫生巡查", open.getStringExtra("projectName"));
        // ReportConfigOut travels as a Serializable extra; its sign-in flag must be 1 for this
        // project.
        assertEquals(1, ((ReportConfigOut) open.getSerializableExtra("reportConfigOut")).getIsSignIn());

        tap(main, R.id.radiobutton2);
        View reform = row(main, "3001");
        assertEquals("道路设施问题整改", text(reform, R.id.textview2));
        // Nothing local is stored for 3001, so its abnormal label stays hidden.
        assertNull(text(reform, R.id.textview1));
        // The scan button is hidden on the second tab and shown on the third.
        assertEquals(View.GONE, main.findViewById(R.id.saoyisao).getVisibility());

        tap(main, R.id.radiobutton3);
        View verify = row(main, "2001");
        assertEquals("社区消防设施核查", text(verify, R.id.textview2));
        assertEquals("1项异常", text(verify, R.id.textview1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.saoyisao).getVisibility());
    }

    @Test
    public void offlineTheListCachedOnTheLastOnlineStartIsShown() throws Exception {
        session("13800000001", "张明");
        MainActivity online = startMain();
        // row() waits until each tab's list has arrived online, so both are fetched before the
        // network goes away.
        row(online, "1001");
        tap(online, R.id.radiobutton3); // the 核查 tab, viewed after the 上报 one
        row(online, "2001");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is made to see no connection on the next start.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = startMain();
        ListAdapter shown = ((ListView) offline.findViewById(R.id.listview)).getAdapter();
        assertNotNull(shown);
        // The first cached row is built with no parent view.
        assertEquals("城市环境卫生巡查", text(shown.getView(0, null, null), R.id.textview2));

        // With the cache cleared as well, nothing can be shown, so the app shows the toast and the
        // tip layout.
        MyApp.acache.clear();
        MainActivity empty = startMain();
        // The expected toast text ends with a space, and equality needs it.
        assertEquals("暂无网络且无缓存 ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_text_tip).getVisibility());
    }

    @Test
    public void offlineProjectsShowInThePopup() throws Exception {
        session("13800000001", "张明");
        MainActivity main = startMain();
        row(main, "1001");
        // The popup lists projects not shown in the main list.
        tap(main, R.id.xiaxian);

        await(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            // 1001 is listed online, so it must not be in the popup.
            assertFalse("1001".equals(((Project) list.getAdapter().getItem(i)).getProjectID()));
            if ("农贸市场食品安全检查".equals(text(item, R.id.name))) {
                found = true;
                assertEquals("项目编号:XM2023017", text(item, R.id.no));
            }
        }
        assertTrue(found);

        // Tapping the popup's outer layout dismisses it.
        popup.getContentView().findViewById(R.id.relativeLayout).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void theFeedsNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        session("13800000001", "张明");
        MainActivity main = startMain();
        // The update dialog is read without waiting, so it must already be the latest dialog when
        // startMain returns.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("可升级APP至版本1.1", shadowOf(dialog).getTitle().toString());
        assertEquals("1.优化离线上报\n2.修复已知问题", shadowOf(dialog).getMessage().toString());

        // Storage is reported as mounted before confirming, so the download goes to the external
        // files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // Started Intents without ACTION_VIEW are consumed and ignored until the installer Intent
        // appears.
        await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is handed over as a content URI under the app's "<package>.fileprovider"
        // authority.
        assertEquals(app.getPackageName() + ".fileprovider", install[0].getData().getAuthority());
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        // The downloaded file must hold exactly the bytes the server serves for 1.1.
        assertEquals("xunchabao 1.1 update package", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void noUpdateIsOfferedWhenTheInstalledVersionIsTheFeeds() throws Exception {
        // Making the installed version equal to the feed's 1.1 means no update should be needed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        UpdateInfoService service = new UpdateInfoService(app);
        // The feed is fetched before isNeedUpdate is asked.
        assertEquals("1.1", service.getUpDateInfo(Constant.APP_UPDATE_URLS).getVersion());
        assertFalse(service.isNeedUpdate());
    }

    @Test
    public void personalCentreShowsTheUserClearsTheCacheAndUploadsTheDatabase() throws Exception {
        session("13800000001", "张明");
        app.onCreate(); // the next start of the process: MyApp opens 13800000001pw1013.db
        // Granted before MainActivity starts, so the personal tab's storage reads are not refused.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        row(main, "1001");
        tap(main, R.id.radiobutton4);
        assertEquals("张明", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.phone)).getText().toString());
        assertEquals("v1.0", ((TextView) main.findViewById(R.id.version)).getText().toString());
        assertEquals("5.2M", ((TextView) main.findViewById(R.id.ssss)).getText().toString());
        // The project list is hidden while the personal tab is shown.
        assertEquals(View.GONE, main.findViewById(R.id.listview).getVisibility());

        tap(main, R.id.layout_about);
        assertEquals("版本号:1.0", ShadowToast.getTextOfLatestToast());
        tap(main, R.id.layout_permision);
        started(BackgroundSettingActivity.class);
        tap(main, R.id.layout_xieyi);
        started(AgreeMentActivity.class);

        tap(main, R.id.layout_cleanCash);
        // The cleanup dialog's submit button confirms the clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals("清理完毕", ShadowToast.getTextOfLatestToast());
        assertEquals("0M", ((TextView) main.findViewById(R.id.ssss)).getText().toString());
        // Clearing also removes the cached project list for this user.
        assertNull(MyApp.acache.getAsObject("13800000001"));

        tap(main, R.id.layout_uploadDb);
        await(() -> "数据库文件上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The bytes on the server must match the local database file exactly.
        byte[] local = Files.readAllBytes(app.getDatabasePath("13800000001pw1013.db").toPath());
        assertArrayEquals(local, server.object("appfiles/user_db/13800000001pw1013.db"));
    }

    @Test
    public void logOutReturnsToLoginAfterConfirming() throws Exception {
        session("13800000002", "李华");
        MainActivity main = startMain();
        tap(main, R.id.radiobutton4);
        tap(main, R.id.exit);
        // Cancelling the dialog keeps the user logged in and the screen open.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(main.isFinishing());

        tap(main, R.id.exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Intent login = started(LoginActivity.class);
        // Login is started with CLEAR_TOP, and MainActivity itself finishes.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
    }
}
