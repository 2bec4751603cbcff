/*
 * Shows the help layout; the back button, through HelpCloseClickListener, or the first back key
 * release closes it with a slide-out-right transition.
 */
package com.mivaro.screen;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.mivaro.weather.R;

public class HelpActivity extends Activity{
    private Button backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.problems);
        backButton=(Button)findViewById(R.id.problemback);
        backButton.setOnClickListener(new HelpCloseClickListener(this));
    }
    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event){
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            finish();
            HelpActivity.this.overridePendingTransition(R.anim.hold,R.anim.slide_out_right);
        }
        return super.onKeyUp(keyCode, event);
    }

}
