/*
 * A banner view built as a RelativeLayout: a close icon pinned right, an optional rounded image on
 * the left, and two lines of ellipsized text between them. Text, image resource and image
 * visibility come from styled attributes, or from the boolean constructor. initView builds the
 * three children once from those fields, and the setters later update both the field and the
 * matching child. A close click hides the layout and notifies OnCloseClickListener; clear drops
 * the children and the listener, after which every setter does nothing.
 */
package com.cn21.ui.library.announcement;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.ui.library.R;

/**
 * 系统公告背景布局
 */
public class CN21AnnouncementLayout extends RelativeLayout implements View.OnClickListener {

	private String text;/** 需要展示的文本*/
	private int imageSrc;/** 展示图片资源id（-1表示无）*/
	private int imageColor;/** 展示图片（可能为color）*/
	private TextView textTV;
	private ImageView imageView;
	private OnCloseClickListener mOnCloseClickListener;
	private boolean hasIV;/**是否需要IV****/
	
	/**
	 * Nulls textTV and imageView, so later setters skip their updates and getImageView returns
	 * null.
	 */
	public void clear(){
		textTV = null;
		imageView = null;
		mOnCloseClickListener = null;
		removeAllViews();
	}
	
	/**
	 * Passes null attrs, so only theme defaults apply and hasIV defaults to true.
	 */
	public CN21AnnouncementLayout(Context context) {
		this(context,null);
	}
	
	/**
	 * Reads theme defaults, then overrides hasIV before initView so the image visibility follows
	 * the argument.
	 */
	public CN21AnnouncementLayout(Context context,boolean hasIV) {
		super(context);
		initDeclareStyle(context, null, 0, 0);
		this.hasIV = hasIV;
		initView();
	}

