/*
 * Drives the topics tab of the home screen against the backend stub. The list must fill with four
 * topics, and its first row must show a title, a description and a date. After newView is called
 * with zt_spc, the list found again must be filled as well. Tapping the first topic must start
 * Ac_zt_detail, which is then built from that same intent and must show the topic's title and load
 * its page in the web view.
 */
package com.jaltaren;

import static com.jaltaren.TestSupport.newView;
import static com.jaltaren.TestSupport.nextStarted;
import static com.jaltaren.TestSupport.texts;
import static com.jaltaren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltaren.kdyj.Ac_zt_detail;
import com.jaltaren.kdyj.MainActivity;
import com.jaltaren.stub.BackendStub;
import com.rp.hjkj.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: topics. */
@RunWith(RobolectricTestRunner.class)
public class ZhuantiTest {

	@Test
	public void topicsListAndOpenTheirPage() throws Exception {
		BackendStub.start();
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.btn_home_zt).performClick();
		waitUntil("the tab", () -> home.findViewById(R.id.lv_zhuti) != null);
		final ListView topics = (ListView) home.findViewById(R.id.lv_zhuti);
		waitUntil("the topics", () -> topics.getAdapter() != null && topics.getAdapter().getCount() == 4);
		assertEquals(Arrays.asList("夏日连衣裙专场", "精选连衣裙低至4.9元", "2026-12-15"),
				texts(topics.getAdapter().getView(0, null, topics)));

		newView(home, R.id.zt_spc, R.id.lv_zhuti);
		final ListView again = (ListView) home.findViewById(R.id.lv_zhuti);
		waitUntil("its topics", () -> again.getAdapter() != null);
		assertEquals(4, again.getAdapter().getCount());

		// The click goes to the first list object; the intent it starts is fed unchanged to the
		// detail activity, so the detail checks test exactly what the list sent.
		topics.performItemClick(null, 0, 0);
		Intent opened = nextStarted();
		assertEquals(Ac_zt_detail.class.getName(), opened.getComponent().getClassName());
		Ac_zt_detail topic = Robolectric.buildActivity(Ac_zt_detail.class, opened).setup().get();
		assertEquals("夏日连衣裙专场", ((TextView) topic.findViewById(R.id.ac_zt_title)).getText());
		assertEquals("http://topics.shop.example/zt/1.html",
				shadowOf((WebView) topic.findViewById(R.id.zt_web)).getLastLoadedUrl());
	}
}
