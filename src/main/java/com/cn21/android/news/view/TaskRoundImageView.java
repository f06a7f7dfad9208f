/*
 * Draws a bitmap with an optional ring border, a progress arc over it, and two small task markers
 * that switch to a finished picture once progress passes fixed thresholds. Border width and both
 * colors come from XML attributes, and a color equal to opaque white turns that part off. Progress
 * is set at once with setProgressRate or animated from zero by a background thread that raises it
 * step by step and requests redraws; a generation counter stops any earlier animation. onDraw
 * fixes the view size on first use and derives the radius and all positions from it.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cn21.android.news.R;

public class TaskRoundImageView extends ImageView{

	private Context mContext;
	private int mBorderWidth = 0;
	/**
	 * Opaque white; a border color equal to this value turns that border off in onDraw.
	 */
	private int defaultColor = 0xFFFFFFFF;
	private int mBorderArcColor = 0;
	private int mBorderBgColor = 0;
	/**
	 * Size captured on the first draw with a nonzero size; all later geometry uses it, so a later
	 * resize does not move the drawing.
	 */
	private int defaultWidth = 0;
	private int defaultHeight = 0;
	/**
	 * Fraction of a full turn covered by the arc, 0 to 1; volatile because the animation thread
	 * writes it while onDraw reads it on the UI thread.
	 */
	private volatile float progressRate = 0;
	/**
	 * Bumped by each setAnimationProgressRate call; a running animation thread exits once its
	 * captured value no longer matches.
	 */
	private int mAnimGeneration = 0;
	private Bitmap smCircleBitmap = null;
	private Bitmap smFinishCircleBitmap = null;
	
	/**
	 * Once true these flags are never cleared by this class, so a marker stays finished even if
	 * progress later drops.
	 */
	private boolean firstIsFinished;
	private boolean secondIsFinished;
	
	public TaskRoundImageView(Context context) {
		super(context);
		mContext = context;
		smCircleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.task_small_circle);
		smFinishCircleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.task_small_circle_finish);
	}
	
	public TaskRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setCustomAttributes(attrs);
		smCircleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.task_small_circle);
		smFinishCircleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.task_small_circle_finish);
	}
	
	public TaskRoundImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mContext = context;
		setCustomAttributes(attrs);
		smCircleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.task_small_circle);
		smFinishCircleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.task_small_circle_finish);
	}
	
	/**
	 * Reads attribute indexes 0, 1 and 2 as border width, ring color and arc color, with missing
	 * colors defaulting to white, which disables them. The one-argument constructor skips this, so
	 * both colors stay 0 and both borders are drawn fully transparent.
	 */
	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderWidth = a.getDimensionPixelSize(0, 0);
		mBorderArcColor = a.getColor(2, defaultColor);
		mBorderBgColor = a.getColor(1, defaultColor);
		a.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
    	Drawable drawable = getDrawable();
    	if(drawable == null){
    		return ;
    	}
    	
    	if(getWidth() == 0 || getHeight() == 0){
    		return;
    	}
    	
    	this.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    	int radius;
    	Bitmap b;
    	// Only BitmapDrawable content is drawn; a nine-patch or any other drawable leaves the view without drawing.
    	if(!(drawable instanceof BitmapDrawable)){
    		return;
    	}else{
    		b = ((BitmapDrawable)drawable).getBitmap();
    	}
    	
    	if(this.defaultWidth == 0){
    		this.defaultWidth = getWidth();
    	}
    	if(this.defaultHeight == 0){
    		this.defaultHeight = getHeight();
    	}
    	// Example: a 200 by 120 view with border width 10 gives radius 120/2 - 10/2 = 55, so the
    	// stroke's center line sits half a border inside the shorter edge.
    	int radiusWidth = this.defaultWidth;
    	int radiusHeight = this.defaultHeight;
    	radius = (radiusWidth < radiusHeight ? radiusWidth : radiusHeight) / 2 
    			- mBorderWidth / 2;
    	
    	// Drawn at its own pixel size from the top-left corner, with no scaling to the view.
    	canvas.drawBitmap(b, 0, 0, null);
    	if(mBorderBgColor != defaultColor)
    		drawCircleBorder(canvas, radius, mBorderBgColor);
    	if(mBorderArcColor != defaultColor)
    		drawArcBorder(canvas, radius, mBorderArcColor);
    	// The markers are drawn whatever the border colors are.
    	drawSmallCircle(canvas, radius, mBorderArcColor);
	}
	
	private void drawCircleBorder(Canvas canvas, int radius, int color){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mBorderWidth);
		canvas.drawCircle(this.defaultWidth/2, this.defaultHeight/2, radius, paint);
	}
	
	private void drawSmallCircle(Canvas canvas, int radius, int color){
		Bitmap smcb;
		
		// sin and cos of PI/6 (0.5 and about 0.866) put the first marker below and right of
		// center, 150 degrees clockwise from the top, which is where the arc ends at progress
		// 5/12. Example: size 200 by 200 with radius 95 gives center (147, 182).
		int c1x = (int)(this.defaultWidth / 2 + radius * Math.sin(Math.PI / 6));
		int c1y = (int)(this.defaultHeight / 2 + radius * Math.cos(Math.PI / 6));
		int x = c1x - smCircleBitmap.getWidth() / 2;
		int y = c1y - smCircleBitmap.getHeight() / 2;
		
		int c2x = 0;
		// The second marker is not on the ring: it sits at the left edge, two marker heights below
		// the radius value.
		int c2y = radius + smCircleBitmap.getHeight() * 2;
		
		smcb = firstIsFinished ? smFinishCircleBitmap : smCircleBitmap;
		canvas.drawBitmap(smcb, x, y, null);
		
		smcb = secondIsFinished ? smFinishCircleBitmap : smCircleBitmap;
		canvas.drawBitmap(smcb, c2x, c2y, null);
	}

	private void drawArcBorder(Canvas canvas, int radius, int color){
		RectF mRectF = new RectF();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mBorderWidth);
		float x = this.defaultWidth / 2;
		float y = this.defaultHeight / 2;
		canvas.save();
		// Rotating by -90 degrees about the center starts the arc at the top and sweeps it
		// clockwise; progress 0.5 draws a half ring.
		canvas.rotate(-90, x, y);
		mRectF.set(x - radius, y - radius, x + radius, y + radius);
		canvas.drawArc(mRectF, 0, progressRate * 360, false, paint);
		canvas.restore();
	}
	
	/**
	 * Values outside 0 to 1 are ignored. The finished flags are set from the target at once,
	 * before the arc gets there. Example: a target of 0.5 restarts the arc at 0 and grows it by
	 * 0.02 every 40 ms, about 25 steps or one second.
	 */
	public void setAnimationProgressRate(final float mProgressRate){
		if(mProgressRate < 0 || mProgressRate > 1)
			return;
		
		if(mProgressRate >= 5.0f/12){
			setFirstTaskFinished();
		}
		if(mProgressRate >= 17.0f/24){
			setSecondTaskFinished();
		}
		final int generation;
		// Bumping the generation and resetting progress under the same lock the worker checks
		// makes an older thread stop instead of carrying on from the reset value.
		synchronized(this){
			generation = ++mAnimGeneration;
			progressRate = 0;
		}
		new Thread(new Runnable(){

			@Override
			public void run() {
				while(true){
					synchronized(TaskRoundImageView.this){
						if(generation != mAnimGeneration || progressRate >= mProgressRate)
							break;
						// postInvalidate because this loop runs off the UI thread.
						postInvalidate();
						progressRate += 0.02;
					}
					try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
		}).start();
	}
	
	/**
	 * Accepts values above 0 up to 1; 0 or anything out of range keeps the previous progress but
	 * still triggers a redraw.
	 */
	public void setProgressRate(float mProgressRate){
		if(mProgressRate > 0 && mProgressRate <= 1){
			this.progressRate = mProgressRate;
			if(mProgressRate >= 5.0f/12){
				setFirstTaskFinished();
			}
			if(mProgressRate >= 17.0f/24){
				setSecondTaskFinished();
			}
		}
		this.invalidate();
	}
	
	public void setFirstTaskFinished(){
		this.firstIsFinished = true;
	}
	
	public void setSecondTaskFinished(){
		this.secondIsFinished = true;
	}
	
}
