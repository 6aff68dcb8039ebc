package com.jaltaren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener of every scroll, of coming to its bottom (once, until
 * completeLoad says the load it asked for is done) and of where it came to rest.
 */
public class LazyScrollView extends ScrollView {

	public interface ScrollListener {
		void scrollToBottom();

		void onAutoLoad(int l, int t, int oldl, int oldt);

		void stopScroll(int nowY);
	}

	private static final int STOP_DELAY = 200;

	private ScrollListener scrollListener;
	private boolean loading;

	private Runnable stopCheck = new Runnable() {
		@Override
		public void run() {
			scrollListener.stopScroll(getScrollY());
		}
	};

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	public void completeLoad() {
		loading = false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener == null) {
			return;
		}
		scrollListener.onAutoLoad(l, t, oldl, oldt);
		if (!loading && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			loading = true;
			scrollListener.scrollToBottom();
		}
		removeCallbacks(stopCheck);
		postDelayed(stopCheck, STOP_DELAY);
	}
}
