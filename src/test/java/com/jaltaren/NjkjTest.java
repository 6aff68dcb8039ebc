/*
 * Robolectric tests for the home screen's first tab, which has a today page and a tomorrow page in
 * a ViewPager, run against the stub backend. Before each test the stub is started and MainActivity
 * is built, and its controller is kept so one test can recreate the screen. The page helper tells
 * the two pages apart by starting from each page's loading bar. The tests check paging and the
 * footer text, item clicks, pull-to-refresh and category switching. They also check that a new
 * fragment view or a recreated activity starts paging from the first page again.
 */
package com.jaltaren;

import static com.jaltaren.TestSupport.backgroundDone;
import static com.jaltaren.TestSupport.goods;
import static com.jaltaren.TestSupport.highlighted;
import static com.jaltaren.TestSupport.newView;
import static com.jaltaren.TestSupport.nextStarted;
import static com.jaltaren.TestSupport.pullDown;
import static com.jaltaren.TestSupport.rowTexts;
import static com.jaltaren.TestSupport.rows;
import static com.jaltaren.TestSupport.scrollToEnd;
import static com.jaltaren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltaren.kdyj.GoodsDetailActivity;
import com.jaltaren.kdyj.MainActivity;
import com.jaltaren.kdyj.TaobaoActivity;
import com.jaltaren.stub.BackendStub;
import com.jaltaren.views.PullToRefreshListView;
import com.rp.hjkj.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: today's deals and tomorrow's preview. */
@RunWith(RobolectricTestRunner.class)
public class NjkjTest {

	/**
	 * Kept so a test can recreate the activity; home is then taken from it again.
	 */
	private ActivityController<MainActivity> screen;
	private MainActivity home;

	@Before
	public void openHome() {
		BackendStub.start();
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		home = screen.get();
	}

	/** The list of the page that holds the given loading bar. */
	private PullToRefreshListView page(int loading) {
		// Both pages use the same list id, so the search starts from the parent of the page's own
		// loading bar to reach the right list.
		View page = (View) home.findViewById(loading).getParent();
		return (PullToRefreshListView) page.findViewById(R.id.prgv_njkj_item_view);
	}

	private static String footer(ListView list) {
		// The footer is the last position of the list's adapter. It is rendered here so its text
		// can be read.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) footer.findViewById(R.id.footer_txt)).getText().toString();
	}

