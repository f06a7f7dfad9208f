/*
 * Shows short on-screen notices. showToastMsg passes a points message to ToastUtil, and the other
 * three methods inflate a custom layout, fill its text or image views, then set duration and
 * placement before showing it. Each call builds its own Toast from the given context, so nothing
 * is shared between calls.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn21.android.news.R;
import com.cn21.android.news.client.ClientUtil;

public class ShowMsg {
	/**
	 * 积分增加提示
	 * @param context
	 * @param addScore		增加积分数
	 */
	public static void showToastMsg(Context context, int addScore){
		ToastUtil.showShortToast(context, "恭喜您，获得" + addScore +"积分");
	}
	
	/**
	 * 积分,易币增加提醒
	 * @param context
	 * @param addScore		增加积分数
	 * @param addCoin		增加易币数
	 */
	public static void showTaskToast(Context context, int addScore, int addCoin) {
		// 获取LayoutInflater实例
		LayoutInflater inflater = LayoutInflater.from(context);
		// 调用LayoutInflater实例的inflate()方法来装载布局文件
		View layout = inflater.inflate(R.layout.task_toast, null);
		// 根据布局文件中的控件ID来获取对应的控件
		TextView scoreTxt = (TextView) layout.findViewById(R.id.score_txt);
		TextView coinTxt = (TextView) layout.findViewById(R.id.coin_txt);
	
		
		// A zero or negative amount hides its view instead of showing "+0". A call with both
		// amounts at zero shows a toast with neither number visible.
		if(addScore > 0){
			scoreTxt.setText("+" + addScore);
		} else {
			scoreTxt.setVisibility(View.GONE);
		}
		
		if(addCoin > 0){
			coinTxt.setText("+" + addCoin);
		} else {
			coinTxt.setVisibility(View.GONE);
		}
		
		// 创建一个Toast实例
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		// ClientUtil.dip2px gets the context and 56, and its result is the vertical offset from
		// the bottom. The login toast below passes 24 instead and stays up longer.
		toast.setGravity(Gravity.BOTTOM, 0, ClientUtil.dip2px(context, 56));		// toast的提示方位
		
		toast.setView(layout);
		toast.show();
	}
	
	
	/**
	 * 显示登陆提示
	 * @param context
	 * @param mobileName	用户名
	 */
	public static void showLoginToast(Context context, String mobileName) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 调用LayoutInflater实例的inflate()方法来装载布局文件
		View layout = inflater.inflate(R.layout.login_toast, null);
		// 根据布局文件中的控件ID来获取对应的控件
		TextView success_label = (TextView) layout.findViewById(R.id.success_label);
		TextView mobile_txt = (TextView) layout.findViewById(R.id.mobile_txt);
	
		success_label.setText("已登陆成功");
		// A null name is concatenated as the text "null", giving "(null)开始免流量".
		mobile_txt.setText("(" + mobileName + ")" + "开始免流量");
		
		// 创建一个Toast实例
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, ClientUtil.dip2px(context, 24));		// toast的提示方位
		
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * 扔瓶子页面显示提示
	 * @param context
	 * @param resId
	 * @param toastMsg
	 */
	public static void showBottlePublishToast(Context context, int resId, String toastMsg) {
		// 获取LayoutInflater实例
		LayoutInflater inflater = LayoutInflater.from(context);
		// 调用LayoutInflater实例的inflate()方法来装载布局文件
		View layout = inflater.inflate(R.layout.bottle_toast, null);
		// 根据布局文件中的控件ID来获取对应的控件
		ImageView bottle_toast_iv = (ImageView) layout.findViewById(R.id.bottle_toast_iv);
		TextView bottle_toast_txt = (TextView) layout.findViewById(R.id.bottle_toast_txt);
	
		bottle_toast_iv.setImageResource(resId);		// 加载图片
		bottle_toast_txt.setText(toastMsg);				// 设置文字
		
		// 创建一个Toast实例
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Unlike the other two custom toasts, no bottom gravity or offset is set here.
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);		// toast的提示方位
		
		toast.setView(layout);
		toast.show();
	}
}
