/*
 * Edits the automatic weather-update settings held in the "Settings" preferences: a master switch,
 * a second switch that enables or greys out the timed-update rows, an update interval, and a start
 * and end time. onCreate inflates two time-picker views before initViews builds the dialogs around
 * them and opens the preferences. onResume then loads the stored values into fields and widgets,
 * and onPause writes every field back and broadcasts a change intent. Clicks only change fields
 * and widget state, so nothing is stored until the screen pauses.
 */
package com.mivaro.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mobstat.StatService;
import com.mivaro.weather.R;

public class AutoUpdateActivity extends Activity implements View.OnClickListener {

    /**
     * Boxed Boolean filled by loadSettings; negate unboxes it, so loadSettings must run before any
     * switch click.
     */
    private Boolean updateOn;

    private Boolean timeOnOff;

    TimePicker startPicker;

    TimePicker endPicker;

    AlertDialog intervalDialog;

    /**
     * Cache that only getIntervalHours writes.
     */
    private int intervalHours;

    /**
     * Index of the chosen entry in the interval list, 0 to 4. It is persisted as "mtime" and read
     * back with default 3, which getIntervalHours maps to 6 hours.
     */
    int intervalIndex;

    String startTime;

    String endTime;

    /**
     * Start time packed as hour * 100 + minute, e.g. 600 for 6:00 and 2200 for 22:00; loadSettings
     * splits it with / 100 and % 100 for the pickers.
     */
    int startTimeValue;

    int endTimeValue;

    TextView timeIntervalView;

    TextView startTimeView;

    TextView endTimeView;

    private ImageView timeOnOffSwitch;

    private ImageView updateOnOffSwitch;

    private AlertDialog startDialog;

    private AlertDialog endDialog;

    private View startPickerView;

    private View endPickerView;

    private RelativeLayout intervalRow;

    private RelativeLayout startTimeRow;

    private RelativeLayout endTimeRow;

    private TextView intervalTitle;

    private TextView startTitle;

    private TextView endTitle;

    private ImageView shareCityIcon1;

    private ImageView shareCityIcon2;

    private ImageView shareCityIcon3;

    private ImageButton backButton;

    private void initViews() {

        intervalRow = (RelativeLayout) findViewById(R.id.settimejiange);
        intervalRow.setOnClickListener(this);

        startTimeRow = (RelativeLayout) findViewById(R.id.update_start_time);
        startTimeRow.setOnClickListener(this);

        endTimeRow = (RelativeLayout) findViewById(R.id.update_end_time);
        endTimeRow.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.autoback_about);
        backButton.setOnClickListener(this);

        intervalTitle = (TextView) findViewById(R.id.setintraveltimetitle);
        startTitle = (TextView) findViewById(R.id.updatefromtitle);
        endTitle = (TextView) findViewById(R.id.updatetotitle);
        timeIntervalView = (TextView) findViewById(R.id.timejiange);

        shareCityIcon1 = (ImageView) findViewById(R.id.share_city_btn1);
        shareCityIcon2 = (ImageView) findViewById(R.id.share_city_btn2);
        shareCityIcon3 = (ImageView) findViewById(R.id.share_city_btn3);

        startTimeView = (TextView) findViewById(R.id.updatefrom);
        endTimeView = (TextView) findViewById(R.id.updateto);
        timeOnOffSwitch = (ImageView) findViewById(R.id.timeonoff);
        updateOnOffSwitch = (ImageView) findViewById(R.id.updateonoff);

        // Both pickers come from views inflated in initPickers, which onCreate calls first;
        // without that call startPickerView is null here.
        startPicker = (TimePicker) startPickerView.findViewById(R.id.timepicker);
        startPicker.setIs24HourView(true);
        endPicker = (TimePicker) endPickerView.findViewById(R.id.timepicker);
        endPicker.setIs24HourView(true);

        timeOnOffSwitch.setOnClickListener(this);
        updateOnOffSwitch.setOnClickListener(this);

