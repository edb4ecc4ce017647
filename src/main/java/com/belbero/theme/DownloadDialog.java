/*
 * Shows a full-window dialog that neither back nor an outside tap can cancel, waits two seconds,
 * then opens the given URL with an ACTION_VIEW intent and closes itself. show starts a short-lived
 * thread that sleeps and then posts the launch to a handler made on the thread that built the
 * dialog. dismiss removes any such post still queued.
 */
package com.belbero.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belbero.theme.ukkeyboard.R;

public class DownloadDialog extends Dialog {
	private Context context;
	private String adjustUrl;
	private Handler handler = new Handler();

	public DownloadDialog(Context context, String adjustUrl) {
		super(context, R.style.CommonAlertDialog);
		this.context = context;
		this.adjustUrl = adjustUrl;
		setCanceledOnTouchOutside(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialog = inflater.inflate(R.layout.dialog_layout, null);
		setContentView(dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();  
		// Both dimensions match the parent, so the dialog covers the whole window.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	/**
	 * Back does nothing, and outside touches are disabled in the constructor, so only dismiss
	 * closes the dialog.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void show() {
		super.show();
		new Thread("DownloadDialogThread") {
			public void run() {
				SystemClock.sleep(2000);
				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(adjustUrl));
						context.startActivity(it);
						dismiss();
					}
				});
			}
		}.start();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		handler.removeCallbacksAndMessages(null);
	}
}
