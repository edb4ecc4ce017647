package com.belbero.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric, its host here, as a phone's launcher would, and prints what
 * each screen shows. Not a test: mvn test -Dtest=StartApp [-Dabi=x86 for a CPU without ads]
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Set -Dabi=x86 to run on a CPU without ads.
        if ("x86".equals(System.getProperty("abi"))) {
            ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        }
        setNetwork(true);
        Intent intent = launcherIntent();
        // Each pass runs one screen, until it starts another screen of the app.
        while (intent != null) {
            Activity activity = launch(intent);
            System.out.println("== " + activity.getClass().getSimpleName());
            intent = null;
            String shown = "";
            // the screen runs until it opens another of the app's screens, or shows the same for 5 s
            for (long still = 0; intent == null && still < 5000; still += 100) {
                pass(100);
                String now = describe(activity.getWindow().getDecorView());
                // A new text is printed only if the screen was steady for 1 s, or if it is the
                // first text. The 5 s count then restarts.
                if (!now.equals(shown) && (still >= 1000 || shown.isEmpty())) {
                    System.out.println(now);
                    shown = now;
                    still = 0;
                }
                // Takes every started intent. The first one inside the app's package becomes the
                // next screen; others are only printed.
                for (Intent started = nextStarted(); started != null && intent == null; started = nextStarted()) {
                    if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                        intent = started;
                    } else {
                        System.out.println("   started outside the app: " + started);
                    }
                }
            }
        }
        // What the stub server received from the statistics uploads during the run.
        System.out.println("statistics the server received: " + server.statistics);
    }

    /** The texts a person sees, and the grid's theme count. */
    private static String describe(View view) {
        // Hidden views and their children show nothing.
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out.
            return text.length() == 0 ? "" : "   \"" + text + "\"";
        }
        // A grid reports its adapter's count, then what its children show.
        String all = view instanceof GridView ? "   [grid of " + ((GridView) view).getAdapter().getCount() + " themes]" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all += describe(((ViewGroup) view).getChildAt(i));
            }
        }
        return all;
    }
}
