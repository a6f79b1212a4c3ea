/*
 * Shows a full-screen progress dialog that Back cannot close. Its progress bar, percent text and
 * size text are public fields for a caller to update while a download or error-check task runs.
 * After a configuration change the dialog is rebuilt in onCreateDialog, which reassigns those view
 * fields to the new views. Tearing the view down for any other reason cancels the held task.
 */
package my.gov.norlenix.jkr.lib.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import my.gov.norlenix.jkr.lib.network.DownloadTask;
import my.gov.norlenix.jkr.lib.network.ErrorCheckTask;
import my.com.sains.jkrscompetencyworkshop2021.R;

public class ProgressDialogFragment extends DialogFragment {
    public Dialog dialog;
    public ProgressBar progressBar;
    public TextView percentView;
    public TextView sizeView;
    public Object task;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
        try {
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        } catch (Exception e) {
        }
        try {
            // Destroying the view cancels the task. cancel(true) interrupts it, and onPostExecute
            // is then skipped. A configuration change does not cancel it: the retained dialog
            // comes back with the new activity, and only the task's end dismisses it.
            if (task != null && (getActivity() == null || !getActivity().isChangingConfigurations())) {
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
        // Retaining keeps task set across a rotation, which the cancel check in onDestroyView
        // relies on.
        setRetainInstance(true);
        // The empty onBackPressed makes Back do nothing, so only code can close this dialog.
        dialog = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
            }
        };
        // Remove title bar
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.lib_progress_dialog_fragment);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        // These lookups run on every creation, so references the caller held from before a
        // rotation point at the old views.
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        percentView = (TextView) dialog.findViewById(R.id.txtProgressBarPercent);
        sizeView = (TextView) dialog.findViewById(R.id.txtProgressBarSize);
        dialog.show();
        return dialog;
    }
}
