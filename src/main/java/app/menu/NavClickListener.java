/*
 * Click listener that ignores its fragment argument and does nothing on click.
 */
package app.menu;

import android.view.View;

public class NavClickListener implements View.OnClickListener {

	public NavClickListener(HomeFragment homeF) {}

	@Override
	public void onClick(View v) {

	}

}
