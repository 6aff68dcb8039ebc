/*
 * Shows goods found for a keyword taken from the intent, in a two-column bucket list with
 * pull-to-refresh and loading more at the end of the list. Each DataLoadAsyncTask builds its URL
 * from d_url, with the encoded keyword and totalsize as the start. It parses the "list" array into
 * FoundBeans off the UI thread, then merges them into DataList on the UI thread, creating
 * MyBucketAdapter on the first result. The static counters index (loads finished since a reset),
 * pagesize (length of the first page) and totalsize (items received) are shared by every task.
 * onCreate and onRefresh reset them before starting a load. Tapping a cell opens TaobaoActivity
 * with a URL built from the item id.
 */
package com.jaltaren.kdyj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltaren.adapter.BucketListAdapter;
import com.jaltaren.model.FoundBean;
import com.jaltaren.util.Configure;
import com.jaltaren.util.JuSystem;
import com.jaltaren.views.AutoLoadListener;
import com.jaltaren.views.PullToRefreshBase;
import com.jaltaren.views.PullToRefreshListView;
import com.rp.hjkj.R;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找同款详情页面
 */
public class Ac_found_detail extends Activity {
	/**
	 * 标题
	 */
	private TextView found_title;

	/**
	 * Read from the "keyword" extra, shown as the title and URL-encoded into every request.
	 */
	private String keyword;

	/**
	 * 数据加载节点 全局变量,记住加载到第几页
	 */
	private static int index = 0;

	/**
	 * Length of the first page read after a reset; a refresh overwrites this many rows and
	 * truncates the list there.
	 */
	private static int pagesize = 0;

	/**
	 * 数据总个数
	 */
	private static int totalsize = 0;

	/**
	 * Its refreshable view is the inner ListView that gets the scroll listener, footer and
	 * adapter.
	 */
	private PullToRefreshListView lv_found_view;

	/**
	 * Stays null until the first load completes, and is then reused by every later load.
	 */
	private MyBucketAdapter adapter;
	private int COLUMN_COUNT = 2;
	private int Padding = 0;
	/**
	 * 每一列的像素
	 */
	private int Column_width;
	/**
	 * 图片的宽高
	 */
	private int ImageView_size;
	private LayoutInflater inflater;

	/**
	 * 价格
	 */
	private String money;
	/**
	 * 折
	 */
	private String zhe;

	private Button btn_found_back;
	private ProgressBar loading_bar;

	/**
	 * 数据源URL
	 */
	private String d_url = "http://items.shop.example/api/view/tmzk_api.php?keyword=@keyword&start=@start&sort=s&price=5,50";
	/**
	 * 数据集合
	 */
	private List<FoundBean> DataList;

	/**
	 * Inflated once in onCreate and added to the list only when the adapter is first created.
	 */
	private View footer = null;

