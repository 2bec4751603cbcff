/*
 * Drives the four AppWidgetProvider classes through ShadowAppWidgetManager, which holds the views
 * each widget shows. add creates a widget as a launcher would and idles the main looper; text,
 * visible, image and digits read back what the views show. Tests store cities through WeatherDao
 * and WeatherFetcher, click views, send broadcasts and start services. They then compare the
 * widgets with the clock, date and lunar date read at that moment. setUp prepares a new process,
 * fresh install, Wi-Fi and Host's server, and every service a test starts is kept in services so
 * tearDown destroys it.
 */
package com.mivaro.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivaro.util.LunarCalendar;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.forecast.SaleAppLauncher;
import com.mivaro.weather.host.Host;
import com.mivaro.weather.listeners.ForecastService;
import com.mivaro.weather.listeners.ForecastTimeService;
import com.mivaro.weather.parser.WeatherFetcher;
import com.mivaro.weather.widget.ForecastWidget;
import com.mivaro.weather.widget.MakoWidget;
import com.mivaro.weather.widget.WeatherWidgetOne;
import com.mivaro.weather.widget.WeatherWidgetTwo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

/** The four home-screen widgets, added as a launcher adds them, with the stand-in servers answering. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Context context;
    private ShadowApplication app;
    private ShadowAppWidgetManager widgets;
    /**
     * Set by the first add; from then on add broadcasts ENABLED itself for each kind that has no
     * widget yet.
     */
    private boolean anyAdded;
    /**
     * Filled by startService so tearDown can destroy every service a test created.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.freshInstall();
        Host.connectWifi();
        Host.startServer();
        context = RuntimeEnvironment.getApplication();
        app = shadowOf(RuntimeEnvironment.getApplication());
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
    }

    /** Each widget shows the clock, date, city, weather icon and temperatures of the current city. */
    @Test
    public void widgetsShowTheCurrentCity() {
        store("南京");
        // Read before the widgets are drawn; assertNow also accepts a value read afterwards, in
        // case a minute or day turns over in between.
        String time = now("HHmm"), date = now("MM/dd"), lunar = lunarToday();
        int w1 = add(WeatherWidgetOne.class, R.layout.weather03);
        int w2 = add(WeatherWidgetTwo.class, R.layout.weather02);
        int fw = add(ForecastWidget.class, R.layout.weather);
        int mw = add(MakoWidget.class, R.layout.weathermako);

        // digits turns the four clock images back into HHmm by their offset from the zero
        // drawable.
        assertNow(time, digits(w1, R.drawable.clock_large_0, R.id.mclock_1, R.id.mclock_2, R.id.mclock_3, R.id.mclock_4), () -> now("HHmm"));
        assertNow(date, text(w1, R.id.mdate), () -> now("MM/dd"));
        assertNow(lunar, text(w1, R.id.mlunardate), WidgetsTest::lunarToday);
        assertEquals("南京", text(w1, R.id.m42_city));
        // 12 and 21 are the low and high stored for 南京; each widget formats them its own way, as
        // 12~21º, 12~21°C, 12/21 or 12~21ºC.
        assertEquals("12~21º", text(w1, R.id.m42_temp));
        // Any icon but the not-available drawable shows the weather was matched to an icon.
        assertNotEquals(R.drawable.m270x250_na, image(w1, R.id.widget_42_weathericon));

        assertNow(time, digits(w2, R.drawable.clock_small_0, R.id.smallhour01Image, R.id.smallhour02Image, R.id.smallminute01Image, R.id.smallminute02Image), () -> now("HHmm"));
        assertEquals("南京", text(w2, R.id.city));
        assertEquals("12~21°C", text(w2, R.id.wencha));
        assertNotEquals(R.drawable.m180x130_na, image(w2, R.id.wertherimg));

        assertNow(time, digits(fw, R.drawable.clock_forecast_0, R.id.hour01Image, R.id.hour02Image, R.id.minute01Image, R.id.minute02Image), () -> now("HHmm"));
        assertEquals("南京", text(fw, R.id.city));
        assertEquals("12/21", text(fw, R.id.wencha));
        assertNotEquals(R.drawable.m180x130_na, image(fw, R.id.wertherimg));

        // Mako shows the date, not the time, in its four digit images, so the comparison uses
        // MMdd.
        assertNow(date.replace("/", ""), digits(mw, R.drawable.date_mako_0, R.id.mdate_1, R.id.mdate_2, R.id.mdate_3, R.id.mdate_4), () -> now("MMdd"));
        assertNow(lunar, text(mw, R.id.mlunardate), WidgetsTest::lunarToday);
        assertEquals("南京", text(mw, R.id.mako_city));
        assertEquals("12~21ºC", text(mw, R.id.mako_temp));
    }

    /** A city change on any widget moves all four to the next city, wrapping round after the last. */
    @Test
    public void changeCityMovesAllFour() {
        store("南京");
        store("上海");
        int w1 = add(WeatherWidgetOne.class, R.layout.weather03);
        int w2 = add(WeatherWidgetTwo.class, R.layout.weather02);
        int fw = add(ForecastWidget.class, R.layout.weather);
        int mw = add(MakoWidget.class, R.layout.weathermako);

        // A change on the forecast widget moves all four widgets from 南京 to 上海, the next stored
        // city, with its own temperatures.
        click(fw, R.id.weatherforcast);
        assertEquals("上海", text(w1, R.id.m42_city));
        assertEquals("8~14º", text(w1, R.id.m42_temp));
        assertEquals("上海", text(w2, R.id.city));
        assertEquals("上海", text(fw, R.id.city));
        assertEquals("上海", text(mw, R.id.mako_city));

        // Changing from the last city wraps back to the first, this time from the Mako widget.
        click(mw, R.id.mako_city);
        assertEquals("南京", text(w1, R.id.m42_city));
        assertEquals("南京", text(w2, R.id.city));
        assertEquals("南京", text(fw, R.id.city));
        assertEquals("南京", text(mw, R.id.mako_city));
    }

    /** With one city there is nowhere to go: the widget says so and stays. */
    @Test
    public void changeCityWithOneCitySaysSo() {
        store("南京");
        int w2 = add(WeatherWidgetTwo.class, R.layout.weather02);
        // as a launcher shows the widget anew, from the views the change sends
        ((TextView) widgets.getViewFor(w2).findViewById(R.id.wencha)).setText("");
        click(w2, R.id.widget4x2changecity);
        assertEquals(context.getString(R.string.changecity), ShadowToast.getTextOfLatestToast());
        assertEquals("南京", text(w2, R.id.city));
        // The temperature, emptied before the click, is back, so the change re-sent full views
        // even though the city stayed.
        assertEquals("12~21°C", text(w2, R.id.wencha));
    }

    /** Refresh shows progress, then the city's new weather. */
    @Test
    public void refreshShowsProgressThenNewData() throws Exception {
        WeatherDao.insertCity(context, "南京");
        int w1 = add(WeatherWidgetOne.class, R.layout.weather03);
        // Only the city is stored, with no weather fetched, so the temperature reads nodata.
        assertEquals(context.getString(R.string.nodata), text(w1, R.id.m42_temp));

        // tap runs only the click's first task, catching the in-progress state before the update's
        // result comes back.
        tap(w1, R.id.layout_widget_update);
        assertTrue(visible(w1, R.id.progressBar_wid));
        assertFalse(visible(w1, R.id.widget_update));

        // Three seconds of looper time let the update reach the server and the widget redraw with
        // the result.
        Host.runUntil(() -> false, 3000);
        assertEquals("12~21º", text(w1, R.id.m42_temp));
        assertFalse(visible(w1, R.id.progressBar_wid));
        assertTrue(visible(w1, R.id.widget_update));
    }

    /** In a new process, before any rebuild, refresh still finds the stored city. */
    @Test
    public void refreshInANewProcess() throws Exception {
        WeatherDao.insertCity(context, "南京");
        int w1 = add(WeatherWidgetOne.class, R.layout.weather03);
        // Reflection sets the private static currentCity to "nocity", so the refresh must find 南京
        // from storage, not from that field.
        java.lang.reflect.Field city = WeatherWidgetOne.class.getDeclaredField("currentCity");
        city.setAccessible(true);
        city.set(null, "nocity");
        tap(w1, R.id.layout_widget_update);
        // Polls for up to 3 s and stops as soon as the temperature matches.
        Host.runUntil(() -> "12~21º".equals(text(w1, R.id.m42_temp)), 3000);
        assertEquals("12~21º", text(w1, R.id.m42_temp));
    }

    /** Mako's refresh, a city the servers don't know (update failed) and no network (nothing asked). */
    @Test
    public void refreshFailures() throws Exception {
        WeatherDao.insertCity(context, "扬州");
        int mw = add(MakoWidget.class, R.layout.weathermako);
        tap(mw, R.id.layout_widget_update);
        assertTrue(visible(mw, R.id.mako_progressBar_wid));
        Host.runUntil(() -> false, 3000);
        assertEquals(context.getString(R.string.updatefail), ShadowToast.getTextOfLatestToast());
        // After the failure the progress bar is hidden again and the temperature still reads
        // nodata.
        assertFalse(visible(mw, R.id.mako_progressBar_wid));
        assertEquals(context.getString(R.string.nodata), text(mw, R.id.mako_temp));

        Host.disconnect();
        // click idles the whole looper here, since with no network nothing is awaited; the toast
        // comes at once and no progress shows.
        click(mw, R.id.layout_widget_update);
        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(visible(mw, R.id.mako_progressBar_wid));
    }

    /** A tap on the weather opens the app, which knows it came from a widget: no splash, tabs at once. */
    @Test
    public void weatherTapOpensTheApp() {
        context.getSharedPreferences("Weather_publishtime", Context.MODE_PRIVATE).edit()
                .putBoolean("mIsfirst_open", false).commit();
        // updated just now, so the app's start runs no update beside the test
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putLong("lastUpdateTime", System.currentTimeMillis()).commit();
        WeatherDao.insertCity(context, "南京");
        int w1 = add(WeatherWidgetOne.class, R.layout.weather03);
        click(w1, R.id.widget_42_weathericon);

        Intent open = app.getNextStartedActivity();
        assertEquals(SN_PhoneWeatherActivity.class.getName(), open.getComponent().getClassName());
        // The widget's own intent builds the activity, so whatever it carries about coming from a
        // widget reaches the start.
        SN_PhoneWeatherActivity main = Robolectric.buildActivity(SN_PhoneWeatherActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
        assertEquals(View.GONE, main.findViewById(R.id.splashscreen).getVisibility());
        // Reading with a default of true proves ISAPKFROMWIDGET was stored as false once the app
        // had started.
        assertFalse(context.getSharedPreferences("CityName", Context.MODE_PRIVATE).getBoolean("ISAPKFROMWIDGET", true));
    }

    /** Every widget's way into the app starts it as a new task (a receiver has no task of its own). */
    @Test
    public void everyWidgetOpensTheApp() {
        WeatherDao.insertCity(context, "南京");
        // Pairs of a widget id and the view in it that opens the app.
        int[][] taps = {
                {add(WeatherWidgetOne.class, R.layout.weather03), R.id.widget_42_weathericon},
                {add(WeatherWidgetTwo.class, R.layout.weather02), R.id.wertherimg},
                {add(ForecastWidget.class, R.layout.weather), R.id.wertherimg},
                {add(MakoWidget.class, R.layout.weathermako), R.id.enter_apk1}};
        for (int[] tap : taps) {
            click(tap[0], tap[1]);
            Intent open = app.getNextStartedActivity();
            assertEquals(SN_PhoneWeatherActivity.class.getName(), open.getComponent().getClassName());
            // FLAG_ACTIVITY_NEW_TASK must be set on each intent.
            assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    /** The clock actions open the device's clock. */
    @Test
    public void clockActionsOpenTheClock() {
        for (String action : new String[] {"com.mivaro.weatherwidget.ENTER_ALARM",
                "com.mivaro.weatherwidget.ENTER_ALARMONE", "com.mivaro.weatherwidget.ENTER_ALARMONE_MAKO"}) {
            // Each broadcast starts DeskClock, read from the next started activity.
            send(new Intent(action));
            assertEquals("com.android.deskclock.DeskClock", app.getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The sale button offers the shop app's download, or opens the shop app once installed. */
    @Test
    public void saleButtonOpensTheShop() {
        WeatherDao.insertCity(context, "南京");
        int w1 = add(WeatherWidgetOne.class, R.layout.weather03);
        // Started before the mark is read; with the shop not installed the mark is the red
        // drawable.
        startService(ForecastTimeService.class);
        assertEquals(R.drawable.widget_buy_red, image(w1, R.id.widget_sale));

        // Without the shop installed, the click offers a download dialog; accepting it starts a
        // view of SaleAppLauncher.downloadUrl.
        click(w1, R.id.layout_widget_sale);
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        assertEquals(context.getString(R.string.dialog_down_content), shadowOf(download).getMessage());
        download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SaleAppLauncher.downloadUrl, app.getNextStartedActivity().getDataString());

        // installShop registers the package with its list activity, so the same click now opens
        // that activity and the mark turns plain.
        installShop();
        click(w1, R.id.layout_widget_sale);
        Intent shop = app.getNextStartedActivity();
        assertEquals("com.mivaro.mobile.ebuy.QuickBuyListActivity", shop.getComponent().getClassName());
        assertEquals(R.drawable.widget_buy_normal, image(w1, R.id.widget_sale));

        // A Mako widget added afterwards opens the shop through its own sale view.
        int mw = add(MakoWidget.class, R.layout.weathermako);
        click(mw, R.id.widget_sale_mako);
        assertEquals("com.mivaro.mobile.ebuy.QuickBuyListActivity", app.getNextStartedActivity().getComponent().getClassName());
    }

    /** After a visit to the shop the sale mark is plain; the daily 08:00 alarm brings it back. */
    @Test
    public void saleMarkReturnsEachMorning() throws Exception {
        WeatherDao.insertCity(context, "南京");
        int w1 = add(WeatherWidgetOne.class, R.layout.weather03);
        installShop();
        click(w1, R.id.layout_widget_sale);
        assertEquals(R.drawable.widget_buy_normal, image(w1, R.id.widget_sale));

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first scheduled alarm is the sale alarm: it fires at 08:00 and repeats every day.
        ShadowAlarmManager.ScheduledAlarm sale = shadowOf(alarms).getScheduledAlarms().get(0);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(sale.getTriggerAtMs());
        assertEquals(8, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, first.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, sale.getIntervalMs());
        // Sending its PendingIntent by hand and idling stands for the alarm firing; the mark is
        // red again.
        sale.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.widget_buy_red, image(w1, R.id.widget_sale));
    }

    /** The first widget starts the clock service; it stops only when the last widget of all is gone. */
    @Test
    public void timeServiceRunsWhileAnyWidgetIsOn() {
        WeatherDao.insertCity(context, "南京");
        add(WeatherWidgetOne.class, R.layout.weather03);
        // Adding the first widget started ForecastTimeService.
        assertEquals(ForecastTimeService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        int mw = add(MakoWidget.class, R.layout.weathermako);

        // Removing Mako leaves a WeatherWidgetOne, so no service is stopped; removing that last
        // widget stops ForecastTimeService.
        remove(MakoWidget.class, mw);
        assertNull(app.getNextStoppedService());
        remove(WeatherWidgetOne.class, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WeatherWidgetOne.class))[0]);
        assertEquals(ForecastTimeService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    /** Without cities the widgets ask for one and locate the device; its city and weather then show on all four. */
    @Test
    public void withoutCitiesTheWidgetsLocateTheDevice() throws Exception {
        Host.placeDevice("南京");
        // The update service may already run (it is sticky); here it does, so the located city is
        // fetched whenever the location comes in.
        startService(ForecastService.class);
        int w1 = add(WeatherWidgetOne.class, R.layout.weather03);
        int w2 = add(WeatherWidgetTwo.class, R.layout.weather02);
        int fw = add(ForecastWidget.class, R.layout.weather);
        int mw = add(MakoWidget.class, R.layout.weathermako);
        // Robolectric only records these starts; adding the widgets asked for the time service and
        // then ForecastService, in that order.
        assertEquals(ForecastTimeService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(ForecastService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        // A recorded start does not run the service, so the time service is created and started
        // here.
        startService(ForecastTimeService.class);
        Host.runUntil(() -> false, 4000);
        assertEquals("南京", text(w1, R.id.m42_city));
        assertEquals("12~21º", text(w1, R.id.m42_temp));
        assertEquals("南京", text(fw, R.id.city));
        assertEquals("南京", text(mw, R.id.mako_city));
        assertEquals("12~21ºC", text(mw, R.id.mako_temp));
        // The 4x1 widget hears no update broadcasts; it follows at the next minute.
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals("南京", text(w2, R.id.city));
    }

    /** Without cities and with no position to be had, every widget asks for a city. */
    @Test
    public void withoutCitiesTheWidgetsAskForOne() throws Exception {
        int w1 = add(WeatherWidgetOne.class, R.layout.weather03);
        int w2 = add(WeatherWidgetTwo.class, R.layout.weather02);
        int fw = add(ForecastWidget.class, R.layout.weather);
        int mw = add(MakoWidget.class, R.layout.weathermako);
        // Half a second lets any attempt to locate the device end without a position.
        Host.runUntil(() -> false, 500);
        assertTrue(visible(w1, R.id.widget_add));
        assertFalse(visible(w1, R.id.m42_change_city));
        assertEquals("请添加城市", text(w2, R.id.nocity));
        assertTrue(visible(fw, R.id.cityadd));
        assertEquals(context.getString(R.string.add_city), text(mw, R.id.mako_city));
    }

    /** The clock service keeps the widget clocks current: each minute and when 12/24-hour changes. */
    @Test
    public void clocksFollowTheTime() {
        WeatherDao.insertCity(context, "南京");
        int w1 = add(WeatherWidgetOne.class, R.layout.weather03);
        startService(ForecastTimeService.class);

        // A 9 in the first digit is never a real one, since hours begin with 0, 1 or 2, so only a
        // redraw can restore it.
        staleClock(w1);
        String before = now("HHmm");
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertNow(before, digits(w1, R.drawable.clock_large_0, R.id.mclock_1, R.id.mclock_2, R.id.mclock_3, R.id.mclock_4), () -> now("HHmm"));

        staleClock(w1);
        before = time12();
        // Writing TIME_12_24 and idling the looper must redraw the clock in the 12-hour digits
        // time12 computes.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        shadowOf(Looper.getMainLooper()).idle();
        assertNow(before, digits(w1, R.drawable.clock_large_0, R.id.mclock_1, R.id.mclock_2, R.id.mclock_3, R.id.mclock_4), WidgetsTest::time12);
    }

    private void store(String city) {
        // The weather is fetched at once, so the widgets have data as soon as they are added.
        WeatherDao.insertCity(context, city);
        new WeatherFetcher(context).updateCity(city, 3);
    }

    /** Adds a widget as a launcher does; the first of its kind enables its provider. */
    private int add(Class<? extends AppWidgetProvider> kind, int layout) {
        // Robolectric enables only the first provider of a test; the launcher enables each kind.
        if (anyAdded && AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, kind)).length == 0) {
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(context, kind));
        }
        anyAdded = true;
        // createWidget creates the widget with that layout, which calls the provider's update;
        // idling then runs whatever the update posted.
        int id = widgets.createWidget(kind, layout);
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** Removes a widget as a launcher does; it was the last of its kind. */
    private void remove(Class<? extends AppWidgetProvider> kind, int id) {
        // DELETED and then DISABLED, the order a launcher sends them in when the last widget of a
        // kind goes.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, kind)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(context, kind));
    }

    /** Creates and starts a service as the system does after startService. */
    private <T extends Service> void startService(Class<T> service) {
        // startCommand(0, 1) passes no flags and start id 1.
        services.add(Robolectric.buildService(service).create().startCommand(0, 1));
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int widget, int view) {
        widgets.getViewFor(widget).findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view and lets only the widget's own answer run, before any update can come back. */
    private void tap(int widget, int view) {
        widgets.getViewFor(widget).findViewById(view).performClick();
        // Runs a single main-looper task, unlike click, which idles until the queue is empty.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private String text(int widget, int view) {
        return ((TextView) widgets.getViewFor(widget).findViewById(view)).getText().toString();
    }

    private boolean visible(int widget, int view) {
        return widgets.getViewFor(widget).findViewById(view).getVisibility() == View.VISIBLE;
    }

    private int image(int widget, int view) {
        Drawable drawable = ((ImageView) widgets.getViewFor(widget).findViewById(view)).getDrawable();
        // The resource id the drawable was created from, which identifies the image the widget
        // set.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The digits four image views show, from a run of ten digit drawables starting at zero. */
    private String digits(int widget, int zero, int... views) {
        StringBuilder shown = new StringBuilder();
        for (int view : views) {
            // A view showing clock_large_7 with zero clock_large_0 appends 7; this relies on the
            // ten digit drawables having consecutive ids.
            shown.append(image(widget, view) - zero);
        }
        return shown.toString();
    }

    private void staleClock(int widget) {
        ((ImageView) widgets.getViewFor(widget).findViewById(R.id.mclock_1)).setImageResource(R.drawable.clock_large_9);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(Calendar.getInstance().getTime());
    }

    private static String lunarToday() {
        return new LunarCalendar(Calendar.getInstance()).toString();
    }

    /** 12-hour digits as the widgets show them: afternoon hours less 12, midnight as 12, morning hours as they are. */
    private static String time12() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Examples: 13:05 gives 0105, 00:40 gives 1240, 12:15 stays 1215 and 09:30 stays 0930.
        return String.format("%02d%02d", hour > 12 ? hour - 12 : hour == 0 ? 12 : hour, now.get(Calendar.MINUTE));
    }

    /** Shown is what the clock gave before the widget was drawn, or gives now if a minute or day began since. */
    private static void assertNow(String before, String shown, Supplier<String> now) {
        // The shown value also serves as the failure message.
        assertTrue(shown, shown.equals(before) || shown.equals(now.get()));
    }

    private void installShop() {
        // A package with a single activity, so the app's shop launch finds QuickBuyListActivity.
        PackageInfo shop = new PackageInfo();
        shop.packageName = SaleAppLauncher.targetPackage;
        shop.applicationInfo = new ApplicationInfo();
        shop.applicationInfo.packageName = shop.packageName;
        ActivityInfo list = new ActivityInfo();
        list.packageName = shop.packageName;
        list.name = "com.mivaro.mobile.ebuy.QuickBuyListActivity";
        shop.activities = new ActivityInfo[] {list};
        shadowOf(context.getPackageManager()).installPackage(shop);
    }

}
