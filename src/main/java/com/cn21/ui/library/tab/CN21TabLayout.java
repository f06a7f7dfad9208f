/*
 * Builds a horizontal tab strip from one string whose labels are separated by '|', keeping at most
 * four. It adds three children in a fixed order (a row of equal-width items, a full-width bottom
 * line, and a row holding the sliding trace line), and updateView finds them again by those child
 * indexes. Selection changes through a click or selectTab, each of which moves the trace line with
 * a translate animation, swaps the two affected text colours and notifies the listener. Dot badges
 * for each tab are created lazily on the first showBadge call.
 */
package com.cn21.ui.library.tab;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badge.layout.item.DotBadge;
import com.cn21.ui.library.R;
import com.cn21.ui.library.badge.CN21BadgeRelativeLayout;

/**
 * 功能：
 * <pre>
 * 1. 最多显示4个标签项
 * 2. 可以调节控件的字体颜色、轨迹线颜色、底部横线颜色等
 * 3. 可以更改切换动画时间
 * </pre>
 * 
 */
public class CN21TabLayout extends CN21BadgeRelativeLayout implements
		View.OnClickListener {

	/**
	 * Item containers get ids 10, 11, 12 and 13, and onClick turns a clicked id back into a
	 * position by subtracting this.
	 */
	private static final int ITEM_START_INT = 10;// 项目布局的初始id
	private int MAXNUM = 4;//tab项目个数最大数量
	private String textStrings;// 字符串,多个之间以|隔开
	private int count;// tab项目数量
	private String[] textArr;// tab文字内容数组
	private TextView[] textViewArr;// tab项目文字数组
	/**
	 * Text views get ids 20 to 23, and these ids are handed to createDotBadge so each badge is
	 * tied to its label.
	 */
	private static final int TEXT_START_INT = 20;// textView的初始id
	private int oldPosition;// 上一次位置
	private int currPosition = 0;// 当前的位置，默认为0
	private int textColorNomal;// 默认字体颜色
	private int textColorSelected;// 按下字体颜色
	private int traceLineColor;// 轨迹动画线的颜色
	private ImageView animationLine; //轨迹动画线条
	private int animationDuration;// 动画时间长度（毫秒）
	private int bottomLineColor;// tab底部横线颜色

	private OnTabClickListener mTabClickListener;

	enum ViewParams {
		TEXTCOLOR, TEXTPRESSEDCOLOR, ANIMATIONCOLOR, LINECOLOR
	}

	public CN21TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Colours and the label string must be set before initView, because the text views and
		// lines read them when they are created.
		initDeclareStyle(context, attrs);
		initData();
		initView();
	}

	public CN21TabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDeclareStyle(context, attrs);
		initData();
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CN21TabLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initDeclareStyle(context, attrs);
		initData();
		initView();
	}

	/**
	 * 编程赋值
	 * 
	 * @param textStrings
	 *            多个以‘|’线隔开
	 */
	public CN21TabLayout(Context context, String textStrings) {
		super(context);
		this.textStrings = textStrings;
		// No attribute set is available here, so the resource defaults stand in for every colour
		// and the duration.
		initDefaultData();
		initData();
		initView();
	}

	public void setTextColorNomal(int textColorNomal) {
		this.textColorNomal = textColorNomal;
		updateView(ViewParams.TEXTCOLOR);
	}

	public void setTextColorSelected(int textColorSelected) {
		this.textColorSelected = textColorSelected;
		updateView(ViewParams.TEXTPRESSEDCOLOR);
	}

	public void setTraceLineColor(int traceLineColor) {
		this.traceLineColor = traceLineColor;
		updateView(ViewParams.ANIMATIONCOLOR);
	}

	public void setBottomLineColor(int bottomLineColor) {
		this.bottomLineColor = bottomLineColor;
		updateView(ViewParams.LINECOLOR);
	}

	private Class dotStyleClass;
	
	/**自定义样式需要继承{@link TabDotStyle}，然后传入
	 */
	public void setDotStyleClass(Class clazz){
		this.dotStyleClass = clazz;
	}
	
	private void updateView(ViewParams viewParams) {
		View view;
		if (viewParams == ViewParams.TEXTCOLOR
				|| viewParams == ViewParams.TEXTPRESSEDCOLOR) {
			// Child 0 is the item row, added first in initView; when there are no tabs the
			// instanceof check fails and nothing changes.
			view = getChildAt(0);
			if (view instanceof LinearLayout) {
				LinearLayout topLl = (LinearLayout) view;
				if (topLl.getChildCount() > 0) {
					for (int i = 0; i < topLl.getChildCount(); i++) {
						view = topLl.getChildAt(i);
						if (view instanceof RelativeLayout) {
							RelativeLayout rl = (RelativeLayout) view;// 获取子item
							view = rl.getChildAt(0);
							if (view instanceof TextView) {
								// Normal colour is applied only to the unselected items and the
								// selected colour only to the current one, so each setter leaves
								// the other state's colour alone.
								if (viewParams == ViewParams.TEXTCOLOR
										&& i != currPosition) {
									((TextView) view).setTextColor(textColorNomal);
								} else if (viewParams == ViewParams.TEXTPRESSEDCOLOR
										&& i == currPosition) {
									((TextView) view).setTextColor(textColorSelected);
								}
							}
						}
					}
				}
			}
		} else if (viewParams == ViewParams.ANIMATIONCOLOR) {
			// Child 2 is the animation row, and its first child is the visible trace line.
			view = getChildAt(2);
			if (view instanceof LinearLayout) {
				LinearLayout botLl = (LinearLayout) view;
				if (botLl.getChildCount() > 0) {
					view = botLl.getChildAt(0);
					if (view instanceof ImageView) {
						ColorDrawable cd = new ColorDrawable(traceLineColor);
						((ImageView)view).setImageDrawable(cd);
					}
				}
			}
		}else if(viewParams == ViewParams.LINECOLOR){
			// Child 1 is the full-width bottom line, added second in initView.
			view = getChildAt(1);//获取bottomline
			if (view instanceof ImageView) {
				view.setBackgroundColor(bottomLineColor);
			}
		}
	}

	/**
	 * @param animationDuration
	 *            切换时的动画过度时间
	 */
	public void setAnimationDuration(int animationDuration) {
		this.animationDuration = animationDuration;
	}

	/**
	 * 默认的属性值，防止无属性值
	 */
	private void initDefaultData() {
		textColorNomal = getContext().getResources().getColor(
				R.color.tab_default_secondary_textcolor);
		textColorSelected = getContext().getResources().getColor(
				R.color.tab_default_point_textcolor);
		animationDuration = 300;
		traceLineColor = getResources().getColor(
				R.color.tab_default_ani_linecolor);
		bottomLineColor = getContext().getResources().getColor(
				R.color.tab_default_bottom_linecolor);
	}

	/**
	 * 得到自定义声明的属性值
	 */
	private void initDeclareStyle(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CN21TabLayout);
		textColorNomal = a.getColor(
				R.styleable.CN21TabLayout_cn21TextColorNomal, getContext()
						.getResources().getColor(
								R.color.tab_default_secondary_textcolor));
		textColorSelected = a.getColor(
				R.styleable.CN21TabLayout_cn21TextColorSelected, getContext()
						.getResources().getColor(
								R.color.tab_default_point_textcolor));
		// A missing attribute leaves textStrings null, which leads initData to create no tabs.
		textStrings = a.getString(R.styleable.CN21TabLayout_cn21TextStrings);
		animationDuration = a.getInt(
				R.styleable.CN21TabLayout_cn21AnimationDuration, 300);
		traceLineColor = a.getColor(
				R.styleable.CN21TabLayout_cn21TraceLineColor, getResources()
						.getColor(R.color.tab_default_ani_linecolor));
		bottomLineColor = a.getColor(
				R.styleable.CN21TabLayout_cn21BottomLineColor, getContext()
						.getResources().getColor(
								R.color.tab_default_bottom_linecolor));
		a.recycle();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (!TextUtils.isEmpty(textStrings)) {
			// The bar is escaped because split takes a regex; Java's split also drops trailing
			// empty labels, so "A|B|" yields 2 tabs.
			textArr = textStrings.split("\\|");
			// Extra labels are dropped: "A|B|C|D|E" splits into 5 parts, count becomes 4 and "E"
			// is never shown.
			count = (textArr.length > MAXNUM) ? MAXNUM : textArr.length;
			textViewArr = new TextView[count];
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// With an empty or null label string, count stays 0 and the layout gets no children.
		if (count > 0) {
			/* 添加项目和线 */
			LinearLayout topLl = createLinearLayout(false);
			addTextInTopLl(topLl);// 添加项目（水平）

			ImageView bottomLine = createImageView(false, false);// 添加底部横线

			LinearLayout animationLl = createLinearLayout(true);
			addImageInBottomLl(animationLl);// 添加底部动画线条

			addView(topLl);// 添加顶部项目
			addView(bottomLine);// 添加底部横线
			addView(animationLl);// 添加底部动画线条
		}
	}

	/**
	 * 进行项目间切换动画，animationLl里面包含多个线条
	 * 
	 * @param animationLl
	 *            添加动画线条的布局
	 */
	private void addImageInBottomLl(LinearLayout animationLl) {
		if (count > 0) {
			// Each slot has weight 1, so every slot spans one tab's width; only the first slot
			// holds the visible line, and the others are invisible placeholders that keep it at
			// that width.
			for (int i = 0; i < count; i++) {
				if (i == 0) {
					animationLine = createImageView(true, true);
					animationLl.addView(animationLine);
				}else{
					ImageView view = createImageView(true, false);
					animationLl.addView(view);
					view.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**构造底部线view
	 */
	private ImageView createImageView(boolean isAnimation, boolean isTraceLine) {
		ImageView view = new ImageView(getContext());
		if (isAnimation) {
			// A width of 0 with weight 1 makes the row divide its width evenly among the count
			// slots.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, getResources()
					.getDimensionPixelSize(R.dimen.tab_default_animationHeight));// 底部移动线条高度
			layoutParams.weight = 1;
			if (isTraceLine) {//轨迹线
				view.setImageDrawable(new ColorDrawable(traceLineColor));
			}
			view.setLayoutParams(layoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(
							R.dimen.tab_default_lineHeight));// 底部的横线高度
			// Aligns the line's bottom with the item row, which gets this id in
			// createLinearLayout.
			layoutParams
					.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tab_txtmanage_ll);
			view.setBackgroundColor(bottomLineColor);
			view.setLayoutParams(layoutParams);
		}
		return view;
	}

	/**
	 * 向顶部的N个项目添加 item
	 * 
	 * @param topLl
	 *            要添加item的布局
	 */
	private void addTextInTopLl(LinearLayout topLl) {
		if (count > 0) {
			RelativeLayout rl;
			TextView tv;
			// A width of 0 with weight 1 gives every item an equal share of the row.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1;
			for (int i = 0; i < count; i++) {
				rl = new RelativeLayout(getContext());
				rl.setLayoutParams(layoutParams);
				rl.setOnClickListener(this);
				rl.setId(i + ITEM_START_INT);
				rl.setPadding(
						getResources().getDimensionPixelOffset(R.dimen.tab_default_textpadding),
						0,
						getResources().getDimensionPixelOffset(R.dimen.tab_default_textpadding),
						0);
				RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				textLayoutParams
						.addRule(RelativeLayout.CENTER_IN_PARENT);
				tv = createTextView(i, textLayoutParams);
				textViewArr[i]=tv;
				rl.addView(tv);
				topLl.addView(rl);
			}
		}
	}

	/**
	 * Maps a position to its text view id, e.g. position 2 becomes 22.
	 */
	private int getTextIdByPosition(int position){
		return position + TEXT_START_INT;
	}
	
	/**构造文字部分view
	 */
	private TextView createTextView(int i,
			RelativeLayout.LayoutParams layoutParams) {
		TextView tv = new TextView(getContext());
		// Only the item at currPosition, 0 at construction, starts in the selected colour.
		if (currPosition == i) {
			tv.setTextColor(textColorSelected);
		} else {
			tv.setTextColor(textColorNomal);
		}
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);

		tv.setId(getTextIdByPosition(i));
		// 设置文字
		tv.setText(textArr[i]);
		// The dimension is already in pixels, so it is passed with the pixel unit to avoid scaling
		// it twice.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.tab_default_textSize));
		tv.setLayoutParams(layoutParams);
		return tv;
	}

	/**
	 * 构造顶部项目布局或底部动画线条布局
	 */
	private LinearLayout createLinearLayout(boolean isAnimation) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				isAnimation ? RelativeLayout.LayoutParams.WRAP_CONTENT : RelativeLayout.LayoutParams.MATCH_PARENT);
		LinearLayout ll = new LinearLayout(getContext());
		if (isAnimation) {// 位于底部的动画线条布局
			layoutParams
					.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tab_txtmanage_ll);
		} else {// 位于顶部的项目布局
			ll.setId(R.id.tab_txtmanage_ll);
		}
		ll.setLayoutParams(layoutParams);
		return ll;
	}

	/**
	 * 获得当前选择的position项目
	 */
	public int getSelectedItemPosition() {
		return currPosition;
	}

	/**
	 * 为tab添加点击回调
	 */
	public void setOnTabClickListener(OnTabClickListener l) {
		mTabClickListener = l;
	}

	public interface OnTabClickListener {
		/**
		 * 点击指定的tab项目
		 * 
		 * @param position
		 *            被选择的position
		 */
		void onTabItemClick(int position);
	}

	/**
	 * 选中指定的tab项目
	 * 
	 * @param position
	 *            在tab标签中的序列号，从0开始
	 */
	public void selectTab(int position) {
		// Reselecting the current tab returns early, with no animation and no listener call.
		if (position == currPosition)
			return;
		oldPosition = currPosition;
		currPosition = position;
		showMoveAnimation(currPosition - oldPosition, animationDuration,
				currPosition);
		textViewArr[oldPosition].setTextColor(textColorNomal);
		textViewArr[currPosition].setTextColor(textColorSelected);
		if (null != mTabClickListener) {
			// The listener is also called for programmatic selection, not only for clicks.
			mTabClickListener.onTabItemClick(currPosition);
		}
	}

	/**
	 * 布局中点击切换项目及动画
	 */
	@Override
	public void onClick(View view) {
		int position = view.getId();
		// Ids 10 to 13 map to positions 0 to 3; unlike selectTab, a click on the current tab still
		// runs the animation with offset 0 and notifies the listener.
		if ((position - ITEM_START_INT) < count) {
			oldPosition = currPosition;
			currPosition = position - ITEM_START_INT;
			/* 开始动画，新旧位置的差值，及持续时长 */
			showMoveAnimation(currPosition - oldPosition, animationDuration,
					currPosition);
			textViewArr[oldPosition].setTextColor(textColorNomal);
			textViewArr[currPosition].setTextColor(textColorSelected);

			if (null != mTabClickListener) {
				mTabClickListener.onTabItemClick(currPosition);
			}
		}
	}

	/**
	 * 显示动画
	 * 
	 * @param offsetValue
	 *            需要x轴移动的差值
	 * @param timeValue
	 *            持续的时间毫秒
	 */
	private void showMoveAnimation(int offsetValue, int timeValue, int position) {
		if(animationLine!=null){
			// RELATIVE_TO_SELF measures in the line's own width, which equals one tab, so going
			// from tab 0 to tab 2 (offset 2) animates X from 0 to 2 widths, and going from 3 to 1
			// animates from 3 to 1.
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,
					0f + (position - offsetValue), 
					Animation.RELATIVE_TO_SELF,
					0f + position,
					Animation.RELATIVE_TO_SELF, 
					0.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f);
			anim.setDuration(timeValue);// 动画时间长度（毫秒）
			// Fill-after keeps the line at its end position, and each new animation starts from
			// position minus offset, the old tab, so the line resumes from where it last stopped.
			anim.setFillAfter(true);
			animationLine.clearAnimation();
			animationLine.setAnimation(anim);
		}
	}

	
	public void showBadge(int itemPosition) {
		// The badges are created on the first call only; hideBadge and isBadgeShown do not create
		// them, so before any showBadge they find nothing and do nothing or return false.
		initDots();
		DotBadge dot = getDotByPosition(itemPosition);
		if(dot != null && !dot.isShowing()){
			dot.show();
		}	
	}

	public void hideBadge(int itemPosition) {
		DotBadge dot = getDotByPosition(itemPosition);
		if(dot != null && dot.isShowing()){
			dot.hide();
		}
	}

	public boolean isBadgeShown(int itemPosition) {
		DotBadge dot = getDotByPosition(itemPosition);
		return dot != null ? dot.isShowing() : false;
	}
	
	private DotBadge getDotByPosition(int position){
		// A position at or past the number of badges, or a call before they exist, yields null.
		if(dots == null || dots.length <= position){
			return null;
		}
		return dots[position];
	}
	
	private DotBadge[] dots;
	private void initDots(){
		if(count <= 0){
			return;
		}
		if(dots == null){
			dots = new DotBadge[count];
			for (int i = 0; i < count; i++) {
				// The style class is read only here, so calling setDotStyleClass after the first
				// showBadge does not affect badges already created.
				DotBadge dot = createDotBadge(getTextIdByPosition(i),dotStyleClass == null? TabDotStyle.class : dotStyleClass);
				dots[i] = dot;
			}
		}
	}
}
