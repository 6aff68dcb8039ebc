/*
 * Robolectric tests for TaobaoActivity, the screen that shows a web page. open clears JuSystem's
 * static context and builds the screen with a fixed url. The tests then work the WebView through
 * its shadow: the page and cookie loaded at start, links the client handles, the refresh and back
 * buttons, downloads, load errors and links that are not http. They also check that the screen
 * warns and loads nothing when offline, and that the exit button and the back key both finish it.
 */
package com.jaltaren;

import static com.jaltaren.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltaren.kdyj.TaobaoActivity;
import com.jaltaren.util.JuSystem;
import com.rp.hjkj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Job 10: the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class TaobaoTest {

	/**
	 * The url handed to the screen in its intent's "url" extra.
	 */
	private static final String URL = "http://cloud.shop.example/goto/item.php?id=1001";

	/** Opens the screen as the app's first one: no other screen has set JuSystem's context. */
	private static TaobaoActivity open() {
		// Sets the static field to null through reflection, so the screen starts the way it would
		// if it were the first screen opened.
		ReflectionHelpers.setStaticField(JuSystem.class, "context", null);
		return Robolectric.buildActivity(TaobaoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TaobaoActivity.class).putExtra("url", URL)).setup().get();
	}

	@Test
	public void webPageLoadsItsButtonsWorkAndItHandsOnWhatItCannotShow() {
		TaobaoActivity page = open();
		WebView web = (WebView) page.findViewById(R.id.tao_web);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(URL, shadow.getLastLoadedUrl());
		// The cookie string must contain "appCookie=channel_hjkj " with its trailing space.
		assertTrue(CookieManager.getInstance().getCookie(URL).contains("appCookie=channel_hjkj "));
		WebViewClient client = shadow.getWebViewClient();
		// The client returns true for an https link and loads it into the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://m.shop.example/cart"));
		assertEquals("https://m.shop.example/cart", shadow.getLastLoadedUrl());

		page.findViewById(R.id.web_refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		// canGoBack is made true first, so the back button has a page to go back to.
		shadow.setCanGoBack(true);
		page.findViewById(R.id.web_back).performClick();
		assertEquals(1, shadow.getGoBackInvocations());

		// A download of an apk is passed on as an ACTION_VIEW intent for its url.
		shadow.getDownloadListener().onDownloadStart("http://dl.shop.example/app.apk", "", "",
				"application/vnd.android.package-archive", 100);
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://dl.shop.example/app.apk", download.getDataString());

		// A host lookup error shows a dialog with the wifi_warning text.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "failed", "http://bad.shop.example/");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(page.getString(R.string.wifi_warning), shadowOf(warning).getMessage());

		// A link that is not http is passed on as an ACTION_VIEW intent, and the screen finishes.
		client.shouldOverrideUrlLoading(web, "shopapp://item?id=1001");
		Intent app = nextStarted();
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		assertEquals("shopapp://item?id=1001", app.getDataString());
		assertTrue(page.isFinishing());
	}

	@Test
	public void offlineItLoadsNothingAndWarns() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen loads no url and only shows the warning dialog.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		TaobaoActivity page = open();
		assertNull(shadowOf((WebView) page.findViewById(R.id.tao_web)).getLastLoadedUrl());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void exitButtonAndBackKeyClose() {
		TaobaoActivity page = open();
		page.findViewById(R.id.web_exit).performClick();
		assertTrue(page.isFinishing());
		// A fresh screen is opened because the first one is already finishing.
		page = open();
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}
}
