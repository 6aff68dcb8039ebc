package com.jaltaren;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: waiting for the app's background work, gestures and reading screens. */
final class TestSupport {

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Waits, without running the main looper, until the app's background work so far is done. */
	static void backgroundDone() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The number of rows the list's adapter lays its goods out in, footer left out. */
	static int rows(ListView list) {
		ListAdapter adapter = adapter(list);
		return adapter == null ? 0 : adapter.getCount();
	}

	/** The number of goods in the list that the list's adapter reads. */
	static int goods(ListView list) {
		return ((List<?>) ReflectionHelpers.getField(adapter(list), "elements")).size();
	}

	/** The texts of row `row` of the list, as its adapter makes it. */
	static List<String> rowTexts(ListView list, int row) {
		return texts(list.getAdapter().getView(row, null, list));
	}

	/** Shows the list's last row and lets the list come to rest there. */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		comeToRest(list);
	}

	/** Tells the list's scroll listener that the list has come to rest where it is. */
	static void comeToRest(ListView list) {
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the view's content down by 400 pixels from near its top and lets go. */
	static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 200, 410, 410 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], 20, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** The texts of the visible text views under the view, in layout order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The positions of the bar's buttons whose background shows. */
	static List<Integer> highlighted(ViewGroup bar) {
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i).getBackground().getAlpha() > 0) {
				shown.add(i);
			}
		}
		return shown;
	}

	/** Detaches the fragment in the space, so that its view with the given id goes, and attaches it again. */
	static Fragment newView(FragmentActivity home, int space, int view) throws Exception {
		FragmentManager fragments = home.getSupportFragmentManager();
		Fragment tab = fragments.findFragmentById(space);
		fragments.beginTransaction().detach(tab).commit();
		waitUntil("the view to go", () -> home.findViewById(view) == null);
		fragments.beginTransaction().attach(tab).commit();
		waitUntil("a new view", () -> home.findViewById(view) != null);
		return tab;
	}

	/** The next activity the app started, or null. */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
