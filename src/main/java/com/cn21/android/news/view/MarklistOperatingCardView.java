/*
 * A card that inflates its own ad layout and exposes its operating area and close icon as public
 * fields for the caller to wire. showTopAd makes the ad row visible, fills its text, can switch
 * the text color, and sets the row height to 41dp.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.AppUtils;

public class MarklistOperatingCardView extends RelativeLayout{

	public LinearLayout operatingArea;
	public ImageView closeIcon;
	
	private Context context;
	
	public View adView;
	
	private TextView contentText;
	
	public MarklistOperatingCardView(Context context) {
		super(context);
	}
	
	public MarklistOperatingCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		View rootView = inflate(context, R.layout.marklist_top_ad_layout, this);
		adView = rootView.findViewById(R.id.top_ad);
		contentText = (TextView)findViewById(R.id.content);
		operatingArea = (LinearLayout)findViewById(R.id.operating_area);
		closeIcon = (ImageView)findViewById(R.id.closeIv);
	}
	
	/**
	 * The actionUrl value is what appears as the text. uiType 1 switches the text to the
	 * common_f52 color, and any other value leaves the current color.
	 */
	public void showTopAd(String actionUrl, String iconUrl, int uiType){
		adView.setVisibility(VISIBLE);
		contentText.setText(actionUrl);
		if (1==uiType) {
			contentText.setTextColor(getResources().getColor(R.color.common_f52));
		}
		
		// The height is converted from 41dp to pixels for the current screen density, and then a
		// new layout pass is requested so the new height takes effect.
		ViewGroup.LayoutParams params = adView.getLayoutParams();
		params.height = AppUtils.dpToPx(context, 41.0f);
		adView.setLayoutParams(params);
		requestLayout();
	}
	
}
