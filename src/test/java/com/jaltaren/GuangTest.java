/*
 * Robolectric tests for the category tab of the home screen, each category's goods list and
 * keyword search, all run against a stub backend. Before each test the stub is started,
 * MainActivity is built, its category tab button is clicked and the test waits for the tab's
 * search box. Tests click views, read the activity each click launched through nextStarted, and
 * build the next screen from that intent or from a hand-made one. pageAndRefresh holds the paging
 * and pull-to-refresh steps that both goods lists share. The TestSupport helpers run the main
 * looper and wait on AsyncTask's serial executor, so row counts are read only after loads have
 * finished.
 */
package com.jaltaren;

import static com.jaltaren.TestSupport.backgroundDone;
import static com.jaltaren.TestSupport.comeToRest;
import static com.jaltaren.TestSupport.goods;
import static com.jaltaren.TestSupport.highlighted;
import static com.jaltaren.TestSupport.newView;
import static com.jaltaren.TestSupport.nextStarted;
import static com.jaltaren.TestSupport.pullDown;
import static com.jaltaren.TestSupport.rowTexts;
import static com.jaltaren.TestSupport.rows;
import static com.jaltaren.TestSupport.scrollToEnd;
import static com.jaltaren.TestSupport.texts;
import static com.jaltaren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltaren.kdyj.Ac_found_detail;
import com.jaltaren.kdyj.Ac_guang_detail;
import com.jaltaren.kdyj.GoodsDetailActivity;
import com.jaltaren.kdyj.MainActivity;
import com.jaltaren.kdyj.TaobaoActivity;
import com.jaltaren.stub.BackendStub;
import com.jaltaren.views.PullToRefreshListView;
import com.rp.hjkj.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 6 and 7: browse by category, and search. */
@RunWith(RobolectricTestRunner.class)
public class GuangTest {

	/**
	 * Built fresh for each test in the setup method; every test looks its views up through it.
	 */
	private MainActivity home;

