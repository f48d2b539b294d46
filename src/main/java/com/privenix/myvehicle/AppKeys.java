/*
 * Holds shared string key constants; each is public and static but not final, so code can reassign
 * it.
 */
package com.privenix.myvehicle;

public class AppKeys {
	public static String paidVersionKey = "paid_version";
	public static String dbIdKey = "db_id_key";
	public static String screenPosKey = "key_screen_pos";
	public static String EXTRA_ADS_FLAG = "key_ads_flag";
	public static String KEY_RESTORE_MODE = "key_restore_mode";
}
