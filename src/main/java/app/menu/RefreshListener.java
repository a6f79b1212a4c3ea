package app.menu;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import my.gov.norlenix.jkr.PAGE_Webview;

/**
 * Swipe-to-refresh listener; its callback a() delegates to the web view's refresh().
 */
public class RefreshListener implements SwipeRefreshLayout.h {

    public final PAGE_Webview webview;

    public RefreshListener(PAGE_Webview webview) {
        this.webview = webview;
    }

    @Override
    public void a() {
        this.webview.refresh();
    }
}
