/*
 * Shows the home screen as a grid of fixed menu tiles and offers logout from the toolbar menu.
 * onCreateView inflates the layout and keeps the RecyclerView, and onActivityCreated sets up the
 * activity's toolbar. Each onResume rebuilds the tile list and hands it to MenuAdapter, together
 * with a MenuItemClickHandler that opens the chosen page. Each tile URL is an ApiEndpoints address
 * with the passcode query appended by buildUrl. Logging out blanks the session values in
 * SYSTEM_Global, starts PAGE_Login and finishes the host activity.
 */
package app.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import my.gov.norlenix.jkr.lib.dialog.PopupDialogFragment;
import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.PAGE_Home;
import my.gov.norlenix.jkr.PAGE_Login;
import my.gov.norlenix.jkr.SYSTEM_Global;
import my.gov.norlenix.jkr.lib.tool.ParcelableArrayMap;

public class HomeFragment extends Fragment implements PAGE_Home.BackPressHandler {

	public RecyclerView recyclerView;
	public RecyclerView.Adapter menuAdapter;
	public SwipeRefreshLayout swipeRefresh;

	/**
	 * Field initializers run when the fragment is constructed, so both queries hold the encrypted
	 * passcode as it was at that moment. Here code and passcode carry the same value.
	 */
	public String myDetailQuery = "code=" + SYSTEM_Global.getEncryptedPasscode() + "&passcode=" + SYSTEM_Global.getEncryptedPasscode();
	public String query = "passcode="+SYSTEM_Global.getEncryptedPasscode();
	
