package com.jaltaren.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Push state shared by RpReceiver: the log of push callbacks and whether the device is bound.
 */
public class Utils {

	/** Timestamped push callback lines, one per line. */
	public static String logStringCache = "";

	public static void setBind(Context context, boolean flag) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("bind_flag", flag).commit();
	}
}
