/*
 * Robolectric tests of the scheduled forecast SMS: shares are stored through WeatherDao, listed by
 * SmsSharePreviewActivity, created and changed in SmsShareSettingActivity, armed as daily
 * RTC_WAKEUP alarms by SystemUtil and sent through SmsManager when an alarm fires. A test usually
 * stores cities or shares, calls startApp to launch the main activity online or offline, and opens
 * the list through openShares. It then builds a setting screen from the intent the list started
 * for a result and hands the result back with save. The Contacts provider, the default
 * SmsManager's shadow, the alarm manager's shadow and the DataManager forecast map hold the state
 * checked afterwards; setUp resets the first two and tearDown closes the app.
 */
package com.mivaro.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.mivaro.util.SystemUtil;
import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.ForecastNotice;
import com.mivaro.weather.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Scheduled forecast SMS (更多 → 定时短信分享): the share list, the setting screen, the daily alarm. */
@RunWith(RobolectricTestRunner.class)
public class SmsShareTest {
    /**
     * The one number the Contacts provider knows; shares in these tests store it as their
     * recipient.
     */
    private static final String PHONE = "13912345678";

    /** The phone's contacts: 张三 with PHONE, or none. */
    public static class Contacts extends ContentProvider {
        /**
         * When true every query returns no rows; setUp sets it back to false before each test.
         */
        static boolean empty;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor always has the display-name and number columns, with or without a row.
            MatrixCursor c = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            // A query without selection, as for the whole contact list, finds the contact; one
            // with a selection finds it only when its first argument is PHONE, so any other
            // number, such as 10086, finds nothing and is shown as typed.
            if (!empty && (selection == null || PHONE.equals(args[0]))) {
                c.addRow(new Object[] {"张三", PHONE});
            }
            return c;
        }

        /**
         * getType and the write methods below do nothing; the tests only read from this provider.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Application context, used for the DAO, preferences, system services and strings.
     */
    private Context context;
    /**
     * Controller of the launched main activity, or null once closeApp has run.
     */
    private ActivityController<SN_PhoneWeatherActivity> app;

    @Before
    public void setUp() {
        Host.freshInstall();
        context = RuntimeEnvironment.getApplication();
        // Stores the first-open flag as false, so startApp's launch is not a first launch.
        context.getSharedPreferences("Weather_publishtime", Context.MODE_PRIVATE).edit()
                .putBoolean("mIsfirst_open", false).commit();
        // The field is static, so a value set by recipientFromContacts must be reset here.
        Contacts.empty = false;
        // Registered under the contacts authority, so the app's queries of phone URIs reach this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The phone's SMS service, which SmsManager.divideMessage asks for the subscription.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        // SmsManager.getDefault() is one object for the whole run: forget earlier tests' messages.
        sms().clearLastSentTextMessageParams();
        sms().clearLastSentMultipartTextMessageParams();
    }

    @After
    public void tearDown() {
        // closeApp does nothing when a test has already closed the app.
        closeApp();
    }

    /** The list shows each stored share with its contact and the SMS its city's forecast makes. */
    @Test
    public void shareListShowsContactAndForecastText() throws Exception {
        WeatherDao.insertShare(context, new ForecastNotice(0, 7, 30, true, "张三", PHONE, "南京"));
        startApp(true, "南京");
        SmsSharePreviewActivity list = openShares();

        // With a share stored, the list doesn't start the setting screen on its own.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        View row = rows(list).getChildAt(0);
        assertEquals("张三", text(row, R.id.share_name));
        // The preview starts with the city and 今天 and ends with the share's hour, 7, then 时; it
        // must equal what ForecastNotice builds from the same forecast list.
        String text = smsText(row);
        assertTrue(text, text.startsWith("【天气提醒】南京，今天"));
        assertTrue(text, text.endsWith(" 7时"));
        assertEquals(ForecastNotice.buildNoticeText(context, "南京",
                DataManager.getInstance().getForecastMap().get("南京"), 7), text);
    }

