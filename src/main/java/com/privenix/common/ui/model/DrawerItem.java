package com.privenix.common.ui.model;

/**
 * Headers show title and subitems show subtitle, while both use iconResId.
 */
public class DrawerItem {

	public String title;// Header title

	public String subtitle;// subitem title

	public int iconResId;

	public Class<?> targetClass;

}
