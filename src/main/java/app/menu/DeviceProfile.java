/*
 * Holds a global tablet flag and builds the query string that identifies the app, the device and
 * the tokens to the server.
 */
package app.menu;

import android.os.Build;

import my.gov.norlenix.jkr.SYSTEM_Global;

public class DeviceProfile {

    /**
     * BaseDrawerActivity.onCreate writes this flag, and the fragments read it to decide whether to
     * close the drawer after an action.
     */
    public static boolean isTablet = false;

    /**
     * Joins six name=value pairs with & from the auth token, the notification token, the OS name
     * and release, the app version and the app id. Any exception while gathering them leaves the
     * result as the empty string.
     */
    public static String buildAuthQuery() {
        String result = "";
        try {
            String AUTH_TOKEN = SYSTEM_Global.getAuthToken();
            String NOTIFICATION_TOKEN = SYSTEM_Global.getNotificationToken();
            String DEVICE_OS = "android";
            String DEVICE_OS_VERSION = Build.VERSION.RELEASE + "";
            String APP_VERSION = "1.0.0";
            String APP_ID = "com.example.eventapp";
            result = "__BS_AUTH_TOKEN__=" + AUTH_TOKEN + "&__BS_NOTIFICATION_TOKEN__=" + NOTIFICATION_TOKEN +"&__BS_DEVICE_OS__=" + DEVICE_OS +"&__BS_DEVICE_OS_VERSION__=" + DEVICE_OS_VERSION + "&__BS_APP_VERSION__=" + APP_VERSION + "&__BS_APP_ID__=" + APP_ID;
        } catch (Exception e) {
        }
        return result;
    }

    public static void printLong(String str){
        final int length = str.length();
        int index = 0;
        while (index < length) {
            int newLine = str.indexOf('\n', index);
            newLine = newLine != -1 ? newLine : length;
            do {
                int end = Math.min(newLine, index + 255);
                str.substring(index, end);
                index = end;
            } while (index < newLine);
            index++;
        }
    }
}
