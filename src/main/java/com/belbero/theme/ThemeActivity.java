/*
 * Shows one keyboard theme's preview, a two-column grid of up to four recommended themes built
 * from server JSON, and buttons to apply the theme, share it, follow a page or open the theme
 * store. initData first parses the JSON cached in SharedPreferences and then posts a request;
 * jsonCallBack re-parses only when the reply is new, and parseJson fills recommendThemes and
 * currentThemeBean for ThemeAdapter and the share action. Applying the theme may first pass an ad
 * chosen by adType on ARM devices; then checkHitap picks the keyboard package and extractTheme
 * writes files on a worker thread, whose result reaches handler, which starts the theme store
 * intent. Ads are looked up in AdManager by the app id, "_" and a placement string.
 */
package com.belbero.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.belbero.theme.bean.JsonBean;
import com.belbero.theme.statistic.DeviceUtils;
import com.belbero.theme.statistic.KeyboardClickStatistics;
import com.belbero.theme.ukkeyboard.R;
import com.belbero.theme.utils.MyConstants;
import com.belbero.theme.utils.MyLogUtils;
import com.belbero.theme.utils.MyUtils;
import com.belbero.theme.utils.SingleToast;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends Activity implements View.OnClickListener, AdListener, InterstitialAdListener {
    /**
     * SharedPreferences key for the last non-empty server reply, read back by initData on the next
     * launch.
     */
    private static final String PREVIEWS_JSON = "previews_json";
    /**
     * Message codes that the extractTheme worker thread posts to handler.
     */
    private static final int THEME_EXTRACT_SUCCESS = 1;
    private static final int THEME_EXTRACT_FAILURE = 2;
    /**
     * SharedPreferences key for lastLoaded, so the "a preview has loaded" state survives restarts.
     */
    private static final String LAST_LOADED = "lastLoaded";
    private ProgressBar downloading;
    private ImageView iv_preview;
    private LinearLayout ll_load_failed;
    private Button bt_follow_our_fb;
    private Button bt_open_theme;
    private Button bt_share_to_fb;
    private HttpUtils httpUtils;
    private GridView hlv_recommend;
    private BitmapUtils bitmapUtils;
    private TextView tv_more_theme;
    private ShareDialog shareDialog;
    private ThemeAdapter mAdapter;
    private CallbackManager callbackManager;
    /**
     * Set by setThemeGridHeight and read by getView when a cell is inflated; parseJson sets them
     * before notifyDataSetChanged, and while recommendThemes is empty getCount is 0, so no cell is
     * built with the initial zero sizes.
     */
    private int previewHeight;
    private int previewWidth;
    private ProgressDialog progressDialog;
    private View bannerAdView;
    private LinearLayout bannerAdLayout;
    private static boolean isHasAd = false;
    /**
     * Read from a string resource in onCreate and compared case-insensitively: "A" selects native
     * and full-screen ads, "B" selects banner views and interstitials.
     */
    private String adType;
    private ThemeActivity activity;
    /**
     * Set when an interstitial is dismissed so that the onRestart which follows does not show the
     * review interstitial at once; onRestart clears it again.
     */
    private boolean adBack = false;
    private List<JsonBean.ThemeBean> allThemes = new ArrayList<>();
    /**
     * Backs ThemeAdapter; parseJson keeps at most four entries here, in JSON order.
     */
    private List<JsonBean.ThemeBean> recommendThemes = new ArrayList<>(4);
    /**
     * The JSON entry whose id equals CURRENT_THEME_ID; null until parseJson finds it, and
     * shareToFacebook, the handler and the "A" ad path all check for that.
     */
    private JsonBean.ThemeBean currentThemeBean;
    private Drawable previewLoading;
    /**
     * Replaced by checkHitap with the package it selects; onDestroy compares it with the default
     * input method.
     */
    private String hitapPackageName = MyConstants.HITAP_PACKAGE_NAME;
    private SharedPreferences sp;
    /**
     * Once true, loadFailed does nothing; onCreate loads it from preferences, so a single earlier
     * success mutes later failures.
     */
    private boolean lastLoaded = false;
    /**
     * Cached JSON loaded in initData; jsonCallBack compares each server reply against it to skip
     * re-parsing identical data.
     */
    private String previewsJson;

    RequestCallBack<String> jsonCallBack = new RequestCallBack<String>() {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            MyLogUtils.i(result);
            // The failure panel appears only when the server sent nothing and no cache exists;
            // with a cached copy an empty reply just keeps the cached grid.
            if (TextUtils.isEmpty(result) && TextUtils.isEmpty(previewsJson)) {
                loadFailed();
            } else {
                // The server reply is stored and parsed only when it is not empty and differs from
                // the cached JSON. An empty or unchanged reply leaves the grid built from the cache
                // in initData as it is.
                if (!TextUtils.isEmpty(result) && !result.equals(previewsJson)) {
                    // The reply is committed before it is parsed, so the next initData starts from
                    // this reply.
                    sp.edit().putString(PREVIEWS_JSON, result).commit();
                    parseJson(result);
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A network error also goes through loadFailed, which stays silent after any earlier
            // successful preview load.
            loadFailed();
            error.printStackTrace();
        }
    };
    /**
     * Created while the activity is being constructed on the main thread, so messages from the
     * extraction thread are handled there and can dismiss the dialog and start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case THEME_EXTRACT_SUCCESS:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Uses a fixed logo address when the current theme is unknown or carries no
                    // logo.
                    String logoUrl = currentThemeBean != null && currentThemeBean.logoUrl != null ? currentThemeBean.logoUrl : "http://res.keyboard-theme.example/img/logo.png";
                    Intent intent = new Intent(MyConstants.THEME_STORE_ACTION);
                    // Theme install key: id::name::preview path::theme path::package::logo url
                    String key = MyConstants.CURRENT_THEME_ID + "::" + MyConstants.SHOW_NAME + "::" + MyConstants.EXTRACT_PREVIEW_PATH + "::" + MyConstants.EXTRACT_THEME_PATH + "::" + getPackageName() + "::" + logoUrl;
                    // All six fields travel in one string extra, joined by "::".
                    intent.putExtra("theme_key", key);
                    startActivity(intent);
                    // Resetting the flag after either outcome lets a later "open theme" click
                    // start over.
                    justGoThemeStore = true;
                    break;
                case THEME_EXTRACT_FAILURE:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    SingleToast.showToast(activity, "Extract failed , try again!");
                    justGoThemeStore = true;
                    break;
            }
        }
    };
    private long firstPressTime;
    private boolean justGoThemeStore = true;
    private boolean pressed = false;
    private String adjustUrlPrefix = "https://app.adjust.com/";

    @Override
    public void onError(Ad ad, AdError adError) {
        // Called when the native ad requested in onCreate fails to load.
        isHasAd = false;
    }

    /**
     * Fills grid cell 0 when the native ad requested in onCreate arrives after the grid is drawn.
     * If the grid has no child yet it returns, and getView shows the ad later by asking AdManager
     * for the loaded ad when it builds position 0.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        NativeAd nativeAd = (NativeAd) ad;
        // The grid height from setThemeGridHeight fits every row, so its first child is the cell
        // for position 0.
        View bannerAdView = hlv_recommend.getChildAt(0);
        if (bannerAdView == null) {
            return;
        }
        ThemeAdapter.ViewHolder viewHolder = (ThemeAdapter.ViewHolder) bannerAdView.getTag();
        viewHolder.themeView.setVisibility(View.GONE);
        viewHolder.mediaView.setVisibility(View.VISIBLE);
        viewHolder.mediaView.setNativeAd(nativeAd);
        // The cast expects the root of preview_layout to be a RelativeLayout.
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        ((RelativeLayout) bannerAdView).addView(adChoicesView);
        nativeAd.registerViewForInteraction(bannerAdView);
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    /**
     * Shared by the use-theme and review interstitials, since both get this activity as listener.
     * Only when the dismissed ad is the use-theme one does it finish what the "open theme" click
     * started, with the same storage and keyboard checks as onClick.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Set first so the onRestart that follows the ad's closing skips the review interstitial.
        adBack = true;
        InterstitialAd interstitialAd = (InterstitialAd) AdManager.instance().getAd(AdManager.INTERSTITIAL_AD, getPlacementId(getString(R.string.use_theme_inter_ad)));
        if (interstitialAd == ad) {
            if (!MyUtils.isSdcardAvailable()) {
                SingleToast.showToast(this, R.string.no_sdcard);
                pressed = false;
                justGoThemeStore = true;
            } else if (checkHitap(true)) {
                extractTheme();
            }
        }
    }

    /**
     * Serves recommendThemes to the grid; cell 0 may be swapped for a native ad on ARM devices.
     */
    private class ThemeAdapter extends BaseAdapter {

        private Context context;

        public ThemeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return recommendThemes.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; the click listener reads recommendThemes by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                // Inflated without a parent, then given AbsListView.LayoutParams, the type
                // GridView children need, sized from setThemeGridHeight.
                convertView = getLayoutInflater().inflate(R.layout.preview_layout, null);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(previewWidth, previewHeight);
                convertView.setLayoutParams(lp);
                viewHolder.themeView = (ImageView) convertView.findViewById(R.id.theme_view);
                viewHolder.mediaView = (MediaView) convertView.findViewById(R.id.native_ad_media);
                convertView.setTag(viewHolder);
            }
            // A recycled view may have been an ad cell before, so both child visibilities are
            // reset on every path.
            ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
            // On ARM devices, the first cell is given to the theme banner native ad when it is
            // already loaded. The returned view then shows the ad in the media view instead of a
            // theme preview.
            if (position == 0 && DeviceUtils.isARM) {
                // When the ad takes position 0, recommendThemes.get(0) is not shown: with four
                // themes the grid shows the ad plus themes 1 to 3.
                NativeAd nativeAd = (NativeAd) AdManager.instance().getAd(AdManager.NATIVE_AD, getString(R.string.facebook_app_id) + "_" + getString(R.string.theme_banner_ad));
                if (nativeAd != null && nativeAd.isAdLoaded()) {
                    mViewHolder.mediaView.setVisibility(View.VISIBLE);
                    mViewHolder.themeView.setVisibility(View.GONE);
                    mViewHolder.mediaView.setNativeAd(nativeAd);
                    nativeAd.registerViewForInteraction(convertView);
                    return convertView;
                }
            }
            mViewHolder.mediaView.setVisibility(View.GONE);
            mViewHolder.themeView.setVisibility(View.VISIBLE);
            bitmapUtils.display(mViewHolder.themeView, recommendThemes.get(position).previewUrl, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onPreLoad(ImageView container, String uri, BitmapDisplayConfig config) {
                    // Sets the placeholder drawable shown while the preview downloads.
                    config.setLoadingDrawable(previewLoading);
                }

                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    container.setImageBitmap(bitmap);
                    // The flag is saved once any preview has loaded. From then on loadFailed stays
                    // silent, even across restarts, because onCreate reads it back. A failure panel
                    // shown by an earlier failure gives way to the grid again.
                    lastLoaded = true;
                    sp.edit().putBoolean(LAST_LOADED, lastLoaded).commit();
                    ll_load_failed.setVisibility(View.GONE);
                    hlv_recommend.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    // A single failed preview calls loadFailed, which, while lastLoaded is false,
                    // hides the whole grid behind the failure panel.
                    loadFailed();
                }
            });
            return convertView;
        }

        /**
         * Cached child views of one cell, stored as the cell's tag.
         */
        private class ViewHolder {
            MediaView mediaView;
            ImageView themeView;

        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.fragment_theme);
        adType = getString(R.string.adType);
        // Preferences and lastLoaded are read before initView and initData because parseJson and
        // loadFailed depend on them.
        sp = getSharedPreferences(MyConstants.PREF_FILE_NAME, MODE_PRIVATE);
        lastLoaded = sp.getBoolean(LAST_LOADED, false);
        httpUtils = new HttpUtils();
        bitmapUtils = new BitmapUtils(this);
        // Allows preview downloads 30 000 ms to connect and to read.
        bitmapUtils.configDefaultReadTimeout(30 * 1000);
        bitmapUtils.configDefaultConnectTimeout(30 * 1000);
        previewLoading = getResources().getDrawable(R.drawable.preview_loding);
        // initView must precede initData, since parseJson touches the adapter, the grid and the
        // failure panel.
        initView();
        initData();
        if (DeviceUtils.isARM && adType.equalsIgnoreCase("A")) {
            // The cached native ad for this placement is removed first, so a fresh one is
            // requested and arrives through onAdLoaded.
            AdManager.instance().removeNativeAd(getPlacementId(getString(R.string.theme_banner_ad)));
            AdManager.instance().loadNativeAd(getApplicationContext(), getString(R.string.facebook_app_id) + "_" + getString(R.string.theme_banner_ad), this);
        }
    }

    /**
     * Binds views and click listeners. For adType "B" it first places the cached banner AdView and
     * fills the native ad unit when that ad has loaded.
     */
    private void initView() {
        if (adType.equalsIgnoreCase("B")) {
            AdView adView = AdManager.instance().getAdview(getString(R.string.facebook_app_id) + "_" + getString(R.string.theme_preview_inter_ad));
            if (adView != null) {
                LinearLayout adBannerLayout = (LinearLayout) findViewById(R.id.banner_ad);
                adBannerLayout.setVisibility(View.VISIBLE);
                // A View may have only one parent, and the cached AdView may still sit in an
                // earlier layout, so it is detached first; otherwise addView would throw.
                LinearLayout parent = (LinearLayout) adView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                adBannerLayout.addView(adView);
            }
            NativeAd nativeAd = (NativeAd) AdManager.instance().getAd(AdManager.NATIVE_AD, getPlacementId(getString(R.string.theme_banner_inter_ad)));
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                RelativeLayout nativeAdTheme = (RelativeLayout) findViewById(R.id.ad_unit);
                nativeAdTheme.setVisibility(View.VISIBLE);
                ImageView nativeAdIcon = (ImageView) nativeAdTheme.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdTheme.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) nativeAdTheme.findViewById(R.id.native_ad_body);
                MediaView nativeAdMedia = (MediaView) nativeAdTheme.findViewById(R.id.native_ad_media);
                RelativeLayout adContainer = (RelativeLayout) nativeAdTheme.findViewById(R.id.ad_choices_view);
                Button nativeAdCallToAction = (Button) nativeAdTheme.findViewById(R.id.native_ad_call_to_action);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                nativeAdMedia.setNativeAd(nativeAd);
                AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
                adContainer.addView(adChoicesView);
                nativeAd.registerViewForInteraction(nativeAdTheme);
            }
        }
        ll_load_failed = (LinearLayout) findViewById(R.id.ll_load_failed);
        bt_open_theme = (Button) findViewById(R.id.bt_open_theme);
        bt_open_theme.setOnClickListener(this);
        bt_share_to_fb = (Button) findViewById(R.id.bt_share_to_fb);
        bt_share_to_fb.setOnClickListener(this);
        bt_follow_our_fb = (Button) findViewById(R.id.bt_follow_our_fb);
        bt_follow_our_fb.setOnClickListener(this);
        tv_more_theme = (TextView) findViewById(R.id.tv_more_theme);
        tv_more_theme.setOnClickListener(this);
        downloading = (ProgressBar) findViewById(R.id.pb_loading);
        // The spinner stays until setThemeGridHeight hides it, which happens only when parseJson
        // finds themes.
        downloading.setVisibility(View.VISIBLE);
        iv_preview = (ImageView) findViewById(R.id.iv_preview);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_preview.getLayoutParams();
        // Sizes the large preview to the screen width minus its margins while keeping the image's
        // aspect ratio.
        setImageViewParams(iv_preview, layoutParams, R.drawable.theme_preview);
        hlv_recommend = (GridView) findViewById(R.id.hlv_recommend);
        mAdapter = new ThemeAdapter(this);
        hlv_recommend.setAdapter(mAdapter);
        hlv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In test builds the item's Play Store address is shown as a toast instead of
                // opening the store.
                if (MyConstants.TEST) {
                    SingleToast.showToast(activity, recommendThemes.get(position).googlePlayUrl);
                } else {
                    if (!MyUtils.goGoogleplay(activity, recommendThemes.get(position).googlePlayUrl)) {
                        SingleToast.showToast(activity, R.string.no_googleplay);
                    }
                }
            }
        });
    }

    /**
     * Fills the grid from cache first, then asks the server; the share dialog and its callback
     * manager are created here as well.
     */
    private void initData() {
        previewsJson = sp.getString(PREVIEWS_JSON, null);
        if (previewsJson != null) {
            // Parsing the cache first lets the grid appear before the network answers.
            parseJson(previewsJson);
        }
        RequestParams params = new RequestParams();
        // The screen resolution is sent as "width", presumably so the server can choose preview
        // sizes.
        params.addBodyParameter("width", "" + MyUtils.getSysResolution(this));
        httpUtils.send(HttpRequest.HttpMethod.POST, MyConstants.JSON_URL, params, jsonCallBack);
        // onActivityResult forwards results to this manager, so the share dialog's results reach
        // it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }

    /**
     * Sets an ImageView's size from a drawable's pixel size without decoding it. Example: screen
     * width 1080 with 20 px margins on each side gives width 1040; a 720x480 image gives height
     * 1040 / 720 * 480 = 693.33, cast to 693.
     */
    private void setImageViewParams(ImageView imageView, LinearLayout.LayoutParams layoutParams, int picId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating a bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), picId, opts);
        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        int width = mScreenWidth - layoutParams.leftMargin - layoutParams.rightMargin;
        // Dividing as a float keeps the fraction; integer division would truncate the ratio first.
        int height = (int) ((float) width / opts.outWidth * opts.outHeight);
        layoutParams.width = width;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(picId);
    }

    /**
     * Turns the JSON reply into currentThemeBean and at most four recommendations. Entries with an
     * empty googlePlayUrl are skipped, the entry matching CURRENT_THEME_ID becomes the current
     * theme, and the first four others are kept. A null result or empty data list leaves the grid
     * and the current theme as they were.
     */
    private void parseJson(String json) {
        Gson gson = new Gson();
        JsonBean jsonBean = gson.fromJson(json, JsonBean.class);
        if (jsonBean != null) {
            allThemes = jsonBean.data;
            if (allThemes != null && allThemes.size() != 0) {
                recommendThemes.clear();
                for (JsonBean.ThemeBean themeBean : allThemes) {
                    String themeDownloadUrl = themeBean.googlePlayUrl;
                    if (!TextUtils.isEmpty(themeDownloadUrl)) {
                        // The current theme is taken out here so it never appears among its own
                        // recommendations.
                        if (themeBean.id == MyConstants.CURRENT_THEME_ID) {
                            currentThemeBean = themeBean;
                            continue;
                        }
                        if (recommendThemes.size() != 4) {
                            recommendThemes.add(themeBean);
                        }
                    }
                }
                // allThemes is cleared and dropped after filtering. Only recommendThemes and
                // currentThemeBean stay in use afterwards.
                allThemes.clear();
                allThemes = null;
                // The sizes are set before notifyDataSetChanged so the new cells are built with
                // them.
                setThemeGridHeight(recommendThemes.size());
                mAdapter.notifyDataSetChanged();
                ll_load_failed.setVisibility(View.GONE);
                hlv_recommend.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sizes the grid for two cells per row: rows are count / 2 rounded up, each one fifth of the
     * screen height, plus 5 dp above and below. Example: count 3, screen height 1920 and density 3
     * give rowHeight 384, two rows, and 768 + 15 * 2 = 798 px.
     */
    private void setThemeGridHeight(int count) {
        downloading.setVisibility(View.GONE);
        RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) hlv_recommend.getLayoutParams();
        int rowHeight = (int) (MyUtils.getSysHeight(getApplicationContext()) / 5f + 0.5f);
        gridParams.height = ((count % 2 == 0) ? (count / 2 * rowHeight) : (count / 2 + 1) * rowHeight) + MyUtils.dip2px(this, 5) * 2;
        hlv_recommend.setLayoutParams(gridParams);
        hlv_recommend.setVerticalSpacing(MyUtils.dip2px(this, 5));
        previewHeight = rowHeight;
        // Each cell takes half the screen width minus 10 dp, leaving room for spacing between the
        // two columns.
        previewWidth = MyUtils.getSysWidth(this) / 2 - MyUtils.dip2px(this, 5) * 2;
    }

    /**
     * For adType "B", each return from another activity shows the review interstitial, unless the
     * return is from closing an interstitial. The statistic is counted even when no ad is ready.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (adType.equalsIgnoreCase("B") && !adBack) {
            KeyboardClickStatistics.instance(this).addClickStatistics(KeyboardClickStatistics.reviewTheme);
            InterstitialAd interstitialAd = (InterstitialAd) AdManager.instance().getAd(AdManager.INTERSTITIAL_AD, getPlacementId(getString(R.string.theme_review_inter_ad)));
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.setAdListener(this);
                interstitialAd.show();
            }
        }
        // Cleared on every restart, so only the restart right after an interstitial is skipped.
        adBack = false;
    }

    /**
     * Shows the failure panel and a toast only while no preview has ever loaded.
     */
    private void loadFailed() {
        if (!lastLoaded) {
            ll_load_failed.setVisibility(View.VISIBLE);
            hlv_recommend.setVisibility(View.GONE);
            SingleToast.showToast(activity, R.string.load_preview_failed);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_follow_our_fb:
                SingleToast.showToast(this, R.string.follow_our_fb);
                followOurFb();
                break;
            case R.id.bt_share_to_fb:
                SingleToast.showToast(this, R.string.share_to_fb);
                shareToFacebook();
                break;
            case R.id.bt_open_theme:
                // Marks an apply in progress; the branches below reset the flags when they stop
                // early.
                pressed = true;
                justGoThemeStore = false;
                KeyboardClickStatistics.instance(this).addClickStatistics(KeyboardClickStatistics.themeUsed);
                // On ARM devices a loaded ad is shown first and the break skips extraction here.
                // For "B" the extraction resumes in onInterstitialDismissed; for "A" the
                // full-screen ad activity receives the placement and logo address.
                if (DeviceUtils.isARM) {
                    if (adType.equalsIgnoreCase("A")) {
                        NativeAd nativeAd = (NativeAd) AdManager.instance().getAd(AdManager.NATIVE_AD, getString(R.string.facebook_app_id) + "_" + getString(R.string.use_theme_ad));
                        if (nativeAd != null && nativeAd.isAdLoaded()) {
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(this, FullScreenAdActivity.class);
                            bundle.putString("placement", getString(R.string.facebook_app_id) + "_" + getString(R.string.use_theme_ad));
                            if (currentThemeBean != null) {
                                bundle.putString("url", currentThemeBean.logoUrl);
                            }
                            intent.putExtra("args", bundle);
                            startActivity(intent);
                            break;
                        }
                    } else if (adType.equalsIgnoreCase("B")) {
                        InterstitialAd interstitialAd = (InterstitialAd) AdManager.instance().getAd(AdManager.INTERSTITIAL_AD, getString(R.string.facebook_app_id) + "_" + getString(R.string.use_theme_inter_ad));
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            interstitialAd.setAdListener(this);
                            interstitialAd.show();
                            break;
                        }
                    }
                }
                // Reached when no ad is shown: extraction needs external storage and an installed
                // keyboard; checkHitap(true) opens the download dialog when none is installed.
                if (!MyUtils.isSdcardAvailable()) {
                    SingleToast.showToast(this, R.string.no_sdcard);
                    pressed = false;
                    justGoThemeStore = true;
                } else if (checkHitap(true)) {
                    extractTheme();
                }
                break;
            // Opens the theme store only when a keyboard is installed; otherwise checkHitap shows
            // its download dialog and pressed stays true.
            case R.id.tv_more_theme:
                pressed = true;
                justGoThemeStore = true;
                if (checkHitap(true)) {
                    pressed = false;
                    Intent intent = new Intent(MyConstants.THEME_STORE_ACTION);
                    intent.putExtra("goWhere", "justGoThemeStore");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Picks hitapPackageName and returns whether any keyboard package is installed. With none it
     * picks by country and may show a download dialog; with one it takes that one; with several it
     * prefers the default input method if it is one of the two known packages, else it picks by
     * country. Example: two installed, the default IME is another app, country "IN" gives the
     * India package and true.
     */
    private boolean checkHitap(boolean toDownload) {
        boolean isActive = false;
        List<String> hitaps = MyUtils.getHitapPackageNames(activity);
        switch (hitaps.size()) {
            case 0:
                if ("IN".equalsIgnoreCase(MyUtils.getCountryIso(activity)))
                    hitapPackageName = MyConstants.HITAP_INDIA_PACKAGE_NAME;
                else
                    hitapPackageName = MyConstants.HITAP_PACKAGE_NAME;
                if (toDownload) {
                    downloadHitap(hitapPackageName);
                }
                break;
            case 1:
                hitapPackageName = hitaps.get(0);
                isActive = true;
                break;
            default:
                String defaultIME = MyUtils.getDefaultInputMethod(activity);
                if (MyConstants.HITAP_PACKAGE_NAME.equals(defaultIME))
                    hitapPackageName = MyConstants.HITAP_PACKAGE_NAME;
                else if (MyConstants.HITAP_INDIA_PACKAGE_NAME.equals(defaultIME))
                    hitapPackageName = MyConstants.HITAP_INDIA_PACKAGE_NAME;
                else {
                    if ("IN".equalsIgnoreCase(MyUtils.getCountryIso(activity)))
                        hitapPackageName = MyConstants.HITAP_INDIA_PACKAGE_NAME;
                    else
                        hitapPackageName = MyConstants.HITAP_PACKAGE_NAME;
                }
                isActive = true;
                break;
        }
        return isActive;
    }

    /**
     * Shows a progress dialog, then on a worker thread writes the preview as a PNG and copies the
     * theme.mobi asset into the extract directory, and posts success or failure to handler. Only
     * an IOException counts as failure.
     */
    private void extractTheme() {
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        new Thread() {
            public void run() {
                try {
                    File parentPath = new File(MyConstants.EXTRACT_DIR);
                    if (!parentPath.exists()) {
                        parentPath.mkdirs();
                    }

                    Drawable drawable = getResources().getDrawable(R.drawable.theme_preview);
                    if (drawable != null) {

                        // The cast expects theme_preview to be a bitmap drawable.
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        Bitmap bitmap = bd.getBitmap();

                        FileOutputStream previewOut = new FileOutputStream(MyConstants.EXTRACT_PREVIEW_PATH);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, previewOut);
                        previewOut.close();
                    }
                    File file = new File(MyConstants.EXTRACT_THEME_PATH);
                    // Both streams are closed even when the copy throws, and the exception then
                    // reaches the outer catch and the failure message.
                    try (BufferedInputStream bis = new BufferedInputStream(getAssets().open("theme.mobi"));
                         BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                            bos.flush();
                        }
                    }
                    handler.sendEmptyMessage(THEME_EXTRACT_SUCCESS);
                } catch (IOException e) {
                    handler.sendEmptyMessage(THEME_EXTRACT_FAILURE);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Shows a download dialog pointing at a tracker URL made from adjustUrlPrefix plus the tracker
     * code for the chosen package; any other package name shows nothing.
     */
    private void downloadHitap(String packageName) {
        if (MyConstants.HITAP_PACKAGE_NAME.equals(packageName)) {
            String trackerCode = getString(R.string.hitap_adjust_tracker_code);
            new DownloadDialog(this, adjustUrlPrefix + trackerCode.trim()).show();
        } else if (MyConstants.HITAP_INDIA_PACKAGE_NAME.equals(packageName)) {
            String trackerCode = getString(R.string.hitap_india_adjust_tracker_code);
            new DownloadDialog(this, adjustUrlPrefix + trackerCode).show();
        }
    }


    /**
     * Forwards results to callbackManager so the share dialog learns how sharing ended.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 分享到FaceBook
     */
    private void shareToFacebook() {
        // Sharing needs the Facebook app installed and a known current theme; otherwise a toast
        // explains the problem.
        if (!MyUtils.checkIsInstalled(this, MyConstants.FB_PACKAGE_NAME)) {
            SingleToast.showToast(activity, R.string.no_fb);
            return;
        }
        if (currentThemeBean != null) {
            String themeGooglePlayURL;
            if (MyConstants.TEST) {
                themeGooglePlayURL = "https://play.google.com/store/apps/details?id=com.funny.inputmethod";
            } else {
                // googlePlayUrl holds only the part appended to the store prefix, so the result is
                // never empty here.
                themeGooglePlayURL = MyConstants.GOOGLE_PLAY_URL_PREFIX + currentThemeBean.googlePlayUrl;
            }
            if (!TextUtils.isEmpty(themeGooglePlayURL)) {
                // When the dialog cannot show link content, nothing happens and no toast appears.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(MyConstants.SHOW_NAME)
                            .setContentDescription(getString(R.string.share_to_fb_description))
                            .setContentUrl(Uri.parse(themeGooglePlayURL))
                            .setImageUrl(currentThemeBean.logoUrl != null ? Uri.parse(currentThemeBean.logoUrl) : null)
                            .build();
                    shareDialog.show(linkContent);
                }
            } else {
                SingleToast.showToast(activity, "themeGooglePlayUrl is null!");
            }

        } else {
            SingleToast.showToast(this, R.string.share_failed);
        }
    }

    /**
     * 关注FB
     */
    private void followOurFb() {
        // Opens the page through the Facebook app's own URI scheme, so it works only when that app
        // is installed.
        if (MyUtils.checkIsInstalled(this, MyConstants.FB_PACKAGE_NAME)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("fb://page/100000000000001"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            SingleToast.showToast(activity, R.string.no_fb);
        }
    }

    /**
     * Builds the AdManager key as app id, "_" and placement, for example "111" and "banner" give
     * "111_banner"; some call sites build the same string inline.
     */
    private String getPlacementId(String placementId) {
        return getString(R.string.facebook_app_id) + "_" + placementId;
    }

    /**
     * On Back, ARM devices first try an exit ad and close the activity behind it. Otherwise two
     * presses within 2000 ms are needed: a press at 10 000 ms shows the hint and records the time,
     * and a press at 11 500 ms (gap 1500) goes to the default handler.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                KeyboardClickStatistics.instance(this).addClickStatistics(KeyboardClickStatistics.themeBack);
                if (DeviceUtils.isARM) {
                    if (adType.equalsIgnoreCase("A")) {
                        NativeAd nativeAd = (NativeAd) AdManager.instance().getAd(AdManager.NATIVE_AD, getString(R.string.facebook_app_id) + "_" + getString(R.string.exit_theme_apk_ad));
                        if (nativeAd != null && nativeAd.isAdLoaded()) {
                            Intent intent = new Intent(this, FullScreenAdActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("placement", getString(R.string.facebook_app_id) + "_" + getString(R.string.exit_theme_apk_ad));
                            intent.putExtra("args", bundle);
                            startActivity(intent);
                            // Finishing here means closing the ad does not come back to this
                            // screen.
                            finish();
                            return true;
                        }
                    } else if (adType.equalsIgnoreCase("B")) {
                        if (AdManager.instance().showInterstitialAd(getPlacementId(getString(R.string.exit_theme_inter_ad)))) {
                            finish();
                            return true;
                        }
                    }
                }
                long secondPressTime = System.currentTimeMillis();
                // firstPressTime starts at 0, so the first press always takes this branch.
                if (secondPressTime - firstPressTime > 2 * 1000) {
                    SingleToast.showToast(activity, R.string.press_back_again);
                    firstPressTime = secondPressTime;
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending extraction messages so none is handled after destruction; the worker
        // thread itself keeps running.
        handler.removeCallbacksAndMessages(null);
        // checkHitap(false) never opens the download dialog. When a keyboard is installed but is
        // not the default input method, the broadcast tells other components about it.
        if (checkHitap(false)) {
            if (!MyUtils.getDefaultInputMethod(activity).equals(hitapPackageName)) {
                Intent intent = new Intent(MyConstants.NOT_ENABLE_HITAP_ACTION);
                sendBroadcast(intent);
            }
        }
        super.onDestroy();
    }
}
