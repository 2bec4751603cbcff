/*
 * Answers two connectivity questions from the system services of a stored context: whether the
 * Wi-Fi switch is on and whether the active network is usable.
 */
package com.mivaro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.mivaro.weather.SN_PhoneWeatherActivity;

/**
 *获取网络状态
 *
 * 
 */
public class NetworkState {
	private Context context;

	public NetworkState(Context context) {
		this.context = context;
	}

	public NetworkState(SN_PhoneWeatherActivity activity) {
		super();
		// Keeps the application context rather than the activity itself.
		this.context = activity.getApplicationContext();
	}

	// 判断手机的 wifi 开关是否打开
	public boolean isWifiEnabled() {
		// Reports only the switch state, not whether Wi-Fi is connected.
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifimanager != null)  
			return wifimanager.isWifiEnabled(); // 获取 wifi 状态
		return false;
	}

	// 判断网络是否处于可以使用状态
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 得到连接管理器对象
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network counts as unavailable.
		if (info != null)
			return info.isAvailable();
		return false;
	}
}
