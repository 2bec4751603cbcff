/*
 * Holds one process-wide Baidu LocationClient, the listeners that report its results, and a
 * one-shot 15-second timeout. The start method stores the handler that both results and the
 * timeout post to, then arms the timer. LocationListener and TimeoutTask read that shared handler,
 * and a delivered result cancels the timer through stopTimeout.
 */
package com.mivaro.weather.function;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.LocationClient;
import com.mivaro.util.SystemUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BaiduLocationManager {
	
	private LocationClient locClient = null;
	public LocationListener listener = new LocationListener(this);
	public NotifyListener gpsListener = null;
	
	Handler handler = null;
	Context context = null; 
	private Timer timeoutTimer = null;
	private TimerTask timeoutTask = null;

	
	private static BaiduLocationManager instance = null;
	
	
	/**
	 * Later calls ignore their context argument, so the instance keeps the context from the first
	 * call.
	 */
	public static BaiduLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new BaiduLocationManager();
			instance.init(context);
		}
		return instance;
	}

	
	private void startTimeout() {
		timeoutTimer = new Timer();
		timeoutTask = new TimeoutTask(this);
		if (timeoutTimer != null && timeoutTask != null) {
			timeoutTimer.schedule(timeoutTask, 15000);
		}
	}

	final void stopTimeout() {
		if (timeoutTimer != null) {
			SystemUtil.logError("stop Timer");
			timeoutTimer.cancel();
		}
	}
	
	public LocationClient getLocClient() {
		return locClient;
	}
	
	public void start(Handler hand) {
		handler = hand;
		startTimeout();
	}
	
	public void stop() {
		if (locClient != null) {
			locClient.stop();
		}
	}
	
	
	public void init(Context cont) {
		context = cont;
		locClient = new LocationClient(cont);
		locClient.registerLocationListener(listener);
		gpsListener = new NotifyListener(this);
		// Registers a move notification for one fixed point and radius; its callback only logs.
		gpsListener.SetNotifyLocation(42.03249652949337, 113.3129895882556, 3000.0f, "gps");
		locClient.registerNotify(gpsListener);
	}
	
	
}
