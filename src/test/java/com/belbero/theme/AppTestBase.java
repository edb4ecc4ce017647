/*
 * Shared Robolectric setup for the app's tests and for the StartApp launcher. Before each test it
 * starts the ThemeServer once, points the JVM's HTTP proxy properties at it, and resets static
 * singletons and device state that would otherwise carry over between tests in one sandbox.
 * Helpers then shape the device (network, installed packages), launch activities through an
 * ActivityController kept for later lifecycle calls, and advance real time and looper time
 * together, so worker threads and main-thread posts both make progress. Subclasses read results
 * through todaysStatistics, placement and nextStarted.
 */
package com.belbero.theme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.belbero.theme.statistic.DateUtils;
import com.belbero.theme.statistic.DeviceUtils;
import com.belbero.theme.statistic.FileOperator;
import com.belbero.theme.statistic.KeyboardClickStatistics;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.server.ThemeServer;

/**
 * The host's part for the tests and the launcher: the server replacement behind the JVM's HTTP
 * proxy, and the device state a phone has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Robolectric's device CPU: ARM */
    private static final String CPU_ABI = Build.CPU_ABI;
    /**
     * Started lazily on first use; port 0 lets the system choose a free port, which port() reports
     * back.
     */
    static ThemeServer server;
    protected Application app;
    protected ActivityController<? extends Activity> controller;

    @Before
    public void setUpDevice() throws Exception {
        if (server == null) {
            server = ThemeServer.start(0);
        }
        // Reset before every test because some tests point http.proxyPort elsewhere to make
        // requests fail or to send them to another server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
        // the app's singletons outlive a test inside one sandbox
        ReflectionHelpers.setStaticField(KeyboardClickStatistics.class, "keyboardClickStatistics", null);
        // The AdManager singleton is cleared and instance() is called at once, before any activity
        // of the test asks for it.
        ReflectionHelpers.setStaticField(AdManager.class, "adManager", null);
        AdManager.instance();
        // Tests set isARM or CPU_ABI to choose whether ads are used; both are restored, CPU_ABI to
        // the value captured when this class loaded.
        DeviceUtils.isARM = false;
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", CPU_ABI);
        // Storage reads as mounted unless a test removes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A default input method outside the keyboard packages the tests install, so checks for
        // the keyboard being the default start out false.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
    }

    /**
     * true installs a connected Wi-Fi NetworkInfo; false clears it, so getActiveNetworkInfo
     * returns null and NetworkUtils reports offline.
     */
    protected void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * A bare PackageInfo is enough for lookups by package name, such as checks for whether a
     * package is installed.
     */
    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Launches the activity that an intent of the app names, on top of the running tasks. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) throws Exception {
        // Registers the target as the top running task for app code that asks which activity is in
        // front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = intent.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The intent must name an explicit component; this is how intents taken from nextStarted
        // get launched.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible; the controller is kept so
        // tests can drive pause, stop or destroy later.
        controller = Robolectric.buildActivity(type, intent).setup();
        return (T) controller.get();
    }

    protected <T extends Activity> T launch(Class<T> type) throws Exception {
        return launch(new Intent(app, type));
    }

    /** Lets real time pass, running what background work posts to the main thread. */
    protected void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Idling once first lets a condition that posted work already satisfies pass without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls in steps of 20 ms; the final assert checks once more after the deadline, so a
        // success that arrives late still passes.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pass(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected void pass(long millis) throws InterruptedException {
        // The real sleep gives worker threads time; the looper then advances by the same amount.
        Thread.sleep(millis);
        // the app's clock (currentTimeMillis, SystemClock) is Robolectric's: it moves with the looper
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The launcher entry of the app itself, as a home screen would start it.
     */
    protected Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Works out a placement id from a string resource with the same AdConfigure call the tests
     * expect the app to use.
     */
    protected String placement(int id) {
        return new AdConfigure().getPlacementId(app, app.getString(id));
    }

    /**
     * Today's file is named after the date with a .kc extension; a missing file gives null.
     */
    protected String todaysStatistics() {
        return FileOperator.readFileToString(new File(app.getFilesDir(), DateUtils.getDate() + ".kc"));
    }

    /**
     * Pops one recorded startActivity intent per call; null once none remain.
     */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