	public CN21AnnouncementLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CN21AnnouncementLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initDeclareStyle(context, attrs, defStyleAttr, 0);
		initView();
	}

	/**
	 * 初始化设置文本及图片
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 */
	private void initDeclareStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CN21AnnouncementLayout, defStyleAttr, defStyleRes);
		text = ta.getString(R.styleable.CN21AnnouncementLayout_cn21Text);
		// -1 means no resource. In that case the same attribute is read again as a color, falling
		// back to announcement_default_image_color.
		imageSrc  = ta.getResourceId(R.styleable.CN21AnnouncementLayout_cn21ImageSrc, -1);
		hasIV = ta.getBoolean(R.styleable.CN21AnnouncementLayout_cn21HasIV, true);
		if (imageSrc == -1){
			imageColor = ta.getColor(R.styleable.CN21AnnouncementLayout_cn21ImageSrc, getResources().getColor(R.color.announcement_default_image_color));
		}
		ta.recycle();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CN21AnnouncementLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initDeclareStyle(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	public void setText(String text) {
		this.text = text;
		if (textTV != null) {
			textTV.setText(text);
		}
	}
	
	/**
	 * Switches to a solid color and marks imageSrc as -1, the same state initDeclareStyle uses for
	 * a color image.
	 */
	public void setImageColor(int color) {
		this.imageColor = color;
		this.imageSrc = -1;
		if (imageView != null) {
			imageView.setImageDrawable(new ColorDrawable(imageColor));
		}
	}
	
	/**
	 * Changes only the existing child's visibility; the hasIV field keeps its old value.
	 */
	public void setHasIV(boolean hasIV){
		if (imageView != null){
			if (!hasIV){
				if (imageView.getVisibility() != View.GONE){
					imageView.setVisibility(View.GONE);
				}
			}else{
				if (imageView.getVisibility() != View.VISIBLE){
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void setImageResourceId(int imageSrc) {
		this.imageSrc = imageSrc;
		if (imageView != null) {
			imageView.setImageResource(this.imageSrc);
		}
	}
	
	public void setImageBitmap(Bitmap bitmap){
		if (imageView != null){
			imageView.setImageBitmap(bitmap);
		}
	}
	
	
	public void setImageDrawable(Drawable d){
		if (imageView != null){
			imageView.setImageDrawable(d);
		}
	}
	
	public ImageView getImageView(){
		return imageView;
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Children are added as close icon, image, then text. The text's RIGHT_OF and LEFT_OF
		// rules refer to the other two ids.
		setBackgroundColor(getResources().getColor(R.color.announcement_default_background_color));
		ImageView closeImageView = createImageView();
		imageView = createShowImageView();
		// A hidden image stays in the layout as GONE, so setHasIV(true) can show it again later.
		if (!hasIV){
			imageView.setVisibility(View.GONE);
		}
		textTV = createTextView();
		addView(closeImageView);
		if (imageView != null){
			addView(imageView);
		}
		addView(textTV);
	}

	/**
	 * Fills the space between the image and the close icon, with a left margin; longer text is cut
	 * after two lines with an ellipsis at the end.
	 */
	private TextView createTextView() {
		TextView contentTV = new TextView(getContext());
		LayoutParams contentTVLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentTVLP.addRule(RelativeLayout.LEFT_OF, R.id.announcement_close_iv_id);
		contentTVLP.addRule(RelativeLayout.RIGHT_OF, R.id.announcement_show_iv_id);
		contentTVLP.leftMargin = getResources().getDimensionPixelOffset(R.dimen.announcement_show_iv_rightMargin);
		contentTV.setLayoutParams(contentTVLP);
		contentTV.setTextColor(getResources().getColor(R.color.announcement_default_content_textColor));
		// The size is in pixels, so the dimension's pixel value is used without further scaling.
		contentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.announcement_content_textSize));
		contentTV.setGravity(Gravity.CENTER_VERTICAL);
		contentTV.setLines(2);
		contentTV.setEllipsize(TextUtils.TruncateAt.END);
		contentTV.setText(text);
		return contentTV;
	}

	/**
	 * 创建关闭ImageView
	 * @return
	 */
	private ImageView createImageView() {
		// A square from the close-icon dimension, pinned to the right. Its id anchors the text's
		// LEFT_OF rule and is the id onClick checks.
		ImageView closeIV = new ImageView(getContext());
		LayoutParams closeIVLP = new LayoutParams(
				getResources().getDimensionPixelOffset(R.dimen.announcement_close_iv_width_or_height),
				getResources().getDimensionPixelOffset(R.dimen.announcement_close_iv_width_or_height));
		closeIVLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeIVLP.leftMargin = getResources().getDimensionPixelOffset(R.dimen.announcement_close_iv_leftMargin);
		closeIVLP.topMargin = closeIVLP.rightMargin = 
				getResources().getDimensionPixelOffset(R.dimen.announcement_close_iv_toprightMargin);
		closeIV.setLayoutParams(closeIVLP);
		closeIV.setImageResource(R.mipmap.close_icon);
		closeIV.setId(R.id.announcement_close_iv_id);
		closeIV.setOnClickListener(this);
		closeIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return closeIV;
	}

	/**
	 * 创建展示图片的圆角ImageView
	 */
	private RoundCornerImageView createShowImageView() {
		// Shows the resource when imageSrc is not -1, otherwise a ColorDrawable of imageColor;
		// CENTER_CROP fills the square.
		RoundCornerImageView showIV = new RoundCornerImageView(getContext());
		LayoutParams showIVLP = new LayoutParams(
				getResources().getDimensionPixelOffset(R.dimen.announcement_show_iv_width_or_height),
				getResources().getDimensionPixelOffset(R.dimen.announcement_show_iv_width_or_height));
		showIVLP.topMargin = showIVLP.bottomMargin = showIVLP.leftMargin = 
		getResources().getDimensionPixelOffset(R.dimen.announcement_show_iv_toprightbottom);
		showIV.setLayoutParams(showIVLP);
		if (imageSrc != -1){
			showIV.setImageResource(imageSrc);
		}else{
			showIV.setImageDrawable(new ColorDrawable(imageColor));
		}
		showIV.setId(R.id.announcement_show_iv_id);
		showIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return showIV;
	}

	@Override
	public void onClick(View v) {
		// The layout hides itself before the callback, so the banner goes out of view even when no
		// listener is set.
		if (v.getId() == R.id.announcement_close_iv_id) {
			setVisibility(View.GONE);
			if (mOnCloseClickListener != null) {
				mOnCloseClickListener.onCloseClick();
			}
		}

	}

	public void setOnCloseClickListener(OnCloseClickListener listener) {
		this.mOnCloseClickListener = listener;
	}

	/**
	 * 关闭按钮按下的监听事件
	 */
	public interface OnCloseClickListener {
		void onCloseClick();
	}
	
}
