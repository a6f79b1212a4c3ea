/*
 * Closes whichever dialog it is attached to, whatever button or item was clicked.
 */
package my.gov.norlenix.jkr.lib.network;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
