/*
 * Turns a tapped menu entry into a new screen. Type 8 entries open either the QR scanner or a
 * webview page built from the entry's title and website values, and other types do nothing.
 */
package app.menu;

import android.content.Intent;

import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.PAGE_QRScanner;
import my.gov.norlenix.jkr.PAGE_Webview;
import my.gov.norlenix.jkr.lib.tool.ParcelableArrayMap;

public class MenuItemClickHandler implements MenuAdapter.OnItemClickListener {

	public final HomeFragment fragment;

	public MenuItemClickHandler(HomeFragment fragment) {
		this.fragment = fragment;
	}

	public void onItemClick(ParcelableArrayMap map, int position) {
		if (map.type == 8) {// custom menu

			// Requires a non-null title. Because the title is trimmed and uppercased before
			// matching, a title of qr scanner with surrounding spaces also matches.
			if (map.values.getOrDefault("title", null).trim().toUpperCase().equals("QR SCANNER")) {
				Intent intent = new Intent();
				intent.setClass(fragment.getActivity(), PAGE_QRScanner.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				fragment.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(fragment.getActivity(), PAGE_Webview.class);
				// The leading empty string turns a missing website into the text null.
				intent.putExtra("paramPageURL", "" + map.values.getOrDefault("website", null));
				intent.putExtra("paramPageTitle", "" + map.values.getOrDefault("title", null));
				// For the tile whose title matches menu_digital_economy_booklet, the extra
				// paramIsEnableSwapRefresh is set to the string "false", not to a boolean.
				if (map.values.getOrDefault("title", null).toUpperCase().trim().equals(fragment.getString(R.string.menu_digital_economy_booklet).toUpperCase().trim()))
					intent.putExtra("paramIsEnableSwapRefresh", "false");
				fragment.startActivity(intent);
				fragment.getActivity().overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
			}
		}
	}

}
