/*
 * Checks helper classes inside a Robolectric app: AdService binding, AdManager keeping ads by
 * placement, AdConfigure placement ids, and MyUtils answers about installed packages, input
 * methods, screen density, store links and shortcut creation.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.belbero.theme.utils.MyConstants;
import com.belbero.theme.utils.MyUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

public class HelpersTest extends AppTestBase {

    @Test
    public void adServiceBindPrintsTheMessagesAndItsBinderEchoesAndQueuesWork() throws Exception {
        // The message extra is a String array that onBind is expected to print.
        Intent bind = new Intent(app, AdService.class).putExtra("message", new String[] {"hello service"});
        AdService service = Robolectric.buildService(AdService.class, bind).create().get();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped to capture that print and restored in finally, even if onBind
        // throws.
        System.setOut(new PrintStream(printed));
        AdService.AdBinder binder;
        try {
            binder = (AdService.AdBinder) service.onBind(bind);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("hello service"));
        // echo returns a view; only its text is checked.
        assertEquals("Hello Sam", binder.echo().getText().toString());
        // Two getView calls in a row; the test only requires that neither throws.
        binder.getView(new Handler(), "first");
        binder.getView(new Handler(), "second");
    }

    @Test
    public void adManagerShowsOnlyLoadedInterstitialsAndKeepsAdsByPlacement() throws Exception {
        AdManager ads = AdManager.instance();
        ads.loadAd(app, AdManager.INTERSTITIAL_AD, "1_inter", null);
        // Straight after loadAd the interstitial isn't loaded yet, so showing it fails; pass(10)
        // lets the load finish and then showing works.
        assertFalse(ads.showInterstitialAd("1_inter"));
        pass(10);
        assertTrue(ads.showInterstitialAd("1_inter"));
        // Native ads stay stored by placement until removeNativeAd drops them.
        ads.loadAd(app, AdManager.NATIVE_AD, "1_native", null);
        assertNotNull(ads.getAd(AdManager.NATIVE_AD, "1_native"));
        ads.removeNativeAd("1_native");
        assertNull(ads.getAd(AdManager.NATIVE_AD, "1_native"));
        // Banners are read back through getAdview rather than getAd.
        ads.loadAd(app, AdManager.BANNER_AD, "1_banner", null);
        assertNotNull(ads.getAdview("1_banner"));
        // The expected id is a fixed prefix joined to the given name with an underscore.
        assertEquals("100200300400500_abc", new AdConfigure().getPlacementId(app, "abc"));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void myUtilsAnswersAboutTheDevice() throws Exception {
        // Nothing is installed yet, so the check starts false.
        assertFalse(MyUtils.checkIsInstalled(app, MyConstants.HITAP_PACKAGE_NAME));
        install(MyConstants.HITAP_PACKAGE_NAME);
        install(MyConstants.HITAP_INDIA_PACKAGE_NAME);
        // A third keyboard package that must not be reported.
        install("com.other.keyboard");
        assertTrue(MyUtils.checkIsInstalled(app, MyConstants.HITAP_PACKAGE_NAME));
        // Compared as sets, so the order of getHitapPackageNames doesn't matter.
        assertEquals(new HashSet<>(Arrays.asList(MyConstants.HITAP_PACKAGE_NAME, MyConstants.HITAP_INDIA_PACKAGE_NAME)),
                new HashSet<>(MyUtils.getHitapPackageNames(app)));
        // MD5 is expected as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MyUtils.MD5("abc"));
        // hdpi has density 1.5, so 10 dp gives 15 px.
        assertEquals(15, MyUtils.dip2px(app, 10));
        assertFalse(MyUtils.checkIsDefaultInputMethod(app));
        // Settings stores the default input method as package/class; getDefaultInputMethod is
        // expected to return only the package part.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, MyConstants.HITAP_PACKAGE_NAME + "/.Ime");
        assertEquals(MyConstants.HITAP_PACKAGE_NAME, MyUtils.getDefaultInputMethod(app));
        assertTrue(MyUtils.checkIsDefaultInputMethod(app));
        // With no market package installed the call fails and starts nothing.
        assertFalse(MyUtils.goGoogleplay(app, "com.belbero.theme.violet"));
        assertNull(nextStarted());
        // The shortcut must be an INSTALL_SHORTCUT broadcast carrying the show name and an intent
        // for the app's launcher component.
        MyUtils.createShortcut(app);
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(MyConstants.SHOW_NAME, shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(launcherIntent().getComponent(), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent());
    }
}
