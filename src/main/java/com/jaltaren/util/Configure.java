package com.jaltaren.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes the screens lay their pictures out with.
 */
public class Configure {

	/** The screen width in pixels, right before init too: any screen may be opened first. */
	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	/** The side of the goods pictures asked from the server (pic_url + "_NxN.jpg"). */
	public static int ImageView_Size = screenWidth / 2;

	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		ImageView_Size = screenWidth / 2;
	}
}
