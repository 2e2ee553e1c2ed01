/*
 * Robolectric tests of MainActivity's start-up check, registration and login against the rule's
 * local server. Each test sets replies by path, launches MainActivity through Support helpers, and
 * checks the status text, dialog text, enabled buttons, started intents and saved preferences.
 * Reply ids select outcomes, and failures show a dialog whose text ends with a code.
 */
package com.garlarex.mhyxapp;

import static com.garlarex.mhyxapp.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.EditText;

import app.core.AppUtils;
import app.prefs.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Server stand = new Server();

    @Test
    public void launchShowsLayoutAndCheckStatus() {
        // Right after focus, before the background check finishes, the OK button is still
        // disabled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.button_ok).isEnabled());
        settle();
        assertEquals("正在检查更新...", activity.statusText.getText().toString());
    }

    @Test
    public void firstRunRepliesByCode() {
        // the stand-in answers 404 only to a request of the app's shape; any other body gets {}
        launchMain();
        assertTrue(dialogText().endsWith("code：404"));
        // Reply 191 and an empty object fail with different codes, 10005 and 10004.
        stand.server.reply("/ap/AppGetMw", "{\"id\":191}");
        launchMain();
        assertTrue(dialogText().endsWith("code：10005"));
        stand.server.reply("/ap/AppGetMw", "{}");
        launchMain();
        assertTrue(dialogText().endsWith("code：10004"));
        // Reply 190 finishes the activity and saves hm as 1.
        stand.server.reply("/ap/AppGetMw", "{\"id\":190}");
        assertTrue(launchMain().isFinishing());
        assertEquals("1", PrefsUtil.get(app(), "hm"));
    }

    @Test
    public void laterRunRepliesByCode() {
        // saveRegistered stores the data that makes this a later run, which asks AppGetGg instead
        // of AppGetMw.
        saveRegistered();
        save("xm", "张三", "dh", "13800138000");
        // Reply 183 fills the name and phone from preferences, shows dt1 after two ideographic
        // spaces, and enables OK.
        stand.server.reply("/ap/AppGetGg", "{\"id\":183,\"dt1\":\"欢迎\"}");
        MainActivity activity = launchMain();
        assertEquals("张三", ((EditText) activity.findViewById(R.id.namePhone)).getText().toString());
        assertEquals("13800138000", ((EditText) activity.findViewById(R.id.editTextPhone)).getText().toString());
        assertEquals("　　欢迎", activity.statusText.getText().toString());
        assertTrue(activity.findViewById(R.id.button_ok).isEnabled());

        // Reply 187 refuses use, and an unknown id such as 999 gives 10105.
        stand.server.reply("/ap/AppGetGg", "{\"id\":187}");
        launchMain();
        assertTrue(dialogText().startsWith("暂无使用权限"));
        stand.server.reply("/ap/AppGetGg", "{\"id\":999}");
        launchMain();
        assertTrue(dialogText().endsWith("code：10105"));
        stand.server.stop(); // no server: the network-error branch
        launchMain();
        assertTrue(dialogText().endsWith("code：10104"));
    }

    @Test
    public void laterRunWithoutCipherTextShows10101() {
        // A version saved without the cipher text fails with 10101.
        save("mwbb", "3");
        launchMain();
        assertTrue(dialogText().endsWith("code：10101"));
    }

    /** Reply 184 opens registration; the name and phone are checked before anything is sent. */
    private MainActivity registration() {
        saveRegistered();
        stand.server.reply("/ap/AppGetGg", "{\"id\":184,\"dt1\":\"请注册\"}");
        MainActivity activity = launchMain();
        Button button = activity.findViewById(R.id.button_ok);
        // Registration makes the name field editable.
        assertTrue(activity.findViewById(R.id.namePhone).isFocusableInTouchMode());
        assertTrue(button.isEnabled());
        assertEquals("注册", button.getText().toString());
        return activity;
    }

    private static void enter(MainActivity activity, String name, String phone) {
        ((EditText) activity.findViewById(R.id.namePhone)).setText(name);
        ((EditText) activity.findViewById(R.id.editTextPhone)).setText(phone);
        // The click sends nothing when the name or phone is rejected locally.
        activity.findViewById(R.id.button_ok).performClick();
        settle();
    }

    @Test
    public void registerChecksNameAndPhone() {
        // Reply 188 counts as a successful registration.
        stand.server.reply("/ap/AppReg", "{\"id\":188}");
        MainActivity activity = registration();
        // A Latin name and a five-digit phone get the same local refusal, and nothing is saved.
        enter(activity, "zhang", "13800138000");
        assertEquals("请输入正确的姓名和电话！", dialogText());
        enter(activity, "张三", "12345");
        assertEquals("请输入正确的姓名和电话！", dialogText());
        assertEquals("", PrefsUtil.get(app(), "xm"));

        enter(activity, "张三", "13800138000");
        assertTrue(dialogText().startsWith("注册成功"));
        assertEquals("张三", PrefsUtil.get(app(), "xm"));
        assertEquals("13800138000", PrefsUtil.get(app(), "dh"));
    }

    @Test
    public void logIn() {
        saveRegistered();
        stand.server.reply("/ap/AppGetGg", "{\"id\":183}");
        // Login reply 183 carries the session in dt1, the permission level in dt2 and the course
        // list in dt3, passed on as se, qx and kctb.
        stand.server.reply("/ap/AppLogin", "{\"id\":183,\"dt1\":\"SE\",\"dt2\":2,\"dt3\":\"[]\"}");
        MainActivity activity = launchMain();
        enter(activity, "张三", "13800138000");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SE", next.getStringExtra("se"));
        assertEquals(2, next.getIntExtra("qx", 0));
        assertEquals("[]", next.getStringExtra("kctb"));
        assertEquals("正在登录...", activity.statusText.getText().toString());

        // Reply 184 means the account is not activated.
        stand.server.reply("/ap/AppLogin", "{\"id\":184}");
        enter(activity, "张三", "13800138000");
        assertTrue(dialogText().startsWith("登录失败，账号未激活"));
        // outside registration a bad name is not sent either
        enter(activity, "zhang", "13800138000");
        assertTrue(dialogText().endsWith("code：10301"));
    }

    @Test
    public void unsignedGrantIsRefused() {
        saveRegistered();
        // A grant whose text fails the signature check is refused with 10100, and the saved
        // version 3 stays in place.
        stand.server.reply("/ap/AppGetGg", "{\"id\":185,\"dt1\":\"not signed by the server\",\"dt2\":\"4\"}");
        launchMain();
        assertTrue(dialogText().endsWith("code：10100"));
        assertEquals("3", PrefsUtil.get(app(), "mwbb"));
    }

    @Test
    public void dialogButtonAndDeniedPermission() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Type 2 dialogs close on exit without finishing; the permission dialog's exit button
        // finishes the activity.
        AppUtils.showDialog(activity, "提示", 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_exit).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A denied permission for request code 321 shows code 8911.
        activity.onRequestPermissionsResult(321, new String[]{"android.permission.INTERNET"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().endsWith("code：8911"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sessionThatDoesNotDecryptShows2012() {
        // This class has no ShadowRsaUtil, so a session string that does not decrypt shows 2012
        // when TabActivity opens.
        Intent intent = new Intent(app(), TabActivity.class).putExtra("se", "abc123").putExtra("kctb", "[]");
        Robolectric.buildActivity(TabActivity.class, intent).setup();
        assertTrue(dialogText().endsWith("code：2012"));
    }
}
