/*
 * Shows a two-level category browser with a search box on top. A column of first-level labels,
 * taken from a string-array resource, sits in a scroll view, and a grid of second-level categories
 * with images sits beside it. CatsInitTask fetches the catalog JSON and builds the label column
 * off the UI thread, then attaches it and the grid adapter. The shared field curr_cats_jsonarray
 * holds the array the grid shows, and a label click swaps it. A grid tap opens Ac_guang_detail
 * with the item's name and cid, and a search action opens Ac_found_detail with the typed keyword.
 */
package com.jaltaren.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jaltaren.kdyj.Ac_found_detail;
import com.jaltaren.kdyj.Ac_guang_detail;
import com.jaltaren.util.Configure;
import com.jaltaren.util.JuSystem;
import com.rp.hjkj.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_guang extends Fragment {

	/**
	 * Taken from the activity in onCreate. The adapter uses it to inflate rows, and the task uses
	 * its context to build the label views.
	 */
	private LayoutInflater inflater;
	private String TAG = "czg";

	// 分类接口
	private String cats_url = "http://catalog.example/view/tmzk_menu_api.php";
	/**
	 * Each entry is both a label's text and the key of its array in cats_json_obj.
	 */
	private String[] cats_arrays;

	/**
	 * Stays null until the task parses the response, and stays null if parsing fails.
	 */
	private JSONObject cats_json_obj;
	private LinearLayout cats_first_layout;// 一级分类的布局
	private ProgressBar Loading;
	private ScrollView sv_cats_first;
	private GridView gv_cats_two;
	private EditText search_icon;
	// 商品分类时的每个图片显示大小
	private int cats_ImageSize;
	private ImageLoader mImageLoader;
	/**
	 * GuangAdapter reads this field on every call, so replacing it changes what the grid shows.
	 */
	private JSONArray curr_cats_jsonarray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		cats_arrays = getResources().getStringArray(R.array.czg_cats);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_czg_cats, container, false);
		Loading = (ProgressBar) v.findViewById(R.id.loading);

		sv_cats_first = (ScrollView) v.findViewById(R.id.sv_cats_first);
		gv_cats_two = (GridView) v.findViewById(R.id.gv_cats_two);
		// Returning false lets the scroll view still handle the touch after the search box loses
		// focus.
		sv_cats_first.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				search_icon.clearFocus();
				return false;
			}
		});
		// Also turns off focus-in-touch-mode, so the box can't take focus again until it is
		// touched itself, where the touch listener turns it back on.
		gv_cats_two.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				search_icon.clearFocus();
				search_icon.setFocusableInTouchMode(false);
				return false;
			}
		});

		search_icon = (EditText) v.findViewById(R.id.search_icon);
		search_icon.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				search_icon.setFocusableInTouchMode(true);
				search_icon.requestFocus();
				return false;
			}
		});

		// With empty text, any editor action drops focus. With text, only the search action opens
		// results.
		search_icon.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (search_icon.getText().toString().equals("")) {
					search_icon.clearFocus();
					search_icon.setFocusableInTouchMode(false);
				} else {
					// Other editor actions do nothing when there is text.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						Intent i = new Intent(getActivity(),
								Ac_found_detail.class);
						i.putExtra("keyword", search_icon.getText().toString());
						startActivity(i);
						search_icon.clearFocus();
					}
				}
				// Returning false leaves the default editor handling in place.
				return false;
			}
		});

		search_icon.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean isfocus) {
				// Clearing focus after a search, or on a touch elsewhere, empties the box and
				// restores the hint.
				if (isfocus == false) {
					search_icon.setText("");
					search_icon.setHint(R.string.searchtxt);
				}
			}
		});

		gv_cats_two.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_cats_two.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The position indexes the array shown at tap time. optString gives "" for a
					// missing name or cid.
					JSONObject item = (JSONObject) curr_cats_jsonarray
							.get(position);
					Intent intent = new Intent();
					intent.setClass(getActivity(), Ac_guang_detail.class);
					intent.putExtra("name", item.optString("name"));
					intent.putExtra("cid", item.optString("cid"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		// 分类数据尚未加载时启动加载任务
		if (cats_json_obj == null) {
			new CatsInitTask().execute(0);
		}
		return v;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The categories fill the views of this view only, so a new view loads them again.
		cats_json_obj = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Holds the row's views so recycled rows skip findViewById.
	 */
	static class GuangViewHolder {
		TextView txt;
		ImageView img;
	}

	class GuangAdapter extends BaseAdapter {

		public GuangAdapter() {

		}

		@Override
		public int getCount() {
			// The adapter is only set once curr_cats_jsonarray is non-null.
			return curr_cats_jsonarray.length();
		}

		@Override
		public Object getItem(int position) {
			return curr_cats_jsonarray.opt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			JSONObject item = null;
			try {
				item = (JSONObject) curr_cats_jsonarray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String name = item.optString("name");
			String cid = item.optString("cid");

			GuangViewHolder holder;
			// Only new rows get the square image size of cats_ImageSize. Recycled rows keep theirs
			// through the holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.guang_img_layout, null);
				holder = new GuangViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				FrameLayout.LayoutParams img_params = new FrameLayout.LayoutParams(
						cats_ImageSize, cats_ImageSize);
				holder.img.setLayoutParams(img_params);
				holder.txt = (TextView) convertView.findViewById(R.id.txt);
				convertView.setTag(holder);
			} else {
				holder = (GuangViewHolder) convertView.getTag();
			}
			holder.txt.setText(name);

			// The image URL is built from the cid, so cid "12" loads .../12.jpg.
			// resetViewBeforeLoading blanks a recycled row's old image. RGB_565 uses two bytes per
			// pixel, and the displayer rounds corners with radius 20.
			ImageLoader.getInstance()
					.displayImage(
							"http://images.example/static/images/img_zhideguang/" + cid + ".jpg",
							holder.img,
							new DisplayImageOptions.Builder()
									.resetViewBeforeLoading().cacheOnDisc()
									.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.displayer(new RoundedBitmapDisplayer(20))
									.build());

			return convertView;
		}
	}

	/**
	 * Fetches and parses the catalog, builds the label column and picks the first category, all in
	 * doInBackground. onPostExecute then puts the result on screen.
	 */
	private class CatsInitTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Loading != null) {
				Loading.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread and attaches the column built in the background.
			sv_cats_first.addView(cats_first_layout);
			// If the fetch or parse failed, the labels still appear but the grid gets no adapter.
			if (curr_cats_jsonarray != null) {
				gv_cats_two.setAdapter(new GuangAdapter());
			}
			if (Loading.getVisibility() != View.GONE) {
				Loading.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Integer... params) {
			String json_data = JuSystem.getDataFromUrl(cats_url);
			try {
				// On a parse error cats_json_obj stays null, and label clicks then do nothing
				// because of the check in onClick.
				cats_json_obj = new JSONObject(json_data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The inflater's context is the activity, which stays at hand when the fragment is
			// detached while this runs.
			Context context = inflater.getContext();
			cats_first_layout = new LinearLayout(context);
			cats_first_layout.setOrientation(LinearLayout.VERTICAL);
			// The label column takes a quarter of the screen width.
			cats_first_layout.setLayoutParams(new FrameLayout.LayoutParams(
					Configure.screenWidth / 4, FrameLayout.LayoutParams.WRAP_CONTENT));
			cats_first_layout.setGravity(Gravity.CENTER_HORIZONTAL);
			// For example, a 1080-pixel-wide screen gives 1080/4 - 15 = 255 pixels per grid image.
			cats_ImageSize = Configure.screenWidth / 4 - 15;
			for (int i = 0; i < cats_arrays.length; i++) {
				final int index = i;
				TextView tv = new TextView(context);
				// The first label starts highlighted with white text and its background visible.
				// The others get a fully transparent background (alpha 0) and the normal text
				// color.
				if (i == 0) {
					tv.setTextColor(Color.WHITE);
					tv.setBackgroundResource(R.drawable.btn_words2);
				} else {
					tv.setBackgroundResource(R.drawable.btn_words2);
					tv.getBackground().setAlpha(0);
					tv.setTextColor(context.getResources().getColor(R.color.txt_color));
				}

				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (cats_json_obj != null && cats_arrays != null
								&& cats_arrays[index] != null) {
							try {
								// getJSONArray throws if the key is missing or not an array. The
								// catch then leaves the grid on its previous category.
								curr_cats_jsonarray = cats_json_obj
										.getJSONArray(cats_arrays[index]);
								// onClick already runs on the UI thread, so runOnUiThread runs
								// this at once.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Highlighting only changes once an adapter exists, and
										// that happens once the catalog has loaded.
										// The adapter reads curr_cats_jsonarray directly, so
										// swapping the field and notifying is enough to refresh
										// the grid.
										if (gv_cats_two.getAdapter() != null) {
											// Resets every label first, then highlights only the
											// clicked one with background alpha 250.
											for (int i = 0; i < cats_first_layout
													.getChildCount(); i++) {
												TextView tv = (TextView) cats_first_layout
														.getChildAt(i);
												tv.getBackground().setAlpha(0);
												tv.setTextColor(getResources()
														.getColor(
																R.color.txt_color));
											}
											v.getBackground().setAlpha(250);
											((TextView) v)
													.setTextColor(Color.WHITE);
											((GuangAdapter) gv_cats_two
													.getAdapter())
													.notifyDataSetChanged();
										}
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

				tv.setText(cats_arrays[i]);
				tv.setTextSize(15);
				tv.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// A 70-pixel top margin spaces the labels vertically.
				tv_params.topMargin = 70;
				tv.setLayoutParams(tv_params);
				cats_first_layout.addView(tv);
			}
			try {
				if (cats_json_obj != null) {
					// Defaults to the first label's array, matching the label highlighted when the
					// column was built.
					curr_cats_jsonarray = cats_json_obj
							.getJSONArray(cats_arrays[0]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
