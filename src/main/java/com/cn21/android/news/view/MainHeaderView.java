/*
 * A title bar view that inflates its own layout and exposes setters for the middle title, the
 * right button's icon, visibility and listener, a dot indicator, and a left image. Touches on the
 * bar go to a GestureDetector, and a double tap is passed to an optional DoubleClickListener.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

public class MainHeaderView extends RelativeLayout{

	private Context context;
	
	private TextView middleTitle;
	private ImageView rightBtn;
	private ImageView rightWhitePoint;
	private ImageView leftIv;
	
	private GestureDetector gestureDetector = null;
	private DoubleClickListener doubleClickListener;
	
	/**
	 * The views are looked up right after inflation, so the setters can be called as soon as the
	 * constructor returns.
	 */
	public MainHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflate(context, R.layout.main_header_layout, this);
		middleTitle = (TextView)findViewById(R.id.middleTitle);
		rightBtn = (ImageView)findViewById(R.id.rightBtn);
		rightWhitePoint = (ImageView)findViewById(R.id.right_white_point_iv);
		leftIv = (ImageView)findViewById(R.id.left_iv);
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return super.onFling(e1, e2, velocityX, velocityY);
			}

			// Returning true on the down event makes the touch listener claim the gesture. Without
			// it the detector would not get the later events it needs to recognize a double tap.
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The listener is optional. With none set, a double tap is recognized but ignored.
				if (null!=doubleClickListener) {
					doubleClickListener.onDoubleClick();
				}
				return super.onDoubleTap(e);
			}
			
		});
		
		// Every touch event on the bar goes to the detector, and its return value decides whether
		// the event is consumed.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}
	
	/**
	 * Constructor for creating the view from code. It passes null attributes to the XML
	 * constructor, so inflation and wiring are the same.
	 */
	public MainHeaderView(Context context) {
		this(context, null);
	}
	
	public void setMiddleTitle(String title){
		middleTitle.setText(title);
	}
	
	public void setRightBtnVisibility(int visibility){
		rightBtn.setVisibility(visibility);
	}
	
	public void setLeftIvVisibility(int visibility){
		leftIv.setVisibility(visibility);
	}
	
	public void setRightIcon(int id){
		rightBtn.setImageResource(id);
	}
	
	public void setRightWhitePoint(int visibility) {
		rightWhitePoint.setVisibility(visibility);
	}
	
	public void setRightBtnClickListener(OnClickListener listener){
		rightBtn.setOnClickListener(listener);
	}
	
	public void setLeftIvClickListener(OnClickListener listener){
		leftIv.setOnClickListener(listener);
	}
	
	public interface DoubleClickListener{
		public void onDoubleClick();
	}
	
	/**
	 * Can be set or replaced at any time, because onDoubleTap reads the field on each double tap.
	 */
	public void setDoubleClickListener(DoubleClickListener doubleClickListener) {
		this.doubleClickListener = doubleClickListener;
	}
	
	
}
