/*
 * Lets clients in the same process bind and call getService on the returned LocalBinder to reach
 * this service instance directly.
 */
package com.cn21.android.news.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class NewsServiceBase extends Service{
	private final IBinder m_Binder = new LocalBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return m_Binder;
	}
	
	public class LocalBinder extends Binder{
		NewsServiceBase getService()
		{
			return NewsServiceBase.this;
		}
	}
}
