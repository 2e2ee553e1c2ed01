/*
 * Shared by the Robolectric tests in this package through a static import. A JUnit rule starts a
 * fresh ServerStandIn before each test and stops it afterwards. The activity helpers then drive
 * the main looper in bounded rounds so that background threads can post back, and save() seeds
 * preferences as key-value pairs before a launch. exits() installs a SecurityManager only for the
 * length of one action and always restores the previous one.
 */
package com.garlarex.mhyxapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import app.prefs.PrefsUtil;

import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ServerStandIn;

/** Test helpers: the server stand-in in-process, the app's threads settled, System.exit trapped. */
final class Support {
    /** The server stand-in in-process for each test, with app.server pointed at it. */
    static final class Server extends ExternalResource {
        ServerStandIn server;

        @Override
        protected void before() throws IOException {
            // Port 0 lets the OS pick a free port, and port() then reads the one actually bound,
            // so the property below always names a live listener.
            server = new ServerStandIn(0);
            // Set only after the server is listening; it is a JVM-wide property, so each test's
            // rule overwrites the previous test's port.
            System.setProperty("app.server", "http://127.0.0.1:" + server.port());
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Launches MainActivity as the host does, gives it focus (the start-up check) and settles. */
    static MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        settle();
        return activity;
    }

    /** Lets the app's threads post their messages, then runs the main looper past their delays. */
    static void settle() {
        // Three rounds of a 50 ms real sleep and 600 ms of looper time, 150 ms and 1.8 s in total;
        // the sleep gives other threads time to post, and idleFor advances the fake clock and runs
        // whatever has fallen due.
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    /**
     * Calls settle() until done holds, at most 100 times (15 s of real sleep, 180 s of looper
     * time); it returns quietly if done never holds, leaving the caller's assertion to report it.
     */
    static void settleUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives "" when no dialog has been shown; a latest dialog without a TextView under
        // R.id.info throws instead.
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.info)).getText().toString();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void save(String... keysAndValues) {
        // Reads arguments in pairs, so an odd count saves every full pair and then throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            PrefsUtil.put(app(), keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /** Saved state of a run after the first: ids, a cipher text covering every day, its version. */
    static void saveRegistered() {
        save("id", "ID1", "ce", "CE1", "mw", "abcdefghijklmnopqrstuvwxyz01234", "mwbb", "3");
    }

    /**
     * An Error rather than an Exception, so catch (Exception) blocks on the way up don't swallow
     * it.
     */
    static final class ExitCalled extends Error {
    }

    /** Runs the action, stopping a System.exit in it; true when it called System.exit. */
    @SuppressWarnings("removal")
    static boolean exits(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other check, so only System.exit is affected while this manager is
            // installed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        try {
            action.run();
            return false;
        } catch (Throwable t) {
            // Walks the cause chain because the exit may arrive wrapped inside another exception's
            // cause.
            for (Throwable cause = t; cause != null; cause = cause.getCause()) {
                if (cause instanceof ExitCalled) {
                    return true;
                }
            }
            // Anything that isn't an exit is rethrown unchanged.
            throw t;
        } finally {
            // Restored in finally, so a failing or exiting action never leaves the trapping
            // manager in place for later tests.
            System.setSecurityManager(old);
        }
    }
}
