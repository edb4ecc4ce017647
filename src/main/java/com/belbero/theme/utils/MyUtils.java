/*
 * Static helpers over Android system services: package and process lookups, input-method checks
 * against the HiTap package name from MyConstants, orientation-independent screen sizes, hashing,
 * dp/px conversion, store links and launcher shortcuts. The class keeps no fields, so calls share
 * no state and can run in any order. Most methods take a Context and query PackageManager,
 * ActivityManager, Settings.Secure, TelephonyManager or resources afresh on every call.
 * goGoogleplay relies on checkIsInstalled, the one-argument checkIsDefaultInputMethod delegates to
 * the two-argument form, and isApkDebugable supplies MyConstants.TEST when that class loads.
 */
package com.belbero.theme.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.belbero.theme.ukkeyboard.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 自己项目的工具类就用自己的Utils
 *
 */
public class MyUtils {

    /**
     * Logs a Base64 SHA digest of each signing certificate of this package. Any exception, from
     * the lookup or the digest, is caught and ignored, so the method then logs nothing and returns
     * normally.
     */
    public static void getKeyHash(Context context) {
        // Add code to print out the key hash
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                MyLogUtils.i("keyhash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {


        }
    }

    public static boolean isSdcardAvailable() {
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * @param context
     * @param packageName
     * @return true 已经安装过这个包
     */
    public static boolean checkIsInstalled(Context context, String packageName) {
        // Scans every installed package for an exact name match and stops at the first hit. A null
        // packageName never matches, so the result is false.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        boolean isInstalled = false;
        for (PackageInfo packageInfo : installedPackages) {
            if (packageInfo.packageName.equals(packageName)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    public static List<String> getHitapPackageNames(Context context) {
        PackageManager pm = context.getPackageManager();
        List<String> hitapPackageNames = new ArrayList<String>();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : installedPackages) {
            // This is a prefix match, so both HITAP_PACKAGE_NAME itself and
            // HITAP_INDIA_PACKAGE_NAME ("com.hitap.inputmethod.indic") are collected.
            if (packageInfo.packageName.startsWith(MyConstants.HITAP_PACKAGE_NAME)) {
                hitapPackageNames.add(packageInfo.packageName);
            }
        }
        return hitapPackageNames;
    }

    public static boolean checkIsRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        boolean isRunning = false;
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            // Compares against process names exactly, so a secondary process named "pkg:remote"
            // does not count as pkg running.
            if (runningAppProcessInfo.processName.equals(packageName)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    /**

     * 获取系统的分辨率，不分横竖屏

     *

     * @param context

     * @return

     */

    public static int getSysResolution(Context context) {

        Configuration conf = context.getResources().getConfiguration(); // 取得备前设置

        DisplayMetrics disMetrics = context.getResources().getDisplayMetrics();

        int temp = 0;

        // Returns the portrait width whatever the current orientation. For a 1080x1920 screen,
        // portrait gives widthPixels 1080, and landscape metrics of 1920x1080 give heightPixels
        // 1080. getSysWidth computes the same value.
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            temp = disMetrics.heightPixels;

        } else {

            temp = disMetrics.widthPixels;

        }

        return temp;

    }

    /**

     * 获取系统的分辨率，不分横竖屏

     *

     * @param context

     * @return

     */

    public static int getSysHeight(Context context) {

        Configuration conf = context.getResources().getConfiguration(); // 取得备前设置

        DisplayMetrics disMetrics = context.getResources().getDisplayMetrics();

        int temp = 0;

        // Mirror of getSysResolution: it yields the portrait height, 1920 in the 1080x1920
        // example, in either orientation.
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            temp = disMetrics.widthPixels;

        } else {

            temp = disMetrics.heightPixels;

        }

        return temp;

    }

    /**

     * 获取系统的分辨率，不分横竖屏

     *

     * @param context

     * @return

     */

    public static int getSysWidth(Context context) {

        Configuration conf = context.getResources().getConfiguration(); // 取得备前设置

        DisplayMetrics disMetrics = context.getResources().getDisplayMetrics();

        int temp = 0;

        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            temp = disMetrics.heightPixels;

        } else {

            temp = disMetrics.widthPixels;

        }

        return temp;
    }

    public static String MD5(String val) {
        String result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            byte[] bytes = md5.digest(val.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String str = Integer.toHexString(b & 0xFF);
                // Pads each byte to two lowercase hex digits. For example, byte 0x0A becomes "a"
                // and is written as "0a", giving a 32-character result. The method returns null
                // only if the MD5 algorithm is unavailable.
                if (str.length() == 1)
                    sb.append("0" + str);
                else
                    sb.append(str);
            }

            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }


    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to nearest: 5dp at density
        // 1.5 gives 7.5 + 0.5 = 8.0, so 8px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 30px at density 2.0 gives 15 + 0.5 = 15.5, cast to 15dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getVersionCode(Context context, String packageName) {
        // Stays -1 when packageName is null or empty, or when the package is not installed.
        int versionCode = -1;
        PackageInfo packInfo;
        try {
            if (!TextUtils.isEmpty(packageName)) {
                packInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                versionCode = packInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }


    public static boolean checkIsActivate(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethods = imm.getEnabledInputMethodList();
        if (inputMethods != null) {
            for (InputMethodInfo inputMethodInfo : inputMethods) {
                // Exact package match among enabled input methods, so an enabled Indic variant
                // alone returns false.
                if (inputMethodInfo.getPackageName().equals(MyConstants.HITAP_PACKAGE_NAME)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkIsDefaultInputMethod(Context context) {
        return checkIsDefaultInputMethod(context, MyConstants.HITAP_PACKAGE_NAME);
    }

    public static boolean checkIsDefaultInputMethod(Context context, String packageName) {
        // Secure.getString returns null when no default is set, which leaves info empty; the value
        // has the form "package/service".
        String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        String[] info = defaultInputMethod == null ? new String[0] : defaultInputMethod.split("/");
        boolean isDefault = false;

        // info is empty only when no default is set.
        if (info.length > 0) {
            String defaultInputMethodPackageName = info[0];
            // For a setting of "com.hitap.inputmethod/.SomeService", info[0] equals the HiTap
            // package and the result is true; "com.hitap.inputmethod.indic/..." does not match.
            if (defaultInputMethodPackageName.equals(packageName)) {
                isDefault = true;
            }
        }
        return isDefault;
    }

    public static String getDefaultInputMethod(Context context) {
        String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // Takes the part before "/"; the whole string is returned when there is no slash, and ""
        // when no default is set.
        String defaultInputMethodPackageName = defaultInputMethod == null ? "" : defaultInputMethod.split("/")[0];
        return defaultInputMethodPackageName;
    }

    public static String getCountryIso(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Prefers the SIM's country code and falls back to the default locale's country when the
        // SIM gives null or empty. The letter case of the two sources can differ.
        String country = telManager.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }

        return country;
    }

    /**
     * @param context
     * @param packageName
     * @return false 没有安装过google play
     */
    public static boolean goGoogleplay(Context context, String packageName) {
        boolean result = true;
        // Returns false without starting anything when the Play Store package is absent.
        if (checkIsInstalled(context, MyConstants.MARKET_PACKAGE_NAME)) {
            Uri uri = Uri.parse("market://details?id="
                    + (TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setPackage(MyConstants.MARKET_PACKAGE_NAME);
            // NEW_TASK lets the call work from a non-Activity context such as a service or the
            // application.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } else {
            result = false;
        }
        return result;

    }

    /**
     * Asks the launcher, by broadcast, for a home-screen shortcut labelled with the app name and
     * icon that opens this app's launch intent. Delivery depends on whether a launcher listens for
     * this action.
     */
    public static void createShortcut(Context context) {
        Intent intent = new Intent();
        // 创建快捷方式的Intent的action
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // 获取桌面应用程序的名称
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, MyConstants.SHOW_NAME);
        // 设置快捷小图标对象
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
                context, R.drawable.logo));
        // 获取快捷方式的执行程序
        Intent doIntent = context.getPackageManager().getLaunchIntentForPackage(
                context.getPackageName());
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, doIntent);

        // 是否可以有多个快捷方式的副本
        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);
    }

    public static void delShortcut(Context context) {
        Intent delIntent = new Intent();
        delIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // Removal matches on the same name and launch intent that createShortcut used, so both
        // methods must keep SHOW_NAME and the launch intent in step.
        delIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, MyConstants.SHOW_NAME);
        Intent doIntent = context.getPackageManager().getLaunchIntentForPackage(
                context.getPackageName());
        delIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, doIntent);
        context.sendBroadcast(delIntent);
    }

    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the debuggable bit of the application flags. MyConstants.TEST is derived from
            // it, and any exception yields false, which selects the non-test hosts.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
        } catch (Exception e) {

        }
        return false;
    }

}
