package com.velsalor.newxunchabao_xun;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.velsalor.newxunchabao_xun.activity.MainActivity;
import com.velsalor.newxunchabao_xun.utils.NetUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in server, started once per test JVM on the port that the build's app.server names; the shared start of MainActivity. */
public final class TestServer {
    private static StandInServer server;

    private TestServer() {
    }

    public static synchronized StandInServer get() {
        if (server == null) {
            try {
                server = StandInServer.start(URI.create(System.getProperty("app.server")).getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until the app's network callbacks have made the condition true. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * MainActivity as the login starts it. Online it checks for an update on its own thread; the seed feed's
     * newer version brings the update dialog, awaited here so that no message of the check outlives the test.
     */
    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("from", 1)).setup().get();
        if (NetUtils.isNetworkConnected(app)) {
            await(() -> {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown instanceof AlertDialog && shown.isShowing()
                        && shadowOf((AlertDialog) shown).getTitle().toString().startsWith("可升级APP至版本");
            });
        }
        return main;
    }
}
