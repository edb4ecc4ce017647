/*
 * A dialog in the CommonAlertDialog style whose only content is a ProgressBar built from the given
 * context.
 */
package com.belbero.theme;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.belbero.theme.ukkeyboard.R;

/**
 * Spinning progress shown while the theme is extracted.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.CommonAlertDialog);
        // Only outside touches are ignored; the dialog stays cancelable, so the back key can still
        // close it.
        setCanceledOnTouchOutside(false);
        setContentView(new ProgressBar(context));
    }
}