        // The positive buttons are handled by AutoUpdateTimeListener and TimePickerClickListener,
        // each created with this activity; Cancel passes null, so the dialog just closes.
        startDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.setstarttime)
                .setView(startPickerView)
                .setPositiveButton(R.string.confirm,
                        new AutoUpdateTimeListener(this))
                .setNegativeButton(R.string.cancel, null).create();

        endDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.setovertime)
                .setView(endPickerView)
                .setPositiveButton(R.string.confirm,
                        new TimePickerClickListener(this))
                .setNegativeButton(R.string.cancel, null).create();

        // The preferences are opened here during onCreate, so prefs is set before onResume calls
        // loadSettings.
        prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        intervalIndex = prefs.getInt("mtime", 3);

        // The labels line up with the cases in getIntervalHours: index 0 to 4 gives 1, 2, 3, 6 and
        // 12 hours. The stored index preselects one entry.
        CharSequence[] intervalItems = { "1小时", "2小时", "3小时", "6小时", "12小时" };
        intervalDialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setSingleChoiceItems(intervalItems,
                        intervalIndex, new IntervalClickListener(this))
                .create();
    }

    public SharedPreferences prefs;

    private boolean negate(boolean a) {
        return !a;
    }

    /**
     * Maps intervalIndex to hours through the switch and caches the result in intervalHours. An
     * index outside 0 to 4 leaves the cached value unchanged, which is 0 before any valid index
     * has been seen. Example: index 3 gives 6.
     */
    final int getIntervalHours() {
        switch (intervalIndex) {
            case 0:
                intervalHours = 1;
                break;
            case 1:
                intervalHours = 2;
                break;
            case 2:
                intervalHours = 3;
                break;
            case 3:
                intervalHours = 6;
                break;
            case 4:
                intervalHours = 12;
                break;
        }
        return intervalHours;
    }

    private void initPickers() {
        LayoutInflater inflater = LayoutInflater.from(this);
        startPickerView = inflater.inflate(R.layout.timepiker, null);
        endPickerView = inflater.inflate(R.layout.timepiker, null);
    }

    /**
     * Fills the fields from preferences with defaults (timed switch on, master switch off, 6:00 to
     * 22:00, packed as 600 and 2200). It then moves the pickers to the packed times and sets the
     * switch images and row enabling to match.
     */
    private void loadSettings() {
        // show settings.
        timeOnOff = prefs.getBoolean("mtimeonoff", true);
        updateOn = prefs.getBoolean("mupdateonoff", false);

        startTime = prefs.getString("mtxon", "6:00");
        endTime = prefs.getString("mtxoff", "22:00");
        // read hour and minute;

        startTimeValue = prefs.getInt("mtxontouse", 600);
        endTimeValue = prefs.getInt("mtxofftouse", 2200);

        startPicker.setCurrentHour(startTimeValue / 100);
        startPicker.setCurrentMinute(startTimeValue % 100);
        endPicker.setCurrentHour(endTimeValue / 100);
        endPicker.setCurrentMinute(endTimeValue % 100);

        // With the timed switch off, every timed-update row, title, value and icon is disabled so
        // it cannot be tapped. onClick toggles the same widget list, and the two lists must stay
        // in step.
        if (!timeOnOff) {
            startTimeRow.setEnabled(false);
            endTimeRow.setEnabled(false);
            intervalRow.setEnabled(false);

            intervalTitle.setEnabled(false);
            startTitle.setEnabled(false);
            endTitle.setEnabled(false);

            timeIntervalView.setEnabled(false);
            shareCityIcon1.setEnabled(false);
            shareCityIcon2.setEnabled(false);
            shareCityIcon3.setEnabled(false);

            startTimeView.setEnabled(false);
            endTimeView.setEnabled(false);

            timeOnOffSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_toggle_off));
        } else {

            intervalTitle.setEnabled(true);
            startTitle.setEnabled(true);
            endTitle.setEnabled(true);

            timeIntervalView.setEnabled(true);

            startTimeRow.setEnabled(true);
            endTimeRow.setEnabled(true);
            intervalRow.setEnabled(true);

            shareCityIcon1.setEnabled(true);
            shareCityIcon2.setEnabled(true);
            shareCityIcon3.setEnabled(true);
            startTimeView.setEnabled(true);
            endTimeView.setEnabled(true);
            timeOnOffSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_toggle_on));
        }

        if (!updateOn) {
            updateOnOffSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_toggle_off));
        } else {
            updateOnOffSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_toggle_on));
        }

        // Shows the hours for the stored index, e.g. "6小时" for the default index 3.
        timeIntervalView.setText(getIntervalHours() + "小时");

        startTimeView.setText(startTime);
        endTimeView.setText(endTime);
    }

    /**
     * check and save the settings.
     */
    private void saveSettings() {
        // Writes both the display forms and the numbers: the interval index and its hour count,
        // and each time as its string and as its packed hour * 100 + minute value.
        prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("mtimeonoff", timeOnOff);

        editor.putBoolean("mupdateonoff", updateOn);

        editor.putInt("mtime", intervalIndex);

        editor.putInt("mtimetouse", getIntervalHours());
        // save as a String, like "6:00"
        editor.putString("mtxon", startTime);

        editor.putInt("mtxontouse", startTimeValue);

        editor.putString("mtxoff", endTime);

        editor.putInt("mtxofftouse", endTimeValue);

        // commit writes synchronously, so the stored values are already in place when the
        // broadcast below is received.
        editor.commit();
        sendBroadcast(new Intent("com.mivaro.about.AUT0_UPDATE_SET"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.autoback_about:
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
                break;
            case R.id.updateonoff:
                // Only flips the field and the image; the preference is written later by
                // saveSettings in onPause.
                updateOn = negate(updateOn);
                if (!updateOn) {
                    updateOnOffSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_toggle_off));
                } else {
                    updateOnOffSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_toggle_on));
                }

                break;
            case R.id.timeonoff:
                timeOnOff = negate(timeOnOff);
                if (!timeOnOff) {
                    intervalTitle.setEnabled(false);
                    startTitle.setEnabled(false);
                    endTitle.setEnabled(false);

                    timeIntervalView.setEnabled(false);

                    startTimeRow.setEnabled(false);
                    endTimeRow.setEnabled(false);
                    intervalRow.setEnabled(false);
                    shareCityIcon1.setEnabled(false);
                    shareCityIcon2.setEnabled(false);
                    shareCityIcon3.setEnabled(false);
                    startTimeView.setEnabled(false);
                    endTimeView.setEnabled(false);
                    timeOnOffSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_toggle_off));
                } else {

                    intervalTitle.setEnabled(true);
                    startTitle.setEnabled(true);
                    endTitle.setEnabled(true);

                    timeIntervalView.setEnabled(true);

                    startTimeRow.setEnabled(true);
                    endTimeRow.setEnabled(true);
                    intervalRow.setEnabled(true);
                    shareCityIcon1.setEnabled(true);
                    shareCityIcon2.setEnabled(true);
                    shareCityIcon3.setEnabled(true);
                    startTimeView.setEnabled(true);
                    endTimeView.setEnabled(true);
                    timeOnOffSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_toggle_on));
                }
                break;
            case R.id.update_start_time:
                startDialog.show();
                break;
            case R.id.update_end_time:
                endDialog.show();
                break;
            case R.id.settimejiange:
                intervalDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Build.VERSION.SDK is a string. If it cannot be parsed, sdkVersion stays 0 and the Holo
        // theme and title removal are skipped.
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (Exception e) {
        }
        // setTheme and requestWindowFeature run before setContentView, as the window requires.
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            setTheme(android.R.style.Theme_Holo);
            requestWindowFeature(Window.FEATURE_NO_TITLE); // removing title bar
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_update);

        initPickers();
        initViews();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the screen with the slide-out animation; the
        // event is still passed on to super.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Saving in onPause means that every exit, whether by the back key or the back button,
        // stores the edits.
        saveSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();

        StatService.onResume(this);

        loadSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
