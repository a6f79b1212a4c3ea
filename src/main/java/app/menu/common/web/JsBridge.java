/*
 * Turns JSON messages from page JavaScript into calls on the hosting activity, which acts as the
 * listener. callBack reads the APP object and matches its sys_module name against a fixed set of
 * commands. Every command except RUNAPP goes to one listener method, which gets the module name
 * and the whole request. RUNAPP launches another app directly. Any failure while parsing or
 * dispatching is caught and printed, so the page gets no error back.
 */
package app.menu.common.web;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

public class JsBridge {
    public AppCompatActivity activity;
    public JsBridgeListener listener;

    /**
     * The listener stays null if the activity does not implement JsBridgeListener. A later
     * dispatch then throws, and callBack's catch swallows that.
     */
    public JsBridge(AppCompatActivity activity) {
        this.activity = activity;
        try {
            this.listener = (JsBridgeListener) activity;
        } catch (ClassCastException ignored) {}
    }

    /**
     * Pages call this through the WebView's JavaScript interface, not on the UI thread. Only
     * BIOMETRIC is moved to the UI thread; every other listener call runs on the calling thread.
     */
    @JavascriptInterface
    public void callBack(String json) {
        try {
            JSONObject jRequest = new JSONObject(json);
            // A message without an APP object is ignored without any error.
            if (jRequest.has("APP")) {
                JSONObject jAppTag = jRequest.getJSONObject("APP");

                // getString throws if sys_module is absent, which ends the call in the catch
                // below.
                String module = jAppTag.getString("sys_module");
                // The module is matched after trimming and upper-casing, so " openPage" selects
                // OPENPAGE. The listener still receives the untrimmed original text. An unknown
                // module does nothing.
                if (module.trim().toUpperCase().equals("OPENPAGE"))
                    listener.openPage(module, jRequest);
                else
                if (module.trim().toUpperCase().equals("CLOSEPAGE"))
                    listener.closePage(module, jRequest);
                else
                if (module.trim().toUpperCase().equals("REFRESHPAGE"))
                    listener.refreshPage(module, jRequest);
                else
                if (module.trim().toUpperCase().equals("QRCODE"))
                    listener.qrCode(module, jRequest);
                else
                if (module.trim().toUpperCase().equals("BIOMETRIC"))
                    activity.runOnUiThread(() -> listener.biometric(module, jRequest));
                else
                if (module.trim().toUpperCase().equals("BIOMETRICAUTH"))
                    listener.biometricAuth(module, jRequest);
                else
                if (module.trim().toUpperCase().equals("JSONSTORAGE"))
                    listener.jsonStorage(module, jRequest);
                else
                if (module.trim().toUpperCase().equals("VIBRATION"))
                    listener.vibration(module, jRequest);
                else
                if (module.trim().toUpperCase().equals("DEVICEINFO"))
                    listener.deviceInfo(module, jRequest);
                else
                if (module.trim().toUpperCase().equals("ISAPPINSTALLED"))
                    listener.isAppInstalled(module, jRequest);
                else
                if (module.trim().toUpperCase().equals("AUTHTOKEN"))
                    listener.authToken(module, jRequest);
                else
                if (module.trim().toUpperCase().equals("OPENWITH"))
                    listener.openWith(module, jRequest);
                else
                if (module.trim().toUpperCase().equals("SARAWAKPAY"))
                    listener.sarawakPay(module, jRequest);
                else
                if (module.trim().toUpperCase().equals("ISNIGHTMODEENABLE"))
                    listener.isNightModeEnabled(module, jRequest);
                else
                if (module.trim().toUpperCase().equals("RUNAPP")) {
                    // The package to launch comes from sys_app_id in the APP object. This needs no
                    // listener.
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(jAppTag.getString("sys_app_id"));
                    activity.startActivity(intent);
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Expects a SETTING object holding a language string. A missing key or invalid JSON is
     * silently ignored.
     */
    @JavascriptInterface
    public void getConfig(String json) {
        try {
            JSONObject jConfig = new JSONObject(json);
            JSONObject jSetting = jConfig.getJSONObject("SETTING");

            // the language is read but not applied
            jSetting.getString("language");
        }
        catch (Exception e) {}
    }

    /**
     * Each method gets the raw module name and the full request, APP object included, so it can
     * read its own parameters.
     */
    public interface JsBridgeListener {
        void openPage(String module, JSONObject request);
        void closePage(String module, JSONObject request);
        void refreshPage(String module, JSONObject request);
        void qrCode(String module, JSONObject request);
        void biometric(String module, JSONObject request);
        void biometricAuth(String module, JSONObject request);
        void jsonStorage(String module, JSONObject request);
        void vibration(String module, JSONObject request);
        void deviceInfo(String module, JSONObject request);
        void isAppInstalled(String module, JSONObject request);
        void authToken(String module, JSONObject request);
        void openWith(String module, JSONObject request);
        void sarawakPay(String module, JSONObject request);
        void isNightModeEnabled(String module, JSONObject request);
    }
}
