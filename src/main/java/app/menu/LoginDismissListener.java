/*
 * Dialog button listener that dismisses the dialog whatever button was pressed.
 */
package app.menu;

import android.content.DialogInterface;

import my.gov.norlenix.jkr.PAGE_Login;

public class LoginDismissListener implements DialogInterface.OnClickListener {

    public LoginDismissListener(PAGE_Login loginPage){
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
