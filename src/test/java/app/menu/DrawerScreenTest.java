/*
 * Drives the drawer activity under Robolectric. Each test builds it with start(), opens pages by
 * clicking rows of the navigation menu, and checks the fragment in the main content area, its
 * dialogs and the title. Drawer slides and posted work do not run on their own, so each click is
 * followed by settle(). Some tests force a locale or grant storage permissions on the shared
 * application before checking the result.
 */
package app.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.app.Dialog;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import my.gov.norlenix.jkr.lib.dialog.LoadingDialogFragment;
import my.gov.norlenix.jkr.lib.dialog.PopupDialogFragment;
import my.gov.norlenix.jkr.lib.dialog.ProgressDialogFragment;
import my.gov.norlenix.jkr.lib.network.DownloadTask;
import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.PAGE_SplashScreen;
import my.gov.norlenix.jkr.SYSTEM_Global;

/** Jobs 20-23: the drawer screen, its Home and News pages and the language change. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreenTest {

    /**
     * setup() takes the activity through create, start and resume, and the resumed instance is
     * returned.
     */
    static BaseDrawerActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseDrawerActivity.class);
        return Robolectric.buildActivity(BaseDrawerActivity.class, intent).setup().get();
    }

    /** Runs posted work; drawer slides settle only through computeScroll, which Robolectric never draws. */
    static void settle(BaseDrawerActivity a) {
        // Three rounds of one simulated second give posted transactions and the slide time to run,
        // and each computeScroll advances the slide another step. The final idle runs anything the
        // last step posted.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            a.drawerLayout.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Position indexes the children of the fragment tagged menu, so 0 is the GENERAL header and 1
     * and 2 are Home and News, as the first test checks.
     */
    static View menuRow(BaseDrawerActivity a, int position) {
        NavigationFragment nav = (NavigationFragment) a.getSupportFragmentManager().findFragmentByTag("menu");
        return nav.menuView.getChildAt(position);
    }

    /**
     * The page is whatever fragment now fills main_content_area, so after a back press it reflects
     * the popped back stack.
     */
    static Fragment page(BaseDrawerActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_content_area);
    }

    static void click(BaseDrawerActivity a, View v) {
        v.performClick();
        settle(a);
    }

    /**
     * The id is looked up in the current page's view, so the same id can name different buttons on
     * Home and News.
     */
    static void click(BaseDrawerActivity a, int id) {
        click(a, page(a).requireView().findViewById(id));
    }

    @Test
    public void drawerShowsMenuAndBackClosesDrawerThenPopsThenFinishes() {
        BaseDrawerActivity a = start();
        assertSame(a.toolbar, a.findViewById(R.id.toolbar));
        assertNotNull(a.getSupportActionBar());
        String[] titles = {"GENERAL", "Home", "News"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) menuRow(a, i).findViewById(R.id.txtTitle)).getText().toString());
        }
        assertNotNull(((ImageView) menuRow(a, 1).findViewById(R.id.imgIcon)).getDrawable());

        // Opening without animation and then pressing back checks that back closes the drawer
        // first and does not finish the activity.
        a.drawerLayout.openDrawer(GravityCompat.START, false);
        settle(a);
        a.onBackPressed();
        settle(a);
        assertFalse(a.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(a.isFinishing());

        // Home then News leave two back stack entries. The first back is expected to return to
        // Home and the second to finish the activity.
        click(a, menuRow(a, 1).findViewById(R.id.cv));
        click(a, menuRow(a, 2).findViewById(R.id.cv));
        assertTrue(page(a) instanceof NewsContentFragment);
        assertEquals(2, a.getSupportFragmentManager().getBackStackEntryCount());
        a.onBackPressed();
        settle(a);
        assertTrue(page(a) instanceof TestPageFragment);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void homePageShowsLanguageAndLoadingPopupsAndLogoutOpensRightDrawer() {
        // With ms forced before start, the Home title is Malay, and the language list checks row
        // 1, which holds Malay.
        SYSTEM_Global.setForceLocale("ms");
        BaseDrawerActivity a = start();
        click(a, menuRow(a, 1).findViewById(R.id.cv));
        assertTrue(page(a) instanceof TestPageFragment);
        assertEquals("Utama", a.getTitle().toString());

        click(a, R.id.buttonLanguage);
        PopupDialogFragment languages = (PopupDialogFragment) a.getSupportFragmentManager().findFragmentByTag("");
        ListView list = languages.dialog.findViewById(R.id.lvPopupDialogBody);
        assertEquals(2, list.getCount());
        assertEquals("Bahasa Melayu", list.getItemAtPosition(1));
        assertEquals(1, list.getCheckedItemPosition());

        click(a, R.id.buttonDialog);
        LoadingDialogFragment loading = (LoadingDialogFragment) a.getSupportFragmentManager().findFragmentByTag("PROGRESS");
        assertTrue(loading.getDialog().isShowing());
        // Back is sent to the dialog itself rather than the activity; its fragment is then
        // expected to be removed.
        loading.getDialog().onBackPressed();
        settle(a);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("PROGRESS")); // so it does not come back

        // Logout is found on the activity because it is not part of the page's view.
        click(a, a.findViewById(R.id.action_logout));
        assertTrue(a.drawerLayout.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void homeDownloadAsksStoragePermissionThenSavesFileWithProgress() throws Exception {
        // The file is served by a local portal server, and the same bytes are read from the
        // portal.dir folder to compare against.
        portal.PortalStandIn.ensureRunning();
        BaseDrawerActivity a = start();
        click(a, menuRow(a, 1).findViewById(R.id.cv));
        click(a, R.id.buttonDownload);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("LOADING"));
        // Both results are answered as denied; a toast is expected and no LOADING box.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to write"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The click and pending transactions run without settle(), so the LOADING box is caught
        // before the finished download removes it.
        page(a).requireView().findViewById(R.id.buttonDownload).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        ProgressDialogFragment box = (ProgressDialogFragment) a.getSupportFragmentManager().findFragmentByTag("LOADING");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Cordova_Framework7_Research_1.3.7z");
        byte[] served = Files.readAllBytes(Path.of(System.getProperty("portal.dir"), "files", file.getName()));
        // Polls up to 500 times at 20 ms, about ten seconds, idling the looper so posted progress
        // updates run, until the file is complete and the box is gone.
        for (int i = 0; i < 500 && (file.length() != served.length || a.getSupportFragmentManager().findFragmentByTag("LOADING") != null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        // The last dialog shown is the progress box, and its final text reads 100% and
        // served/served bytes.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("100%", ((TextView) progress.findViewById(R.id.txtProgressBarPercent)).getText().toString());
        assertEquals(served.length + "/" + served.length, ((TextView) progress.findViewById(R.id.txtProgressBarSize)).getText().toString());

        click(a, menuRow(a, 1).findViewById(R.id.cv)); // a new Home page: the one that started the download is gone
        ((DownloadTask) box.task).listener.onProgress("30000000", "60000000"); // a 60 MB file half done
        // Sizes are passed as strings: 30000000 of 60000000 is half, so the box is expected to
        // show 50% even after its Home page was replaced.
        assertEquals("50%", box.percentView.getText().toString());
    }

    @Test
    public void newsPageBackButtonGoesBackAndOpenButtonShowsLanguagePage() {
        BaseDrawerActivity a = start();
        // News is opened from Home, so the test expects the News page's buttonLanguage to act as
        // back and return to Home.
        click(a, menuRow(a, 1).findViewById(R.id.cv));
        click(a, menuRow(a, 2).findViewById(R.id.cv));
        assertEquals("News", a.getTitle().toString());
        click(a, R.id.buttonLanguage);
        assertTrue(page(a) instanceof TestPageFragment);

        click(a, menuRow(a, 2).findViewById(R.id.cv));
        click(a, R.id.buttonOpen);
        assertTrue(page(a) instanceof LanguageFragment);
        assertEquals("Language", a.getTitle().toString());
    }

    @Test
    public void languageButtonsForceLocaleAndRestartSplashInThatLocale() throws Exception {
        BaseDrawerActivity a = start();
        // News, then its open button to reach the language page, then that page's buttonOpen,
        // which is expected to force ms and restart the splash with CLEAR_TOP.
        click(a, menuRow(a, 2).findViewById(R.id.cv));
        click(a, R.id.buttonOpen);
        click(a, R.id.buttonOpen);
        assertEquals("ms", SYSTEM_Global.getLocale());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(PAGE_SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The splash thread is interrupted and joined for up to five seconds, so the test need not
        // wait for it to end by itself.
        PAGE_SplashScreen splash = Robolectric.buildActivity(PAGE_SplashScreen.class, restart).setup().get();
        splash.splashThread.interrupt();
        splash.splashThread.join(5000);
        assertEquals("ms", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A fresh drawer activity must also use the forced locale, shown by the Malay news label.
        BaseDrawerActivity later = start();
        assertEquals("ms", later.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Berita", later.getString(R.string.label_news));

        // The activity still holds the language page, whose buttonLanguage switches back to en, so
        // the next activity reads English labels.
        click(a, R.id.buttonLanguage);
        assertEquals("en", SYSTEM_Global.getLocale());
        assertEquals(PAGE_SplashScreen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("News", start().getString(R.string.label_news));
    }
}
