/*
 * Shows a full-screen, untitled, transparent-backed loading dialog with an optional message, and
 * ties its life to a background task. The caller sets message and task before the dialog is
 * created. When the dialog is dismissed, onDismiss closes the window and cancels the task if it is
 * an ErrorCheckTask or a DownloadTask; a task of any other type keeps running. Retain-instance is
 * turned on so these fields survive a configuration change.
 */
package my.gov.norlenix.jkr.lib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import my.gov.norlenix.jkr.lib.network.DownloadTask;
import my.gov.norlenix.jkr.lib.network.ErrorCheckTask;
import my.com.sains.jkrscompetencyworkshop2021.R;

public class LoadingDialogFragment extends DialogFragment {
    public String message;
    public Dialog dialog;
    public TextView messageView;
    public Object task;

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The base class removes the fragment, so a dialog closed with Back does not come back.
        super.onDismiss(dialogInterface);
        // Each cleanup step has its own try, so a failure in one does not skip the task cancel
        // below.
        try {
            dialogInterface.dismiss();
        } catch (Exception e) {
        }
        try {
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
        } catch (Exception e) {
        }
        try {
            if (task != null) {
                if ((task instanceof ErrorCheckTask)) {
                    ((ErrorCheckTask) task).cancel(true);
                }
                if ((task instanceof DownloadTask)) {
                    ((DownloadTask) task).cancel(true);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        dialog = new Dialog(getActivity());
        // requestFeature must come before setContentView or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.lib_loading_dialog_fragment);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        // With message null, the text view is never looked up, messageView stays null and the
        // layout's own text is shown.
        if (message != null) {
            messageView = (TextView) dialog.findViewById(R.id.txtLoadingDialogMessage);
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setText(0);
            }
        }
        return dialog;
    }
}
