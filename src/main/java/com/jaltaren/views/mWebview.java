package com.jaltaren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web page view of TaobaoActivity.
 */
public class mWebview extends WebView {

	public mWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
