/*
 * Handler that turns ForecastService update results into state changes. It checks MSGID first,
 * then MSGUPDT, then what, so MSGID 10 or 5 never reaches the later branches. A missing key reads
 * as 0. MSGID 10 and 5 clear updateExecutor and updateThread and broadcast failure or success.
 * MSGUPDT 1 and 2 clear cityUpdateThread, and what 3 dismisses progressDialog.
 */
package com.mivaro.weather.listeners;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

// 监听天气更新的Handler
class UpdateResultHandler extends Handler {
	
	final ForecastService service;
	
	UpdateResultHandler(ForecastService forecastService) {
		super();
		service = forecastService;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.getData().getInt("MSGID") == 10) {

			// 更新失败后将线程池设置为null
			service.updateExecutor = null;

			// 标记该线程任务结束，可尝试再次更新
			service.updateThread = null;

			// 发送更新失败的广播
			Intent intent = new Intent("com.mivaro.weather.ACTION_SERVICE_UPDATE_FAIL");
			service.sendBroadcast(intent);

			// Example: failures one to three each schedule a retry. The fourth resets failCount to
			// 0 without scheduling, so a fifth failure starts a new count at 1.
			service.failCount++;

			// 计算天气失败次数，超过3次之后便不重试。
			if (service.failCount == 4) {
				service.failCount = 0;
			} else {
				// 30分钟后再次更新
				if (service.retryTimer != null && service.retryTask != null) {
					service.retryTask.cancel();
				}
				service.retryTask = new RetryUpdateTask(service);
				service.retryTimer.schedule(service.retryTask, 1 * 30 * 60 * 1000L);
			}

		} else if (msg.getData().getInt("MSGID") == 5) {

			// 更新失败次数从新计数
			service.failCount = 0;

			service.weatherFetcher.reloadAll();

			// 更新成功后将线程池设置为null
			service.updateExecutor = null;

			// 标记该线程任务结束，可尝试再次更新
			service.updateThread = null;

			// 发送更新成功的广播
			Intent intent = new Intent("com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS");
			service.sendBroadcast(intent);

		} else if (msg.getData().getInt("MSGUPDT") == 1) {

			// 更新失败，重置状态
			if (service.cityUpdateThread != null) {
				service.cityUpdateThread = null;
			}

		} else if (msg.getData().getInt("MSGUPDT") == 2) {
			// 更新成功，重置状态
			if (service.cityUpdateThread != null) {
				service.cityUpdateThread = null;
			}

		} else if (msg.what == 3) {

			if (service.progressDialog != null) {
				service.progressDialog.dismiss();
			}
		}
	}
}
