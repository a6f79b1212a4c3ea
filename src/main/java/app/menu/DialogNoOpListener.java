/*
 * Dialog click listener whose onClick does nothing; it keeps the page it is given but the handler
 * does not read it.
 */
package app.menu;

import android.content.DialogInterface;

public class DialogNoOpListener implements DialogInterface.OnClickListener {

    public final TestPageFragment page;

    public DialogNoOpListener(TestPageFragment page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
