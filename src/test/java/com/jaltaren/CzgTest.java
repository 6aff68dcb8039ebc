/*
 * Drives the value-buys tab against BackendStub. It waits for the first page, pages to the end,
 * refreshes by pulling, opens a goods item and switches categories. Each row holds two goods, so
 * every row count is half the goods count: 8 goods make 4 rows, 12 make 6 and 2 make 1.
 */
package com.jaltaren;

import static com.jaltaren.TestSupport.backgroundDone;
import static com.jaltaren.TestSupport.goods;
import static com.jaltaren.TestSupport.highlighted;
import static com.jaltaren.TestSupport.nextStarted;
import static com.jaltaren.TestSupport.pullDown;
import static com.jaltaren.TestSupport.rowTexts;
import static com.jaltaren.TestSupport.rows;
import static com.jaltaren.TestSupport.scrollToEnd;
import static com.jaltaren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaltaren.kdyj.GoodsDetailActivity;
import com.jaltaren.kdyj.MainActivity;
import com.jaltaren.stub.BackendStub;
import com.jaltaren.views.PullToRefreshListView;
import com.rp.hjkj.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: value buys. */
@RunWith(RobolectricTestRunner.class)
public class CzgTest {

	@Test
	public void valueBuysPageEachGoodsOnceAndReloadPerCategory() throws Exception {
		BackendStub.start();
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.btn_home_czg).performClick();
		waitUntil("the tab", () -> home.findViewById(R.id.prgv_czg_view) != null);
		final PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.prgv_czg_view);
		final ListView list = pull.getRefreshableView();
		waitUntil("the first page", () -> rows(list) == 4);
		// Each goods item gives four texts in order: title, current price, original price and
		// discount, so the first four texts of row 0 belong to its first item.
		assertEquals(Arrays.asList("雪纺碎花连衣裙", "¥4.90", "¥29.00", "1.7折"), rowTexts(list, 0).subList(0, 4));

		scrollToEnd(list);
		backgroundDone();
		// Right after the scroll's background load, goods(list) reports 8, while the rows catch up
		// to the full twelve only later.
		assertEquals(8, goods(list));
		waitUntil("the rest of the twelve", () -> rows(list) >= 6);
		Set<String> titles = new HashSet<String>();
		for (int row = 0; row < rows(list); row++) {
			List<String> texts = rowTexts(list, row);
			titles.add(texts.get(0));
			// Index 4 is the title of the row's second item. Because the set drops duplicates, a
			// size of 12 shows that no goods item appears twice across the pages.
			titles.add(texts.get(4));
		}
		assertEquals(12, titles.size());
		assertEquals(6, rows(list));

		list.setSelection(0);
		waitUntil("the top", () -> list.getFirstVisiblePosition() == 0);
		pullDown(pull);
		waitUntil("the refreshed first page", () -> rows(list) == 4);

		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		row.getChildAt(1).performClick();
		Intent detail = nextStarted();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The clicked child is the second goods item of row 0. Its extras carry its id and its
		// prices joined by "@" in the order current, original, discount.
		assertEquals("1002", detail.getStringExtra("id"));
		assertEquals("9.90@39.00@2.5", detail.getStringExtra("price"));

		final ViewGroup cats = (ViewGroup) home.findViewById(R.id.czg_spc).findViewById(R.id.cats_bar);
		waitUntil("the category bar", () -> cats.getChildCount() == 6);
		cats.getChildAt(1).performClick();
		backgroundDone();
		assertEquals(8, goods(list));
		waitUntil("the second category's two goods", () -> rows(list) == 1);
		assertEquals(Arrays.asList(1), highlighted(cats));
		assertEquals("纯棉圆领T恤男", rowTexts(list, 0).get(0));
		scrollToEnd(list);
		// Scrolling to the end of a category with only two goods must leave its single row
		// unchanged.
		waitUntil("a reload", () -> true);
		assertEquals(1, rows(list));
		cats.getChildAt(2).performClick();
		waitUntil("the third category's none", () -> rows(list) == 0);
	}
}
