/*
 * Helpers that drive the launched app from a test: starting it with stored cities, waiting on
 * conditions, pumping drawn frames, swiping the pager, tapping tabs and reading what is on screen.
 * swipe and openTab both end by calling frames, so animations settle before the caller inspects
 * any view. freshInstallWithServer applies Host's resets in an order that lets one test start
 * clean after another.
 */
package com.mivaro.weather.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.ViewSwitcher;

import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.listeners.ForecastService;


import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app's start with stored cities, and a finger and a screen for its tabs. */
public final class AppRun {
    private AppRun() {
    }

    /** Stores the cities (intro already seen) and starts the launcher activity. */
    public static SN_PhoneWeatherActivity launch(String... cities) {
        // setup() carries the activity through create, start and resume to a visible state, and
        // get() returns the activity.
        return Host.startWithCity(cities).get();
    }

    /** Lets the main looper and the app's threads run until the condition holds (at most 20 s). */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Host.runUntil polls every 100 ms, so 20000 ms means at most 200 rounds; a timeout fails
        // as an assertion.
        assertTrue("timed out", Host.runUntil(condition, 20000));
    }

    /** The screen: the main looper runs and the window is drawn every 16 ms. */
    public static void frames(SN_PhoneWeatherActivity main, long millis) {
        View root = main.getWindow().getDecorView();
        // The offscreen bitmap matches the decor view's size, so a draw covers the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Each step advances the main looper 16 ms and then draws, so 500 ms gives 32 steps (0
        // through 496) and 1000 ms gives 63.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** A finger swipes across the middle of the screen, to the next page or back, and lifts. */
    public static void swipe(SN_PhoneWeatherActivity main, boolean toNext) {
        View root = main.getWindow().getDecorView();
        float y = root.getHeight() / 2f;
        // A forward swipe runs from 80% of the width to 20%; on a 480 px wide window that is 384
        // to 96, and a backward swipe mirrors it.
        float from = root.getWidth() * (toNext ? 0.8f : 0.2f);
        float to = root.getWidth() * (toNext ? 0.2f : 0.8f);
        // All events share the down time t. Ten moves follow 10 ms apart, then the up at t+110, so
        // the whole gesture lasts 110 ms.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move covers a tenth of the distance; from 384 to 96 that is 28.8 px per step.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        // One second of frames lets the pager finish scrolling to rest.
        frames(main, 1000);
    }

    /** The page the pager shows on screen. */
    public static View shownPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page is on screen when its left edge equals the pager's scroll offset; if the
            // pager is at rest mid-way, no child matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** Opens tab 0, 1 or 2 with a tap on its indicator. */
    public static void openTab(SN_PhoneWeatherActivity main, int tab) {
        TabHost tabs = main.findViewById(R.id.tabhost);
        // performClick runs the indicator's click handling, which switches the TabHost to that
        // tab.
        tabs.getTabWidget().getChildTabViewAt(tab).performClick();
        frames(main, 500);
    }

    /**
     * A fresh install, online, with the stand-in server. The app's statics outlive a test, so first
     * an update an earlier test started ends, and the app's data starts empty as in a new process.
     */
    public static void freshInstallWithServer() throws Exception {
        // Any update an earlier test started must finish before the statics are reset, so that it
        // cannot write into the fresh state.
        runUntil(ForecastService::isUpdateFinished);
        Host.newProcess();
        Host.freshInstall();
        Host.connectWifi();
        Host.startServer();
    }

    /** The resource the weather background on screen was decoded from. */
    public static int background(SN_PhoneWeatherActivity main) {
        ViewSwitcher switcher = main.findViewById(R.id.mainAnimation);
        // The background is expected to be a BitmapDrawable; any other drawable type fails the
        // cast.
        Bitmap bitmap = ((BitmapDrawable) switcher.getCurrentView().getBackground()).getBitmap();
        // The shadow remembers the resource id the bitmap was decoded from.
        return shadowOf(bitmap).getCreatedFromResId();
    }
}
