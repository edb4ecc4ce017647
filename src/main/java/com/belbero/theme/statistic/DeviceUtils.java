/*
 * Static device facts: a flag taken from the primary CPU ABI, and the Settings.Secure ANDROID_ID.
 */
package com.belbero.theme.statistic;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

	/**
	 * False until setIsARM runs; it is static and writable, so tests overwrite it directly.
	 */
	public static boolean isARM = false;

	public static void setIsARM() {
		isARM = Build.CPU_ABI.startsWith("arm");
	}

	public static String getUniqueIdentification(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
