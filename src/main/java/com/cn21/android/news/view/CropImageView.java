/*
 * Shows a drawable through a matrix so the user can drag and pinch-zoom it behind a centered crop
 * window, then copies that window out as a bitmap. On attach the view registers for global layout,
 * and the first layout that finds a drawable fits the image to the window in baseMatrix. After
 * that, gestures only change suppMatrix, and the two are concatenated into displayMatrix whenever
 * the image matrix is set. Touches go to GestureHandler, which feeds the gesture and scale
 * detectors and tracks the average finger position for dragging. After each change the image is
 * translated back so its edges do not fall inside the window.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class CropImageView extends ImageView implements View.OnTouchListener,ViewTreeObserver.OnGlobalLayoutListener{
	private final String tag = "ClipImageView";
	/**
	 * Set once by fitImageToView and not changed afterwards, so it holds the fitted scale and
	 * centering.
	 */
	private final Matrix baseMatrix;//这个矩阵记录的是图片刚加载时的原始矩阵
	/**
	 * Only postScale and postTranslate are ever applied, so it never holds rotation or skew and
	 * its MSCALE_X is the user zoom relative to the fit.
	 */
	private final Matrix suppMatrix;//这个矩阵记录的是图片变化的矩阵
	private final Matrix displayMatrix;//这个是上两个矩阵的融合
	private final RectF displayRect;//这个是显示的范围
	/**
	 * Reused buffer for Matrix.getValues, which fills all 9 entries.
	 */
	private final float[] matrixValues;//通过矩阵来取得图片的缩放比例和其它信息
	/**
	 * Stays 0 until the first fit, then it is the view width minus twice squareBorderDistance.
	 */
	private int cropWidth;//裁剪的宽度
	/**
	 * -1 means unset; the first fit replaces it with cropWidth, which gives a square window.
	 */
	private int borderHeight = -1;//矩形模式下裁剪的高度
	private int squareBorderDistance = 20;//正方形模式下边界距离View的距离
	/**
	 * Guards the fit so later layout passes keep the user's pan and zoom.
	 */
	private boolean layoutDone;
	private GestureHandler gestureHandler;
	

	
	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		baseMatrix = new Matrix();
        displayMatrix = new Matrix();
        suppMatrix = new Matrix();
        displayRect = new RectF();
        matrixValues = new float[9];
		// ImageView applies setImageMatrix only in MATRIX scale type, so every transform here
		// depends on this.
		super.setScaleType(ScaleType.MATRIX); // 只支持MATRIX 的形式

		setOnTouchListener(this);
		gestureHandler = new GestureHandler(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		baseMatrix = new Matrix();
        displayMatrix = new Matrix();
        suppMatrix = new Matrix();
        displayRect = new RectF();
        matrixValues = new float[9];
		super.setScaleType(ScaleType.MATRIX); // 只支持MATRIX 的形式

		setOnTouchListener(this);
		gestureHandler = new GestureHandler(context);
	}

	public CropImageView(Context context) {
		this(context,null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureHandler.handleTouch(event);
	}

	/**
	 * 图层结构初始化完成回调
	 */
	@Override
	public void onGlobalLayout() {
		Log.e(tag, "---onGlobalLayout-->");
		// If no drawable is set yet, fitImageToView returns before setting layoutDone, so the fit
		// is retried on the next layout pass.
		if (!layoutDone) {
			fitImageToView();
		}
	}

	/**图片适应View的大小*/
	private void fitImageToView(){
		//只支持ScaleType.MATRIX 模式
		super.setScaleType(ScaleType.MATRIX); // 只支持MATRIX 的形式

		Drawable d = getDrawable();
		if (d == null) {
			return;//如果没有图片的话直接返回
		}
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		int origWidth = d.getIntrinsicWidth();
		int origHeight = d.getIntrinsicHeight();

		//结合手动设置的图片宽度设定图片适应View大小 矩形高度默认为裁剪正方形的边长
		cropWidth = (int)(viewWidth - 2*squareBorderDistance);
		if(borderHeight == -1)
			borderHeight = cropWidth;
		//如果图片原始的高度按照图片宽度裁剪的显示高度比borderHeight 还小 则需要适当放大图片
		float scale = 1;
		// Cross-multiplied aspect test: true when the image is relatively wider than the window,
		// so height is the limiting side. Images only get scaled up, never down. Example: window
		// 1040x1040 and image 800x400 gives 832000 > 416000; 400 < 1040, so scale = 2.6 and the
		// image becomes 2080x1040.
		if(borderHeight * origWidth > cropWidth * origHeight){
			if(origHeight < borderHeight){
                baseMatrix.reset();
				scale = (borderHeight * 1f) / origHeight;
				baseMatrix.postScale(scale, scale);
			}
		}else{
			//如果图片原始的宽度按照图片高度裁剪的显示高度比borderWidth 还小 则需要适当放大图片
			if(origWidth < cropWidth){
				 baseMatrix.reset();
				 scale = (cropWidth * 1f) / origWidth;
				 baseMatrix.postScale(scale, scale);
			}
		}
		// Centers the scaled image in the view. Continuing the example in a 1080x1920 view: tx =
		// (1080-2080)/2 = -500, ty = (1920-1040)/2 = 440.
		baseMatrix.postTranslate((viewWidth - origWidth * scale) / 2f,
				(viewHeight - origHeight * scale) / 2f);
		resetMatrix(); // 矩阵重置
		layoutDone = true; //标记为初始化已经完成
	}

	/**
	 * 重置变化矩阵，并以原始矩阵显示图片
	 */
	private void resetMatrix() {
		if(suppMatrix != null){
			suppMatrix.reset();//重置矩阵到单位矩阵
			setImageMatrix(getDisplayMatrix());//设置图片显示的加载矩阵
		}
	}

	/**获取图片当前所在的缩放比例*/
	private float getScale(){
		// Reads suppMatrix only, so 1 means the fitted size and onScale's limits of 1 to 4 are
		// relative to the fit.
		suppMatrix.getValues(matrixValues);//获取矩阵数组
		return matrixValues[Matrix.MSCALE_X];//返回图片缩放比例
	}

	/**更新矩阵*/
	private void updateMatrix(){
		// Clamping runs before the matrix is applied, so an out-of-bounds frame is never
		// displayed.
		translateToCenter();//边界处理
		setImageMatrix(getDisplayMatrix());//设置图片显示的加载矩阵
	}

	/**平移图片，使其不露出裁剪区域的边界*/
	private void translateToCenter(){
		float deltaX = 0, deltaY = 0;
		RectF rect = getMappedRect(getDisplayMatrix());//获取映射后的矩形
		if (rect != null) {
			float curWidth = getWidth();//相对于裁剪后 左右所在位置
			float curHeight = getHeight();//相对于裁剪后 上下所在位置

			// The window spans (height-borderHeight)/2 to (height+borderHeight)/2. With height
			// 1920 and border 1040 that is 440 to 1480; an image top at 500 gives deltaY = -60.
			// When both the top and bottom tests fire, the bottom value wins because it is
			// assigned later. Left and right work the same way.
			if (rect.top > (curHeight - borderHeight) / 2) {//上边偏移
				deltaY = (curHeight - borderHeight) / 2 - rect.top;
			}
			if (rect.bottom < (curHeight + borderHeight) / 2) {//下边偏移
				deltaY = (curHeight + borderHeight) / 2 - rect.bottom;
			}

			if (rect.left > (curWidth - cropWidth) / 2) {//左边偏移
				deltaX = (curWidth - cropWidth) / 2 - rect.left;
			}
			if (rect.right < (curWidth + cropWidth) / 2) {//右边偏移
				deltaX = (curWidth + cropWidth) / 2 - rect.right;
			}
			suppMatrix.postTranslate(deltaX, deltaY);//平移矩阵
		}
	}

	/**获取映射后的矩形*/
	private RectF getMappedRect(Matrix matrix) {
		Drawable d = getDrawable();//获取图片
		if (d != null) {
			displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());//矩形大小等于图片宽高
			matrix.mapRect(displayRect);//矩阵映射
			return displayRect;
		}
		return null;
	}

	/**获取显示图片的加载矩阵*/
	private Matrix getDisplayMatrix() {
		// suppMatrix is post-concatenated, so its translations act in view pixels and a finger
		// delta moves the image by the same amount on screen.
		displayMatrix.set(baseMatrix);//加载原始矩阵
		displayMatrix.postConcat(suppMatrix);//融合缩放和平移矩阵
		return displayMatrix;
	}

	/**获取裁剪后的图片信息*/
	public Bitmap getSquareBitmap()  {
		
		// Renders the whole view into a bitmap, then cuts a centered square of side cropWidth. It
		// matches the window only when borderHeight equals cropWidth.
		Bitmap oriBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(oriBitmap));

		return Bitmap.createBitmap(oriBitmap,(getWidth() - cropWidth) / 2,(getHeight() - cropWidth) / 2,cropWidth,cropWidth);
	}

	public Bitmap getRectBitmap(){
		Bitmap oriBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(oriBitmap));

		// Same capture as getSquareBitmap, but the cut is cropWidth by borderHeight.
		return Bitmap.createBitmap(oriBitmap, (getWidth() - cropWidth) / 2, (getHeight() - borderHeight) / 2,cropWidth,borderHeight);
	}

	/**图层结构建立后注册回调*/
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**图层结构销毁后注销回调*/
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	/**
	 * Clamping and getRectBitmap use the new value at once; the fit scale and the -1 default only
	 * take effect before the first fit.
	 */
	public void setBorderHeight(int borderHeight) {
		this.borderHeight = borderHeight;
	}

	/**
	 * Only read by fitImageToView, so it has no effect once the fit is done.
	 */
	public void setSquareBorderDistance(int borderDistance){
		this.squareBorderDistance = borderDistance;
	}

	/**
	 * Turns raw touches into pinch zoom and average-point dragging on suppMatrix.
	 */
	private class GestureHandler extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		/**上次触摸点个数*/
		private float lastPointerCount;
		/**触摸平均坐标*/
		private float lastX, lastY;
		/**是否拖拽状态*/
		private boolean dragging;
		/**触发拖拽的最小距离*/
		private final float touchSlop;
		/**速度追踪器*/
		private VelocityTracker velocityTracker;
		private final ScaleGestureDetector scaleDetector;
		private final GestureDetector  gestureDetector;
		public GestureHandler(Context context){
			scaleDetector = new ScaleGestureDetector(context, this);//双指缩放探测器和监听
			gestureDetector = new GestureDetector(context, this);//单指移动和点击探测器
			gestureDetector.setOnDoubleTapListener(this);//为手势注册双击事件监听
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();//获取触发拖拽的最小距离
		}
		/**双指缩放回调*/
		public boolean onScale(ScaleGestureDetector detector) {
			// Example: scale 3.5 and factor 1.2 would reach 4.2, so the factor is cut to 4/3.5,
			// about 1.143. Zooming out below 1 is cut the same way.
			float scale = getScale();
			Log.i(tag, "onScale--->" + scale);
			float scaleFactor = detector.getScaleFactor();
			// 如果非空，缩放比例大于最小比例,并且是缩小,或者缩放比例小于最大比例并且是放大,
			if (getDrawable() != null && ((scale < 4f && scaleFactor > 1f) || (scale > 1f && scaleFactor < 1f))) {
				if (scaleFactor * scale < 1) {
					scaleFactor = 1 / scale;
				}
				if (scaleFactor * scale > 4) {
					scaleFactor = 4 / scale;
				}
				// Zooms about the view center rather than the pinch focus. updateMatrix then pulls
				// the edges back to the window.
				suppMatrix.postScale(scaleFactor, scaleFactor,getWidth() / 2,getHeight() / 2);
				updateMatrix();//更新矩阵
			}
			return true;
		}
		/** 缩放开始 */
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}
		/** 缩放结束 */
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
		/**触摸处理*/
		public boolean handleTouch(MotionEvent ev) {
			// The manual handling runs only when the gesture detector reports that it did not
			// consume the event. The SimpleOnGestureListener defaults, none of which are
			// overridden here, return false.
			if (!gestureDetector.onTouchEvent(ev)) {
				scaleDetector.onTouchEvent(ev); // 调用缩放探测器的onTouchEvent处理
				int pointerCount = ev.getPointerCount();//获取手指触控点个数
				float x = 0 , y = 0;
				for(int i = 0; i < pointerCount; i ++){
					x += ev.getX(i);//获取所有触控点X轴之和
					y += ev.getY(i);//获取所有触控点Y轴之和
				}
				// Example: fingers at (100,200) and (300,400) give (200,300), so two-finger moves
				// drag by the midpoint.
				x = x / pointerCount;//获取平均X轴坐标
				y = y / pointerCount;//获取平均Y轴坐标
				Log.i(tag, "---pointerCount-->" + pointerCount);
				Log.i(tag, "---x-->" + x);
				Log.i(tag, "---y-->" + y);
				// When a finger is added or lifted, the average point jumps. Re-anchoring lastX
				// and lastY here keeps that jump from dragging the image.
				if (pointerCount != lastPointerCount) { //如果触摸点数量和上次不相同，重置各变量
					dragging = false;//重置拖拽标志
					if(velocityTracker != null)
						velocityTracker.clear();//速度追踪器清空
					lastX = x;
					lastY = y;
				}
				lastPointerCount = pointerCount;
				// getAction keeps the pointer index bits, so secondary-finger down and up events
				// match no case; they are caught by the pointer-count check above.
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: //单指按下动作
					if (velocityTracker == null)
						velocityTracker = VelocityTracker.obtain();//获取速度追踪器
					else
						velocityTracker.clear();
					velocityTracker.addMovement(ev); // 将本次事件加入速度追踪器
					lastX = x;
					lastY = y;
					dragging = false;//重置拖拽标识
					Log.i(tag, "---ACTION_DOWN-->");
					break;
				case MotionEvent.ACTION_MOVE://移动动作
					Log.i(tag, "---ACTION_MOVE-->");
					float dx = x - lastX;
					float dy = y - lastY;
					if (!dragging)  //先检查移动的距离是否已经达到拖动的距离
						dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
					if (dragging) {
						if (getDrawable() != null) {  //如果图片有效，则通过偏移量 重置各边距
							suppMatrix.postTranslate(dx, dy);
							updateMatrix();
						}
						lastX = x;
						lastY = y;
						if (velocityTracker != null) //添加到速度追踪器
							velocityTracker.addMovement(ev);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					Log.i(tag, "---ACTION_CANCEL-->");
					// Resetting to 0 makes the next gesture's first event re-anchor.
					lastPointerCount = 0;
					if (velocityTracker != null) {
						velocityTracker.recycle();//速度追踪器回收
						velocityTracker = null;
					}
					break;
				}
			}
			// Returning true keeps this view receiving the rest of the event stream.
			return true;
		}
	}
}
