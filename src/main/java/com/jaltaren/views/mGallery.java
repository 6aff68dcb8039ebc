package com.jaltaren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The welcome screen's gallery of pages.
 */
public class mGallery extends Gallery {

	public mGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
