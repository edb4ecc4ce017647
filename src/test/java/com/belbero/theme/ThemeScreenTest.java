/*
 * Exercises ThemeActivity, the theme grid screen, through the server the JVM's proxy reaches. Each
 * test first shapes the device (installed keyboard, Facebook or market packages, SIM country,
 * storage, the cached theme JSON in the pref preferences, the ARM flag, ads loaded in advance),
 * then launches the screen. Most tests wait for lastLoaded to turn true before tapping, then
 * inspect started intents, toasts, broadcasts, extracted files and today's statistics. Pointing
 * http.proxyPort at port 1 makes every request fail, which is how several tests simulate having no
 * server.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbero.theme.bean.JsonBean;
import com.belbero.theme.statistic.DeviceUtils;
import com.belbero.theme.statistic.FileOperator;
import com.belbero.theme.ukkeyboard.R;
import com.belbero.theme.utils.MyConstants;
import com.facebook.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

public class ThemeScreenTest extends AppTestBase {
    /**
     * Keyboard package that tests install so that use-theme and more-themes go to the keyboard.
     */
    static final String KEYBOARD = "com.hitap.inputmethod";
    /**
     * Action of the intents sent to the keyboard, both to install a theme and to open its store.
     */
    static final String INSTALL = "com.funny.inputmethod.action.ThemeInstall";

    /**
     * The latest launched screen; tap() looks up views in it.
     */
    private ThemeActivity themes;

    private ThemeActivity launchThemes() throws Exception {
        themes = launch(ThemeActivity.class);
        return themes;
    }

    /**
     * Tests treat lastLoaded in the pref preferences as the sign that the server's theme list
     * arrived.
     */
    private void waitForServerThemes() throws InterruptedException {
        waitFor(() -> prefs().getBoolean("lastLoaded", false), 5000);
    }

    /**
     * The app's private preferences file named pref, which holds previews_json and lastLoaded.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    private void tap(int id) {
        themes.findViewById(id).performClick();
    }

    /**
     * A back press is sent as a down event followed by an up event, as a real key would send it.
     */
    private void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** the first started intent of this action or activity class, waiting for the app's background work */
    private Intent started(String what) throws InterruptedException {
        // Each poll drains the whole started queue and keeps only intents matching by action or
        // class name, so the others are gone for later nextStarted calls.
        List<Intent> seen = new ArrayList<>();
        waitFor(() -> {
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
                    seen.add(i);
                }
            }
            return !seen.isEmpty();
        }, 5000);
        // Returns the first match even when several arrived.
        return seen.get(0);
    }

    private void assertInstalledTheme() throws Exception {
        // theme_key joins the theme id, show name, preview path, theme path, app package and logo
        // address with "::" between them.
        String key = started(INSTALL).getStringExtra("theme_key");
        assertEquals(MyConstants.CURRENT_THEME_ID + "::" + MyConstants.SHOW_NAME + "::" + MyConstants.EXTRACT_PREVIEW_PATH
                + "::" + MyConstants.EXTRACT_THEME_PATH + "::" + app.getPackageName() + "::http://theme-server.example/img/logo.png", key);
        // The extracted theme file must match the expected text exactly, and a preview image must
        // have been written.
        assertEquals("theme.mobi placeholder\n", FileOperator.readFileToString(new File(MyConstants.EXTRACT_THEME_PATH)));
        assertTrue(new File(MyConstants.EXTRACT_PREVIEW_PATH).length() > 0);
    }

    @Test
    public void themeScreenShowsCachedThemesThenTheServersWithoutOwnAndUnlisted() throws Exception {
        // A cache of one theme, shown before the server replies.
        String cached = "{\"data\":[{\"id\":7,\"googlePlayUrl\":\"cached.theme\",\"previewUrl\":\"http://theme-server.example/img/preview_1002.png\"}]}";
        prefs().edit().putString("previews_json", cached).commit();
        // Only create() runs here, so the grid shows just the cached theme.
        ActivityController<ThemeActivity> created = Robolectric.buildActivity(ThemeActivity.class).create();
        themes = created.get();
        GridView grid = themes.findViewById(R.id.hlv_recommend);
        assertEquals(1, grid.getAdapter().getCount());
        created.start().resume().visible();
        // After start and resume the server's list replaces the cache, with four themes.
        waitFor(() -> grid.getAdapter().getCount() == 4, 5000);
        List<JsonBean.ThemeBean> shown = ReflectionHelpers.getField(themes, "recommendThemes");
        // The recommended list holds exactly ids 1002 to 1005, in that order.
        assertEquals(Arrays.asList(1002, 1003, 1004, 1005), Arrays.asList(shown.stream().map(t -> t.id).toArray()));
        waitForServerThemes();
        // The server's list overwrote the cached JSON.
        assertFalse(prefs().getString("previews_json", "").equals(cached));
        ImageView preview = themes.findViewById(R.id.iv_preview);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) preview.getLayoutParams();
        // The preview fills the screen width minus its margins, and its height is width*200/360
        // within one pixel; for example a width of 360 gives 200.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - lp.leftMargin - lp.rightMargin, lp.width);
        assertEquals(lp.width * 200 / 360, lp.height, 1);
    }

    @Test
    public void tappingAThemeOpensItsGooglePlayPageOrToastsWithoutPlay() throws Exception {
        launchThemes();
        waitForServerThemes();
        GridView grid = themes.findViewById(R.id.hlv_recommend);
        // Taps the second cell; with no market app installed the screen only shows a toast.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(app.getString(R.string.no_googleplay), ShadowToast.getTextOfLatestToast());
        // Once the market package exists, the same tap starts a market details intent for that
        // theme's package id.
        install(MyConstants.MARKET_PACKAGE_NAME);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("market://details?id=com.belbero.theme.violet", nextStarted().getDataString());
    }

    @Test
    public void useThemeExtractsAndInstallsIntoTheKeyboard() throws Exception {
        install(KEYBOARD);
        launchThemes();
        waitForServerThemes();
        tap(R.id.bt_open_theme);
        assertInstalledTheme();
        // Using the theme counts type 32 once.
        assertTrue(todaysStatistics().contains("{\"type\":32,\"pv\":1}"));
    }

    @Test
    public void useThemeBehindTheNativeAdInstallsOnCancel() throws Exception {
        // ARM enables ads, and the loaded use-theme native ad puts the ad screen in front of the
        // install.
        DeviceUtils.isARM = true;
        install(KEYBOARD);
        AdManager.instance().loadNativeAd(app, placement(R.string.use_theme_ad), null);
        launchThemes();
        waitForServerThemes();
        tap(R.id.bt_open_theme);
        FullScreenAdActivity ad = launch(started(FullScreenAdActivity.class.getName()));
        // Cancelling the ad carries on with the install that the tap started.
        ad.findViewById(R.id.cancel_ad).performClick();
        assertInstalledTheme();
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void useThemeBehindTheInterstitialInstallsOnDismissal() throws Exception {
        DeviceUtils.isARM = true;
        install(KEYBOARD);
        // Nothing in the test dismisses the interstitial directly; it only waits for the install
        // intent.
        AdManager.instance().loadInterstitialAd(app, placement(R.string.use_theme_inter_ad), null);
        launchThemes();
        waitForServerThemes();
        tap(R.id.bt_open_theme);
        assertInstalledTheme();
    }

    @Test
    public void moreThemesOpensTheStoreOfTheOneInstalledKeyboardWhateverTheCountry() throws Exception {
        install(KEYBOARD);
        // A SIM country of in doesn't change where the tap goes while the keyboard is installed.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        launchThemes();
        tap(R.id.tv_more_theme);
        // The goWhere extra tells the keyboard to open its theme store.
        assertEquals("justGoThemeStore", started(INSTALL).getStringExtra("goWhere"));
    }

    @Test
    public void withoutTheKeyboardTheDownloadDialogOpensTheTrackerLinkOfTheCountry() throws Exception {
        launchThemes();
        tap(R.id.tv_more_theme);
        // Without the keyboard, more-themes opens DownloadDialog instead.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        // Nothing is started when the dialog appears; the view intent follows later, which
        // started() waits for.
        assertNull(nextStarted());
        // The download link depends on the SIM country: one for the default country and another
        // after it is set to in.
        assertEquals("https://app.adjust.com/k1tap0", started(Intent.ACTION_VIEW).getDataString());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        // Use-theme without the keyboard also ends at the download link.
        tap(R.id.bt_open_theme);
        assertEquals("https://app.adjust.com/k1tin0", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void withoutSdCardUseThemeToastsAndExtractsNothing() throws Exception {
        install(KEYBOARD);
        // Storage is removed and any earlier theme file deleted, so a leftover can't make the
        // check pass.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        new File(MyConstants.EXTRACT_THEME_PATH).delete();
        launchThemes();
        tap(R.id.bt_open_theme);
        assertEquals(app.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
        // Gives background work 300 ms to show that nothing gets extracted or started.
        pass(300);
        assertFalse(new File(MyConstants.EXTRACT_THEME_PATH).exists());
        assertNull(nextStarted());
    }

    @Test
    public void aFailedThemeListShowsTheFailurePanelUnlessAPreviewEverLoaded() throws Exception {
        // Port 1 makes every proxied request fail.
        System.setProperty("http.proxyPort", "1");
        launchThemes();
        // A failed list shows the failure panel in place of the grid.
        waitFor(() -> themes.findViewById(R.id.ll_load_failed).isShown(), 5000);
        assertFalse(themes.findViewById(R.id.hlv_recommend).isShown());
        assertEquals(app.getString(R.string.load_preview_failed), ShadowToast.getTextOfLatestToast());
        // an empty theme list keeps the cache; a preview that fails first gives way to one that loads
        String cached = "{\"data\":[{\"id\":2,\"googlePlayUrl\":\"late.theme\",\"previewUrl\":\"http://theme-server.example/img/preview_1002.png\"},"
                + "{\"id\":3,\"googlePlayUrl\":\"gone.theme\",\"previewUrl\":\"http://theme-server.example/img/preview_1007.png\"}]}";
        prefs().edit().putString("previews_json", cached).commit();
        // A second local server whose list endpoint answers 200 with no body, and whose image
        // endpoint replies after 300 ms or with 404.
        HttpServer emptyListLateImages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the delayed image replies overlap instead of queueing one after
        // another.
        emptyListLateImages.setExecutor(Executors.newCachedThreadPool());
        emptyListLateImages.createContext("/inputapi/theme/list", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        emptyListLateImages.createContext("/img/", exchange -> {
            // Images are served by file name from stubs/server/img, resolved against the working
            // directory.
            Path image = Paths.get("stubs/server/img").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(image)) {
                LockSupport.parkNanos(300_000_000L);
                exchange.sendResponseHeaders(200, Files.size(image));
                Files.copy(image, exchange.getResponseBody());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        emptyListLateImages.start();
        // Sends the app's requests to this server instead.
        System.setProperty("http.proxyPort", String.valueOf(emptyListLateImages.getAddress().getPort()));
        launchThemes();
        waitForServerThemes();
        // Stopped right after the load, so this server answers nothing more.
        emptyListLateImages.stop(0);
        // The empty list left the cached JSON as it was.
        assertEquals(cached, prefs().getString("previews_json", null));
        assertTrue(themes.findViewById(R.id.hlv_recommend).isShown());
        assertFalse(themes.findViewById(R.id.ll_load_failed).isShown());
        // With requests failing again the grid stays and the failure panel stays hidden, since a
        // preview had loaded before.
        System.setProperty("http.proxyPort", "1");
        launchThemes();
        pass(500);
        assertTrue(themes.findViewById(R.id.hlv_recommend).isShown());
        assertFalse(themes.findViewById(R.id.ll_load_failed).isShown());
    }

    @Test
    public void shareHandsThePlayLinkOfTheCurrentThemeToFacebook() throws Exception {
        // With Facebook installed, sharing goes to that package.
        install(MyConstants.FB_PACKAGE_NAME);
        launchThemes();
        waitForServerThemes();
        tap(R.id.bt_share_to_fb);
        Intent shared = started(Intent.ACTION_SEND);
        assertEquals(MyConstants.FB_PACKAGE_NAME, shared.getPackage());
        // The text is the Play store page of the current theme, which here is the app's own
        // package.
        assertEquals("https://play.google.com/store/apps/details?id=com.belbero.theme.ukkeyboard", shared.getStringExtra(Intent.EXTRA_TEXT));
        // a current theme without a logo is shared without an image
        prefs().edit().putString("previews_json", "{\"data\":[{\"id\":1001,\"googlePlayUrl\":\"com.belbero.theme.ukkeyboard\"}]}").commit();
        // With requests failing, the edited cache stays the theme list.
        System.setProperty("http.proxyPort", "1");
        launchThemes();
        tap(R.id.bt_share_to_fb);
        shared = started(Intent.ACTION_SEND);
        assertEquals("https://play.google.com/store/apps/details?id=com.belbero.theme.ukkeyboard", shared.getStringExtra(Intent.EXTRA_TEXT));
        // A theme without a logo is shared with no image stream.
        assertNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareWithoutFacebookOrWithoutTheCurrentThemeOnlyToasts() throws Exception {
        // With requests failing and nothing cached, no current theme is known.
        System.setProperty("http.proxyPort", "1");
        launchThemes();
        tap(R.id.bt_share_to_fb);
        // First the missing Facebook app, then the unknown current theme, each ends in a toast.
        assertEquals(app.getString(R.string.no_fb), ShadowToast.getTextOfLatestToast());
        install(MyConstants.FB_PACKAGE_NAME);
        tap(R.id.bt_share_to_fb);
        assertEquals(app.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        // Neither toast case starts anything.
        assertNull(nextStarted());
    }

    @Test
    public void followUsOpensTheFacebookPage() throws Exception {
        install(MyConstants.FB_PACKAGE_NAME);
        launchThemes();
        tap(R.id.bt_follow_our_fb);
        // Following opens the page through Facebook's own URI scheme.
        assertEquals("fb://page/100000000000001", nextStarted().getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        launchThemes();
        // The first back only shows a warning toast.
        back(themes);
        assertEquals(app.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(themes.isFinishing());
        // The second back follows at once, well inside the window, and finishes the screen.
        back(themes);
        assertTrue(themes.isFinishing());
    }

    @Test
    public void backWithALoadedExitAdShowsItAndItsCancelExits() throws Exception {
        // ARM and a loaded exit ad make back finish the screen and open the ad screen instead of
        // warning.
        DeviceUtils.isARM = true;
        AdManager.instance().loadNativeAd(app, placement(R.string.exit_theme_apk_ad), null);
        launchThemes();
        back(themes);
        assertTrue(themes.isFinishing());
        FullScreenAdActivity ad = launch(started(FullScreenAdActivity.class.getName()));
        ad.findViewById(R.id.cancel_ad).performClick();
        // Cancelling the exit ad finishes the ad screen as well.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void destroyAsksTheKeyboardForItsNotificationOnlyWhenItIsNotTheDefault() throws Exception {
        // Broadcast action that asks the keyboard for its notification.
        String notify = "com.funny.inputmethod.service.NotificationService";
        install(KEYBOARD);
        // Two keyboard packages installed; neither is the default input method that setUp set.
        install(KEYBOARD + ".indic");
        launchThemes();
        controller.destroy();
        // Destroying the screen while the keyboard isn't the default sends the broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> notify.equals(i.getAction())));
        shadowOf(app).clearBroadcastIntents();
        // Once the .indic keyboard is the default, destroying the screen sends no such broadcast.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, KEYBOARD + ".indic/.Ime");
        launchThemes();
        controller.destroy();
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> notify.equals(i.getAction())));
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void returningToTheThemeScreenShowsTheReviewAdAndCountsIt() throws Exception {
        DeviceUtils.isARM = true;
        // ARM and a loaded review interstitial enable the ad on returning to the screen.
        AdManager.instance().loadInterstitialAd(app, placement(R.string.theme_review_inter_ad), null);
        launchThemes();
        // A full cycle of leaving and returning right after launch.
        controller.pause().stop().restart().start().resume();
        // pass(100) separates the two returns.
        pass(100);
        // the return right after the interstitial closed is not counted
        controller.pause().stop().restart().start().resume();
        // Exactly one review view, type 34, is counted over both returns.
        assertTrue(todaysStatistics().contains("{\"type\":34,\"pv\":1}"));
    }

    @Test
    public void typeAPutsTheBannerNativeAdInTheFirstCell() throws Exception {
        DeviceUtils.isARM = true;
        // ARM without mcc001 puts the banner native ad in the grid's first cell and hides that
        // cell's theme view.
        launchThemes();
        waitForServerThemes();
        View first = ((GridView) themes.findViewById(R.id.hlv_recommend)).getChildAt(0);
        assertTrue(first.findViewById(R.id.native_ad_media).isShown());
        assertFalse(first.findViewById(R.id.theme_view).isShown());
        // The ad media's content description is "Ad " followed by the banner placement id.
        assertEquals("Ad " + placement(R.string.theme_banner_ad), first.findViewById(R.id.native_ad_media).getContentDescription());
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void typeBShowsTheBannerAndTheNativeAdUnit() throws Exception {
        DeviceUtils.isARM = true;
        // Loads the banner and the native ad in advance and lets both loads finish before launch.
        AdManager.instance().loadBannerAd(app, placement(R.string.theme_preview_inter_ad), null);
        AdManager.instance().loadNativeAd(app, placement(R.string.theme_banner_inter_ad), null);
        pass(10);
        launchThemes();
        LinearLayout banner = themes.findViewById(R.id.banner_ad);
        // The banner container shows the AdView as its first child.
        assertTrue(banner.isShown() && banner.getChildAt(0) instanceof AdView);
        View unit = themes.findViewById(R.id.ad_unit);
        assertTrue(unit.isShown());
        // The native ad unit's title is "Ad " followed by the banner-interstitial placement id.
        assertEquals("Ad " + placement(R.string.theme_banner_inter_ad), ((TextView) unit.findViewById(R.id.native_ad_title)).getText().toString());
    }
}
