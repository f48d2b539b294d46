package com.privenix.myvehicle.common;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.privenix.myvehicle.R;

/**
 * Theme choice, list colours and ad view setup shared by the screens.
 */
public class ThemeUtils {

	// Colour resource ids for list headers and list item rows
	public static int headerColor = R.color.header_background;
	public static int itemBackgroundColor = R.color.item_background;

	/**
	 * "display_theme" "1" (the default) is the dark theme, anything else the light one.
	 */
	public static int getThemeId(SharedPreferences prefs) {
		String theme = prefs.getString("display_theme", "1");
		if (theme.equals("1")) {
			return R.style.AppDarkTheme;
		} else {
			return R.style.AppTheme;
		}
	}

	/**
	 * Loads an ad when ads are shown. Otherwise the view is removed from its parent and null is
	 * returned.
	 */
	public static AdView setupAdView(AdView adView, Boolean showAds) {
		if (showAds) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			return adView;
		}
		ViewGroup parent = (ViewGroup) adView.getParent();
		parent.removeView(adView);
		return null;
	}
}
