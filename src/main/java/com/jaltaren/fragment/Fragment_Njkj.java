/*
 * Shows two swipeable pages of discounted goods, today's by category and tomorrow's, each in a
 * pull-to-refresh list whose rows come from MyBucketAdapter. The first time a page becomes
 * primary, DataLoadTodayTask or DataLoadTomTask fetches one JSON response and parses its "list"
 * array into HomeGoodsBean items. All of the items go into a total list, and the first eight go
 * into the list the adapter shows. Scrolling to the end runs TodDataReLoad or TomDataReLoad, which
 * copy the next eight from the total list on the UI thread without a new request. A row of
 * category buttons, built on a worker thread, restarts the today load for the chosen category, and
 * onDestroyView resets paging and adapters so a recreated view loads afresh.
 */
package com.jaltaren.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltaren.adapter.BucketListAdapter;
import com.jaltaren.kdyj.GoodsDetailActivity;
import com.jaltaren.kdyj.MainActivity;
import com.jaltaren.kdyj.TaobaoActivity;
import com.jaltaren.model.HomeGoodsBean;
import com.jaltaren.util.Configure;
import com.jaltaren.util.Is_First_Loader;
import com.jaltaren.util.JuSystem;
import com.jaltaren.views.AutoLoadListener;
import com.jaltaren.views.PullToRefreshBase;
import com.jaltaren.views.PullToRefreshListView;
import com.rp.hjkj.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Njkj extends Fragment{
	
	/**
	 * Each instance keeps its own page position and category, so a new one starts at the first.
	 */
	private int curr_tod_index=1;
	private int curr_tom_index=1;
	
	/**
	 * Category id of the last today load, which pull-to-refresh reuses; 0 is the first entry of
	 * the category array and is what a new view asks for first.
	 */
	private int current_cid=0;
	
	/**
	 * Items the today list shows: the first page of the response, grown by one page each time the
	 * list is scrolled to its end. Each adapter is built on this same list object.
	 */
	private List<HomeGoodsBean> tod_DataList;
	private List<HomeGoodsBean> tom_DataList;
	
	/**
	 * Every item of the last today response. DataLoadTodayTask clears it before each request, and
	 * the paging tasks copy from it.
	 */
	private List<HomeGoodsBean> tod_total_data;
	private List<HomeGoodsBean> tom_total_data;
	
	/**
	 * Null until the first non-empty load and again after onDestroyView, which is how the load
	 * tasks know to attach the footer and a fresh adapter.
	 */
	private MyBucketAdapter td_adapter;
	private MyBucketAdapter tm_adapter;
	
	private ProgressBar tod_loading;
	private ProgressBar tom_loading;
	
	
	/**
	 * Width of one column in pixels, half the screen, set in initsize.
	 */
	private int td_Column_width;
	private int tm_Column_width;
	private int Padding;
	private PullToRefreshListView td_ptr_gv;
	private PullToRefreshListView tm_ptr_gv;
	
	private View td_footer;
	private View tm_footer;
	private TextView td_Footer_txt;
	private TextView tm_Footer_txt;
	
	/**
	 * Number of pager pages, also the size of view_array and HasLoadedArray; index 0 is today and
	 * 1 is tomorrow.
	 */
	private int COLUMN_COUNT=2;
	
	private RelativeLayout[] view_array=new RelativeLayout[COLUMN_COUNT];
	
	/**
	 * Currency prefix and discount suffix from resources, placed around the prices and the
	 * discount in each row.
	 */
	private String money;
	private String zhe;
	
	private LayoutInflater inflater;
	
	
	private Animation top_in,top_out;
	private Animation cats_in,cats_out;
	private LinearLayout vg_top_layout;
	private LinearLayout cats_bar;
	private HorizontalScrollView cats_scroll;
	
	private String[] Cats;
	
	private TextView today_txt;
	private TextView tom_txt;
	
	
	/**
	 * Side of the square item image in pixels: a column width less the padding.
	 */
	private int ImageView_size_today;
	private int ImageView_size_tom;

	/**
	 * Items per page. The response fills the first page, and each scroll to the end adds one more.
	 */
	private int tom_page_size=8;
	private int tod_page_size=8;
	
	
	/**
	 * One flag per pager page, set the first time setPrimaryItem sees that page, so its data loads
	 * only once per view.
	 */
	private boolean[] HasLoadedArray=new boolean[COLUMN_COUNT];
	
	private ViewPager vp_jkj;
	
	/**
	 * True until the first today load finishes, so if_first_loader hears of it once per fragment
	 * instance; onDestroyView does not reset it.
	 */
	private boolean isfirst=true;
	private Is_First_Loader if_first_loader;
	
	public Fragment_Njkj(){}
	/**
	 * Lets the code that creates the fragment receive the first-load signal; onCreate falls back
	 * to the host activity when none was given.
	 */
	public Fragment_Njkj(Is_First_Loader if_first_loader) {
		this.if_first_loader=if_first_loader;
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The system recreates this fragment through the no-argument constructor; its host is then
		// the one to tell of the first load.
		if(if_first_loader==null)
			if_first_loader=(Is_First_Loader)getActivity();
		// Sizes depend only on Configure.screenWidth and must be set before any row is built.
		initsize();
		initAnim();
		Cats=getResources().getStringArray(R.array.cats);
		money=getResources().getString(R.string.money);
		zhe=	getResources().getString(R.string.zhe);
		// This inflater, not the one passed to onCreateView, builds the footers and every row of
		// MyBucketAdapter.
		inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Each list gets its own footer, inflated once here and added to its list when that list's
		// first adapter is set.
		td_footer = inflater.inflate(R.layout.footer, null);
		td_Footer_txt=(TextView) td_footer.findViewById(R.id.footer_txt);
		tm_footer = inflater.inflate(R.layout.footer, null);
		tm_Footer_txt=(TextView) tm_footer.findViewById(R.id.footer_txt);
	}
	//Animation 
	private void initAnim() {
		top_in = AnimationUtils.loadAnimation(getActivity(), R.anim.main_in);
		top_out = AnimationUtils.loadAnimation(getActivity(), R.anim.main_out);
		cats_in = AnimationUtils.loadAnimation(getActivity(), R.anim.in);
		cats_out = AnimationUtils.loadAnimation(getActivity(), R.anim.out);
		top_in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Starting top_in animates the category bar out unless it is already invisible.
				// When top_in ends, the top layout is shown and the bar is hidden. cats_in does the
				// reverse.
				if(cats_scroll.getVisibility()!=View.INVISIBLE)
				cats_scroll.startAnimation(cats_out);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				vg_top_layout.setVisibility(View.VISIBLE);
				cats_scroll.setVisibility(View.INVISIBLE);
			}
		});
		
		cats_in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if(vg_top_layout.getVisibility()!=View.INVISIBLE)
				vg_top_layout.startAnimation(top_out);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				vg_top_layout.setVisibility(View.INVISIBLE);
				cats_scroll.setVisibility(View.VISIBLE);
			}
		});
	}
	
	//获取分类
	private void getCats() {
		// Builds one button per entry of Cats, which onCreate filled before onCreateView calls
		// this. Each button is posted to cats_bar on the UI thread in array order, so a button's
		// index in the bar equals its category id.
		try {
			// Taken here, so the thread still has it when the fragment is detached meanwhile.
			final Activity activity=getActivity();
			new Thread(new Runnable() {
				@Override
				public void run() {
					for(int i=0,length=Cats.length;i<length;i++){
					final	String	txt=Cats[i];
					final	int cid=i;
						final	Button btn=new Button(activity);
						btn.setGravity(Gravity.CENTER);
						// Category 0 starts selected, with an opaque background and white text;
						// the rest get a transparent background and the normal text color.
						if(cid==0){
							btn.setBackgroundResource(R.drawable.btn_words);
							btn.setTextColor(activity.getResources().getColor(R.color.white));
						}else{
							btn.setBackgroundResource(R.drawable.btn_words);
							btn.getBackground().setAlpha(0);
							btn.setTextColor(activity.getResources().getColor(R.color.txt_color));
						}
						btn.setTextSize(15);
						btn.setText(txt);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 10, 0);
						btn.setLayoutParams(lp);
						// 添加点击事件
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Deselects every button in the bar before the clicked one is
								// highlighted, so exactly one stays selected.
								for (int i = 0; i < cats_bar.getChildCount(); i++) {
									View btn=cats_bar.getChildAt(i);
									btn.getBackground().setAlpha(0);
									((Button)btn).setTextColor(getResources().getColor(R.color.txt_color));
								}
								tod_loading.setVisibility(View.VISIBLE);
								btn.getBackground().setAlpha(250);
								((Button)v).setTextColor(getResources().getColor(R.color.white));
								td_Footer_txt.setText(getResources().getString(R.string.loading));
								// Scrolls the today list back to its top so the new category is
								// seen from its first item.
								if(null!=td_ptr_gv){
									td_ptr_gv.getRefreshableView().setSelectionAfterHeaderView();
								}
								// The new category starts from its first page; the response sets
								// the visible list to that page, and paging counts on from 1.
								curr_tod_index=1;
								current_cid=cid;
								new DataLoadTodayTask().execute(cid);
								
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

	
	private void initsize() {
		// For a 720-pixel screen: padding is 720/30 = 24, a column is 720/2 = 360, and an image
		// side is 360 - 24 = 336.
		Padding=Configure.screenWidth/30;
		td_Column_width=(Configure.screenWidth/COLUMN_COUNT);
		tm_Column_width=(Configure.screenWidth/COLUMN_COUNT);
		ImageView_size_today=td_Column_width-Padding;
		ImageView_size_tom=tm_Column_width-Padding;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fr_njkj_layout, container, false);
		  final ImageView jaltaren_icon=(ImageView) v.findViewById(R.id.jaltaren_icon);
		  jaltaren_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon switches pages: from tomorrow back to today with the category bar
				// shown, otherwise to tomorrow with the bar removed from the layout.
				if(vp_jkj.getCurrentItem()==1){
					vp_jkj.setCurrentItem(0);
					cats_scroll.setVisibility(View.VISIBLE);
					jaltaren_icon.setImageResource(R.drawable.jaltaren_icon_press);
				}else{
					vp_jkj.setCurrentItem(1);
					cats_scroll.setVisibility(View.GONE);
					jaltaren_icon.setImageResource(R.drawable.jaltaren_icon);
				}
			}
		});
		 cats_scroll=(HorizontalScrollView) v.findViewById(R.id.cats_scroll);
		 cats_bar=(LinearLayout) v.findViewById(R.id.cats_bar);
		 // Called after cats_bar is found, since the worker thread adds buttons to it.
		 getCats();
		 vp_jkj=(ViewPager) v.findViewById(R.id.vp_jkj);
		 vp_jkj.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping must leave the same bar and icon state as tapping the icon, so both
				// paths set it alike.
				vp_jkj.requestDisallowInterceptTouchEvent(false);
				if(position==0){
					cats_scroll.setVisibility(View.VISIBLE);
					jaltaren_icon.setImageResource(R.drawable.jaltaren_icon_press);
				}else{
					cats_scroll.setVisibility(View.GONE);
					jaltaren_icon.setImageResource(R.drawable.jaltaren_icon);
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		 // Both pages are inflated anew for each view and kept in view_array, which the pager
		 // adapter hands out by position.
		 RelativeLayout today_layout=(RelativeLayout)inflater.inflate(R.layout.fr_njkj_today_item, null);
		 RelativeLayout tom_layout=(RelativeLayout)inflater.inflate(R.layout.fr_njkj_tom_item, null);
		 view_array[0]=today_layout;
		 view_array[1]=tom_layout;
		 vp_jkj.setAdapter(PAdapter);
		 return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A new view starts as the first did: its pages load again from category 0 and its lists
		// get adapters of their own.
		td_adapter=null;
		tm_adapter=null;
		HasLoadedArray=new boolean[COLUMN_COUNT];
		curr_tod_index=1;
		curr_tom_index=1;
		current_cid=0;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	

	/**
	 * Pages are the fixed views in view_array, so the page object is the view itself and
	 * isViewFromObject compares identity.
	 */
	private PagerAdapter PAdapter=new PagerAdapter() {

		@Override
		public int getCount() {
			return view_array.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			// Only detaches the view. view_array keeps it, and instantiateItem adds the same view
			// back and sets its listeners again.
			container.removeView(view_array[position]);
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v=view_array[position];
			container.addView(view_array[position]);
			
			// Both page layouts use the same list id, so each lookup is made on that page's own
			// view to get its own list.
			if(position==0){
				 tod_loading=(ProgressBar)v.findViewById(R.id.tod_loading);
				td_ptr_gv = (PullToRefreshListView)v.findViewById(R.id.prgv_njkj_item_view);
				// Reaching the end of the list calls tod_callback, which pages in more of the
				// stored response.
				AutoLoadListener alistener=new AutoLoadListener(tod_callback);
				td_ptr_gv.getRefreshableView().setOnScrollListener(alistener);
				td_ptr_gv.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
				td_ptr_gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Without a network the pull starts nothing; with one, it reloads page 1
						// of the current category.
						if(JuSystem.isNetworkConnected()){
							curr_tod_index=1;
							new DataLoadTodayTask().execute(current_cid);
						}
					}
				});
			}else{
				 tom_loading=(ProgressBar)v.findViewById(R.id.tom_loading);
				tm_ptr_gv = (PullToRefreshListView)v.findViewById(R.id.prgv_njkj_item_view);
				AutoLoadListener alistener=new AutoLoadListener(tom_callback);
				tm_ptr_gv.getRefreshableView().setOnScrollListener(alistener);
				tm_ptr_gv.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
				tm_ptr_gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if(JuSystem.isNetworkConnected()){
							curr_tom_index=1;
							// Tomorrow's request has no category, and DataLoadTomTask does not
							// read the number it is given.
							new DataLoadTomTask().execute(1);
						}
					}
				});
			}
			return view_array[position];
		}
		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// The flag is set whether or not a task started. Without a network, a page is
			// therefore not retried here on later selections; a pull or a category tap loads it
			// then.
			if(!HasLoadedArray[position]){
				if(position==0){
					if(JuSystem.isNetworkConnected()){
					// 0 asks for the first category, the same one current_cid holds on a new view.
					new DataLoadTodayTask().execute(0);
					}
				}else{
					if(JuSystem.isNetworkConnected())
						new DataLoadTomTask().execute(0);
				}
			HasLoadedArray[position]=true;
			}
		}
	};
	
	 /**
	  * Starts the paging task rather than paging here, so the list grows in the task's
	  * onPostExecute.
	  */
	 AutoLoadListener.AutoLoadCallBack tod_callback=new AutoLoadListener.AutoLoadCallBack() {
		@Override
		public void execute() {
			// The lock covers only starting the task; the paging itself runs later, when the task
			// posts its result to the UI thread.
			synchronized (this) {
				new TodDataReLoad().execute(0);
			}
		}
	};
	
	
	 AutoLoadListener.AutoLoadCallBack tom_callback=new AutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute() {
				synchronized (this) {
					new TomDataReLoad().execute(0);
				}
			}
		};
	
	
	
	/**
	 * A null response changes nothing. optString gives an empty string for a missing field. A
	 * missing "list" throws before any item is placed, so the visible list keeps the previous
	 * load.
	 */
	private void TodayResponse(JSONObject response) {
		if(null!=response){
			try {
				String data=response.getString("list");
				JSONArray jsonarray=new JSONArray(data);
				int length=jsonarray.length();
				for (int i = 0; i <length; i++) {
					HomeGoodsBean goods=new HomeGoodsBean();
					JSONObject object=jsonarray.getJSONObject(i);
					goods.setNum_iid(object.optString("num_iid"));
					goods.setTitle(object.optString("title"));
					// The image url gets a size suffix: with a url of a.jpg and a size of 200, it
					// becomes a.jpg_200x200.jpg.
					goods.setPic_url(object.optString("pic_url")+"_"+Configure.ImageView_Size+"x"+Configure.ImageView_Size+".jpg");
					goods.setOrigin_price(object.optString("origin_price"));
					goods.setNow_price(object.optString("now_price"));
					goods.setUrl(object.optString("url"));
					goods.setDiscount(object.optString("discount"));
					goods.setSoldQuantity(object.optString("soldQuantity"));
					goods.setCurrentQuantity(object.optString("currentQuantity"));
					goods.setTotal_love_number(object.optString("total_love_number"));
					goods.setImgheight(ImageView_size_today);
					goods.setImgwidth(ImageView_size_today);
					// The first page overwrites the visible list slot by slot, so the same list
					// object stays with the adapter.
					if(i<tod_page_size){
						if(tod_DataList.size()<i+1){
							tod_DataList.add(goods);
						}else{
							tod_DataList.set(i, goods);
						}
					}
					tod_total_data.add(goods);
				}
				// The trim runs once the page is placed. With 20 items and a page size of 8, the
				// visible list ends with items 0 to 7 and the total holds all 20; with 5 items it
				// ends with those 5, and with none it is empty.
				for(int k=tod_DataList.size()-1;k>=Math.min(length,tod_page_size);k--){
					tod_DataList.remove(k);
				}
			}  catch (JSONException e) {
				e.printStackTrace();
			}
		 }
	}
	private class DataLoadTodayTask extends AsyncTask<Integer, Integer, String> {
		private JSONObject response;
		/**
		 * Runs on the caller's thread before execute. It makes sure both lists exist, empties the
		 * stored response and shows the spinner.
		 */
		public DataLoadTodayTask() {
			if(null==tod_DataList)
				tod_DataList=new ArrayList<HomeGoodsBean>();
			if(null!= tod_total_data){
				tod_total_data.clear();
			}
			if(null== tod_total_data){
				tod_total_data=new ArrayList<HomeGoodsBean>();
			}
			if(null!=tod_loading){
				tod_loading.setVisibility(View.VISIBLE);
			}
			
		}
		@Override
		protected String doInBackground(Integer... params) {
			// The category id is the only parameter of the request.
			String url="http://deals.example/jkjby/view/list_api.php?cid="+params[0];
			String json_data=JuSystem.getDataFromUrl(url);
			try {
				// If the text does not parse, response stays null, which TodayResponse ignores.
				response = new JSONObject(json_data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A fragment that has left its activity, as when the home screen is closed during the
			// load, has nothing to show the goods in.
			if(getActivity()==null)
				return;
			// The lists are changed here, on the UI thread that the list view reads them on.
			TodayResponse(response);
			
			// The first non-empty result of this view creates the adapter and adds the footer
			// once; later results only refresh it. The empty catch also covers the case where
			// nothing has loaded yet and the adapter is still null.
			if (tod_DataList.size()>0&&td_adapter==null) {
				td_adapter = new MyBucketAdapter(
						getActivity(), tod_DataList,
						tod_DataList.size(),true);		    	
				td_ptr_gv.getRefreshableView().addFooterView(td_footer);
				td_ptr_gv.getRefreshableView().setAdapter(td_adapter);
				td_adapter.enableAutoMeasure(JuSystem.PixelsToDip(td_Column_width));
			} else {
		    try{
				td_adapter.notifyDataSetChanged();				
		    } catch(Exception e){}
			}
			if(tod_loading.getVisibility()!=View.GONE){
				tod_loading.setVisibility(View.GONE);
			}
			td_ptr_gv.onRefreshComplete();
			// Only today's first load, even an empty one, signals if_first_loader.
			if(isfirst){
				if_first_loader.isfinished();
				isfirst=false;
			}
			this.cancel(true);
		}
	}
	
	
	private void tomResponse(JSONObject response) {
		if(null!=response){
			try {
				String data=response.getString("list");
				JSONArray jsonarray=new JSONArray(data);
				int length=jsonarray.length();
				for (int i = 0; i <length; i++) {
					HomeGoodsBean goods=new HomeGoodsBean();
					JSONObject object=jsonarray.getJSONObject(i);
					goods.setNum_iid(object.optString("num_iid"));
					goods.setTitle(object.optString("title"));
					goods.setPic_url(object.optString("pic_url")+"_"+Configure.ImageView_Size+"x"+Configure.ImageView_Size+".jpg");
					goods.setOrigin_price(object.optString("origin_price"));
					goods.setNow_price(object.optString("now_price"));
					goods.setUrl(object.optString("url"));
					goods.setDiscount(object.optString("discount"));
					goods.setSoldQuantity(object.optString("soldQuantity"));
					goods.setCurrentQuantity(object.optString("currentQuantity"));
					goods.setTotal_love_number(object.optString("total_love_number"));
					goods.setImgheight(ImageView_size_tom);
					goods.setImgwidth(ImageView_size_tom);
					if(i<tom_page_size){
						if(tom_DataList.size()<i+1){
							tom_DataList.add(goods);
						}else{
							tom_DataList.set(i, goods);
						}
					}
					tom_total_data.add(goods);
				}
				for(int k=tom_DataList.size()-1;k>=Math.min(length,tom_page_size);k--){
					tom_DataList.remove(k);
				}
			}  catch (JSONException e) {
				e.printStackTrace();
			}
		 }
	}
	private class DataLoadTomTask extends AsyncTask<Integer, Integer, String> {
		private JSONObject response;
		public DataLoadTomTask() {
			// Unlike the today task, this replaces the total list with a new empty one rather than
			// clearing and reusing it.
			if(null==tom_DataList)
				tom_DataList=new ArrayList<HomeGoodsBean>();
			if(null!= tom_total_data){
				tom_total_data.clear();
				tom_total_data=null;
			}
			if(null== tom_total_data){
				tom_total_data=new ArrayList<HomeGoodsBean>();
			}
			if(null!=tom_loading){
				tom_loading.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected String doInBackground(Integer... params) {
			// The request is built from MainActivity.yijia_url alone; params are not read.
			String url="http://deals.example/jkjby/view/tomorrow_api.php?"+MainActivity.yijia_url;
			String json_data=JuSystem.getDataFromUrl(url);
			try {
				response = new JSONObject(json_data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(getActivity()==null)
				return;
			tomResponse(response);
			// Tests the list view's own adapter, which is null on a newly built view.
			if (tom_DataList.size()>0&&tm_ptr_gv.getRefreshableView().getAdapter()==null) {
				tm_adapter = new MyBucketAdapter(
						getActivity(), tom_DataList,
						tom_DataList.size(),false);		    	
				tm_ptr_gv.getRefreshableView().addFooterView(tm_footer);
				tm_ptr_gv.getRefreshableView().setAdapter(tm_adapter);
				tm_adapter.enableAutoMeasure(JuSystem.PixelsToDip(tm_Column_width));
			} else {
		    try{
				tm_adapter.notifyDataSetChanged();				
		    } catch(Exception e){}
			}
			if(tom_loading.getVisibility()!=View.GONE){
				tom_loading.setVisibility(View.GONE);
			}
			tm_ptr_gv.onRefreshComplete();
			this.cancel(true);
		}
	}
	
	
	/**
	 * Holds a row's views in the row's tag, so a recycled row skips the lookups.
	 */
	static class GuangHolder {
		ImageView guang_item_img;
		TextView guang_item_txt;
		TextView guang_item_now_price;
		TextView guang_item_old_price,guang_item_zhe;
	}
	class MyBucketAdapter extends BucketListAdapter<HomeGoodsBean>{
	
		/**
		 * Square image side in pixels, taken from the today or tomorrow size according to istoday.
		 */
		private int imageView_size;
		private boolean istoday;
		
		public MyBucketAdapter(Activity ctx,
				List<HomeGoodsBean> elements, Integer bucketSize,boolean istoday) {
			super(ctx, elements, bucketSize);
			this.istoday=istoday;
			if(istoday){
				imageView_size=ImageView_size_today;
			}else{
				imageView_size=ImageView_size_tom;
			}
		}

		@Override
		protected View getBucketElement(int position,
				final HomeGoodsBean goods, View convertView) {
			GuangHolder holder;
			// Layout params and the strike-through on the old price are set only when the row is
			// inflated; recycled rows keep them.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ac_guang_item, null);
				holder = new GuangHolder();
				holder.guang_item_img = (ImageView)convertView.findViewById(R.id.guang_item_img);
				RelativeLayout.LayoutParams img_params=new RelativeLayout.LayoutParams(imageView_size, imageView_size);
				img_params.setMargins(10, 10, 10, 10);
				img_params.addRule(RelativeLayout.CENTER_IN_PARENT);
				img_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				holder.guang_item_img.setLayoutParams(img_params);
				holder.guang_item_txt=(TextView) convertView.findViewById(R.id.guang_item_txt);
				holder.guang_item_now_price=(TextView) convertView.findViewById(R.id.guang_item_now_price);
				holder.guang_item_old_price=(TextView) convertView.findViewById(R.id.guang_item_old_price);
				holder.guang_item_old_price.getPaint().setFlags(
						holder.guang_item_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.guang_item_zhe=(TextView) convertView.findViewById(R.id.guang_item_zhe);
				convertView.setTag(holder);
			} else {
				holder = (GuangHolder) convertView.getTag();
			}
			holder.guang_item_txt.setText(goods.getTitle());
			// With a price of 9.9, the text is the money prefix followed by 9.9; the discount is
			// followed by the zhe suffix.
			holder.guang_item_now_price.setText(money+goods.getNow_price());
			holder.guang_item_old_price.setText(money+goods.getOrigin_price());
			holder.guang_item_zhe.setText(goods.getDiscount()+zhe);
			
			// A new listener is set on every bind so that it refers to the goods at this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(istoday){
						// Today's items open either a url page or the detail screen, chosen by
						// MainActivity.Click_param; tomorrow's items only show a message.
						if(MainActivity.Click_param.equals("1")){
							Intent intent=new Intent(getActivity(),TaobaoActivity.class);
							// The url is tao_url, then the item id, then yijia_url, joined with
							// nothing between them.
							intent.putExtra("url", MainActivity.tao_url+goods.getNum_iid()+MainActivity.yijia_url);
							startActivity(intent);
						}else{
							Intent intent=new Intent(getActivity(),GoodsDetailActivity.class);
							intent.putExtra("by", "yes");
							intent.putExtra("id", goods.getNum_iid());
							intent.putExtra("title", goods.getTitle());
							intent.putExtra("pic_url", goods.getPic_url());
							intent.putExtra("name", goods.getTitle());
							intent.putExtra("price", goods.getNow_price()+"@"+goods.getOrigin_price()+"@"+goods.getDiscount()  );
							startActivity(intent);
						}
					}else{
						Toast.makeText(getActivity(), getResources().getString(R.string.jqqd), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			// The tag holds the url last requested for this image view, so rebinding a recycled
			// row to the same goods does not load the image again.
			String thumbTag = (String) holder.guang_item_img.getTag();
		     if (thumbTag == null || !thumbTag.equals(goods.getPic_url())) {
					ImageLoader.getInstance().displayImage(
							goods.getPic_url(),
							holder.guang_item_img);
					}
		     holder.guang_item_img.setTag(goods.getPic_url());
			return convertView;
		}

	}
	
	
	/**
	 * 
	这个ag用来加载更多内容
	 **/

	private class TodDataReLoad extends AsyncTask<Integer, Integer, String> {
		/**
		 * Does no work off the UI thread; the task only defers paging to onPostExecute.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// The page is appended here, on the UI thread that the list view reads the list on.
			if(null!=tod_DataList&&null!=tod_total_data){
				// curr_tod_index counts the pages shown. With 20 stored items, index 1 adds items
				// 8 to 15 and index 2 adds 16 to 19; later calls add nothing, while the index
				// still grows.
				for(int i=curr_tod_index*tod_page_size,size=0;i<tod_total_data.size()&&size<tod_page_size;i++,size++){
				tod_DataList.add(tod_total_data.get(i));
				}
				curr_tod_index++;
			}
			// Builds the adapter if the list has none yet, as after a first load that brought
			// nothing.
			if (td_adapter==null) {
				td_adapter = new MyBucketAdapter(
						getActivity(), tod_DataList,
						tod_DataList.size(),true);
				td_ptr_gv.getRefreshableView().addFooterView(td_footer);
				td_ptr_gv.getRefreshableView().setAdapter(td_adapter);
				td_adapter.enableAutoMeasure(JuSystem.PixelsToDip(td_Column_width));
			} 
			// Once every stored item is shown, the footer says loading is finished; a category tap
			// sets it back to the loading text.
			if(tod_DataList.size()==tod_total_data.size()){
				td_Footer_txt.setText(getResources().getString(R.string.loadfinished));
			}
			td_adapter.notifyDataSetChanged();
			this.cancel(true);
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * 
	这个ag用来加载更多内容
	 **/

	private class TomDataReLoad extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// Same paging as the today task, over tomorrow's lists and curr_tom_index.
			if(null!=tom_DataList&&null!=tom_total_data){
				for(int i=curr_tom_index*tom_page_size,size=0;i<tom_total_data.size()&&size<tom_page_size;i++,size++){
					tom_DataList.add(tom_total_data.get(i));
				}
				curr_tom_index++;
			}
			// Checked before the adapter exists here, so tm_footer may get its text before it is
			// added to the list.
			if(tom_DataList.size()==tom_total_data.size()){
				tm_Footer_txt.setText(getResources().getString(R.string.loadfinished));
			}
			if (tm_adapter==null) {
				tm_adapter = new MyBucketAdapter(
						getActivity(), tom_DataList,
						tom_DataList.size(),false);
				tm_ptr_gv.getRefreshableView().addFooterView(tm_footer);
				tm_ptr_gv.getRefreshableView().setAdapter(tm_adapter);
				tm_adapter.enableAutoMeasure(JuSystem.PixelsToDip(tm_Column_width));
			}
			tm_adapter.notifyDataSetChanged();
			this.cancel(true);
			super.onPostExecute(result);
		}
	}
	
}
