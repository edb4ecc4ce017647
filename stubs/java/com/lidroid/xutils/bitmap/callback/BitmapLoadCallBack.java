/* Small working replacement for xUtils 2 (not served by Maven Central): only what the app calls. */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {
    public abstract void onPreLoad(T container, String uri, BitmapDisplayConfig config);

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    /** drawable: the failure drawable; the replacement has none and gives null */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
