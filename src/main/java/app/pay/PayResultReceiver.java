/*
 * Turns the payment result broadcast into a call on the listener held by PayBillsConnector, posted
 * 150 ms later on that listener's web view.
 */
package app.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import app.menu.SarawakPayCallback;

import my.gov.norlenix.jkr.PAGE_Webview;

public class PayResultReceiver extends BroadcastReceiver {
    public final PayBillsConnector connector;

    public PayResultReceiver(PayBillsConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String flag = intent.getStringExtra("flag");
            // A missing state reads as -1 and the broadcast is dropped. Any other state forwards
            // the flag extra, and a missing flag becomes the text "null" through the string
            // concatenation.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case -1:
                    return;
            }
            WebView webView = ((PAGE_Webview) connector.callback).webView;
            webView.postDelayed(new SarawakPayCallback((PAGE_Webview) connector.callback, "" + flag), 150L);
        } else {
            // A null intent is reported as "fail".
            WebView webView = ((PAGE_Webview) connector.callback).webView;
            webView.postDelayed(new SarawakPayCallback((PAGE_Webview) connector.callback, "fail"), 150L);
        }
    }
}
