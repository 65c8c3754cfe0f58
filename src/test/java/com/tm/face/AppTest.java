package com.tm.face;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.MainActivity;
import com.tm.face.ui.activity.StartActivity;
import com.tm.face.utils.Save;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stub server, screens opened as the app opens them, and waiting for answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        StubServer.start(18080);
        StubServer.failing.clear();
        AppConfig.userInfo = null;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by its own flow
            }
        }
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The screen goes to the back and comes to the front again. */
    protected void reopen(Activity activity) {
        for (ActivityController<?> screen : screens) if (screen.get() == activity) screen.pause().resume();
        idle();
    }

    /** The next screen that the app has started (Robolectric keeps two lists of them: both move on). */
    protected static ShadowActivity.IntentForResult started(Activity from) {
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** The screen that from has started, opened as the system would open it. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from).intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The launcher screen of the app. */
    protected StartActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.tm.face");
        return open(StartActivity.class, launch);
    }

    /** A later start (guide seen, permission granted) up to the home screen and its registration. */
    protected MainActivity home() {
        Save.instance.put("isFirstStart", false);
        Save.instance.put("androidId", "device" + System.nanoTime()); // a new device, so a new user
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StartActivity start = launch();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        if (AppConfig.getPhoneMode() == AppConfig.PhoneMode.STORE_YYB) {
            shadowOf(start).receiveResult(started(start).intent, 99, null); // PermissionActivity's answer
            waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        }
        MainActivity main = next(start, MainActivity.class);
        waitFor(() -> AppConfig.userInfo != null);
        return main;
    }

    /** Answers the app's permission request as the system would. */
    protected void answerPermission(Activity activity, boolean granted) {
        shadowOf(activity).getNextStartedActivity();
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Clicks the button of the latest dialog that reports this word. */
    protected static void choose(String word) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView().findViewWithTag(word));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and its clock run until the condition holds (requests go to the stub server). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
