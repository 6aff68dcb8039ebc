/*
 * Turns a downward drag that begins while the content shows its top into a refresh.
 * onInterceptTouchEvent records the start point on ACTION_DOWN and takes the gesture from the
 * child once the drag passes the touch slop. onTouchEvent then shows the header, switches its
 * label once the drag passes the header's height, and on a release past that height enters the
 * refreshing state and calls the listener. refreshing stays true, blocking new pulls, until
 * onRefreshComplete hides the header.
 */
package com.jaltaren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rp.hjkj.R;

/**
 * Holds a scrolling view under a header. Pulling the content down from its top past the header's
 * height and letting go starts a refresh, which the header shows until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private T refreshableView;
	private View header;
	private TextView headerText;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private int headerHeight;
	private int touchSlop;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;

	/** Where the pull began, or -1 when the content is not being pulled. */
	private float startY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		// Measuring with unspecified specs gives the header's natural height before any layout,
		// and that height becomes the pull distance needed to start a refresh.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		header.setVisibility(GONE);
		addView(header);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the content shows its top, so that a pull down means a refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A pull can start only when no refresh is running and the subclass reports its top is
			// visible; otherwise startY is -1 and the events that follow are ignored.
			startY = !refreshing && isReadyForPull() ? event.getY() : -1;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Intercepting only beyond the slop leaves taps and small moves to the child; for
			// example, with a slop of 16, a move 10 pixels below the start stays with the content.
			return startY >= 0 && event.getY() - startY > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (startY < 0) {
			return false;
		}
		boolean past = event.getY() - startY > headerHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(VISIBLE);
			headerImage.setVisibility(VISIBLE);
			headerProgress.setVisibility(GONE);
			headerText.setText(past ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// ACTION_CANCEL always falls to the else branch and hides the header, even past the
			// threshold, because only a real release counts as a request to refresh.
			if (past && event.getAction() == MotionEvent.ACTION_UP) {
				refreshing = true;
				headerImage.setVisibility(GONE);
				headerProgress.setVisibility(VISIBLE);
				headerText.setText(R.string.pull_to_refresh_refreshing_label);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				header.setVisibility(GONE);
			}
			break;
		}
		return true;
	}
}
