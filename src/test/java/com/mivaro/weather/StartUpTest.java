/*
 * Launches SN_PhoneWeatherActivity under Robolectric and follows where its start leads. A first
 * launch shows the splash and a three-page intro; with no stored city, with or without network,
 * the start opens CityAddActivity; with a city stored, the tabs open. It also checks the two-press
 * back-key exit. AppRun advances frame time, swipes and waits, and each test reads the next
 * started activity from the application's shadow.
 */
package com.mivaro.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.mivaro.screen.CityAddActivity;
import com.mivaro.screen.TendencyActivity;
import com.mivaro.screen.WeatherTabActivity;
import com.mivaro.weather.host.AppRun;
import com.mivaro.weather.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Where the launcher leads (SN_PhoneWeatherActivity.initData and its handlers), and the back key. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private Context context;
    private SN_PhoneWeatherActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.freshInstallWithServer();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstLaunchShowsTheIntroAndItsThirdPageContinues() throws Exception {
        main = Robolectric.buildActivity(SN_PhoneWeatherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        View splash = main.findViewById(R.id.splashscreen);
        ViewGroup intro = main.findViewById(R.id.indictor);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Advancing 2100 ms of frames lets the splash give way to the intro's three pages.
        AppRun.frames(main, 2100);
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertEquals(3, intro.getChildCount());
        // Two forward swipes reach the third page, identified by the drawable its image was
        // created from; clicking that image continues.
        AppRun.swipe(main, true);
        AppRun.swipe(main, true);
        ImageView third = AppRun.shownPage(intro).findViewById(R.id.image_ind);
        assertEquals(R.drawable.fling_indictor_three, shadowOf(third.getDrawable()).getCreatedFromResId());
        third.performClick();
        AppRun.frames(main, 1500);
        assertEquals(View.GONE, intro.getVisibility());
        assertEquals(View.GONE, splash.getVisibility());
        // The city-add screen opens while the main screen still builds exactly three tabs.
        assertStarted(CityAddActivity.class);
        assertEquals(3, tabCount());
    }

    @Test
    public void noStoredCityOpensCityAdd() throws Exception {
        main = AppRun.launch();
        // Waits until the start has requested an activity before reading it.
        AppRun.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertStarted(CityAddActivity.class);
        AppRun.frames(main, 1500);
        assertEquals(View.GONE, main.findViewById(R.id.splashscreen).getVisibility());
        assertEquals(3, tabCount());
    }

    @Test
    public void noStoredCityWithoutNetworkSaysSoAndOpensCityAdd() throws Exception {
        Host.disconnect();
        main = AppRun.launch();
        // The no-network toast appears during the launch itself, before any frames run.
        assertEquals(context.getString(R.string.net_not_nomal), ShadowToast.getTextOfLatestToast());
        AppRun.frames(main, 2100);
        assertStarted(CityAddActivity.class);
    }

    /** The city list is still being parsed when the city-add screen opens: three tabs, not six. */
    @Test
    public void aSlowCityListParseBuildsTheTabsOnce() throws Exception {
        List<Runnable> held = new ArrayList<Runnable>();
        // Every AsyncTask queued from here on is only added to held and never run, so the city
        // list parse stays unfinished for the whole test.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Host.disconnect();
        main = AppRun.launch();
        AppRun.frames(main, 3000);
        assertStarted(CityAddActivity.class);
        // Three tabs show the tab host was built once, not a second time when the city-add screen
        // opened.
        assertEquals(3, tabCount());
    }

    @Test
    public void backKeyWarnsFirstAndClosesOnASecondPressWithinTwoSeconds() throws Exception {
        main = AppRun.launch("成都");
        // Waits until the home tab's activity exists under its tab id before switching to the
        // second tab.
        AppRun.runUntil(() -> main.getLocalActivityManager().getActivity("首页") != null);
        AppRun.openTab(main, 1);
        // The first press only shows the exit toast. A second press within two seconds finishes
        // the main activity and the home and trend activities, read through their static fields.
        back();
        assertEquals(context.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
        assertTrue(WeatherTabActivity.activeInstance.isFinishing());
        assertTrue(TendencyActivity.current.isFinishing());
    }

    @Test
    public void backKeyAfterTwoSecondsOnlyWarnsAgain() throws Exception {
        main = AppRun.launch("成都");
        AppRun.runUntil(() -> main.getLocalActivityManager().getActivity("首页") != null);
        back();
        // The gap is real time, 2100 ms, just past the two-second window, so the next press counts
        // as a first press again.
        Thread.sleep(2100);
        ShadowToast.reset();
        back();
        assertEquals(context.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    private void back() {
        // Both down and up events are dispatched, as a hardware key sends them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private int tabCount() {
        return ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getTabCount();
    }

    private static void assertStarted(Class<?> activity) {
        // Each call takes the next started activity off the queue, so a second call checks the one
        // after it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
    }
}