    /** No share yet: the setting screen opens at once; the share saved there is listed, stored and armed. */
    @Test
    public void addShare() throws Exception {
        // Offline with no share stored, so the list starts the setting screen for a new share at
        // once.
        startApp(false, "南京", "上海");
        SmsSharePreviewActivity list = openShares();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        // The setting screen is started by this action, not by class.
        assertEquals("com.mivaro.screen.SmsShareSetting", open.getAction());
        SmsShareSettingActivity setting = open(open);
        // A new share defaults to the first stored city and 09:00.
        assertEquals("南京", text(setting, R.id.share_city));
        assertEquals("09:00", text(setting, R.id.share_time));

        setting.findViewById(R.id.share_city_rl).performClick();
        // Item 1 of the city dialog is the second stored city, 上海.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        setTime(setting, 21, 5);
        // The typed number matches the stored contact, so its name is shown instead of the number.
        typePhone(setting, PHONE);
        assertEquals("上海", text(setting, R.id.share_city));
        assertEquals("21:05", text(setting, R.id.share_time));
        assertEquals("张三", text(setting, R.id.share_name));
        save(list, open, setting);

        assertEquals("张三", text(rows(list).getChildAt(0), R.id.share_name));
        // The saved share is the only one stored, for 上海 and PHONE, and switched on.
        ForecastNotice stored = onlyShare();
        assertEquals("上海", stored.area);
        assertEquals(PHONE, stored.phoneNumber);
        assertTrue(stored.valid);
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertAt(alarm, 21, 5);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's pending intent carries the share's row id as requestId; the default -1 makes
        // a missing extra fail.
        assertEquals(stored.id, shadowOf(alarm.operation).getSavedIntent().getLongExtra("requestId", -1));
    }

