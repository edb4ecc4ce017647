/*
 * Drives MainActivity, the launcher screen, to each of its three endings. On an x86 CPU with no
 * network the screen counts its own progress and then opens ThemeActivity; with the setUp defaults
 * it ends in the full-screen native ad, whose cancel opens themes; under the mcc001 qualifier it
 * shows the start interstitial and goes on to ThemeActivity. Along the way the tests check the
 * count written for opening the app, the upload of an earlier day's file, and which later ads were
 * loaded ahead of time.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbero.theme.statistic.DeviceUtils;
import com.belbero.theme.statistic.FileOperator;
import com.belbero.theme.ukkeyboard.R;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class LoadingTest extends AppTestBase {

    @Test
    public void loadingCountsToFullThenOpensThemesAndSendsEarlierStatistics() throws Exception {
        // An x86 ABI is the case without ads, so loading runs its own progress to the end.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        setNetwork(false);
        // An earlier day's statistics file that the app is expected to upload and then delete.
        File earlier = new File(app.getFilesDir(), "2020-01-01.kc");
        FileOperator.writeStringToFile("{\"themeId\":\"1001\",\"statDate\":\"2020-01-01\",\"pvs\":[{\"type\":31,\"pv\":3}]}", earlier.getPath());
        MainActivity main = launch(launcherIntent());
        assertFalse(DeviceUtils.isARM);
        // Opening the app counts type 31 once in today's file.
        assertTrue(todaysStatistics().contains("{\"type\":31,\"pv\":1}"));
        // MainActivity finishes itself once loading is done.
        waitFor(main::isFinishing, 3000);
        SeekBar seekBar = main.findViewById(R.id.loading_progress);
        // The bar runs to 100 and had reached at least half when the screen finished.
        assertTrue(seekBar.getMax() == 100 && seekBar.getProgress() >= 50);
        // The label shows the bar's progress followed by a percent sign.
        assertEquals(seekBar.getProgress() + "%", ((TextView) main.findViewById(R.id.progress_text)).getText().toString());
        assertEquals(ThemeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The earlier file goes away only after the server has accepted it.
        waitFor(() -> !earlier.exists(), 3000);
    }

    @Test
    public void startNativeAdEndsLoadingInTheAdScreenWhoseCancelOpensThemes() throws Exception {
        // With the setUp defaults the screen is already finishing once launch returns, having
        // started the ad screen.
        MainActivity main = launch(launcherIntent());
        assertTrue(main.isFinishing());
        // The intent MainActivity started is launched to reach FullScreenAdActivity.
        FullScreenAdActivity ad = launch(nextStarted());
        String start = placement(R.string.start_theme_apk_ad);
        // The ad's title is "Ad " followed by the start placement id.
        assertEquals("Ad " + start, ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        ad.findViewById(R.id.cancel_ad).performClick();
        assertEquals(ThemeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Once the start ad shows, the exit and use-theme native ads have been loaded ahead of
        // use.
        for (int preloaded : new int[] {R.string.exit_theme_apk_ad, R.string.use_theme_ad}) {
            assertTrue(((NativeAd) AdManager.instance().getAd(AdManager.NATIVE_AD, placement(preloaded))).isAdLoaded());
        }
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void startInterstitialIsShownAndItsDismissalOpensThemes() throws Exception {
        // Under mcc001 launch ends with ThemeActivity as the next started screen, with no ad
        // screen in between.
        MainActivity main = launch(launcherIntent());
        assertTrue(main.isFinishing());
        assertEquals(ThemeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // an interstitial is used up once shown
        assertFalse(((InterstitialAd) AdManager.instance().getAd(AdManager.INTERSTITIAL_AD, placement(R.string.start_theme_inter_ad))).isAdLoaded());
        // The preview banner view has been created for later.
        assertNotNull(AdManager.instance().getAdview(placement(R.string.theme_preview_inter_ad)));
        // The other interstitials and the native ad used as a banner are already loaded.
        for (int preloaded : new int[] {R.string.exit_theme_inter_ad, R.string.use_theme_inter_ad, R.string.theme_review_inter_ad}) {
            assertTrue(((InterstitialAd) AdManager.instance().getAd(AdManager.INTERSTITIAL_AD, placement(preloaded))).isAdLoaded());
        }
        assertTrue(((NativeAd) AdManager.instance().getAd(AdManager.NATIVE_AD, placement(R.string.theme_banner_inter_ad))).isAdLoaded());
    }
}
