/*
 * Runnable that clears the WebView's cache, including disk files, and its history, then loads the
 * page's default address. A failure while clearing is printed, and the load still runs because
 * loadUrl sits outside the try.
 */
package app.menu;

import android.webkit.WebView;

import my.gov.norlenix.jkr.PAGE_Webview;

public class WebViewReloader implements Runnable {

    public final PAGE_Webview page;
    public final WebView webView;

    public WebViewReloader(PAGE_Webview page, WebView webView) {
        this.page = page;
        this.webView = webView;
    }

    @Override
    public void run() {
        try {
            webView.clearCache(true);
            webView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.loadUrl(page.defaultUrl);
    }

}
