/*
 * Shows a status placeholder made of an image and a description inflated from status_layout,
 * stacked vertically on a fixed background colour. The image is chosen by an integer status code
 * that indexes statusImages, so the STATUS_ constants must stay in step with that array's order.
 * The code can come from the cn21Status XML attribute or from setStatus, and the text from
 * cn21Description or setDescription.
 */
package com.cn21.ui.library.status;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.ui.library.R;

public class CN21Status extends LinearLayout {
	public static final int STATUS_CONTACTS=0;  //联系人
	public static final int STATUS_NETWORK=1;   //网络断连
	public static final int STATUS_MESSAGE=2;   //短信
	public static final int STATUS_RETRY=3;     //重新加载
	public static final int STATUS_APP=4;       //应用
	public static final int STATUS_LOCATION=5;  //地理位置
	public static final int STATUS_TASK=6;      //任务
	public static final int STATUS_COMMON=7;    //无图标
	public static final int STATUS_EMPTY_LIST=8;//无内容
	
	
	/**
	 * Indexed by the STATUS_ constants: code 3 picks the fourth entry, status_retry.
	 */
	private static final int[] statusImages={
		R.mipmap.status_contacts,
		R.mipmap.status_network,
		R.mipmap.status_message,
		R.mipmap.status_retry,
		R.mipmap.status_app,
		R.mipmap.status_location,
		R.mipmap.status_task,
		R.mipmap.status_common,
		R.mipmap.status_empty_list};
	
	private ImageView mImage;
	private TextView mDescription;
	public CN21Status(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.status_layout, this);
		mDescription = (TextView) findViewById(R.id.cn21_status_description);
		mImage=(ImageView) findViewById(R.id.cn21_status_image);
		TypedArray attr=context.obtainStyledAttributes(attrs, R.styleable.CN21Status);
		
		// The default of -1 fails the range check, so without the attribute the image keeps
		// whatever the inflated layout sets.
		int status=attr.getInt(R.styleable.CN21Status_cn21Status, -1);
		if(status>=0 && status < statusImages.length){
			mImage.setImageResource(statusImages[status]);
		}
		mDescription.setText(attr.getString(R.styleable.CN21Status_cn21Description));
		// The TypedArray is recycled only after both attributes have been read.
		attr.recycle();
		
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(context.getResources().getColor(R.color.status_background));
	}
	
	public void setStatus(int status){
		// Codes outside 0 to 8, such as -1 or 9, are ignored and the current image stays.
		if(status>=0 && status < statusImages.length){
			mImage.setImageResource(statusImages[status]);
		}
	}
	
	public void setDescription(String description){
		mDescription.setText(description);
	}

}
