package com.mivaro.weather.function;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.mivaro.util.SystemUtil;

/** 
 * ClassName: LocationListener <br/> 
 * Function: 定位结果监听器. <br/> 
 */
public class LocationListener implements com.baidu.location.c {
	final BaiduLocationManager manager;

	/**
	 * 构造函数
	 */
	public LocationListener(final BaiduLocationManager manager) {
		this.manager = manager;
	}

	@Override
	public void a(com.baidu.location.a location) {
		SystemUtil.logError("MyLocationListenner onReceiveLocation location == " + location);
		if (location == null) {
			return;
		}
		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.a());
		sb.append("\nerror code : ");
		sb.append(location.f());
		sb.append("\nlatitude : ");
		sb.append(location.b());
		sb.append("\nlontitude : ");
		sb.append(location.c());
		sb.append("\nradius : ");
		sb.append(location.e());
		int locationResult = location.f();
		SystemUtil.logError("locationResult == " + locationResult);
		// Every result code except 161 ends with message 4; only 161 delivers a city, using
		// message 3.
		switch (locationResult) {
		case 61:
			sb.append("\nspeed : ");
			sb.append(location.d());
			sb.append("\nsatellite : ");
			sb.append(location.g());
			SystemUtil.logError("gps location == " + sb.toString());

			Message message = new Message();
			// 使用GPS定位
			message.what = 97;
			message.obj = sb.toString();
			// With a null handler nothing is sent and the timeout is left alone, for example after
			// the timeout task has already cleared it.
			if (manager.handler != null) {
				manager.handler.sendEmptyMessage(4);
				// Cancelling the timeout after replying keeps TimeoutTask from posting a second
				// message 4.
				manager.stopTimeout();
			} else {
				SystemUtil.logError("time out not execute");
			}
			break;
		case 161:
			// 网络定位结果, 取城市名
			String city = location.k();
			if(!TextUtils.isEmpty(city)) {
				// A trailing "市" is dropped, so "北京市" becomes "北京"; an empty or null city is kept
				// as is.
				if(city.endsWith("市")) {
					city = city.substring(0, city.length() - 1);
				}
			}
			SystemUtil.logError("city == " + city);
			// The city is saved even when no handler is waiting, so the last network result
			// persists.
			SharedPreferences sf = manager.context.getSharedPreferences("LocationCity", Context.MODE_PRIVATE);
			// commit() writes synchronously on the callback thread.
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
			if (manager.handler != null) {
				manager.handler.sendEmptyMessage(4);
				manager.stopTimeout();
			} else {
				SystemUtil.logError("time out not execute");
			}
			break;
		}
	}


	@Override
	public void b(com.baidu.location.a location) {
		// Only logs; it delivers nothing to the handler.
		if (location == null) {
			return;
		}
		StringBuffer sb = new StringBuffer(256);
		sb.append("Poi time : ");
		sb.append(location.a());
		sb.append("\nerror code : ");
		sb.append(location.f());
		sb.append("\nlatitude : ");
		sb.append(location.b());
		sb.append("\nlontitude : ");
		sb.append(location.c());
		sb.append("\nradius : ");
		sb.append(location.e());
		if (location.f() == 161) {
			sb.append("\naddr : ");
			sb.append(location.j());
		}
		if (location.h()) {
			sb.append("\nPoi:");
			sb.append(location.i());
		} else {
			sb.append("noPoi information");
		}
		SystemUtil.logError("onReceivePoi == " + sb.toString());
	}
}
