package app.menu;

import my.gov.norlenix.jkr.PAGE_Webview;

/**
 * Reports to bsIsAppInstalledCallback whether an app is installed. A boolean concatenates as the
 * JS literal true or false, so no escaping is needed.
 */
public class AppInstalledCallback implements Runnable {

	public final PAGE_Webview webview;
	public final int requestId;
	public final int resultCode;
	public final boolean installed;

	public AppInstalledCallback(PAGE_Webview webview, int requestId, int resultCode, boolean installed) {
		this.webview = webview;
		this.requestId = requestId;
		this.resultCode = resultCode;
		this.installed = installed;
	}

	@Override
	public void run() {
		webview.webView.loadUrl("javascript:bsIsAppInstalledCallback("+requestId+", "+resultCode+", "+installed+")");
	}

}
