package com.belbero.theme;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad manager.
 */
public class AdManager {

	/** The singleton instance of the ad manager */
	private static AdManager adManager;

	/**
	 * Type native ad
	 */
	public static final String NATIVE_AD = ".NATIVE_AD";

	/**
	 * Type interstitial ad
	 */
	public static final String INTERSTITIAL_AD = ".INTERSTITIAL_AD";

	/**
	 * Type banner ad
	 */
	public static final String BANNER_AD = ".BANNER_AD";

    /**
     * Whether banner ads are sized for a large screen device
     */
    private static boolean isTablet = false;


	/**
	 * Native ads map
	 */
	private static Map<String, NativeAd> nativeAds;

	/**
	 * InterstitialAd map
	 */
	private static Map<String, InterstitialAd> interstitialAdMap;

	/**
	 * The Banner ad view map
	 */
	private static Map<String, AdView> adViewMap;


	/**
	 * Gets the manager instance.
	 * 
	 * @return the manager instance
	 */
	public static AdManager instance() {
		// double-check locking
		if(adManager == null) {
			// Only the first caller past the null check creates the maps, so they exist whenever
			// instance() has returned.
			synchronized(AdManager.class) {
				if(adManager == null) {
					// Static methods touching the maps before any instance() call will see them
					// null.
					adManager = new AdManager();
					nativeAds = new HashMap<String, NativeAd>();
					interstitialAdMap = new HashMap<String, InterstitialAd>();
					adViewMap = new HashMap<String, AdView>();
				}
			}
		}
		return adManager;
	}


	/**
	 * load ad of the given type
	 */
	public void loadAd(Context context, String placementType, String placementId, AdListener listener) {
		// Unknown or null types are ignored silently, and the listener is never called.
		if(NATIVE_AD.equals(placementType)) {
			loadNativeAd(context, placementId, listener);
		} else if(INTERSTITIAL_AD.equals(placementType)) {
			loadInterstitialAd(context, placementId, listener);
		} else if(BANNER_AD.equals(placementType)) {
			loadBannerAd(context, placementId, listener);
		}
	}


	/**
	 * get a loaded native or interstitial ad
	 */
	public Ad getAd(String placementType, String placementId) {
		if(NATIVE_AD.equals(placementType)) {
			// Returns null for an unknown id; a stored null also yields null rather than an ad.
			if(nativeAds != null && nativeAds.containsKey(placementId)) {
				NativeAd ad = nativeAds.get(placementId);
				if(ad != null) {
					return ad;
				}
			}
		} else if(INTERSTITIAL_AD.equals(placementType)) {
			if(interstitialAdMap != null && interstitialAdMap.containsKey(placementId)) {
				InterstitialAd ad = interstitialAdMap.get(placementId);
				if(ad != null) {
					return ad;
				}
			}
		}

		return null;
	}

	/**
	 * load native ad
	 * 
	 * @param adPlacementId placement id of ad
	 */
	public void loadNativeAd(Context context, String adPlacementId, AdListener listener) {
		NativeAd nativeAd = new NativeAd(context, adPlacementId);
		nativeAd.setAdListener(listener);

		// load ad
		nativeAd.loadAd();
		// A second load for the same id replaces the earlier ad in the map; the earlier one is no
		// longer reachable here.
		nativeAds.put(adPlacementId, nativeAd);
	}

	public void removeNativeAd(String placementId) {
		// Throws NullPointerException if instance() has never been called, because this map check
		// has no null guard.
		if(nativeAds.containsKey(placementId)) {
			nativeAds.remove(placementId);
		}
	}


	/**
	 * load interstitial ads
	 * @param placementId (appId_placementId)
	 * @throws NullPointerException if context or placementId is null
	 */
	public void loadInterstitialAd(Context context, String placementId, AdListener listener) {
		if(context == null || placementId == null) {
			throw new NullPointerException("argments is null");
		}

		InterstitialAd interstitialAd = new InterstitialAd(context, placementId);
		// A plain AdListener is not attached here, so its callbacks never fire for interstitials.
		if(listener instanceof InterstitialAdListener) {
			interstitialAd.setAdListener((InterstitialAdListener) listener);
		}
		interstitialAd.loadAd();
		// Stored before loading finishes; callers must check isAdLoaded before showing.
		interstitialAdMap.put(placementId, interstitialAd);
	}

	public Map<String, InterstitialAd> getInterstitialAdMap() {
		return interstitialAdMap;
	}

	public void removeInterstitialAd(String placementId) {
		if(interstitialAdMap != null && interstitialAdMap.containsKey(placementId)) {
			interstitialAdMap.remove(placementId);
		}
	}

	public boolean showInterstitialAd(String placementId) {
		boolean result = false;
		if(interstitialAdMap != null && interstitialAdMap.containsKey(placementId)) {
			InterstitialAd ad = interstitialAdMap.get(placementId);
			// Returns false when the ad is still loading, so callers can retry later.
			if(ad != null && ad.isAdLoaded()) {
				ad.show();
				result = true;
			}
		}
		return result;
	}

	/**
	 * load banner ad
	 * @throws NullPointerException if context or placementId is null
	 */
	public void loadBannerAd(Context context, String placementId, AdListener adListener) {
		if(context == null || placementId == null) {
			throw new NullPointerException("argments is null");
		}

		// isTablet is static, so setBannerAdTablet must run before loading for the size to apply:
		// 90 dp tall on tablets, 50 dp otherwise.
		AdView adView = new AdView(context, placementId, isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(adListener);

		adView.loadAd();
		// Banners are kept by id only; getAdview returns the latest view for that id.
		adViewMap.put(placementId, adView);
	}

	public void setBannerAdTablet(boolean isTablet) {
		AdManager.isTablet = isTablet;
	}


	/**
	 * A null id throws, while an id that was never loaded returns null.
	 */
	public AdView getAdview (String placementId) {
		if(placementId == null) {
			throw new NullPointerException("argment is null");
		}

		if(adViewMap != null && adViewMap.containsKey(placementId)) {
			return adViewMap.get(placementId);
		} else {
			return null;
		}
	}
}
