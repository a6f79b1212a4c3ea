/*
 * Robolectric tests of the push messaging service, each on a freshly built service with
 * WorkManager and androidx startup state reset. The receive helper turns key/value pairs into a
 * RemoteMessage, passes it to onMessageReceived, expects exactly one posted notification and
 * clears the list. workerRuns counts WorkManager entries tagged with MyWorker's class name, so a
 * test can see whether a worker was enqueued. The token test polls PortalStandIn's shared
 * registrations list for the new token.
 */
package my.gov.norlenix.jkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import my.com.sains.jkrscompetencyworkshop2021.R;
import portal.PortalStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 18: a push message becomes a notification and a worker run; a new token is stored and registered. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Rebuilt in startProcess before every test and used by the helpers, so no service state
     * carries between tests.
     */
    MyFirebaseMessagingService service;

    /**
     * The static fields are cleared before the startup provider runs, so its initializers set
     * WorkManager up again for this test's application.
     */
    @Before
    public void startProcess() throws Exception {
        // a new process: no WorkManager or startup state kept from an earlier test in this JVM
        for (Field f : new Field[]{WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"),
                WorkManagerImpl.class.getDeclaredField("sDefaultInstance"), AppInitializer.class.getDeclaredField("sInstance")}) {
            // The fields are private statics; setAccessible opens them, and the null target in set
            // works because they are static.
            f.setAccessible(true);
            f.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The app's process name is made equal to the package name so WorkManager treats this as
        // the main process.
        app.getApplicationInfo().processName = app.getPackageName(); // else WorkManager sees a secondary process
        // The androidx startup provider with its package-plus-".androidx-startup" authority runs
        // the registered initializers, including WorkManager's, as app launch would.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // create() runs the service's onCreate; the tests then call its callbacks directly.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Returns the one notification posted for a message of these key/value pairs. */
    Notification receive(String... pairs) {
        Bundle bundle = new Bundle();
        // Pairs are read two at a time, key at even and value at odd index; ("title", "Day 2")
        // stores title=Day 2, and an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        service.onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification per message; cancelAll then empties the list so the next
        // receive call counts only its own.
        assertEquals(1, posted.size());
        manager.cancelAll();
        return posted.get(0);
    }

    /**
     * WorkManager tags each request with its worker class name, so this finds MyWorker runs; get
     * waits at most 5 seconds and throws on timeout.
     */
    List<WorkInfo> workerRuns() throws Exception {
        // enqueueing and this query run in order on WorkManager's serial background executor
        return WorkManager.getInstance(service).getWorkInfosByTag(MyWorker.class.getName()).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void dataMessageNotifiesOpensSplashAndEnqueuesWorker() throws Exception {
        // Plain title and text, a big title and body pair, and passcode and comp, which go into
        // the tap intent.
        Notification n = receive("title", "Day 2", "message", "Hall B", "btitle", "Agenda", "bmessage", "All talks",
                "passcode", "P1", "comp", "C7");
        assertEquals("Day 2", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hall B", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Agenda", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("All talks", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // getSavedIntent gives back the Intent the content PendingIntent was built from.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PAGE_SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("P1", tap.getStringExtra("paramPasscode"));
        assertEquals("C7", tap.getStringExtra("paramComp"));
        // paramExtra joins every pair as key=value with "&"; comparing sets ignores the bundle's
        // unordered keys, six entries here.
        assertEquals(Set.of("title=Day 2", "message=Hall B", "btitle=Agenda", "bmessage=All talks", "passcode=P1",
                "comp=C7"), Set.of(tap.getStringExtra("paramExtra").split("&")));

        // One data message gives one enqueued worker run.
        assertEquals(1, workerRuns().size());
    }

    @Test
    public void bigTextNeedsBothPartsAndNotificationOnlyMessageStartsNoWorker() throws Exception {
        // btitle is given without bmessage, so the notification gets no big text style.
        Notification halfBig = receive("title", "Day 2", "message", "Hall B", "btitle", "Agenda");
        assertNull(halfBig.extras.getString(Notification.EXTRA_TEMPLATE)); // no big text style
        // Still a data message, so its worker run is enqueued.
        assertEquals(1, workerRuns().size());

        // gcm.n.e set to 1 with gcm.n.title and gcm.n.body is the FCM form of a notification
        // message, not a data message.
        Notification plain = receive("gcm.n.e", "1", "gcm.n.title", "Welcome", "gcm.n.body", "Doors open");
        // The posted title is the app name, not the gcm.n.title value "Welcome".
        assertEquals(service.getString(R.string.app_name), plain.extras.getString(Notification.EXTRA_TITLE));
        assertNull(plain.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(1, workerRuns().size()); // only the data message's run
    }

    @Test
    public void secondMessageGetsItsOwnNotificationAndExtras() throws Exception {
        // Two messages carrying only a passcode; receive() is not used because it expects one
        // notification and cancels it.
        for (String passcode : new String[] {"P1", "P2"}) {
            Bundle bundle = new Bundle();
            bundle.putString("passcode", passcode);
            service.onMessageReceived(new RemoteMessage(bundle));
            Thread.sleep(5);
        }
        List<Notification> posted = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        Set<String> opened = new HashSet<>();
        // One passcode per notification's tap intent; getting both shows neither notification
        // replaced the other.
        for (Notification n : posted) opened.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("paramPasscode"));
        assertEquals(Set.of("P1", "P2"), opened);
    }

    @Test
    public void newTokenIsStoredEncryptedAndRegistered() throws Exception {
        // The token registration must have PortalStandIn running to record it.
        PortalStandIn.ensureRunning();
        service.onNewToken("tok-g4-1");
        // Reading back through SYSTEM_Global yields the plain token, while the raw preference
        // string below does not contain it.
        assertEquals("tok-g4-1", SYSTEM_Global.getNotificationToken());
        assertFalse(SYSTEM_Global.prefStore.preferences.getString("notification_token", "").contains("tok-g4-1"));
        Map<String, String> sent = null;
        // Registration runs off the test thread; up to 500 rounds of 20 ms give it about 10
        // seconds.
        for (int i = 0; i < 500 && sent == null; i++) {
            Thread.sleep(20);
            // toArray takes a snapshot, so iteration is not disturbed by entries added meanwhile.
            for (Map<String, String> r : PortalStandIn.registrations.toArray(new Map[0]))
                if ("tok-g4-1".equals(r.get("__BS_NOTIFICATION_TOKEN__"))) sent = r;
        }
        // If no matching registration arrived, sent is still null and this line throws, failing
        // the test.
        assertEquals("android", sent.get("__BS_DEVICE_OS__"));
    }
}
