package com.belbero.theme.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast for the whole app: a new message replaces the one showing.
 */
public class SingleToast {

    private static Toast toast;

    public static void showToast(Context context, String text) {
        if (toast == null) {
            // The application context lets this static toast outlive the activity that first
            // showed it.
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            // Reusing the toast replaces the text instead of queueing a second toast.
            toast.setText(text);
        }
        toast.show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }
}
