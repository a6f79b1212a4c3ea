/*
 * Replaces the WebView's built-in JavaScript alert and confirm boxes with PopupDialogFragment
 * popups. Each button click completes the page's pending JsResult and then dismisses the popup. If
 * the popup cannot be shown, the result is cancelled so the page is not left waiting.
 */
package app.menu.common.web;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import my.gov.norlenix.jkr.lib.dialog.PopupDialogFragment;
import my.com.sains.jkrscompetencyworkshop2021.R;

public class JsDialogChromeClient extends WebChromeClient {
    public AppCompatActivity activity;

    public JsDialogChromeClient(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        try {
            PopupDialogFragment dialogFragment = new PopupDialogFragment();
            dialogFragment.message = message;
            dialogFragment.positiveText = activity.getString(R.string.SYSTEM_OK);
            dialogFragment.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming before the dismiss ensures the page is released before the popup
                    // goes away.
                    result.confirm();
                    dialog.dismiss();
                }
            };

            dialogFragment.show(activity.getSupportFragmentManager(), "");
        }
        catch (Exception e) {
            // the page waits for an answer: without the popup, it gets a cancel
            result.cancel();
        }

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        try {
            PopupDialogFragment dialogFragment = new PopupDialogFragment();
            dialogFragment.message = message;
            // The positive slot is labelled Cancel and cancels, while the negative slot below is
            // labelled OK and confirms. A change to the labels must keep each one paired with its
            // action.
            dialogFragment.positiveText = activity.getString(R.string.SYSTEM_CANCEL);
            dialogFragment.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                    dialog.dismiss();
                }
            };

            dialogFragment.negativeText = activity.getString(R.string.SYSTEM_OK);
            dialogFragment.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                    dialog.dismiss();
                }
            };

            // An empty tag is used, so several popups can be shown at once without replacing one
            // another.
            dialogFragment.show(activity.getSupportFragmentManager(), "");
        }
        catch (Exception e) {
            // the page waits for an answer: without the popup, it gets a cancel
            result.cancel();
        }

        return true;
    }
}
