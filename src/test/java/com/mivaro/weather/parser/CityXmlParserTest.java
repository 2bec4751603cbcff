/*
 * Checks that CityXmlParser fills DataManager's city lists from both bundled city XML files, and
 * that CityDatabase gives a station id for each parsed name.
 */
package com.mivaro.weather.parser;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mivaro.util.CityDatabase;
import com.mivaro.weather.R;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityXmlParserTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both city lists give the hot cities as "code-name", then name / initials / pinyin for
     * every city, the hot cities first and in the same order; every city has a station id.
     */
    @Test
    public void cityListsParseIntoAlignedLists() {
        Host.freshInstall();
        // Opens the city database first so getPosId can look names up.
        new CityDatabase(app).getDatabase();
        for (int xml : new int[] {R.xml.allcity, R.xml.allcity_new}) {
            // A new DataManager for each file, so the second parse does not add to the first's
            // lists.
            DataManager.instance = new DataManager();
            new CityXmlParser().parseProvinces(app.getResources().getXml(xml));
            DataManager data = DataManager.getInstance();
            List<String> hot = data.getHotCities(), names = data.getAllCityNames();
            assertEquals(12, hot.size());
            assertEquals(47, names.size());
            assertEquals(names.size(), data.getPinyinInitials().size());
            assertEquals(names.size(), data.getPinyinSpellings().size());
            for (int i = 0; i < hot.size(); i++) {
                // A hot entry is code-name; the name after the dash must match the name at the
                // same index.
                assertEquals(hot.get(i).split("-")[1], names.get(i));
            }
            // Index 7 is 南京 in both files: hot entry "025-南京", initials nj, spelling nanjing.
            assertEquals("025-南京 南京 nj nanjing", hot.get(7) + " " + names.get(7) + " "
                    + data.getPinyinInitials().get(7) + " " + data.getPinyinSpellings().get(7));
            for (String name : names) {
                // The city name is the failure message; every station id is 9 characters long.
                assertEquals(name, 9, CityDatabase.getPosId(name).length());
            }
        }
        assertEquals("101190101", CityDatabase.getPosId("南京"));
        // A city outside the parsed lists gets no station id.
        assertEquals("", CityDatabase.getPosId("三亚"));
    }
}
