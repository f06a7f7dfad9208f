/*
 * Shows the bottle overlay. Each start command copies the bottle id, relay id and create/expire
 * times from the PushBottleEntity extra into BottleWindowManager's static state and then asks it
 * to build the view. Destroying the service removes that view again.
 */
package com.cn21.android.news.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cn21.android.news.entity.PushBottleEntity;
import com.cn21.android.news.view.BottleWindowManager;

/**
 * 悬浮窗服务：瓶子到达动画结束后，在屏幕上显示漂流瓶浮层，点击浮层打开瓶子详情
 * （BottleWindowManager.openBottleInfo 会移除浮层并停止本服务）。
 */
public class FloatWindowService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushBottleEntity entity = (PushBottleEntity) intent.getSerializableExtra("PushBottleEntity");
		// Without the extra the view is still created, using whatever ids BottleWindowManager
		// already holds.
		if (entity != null) {
			BottleWindowManager.setBottleId(entity.bottleId);
			BottleWindowManager.setRelayId(entity.relayId);
			BottleWindowManager.setCreateTimeAndExpireTime(entity.createTime, entity.expireTime);
		}
		BottleWindowManager.createBottleView(getApplicationContext());
		// 进程被回收后不重建：浮层只随一次推送出现
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BottleWindowManager.removeBottleView(getApplicationContext());
	}
}
