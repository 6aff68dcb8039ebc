package com.jaltaren.kdyj;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.jaltaren.fragment.Fragment_Njkj;
import com.jaltaren.fragment.Fragment_czg;
import com.jaltaren.fragment.Fragment_guang;
import com.jaltaren.fragment.Fragment_zhuanti;
import com.jaltaren.util.Configure;
import com.jaltaren.util.Is_First_Loader;
import com.jaltaren.util.JuSystem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rp.hjkj.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The home screen: four tabs, each a fragment in its own space, switched by the bottom buttons.
 * The opening picture covers them until the first tab's first load has finished.
 */
public class MainActivity extends FragmentActivity implements Is_First_Loader {

	private static final String APP_ID = "&app_id=YOUR_APP_ID&app_oid=";

	/**
	 * The purchase URL of a goods item is tao_url + its id + yijia_url, over https as yijia_url
	 * carries the device id.
	 */
	public static String tao_url = "https://cloud.shop.example/goto/item.php?id=";
	public static String yijia_url = APP_ID;
	/** "1" opens goods as their web page, anything else as GoodsDetailActivity. */
	public static String Click_param = "0";
	/** Null until this screen has set up the image loader. */
	public static ImageLoader mImageLoader;

	private int[] buttons = { R.id.btn_home_jkj, R.id.btn_home_czg, R.id.btn_home_guang,
			R.id.btn_home_zt };
	private int[] spaces = { R.id.jkj_spc, R.id.czg_spc, R.id.guang_spc, R.id.zt_spc };
	private View img_kaichang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_home);
		Configure.init(this);
		JuSystem.setContext(this);
		yijia_url = APP_ID + JuSystem.getImei() + "&app_version=" + JuSystem.getAppVersionName()
				+ "&app_channel=" + getString(R.string.channel);
		if (mImageLoader == null) {
			GoodsDetailActivity.initImageLoader(this);
			mImageLoader = ImageLoader.getInstance();
		}
		img_kaichang = findViewById(R.id.img_kaichang);
		for (int i = 0; i < buttons.length; i++) {
			final int tab = i;
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		showTab(0);
	}

	private void showTab(int tab) {
		if (getSupportFragmentManager().findFragmentById(spaces[tab]) == null) {
			getSupportFragmentManager().beginTransaction().add(spaces[tab], newTab(tab)).commit();
		}
		for (int i = 0; i < spaces.length; i++) {
			findViewById(spaces[i]).setVisibility(i == tab ? View.VISIBLE : View.GONE);
			findViewById(buttons[i]).setSelected(i == tab);
		}
	}

	private Fragment newTab(int tab) {
		switch (tab) {
		case 0:
			return new Fragment_Njkj(this);
		case 1:
			return new Fragment_czg();
		case 2:
			return new Fragment_guang();
		default:
			return new Fragment_zhuanti();
		}
	}

	@Override
	public void isfinished() {
		img_kaichang.setVisibility(View.GONE);
	}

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
