/*
 * Receives the push service callbacks from the Frontia SDK. Each one formats a log line and hands
 * it to updateContent, which appends it with a time stamp to the shared Utils.logStringCache and
 * then starts an activity. A successful bind or unbind also records the bound state through
 * Utils.setBind. Messages and notification clicks read goods fields from the custom content JSON;
 * every other callback passes empty fields, so it opens MainActivity.
 */
package com.jaltaren.kdyj;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.jaltaren.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RpReceiver extends FrontiaPushMessageReceiver {

	public static final String TAG = RpReceiver.class.getSimpleName();

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		// Only errorCode 0 counts as bound; a failed bind leaves the stored state as it was.
		if (errorCode == 0) {
			Utils.setBind(context, true);
		}
		updateContent(context, responseString,"","","","","");

	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		String num_id = "";
		String title = "";
		String name = "";
		String pic_url = "";
		String price = "";
		// Custom content is parsed only when it is given; a parse failure leaves every field
		// empty, so updateContent opens MainActivity.
		boolean notEmpty = (null != customContentString & customContentString != "");
		if (notEmpty) {
			try {
				JSONObject customJson = new JSONObject(customContentString);
				// optString gives "" for a missing key, so absent keys count as empty in
				// updateContent.
				num_id = customJson.optString("num_id");
				title = customJson.optString("title");
				name = customJson.optString("name");
				pic_url = customJson.optString("pic_url");
				price = customJson.optString("price");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		updateContent(context, messageString,num_id,title,pic_url,name,price);

	}

	/**
	 * Unlike onMessage, this callback takes the title from the notification itself, so the custom
	 * JSON's title is never read here.
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		String num_id = "";
		String name = "";
		String pic_url = "";
		String price = "";
		boolean notEmpty = (null != customContentString & customContentString != "");
		if (notEmpty) {
			try {
				JSONObject customJson = new JSONObject(customContentString);
				num_id = customJson.optString("num_id");
				name = customJson.optString("name");
				pic_url = customJson.optString("pic_url");
				price = customJson.optString("price");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		updateContent(context, notifyString,num_id,title,pic_url,name,price);
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		updateContent(context, responseString,"","","","","");
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		updateContent(context, responseString,"","","","","");
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		// Also written to the system log, unlike the other callbacks.
		Log.d(TAG, responseString);

		updateContent(context, responseString,"","","","","");
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;

		if (errorCode == 0) {
			Utils.setBind(context, false);
		}
		updateContent(context, responseString,"","","","","");
	}

	private void updateContent(Context context, String content, final String num_id,final String title,final String pic_url,final String name,final String price) {
		// Log lines are joined with newlines, and each is prefixed with the time, e.g. "14-05-09:
		// onBind errorCode=0 ...".
		String logText = "" + Utils.logStringCache;

		if (!logText.equals("")) {
			logText += "\n";
		}

		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss");
		logText += sDateFormat.format(new Date()) + ": ";
		logText += content;

		Utils.logStringCache = logText;
		// All five fields empty opens MainActivity; all five set opens GoodsDetailActivity; a
		// num_id with some other field empty opens TaobaoActivity; an empty num_id with any other
		// field set opens nothing.
		if(num_id .equals("") && title.equals("") && pic_url.equals("") && name.equals("") && price.equals("")){
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(), MainActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context,
			// which is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.getApplicationContext().startActivity(intent);
		}else if(!title.equals("") && !pic_url.equals("") && !name.equals("") && !price.equals("") && !num_id.equals("")){
			Intent intent = new Intent(context.getApplicationContext(), GoodsDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", num_id);
			intent.putExtra("title", title);
			intent.putExtra("pic_url", pic_url);
			intent.putExtra("name", name);
			intent.putExtra("price", price);
	        context.getApplicationContext().startActivity(intent);
		}else if(!num_id.equals("")){
			Intent intent = new Intent(context.getApplicationContext(),TaobaoActivity.class);
			// For example num_id "123" gives tao_url + "123" + yijia_url.
			intent.putExtra("url", MainActivity.tao_url+num_id+MainActivity.yijia_url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

}
