// Holds the login page whose HttpRequestTask result is handled in HttpRequestTask.onPostExecute.
package app.base.common.lib;

import my.gov.norlenix.jkr.lib.dialog.LoadingDialogFragment;
import my.gov.norlenix.jkr.lib.network.HttpRequestTask;
import my.gov.norlenix.jkr.PAGE_Login;

/**
 * HttpRequestTask.onPostExecute casts its callback to ConnectionTaskHandler, dismisses its loader
 * and passes the result to owner.loginPage.
 */
public class LoginPageHandler {

    public PAGE_Login loginPage;

    public LoginPageHandler(PAGE_Login loginPage) {
        this.loginPage = loginPage;
    }

    /**
     * Callback of the login request: the loading dialog to dismiss and the handler of the page.
     */
    public static class ConnectionTaskHandler implements HttpRequestTask.HttpCallback {

        public LoadingDialogFragment loader;
        public LoginPageHandler owner;

        public ConnectionTaskHandler(LoadingDialogFragment loader, LoginPageHandler owner) {
            this.loader = loader;
            this.owner = owner;
        }
    }
}
