/*
 * Drives WeatherFetcher's updateCity and updateCities on Robolectric's main looper against the
 * HTTP server in stubs/server, then reads the outcome from three places: DataManager's maps, the
 * city and forecast tables through the content resolver, and a log of handler messages and
 * broadcasts. setUp calls Host's freshInstall, connectWifi and startServer, replaces the static
 * DataManager, clears the updating flag and loads the province XML. tearDown puts the static
 * source id back to 0. Single replies are swapped through Host.answer inside try blocks. The
 * helpers update, events and column turn each result into a string for assertEquals.
 */
package com.mivaro.weather.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivaro.util.ForecastUtil;
import com.mivaro.weather.R;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.database.ForecastTable;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.weather.forecast.TextItem;
import com.mivaro.weather.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The fetch-parse-store path against the stand-in servers (stubs/server, data in cities.txt). */
@RunWith(RobolectricTestRunner.class)
public class WeatherFetcherTest {
    /**
     * The one application that the DAO calls, resources, content resolver and broadcast shadows
     * all share.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the data Bundle of each handler message as a string, in arrival order; events() copies
     * and empties it.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Tied to the main looper, so its messages are only logged once a test idles that looper,
     * which update() and the updateCities tests do before reading events.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Bundle.toString gives the "Bundle[{MSGUPDT=1}]" form the assertions compare against.
            events.add(msg.getData().toString());
        }
    };
    private final String today = ForecastUtil.formatCurrentTime(true);
    // replies the stand-in never sends: source 0 without <next_time> or cut off, source 1 cut off,
    // source 2 long enough to be parsed but without <Weather>
    private final String item = "<item><city>三亚</city><obsdate>" + today + "</obsdate><status1>晴</status1>"
            + "<temperature1>28</temperature1><temperature2>21</temperature2></item>";
    /**
     * Also the base of the valid reply in updateCityStoresTheNextPublishTime, which inserts a
     * <next_time> after </last_update>.
     */
    private final String noNextTime = "<weather><last_update>" + today + " 05:00:00</last_update>" + item + "</weather>";
    /**
     * Carries a <next_time> and an item but never closes <weather>, so the document ends inside
     * its root element.
     */
    private final String cutXml = "<weather><last_update>" + today + " 05:00:00</last_update><next_time>x</next_time>" + item;
    /**
     * Breaks off inside the date_y string, so the JSON has no closing quote or braces.
     */
    private final String cutJson = "{\"weatherinfo\":{\"city\":\"三亚\",\"date_y\":\"2026年";
    /**
     * The padding is 25 × "no data " = 200 characters inside <Error>, with no <Weather> element
     * anywhere.
     */
    private final String noWeather = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- published at " + today
            + " 05:00:00 -->\n<Profiles><Error>" + "no data ".repeat(25) + "</Error></Profiles>";

    @Before
    public void setUp() {
        Host.freshInstall();
        Host.connectWifi();
        Host.startServer();
        // DataManager.instance is static, so without this a test would start with the maps the
        // previous test filled.
        DataManager.instance = new DataManager();
        // One test raises this static flag before updateCities; resetting it here keeps it from
        // reaching the next test.
        WeatherFetcher.setUpdating(false);
        // the hot-city list, as ParseCityTask fills it at the start; the PM2.5 lookup needs it
        new CityXmlParser().parseProvinces(app.getResources().getXml(R.xml.allcity));
    }

    @After
    public void tearDown() {
        DataManager.weatherSourceId = 0; // static: the next test's process starts with source 0
    }

    /** A stored city refreshed from each source. */
    @Test
    public void updateCityStoresAndShowsTheForecastOfEachSource() {
        // The city row must exist first: PUBLISHDATE and UPDATETIME are read back from its CITYS
        // row.
        WeatherDao.insertCity(app, "南京");
        for (int source = 0; source < 3; source++) {
            DataManager.weatherSourceId = source;
            DataManager.getInstance().getCityUpdateStates().put("南京", -1);
            // A handler message MSGUPDT=1, then an UPDATE_ONE_FINISH broadcast whose CITY extra is
            // 南京 (format built by events()).
            assertEquals("source " + source, "[Bundle[{MSGUPDT=1}], UPDATE_ONE_FINISH 南京]", update("南京"));
            // cities.txt: 南京 day 0 多云转晴 晴 21 12 南 南 小于3 3-4, PM2.5 164 重度污染
            DayWeather day = DataManager.getInstance().getForecastMap().get("南京").get(0);
            assertEquals(ForecastUtil.getTodayDateCode(), day.getDateCode());
            // cities.txt lists 南 for both day and night wind, but only the day direction goes into
            // the compared string.
            assertEquals("多云转晴 晴 21 12 南 小于3 3-4", day.getDayCondition() + " " + day.getNightCondition() + " "
                    + day.getMaxTemp() + " " + day.getMinTemp() + " " + day.getDayWindDirection() + " "
                    + day.getDayWindPower() + " " + day.getNightWindPower());
            // The map keeps 4 days, while the forecast table ends with 6 rows for the city
            // (checked after the loop).
            assertEquals(4, DataManager.getInstance().getForecastMap().get("南京").size());
            TextItem pm = (TextItem) DataManager.getInstance().getPmMap().get("南京");
            // subtitle, content and extra hold the PM2.5 value, the quality word and today's date.
            assertEquals("164 重度污染 " + today, pm.subtitle + " " + pm.content + " " + pm.extra);
            assertEquals(today, column(CityTable.cityUri, "PUBLISHDATE", "CITYS='南京'"));
            assertEquals(today, column(CityTable.cityUri, "UPDATETIME", "CITYS='南京'").substring(0, 10));
            // The publish-flag key is the city name followed by "PUBFLAG".
            assertEquals(Integer.valueOf(0), DataManager.getInstance().getPublishFlagMap().get("南京PUBFLAG"));
            assertNull(DataManager.getInstance().getCityUpdateStates().get("南京"));
        }
        // every source wrote the same days: one row a day (today .. today+5), no duplicates
        assertEquals("6", column(ForecastTable.forecastUri, "count(*)", "CITY='南京'"));
    }

