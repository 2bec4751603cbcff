/*
 * Shows the about screen: a version line built from the app's version name, and five rows whose
 * clicks all go to onClick. Most rows open another screen after setting transitionType on the main
 * weather activity to 1, while onResume sets it back to 2; one row runs an update check instead.
 * The static instance field points at the live screen from onCreate and onResume until onDestroy
 * clears it. StatService is paused and resumed along with the activity.
 */
package com.mivaro.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mivaro.util.SystemUtil;
import com.mivaro.util.UpdateChecker;
import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;

public class AboutActivity extends Activity implements View.OnClickListener {

    private String editionText;

    private TextView versionView;

    private RelativeLayout upButton;

    private RelativeLayout testButton;

    private RelativeLayout helpButton;

    private RelativeLayout smsButton;

    private RelativeLayout editionTestButton;

    /**
     * Taken from SN_PhoneWeatherActivity.activityInstance in initViews. onClick and onResume
     * dereference it, so the main weather activity must have set that field before this screen
     * opens.
     */
    private static SN_PhoneWeatherActivity weatherActivity;

    public static AboutActivity instance;

    private void initViews() {
        versionView = (TextView) findViewById(R.id.banben);

        weatherActivity = SN_PhoneWeatherActivity.activityInstance;

        // The version name is prefixed with "" to force a String, then inserted into the
        // nowedition01 format resource.
        editionText = String.format(getResources().getString(R.string.nowedition01), "" + SystemUtil.getAppVersionName(this));

        versionView.setText(editionText);

        upButton = (RelativeLayout) findViewById(R.id.mupbtn);
        testButton = (RelativeLayout) findViewById(R.id.mtestbtn);
        helpButton = (RelativeLayout) findViewById(R.id.mhelpbtn);
        smsButton = (RelativeLayout) findViewById(R.id.msmsbtn);
        editionTestButton = (RelativeLayout) findViewById(R.id.mEditiontestbtn);

        upButton.setOnClickListener(this);
        testButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        editionTestButton.setOnClickListener(this);
    }

    private void setInstance(AboutActivity my) {
        instance = my;
    }

    @Override
    public void onClick(View v) {
        // Every case except the update check writes transitionType before startActivity, so the
        // main activity holds 1 while a child screen is being opened from here.
        switch (v.getId()) {
            case R.id.msmsbtn:
                // 短信分享窗口事件
                weatherActivity.transitionType = 1;
                Intent sms = new Intent("com.mivaro.screen.SmsSharePreview");
                startActivity(sms);
                break;
            case R.id.mEditiontestbtn:
                // 版本更新窗口事件
                String url = "http://appjson.example/checkupdate.php?" + "mod=1&packageName=com.mivaro.weather" +
                        "&versionCode=" + SystemUtil.getAppVersionCode(this);
                UpdateChecker updateChecker = new UpdateChecker(this);
                updateChecker.checkUpdate(false, url);
                break;
            case R.id.mhelpbtn:
                // 帮助窗口事件
                weatherActivity.transitionType = 1;
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.mtestbtn:
                weatherActivity.transitionType = 1;
                Intent editionIntent = new Intent(this, EditionTestActivity.class);
                startActivity(editionIntent);
                break;
            case R.id.mupbtn:
                // 更新天气预报数据的窗口事件
                weatherActivity.transitionType = 1;
                Intent autoUpdateIntent = new Intent(this, AutoUpdateActivity.class);
                startActivity(autoUpdateIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        setInstance(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that code reading instance sees null once this screen has been destroyed.
        instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so this method itself handles no key.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Restores transitionType to 2 on every return to this screen, undoing the 1 that was set
        // just before a child screen was started.
        weatherActivity.transitionType = 2;
        setInstance(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
