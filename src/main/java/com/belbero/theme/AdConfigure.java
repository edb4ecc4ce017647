/*
 * Builds ad placement IDs of the form appId_placementId, taking the app ID from a string resource.
 */
package com.belbero.theme;

import android.content.Context;

import com.belbero.theme.ukkeyboard.R;

public class AdConfigure {

	public AdConfigure () {

	}

	/**
	 * get placement ID (appId_placementId)
	 */
	public String getPlacementId(Context context, String placementId) {
		return context.getString(R.string.facebook_app_id) + '_' + placementId;
	}
}
