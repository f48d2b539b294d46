package com.privenix.myvehicle.config;

/**
 * App-wide ad setting and the action that asks the cloud screen for a restore.
 */
public class AdConfig {
	// true shows the ad views; the launcher hands this on to the screens
	public static Boolean showAds = true;
	public static String RESTORE_ACTION = "com.privenix.myvehicle.action.RESTORE";
}
