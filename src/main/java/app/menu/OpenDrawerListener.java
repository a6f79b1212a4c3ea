/*
 * Opens the page's drawer from its start edge on click; page.drawerLayout must already be set.
 */
package app.menu;

import android.view.View;

import androidx.core.view.GravityCompat;

public class OpenDrawerListener implements View.OnClickListener {

    public final TestPageFragment page;

    public OpenDrawerListener(TestPageFragment page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        this.page.drawerLayout.openDrawer(GravityCompat.START);
    }
}
