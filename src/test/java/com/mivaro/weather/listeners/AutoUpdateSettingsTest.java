/*
 * Robolectric tests that drive the auto-update settings screen through its own clicks and dialogs,
 * then check the fields ForecastService holds and what a reopened screen shows. Setup installs
 * fresh, opens the main activity for 南京, builds the service from the start intent the app issued,
 * and records the intent the more tab's button sends. Each test builds AutoUpdateActivity from
 * that intent. setTime and assertScreen read the latest dialog and the screen's views, so setTime
 * must follow the click that opened a time dialog.
 */
package com.mivaro.weather.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mivaro.screen.AutoUpdateActivity;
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
import org.robolectric.shadows.ShadowDialog;

/** The auto-update settings screen, reached from the more tab, and the services that apply it. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateSettingsTest {
    private Application app;
    private Intent settingsIntent;
    /**
     * Its fields are read after the settings screen closes, to see what the running service
     * applied.
     */
    private ForecastService service;

    @Before
    public void startAppAndItsService() throws Exception {
        Host.freshInstall();
        app = RuntimeEnvironment.getApplication();
        ActivityController<SN_PhoneWeatherActivity> main = Host.startWithCity("南京");
        // Waits up to ten seconds for the tab host to start an embedded activity; the button
        // clicked below lives in one.
        assertTrue(Host.runUntil(() -> main.get().getLocalActivityManager().getCurrentActivity() != null, 10000));
        // the service the app started runs
        Intent started = shadowOf(app).getNextStartedService();
        // Taking this start off the list means later getNextStartedService calls see only services
        // started after setup.
        service = Robolectric.buildService(ForecastService.class, started).create().get();
        ((TabHost) main.get().findViewById(R.id.tabhost)).setCurrentTab(2);
        // With tab 2 selected, the current embedded activity is the more tab's, which holds
        // mupbtn.
        main.get().getLocalActivityManager().getCurrentActivity().findViewById(R.id.mupbtn).performClick();
        // The click only records the intent here; each test builds the settings activity from it
        // itself.
        settingsIntent = shadowOf(app).getNextStartedActivity();
    }

    /**
     * What is set is saved on leaving, applied by the running service and the manifest receiver
     * (which starts the service), and shown again on return.
     */
    @Test
    public void settingsAreSavedAppliedAndShownAgain() {
        ActivityController<AutoUpdateActivity> screen = Robolectric.buildActivity(AutoUpdateActivity.class, settingsIntent).setup();
        Activity a = screen.get();
        // Fresh-install defaults: timed update on, update at start off, every 6 hours, from 6:00
        // to 22:00.
        assertScreen(a, true, false, "6小时", "6:00", "22:00");

        // updateonoff is the update-at-start switch and timeonoff the timed-update switch, as
        // assertScreen's argument order shows.
        a.findViewById(R.id.updateonoff).performClick();
        a.findViewById(R.id.update_start_time).performClick();
        setTime(7, 5);
        a.findViewById(R.id.update_end_time).performClick();
        setTime(23, 30);
        a.findViewById(R.id.settimejiange).performClick();
        // Item 4 of the interval list is read back below as 12 hours.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        // autoback_about leaves the screen like back, with the slide-out-right exit animation.
        a.findViewById(R.id.autoback_about).performClick();
        assertTrue(a.isFinishing());
        assertEquals(R.anim.slide_out_right, shadowOf(a).getPendingTransitionExitAnimationResourceId());
        // Settings are saved on leaving, so the activity goes through its teardown and the looper
        // is idled to deliver the resulting broadcast before the service is checked.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(service.autoUpdateEnabled);
        assertEquals(12, service.updateInterval);
        // Times are stored as hour times 100 plus minute: 7:05 becomes 705 and 23:30 becomes 2330.
        assertEquals(705, service.activeStartTime);
        assertEquals(2330, service.activeEndTime);
        // Timed update is on, so the manifest receiver starts ForecastService as well.
        assertEquals(ForecastService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Activity again = Robolectric.buildActivity(AutoUpdateActivity.class, settingsIntent).setup().get();
        // The new screen reads back the saved values rather than the defaults.
        assertScreen(again, true, true, "12小时", "7:05", "23:30");
    }

    /**
     * Timed update off greys its rows and starts no service; a time dialog's cancel keeps the
     * time; one-digit minutes are padded and the back key leaves too.
     */
    @Test
    public void timedUpdateOffStartsNoServiceAndCancelKeepsTheTime() {
        ActivityController<AutoUpdateActivity> screen = Robolectric.buildActivity(AutoUpdateActivity.class, settingsIntent).setup();
        Activity a = screen.get();
        a.findViewById(R.id.update_end_time).performClick();
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) end.findViewById(R.id.timepicker)).setCurrentHour(9);
        // Cancel on the end-time dialog keeps 22:00 although the picker was moved to 9.
        end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.update_start_time).performClick();
        // 0:05 is stored as 5 and shown as "0:05", the minute padded to two digits.
        setTime(0, 5);
        // Timed update is switched off after the start time is set; the time is still saved.
        a.findViewById(R.id.timeonoff).performClick();
        // Both key down and key up are dispatched, as a real back press sends them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(service.autoUpdateEnabled);
        assertEquals(5, service.activeStartTime);
        assertEquals(2200, service.activeEndTime);
        // With timed update off, nothing starts the service.
        assertNull(shadowOf(app).getNextStartedService());
        Activity again = Robolectric.buildActivity(AutoUpdateActivity.class, settingsIntent).setup().get();
        assertScreen(again, false, false, "6小时", "0:05", "22:00");
    }

    /**
     * Sets the picker in the newest dialog and confirms it; the idle lets whatever the OK handler
     * posts run before the next step.
     */
    private static void setTime(int hour, int minute) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timepicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The start-time and interval rows are checked as enabled exactly when timed update is on; the
     * end-time row's state is not checked.
     */
    private static void assertScreen(Activity a, boolean timed, boolean onStart, String interval, String from, String to) {
        assertEquals(toggle(timed), switchImage(a, R.id.timeonoff));
        assertEquals(toggle(onStart), switchImage(a, R.id.updateonoff));
        assertEquals(timed, a.findViewById(R.id.update_start_time).isEnabled());
        assertEquals(timed, a.findViewById(R.id.settimejiange).isEnabled());
        assertEquals(interval, text(a, R.id.timejiange));
        assertEquals(from, text(a, R.id.updatefrom));
        assertEquals(to, text(a, R.id.updateto));
    }

    private static int toggle(boolean on) {
        return on ? R.drawable.btn_toggle_on : R.drawable.btn_toggle_off;
    }

    /**
     * Compares resource ids, because each load yields a new drawable object; the shadow keeps the
     * id it was created from.
     */
    private static int switchImage(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
