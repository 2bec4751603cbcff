/*
 * Robolectric tests that launch the main activity through AppRun with cities stored and check what
 * the home tab, the local activity registered as "首页", shows and does. Each test first calls
 * start. It waits until the tab's pager holds two pages more than there are cities and, when a
 * network is up, until the shown page has its temperature range. The readers home, page, label,
 * text and image then look at whatever page the pager shows at that moment. The DataManager
 * singleton is shared with the app: tests read its forecast map, refresh index and city update
 * states, and write the latter two to reach states the app would set itself.
 */
package com.mivaro.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.util.ForecastUtil;
import com.mivaro.util.NetworkState;
import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.database.ForecastTable;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.host.AppRun;
import com.mivaro.weather.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The home tab (首页), with the stand-in server's forecasts (stubs/server/cities.txt). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * Application context, used for string resources, broadcasts and the content resolver.
     */
    private Context context;
    /**
     * The launched main activity, set by start or by AppRun.launch in tests that don't wait for
     * pages.
     */
    private SN_PhoneWeatherActivity main;

    @Before
    public void setUp() throws Exception {
        // Every test begins from a fresh install with the forecast server running, so forecasts
        // come back whenever a network is connected.
        AppRun.freshInstallWithServer();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void showsTodayAndTheNextThreeDaysOfTheCity() throws Exception {
        // 成都 is stored first, so its page is the one shown after start; the expected texts below
        // are 成都's forecast as the server answers it.
        start("成都", "上海");
        assertEquals("成都", label());
        assertEquals("雷阵雨", text(R.id.textWeather));
        assertEquals("20~27℃", text(R.id.textWencha));
        assertEquals("西风小于3级", text(R.id.textWind));
        assertEquals("PM2.5：良，49", text(R.id.textPM));
        // The date line must start with today's month and day in MM/dd form, then " 农历" and at
        // least one more character; the actual text is passed as the failure message.
        assertTrue(text(R.id.textDate), text(R.id.textDate).matches(
                new SimpleDateFormat("MM/dd").format(Calendar.getInstance().getTime()) + " 农历.+"));
        // The image slots are compared by the resource id each drawable was created from, so
        // another drawable with the same look would fail.
        assertEquals(R.drawable.num_big_2, image(R.id.imag_main_t1));
        assertEquals(R.drawable.num_big_3, image(R.id.imag_main_t2));
        assertEquals(R.drawable.main_du, image(R.id.imag_main_t3));
        // The first block is labelled 明天 and the later ones by weekday: on a Friday, day(2) needs
        // "周日" and day(3) "周一". Each block reads label, high then low temperature across a line
        // break, and weather.
        assertEquals("明天 25°\n17° 晴转多云", day(1));
        assertEquals("周" + weekday(2) + " 22°\n14° 多云", day(2));
        assertEquals("周" + weekday(3) + " 25°\n17° 多云", day(3));
        assertEquals(R.drawable.bg_showers, AppRun.background(main));
    }

    @Test
    public void swipingChangesTheCityAndTheEdgePagesBounceBack() throws Exception {
        // The pages run 呼和浩特 then 成都, so one forward swipe reaches the last city.
        start("呼和浩特", "成都");
        AppRun.swipe(main, true);
        assertEquals("成都", label());
        assertEquals("20~27℃", text(R.id.textWencha));
        assertEquals(R.drawable.bg_showers, AppRun.background(main));
        // A second forward swipe from the last city bounces back: 成都 stays shown with the same
        // forecast.
        AppRun.swipe(main, true);
        assertEquals("成都", label());
        assertEquals("20~27℃", text(R.id.textWencha));
        // Two backward swipes must end on the first city, and DataManager's refresh index is then
        // 0, the first city's position.
        AppRun.swipe(main, false);
        AppRun.swipe(main, false);
        assertEquals("呼和浩特", label());
        assertEquals(0, DataManager.getInstance().getRefreshIndex());
    }

    @Test
    public void tappingADayFlipsToItsDetailPanelAndBack() throws Exception {
        start("成都");
        View page = page();
        // Tapping the third day block flips the page; 1000 ms of frames let the flip animation end
        // before visibility is read.
        page.findViewById(R.id.thirdday).performClick();
        AppRun.frames(main, 1000);
        assertEquals(View.GONE, page.findViewById(R.id.days_weather).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.oneday_weather).getVisibility());
        // The detail panel names the tapped day by weekday and joins weather, low~high range and
        // wind into one line.
        assertEquals("周" + weekday(3), text(R.id.week));
        assertEquals("多云，17~25℃，东南风4-5级", text(R.id.text_wd));
        assertEquals("污染指数：良，紫外线：强", text(R.id.text_zwx));
        // A tap on the detail panel flips back to the three-day blocks after another 1000 ms of
        // frames.
        page.findViewById(R.id.oneday_weather).performClick();
        AppRun.frames(main, 1000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.days_weather).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.oneday_weather).getVisibility());
    }

    @Test
    public void refreshButtonFetchesTheCity() throws Exception {
        // Disconnected before start, so start skips waiting for forecasts and the page comes up
        // with an empty temperature range.
        Host.disconnect();
        start("成都");
        assertEquals("", text(R.id.textWencha));
        Host.connectWifi();
        // Clears earlier toasts so the assertNull at the end sees only what the refresh itself
        // showed.
        ShadowToast.reset();
        home().findViewById(R.id.update).performClick();
        // Waits until the fetched forecast fills the range text.
        AppRun.runUntil(() -> text(R.id.textWencha).length() > 0);
        assertEquals("20~27℃", text(R.id.textWencha));
        // The publish line must read 今日, a two-digit hour and minute, then 更新.
        assertTrue(text(R.id.pubDate), text(R.id.pubDate).matches("今日 \\d\\d:\\d\\d更新"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refreshSaysWhenAnUpdateRunsOrThereIsNoNetwork() throws Exception {
        start("成都");
        View refresh = home().findViewById(R.id.update);
        // With 成都 marked as updating, a tap on refresh must only toast is_updating.
        DataManager.getInstance().getCityUpdateStates().put("成都", -1); // as an update of the city marks it
        refresh.performClick();
        assertEquals(context.getString(R.string.is_updating), ShadowToast.getTextOfLatestToast());
        // Unmarked and offline, the tap toasts no_network instead, and the update states stay
        // empty, so no update was started.
        DataManager.getInstance().getCityUpdateStates().remove("成都");
        Host.disconnect();
        refresh.performClick();
        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(DataManager.getInstance().getCityUpdateStates().isEmpty());
    }

    /** A refresh index of -1, as a widget's update stores for a city it doesn't list, names no city to refresh or share. */
    @Test
    public void refreshAndShareWithARefreshIndexOutsideTheList() throws Exception {
        start("成都");
        // Index -1 lies before the first city's position, 0.
        DataManager.getInstance().setRefreshIndex(-1);
        home().findViewById(R.id.update).performClick();
        // No city got marked as updating, so the tap started no update.
        assertTrue(DataManager.getInstance().getCityUpdateStates().isEmpty());
        home().findViewById(R.id.SMSShare).performClick();
        assertEquals(context.getString(R.string.no_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshWithNoCityAsksForOne() throws Exception {
        // Launched with no city stored, so only the home tab's activity is awaited, not pages or
        // forecasts.
        main = AppRun.launch();
        AppRun.runUntil(() -> home() != null);
        home().findViewById(R.id.update).performClick();
        assertEquals(context.getString(R.string.add_city), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareButtonStartsAnSmsWithTheForecast() throws Exception {
        start("成都");
        home().findViewById(R.id.SMSShare).performClick();
        // The next activity started must be an SMS compose intent with an empty recipient and the
        // forecast as body.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // The body is checked against the shareText pattern, whose last part accepts any two-digit
        // month, day and hour.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").matches(shareText()));
    }

    /** With yesterday's forecast still stored the share names the next three days by weekday. */
    @Test
    public void shareSkipsYesterdaysStoredForecast() throws Exception {
        // A 成都 row dated the day before, written into the forecast table before launch so the app
        // loads it along with the fetched days.
        ContentValues yesterday = new ContentValues();
        yesterday.put("CITY", "成都");
        yesterday.put("SAVE_DATE", ForecastUtil.getDateCode(-1));
        yesterday.put("WEEK", "星期" + weekday(-1));
        yesterday.put("FORECAST_DAY", "晴");
        yesterday.put("TEMP_F", "26");
        yesterday.put("TEMP_C", "18");
        context.getContentResolver().insert(ForecastTable.forecastUri, yesterday);
        start("成都");
        // Five days are in 成都's forecast list, the stored yesterday among them, yet the share must
        // match the same text as without it.
        assertEquals(5, DataManager.getInstance().getForecastMap().get("成都").size());
        home().findViewById(R.id.SMSShare).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").matches(shareText()));
    }

    @Test
    public void withoutForecastsShareAndDaysSayThereIsNothing() throws Exception {
        // Offline from the start, so no forecast is ever fetched for 成都.
        Host.disconnect();
        start("成都");
        home().findViewById(R.id.SMSShare).performClick();
        assertEquals(context.getString(R.string.no_message), ShadowToast.getTextOfLatestToast());
        // Reset so the second no_message toast can only come from the day-block tap.
        ShadowToast.reset();
        page().findViewById(R.id.firstday).performClick();
        assertEquals(context.getString(R.string.no_message), ShadowToast.getTextOfLatestToast());
        // Neither tap started an activity, so no SMS was composed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cityManagerEntriesOpenTheCityManager() throws Exception {
        start("成都");
        // Both views must start CityManagerActivity; each started intent is taken off the queue
        // before the next click.
        for (int id : new int[] {R.id.get_in_city, R.id.cityadd1}) {
            home().findViewById(id).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CityManagerActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    /** The start-up update ends after the tab is up (a slow network): its broadcast fills the pages. */
    @Test
    public void updateBroadcastsRefreshThePages() throws Exception {
        // Every AsyncTask handed to the executor is collected here instead of run, holding back
        // the start-up update.
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        main = AppRun.launch("成都", "上海");
        AppRun.runUntil(() -> home() != null);
        // After 100 ms of frames the page is up but the held update hasn't run, so the range is
        // still empty.
        AppRun.frames(main, 100);
        assertEquals("", text(R.id.textWencha));
        // Runs the held tasks on another thread, away from the main looper that runUntil drives,
        // so they finish as a late network answer would.
        new Thread(() -> held.forEach(Runnable::run)).start();
        AppRun.runUntil(() -> text(R.id.textWencha).length() > 0);
        assertEquals("20~27℃", text(R.id.textWencha));
        assertEquals(R.drawable.bg_showers, AppRun.background(main));
        // The broadcast filled every page, not just the shown one: the next page, 上海, already has
        // its range.
        AppRun.swipe(main, true);
        assertEquals("8~14℃", text(R.id.textWencha));
    }

    /** Starts the app with the cities stored and waits for their pages (and forecasts, if online). */
    /** 火星 is a city the server has no forecast for. */
    @Test
    public void updateStatesShowOnTheUpdateTimes() throws Exception {
        // 火星 is stored second, so one swipe reaches it.
        start("成都", "火星");
        AppRun.swipe(main, true);
        assertEquals("火星", label());
        home().findViewById(R.id.update).performClick();
        // Waits until no city is marked as updating, which is when the update of 火星 has ended.
        AppRun.runUntil(() -> DataManager.getInstance().getCityUpdateStates().isEmpty());
        AppRun.frames(main, 100);
        // The failed update toasts updatefail but leaves the publish line empty until a failure
        // broadcast arrives.
        assertEquals(context.getString(R.string.updatefail), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.pubDate));
        // A service-update-failure broadcast must make the tab write 更新失败 on the publish line.
        context.sendBroadcast(new Intent("com.mivaro.weather.ACTION_SERVICE_UPDATE_FAIL"));
        AppRun.frames(main, 100);
        assertEquals("更新失败", text(R.id.pubDate));
        // With 火星 marked as updating, the updating broadcast must show the tip with the updating
        // text and start an animation on the refresh button.
        DataManager.getInstance().getCityUpdateStates().put("火星", -1);
        context.sendBroadcast(new Intent("com.mivaro.weather.ACTION_UPDATING"));
        AppRun.frames(main, 100);
        TextView tip = home().findViewById(R.id.ind_update);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(context.getString(R.string.updating), tip.getText().toString());
        assertTrue(home().findViewById(R.id.update).getAnimation() != null);
    }

    /**
     * Launches with the cities stored, waits for the home tab and one page per city plus two, then
     * runs 100 ms of frames so the pager settles.
     */
    private void start(String... cities) throws InterruptedException {
        main = AppRun.launch(cities);
        AppRun.runUntil(() -> home() != null && home().pages.size() == cities.length + 2);
        AppRun.frames(main, 100);
        // Only online does it wait for the shown page's range text; offline no forecast arrives to
        // fill it.
        if (new NetworkState(context).isNetworkAvailable()) {
            AppRun.runUntil(() -> text(R.id.textWencha).length() > 0);
        }
    }

    private WeatherTabActivity home() {
        // The tab's activity is looked up by its tab id "首页"; it is null until the tab host has
        // created it, which is what the waits test for.
        return (WeatherTabActivity) main.getLocalActivityManager().getActivity("首页");
    }

    private View page() {
        // The page the tianqiPager shows now, so the readers below follow swipes.
        return AppRun.shownPage(home().findViewById(R.id.tianqiPager));
    }

    private String label() {
        return ((TextView) home().findViewById(R.id.weathermaincityname)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    private int image(int id) {
        return shadowOf(((ImageView) page().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Label, temperatures and weather of the n-th forecast block. */
    private String day(int n) {
        // Rows are the three blocks, columns their label, temperatures and weather views; n runs
        // from 1 to 3.
        int[][] ids = {
            {R.id.textForecast_1_text1, R.id.wendu_weilaisantian1, R.id.textForecast_1_text3},
            {R.id.textForecast_2_text1, R.id.wendu_weilaisantian2, R.id.textForecast_2_text3},
            {R.id.textForecast_3_text1, R.id.wendu_weilaisantian3, R.id.textForecast_3_text3}};
        // For n = 1 this joins the first row's three texts with spaces, as in "明天 25°\n17° 晴转多云".
        return text(ids[n - 1][0]) + " " + text(ids[n - 1][1]) + " " + text(ids[n - 1][2]);
    }

    /** 成都's next three days from today, as the share text has them. */
    private static String shareText() {
        // A regex, not a plain string: the weekday characters are computed from today, and the
        // trailing send time is matched as two digits each of month, day and hour.
        return "【天气提醒】成都，星期" + weekday(0) + "20~27℃，雷阵雨，西风小于3级；"
                + "星期" + weekday(1) + "17~25℃，晴转多云，西南风小于3级；"
                + "星期" + weekday(2) + "14~22℃，多云，东北风小于3级。  \\d\\d月\\d\\d日\\d\\d时";
    }

    /** The weekday's character (一 … 日) of today plus days. */
    static String weekday(int days) {
        // Calendar rolls across month and year ends, so a negative or large days value still lands
        // on a real date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes 日 through
        // 六; a Saturday plus 2 days gives Monday, value 2, so 一.
        return String.valueOf("日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
    }
}
