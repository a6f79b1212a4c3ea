/*
 * Forwards any click on the view it is set on to the held activity's onBackPressed(), the same
 * path as the system Back key.
 */
package app.menu;

import android.view.View;

import my.gov.norlenix.jkr.PAGE_Webview;

public class BackArrowClickListener implements View.OnClickListener {

    public final PAGE_Webview webview;

    public BackArrowClickListener(PAGE_Webview webview) {
        this.webview = webview;
    }

    @Override
    public void onClick(View v) {
        this.webview.onBackPressed();
    }
}
