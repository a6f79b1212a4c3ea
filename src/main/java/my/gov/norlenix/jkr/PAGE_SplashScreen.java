/*
 * Splash activity that reads passcode and comp extras, such as those set by a notification tap,
 * and starts a SplashThread that receives this activity. A touch-down wakes anything waiting on
 * the splashThread object's monitor. Back presses are ignored, and the context's locale comes from
 * SYSTEM_Global.
 */
package my.gov.norlenix.jkr;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import app.menu.SplashThread;
import app.menu.common.intent.ExtrasReader;

import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.lib.tool.SystemHelper;

public class PAGE_SplashScreen extends AppCompatActivity {

    public AppCompatTextView titleText;
    public Thread splashThread;

    // getting parameters
    public String paramPasscode;
    public String paramComp;

    // intent param
    public ExtrasReader intentReader = new ExtrasReader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_splash_screen);

        // Missing extras default to "".
        paramPasscode = intentReader.getStringExtra(getIntent(), "paramPasscode", "");
        paramComp = intentReader.getStringExtra(getIntent(), "paramComp", "");

        titleText = (AppCompatTextView) findViewById(R.id.textView1);
        splashThread = new SplashThread(this);
        splashThread.start();
    }

    public String buildUrl(String url, String param){
        String result = "";
        if(url.trim().contains("?")){
            result = url.trim() + "&" + param.trim();
        }else{
            result = url.trim() + "?" + param.trim();
        }

        return result;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(SystemHelper.withLocale(newBase, SYSTEM_Global.getLocale()));
    }


    /**
     * Empty body, so back does nothing while the splash is shown.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // notifyAll requires holding the object's monitor, hence the synchronized block on the
            // same thread object.
            synchronized (splashThread) {
                splashThread.notifyAll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }




}
