/*
 * Holds the app's fixed package names, intent actions, preference keys, server URLs and extraction
 * paths. Class loading calls MyApplication.getInstance() for TEST, SHOW_NAME and CURRENT_THEME_ID.
 * The static block picks the hosts from the debuggable flag, and the URL constants below it are
 * built from those hosts.
 */
package com.belbero.theme.utils;

import android.os.Environment;

import com.belbero.theme.MyApplication;
import com.belbero.theme.ukkeyboard.R;

public class MyConstants {
	public static final String FB_PACKAGE_NAME = "com.facebook.katana";
	public static final String HITAP_PACKAGE_NAME = "com.hitap.inputmethod";
	public static final String HITAP_INDIA_PACKAGE_NAME = "com.hitap.inputmethod.indic";
	public static final String MARKET_PACKAGE_NAME = "com.android.vending";

	public static final String FOLLOW_OUR_FB_ID = "YOUR_FB_PAGE_ID";
	public static final String GOOGLE_PLAY_URL_PREFIX = "https://play.google.com/store/apps/details?id=";

	public static final String NOT_ENABLE_HITAP_ACTION = "com.funny.inputmethod.service.NotificationService";
	public static final String THEME_STORE_ACTION = "com.funny.inputmethod.action.ThemeInstall";
	public static final String THEME_INSTALL_SUCCESS_ACTION = "settings_theme_install_success";

	// sharedpreferences
	public static final String PREF_FILE_NAME = "pref";

	public static final String IS_FIRST_LAUNCH = "is_first_launch";
	public static final String APK_THEME_EXTRACT_SUCCESS = "APK_THEME_EXTRACT_SUCCESS";

	/**
	 * True when the running APK carries the debuggable flag; it selects the host pair in the
	 * static block.
	 */
	public final static boolean TEST = MyUtils.isApkDebugable(MyApplication.getInstance());

	private static String STATISTICS_HOST;
	public static String HOST;

	public static final String SHOW_NAME = MyApplication.getInstance().getString(R.string.app_name);

	public static int CURRENT_THEME_ID;

	static {
		if (TEST) {
			STATISTICS_HOST = "http://203.0.113.10:8090";
			HOST = "http://203.0.113.10:8090/inputapi/";
			// parseInt throws NumberFormatException during class initialisation if the theme_id
			// string is not a plain integer; both branches set the same value.
			CURRENT_THEME_ID = Integer.parseInt(MyApplication.getInstance().getString(R.string.theme_id));

		} else {
			STATISTICS_HOST = "http://statistics-host.example";
			HOST = "http://theme-server.example/inputapi/";
			CURRENT_THEME_ID = Integer.parseInt(MyApplication.getInstance().getString(R.string.theme_id));
		}
	}

	/**
	 * These URLs must stay below the static block: static initialisers run in text order, so
	 * moving them above it would concatenate a still-null host into "null/logcollect/...".
	 */
	public static final String FUNCTION_USED_URL = STATISTICS_HOST + "/logcollect/behavior/theme/packuse";

	public static final String THEME_URL = STATISTICS_HOST + "/logcollect/behavior/pvuvs/theme";
	public static final String JSON_URL = HOST + "theme/list";
	public static final String CHECK_VERSION_URL = HOST + "client/version";

	public static final String EXTRACT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/funny/apk_themes";
	/**
	 * With an app name of "X", this resolves to "<external storage>/funny/apk_themes/X.mobi", and
	 * the preview path to "X_preview.png" in the same folder.
	 */
	public static final String EXTRACT_THEME_PATH = EXTRACT_DIR + "/" + SHOW_NAME + ".mobi";
	public static final String EXTRACT_PREVIEW_PATH = EXTRACT_DIR + "/" + SHOW_NAME + "_preview.png";

}
