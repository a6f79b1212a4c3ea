/*
 * Screen with two buttons that switch the app language between English and Malay by starting the
 * splash screen again. onActivityCreated finds the drawer, the right drawer container and the
 * toolbar in the host activity. It locks the right drawer closed and puts a back arrow in the
 * toolbar. The button handlers read drawerLayout, so they depend on onActivityCreated having run
 * before any click.
 */
package app.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.PAGE_SplashScreen;
import my.gov.norlenix.jkr.SYSTEM_Global;

public class LanguageFragment extends Fragment {

public View rightDrawerContainer;
public DrawerLayout drawerLayout;
public Toolbar toolbar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//find handles
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer);
        // These views belong to the activity layout, not to this fragment, so they can only be
        // found once the activity exists.
        rightDrawerContainer = getActivity().findViewById(R.id.rightDrawerContainer);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

		//set properties
        getActivity().setTitle(getString(R.string.label_language));

		// Keeps the right drawer shut while this screen is shown.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerContainer);
        // Both branches set the same icon and only the listener class differs; each listener calls
        // onBackPressed.
        if(!DeviceProfile.isTablet){
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
            toolbar.setNavigationOnClickListener(new LanguageBackClickListener(this));
        }else{
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
            toolbar.setNavigationOnClickListener(new LanguageBackClickListenerAlt(this));
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Reuses the page_news layout and sets the button texts here instead of taking them from
		// the layout.
		final View view = inflater.inflate(R.layout.page_news, container, false);

		Button buttonLanguage = (Button) view.findViewById(R.id.buttonLanguage);
		buttonLanguage.setText("change to en");
		buttonLanguage.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
                // Test Language Changer
                if (!SYSTEM_Global.getLocale().trim().toUpperCase().equals("EN")) {
                    //close drawer if not tablet
                    if (!DeviceProfile.isTablet) {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                    // The locale is compared trimmed and upper-cased, so " en" counts as English
                    // and the click does nothing; otherwise the home-page exit flag and the forced
                    // locale are stored before the splash screen is started.
                    SYSTEM_Global.setHomePageExit(true);
                    SYSTEM_Global.setForceLocale("en");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PAGE_SplashScreen.class);
                    // CLEAR_TOP removes the activities above an existing splash screen instance in
                    // the task instead of stacking another one on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
		    }
		});

        Button buttonOpen = (Button) view.findViewById(R.id.buttonOpen);
        buttonOpen.setText("change to bm");
        buttonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Test Language Changer
                if (!SYSTEM_Global.getLocale().trim().toUpperCase().equals("MS")) {
                    //close drawer if not tablet
                    if (!DeviceProfile.isTablet) {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                    SYSTEM_Global.setHomePageExit(true);
                    // Same flow as the English button, except that it checks for MS and forces ms.
                    SYSTEM_Global.setForceLocale("ms");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PAGE_SplashScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

		
		return view;
	}

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		// The lifecycle overrides below only call through to Fragment.
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
