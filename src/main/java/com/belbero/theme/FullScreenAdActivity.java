/*
 * Shows a preloaded native ad full screen and acts on a tap of the cancel image according to the
 * ad's placement: it opens the theme list, unpacks the bundled theme, or just closes. onCreate
 * looks up the ad in AdManager by the "placement" entry of the "args" bundle and binds its text,
 * icon and media to inflated views. The bundle and the logo URL are kept for later callbacks.
 * Theme unpacking runs on a background thread and reports back through a main-thread handler,
 * which either launches the theme store intent or shows a toast.
 */
package com.belbero.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.belbero.theme.ukkeyboard.R;
import com.belbero.theme.utils.MyConstants;
import com.belbero.theme.utils.SingleToast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FullScreenAdActivity extends Activity implements AdListener, View.OnClickListener {

    /**
     * View references bound once in onCreate; onAdLoaded writes to the same views again.
     */
    private ImageView nativeAdIcon;
    private TextView nativeAdTitle;
    private AdChoicesView adChoicesView;
    private MediaView nativeAdMedia;
    private TextView nativeAdSocialContext;
    private TextView nativeAdBody;
    private Button nativeAdCallToAction;
    private RelativeLayout adContainer;
    private RelativeLayout adView;
    /**
     * The intent's "args" bundle, kept so onClick and onAdLoaded can read its "placement" key; it
     * stays null when the intent has no such extra.
     */
    private Bundle bundle;
    private ImageView cancelAd;
    /**
     * Message codes the extraction thread sends to the handler below.
     */
    private static final int THEME_EXTRACT_SUCCESS = 1;
    private static final int THEME_EXTRACT_FAILURE = 2;
    /**
     * Stays null until extractTheme runs, which is why both handler cases check it before
     * dismissing.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onCreate from the bundle's "url" entry or a built-in default, and sent as the last
     * field of theme_key.
     */
    private String logoUrl = null;

    /**
     * Handler to deal theme
     */
    private Handler handler = new Handler() {
        // The handler is created with the activity on the main thread, so messages sent from the
        // extraction thread are handled there. That is what lets this code dismiss the dialog and
        // start activities.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case THEME_EXTRACT_SUCCESS:
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    //替换键盘皮肤
                    Intent intent = new Intent(MyConstants.THEME_STORE_ACTION);
                    // Fields are joined with "::", so none of them, including logoUrl, may contain
                    // "::" without breaking the split on the receiving side.
                    String themeKey = MyConstants.CURRENT_THEME_ID + "::"
                            + MyConstants.SHOW_NAME + "::"
                            + MyConstants.EXTRACT_PREVIEW_PATH + "::"
                            + MyConstants.EXTRACT_THEME_PATH + "::"
                            + getPackageName() + "::"
                            + logoUrl;
                    // The receiver of THEME_STORE_ACTION gets one string shaped like
                    // id::name::preview path::theme path::package::logo URL.
                    intent.putExtra("theme_key", themeKey);
                    startActivity(intent);
                    // Finishing takes the ad screen off the back stack, so returning from the
                    // theme store does not show it again.
                    finish();
                    break;
                case THEME_EXTRACT_FAILURE:
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // On failure the activity stays open, so tapping cancel again starts a fresh
                    // extraction with a new progress dialog.
                    SingleToast.showToast(FullScreenAdActivity.this, "Extract failed , try again!");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adContainer = (RelativeLayout)findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The parent is passed only for layout params and the view is not attached yet. It is
        // added only once an ad is found, so a missing ad leaves the container empty.
        adView = (RelativeLayout) inflater.inflate(R.layout.activity_full_screen_ad, adContainer, false);

        nativeAdIcon = (ImageView)adView.findViewById(R.id.native_ad_icon);
        nativeAdTitle =((TextView) adView.findViewById(R.id.native_ad_title));
        nativeAdBody = ((TextView) adView.findViewById(R.id.native_ad_body));
        nativeAdMedia = ((MediaView) adView.findViewById(R.id.native_ad_media));
        nativeAdSocialContext =((TextView) adView.findViewById(R.id.native_ad_social_context));
        nativeAdCallToAction = ((Button) adView.findViewById(R.id.native_ad_call_to_action));

        // The cancel image comes from the activity layout, not the inflated ad view, so it is
        // present even when no ad is attached.
        cancelAd = (ImageView)findViewById(R.id.cancel_ad);
        cancelAd.setOnClickListener(this);

        bundle = getIntent().getBundleExtra("args");

        // Without an "args" bundle nothing is bound and the screen shows only the bare layout.
        if(bundle != null) {
            String url = bundle.getString("url");
            if(url == null) {
                url = "http://res.theme-host.example/img/logo.png";
            }
            this.logoUrl = url;
            // The ad must already be stored in AdManager under this exact appId_placementId key;
            // if none is stored, the activity closes at once.
            Ad ad = AdManager.instance().getAd(AdManager.NATIVE_AD, bundle.getString("placement"));
            if(ad == null) {
                finish();
            } else {
                NativeAd nativeAd = (NativeAd)ad;
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());

                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                nativeAdMedia.setNativeAd(nativeAd);

                // The AdChoices view is added after the ad view, so within the RelativeLayout it
                // is drawn on top of it.
                adChoicesView = new AdChoicesView(this, nativeAd, true);
                adContainer.addView(adView);
                adContainer.addView(adChoicesView);

                // Registering the whole container lets the ad SDK take clicks on the container and
                // its children.
                nativeAd.registerViewForInteraction(adContainer);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ad:
                // Each placement is compared in the same appId_name form that
                // AdConfigure.getPlacementId builds, so an app ID "A" and ad name "B" match only
                // "A_B".
                String type = bundle.getString("placement");
                // For the start-up ad placement, cancel opens ThemeActivity with "animation" set
                // to "no" and then closes this screen.
                if(type != null && type.equals(getString(R.string.facebook_app_id) + "_" + getString(R.string.start_theme_apk_ad))) {
                    //if click cancel open themesActivity
                    Intent intent = new Intent(this, ThemeActivity.class);
                    intent.putExtra("animation", "no");
                    startActivity(intent);
                    // Finishing keeps this ad screen out of the back stack behind ThemeActivity.
                    finish();
                } else if(type != null && type.equals(getString(R.string.facebook_app_id) + "_" + getString(R.string.use_theme_ad))) {
                    //if click cancel extract theme file
                    extractTheme();
                } else if(type != null && type.equals(getString(R.string.facebook_app_id) + "_" + getString(R.string.exit_theme_apk_ad))) {
                    //if click cancel , exit app
                    finish();
                }
                // A placement that matches none of the three names makes cancel do nothing, and
                // back is blocked as well, so the user stays on this screen.
                break;
        }
    }


    /**
     * extract theme
     */
    private void extractTheme()  {
        // Shown before the worker thread starts; the handler dismisses it on either outcome.
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // Name of the theme archive inside the app's assets, copied out below.
                    String theme = "theme.mobi";
                    File parentPath = new File(MyConstants.EXTRACT_DIR);

                    // If the directory still cannot be created, opening the output files below
                    // throws IOException and the failure message is sent.
                    if(!parentPath.exists()) {
                        parentPath.mkdirs();
                    }
                    // The bundled preview drawable is written out as a PNG so the theme store can
                    // read it from EXTRACT_PREVIEW_PATH.
                    Drawable drawable = getResources().getDrawable(R.drawable.theme_preview);
                    if(drawable != null) {
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        Bitmap bitmap = bd.getBitmap();
                        FileOutputStream previewOut = new FileOutputStream(MyConstants.EXTRACT_PREVIEW_PATH);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, previewOut);
                        previewOut.close();
                    }

                    File file = new File(MyConstants.EXTRACT_THEME_PATH);
                    // Copies the asset in chunks of up to 1024 bytes until read returns -1,
                    // flushing each chunk after it is written. Both streams are closed at the end
                    // of this block, so the file is complete before the success message goes out.
                    try (BufferedInputStream bis = new BufferedInputStream(getAssets().open(theme));
                         BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {

                        byte[] buffer = new byte[1024];
                        int len ;
                        while((len=bis.read(buffer)) != -1){
                            bos.write(buffer, 0, len);
                            bos.flush();
                        }
                    }
                    // Sent only after both files are written, so the handler can pass their paths
                    // on straight away.
                    handler.sendEmptyMessage(THEME_EXTRACT_SUCCESS);
                } catch (IOException e) {
                    // On failure the streams opened before the error are closed by the try above.
                    handler.sendEmptyMessage(THEME_EXTRACT_FAILURE);
                    // The trace goes to standard error; the user sees only the failure toast.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Called when this activity is the ad's listener; any load error closes the screen.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        //show ad fail , finish this activity
        finish();
    }

    /**
     * Ignores the Ad argument, re-reads the stored ad for this activity's placement and rebinds
     * the views. Unlike onCreate, it registers only the call-to-action button for clicks.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        NativeAd nativeAd = (NativeAd) AdManager.instance().getAd(AdManager.NATIVE_AD, bundle.getString("placement"));
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        nativeAdMedia.setNativeAd(nativeAd);
        nativeAd.registerViewForInteraction(nativeAdCallToAction);
    }

    @Override
    public void onAdClicked(Ad ad) {}

    /**
     * Returning true consumes the back key, so this screen can be left only through the cancel
     * image or a path that calls finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Binds a native ad to any view that holds the same child IDs as the ad layout, and sizes the
     * media view to the cover image's aspect ratio.
     */
    public static void inflateAd(NativeAd nativeAd, View view, Context context) {
        ImageView nativeAdIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = ((TextView) view.findViewById(R.id.native_ad_title));
        TextView nativeAdBody = ((TextView) view.findViewById(R.id.native_ad_body));
        MediaView nativeAdMedia = ((MediaView) view.findViewById(R.id.native_ad_media));
        TextView nativeAdSocialContext = ((TextView) view.findViewById(R.id.native_ad_social_context));
        Button nativeAdCallToAction = ((Button) view.findViewById(R.id.native_ad_call_to_action));

        // Setting the Text
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Size of the cover image.
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        int coverImageWidth = adCoverImage.getWidth();
        int coverImageHeight = adCoverImage.getHeight();

        // set media width/height
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int screenWidth;
        // Before layout the view's width is still 0, so the full screen width is used instead.
        if(view.getWidth() > 0) {
            screenWidth = view.getWidth();
        } else {
            screenWidth = metrics.widthPixels;
        }
        // The height keeps the cover's aspect ratio: a width of 1080 with a 1200x627 cover gives
        // 1080 / 1200 * 627 = 564.3, truncated to 564.
        int screenHeight = (int) ((double) screenWidth / coverImageWidth * coverImageHeight);
        // The height is capped at a third of the screen: on a 1920-pixel-tall screen the cap is
        // 640, so the 564 from above is kept.
        int maxScreenHeight = metrics.heightPixels / 3;
        LinearLayout.LayoutParams mediaParams = new LinearLayout.LayoutParams(screenWidth, Math.min(screenHeight, maxScreenHeight));
        nativeAdMedia.setLayoutParams(mediaParams);

        nativeAdMedia.setNativeAd(nativeAd);
        // Registering the whole view lets the ad SDK take clicks anywhere in it.
        nativeAd.registerViewForInteraction(view);
    }
}
