/*
 * Dismisses the dialog on any button or item click; the page argument is not stored.
 */
package app.menu;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnClickListener {

    public DialogDismissListener(TestPageFragment page) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