    /** updateCity's failures: no data, a server error, malformed replies: the failure message, no crash, nothing stored. */
    @Test
    public void updateCityWithoutUsableReplyReportsFailure() throws Exception {
        WeatherDao.insertCity(app, "三亚");
        String fail = "[Bundle[{MSGUPDT=2}], UPDATE_ONE_FAIL 三亚]";
        // Every source must fail the same way: MSGUPDT=2 and an UPDATE_ONE_FAIL broadcast for the
        // city.
        for (int source = 0; source < 3; source++) {
            DataManager.weatherSourceId = source;
            assertEquals("no data, source " + source, fail, update("三亚")); // a city the stand-in has no data for
        }
        // Each pair is a source id and the reply body Host.answer returns; the first returns null
        // for the request.
        String[][] replies = {{"0", null}, {"0", noNextTime}, {"0", cutXml}, {"1", cutJson}, {"2", noWeather}};
        for (String[] r : replies) {
            DataManager.weatherSourceId = Integer.parseInt(r[0]);
            // The handle is closed at the end of each case, before the next source id is set.
            try (AutoCloseable server = Host.answer(uri -> r[1])) {
                assertEquals(r[0] + " " + r[1], fail, update("三亚"));
            }
        }
        // A null where clause counts rows for every city, so "0" means no failure stored anything.
        assertEquals("0", column(ForecastTable.forecastUri, "count(*)", null));
        assertNull(column(CityTable.cityUri, "UPDATETIME", "CITYS='三亚'"));
    }

    /** The stand-in's replies with their Chinese text as character references, which the parser hands over in parts. */
    @Test
    public void updateCityReadsTextDeliveredInParts() throws Exception {
        WeatherDao.insertCity(app, "南京");
        // Only the XML sources: escaped() leaves source 1's JSON unchanged, so it would test
        // nothing new.
        for (int source : new int[] {0, 2}) {
            DataManager.weatherSourceId = source;
            try (AutoCloseable server = Host.answer(WeatherFetcherTest::escaped)) {
                assertEquals("source " + source, "[Bundle[{MSGUPDT=1}], UPDATE_ONE_FINISH 南京]", update("南京"));
            }
            DayWeather day = DataManager.getInstance().getForecastMap().get("南京").get(0);
            assertEquals("source " + source, "多云转晴 晴 21 12 南 小于3 3-4", day.getDayCondition() + " " + day.getNightCondition()
                    + " " + day.getMaxTemp() + " " + day.getMinTemp() + " " + day.getDayWindDirection() + " "
                    + day.getDayWindPower() + " " + day.getNightWindPower());
        }
    }

    /** Source 0's next publish time is stored as the reply gives it. */
    @Test
    public void updateCityStoresTheNextPublishTime() throws Exception {
        WeatherDao.insertCity(app, "三亚");
        // Gives, for example, "<last_update>D 05:00:00</last_update><next_time>D
        // 08:00:00</next_time>", with D being today.
        String reply = noNextTime.replace("</last_update>", "</last_update><next_time>" + today + " 08:00:00</next_time>");
        try (AutoCloseable server = Host.answer(uri -> reply)) {
            // The events are not asserted; only the stored column matters here.
            update("三亚");
        }
        assertEquals(today + " 08:00:00", column(CityTable.cityUri, "NEXTPUBTIME", "CITYS='三亚'"));
    }

    /** Source 1 asks its fixed address on a WAP APN, its host name otherwise; both by station id. */
    @Test
    public void sourceOneAddressDependsOnTheApn() throws Exception {
        DataManager.weatherSourceId = 1;
        List<String> asked = new ArrayList<>();
        // The function records every URI asked for and returns null, so each update fails, but the
        // address is already logged.
        try (AutoCloseable server = Host.answer(uri -> { asked.add(uri); return null; })) {
            update("南京");
            // Until here the Wi-Fi from setUp is the active network, giving the first, host-name
            // address.
            connectMobile("cmwap");
            update("南京");
            connectMobile("3gnet");
            update("南京");
        }
        // Expected order: Wi-Fi, then the cmwap APN (fixed address), then 3gnet (host name again).
        assertEquals(Arrays.asList("http://m.weather.com.cn/data/101190101.html",
                "http://113.108.239.107/data/101190101.html", "http://m.weather.com.cn/data/101190101.html"), asked);
    }

