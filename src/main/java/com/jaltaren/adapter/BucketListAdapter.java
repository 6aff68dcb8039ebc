package com.jaltaren.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jaltaren.util.JuSystem;

import java.util.List;

/**
 * Lays a list's elements out in rows of bucketSize. Each element's view comes from
 * getBucketElement, which gets back the view it gave for that place of the row when the row is
 * reused. The screens fill their lists on background threads, so the count follows the list at
 * each notifyDataSetChanged only, as a ListView requires.
 */
public abstract class BucketListAdapter<T> extends BaseAdapter {

	protected Activity ctx;
	protected List<T> elements;
	protected Integer bucketSize;
	private int size;

	public BucketListAdapter(Activity ctx, List<T> elements, Integer bucketSize) {
		this.ctx = ctx;
		this.elements = elements;
		this.bucketSize = bucketSize;
		size = elements.size();
	}

	/**
	 * Sets the number of elements a row to as many of elementWidthDip as the screen width holds.
	 */
	public void enableAutoMeasure(int elementWidthDip) {
		int screenWidthDip = JuSystem.PixelsToDip(ctx.getResources().getDisplayMetrics().widthPixels);
		bucketSize = Math.max(1, screenWidthDip / elementWidthDip);
		notifyDataSetChanged();
	}

	protected abstract View getBucketElement(int position, T element, View convertView);

	@Override
	public void notifyDataSetChanged() {
		size = elements.size();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (size + bucketSize - 1) / bucketSize;
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position * bucketSize);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(ctx);
			row.setOrientation(LinearLayout.HORIZONTAL);
		}
		row.setWeightSum(bucketSize);
		for (int i = 0; i < bucketSize; i++) {
			int index = position * bucketSize + i;
			View old = row.getChildAt(i);
			if (index >= elements.size()) {
				if (old != null) {
					old.setVisibility(View.INVISIBLE);
				}
				continue;
			}
			View view = getBucketElement(index, elements.get(index), old);
			view.setVisibility(View.VISIBLE);
			if (view != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				row.addView(view, i, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		return row;
	}
}
