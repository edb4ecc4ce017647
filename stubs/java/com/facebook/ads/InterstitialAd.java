/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): no network, no real ads. */
package com.facebook.ads;

import android.content.Context;

/**
 * show() reports the ad displayed, then (posted) dismissed, as if the user closed it at once. As
 * with the SDK, a shown ad is used up: it is no longer loaded.
 */
public class InterstitialAd implements Ad {
    private final Loader loader;

    /**
     * placementId is ignored; the SDK loads the ad of that placement.
     */
    public InterstitialAd(Context context, String placementId) {
        loader = new Loader(this);
    }

    public void setAdListener(InterstitialAdListener listener) {
        loader.listener = listener;
    }

    public void loadAd() {
        loader.load();
    }

    public boolean isAdLoaded() {
        return loader.loaded;
    }

    public void show() {
        loader.loaded = false;
        final InterstitialAdListener listener = (InterstitialAdListener) loader.listener;
        if (listener == null) {
            return;
        }
        listener.onInterstitialDisplayed(this);
        Loader.MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }
}
