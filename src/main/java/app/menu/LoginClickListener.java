// Click on the login button: posts the passcode to the login endpoint while a loading dialog shows.
package app.menu;

import android.text.Editable;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.LinkedHashMap;

import app.base.common.lib.LoginPageHandler;
import my.gov.norlenix.jkr.lib.dialog.LoadingDialogFragment;
import my.gov.norlenix.jkr.lib.network.HttpRequestTask;
import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.PAGE_Login;

/**
 * HttpRequestTask.onPostExecute dismisses the loader and hands the result to
 * PAGE_Login.checkVersion, or shows the error popup.
 */
public class LoginClickListener implements View.OnClickListener {

    public final PAGE_Login loginPage;
    public final AppCompatEditText passcodeField;

    public LoginClickListener(PAGE_Login loginPage, AppCompatEditText passcodeField) {
        this.loginPage = loginPage;
        this.passcodeField = passcodeField;
    }

    @Override
    public void onClick(View v) {
        LoadingDialogFragment loader = new LoadingDialogFragment();
        loader.message = loginPage.getString(R.string.SYSTEM_LOADING);
        loader.show(loginPage.getSupportFragmentManager(), "PROGRESS");

        // A LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Editable passcode = passcodeField.getText();
        // getText can return null; a null field sends an empty passcode, and trimming keeps
        // surrounding spaces from reaching the server.
        params.put("passcode", passcode == null ? "" : passcode.toString().trim());

        HttpRequestTask task = new HttpRequestTask();
        task.context = loginPage;
        task.url = ApiEndpoints.getUrl("GET_LOGIN");
        task.requestMethod = HttpRequestTask.DEFAULT_MODE;
        task.params = params;
        // The same loader shown above goes into the callback, so the request's result can dismiss
        // it; each click wraps the page in a new LoginPageHandler.
        task.callback = new LoginPageHandler.ConnectionTaskHandler(loader, new LoginPageHandler(loginPage));
        // onClick returns without waiting for the request, so every further click starts another
        // request and shows another loader.
        task.execute();
    }
}
