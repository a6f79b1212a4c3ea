/*
 * Dialog button listener that only dismisses the dialog; the page argument is not stored.
 */
package app.menu;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnClickListener {

    public DialogCancelListener(TestPageFragment page) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
