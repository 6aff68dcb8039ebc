/*
 * Hosts a web page in a custom WebView, with back, forward, refresh and exit buttons, and loads
 * the "url" extra from the launching intent. Before loading, initCookieSet builds or restores a
 * device-describing cookie string kept in the "Cookie" preferences. Loadurl then attaches it to
 * the target URL through setCookie, but only when JuSystem reports a network connection; otherwise
 * it shows the warning dialog. The WebViewClient stores a failed URL in the static failingurl, so
 * a later start of that URL clears the view and warns again. Links whose scheme is not http or
 * https are handed to the system.
 */
package com.jaltaren.kdyj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.jaltaren.util.JuSystem;
import com.jaltaren.views.mWebview;
import com.rp.hjkj.R;
import com.umeng.analytics.MobclickAgent;

public class TaobaoActivity extends Activity {

	private ImageView web_refresh;
	private ImageView web_exit;
	private ImageView web_forward;
	private ImageView web_back;
	public static final int dialog_exit = 2;
	private static final int dialog_loding = 1;
	/**
	 * The only dialog id that onCreateDialog builds; any other id falls through to the superclass.
	 */
	private static final int dialog_warn = 3;
	public static final int dialog_exit_no_work = 4;
	private static final int dialog_like_edit = 5;
	private ProgressBar loading;
	public int Screen_height;
	public int Screen_width;
	public String AppVersion;
	public String Imei;
	private String mDeviceID;
	public CookieManager cookieManager;
	private String url;
	private mWebview tao_web;
	private ScaleAnimation scale;
	private boolean isremain = false;

	/**
	 * Static, so it is shared by every instance of this screen; empty means no failure is pending.
	 * onReceivedError sets it and onPageStarted consumes it.
	 */
	private static String failingurl = "";

	/**
	 * Set by initCookieSet as one appCookie value made of space-separated key_value tokens, e.g.
	 * "appCookie=channel_X version_V dtoken_D oid_I height_1280 width_720".
	 */
	public static String cookieStr = "";

	private String numid;


