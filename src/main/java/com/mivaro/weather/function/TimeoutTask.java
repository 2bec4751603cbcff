/*
 * Runs once on the timer thread, posting empty message 4 to the manager's handler and then
 * clearing it. Any exception, such as one from a null handler, is swallowed.
 */
package com.mivaro.weather.function;

import com.mivaro.util.SystemUtil;

import java.util.TimerTask;

/** 
 * ClassName: TimeoutTask <br/> 
 * Function: 超时定时任务. <br/> 
 */
class TimeoutTask extends TimerTask {
	final BaiduLocationManager manager;

	/**
	 * 构造函数
	 */
	TimeoutTask(final BaiduLocationManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		SystemUtil.logError("time out time task");
		try {
			manager.handler.sendEmptyMessage(4);
			manager.handler = null;
		} catch (Exception ee) {
        }
	}
}
