/*
 * Landing activity without a drawer that shows HomeFragment in the base class's content area and
 * re-registers the push token with the server each time it resumes. Back presses go first to the
 * visible fragment when it implements BackPressHandler. Default back handling runs only when that
 * handler returns false or the fragment does not implement it.
 */
package my.gov.norlenix.jkr;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.menu.ApiEndpoints;
import app.menu.BaseDrawerActivity;
import app.menu.DeviceProfile;
import app.menu.HomeFragment;

public class PAGE_Home extends BaseDrawerActivity {
    public PAGE_Home() {
        drawerMode = DrawerMode.NO_DRAWER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The fragment is added only when the back stack is empty, so a recreated activity whose
        // restored back stack holds the fragment does not add a second copy.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            // Set the Home fragment as the activity's content.
            Fragment homeFragment = new HomeFragment();

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(mainContentArea.getId(), homeFragment, "FRAGMENT_Home");
            // With the fragment on the back stack, the first default back press pops it and leaves
            // the content area empty; a further press closes the activity.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(mainContentArea.getId());
        // A true return from handleBackPress consumes the press.
        if (!(fragment instanceof PAGE_Home.BackPressHandler) ||
                !((PAGE_Home.BackPressHandler) fragment).handleBackPress()) {
            super.onBackPressed();
        }
    }

    public interface BackPressHandler {
        boolean handleBackPress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Uses the same HttpPostTask and endpoint as onNewToken; the reply is ignored and any
            // exception is swallowed.
            AsyncTask<String, String, String> taskDevice = new MyFirebaseMessagingService.HttpPostTask();
            String paramQuery = DeviceProfile.buildAuthQuery();
            taskDevice.execute(ApiEndpoints.getUrl("GET_NOTIFICATION_TOKEN_REGISTER"), paramQuery);
        } catch (Exception e) {

        }
    }
}
