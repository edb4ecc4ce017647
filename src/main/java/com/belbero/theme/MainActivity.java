/*
 * Shows a fullscreen portrait loading screen with a GL surface view and a progress bar that fills
 * over a fixed time, then moves on to ThemeActivity, sometimes through an ad first. onCreate
 * records a click statistic, sends earlier statistics, starts the timed progress thread and, on
 * ARM devices, asks AdManager to preload the ads picked by the adType resource. end() is the
 * hand-off point and is reached either when the timer runs out or when the start ad loads while
 * this activity is on top. The shared finish flag stops the progress loop and makes the timer path
 * skip end() once it has run. When an interstitial is shown, navigation waits for
 * onInterstitialDismissed.
 */
package com.belbero.theme;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bn.belbero.MySurfaceView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.belbero.theme.statistic.DeviceUtils;
import com.belbero.theme.statistic.KeyboardClickStatistics;
import com.belbero.theme.ukkeyboard.R;
import com.belbero.theme.utils.NetworkUtils;

/**
 * This class is the part of preview theme apk
 */
public class MainActivity extends Activity implements AdListener,
		InterstitialAdListener {
	private TextView mProgress;
	private SeekBar mSeekBar;
	private static final int MSG_GOTO_THEME = 1;

	private MySurfaceView mGLSurfaceView;
	
	/**
	 * Handles MSG_GOTO_THEME by opening ThemeActivity and closing this screen; onDestroy drops any
	 * message still queued.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GOTO_THEME:
				Intent intent = new Intent(MainActivity.this,
						ThemeActivity.class);
				MainActivity.this.startActivity(intent);
				MainActivity.this.finish();
				break;
			}
		}
	};
	private long firstPressTime = 0;
	/**
	 * Set by end() on the UI thread and read by the progress thread, where true ends the polling
	 * loop and stops the timed path from calling end().
	 */
	private boolean finish;
	/**
	 * "A" selects the native ad flow and "B" the interstitial and banner flow, compared
	 * case-insensitively; any other value loads no ads.
	 */
	private String adType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().getDecorView()
				.setBackgroundResource(R.color.transparent_background);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		KeyboardClickStatistics.instance(getApplicationContext())
				.addClickStatistics(KeyboardClickStatistics.themeIcon);
		super.onCreate(savedInstanceState);
		// Sets DeviceUtils.isARM, which the ad loading below and end() both read, so it must run
		// before them.
		DeviceUtils.setIsARM();
		this.setContentView(R.layout.loading_layout);
		adType = getString(R.string.adType);
		FrameLayout container = (FrameLayout) findViewById(R.id.surfaceView);
		AdSettings.addTestDevice("HASHED ID");
		mGLSurfaceView = new MySurfaceView(this);
		container.addView(mGLSurfaceView);
		mGLSurfaceView.requestFocus();
		mGLSurfaceView.setFocusableInTouchMode(true);
		
		mSeekBar = (SeekBar) findViewById(R.id.loading_progress);
		mProgress = (TextView) findViewById(R.id.progress_text);
		// Without a network the bar fills in 1 second; with one it takes 10 seconds, during which
		// the start ad may load and end the wait early through onAdLoaded.
		if (!NetworkUtils.isNetworkConnected(this)) {
			loading(1f);
		} else {
			loading(10f);
		}
		KeyboardClickStatistics.instance(getApplicationContext())
				.sendPreviousStatisticsToServer();
		if (DeviceUtils.isARM) {
			if (adType.equalsIgnoreCase("A")) {
				// Only the start ad gets this activity as listener, so only its load can trigger
				// end(); the other placements load with a null listener.
				AdManager.instance().loadAd(this, AdManager.NATIVE_AD,
						getPlacementId(getString(R.string.start_theme_apk_ad)),
						this);
				AdManager.instance().loadAd(getApplicationContext(),
						AdManager.NATIVE_AD,
						getPlacementId(getString(R.string.exit_theme_apk_ad)),
						null);
				AdManager.instance().loadAd(getApplicationContext(),
						AdManager.NATIVE_AD,
						getPlacementId(getString(R.string.use_theme_ad)), null);
			} else if (adType.equalsIgnoreCase("B")) {
				// The start interstitial also reports to this activity, so its dismissal reaches
				// onInterstitialDismissed.
				AdManager.instance().loadAd(this, AdManager.INTERSTITIAL_AD,
						getPlacementId(getString(R.string.start_theme_inter_ad)),
						this);
				AdManager.instance().setBannerAdTablet(false);
				AdManager.instance().loadAd(this, AdManager.BANNER_AD, getPlacementId(getString(R.string.theme_preview_inter_ad)), null);
				AdManager.instance().loadAd(getApplicationContext(),
						AdManager.INTERSTITIAL_AD,
						getPlacementId(getString(R.string.exit_theme_inter_ad)),
						null);
				AdManager
						.instance()
						.loadAd(getApplicationContext(),
								AdManager.NATIVE_AD,
								getPlacementId(getString(R.string.theme_banner_inter_ad)),
								null);
				AdManager
						.instance()
						.loadAd(getApplicationContext(),
								AdManager.INTERSTITIAL_AD,
								getPlacementId(getString(R.string.use_theme_inter_ad)),
								null);
				AdManager
						.instance()
						.loadAd(getApplicationContext(),
								AdManager.INTERSTITIAL_AD,
								getPlacementId(getString(R.string.theme_review_inter_ad)),
								null);
			}
		}
	}

	/**
	 * Joins the app id and the placement with an underscore, e.g. "123" and "456" give "123_456";
	 * end() builds the same key to look up the preloaded ad.
	 */
	private String getPlacementId(String placementId) {
		return getString(R.string.facebook_app_id) + "_" + placementId;
	}

	/**
	 * time is in seconds; the thread polls every 50 ms and reports 100 * elapsed / time, e.g. 2.5
	 * s of 10 s gives 25%.
	 */
	private void loading(final float time) {
		final float startTime = System.nanoTime();
		new Thread() {
			public void run() {
				float curTime = System.nanoTime();
				// Dividing nanoseconds by 1e9 gives seconds.
				float duration = (curTime - startTime) / 1000000000;
				boolean timeLeft = duration < time;
				while (timeLeft && !finish) {
					final int progress = (int) (100 * duration / time);
					Log.i("devtag", "progress = " + progress + "curTime = "
							+ curTime + ",startTime = " + startTime);
					// The SeekBar and TextView are updated on the UI thread, not on this worker
					// thread.
					MainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mSeekBar.setProgress(progress);
							mSeekBar.setMax(100);
							mProgress.setText(progress + "%");
						}
					});
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					curTime = System.nanoTime();
					duration = (curTime - startTime) / 1000000000;
					timeLeft = duration < time;
				}
				// timeLeft is false only when the full time elapsed; leaving because finish was set
				// skips end(), and so does an end() that already ran when this post runs, so
				// navigation happens once.
				if (!timeLeft) {
					MainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!finish) {
								end();
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Sets finish first so the progress thread stops. In flow "A" a loaded start native ad opens
	 * FullScreenAdActivity, otherwise ThemeActivity opens, and this screen closes either way. In
	 * flow "B" the screen stays open only if the interstitial was shown. Non-ARM devices go
	 * straight to ThemeActivity.
	 */
	private void end() {
		finish = true;
		if (DeviceUtils.isARM) {
			if (adType.equalsIgnoreCase("A")) {
				NativeAd nativeAd = (NativeAd) AdManager.instance().getAd(
						AdManager.NATIVE_AD,
						getPlacementId(getString(R.string.start_theme_apk_ad)));
				if (nativeAd != null && nativeAd.isAdLoaded()) {
					Intent intent = new Intent(this, FullScreenAdActivity.class);
					Bundle b = new Bundle();
					// The placement key is passed under "placement" inside the "args" bundle.
					b.putString("placement",
							getPlacementId(getString(R.string.start_theme_apk_ad)));
					intent.putExtra("args", b);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, ThemeActivity.class);
					startActivity(intent);
				}
				finish();
			} else if (adType.equalsIgnoreCase("B")) {
				boolean adShown = AdManager
						.instance()
						.showInterstitialAd(
								getPlacementId(getString(R.string.start_theme_inter_ad)));
				if (!adShown) {
					Intent intent = new Intent(this, ThemeActivity.class);
					startActivity(intent);
					finish();
				}
			}

		} else {
			Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
			startActivity(intent);
			finish();
		}
		// Applied after the startActivity and finish calls of whichever path ran.
		this.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void setFragment(Fragment newFragment) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back key is swallowed while loading
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued handler messages so a pending MSG_GOTO_THEME cannot start ThemeActivity
		// after this activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onError(Ad ad, AdError adError) {
		Log.i("e", adError.getErrorMessage());
	}

	@Override
	public void onAdLoaded(Ad ad) {
		try {
			// end() runs only if the top activity of the running task has a short class name
			// containing "MainActivity"; a NullPointerException on the way is caught and logged.
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE); 
			ActivityManager.RunningTaskInfo info =am.getRunningTasks(1).get(0);
			if(info.topActivity.getShortClassName().contains("MainActivity")) {
				end();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAdClicked(Ad ad) {
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
	}

	/**
	 * Continues flow "B" once the interstitial shown by end() is closed.
	 */
	@Override
	public void onInterstitialDismissed(Ad ad) {
		finish();
		Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
		startActivity(intent);
	}

}
