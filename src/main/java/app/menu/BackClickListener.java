/*
 * Click listener that calls onBackPressed on the PAGE_Webview it was built with.
 */
package app.menu;

import android.view.View;

import my.gov.norlenix.jkr.PAGE_Webview;

public class BackClickListener implements View.OnClickListener {

	public final PAGE_Webview webview;

	public BackClickListener(PAGE_Webview webview) {
		this.webview = webview;
	}

	@Override
	public void onClick(View v) {
		webview.onBackPressed();
	}

}
