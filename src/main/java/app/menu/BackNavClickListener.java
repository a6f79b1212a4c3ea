// Toolbar back button of PAGE_QRScanner: leaves the screen through onBackPressed.
package app.menu;

import android.view.View;

import my.gov.norlenix.jkr.PAGE_QRScanner;

public class BackNavClickListener implements View.OnClickListener {

	public final PAGE_QRScanner activity;

	public BackNavClickListener(PAGE_QRScanner activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
