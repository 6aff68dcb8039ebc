/*
 * Shows a list of topics fetched as a JSON array from a fixed URL, and opens Ac_zt_detail for a
 * tapped row. onCreateView inflates the layout, wires the row clicks and starts a ZhuTiLoadTask.
 * The task's constructor empties the shared mDataList and shows the progress bar. Its background
 * step downloads the array and appends one ZhuanTiBean per element through ZhuanTiResponse.
 * onPostExecute sets a DataAdapter on the first load, hides the bar and refreshes the rows.
 * DataAdapter and the click handler both read mDataList directly, so all three share that one
 * list.
 */
package com.jaltaren.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltaren.kdyj.Ac_zt_detail;
import com.jaltaren.model.ZhuanTiBean;
import com.jaltaren.util.JuSystem;
import com.jaltaren.views.RlineRelativeLayout;
import com.rp.hjkj.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题
 *
 */
public class Fragment_zhuanti extends Fragment {
    /**
     * Taken from the activity in onCreate and used by DataAdapter.getView; onCreateView uses its
     * own inflater parameter instead.
     */
    private LayoutInflater inflater;
    /**
     * Shown by the ZhuTiLoadTask constructor when a view exists, and hidden again in
     * onPostExecute.
     */
    private ProgressBar loading_bar;

    private ListView lv_zhuti;

    /**
     * Created lazily by the ZhuTiLoadTask constructor and emptied there, so each load, such as the
     * one of a new view, shows its own rows only.
     */
    private List<ZhuanTiBean> mDataList;

    /**
     * 定义颜色
     */
    private String[] ColorArray = { "#FF0000", "#FF9900", "#FFFF00", "#00FF00",
            "#00FFFF", "#0099FF", "#9900FF" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_zhuanti_layout, container, false);
        loading_bar = (ProgressBar) v.findViewById(R.id.loading_bar);

        lv_zhuti = (ListView) v.findViewById(R.id.lv_zhuti);
        lv_zhuti.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Skips positions past the end of mDataList, which a new load empties in its
                // constructor before the list is notified.
                if (position < mDataList.size()) {

                    ZhuanTiBean zhuanTi = mDataList.get(position);
                    Intent i = new Intent(getActivity(),Ac_zt_detail.class);
                    i.putExtra("zt_url", zhuanTi.getDetail_url());
                    i.putExtra("zt_title", zhuanTi.getTitle());
                    startActivity(i);
                }


            }
        });

        // Runs for every new view, so recreating the view reloads the topics; the argument 1 is
        // never read by doInBackground.
        new ZhuTiLoadTask().execute(1);
        return v;
    }

    /**
     * 处理数据
     */
    private void ZhuanTiResponse(JSONArray response) {

        // Runs on the task's background thread and appends to mDataList. Keys missing from an
        // element become empty strings through optString. A null response throws at length() and
        // is caught here, leaving the list empty; an exception partway through keeps the rows
        // already added.
        try {
            int length = response.length();
            Log.i("length",length+"a");
            for (int i = 0; i < length; i++) {
                ZhuanTiBean zhuanTiBean = new ZhuanTiBean();
                JSONObject object = response.getJSONObject(i);

                zhuanTiBean.setTitle(object.optString("title"));
                zhuanTiBean.setOpen(object.optString("open"));
                zhuanTiBean.setPic_s_url(object.optString("pic_s_url"));
                zhuanTiBean.setShowtime(object.optString("showtime"));
                zhuanTiBean.setDes(object.optString("des"));
                zhuanTiBean.setAddtime(object.optString("addtime"));
                zhuanTiBean.setPic_s_type(object.optString("pic_s_type"));
                zhuanTiBean.setDetail_url(object.optString("detail_url"));
                zhuanTiBean.setDetail_content(object.optString("detail_content"));


                mDataList.add(zhuanTiBean);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds no data of its own and counts and reads mDataList directly, so each
     * notifyDataSetChanged shows the list as it is at that moment. getItem and getItemId both
     * return the position rather than the bean.
     */
    class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ZhuanTiBean zhuanTi = null;
            // A position outside mDataList makes get throw, and getView then returns null instead
            // of a row.
            try {
                zhuanTi = mDataList.get(position);
            } catch (Exception e) {
                return null;
            }
            String itemPic = zhuanTi.getPic_s_url();
            String itemTitle = zhuanTi.getTitle();
            String itemAddtime = zhuanTi.getAddtime();
            ViewHolder viewHolder;
            // A new row is inflated once and its child views are cached in a ViewHolder tag;
            // recycled rows reuse the tag and only have their texts and image rebound.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fr_zhuanti_list_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.txt_zhuanti_title);
                viewHolder.pic_s_url = (ImageView) convertView.findViewById(R.id.img_zhuanti);
                viewHolder.des = (TextView) convertView
                        .findViewById(R.id.txt_zhuanti_des);
                viewHolder.addtime = (TextView) convertView
                        .findViewById(R.id.txt_zhuanti_addtime);

                ((RlineRelativeLayout) convertView)
                        .setColorString("#FF6699");
                ((RlineRelativeLayout) convertView)
                        .setLineMarginLeft(getResources().getDimension(
                                R.dimen.line_margin_left));
                ((RlineRelativeLayout) convertView)
                        .setStrokeWidth(getResources().getDimension(
                                R.dimen.line_weith));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.title.setText(itemTitle);
            viewHolder.des.setText(zhuanTi.getDes());
            viewHolder.addtime.setText(itemAddtime);
            // The image loads asynchronously into the row's ImageView, so a recycled row is
            // pointed at the new picture path on each bind.
            ImageLoader.getInstance().displayImage(itemPic, viewHolder.pic_s_url);
            return convertView;
        }

    }

    static class ViewHolder {
        private RlineRelativeLayout Layout;
        private LinearLayout linearLayout;
        private TextView title;
        private TextView introduce;
        private ImageView pic_s_url;
        private TextView yearandmoon;
        private TextView day;
        private TextView number;
        private TextView des;
        private TextView addtime;
        private TextView showtime;

    }

    /**
     * The constructor runs on the creating thread, so clearing the list and showing the bar happen
     * before any background work starts.
     */
    private class ZhuTiLoadTask extends AsyncTask<Integer, Integer, String> {


        /**
         * Stays null when the download cannot be parsed as a JSON array.
         */
        private JSONArray response;

        public ZhuTiLoadTask() {
            if (mDataList == null) {
                mDataList = new ArrayList<ZhuanTiBean>();
            }
            // Clearing here keeps a second load, such as one for a recreated view, from appending
            // to the rows of the first.
            mDataList.clear();
            if (loading_bar != null) {
                loading_bar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            // A fixed address; the integer passed to execute does not change the request.
            String url = "http://api.shop.example/tb99/iphone/zhuanti.php";
            /** 获取Json数据 */
            String json_data = JuSystem.getDataFromUrl(url);

            try {
                response = new JSONArray(json_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Called even when parsing failed and response is null; ZhuanTiResponse catches the
            // resulting exception.
            ZhuanTiResponse(response);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only the first load creates the adapter; later loads reuse it and just notify it.
            if (lv_zhuti.getAdapter() == null) {

                lv_zhuti.setAdapter(new DataAdapter());
            }
            if (loading_bar.getVisibility() != View.GONE) {
                loading_bar.setVisibility(View.GONE);
            }
            ((DataAdapter) lv_zhuti.getAdapter()).notifyDataSetChanged();
            cancel(true);
        }
    }

        /**
         * These lifecycle overrides only call through to Fragment.
         */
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

        @Override
        public void onResume() {
            super.onResume();
        }




}