    /**
     * The service's update of all cities stores each city with data, skips the one
     * without, and reloads DataManager with the PM2.5 it fetched (stored in the format that is shown).
     */
    @Test
    public void updateCitiesStoresEveryCityAndReloads() {
        for (String city : new String[] {"北京", "三亚", "南京"}) {
            WeatherDao.insertCity(app, city);
        }
        DataManager.weatherSourceId = 0;
        // Raised before the batch; setUp clears it again for the next test.
        WeatherFetcher.setUpdating(true);
        new WeatherFetcher(app, handler).updateCities(Arrays.asList("北京", "三亚", "南京"));
        shadowOf(Looper.getMainLooper()).idle();
        // One handler message MSGID=5, then two broadcasts that carry no CITY extra.
        assertEquals("[Bundle[{MSGID=5}], UPDATE_WIDGET_FINISH, ACTION_SERVICE_UPDATE_SUCESS]", events().toString());
        assertEquals(Arrays.asList("北京", "三亚", "南京"), DataManager.getCityList());
        assertEquals(4, DataManager.getInstance().getForecastMap().get("北京").size());
        // 三亚 has no data, yet the reload still gives it an empty list rather than no entry.
        assertEquals(0, DataManager.getInstance().getForecastMap().get("三亚").size());
        TextItem pm = (TextItem) DataManager.getInstance().getPmMap().get("北京");
        assertEquals("78 轻度污染 " + today, pm.subtitle + " " + pm.content + " " + pm.extra);
        assertEquals(today, column(CityTable.cityUri, "PUBLISHDATE", "CITYS='南京'"));
    }

    /** updateCities' failures: replies that once threw out of the batch end in the failure message. */
    @Test
    public void updateCitiesWithoutUsableReplyReportsFailure() throws Exception {
        // Unlike the previous test, no city row is inserted and the updating flag stays false.
        String[][] replies = {{"0", noNextTime}, {"2", noWeather}};
        for (String[] r : replies) {
            DataManager.weatherSourceId = Integer.parseInt(r[0]);
            try (AutoCloseable server = Host.answer(uri -> r[1])) {
                new WeatherFetcher(app, handler).updateCities(Arrays.asList("三亚"));
            }
            // events() empties both logs, so each case sees only its own message: MSGID=10 and no
            // broadcast.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(r[0], "[Bundle[{MSGID=10}]]", events().toString());
        }
    }


    /** Runs updateCity as the app's threads do; gives the handler messages and broadcasts it sent. */
    private String update(String city) {
        // Results are read only after the main looper is idled below, so messages the fetcher
        // posts are already logged.
        new WeatherFetcher(app, handler).updateCity(city, 3);
        shadowOf(Looper.getMainLooper()).idle();
        return events().toString();
    }

    private static String escaped(String uri) {
        Proxy standIn = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 80));
        try (InputStream in = new URL(uri).openConnection(standIn).getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Bodies not starting with "<?xml" (source 1's JSON, error pages) pass unchanged. In
            // XML every code point of 128 or more becomes a decimal reference, so "℃" (U+2103)
            // turns into "&#8451;". codePoints keeps a surrogate pair as one reference.
            return !body.startsWith("<?xml") ? body : body.codePoints()
                    .mapToObj(c -> c < 128 ? Character.toString(c) : "&#" + c + ";").collect(Collectors.joining());
        } catch (IOException e) {
            // A failed fetch returns null, the same value as the first failure case passes to
            // Host.answer.
            return null;
        }
    }

    private List<String> events() {
        // Handler messages always come before broadcasts in the result, whatever order they were
        // actually sent in.
        List<String> all = new ArrayList<>(events);
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Keeps what follows the last '.', so "a.b.UPDATE_ONE_FINISH" gives
            // "UPDATE_ONE_FINISH". With no '.', lastIndexOf gives -1 and the whole action is kept.
            String action = i.getAction().substring(i.getAction().lastIndexOf('.') + 1);
            all.add(i.hasExtra("CITY") ? action + " " + i.getStringExtra("CITY") : action);
        }
        // Both logs are emptied, so the next call reports only newer events.
        events.clear();
        shadowOf(app).clearBroadcastIntents();
        return all;
    }

    private String column(android.net.Uri uri, String column, String where) {
        try (Cursor c = app.getContentResolver().query(uri, new String[] {column}, where, null, null)) {
            // An empty result gives "no row"; a row whose column is SQL NULL gives null from
            // getString.
            return c.moveToFirst() ? c.getString(0) : "no row";
        }
    }

    private void connectMobile(String apn) {
        // Sub-type 0, available, and connected in both the detailed and the plain state.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // The APN name travels as the network's extra info; the source 1 test shows the address
        // following it.
        mobile.setExtraInfo(apn);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network, so later updates no longer see the Wi-Fi set in setUp.
        shadowOf(cm).setActiveNetworkInfo(mobile);
    }
}
