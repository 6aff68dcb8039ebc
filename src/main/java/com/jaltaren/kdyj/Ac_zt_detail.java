/*
 * Shows one topic: onCreate puts the intent's "zt_title" extra into the title view and loads the
 * "zt_url" extra into the web view, while onPause and onResume report the screen to both analytics
 * services.
 */
package com.jaltaren.kdyj;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.rp.hjkj.R;
import com.umeng.analytics.MobclickAgent;

/**
 * One topic: its title over its page (the "zt_title" and "zt_url" extras).
 */
public class Ac_zt_detail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_zt_layout);
		((TextView) findViewById(R.id.ac_zt_title)).setText(getIntent().getStringExtra("zt_title"));
		((WebView) findViewById(R.id.zt_web)).loadUrl(getIntent().getStringExtra("zt_url"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each analytics pause call pairs with the resume call made in onResume.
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