	/** The load started last; a scroll to the end starts the next one only once it has finished. */
	private DataLoadAsyncTask loadTask;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_found_layout);
		found_title = (TextView) findViewById(R.id.found_title);

		footer = View.inflate(this, R.layout.footer, null);

		lv_found_view = (PullToRefreshListView) findViewById(R.id.lv_found_view);

		btn_found_back = (Button) findViewById(R.id.btn_found_back);

		btn_found_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
		// Zeroing the counters makes the next request start at 0 and makes onPostExecute overwrite
		// rows instead of appending. Unlike the scroll callback, this does not wait for a running
		// task to finish.
		lv_found_view
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						index = 0;
						totalsize = 0;
						pagesize = 0;
						synchronized (this) {
							loadTask = new DataLoadAsyncTask();
							loadTask.execute(0);
						}

					}
				});

		// The scroll listener calls callback.execute when the list reaches its end.
		AutoLoadListener alistener = new AutoLoadListener(this.callback);
		lv_found_view.getRefreshableView().setOnScrollListener(alistener);
		lv_found_view.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		money = getResources().getString(R.string.money);
		zhe = getResources().getString(R.string.zhe);
		keyword = getIntent().getStringExtra("keyword");
		found_title.setText(keyword);
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);

		// For a 720 px wide screen, Padding is 24, Column_width is 360 and each image is 336 px
		// square.
		Padding = Configure.screenWidth / 30;
		Column_width = (Configure.screenWidth / COLUMN_COUNT);
		ImageView_size = Column_width - Padding;
		// The counters are static and outlive earlier instances of this activity, so they are
		// reset before the first load.
		index = 0;
		pagesize = 0;
		totalsize = 0;
		loadTask = new DataLoadAsyncTask();
		loadTask.execute(0);

	}

	// 自动加载更多. The next page starts at totalsize, which the last load sets when it has
	// finished, so no load starts while it runs.
	AutoLoadListener.AutoLoadCallBack callback = new AutoLoadListener.AutoLoadCallBack() {

		@Override
		public void execute() {
			synchronized (this) {
				// A task that is pending or running makes a scroll to the end do nothing, so pages
				// are requested one at a time.
				if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
					loadTask = new DataLoadAsyncTask();
					loadTask.execute(0);
				}
			}
		}
	};

	/**
	 * Passes DataList and a bucket size to BucketListAdapter and supplies the view for one item
	 * through getBucketElement.
	 */
	class MyBucketAdapter extends BucketListAdapter<FoundBean> {

		public MyBucketAdapter(Activity ctx, List<FoundBean> elements,
				Integer bucketSize) {
			super(ctx, elements, bucketSize);
		}

		@Override
		protected View getBucketElement(int position, final FoundBean goods,
				View convertView) {

			// Reuses the holder type and item layout of Ac_guang_detail.
			Ac_guang_detail.GuangHolder holder;
			if (convertView == null) {
				// The ac_guang_item root must be a RelativeLayout for the RelativeLayout params below.
				convertView = inflater.inflate(
						R.layout.ac_guang_item, null);
				holder = new Ac_guang_detail.GuangHolder();

				holder.guang_item_img = ((ImageView) convertView
						.findViewById(R.id.guang_item_img));
				// A square image of ImageView_size with 10 px margins on each side, centred at the
				// top of the cell.
				RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(
						ImageView_size, ImageView_size);
				img_params.setMargins(10, 10, 10, 10);
				img_params.addRule(RelativeLayout.CENTER_IN_PARENT);
				img_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				holder.guang_item_img.setLayoutParams(img_params);
				holder.guang_item_txt = ((TextView) convertView
						.findViewById(R.id.guang_item_txt));
				holder.guang_item_now_price = ((TextView) convertView
						.findViewById(R.id.guang_item_now_price));
				holder.guang_item_old_price = ((TextView) convertView
						.findViewById(R.id.guang_item_old_price));
				// The original price is drawn struck through, next to the discounted price.
				holder.guang_item_old_price.getPaint().setFlags(
						holder.guang_item_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.guang_item_zhe = ((TextView) convertView
						.findViewById(R.id.guang_item_zhe));

				convertView.setTag(holder);
			} else {
				holder = (Ac_guang_detail.GuangHolder) convertView.getTag();
			}
			holder.guang_item_txt.setText(goods.getTitle());
			holder.guang_item_now_price.setText(money
					+ goods.getPrice_with_rate());
			holder.guang_item_old_price.setText(money + goods.getPrice());
			holder.guang_item_zhe.setText(goods.getDiscount() + zhe);

			// The image view's tag holds the picture path last requested for it, so a recycled
			// cell already showing the same picture is not loaded again.
			String thumbTag = (String) holder.guang_item_img.getTag();

			/* 给Layout添加点击效果 */
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Ac_found_detail.this,
							TaobaoActivity.class);
					intent.putExtra("url", MainActivity.tao_url
							+ goods.getItem_id() + MainActivity.yijia_url);
					startActivity(intent);
				}
			});

			if (thumbTag == null || !thumbTag.equals(goods.getPic_path())) {

				ImageLoader.getInstance().displayImage(goods.getPic_path(),
						holder.guang_item_img);
			}
			holder.guang_item_img.setTag(goods.getPic_path());

			return convertView;
		}

	}

	@Override
	protected void onDestroy() {
		// A load still running is dropped, so it never reaches the list emptied here.
		loadTask.cancel(true);
		// Emptied and dropped along with the activity; a later onPreExecute would create a new
		// list.
		DataList.clear();
		DataList = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	private class DataLoadAsyncTask extends AsyncTask<Integer, Integer, String> {

		/**
		 * Stays null if the download is not valid JSON; the getString call below then throws and
		 * the task cancels itself.
		 */
		private JSONObject response;
		/** The goods read in the background, placed into DataList on the UI thread. */
		private List<FoundBean> page = new ArrayList<FoundBean>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The full-screen progress bar is shown only for the first page after a reset, not for
			// later pages.
			if (index == 0) {
				loading_bar.setVisibility(View.VISIBLE);

			}
			if (DataList == null) {

				DataList = new ArrayList<FoundBean>();
			}

		}

		@Override
		protected String doInBackground(Integer... params) {
			// The one-argument encode uses the platform's default charset.
			String url = d_url.replace("@keyword", URLEncoder.encode(keyword));

			// 读取的记录数
			url = url.replace("@start", "" + totalsize);

			/** 获取Json数据 */
			String json_data = JuSystem.getDataFromUrl(url);
			try {
				response = new JSONObject(json_data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				String data = response.getString("list");
				JSONArray jsonarray = new JSONArray(data);
				int length = jsonarray.length();

				// Only the first load after a reset fixes pagesize; later pages keep it.
				if (pagesize == 0) {
					pagesize = length;
				}

				for (int i = 0; i < length; i++) {
					FoundBean goods = new FoundBean();
					JSONObject object = jsonarray.getJSONObject(i);

					goods.setTitle(object.optString("title"));
					goods.setSold(object.optString("sold"));
					goods.setPic_path(object.optString("pic_path"));
					goods.setPrice(object.optString("price"));
					goods.setPrice_with_rate(object
							.optString("price_with_rate"));
					goods.setDiscount(object.optString("discount"));
					goods.setItem_id(object.optString("item_id"));

					page.add(goods);
				}

			} catch (Exception e) {
				// A cancelled task skips onPostExecute, so index is not advanced and no adapter is
				// created or notified; onCancelled closes the progress bar and the pull header.
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The goods are placed here, on the UI thread that the list view reads the list on.
			for (int i = 0; i < page.size(); i++) {
				FoundBean goods = page.get(i);
				// On a reset load, rows are overwritten in place. For example, with 60 rows shown
				// and a new first page of 20, rows 0–19 are replaced, and at i = 19 rows 59 down
				// to 20 are removed.
				if (index == 0) {
					if (i < pagesize) {
						if (DataList.size() < i + 1) {
							DataList.add(goods);
						} else {
							DataList.set(i, goods);
						}

						if (i == pagesize - 1) {

							for (int j = DataList.size() - 1; j >= pagesize; j--) {
								DataList.remove(j);
							}

						}
					}

				} else {
					// Later pages are appended after the rows already shown.
					DataList.add(goods);
				}
				// Counts every item placed, so after two pages of 20 the next request starts at
				// 40.
				totalsize++;
			}

			// Created once, with the bucket size taken from the list size at that moment. The
			// footer is added before the adapter is set, as older platforms require.
			if (adapter == null) {

				adapter = new MyBucketAdapter(Ac_found_detail.this, DataList,
						(DataList.size()));

				// Takes the column width converted from pixels to dip.
				adapter.enableAutoMeasure(JuSystem.PixelsToDip(Column_width));

				lv_found_view.getRefreshableView()
						.addFooterView(footer);
				lv_found_view.getRefreshableView()
						.setAdapter(adapter);

			} else {
				// A reset load with an adapter already in place comes from a pull, so the pull
				// header is closed here.
				if (index == 0) {
					lv_found_view.onRefreshComplete();
				}
			}
			adapter.notifyDataSetChanged();

			if (index == 0) {
				if (loading_bar.getVisibility() != View.GONE) {
					loading_bar.setVisibility(View.GONE);

				}
			}
			// Any nonzero index makes the following loads append instead of overwrite, until a
			// refresh resets it.
			index++;
			super.onPostExecute(result);
			cancel(true);
		}

		/**
		 * Runs on the UI thread after a cancel from doInBackground or from onDestroy, closing both
		 * loading indicators that onPostExecute would otherwise close.
		 */
		@Override
		protected void onCancelled() {
			loading_bar.setVisibility(View.GONE);
			lv_found_view.onRefreshComplete();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both statistics services are paused and resumed along with the activity.
		StatService.onPause(this);
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}
}
