/*
 * Dialog button listener that closes the dialog and then calls the login page's openPlayStore.
 */
package app.menu;

import android.content.DialogInterface;

import my.gov.norlenix.jkr.PAGE_Login;

public class OpenPlayStoreListener implements DialogInterface.OnClickListener {

    public final PAGE_Login loginPage;

    public OpenPlayStoreListener(PAGE_Login loginPage){
        this.loginPage = loginPage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        loginPage.openPlayStore();
    }
}
