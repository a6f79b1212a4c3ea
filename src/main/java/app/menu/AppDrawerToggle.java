package app.menu;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Calls activity.C() from both one-letter drawer callbacks.
 */
public class AppDrawerToggle extends a.b.k.a_2 {

	public final BaseDrawerActivity activity;

	public AppDrawerToggle(
        BaseDrawerActivity activity, Activity hostActivity, DrawerLayout drawerLayout,
		int openDrawerContentDescResId, int closeDrawerContentDescResId) {

		super(hostActivity, drawerLayout, openDrawerContentDescResId, closeDrawerContentDescResId);
		this.activity = activity;
	}

	@Override
	public void b(View drawerView) {
		activity.C();
	}

	@Override
	public void d(View view) {
		activity.C();
	}

	/**
	 * When d is set, clamps v to 0..1, e.g. 1.3 becomes 1. Otherwise it always passes 0.
	 */
	@Override
	public void c(View view, float v) {
		if (d) {
			e(Math.min(1, Math.max(0, v)));
		} else {
			e(0);
		}
	}
}