	public void showLogoutDialog() {
		PopupDialogFragment logoutDialog = new PopupDialogFragment();
		logoutDialog.radioStyle = false;
		logoutDialog.message = getString(R.string.SYSTEM_LOGOUT_MESSAGE);

		// Show a confirmation dialog. If OK is pressed, clean up the session (passcode), start PAGE_Login and finish the current activity.
		logoutDialog.negativeText		= getString(R.string.SYSTEM_OK);
		// The OK label is set on the negative button, so the logout work sits in negativeListener,
		// while positiveText and positiveListener carry Cancel.
		logoutDialog.negativeListener	= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SYSTEM_Global.setPasscode("");
				SYSTEM_Global.setEncryptedPasscode("");
				SYSTEM_Global.setUserId("");
				SYSTEM_Global.setMobileVersion("");
				SYSTEM_Global.setMobileVersionAndroid("");
				SYSTEM_Global.setHomePageExit(false);

				Intent intent = new Intent();
				intent.setClass(getActivity(), PAGE_Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Finishing the host activity removes the home screen from the task, so going back
				// from PAGE_Login cannot return to it.
				getActivity().finish();
			}
		};
		logoutDialog.positiveText	= getString(R.string.SYSTEM_CANCEL);
		logoutDialog.positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the popup and leaves the session values untouched.
				logoutDialog.dismiss();
			}
		};
		logoutDialog.show(getActivity().getSupportFragmentManager(), "");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle("");

		// The toolbar belongs to the activity layout, not to this fragment's view, so it is looked
		// up on the activity once the activity exists.
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// With home-as-up off and no navigation icon, no navigation button is shown, and
		// NavClickListener does nothing on click in any case.
		toolbar.setNavigationIcon(null);
		toolbar.setNavigationOnClickListener(new NavClickListener(this));
	}

	/**
	 * Set in onActivityCreated and null before then.
	 */
	public Toolbar toolbar;

	@Override
	public void onResume() {
		super.onResume();

		// The list is rebuilt on every resume, with seven tiles in insertion order: announcement,
		// schedule, venue, waktu solat, QR scanner, my detail and contact. The URLs reuse the
		// query strings fixed when the fragment was built.
		List<ParcelableArrayMap> menuItems = new ArrayList<ParcelableArrayMap>();

		// Every tile has the same seven keys, but only menu_type, image, title and website are
		// filled. Type 8 selects MenuAdapter's Type8ViewHolder and the link branch in
		// MenuItemClickHandler.
		ArrayMap menu = new ArrayMap<>();
		menu.put("menu_type", "link");
		menu.put("image", "icon_announcement");
		menu.put("title", getString(R.string.menu_announcement));
		menu.put("company", "");
		menu.put("website", "" + buildUrl(ApiEndpoints.getUrl("GET_ANNOUNCEMENT"), query));
		menu.put("package_name", "");
		menu.put("download_url", "");
		ParcelableArrayMap parcel_1 = new ParcelableArrayMap(8, menu);
		menuItems.add(parcel_1);

		ArrayMap menu2 = new ArrayMap<>();
		menu2.put("menu_type", "link");
		menu2.put("image", "icon_schedule");
		menu2.put("title", getString(R.string.menu_schedule));
		menu2.put("company", "");
		menu2.put("website", "" + buildUrl(ApiEndpoints.getUrl("GET_SCHEDULE"), query));
		menu2.put("package_name", "");
		menu2.put("download_url", "");
		ParcelableArrayMap parcel_2 = new ParcelableArrayMap(8, menu2);
		menuItems.add(parcel_2);

		ArrayMap menu3 = new ArrayMap<>();
		menu3.put("menu_type", "link");
		menu3.put("image", "icon_venue");
		menu3.put("title", getString(R.string.menu_venue));
		menu3.put("company", "");
		menu3.put("website", "" + buildUrl(ApiEndpoints.getUrl("GET_VENUE"), query));
		menu3.put("package_name", "");
		menu3.put("download_url", "");
		ParcelableArrayMap parcel_3 = new ParcelableArrayMap(8, menu3);
		menuItems.add(parcel_3);

		// menu5 is added before menu4, so the waktu solat tile appears ahead of the QR tile.
		ArrayMap menu5 = new ArrayMap<>();
		menu5.put("menu_type", "link");
		menu5.put("image", "icon_solat");
		menu5.put("title", getString(R.string.menu_waktu_solat));
		menu5.put("company", "");
		menu5.put("website", "" + buildUrl(ApiEndpoints.getUrl("GET_WAKTU_SOLAT"), query));
		menu5.put("package_name", "");
		menu5.put("download_url", "");
		ParcelableArrayMap parcel_5 = new ParcelableArrayMap(8, menu5);
		menuItems.add(parcel_5);

		ArrayMap<String, String> menu4 = new ArrayMap<>();
		menu4.put("menu_type", "link");
		menu4.put("image", "icon_qrcode");
		menu4.put("title", getString(R.string.menu_qr_scanner));
		menu4.put("company", "");
		// This tile has no website. MenuItemClickHandler opens the QR scanner for it only when its
		// title reads QR SCANNER after trimming and uppercasing.
		menu4.put("website", "");
		menu4.put("package_name", "");
		menu4.put("download_url", "");
		ParcelableArrayMap parcel_4 = new ParcelableArrayMap(8, menu4);
		menuItems.add(parcel_4);

		ArrayMap menu7 = new ArrayMap<>();
		menu7.put("menu_type", "link");
		menu7.put("image", "icon_details");
		menu7.put("title", getString(R.string.menu_my_detail));
		menu7.put("company", "");
		// The my-detail tile uses myDetailQuery, which adds a code parameter next to passcode.
		menu7.put("website", "" + buildUrl(ApiEndpoints.getUrl("GET_MY_DETAIL"), myDetailQuery));
		menu7.put("package_name", "");
		menu7.put("download_url", "");
		ParcelableArrayMap parcel7 = new ParcelableArrayMap(8, menu7);
		menuItems.add(parcel7);

		ArrayMap menu8 = new ArrayMap<>();
		menu8.put("menu_type", "link");
		menu8.put("image", "icon_contact");
		menu8.put("title", getString(R.string.menu_contact_secretariat));
		menu8.put("company", "");
		menu8.put("website", "" + buildUrl(ApiEndpoints.getUrl("GET_CONTACT_SECRETARIAT"), query));
		menu8.put("package_name", "");
		menu8.put("download_url", "");
		ParcelableArrayMap parcel8 = new ParcelableArrayMap(8, menu8);
		menuItems.add(parcel8);

		// Any exception during adapter setup is swallowed, so the grid keeps whatever adapter it
		// had before.
		try {
			// The handler keeps this fragment so that a tile click can start activities from it.
			MenuAdapter.OnItemClickListener menuhandler = new MenuItemClickHandler(this);
			
			menuAdapter = new MenuAdapter(menuItems, menuhandler);
			recyclerView.setAdapter(menuAdapter);
			recyclerView.setHasFixedSize(true);
			// The seven tiles fill three rows on phones (3, 3, 1) and four rows on tablets (2, 2,
			// 2, 1).
			if(!DeviceProfile.isTablet){
				recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
			}else{
				recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
			}
		} catch (Exception ex) {

		}

	}

	@Override
	public boolean handleBackPress(){
		   // Returns false for every back press, and the fragment adds no back handling of its
		   // own.
		   return false;
	   	}
	
	/**
	 * Both inputs are trimmed first, and then params is joined with ? when url has no query yet,
	 * or with & when it already has one. With params passcode=P, list becomes list?passcode=P and
	 * list?x=1 becomes list?x=1&passcode=P. A null url or params throws on trim.
	 */
	public String buildUrl(String url, String params){
		url = url.trim();
		params = params.trim();
		
		String tempUrl = "";
		
		if(url.contains("?")) {//alr has parameter
			tempUrl = url + "&" + params;
		}
		else{// still presumed to not have any parameter
			tempUrl = url + "?" + params;
		}
		return tempUrl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call is needed for onCreateOptionsMenu to run, and that method installs the logout
		// item.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.page_home, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		// Pull-to-refresh is disabled, and if a refresh starts anyway the listener only stops the
		// spinner.
		swipeRefresh.setEnabled(false);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeRefresh.setRefreshing(false);
			}
		});
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);
		MenuItem item = menu.findItem(R.id.action_logout);
		// The logout item uses a TextView as its action view, so clicks on it call
		// showLogoutDialog directly, and onOptionsItemSelected covers the item when it is picked
		// as a menu entry. The cast fails if the menu gives that item a different view type.
		TextView textView = (TextView) item.getActionView();
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLogoutDialog();
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_logout:
				showLogoutDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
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
