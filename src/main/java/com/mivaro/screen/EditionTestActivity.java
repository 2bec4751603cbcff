/*
 * Shows the app's version name, formatted into the version resource string, on a simple screen.
 * The back button, through EditionCloseClickListener, or a back key release closes it with a
 * slide-out-right transition.
 */
package com.mivaro.screen;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.util.SystemUtil;
import com.mivaro.weather.R;

public class EditionTestActivity extends Activity {
    private TextView editionText;
    private String editionInfo;
    private Button backButton;

    private void initViews() {

        editionText = (TextView) findViewById(R.id.editionimfamation);
        backButton= (Button) findViewById(R.id.banbenxinxiback);
        backButton.setOnClickListener(new EditionCloseClickListener(this));
        // The version name has an empty string appended so the format argument is always a String,
        // even when the name is null.
        editionInfo=String.format(getResources().getString(R.string.nowedition), SystemUtil.getAppVersionName(this)+"");
        editionText.setText(editionInfo);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editiontest);
        initViews();
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Closes only on the first back key release (repeat count 0), and still passes the event
        // to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            this.finish();
            EditionTestActivity.this.overridePendingTransition(R.anim.hold,R.anim.slide_out_right);
        }
        return super.onKeyUp(keyCode, event);
    }

}
