/*
 * Runnable that calls the page's JavaScript function bsIsAppInstalledCallback in the webview,
 * passing the stored result, request code and installed flag.
 */
package app.menu;

import my.gov.norlenix.jkr.PAGE_Webview;

public class AppInstalledCallback implements Runnable {

	public final PAGE_Webview webview;
	public final int success;
	public final int requestCode;
	public final boolean installed;

	public AppInstalledCallback(PAGE_Webview webview, int success, int requestCode, boolean installed) {
		this.webview = webview;
		this.success = success;
		this.requestCode = requestCode;
		this.installed = installed;
	}

	@Override
	public void run() {
		// All three values go in unquoted, for example bsIsAppInstalledCallback(1, 5, true).
		webview.webView.loadUrl("javascript:bsIsAppInstalledCallback("+success+", "+requestCode+", "+installed+")");
	}

}
