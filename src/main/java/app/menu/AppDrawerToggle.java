/*
 * Drawer toggle whose open and close callbacks only ask the owning activity to rebuild its options
 * menu.
 */
package app.menu;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Invalidates the activity's options menu when a drawer opens or closes.
 */
public class AppDrawerToggle extends ActionBarDrawerToggle {

	/**
	 * This activity receives the invalidateOptionsMenu calls; BaseDrawerActivity passes itself
	 * both here and as hostActivity.
	 */
	public final BaseDrawerActivity activity;

	public AppDrawerToggle(
        BaseDrawerActivity activity, Activity hostActivity, DrawerLayout drawerLayout,
		int openDrawerContentDescResId, int closeDrawerContentDescResId) {

		// ActionBarDrawerToggle takes the host activity, the drawer and the two string resources
		// it uses as the open and closed descriptions.
		super(hostActivity, drawerLayout, openDrawerContentDescResId, closeDrawerContentDescResId);
		this.activity = activity;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		activity.invalidateOptionsMenu();
	}

	@Override
	public void onDrawerClosed(View view) {
		activity.invalidateOptionsMenu();
	}
}
