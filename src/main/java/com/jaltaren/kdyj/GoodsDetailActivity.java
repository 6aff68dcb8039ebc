/*
 * Shows one product's details from the launching intent's extras and fills a two-column waterfall
 * of similar items below them. onCreate binds the views, builds the buy links and starts two
 * background tasks: one fetches a keyword banner, the other parses similar items and hands them to
 * AddItem2Container two at a time. Each WaterFallCell is given mHandler, and message 1 on it
 * places a cell in the shorter column and records cumulative heights in cellTotalHeight. The
 * scroll listener then moves the per-column screenTop/screenBottom window over those heights,
 * recycling cells that leave it and reloading cells when scrolling stops. initView must run before
 * the similar-items task, because placement needs mContainer and ImageView_size.
 */
package com.jaltaren.kdyj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.jaltaren.model.HomeGoodsBean;
import com.jaltaren.util.Configure;
import com.jaltaren.util.ImageDisplayer;
import com.jaltaren.util.JuSystem;
import com.jaltaren.views.LazyScrollView;
import com.jaltaren.widget.WaterFallCell;
import com.rp.hjkj.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends Activity {
	private TextView ac_price_by;
	private String Details_TAG = "details";
	private String detail_img_url = "";
	private String detail_title = "";
	private String detail_id = "";
	private String detail_txt = "";
	private String detail_price = "";
	private String detail_by = "";
	/**
	 * "numid" in both endpoint templates is replaced with detail_id before the request is sent.
	 */
	private String sv_api_keys = "http://cloud.shop.example/items/mainkey.php?id=numid&number=3";
	private String sv_api_samilar = "http://cloud.shop.example/items/dbck.php?id=numid&type=1";

	private ImageView love_exit_btn;
	private TextView love_keys;

	private RelativeLayout detail_like_spc;
	private Animation anim_like_display;
	private Animation anim_like_gone;
	private ImageView ac_detail_img;
	private TextView ac_price_now;
	private TextView ac_price_old;
	private TextView ac_detail_txt;
	private TextView ac_price_zhe;
	private Button ac_detail_btn_buy;

	private Button btn_detail_back;

	private int scroll_height;
	/**
	 * Per-column 1-based cell positions bounding the visible window; they are keys into
	 * cellTotalHeight, and screenBottom stays 0 until a column grows taller than the display.
	 */
	private int[] screenTop;
	private int[] screenBottom;
	/**
	 * Running pixel height of each column, used by getMinHeightLL to choose where the next cell
	 * goes.
	 */
	private int[] mColumHeight;
	private LinearLayout mContainer;
	private LazyScrollView mScrollView;
	private int mColumnWidth = 0;
	private int mScrollHeight = 0;
	private static final int COLUMN_COUNT = 2;
	private List<HomeGoodsBean> mDataList;

	private static final int PADDING = 6;
	private int mPicCount = 0;
	private int mWaterFallRequestCount = 1;
	/**
	 * Per column, maps a cell's 1-based position to the column height at that cell's bottom; for
	 * example, cells 200 and 180 px tall give {1:200, 2:380}.
	 */
	private HashMap<Integer, Integer>[] cellTotalHeight = null;
	/**
	 * Number of cells placed in each column; it caps how far screenBottom can advance.
	 */
	private int[] lineCellCount;

	/**
	 * Guards getData: a batch is added only while this is true, and getData resets it, so each
	 * scroll to the bottom adds at most one batch.
	 */
	private boolean isloading = false;

	private int ImageView_size;
	private TextView loading;

	private String money;
	private String zhe;
	private String yuanjia;
	private String xianjia;
	/** Over https, as the purchase URL carries the device id. */
	private String tao_url = "https://cloud.shop.example/goto/item.php?id=";
	private String yijia_url = "&app_id=YOUR_APP_ID&app_oid=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		setContentView(R.layout.ac_detail_layout);

		loading = (TextView) findViewById(R.id.loading);
		money = getString(R.string.money);
		zhe = getString(R.string.zhe);
		yuanjia = getString(R.string.yuanjia);
		xianjia = getString(R.string.xianjia);

		// Without an intent there are no extras to show, so the activity closes at once.
		if (intent == null) {
			finish();
		} else {
			detail_img_url = intent.getStringExtra("pic_url");
			detail_title = intent.getStringExtra("title");
			detail_id = intent.getStringExtra("id");
			detail_txt = intent.getStringExtra("name");
			detail_price = intent.getStringExtra("price");
			detail_by = intent.getStringExtra("by");

			ac_price_by = (TextView) findViewById(R.id.ac_price_by);

			// The price-by label stays visible only when the "by" extra is exactly "yes"; a
			// missing extra hides it.
			if (detail_by == null || !detail_by.equals("yes")) {
				ac_price_by.setVisibility(View.INVISIBLE);
			}

			detail_like_spc = (RelativeLayout) findViewById(R.id.detail_like_spc);
			// Alpha 100 of 255 leaves the keyword panel's background partly transparent.
			detail_like_spc.getBackground().setAlpha(100);
			ac_detail_btn_buy = (Button) findViewById(R.id.ac_detail_btn_buy);
			ac_detail_btn_buy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The null check on MainActivity.mImageLoader selects the link: when null, the
					// URL is built here from the item id, device id, app version and channel;
					// otherwise MainActivity's static URL parts are used.
					if (MainActivity.mImageLoader == null) {
						JuSystem.setContext(GoodsDetailActivity.this);
						String params = yijia_url + JuSystem.getImei() + "&app_version=" + JuSystem.getAppVersionName()
								+ "&app_channel=" + getResources().getString(R.string.channel) + "&sche=wsl_hjkj";
						Intent intent = new Intent(GoodsDetailActivity.this, TaobaoActivity.class);
						intent.putExtra("url", tao_url + detail_id + params);
						startActivity(intent);
					} else {
						Intent intent = new Intent(GoodsDetailActivity.this, TaobaoActivity.class);
						intent.putExtra("url", MainActivity.tao_url + detail_id + MainActivity.yijia_url);
						startActivity(intent);
					}
				}
			});

			btn_detail_back = (Button) findViewById(R.id.btn_detail_back);
			btn_detail_back.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});


			love_keys = (TextView) findViewById(R.id.love_keys);
			// The keyword panel starts hidden and appears only through anim_like_display once
			// InitAsyncTask returns non-empty text.
			detail_like_spc.setVisibility(View.GONE);

			anim_like_display = AnimationUtils.loadAnimation(this, R.anim.pop_display);
			anim_like_display.setAnimationListener(display_listener);

			anim_like_gone = AnimationUtils.loadAnimation(this, R.anim.pop_gone);
			anim_like_gone.setAnimationListener(gone_listener);

			love_exit_btn = (ImageView) findViewById(R.id.love_exit_btn);
			love_exit_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					detail_like_spc.startAnimation(anim_like_gone);
				}
			});

			ac_detail_img = (ImageView) findViewById(R.id.ac_detail_img);
			ac_detail_txt = (TextView) findViewById(R.id.ac_detail_txt);
			ac_detail_txt.setText(detail_txt);

			String[] array = detail_price.split("@");

			ac_price_now = (TextView) findViewById(R.id.ac_price_now);
			ac_price_now.setText(xianjia + array[0]);
			ac_price_old = (TextView) findViewById(R.id.ac_price_old);
			ac_price_old.setText(yuanjia + array[1]);
			ac_price_zhe = (TextView) findViewById(R.id.ac_price_zhe);
			ac_price_zhe.setText(array[2] + zhe);

			// A square of screen width by screen width, placed under the header, so the main image
			// fills the full width.
			RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(Configure.screenWidth, Configure.screenWidth);
			img_params.addRule(RelativeLayout.BELOW, R.id.ac_detail_header);
			ac_detail_img.setLayoutParams(img_params);
			ac_detail_img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (MainActivity.mImageLoader == null) {
						JuSystem.setContext(GoodsDetailActivity.this);
						String params = yijia_url + JuSystem.getImei() + "&app_version=" + JuSystem.getAppVersionName()
								+ "&app_channel=" + getResources().getString(R.string.channel) + "&target=present";
						Intent intent = new Intent(GoodsDetailActivity.this, TaobaoActivity.class);
						intent.putExtra("url", tao_url + detail_id + params);
						startActivity(intent);
					} else {
						Intent intent = new Intent(GoodsDetailActivity.this, TaobaoActivity.class);
						intent.putExtra("url", MainActivity.tao_url + detail_id + MainActivity.yijia_url);
						startActivity(intent);
					}
				}
			});

			// The shared loader is configured here only when MainActivity has not set it up;
			// either way the singleton displays the main image.
			if (MainActivity.mImageLoader == null) {
				initImageLoader(this);
				ImageLoader.getInstance().displayImage(detail_img_url, ac_detail_img);
			} else
				ImageLoader.getInstance().displayImage(detail_img_url, ac_detail_img);

			mDataList = new ArrayList<HomeGoodsBean>();
			initView();
			// Similar items and keywords load on separate tasks, so the banner does not wait for
			// the waterfall.
			new DataLoadAsyncTask().execute(1);
			new InitAsyncTask().execute(1);
		}
	}

	/**
	 * Configures the global ImageLoader singleton with 10 worker threads, a 4 MB LRU memory cache,
	 * one cached size per image, and RGB_565 bitmaps, which use two bytes per pixel instead of
	 * four.
	 */
	static void initImageLoader(Context context) {
		StorageUtils.getCacheDirectory(context);

		DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new ImageDisplayer()).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(10).threadPriority(Thread.NORM_PRIORITY - 1)
				.memoryCache(new LruMemoryCache(1024 * 1024 * 4)).denyCacheImageMultipleSizesInMemory().defaultDisplayImageOptions(options).build();

		ImageLoader.getInstance().init(config);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Scans every network the system reports and returns true only for a connected one whose type
	 * name is "WIFI"; a missing service or list yields false.
	 */
	private boolean isWiFiActive() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private class DataLoadAsyncTask extends AsyncTask<Integer, Integer, String> {

		private JSONObject response;

		public DataLoadAsyncTask() {
		}

		@Override
		protected String doInBackground(Integer... params) {

			// Blocking network fetch, allowed here because doInBackground runs on a worker thread.
			String json_data = JuSystem.getDataFromUrl(sv_api_samilar.replace("numid", detail_id));

			try {
				response = new JSONObject(json_data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// If the JSON failed to parse, response is still null and parsing adds nothing, so
			// initData finds an empty list and places no cells.
			parseSimilarResponse(response);
			// Set before initData so the isloading guard in getData lets the first batch through.
			isloading = true;
			initData();

			// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the empty
			// onPostExecute does not run for this task.
			cancel(true);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

	private int goods_size = 0;

	/**
	 * The "data" field is read as a string and parsed again as an array; each element becomes a
	 * HomeGoodsBean appended to mDataList.
	 */
	private void parseSimilarResponse(JSONObject response) {
		if (response != null) {
			try {
				String data = response.getString("data");

				JSONArray jsonarray = new JSONArray(data);
				int length = jsonarray.length();

				// goods_size keeps the full count so AddItem2Container can tell when the last item
				// has been placed.
				goods_size = length;
				for (int i = 0; i < length; i++) {
					HomeGoodsBean goods = new HomeGoodsBean();
					JSONObject object = jsonarray.getJSONObject(i);
					goods.setNum_iid(object.optString("num_iid"));
					goods.setTitle(object.optString("title"));
					// The image URL gets a size suffix from Configure.ImageView_Size; for a size
					// of 300 it ends in "_300x300.jpg".
					goods.setPic_url(object.optString("pic_url") + "_" + Configure.ImageView_Size + "x" + Configure.ImageView_Size + ".jpg");
					goods.setOrigin_price(object.optString("origin_price"));
					goods.setNow_price(object.optString("now_price"));
					goods.setUrl(object.optString("url"));
					goods.setSoldQuantity(object.optString("soldQuantity"));
					goods.setDiscount(object.optString("discount"));
					goods.setCurrentQuantity(object.optString("currentQuantity"));
					goods.setTotal_love_number(object.optString("total_love_number"));

					// Cells are square, using the column image size computed in initView.
					goods.setImgheight(ImageView_size);
					goods.setImgwidth(ImageView_size);

					// onDestroy sets the list to null, so a parse that finishes after destruction
					// stores nothing.
					if (mDataList != null)
						mDataList.add(goods);

				}
			} catch (JSONException e) {
				// Items parsed before the failing element stay in the list.
				e.printStackTrace();
			}
		}
	}

	private class InitAsyncTask extends AsyncTask<Integer, Integer, String> {

		private String keys = "";

		public InitAsyncTask() {
		}

		@Override
		protected String doInBackground(Integer... params) {
			keys = JuSystem.getDataFromUrl(sv_api_keys.replace("numid", detail_id));
			return null;
		}

		@Override
		protected void onPostExecute(String result) {


			// Panel, click target and show animation are set up only for non-empty keyword text;
			// the tap passes that text to Ac_found_detail.
			if (!keys.equals("")) {
				love_keys.setText(keys);

				detail_like_spc.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent i = new Intent(GoodsDetailActivity.this, Ac_found_detail.class);
						i.putExtra("keyword", keys);
						startActivity(i);

					}
				});

				detail_like_spc.startAnimation(anim_like_display);
			}

			super.onPostExecute(result);

		}
	}

	private void initView() {
		mContainer = (LinearLayout) findViewById(R.id.detail_similar_layout);
		mScrollView = (LazyScrollView) findViewById(R.id.detail_sv);



		mScrollView.setScrollListener(new LazyScrollView.ScrollListener() {

			@Override
			public void scrollToBottom() {
				// Reaching the bottom loads the next batch of two items only when no load is
				// already in progress.
				if (!isloading) {
					isloading = true;
					getData(mWaterFallRequestCount);
				}
			}

			// Tracks the visible cell range per column and recycles cells scrolled far off screen
			@Override
			public void onAutoLoad(int l, int t, int oldl, int oldt) {
				// scroll_height is the scroll view's own measured height, while mScrollHeight is
				// the full display height captured in initView.
				scroll_height = mScrollView.getMeasuredHeight();

				// Scrolling down moves each column's window forward; scrolling up moves it back.
				if (t > oldt) {
					for (int columnID = 0;; columnID++) {
						if (columnID < COLUMN_COUNT) {
							if (null == screenTop || null == cellTotalHeight || null == screenBottom)
								return;

							// A column that still fits on the display has no window to move.
							if (screenBottom[columnID] == 0)
								return;
							LinearLayout column_ll = (LinearLayout) mContainer.getChildAt(columnID);
							// Once the scroll offset passes the bottom of the top cell, screenTop
							// advances and the cell three positions above it is recycled, keeping
							// a small buffer above the view.
							if (screenTop[columnID] < cellTotalHeight[columnID].size() + 1) {
								if (t > cellTotalHeight[columnID].get(screenTop[columnID])) {
									if ((screenTop[columnID] - 3) > 0) {
										View view = column_ll.getChildAt(screenTop[columnID] - 3);
										WaterFallCell cell = (WaterFallCell) (view.findViewById(R.id.water_fall_item_cell));
										cell.recycle();
									}
									screenTop[columnID]++;
								}
							}

							// The bottom edge advances when the viewport's lower edge passes the
							// bottom of the current last visible cell, but never beyond the number
							// of placed cells.
							if (t + mScrollHeight > cellTotalHeight[columnID].get(screenBottom[columnID])) {
								if (screenBottom[columnID] + 1 <= lineCellCount[columnID])
									screenBottom[columnID]++;
							}
						} else
							break;
					}
				} else {
					for (int columnID = 0;; columnID++) {
						if (columnID < COLUMN_COUNT) {
							LinearLayout column_ll = (LinearLayout) mContainer.getChildAt(columnID);
							if (null == screenTop || null == screenBottom || null == cellTotalHeight)
								return;
							// Moving up, screenTop steps back when the previous cell's bottom lies
							// below the offset, so that cell is visible again.
							if (screenTop[columnID] > 1) {
								if (cellTotalHeight[columnID].get(screenTop[columnID] - 1) > t) {
									screenTop[columnID]--;
								}
							}
							// A cell six positions above screenBottom that now lies wholly below
							// the viewport is recycled and the window shrinks; windows of six or
							// fewer cells are left alone.
							if (screenBottom[columnID] > 6) {
								if (cellTotalHeight[columnID].get(screenBottom[columnID] - 6) > (scroll_height + t)) {
									View view = column_ll.getChildAt(screenBottom[columnID] - 6);
									WaterFallCell cell = (WaterFallCell) (view.findViewById(R.id.water_fall_item_cell));
									cell.recycle();

									screenBottom[columnID]--;
								}
							}
						} else
							break;
					}

				}

				// Back at the very top, the first ten cells of each column are reloaded.
				if (t == 0) {
					for (int i = 0; i < COLUMN_COUNT; i++) {
						LinearLayout column_ll = (LinearLayout) mContainer.getChildAt(i);
						for (int j = 0; j < 10; j++) {
							LinearLayout rl = (LinearLayout) column_ll.getChildAt(j);
							if (rl != null) {
								WaterFallCell cell = (WaterFallCell) (rl.findViewById(R.id.water_fall_item_cell));
								cell.reload();
							}
						}
					}
				}

			}

			@Override
			public void stopScroll(int nowY) {

				// Reloading is posted as message 2 so it runs in mHandler's handleMessage.
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.arg1 = nowY;
				mHandler.sendMessage(msg);
			}

		});

		Display display = getWindowManager().getDefaultDisplay();
		mColumnWidth = display.getWidth() / 2;
		mScrollHeight = display.getHeight();

		// Subtracts padding from the half-screen column width: 2*6 is removed, 6/2 = 3 is added
		// back and 5 more is taken off, so a 720 px display gives 360 - 12 + 3 - 5 = 346.
		ImageView_size = mColumnWidth - 2 * PADDING + PADDING / 2;
		ImageView_size = ImageView_size - 5;

		// Creates one vertical LinearLayout per column; message 1 later looks up these children of
		// mContainer by column index.
		for (int i = 0; i < COLUMN_COUNT; i++) {
			LinearLayout ll = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mColumnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

			ll.setPadding(0, PADDING, 0, PADDING);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(params);
			mContainer.addView(ll);
		}
	}

	/**
	 * Resets all per-column tracking to zero and empty maps, then places the first batch if any
	 * similar items were parsed; it runs on the data task's worker thread.
	 */
	private void initData() {
		cellTotalHeight = new HashMap[COLUMN_COUNT];
		lineCellCount = new int[COLUMN_COUNT];
		screenTop = new int[COLUMN_COUNT];
		screenBottom = new int[COLUMN_COUNT];
		mColumHeight = new int[COLUMN_COUNT];

		for (int i = 0; i < mColumHeight.length; i++) {
			mColumHeight[i] = 0;
		}

		for (int i = 0; i < COLUMN_COUNT; i++) {
			lineCellCount[i] = 0;
			cellTotalHeight[i] = new HashMap<Integer, Integer>();
		}
		if (null != mDataList && mDataList.size() > 0)
			getData(mWaterFallRequestCount);
	}

	/**
	 * requestCount is not read; the batch always starts at mPicCount.
	 */
	private void getData(int requestCount) {
		if (isloading) {

			AddItem2Container(mDataList);
			mWaterFallRequestCount++;

			mScrollView.completeLoad();
			isloading = false;
		}
	}

	/**
	 * Adds up to page_size (two) items starting at mPicCount; with five items, calls place 0–1,
	 * 2–3 and then 4, and later calls add nothing.
	 */
	private void AddItem2Container(List<HomeGoodsBean> list) {
		int page_size = 2;
		int page_curr_index = mPicCount;
		int index = 0;
		LayoutInflater inflater = LayoutInflater.from(this);
		if (list != null) {
			while (index < page_size & page_curr_index < list.size()) {
				HomeGoodsBean item = list.get(page_curr_index);
				mPicCount++;
				index++;
				page_curr_index++;


				View contentView = inflater.inflate(R.layout.smilar_water_fall_item, null);


				WaterFallCell cell = (WaterFallCell) (contentView.findViewById(R.id.water_fall_item_cell));
				cell.setmColumnWidth(ImageView_size);
				cell.setmItem(item);
				cell.setmCount(mPicCount);
				cell.setmContentView(contentView);
				cell.setmHandler(mHandler);
				// Each cell gets mHandler, whose message 1 expects a WaterFallCell in obj and adds
				// it to a column.
				cell.startResize();
				// The finished label is set through runOnUiThread because this method can run on
				// the data task's worker thread.
				if (mPicCount == goods_size) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loading.setText(R.string.loadfinished);
						}
					});
				}
			}
		}
	}

	/**
	 * Created during activity construction, so this Handler is bound to the main thread's looper
	 * and both cases touch views on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					WaterFallCell cell = (WaterFallCell) msg.obj;
					// Each new cell goes to the currently shorter column; with heights {300, 250}
					// it picks column 1.
					int id = getMinHeightLL();

					cell.setmColumn(id);
					LinearLayout lineView = (LinearLayout) mContainer.getChildAt(id);

					LinearLayout cell_parent = (LinearLayout) cell.getmContentView();
					TextView fall_item_txt = (TextView) cell_parent.findViewById(R.id.guang_item_txt);
					fall_item_txt.setText(cell.getmItem().getTitle());

					TextView fall_item_price_now = (TextView) cell_parent.findViewById(R.id.guang_item_now_price);
					fall_item_price_now.setText(money + cell.getmItem().getNow_price());

					TextView fall_item_price_orl = (TextView) cell_parent.findViewById(R.id.guang_item_old_price);
					fall_item_price_orl.setText(money + cell.getmItem().getOrigin_price());
					fall_item_price_orl.getPaint().setFlags(
							fall_item_price_orl.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

					TextView guang_item_zhe = (TextView) cell_parent.findViewById(R.id.guang_item_zhe);
					guang_item_zhe.setText(cell.getmItem().getDiscount() + zhe + "  ");

					// Measuring with unspecified specs gives the cell a height before layout,
					// which the column height bookkeeping needs.
					cell_parent.measure(0, 0);
					lineView.addView(cell_parent);

					// The child count after adding is the cell's 1-based position in its column,
					// matching the keys of cellTotalHeight.
					cell.setmID(lineView.getChildCount());

					mColumHeight[id] += cell_parent.getMeasuredHeight();

					lineCellCount[id]++;

					// While a column fits within the display its window starts at cell 1; the
					// first cell that overflows it becomes the initial screenBottom, which is set
					// only once.
					if (mColumHeight[id] <= mScrollHeight) {
						screenTop[id] = 1;
					} else {
						if (screenBottom[id] == 0) {
							screenBottom[id] = lineCellCount[id];
						}
					}

					cellTotalHeight[id].put(lineCellCount[id], mColumHeight[id]);
					ImageLoader.getInstance().displayImage(cell.getmItem().getPic_url(), cell);
				}

				break;

			case 2:
				for (int id = 0; id < COLUMN_COUNT; id++) {
					if (null == screenTop || null == screenBottom)
						return;
					LinearLayout lineView = (LinearLayout) mContainer.getChildAt(id);
					// Reloads child indexes from screenTop-2 up to screenBottom-1, skipping index
					// 0 and below; for screenTop 3 and screenBottom 7 that is children 1 to 6.
					for (int i = (screenTop[id] - 1); i < (screenBottom[id] + 1); i++)
						if (i - 1 > 0) {
							WaterFallCell cell = (WaterFallCell) (lineView.getChildAt(i - 1).findViewById(R.id.water_fall_item_cell));
							cell.reload();
						}
				}
			}
		};
	};

	/**
	 * The panel is made visible when the show animation starts, so the animation is seen.
	 */
	private Animation.AnimationListener display_listener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			detail_like_spc.setVisibility(View.VISIBLE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
		}
	};

	/**
	 * The panel is hidden only after the hide animation ends, so the fade-out plays before it
	 * disappears.
	 */
	private Animation.AnimationListener gone_listener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			detail_like_spc.setVisibility(View.GONE);
		}
	};

	/**
	 * Returns the index of the first shortest column, so ties go to column 0; when heights are not
	 * yet set it returns 0.
	 */
	private int getMinHeightLL() {
		int m = 0;
		if (null != mColumHeight) {
			int len = mColumHeight.length;
			for (int i = 0; i < len; i++) {
				if (mColumHeight[i] < mColumHeight[m]) {
					m = i;
				}
			}
		}
		return m;

	}

	@Override
	protected void onDestroy() {
		// After this the list is null, and parseSimilarResponse checks for that before adding
		// items.
		mDataList.clear();
		mDataList = null;
		System.gc();
		super.onDestroy();

	}

}