	@Test
	public void todaysDealsPageRefreshReloadAndOpen() throws Exception {
		PullToRefreshListView pull = page(R.id.tod_loading);
		final ListView today = pull.getRefreshableView();
		// The stub's first page for today fills 4 rows.
		waitUntil("today's first page", () -> rows(today) == 4);
		// A row holds two goods with four texts each, so row 0 gives eight texts.
		assertEquals(Arrays.asList("雪纺碎花连衣裙", "¥4.90", "¥29.00", "1.7折", "法式泡泡袖连衣裙", "¥9.90",
				"¥39.00", "2.5折"), rowTexts(today, 0));
		ViewGroup row = (ViewGroup) today.getAdapter().getView(0, null, today);
		TextView old = (TextView) row.getChildAt(0).findViewById(R.id.guang_item_old_price);
		// The old price is drawn with strike-through.
		assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		scrollToEnd(today);
		backgroundDone();
		// Read before the main looper runs, so the adapter still holds only the first page: 4 rows
		// of two goods gives 8.
		assertEquals(8, goods(today));
		waitUntil("the second page", () -> rows(today) == 8);
		// While more pages remain, the footer shows the loading text.
		assertEquals("正在加载…", footer(today));
		scrollToEnd(today);
		// The last page brings the count to 10 rows, and the footer changes to the all-loaded
		// text.
		waitUntil("the last goods", () -> rows(today) == 10);
		assertEquals("已全部加载", footer(today));

		// This row was rendered before paging, so its left item is still the first item, id 1001.
		row.getChildAt(0).performClick();
		Intent detail = nextStarted();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("id"));
		assertEquals("4.90@29.00@1.7", detail.getStringExtra("price"));
		assertEquals("yes", detail.getStringExtra("by"));
		// The picture url is the item's picture with a _160x160.jpg size suffix added.
		assertEquals("http://img.shop.example/goods/1001.jpg_160x160.jpg", detail.getStringExtra("pic_url"));
		// With Click_param at "1", a click on an item opens the web screen instead of the detail
		// screen. The static field is set back to "0" right after the click.
		MainActivity.Click_param = "1";
		row.getChildAt(1).performClick();
		MainActivity.Click_param = "0";
		Intent web = nextStarted();
		assertEquals(TaobaoActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(MainActivity.tao_url + "1002" + MainActivity.yijia_url, web.getStringExtra("url"));

		today.setSelection(0);
		waitUntil("the top", () -> today.getFirstVisiblePosition() == 0);
		pullDown(pull);
		// The refresh drops the list back from 10 rows to the first page's 4.
		waitUntil("the refreshed first page", () -> rows(today) == 4);

		final ViewGroup cats = (ViewGroup) home.findViewById(R.id.jkj_spc).findViewById(R.id.cats_bar);
		// The category bar has 6 buttons once its categories have loaded.
		waitUntil("the category bar", () -> cats.getChildCount() == 6);
		assertEquals("男装", ((TextView) cats.getChildAt(1)).getText());
		cats.getChildAt(1).performClick();
		backgroundDone();
		// After the category click, background work alone leaves the adapter unchanged, still 8
		// goods, until the main looper runs.
		assertEquals(8, goods(today));
		// The second category has five goods. At two per row they fill 3 rows: 2, 2 and 1.
		waitUntil("the five goods of the second category", () -> rows(today) == 3);
		assertEquals(Arrays.asList(1), highlighted(cats));
		assertEquals("纯棉圆领T恤男", rowTexts(today, 0).get(0));
	}

	/** Loads today's first page and shows its next one. */
	private void firstTwoPages() throws Exception {
		// Expects 4 rows after the first load and 8 after showing the end of the list once.
		final ListView today = page(R.id.tod_loading).getRefreshableView();
		waitUntil("today's first page", () -> rows(today) == 4);
		scrollToEnd(today);
		waitUntil("the second page", () -> rows(today) == 8);
	}

	@Test
	public void aNewViewAndARecreatedScreenLoadAndPageFromTheStart() throws Exception {
		firstTwoPages();
		newView(home, R.id.jkj_spc, R.id.vp_jkj);
		// The new view's list starts again from 4 rows instead of keeping the 8 it had.
		firstTwoPages();

		// recreate makes a new activity instance, so home must be read from the controller again.
		home = screen.recreate().get();
		waitUntil("the opening picture to go", () -> home.findViewById(R.id.img_kaichang).getVisibility() == View.GONE);
		firstTwoPages();
	}

	@Test
	public void tomorrowsPreviewByTheIconPagesAndOnlyTells() throws Exception {
		home.findViewById(R.id.jaltaren_icon).performClick();
		// The icon moves the pager to page 1 and hides the category bar.
		assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_jkj)).getCurrentItem());
		assertEquals(View.GONE, home.findViewById(R.id.cats_scroll).getVisibility());
		final ListView tomorrow = page(R.id.tom_loading).getRefreshableView();
		waitUntil("tomorrow's first page", () -> rows(tomorrow) == 4);
		assertEquals("丝绒方领连衣裙", rowTexts(tomorrow, 0).get(0));
		scrollToEnd(tomorrow);
		// Tomorrow's list has 5 rows in all, so one more page ends it and the footer shows the
		// all-loaded text.
		waitUntil("tomorrow's last goods", () -> rows(tomorrow) == 5);
		assertEquals("已全部加载", footer(tomorrow));

		ViewGroup row = (ViewGroup) tomorrow.getAdapter().getView(0, null, tomorrow);
		row.getChildAt(0).performClick();
		// An item on tomorrow's page only shows a toast and starts no activity.
		assertEquals("明日开抢，敬请期待", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}
}
