/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): no network, no real ads. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/** A banner: a plain coloured view of its AdSize's height. */
public class AdView extends View implements Ad {
    private final Loader loader;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        loader = new Loader(this);
        setBackgroundColor(Color.rgb(250, 200, 60));
        int height = (int) (adSize.height * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setAdListener(AdListener listener) {
        loader.listener = listener;
    }

    /**
     * Never fails; the SDK may call onError instead.
     */
    public void loadAd() {
        loader.load();
    }
}
