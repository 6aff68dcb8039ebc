/*
 * Shows goods for a category chosen from a horizontal button bar, loaded as JSON from d_url with
 * the category index appended. DataLoadTask fetches one category's whole list into TotalDataList
 * and shows its first page_size items through DataList. DataReLoad runs when the list is scrolled
 * to the bottom and copies the next page from TotalDataList into DataList without a network call.
 * Pull-to-refresh and category taps reset index and totalsize, then start a new DataLoadTask. Both
 * tasks share index, totalsize, current_cid and the two lists, and MyBucketAdapter renders
 * DataList and opens a screen when an item is tapped.
 */
package com.jaltaren.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltaren.adapter.BucketListAdapter;
import com.jaltaren.kdyj.GoodsDetailActivity;
import com.jaltaren.kdyj.MainActivity;
import com.jaltaren.kdyj.TaobaoActivity;
import com.jaltaren.model.HomeGoodsBean;
import com.jaltaren.util.Configure;
import com.jaltaren.util.JuSystem;
import com.jaltaren.views.AutoLoadListener;
import com.jaltaren.views.PullToRefreshBase;
import com.jaltaren.views.PullToRefreshListView;
import com.rp.hjkj.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_czg extends Fragment {
	/**
	 * DataList is the list the adapter renders and grows page by page. TotalDataList holds every
	 * item parsed by the latest DataLoadTask.
	 */
	private List<HomeGoodsBean> DataList;
	private List<HomeGoodsBean> TotalDataList;
	private MyBucketAdapter adapter;
	private int COLUMN_COUNT = 2;
	private int Padding = 0;
	private String d_url = "http://api.shop.example/view/tmzk19_9_api.php?cid=";
	private PullToRefreshListView lv_czg_view;
	private String money;
	private LayoutInflater inflater;
	private String keyword;
	private String[] Cats;
	private ProgressBar loading_bar;
	private int Column_width;
	private int ImageView_size;
	private LinearLayout cats_bar;
	private HorizontalScrollView cats_scroll;
	private String zhe;
	/**
	 * Each instance keeps its own index, totalsize and current_cid, so a new one starts at the
	 * first page of category 0.
	 */
	private int index = 1;
	/**
	 * Snapshot of TotalDataList's size that DataReLoad pages against; 0 means it has not been
	 * taken since the last reset.
	 */
	private int totalsize = 0;
	private View footer;
	/**
	 * Items per page. It sets both how many DataLoadTask shows at first and how many each
	 * DataReLoad appends.
	 */
	private int page_size =8;
	private int current_cid=0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cats = getResources().getStringArray(R.array.cats);
		// With a 720-pixel-wide screen: Padding is 24, Column_width is 360 and each square image
		// is 336 pixels.
		Padding = Configure.screenWidth / 30;
		Column_width = Configure.screenWidth / COLUMN_COUNT;
		ImageView_size = Column_width - Padding;
		money = getResources().getString(R.string.money);
		zhe = getResources().getString(R.string.zhe);
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and added to the list only when the adapter is first created, so it is
		// never added twice.
		footer = inflater.inflate(R.layout.footer, null);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// This parameter shadows the inflater field; the adapter uses the field set in onCreate.
		View v = inflater.inflate(R.layout.fr_czg_layout, container, false);
		loading_bar = (ProgressBar) v.findViewById(R.id.loading);
		lv_czg_view = (PullToRefreshListView) v
				.findViewById(R.id.prgv_czg_view);
		cats_scroll = (HorizontalScrollView) v.findViewById(R.id.cats_scroll);
		cats_bar = (LinearLayout) v.findViewById(R.id.cats_bar);
		getCats();
		AutoLoadListener alistener = new AutoLoadListener(callback);// 监听滚动到底部，自动加载

		lv_czg_view.getRefreshableView().setOnScrollListener(alistener);
		lv_czg_view
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (JuSystem.isNetworkConnected()) {
							// Resetting these makes the next DataReLoad take a fresh totalsize and
							// resume at the second page of the new data.
							index = 1;
							totalsize = 0;
							new DataLoadTask()
									.execute(current_cid);
						}
					}
				});

		// The first load is always category 0, matching current_cid's start value and the first
		// button being highlighted.
		new DataLoadTask().execute(0);
		return v;
	}

	private void getCats() {
		try {
			// Buttons are built off the UI thread. Attaching them to cats_bar happens through
			// runOnUiThread because views may only be changed on the UI thread. The activity is
			// taken here, so the thread still has it when the fragment is detached meanwhile.
			final Activity activity = getActivity();
			new Thread(new Runnable() {

				@Override
				public void run() {

					int length = Cats.length;

					for (int k = 0; k < length; k++) {
						final String txt = Cats[k];
						// A button's position in Cats is both the category sent to the server and
						// the value stored in current_cid.
						final int cid = k;
						final Button btn = new Button(activity);
						btn.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL);
						// Only the first button keeps a visible background. Alpha 0 hides the
						// others, so visibility marks the active category.
						if (cid == 0) {
							btn.setBackgroundResource(R.drawable.btn_words);
						} else {
							btn.setBackgroundResource(R.drawable.btn_words);
							btn.getBackground().setAlpha(0);
						}
						btn.setTextSize(15);
						btn.setTextColor(activity.getResources().getColor(
								R.color.txt_color));
						btn.setText(txt);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 10, 0);
						btn.setLayoutParams(lp);
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Hides every button's background before showing the tapped one,
								// so exactly one button looks selected.
								for (int i = 0; i < cats_bar.getChildCount(); i++) {
									View btn = cats_bar.getChildAt(i);
									btn.getBackground().setAlpha(0);
								}
								loading_bar.setVisibility(View.VISIBLE);
								// This btn is the button captured for this listener; the loop
								// variable above is scoped to the loop.
								btn.getBackground().setAlpha(250);
								((Button) v).setTextColor(getResources().getColor(
										R.color.txt_color));
								if (lv_czg_view != null) {
									// Scrolls back to the top so the new category starts at its
									// first row.
									lv_czg_view.getRefreshableView()
											.setSelectionAfterHeaderView();
								}

								if (JuSystem.isNetworkConnected()) {
									index = 1;
									totalsize = 0;
									current_cid = cid;
									new DataLoadTask()
											.execute(current_cid);
								}
							}
						});

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								cats_bar.addView(btn);
							}

						});
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	public void onPause() {
		super.onPause();
	}

	private class DataLoadTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A fragment that has left its activity, as when the home screen is closed during the
			// load, has nothing to show the goods in.
			if (getActivity() == null) {
				return;
			}
			// The goods are placed here, on the UI thread that the list view reads the list on.
			try {
				// Expects an object whose "list" array holds goods; optString yields an empty
				// string for missing fields. A null result or malformed JSON lands in the empty
				// catch, leaving DataList unchanged while TotalDataList stays cleared.
				JSONObject jo = new JSONObject(result);
				JSONArray ja = jo.getJSONArray("list");
				int length = ja.length();
				for (int i = 0; i < length; i++) {
					JSONObject jb = ja.getJSONObject(i);
					HomeGoodsBean hb = new HomeGoodsBean();
					hb.setTitle(jb.optString("title"));
					hb.setNum_iid(jb.optString("num_iid"));
					hb.setPic_url(jb.optString("pic_url"));
					hb.setNow_price(jb.optString("now_price"));
					hb.setOrigin_price(jb.optString("origin_price"));
					hb.setDiscount(jb.optString("discount"));
					// The first page_size items overwrite DataList in place. Once the page is
					// placed, older entries past it are removed; with 20 items, slots 0..7 are
					// replaced and DataList shrinks to 8, with 2 items it shrinks to 2, with none
					// to none.
					if (i < page_size) {
						if (DataList.size() < i + 1) {
							DataList.add(hb);
						} else {
							DataList.set(i, hb);
						}
					}

					// Every parsed item, including the first page, is appended here; DataReLoad
					// takes its later pages from this list.
					TotalDataList.add(hb);

				}
				for (int k = DataList.size() - 1; k >= Math.min(length, page_size); k--) {
					DataList.remove(k);
				}
			} catch (Exception e) {

			}
			// The adapter and footer are set up only on the first load that yields goods. The
			// footer is added before setAdapter, as older ListView versions require. Later loads
			// only notify the existing adapter.
			if (DataList.size() > 0
					&& lv_czg_view.getRefreshableView().getAdapter() == null) {
				adapter = new MyBucketAdapter(getActivity(), DataList,
						DataList.size(), false);
				lv_czg_view.getRefreshableView()
						.addFooterView(footer);
				lv_czg_view.getRefreshableView()
						.setAdapter(adapter);
				adapter.enableAutoMeasure(JuSystem.PixelsToDip(Column_width));

			} else {
				try {
					// If no load has produced goods yet, adapter is still null and the resulting
					// exception is caught here.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}

			}

			if (loading_bar.getVisibility() != View.GONE) {
				loading_bar.setVisibility(View.GONE);

			}
			// Ends the pull-to-refresh indicator whether or not parsing succeeded.
			lv_czg_view.onRefreshComplete();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Lists are created lazily before the first run so onPostExecute can add to them. The
			// total list is emptied, so it holds only this load's goods.
			if (DataList == null) {
				DataList = new ArrayList<HomeGoodsBean>();
			}
			if (TotalDataList == null) {
				TotalDataList = new ArrayList<HomeGoodsBean>();
			}
			TotalDataList.clear();
			loading_bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Integer... params) {

			// params[0] is the category index, so category 3 requests d_url followed by "3".
			return JuSystem.getDataFromUrl(d_url + params[0]);
		}

	}

	AutoLoadListener.AutoLoadCallBack callback = new AutoLoadListener.AutoLoadCallBack() { // 实现callBackinterface

		@Override
		public void execute() {
			synchronized (this) {
				// Each scroll to the bottom starts a DataReLoad; its argument is never read.
				new DataReLoad().execute(0);
			}

		}
	};

	private class DataReLoad extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// No background work: the next page comes from data already held in TotalDataList.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The page is appended here, on the UI thread that the list view reads the list on.
			// totalsize is captured only once per reset. Refresh and category taps set it back to
			// 0, and index back to 1, because their load refills page 0 itself.
			if (totalsize == 0) {
				totalsize = TotalDataList.size();
			}
			if (DataList != null && TotalDataList != null) {
				// With index 1 and totalsize 20, items 8..15 are copied and index becomes 2. The
				// next call copies 16..19, and later calls copy nothing because 24 is not below
				// 20, though index keeps growing.
				int curr_index = page_size * index;
				int size = 0;
				while (curr_index < totalsize && size < page_size) {
					DataList.add(TotalDataList.get(curr_index));
					curr_index++;
					size++;
				}

				index = index + 1;
			}
			// Creates the adapter here if the list is scrolled before any DataLoadTask has
			// produced goods.
			if (adapter == null) {
				adapter = new MyBucketAdapter(getActivity(), DataList,
						DataList.size(), false);
				lv_czg_view.getRefreshableView()
						.addFooterView(footer);
				lv_czg_view.getRefreshableView()
						.setAdapter(adapter);
				adapter.enableAutoMeasure(JuSystem.PixelsToDip(Column_width));
			}

			adapter.notifyDataSetChanged();
			this.cancel(true);
			super.onPostExecute(result);
		}

	}

	class MyBucketAdapter extends BucketListAdapter<HomeGoodsBean> {

		/**
		 * bucketSize and the list go to BucketListAdapter; istoday is not used.
		 */
		public MyBucketAdapter(Activity ctx, List<HomeGoodsBean> elements,
				Integer bucketSize, boolean istoday) {
			super(ctx, elements, bucketSize);
		}

		@Override
		protected View getBucketElement(int position, final HomeGoodsBean goods,
				View view) {

			GuangHolder holder = null;
			// A view is inflated and its children are looked up only when there is no recycled
			// view. A reused view gets its holder back from the tag.
			if (view == null) {
				view = inflater.inflate(
						R.layout.ac_guang_item, null);

				holder = new GuangHolder();
				holder.guang_item_img = (ImageView) view
						.findViewById(R.id.guang_item_img);
				// Square image ImageView_size pixels wide, centred horizontally and pinned to the
				// top of the cell.
				RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(ImageView_size,
						ImageView_size);
				img_params.setMargins(10, 10, 10, 10);
				img_params.addRule(RelativeLayout.CENTER_IN_PARENT);
				img_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				holder.guang_item_img.setLayoutParams(img_params);
				holder.guang_item_txt = (TextView) view
						.findViewById(R.id.guang_item_txt);
				holder.guang_item_now_price = (TextView) view
						.findViewById(R.id.guang_item_now_price);
				holder.guang_item_old_price = (TextView) view
						.findViewById(R.id.guang_item_old_price);
				// Strikes through the original price so it reads as the price before discount.
				holder.guang_item_old_price.getPaint().setFlags(
						holder.guang_item_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.guang_item_zhe = (TextView) view
						.findViewById(R.id.guang_item_zhe);
				view.setTag(holder);
			} else {
				holder = (GuangHolder) view.getTag();
			}
			holder.guang_item_txt.setText(goods.getTitle());
			// Prices get the money string as a prefix and the discount gets the zhe string as a
			// suffix, both read in onCreate.
			holder.guang_item_now_price.setText(money + goods.getNow_price());
			holder.guang_item_old_price
					.setText(money + goods.getOrigin_price());
			holder.guang_item_zhe.setText(goods.getDiscount() + zhe);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Click_param "1" opens a web page at tao_url + num_iid + yijia_url. Any other
					// value opens the detail screen.
					if (MainActivity.Click_param.equals("1")) {// 显示淘宝详情
						Intent intent = new Intent(getActivity(),
								TaobaoActivity.class);
						intent.putExtra(
								"url",
								MainActivity.tao_url + goods.getNum_iid()
										+ MainActivity.yijia_url);
						startActivity(intent);
					} else {// 显示巨惠详情
						Intent intent = new Intent(getActivity(),
								GoodsDetailActivity.class);
						intent.putExtra("by", "yes");
						intent.putExtra("id", goods.getNum_iid());
						intent.putExtra("title", goods.getTitle());
						intent.putExtra("pic_url", goods.getPic_url());
						intent.putExtra("name", goods.getTitle());
						intent.putExtra("price", goods.getNow_price() + "@"
								+ goods.getOrigin_price() + "@"
								+ goods.getDiscount());
						startActivity(intent);
					}

				}
			});
			// The image's tag holds the URL it last loaded, so a recycled view already showing
			// this goods' picture is not loaded again.
			String thumbTag = (String) holder.guang_item_img.getTag();
			if (thumbTag == null
					|| !thumbTag.equals(goods.getPic_url())) {
				ImageLoader.getInstance().displayImage(
						goods.getPic_url(), holder.guang_item_img);
			}
			holder.guang_item_img.setTag(goods.getPic_url());
			return view;
		}
	}

	/**
	 * Caches the five child views of one cell so findViewById runs only when that cell is
	 * inflated.
	 */
	static class GuangHolder {
		ImageView guang_item_img;
		TextView guang_item_txt;
		TextView guang_item_now_price;
		TextView guang_item_old_price;
		TextView guang_item_zhe;
	}

}
