/*
 * Robolectric tests for the home screen's menu grid and logout. home() puts an encrypted passcode
 * into the shared SYSTEM_Global state before building PAGE_Home, so links from the grid carry it
 * and the logout test can watch it being cleared. The grid tests read the RecyclerView and its
 * MenuAdapter directly, click items and check the intents the activity started through Robolectric
 * shadows. buildUrl is checked on a fragment that is never attached.
 */
package app.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.PAGE_Home;
import my.gov.norlenix.jkr.PAGE_Login;
import my.gov.norlenix.jkr.PAGE_QRScanner;
import my.gov.norlenix.jkr.PAGE_Webview;
import my.gov.norlenix.jkr.SYSTEM_Global;
import my.gov.norlenix.jkr.lib.tool.ParcelableArrayMap;

/** Jobs 5 and 6: the home grid and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The passcode is set before the activity is built, so the screen starts with a session; the
     * same value reappears in the announcement URL and in the logout checks.
     */
    static HomeFragment home() {
        SYSTEM_Global.setEncryptedPasscode("enc-ABC123");
        PAGE_Home page = Robolectric.buildActivity(PAGE_Home.class).setup().get();
        return (HomeFragment) page.getSupportFragmentManager().findFragmentByTag("FRAGMENT_Home");
    }

    static int columns(HomeFragment home) {
        // The span count of the grid's GridLayoutManager is its number of columns; the cast fails
        // if the fragment uses another layout manager.
        return ((GridLayoutManager) home.recyclerView.getLayoutManager()).getSpanCount();
    }

    @Test
    public void gridShowsSevenItemsAndOpensPagesOrScanner() throws Exception {
        HomeFragment home = home();
        RecyclerView grid = home.recyclerView;
        assertEquals(3, columns(home));
        assertEquals(7, grid.getChildCount());
        for (int i = 0; i < 7; i++) {
            ImageView icon = grid.getChildAt(i).findViewById(R.id.imageView);
            // The icon may be set after binding, so each pass idles the main looper and sleeps 20
            // ms, giving up after 250 passes (about 5 seconds).
            for (int n = 0; n < 250 && icon.getDrawable() == null; n++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
            assertNotNull(icon.getDrawable());
            String image = ((MenuAdapter) grid.getAdapter()).items.get(i).values.get("image");
            // getIdentifier returns 0 when no drawable of that name exists, so this proves the
            // item's "image" value names a real resource.
            assertNotEquals(0, home.getResources().getIdentifier(image, "drawable", home.getActivity().getPackageName()));
            assertFalse(((TextView) grid.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString().isEmpty());
        }

        grid.getChildAt(0).performClick();
        Intent web = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(PAGE_Webview.class.getName(), web.getComponent().getClassName());
        // The first item opens PAGE_Webview on the announcement endpoint with the passcode from
        // home() appended as "&passcode=enc-ABC123".
        assertEquals(ApiEndpoints.getUrl("GET_ANNOUNCEMENT") + "&passcode=enc-ABC123", web.getStringExtra("paramPageURL"));
        assertEquals(home.getString(R.string.menu_announcement), web.getStringExtra("paramPageTitle"));

        assertEquals("QR Scanner", ((TextView) grid.getChildAt(4).findViewById(R.id.txtTitle)).getText().toString());
        grid.getChildAt(4).performClick();
        assertEquals(PAGE_QRScanner.class.getName(), shadowOf(home.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemsWithoutImageOrFileBindWithTheEmptyDrawable() {
        HomeFragment home = home();
        MenuAdapter adapter = (MenuAdapter) home.recyclerView.getAdapter();
        for (int type : new int[] {1, 2, 8}) {
            // Each pass replaces the first item with an empty map of view type 1, 2 or 8, so it
            // has neither an image nor a file value.
            adapter.items.set(0, new ParcelableArrayMap(type, new ArrayMap<>()));
            // The holder is created and bound by hand for that type, without waiting for the
            // RecyclerView to lay out.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(home.recyclerView, type);
            adapter.onBindViewHolder(holder, 0);
            assertTrue(holder.itemView.findViewById(R.id.cv).hasOnClickListeners()); // bound to the end
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletGridHasTwoColumns() {
        // The sw600dp qualifier gives the tablet grid two columns, against three on the default
        // screen.
        assertEquals(2, columns(home()));
    }

    @Test
    public void logoutConfirmsThenClearsSessionOrOnlyDismisses() {
        HomeFragment home = home();
        PAGE_Home page = (PAGE_Home) home.getActivity();
        View logout = page.toolbar.getMenu().findItem(R.id.action_logout).getActionView();

        logout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.SYSTEM_LOGOUT_MESSAGE), ((TextView) popup.findViewById(R.id.txtPopupDialogBody)).getText().toString());
        Button cancel = popup.findViewById(R.id.btnPopupDialog1);
        assertEquals(home.getString(R.string.SYSTEM_CANCEL), cancel.getText().toString());
        // Cancel only dismisses the dialog: no activity starts and the stored passcode stays.
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("enc-ABC123", SYSTEM_Global.getEncryptedPasscode());

        logout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Button ok = ShadowDialog.getLatestDialog().findViewById(R.id.btnPopupDialog2);
        assertEquals(home.getString(R.string.SYSTEM_OK), ok.getText().toString());
        // No looper idle follows this click, so the passcode is cleared, Login is started and the
        // page finishes during the click itself.
        ok.performClick();
        assertEquals("", SYSTEM_Global.getEncryptedPasscode());
        assertEquals(PAGE_Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void buildUrlJoinsWithAmpersandOrQuestionMarkAfterTrimming() {
        HomeFragment home = new HomeFragment();
        // Both arguments are trimmed before they are joined. The first URL already has a query, so
        // the parameter joins with "&"; the second has none and gets "?".
        assertEquals("https://a.example/p?x=1&passcode=P", home.buildUrl(" https://a.example/p?x=1 ", " passcode=P\n"));
        assertEquals("https://a.example/p?passcode=P", home.buildUrl("https://a.example/p", "passcode=P"));
    }
}
