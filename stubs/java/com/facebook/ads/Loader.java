/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): no network, no real ads. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Completes a load on the main thread, posted, as the SDK does once an ad has arrived. */
class Loader {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Ad ad;
    AdListener listener;
    boolean loaded;

    Loader(Ad ad) {
        this.ad = ad;
    }

    /**
     * Always succeeds; the SDK reports failures through onError.
     */
    void load() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    void clicked() {
        if (listener != null) {
            listener.onAdClicked(ad);
        }
    }
}
