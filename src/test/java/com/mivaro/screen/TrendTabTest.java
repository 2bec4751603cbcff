/*
 * Drives the weather app's trend tab (趋势) end to end under Robolectric and checks what it draws,
 * shows and sends. Each test launches the main activity through AppRun with a list of cities, then
 * reaches the tab's activity through the activity's local activity manager. The shared DataManager
 * singleton carries the refresh index, the per-city update states and the update times, and the
 * tests read or set these to steer the tab. Several tests hold the AsyncTask work in a list and
 * release it later, so updates finish after the tab is already open.
 */
package com.mivaro.screen;

import static com.mivaro.screen.HomeTabTest.weekday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivaro.util.NetworkState;
import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.function.TemperatureView;
import com.mivaro.weather.host.AppRun;
import com.mivaro.weather.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The trend tab (趋势), with the stand-in server's forecasts (stubs/server/cities.txt). */
@RunWith(RobolectricTestRunner.class)
public class TrendTabTest {
    /**
     * Regex for the update-time label after a successful update: 今日, a two-digit hours:minutes
     * stamp, then 更新. It is passed to String.matches, so the whole label must fit.
     */
    private static final String UPDATED = "今日 \\d\\d:\\d\\d更新";

    private Context context;
    private SN_PhoneWeatherActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because DataManager state otherwise carries over from one test
        // to the next.
        AppRun.freshInstallWithServer();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void showsATemperatureChartPagePerCity() throws Exception {
        start("成都", "上海");
        assertEquals("成都", label());
        // The label is also the assertion message, so a failure shows the text that was actually
        // there.
        assertTrue(time(), time().matches(UPDATED));
        ViewGroup pager = trend().findViewById(R.id.wenduviewpager);
        assertEquals(4, pager.getChildCount());
        // The canvas is backed by a bitmap the size of the pager. Its shadow records every
        // drawText call in order, so the page's output can be read back as strings.
        Canvas canvas = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
        AppRun.shownPage(pager).draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        // The expected order is eight temperatures, a high and a low for each of four days, then
        // today's date row, then a day, wind and force triple for each day. weekday(n) gives the
        // weekday n days from now, which keeps the strings in step with the clock.
        assertEquals(Arrays.asList("27°", "20°", "25°", "17°", "22°", "14°", "25°", "17°",
                new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()) + "   星期" + weekday(0),
                "今天", "西风", "小于3级", "星期" + weekday(1), "西南风", "小于3级",
                "星期" + weekday(2), "东北风", "小于3级", "星期" + weekday(3), "东南风", "4-5级"), texts);
        // The shadow's description also lists drawn bitmaps, so this checks that a drawable with
        // this name was drawn on the page.
        assertTrue(drawn.getDescription().contains("drawable/m130x90_showers"));
    }

    /** Where the chart is exactly its design height, 1033 px, its labels keep their size and the date row its margin. */
    @Test
    @Config(qualifiers = "w360dp-h1203dp-mdpi")
    public void chartAtItsDesignHeight() throws Exception {
        start("成都");
        ViewGroup pager = trend().findViewById(R.id.wenduviewpager);
        // With the mdpi qualifier one dp is one pixel, and this screen size leaves the pager
        // exactly 1033 px tall.
        assertEquals(1033, pager.getHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
        AppRun.shownPage(pager).draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        int today = 0;
        // The scan has no bound, so it depends on 今天 being drawn. The index it stops at is the
        // first text event with that label.
        while (!"今天".equals(drawn.getDrawnTextEvent(today).text)) {
            today++;
        }
        // The expected y is 100 + 15 = 115, within 0.01. Any scaling of the labels or of the
        // margin would move it.
        assertEquals(100 + 30 / 2f, drawn.getDrawnTextEvent(today).y, 0.01f);
    }

    @Test
    public void swipingChangesTheCityAndTheEdgePagesBounceBack() throws Exception {
        start("成都", "上海");
        // A swipe with true moves to the next city. A second swipe on the last page leaves 上海 in
        // place, and the refresh index stays 1.
        AppRun.swipe(main, true);
        assertEquals("上海", label());
        AppRun.swipe(main, true);
        assertEquals("上海", label());
        assertEquals(1, DataManager.getInstance().getRefreshIndex());
        AppRun.swipe(main, false);
        AppRun.swipe(main, false);
        assertEquals("成都", label());
        // The refresh index follows the city on screen back to 0 after two swipes the other way.
        assertEquals(0, DataManager.getInstance().getRefreshIndex());
        assertTrue(AppRun.shownPage((ViewGroup) trend().findViewById(R.id.wenduviewpager)) instanceof TemperatureView);
        assertEquals(View.VISIBLE, trend().findViewById(R.id.trendtime).getVisibility());
    }

    @Test
    public void refreshButtonFetchesTheCity() throws Exception {
        // Offline before launch, so start skips waiting for a forecast and the time label stays
        // empty.
        Host.disconnect();
        start("成都");
        ViewGroup pager = trend().findViewById(R.id.wenduviewpager);
        assertEquals("", time());
        Host.connectWifi();
        trend().findViewById(R.id.update).performClick();
        // Waits until the pager shows a chart, which only happens once the fetched forecast has
        // arrived.
        AppRun.runUntil(() -> AppRun.shownPage(pager) instanceof TemperatureView);
        assertTrue(time(), time().matches(UPDATED));
    }

    @Test
    public void refreshSaysWhenAnUpdateRunsOrThereIsNoNetwork() throws Exception {
        start("成都");
        View refresh = trend().findViewById(R.id.update);
        // An update state of -1 makes the click report an update already in progress, instead of
        // starting a second one.
        DataManager.getInstance().getCityUpdateStates().put("成都", -1); // as an update of the city marks it
        refresh.performClick();
        assertEquals(context.getString(R.string.is_updating), ShadowToast.getTextOfLatestToast());
        DataManager.getInstance().getCityUpdateStates().remove("成都");
        Host.disconnect();
        refresh.performClick();
        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // The click without a network adds no update state for the city.
        assertTrue(DataManager.getInstance().getCityUpdateStates().isEmpty());
    }

    @Test
    public void refreshWithNoCityAsksForOne() throws Exception {
        // With no cities, start opens the tab at once, and the label shows the no-city text.
        start();
        assertEquals(context.getString(R.string.nocity), label());
        trend().findViewById(R.id.update).performClick();
        assertEquals(context.getString(R.string.add_city), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareButtonStartsAnSmsWithTheForecast() throws Exception {
        start("成都");
        trend().findViewById(R.id.SMSShare).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // The body covers only the first three days, while the chart shows four. The trailing
        // pattern matches a month, day and hour stamp.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").matches(
                "【天气提醒】成都，星期" + weekday(0) + "20~27℃，雷阵雨，西风小于3级；"
                + "星期" + weekday(1) + "17~25℃，晴转多云，西南风小于3级；"
                + "星期" + weekday(2) + "14~22℃，多云，东北风小于3级。  \\d\\d月\\d\\d日\\d\\d时"));
    }

    /**
     * The start-up update ends after the tab is up (a slow network): its success broadcast draws
     * the charts. Then 火星, a city the server has no forecast for, fails, and the other update
     * broadcasts set the update-time label.
     */
    @Test
    public void updateBroadcastsRefreshThePagesAndTheUpdateTime() throws Exception {
        List<Runnable> held = new ArrayList<Runnable>();
        // AsyncTask runnables are collected in held instead of running, so the start-up update
        // stays pending until the list is run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        main = AppRun.launch("成都", "火星");
        // The home tab's activity must exist before the trend tab can be opened.
        AppRun.runUntil(() -> main.getLocalActivityManager().getActivity("首页") != null);
        AppRun.openTab(main, 1);
        ViewGroup pager = trend().findViewById(R.id.wenduviewpager);
        // No forecast has arrived yet, so the pager shows something other than a chart.
        assertTrue(!(AppRun.shownPage(pager) instanceof TemperatureView));
        // Runs the held work on a new thread, so its results arrive while the test polls the main
        // looper.
        new Thread(() -> held.forEach(Runnable::run)).start();
        AppRun.runUntil(() -> AppRun.shownPage(pager) instanceof TemperatureView);
        assertTrue(time(), time().matches(UPDATED));

        AppRun.swipe(main, true);
        assertEquals("火星", label());
        trend().findViewById(R.id.update).performClick();
        // An empty state map means the update of 火星 has ended. The frames then let its failure
        // broadcast and toast be handled.
        AppRun.runUntil(() -> DataManager.getInstance().getCityUpdateStates().isEmpty());
        AppRun.frames(main, 100);
        assertEquals(context.getString(R.string.updatefail), ShadowToast.getTextOfLatestToast());
        assertEquals("更新失败", time());

        // Marks 火星 as updating before the broadcast, so the tab shows the updating text and
        // animates the refresh button.
        DataManager.getInstance().getCityUpdateStates().put("火星", -1);
        context.sendBroadcast(new Intent("com.mivaro.weather.ACTION_UPDATING"));
        AppRun.frames(main, 100);
        assertEquals(context.getString(R.string.updating), time());
        assertTrue(trend().findViewById(R.id.update).getAnimation() != null);

        // With the mark removed, the failure broadcast empties the label and stops the animation.
        DataManager.getInstance().getCityUpdateStates().remove("火星");
        context.sendBroadcast(new Intent("com.mivaro.weather.ACTION_SERVICE_UPDATE_FAIL"));
        AppRun.frames(main, 100);
        assertEquals("", time());
        assertTrue(trend().findViewById(R.id.update).getAnimation() == null);
    }

    /**
     * The start-up update, then one of 成都, end while the refresh index is -1, as a widget's
     * update stores for a city it doesn't list: the broadcasts (both tabs get them) name no city
     * on screen, so the update time stays, and the chart is drawn; the share names none either.
     */
    @Test
    public void updateBroadcastsWithARefreshIndexOutsideTheList() throws Exception {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        main = AppRun.launch("成都");
        AppRun.runUntil(() -> main.getLocalActivityManager().getActivity("首页") != null);
        AppRun.openTab(main, 1);
        // Set before the held start-up update is released, so its broadcasts arrive while the
        // index points at no listed city.
        DataManager.getInstance().setRefreshIndex(-1);
        new Thread(() -> held.forEach(Runnable::run)).start();
        ViewGroup pager = trend().findViewById(R.id.wenduviewpager);
        AppRun.runUntil(() -> AppRun.shownPage(pager) instanceof TemperatureView);
        context.sendBroadcast(new Intent("com.mivaro.CityManager.UPDATE_ONE_FINISH").putExtra("CITY", "成都"));
        context.sendBroadcast(new Intent("com.mivaro.weather.ACTION_UPDATING"));
        AppRun.frames(main, 100);
        // Neither broadcast names a city on screen, so the update-time label is never filled.
        assertEquals("", time());
        assertTrue(AppRun.shownPage(pager) instanceof TemperatureView);
        trend().findViewById(R.id.SMSShare).performClick();
        assertEquals(context.getString(R.string.no_message), ShadowToast.getTextOfLatestToast());
    }

    /** First opened while the refresh index is -1, the trend tab shows no city, and its refresh button updates none. */
    @Test
    public void firstOpenAndRefreshWithARefreshIndexOutsideTheList() throws Exception {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        main = AppRun.launch("成都");
        AppRun.runUntil(() -> main.getLocalActivityManager().getActivity("首页") != null);
        // Set before the tab first opens, so the tab starts with no city selected.
        DataManager.getInstance().setRefreshIndex(-1);
        AppRun.openTab(main, 1);
        trend().findViewById(R.id.update).performClick();
        // The click recorded no update state for 成都.
        assertEquals(null, DataManager.getInstance().getCityUpdateStates().get("成都"));
        new Thread(() -> held.forEach(Runnable::run)).start();
        // The held start-up update still completes and stores an update time for 成都.
        AppRun.runUntil(() -> DataManager.getInstance().getUpdateTimeMap().get("成都") != null);
    }

    /** Starts the app with the cities stored, waits for the forecasts (if online), opens 趋势. */
    private void start(String... cities) throws InterruptedException {
        main = AppRun.launch(cities);
        AppRun.runUntil(() -> main.getLocalActivityManager().getActivity("首页") != null);
        // Waits only when there is a city and a network. Otherwise no update time would ever be
        // stored and the wait would not end. Only the first city is awaited.
        if (cities.length > 0 && new NetworkState(context).isNetworkAvailable()) {
            AppRun.runUntil(() -> DataManager.getInstance().getUpdateTimeMap().get(cities[0]) != null);
        }
        AppRun.openTab(main, 1);
    }

    /**
     * All three helpers need main to be set by start or AppRun.launch, and the tab's activity is
     * registered under 趋势.
     */
    private TendencyActivity trend() {
        return (TendencyActivity) main.getLocalActivityManager().getActivity("趋势");
    }

    private String label() {
        return ((TextView) trend().findViewById(R.id.tab2CityName)).getText().toString();
    }

    private String time() {
        return ((TextView) trend().findViewById(R.id.trendtime)).getText().toString();
    }
}
