/*
 * Base for usage statistics that are kept as files in the app's files folder and posted to the
 * address given at construction. Subclasses decide which file names count, turn each file into the
 * posted text, and supply the data and the file extension. Uploading sends one request per file
 * and deletes a file only from its success callback, so a failed upload leaves the file for a
 * later call.
 */
package com.belbero.theme.statistic;

import android.content.Context;

import com.belbero.theme.utils.MyLogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * Statistics kept in files of the app's files folder and sent to the server src.
 */
public abstract class AbstractStatistics {

	protected Context mContext;
	private String src;

	public AbstractStatistics(Context context, String src) {
		this.mContext = context;
		this.src = src;
	}

	protected abstract String getData();

	protected abstract String getStatisticsContent(File file);

	protected abstract String[] getStatisticsFiles(Context context);

	protected abstract String getStatisticsExtension();

	/**
	 * Sends each statistics file and deletes it once the server accepted it.
	 */
	public void sendPreviousStatisticsToServer() {
		// A null list means there is nothing to send.
		String[] names = getStatisticsFiles(mContext);
		if (names == null) {
			return;
		}
		for (String name : names) {
			// Names are resolved against getFilesDir, so subclasses must return bare file names;
			// the variable is final so the callback can delete this exact file.
			final File file = new File(mContext.getFilesDir(), name);
			String content = getStatisticsContent(file);
			// A file the subclass can't turn into content is skipped and stays on disk.
			if (content == null) {
				continue;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter(KeyboardClickStatistics.STATISTICS_OBJECT, content);
			// Each send returns at once and reports through the callback later; the loop doesn't
			// wait, so several uploads can be in flight and finish in any order.
			new HttpUtils().send(HttpRequest.HttpMethod.POST, src, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					file.delete();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLogUtils.i("statistics not sent: " + msg);
				}
			});
		}
	}
}