	@Before
	public void openTheCategoryTab() throws Exception {
		// Started before the activity is built, so the loads the screens begin at setup reach the
		// stub.
		BackendStub.start();
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.btn_home_guang).performClick();
		// The tab's fragment view appears only after its transaction runs on the looper, so the
		// wait on the search box ensures the grid and column exist before any test reads them.
		waitUntil("the tab", () -> home.findViewById(R.id.search_icon) != null);
	}

	/** Lets the list load its first page, shows its end twice and pulls it down again. */
	private static void pageAndRefresh(PullToRefreshListView pull, int first, int all) throws Exception {
		// Expects the list to show `first` rows after its first load and `all` rows after one more
		// page. It then pulls the list down and expects the first page again.
		final ListView list = pull.getRefreshableView();
		waitUntil("the first page", () -> rows(list) == first);
		// scrollToEnd already reports the list at rest once, and the comeToRest call after it
		// reports it a second time, so the end of the list is shown twice.
		scrollToEnd(list);
		comeToRest(list);
		backgroundDone();
		// Read after background work ends but before the main looper runs again, so the adapter
		// still holds only the first page. That is two goods in each of the first rows: 20 goods
		// when first is 10.
		assertEquals(first * 2, goods(list));
		// The wait needs exactly `all` rows, 13 for the category list. If showing the end twice
		// had fetched an extra page, the count would pass 13 and the wait would time out.
		waitUntil("the next page", () -> rows(list) == all);
		// Goes back to the top before the gesture, so the pull starts while the first row is
		// shown.
		list.setSelection(0);
		waitUntil("the top", () -> list.getFirstVisiblePosition() == 0);
		pullDown(pull);
		// After the refresh the list holds a single first page again, for example 10 rows instead
		// of 13.
		waitUntil("the refreshed first page", () -> rows(list) == first);
	}

	@Test
	public void categoriesSwapTheGridAndOpenTheirGoods() throws Exception {
		final GridView grid = (GridView) home.findViewById(R.id.gv_cats_two);
		// The grid has no adapter until the categories have loaded.
		waitUntil("the categories", () -> grid.getAdapter() != null);
		// The first child of the left-hand ScrollView holds one button for each top category, in
		// order.
		ViewGroup first = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sv_cats_first)).getChildAt(0);
		assertEquals(Arrays.asList("服饰", "鞋包", "美妆", "居家"), texts(first));
		assertEquals(3, grid.getAdapter().getCount());
		// Clicking the second top category swaps the grid's adapter for one with that category's
		// two subcategories, and only that button's background shows.
		first.getChildAt(1).performClick();
		waitUntil("the second grid", () -> grid.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList(1), highlighted(first));
		// Renders grid item 0 so its label can be read.
		assertEquals(Arrays.asList("运动鞋"), texts(grid.getAdapter().getView(0, null, grid)));
		// An item click with no view, at position 0, opens the goods screen with that
		// subcategory's cid (201) and its name.
		grid.performItemClick(null, 0, 0);
		Intent opened = nextStarted();
		assertEquals(Ac_guang_detail.class.getName(), opened.getComponent().getClassName());
		assertEquals("201", opened.getStringExtra("cid"));
		assertEquals("运动鞋", opened.getStringExtra("name"));

		// Built with cid 101 instead of the launched intent. With that cid the stub gives 10 rows
		// on the first page and 13 after the next.
		Ac_guang_detail goods = Robolectric.buildActivity(Ac_guang_detail.class,
				new Intent(home, Ac_guang_detail.class).putExtra("cid", "101").putExtra("name", "连衣裙")).setup().get();
		assertEquals("连衣裙", ((TextView) goods.findViewById(R.id.guang_title)).getText());
		PullToRefreshListView pull = (PullToRefreshListView) goods.findViewById(R.id.gv_guang_view);
		pageAndRefresh(pull, 10, 13);
		ListView list = pull.getRefreshableView();
		// The first four texts of row 0 belong to its left item: name, price, old price and
		// discount.
		assertEquals(Arrays.asList("雪纺碎花连衣裙", "¥4.90", "¥29.00", "1.7折"), rowTexts(list, 0).subList(0, 4));
		((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
		Intent detail = nextStarted();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("id"));
		assertEquals("4.90@29.00@1.7", detail.getStringExtra("price"));
	}

	@Test
	public void aNewViewLoadsTheCategoriesAgainAndALeftTabStillFinishesItsLoad() throws Exception {
		// Lets the first view's own category load finish first, so only the new view's load is
		// still pending.
		waitUntil("the categories", () -> ((GridView) home.findViewById(R.id.gv_cats_two)).getAdapter() != null);
		// Holds the app's background work back until the tab has been left.
		CountDownLatch gate = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time. While this task waits on the latch, any
		// AsyncTask the new view starts is queued behind it and cannot run.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		// Detaching and attaching the fragment gives it a new view that loads its categories
		// again. The column is taken from that new view.
		Fragment tab = newView(home, R.id.guang_spc, R.id.sv_cats_first);
		final ScrollView column = (ScrollView) home.findViewById(R.id.sv_cats_first);
		// The fragment is removed while its load is still held back behind the latch.
		home.getSupportFragmentManager().beginTransaction().remove(tab).commit();
		waitUntil("the tab to go", () -> home.findViewById(R.id.sv_cats_first) == null);
		// Releasing the latch only now means the load runs after the tab has gone.
		gate.countDown();
		// The column is read through the saved reference because findViewById no longer reaches
		// it. The wait passes once the finished load has added its one child to the detached
		// column.
		waitUntil("the new view's categories", () -> column.getChildCount() == 1);
	}

	@Test
	public void aFailedLoadClosesTheLoadingBar() throws Exception {
		// Port 0 asks for a free loopback port. Closing the socket at once leaves nothing
		// listening on it.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		// Points http.proxyPort at the dead port, and the test relies on this to make the loads of
		// both screens fail. The old value is kept so the finally block can put it back.
		String backend = System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			final View goods = Robolectric.buildActivity(Ac_guang_detail.class, new Intent(home, Ac_guang_detail.class)
					.putExtra("cid", "101")).setup().get().findViewById(R.id.loading_bar);
			final View found = Robolectric.buildActivity(Ac_found_detail.class, new Intent(home, Ac_found_detail.class)
					.putExtra("keyword", "连衣裙")).setup().get().findViewById(R.id.loading_bar);
			// Both loading bars must reach GONE even though their loads failed.
			waitUntil("both bars to close", () -> goods.getVisibility() == View.GONE && found.getVisibility() == View.GONE);
		} finally {
			System.setProperty("http.proxyPort", backend);
		}
	}

	@Test
	public void searchOpensTheResultsAndAnEmptyBoxDoesNot() throws Exception {
		EditText box = (EditText) home.findViewById(R.id.search_icon);
		// The box is still empty, so a search action must start no activity.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(nextStarted());
		box.setText("连衣裙");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent search = nextStarted();
		assertEquals(Ac_found_detail.class.getName(), search.getComponent().getClassName());
		assertEquals("连衣裙", search.getStringExtra("keyword"));

		// Built from the intent the search launched, so the keyword reaches the results screen
		// just as it would from the box.
		Ac_found_detail found = Robolectric.buildActivity(Ac_found_detail.class, search).setup().get();
		assertEquals("连衣裙", ((TextView) found.findViewById(R.id.found_title)).getText());
		PullToRefreshListView pull = (PullToRefreshListView) found.findViewById(R.id.lv_found_view);
		// The stub gives 10 rows of search results first, then 11 after the next page.
		pageAndRefresh(pull, 10, 11);
		ListView list = pull.getRefreshableView();
		assertEquals("吊带度假连衣裙", rowTexts(list, 0).get(0));
		((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
		// A result opens the web screen, not the goods detail. Its url is tao_url, then the item's
		// id (1009), then yijia_url.
		Intent web = nextStarted();
		assertEquals(TaobaoActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(MainActivity.tao_url + "1009" + MainActivity.yijia_url, web.getStringExtra("url"));
	}
}
