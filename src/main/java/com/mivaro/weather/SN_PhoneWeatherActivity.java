/*
 * Runs the weather app's main screen: an ActivityGroup that hosts WeatherTabActivity,
 * TendencyActivity and AboutActivity as tabs over a switchable weather background. onCreate calls
 * initViews first, because it creates the views, mainHandler, updateManager and networkChecker. It
 * then calls initData, which picks a startup path from the first-open flag and the stored city
 * rows: it starts location, opens city adding, or posts MSGID 7 to mainHandler. Location and
 * network results come back through locationHandler to MainActivityHandler, which writes
 * locationOk, locationDone and warningDialog on this activity. Static fields such as isActive,
 * networkChecker and activityInstance are shared with other classes.
 */
package com.mivaro.weather;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.mivaro.util.CityDatabase;
import com.mivaro.util.ForecastUtil;
import com.mivaro.util.NetworkState;
import com.mivaro.util.SystemUtil;
import com.mivaro.util.UpdateChecker;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.function.LocationController;
import com.mivaro.weather.parser.WeatherFetcher;
import com.mivaro.extras.ExViewPager;
import com.mivaro.screen.AboutActivity;
import com.mivaro.screen.CityAddActivity;
import com.mivaro.screen.TendencyActivity;
import com.mivaro.screen.WeatherTabActivity;
import com.mivaro.weather.listeners.ForecastService;
import com.mivaro.weather.listeners.ForecastTimeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SN_PhoneWeatherActivity extends ActivityGroup {
	/**
	 * Set true in initViews and false as the last step of onDestroy; MainActivityHandler ignores
	 * location results while it is false.
	 */
	public static boolean isActive = true;
	/**
	 * True only from the end of onCreate until onDestroy.
	 */
	public static boolean isRunning = false;
	public static boolean showUpdateTip = true;
	public int fromCityAdd;
	public static int sdkVersion;
	/**
	 * Static so that requestForecast can refresh and read them; both are first set in initViews
	 * from networkChecker.
	 */
	private static boolean isWifiConnected = false;
	private static boolean isMobileConnected = false;
	private static ForecastService forecastService;
	private Map cityFlagMap = null;
	private List cityList = null;
	private ArrayList cityIdList = null;
	private DataManager appData = null;
	private static NetworkState networkChecker = null;
	/**
	 * Selects the pending transition in onPause: 1 slides in from the right, 0 slides from top to
	 * bottom, and 2, the default that is also set on double-back exit, applies none.
	 */
	public int transitionType = 2;
	public static SN_PhoneWeatherActivity activityInstance;
	TextView locationAutoText = null;
	SharedPreferences cityPrefs;
	SharedPreferences settingsPrefs;
	private TendencyActivity tendencyActivity; 
	private WeatherTabActivity weatherTabActivity; 
	private AboutActivity aboutActivity;
	/**
	 * Built with locationHandler, so the messages it sends are handled by MainActivityHandler.
	 */
	WeatherFetcher updateManager = null;
	/**
	 * ActivityHandler created in initViews; it is the target of the MSGID bundle messages posted
	 * by this class and its helper runnables.
	 */
	Handler mainHandler;
	String locationCity;
	private boolean autoUpdateEnabled;
	ExViewPager indicatorPager = null;
	ArrayList indicatorViews;
	LocationController locationHelper = null;
	/**
	 * Stored together with the located city by MainActivityHandler through
	 * WeatherDao.saveCityLocation.
	 */
	String autoLocationLabel = "自动定位";
	/**
	 * Replaced in initData by the stored mIsfirst_open preference, which falls back to true until
	 * the first-open branch writes false.
	 */
	private boolean isFirstOpen = true;
	FrameLayout splashScreen;
	ImageView backgroundImage;
	AlertDialog warningDialog = null;
	private Dialog loadingDialog = null;
	private boolean isLoadingData = false;
	boolean isLocating = false;
	/**
	 * Both are written by MainActivityHandler after a location attempt; locationOk is also cleared
	 * in initData when startup finds no network.
	 */
	boolean locationOk = true;
	boolean locationDone = false;
	boolean isBackgroundLoaded = false;
	/**
	 * Cleared when the city query in initData throws; onDestroy then skips deleting expired
	 * forecasts.
	 */
	private boolean databaseOk = true;
	Boolean fromWidget = false;
	boolean isChecked = false;

	private TabHost tabHost;
	private ViewSwitcher bgSwitcher;
	private TabWidget tabWidget;
	/**
	 * Drawable id now shown on the background switcher, or -1 before initViews; updateWeatherBg
	 * decodes a new bitmap only when this id changes.
	 */
	int currentBgRes = -1;
	/**
	 * Time of the last back press that only showed the exit toast; with 0, the first press always
	 * falls outside the 2000 ms window.
	 */
	private long lastBackPressTime = 0;
	private Bitmap backgroundBitmap = null;
	/**
	 * Created at construction, so it exists before initViews hands it to WeatherFetcher and
	 * initData hands it to LocationController.
	 */
	private Handler locationHandler = new MainActivityHandler(this);

	/**
	 * 创建新的选项卡.
	 * 
	 * @param text
	 *            : 选项卡标题.
	 * @return 返回一个选项卡view.
	 */
	private View createTabIndicator(String text, int imageId,int index) {

		View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
				null);
		TextView textView = (TextView) view.findViewById(R.id.tab_text);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
		textView.setText(text);
		imageView.setImageResource(imageId);
		// Indices 1 and 3, the first and last tabs added in setupTabs, get the unlit background;
		// index 2 keeps the layout's own background.
		if(index == 1||index == 3){
			LinearLayout l = (LinearLayout) view.findViewById(R.id.tablayout);
			l.setBackgroundDrawable(getResources().getDrawable(R.drawable.maintabbg_nolight));
		}
		return view;
	}

	/**
	 * Called once from initViews with the city XML chosen by the weather source id.
	 */
	private void parseCityXml(final XmlResourceParser xrp) {
		new ParseCityTask(this, xrp).execute();
	}

	/**
	 * Must run before initData: it assigns splashScreen, backgroundImage, cityPrefs,
	 * networkChecker, updateManager and mainHandler, and initData uses all of them.
	 */
	private void initViews() {
		setInstance(this);
		// Opens the city database before initData queries the city provider; the returned object
		// is not kept.
		new CityDatabase(SN_PhoneWeatherActivity.this).getDatabase();
		
		bgSwitcher = (ViewSwitcher) findViewById(R.id.mainAnimation);
		currentBgRes = R.drawable.bg_sun_day;
		// Child 0 starts on the sunny-day drawable and currentBgRes records it, so a later
		// updateWeatherBg for the same drawable changes nothing.
		bgSwitcher.getChildAt(0).setBackgroundResource(currentBgRes);
		//获取自动定位文字区域
		locationAutoText = (TextView) findViewById(R.id.location_auto);
		isActive = true;
		splashScreen = (FrameLayout) findViewById(R.id.splashscreen);
		backgroundImage = (ImageView) findViewById(R.id.image_background);
		//开启服务
		startService(new Intent(SN_PhoneWeatherActivity.this,ForecastService.class));
		//读取配置项
		cityPrefs = getSharedPreferences("CityName", Context.MODE_PRIVATE);
		settingsPrefs = getSharedPreferences("Settings",
				Context.MODE_PRIVATE);
		//获取天气预测配置信息
		if(cityPrefs.getBoolean("ISONECLOSETIMESERVICE",false)||cityPrefs.getBoolean("ISTWOCLOSETIMESERVICE",false)||cityPrefs.getBoolean("ISTHIRDTIME",false)||cityPrefs.getBoolean("ISFOURTIME",false)){
			startService(new Intent(SN_PhoneWeatherActivity.this,
					ForecastTimeService.class));
		}
		//创建一个应用数据类（单例模式）
		if (DataManager.getInstance() == null) {
			DataManager.instance = new DataManager();
		}
		fromWidget = cityPrefs.getBoolean("ISAPKFROMWIDGET", false);
		DataManager.weatherSourceId = settingsPrefs.getInt("WEATHER_SOURCE_ID", 0);
		XmlResourceParser xrp;
		// Source id 2 selects allcity_new; 0 and every other value use allcity.
		if (DataManager.weatherSourceId == 0) {
			//获取资源库资源
			xrp = this.getApplicationContext().getResources().getXml(R.xml.allcity);
		} else if (DataManager.weatherSourceId == 2) {
			xrp = this.getApplicationContext().getResources()
					.getXml(R.xml.allcity_new);
		} else {
			xrp = this.getApplicationContext().getResources().getXml(R.xml.allcity);
		}
		
		if (xrp != null) {
			//解析城市资源文件
			parseCityXml(xrp);
		}
		//获取网络链接情况（wifi/mobile）
		networkChecker = new NetworkState(
				SN_PhoneWeatherActivity.this);
		isWifiConnected = networkChecker.isWifiEnabled();
		isMobileConnected = networkChecker.isNetworkAvailable();

		updateManager = new WeatherFetcher(this.getApplicationContext(),
				locationHandler);
		mainHandler = new ActivityHandler(SN_PhoneWeatherActivity.this);
		//检查软件升级
		boolean ischecking= settingsPrefs.getBoolean("ischecking", false);
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if(!ischecking){
			DataManager.getInstance().setUpdateChecking(true);
			String url = "http://appjson.example/checkupdate.php?mod=1&packageName=com.mivaro.weather&versionCode="+SystemUtil.getAppVersionCode(SN_PhoneWeatherActivity.this);
			new UpdateChecker(SN_PhoneWeatherActivity.this).checkUpdate(true,url);
		}
	}

	private void initData() {

		SharedPreferences weatherPreferences = getSharedPreferences(
				"Weather_publishtime", Context.MODE_PRIVATE);
		Cursor cursor = null;
		try {
			// Falls back to the field's initial true, so a fresh install takes the first-open
			// branch.
			isFirstOpen = weatherPreferences.getBoolean("mIsfirst_open",
					isFirstOpen);
			settingsPrefs = SN_PhoneWeatherActivity.this
					.getSharedPreferences("Settings", Context.MODE_PRIVATE);
			autoUpdateEnabled = settingsPrefs.getBoolean("mupdateonoff", false);

			// The city rows decide the startup branch below; no rows, or a failed query that
			// leaves cursor null, lead to the no-city path unless this is the first open.
			cursor = SN_PhoneWeatherActivity.this.getApplicationContext().getContentResolver().query(
					CityTable.cityUri, WeatherDao.cityColumns, null, null, null);
		} catch (Exception e) {
			// The dialog's button goes to ExitClickListener; startup still continues below with
			// cursor null.
			new AlertDialog.Builder(SN_PhoneWeatherActivity.this)
					.setTitle("提示")
					.setMessage("手机中存在老的版本的数据库，请清除后运行客户端。")
					.setPositiveButton("确定", new ExitClickListener(SN_PhoneWeatherActivity.this))
					.show();
			databaseOk = false;
		}

		// First open: show the splash, start location, build the three-page intro pager and record
		// that the first open has happened.
		if (isFirstOpen) { // 第一次打开
			splashScreen.setVisibility(View.VISIBLE);
			backgroundImage.setVisibility(View.VISIBLE);
			isLocating = true;
			isLoadingData = false;
			locationHelper = new LocationController(getApplicationContext());
			// GPS use follows SystemUtil.isGpsEnabled; the results come back to
			// MainActivityHandler through locationHandler.
			locationHelper.startLocation(SystemUtil.isGpsEnabled(getApplicationContext()), locationHandler);
			SystemUtil.logError("zhangsan start baidu location");

			indicatorPager = (ExViewPager) findViewById(R.id.indictor);
			indicatorViews = new ArrayList();
			LayoutInflater inflater = getLayoutInflater();
			indicatorViews = new ArrayList<View>();
			indicatorViews.add(inflater.inflate(
					R.layout.layout_first_indictor, null));
			indicatorViews.add(inflater.inflate(
					R.layout.layout_first_indictor, null));
			indicatorViews.add(inflater.inflate(
					R.layout.layout_first_indictor, null));
			ImageView indictor_one = (ImageView) ((View) indicatorViews.get(0))
					.findViewById(R.id.image_ind);
			ImageView indictor_two = (ImageView) ((View) indicatorViews.get(1))
					.findViewById(R.id.image_ind);
			ImageView indictor_three = (ImageView) ((View) indicatorViews.get(2))
					.findViewById(R.id.image_ind);
			indictor_one.setImageResource(R.drawable.fling_indictor_one);
			indictor_two.setImageResource(R.drawable.fling_indictor_two);
			indictor_three.setImageResource(R.drawable.fling_indictor_three);
			// ShowViewRunnable runs on mainHandler after 2000 ms while location proceeds.
			mainHandler.postDelayed(new ShowViewRunnable(this), 2000);
			WeatherPagerAdapter pagerAdapter = new WeatherPagerAdapter(this);
			indicatorPager.setAdapter(pagerAdapter);
			indicatorPager.setOnPageChangeListener(new WeatherPageChangeListener());
			// Only the last intro page reacts to clicks.
			indictor_three.setOnClickListener(new ToggleClickListener(this));

			// Written only after the pager is set up; later launches read false and skip this
			// branch.
			SharedPreferences.Editor editor = weatherPreferences.edit();
			editor.putBoolean("mIsfirst_open", false);
			editor.commit();
		} else if (cursor == null || cursor.getCount() == 0) {
			if (fromWidget) {
				// From a widget: if PARSECITY is already true, the tabs and city adding open at
				// once; otherwise the splash stays and LoadRunnable runs after 800 ms.
				if (cityPrefs.getBoolean("PARSECITY", false)) {
					setupTabs();
					startCityAdd();
				} else {
					splashScreen.setVisibility(View.VISIBLE);
					backgroundImage.setImageResource(R.drawable.bg_sun_day);
					backgroundImage.setVisibility(View.VISIBLE);

					mainHandler.postDelayed(new LoadRunnable(this), 800);
				}
				// The widget flag is cleared, so the next launch that finds no cities takes the
				// non-widget path.
				cityPrefs.edit().putBoolean("ISAPKFROMWIDGET", false).commit();
			} else {

				SharedPreferences.Editor editor = weatherPreferences.edit();
				// isFirstOpen is false in this branch, so this stores false again.
				editor.putBoolean("mIsfirst_open", isFirstOpen);
				editor.commit();
				splashScreen.setVisibility(View.VISIBLE);
				backgroundImage.setVisibility(View.VISIBLE);
				// With a connection, location starts and UpdateIconRunnable follows after 2000 ms;
				// offline, locationOk is cleared and SendMsg8Task posts MSGID 8 after 2000 ms, the
				// same message MainActivityHandler sends after a location attempt.
				if (isWifiConnected || isMobileConnected) {

					locationHelper = new LocationController(getApplicationContext());
					locationHelper.startLocation(SystemUtil.isGpsEnabled(getApplicationContext()), locationHandler);
					SystemUtil.logError("zhangsan start baidu location");
					mainHandler.postDelayed(new UpdateIconRunnable(this), 2000);
				} else {
					Toast.makeText(SN_PhoneWeatherActivity.this,
							R.string.net_not_nomal, Toast.LENGTH_SHORT).show();
					locationOk = false;
					mainHandler.postDelayed(new SendMsg8Task(this), 2000);
				}
			}
		} else {
			// Saved cities exist and this is not a first open, so MSGID 7 is posted to
			// mainHandler.
			Message msg = new Message();
			msg.setTarget(mainHandler);
			Bundle bd = new Bundle();
			bd.putInt("MSGID", 7);
			msg.setData(bd);
			msg.sendToTarget();
		}

		// Closed only when the query returned a cursor; after a query error it is already null.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		//自动更新
		if (autoUpdateEnabled && (isWifiConnected || isMobileConnected)) {
			ForecastService.setUpdateService(SN_PhoneWeatherActivity.this,
					updateManager, true, 0);
		}

		// onActivityResult later adds each newly added city to cityList, cityFlagMap and
		// cityIdList, which are taken from DataManager here.
		appData = DataManager.getInstance();
		cityList = appData.getCityNames();
		cityFlagMap = appData.getPublishFlagMap();
		cityIdList = appData.getRankList();

	}

	/**
	 * Request code 1 is the one onActivityResult checks; the tabs are set up behind the city-add
	 * screen, and the splash is hidden 1200 ms later.
	 */
	final void startCityAdd() { // 打开城市添加界面并初始化选项卡
		Bundle bundle = new Bundle();
		bundle.putString("addcity", "add_city");
		Intent intent = new Intent();
		intent.setClass(SN_PhoneWeatherActivity.this, CityAddActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
		setupTabs();
		mainHandler.postDelayed(new HideSplashTask(this), 1200);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// apiLevel stays 0 if parsing fails, which skips the Holo theme and the no-title request.
		int apiLevel = 0;
		try {
			//获取当前设备的SDK版本
			apiLevel = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
		} catch (Exception e) {
			SystemUtil.trackEvent("SN_PhoneWeather",  "e=" + e);
		}
		if (apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
			//取消标题
			setTheme(android.R.style.Theme_Holo);
			// Theme and window feature are set before super.onCreate and setContentView, because
			// requestWindowFeature must come before the content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initViews();
		initData();
		// A timed update is scheduled when a connection was found and mtimeonoff is on; mtimetouse
		// falls back to 6.
		if ((isWifiConnected  || isMobileConnected)
				&& settingsPrefs.getBoolean("mtimeonoff", true)) {
			int minutes = settingsPrefs.getInt("mtimetouse", 6);
			ForecastService.setUpdateService(
					SN_PhoneWeatherActivity.this, updateManager, false,
					minutes);
		}
		isRunning = true;
		// WeatherSourceChecker starts last, after isRunning is set.
		new WeatherSourceChecker(this).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		// Recycles the background view's drawing cache and the last decoded background bitmap.
		if (backgroundImage != null && backgroundImage.getDrawingCache() != null) {
			backgroundImage.getDrawingCache().recycle();
		}
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		// Persists the update-checking flag that initViews reads to decide whether to check again.
		SharedPreferences settingPreferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
		settingPreferences.edit()
				.putBoolean("ischecking", DataManager.getInstance().isUpdateChecking()).commit();
		// Empties each DataManager collection that exists; the instance itself is kept, and
		// initViews reuses it because it only creates one when none exists.
		DataManager dataManager = DataManager.getInstance();
		if(null!=dataManager.getForecastMap()){
		dataManager.getForecastMap().clear();
 }
		if(null!=dataManager.getPublishTimeMap())
		{dataManager.getPublishTimeMap().clear();
 }
		if(null!=dataManager.getPublishFlagMap())
		{dataManager.getPublishFlagMap().clear();
 }
		if(null!=dataManager.getLoadedDays())
		{dataManager.getLoadedDays().clear();
 }
		if(null!=dataManager.getPublishFlagMap())
		{dataManager.getPublishFlagMap().clear();
 }
		if(null!=dataManager.getCityNames())
		{dataManager.getCityNames().clear();
 }
		if(null!= dataManager.getPinyinSpellings())
		{dataManager.getPinyinSpellings().clear();
 }
		if(null!=dataManager.getHotCities())
		{dataManager.getHotCities().clear();
 }
		if(null!=dataManager.getAllCityNames())
		{dataManager.getAllCityNames().clear();
 }

		// Expired forecasts are deleted only when initData's city query succeeded.
		if (databaseOk) {
			WeatherDao.deleteExpiredForecasts(this);
		}

		// Cleared last, so MainActivityHandler ignores location results that arrive after
		// teardown.
		isActive = false;
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 ignores held-key repeats. Two presses within 2000 ms exit: a press at
		// 10000 after one at 8500 gives 1500 and exits, while any slower press only shows the exit
		// toast and stores its time.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Long mCurrentTimeMillis = System.currentTimeMillis();// 获取第一次按键时间
			if ((mCurrentTimeMillis - lastBackPressTime) < 2000) { // 是否小于2秒
				transitionType = 2;
				// The tab activities are read from their static instance fields and finished
				// before this group.
				tendencyActivity = TendencyActivity.current;
				weatherTabActivity = WeatherTabActivity.activeInstance;
				aboutActivity = AboutActivity.instance;
				if (aboutActivity != null) {
					aboutActivity.finish();
				}
				if (tendencyActivity != null) {
					tendencyActivity.finish();
				}
				if (weatherTabActivity != null) {
					weatherTabActivity.finish();
				}
				finish();
			} else {
				lastBackPressTime = mCurrentTimeMillis; // 如果超过2秒则提示
				Toast.makeText(SN_PhoneWeatherActivity.this, R.string.exit,
						Toast.LENGTH_SHORT).show();
			}
			// Back is consumed on both paths, so the system does not finish the activity on the
			// first press.
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Needs initViews to have set networkChecker. It does nothing when offline. The city is marked
	 * -1 in cityUpdateStates before ForecastService updates it.
	 */
	public static void requestForecast(String cityName) {
		// Network state is read again on each call instead of reusing the values from startup.
		isWifiConnected = networkChecker.isWifiEnabled();
		isMobileConnected = networkChecker.isNetworkAvailable();
		if (isWifiConnected || isMobileConnected) {

			// When ForecastService.instance is null, the city is not marked and only a tracking
			// event is logged.
			forecastService = ForecastService.instance;
			if (forecastService != null) {
				DataManager.getInstance().getCityUpdateStates().put(cityName, -1);
				forecastService.updateCity(cityName);
			} else {
				SystemUtil.trackEvent("SN_PhoneWeather", "mForecastService==null");
			}
		}

	}

	/**
	 * The tab's content is the activity started from the intent under the group's local activity
	 * manager.
	 */
	private void addTab(String label, int drawableId, Intent intent, int i) {
		tabHost.addTab(tabHost
				.newTabSpec(label)
				.setIndicator(createTabIndicator(label, drawableId, i))
				.setContent(intent));
	}

	/**
	 * 设置选项卡.
	 */
	public void setupTabs() {

		// May run from initData, ActivityHandler and startCityAdd; only the first call builds the
		// tabs.
		if (tabHost != null) {
			return;
		}
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		DisplayMetrics currentDisplayMetrics = new DisplayMetrics();//获取当前设备的尺寸、density、densityDPI等信息。
		getWindowManager().getDefaultDisplay().getMetrics(
				currentDisplayMetrics);
		// Screen width, height and density are handed to ForecastUtil before any tab activity
		// starts.
		int screenWidth = currentDisplayMetrics.widthPixels;
		int screenHeight = currentDisplayMetrics.heightPixels;
		SystemUtil.trackEvent("SN_PhoneWeather  DisplayMetrics", "xdpi="
				+ currentDisplayMetrics.xdpi + "; ydpi="
				+ currentDisplayMetrics.ydpi);
		float density = currentDisplayMetrics.density;//The logical density of the display. This is a scaling factor for the Density Independent Pixel unit, where one DIP is one pixel on an approximately 160 dpi screen
		int densityDPI = currentDisplayMetrics.densityDpi;//The screen density expressed as dots-per-inch. 120, 160
		SystemUtil.trackEvent("SN_PhoneWeather  DisplayMetrics", "density="
				+ density + "; densityDPI=" + densityDPI);
		SystemUtil.trackEvent("SN_PhoneWeather  DisplayMetrics(222)",
				"screenWidth=" + screenWidth + "; screenHeight=" + screenHeight);
		ForecastUtil.setScreenWidth(screenWidth);
		ForecastUtil.setScreenHeight(screenHeight);
		ForecastUtil.setScreenDensity(currentDisplayMetrics.density);
		
		// Tabs whose content is an intent need setup with the local activity manager.
		tabHost.setup(this.getLocalActivityManager());
		
		Intent intent1 = new Intent(SN_PhoneWeatherActivity.this,
				WeatherTabActivity.class);
		// CLEAR_TOP is added only to the first tab's intent.
		intent1.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 为每一个Tab按钮设置图标、文字和内容
		addTab("首页", R.drawable.main_tab_first, intent1, 1);
		Intent intent2 = new Intent(SN_PhoneWeatherActivity.this,
				TendencyActivity.class);
		addTab("趋势", R.drawable.main_tab_second, intent2, 2);
		Intent intent4 = new Intent(SN_PhoneWeatherActivity.this,
				AboutActivity.class);
		addTab("更多", R.drawable.main_tab_third, intent4, 3);
		//设置当前选定的选项卡.
		tabHost.setCurrentTab(0);
	}

	public void updateWeatherBg(String weather,
			boolean animated) {
		SystemUtil.trackEvent("SN_PhoneWeather", "updateWeatherBg:" + weather);
		try {
			// ForecastUtil maps the weather text to a background drawable id.
			int backgroundDrawable = ForecastUtil
					.getBackgroundDrawable(weather);
			// If the drawable is already shown, nothing is decoded or switched.
			if (currentBgRes != backgroundDrawable) {
				backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundDrawable);
				currentBgRes = backgroundDrawable;
				// Without animation, the displayed child is repainted. With animation, the hidden
				// child gets the bitmap and the switcher moves to it: when child 0 is shown, child
				// 1 is filled and showNext runs.
				if (!animated) {
					bgSwitcher
							.getChildAt(bgSwitcher.getDisplayedChild())
							.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
				} else {
					if (bgSwitcher.getDisplayedChild() == 0) {
						bgSwitcher.getChildAt(1).setBackgroundDrawable(
								new BitmapDrawable(backgroundBitmap));
						bgSwitcher.showNext();
					} else {
						bgSwitcher.getChildAt(0).setBackgroundDrawable(
								new BitmapDrawable(backgroundBitmap));
						bgSwitcher.showPrevious();
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// Running out of memory while decoding leaves currentBgRes unchanged, so the next call
			// with the same weather tries again.
			System.gc();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results for request code 1, which comes from startCityAdd, are handled.
		if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
			Bundle bunde = data.getExtras();
			if (null != bunde) {
				String newCity = bunde.getString("addcity");
				int rankId = 0;
				if (newCity != null) {
					// The new city gets publish flag -1 under its name plus PUBFLAG and is
					// appended to the city list.
					cityFlagMap.put(newCity + "PUBFLAG", -1);
					cityList.add(newCity);
					Cursor rankCursor = null;
					try {
						// The rank id is the _id of the first city row matching the name; it stays
						// 0 if no row matches or the query throws.
						rankCursor = this.getApplicationContext()
								.getContentResolver()
								.query(CityTable.cityUri, null,
										"CITYS like ?", new String[] { newCity },
										null);
						if (rankCursor != null && rankCursor.moveToFirst()) {
								rankId = rankCursor.getInt(rankCursor
										.getColumnIndex("_id"));
						}
					} catch (Exception e) {
						SystemUtil.logEvent("SN_PhoneWeather", "e="+ e);
					} finally {
						if (rankCursor != null) {
							rankCursor.close();
						}
					}
					cityIdList.add(rankId);
					ContentValues rankValue = new ContentValues();
					rankValue.put("RANKID", rankId);
					// The same rank id is written back to that city's row as RANKID.
					SN_PhoneWeatherActivity.this.getContentResolver().update(
							CityTable.cityUri, rankValue,
							"CITYS = ?", new String[] { newCity });
					// The refresh index points at the new last city, for example 2 when the list
					// now holds three, and that city's forecast is then requested.
					appData.setRefreshIndex(cityList.size() - 1);
					requestForecast(newCity);
				}
			}

		}

	}

	@Override
	protected void onPause() {
		if (transitionType == 1) {
			super.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
		} else if (transitionType == 0) {
			super.overridePendingTransition(R.anim.slide_top_to_bottom,
					R.anim.hold);
		}
		super.onPause();
		// Any warning or loading dialog still held is dismissed when the activity pauses.
		if (warningDialog != null) {
			warningDialog.dismiss();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();

		DataManager appData = DataManager.getInstance();
		// getRefreshIndex() must be a valid index into the cityNames list. An empty list or -1 stores
		// "nocity" instead.
		if (appData.getCityNames() != null && appData.getCityNames().size() > 0
				&& appData.getRefreshIndex() != -1) {
			// For example, names [A, B, C] with refresh index 1 store B under the city key in
			// CityName.
			String cityName = appData.getCityNames().get(appData.getRefreshIndex());

			SharedPreferences storedCity = getSharedPreferences("CityName",
					Context.MODE_PRIVATE);
			storedCity.edit().putString("city", cityName).commit();
		} else {
			SharedPreferences storedCity = getSharedPreferences("CityName",
					Context.MODE_PRIVATE);
			storedCity.edit().putString("city", "nocity").commit();
		}
		// This broadcast is sent on every stop, not only when exiting.
		Intent intent = new Intent("com.mivaro.exit.broadcast");
		sendBroadcast(intent);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Publishes this activity through the static activityInstance field; initViews calls this
	 * first.
	 */
	private void setInstance(SN_PhoneWeatherActivity instance) {
		activityInstance = instance;
	}
}
