/*
 * Drives the app's update check and APK download end to end under Robolectric, through a started
 * app, the More tab's check row, or UpdateChecker and HttpRequester called directly. Each test
 * then reads the dialogs, toasts, started intents and preferences the update leaves behind. setUp
 * must run first, so every test begins from a fresh install with Wi-Fi, Host's server and mounted
 * external storage. Because the app's work is asynchronous, waitForQueuedTasks and waitForAlert
 * poll Host.runUntil instead of sleeping. assertEndsWith checks that every ending path, success or
 * failure, leaves the global is_updating flag false.
 */
package com.mivaro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.host.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/** The app's self-update against the stand-in update server (versionCode 2, a 204800-byte APK). */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    /**
     * Asks about this package at versionCode 1, so a reply naming versionCode 2 is an offer. Tests
     * pass it where they call the checker or requester themselves.
     */
    private static final String CHECK_URL = "http://appjson.example/checkupdate.php?mod=1&packageName=com.mivaro.weather&versionCode=1";
    private Application app;

    @Before
    public void setUp() {
        Host.freshInstall();
        Host.connectWifi();
        Host.startServer();
        // Mounted storage lets the download write its file; failuresEndTheUpdate switches it to
        // removed to reach the SD-card ending.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    /** The start's quiet check offers the new version; its box skips that version at the next start. */
    @Test
    public void startOffersTheNewVersionAndTheBoxSkipsIt() throws Exception {
        // Starting with a city runs the quiet check; waitForAlert polls until its offer is the
        // latest showing AlertDialog.
        Host.startWithCity("南京");
        AlertDialog offer = waitForAlert();
        assertEquals("修正了若干问题，天气更新更快。", text(offer, R.id.select_update_id));
        ((CheckBox) offer.findViewById(R.id.autocheck)).performClick();
        // The box stores the offered versionCode, 2, under ignedition as soon as it is ticked,
        // before any button is pressed.
        assertEquals(2, app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("ignedition", 0));
        click(offer, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(offer.isShowing());

        // The second start sees version 2 in ignedition. After its check has run, the latest
        // dialog is still the dismissed offer, so no new dialog was shown.
        Host.startWithCity("上海");
        waitForQueuedTasks();
        assertTrue(ShadowDialog.getLatestDialog() == offer);
    }

    /**
     * When the app is as new, the start's check shows nothing; the check row shows the loading
     * dialog, then "newest version".
     */
    @Test
    public void checkRowAnswersNewestVersion() throws Exception {
        // With the installed versionCode raised to 2, the server's version is not newer, so the
        // start's quiet check stays silent and the row's check answers with the up-to-date
        // message.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        Activity more = openMoreTab();
        // openMoreTab has already let the start's check finish, so an empty list proves that check
        // showed nothing.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        more.findViewById(R.id.mEditiontestbtn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("正在检查新版本…", text(loading, R.id.info));

        AlertDialog answer = waitForAlert();
        // The loading dialog is dismissed before the answer alert is shown.
        assertFalse(loading.isShowing());
        assertEquals("当前已是最新版本", ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
    }

    /** Accepting the offer downloads the APK with the progress dialog, then opens its install. */
    @Test
    public void acceptingDownloadsTheApkAndStartsItsInstall() throws Exception {
        Host.startWithCity("南京");
        click(waitForAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("开始下载新版本"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在下载新版本…", text(progress, R.id.message));

        // The download runs off the main thread; runUntil polls for up to 20 seconds until an
        // install activity has been requested.
        assertTrue(Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data URI is the saved file: download/SN_PhoneWeather.apk on
        // external storage, holding all 204800 bytes the server sent.
        File apk = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "download/SN_PhoneWeather.apk"), apk);
        assertEquals(204800, apk.length());
        // The progress dialog reached 100% before it closed.
        assertEquals("100%", text(progress, R.id.progress_percent));
        assertFalse(progress.isShowing());
        assertTrue(ShadowToast.showedToast("新版本下载完成"));
    }

    /**
     * From the check row a newer version gets the dialog without the box; the download's cancel
     * stops it before any install, and the back key ends a check before its answer.
     */
    @Test
    public void checkRowOffersWithoutBoxAndCancelStopsTheDownload() throws Exception {
        // Stored before openMoreTab, so the value is already in place when the app starts and
        // checks.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("ischecking", true).commit();
        Activity more = openMoreTab();
        more.findViewById(R.id.mEditiontestbtn).performClick();
        AlertDialog offer = waitForAlert();
        // The offer from the check row has no autocheck box, so findViewById returns null.
        assertNull(offer.findViewById(R.id.autocheck));
        click(offer, DialogInterface.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancel closes the progress dialog. Once the queued download task has finished, no
        // install activity was started and no completion toast was shown.
        progress.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(progress.isShowing());
        waitForQueuedTasks();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ShadowToast.showedToast("新版本下载完成"));

        more.findViewById(R.id.mEditiontestbtn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The back key dismisses the loading dialog before the check answers. After the check's
        // task has run, the latest dialog is still the loading one, so the answer was dropped.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(loading.isShowing());
        waitForQueuedTasks();
        assertTrue(ShadowDialog.getLatestDialog() == loading);
        // Reading with a default of true proves the flag was stored as false, not merely absent.
        assertFalse(PreferenceHelper.getBooleanValue(app, "global", "is_updating", true));
    }

    /**
     * No network, a reply that is not the update's, a 404, an APK without size and no SD card
     * each end the update; all but the 404 with their toast, and the quiet check without any.
     */
    @Test
    public void failuresEndTheUpdate() throws Exception {
        // Port 0 lets the system pick a free port, and base carries the port it picked.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // /check and /check2 answer update JSON at versionCode 2 whose url is /nosize.apk or
        // /slow.apk. /nosize.apk sends 4096 zero bytes, /missing answers 404, and every other path
        // answers an HTML page with 200.
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            try {
                // Only /slow.apk is held back, for 10500 ms, so the download from /check2 gives up
                // before its reply arrives.
                Thread.sleep(path.equals("/slow.apk") ? 10500 : 0);
            } catch (InterruptedException e) {
            }
            byte[] body = path.startsWith("/check")
                    ? ("{\"versionCode\":2,\"message\":\"null\",\"url\":\"" + base + (path.equals("/check") ? "/nosize.apk" : "/slow.apk") + "\"}").getBytes()
                    : path.equals("/nosize.apk") ? new byte[4096] : "<html>Not Found</html>".getBytes();
            int status = path.equals("/missing") ? 404 : 200;
            // A length of 0 makes the JDK server send a chunked body with no Content-Length, which
            // is what ends the /nosize.apk download with the size toast.
            ex.sendResponseHeaders(status, path.equals("/nosize.apk") ? 0 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        // A cached pool lets the delayed /slow.apk reply run beside later requests instead of
        // blocking them.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            // A bare Activity is enough to host UpdateChecker; none of the app's screens are
            // started here.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network is how the shadow reports no connection, so the check ends
            // with the network toast.
            shadowOf(cm).setActiveNetworkInfo(null);
            assertEndsWith("当前网络不可用，请检查网络设置", activity, false, CHECK_URL, null);
            Host.connectWifi();
            // /bad answers HTML instead of update JSON: the manual check ends with the
            // server-error toast, while the quiet check (auto true) ends with no toast at all.
            assertEndsWith("服务器出错，请稍后再试", activity, false, base + "/bad", null);
            assertEndsWith(null, activity, true, base + "/bad", null);
            assertEndsWith(null, activity, false, base + "/missing", null);
            // /check offers the update, and accepting it downloads /nosize.apk, which ends with
            // the toast about the file size.
            assertEndsWith("无法获取文件大小，下载失败", activity, false, base + "/check", "发现新版本，是否立即更新？");
            // a download that timed out and is answered late gives its reply to no later check
            assertEndsWith("服务器无响应，请稍后再试", activity, false, base + "/check2", "发现新版本，是否立即更新？");
            // Repeating /missing after the timed-out download shows that the late /slow.apk reply
            // is not taken as this check's answer.
            assertEndsWith(null, activity, false, base + "/missing", null);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            // With storage removed, accepting the offer from the CHECK_URL host ends with the
            // SD-card toast.
            assertEndsWith("请插入SD卡", activity, false, CHECK_URL, "修正了若干问题，天气更新更快。");
        } finally {
            server.stop(0);
        }
    }

    /** A request whose thread is interrupted while it waits for the reply ends with none. */
    @Test
    public void interruptedRequestEndsWithoutReply() {
        // The interrupt flag on the calling thread makes sendRequest's wait end at once, and it
        // returns null.
        Thread.currentThread().interrupt();
        assertNull(HttpRequester.sendRequest(new Handler(Looper.getMainLooper()), CHECK_URL, app));
    }

    /** A check of url, accepting the offer with the given text if one comes, ends in toast. */
    private void assertEndsWith(String toast, Activity activity, boolean auto, String url, String offerText) throws Exception {
        // Resetting the toasts means the final comparison sees only this check's toasts; an
        // expected null means no toast was shown at all.
        ShadowToast.reset();
        new UpdateChecker(activity).checkUpdate(auto, url);
        waitForQueuedTasks();
        Dialog last = ShadowDialog.getLatestDialog();
        if (offerText != null) {
            assertEquals(offerText, text(last, R.id.select_update_id));
            click((AlertDialog) last, DialogInterface.BUTTON_POSITIVE);
            // After accepting, the latest dialog is whatever the acceptance opened, or the offer
            // itself if it opened none; either way it must have closed by the end.
            last = ShadowDialog.getLatestDialog();
            waitForQueuedTasks();
        }
        // null is allowed for the case where no dialog has been shown at all.
        assertTrue(last == null || !last.isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.getBooleanValue(app, "global", "is_updating", true));
    }

    /**
     * Waits up to 10 s for the tab host's first child activity, lets the start's check finish,
     * then switches to the third tab and returns its activity, which holds the check row.
     */
    private Activity openMoreTab() throws Exception {
        ActivityController<SN_PhoneWeatherActivity> main = Host.startWithCity("南京");
        assertTrue(Host.runUntil(() -> main.get().getLocalActivityManager().getCurrentActivity() != null, 10000));
        waitForQueuedTasks();
        ((TabHost) main.get().findViewById(R.id.tabhost)).setCurrentTab(2);
        return main.get().getLocalActivityManager().getCurrentActivity();
    }

    /** The app's checks and downloads are serial AsyncTasks: waits until those queued so far are done. */
    private static void waitForQueuedTasks() throws Exception {
        // The tasks run one after another, so this empty task finishes only after every task
        // queued before it; polling its status for up to 30 s waits for all of them.
        AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute();
        assertTrue(Host.runUntil(() -> marker.getStatus() == AsyncTask.Status.FINISHED, 30000));
    }

    /**
     * Polls for up to 30 s until the latest dialog is a showing AlertDialog; a loading or progress
     * dialog does not satisfy it.
     */
    private static AlertDialog waitForAlert() throws Exception {
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 30000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted, so its effects are visible to the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
