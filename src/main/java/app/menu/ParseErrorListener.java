// OK button of the login page's parse-error popup: only dismisses the dialog.
package app.menu;

import android.content.DialogInterface;

import my.gov.norlenix.jkr.PAGE_Login;

/**
 * Like LoginDismissListener, the PAGE_Login argument is not used.
 */
public class ParseErrorListener implements DialogInterface.OnClickListener {

    public ParseErrorListener(PAGE_Login loginPage){
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
