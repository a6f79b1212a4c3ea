/*
 * Runnable that calls the page script's bsOpenPageResumeCallback() through a javascript: URL;
 * WebView calls must run on the UI thread.
 */
package app.menu;

import my.gov.norlenix.jkr.PAGE_Webview;

public class PageResumeRunner implements Runnable{

    public final PAGE_Webview webview;

    public PageResumeRunner(PAGE_Webview webview) {
        this.webview = webview;
    }

    @Override
    public void run() {
        this.webview.webView.loadUrl("javascript:bsOpenPageResumeCallback()");
    }
}
