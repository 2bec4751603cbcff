/*
 * Launches SN_PhoneWeatherActivity as the launcher does, once setUp has reset the install, and
 * checks the tab host it builds. The test clears the intro flag and stores one city first; the
 * activity should then show three tabs, labelled in order, with the first tab current and holding
 * a WeatherTabActivity.
 */
package com.mivaro.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivaro.screen.WeatherTabActivity;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Context context;

    @Before
    public void setUp() {
        Host.freshInstall();
        context = RuntimeEnvironment.getApplication();
    }

    /** With a city stored and the intro seen, the launcher opens the three tabs on the home tab. */
    @Test
    public void storedCityOpensTheThreeTabs() throws Exception {
        // With mIsfirst_open false the intro is skipped, so the launch goes straight to the tabs.
        context.getSharedPreferences("Weather_publishtime", Context.MODE_PRIVATE).edit()
                .putBoolean("mIsfirst_open", false).commit();
        WeatherDao.insertCity(context, "南京");
        SN_PhoneWeatherActivity main = Robolectric.buildActivity(SN_PhoneWeatherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // A condition that never holds makes runUntil simply run the app for 3 seconds, giving the
        // start's delayed work time to build the tabs.
        Host.runUntil(() -> false, 3000);
        TabHost tabs = main.findViewById(R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        String[] labels = {"首页", "趋势", "更多"};
        for (int i = 0; i < 3; i++) {
            // Each label is read from the tab_text view inside that tab's indicator, in tab order.
            TextView label = tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_text);
            assertEquals(labels[i], label.getText().toString());
        }
        assertEquals(0, tabs.getCurrentTab());
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(home instanceof WeatherTabActivity);
    }
}
