/*
 * News screen that can open the language screen or close itself. onActivityCreated finds the
 * drawer, the right drawer container and the toolbar in the host activity. It locks the right
 * drawer closed and installs a back arrow whose listener class depends on DeviceProfile.isTablet.
 * The buttonOpen handler swaps a LanguageFragment into the content area and records it on the back
 * stack.
 */
package app.menu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import my.com.sains.jkrscompetencyworkshop2021.R;

public class NewsContentFragment extends Fragment {

public View rightDrawerContainer;
public DrawerLayout drawerLayout;
public Toolbar toolbar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//find handles
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer);
        rightDrawerContainer = getActivity().findViewById(R.id.rightDrawerContainer);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

		//set properties
        getActivity().setTitle(getString(R.string.label_news));

		// Only the right drawer is locked here, and the left drawer's lock mode is left as it was.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerContainer);
        if(!DeviceProfile.isTablet){
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
            toolbar.setNavigationOnClickListener(new NewsBackClickListener(this));
        }else{
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
            toolbar.setNavigationOnClickListener(new NewsBackClickListenerAlt(this));
        }

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.page_news, container, false);

		Button buttonLanguage = (Button) view.findViewById(R.id.buttonLanguage);
		// Under BaseDrawerActivity, a back stack of one entry finishes the activity and a larger
		// one pops a single entry, so this button either leaves the page or returns to the
		// previous fragment.
		buttonLanguage.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	//close this
                getActivity().onBackPressed();
		    }
		});

        // Puts a new LanguageFragment into main_content_area under the tag FRAGMENT_Sample2. On
        // phones it then closes the START drawer.
        Button buttonOpen = (Button) view.findViewById(R.id.buttonOpen);
        buttonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//open LanguageFragment
                LanguageFragment newFragment = new LanguageFragment();
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                transaction.replace(R.id.main_content_area, newFragment, "FRAGMENT_Sample2");
                // Example: if this fragment already sits on the back stack as entry 1, the
                // LanguageFragment makes it 2 and back pops to this screen; if there was no entry
                // before, the count becomes 1 and back finishes the activity.
                transaction.addToBackStack(null);
                transaction.commit();

                //close drawer if not tablet
                if(!DeviceProfile.isTablet){
                    // This uses the drawerLayout set in onActivityCreated, so a click before that
                    // method has run would find it null.
                    drawerLayout.closeDrawer(Gravity.START);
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
