/*
 * Turns each incoming push message into a system notification and keeps the device's push token
 * registered with the server. onMessageReceived reads text, titles and extras from the message's
 * data map. It builds an intent to PAGE_SplashScreen wrapped in a one-shot pending intent, then
 * posts the notification on the channel named by a string resource. onNewToken saves the new token
 * through SYSTEM_Global's preference store and then posts a registration request through
 * HttpPostTask, the nested background task that PAGE_Home also reuses on every resume.
 */
package my.gov.norlenix.jkr;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.menu.ApiEndpoints;
import app.menu.DeviceProfile;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import my.com.sains.jkrscompetencyworkshop2021.R;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public MyFirebaseMessagingService(){

    }

    /**
     * A MyWorker request is enqueued only when the data map is non-empty, but the notification
     * below is built either way, so a message without data still shows a notification titled with
     * the app name and a null body.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Hand the data message over to a background worker
            OneTimeWorkRequest myWorkRequest =
                    new OneTimeWorkRequest.Builder(MyWorker.class)
                            .build();

            // Enqueue
            WorkManager workManager = WorkManager.getInstance();
            workManager.beginWith(Collections.singletonList(myWorkRequest)).enqueue();
        }

        String messageBody = remoteMessage.getData().get("message");

        Intent intent = new Intent(this, PAGE_SplashScreen.class);
        // Concatenating with "" turns a missing key into the literal text "null" rather than a
        // null extra.
        intent.putExtra("paramPasscode", "" + remoteMessage.getData().get("passcode"));
        intent.putExtra("paramComp", "" + remoteMessage.getData().get("comp"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);



        // Rebuilds the whole data map as key=value pairs joined by "&", e.g. {passcode=AB12,
        // comp=X} gives "passcode=AB12&comp=X" in the JSON object's key order; values are appended
        // as they are, without URL encoding.
        String params="";
        try {
            JSONObject obj = new JSONObject(remoteMessage.getData());
            Iterator<String> iter = obj.keys();
            // The flag only suppresses the separator before the first pair, so the string never
            // starts with "&".
            Boolean firstIteration=true;
            while(iter.hasNext()){
                if(firstIteration==true){
                    firstIteration=false;
                }else{
                    params+="&";
                }

                String key = iter.next(); params+=key; params+="=";
                params+=obj.get(key);
            }
            // If anything above throws, the exception is swallowed and paramExtra is not set at
            // all.
            intent.putExtra("paramExtra", "" + params);
        }catch (Exception e){
        }



        // Each notification gets its own id, also as the request code, so an unopened earlier
        // notification keeps its own pending intent and extras.
        int notificationId = (int) (new Date().getTime() % Integer.MAX_VALUE);
        // The millisecond clock is reduced modulo Integer.MAX_VALUE before the int cast, so the id
        // stays in 0..2147483646 and never wraps negative; FLAG_ONE_SHOT lets this pending intent
        // fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);


        // Extended text
        String title = "";
        // A non-blank "title" value is used trimmed; a missing or blank one falls back to the
        // app_name resource.
        if(remoteMessage.getData().get("title")!= null && !remoteMessage.getData().get("title").trim().equals("")){
            title = remoteMessage.getData().get("title").trim();
        }else{
            title = getString(R.string.app_name);
        }

        NotificationCompat.BigTextStyle largeTextStyle = null;
        // The expanded style is used only when both bmessage and btitle are non-blank; otherwise
        // largeTextStyle stays null and no expanded style is set. Both texts are passed untrimmed.
        if((remoteMessage.getData().get("bmessage") != null && !remoteMessage.getData().get("bmessage").trim().equals("")) &&
                (remoteMessage.getData().get("btitle") != null && !remoteMessage.getData().get("btitle").trim().equals(""))){

            largeTextStyle = new NotificationCompat.BigTextStyle();
            largeTextStyle.bigText(remoteMessage.getData().get("bmessage"));
            largeTextStyle.setBigContentTitle(remoteMessage.getData().get("btitle"));
        }


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // PRIORITY_HIGH applies only below Oreo; from Oreo on, the channel's importance set below
        // decides how the notification is shown.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notification)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)  //dismisses the notification on click
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setColor(Color.WHITE)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setStyle(largeTextStyle)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel that already exists does not change its importance, so the
            // first call fixes its settings; calling it on every message keeps the channel present
            // before notify.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Because the id comes from the clock, each message posts a separate notification instead
        // of replacing the previous one, unless two messages arrive in the same millisecond.
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }


    @Override
    public void onNewToken(String token) {
        // The token is saved before the check and the network call, so it is stored even when
        // registration is skipped or fails.
        SYSTEM_Global.prefStore.setNotificationToken(token);

        // Register the refreshed token with the server
        try{
            // Registration is attempted only for a non-blank stored token; any exception,
            // including one from building the query or the URL, is swallowed.
            if(!SYSTEM_Global.getNotificationToken().equals(null) && !SYSTEM_Global.getNotificationToken().trim().equals("")){
                AsyncTask<String, String, String> taskDevice = new HttpPostTask();
                String paramQuery = DeviceProfile.buildAuthQuery();
                taskDevice.execute(ApiEndpoints.getUrl("GET_NOTIFICATION_TOKEN_REGISTER"), paramQuery);
            }
        }catch (Exception e){

        }

    }

    /**
     * Posts params[1] as a form-encoded body to the URL in params[0] and returns the response
     * body, or null when any step throws. No onPostExecute is defined and both callers ignore the
     * result, so requests are fire-and-forget.
     */
    public static class HttpPostTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // request POST parameters
            URL url = null;
            HttpURLConnection conn = null;
            String response = null;

            // create connection
            try {
                url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length counts bytes in the platform default charset, while writeBytes writes
                // only the low byte of each char; the two agree for ASCII bodies.
                conn.setRequestProperty("Content-Length", "" + Integer.toString(params[1].getBytes().length));
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream(
                        conn.getOutputStream());
                wr.writeBytes(params[1]);
                wr.flush();
                wr.close();
                //Get Response
                InputStream is = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer responseText = new StringBuffer();
                // readLine strips line endings, so each line is re-terminated with '\r' in the
                // returned text.
                while ((line = rd.readLine()) != null) {
                    responseText.append(line);
                    responseText.append('\r');
                }
                rd.close();
                response = responseText.toString();
            } catch (Exception e) {
            } finally {
                conn.disconnect();
            }
            return response;
        }
    }
}
