/*
 * Runs scheduled and requested weather updates. onCreate reads the auto-update settings, registers
 * a receiver for setting changes and update requests, and sets a repeating fifteen-minute alarm
 * that restarts the service, so onStartCommand calls checkUpdate each time. A due list update runs
 * as one thread on a fresh single-thread executor; static fields let callers without a service
 * reference see whether one is running, including a loadTask begun before the service existed.
 */
package com.mivaro.weather.listeners;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;

import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.parser.WeatherFetcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Updates the weather of all cities in the background: when the app starts, every updateInterval
 * hours inside the activeStartTime..activeEndTime window while auto update is on, and again 30
 * minutes after a failure. Cities sent with com.mivaro.CityManager.ACTION_UPDATE are updated one
 * at a time.
 */
public class ForecastService extends Service {

	/**
	 * Set in onCreate and cleared in onDestroy; static callers check it for null before using the
	 * service.
	 */
	public static ForecastService instance;

	// 等待更新的城市队列
	static List<String> pendingCities = Collections.synchronizedList(new ArrayList<String>());
	static boolean idle = true;
	/**
	 * Set by setUpdateService from its click argument before the list thread starts; read back
	 * through isUserClick.
	 */
	static boolean userClick = false;
	private static boolean networkAvailable = true;
	// 服务启动前由调用者的WeatherFetcher执行的更新
	private static ForecastLoadTask loadTask;

	WeatherFetcher weatherFetcher;
	// 自动更新参数
	SharedPreferences settingsPrefs;
	boolean autoUpdateEnabled;
	int updateInterval;
	/**
	 * activeStartTime and activeEndTime are clock times as hour*100+minute, so 600 is 06:00 and
	 * 2200 is 22:00, matching checkUpdate's time value.
	 */
	int activeStartTime;
	int activeEndTime;
	Map<String, Integer> cityUpdateStates;
	Thread updateThread;
	ExecutorService updateExecutor;
	Thread cityUpdateThread;
	/**
	 * checkUpdate starts an update only while this is 0.
	 */
	int failCount = 0;
	Timer retryTimer;
	TimerTask retryTask;
	ProgressDialog progressDialog;

	private ForecastServiceReceiver receiver;
	private PendingIntent checkIntent;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		retryTimer = new Timer();
		weatherFetcher = new WeatherFetcher(this, new UpdateResultHandler(this));
		// cityUpdateStates marks cities being updated (-1); updateCity removes the mark when done.
		cityUpdateStates = DataManager.getInstance().getCityUpdateStates();

		settingsPrefs = getSharedPreferences("Settings", MODE_PRIVATE);
		// Defaults when unset: auto update on, every 6 hours, from 06:00 to 22:00.
		autoUpdateEnabled = settingsPrefs.getBoolean("mtimeonoff", true);
		updateInterval = settingsPrefs.getInt("mtimetouse", 6);
		activeStartTime = settingsPrefs.getInt("mtxontouse", 600);
		activeEndTime = settingsPrefs.getInt("mtxofftouse", 2200);

		receiver = new ForecastServiceReceiver(this);
		IntentFilter filter = new IntentFilter("com.mivaro.about.AUT0_UPDATE_SET");
		filter.addAction("com.mivaro.CityManager.ACTION_UPDATE_CHANGED");
		filter.addAction("com.mivaro.CityManager.ACTION_UPDATE");
		registerReceiver(receiver, filter);

		// 每隔一刻钟启动本服务一次，检查是否到了定时更新的时间
		checkIntent = PendingIntent.getService(this, 0, new Intent(this, ForecastService.class), 0);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, checkIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start, including those from the repeating alarm, re-checks whether an update is
		// due.
		checkUpdate();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		// Cancelling the Timer discards any task still scheduled on it, and cancelling the alarm
		// stops it restarting the service.
		retryTimer.cancel();
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(checkIntent);
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Updates all cities when the last update is at least hours old (0: at once). While the
	 * service runs, its own fetcher does the work and click marks every page as updating; before
	 * it has started, the caller's fetcher does and reports to the caller's handler.
	 */
	public static void setUpdateService(Context context, WeatherFetcher fetcher, boolean click, int hours) {
		// Returns early while any list update runs, so two never overlap.
		if (!isUpdateFinished() || !isExpired(context, hours)) {
			return;
		}
		if (instance != null) {
			userClick = click;
			instance.startUpdateThread(new ForecastListUpdateThread(instance, loadCities(context)));
		} else {
			// Kept in the static loadTask so isUpdateFinished sees it until it finishes.
			loadTask = new ForecastLoadTask(fetcher, loadCities(context));
			loadTask.execute();
		}
	}

