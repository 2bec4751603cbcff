/*
 * Robolectric tests of the add-city screen. Each test drives a fresh CityScreens phone through
 * launch, the city manager and the add screen, then checks views, toasts, the result code and the
 * stored city rows. Searches go through assertResults, which types a query and then polls the
 * result list, because the rows may appear only after further looper or thread work. The @After
 * step ends the simulated process, so the statics and services from one test do not carry into the
 * next.
 */
package com.mivaro.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.weather.R;
import com.mivaro.weather.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityAddTest {
    @After
    public void endProcess() throws Exception {
        CityScreens.endProcess();
    }

    /** The add tile opens the hot cities; those already stored are marked. */
    @Test
    public void hotCitiesMarkTheStoredOnes() throws Exception {
        CityScreens phone = CityScreens.launch("南京", "上海");
        phone.openManager();
        CityAddActivity add = phone.openAdd();
        GridView hot = add.findViewById(R.id.city_nm);
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < hot.getChildCount(); i++) {
            TextView name = hot.getChildAt(i).findViewById(R.id.name_space);
            Drawable mark = name.getBackground();
            // A hot city counts as marked only when its background was inflated from the
            // selected_city drawable; a null background means unmarked.
            if (mark != null && shadowOf(mark).getCreatedFromResId() == R.drawable.selected_city) {
                marked.add(name.getText().toString());
            }
        }
        // The expected order follows the grid, not the launch order, so 上海 comes before 南京 here.
        assertEquals(Arrays.asList("上海", "南京"), marked);
        // With no query, the search list stays hidden and the hot-city grid shows.
        assertEquals(View.INVISIBLE, add.findViewById(R.id.listView1).getVisibility());
    }

    /** Typing shows the matching cities in place of the hot ones. */
    @Test
    public void typingFilters() throws Exception {
        CityScreens phone = CityScreens.launch("南京");
        phone.openManager();
        CityAddActivity add = phone.openAdd();
        // hz is matched by initials, and the entry shows the area code in front of the name.
        assertResults(phone, add, "hz", "0571-杭州");
        assertEquals(View.VISIBLE, add.findViewById(R.id.listView1).getVisibility());
        assertEquals(View.INVISIBLE, add.findViewById(R.id.city_nm).getVisibility());
    }

    /** Picking a search result stores the city and returns it; the manager shows it and fetches its weather. */
    @Test
    public void pickingAResultAddsTheCity() throws Exception {
        CityScreens phone = CityScreens.launch("南京");
        phone.openManager();
        CityAddActivity add = phone.openAdd();
        assertResults(phone, add, "hz", "0571-杭州");
        shadowOf((ListView) add.findViewById(R.id.listView1)).performItemClick(0);
        // Picking a new city finishes the add screen at once; returnFromAdd then hands its result
        // to the manager.
        assertTrue(add.isFinishing());
        phone.returnFromAdd();
        assertEquals(Arrays.asList("南京", "杭州"), phone.cityCells());
        // The new cell's temperature fills in only after its weather is fetched, so it is polled
        // for up to ten seconds.
        phone.runUntil(() -> CityScreens.text(phone.cell("杭州"), R.id.gridtemp).endsWith("°C"), 10000);
        assertTrue(CityScreens.text(phone.cell("杭州"), R.id.gridtemp).matches("-?\\d+°C"));
        // storedCities(false) orders by row id, so the new city comes after the existing one.
        assertEquals(Arrays.asList("南京", "杭州"), phone.storedCities(false));
    }

    /** Picking a hot city stores it and returns it. */
    @Test
    public void pickingAHotCityAddsIt() throws Exception {
        CityScreens phone = CityScreens.launch("南京");
        phone.openManager();
        CityAddActivity add = phone.openAdd();
        shadowOf((GridView) add.findViewById(R.id.city_nm)).performItemClick(2); // 广州
        phone.returnFromAdd();
        assertEquals(Arrays.asList("南京", "广州"), phone.cityCells());
        assertEquals(Arrays.asList("南京", "广州"), phone.storedCities(false));
        phone.runUntil(() -> CityScreens.text(phone.cell("广州"), R.id.gridtemp).endsWith("°C"), 10000);
    }

    /** A city already stored, picked as a hot city or as a search result, is only told to be there. */
    @Test
    public void aStoredCityIsNotAddedTwice() throws Exception {
        CityScreens phone = CityScreens.launch("南京");
        phone.openManager();
        CityAddActivity add = phone.openAdd();
        shadowOf((GridView) add.findViewById(R.id.city_nm)).performItemClick(7); // 南京
        // Picking a stored city only shows this toast and leaves the screen open.
        assertEquals(add.getString(R.string.notneedad), ShadowToast.getTextOfLatestToast());
        // Cleared so that the next check can pass only on a new toast from the search-result pick.
        ShadowToast.reset();
        assertResults(phone, add, "nj", "025-南京");
        shadowOf((ListView) add.findViewById(R.id.listView1)).performItemClick(0);
        assertEquals(add.getString(R.string.notneedad), ShadowToast.getTextOfLatestToast());
        // Neither pick finished the screen, and the table still holds a single row.
        assertFalse(add.isFinishing());
        assertEquals(Collections.singletonList("南京"), phone.storedCities(false));
    }

    /** Back first clears the search and shows the hot cities again; then it closes the screen. */
    @Test
    public void backClearsTheSearchFirst() throws Exception {
        CityScreens phone = CityScreens.launch("南京");
        phone.openManager();
        CityAddActivity add = phone.openAdd();
        assertResults(phone, add, "hz", "0571-杭州");
        // The first Back only empties the query, which brings the hot grid back.
        CityScreens.pressKey(add, KeyEvent.KEYCODE_BACK);
        assertEquals("", ((TextView) add.findViewById(R.id.autoCompleteTextView1)).getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.city_nm).getVisibility());
        assertFalse(add.isFinishing());
        CityScreens.pressKey(add, KeyEvent.KEYCODE_BACK);
        assertTrue(add.isFinishing());
        // Closing with Back still reports RESULT_OK to the manager, even though nothing was added.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    /** Source 0 (and 2) search the cities in memory: name, full pinyin, initials; the hot cities also by area code. */
    @Test
    public void filterInMemoryMatchesNamePinyinInitialsAndAreaCode() throws Exception {
        CityScreens phone = CityScreens.launch("南京");
        phone.openManager();
        CityAddActivity add = phone.openAdd();
        // A character matches by name; only hot-city entries carry the area-code prefix, so 南昌 and
        // 南宁 appear bare.
        assertResults(phone, add, "南", "025-南京", "南昌", "南宁");
        assertResults(phone, add, "nanc", "南昌");
        assertResults(phone, add, "NJ", "025-南京");
        // An area code finds only a hot city, since only hot cities carry one in this source.
        assertResults(phone, add, "0571", "0571-杭州");
        // A query with no match leaves the list empty, so no entries are expected.
        assertResults(phone, add, "xyz");
    }

    /** Source 1 searches the city database: name, pinyin (first letter, then the rest anywhere), area code. */
    @Test
    public void filterOnTheCityDatabaseMatchesNamePinyinAndAreaCode() throws Exception {
        CityScreens phone = new CityScreens();
        // The source is written before launchWith starts the app, by building a plain CityScreens
        // instead of calling launch, so the app starts with source 1 already set.
        phone.context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("WEATHER_SOURCE_ID", 1).commit();
        phone.launchWith("南京");
        phone.openManager();
        CityAddActivity add = phone.openAdd();
        // Database results carry an area code whether or not they are hot cities.
        assertResults(phone, add, "南", "025-南京", "0791-南昌", "0771-南宁");
        assertResults(phone, add, "nanc", "0791-南昌");
        // hzh matches on its first letter h, with z and h found later in the pinyin.
        assertResults(phone, add, "hzh", "0571-杭州");
        assertResults(phone, add, "0791", "0791-南昌");
        // A mix of a character and pinyin matches nothing.
        assertResults(phone, add, "南c");
    }

    /** A city added offline waits in its cell, and no update is asked for. */
    @Test
    public void aCityAddedOfflineWaits() throws Exception {
        CityScreens phone = CityScreens.launch("南京");
        CityManagerActivity manager = phone.openManager();
        CityAddActivity add = phone.openAdd();
        // The connection is dropped only after the manager and the hot grid have loaded normally.
        Host.disconnect();
        shadowOf((GridView) add.findViewById(R.id.city_nm)).performItemClick(2); // 广州
        phone.returnFromAdd();
        assertEquals(manager.getString(R.string.wait_update), CityScreens.text(phone.cell("广州"), R.id.gridtemp));
        // Every broadcast sent since the process began is scanned, and none may be the manager's
        // update request.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertNotEquals("com.mivaro.CityManager.ACTION_UPDATE", sent.getAction());
        }
    }

    /** Types a query and waits until the result list shows exactly these entries. */
    private static void assertResults(CityScreens phone, CityAddActivity add, String query, String... expected)
            throws InterruptedException {
        ((TextView) add.findViewById(R.id.autoCompleteTextView1)).setText(query);
        ListView list = add.findViewById(R.id.listView1);
        List<String> want = Arrays.asList(expected);
        // runUntil returns quietly when time runs out, so the assertion after it reports any
        // mismatch, with the query as its message.
        phone.runUntil(() -> want.equals(results(list)), 3000);
        assertEquals(query, want, results(list));
    }

    private static List<String> results(ListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are read from their name_city view, and only rows laid out as children of the
            // list count.
            shown.add(CityScreens.text(list.getChildAt(i), R.id.name_city));
        }
        return shown;
    }
}
