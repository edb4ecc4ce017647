/* Small working replacement for xUtils 2 (not served by Maven Central): only what the app calls. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads and decodes an image off the main thread and hands it to the callback on it. */
public class BitmapUtils {
    private int readTimeout = 15000;
    private int connectTimeout = 15000;

    /**
     * The context is ignored; xUtils uses it to find its disk cache directory.
     */
    public BitmapUtils(Context context) {
    }

    public void configDefaultReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void configDefaultConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * xUtils' BitmapUtils caches in memory and on disk and uses a thread pool; this stub starts a
     * new thread and downloads on every call, so completion always reports URI.
     */
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        final BitmapDisplayConfig config = new BitmapDisplayConfig();
        callBack.onPreLoad(container, uri, config);
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(config.getLoadingDrawable());
        }
        new Thread("BitmapUtils") {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                    conn.setConnectTimeout(connectTimeout);
                    conn.setReadTimeout(readTimeout);
                    if (conn.getResponseCode() / 100 == 2) {
                        byte[] data = HttpUtils.readAll(conn.getInputStream());
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                HttpUtils.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callBack.onLoadCompleted(container, uri, result, config, BitmapLoadFrom.URI);
                        } else {
                            callBack.onLoadFailed(container, uri, null);
                        }
                    }
                });
            }
        }.start();
    }
}
