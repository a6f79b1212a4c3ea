package app.menu.common.web;

import a.b.k.h;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import e.a.a.a.t0.dialog.PopupDialogFragment;
import my.com.sains.jkrscompetencyworkshop2021.R;

public class JsDialogChromeClient extends WebChromeClient {
    public h activity;

    public JsDialogChromeClient(h activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        try {
            PopupDialogFragment dialogFragment = new PopupDialogFragment();
            dialogFragment.message = message;
            dialogFragment.firstButtonText = activity.getString(R.string.SYSTEM_OK);
            dialogFragment.firstButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                    dialog.dismiss();
                }
            };

            dialogFragment.f(activity.z(), "");
        }
        catch (Exception e) {}

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        try {
            PopupDialogFragment dialogFragment = new PopupDialogFragment();
            dialogFragment.message = message;
            dialogFragment.firstButtonText = activity.getString(R.string.SYSTEM_CANCEL);
            dialogFragment.firstButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                    dialog.dismiss();
                }
            };

            dialogFragment.secondButtonText = activity.getString(R.string.SYSTEM_OK);
            dialogFragment.secondButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                    dialog.dismiss();
                }
            };

            dialogFragment.f(activity.z(), "");
        }
        catch (Exception e) {}

        return true;
    }
}
