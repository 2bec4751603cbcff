/*
 * Drives location requests through the shared BaiduLocationManager. The constructor borrows that
 * manager's LocationClient. startLocation configures the client, arms the timeout with the
 * caller's handler and starts the client, and stopLocation stops it.
 */
package com.mivaro.weather.function;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mivaro.util.SystemUtil;

public class LocationController {
	private BaiduLocationManager mBaiduLocationManager = null;
	private LocationClient mLocClient;



	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public LocationController(Context context) {
		mBaiduLocationManager = BaiduLocationManager.getInstance(context);
		mLocClient = mBaiduLocationManager.getLocClient();
		SystemUtil.logError("mLocClient == " + mLocClient);
	}


	/**
	 * 设置定位参数
	 * 
	 * @param bOpenGPS
	 *            是否打开GPS : true - 打开 false - 关闭
	 */
	private void setLocationOption(boolean bOpenGPS) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(bOpenGPS);
		// 返回的定位结果是百度经纬度
		option.setCoorType("bd09ll");
		// 设置返回定位结果包含地址信息
		option.setAddrType("all");
		// 设置发起定位请求的时间间隔(ms)
		option.setScanSpan(10000);
		// The options are set on the shared client, so they also apply to every other
		// LocationController in the process.
		mLocClient.setLocOption(option);
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (mBaiduLocationManager != null) {
			mBaiduLocationManager.stop();
		}
	}
	
   /**
    * 方法名称:startLocation<br>
    * 功能描述:开始定位<br>
    * 参数列表:@param useGps 是否使用 GPS 定位<br>
    * 返回类型:void<br>
    * 异常:<br>
    */
   public void startLocation(boolean useGps, Handler handle) {
       setLocationOption(useGps);
       // The handler is stored and the timer armed before the client starts, so an early result
       // already finds the handler and can cancel the timeout.
       mBaiduLocationManager.start(handle);
       SystemUtil.logError("mBaiduLocationManager == " + mBaiduLocationManager);
       mLocClient.start();
   }
}