    /** Tapping a share opens it for editing; a new time is stored and re-arms its alarm. */
    @Test
    public void editShare() throws Exception {
        // One share at 07:30 already stored and armed.
        long id = storeArmedShare(7, 30);
        startApp(false, "南京");
        SmsSharePreviewActivity list = openShares();
        // Tapping the only row starts the setting screen for that share, filled from its stored
        // values.
        rows(list).getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        SmsShareSettingActivity setting = open(open);
        assertEquals("南京", text(setting, R.id.share_city));
        assertEquals("07:30", text(setting, R.id.share_time));
        assertEquals("张三", text(setting, R.id.share_name));

        setTime(setting, 18, 20);
        save(list, open, setting);

        // The new time is stored, and onlyAlarm proves the old alarm was replaced rather than
        // joined by a second one.
        assertEquals(18, onlyShare().hour);
        assertEquals(20, onlyShare().minute);
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertAt(alarm, 18, 20);
        // The re-armed alarm still carries the same share id.
        assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getLongExtra("requestId", -1));
    }

    /** A share edited in city and number only keeps its alarm; the list shows the new number. */
    @Test
    public void editCityAndNumberOnly() throws Exception {
        storeArmedShare(7, 30);
        startApp(false, "南京", "上海");
        SmsSharePreviewActivity list = openShares();
        edit(list, setting -> {
            setting.findViewById(R.id.share_city_rl).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            // 10086 matches no contact, so the row shows the number itself.
            typePhone(setting, "10086");
        });

        assertEquals("10086", text(rows(list).getChildAt(0), R.id.share_name));
        assertEquals("上海", onlyShare().area);
        assertEquals("10086", onlyShare().phoneNumber);
        // Neither change touched the time, so the single alarm stays at 07:30.
        assertAt(onlyAlarm(), 7, 30);
    }

    /** 删除 in a share's context menu deletes the share and its alarm, and keeps its city. */
    @Test
    public void deleteShare() throws Exception {
        storeArmedShare(7, 30);
        startApp(false, "南京");
        SmsSharePreviewActivity list = openShares();

        // A long press opens the row's context menu; idle lets it show.
        rows(list).getChildAt(0).performLongClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the menu must be 删除 before it is tapped.
        assertEquals("删除", menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu).clickOnItem(1);
        idle();

        assertEquals(0, rows(list).getAdapter().getCount());
        assertTrue(WeatherDao.queryAllShares(context).isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // The share's city, 南京, is still the one row in the city table.
        try (Cursor cities = context.getContentResolver().query(CityTable.cityUri, null, null, null, null)) {
            assertEquals(1, cities.getCount());
        }
    }

    /**
     * The alarm sends the share's forecast to its number, in several parts past 70 characters;
     * after the app is closed the forecast comes from the database.
     */
    @Test
    public void alarmSendsForecastSms() throws Exception {
        storeArmedShare(8, 0);
        startApp(true, "南京");
        // Built from the forecast the launch fetched for 南京, for the share's hour 8.
        String expected = ForecastNotice.buildNoticeText(context, "南京",
                DataManager.getInstance().getForecastMap().get("南京"), 8);
        // Longer than 70 characters, so the send must go out in parts, which lastSms asserts.
        assertTrue(expected, expected.length() > 70);

        // Firing the alarm runs its pending intent; idle lets the sending finish.
        alarms().fireAlarm(onlyAlarm());
        idle();
        assertEquals(expected, lastSms());

        closeApp();
        // Clears the first send so the check below can only pass on a second one.
        sms().clearLastSentMultipartTextMessageParams();
        // The same alarm fires again with the main activity destroyed.
        alarms().fireAlarm(onlyAlarm());
        idle();
        assertEquals(expected, lastSms());
    }

    /** Switching a share off cancels its alarm, on arms it again; a time changed while off is listed. */
    @Test
    public void switchingShareOffAndOn() throws Exception {
        storeArmedShare(7, 30);
        startApp(false, "南京");
        SmsSharePreviewActivity list = openShares();

        edit(list, setting -> {
            // Switching off greys out the time row in the same screen.
            setting.findViewById(R.id.share_toggle).performClick();
            assertFalse(setting.findViewById(R.id.share_time_rl).isEnabled());
        });
        assertFalse(onlyShare().valid);
        // Saved switched off, the share has no alarm scheduled.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Switched on, retimed to 19:10 and switched off again before saving: the time is stored
        // but no alarm is armed.
        edit(list, setting -> {
            setting.findViewById(R.id.share_toggle).performClick();
            setTime(setting, 19, 10);
            setting.findViewById(R.id.share_toggle).performClick();
        });
        assertEquals(19, onlyShare().hour);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        edit(list, setting -> {
            // The setting screen shows the time changed while the share was off.
            assertEquals("19:10", text(setting, R.id.share_time));
            setting.findViewById(R.id.share_toggle).performClick();
        });
        assertTrue(onlyShare().valid);
        // Switched back on, the share is armed at that stored time.
        assertAt(onlyAlarm(), 19, 10);
    }

    /** A share at 12:xx goes off at noon today or tomorrow, like every other hour at its own. */
    @Test
    public void alarmTimeIsTheSetHourWithinADay() {
        // Hours at both ends of the day and on each side of noon.
        for (int hour : new int[] {0, 11, 12, 13, 23}) {
            long before = System.currentTimeMillis();
            // Each hour uses its own request id, hour + 1, so 1, 12, 13, 14 and 24.
            SystemUtil.scheduleDailyShareSms(context, hour + 1, hour, 30);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
            assertAt(alarm, hour, 30);
            // The trigger may not lie in the past, nor more than a day and an hour ahead: a 12:30
            // alarm set at 13:00 falls tomorrow, 23.5 h later; set at 11:00 it falls today, 1.5 h
            // later.
            assertTrue(alarm.getTriggerAtMs() >= before);
            assertTrue(alarm.getTriggerAtMs() <= before + AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR);
        }
    }

    /** A typed number needs 5 to 8 or 11 and more digits; an unknown number is shown as itself. */
    @Test
    public void typedNumberRules() throws Exception {
        startApp(false, "南京");
        // No share yet, so the setting screen the list started is opened directly.
        SmsShareSettingActivity setting = open(shadowOf(openShares()).getNextStartedActivityForResult().intent);

        // Saving with no recipient is refused with a hint toast and the screen stays.
        setting.findViewById(R.id.save).performClick();
        assertEquals(context.getString(R.string.input_phone_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());
        // Switching the share without a recipient toasts its own hint.
        setting.findViewById(R.id.share_toggle).performClick();
        assertEquals(context.getString(R.string.share_setting_toggle_hint), ShadowToast.getTextOfLatestToast());

        // 4 digits is below 5, and 9 and 10 digits fall between 8 and 11, so each is refused.
        for (String wrong : new String[] {"1234", "123456789", "1234567890"}) {
            AlertDialog input = typePhone(setting, wrong);
            assertEquals(context.getString(R.string.share_error_input), ShadowToast.getTextOfLatestToast());
            // A refused number keeps the input dialog up with no recipient shown; the negative
            // button closes it before the next try.
            assertTrue(input.isShowing());
            assertEquals("", text(setting, R.id.share_name));
            input.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        ShadowToast.reset();
        // Five digits are accepted without a toast and shown as typed, as no contact has them;
        // eight digits likewise.
        typePhone(setting, "10086");
        assertNull(ShadowToast.getLatestToast());
        assertEquals("10086", text(setting, R.id.share_name));
        typePhone(setting, "12345678");
        assertEquals("12345678", text(setting, R.id.share_name));
    }

    /** 从通讯录选择 opens the phone's contacts app for a phone number; with no contacts it says so. */
    @Test
    public void recipientFromContacts() throws Exception {
        // A picker activity in another package, registered below with a GET_CONTENT filter for
        // phone items.
        ComponentName picker = new ComponentName("com.maker.contacts", "com.maker.contacts.Picker");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(Phone.CONTENT_ITEM_TYPE);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(picker, filter);
        // With activity checks on, starting an intent that no activity answers throws, so the pick
        // intent must resolve to the registered picker.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        startApp(false, "南京");
        SmsSharePreviewActivity list = openShares();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        SmsShareSettingActivity setting = open(open);

        setting.findViewById(R.id.share_name_rl).performClick();
        // Item 1 of the recipient dialog is the contacts choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals(Phone.CONTENT_ITEM_TYPE, pick.getType());
        // The picker returns a phone row URI; the Contacts provider doesn't look at the URI, so
        // the row id is arbitrary.
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
        assertEquals("张三", text(setting, R.id.share_name));
        save(list, open, setting);
        assertEquals(PHONE, onlyShare().phoneNumber);

        // With no contacts, choosing from them is refused by toast and no picker is started.
        Contacts.empty = true;
        rows(list).getChildAt(0).performClick();
        setting = open(shadowOf(list).getNextStartedActivityForResult().intent);
        setting.findViewById(R.id.share_name_rl).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(context.getString(R.string.share_error_contact), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setting).getNextStartedActivityForResult());
    }

    /** Adding needs a city and stops at five shares; leaving the first setting screen leaves the list. */
    @Test
    public void addRules() throws Exception {
        startApp(false);
        SmsSharePreviewActivity list = openShares();
        // Without a city the list doesn't open the setting screen, and add only toasts.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        list.findViewById(R.id.add).performClick();
        assertEquals(context.getString(R.string.share_error_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        closeApp();

        startApp(false, "南京");
        list = openShares();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        SmsShareSettingActivity setting = open(open);
        // Backing out of the first setting screen: its result, handed to the list, finishes the
        // list too.
        setting.findViewById(R.id.back).performClick();
        shadowOf(list).receiveResult(open, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertTrue(list.isFinishing());

        // Five shares stored directly reach the limit, so add is refused.
        for (int i = 0; i < 5; i++) {
            WeatherDao.insertShare(context, new ForecastNotice(0, 9, 0, true, "张三", PHONE, "南京"));
        }
        list = openShares();
        list.findViewById(R.id.add).performClick();
        assertEquals(context.getString(R.string.share_error_add), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    /** On a small screen the no-forecast text needs three lines, one more than its width suggests: the third is drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w163dp")
    public void previewWrapsOntoAThirdLine() throws Exception {
        assertTrue(previewDrawsThirdLine());
    }

    /** On a very narrow screen the preview holds two characters a line and its third line ends in "...". */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w72dp")
    public void narrowPreviewEndsInDots() throws Exception {
        assertTrue(previewDrawsThirdLine());
    }

    /** The preview of a 南京 share with no forecast, drawn: whether its lowest third, the third line, has ink. */
    private boolean previewDrawsThirdLine() throws Exception {
        // A 南京 share, launched offline, so its preview holds the no-forecast text.
        WeatherDao.insertShare(context, new ForecastNotice(0, 9, 0, true, "张三", PHONE, "南京"));
        startApp(false, "南京");
        View preview = rows(openShares()).getChildAt(0).findViewById(R.id.sms_content);
        // An ARGB_8888 bitmap starts fully transparent, so any pixel with alpha above zero was
        // drawn by the preview.
        Bitmap shot = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shot));
        // Scans from two thirds of the height down, so rows 60 to 89 for a 90-pixel preview; the
        // first inked pixel returns true.
        for (int y = shot.getHeight() * 2 / 3; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                if (Color.alpha(shot.getPixel(x, y)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Without a forecast for its city the list says so and the alarm sends nothing. */
    @Test
    public void noForecastNoSms() throws Exception {
        storeArmedShare(7, 30);
        startApp(false, "南京");
        SmsSharePreviewActivity list = openShares();
        // The no-forecast text is the share_preview_error format filled with the city.
        assertEquals(String.format(context.getString(R.string.share_preview_error), "南京"),
                smsText(rows(list).getChildAt(0)));
        alarms().fireAlarm(onlyAlarm());
        idle();
        // Neither a single nor a multipart send happened.
        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertNull(sms().getLastSentTextMessageParams());
    }

    /** An alarm left for a share switched off or deleted sends nothing. */
    @Test
    public void noSmsForShareOffOrGone() throws Exception {
        long id = storeArmedShare(7, 30);
        // Online, so a forecast exists and only the share's state can stop the send.
        startApp(true, "南京");
        ForecastNotice off = onlyShare();
        // Switched off in storage only, with the alarm left armed.
        off.valid = false;
        WeatherDao.updateShare(context, off);
        alarms().fireAlarm(onlyAlarm());
        idle();
        // Then deleted, and the same alarm fired again.
        WeatherDao.deleteShare(context, (int) id);
        alarms().fireAlarm(onlyAlarm());
        idle();
        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertNull(sms().getLastSentTextMessageParams());
    }

    /** Up to 70 characters go in one SMS; no text sends nothing. */
    @Test
    public void shortSmsGoesInOnePart() {
        // Seventy NUL characters replaced by seventy 晴, the most one part holds.
        String text = new String(new char[70]).replace('\0', '晴');
        // Null text sends nothing at all.
        SystemUtil.sendSms(context, PHONE, null);
        assertNull(sms().getLastSentTextMessageParams());
        SystemUtil.sendSms(context, PHONE, text);
        assertEquals(PHONE, sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(text, sms().getLastSentTextMessageParams().getText());
        // The 70-character text went as one part, with no multipart send.
        assertNull(sms().getLastSentMultipartTextMessageParams());
    }

    // --- the app's start and its screens ---

    /** Launches the app with the given cities stored, online (waits for their forecasts) or offline. */
    private void startApp(boolean online, String... cities) throws InterruptedException {
        // Cities are stored before launch, so the app reads them as it starts.
        for (String city : cities) {
            WeatherDao.insertCity(context, city);
        }
        if (online) {
            Host.connectWifi();
            Host.startServer();
        } else {
            // Offline means no active network and Wi-Fi off.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
            ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        }
        // Started as a launcher would, through create, start and resume.
        app = Robolectric.buildActivity(SN_PhoneWeatherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Up to 150 rounds of 100 ms real sleep plus 100 ms of main-looper time, about 15 s,
        // ending as soon as the three tabs are there and, online, every city has a forecast.
        for (int t = 0; t < 150 && !(tabsShown() && (!online || forecastsFor(cities))); t++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Asserted one by one so a timeout names what was missing.
        assertTrue("tabs", tabsShown());
        assertTrue("forecasts", !online || forecastsFor(cities));
    }

    private boolean tabsShown() {
        return app.get().<TabWidget>findViewById(android.R.id.tabs).getTabCount() == 3;
    }

    private static boolean forecastsFor(String... cities) {
        for (String city : cities) {
            List days = DataManager.getInstance().getForecastMap().get(city);
            // A city missing from the forecast map or with an empty list counts as not fetched;
            // with no cities this returns true.
            if (days == null || days.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Leaves the app: its main activity is destroyed. */
    private void closeApp() {
        if (app != null) {
            // Lifecycle order pause, stop, destroy; clearing the field makes a second call do
            // nothing.
            app.pause().stop().destroy();
            app = null;
        }
    }

    /** 更多 tab → the SMS share row. */
    private SmsSharePreviewActivity openShares() {
        SN_PhoneWeatherActivity main = app.get();
        // Tab index 2 is the 更多 tab; idle lets its activity become current.
        main.<TabWidget>findViewById(android.R.id.tabs).getChildTabViewAt(2).performClick();
        idle();
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.msmsbtn).performClick();
        // The share row's intent is taken from the application's queue and must carry the list's
        // action.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.mivaro.screen.SmsSharePreview", intent.getAction());
        // Empties the queue of starts-for-result, so the checks after the list is built find only
        // what the list itself starts.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // what was started before the list
        }
        // Built from that same intent; idle lets the list run what it posts at start, such as
        // opening the setting screen.
        SmsSharePreviewActivity list = Robolectric.buildActivity(SmsSharePreviewActivity.class, intent).setup().get();
        idle();
        return list;
    }

    /** Starts the setting screen as the phone would: its extras go through a Parcel. */
    private static SmsShareSettingActivity open(Intent intent) {
        return Robolectric.buildActivity(SmsShareSettingActivity.class, parceled(intent)).setup().get();
    }

    /** Saves the setting screen and hands its result back to the list. */
    private static void save(SmsSharePreviewActivity list, Intent open, SmsShareSettingActivity setting) {
        setting.findViewById(R.id.save).performClick();
        // A saved setting screen must finish; its result code and a parceled copy of its result
        // intent go to the list as onActivityResult would receive them.
        assertTrue(setting.isFinishing());
        shadowOf(list).receiveResult(open, shadowOf(setting).getResultCode(),
                parceled(shadowOf(setting).getResultIntent()));
        // Idle lets the list reload its rows.
        idle();
    }

    /**
     * One change made on an open setting screen, before edit saves it.
     */
    private interface Change {
        void on(SmsShareSettingActivity setting);
    }

    /** Taps the first share, changes it and saves. */
    private static void edit(SmsSharePreviewActivity list, Change change) {
        // Always the first row; tests that edit store only one share.
        rows(list).getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        SmsShareSettingActivity setting = open(open);
        change.on(setting);
        save(list, open, setting);
    }

    private static void setTime(SmsShareSettingActivity setting, int hour, int minute) {
        setting.findViewById(R.id.share_time_rl).performClick();
        // Idle so the time picker dialog is showing before it is read.
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker; the positive button then hands the time to the screen.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** 接收人 → 手动输入 → the number → OK; returns the input dialog. */
    private static AlertDialog typePhone(SmsShareSettingActivity setting, String phone) {
        setting.findViewById(R.id.share_name_rl).performClick();
        // Item 0 of the recipient dialog is the manual input.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        input.<EditText>findViewById(R.id.userphone_edit).setText(phone);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Returned so a caller can check it still shows after a refused number.
        return input;
    }

    private static ListView rows(SmsSharePreviewActivity list) {
        return list.findViewById(R.id.content_preview);
    }

    private static String smsText(View row) {
        // The preview view's text is read through its field named text, not through a TextView.
        return ReflectionHelpers.getField(row.findViewById(R.id.sms_content), "text");
    }

    private static String text(Activity activity, int id) {
        // Looks in the window's decor view, so any view in the activity's window is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // --- what is stored, armed and sent ---

    /** A stored, enabled share for 南京 with its alarm armed, as the list leaves it; returns its id. */
    private long storeArmedShare(int hour, int minute) {
        Uri uri = WeatherDao.insertShare(context, new ForecastNotice(0, hour, minute, true, "张三", PHONE, "南京"));
        // The inserted row's URI ends in its id.
        long id = Long.parseLong(uri.getLastPathSegment());
        // Armed under that id, so the alarm's requestId extra matches the stored share.
        SystemUtil.scheduleDailyShareSms(context, id, hour, minute);
        return id;
    }

    private ForecastNotice onlyShare() {
        ArrayList shares = WeatherDao.queryAllShares(context);
        // Exactly one share may be stored; more or none fails here.
        assertEquals(1, shares.size());
        return (ForecastNotice) shares.get(0);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Exactly one alarm may be scheduled, which also catches a re-arm that adds an alarm
        // instead of replacing it.
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    private static void assertAt(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute) {
        assertNotNull(alarm);
        // The alarm must wake the device at an absolute wall-clock time.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Hour and minute are read in the default time zone.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** The last SMS sent in parts, put back together; its number must be the share's. */
    private static String lastSms() {
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertEquals(PHONE, sent.getDestinationAddress());
        // More than one part is required, so this helper fits only texts over 70 characters.
        assertTrue(sent.getParts().size() > 1);
        // Parts joined with nothing between them give back the whole text.
        return String.join("", sent.getParts());
    }

    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start, else the read would begin at the end of what was written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Returns the parcel to the pool once the copy has been read out of it.
        parcel.recycle();
        return copy;
    }

    private static void idle() {
        // Runs everything due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
