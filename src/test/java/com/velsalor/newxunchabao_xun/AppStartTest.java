/*
 * Robolectric checks of what a process start does once a phone account is saved. One test saves an
 * account, reruns the application's onCreate as a fresh start would, then opens the per-phone
 * database read-only and lists its tables from sqlite_master. The other resolves the launcher
 * intent, builds the login screen from it, and expects the saved phone and password filled in.
 */
package com.velsalor.newxunchabao_xun;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.velsalor.newxunchabao_xun.activity.LoginActivity;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void myAppCreatesItsNineTablesInTheSavedPhonesDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        // Saved before onCreate, because the database file checked below is named after this phone
        // number.
        SharePreferenceUtils.getInstance(app).setUserAccount("张明", "13800000001", "123456");
        app.onCreate(); // the next start of the process, with a saved phone

        Set<String> tables = new HashSet<>();
        // Opened read-only, so the check cannot create the file or tables itself; a missing file
        // makes openDatabase throw and fails the test.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("13800000001pw1013.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        // containsAll rather than equality, so tables beyond these nine do not fail the test; the
        // set's text is the failure message.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("QuestionnaireChildEntity", "UpdateInfo",
                "UpdateInfo_HC", "PictureInfoOrRecordInfo", "PictureInfoOrRecordInfo_HC", "MyTrack", "Point",
                "TokenInfo", "MyTask")));
    }

    @Test
    public void launcherOpensLoginWithTheSavedPhoneAndPassword() {
        Application app = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.getInstance(app).setUserAccount("张明", "13800000001", "123456");
        // Which activity the launcher resolves to is asserted before the screen is built from that
        // same intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume, so the fields are filled before the values are
        // read.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("123456", ((EditText) login.findViewById(R.id.etPayPwd)).getText().toString());
    }
}
