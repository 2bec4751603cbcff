/*
 * Robolectric tests of locating the phone's city, driven through CityScreens. A test launches the
 * app with cities stored, places the device in a city with Host.placeDevice, opens the city
 * manager and its add screen, and taps auto-locate. Outcomes are read from toasts, the locating
 * dialog, whether the add screen finishes, the manager's cells and the city table, where
 * locatedCity finds the row carrying the location mark. Waits go through phone.runUntil with a
 * time limit.
 */
package com.mivaro.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mivaro.weather.R;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.host.AppRun;
import com.mivaro.weather.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @After
    public void endProcess() throws Exception {
        // Runs after every test, failed or not, so each test's app is ended before the next one
        // launches.
        CityScreens.endProcess();
    }

    /** Auto-locate stores the phone's city with the location mark; the manager shows it, marked, with its weather. */
    @Test
    public void autoLocateAddsTheCity() throws Exception {
        // Two cities are stored ahead of the located one, so it must be appended as the third
        // cell.
        CityScreens phone = CityScreens.launch("南京", "上海");
        Host.placeDevice("杭州");
        phone.openManager();
        CityAddActivity add = phone.openAdd();
        add.findViewById(R.id.auto_loaction).performClick();
        // The latest dialog is the locating dialog the tap opened.
        Dialog locating = ShadowDialog.getLatestDialog();
        assertTrue(locating.isShowing());
        // The back key doesn't close it: a toast with the locating text appears and the dialog
        // stays up.
        locating.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(add.getString(R.string.locating), ShadowToast.getTextOfLatestToast());
        assertTrue(locating.isShowing());

        // The add screen finishes by itself once the city is located, within 5 s.
        phone.runUntil(add::isFinishing, 5000);
        assertFalse(locating.isShowing());
        phone.returnFromAdd();
        assertEquals(Arrays.asList("南京", "上海", "杭州"), phone.cityCells());
        assertEquals(View.VISIBLE, phone.cell("杭州").findViewById(R.id.auto_location_img).getVisibility());
        assertEquals("杭州", locatedCity(phone));
        // The weather comes after the cell, so the wait allows up to 10 s for a temperature ending
        // in °C; the pattern then takes an optional minus and whole degrees, such as -3°C.
        phone.runUntil(() -> CityScreens.text(phone.cell("杭州"), R.id.gridtemp).endsWith("°C"), 10000);
        assertTrue(CityScreens.text(phone.cell("杭州"), R.id.gridtemp).matches("-?\\d+°C"));
    }

    /** Without a position the locating ends with the failure toast and nothing stored. */
    @Test
    public void noPositionFails() throws Exception {
        // No Host.placeDevice call, so the device has no position to report.
        CityScreens phone = CityScreens.launch("南京");
        phone.openManager();
        CityAddActivity add = phone.openAdd();
        add.findViewById(R.id.auto_loaction).performClick();
        // Waits until the locating dialog has closed; the failure toast must then be the latest
        // one.
        phone.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals(add.getString(R.string.no_net_fail), ShadowToast.getTextOfLatestToast());
        // A failed locate keeps the add screen open for another try.
        assertFalse(add.isFinishing());
        assertEquals(Collections.singletonList("南京"), phone.storedCities(false));
    }

    /** An answer that comes after 15 s is too late: the failure toast, and the city is not stored. */
    @Test
    public void locatingTimesOutAfter15Seconds() throws Exception {
        CityScreens phone = CityScreens.launch("南京");
        Host.placeDevice("杭州");
        phone.openManager();
        CityAddActivity add = phone.openAdd();
        add.findViewById(R.id.auto_loaction).performClick();
        // The location answer goes through the main looper: held back there, it is 15.5 s late.
        Thread.sleep(15500);
        // After the held-back 15.5 s the dialog must close within 2 s more, the answer being past
        // the 15 s limit.
        phone.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000);
        assertEquals(add.getString(R.string.no_net_fail), ShadowToast.getTextOfLatestToast());
        // Runs the looper a further second, so a late answer would have had time to store its city
        // before the checks.
        phone.runUntil(() -> false, 1000);
        assertFalse(add.isFinishing());
        assertEquals(Collections.singletonList("南京"), phone.storedCities(false));
    }

    /** Offline, auto-locate only says so. */
    @Test
    public void offlineLocatingIsRefused() throws Exception {
        CityScreens phone = CityScreens.launch("南京");
        Host.placeDevice("杭州");
        phone.openManager();
        CityAddActivity add = phone.openAdd();
        // Disconnected only after the add screen is open, so it is the tap that meets the missing
        // network.
        Host.disconnect();
        add.findViewById(R.id.auto_loaction).performClick();
        assertEquals(add.getString(R.string.net_not_nomal), ShadowToast.getTextOfLatestToast());
        // No ProgressDialog came up for this tap.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Half a second of looper time lets any stray locating run before the stored cities are
        // checked.
        phone.runUntil(() -> false, 500);
        assertEquals(Collections.singletonList("南京"), phone.storedCities(false));
    }

    /** Located in a stored city: the mark moves to it and the manager shows it there; located again, it is only told. */
    @Test
    public void locatingAStoredCityMarksIt() throws Exception {
        CityScreens phone = CityScreens.launch("南京", "上海");
        // The device sits in 上海, already the second stored city.
        Host.placeDevice("上海");
        phone.openManager();
        CityAddActivity add = phone.openAdd();
        add.findViewById(R.id.auto_loaction).performClick();
        phone.runUntil(add::isFinishing, 5000);
        assertEquals(add.getString(R.string.locationcity), ShadowToast.getTextOfLatestToast());
        phone.returnFromAdd();
        // No cell is added: the list keeps its two cities in order, and the mark is on 上海.
        assertEquals(Arrays.asList("南京", "上海"), phone.cityCells());
        assertEquals(View.VISIBLE, phone.cell("上海").findViewById(R.id.auto_location_img).getVisibility());
        assertEquals("上海", locatedCity(phone));

        // Cleared so the wait below ends on the second attempt's own toast.
        ShadowToast.reset();
        add = phone.openAdd();
        add.findViewById(R.id.auto_loaction).performClick();
        // Waits for any toast, as this time the add screen stays open instead of finishing.
        phone.runUntil(() -> ShadowToast.shownToastCount() > 0, 5000);
        assertEquals(add.getString(R.string.locationcity), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** At the first launch the phone's city is located, stored with the mark, and shown once the intro is through. */
    @Test
    public void firstLaunchLocatesTheCity() throws Exception {
        // Built without launching, so startApp makes this the app's first launch.
        CityScreens phone = new CityScreens();
        Host.placeDevice("杭州");
        phone.startApp();
        // The city is located and marked during the first launch, before the intro is through.
        phone.runUntil(() -> "杭州".equals(locatedCity(phone)), 5000);
        assertEquals("杭州", locatedCity(phone));
        ViewGroup intro = phone.main.get().findViewById(R.id.indictor);
        // 2100 ms of frames and two forward swipes bring the intro to the page whose image_ind
        // view, once clicked, lets the home tab appear.
        AppRun.frames(phone.main.get(), 2100);
        AppRun.swipe(phone.main.get(), true);
        AppRun.swipe(phone.main.get(), true);
        AppRun.shownPage(intro).findViewById(R.id.image_ind).performClick();
        phone.runUntil(() -> phone.home() != null, 5000);
        // The home tab opens on the located city.
        assertEquals("杭州", phone.homeCity());
    }

    /** The stored city with the location mark, or null. */
    private static String locatedCity(CityScreens phone) {
        // Selects only the CITYS column of rows whose LOCATION is 自动定位; try-with-resources closes
        // the cursor.
        try (Cursor c = phone.context.getContentResolver().query(CityTable.cityUri, new String[] {"CITYS"},
                "LOCATION = ?", new String[] {"自动定位"}, null)) {
            // Null when no row has the mark; with several, the first returned is taken.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