	// 检测是否需要定时更新：自动更新开启、有网络、在更新时段内、没有待重试的失败、距上次更新已满间隔
	void checkUpdate() {
		Calendar now = Calendar.getInstance();
		// Example: 21:35 gives 2135, comparable with the stored window bounds.
		int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
		// A window whose end is before its start runs over midnight.
		boolean inWindow = activeStartTime <= activeEndTime
				? time >= activeStartTime && time <= activeEndTime
				: time >= activeStartTime || time <= activeEndTime;
		// Example of an overnight window, start 2200 and end 600: time 2330 passes the start test
		// and 500 passes the end test.
		if (autoUpdateEnabled && canUpdate() && inWindow && failCount == 0 && isUpdateFinished()
				&& isExpired(this, updateInterval)) {
			updateWeather();
		}
	}

	void updateWeather() {
		List<String> cities = loadCities(this);
		// 没有城市时不更新，也不再重试
		if (cities.size() == 0) {
			failCount = 0;
			return;
		}
		startUpdateThread(new ForecastUpdatingThread(this, cities));
	}

	// UpdateResultHandler clears updateThread and updateExecutor when the update ends.
	private void startUpdateThread(Thread thread) {
		// Set before execution so isUpdateFinished reports busy at once.
		updateThread = thread;
		updateExecutor = Executors.newSingleThreadExecutor();
		updateExecutor.execute(thread);
		// shutdown still runs the queued task, then lets the executor's worker end, so no pool is
		// left between updates.
		updateExecutor.shutdown();
	}

	// 从队列中取出下一个城市进行更新
	void updateQueuedCities() {
		// Takes the head of pendingCities; the list must not be empty, as remove(0) throws on an
		// empty list.
		new CityForecastTask(this, weatherFetcher, pendingCities.remove(0)).execute();
	}

	// 更新一个城市的天气
	public void updateCity(String cityName) {
		cityUpdateThread = new CityUpdateThread(this, cityName);
		cityUpdateThread.start();
	}

	// 按排列顺序读取所有城市
	private static List<String> loadCities(Context context) {
		List<String> cities = Collections.synchronizedList(new ArrayList<String>());
		Cursor cursor = context.getContentResolver().query(CityTable.cityUri,
				new String[] { "CITYS" }, null, null, "RANKID asc");
		// A null cursor yields an empty list; otherwise the order follows RANKID ascending.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				cities.add(cursor.getString(0));
			}
			cursor.close();
		}
		return cities;
	}

	// 距上次成功更新（WeatherFetcher.updateCities记录的时间）是否已满hours小时
	private static boolean isExpired(Context context, int hours) {
		long lastUpdateTime = context.getSharedPreferences("Settings", MODE_PRIVATE).getLong("lastUpdateTime", 0);
		// Example: hours 6 needs at least 21,600,000 ms since lastUpdateTime; with no stored time
		// the default 0 makes any positive hours expired. The long multiplication keeps large
		// hours from overflowing int.
		return System.currentTimeMillis() - lastUpdateTime >= hours * 3600000L;
	}

	// 没有正在进行的全部城市更新
	public static boolean isUpdateFinished() {
		// Both a running service thread and an unfinished pre-service loadTask count as busy.
		return (instance == null || instance.updateThread == null)
				&& (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	public static boolean isIdle() {
		return idle;
	}

	static void setIdle(boolean isIdle) {
		idle = isIdle;
	}

	static boolean isUserClick() {
		return userClick;
	}

	static void setNetworkAvailable(boolean available) {
		networkAvailable = available;
	}

	public static boolean canUpdate() {
		return networkAvailable;
	}
}
