/*
 * Test page fragment that wires the host activity's toolbar and drawers and offers three demo
 * buttons. onCreate turns on the options menu, and onActivityCreated looks up the drawer layout,
 * both drawer containers and the toolbar in the activity. onOptionsItemSelected and
 * onCreateOptionsMenu use those fields, so they need onActivityCreated to have run first. The
 * logout menu item closes the left drawer and opens the right one. The buttons show a language
 * radio dialog, a cancelable loading dialog, and a download that first needs storage read
 * permission and reports progress in a progress dialog.
 */
package app.menu;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Random;

import my.gov.norlenix.jkr.lib.dialog.LoadingDialogFragment;
import my.gov.norlenix.jkr.lib.dialog.PopupDialogFragment;
import my.gov.norlenix.jkr.lib.dialog.ProgressDialogFragment;
import my.gov.norlenix.jkr.lib.network.DownloadTask;
import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.SYSTEM_Global;
import my.gov.norlenix.jkr.lib.tool.SystemHelper;

public class TestPageFragment extends Fragment{

    /**
     * These views are found in the activity's layout, not this fragment's, and are set in
     * onActivityCreated.
     */
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public View leftDrawerContainer;
    public View rightDrawerContainer;
    /**
     * Index into the Language string array that the language dialog shows as checked; 0 unless the
     * locale is MS, then 1.
     */
    public int languageIndex = 0;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.drawerLayout = (DrawerLayout) this.getActivity().findViewById(R.id.drawer);
        this.leftDrawerContainer = this.getActivity().findViewById(R.id.leftDrawerContainer);
        this.rightDrawerContainer = this.getActivity().findViewById(R.id.rightDrawerContainer);

        this.toolbar = this.getActivity().findViewById(R.id.toolbar);
        this.getActivity().setTitle(getString(R.string.label_home));

