/*
 * Draws one anti-aliased circle of a single color inside an ImageView. setColor stores the color
 * and asks for a redraw, and onDraw paints the circle centered in the view.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 描述：圆形view
 * **/
public class Circle extends ImageView{

	private Paint paint;
	/**
	 * Starts at 0, which as an ARGB int is fully transparent, so nothing visible is drawn until
	 * setColor is called.
	 */
	private int color;
	
	public Circle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public Circle(Context context) {
		super(context);
		initPaint();
	}

    private void initPaint() {
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setColor(color);
        float cx = getWidth();
        // The radius is half the width, not half the smaller side. For example, width 100 and
        // height 60 give center (50, 30) and radius 50, so the top and bottom are cut off.
        canvas.drawCircle(cx/2, getHeight()/2f, cx/2, paint);
    }
    
    public void setColor(int color){
    	this.color = color;
    	postInvalidate();
    }
}
