/*
 * Callback for the move notification registered by BaiduLocationManager. onNotify only logs the
 * location, ignoring the distance and the stored manager.
 */
package com.mivaro.weather.function;

import com.baidu.location.BDLocation;
import com.baidu.location.BDNotifyListener;
import com.mivaro.util.SystemUtil;

/** 
 * ClassName: NotifyListener <br/> 
 * Function: 移动后通知
 */
public class NotifyListener extends BDNotifyListener {

	final BaiduLocationManager manager;

	/**
	 * 构造函数
	 */
	public NotifyListener(final BaiduLocationManager manager) {
		this.manager = manager;
	}

	@Override
	public void onNotify(BDLocation location, float distance) {
		SystemUtil.logError("onNotify mlocation == " + location);
	}
}
