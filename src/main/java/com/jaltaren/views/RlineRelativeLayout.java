package com.jaltaren.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.rp.hjkj.R;

/**
 * A RelativeLayout that draws a line along its bottom edge, from lineMarginLeft to its right
 * edge, in the line colour (the linecolor attribute or setColorString) and stroke width.
 */
public class RlineRelativeLayout extends RelativeLayout {

	private Paint paint = new Paint();
	private float lineMarginLeft;

	public RlineRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RlineRelativeLayout);
		paint.setColor(a.getColor(R.styleable.RlineRelativeLayout_linecolor, Color.GRAY));
		a.recycle();
		setWillNotDraw(false);
	}

	public void setColorString(String color) {
		paint.setColor(Color.parseColor(color));
		invalidate();
	}

	public void setLineMarginLeft(float lineMarginLeft) {
		this.lineMarginLeft = lineMarginLeft;
		invalidate();
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() - paint.getStrokeWidth() / 2;
		canvas.drawLine(lineMarginLeft, y, getWidth(), y, paint);
	}
}
