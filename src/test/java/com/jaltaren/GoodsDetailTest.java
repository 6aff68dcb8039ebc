/*
 * Opens GoodsDetailActivity directly with the extras a push would carry, with BackendStub started
 * before each test, and checks what the screen shows and starts. The first test follows a known
 * goods item through its prices, the similar-goods waterfall and its load at the bottom, the
 * keywords panel and its search, the buy link, and back. The second opens an unknown id with no
 * "by" extra and expects no by label, no similar goods and no keywords panel.
 */
package com.jaltaren;

import static com.jaltaren.TestSupport.nextStarted;
import static com.jaltaren.TestSupport.rowTexts;
import static com.jaltaren.TestSupport.rows;
import static com.jaltaren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltaren.kdyj.Ac_found_detail;
import com.jaltaren.kdyj.GoodsDetailActivity;
import com.jaltaren.kdyj.TaobaoActivity;
import com.jaltaren.stub.BackendStub;
import com.jaltaren.views.LazyScrollView;
import com.jaltaren.views.PullToRefreshListView;
import com.rp.hjkj.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 9: the goods detail, opened first as a push opens it. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

	@Before
	public void backend() {
		BackendStub.start();
	}

	private static GoodsDetailActivity open(String id, String by) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class)
				.putExtra("id", id).putExtra("title", "法式泡泡袖连衣裙").putExtra("name", "法式泡泡袖连衣裙")
				.putExtra("pic_url", "http://img.shop.example/goods/1002.jpg_160x160.jpg")
				.putExtra("price", "9.90@39.00@2.5").putExtra("by", by);
		return Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
	}

	private static String text(GoodsDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static int cells(GoodsDetailActivity detail) {
		ViewGroup columns = (ViewGroup) detail.findViewById(R.id.detail_similar_layout);
		// The similar goods sit in two column layouts, so the cell count is the sum of both
		// columns' children.
		return ((ViewGroup) columns.getChildAt(0)).getChildCount() + ((ViewGroup) columns.getChildAt(1)).getChildCount();
	}

	@Test
	public void detailShowsTheGoodsSimilarGoodsAndKeywords() throws Exception {
		final GoodsDetailActivity detail = open("1002", "yes");
		assertEquals("法式泡泡袖连衣裙", text(detail, R.id.ac_detail_txt));
		assertEquals("现价：¥9.90", text(detail, R.id.ac_price_now));
		assertEquals("原价：¥39.00", text(detail, R.id.ac_price_old));
		assertEquals("2.5折", text(detail, R.id.ac_price_zhe));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ac_price_by).getVisibility());
		assertEquals(320, detail.findViewById(R.id.ac_detail_img).getLayoutParams().width);

		waitUntil("two similar goods", () -> cells(detail) == 2);
		final LazyScrollView scroll = (LazyScrollView) detail.findViewById(R.id.detail_sv);
		// Scrolling far past the end brings LazyScrollView to its bottom, and that callback makes
		// the screen load two more similar goods.
		scroll.scrollTo(0, 100000);
		waitUntil("two more at the bottom", () -> cells(detail) == 4);

		final View panel = detail.findViewById(R.id.detail_like_spc);
		waitUntil("the keywords panel", () -> panel.getVisibility() == View.VISIBLE);
		// The keywords are shown separated by spaces and passed unchanged as the search's keyword
		// extra.
		assertEquals("连衣裙 法式 泡泡袖", text(detail, R.id.love_keys));
		panel.performClick();
		Intent search = nextStarted();
		assertEquals(Ac_found_detail.class.getName(), search.getComponent().getClassName());
		assertEquals("连衣裙 法式 泡泡袖", search.getStringExtra("keyword"));
		final ListView found = ((PullToRefreshListView) Robolectric.buildActivity(Ac_found_detail.class, search)
				.setup().get().findViewById(R.id.lv_found_view)).getRefreshableView();
		waitUntil("the keywords' goods", () -> rows(found) == 1);
		assertEquals("法式泡泡袖连衣裙", rowTexts(found, 0).get(0));
		detail.findViewById(R.id.love_exit_btn).performClick();
		waitUntil("the panel to close", () -> panel.getVisibility() == View.GONE);

		detail.findViewById(R.id.ac_detail_btn_buy).performClick();
		Intent buy = nextStarted();
		assertEquals(TaobaoActivity.class.getName(), buy.getComponent().getClassName());
		// The expected link is the item URL with the goods id, followed by the app, version and
		// channel parameters and a sche parameter.
		assertEquals("https://cloud.shop.example/goto/item.php?id=1002&app_id=YOUR_APP_ID&app_oid=null"
				+ "&app_version=1.0&app_channel=hjkj&sche=wsl_hjkj", buy.getStringExtra("url"));
		detail.findViewById(R.id.btn_detail_back).performClick();
		// The back button finishes the screen rather than starting another one.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void unknownGoodsShowNoByLabelNoSimilarGoodsAndNoKeywords() throws Exception {
		// A null by extra hides the by label as INVISIBLE, so it keeps its space in the layout.
		GoodsDetailActivity detail = open("999999", null);
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.ac_price_by).getVisibility());
		// There is no condition to wait for here, so the main looper runs for a fixed twenty steps
		// of 50 ms, with short sleeps for background threads, before the test checks that nothing
		// arrived.
		for (int i = 0; i < 20; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertEquals(0, cells(detail));
		assertEquals(View.GONE, detail.findViewById(R.id.detail_like_spc).getVisibility());
	}
}
