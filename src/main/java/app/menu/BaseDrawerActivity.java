/*
 * Base activity that builds a page shell either with a navigation drawer or without one. onCreate
 * reads drawerMode and toolbarStyle, so a subclass must set them before calling super.onCreate. It
 * then sets the content layout, inflates the toolbar and records in DeviceProfile.isTablet whether
 * the device is a tablet. In drawer mode it also wires the drawer toggle and puts a
 * NavigationFragment in the left menu. onBackPressed closes an open drawer first and otherwise
 * walks the fragment back stack, and the selected drawer position survives re-creation through the
 * saved instance state.
 */
package app.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;

import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.SYSTEM_Global;
import my.gov.norlenix.jkr.lib.tool.SystemHelper;

public class BaseDrawerActivity extends AppCompatActivity {

	/**
	 * Bundle key under which selectedDrawerPosition is saved and restored.
	 */
	private static final String SELECTED_NAVIGATION_DRAWER_POSITION = "selected_navigation_drawer_position";

	/**
	 * Container with id main_content_area, into which fragments such as LanguageFragment are
	 * swapped.
	 */
	public FrameLayout mainContentArea;
	public DrawerLayout drawerLayout;

	/**
	 * Set only in DEFAULT mode; onBackPressed closes these views when their side of the drawer is
	 * open.
	 */
	public View leftDrawer;
	public View rightDrawer;
	public View toolbarContainer;
	public Toolbar toolbar;

	/**
	 * Created only in DEFAULT mode and left null in NO_DRAWER, which is why onConfigurationChanged
	 * checks the mode first.
	 */
	public ActionBarDrawerToggle drawerToggle;

	public int selectedDrawerPosition = 0;

    /**
     * Read once in onCreate, so changing it afterwards does not rebuild the layout.
     */
    public DrawerMode drawerMode = DrawerMode.DEFAULT;
    public ToolbarStyle toolbarStyle = ToolbarStyle.DEFAULT;


	public void setupToolbar() {
		// This initial value is only a fallback, because the switch below assigns a layout for
		// every ToolbarStyle value.
		int toolbarLayout = R.layout.toolbar;
		switch (toolbarStyle){
			case DEFAULT: toolbarLayout = R.layout.toolbar; break;
			case WITH_NO_SHADOW: toolbarLayout = R.layout.toolbar_no_shadow; break;
			case WITH_COLLAPSE_IMAGE: toolbarLayout = R.layout.toolbar_collapsing_image; break;
		}

		// A ViewStub inflates only once, so setupToolbar can run once per content view; onCreate
		// calls it right after setContentView.
		final ViewStub stub = (ViewStub) findViewById(R.id.main_toolbar);
		stub.setLayoutResource(toolbarLayout);
		toolbarContainer = stub.inflate();

		toolbar = (Toolbar) toolbarContainer.findViewById(R.id.toolbar);
		// The chosen toolbar layout may lack the toolbar id; then nothing is set as the action bar.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
	}

	@Override
	public void onBackPressed() {

        // In DEFAULT mode both drawerLayout checks run before the back stack size is looked at.
        // NO_DRAWER skips them.
        if(drawerMode.equals(DrawerMode.DEFAULT)){
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                // Closing an open drawer uses up the back press, so no fragment is popped.
                drawerLayout.closeDrawer(leftDrawer, true);
            }else if(drawerLayout.isDrawerOpen(GravityCompat.END)){
                drawerLayout.closeDrawer(rightDrawer, true);
            }else{
                // The back stack size picks the path: 1 finishes the activity, more than 1 pops it,
                // anything else calls NavigationFragment.onBackStackEmpty().
                if(getSupportFragmentManager().getBackStackEntryCount() == 1){
                    finish();
                }else if(getSupportFragmentManager().getBackStackEntryCount()>1){
                    getSupportFragmentManager().popBackStack();
                }else{
                    NavigationFragment.onBackStackEmpty(this);
                }
            }
        }else if(drawerMode.equals(DrawerMode.NO_DRAWER)){
            if(getSupportFragmentManager().getBackStackEntryCount() == 1){
                finish();
            }else if(getSupportFragmentManager().getBackStackEntryCount()>1){
                getSupportFragmentManager().popBackStack();
            }else{
                NavigationFragment.onBackStackEmpty(this);
            }
        }

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        if(drawerMode.equals(DrawerMode.DEFAULT)){
            drawerToggle.onConfigurationChanged(newConfig);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each case must set the content view before setupToolbar runs, because setupToolbar looks
		// for the main_toolbar stub in that view.
		switch (drawerMode) {
			case DEFAULT:
				setContentView(R.layout.page_base_drawer);
				mainContentArea = (FrameLayout) findViewById(R.id.main_content_area);
				setupToolbar();

				//drawer determination
				if (findViewById(R.id.dummyCheckerNavigationView) != null) {
					// The checker view's presence marks a non-tablet layout; the result is a
					// static flag that the fragments read later.
					DeviceProfile.isTablet = false;
				} else {
					DeviceProfile.isTablet = true;
					getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
				}

				drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
				leftDrawer = findViewById(R.id.leftDrawerContainer);
				rightDrawer = findViewById(R.id.rightDrawerContainer);

				// Set up navigation drawer toggle listener.
				drawerToggle = new AppDrawerToggle(this, this, drawerLayout, R.string.SYSTEM_DRAWER_OPEN, R.string.SYSTEM_DRAWER_CLOSE);
				drawerLayout.addDrawerListener(drawerToggle);

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// This uses replace rather than add, so after re-creation the left menu holds one
				// fresh NavigationFragment tagged "menu" instead of two.
				transaction.replace(R.id.leftMenu, new NavigationFragment(), "menu");
				transaction.commit();

				break;
			case NO_DRAWER:
				setContentView(R.layout.page_base);
				mainContentArea = (FrameLayout) findViewById(R.id.main_content_area);
				setupToolbar();
				DeviceProfile.isTablet = findViewById(R.id.dummyCheckerNavigationView) == null;
				break;
			// Not reached with DrawerMode's two values; it sets the layout but leaves the toolbar,
			// drawer and content area fields unset.
			default:
				setContentView(R.layout.page_base_drawer);
				break;
		}

		// A missing key yields 0, which matches the field's initial value.
		if (savedInstanceState != null) {
			selectedDrawerPosition = savedInstanceState.getInt(SELECTED_NAVIGATION_DRAWER_POSITION);
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		// This runs before onCreate, so the activity works on the context that
		// SystemHelper.withLocale builds for SYSTEM_Global.getLocale().
		super.attachBaseContext(SystemHelper.withLocale(base, SYSTEM_Global.getLocale()));
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads the same value as onCreate does; the default of 0 covers a bundle that lacks the
		// key.
		selectedDrawerPosition = savedInstanceState.getInt(SELECTED_NAVIGATION_DRAWER_POSITION, 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_NAVIGATION_DRAWER_POSITION, selectedDrawerPosition);
	}

    public enum DrawerMode {
        DEFAULT,
        NO_DRAWER
    }

    public enum ToolbarStyle {
        DEFAULT,
        WITH_NO_SHADOW,
        WITH_COLLAPSE_IMAGE
    }

}
