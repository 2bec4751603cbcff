/*
 * Receives Baidu location results and turns each into a message for the handler held by
 * BaiduLocationManager. A type 161 result yields the city name, which is also saved to private
 * preferences, and every other type sends an empty message 4. Delivering a message also cancels
 * the timeout. A null handler, as left after the timeout has fired, means results are only logged.
 */
package com.mivaro.weather.function;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mivaro.util.SystemUtil;

/** 
 * ClassName: LocationListener <br/> 
 * Function: 定位结果监听器. <br/> 
 */
public class LocationListener implements BDLocationListener {
	final BaiduLocationManager manager;

	/**
	 * 构造函数
	 */
	public LocationListener(final BaiduLocationManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		SystemUtil.logError("MyLocationListenner onReceiveLocation location == " + location);
		if (location == null) {
			// A null result sends nothing and leaves the timeout running.
			return;
		}
		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("\nerror code : ");
		sb.append(location.getLocType());
		sb.append("\nlatitude : ");
		sb.append(location.getLatitude());
		sb.append("\nlontitude : ");
		sb.append(location.getLongitude());
		sb.append("\nradius : ");
		sb.append(location.getRadius());
		int locationResult = location.getLocType();
		SystemUtil.logError("locationResult == " + locationResult);
		switch (locationResult) {
		case 61:
			sb.append("\nspeed : ");
			sb.append(location.getSpeed());
			sb.append("\nsatellite : ");
			sb.append(location.getSatelliteNumber());
			SystemUtil.logError("gps location == " + sb.toString());

			Message message = new Message();
			// 使用GPS定位
			message.what = 97;
			message.obj = sb.toString();
			// handler is null before start is called and after TimeoutTask has cleared it.
			if (manager.handler != null) {
				manager.handler.sendEmptyMessage(4);
				manager.stopTimeout();
			} else {
				SystemUtil.logError("time out not execute");
			}
			break;
		case 161:
			// 网络定位结果, 取城市名
			String city = location.getCity();
			if(!TextUtils.isEmpty(city)) {
				// A trailing 市 is stripped, so 北京市 becomes 北京; an empty or null city passes
				// through unchanged.
				if(city.endsWith("市")) {
					city = city.substring(0, city.length() - 1);
				}
			}
			SystemUtil.logError("city == " + city);
			SharedPreferences sf = manager.context.getSharedPreferences("LocationCity", Context.MODE_PRIVATE);
			// commit writes synchronously, so the preference is stored before the city message is
			// posted.
			sf.edit().putString("locationcity", city).commit();
			Message cityMsg = new Message();
			cityMsg.what = 3;
			cityMsg.obj = city;
			if (manager.handler != null) {
				manager.handler.sendMessage(cityMsg);
				manager.stopTimeout();
			} else {
				SystemUtil.logError("time out not execute");
			}
			break;
		case 62:
		case 63:
		default:
			// Types 62, 63 and any unlisted type send the same empty message 4 as a type 61
			// result.
			if (manager.handler != null) {
				manager.handler.sendEmptyMessage(4);
				manager.stopTimeout();
			} else {
				SystemUtil.logError("time out not execute");
			}
			break;
		}
	}


	/**
	 * Only logs the point-of-interest result, and the address is added only for type 161.
	 */
	@Override
	public void onReceivePoi(BDLocation location) {
		if (location == null) {
			return;
		}
		StringBuffer sb = new StringBuffer(256);
		sb.append("Poi time : ");
		sb.append(location.getTime());
		sb.append("\nerror code : ");
		sb.append(location.getLocType());
		sb.append("\nlatitude : ");
		sb.append(location.getLatitude());
		sb.append("\nlontitude : ");
		sb.append(location.getLongitude());
		sb.append("\nradius : ");
		sb.append(location.getRadius());
		if (location.getLocType() == 161) {
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
		}
		if (location.hasPoi()) {
			sb.append("\nPoi:");
			sb.append(location.getPoi());
		} else {
			sb.append("noPoi information");
		}
		SystemUtil.logError("onReceivePoi == " + sb.toString());
	}
}
