/*
 * Lets the user drag this panel sideways to uncover a left or right layout behind it, by rewriting
 * the left and right margins of its RelativeLayout parameters. onTouchEvent fixes the drag axis
 * once per gesture, moves the margins with the finger, and on release picks a resting state from
 * the current status and the swipe. The show methods then run LeftAnimation or RightAnimation,
 * whose end listeners set mStatus and call back into the hosting NewsAppActivity2. Touch handling
 * and the animations rely on the params and side widths stored by setDefaultDisplay.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.NewsAppActivity2;
import com.cn21.android.news.utils.Log;

public class TouchLayout extends LinearLayout {
	
	/**右往左滑*/
	private static final int TOWORDS_LEFT = 1001;
	/**左往右滑*/
	private static final int TOWORDS_RIGHT = 1002;
	/**上下滑*/
	private static final int TOWORDS_UP_DOWN = 1003;	
	/**
	 * Both constructors cast the context to NewsAppActivity2, so inflating this view under any
	 * other context throws ClassCastException.
	 */
	private NewsAppActivity2 mContext;
	/**
	 * mStatus takes one of these values, and it changes only in the animation end listeners.
	 */
	public static final int STATUS_LEFT = 0;
	public static final int STATUS_CENTER = 1;
	public static final int STATUS_RIGHT = 2;
	/**
	 * Panel offsets when a side is fully open: leftMargin is defaultLeftwidth with the left side
	 * open and minus defaultRightwidth with the right side open.
	 */
	private int defaultLeftwidth;
	private int defaultRightwidth;

	private int mWidth;
	private int startX;
	private int startY;
	private int dexX;
	private RelativeLayout.LayoutParams params;
	/**
	 * Reset to 0 on ACTION_DOWN and set to TOWORDS_UP_DOWN during a move; TOWORDS_LEFT or
	 * TOWORDS_RIGHT is set only on release, after a long enough swipe.
	 */
	private int DIRECTION;
	private static final float MOVE_VALUE = 10;
	private int mStatus = STATUS_CENTER;
	private int shadeWidth = 0;
	private int startiX;
	private int startiY;
	private int dexiX;
	private int dexiY;
	/**
	 * Cleared while any animation runs, so a tap during the slide cannot start another close.
	 */
	private boolean canTouch = true;
	long startTime = 0;
	private int dexY;
	/**
	 * Latches the axis decision for the current gesture; it is reset on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	boolean isInitTowords = false;

	public TouchLayout(Context context) {
		super(context);
		mContext = (NewsAppActivity2) context;
		params = (android.widget.RelativeLayout.LayoutParams) getLayoutParams();
	}

	public TouchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (NewsAppActivity2) context;
		params = (android.widget.RelativeLayout.LayoutParams) getLayoutParams();
		shadeWidth = mContext.getResources().getDimensionPixelSize(R.dimen.userinfo_title_size);
	}

	/**
	 * Side widths are fractions of width, e.g. width 1080 with 0.3 and 0.6 gives 324 and 648.
	 * params is read again here, after the view has a parent.
	 */
	public void setDefaultDisplay(int width, int height, double left, double right) {
		mWidth = width;
		defaultLeftwidth = (int) (mWidth * left);
		defaultRightwidth = (int) (mWidth * right);
		params = (android.widget.RelativeLayout.LayoutParams) getLayoutParams();
	}

	public void setDefaultDisplay(int width, int height) {
		setDefaultDisplay(width, height, 0.3, 0.6);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float tempX = event.getRawX();
		float tempY = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = (int) tempX;
			startY = (int) tempY;
			startTime = System.currentTimeMillis();
			DIRECTION = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			dexX = (int) tempX - startX;
			dexY = (int) tempY - startY;
			// The axis is decided once, after either delta passes 30 px; for dexX 40 and dexY 20
			// the drag counts as horizontal and DIRECTION stays 0, which takes the default branch
			// below.
			if (!isInitTowords) {
				if ((Math.abs(dexY) > 30 || Math.abs(dexX) > 30)) {
					if (Math.abs(dexX)* Math.abs(dexX) < Math.abs(dexY) * Math.abs(dexY)) {
						DIRECTION = TOWORDS_UP_DOWN;
						isInitTowords = true;
					} else {
						isInitTowords = true;
					}
					Log.d("touch", "初始化滑到方向："+DIRECTION);
				}

			}
			if (isInitTowords) {
				switch (DIRECTION) {
				case TOWORDS_UP_DOWN:
					break;
				default:
					// With the left side open, a leftward drag shrinks the offset: with width 324
					// and dexX -100, leftMargin becomes 224 and rightMargin -224.
					if (mStatus == STATUS_LEFT) {
						if (dexX < 0 && Math.abs(dexX) < defaultLeftwidth) {
							setInterrcept(false);
							
							params.rightMargin = Math.abs(dexX) - defaultLeftwidth;
							params.leftMargin = defaultLeftwidth - Math.abs(dexX);
							requestLayout();
						}
					}

					// From center, the margins follow dexX directly; the activity is told which
					// side to reveal on each move event.
					if (mStatus == STATUS_CENTER) {
						if (dexX < 0 && Math.abs(dexX) < defaultRightwidth) {
							mContext.showRightLayout();
							setInterrcept(false);
							
							params.rightMargin = Math.abs(dexX);
							params.leftMargin = dexX;
							requestLayout();
						} else if (dexX > 0 && Math.abs(dexX) < defaultLeftwidth) {
							mContext.showLeftLayout();
							setInterrcept(false);	
							
							params.rightMargin = -dexX;
							params.leftMargin = dexX;
							requestLayout();
						}
					}

					// With the right side open, a rightward drag of 100 with width 648 gives
					// leftMargin -548. In every status the margins move only while the drag stays
					// under the matching width, so past it they keep their last value.
					if (mStatus == STATUS_RIGHT) {
						if (dexX > 0 && Math.abs(dexX) < defaultRightwidth) {
							setInterrcept(false);
							params.rightMargin = defaultRightwidth - dexX;
							params.leftMargin = dexX - defaultRightwidth;
							requestLayout();
						}
					}
					break;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			isInitTowords = false;
			float absdexX = Math.abs((tempX - startX));
			float absdexY = Math.abs((tempY - startY));
			// A tap is shorter than 200 ms and moves under 10 px on both axes; it closes an open
			// side, does nothing when centered, and skips the swipe logic through the break.
			if (System.currentTimeMillis() - startTime < 200 && (absdexX < MOVE_VALUE && absdexY < MOVE_VALUE)) {
				Log.d("touch", "click");
				if (canTouch) {
					if (getStatus() == TouchLayout.STATUS_LEFT) {
						showLeftToCenterLayout();
					}else if(getStatus() == TouchLayout.STATUS_RIGHT){
						showRightToCenterLayout();
					}
				}
				break;
			}
			// A swipe must exceed one eighth of the width (135 px for 1080) and be wider than it
			// is tall; otherwise DIRECTION keeps its value from the move phase.
			if (absdexX > mWidth / 8 && absdexX > absdexY) {
				if (event.getRawX() - startX > 0) {
					DIRECTION = TOWORDS_RIGHT;
				} else {
					DIRECTION = TOWORDS_LEFT;
				}
			}
			switch (DIRECTION) {
			case TOWORDS_UP_DOWN:
				break;
			default:
				// From the left state, only a left swipe closes; a short drag or a right swipe
				// springs back to the full left offset.
				if (mStatus == STATUS_LEFT) {
					if (DIRECTION == TOWORDS_LEFT) {
						showLeftToCenterLayout(params.leftMargin,0);
					} else {
						showLeftLayout(params.leftMargin, defaultLeftwidth);
					}
				} else if (mStatus == STATUS_CENTER) {
					if (DIRECTION == TOWORDS_LEFT) {
						// During a center drag -params.rightMargin equals the current leftMargin,
						// so the slide starts where the finger stopped.
						showRightLayout(-params.rightMargin, -defaultRightwidth);
					} else if (DIRECTION == TOWORDS_RIGHT) {
						showLeftLayout(params.leftMargin, defaultLeftwidth);
					} else {
						// Without a decisive swipe, the panel returns to center from whichever
						// side its margin currently shows.
						if (params.leftMargin > 0) {
							showLeftToCenterLayout(params.leftMargin,0);
						} else {
							showRightToCenterLayout(-params.rightMargin,0);
						}
					}
				} else if (mStatus == STATUS_RIGHT) {
					if (DIRECTION == TOWORDS_RIGHT) {
						showRightToCenterLayout(-params.rightMargin,0);

					} else {
						showRightLayout(-params.rightMargin, -defaultRightwidth);

					}
				}
				break;
			}

			break;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Records the raw start on ACTION_DOWN, and on a move flags a horizontal drag when dx
		// passes 30 px and is more than twice dy: dx 70 and dy 30 sets the flag, dx 50 and dy 30
		// does not. It returns false, so children still receive the events.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startiX = (int) ev.getRawX();
			startiY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int stopX = (int) ev.getRawX();
			dexiX = stopX - startiX;
			int stopY = (int) ev.getRawY();
			dexiY = stopY - startiY;
			if (Math.abs(dexiX) > 30) {
				if (Math.abs(dexiX) > Math.abs(dexiY) * 2) {
					interrcept = true;
				}
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		default:
			break;
		}
		return false;
	}
	/**
	 * Set by onInterceptTouchEvent and read through isInterrcept; cleared when a drag moves the
	 * panel or when an animation ends.
	 */
	private boolean interrcept = false;

	public boolean isInterrcept() {
		return interrcept;
	}

	public void setInterrcept(boolean interrcept) {
		this.interrcept = interrcept;
	}

	public int getStatus() {
		return mStatus;
	}

	/**
	 * The activity is told to show the left layout before the slide starts, so it sits behind the
	 * panel as it moves away.
	 */
	private void showLeftLayout(int fromX, int toX) {
		mContext.showLeftLayout();
		showLeftAnimation(fromX, toX);
	}

	public void showLeftLayout() {
		showLeftLayout(0, defaultLeftwidth);
	}

	private void showRightLayout(int fromX, int toX) {
		mContext.showRightLayout();
		showRightAnimation(fromX, toX);
	}

	/**
	 * The target is negative because opening the right side moves the panel left.
	 */
	public void showRightLayout() {
		showRightLayout(0, -defaultRightwidth);
	}

	public void showLeftToCenterLayout() {
		System.out.println("showLeftToCenterLayout:");
		showLeftToCenterLayout(defaultLeftwidth,0);
	}
	
	private void showLeftToCenterLayout(int fromX,int toX){
		showLeftToCentreAnimation(fromX, toX);
	}
	
	public void showRightToCenterLayout(){
		System.out.println("showRightToCenterLayout:");
		showRightToCenterLayout(-defaultRightwidth,0);
	}
	
	private void showRightToCenterLayout(int fromX,int toX){
		showRightToCentreAnimation( fromX, toX);
	}
	
	/**
	 * Slides from fromX toward center. On end it sets STATUS_CENTER, re-enables both side controls
	 * and, only on this left-to-center path, calls changeDatas before showCenterLayout.
	 */
	private void showLeftToCentreAnimation(int fromX, int toX) {
		this.clearAnimation();
		int dirX = Math.abs(toX - fromX);
		LeftAnimation animation = new LeftAnimation(fromX, toX);
		// Duration scales with distance, taking 200 ms for the full left width: from 162 with
		// width 324 it lasts 100 ms.
		long duration = (long) (200.0F * dirX / defaultLeftwidth);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				canTouch = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The last applyTransformation has already written the final margins, so clearing
				// the animation leaves the panel in place.
				clearAnimation();
				setInterrcept(false);
				mStatus = STATUS_CENTER;
				mContext.leftRightClickable(true);
				mContext.changeDatas();
				mContext.showCenterLayout();
				canTouch = true;
			}
		});
		startAnimation(animation);
	}

	private void showRightToCentreAnimation(int fromX, int toX) {
		this.clearAnimation();
		int dirX = Math.abs(toX - fromX);
		RightAnimation animation = new RightAnimation(fromX, toX);
		// A full right width takes 300 ms: from -324 with width 648 this lasts 150 ms.
		long duration = (long) (300.0F * dirX / defaultRightwidth);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				canTouch = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				setInterrcept(false);
				mStatus = STATUS_CENTER;
				mContext.leftRightClickable(true);
				mContext.showCenterLayout();
				canTouch = true;
			}
		});
		startAnimation(animation);
	}
	
	/**
	 * Starting the slide disables the activity's side controls; on end the status becomes
	 * STATUS_RIGHT and only the right side is made clickable.
	 */
	private void showRightAnimation(int fromX, int toX) {
		this.clearAnimation();
		int dirX = Math.abs(toX - fromX);
		RightAnimation animation = new RightAnimation(fromX, toX);
		long duration = (long) (300.0F * dirX / defaultRightwidth);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mContext.leftRightClickable(false);
				canTouch = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				setInterrcept(false);
				mStatus = STATUS_RIGHT;
				mContext.rightClickable();
				canTouch = true;
			}
		});
		startAnimation(animation);
	}

	/**
	 * Mirrors showRightAnimation for the left side, with the 200 ms left-width timing and
	 * STATUS_LEFT at the end.
	 */
	private void showLeftAnimation(int fromX, int toX) {
		this.clearAnimation();
		int dirX = Math.abs(toX - fromX);
		LeftAnimation animation = new LeftAnimation(fromX, toX);
		long duration = (long) (200.0F * dirX / defaultLeftwidth);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mContext.leftRightClickable(false);
				canTouch = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				setInterrcept(false);
				mStatus = STATUS_LEFT;
				mContext.leftClickable();
				canTouch = true;
			}
		});
		startAnimation(animation);
	}




	/**
	 * Moves the panel by writing the outer params on every frame instead of using the
	 * Transformation; leftMargin is dx and rightMargin is -dx, so the panel shifts without
	 * changing width.
	 */
	class LeftAnimation extends Animation {
		private int fromXDelta = 0;
		private int toXDelta = 0;

		public LeftAnimation(int fromXDelta, int toXDelta) {
			this.fromXDelta = fromXDelta;
			this.toXDelta = toXDelta;
		}

		/**
		 * The XML constructor leaves both deltas at 0, so every frame writes zero margins.
		 */
		public LeftAnimation(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float dx = fromXDelta;
			if (fromXDelta != toXDelta) {
				// Linear interpolation: from 324 to 0 at interpolatedTime 0.5 gives dx 162.
				dx = fromXDelta + ((toXDelta - fromXDelta) * interpolatedTime);
			}
			params.rightMargin = (int) -dx;
			params.leftMargin = (int) dx;
			requestLayout();
		}
	}

	/**
	 * Same margin update as LeftAnimation but with float deltas; the int cast truncates toward
	 * zero, so -323.6 becomes -323.
	 */
	class RightAnimation extends Animation {
		private float fromXDelta = 0;
		private float toXDelta = 0;

		public RightAnimation(float fromXDelta, float toXDelta) {
			this.fromXDelta = fromXDelta;
			this.toXDelta = toXDelta;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float dx = fromXDelta;
			if (fromXDelta != toXDelta) {
				dx = fromXDelta + ((toXDelta - fromXDelta) * interpolatedTime);
			}
			params.rightMargin = (int) -dx;
			params.leftMargin = (int) dx;
			requestLayout();
		}
	}
}
