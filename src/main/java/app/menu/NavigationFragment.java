package app.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.lib.tool.ParcelableArrayMap;

/**
 * Drawer menu with a GENERAL header and Home and News entries, rebuilt on every resume.
 */
public class NavigationFragment extends Fragment {

	public DrawerLayout drawerLayout;
	public NavigationListener callbacks;
	public RecyclerView menuView;
	public RecyclerView.Adapter menuAdapter;

	public interface NavigationListener {

	}

	public static final int HOME_POSITION = 0;

	/**
	 * Back with an empty back stack leaves the screen.
	 */
	public static void onBackStackEmpty(FragmentActivity activity) {
		activity.finish();
	}

	/**
	 * Populates the drawer menu with the given items.
	 * @param menuItems Menu items to show.
	 * @return true if menu is successfully populated, false otherwise.
	 */
	public boolean populateMenu(List<ParcelableArrayMap> menuItems) {
		try {
			// Ids are trimmed and upper-cased before matching, so "home" matches "HOME". Unknown
			// ids return without closing the drawer.
			DrawerMenuAdapter.OnMenuItemClickListener onItemClickListener = new DrawerMenuAdapter.OnMenuItemClickListener() {
				public void onMenuItemClick(ParcelableArrayMap item) {
					switch(item.values.getOrDefault("id", null).trim().toUpperCase()) {
						case "HOME":
							// Home trims the back stack to size HOME_POSITION and News to
							// HOME_POSITION + 1 before each adds its own entry.
							popBackStackTo(HOME_POSITION); // clear the back stack
							TestPageFragment fragment = new TestPageFragment();
							FragmentManager manager = getActivity().getSupportFragmentManager();
							FragmentTransaction transaction = manager.beginTransaction();
							transaction.replace(R.id.main_content_area, fragment, "FRAGMENT_Sample1");
							transaction.addToBackStack(null); // add the transaction to the back stack
							transaction.commit();
							// On tablets this returns before the drawer is closed; on phones the
							// break reaches the close call below.
							if (DeviceProfile.isTablet) {
								return;
							}
							break;
						case "NEWS":
							popBackStackTo(HOME_POSITION + 1); // clear the back stack
							NewsContentFragment newsFragment = new NewsContentFragment();
							FragmentManager newsManager = getActivity().getSupportFragmentManager();
							FragmentTransaction newsTransaction = newsManager.beginTransaction();
							newsTransaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_left, R.anim.slide_right, R.anim.slide_right);
							newsTransaction.replace(R.id.main_content_area, newsFragment, "FRAGMENT_Sample2");
							newsTransaction.addToBackStack(null); // add the transaction to the back stack
							newsTransaction.commit();
							if (DeviceProfile.isTablet) {
								return;
							}
							break;
						default:
							return;
					}
					// Reached only from HOME or NEWS on a non-tablet device.
					drawerLayout.closeDrawer(GravityCompat.START);
				}
			};

			// Any exception in this setup makes the method return false; onResume ignores the
			// result.
			menuAdapter = new DrawerMenuAdapter(menuItems, onItemClickListener);
			menuView.setAdapter(menuAdapter);
			menuView.setHasFixedSize(true);
			menuView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh list and adapter are built on each resume, so entries are replaced rather than
		// added twice.
		List<ParcelableArrayMap> menuItems = new ArrayList<ParcelableArrayMap>();

		ArrayMap<String, String> menu = new ArrayMap<>();
		menu.put("id","general");
		menu.put("icon", "");
		menu.put("title","GENERAL");
		ParcelableArrayMap parcel_1 = new ParcelableArrayMap(DrawerMenuAdapter.TYPE_HEADER, menu);
		menuItems.add(parcel_1);

		ArrayMap<String, String> menu2 = new ArrayMap<>();
		menu2.put("id","home");
		menu2.put("icon", "ic_action_bookmark");
		menu2.put("title","Home");
		ParcelableArrayMap parcel_2 = new ParcelableArrayMap(DrawerMenuAdapter.TYPE_ITEM, menu2);
		menuItems.add(parcel_2);

		ArrayMap<String, String> menu3 = new ArrayMap<>();
		menu3.put("id","news");
		menu3.put("icon", "ic_action_bookmark");
		menu3.put("title","News");
		ParcelableArrayMap parcel_3 = new ParcelableArrayMap(DrawerMenuAdapter.TYPE_ITEM, menu3);
		menuItems.add(parcel_3);

		this.populateMenu(menuItems);

		menuAdapter.notifyDataSetChanged();

	}

	/**
	 * Helper method to clear the back stack of all the entries above newSize.
	 * @param newSize The new number of entries in the back stack list.
	 */
	public void popBackStackTo(int newSize) {
		// Pops once for each index at or above newSize, which is size minus newSize times
		// when size is larger. For example, size 3 and newSize 1 gives 2 calls; newSize at or
		// above size gives none.
		int size = getActivity().getSupportFragmentManager().getBackStackEntryCount();
		for (int i = 0; i < size; i++) {
			if (i >= newSize) {
				if (newSize != HOME_POSITION) {
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The click handler in populateMenu uses this to close the drawer.
		drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// If the activity does not implement NavigationListener, callbacks stays null and the
			// exception is swallowed.
			callbacks = (NavigationListener) context;
		}
		catch (ClassCastException ex) {
		} // Empty interface
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.page_drawer_recyclerview, container, false);
		menuView = (RecyclerView) rootView.findViewById(R.id.menuView);
		// Attaching an empty adapter now means the list has an adapter before onResume fills it.
		populateMenu(new ArrayList<ParcelableArrayMap>()); // Initialise with no menu item first.
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