        // Phones get a drawer icon that opens the start drawer; tablets get no icon and a listener
        // that does nothing.
        if(!DeviceProfile.isTablet) {
            this.toolbar.setNavigationIcon(R.drawable.ic_drawer);
            this.toolbar.setNavigationOnClickListener(new OpenDrawerListener(this));
        } else {
            this.toolbar.setNavigationIcon(null);
            this.toolbar.setNavigationOnClickListener(new NoOpClickListener(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_logout:

                // Both calls animate: the left drawer closes and the right one opens in its place;
                // returning true marks the item handled.
                this.drawerLayout.closeDrawer(this.leftDrawerContainer, true);
                this.drawerLayout.openDrawer(this.rightDrawerContainer, true);

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_main, menu);
        // Clicks on the action view do not reach onOptionsItemSelected by themselves.
        final MenuItem logout = menu.findItem(R.id.action_logout);
        // The menu item must declare an action view, or getActionView() returns null here.
        logout.getActionView().setOnClickListener(v -> onOptionsItemSelected(logout));

        // The right drawer is locked closed unless the end drawer is open at
        // the time the menu is created.
        this.drawerLayout.setDrawerLockMode(
            this.drawerLayout.isDrawerOpen(GravityCompat.END) ? this.drawerLayout.LOCK_MODE_UNLOCKED : this.drawerLayout.LOCK_MODE_LOCKED_CLOSED,
            this.rightDrawerContainer
        );

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned root to the
        // container.
        View rootView = inflater.inflate(R.layout.page_test, container, false);

        Button buttonLanguage = rootView.findViewById(R.id.buttonLanguage);
        buttonLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final TestPageFragment page = TestPageFragment.this;

                final PopupDialogFragment dialog = new PopupDialogFragment();
                dialog.radioStyle = true;

                String[] languages = page.getResources().getStringArray(R.array.Language);

                // Compared in upper case, so "ms" or "MS" selects index 1; other locales keep the
                // current index.
                if (SYSTEM_Global.getLocale().toUpperCase().equals("MS")) {
                    page.languageIndex = 1;
                }

                // OK goes on the negative button and Cancel on the positive one; both listeners
                // only dismiss, and item clicks go to a listener that does nothing, so the dialog
                // leaves languageIndex as it is.
                dialog.negativeText = page.getString(R.string.SYSTEM_OK);
                dialog.negativeListener = new DialogDismissListener(page);
                dialog.positiveText = page.getString(R.string.SYSTEM_CANCEL);
                dialog.positiveListener = new DialogCancelListener(page);
                dialog.items = languages;
                dialog.checkedItem = page.languageIndex;
                dialog.itemListener = new DialogNoOpListener(page);

                dialog.show(page.getActivity().getSupportFragmentManager(), "");

            }
        });

        Button buttonDialog = rootView.findViewById(R.id.buttonDialog);
        buttonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final LoadingDialogFragment progressBox = new LoadingDialogFragment();
                progressBox.message = "Loading";
                progressBox.show(TestPageFragment.this.getActivity().getSupportFragmentManager(), "PROGRESS");
                // Set after show so Back can close the dialog; nothing else in this listener
                // dismisses it.
                progressBox.setCancelable(true);
            }
        });

        Button buttonDownload = rootView.findViewById(R.id.buttonDownload);
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only read permission is checked; if missing, both storage permissions are
                // requested with code 100 and nothing downloads on this tap, so the user must tap
                // again once granted.
                boolean readGranted = (
                    ContextCompat.checkSelfPermission(TestPageFragment.this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                );

                if (!readGranted){
                    TestPageFragment.this.requestPermissions(
                        new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        100
                    );
                }

                if (readGranted) {
                    final DownloadTask downloadTask = new DownloadTask();

                    // LinkedHashMap keeps insertion order, so iteration yields page before
                    // guest_directory.
                    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                    params.put("page", "1");
                    params.put("guest_directory", "AGENCY");

                    final ProgressDialogFragment progressBox = new ProgressDialogFragment();
                    progressBox.task = downloadTask;
                    progressBox.show(TestPageFragment.this.getActivity().getSupportFragmentManager(), "LOADING");

                    // Public Downloads directory on shared storage, the reason storage permission
                    // is checked first.
                    String directory = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                    ).getAbsolutePath();

                    // nextInt(30000) yields 0 to 29999, so gen ranges from 1 to 30000 and most
                    // taps request a different URL.
                    String url = "http://10.0.2.2/Cordova_Framework7_Research_1.3.7z?gen=" + (new Random().nextInt(30000) + 1);

                    // The activity is kept here: once the user leaves this page, getActivity()
                    // returns null while the download goes on.
                    final FragmentActivity activity = TestPageFragment.this.getActivity();

                    DownloadTask.DownloadListener listener = new DownloadTask.DownloadListener() {
                        @Override
                        public void onSuccess(String result) {
                            // The progress dialog is dismissed before the result goes to
                            // showIfError, on success and on error alike.
                            progressBox.dismiss();
                            SystemHelper.showIfError(activity, result).booleanValue();
                        }

                        @Override
                        public void onError(String error) {
                            progressBox.dismiss();
                            SystemHelper.showIfError(activity, error);
                        }

                        @Override
                        public void onProgress(final String... progress) {

                            // View updates are posted to the UI thread, the only thread allowed to
                            // change views; activity is the reference kept above.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // progress[0] is the amount done and progress[1] the total,
                                    // both as strings; integer division gives e.g. 512 of 2048 ->
                                    // 25%, in long so large files do not overflow; an unknown or
                                    // zero total shows 0%.
                                    long total = Long.parseLong(progress[1]);
                                    int percent = total > 0 ? (int) (Long.parseLong(progress[0]) * 100 / total) : 0;
                                    progressBox.percentView.setText(new StringBuilder().append(percent).append("%").toString());
                                    progressBox.sizeView.setText(Integer.parseInt(progress[0]) + "/" + Integer.parseInt(progress[1]));
                                    progressBox.progressBar.setProgress(percent);
                                }
                            });
                        }
                    };

                    // All task fields are set before execute(), which starts the download.
                    downloadTask.url = url;
                    downloadTask.params = params;
                    downloadTask.directory = directory;
                    downloadTask.fileName = "Cordova_Framework7_Research_1.3.7z";
                    downloadTask.listener = listener;
                    downloadTask.execute();
                }

            }
        });

        return rootView;
    }

    /**
     * The remaining lifecycle overrides only call through to Fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100: {

                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE as listed
                // first in the request. An empty array, as when the request is interrupted, also
                // shows the toast, and the download is not restarted here.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    Toast
                        .makeText(
                            this.getActivity(),
                            "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",
                            Toast.LENGTH_LONG
                        )
                        .show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
