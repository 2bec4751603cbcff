/*
 * Robolectric tests of the city manager grid: showing stored cities, tapping back to one,
 * refreshing all, edit mode with delete and drag, delete-all from the menu key, and how the grid
 * and trend tab react to the update service's success broadcast. Each test launches a CityScreens
 * phone with seeded cities and waits for the start-up update, opens the manager from the home tab,
 * then checks cells, toasts, animations, the city and forecast tables, shares and alarms. The
 * @After step ends the simulated process between tests.
 */
package com.mivaro.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.mivaro.weather.R;
import com.mivaro.weather.database.ForecastTable;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.weather.forecast.ForecastNotice;
import com.mivaro.weather.host.AppRun;
import com.mivaro.weather.host.Host;
import com.mivaro.util.SystemUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CityManagerTest {
    @After
    public void endProcess() throws Exception {
        CityScreens.endProcess();
    }

    /** The home tab's city button opens a grid of the stored cities with today's weather, then the add tile. */
    @Test
    public void gridShowsStoredCitiesWithTodaysWeather() throws Exception {
        CityScreens phone = CityScreens.launch("南京", "上海");
        phone.openManager();
        assertEquals(Arrays.asList("南京", "上海"), phone.cityCells());
        for (String city : phone.cityCells()) {
            View cell = phone.cell(city);
            assertTrue(CityScreens.text(cell, R.id.gridtemp).matches("-?\\d+°C"));
            int icon = shadowOf(((ImageView) cell.findViewById(R.id.gridimage)).getDrawable()).getCreatedFromResId();
            assertNotEquals(R.drawable.citymanager_na, icon);
        }
        // Two city cells plus the add tile make three items.
        assertEquals(3, phone.grid().getCount());
    }

    /** Tapping a city closes the manager; the home tab shows that city, and it is saved as the current one. */
    @Test
    public void tappingACityGoesBackToIt() throws Exception {
        CityScreens phone = CityScreens.launch("南京", "上海");
        phone.openManager();
        // Position 1 is the second stored city.
        shadowOf(phone.grid()).performItemClick(1);
        assertTrue(phone.manager.get().isFinishing());
        // leaveManager restarts and resumes the main activity, which is where the home tab shows
        // the picked city.
        phone.leaveManager();
        assertEquals("上海", phone.homeCity());
        assertEquals("上海", phone.context.getSharedPreferences("CityName", Context.MODE_PRIVATE).getString("city", null));
    }

    /** Refresh all updates each cell, names the city that failed, and stops its spinner. */
    @Test
    public void refreshAllShowsEachCitysResult() throws Exception {
        CityScreens phone = CityScreens.launch("南京", "黄山"); // the servers have no 黄山
        CityManagerActivity manager = phone.openManager();
        // Read before the refresh, to show later that the run left this cell's reading unchanged.
        String before = CityScreens.text(phone.cell("南京"), R.id.gridtemp);
        View refresh = manager.findViewById(R.id.manager_city_add);
        refresh.performClick();
        // The button spins while the run is going and loses its animation when the run ends.
        assertNotNull(refresh.getAnimation());
        phone.runUntil(() -> refresh.getAnimation() == null, 10000);
        assertNull(refresh.getAnimation());
        // The failure toast joins the city name with the failure text.
        assertTrue(ShadowToast.showedToast("黄山天气" + manager.getString(R.string.updatefail)));
        assertEquals(before, CityScreens.text(phone.cell("南京"), R.id.gridtemp));
    }

    /** Refresh all is refused offline; when the connection is gone it stops, and leaves no city marked as updating. */
    @Test
    public void refreshAllWithoutAConnection() throws Exception {
        CityScreens phone = CityScreens.launch("南京", "上海");
        CityManagerActivity manager = phone.openManager();
        ConnectivityManager cm = (ConnectivityManager) phone.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) phone.context.getSystemService(Context.WIFI_SERVICE);
        // Both the active network and wifi are taken away, and the connectivity broadcast lets the
        // app see the loss before the tap.
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        wifi.setWifiEnabled(false);
        phone.idle();
        manager.findViewById(R.id.manager_city_add).performClick();
        assertEquals(manager.getString(R.string.net_not_nomal), ShadowToast.getTextOfLatestToast());

        // With wifi on but no network, the tap is accepted and the run ends with the network-error
        // toast.
        wifi.setWifiEnabled(true); // wifi on, not connected
        manager.findViewById(R.id.manager_city_add).performClick();
        phone.runUntil(() -> manager.findViewById(R.id.manager_city_add).getAnimation() == null, 5000);
        assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());

        Host.connectWifi();
        phone.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once reconnected, the manager is left and the home tab's update pressed; it must not
        // report an update still running, and the per-city update states must drain.
        manager.findViewById(R.id.back).performClick();
        phone.leaveManager();
        phone.home().findViewById(R.id.update).performClick();
        assertFalse(ShadowToast.showedToast(manager.getString(R.string.is_updating)));
        phone.runUntil(() -> DataManager.getInstance().getCityUpdateStates().isEmpty(), 5000);
    }

    /** A long press puts every city cell in edit mode; Back leaves it, then closes the screen. */
    @Test
    public void longPressEntersEditMode() throws Exception {
        CityScreens phone = CityScreens.launch("南京", "上海");
        CityManagerActivity manager = phone.openManager();
        phone.longPress(phone.cell("上海"));
        // In edit mode the add tile is gone, leaving only the two cities.
        assertEquals(2, phone.grid().getCount());
        for (String city : phone.cityCells()) {
            assertEquals(View.VISIBLE, phone.cell(city).findViewById(R.id.delete).getVisibility());
        }
        // The refresh button is hidden while editing.
        assertEquals(View.INVISIBLE, manager.findViewById(R.id.manager_city_add).getVisibility());

        CityScreens.pressKey(manager, KeyEvent.KEYCODE_BACK);
        phone.idle();
        // The first Back only leaves edit mode; the add tile returns, making three items again.
        assertFalse(manager.isFinishing());
        assertEquals(3, phone.grid().getCount());
        assertEquals(View.INVISIBLE, phone.cell("上海").findViewById(R.id.delete).getVisibility());
        CityScreens.pressKey(manager, KeyEvent.KEYCODE_BACK);
        assertTrue(manager.isFinishing());
    }

    /** Deleting a city removes its cell, its row, its forecasts and its SMS shares with their alarms. */
    @Test
    public void deleteOneCity() throws Exception {
        CityScreens phone = CityScreens.launch("南京", "上海", "广州");
        ForecastNotice share = new ForecastNotice();
        share.area = "上海";
        share.phoneNumber = "13800138000";
        share.hour = 8;
        // insertShare returns the new row's URI, and parseId takes its id to key the alarm.
        long shareId = android.content.ContentUris.parseId(WeatherDao.insertShare(phone.context, share));
        // A daily alarm at 8:00 for this share, so the test can show that deleting the city
        // cancels it.
        SystemUtil.scheduleDailyShareSms(phone.context, shareId, 8, 0);
        phone.openManager();
        phone.longPress(phone.cell("上海"));
        // The delete badge shows only in edit mode, hence the long press first.
        phone.cell("上海").findViewById(R.id.delete).performClick();
        phone.idle();

        assertEquals(Arrays.asList("南京", "广州"), phone.cityCells());
        assertEquals(Arrays.asList("南京", "广州"), phone.storedCities(false));
        try (Cursor forecasts = phone.context.getContentResolver().query(ForecastTable.forecastUri, null,
                "CITY = ?", new String[] {"上海"}, null)) {
            // No forecast row for the deleted city may remain.
            assertEquals(0, forecasts.getCount());
        }
        assertEquals(0, WeatherDao.queryAllShares(phone.context).size());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) phone.context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // No alarm may be left whose intent carries the share receiver's action.
            assertNotEquals("com.mivaro.listeners.AlarmReceiver", shadowOf(alarm.operation).getSavedIntent().getAction());
        }
    }

    /** With every city deleted, each service success replaces the paused trend tab's pages, not adds to them. */
    @Test
    public void serviceSuccessesWithNoCityLeaveTheTrendTabThreePages() throws Exception {
        CityScreens phone = CityScreens.launch("南京");
        // Opening tab 1 creates the trend activity, and switching back to tab 0 pauses it.
        AppRun.openTab(phone.main.get(), 1);
        TendencyActivity trend = (TendencyActivity) phone.main.get().getLocalActivityManager().getActivity("趋势");
        AppRun.openTab(phone.main.get(), 0);
        phone.openManager();
        phone.longPress(phone.cell("南京"));
        phone.cell("南京").findViewById(R.id.delete).performClick();
        // Two successes are sent: if each one added pages instead of replacing them, the count
        // would grow past three.
        for (int i = 0; i < 2; i++) {
            phone.context.sendBroadcast(new Intent("com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS"));
            phone.idle();
        }
        assertEquals(3, trend.pageViews.size());
    }

    /** Dragging a city in edit mode moves it; leaving saves the order as the cities' rank. */
    @Test
    public void dragReordersCities() throws Exception {
        CityScreens phone = CityScreens.launch("南京", "上海", "广州");
        CityManagerActivity manager = phone.openManager();
        phone.longPress(phone.cell("南京"));
        // The drag takes place in the edit mode that the long press started.
        phone.drag(phone.cell("南京"), phone.cell("上海"));
        assertEquals(Arrays.asList("上海", "南京", "广州"), phone.cityCells());

        // Back leaves edit mode; the item click then returns to the app, and leaving the manager
        // saves the order.
        CityScreens.pressKey(manager, KeyEvent.KEYCODE_BACK);
        shadowOf(phone.grid()).performItemClick(0);
        phone.leaveManager();
        // The ranked order now matches the dragged order, and position 0 has become the home city.
        assertEquals(Arrays.asList("上海", "南京", "广州"), phone.storedCities(true));
        assertEquals("上海", phone.homeCity());
    }

    /** The service's all-done report redraws the cells even when its list still names a city deleted meanwhile. */
    @Test
    public void updateDoneNamingADeletedCity() throws Exception {
        CityScreens phone = CityScreens.launch("南京", "上海");
        phone.openManager();
        phone.longPress(phone.cell("南京"));
        phone.cell("南京").findViewById(R.id.delete).performClick();
        phone.idle();
        for (DayWeather day : DataManager.getInstance().getForecastMap().get("上海")) {
            // Changed in memory with no network run, so only the success broadcast can bring 41
            // onto the cell.
            day.setMaxTemp("41"); // the run's new readings
            day.setCurrentTemp("41");
        }
        phone.context.sendBroadcast(new Intent("com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS"));
        phone.idle();
        // Both the maximum and the current value were set to 41, so the cell shows 41 whichever of
        // them it reads.
        assertEquals("41°C", CityScreens.text(phone.cell("上海"), R.id.gridtemp));
    }

    /** The menu key's delete-all leaves only the add tile and no city, forecast or share. */
    @Test
    public void deleteAllFromTheMenuKey() throws Exception {
        CityScreens phone = CityScreens.launch("南京", "上海");
        ForecastNotice share = new ForecastNotice();
        share.area = "南京";
        share.phoneNumber = "13800138000";
        WeatherDao.insertShare(phone.context, share);
        CityManagerActivity manager = phone.openManager();
        CityScreens.pressKey(manager, KeyEvent.KEYCODE_MENU);
        // Menu item 1 is the delete-all entry.
        assertEquals(manager.getString(R.string.deleteall), shadowOf(manager).getOptionsMenu().findItem(1).getTitle());
        shadowOf(manager).clickMenuItem(1);
        phone.idle();

        assertEquals(Collections.emptyList(), phone.cityCells());
        // Only the add tile is left in the grid.
        assertEquals(1, phone.grid().getCount());
        assertEquals(Collections.emptyList(), phone.storedCities(false));
        // With no selection, the query counts every forecast row in the table.
        try (Cursor forecasts = phone.context.getContentResolver().query(ForecastTable.forecastUri, null, null, null, null)) {
            assertEquals(0, forecasts.getCount());
        }
        assertEquals(0, WeatherDao.queryAllShares(phone.context).size());
    }
}
