/*
 * Drives the password and SMS-code login screens under Robolectric against the shared server from
 * TestServer.get(), typing into fields directly and tapping only after the main looper's clock has
 * moved on. Network replies arrive asynchronously, so outcomes are polled with TestServer.await
 * rather than asserted right after a tap. Success is read from the next started Intent
 * (MainActivity with "from" set to 1) and from what SharePreferenceUtils holds afterwards.
 * Refusals are read from toasts or the error view, and from the screen still running.
 */
package com.velsalor.newxunchabao_xun;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velsalor.newxunchabao_xun.activity.LoginActivity;
import com.velsalor.newxunchabao_xun.activity.LoginByCodeActivity;
import com.velsalor.newxunchabao_xun.activity.MainActivity;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

import static com.velsalor.newxunchabao_xun.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in by password and by SMS code, and leaving the app, run from LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The Robolectric application, used for SharePreferenceUtils and to read the queue of started
     * activities.
     */
    private Application app;
    /**
     * Only read here, to learn which SMS code the server last issued for a phone.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.get();
    }

    /**
     * Sets the text without any key events; the id must name an EditText or the cast throws.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A user's tap: ButterKnife's click debounce and the screens' 800 ms guard both pass. */
    private static void tap(android.app.Activity a, int id) {
        // Advancing the paused main looper by one second lets any click guard shorter than that
        // expire, so back-to-back taps in one test each count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }

    private void assertMainOpened() {
        // getNextStartedActivity removes the Intent it returns; if nothing was started it returns
        // null and the next line throws instead of failing an assertion.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A default of 0 makes a missing "from" extra fail the check.
        assertEquals(1, next.getIntExtra("from", 0));
    }

    /** ButterKnife re-enables clicks through a message on the main looper; a test leaves none pending. */
    @After
    public void idleMainLooper() {
        // idle() runs only the messages already due, not ones scheduled later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordLoginSavesTheSessionOpensMainAndRegistersTheTrackTerminal() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.etPayPwd, "123456");
        ((CheckBox) login.findViewById(R.id.cb_yinsixieyi)).setChecked(true);
        tap(login, R.id.login);

        // The screen finishes only after the login reply is handled, so this polls.
        await(login::isFinishing);
        assertMainOpened();
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(app);
        assertEquals("13800000001", prefs.getPhone());
        assertEquals("张明", prefs.getUserName());
        assertFalse(prefs.getToken().isEmpty());
        // The terminal id is polled separately because it may be stored after the screen has
        // already finished.
        await(() -> !prefs.getterminalId().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.etPayPwd, "654321");
        ((CheckBox) login.findViewById(R.id.cb_yinsixieyi)).setChecked(true);
        tap(login, R.id.login);

        TextView error = login.findViewById(R.id.error_message);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("用户名或密码错误", error.getText().toString());
        // A rejected login keeps the user on the screen.
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginSendsNothingWithoutTheAgreementOrAPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.etPayPwd, "123456");
        // The checkbox is left unticked, and the toast is asserted with no wait, so this check
        // must happen before any request is sent.
        tap(login, R.id.login);
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.cb_yinsixieyi)).setChecked(true);
        // With the agreement ticked, an empty password is the next thing refused.
        type(login, R.id.etPayPwd, "");
        tap(login, R.id.login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Two more seconds on the looper give any delayed work a chance to run before confirming
        // the screen stayed open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(login.isFinishing());
    }

    @Test
    public void smsCodeIsRefusedForABadPhoneAndLogsInWhenRight() {
        LoginByCodeActivity byCode = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        // A ten-digit number is refused locally; the assertNull shows no code request reached the
        // server for it.
        type(byCode, R.id.et_phone, "1380000000");
        tap(byCode, R.id.get_code);
        assertEquals("请输入合法手机号", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("1380000000"));

        type(byCode, R.id.et_phone, "13800000002");
        tap(byCode, R.id.get_code);
        await(() -> server.lastSmsCode("13800000002") != null);
        String code = server.lastSmsCode("13800000002");

        ((CheckBox) byCode.findViewById(R.id.cb_yinsixieyi)).setChecked(true);
        // A code that is surely wrong: "111111" if the real one is "000000", otherwise "000000".
        type(byCode, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        tap(byCode, R.id.next);
        // This toast follows the server's rejection, so it is polled for.
        await(() -> "手机验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(byCode.isFinishing());

        type(byCode, R.id.etCode, code);
        tap(byCode, R.id.next);
        await(byCode::isFinishing);
        assertMainOpened();
        assertEquals("李华", SharePreferenceUtils.getInstance(app).getUserName());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first back press only warns and keeps the screen.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // No looper time passes between the presses, so the second one falls inside whatever
        // window the first one opened.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }
}