	private String isnoti = "false";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taobao_layout);
		loading = (ProgressBar) findViewById(R.id.loading);

		// Grows the tapped button from zero to full size around its centre in 300 ms, with an
		// overshoot; the four buttons share this one animation.
		scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(300);
		scale.setInterpolator(new OvershootInterpolator());

		Intent i = getIntent();
		url = i.getStringExtra("url");
		numid = i.getStringExtra("numid");
		// Becomes null when the extra is absent, replacing the "false" default; the exit handler
		// checks for null first.
		isnoti = i.getStringExtra("isnoti");

		tao_web = (mWebview) findViewById(R.id.tao_web);

		// This screen can be the app's first (a push message opens it), so the context is set
		// before initCookieSet and Loadurl read JuSystem.
		JuSystem.setContext(this);
		initCookieSet();
		// Nothing is loaded when the extra is missing or empty.
		if (url != null && !url.equals("")) {
			Loadurl(url, tao_web);
		}
		tao_web.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				// 当用户点击下载的时候，交给系统去打开下载地址
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Leaves the choice of handling app to the system's intent resolution.
				intent.setComponent(null);
				startActivity(intent);
			}
		});
		// 相应用户请求
		tao_web.setWebViewClient(new WebViewClient() {

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Remembering the address lets onPageStarted recognise when the same page is
				// started again.
				failingurl = failingUrl;
				// Replacing the content with empty data keeps the failed page from staying on
				// screen behind the dialog.
				view.loadData("", "", "");
				showDialog(dialog_warn);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading.setVisibility(View.VISIBLE);
				// A match means the page that last failed is loading again; failingurl is reset so
				// that each recorded failure warns only once here.
				if (url.equals(failingurl)) {
					view.clearView();
					failingurl = "";
					// 跳转到错误提示页面
					showDialog(dialog_warn);
				}
				super.onPageStarted(view, url, favicon);
			}

			// 判断触发的是不是app 跳转
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// http and https stay in this WebView. Any other scheme is offered to the system,
				// and the screen finishes only if startActivity succeeds. If no activity handles
				// it, the exception is swallowed and the current page stays.
				if (uri.getScheme().equals("http")
						|| uri.getScheme().equals("https")) {
					view.loadUrl(url);
				} else {
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addCategory(Intent.CATEGORY_BROWSABLE);
					it.setComponent(null);
					try {
						startActivity(it);
						finish();
					} catch (Exception e) {
					}
				}
				// Returning true in both branches tells WebView that this method has handled the
				// load itself.
				return true;
			}

		});
		tao_web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Runs on each progress step, so the arrow icons track the history once a
				// navigation settles.
				if (view.canGoBack()) {
					web_back.setImageResource(R.drawable.wv_back);
				} else {
					web_back.setImageResource(R.drawable.wv_back_dis);
				}
				if (view.canGoForward()) {
					web_forward.setImageResource(R.drawable.wv_forward);
				} else {
					web_forward.setImageResource(R.drawable.wv_forward_dis);
				}
				super.onProgressChanged(view, newProgress);
			}

		});

		web_refresh = (ImageView) findViewById(R.id.web_refresh);
		web_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(scale);
				tao_web.reload();
			}
		});

		web_exit = (ImageView) findViewById(R.id.web_exit);
		web_forward = (ImageView) findViewById(R.id.web_forward);
		web_back = (ImageView) findViewById(R.id.web_back);
		web_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(scale);
				if (tao_web.canGoBack()) {
					tao_web.goBack();
				}
			}
		});
		web_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(scale);
				if (tao_web.canGoForward()) {
					tao_web.goForward();
				}
			}
		});

		web_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(scale);
				if (isnoti != null && !isnoti.equals("false")) {
					finish();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Builds the cookie string only once and caches it. Later launches reuse the stored text, so
	 * the version and screen values are those from the first build. JuSystem.setContext must have
	 * run before this method.
	 */
	private void initCookieSet() {

		SharedPreferences settingSharedPreferences = this.getSharedPreferences(
				"Cookie", MODE_PRIVATE);

		SharedPreferences.Editor editor = settingSharedPreferences.edit();
		// 初始化一下 cookies 需要用到设备id 版本号 渠道号

		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// An empty stored value means nothing has been cached yet.
		if (settingSharedPreferences.getString("cookieStr", "").equals("")) {
			AppVersion = JuSystem.getAppVersionName();
			Imei = JuSystem.getImei();
			mDeviceID = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			Screen_height = new JuSystem().getScreen_height();
			Screen_width = new JuSystem().getScreen_width();

			cookieStr = "appCookie=" + "channel_"
					+ getResources().getString(R.string.channel) + " "
					+ "version_" + AppVersion + " " + "dtoken_" + mDeviceID
					+ " " + "oid_" + Imei + " " + "height_" + Screen_height
					+ " " + "width_" + Screen_width;
			editor.putString("cookieStr", cookieStr);
			editor.commit();
		} else {
			cookieStr = settingSharedPreferences.getString("cookieStr", "");
		}

	}

	/**
	 * Sets the single appCookie for this URL and flushes it through CookieSyncManager, whose
	 * instance initCookieSet creates; it needs cookieManager from initCookieSet.
	 */
	public void setCookie(String url) {

		cookieManager.setCookie(url, cookieStr);
		CookieSyncManager.getInstance().sync();
	}

	private void Loadurl(String url, WebView webview) {
		if (JuSystem.isNetworkConnected()) {
			// Clearing and redrawing drops the old page's pixels before the new load. The cookie
			// is set before loadUrl so that the first request carries it.
			webview.clearView();
			webview.invalidate();
			setCookie(url);
			webview.loadUrl(url);
		} else {
			showDialog(dialog_warn);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == dialog_warn) {
			return new AlertDialog.Builder(this).setMessage(R.string.wifi_warning)
					.setPositiveButton(android.R.string.ok, null).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) closes the screen with the custom transition;
		// no key is reported as consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

				finish();
				overridePendingTransition(R.anim.main_in, R.anim.out);

		}
		return false;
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
