/*
 * Shows one category of goods, whose id and title come from the launching Intent, as a
 * pull-to-refresh list that grows one page at a time. Each load is a DataLoadAsyncTask. It reads
 * the page at offset index*pagesize from c_url in the background. Then, on the UI thread, it
 * merges that page into mDataList, creates the adapter on the first result and advances index.
 * Pulling down resets index to 0, so the first page replaces the list; scrolling to the end loads
 * the next page through callback, one load at a time. Tapping a row opens the item in one of two
 * activities, chosen by MainActivity.Click_param.
 */
package com.jaltaren.kdyj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltaren.adapter.BucketListAdapter;
import com.jaltaren.model.GuangBean;
import com.jaltaren.util.Configure;
import com.jaltaren.util.JuSystem;
import com.jaltaren.views.AutoLoadListener;
import com.jaltaren.views.AutoLoadListener.AutoLoadCallBack;
import com.jaltaren.views.LazyScrollView;
import com.jaltaren.views.PullToRefreshBase;
import com.jaltaren.views.PullToRefreshListView;
import com.rp.hjkj.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ac_guang_detail extends Activity {
	private PullToRefreshListView gv_guang_view;
	private LazyScrollView sv_guang_view;
	private String cid;
	private View footer;
	/**
	 * Two columns; initview splits the screen width evenly between them.
	 */
	private int COLUMN_COUNT = 2;
	private int Padding = 0;
	private MyBucketAdapter adapter;
	private Button btn_guang_back;
	private ImageLoader imageloader;
	private LayoutInflater inflater;
	private List<GuangBean> mDataList;
	private String Guang_TAG = "guang";
	private String c_url = "http://shop.example/view/tmzk_api.php?cid=@cid&start=@start"+MainActivity.yijia_url;
	private RelativeLayout refresh_header;
	/**
	 * Static, so every instance of this activity shares it; it holds the number of the next page
	 * to load and is reset to 0 in onCreate and on refresh.
	 */
	private static int index = 0;
	/**
	 * Rows per page: the offset step for each load and the most rows a first-page load keeps.
	 */
	private int pagesize = 20;
	private TextView guang_title;
	private String curr_index;
	private int Column_width;
	private int ImageView_size;
	private ProgressBar loading_bar;
	private String title = "";
	private String money;
	private String zhe;
	/** The load started last; a scroll to the end starts the next one only once it has finished. */
	private DataLoadAsyncTask loadTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_guang_detail);
		footer = View.inflate(Ac_guang_detail.this, R.layout.footer, null);
		guang_title = (TextView) findViewById(R.id.guang_title);
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		// money is put before each price and zhe after each discount in the rows.
		money = getResources().getString(R.string.money);
		zhe = getResources().getString(R.string.zhe);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataList = new ArrayList<GuangBean>();
		btn_guang_back = (Button) findViewById(R.id.btn_guang_back);
		btn_guang_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");
		title = intent.getStringExtra("name");
		guang_title.setText(title);
		initview();
		// index is static, so a value left by another instance is cleared before the first load.
		index = 0;
		loadTask = new DataLoadAsyncTask();
		// The argument is not read; doInBackground always uses index, which is 0 here.
		loadTask.execute(1);
	}
	private void initview(){
		// With a 720-pixel-wide screen: Padding 24, Column_width 360, and a square image side of
		// 336.
		Padding = Configure.screenWidth / 30;
		Column_width = Configure.screenWidth/COLUMN_COUNT;
		ImageView_size = Column_width - Padding;
	    gv_guang_view = (PullToRefreshListView) findViewById(R.id.gv_guang_view);
		// A transparent selector keeps a pressed row from being drawn with a highlight.
		gv_guang_view.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_guang_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Back to the first page; onPostExecute then overwrites the rows and trims the
				// rest.
				index = 0;
				loadTask = new DataLoadAsyncTask();
				loadTask.execute(index);
			}
		});
		AutoLoadListener alistener = new AutoLoadListener(callback); 
		gv_guang_view.setOnScrollListener(alistener);
	}
	protected void onDestroy() {
		// A load still running is dropped, so it never reaches the list emptied here.
		loadTask.cancel(true);
		mDataList.clear();
		mDataList = null;
		System.gc();
		super.onDestroy();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}
	private class DataLoadAsyncTask extends AsyncTask<Integer, Integer, String> {
		private JSONObject response;
		/** The goods read in the background, placed into mDataList on the UI thread. */
		private List<GuangBean> page = new ArrayList<GuangBean>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar is shown only for first-page loads, whether they come from onCreate
			// or from a refresh.
			if(index == 0 && loading_bar!=null)
				loading_bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Offset example: with index 2 and pagesize 20, @start becomes 40. index is read on
			// the worker thread at the moment of the request.
			String json_data = JuSystem.getDataFromUrl(c_url.replace("@cid", cid).replace("@start", index*pagesize+""));
			try {
				response = new JSONObject(json_data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Any failure here cancels the task, including a response that did not parse.
			// AsyncTask then skips onPostExecute, so index is not advanced and the next load asks
			// for the same page again; onCancelled closes the loading bar and the refresh header.
			try {
				 String data = response.getString("list");
				final JSONArray jsonarray = new JSONArray(data);
				int length = jsonarray.length();
				for (int i = 0; i < length; i++) {
					GuangBean goods = new GuangBean();
					final JSONObject object = jsonarray.getJSONObject(i);
					// Each setter is called only when its key is present in the item, so a missing
					// key leaves that setter uncalled.
					if (object.has("title"))
						goods.setTitle(object.optString("title"));
					if (object.has("pic_path"))
						goods.setPic_url(object.optString("pic_path"));
					if (object.has("price_with_rate"))
						goods.setOrigin_price(object.optString("price_with_rate"));
					if (object.has("price"))
						goods.setNow_price(object.optString("price"));
					// item_id is stored twice, as the url and as the num_iid that the row click
					// uses.
					if (object.has("item_id"))
						goods.setUrl(object.optString("item_id"));
					if (object.has("sold"))
						goods.setSoldQuantity(object.optString("sold"));
					if (object.has("discount"))
						goods.setState(object.optString("discount"));
					if (object.has("item_id"))
						goods.setNum_iid(object.optString("item_id"));
					page.add(goods);
				}

			} catch (Exception e) {
				cancel(true);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The goods are placed here, on the UI thread that the list view reads the list on.
			for (int i = 0; i < page.size(); i++) {
				GuangBean goods = page.get(i);
				// first page replaces the existing items in place and drops anything beyond it
				if (index == 0) {
					// Items past pagesize in a first-page response are ignored. Rows are
					// overwritten in place.
					if (i < pagesize) {
						// For example, with 40 rows loaded and a 20-item refresh, each i here is
						// below the list size, so rows 0 to 19 are replaced in place and the trim
						// below removes rows 39 down to 20. With an empty list every row is
						// appended instead.
						if (mDataList.size() < (i + 1))
							mDataList.add(goods);
						else
							mDataList.set(i, goods);
					}
				} else
					mDataList.add(goods);
			}
			// The list is then cut back to the first page, which drops pages appended by earlier
			// scrolling, also when the page is short or empty.
			if (index == 0)
				for (int k = mDataList.size() - 1; k >= Math.min(page.size(), pagesize); k--)
					mDataList.remove(k);

			// The adapter is built once, on the first result that arrives. The footer is added
			// before setAdapter, which older ListView versions require.
			if (adapter == null) {
				adapter = new MyBucketAdapter(Ac_guang_detail.this, mDataList,mDataList.size());
				adapter.enableAutoMeasure(JuSystem.PixelsToDip(Column_width));
				 gv_guang_view.getRefreshableView().addFooterView(footer);
				gv_guang_view.getRefreshableView().setAdapter(adapter);
			} else {
				// Only a refresh that arrives after the adapter exists closes the pull-down
				// header; scroll loads have no header to close.
				if (index == 0)
					gv_guang_view.onRefreshComplete();
			}
			if(index == 0 && loading_bar.getVisibility() != View.GONE)
				loading_bar.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			// After a refresh index becomes 1, so the next scroll load asks for offset pagesize,
			// which is 20.
			index++;
			super.onPostExecute(result);
			cancel(true);
		}

		@Override
		protected void onCancelled() {
			loading_bar.setVisibility(View.GONE);
			gv_guang_view.onRefreshComplete();
		}

	}
	class MyBucketAdapter extends BucketListAdapter<GuangBean> {
		public MyBucketAdapter(Activity ctx,List<GuangBean> elements,Integer bucketSize) {
			super(ctx,elements,bucketSize);
		}
		/**
		 * Reuses convertView's cached GuangHolder when one is given. A new view gets its square
		 * image size, margins and strike-through price paint set once, and these stay fixed for
		 * the life of that view.
		 */
		@Override
		protected View getBucketElement(int position, final GuangBean goods, View convertView) {
			GuangHolder holder = null;
			 if(convertView==null){
				 convertView=inflater.inflate(R.layout.ac_guang_item,null);
		   				holder=new GuangHolder();

				 holder.guang_item_img = (ImageView)convertView.findViewById(R.id.guang_item_img);
		RelativeLayout.LayoutParams img_params =new RelativeLayout.LayoutParams(ImageView_size, ImageView_size);
		img_params.setMargins(10, 10, 10, 10);
		img_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		img_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		holder.guang_item_img.setLayoutParams(img_params);
		holder.guang_item_txt = (TextView) convertView.findViewById(R.id.guang_item_txt);
		holder.guang_item_now_price = (TextView) convertView.findViewById(R.id.guang_item_now_price);
		holder.guang_item_old_price = (TextView) convertView.findViewById(R.id.guang_item_old_price);
		// The strike-through flag is OR-ed into the existing paint flags, so the other flags are
		// kept.
		holder.guang_item_old_price.getPaint().setFlags(
				holder.guang_item_old_price.getPaintFlags() | TextPaint.STRIKE_THRU_TEXT_FLAG);
		holder.guang_item_zhe = (TextView) convertView.findViewById(R.id.guang_item_zhe);
        convertView.setTag(holder);
			 }else {
		        	holder = (GuangHolder)convertView.getTag();
		        }
			 holder.guang_item_txt.setText(goods.getTitle());
			 holder.guang_item_now_price.setText(money+goods.getOrigin_price());
			 holder.guang_item_old_price.setText(money+goods.getNow_price());
			 holder.guang_item_zhe.setText(goods.getState()+zhe);
			 // The last picture url set on this image; it is compared below so that a recycled row
			 // already showing this picture is not reloaded.
			 String thumbTag = (String) holder.guang_item_img.getTag();
				// A new listener on every bind, so a recycled view opens the goods it now shows
				// rather than the one it was built for.
				convertView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Click_param "1" opens TaobaoActivity with a url built from num_iid; any
						// other value opens GoodsDetailActivity.
						if(MainActivity.Click_param.equals("1")){
							 Intent intent = new Intent(Ac_guang_detail.this, TaobaoActivity.class);
							 intent.putExtra("url", MainActivity.tao_url+goods.getNum_iid()+MainActivity.yijia_url);
							 startActivity(intent);
						}else{
							Intent intent = new Intent(Ac_guang_detail.this, GoodsDetailActivity.class);
							intent.putExtra("id", goods.getNum_iid());
							intent.putExtra("title", goods.getTitle());
							intent.putExtra("pic_url", goods.getPic_url());
							intent.putExtra("name", goods.getTitle());
							intent.putExtra("price", goods.getOrigin_price()+"@"+goods.getNow_price()+"@"+goods.getState());
							startActivity(intent);
							
						}
					}
				});
			    if (thumbTag == null || !thumbTag.equals(goods.getPic_url())) {
					
			         ImageLoader.getInstance().displayImage(goods.getPic_url(), holder.guang_item_img);
			    }
			    
			    // Stored after the check, so the next bind of this view compares against the url
			    // it now shows.
			    holder.guang_item_img.setTag(goods.getPic_url());
			return convertView;
		}
		
	}
	
	/**
	 * Caches the row's child views in the view's tag, so rebinding skips findViewById.
	 */
	static class GuangHolder {

		ImageView guang_item_img;
		TextView guang_item_txt, guang_item_old_price,
				guang_item_now_price, guang_item_zhe;
	}

 /**
  * AutoLoadListener calls this when the list is scrolled to its end. The page loaded is set by
  * index, not by the argument 1, so no load starts while the last one runs: both would read the
  * same index.
  */
 AutoLoadCallBack callback = new AutoLoadCallBack() { 
@Override 
public void execute() { 
	// Locks the callback object itself, so the status check and the start of a new task happen
	// together.
	synchronized (this) {
		// A failed or cancelled task also reaches FINISHED, so the next scroll to the end retries
		// the same page.
		if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadTask = new DataLoadAsyncTask();
			loadTask.execute(1);
		}
	}

} 
 
 
};

}
