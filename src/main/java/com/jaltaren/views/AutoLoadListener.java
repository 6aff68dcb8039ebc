package com.jaltaren.views;

import android.widget.AbsListView;

/**
 * Calls its callback when a list comes to rest scrolled to its last row.
 */
public class AutoLoadListener implements AbsListView.OnScrollListener {

	public interface AutoLoadCallBack {
		void execute();
	}

	private AutoLoadCallBack callBack;

	public AutoLoadListener(AutoLoadCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			callBack.execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
