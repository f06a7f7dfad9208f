/*
 * An ImageView that clips its drawing to a rounded rectangle. The corner radius comes from the
 * cn21Corner attribute, or from the announcement_roundcorner_size dimension when it is absent.
 * onDraw builds the clip path on first use from the current width and height and clips the canvas
 * before ImageView draws.
 */
package com.cn21.ui.library.announcement;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cn21.ui.library.R;

/**
 * 圆角ImageView
 */
public class RoundCornerImageView extends ImageView {
	
	private Path clipPath;
	private float cornerSize;// 圆角大小
	
	public RoundCornerImageView(Context context) {
		super(context);
		initData(null);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(attrs);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initData(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initData(attrs);
	}
	
	/**
	 * The path is built once, from the size at the first draw, and reused for every later draw.
	 */
	private void initPath(){
		if ( clipPath == null )
		{
			//剪切圆角矩形
			clipPath = new Path();
			int w = this.getWidth();
			int h = this.getHeight();
			clipPath.addRoundRect(new RectF(0, 0, w, h), cornerSize, cornerSize, Path.Direction.CW);
		}
	
	}
	
	private void initData(AttributeSet attrs){
		if (attrs == null){
			// With no attrs, as when created from code, the default dimension is used directly.
			cornerSize = getContext().getResources().getDimension(R.dimen.announcement_roundcorner_size);
		}else{
			TypedArray arr =getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
			cornerSize = arr.getDimension(R.styleable.RoundCornerImageView_cn21Corner, 
					getContext().getResources().getDimension(R.dimen.announcement_roundcorner_size));
			arr.recycle();
		}
	}
	
	protected void onDraw( Canvas canvas )
	{   
	    initPath();
		// The clip must come before super.onDraw so the image is cut to the rounded shape.
		canvas.clipPath( clipPath );
		super.onDraw( canvas );
	}
	
	protected void onAttachedToWindow (){
		super.onAttachedToWindow();
	}
}
