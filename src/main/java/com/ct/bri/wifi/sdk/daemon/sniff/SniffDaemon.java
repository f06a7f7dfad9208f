/*
 * Connects Android GPS updates and Wi‑Fi scan broadcasts to a sampling pipeline. The constructor
 * seeds SampleSniffer with the last known GPS fix, refreshes ScanStore, runs one background sniff
 * if a sample exists, and registers a receiver that feeds scan results into ScanStore.
 * startSniffing registers the GPS listener and creates the countdown timer, which each later fix
 * dereferences; every fix also writes the shared SniffState.lastSample, starts another sniff and
 * zeroes idleCount. stopLocationUpdates removes the listener and increments idleCount.
 */
package com.ct.bri.wifi.sdk.daemon.sniff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ct.bri.wifi.sdk.monitor.NetworkMonitor;
import com.ct.bri.wifi.sdk.daemon.SniffState;
import com.ct.bri.wifi.sdk.daemon.model.LocationSample;
import com.ct.bri.wifi.sdk.daemon.model.SampleProvider;
import com.ct.bri.wifi.sdk.daemon.model.ScanSource;

/** 嗅探对象 **/
public final class SniffDaemon {

	/**
	 * Package-private, so other classes in this package, such as the timer and strategies, can
	 * reach these fields directly.
	 */
	ScanStore scanStore;
	SampleSniffer sampleSniffer;

	CellLocation cellLocation;
	TelephonyManager telephonyManager;
	private LocationManager locationManager;
	private MyLocationListener locationListener = null;
	private BroadcastReceiver wifiReceiver; // wifi广播
	Context context;
	// 后台嗅探策略
	private SniffStrategy strategy = new DefaultSniffStrategy(this); // 默认策略
	SniffStrategy currentStrategy = strategy; // 当前策略
	/**
	 * Reset to 0 on each GPS fix and incremented on every stopLocationUpdates call, so it counts
	 * stops since the last fix.
	 */
	int idleCount = 0; 

	/** 嗅探倒计时 **/
	SniffCountdownTimer sniffTimer;
	NetworkMonitor networkMonitor;

	public SniffDaemon(Context ctx) {

		// 嗅探触发时机：1、手机启动时；2、GPS更新；3、网络更新；
		telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		// 获取设备当前位置
		locationManager = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);

		// ScanStore is built first because SampleSniffer takes it as a dependency.
		scanStore = new ScanStore(ctx);
		sampleSniffer = new SampleSniffer(ctx, scanStore);

		// 首次启动检查最新位置
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		sampleSniffer.updateLocation(location);

		locationListener = new MyLocationListener(this);

		scanStore.refresh();

		LocationSample currentLocation = sampleSniffer.getCurrentSample();
		// getCurrentSample can be null, for example when no fix exists yet; in that case no
		// startup sniff runs.
		if (currentLocation != null) {
			// 只要网络变化、GPS变化，就触发嗅探;
			runSniffTask(currentLocation);
		}

		WifiSdkHelper.init(ctx);
		wifiReceiver = new WifiBroadCastReceiver(scanStore);
		ctx.registerReceiver(wifiReceiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		context = ctx;
	}

	/**
	 * 获取当前状态线程次启一个线程；
	 * 
	 * @param sample
	 */
	final void runSniffTask(LocationSample sample) {
		try {
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool is
			// named explicitly to let sniffs overlap. A rejected submission is caught, logged and
			// dropped.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new SniffTask(this).execute(sample);
			} else {
				new SniffTask(this).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, sample);
			}
		} catch (Exception refex) {
			Log.i("sniffer", "async task has rej exception");
		}
	}

	private static class SniffTask extends AsyncTask<LocationSample, Void, Void> {

		private SniffDaemon sniff;

		public SniffTask(SniffDaemon sniff) {
			this.sniff = sniff;
		}

		@Override
		protected Void doInBackground(LocationSample... params) {
			try {
				// Only the first sample is used. Throwable is caught so a failed sniff ends
				// quietly instead of breaking the worker thread.
				sniff.sampleSniffer.sniff(params[0]);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	/** 定位监听 **/
	static class MyLocationListener implements LocationListener {

		private final SniffDaemon daemon;

		MyLocationListener(SniffDaemon daemon) {
			this.daemon = daemon;
		}

		@Override
		public void onLocationChanged(Location location) {

			LocationSample sample = new LocationSample(location);
			// Overwrites the shared static lastSample; the timestamp is the callback time, not the
			// fix's own time.
			SniffState.lastSample = sample;
			SniffState.lastSample.source = 11;
			SniffState.lastSample.timestamp = System.currentTimeMillis();

			daemon.sampleSniffer.updateLocation(location);

			// 提醒, gps回调后直接触发了嗅探
			daemon.runSniffTask(daemon.sampleSniffer.getCurrentSample());

			// 定位更新后，倒计时重计数
			daemon.sniffTimer.reset();
			// Zeroed so idle counting restarts after any fresh fix.
			daemon.idleCount = 0;
		}

		@Override
		public void onProviderDisabled(String arg0) {
		}

		@Override
		public void onProviderEnabled(String arg0) {
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		}
	}

	/** 启动GPS监听和嗅探倒计时 **/
	public final void startSniffing() {

		// Updates arrive at most every 10 s and only after about 15 m of movement.
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 10 * 1000, 15, locationListener);

		// 清除旧的倒计时
		if (null != sniffTimer) {
			// Cancels any previous timer so repeated calls never leave two countdowns running.
			sniffTimer.cancel();
			sniffTimer = null;
		}
		// Counts down 60 000 ms in 1000 ms ticks.
		sniffTimer = new SniffCountdownTimer(this, 60000, 1000, 834);
		// 启动计时器
		sniffTimer.start();
	}

	public final ScanSource getScanStore() {

		return scanStore;
	}

	public final SampleProvider getSampleSniffer() {
		return sampleSniffer;
	}

	/** 暂停并清除GPS监听 */
	public final void stopLocationUpdates() {

		// Incremented on every call, even when no listener is registered.
		idleCount++;
		// 停止并清除GPS监听
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}

	}

}
