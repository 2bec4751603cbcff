/*
 * Robolectric tests of the more tab. Before each test the app is installed fresh and launched with
 * 南京, the tab host is switched to its third tab, and the activity shown there is kept as more. Row
 * clicks are checked through the application's started-activity queue and the main activity's
 * transitionType field, and the help and version screens are built from explicit intents to check
 * how they close.
 */
package com.mivaro.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    private Application app;
    private ActivityController<SN_PhoneWeatherActivity> main;
    private Activity more;

    @Before
    public void openMoreTab() throws Exception {
        Host.freshInstall();
        app = RuntimeEnvironment.getApplication();
        main = Host.startWithCity("南京");
        // Waits up to 10 s for the tab host to have a current activity; the assertTrue fails the
        // setup if it never does.
        assertTrue(Host.runUntil(() -> main.get().getLocalActivityManager().getCurrentActivity() != null, 10000));
        ((TabHost) main.get().findViewById(R.id.tabhost)).setCurrentTab(2);
        more = main.get().getLocalActivityManager().getCurrentActivity();
    }

    /** The more tab shows the version; its rows open their screens, which slide in from the right. */
    @Test
    public void rowsOpenTheirScreensSlidingIn() {
        assertEquals("当前版本：1.0", ((TextView) more.findViewById(R.id.banben)).getText().toString());

        more.findViewById(R.id.msmsbtn).performClick();
        // The share row's intent has no component, so it is resolved through the package manager
        // to find which screen answers it.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(SmsSharePreviewActivity.class.getName(),
                app.getPackageManager().resolveActivity(sms, 0).activityInfo.name);
        assertOpens(R.id.mhelpbtn, HelpActivity.class);
        assertOpens(R.id.mtestbtn, EditionTestActivity.class);
        assertOpens(R.id.mupbtn, AutoUpdateActivity.class);

        // Pauses main as leaving for another screen would, then reads the enter animation recorded
        // as its pending transition.
        main.pause();
        assertEquals(R.anim.slide_in_right, shadowOf(main.get()).getPendingTransitionEnterAnimationResourceId());
    }

    /** Help and version info close by their back button and by the back key, sliding out. */
    @Test
    public void helpAndVersionScreensCloseByButtonAndBackKey() {
        Activity version = open(EditionTestActivity.class);
        assertEquals("版本号：1.0", ((TextView) version.findViewById(R.id.editionimfamation)).getText().toString());
        version.findViewById(R.id.banbenxinxiback).performClick();
        assertClosedSlidingOut(version);
        pressBack(version = open(EditionTestActivity.class));
        assertClosedSlidingOut(version);

        Activity help = open(HelpActivity.class);
        help.findViewById(R.id.problemback).performClick();
        assertClosedSlidingOut(help);
        pressBack(help = open(HelpActivity.class));
        assertClosedSlidingOut(help);
    }

    private void assertOpens(int row, Class<? extends Activity> screen) {
        more.findViewById(row).performClick();
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Every opening row must leave the main activity's transitionType at 1.
        assertEquals(1, main.get().transitionType);
    }

    private Activity open(Class<? extends Activity> screen) {
        // setup runs the screen through create, start and resume, so its views are ready to click.
        return Robolectric.buildActivity(screen, new Intent(more, screen)).setup().get();
    }

    private static void pressBack(Activity activity) {
        // Both the down and the up event are sent, as a real key press does; Activity's default
        // back handling acts on the up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void assertClosedSlidingOut(Activity activity) {
        assertTrue(activity.isFinishing());
        // The exit animation is read from the pending transition the closing activity recorded.
        assertEquals(R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
