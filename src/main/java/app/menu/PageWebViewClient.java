/*
 * WebViewClient for the web activity that manages a shared loading dialog and routes navigation.
 * Each page start other than defaultUrl clears cache and history and, when
 * progressIndicatorVisible is set, shows the dialog if webview.dialogHelper holds none; page
 * finish dismisses and clears it. Navigations to defaultUrl stop the current load and are left to
 * WebView. URIs that handleUri takes are consumed, and the rest clear loadOnStart before going to
 * the base class. Load and HTTP errors all go to PAGE_Webview.reloadOnNetworkError.
 */
package app.menu;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import my.gov.norlenix.jkr.lib.dialog.LoadingDialogFragment;
import app.menu.common.web.UrlRedirectClient;
import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.PAGE_Webview;

public class PageWebViewClient extends UrlRedirectClient {

    public final PAGE_Webview webview;

    public PageWebViewClient(PAGE_Webview webview, androidx.appcompat.app.AppCompatActivity activity){
        super(activity);
        this.webview = webview;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        DeviceProfile.printLong("END->" + url);

        // Only when the indicator is enabled; the field is nulled after dismissing so the next
        // page start creates a new dialog, but if dismiss throws the old dialog stays in the
        // field.
        if (this.webview.progressIndicatorVisible) {
            if (this.webview.dialogHelper != null) {
                try {
                    this.webview.dialogHelper.dismiss();
                    this.webview.dialogHelper = null;
                }
                catch (Exception ex){}
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // For defaultUrl the dialog is dismissed but left in the field, neither cache nor history
        // is cleared, and no new dialog is shown.
        if (url.equals(this.webview.defaultUrl)) {
            try {
                if (this.webview.dialogHelper != null) {
                    this.webview.dialogHelper.dismiss();
                }
            }
            catch (Exception ex){}

            return;
        } else {
            // Every other page start wipes the cache, disk files included (true), and the back
            // history.
            this.webview.webView.clearCache(true);
            this.webview.webView.clearHistory();
        }

        if (this.webview.progressIndicatorVisible){

            // A dialog is created only if none is held, so repeated starts before a finish reuse
            // the one dialog tagged "PROGRESS".
            if (this.webview.dialogHelper == null) {
                this.webview.dialogHelper = new LoadingDialogFragment();
                this.webview.dialogHelper.message = this.webview.getString(R.string.SYSTEM_LOADING);

                try {
                    this.webview.dialogHelper.show(
                        this.webview.getSupportFragmentManager(),
                        "PROGRESS"
                    );
                } catch (Exception ex){}
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {

        Uri uri = request.getUrl();

        String url = "" + uri;

        try {
            // The whole URL is compared, as in onPageStarted. Returning false lets WebView load the
            // URL itself.
            if (url.equals(this.webview.defaultUrl)) {
                this.webview.webView.stopLoading();
                return false;
            }
        } catch (Exception e){}

        // True from handleUri means the URI was dealt with, so WebView does not load it.
        if (this.handleUri(uri)){
            return true;
        }

        // Cleared for every navigation that is neither defaultUrl nor handled above, before
        // deferring to the base class.
        this.webview.loadOnStart = false;
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Pre-API 24 overload with the same steps as the request-based one above.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Uri uri = Uri.parse(url);

        String url_ = "" + uri;

        try {
            if (url_.equals(this.webview.defaultUrl)) {
                this.webview.webView.stopLoading();
                return false;
            }
        } catch (Exception e){}

        if (this.handleUri(uri)){
            return true;
        }

        this.webview.loadOnStart = false;
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        // Older error callback; errorCode is one of WebViewClient's ERROR_* constants.
        PAGE_Webview.reloadOnNetworkError(this.webview, errorCode, view);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest rq, WebResourceError re) {
        // The base method would pass main-frame errors on to the overload above as well, so it is
        // not called: each error is handled once. Network errors and HTTP errors share
        // onNetworkError, so the code it receives is either an ERROR_* constant or an HTTP status.
        PAGE_Webview.reloadOnNetworkError(this.webview, re.getErrorCode(), view);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest rq, WebResourceResponse resp) {
        // The HTTP status is passed as the code, e.g. a 404 response passes 404.
        super.onReceivedHttpError(view, rq, resp);
        PAGE_Webview.reloadOnNetworkError(this.webview, resp.getStatusCode(), view);
    }

}
