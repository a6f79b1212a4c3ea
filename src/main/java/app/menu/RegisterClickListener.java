// Click on the register link of the login page: opens the registration page in PAGE_Webview.
package app.menu;

import android.content.Intent;
import android.view.View;

import my.gov.norlenix.jkr.PAGE_Login;
import my.gov.norlenix.jkr.PAGE_Webview;

/**
 * Only the URL extra is passed; PAGE_Webview falls back to an empty title.
 */
public class RegisterClickListener implements View.OnClickListener {

    public final PAGE_Login loginPage;

    public RegisterClickListener(PAGE_Login loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(loginPage, PAGE_Webview.class);
        intent.putExtra("paramPageURL", "" + ApiEndpoints.getUrl("GET_REGISTER"));
        loginPage.startActivity(intent);
    }
}
