package com.jaltaren.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltaren.model.HomeGoodsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The picture of one cell of GoodsDetailActivity's waterfall. startResize sizes it from its item
 * to the column width and hands it to the handler as message 1 to be placed; recycle drops its
 * picture and reload brings it back.
 */
public class WaterFallCell extends ImageView {

	private int mColumnWidth;
	private HomeGoodsBean mItem;
	private int mCount;
	private View mContentView;
	private Handler mHandler;
	private int mColumn;
	private int mID;

	public WaterFallCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startResize() {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = mColumnWidth;
		params.height = mItem.imgheight * mColumnWidth / mItem.imgwidth;
		setLayoutParams(params);
		mHandler.obtainMessage(1, this).sendToTarget();
	}

	public void recycle() {
		setImageDrawable(null);
	}

	public void reload() {
		ImageLoader.getInstance().displayImage(mItem.getPic_url(), this);
	}

	public void setmColumnWidth(int mColumnWidth) {
		this.mColumnWidth = mColumnWidth;
	}

	public HomeGoodsBean getmItem() {
		return mItem;
	}

	public void setmItem(HomeGoodsBean mItem) {
		this.mItem = mItem;
	}

	public void setmCount(int mCount) {
		this.mCount = mCount;
	}

	public View getmContentView() {
		return mContentView;
	}

	public void setmContentView(View mContentView) {
		this.mContentView = mContentView;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void setmColumn(int mColumn) {
		this.mColumn = mColumn;
	}

	public void setmID(int mID) {
		this.mID = mID;
	}
}
