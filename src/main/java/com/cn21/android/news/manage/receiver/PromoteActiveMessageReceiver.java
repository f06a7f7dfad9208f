package com.cn21.android.news.manage.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.LogUtils;

import java.util.Random;

public class PromoteActiveMessageReceiver extends BroadcastReceiver {
	public PromoteActiveMessageReceiver() {
	}

	@SuppressLint("NewApi")
	private void showNotification(Context context, Intent intent, String title, String text) {

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Random rand = new Random();

		final int number = Math.abs(rand.nextInt());

		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context, number, intent, PendingIntent.FLAG_CANCEL_CURRENT
		);

		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.push_big_icon);

		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.push_small_icon)
				.setLargeIcon(largeIcon)
				.setTicker(context.getString(R.string.app_name))
				.setContentTitle(title).setContentText(text).setContentIntent(pendingIntent);
		Notification notification = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Notification.BigTextStyle style = new Notification.BigTextStyle();
			style.setBigContentTitle(title);
			style.bigText(text);
			builder.setStyle(style);
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= 8;
		notification.defaults |= Notification.DEFAULT_SOUND;
		manager.notify(number, notification);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {

		String action = intent.getAction();
		LogUtils.d("PromoteActiveMessageReceiver", "action--->" + action);
		if ("com.cn21.android.news.PROMOTE_ACTIVE_MSG_ACTION".equals(action)) {
			String title = intent.getStringExtra("title");
			String summary = intent.getStringExtra("summary");
			int jumpType = intent.getIntExtra("jumpType", 0);
			String jumpContent = intent.getStringExtra("jumpContent");

			Intent clickIntent = new Intent(context, PromoteActiveMessageClickReceiver.class);
			clickIntent.setAction("com.cn21.android.news.PROMOTE_ACTIVE_MSG_CLICK_ACTION");
			clickIntent.putExtra("title", title);
			clickIntent.putExtra("summary", summary);
			clickIntent.putExtra("jumpType", jumpType);
			clickIntent.putExtra("jumpContent", jumpContent);

			showNotification(context, clickIntent, title, summary);
		}
	}
}
