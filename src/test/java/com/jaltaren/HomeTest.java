/*
 * Robolectric tests for MainActivity against the stub backend. The first test checks the static
 * fields that setup fills in for other screens to read, then clicks each tab button and checks
 * that only that tab's space is shown and that it holds the matching fragment. The second test
 * starts a tab's loads, destroys the screen while they are still running and then lets them
 * finish.
 */
package com.jaltaren;

import static com.jaltaren.TestSupport.backgroundDone;
import static com.jaltaren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jaltaren.fragment.Fragment_Njkj;
import com.jaltaren.fragment.Fragment_czg;
import com.jaltaren.fragment.Fragment_guang;
import com.jaltaren.fragment.Fragment_zhuanti;
import com.jaltaren.kdyj.MainActivity;
import com.jaltaren.stub.BackendStub;
import com.jaltaren.util.Configure;
import com.rp.hjkj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 2: the home screen sets up what the others read and switches its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeSetsUpAndSwitchesTabs() throws Exception {
		BackendStub.start();
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Setup must have filled in the static fields that other screens read, and these
		// assertions check them.
		assertNotNull(MainActivity.mImageLoader);
		assertEquals(320, Configure.screenWidth);
		assertEquals("https://cloud.shop.example/goto/item.php?id=", MainActivity.tao_url);
		// Passing the url as the failure message shows the whole value when a prefix or suffix
		// check fails.
		assertTrue(MainActivity.yijia_url, MainActivity.yijia_url.startsWith("&app_id=YOUR_APP_ID&app_oid="));
		assertTrue(MainActivity.yijia_url, MainActivity.yijia_url.endsWith("&app_version=1.0&app_channel=hjkj"));
		assertEquals("0", MainActivity.Click_param);
		waitUntil("the opening picture to go", () -> home.findViewById(R.id.img_kaichang).getVisibility() == View.GONE);

		// Three parallel arrays, indexed by tab position: the button, the space it shows and the
		// fragment class expected in that space.
		int[] buttons = { R.id.btn_home_jkj, R.id.btn_home_czg, R.id.btn_home_guang, R.id.btn_home_zt };
		int[] spaces = { R.id.jkj_spc, R.id.czg_spc, R.id.guang_spc, R.id.zt_spc };
		Class<?>[] tabs = { Fragment_Njkj.class, Fragment_czg.class, Fragment_guang.class, Fragment_zhuanti.class };
		// Ends on tab 0, so switching back to the first tab is checked after the other three.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			home.findViewById(buttons[tab]).performClick();
			// The condition is always true, so this only runs the main looper once for 50 ms,
			// which lets the tab switch apply before visibility is read.
			waitUntil("tab " + tab, () -> true);
			for (int i = 0; i < spaces.length; i++) {
				// isShown must be true for the clicked tab's space and false for the other three.
				assertEquals(i == tab, home.findViewById(spaces[i]).isShown());
			}
			assertTrue(tabs[tab].isInstance(home.getSupportFragmentManager().findFragmentById(spaces[tab])));
		}
	}

	@Test
	public void closingTheHomeScreenDuringItsFirstLoadsEndsThemQuietly() throws Exception {
		BackendStub.start();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// Opening this tab starts its loads.
		screen.get().findViewById(R.id.btn_home_czg).performClick();
		// Runs the fragment transaction now, so the tab's fragment and its loads exist before the
		// screen is torn down.
		screen.get().getSupportFragmentManager().executePendingTransactions();
		screen.pause().stop().destroy();
		// The loads finish in the background after the screen is destroyed.
		backgroundDone();
		// Runs the main looper once more so the loads' completions reach the destroyed screen. The
		// test passes if nothing throws.
		waitUntil("the loads' ends", () -> true);
	}
}
