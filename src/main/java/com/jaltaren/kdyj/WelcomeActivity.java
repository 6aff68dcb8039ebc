/*
 * Shows a first-launch guide, or goes straight to MainActivity when the "welcome" preferences say
 * it was already completed. The guide is a three-picture gallery. Reaching the last picture
 * reveals two half-screen touch areas. Tapping one sends "man" or "woman" with the device cookie
 * string on a background thread, clears the first-launch flag and opens MainActivity. The cookie
 * string is rebuilt on every guide launch and is never saved.
 */
package com.jaltaren.kdyj;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.jaltaren.util.Configure;
import com.jaltaren.util.JuSystem;
import com.jaltaren.views.mGallery;
import com.rp.hjkj.R;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity {

	/**
	 * Gallery order; the last entry is what reveals the two touch areas.
	 */
	private Integer[] wel_pic_array = new Integer[] {
			R.drawable.wel_1, R.drawable.wel_2, R.drawable.wel_3
	};

	private mGallery gallery;
	private SharedPreferences settingSharedPreferences;

	private View boy_left;
	private View girl_right;

	/**
	 * A separate field from TaobaoActivity.cookieStr; GotoIndex reads it from its worker thread.
	 */
	private static String cookieStr = "";
	public CookieManager cookieManager;
	public int Screen_height;
	public int Screen_width;
	public String AppVersion;
	public String Imei;
	private String mDeviceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		settingSharedPreferences = getApplicationContext()
				.getSharedPreferences("welcome", MODE_PRIVATE);
		// The default true means a fresh install sees the guide; only GotoIndex writes false.
		if (settingSharedPreferences.getBoolean("isfirst", true) == false) {
			Intent i = new Intent();
			i.setClass(WelcomeActivity.this, MainActivity.class);
			startActivity(i);
			finish();
		} else {
			// Must come before initCookieSet, which reads device values through JuSystem.
			JuSystem.setContext(this);
			// initialize cookie
			initCookieSet();
			// initialize width
			Configure.init(this);

			boy_left = findViewById(R.id.boy_left);
			girl_right = findViewById(R.id.girl_right);

			// Each area is half the screen width and girl_right sits to the right of boy_left, so
			// together they span the width. With 720 px each gets 360; with 721 px each gets 360,
			// leaving one pixel.
			RelativeLayout.LayoutParams params_boy_left = new RelativeLayout.LayoutParams(
					Configure.screenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT);
			params_boy_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			boy_left.setLayoutParams(params_boy_left);

			RelativeLayout.LayoutParams params_girl_right = new RelativeLayout.LayoutParams(
					Configure.screenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT);
			params_girl_right.addRule(RelativeLayout.RIGHT_OF, R.id.boy_left);
			girl_right.setLayoutParams(params_girl_right);
			boy_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GotoIndex("man");
				}
			});
			girl_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GotoIndex("woman");
				}
			});

			gallery = (mGallery) findViewById(R.id.wel_gallery);
			gallery.setAdapter(new wel_Adapter());
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Fires for index 2 of 3; nothing here hides the areas again.
					if (position == wel_pic_array.length - 1) {
						girl_right.setVisibility(View.VISIBLE);
						boy_left.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}// 判断是否是第一次启动
	}

	/**
	 * The request thread is not awaited. The flag is committed and MainActivity started at once,
	 * so the request can still be running after this screen finishes, and its response is ignored.
	 * cookieStr is appended as one more query parameter.
	 */
	private void GotoIndex(final String sex) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.example/wotaotao/web/lovecidlistadd_api.php?ids=&sex="
						+ sex + "&" + cookieStr;
				JuSystem.getDataFromUrl(url);
			}
		});
		thread.start();
		SharedPreferences.Editor editor = settingSharedPreferences.edit();
		editor.putBoolean("isfirst", false);
		editor.commit();
		Intent i = new Intent();
		i.setClass(WelcomeActivity.this, MainActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Makes a new full-size ImageView for every call, without reusing convertView, on the colour
	 * resource fen; item ids are positions.
	 */
	private class wel_Adapter extends BaseAdapter {

		public int getCount() {
			return wel_pic_array.length;
		}

		public Object getItem(int position) {
			return wel_pic_array[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img = new ImageView(getApplicationContext());
			img.setBackgroundColor(getResources().getColor(R.color.fen));
			img.setScaleType(ImageView.ScaleType.CENTER);
			img.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			img.setImageResource(wel_pic_array[position]);
			return img;
		}
	}

	/**
	 * Uses the same format as TaobaoActivity's cookie but is always rebuilt and never written to
	 * preferences.
	 */
	private void initCookieSet() {

		// 初始化一下 cookies 需要用到设备id 版本号 渠道号

		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		AppVersion = JuSystem.getAppVersionName();
		Imei = JuSystem.getImei();
		mDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Screen_height = new JuSystem().getScreen_height();
		Screen_width = new JuSystem().getScreen_width();

		cookieStr = "appCookie=" + "channel_"
				+ getResources().getString(R.string.channel) + " "
				+ "version_" + AppVersion + " " + "dtoken_" + mDeviceID + " "
				+ "oid_" + Imei + " " + "height_" + Screen_height + " "
				+ "width_" + Screen_width;
		
	}

	/**
	 * Forwards the pause to both analytics libraries, paired with onResume below.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}
}
