package com.jaltaren.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Device facts and the app's one way to the network. setContext must run before the members that
 * read the device.
 */
public class JuSystem {

	private static Context context;

	public static void setContext(Context c) {
		context = c.getApplicationContext();
	}

	/**
	 * The body of an HTTP GET of url, or "" when the fetch fails. Spaces are sent as %20, as
	 * Android's own HTTP stack sends them.
	 */
	public static String getDataFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return "";
		}
	}

	public static String getAppVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getImei() {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public int getScreen_height() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public int getScreen_width() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int PixelsToDip(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}
}
