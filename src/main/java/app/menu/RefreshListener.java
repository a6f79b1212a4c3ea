package app.menu;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import my.gov.norlenix.jkr.PAGE_Webview;

/**
 * Swipe-to-refresh listener; its callback onRefresh() delegates to the web view's reloadPage().
 */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final PAGE_Webview webview;

    public RefreshListener(PAGE_Webview webview) {
        this.webview = webview;
    }

    @Override
    public void onRefresh() {
        this.webview.reloadPage();
    }
}
