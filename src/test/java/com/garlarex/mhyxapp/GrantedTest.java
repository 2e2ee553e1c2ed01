/*
 * Robolectric tests of the flows reached after a grant: the first-run grant being stored, course
 * tabs and the continue tab, course rows and the hand-off to VoActivity, session expiry and
 * double-back exit, and the update download. Each test sets replies by request path on the rule's
 * local server, drives an activity, waits with settle or settleUntil for background requests, then
 * checks started intents, dialog text and saved preferences. Preferences persist through a test,
 * so values saved early in a test are still present for its later steps.
 */
package com.garlarex.mhyxapp;

import static com.garlarex.mhyxapp.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.PrefsUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs behind the server's signed grants: RsaUtil.decrypt's check is replaced by ShadowRsaUtil. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRsaUtil.class)
public class GrantedTest {
    /**
     * Two courses with ids 5 and 6; each tab takes its course id as its view id, which the tests
     * click by.
     */
    private static final String COURSES = "[{\"id\":5,\"bt\":\"课程一\"},{\"id\":6,\"bt\":\"课程二\"}]";
    /**
     * The rule's server answers each path with whatever reply was last set for it.
     */
    @Rule
    public final Server stand = new Server();

    @Test
    public void firstRunGrantSavesCipherTextAndRestarts() {
        // dt1 is the cipher text, saved as mw, and dt2 its version, saved as mwbb.
        stand.server.reply("/ap/AppGetMw", "{\"id\":183,\"dt1\":\"abcdefghijklmnopqrstuvwxyz01234\",\"dt2\":\"7\"}");
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Gaining focus starts the check, and the test requires that step to end the process,
        // after which the saved values must already be readable.
        assertTrue(exits(() -> controller.windowFocusChanged(true)));
        assertEquals("abcdefghijklmnopqrstuvwxyz01234", PrefsUtil.get(app(), "mw"));
        assertEquals("7", PrefsUtil.get(app(), "mwbb"));
        // id and ce are generated as 32 uppercase hex digits each.
        assertTrue(PrefsUtil.get(app(), "id").matches("[0-9A-F]{32}"));
        assertTrue(PrefsUtil.get(app(), "ce").matches("[0-9A-F]{32}"));
        // The app relaunches itself through a fresh MainActivity start.
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * se is built as abc followed by the login time in seconds, so passing an older time makes the
     * session expired.
     */
    private static TabActivity courses(long loginSeconds) {
        Intent intent = new Intent(app(), TabActivity.class)
                .putExtra("se", "abc" + loginSeconds).putExtra("qx", 1).putExtra("kctb", COURSES);
        return Robolectric.buildActivity(TabActivity.class, intent).setup().get();
    }

    /**
     * Whole seconds since the epoch, the unit the se strings are built from.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void courseTabsAndContinueTab() {
        // Each course becomes one tab child in list order.
        LinearLayout tabs = courses(now()).findViewById(R.id.tab_li);
        assertEquals(2, tabs.getChildCount());
        assertEquals(6, tabs.getChildAt(1).getId());
        assertEquals("课程二", ((TextView) tabs.getChildAt(1)).getText().toString());

        // Saved vo, tb and kc add a third tab with id 99 after the course tabs.
        save("vo", "42", "tb", "11", "kc", "5");
        tabs = courses(now()).findViewById(R.id.tab_li);
        assertEquals(3, tabs.getChildCount());
        assertEquals(99, tabs.getChildAt(2).getId());
        assertEquals("继续播放", ((TextView) tabs.getChildAt(2)).getText().toString());

        // The continue data is still saved here, yet an empty course list gives no tabs at all,
        // not even the continue tab.
        Intent empty = new Intent(app(), TabActivity.class).putExtra("se", "abc" + now()).putExtra("kctb", "[]");
        tabs = Robolectric.buildActivity(TabActivity.class, empty).setup().get().findViewById(R.id.tab_li);
        assertEquals(0, tabs.getChildCount());
    }

    /** Opens course 5 from the tab with that id with two rows, the second above the user's qx of 1. */
    private TabActivity openCourse(int tabId) {
        // xm is the name later sent to VoActivity for the watermark.
        save("id", "ID1", "ce", "CE1", "xm", "张三");
        // Row 12 has qx 2, above the user's 1, so it is listed as locked.
        stand.server.reply("/ap/AppGetTab", "{\"id\":183,\"dt3\":[{\"id\":11,\"bt\":\"第一讲\",\"qx\":1,\"zj\":\"10:00\"},"
                + "{\"id\":12,\"bt\":\"第二讲\",\"qx\":2,\"zj\":\"12:00\"}]}");
        TabActivity activity = courses(now());
        activity.findViewById(tabId).performClick();
        // linear1 becomes visible only after the rows reply has been handled on the main thread.
        settleUntil(() -> activity.findViewById(R.id.linear1).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void courseTabDoesNotWaitForTheServer() throws Exception {
        save("id", "ID1", "ce", "CE1");
        TabActivity activity = courses(now());
        // A loopback socket with a backlog of 1; the thread accepts one connection, holds it two
        // seconds and closes it, so the request fails after a delay.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("app.server", "http://127.0.0.1:" + slow.getLocalPort());
        new Thread(() -> {
            try (slow; Socket connection = slow.accept()) {
                Thread.sleep(2000); // then closes without an answer
            } catch (Exception e) {
            }
        }).start();
        long start = System.nanoTime();
        activity.findViewById(5).performClick();
        // The click must return within one second while the server holds the connection for two,
        // so the fetch has to run off the main thread.
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        // The closed connection makes JsonFetchTask fall back to {}, which the course tab reports
        // as code 20106.
        settleUntil(() -> dialogText().endsWith("20106"));
        assertTrue(dialogText().endsWith("code：20106"));
    }

    @Test
    public void courseTabListsRowsAndBackReturns() {
        TabActivity activity = openCourse(5);
        LinearLayout rows = activity.findViewById(R.id.linear2);
        assertEquals(4, rows.getChildCount()); // each row is followed by its divider
        assertEquals(LinearLayout.VISIBLE, activity.findViewById(R.id.linear1).getVisibility());
        assertEquals(LinearLayout.GONE, activity.findViewById(R.id.linear0).getVisibility());
        // A row's view id is its row id from the reply.
        LinearLayout locked = activity.findViewById(12);
        assertEquals("第二讲　[无权限]", ((TextView) locked.getChildAt(0)).getText().toString());
        activity.playVideo(locked);
        assertEquals("您没有此视频的播放权限！", dialogText());

        // btn_zy, called with a null view, switches from the rows back to the tab list.
        activity.btn_zy(null);
        assertEquals(LinearLayout.VISIBLE, activity.findViewById(R.id.linear0).getVisibility());
        assertEquals(LinearLayout.GONE, activity.findViewById(R.id.linear1).getVisibility());
    }

    @Test
    public void rowPlaysInVoActivity() throws Exception {
        // dt1 is the play address and dt2 its token, forwarded to VoActivity as fi and pi.
        stand.server.reply("/ap/AppGetVo", "{\"id\":183,\"dt1\":\"http://video.test/11.mp4\",\"dt2\":\"TOKEN\"}");
        TabActivity activity = openCourse(5);
        activity.findViewById(11).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoActivity.class.getName(), next.getComponent().getClassName());
        JSONObject data = new JSONObject(next.getStringExtra("data"));
        assertEquals("第一讲", data.getString("bt"));
        // Opening a row directly is not a resume, so palay_jx is false.
        assertFalse(data.getBoolean("palay_jx"));
        assertEquals("http://video.test/11.mp4", data.getString("fi"));
        assertEquals("TOKEN", data.getString("pi"));
        assertEquals("张三", data.getString("xm"));
        // The opened course and row are saved as kc and tb, which later produce the continue tab.
        assertEquals("5", PrefsUtil.get(app(), "kc"));
        assertEquals("11", PrefsUtil.get(app(), "tb"));
    }

    @Test
    public void continueTabReplaysTheSavedRow() throws Exception {
        save("vo", "42", "tb", "11", "kc", "5");
        stand.server.reply("/ap/AppGetVo", "{\"id\":183,\"dt1\":\"http://video.test/11.mp4\",\"dt2\":\"TOKEN\"}");
        // Tab 99 replays saved row 11 of course 5 straight away, without a row click.
        TabActivity activity = openCourse(99);
        JSONObject data = new JSONObject(shadowOf(activity).getNextStartedActivity().getStringExtra("data"));
        assertEquals("第一讲", data.getString("bt"));
        // palay_jx true makes VoActivity start at the saved vo position.
        assertTrue(data.getBoolean("palay_jx"));
    }

    @Test
    public void expiredSessionReturnsToMainAndBackTwiceLeaves() {
        // A login time 14400 seconds old counts as expired.
        TabActivity expired = courses(now() - 14400);
        assertTrue(exits(() -> {
            // Clicking a course after expiry ends the app, and MainActivity is started again.
            expired.findViewById(5).performClick();
            settleUntil(expired::isFinishing);
        }));
        assertEquals(MainActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());

        TabActivity activity = courses(now());
        // The first back press only shows a toast and leaves the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateDownloadsAndStartsInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = "a new version".getBytes();
        // One non-empty file and one empty file, the latter for the failure case.
        stand.server.serve("/app.apk", apk);
        stand.server.serve("/empty.apk", new byte[0]);
        saveRegistered();
        // Reply 186 carries the download address in dt1, pointing at this server's own port.
        stand.server.reply("/ap/AppGetGg", "{\"id\":186,\"dt1\":\"http://127.0.0.1:" + stand.server.port() + "/app.apk\"}");
        MainActivity activity = launchMain();
        settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is stored in the cache directory as 533.apk and handed over through the
        // app's file provider.
        assertEquals("content://com.garlarex.mhyxapp.fileprovider/cache/533.apk", install.getData().toString());
        // The installer is granted read access to the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getCacheDir(), "533.apk").toPath()));

        // An empty download is rejected with code 9901.
        stand.server.reply("/ap/AppGetGg", "{\"id\":186,\"dt1\":\"http://127.0.0.1:" + stand.server.port() + "/empty.apk\"}");
        launchMain();
        settleUntil(() -> dialogText().endsWith("9901"));
        assertTrue(dialogText().endsWith("code：9901"));
    }
}
